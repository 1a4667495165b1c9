/*
 * Drives the detail panel shown over a banded chart while the user long-presses and drags across
 * it. Each touch move turns the touch point into a chart highlight and looks up the entry at that
 * point in the first line data set. It then fills the panel views inherited from
 * AirQualityChartHolder in a way that depends on the entry's type. The constructor binds those
 * views from the given root and routes panel and action-button clicks to the tag when the tag is
 * an AirQualityLastNight or SleepAnalysis screen. For gap or calibrating entries, that same tag
 * also receives before/after strings. A touch that hits nothing, or any touch outside the chart
 * and panel, returns the panel to its empty state and clears the highlight.
 */
package com.telnonex.applications.serenity.widgets.airquality2;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.screens.AirQualityLastNight;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.chart.EntryLine;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.data.SleepDataSet;
import com.telnonex.chart.graphs.Banded;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.CombinedData;

public class BandedDetailPanel extends AirQualityChartHolder implements LongPressTouchListener.TouchCallback
{
    private Banded chart;
    /**
     * Holds the constructor's tag as a plain Object so it can be either screen type; every use
     * checks it with instanceof first.
     */
    private Object source;


    public BandedDetailPanel(View root, ScreenFragment fragment, Banded chart, EnvironmentalRatings.SensorType sensorType, Object tag)
    {
        super(fragment);

        this.chart = chart;
        this.pollutant = sensorType;
        this.source = tag;

        emptyView = root.findViewById(AppResources.Ids.chartEmptyState);
        labelView = root.findViewById(AppResources.Ids.detailPanel);
        dateView = (TextView)root.findViewById(AppResources.Ids.detailDate);
        detailsView = root.findViewById(AppResources.Ids.detailValueGroup);
        valueView = (TextView)root.findViewById(AppResources.Ids.detailValue);
        actionView = root.findViewById(AppResources.Ids.detailAction);
        actionButton = (ImageButton)root.findViewById(AppResources.Ids.detailActionButton);
        actionDivider = root.findViewById(AppResources.Ids.detailActionDivider);

        // A tag of any other type leaves the label and action button without click listeners.
        if(tag instanceof AirQualityLastNight)
        {
            labelView.setOnClickListener((AirQualityLastNight)tag);
            actionButton.setOnClickListener((AirQualityLastNight)tag);
        }
        else if(tag instanceof SleepAnalysis)
        {
            labelView.setOnClickListener((SleepAnalysis)tag);
            actionButton.setOnClickListener((SleepAnalysis)tag);
        }

        this.anchorView = chart;
        // Hands this panel to the chart as its TouchCallback.
        chart.setHighlightMidpointListener(this);
    }


