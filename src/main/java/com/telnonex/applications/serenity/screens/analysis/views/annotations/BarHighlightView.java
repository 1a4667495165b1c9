/*
 * Shows a floating readout for the bar under a long press on a sleep bar chart. Each move first
 * clears the old highlight and hides both boxes. It then finds the touched entry for the chart row
 * that the touch height picks, highlights it and fills one of two boxes: a summary box with one
 * time, or a details box with start, end, duration and indicators. The chart calls onValue with
 * the highlight midpoint, which moves whichever box was last set as the label view. Releasing the
 * touch leaves the box as it is.
 */
package com.telnonex.applications.serenity.screens.analysis.views.annotations;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.screens.analysis.charts.ChartContext;
import com.telnonex.applications.serenity.widgets.ChartOverlay;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.data.entry.SleepEvent;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.chart.data.entry.SleepInterval;
import com.telnonex.chart.graphs.AnnotatedBar;
import com.telnonex.chart.renderer.SleepBarRenderer;
import com.telnonex.support.TimeTextFormatter;
import com.telnonex.widget.TightTextView;
import com.github.mikephil.charting.data.Entry;

import java.text.DateFormat;
import java.util.Date;

public class BarHighlightView extends ChartOverlay implements LongPressTouchListener.TouchCallback {
    /**
     * Supplies the density, date format, compact flag and column count used for every time string.
     */
    private ChartContext context;

    /**
     * The only view whose touches get an answer, and the anchor whose left margin offsets the box
     * position.
     */
    protected AnnotatedBar barChart;
    /**
     * Box with one scaled text line, filled by showSegmentSummary for point events.
     */
    protected LinearLayout summaryLayout;

    /**
     * Box with start, end and duration texts plus indicators; it is the default label view on each
     * move.
     */
    protected LinearLayout detailsLayout;
    private TightTextView startText;
    private TightTextView endText;
    private TextView durationText;
    private TextView valueText;
    private View extrasIndicator;
    private View restlessIndicator;
    private View eventBadge;

    protected View slideAnchorView;

    /**
     * Every child is looked up by id under topView, so topView must contain the whole layout with
     * all of these ids.
     */
    public BarHighlightView(View topView, ChartContext context, AnnotatedBar barChart) {
        super( context.getDensity() );
        this.context = context;
        this.barChart = barChart;
        this.summaryLayout = (LinearLayout) topView.findViewById(R.id.summary_chart_slide_box);
        this.detailsLayout = (LinearLayout) topView.findViewById(R.id.normal_chart_slide_box);
        this.startText = (TightTextView) topView.findViewById(R.id.chart_slide_box_start);
        this.endText = (TightTextView) topView.findViewById(R.id.chart_slide_box_end);
        this.durationText = (TextView) topView.findViewById(R.id.chart_slide_box_duration);
        this.valueText = (TextView) topView.findViewById(R.id.summary_chart_slide_box_text);
        this.extrasIndicator = topView.findViewById(R.id.normal_chart_slide_box_extras);
        this.restlessIndicator = topView.findViewById(R.id.normal_chart_slide_box_awake);
        this.eventBadge = topView.findViewById(R.id.event_badge);
        slideAnchorView = topView.findViewById( R.id.chart_slide_anchor);
    }

