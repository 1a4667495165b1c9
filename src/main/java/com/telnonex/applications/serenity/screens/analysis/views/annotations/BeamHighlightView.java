/*
 * Shows readouts for a sleep beam chart during a long press. There is a details box for the
 * touched range, plus upper and lower panels for the two beam events found at the same x. Each
 * move checks the touch, highlights the entry, writes its start time and picks content by event
 * type; entries that are not artifacts also refill the two panels. The top panel's current event
 * is kept, and it decides which beam goes on top next time. On release each visible panel fades
 * out after a delay and is hidden when the fade ends, while onValue moves the details box and both
 * panels with the highlight.
 */
package com.telnonex.applications.serenity.screens.analysis.views.annotations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.chart.SleepStageMapper;
import com.telnonex.applications.serenity.screens.analysis.charts.ChartContext;
import com.telnonex.applications.serenity.widgets.ChartOverlay;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.data.entry.FlaggedSleepInterval;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.chart.data.entry.SleepInterval;
import com.telnonex.chart.data.entry.ValuedSleepInterval;
import com.telnonex.chart.graphs.AnnotatedBeamLine;
import com.telnonex.support.TimeTextFormatter;
import com.telnonex.widget.TightTextView;
import com.github.mikephil.charting.data.Entry;

import java.text.DateFormat;
import java.util.Date;

public class BeamHighlightView extends ChartOverlay implements LongPressTouchListener.TouchCallback {

    /**
     * Event now in the top panel, set by showTopEvent and cleared when the panel is hidden;
     * showEventPair reads its type to order the next pair.
     */
    private FlaggedSleepInterval topEvent;
    private FlaggedSleepInterval bottomEvent;
    protected ChartContext context;

    protected AnnotatedBeamLine beamLine;
    private final Resources resources;
    /**
     * Header shown for artifacts and hidden for every other type.
     */
    private final View headerView;

    protected LinearLayout detailsLayout;
    protected LinearLayout topPanel;
    protected LinearLayout bottomPanel;
    private final TextView topStartText;
    private final TextView topEndText;
    private final TextView topDurationText;
    private final TextView bottomStartText;
    private final TextView bottomEndText;
    private final TextView bottomDurationText;

    private final View bedIndicator;
    protected View rangeAnchorView;
    private final TightTextView rangeText;
    private final TextView valueText;
    private final View rangeContainer;

    /**
     * Every child is looked up by id under view; context supplies the density and date settings,
     * and resources supplies the strings.
     */
    public BeamHighlightView(View view, ChartContext context, AnnotatedBeamLine beamLine, Resources resources) {
        super(context.getDensity());
        this.context = context;
        this.beamLine = beamLine;
        this.resources = resources;
        this.headerView = view.findViewById(R.id.range_details_header);
        this.detailsLayout = (LinearLayout) view.findViewById(R.id.artifact_details);
        this.topPanel = (LinearLayout) view.findViewById(R.id.upper_details);
        this.bottomPanel = (LinearLayout) view.findViewById(R.id.lower_details);
        this.topStartText = (TextView) view.findViewById(R.id.event_start_top);
        this.topEndText = (TextView) view.findViewById(R.id.event_end_top);
        this.topDurationText = (TextView) view.findViewById(R.id.event_duration_top);
        this.bottomStartText = (TextView) view.findViewById(R.id.event_start_bottom);
        this.bottomEndText = (TextView) view.findViewById(R.id.event_end_bottom);
        this.bottomDurationText = (TextView) view.findViewById(R.id.event_duration_bottom);
        this.bedIndicator = view.findViewById(R.id.range_on_bed);
        this.rangeAnchorView = view.findViewById(R.id.range_anchor);
        this.rangeText = (TightTextView) view.findViewById(R.id.range_text);
        this.valueText = (TextView) view.findViewById(R.id.details_value);
        this.rangeContainer = view.findViewById(R.id.range_box_layout);
    }

