/*
 * Fills the same kind of detail panel for the week chart as the user drags on it. The differences
 * from the day panel are these: x values are hours, and timestamps later than the local current
 * time show the empty state. Date text also goes to a summary label, and entries that are not
 * EntryLine are skipped rather than cast. For gap or calibrating entries, the before/after strings
 * go to the overridable onRangeChanged hook instead of being written into a screen object.
 */
package com.telnonex.applications.serenity.widgets.airquality2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.chart.EntryLine;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.data.SleepDataSet;
import com.telnonex.chart.graphs.BandedWeek;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.CombinedData;

import java.util.TimeZone;

public class BandedWeekDetailPanel extends AirQualityChartHolder implements LongPressTouchListener.TouchCallback
{
    /**
     * This label is passed as the third argument to setDateText, where the day panel passes null.
     */
    private final TextView summaryLabel;
    private final BandedWeek weekChart;


    public BandedWeekDetailPanel(View root, ScreenFragment fragment, BandedWeek chart, EnvironmentalRatings.SensorType sensorType)
    {
        super(fragment);

        this.weekChart = chart;
        this.pollutant = sensorType;
        emptyView = root.findViewById(AppResources.Ids.weekChartEmptyState);
        labelView = root.findViewById(AppResources.Ids.detailPanel);
        dateView = (TextView)root.findViewById(AppResources.Ids.detailDate);
        summaryLabel = (TextView)root.findViewById(AppResources.Ids.detailSummary);
        detailsView = root.findViewById(AppResources.Ids.detailValueGroup);
        valueView = (TextView)root.findViewById(AppResources.Ids.detailValue);
        actionView = root.findViewById(AppResources.Ids.detailAction);
        actionButton = (ImageButton)root.findViewById(AppResources.Ids.detailActionButton);
        actionDivider = root.findViewById(AppResources.Ids.detailActionDivider);

        anchorView = chart;
        // Hands this panel to the week chart as its TouchCallback.
        weekChart.setHighlightMidpointListener(this);
    }


    /**
     * LongPressTouchListener.TouchCallback interface implementation.
     */
    @Override
    public void onTouchMove(View view, float x, float y)
    {
        Highlight high = weekChart.getHighlightByTouchPoint(x, y);

        if(high == null)
        {
            showEmptyState();
        }
        else
        {
            float px = high.getX();
            float py = high.getY();

            int idx;
            // Built before the entry is checked, but only applied when the entry is an EntryLine
            // and not in the future.
            Highlight[] hls = this.createEntries(px, py, weekChart.getData().getDataSets().size());

            if(weekChart.getData().getLineData() != null &&
               weekChart.getData().getLineData().getDataSetCount() > 0)
            {
                SleepDataSet data = (SleepDataSet)weekChart.getData().getLineData().getDataSetByIndex(0);

                if(data.getEntryCount() > 0)
                {
                    Entry entry = data.getEntryForXValue(px, py);

                    // Entries of any other class are ignored, and the panel keeps its previous
                    // content.
                    if(entry instanceof EntryLine)
                    {
                        EntryLine eline = (EntryLine)entry;
                        // The week axis is in hours, so px is truncated and scaled to
                        // milliseconds; for example, px 5.9 becomes 5 and then 18,000,000 ms.
                        long ts = resolveTimestamp(((long)px) * 3600 * 1000, data);
                        // This is the default zone's offset from UTC at the current instant, in
                        // milliseconds; UTC+2 gives 7,200,000 and zones west of UTC give negative
                        // values.
                        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());

                        // if the time stamp shown is in the future based on our timezone, stop here
                        if(ts >= (System.currentTimeMillis() + offset))
                        {
                            showEmptyState();
                        }
                        else
                        {
                            weekChart.highlightValues(hls);

                            labelView.setVisibility(View.VISIBLE);

                            if(emptyView != null)
                            {
                                emptyView.setVisibility(View.INVISIBLE);
                            }

                            // Entry types other than DEFAULT, GAP and CALIBRATING keep the
                            // highlight and the visible panel but leave its text unchanged.
                            if(eline.type == EntryLine.EntryType.DEFAULT)
                            {
                                // The duration argument is 0 here, where the day panel passes the
                                // data set's duration.
                                setDateText(ts, 0, summaryLabel);
                                setValueText(py);
                                setDetailsVisible(true, false);
                            }
                            else if(eline.type == EntryLine.EntryType.GAP ||
                               eline.type == EntryLine.EntryType.CALIBRATING)
                            {
                                idx = data.getEntryIndex(eline);

                                // The strings are built with the true flag and handed to the hook,
                                // which does nothing in this class.
                                onRangeChanged(formatLineTimeBefore(idx, data, true),
                                               formatLineTimeAfter(idx, data, true));

                                setDateText(ts, 0, summaryLabel);
                                setDetailsVisible(false, true);
                            }
                        }
                    }
                }
            }

            ((Main)screen.getHostActivity()).setOutsideTouchTargets(weekChart, labelView, (view1, exception, event) -> BandedWeekDetailPanel.this.showEmptyState());
        }
    }


    @Override
    public void showEmptyState()
    {
        super.showEmptyState();
        // Passing null to highlightValues removes all highlights from the week chart.
        weekChart.highlightValues((Highlight[])null);
    }


    /**
     * LongPressTouchListener.TouchCallback interface implementation.
     */
    @Override
    public void onTouchEnd(View view)
    {
    }


    /**
     * This hook is a no-op; a subclass overrides it to receive the before/after strings for gap
     * and calibrating entries.
     */
    protected void onRangeChanged(String shareSubject, String shareText)
    {
    }
}