    /**
     * LongPressTouchListener.TouchCallback interface implementation.
     */
    @Override
    public void onTouchMove(View view, float x, float y)
    {
        Highlight high = chart.getHighlightByTouchPoint(x, y);

        // A null highlight means the touch point maps to no value in the chart.
        if(high == null)
        {
            showEmptyState();
        }
        else
        {
            float px = high.getX();
            float py = high.getY();

            int idx;
            // Built from the highlight's data coordinates and the number of data sets in the
            // combined data, but only applied to the chart once the first line set is known to
            // have entries.
            Highlight[] hls = this.createEntries(px, py, chart.getData().getDataSets().size());

            // Without line data, or with no line sets, the panel text is left as it was, but the
            // outside-touch listener below is still registered.
            if(chart.getData().getLineData() != null &&
               chart.getData().getLineData().getDataSetCount() > 0)
            {
                // The first line data set is cast to SleepDataSet, so any other set type there
                // throws ClassCastException.
                SleepDataSet data = (SleepDataSet)chart.getData().getLineData().getDataSetByIndex(0);

                if(data.getEntryCount() > 0)
                {
                    chart.highlightValues(hls);

                    labelView.setVisibility(View.VISIBLE);

                    if(emptyView != null)
                    {
                        emptyView.setVisibility(View.INVISIBLE);
                    }

                    // The MPAndroidChart lookup uses py to choose among entries near px; the
                    // result is cast to EntryLine, so other entry types would throw.
                    EntryLine el = (EntryLine)data.getEntryForXValue(px, py);

                    if(el != null)
                    {
                        // The x axis here is in seconds, so px is truncated and scaled to
                        // milliseconds; for example, px 3600.7 becomes 3600 and then 3,600,000 ms.
                        // The week panel scales by hours instead.
                        long ts = resolveTimestamp(((long)px) * 1000, data);

                        if(el.type == EntryLine.EntryType.DEFAULT)
                        {
                            // The duration is passed in whole seconds; the integer division drops
                            // any leftover milliseconds.
                            setDateText(ts, data.getDurationMillis()/1000, null);
                            setValueText(py);
                            setDetailsVisible(true, false);
                        }
                        else if(el.type == EntryLine.EntryType.GAP ||
                                el.type == EntryLine.EntryType.CALIBRATING)
                        {
                            // The entry's position in the data set is what the before/after
                            // formatters work from; the false flag differs from the week panel,
                            // which passes true.
                            idx = data.getEntryIndex(el);

                            if(source instanceof AirQualityLastNight)
                            {
                                ((AirQualityLastNight)source).titleText = formatLineTimeBefore(idx, data, false);
                                ((AirQualityLastNight)source).subtitleText = formatLineTimeAfter(idx, data, false);
                            }
                            else if(source instanceof SleepAnalysis)
                            {
                                ((SleepAnalysis)source).shareSubject = formatLineTimeBefore(idx, data, false);
                                ((SleepAnalysis)source).shareBody = formatLineTimeAfter(idx, data, false);
                            }

                            setDateText(ts, data.getDurationMillis()/1000, null);
                            setDetailsVisible(false, true);
                        }
                        else if(el.type == EntryLine.EntryType.BREAK_BETWEEN_RECORDINGS)
                        {
                            idx = data.getEntryIndex(el);

                            // A break needs neighbours on both sides; at the first or last index
                            // nothing is updated, so the previous text stays on screen.
                            if((idx - 1) >= 0 &&
                               (idx + 1) < data.getEntryCount())
                            {
                                EntryLine prev = (EntryLine)data.getEntryForIndex(idx - 1);
                                EntryLine mid = (EntryLine)data.getEntryForIndex(idx);
                                EntryLine next = (EntryLine)data.getEntryForIndex(idx + 1);

                                // When a GAP_FOR_BBR entry comes before the break, the range runs
                                // from the entry two places back to the break itself. For example,
                                // with A at 1, the gap at 2 and the break at 3, the range is A.x
                                // to the break's x.
                                if(prev.type == EntryLine.EntryType.GAP_FOR_BBR)
                                {
                                    idx -= 2;

                                    // The earlier bounds check only guaranteed idx - 1 >= 0, so
                                    // idx - 2 still has to be checked.
                                    if(idx >= 0)
                                    {
                                        long ts1 = resolveTimestamp(((long)((EntryLine)data.getEntryForIndex(idx)).getX()) * 1000, data);
                                        long ts2 = resolveTimestamp(((long)mid.getX()) * 1000, data);

                                        setDateRangeText(ts1, ts2, data.getDurationMillis()/1000);
                                        setDetailsVisible(false, false);
                                    }
                                }
                                else if(next.type == EntryLine.EntryType.GAP_FOR_BBR)
                                {
                                    idx += 2;

                                    if(idx < data.getEntryCount())
                                    {
                                        EntryLine nn = (EntryLine)data.getEntryForIndex(idx);
                                        long ts1 = resolveTimestamp(((long)mid.getX()) * 1000, data);
                                        long ts2 = resolveTimestamp(((long)nn.getX()) * 1000, data);

                                        setDateRangeText(ts1, ts2, data.getDurationMillis()/1000);
                                        setDetailsVisible(false, false);
                                    }
                                }
                            }
                        }
                        else if(el.type == EntryLine.EntryType.GAP_FOR_BBR)
                        {
                            // A GAP_FOR_BBR entry is shown as the span from its previous neighbour
                            // to its next one; at either end of the set it updates nothing.
                            idx = data.getEntryIndex(el);

                            if((idx - 1) >= 0 &&
                               (idx + 1) < data.getEntryCount())
                            {
                                EntryLine prev = (EntryLine)data.getEntryForIndex(idx - 1);
                                EntryLine next = (EntryLine)data.getEntryForIndex(idx + 1);

                                long ts1 = resolveTimestamp(((long)prev.getX()) * 1000, data);
                                long ts2 = resolveTimestamp(((long)next.getX()) * 1000, data);

                                setDateRangeText(ts1, ts2, data.getDurationMillis()/1000);
                                setDetailsVisible(false, false);
                            }
                        }
                    }
                }
            }

            ((Main)screen.getHostActivity()).setOutsideTouchTargets(chart, labelView, new Main.OutsideTouchListener()
            {
                @Override
                public void onTouchOutside(View view, View exception, MotionEvent event)
                {
                    showEmptyState();
                }
            });
        }
    }


    @Override
    public void showEmptyState()
    {
        super.showEmptyState();
        // Passing null to MPAndroidChart's highlightValues removes all highlights, so the chart
        // marker disappears together with the panel.
        chart.highlightValues((Highlight[])null);
    }


    /**
     * LongPressTouchListener.TouchCallback interface implementation.
     */
    @Override
    public void onTouchEnd(View view)
    {
    }
}