    @Override
    public void onTouchMove(View v, float x, float y) {
        // Touches on other views, or at an x the beam line reports as not highlighted, return
        // without clearing, so the previous readout stays.
        if (v != this.beamLine || !this.beamLine.isHighlightedAt(x)) {
            return;
        }
        this.anchorView = this.beamLine;
        this.beamLine.setHighlightMidpointListener(this);
        // The label view is the details box; clearHighlight sets it back to null.
        this.labelView = this.detailsLayout;

        com.github.mikephil.charting.highlight.Highlight highlightOnTouch = this.beamLine.getHighlightByTouchPoint(x, y);
        if (highlightOnTouch == null) {
            clearHighlight();
            return;
        }

        // The entry is found by x alone; the touch highlight only supplies the x and y passed to
        // createEntries.
        Entry moveToEntry = this.beamLine.getEntryAt(x);
        if (moveToEntry == null) {
            clearHighlight();
            return;
        }

        Object data = moveToEntry.getData();
        if (!(data instanceof SleepInterval)) {
            clearHighlight();
            return;
        }

        SleepInterval bedRangeSegment = (SleepInterval) data;
        float curXIndex = highlightOnTouch.getX();
        int datasetSize = this.beamLine.getData().getDataSets().size();
        com.github.mikephil.charting.highlight.Highlight[] h = createEntries(curXIndex, highlightOnTouch.getY(), datasetSize);
        this.beamLine.highlightValues(h);
        // The range text holds only the start time, formatted with an offset chosen for that time.
        DateFormat format = TimeTextFormatter.applyTimeZoneOffset(context.getDateFormat(), context.isCompact(), context.getColumnCount(), new Date(bedRangeSegment.getTime()));
        String text = format.format(new Date(bedRangeSegment.getTime()));
        TimeTextFormatter.setScaledText(this.rangeText, text, false);

        this.rangeContainer.setVisibility(View.VISIBLE);
        this.rangeText.setVisibility(View.VISIBLE);

        this.detailsLayout.setVisibility(View.VISIBLE);
        // setDetailVisibility is empty here. It gets INVISIBLE while a readout is up and VISIBLE
        // from clearHighlight, for subclasses that override it.
        this.setDetailVisibility(View.INVISIBLE);

        // Artifacts get the header and bed indicator and skip showEventPair, so the panels keep
        // what the last move showed.
        if (SleepEventType.isArtifact(bedRangeSegment.getType())) {
            this.showSegmentDetails(bedRangeSegment);
        } else {
            this.headerView.setVisibility(View.GONE);
            this.detailsLayout.setClickable(false);
            bedIndicator.setVisibility(View.GONE);
            valueText.setVisibility(View.VISIBLE);
            if (bedRangeSegment.getType() == SleepEventType.BR) {
                // A BR entry that is not a ValuedSleepInterval leaves valueText with its earlier
                // text.
                if (bedRangeSegment instanceof ValuedSleepInterval) {
                    ValuedSleepInterval valued = (ValuedSleepInterval) bedRangeSegment;
                    String valueString;
                    // A zero rate shows the blank-units string rather than 0. Any other value is
                    // shown to a tenth via roundToTenth, or as a whole number in custom builds,
                    // where Math.round turns 14.6 into 15 and 14.4 into 14.
                    if (valued.getValue() == 0) {
                        valueString = resources.getString(R.string.units_blank);
                    } else {
                        if (ConfigManager.isNotCustomBuild()) {
                            valueString = Float.toString(AppUtils.roundToTenth(valued.getValue()));
                        } else {
                            valueString = Integer.toString(Math.round(valued.getValue()));
                        }
                    }
                    setLabelText(resources, valueText, valueString, false);
                }
            } else if (bedRangeSegment.getType() == SleepEventType.BBR) {
                this.showRangeDetails(bedRangeSegment);
            } else if (bedRangeSegment.getType() == SleepEventType.UNDEF) {
                valueText.setVisibility(View.GONE);
                rangeContainer.setVisibility(View.GONE);
                detailsLayout.setClickable(false);
            } else {
                // Every other type shows its stage name from SleepStageMapper.
                valueText.setText(SleepStageMapper.stageLabel(resources, bedRangeSegment.getType()));
            }
            // The lower and upper beams at the same x go to the two panels, and either may be
            // null.
            this.showEventPair(this.beamLine.getLowerBeamAt(x), this.beamLine.getUpperBeamAt(x));
        }
    }

    /**
     * Hook left empty; subclasses may override it to react while a readout is up or cleared.
     */
    protected void setDetailVisibility(int visibility) {

    }

    /**
     * Hides the top panel for null and otherwise shows it at full opacity, and records the event
     * for showEventPair.
     */
    protected void showTopEvent(FlaggedSleepInterval topEvent) {
        this.topEvent = topEvent;
        this.topPanel.setVisibility(topEvent == null ? View.GONE : View.VISIBLE);
        this.topPanel.setAlpha(1.0f);
    }

