/*
 * Shows a detail card for the bar pressed on the holder's bar chart. Each onTouchMove clears the
 * shared SleepAnalysis selection, logs a week or month sleep inspection event, and highlights the
 * nearest bar. It then fills the title from the holder's dates and the detail from its labels
 * list. The detail is built from a format string with part of it scaled by TimeTextFormatter.
 * Unlike the bio cards, this card is shown whenever a bar is found and swaps with no footer view.
 */
package com.telnonex.applications.serenity.screens.analysis.views.annotations;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.screens.analysis.views.AnalysisChartsHolder;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;
import com.telnonex.support.TimeTextFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.CombinedData;

public class WeekSleepHighlight extends SleepAnalysisCard implements LongPressTouchListener.TouchCallback {

    private AnalysisChartsHolder chartHost;
    private LinearLayout highlightLayout;

    private TextView titleText;
    private TextView detailText;

    public WeekSleepHighlight(View parent, SleepAnalysis analysis, AnalysisChartsHolder charts) {

        super(analysis);

        // placeholderView is never assigned here, which is why no method of this class touches it.
        chartHost = charts;

        highlightLayout = (LinearLayout) parent.findViewById(AppResources.Ids.weekSleepHighlight);
        highlightLayout.setOnClickListener(charts);

        titleText = (TextView) parent.findViewById(AppResources.Ids.weekSleepHighlightTitle);
        detailText = (TextView) parent.findViewById(AppResources.Ids.weekSleepHighlightDetail);
    }

    @Override
    public void onTouchMove(View view, float x, float y) {

        // Resetting first means a move with no bar under it leaves no stale selection.
        analysis.timestamp = 0;
        analysis.selectedDateKey = "";

        Highlight i;
        CombinedData dataSet;
        int dataSetIndex;

        anchorView = chartHost.chartBar;

        // Only WEEK and MONTH periods log an event; any other period logs nothing.
        if (chartHost.period == SummaryPeriod.WEEK) {
            analysis.viewedEvents.add(SleepAnalysis.AnalysisEvent.WeekSleepInspection);
        } else if (chartHost.period == SummaryPeriod.MONTH) {
            analysis.viewedEvents.add(SleepAnalysis.AnalysisEvent.MonthSleepInspection);
        }

        // This card registers again on every move because YearSleepHighlight also registers on
        // chartBar, and the card touched last becomes the listener.
        chartHost.chartBar.setHighlightMidpointListener(this);
        labelView = highlightLayout;

        i = chartHost.chartBar.getHighlightByTouchPoint(x, y);

        if (i == null) {
            hideHighlight();
        } else {

            float touchX = i.getX();
            float touchY = i.getY();
            dataSet = chartHost.chartBar.getData();
            // Passes the number of data sets in the bar chart's combined data to createEntries.
            dataSetIndex = dataSet.getDataSets().size();

            Highlight[] entries = createEntries(touchX, touchY, dataSetIndex);
            chartHost.chartBar.highlightValues(entries);

            // The float x is truncated to a list index. For example, x 4.0 with seven dates shows
            // entry 4; x 7.0 fails the check and shows the missing-value text.
            if (!chartHost.dates.isEmpty() && chartHost.dates.size() > touchX) {
                titleText.setText(chartHost.dates.get((int)touchX));
            } else {
                titleText.setText(getText(AppResources.Strings.missingValue));
            }

            // The raw label is inserted into sleepValueFormat. The sleepValueScaledPart text is
            // then handed to scaleSubstring to be resized within the resulting label.
            if (!chartHost.labels.isEmpty() && chartHost.labels.size() > touchX) {
                String value = chartHost.labels.get((int)touchX);
                String label = getText(AppResources.Strings.sleepValueFormat, value);
                String fraction = getText(AppResources.Strings.sleepValueScaledPart);
                TimeTextFormatter.scaleSubstring(detailText, label, fraction, true);
            } else {
                detailText.setText(getText(AppResources.Strings.missingValue));
            }

            // The timestamp is stored on analysis, but a zero value here does not stop the card
            // from showing.
            if (!chartHost.epochTimes.isEmpty() && chartHost.epochTimes.size() > touchX) {
                analysis.timestamp = chartHost.epochTimes.get((int) touchX);
            }

            highlightLayout.setVisibility(View.VISIBLE);

            final Main main = (Main) analysis.getHostActivity();
            // The host activity must be a Main. The callback hides this card and clears the bar
            // highlight.
            main.setOutsideTouchTargets(chartHost.chartBar, highlightLayout, new Main.OutsideTouchListener() {

                @Override
                public void onTouchOutside(View root, View content, MotionEvent me) {
                    hideHighlight();
                }

            });

        }
    }

    @Override
    public void onTouchEnd(View view) {
    }

    /**
     * With no footer to restore, hiding only removes the card and clears chartBar's highlighted
     * values.
     */
    private void hideHighlight() {
        highlightLayout.setVisibility(View.GONE);
        chartHost.chartBar.highlightValues((Highlight[]) null);
    }

}