    @Override
    public void onTouchMove( View v, float x, float y ) {
        // only respond to touches on the bar chart itself
        if ( v != barChart ) {
            return;
        }
        // Sets the anchor to the chart and the label view to the details box first, so onValue has
        // both even when a later branch swaps the label to the summary box.
        this.anchorView = this.barChart;
        this.setAnchorView( this.detailsLayout );
        this.barChart.setHighlightMidpointListener(this);
        // Drops the previous highlight and hides both boxes, so every move starts blank; a box is
        // shown again below only when an entry is found.
        this.clearHighlight();

        com.github.mikephil.charting.highlight.Highlight highlightOnTouch = this.barChart.getHighlightByTouchPoint( x, y );
        if ( highlightOnTouch == null ) {
            this.clearHighlight();
            return;
        }
        // The highlight's x is truncated to a whole index for createEntries, so 7.9 becomes 7.
        int curXIndex = (int) highlightOnTouch.getX();
        int datasetSize = this.barChart.getData().getDataSets().size();

        // a touch above the bars selects the extras row, a touch above the
        // restless bottom selects the awakes row, anything else the bars
        SleepBarRenderer.DisplayMode mode = SleepBarRenderer.DisplayMode.NORMAL;
        // The tests run in order. With offsetTop 40 and restlessBottom 90, a touch at y 20 picks
        // EXTRAS if extras are shown, and otherwise falls through to the second test and picks
        // AWAKES if awakes are shown. A touch at y 60 can only pick AWAKES, and y 120 stays
        // NORMAL.
        if ( y < this.barChart.getOffsetTop() && this.barChart.isExtrasShown() ) {
            mode = SleepBarRenderer.DisplayMode.EXTRAS;
        } else if ( y < this.barChart.getRestlessBottom() && this.barChart.isAwakesShown() ) {
            mode = SleepBarRenderer.DisplayMode.AWAKES;
        }

        // The entry is looked up by x and row mode rather than taken from the highlight, and only
        // its SleepEvent data decides the text.
        Entry moveToEntry = this.barChart.getEntryForPosition( x, mode );
        if ( moveToEntry == null ) {
            this.clearHighlight();
            return;
        }
        Object eventData = moveToEntry.getData();
        // Entries whose data is not a SleepEvent, including null data, leave both boxes hidden.
        if ( !( eventData instanceof SleepEvent ) ) {
            this.clearHighlight();
            return;
        }
        SleepEvent sleepEvent = (SleepEvent) moveToEntry.getData();

        com.github.mikephil.charting.highlight.Highlight[] h2 = createEntries(curXIndex, highlightOnTouch.getY(), datasetSize);

        // The highlight is applied and the details box shown before the type dispatch; the summary
        // branch hides the details box again.
        this.barChart.highlightValues( h2 );
        this.detailsLayout.setClickable( true );
        this.detailsLayout.setVisibility( View.VISIBLE );

        // Artifact types are checked before the switch, so they always reach the details layout
        // with the badge.
        if ( SleepEventType.isArtifact( sleepEvent.getType() ) ) {
            this.showEventSummary( sleepEvent );
        } else {
            // Point events get the single-time summary box, brief awakes get a range with a
            // duration, and sleep stages get a range with a stage icon.
            switch ( sleepEvent.getType() ) {
                case SUNRISE:
                case SUNSET:
                case MANUAL_TILT:
                case AUTO_TILT:
                case AUTO_MASSAGE:
                case ALARM:
                    this.showSegmentSummary( sleepEvent );
                    break;
                case BRIEF_AWAKES:
                    this.showRangeSummary( sleepEvent );
                    break;
                case DEEP:
                case LIGHT:
                case REM:
                case AWAKE:
                case OFF_BED:
                case BBR:
                    this.showEventSummary( sleepEvent );
                    break;
                default:
                    // nothing at this point
            }
        }

    }

    /**
     * Sets labelView, the box that onValue moves, and leaves anchorView unchanged.
     */
    protected void setAnchorView( View anchorView ) {
        this.labelView = anchorView;
    }

    /**
     * Switches the label to the summary box so onValue moves it, formats only the event start, and
     * hides the details box that onTouchMove just showed.
     */
    private void showSegmentSummary(SleepEvent event) {
        this.setAnchorView( this.summaryLayout );
        this.summaryLayout.setClickable( true );
        Date time = new Date( event.getTime() );
        // The format is adjusted for the event's own time, passed as the last argument, together
        // with the compact flag and column count.
        DateFormat format = TimeTextFormatter.applyTimeZoneOffset(context.getDateFormat(), context.isCompact(), context.getColumnCount(), time);
        String message = format.format( time );
        TimeTextFormatter.setScaledText( this.valueText, message, false);
        this.detailsLayout.setVisibility( View.GONE );
        this.summaryLayout.setVisibility( View.VISIBLE  );
    }

    private void showRangeSummary(SleepEvent sleepEvent) {
        // Events that are not intervals return here, leaving the details box visible with its
        // earlier texts.
        if ( !( sleepEvent instanceof SleepInterval ) ) {
            return;
        }
        SleepInterval bedRangeSegment = (SleepInterval) sleepEvent;

        this.setAnchorView( this.detailsLayout );
        DateFormat format = TimeTextFormatter.applyTimeZoneOffset(context.getDateFormat(), context.isCompact(), context.getColumnCount(), new Date(bedRangeSegment.getTime()));
        String startTime = format.format(new Date(bedRangeSegment.getTime()));
        String endTime = format.format(new Date(bedRangeSegment.getEnd()));
        // Durations are in milliseconds and are passed as whole seconds: 95500 ms becomes 95,
        // because long division drops the fraction.
        String duration = TimeTextFormatter.formatDuration((bedRangeSegment.getDuration())/1000l);
        TimeTextFormatter.setScaledText( this.startText, startTime, false);
        TimeTextFormatter.setScaledText( this.endText,  endTime, false);
        TimeTextFormatter.setScaledNonDigits( this.durationText, duration, false);
        // The brief-awakenings icon is drawn to the right of the duration; showEventSummary sets
        // its own icon per stage on the same durationText.
        this.durationText.setCompoundDrawablesWithIntrinsicBounds( 0,0, R.drawable.artifact_details_right_brief_awakenings, 0);
        this.eventBadge.setVisibility( View.GONE );
        this.durationText.setVisibility( View.VISIBLE );
        this.summaryLayout.setVisibility(View.GONE);
        this.detailsLayout.setVisibility( View.VISIBLE );
    }