    protected void showBottomEvent(FlaggedSleepInterval bottomEvent) {
        this.bottomEvent = bottomEvent;
        this.bottomPanel.setVisibility(bottomEvent == null ? View.GONE : View.VISIBLE);
        this.bottomPanel.setAlpha(1.0f);
    }

    /**
     * With one event, that event always goes to the top panel and the bottom panel is hidden. With
     * two, the type of the event the last call left on top decides the order. None or SNORE puts
     * the lower beam on top, DISRUPTED puts the upper beam on top, and any other type leaves both
     * panels unchanged. For example, a first move over a SNORE lower beam and a DISRUPTED upper
     * beam puts SNORE on top, and later moves keep that order.
     */
    private void showEventPair(FlaggedSleepInterval lowerEvent, FlaggedSleepInterval upperEvent ) {
        if ((lowerEvent == null) && (upperEvent == null)) {
            this.showTopEvent((FlaggedSleepInterval) null);
            this.showBottomEvent((FlaggedSleepInterval) null);
        } else if (lowerEvent == null) {
            this.fillEventPanel( upperEvent, true);
            this.showBottomEvent((FlaggedSleepInterval) null);
        } else if (upperEvent == null) {
            this.fillEventPanel( lowerEvent, true);
            this.showBottomEvent((FlaggedSleepInterval) null);
        } else if (topEvent == null) {
            this.fillEventPanel( lowerEvent, true);
            this.fillEventPanel( upperEvent, false );
        } else if (topEvent.getType() == SleepEventType.SNORE ) {
            this.fillEventPanel( lowerEvent, true);
            this.fillEventPanel( upperEvent, false );
        } else if (topEvent.getType() == SleepEventType.DISRUPTED ) {
            // display in the reverse order
            this.fillEventPanel( upperEvent, true);
            this.fillEventPanel( lowerEvent, false );
        }
    }

    /**
     * Runs when the top fade ends. If the fade was not cancelled, it hides the panel, clearing
     * topEvent, and restores full opacity so the next show is not transparent. A cancelled fade
     * returns true and leaves the panel alone.
     */
    protected boolean finishTopFade( boolean terminate ) {
        if ( ( this.topPanel != null ) && ( ! terminate ) ) {
            this.showTopEvent( (FlaggedSleepInterval) null );
            this.topPanel.setAlpha( 1.0f );
            terminate = false;
        }
        return terminate;
    }

    /**
     * Works like finishTopFade, but for the bottom panel and bottomEvent.
     */
    protected boolean finishBottomFade( boolean terminate ) {
        if ( ( this.bottomPanel != null ) && ( ! terminate) ) {
            this.showBottomEvent( (FlaggedSleepInterval) null );
            this.bottomPanel.setAlpha( 1.0f );
            terminate = false;
        }
        return terminate;
    }

