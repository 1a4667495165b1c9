/*
 * Shows a readout box for the entry under a long press on a line chart. Each move checks the
 * touch, highlights the entry at x, writes its start time into the range text and then picks
 * content by event type. Clearing nulls the label view, hides the box and removes all highlights,
 * and it happens only when a move finds no entry. Releasing the touch changes nothing.
 */
package com.telnonex.applications.serenity.screens.analysis.views.annotations;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.chart.SleepStageMapper;
import com.telnonex.applications.serenity.screens.analysis.charts.ChartContext;
import com.telnonex.applications.serenity.widgets.ChartOverlay;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.chart.data.entry.SleepInterval;
import com.telnonex.chart.data.entry.ValuedSleepInterval;
import com.telnonex.chart.graphs.AnnotatedLine;
import com.telnonex.support.TimeTextFormatter;
import com.telnonex.widget.TightTextView;
import com.github.mikephil.charting.data.Entry;

import java.text.DateFormat;
import java.util.Date;

public class LineHighlightView extends ChartOverlay implements LongPressTouchListener.TouchCallback {

    protected final ChartContext context;

    protected final AnnotatedLine line;
    private final Resources resources;
    /**
     * Icon shown only for artifact entries.
     */
    private final View iconView;

    protected final LinearLayout panelLayout;
    private final View rangeContainer;
    private final TightTextView rangeText;
    private final TextView valueText;

    private final View headerView;
    protected final View rangeAnchorView;

    /**
     * Every child is looked up by id under view, so view must hold the whole panel layout.
     */
    public LineHighlightView(View view, ChartContext context, AnnotatedLine line, Resources resources) {
        super(context.getDensity());
        this.context = context;
        this.line = line;
        this.resources = resources;
        this.iconView = view.findViewById(R.id.range_icon);
        this.panelLayout = (LinearLayout) view.findViewById(R.id.hr_artifact_details);
        this.rangeContainer = view.findViewById(R.id.range_box_layout_hr);
        this.rangeText = (TightTextView) view.findViewById(R.id.range_text_hr);
        this.valueText = (TextView) view.findViewById(R.id.details_value_hr);
        this.headerView = view.findViewById(R.id.range_details_header_hr);
        this.rangeAnchorView = view.findViewById(R.id.range_anchor_hr);
    }

