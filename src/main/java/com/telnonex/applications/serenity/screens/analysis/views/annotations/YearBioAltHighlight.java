/*
 * Shows a yearly detail card for the point pressed on the holder's top line chart. Each
 * onTouchMove clears the shared SleepAnalysis selection, always logs a YearBioInspection event,
 * and highlights the nearest point. It then fills the card from the holder's dates and topLabels
 * lists, indexed by the point's x value. The date label is also turned into a month key on
 * analysis. No epoch time is read, so the card shows whenever a point is found, while the bar
 * footer is hidden.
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
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.CombinedData;

public class YearBioAltHighlight extends SleepAnalysisCard implements LongPressTouchListener.TouchCallback {

    private AnalysisChartsHolder chartHost;
    /**
     * Public, unlike in the other cards, so code holding this object can reach the card layout
     * directly.
     */
    public LinearLayout highlightLayout;

    private TextView titleText;
    private TextView detailText;

    public YearBioAltHighlight(View parent, SleepAnalysis analysis, AnalysisChartsHolder charts) {

        super(analysis);

        chartHost = charts;
        // The bar footer trades places with this card and is restored by hideHighlight.
        placeholderView = charts.barFooter;

        highlightLayout = (LinearLayout) parent.findViewById(AppResources.Ids.yearBioAltHighlight);
        highlightLayout.setOnClickListener(charts);

        titleText = (TextView) parent.findViewById(AppResources.Ids.yearBioAltHighlightTitle);
        detailText = (TextView) parent.findViewById(AppResources.Ids.yearBioAltHighlightDetail);
    }

    @Override
    public void onTouchMove(View view, float x, float y) {

        // timestamp stays 0 for the whole move, because this card never reads epochTimes; the
        // month key is its only selection.
        analysis.timestamp = 0;
        analysis.selectedDateKey = "";

        Highlight i;
        CombinedData dataSet;
        int dataSetIndex;


        anchorView = chartHost.chartLineTop;

        analysis.viewedEvents.add(SleepAnalysis.AnalysisEvent.YearBioInspection);

        // This card registers again on every move because MonthBioHighlight also registers on
        // chartLineTop, and the card touched last wins.
        chartHost.chartLineTop.setHighlightMidpointListener(this);
        labelView = highlightLayout;

        i = chartHost.chartLineTop.getHighlightByTouchPoint(x, y);

        if (i == null) {
            hideHighlight();
        } else {

            float touchX = i.getX();
            float touchY = i.getY();
            dataSet = chartHost.chartLineTop.getData();
            // Passes the number of data sets in the chart's combined data to createEntries.
            dataSetIndex = dataSet.getDataSets().size();

            Highlight[] highlights = createEntries(touchX, touchY, dataSetIndex);
            chartHost.chartLineTop.highlightValues(highlights);

            // The float x is truncated to an index. For example, x 11.0 with twelve dates reads
            // entry 11, while x 12.0 fails the check.
            if (!chartHost.dates.isEmpty() && chartHost.dates.size() > touchX) {
                titleText.setText(chartHost.dates.get((int)touchX));
                // If the label does not parse as month and year, selectedDateKey keeps the empty
                // string set at the start of the move.
                setMonthFromLabel(chartHost.dates.get((int)touchX));
            } else {
                titleText.setText(getText(AppResources.Strings.missingValue));
            }

            String label = getText(AppResources.Strings.missingValue);

            if (!chartHost.topLabels.isEmpty() && chartHost.topLabels.size() > touchX) {
                label = chartHost.topLabels.get((int)touchX);
            }

            // When the index is out of range, the missing-value text goes in as the label.
            setLabelText(analysis.getResources(), detailText, label, true);

            highlightLayout.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.INVISIBLE);

            final Main main = (Main) analysis.getHostActivity();
            // The host activity must be a Main. The callback hides the card and clears the
            // highlight.
            main.setOutsideTouchTargets(chartHost.chartLineTop, highlightLayout, new Main.OutsideTouchListener() {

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
     * Restores the footer and passes null to clear every highlighted value on chartLineTop.
     */
    private void hideHighlight() {
        highlightLayout.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
        chartHost.chartLineTop.highlightValues((Highlight[]) null);
    }

}