    /**
     * On release each visible panel is reset to opaque, then faded to zero over one second after a
     * two-second delay. Android calls onAnimationCancel before onAnimationEnd when a fade is
     * cancelled, so the terminate flag stops a cancelled fade from hiding the panel.
     */
    @Override
    public void onTouchEnd(View v) {
        if ( ( this.topPanel != null ) && ( this.topPanel.getVisibility() == View.VISIBLE ) ) {
            this.topPanel.setAlpha( 1.0f );
            this.topPanel.animate()
                        .alpha( 0.0f )
                        .setStartDelay( 2000 )
                        .setDuration( 1000 )
                        .setListener( new AnimatorListenerAdapter() {
                            // Per-animation flag, false until a cancel and true for the end
                            // callback that follows it.
                            boolean terminate = false;

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                terminate = finishTopFade( terminate );
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                terminate = true;
                            }
                        } )
                        .start();
        }
        if ( ( this.bottomPanel != null ) && ( this.bottomPanel.getVisibility() == View.VISIBLE ) ) {
            this.bottomPanel.setAlpha( 1.0f );
            this.bottomPanel.animate()
                    .alpha( 0.0f )
                    .setStartDelay( 2000 )
                    .setDuration( 1000 )
                    .setListener( new AnimatorListenerAdapter() {
                        boolean terminate = false;

                        @Override
                        public void onAnimationEnd( Animator animation ) {
                            terminate = finishBottomFade( terminate );
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            terminate = true;
                        }
                    } )
                    .start();
        }
    }

    /**
     * Writes an event's start, end and duration into the top or bottom panel and shows that panel,
     * recording the event as topEvent or bottomEvent. The event must not be null; showEventPair
     * only passes non-null ones.
     */
    private void fillEventPanel(FlaggedSleepInterval event, boolean panelTop ) {
        // Milliseconds become whole seconds, so 61999 ms becomes 61.
        String duration = TimeTextFormatter.formatDuration((event.getDuration())/1000l);
        DateFormat format = TimeTextFormatter.applyTimeZoneOffset(context.getDateFormat(), context.isCompact(), context.getColumnCount(), new Date(event.getTime()));
        String startTime = format.format(new Date(event.getTime()));
        String endTime = format.format(new Date(event.getEnd()));

        // Only SNORE and DISRUPTED get a right-hand icon; 0 removes any icon left by an earlier
        // event.
        int resId = 0;
        if (event.getType() == SleepEventType.SNORE) {
            resId = R.drawable.artifact_details_right_snore_1;
        } else if (event.getType() == SleepEventType.DISRUPTED) {
            resId = R.drawable.artifact_details_right_disruption_5;
        }

        if ( panelTop ) {
            TimeTextFormatter.setScaledText(this.topStartText, startTime, false);
            TimeTextFormatter.setScaledText(this.topEndText, endTime, false);
            TimeTextFormatter.setScaledNonDigits(this.topDurationText, duration, false);
            this.topDurationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);

            this.topPanel.setAlpha( 1.0f );
            this.showTopEvent( event );
        } else {
            TimeTextFormatter.setScaledText(this.bottomStartText, startTime, false);
            TimeTextFormatter.setScaledText(this.bottomEndText, endTime, false);
            TimeTextFormatter.setScaledNonDigits(this.bottomDurationText, duration, false);
            this.bottomDurationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);

            this.bottomPanel.setAlpha(1.0f);
            this.showBottomEvent(event);
        }
    }

    /**
     * Artifact layout: shows the header and bed indicator, hides the value text and makes the box
     * clickable, while the start-time range text stays.
     */
    protected void showSegmentDetails(SleepInterval bedRangeSegment) {
        headerView.setVisibility(View.VISIBLE);
        detailsLayout.setClickable(true);
        bedIndicator.setVisibility(View.VISIBLE);
        valueText.setVisibility(View.GONE);
    }

    /**
     * Swaps the start-time range box for a start-to-end range in valueText and hides both event
     * panels; both times use a format tuned to the start time.
     */
    protected void showRangeDetails(SleepInterval bedRangeSegment) {
        rangeContainer.setVisibility(View.GONE);
        rangeText.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.VISIBLE);
        this.setDetailVisibility(View.INVISIBLE);
        this.showTopEvent((FlaggedSleepInterval) null);
        this.showBottomEvent((FlaggedSleepInterval) null);
        DateFormat formatter = TimeTextFormatter.applyTimeZoneOffset(context.getDateFormat(), context.isCompact(), context.getColumnCount(), new Date(bedRangeSegment.getTime()));
        String text = formatter.format(new Date(bedRangeSegment.getTime())) + " - " + formatter.format(new Date(bedRangeSegment.getEnd()));
        TimeTextFormatter.setScaledText(this.valueText, text, false);
    }

    /**
     * Nulls the label view, hides the details box and both panels, clears every highlight on the
     * beam line and passes VISIBLE to the hook.
     */
    protected void clearHighlight() {
        this.labelView = null;
        this.detailsLayout.setVisibility(View.GONE);
        this.showTopEvent( (FlaggedSleepInterval) null );
        this.showBottomEvent( (FlaggedSleepInterval) null );
        this.beamLine.highlightValues( (com.github.mikephil.charting.highlight.Highlight[]) null);
        this.setDetailVisibility(View.VISIBLE);
    }


    /**
     * Lets ChartOverlay place the label box, then moves both panels to the same x plus the
     * anchor's left margin; the anchor's layout params must be MarginLayoutParams.
     */
    @Override
    public void onValue(float xPosition) {
        if ( this.anchorView != null ) {
            super.onValue(xPosition);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) anchorView.getLayoutParams();
            float xAnchor = xPosition + marginLayoutParams.leftMargin;

            if (this.topPanel != null) {
                positionView(xAnchor, this.topPanel);
            }
            if (this.bottomPanel != null) {
                positionView(xAnchor, this.bottomPanel);
            }
        }
    }

}