    @Override
    public void onTouchMove(View v, float x, float y) {
        // Touches on other views, or at an x the line reports as not highlighted, return without
        // clearing, so the last readout stays.
        if (v != this.line || !this.line.isHighlightedAt(x)) {
            return;
        }
        this.anchorView = this.line;
        this.line.setHighlightMidpointListener(this);
        this.labelView = this.panelLayout;

        com.github.mikephil.charting.highlight.Highlight highlightOnTouch = this.line.getHighlightByTouchPoint(x, y);
        if (highlightOnTouch == null) {
            clearHighlight();
            return;
        }

        // The entry comes from x alone; the touch highlight only gives the x and y for
        // createEntries.
        Entry moveToEntry = this.line.getEntryAt(x);
        if (moveToEntry == null) {
            clearHighlight();
            return;
        }

        Object data = moveToEntry.getData();
        if (!(data instanceof SleepInterval)) {
            clearHighlight();
            return;
        }

        final SleepInterval bedRangeSegment = (SleepInterval) data;
        float curXIndex = highlightOnTouch.getX();
        int datasetSize = this.line.getData().getDataSets().size();
        com.github.mikephil.charting.highlight.Highlight[] h = createEntries(curXIndex, highlightOnTouch.getY(), datasetSize);
        this.line.highlightValues(h);
        // The format is tuned to the start time, the only time the range text shows.
        DateFormat format = TimeTextFormatter.applyTimeZoneOffset(context.getDateFormat(), context.isCompact(), context.getColumnCount(), new Date(bedRangeSegment.getTime()));
        String text = format.format(new Date(bedRangeSegment.getTime()));
        TimeTextFormatter.setScaledText(this.rangeText, text, false);

        this.headerView.setVisibility(View.VISIBLE);
        this.rangeText.setVisibility(View.VISIBLE);

        this.panelLayout.setVisibility(View.VISIBLE);
        // The hook is empty here. It gets INVISIBLE while a readout shows and VISIBLE on clearing,
        // for subclasses that override it.
        this.setDetailVisibility(View.INVISIBLE);

        if (SleepEventType.isArtifact(bedRangeSegment.getType())) {
            this.showSegmentDetails(bedRangeSegment);
        } else {
            // Entries that are not artifacts hide the icon and range box and show the value text
            // instead, and the branches below may change this again.
            this.iconView.setVisibility(View.GONE);
            this.panelLayout.setClickable(false);
            rangeContainer.setVisibility( View.GONE );
            valueText.setVisibility(View.VISIBLE);

            if (bedRangeSegment.getType() == SleepEventType.HR) {
                // An HR entry that is not a ValuedSleepInterval leaves valueText with its earlier
                // text.
                if (bedRangeSegment instanceof ValuedSleepInterval) {
                    ValuedSleepInterval valued = (ValuedSleepInterval) bedRangeSegment;
                    String valueString;
                    // A zero rate shows the blank-units string; any other value is truncated
                    // toward zero, so 61.9 shows as 61.
                    if ( valued.getValue() != 0 ) {
                        valueString = Integer.toString((int) valued.getValue());
                    } else {
                        valueString = getStringById(R.string.units_blank);
                    }

                    setLabelText( resources, valueText, valueString, true );
                }
            } else if ( bedRangeSegment.getType() == SleepEventType.BBR ) {
                // BBR hides the header and the start time and shows a start-to-end range in
                // valueText instead.
                this.showRangeDetails(bedRangeSegment);
            } else if (bedRangeSegment.getType() == SleepEventType.UNDEF) {
                // UNDEF hides the value text and header and makes the box ignore clicks.
                valueText.setVisibility(View.GONE);
                headerView.setVisibility(View.GONE);
                this.panelLayout.setClickable(false);
            } else {
                // Every other type shows its stage name from SleepStageMapper.
                valueText.setText(SleepStageMapper.stageLabel(resources, bedRangeSegment.getType()));
            }
        }
    }

    /**
     * Releasing the touch keeps the box up until a later move fails to find an entry.
     */
    @Override
    public void onTouchEnd(View v) { }

    /**
     * Artifact layout: the icon and range box are shown, the value text is hidden and the box
     * takes clicks.
     */
    protected void showSegmentDetails(SleepInterval bedRangeSegment) {
        iconView.setVisibility(View.VISIBLE);
        panelLayout.setClickable(true);
        rangeContainer.setVisibility( View.VISIBLE );
        valueText.setVisibility(View.GONE);
    }

    /**
     * Both times use a format tuned to the segment start, and the text is the two formatted times
     * joined by " - ".
     */
    protected void showRangeDetails(SleepInterval segment) {
        headerView.setVisibility(View.GONE);
        rangeText.setVisibility(View.GONE);
        panelLayout.setVisibility(View.VISIBLE);

        setDetailVisibility(View.INVISIBLE);
        DateFormat formatter = TimeTextFormatter.applyTimeZoneOffset(context.getDateFormat(), context.isCompact(), context.getColumnCount(), new Date(segment.getTime()));
        String text = formatter.format(new Date(segment.getTime())) + " - " + formatter.format(new Date(segment.getEnd()));
        TimeTextFormatter.setScaledText(this.valueText, text, false);
    }

    protected void setDetailVisibility(int visibility) {
        // NO-OP
    }

    /**
     * Nulls the label view, hides the box, passes VISIBLE to the hook and passes null to
     * highlightValues, which clears all highlights.
     */
    protected void clearHighlight() {
        this.labelView = null;
        this.panelLayout.setVisibility(View.GONE);
        this.setDetailVisibility(View.VISIBLE);
        this.line.highlightValues( (com.github.mikephil.charting.highlight.Highlight[]) null);
    }

    private String getStringById(int id) {
        return this.resources.getString(id);
    }

}