    /**
     * Artifacts show the badge instead of a duration. Stages show both indicators, a stage icon
     * and an hours-and-minutes duration. BBR instead hides the indicators and the duration and
     * makes the box ignore clicks.
     */
    private void showEventSummary(SleepEvent sleepEvent) {
        if ( !( sleepEvent instanceof SleepInterval ) ) {
            return;
        }
        SleepInterval bedRangeSegment = (SleepInterval) sleepEvent;
        // One format, tuned to the start time, is used for both the start and end strings.
        DateFormat format = TimeTextFormatter.applyTimeZoneOffset(context.getDateFormat(), context.isCompact(), context.getColumnCount(), new Date(bedRangeSegment.getTime()));
        String startTime = format.format(new Date(bedRangeSegment.getTime()));
        String endTime = format.format(new Date(bedRangeSegment.getEnd()));

        if ( SleepEventType.isArtifact( bedRangeSegment.getType() ) ) {
            this.extrasIndicator.setVisibility( View.VISIBLE );
            this.eventBadge.setVisibility( View.VISIBLE );
            this.durationText.setVisibility( View.GONE );
        } else {
            this.eventBadge.setVisibility( View.GONE );
            this.durationText.setVisibility( View.VISIBLE );
            this.extrasIndicator.setVisibility( View.VISIBLE );
            this.restlessIndicator.setVisibility( View.VISIBLE );
            // Stage durations use formatHoursMinutes rather than formatDuration.
            String duration = TimeTextFormatter.formatHoursMinutes((bedRangeSegment.getDuration())/1000l);
            switch ( bedRangeSegment.getType() ) {
                case AWAKE:
                    this.durationText.setCompoundDrawablesWithIntrinsicBounds( 0,0, R.drawable.artifact_details_right_awake, 0);
                    break;
                case DEEP:
                    this.durationText.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.artifact_details_right_deep, 0);
                    break;
                case LIGHT:
                    this.durationText.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.artifact_details_right_light, 0);
                    break;
                case REM:
                    this.durationText.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.artifact_details_right_rem, 0);
                    break;
                case OFF_BED:
                    this.durationText.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
                    break;
                case BBR:
                    this.extrasIndicator.setVisibility( View.GONE );
                    this.restlessIndicator.setVisibility( View.GONE );
                    this.durationText.setVisibility( View.GONE );
                    this.detailsLayout.setClickable( false );
                    break;
                default:
                    // nothing
            }
            // BBR and UNDEF get no duration string; for BBR the text was hidden just above.
            if (bedRangeSegment.getType() != SleepEventType.BBR && bedRangeSegment.getType() != SleepEventType.UNDEF) {
                TimeTextFormatter.setScaledNonDigits( this.durationText, duration, false);
            }
        }
        TimeTextFormatter.setScaledText( this.startText, startTime, false);
        TimeTextFormatter.setScaledText( this.endText, endTime, false);
        // Ends with the details box shown and the summary box hidden, which undoes any earlier
        // summary state.
        this.detailsLayout.setVisibility( View.VISIBLE );
        this.summaryLayout.setVisibility( View.GONE );
    }

    /**
     * The chart calls this with the highlight midpoint once onTouchMove registers this object, and
     * it moves the label box only when both an anchor and a label are set. The anchor's left
     * margin is added, so x 120 with a 16 px margin places the box at 136. The anchor's layout
     * params must be MarginLayoutParams or the cast fails.
     */
    @Override
    public void onValue( float xPosition ) {
        if ( this.anchorView != null ) {
            if (this.labelView != null) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) anchorView.getLayoutParams();
                float xAnchor = xPosition + marginLayoutParams.leftMargin;
                positionView(xAnchor, labelView);
            }
        }
    }

    /**
     * Hides both boxes, resets the chart defaults and passes null to highlightValues, which clears
     * all highlights; the anchor and label views stay set.
     */
    protected void clearHighlight() {
        this.summaryLayout.setVisibility( View.GONE );
        this.detailsLayout.setVisibility( View.GONE );
        this.barChart.disableChartDefaults();
        this.barChart.highlightValues( (com.github.mikephil.charting.highlight.Highlight[]) null);
    }

    /**
     * Releasing the touch changes nothing, so the last box and highlight stay on screen until the
     * next move clears them.
     */
    @Override
    public void onTouchEnd( View v ) {
        // no-op
    }

}
