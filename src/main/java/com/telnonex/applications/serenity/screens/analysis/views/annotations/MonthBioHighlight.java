/*
 * Shows a detail card for the point pressed on the holder's top line chart. Each onTouchMove
 * clears the shared SleepAnalysis selection and logs an inspection event for the current period.
 * It then asks the chart for the nearest Highlight, highlights it, and fills the card from the
 * holder's parallel lists, indexed by the point's x value. The card is shown only when that index
 * yields a nonzero epoch time; otherwise hideHighlight restores the bar footer and clears the
 * chart highlight.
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
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.CombinedData;

public class MonthBioHighlight extends SleepAnalysisCard implements LongPressTouchListener.TouchCallback {

    private AnalysisChartsHolder chartHost;
    private LinearLayout highlightLayout;

    private TextView titleText;
    private TextView detailText;

    public MonthBioHighlight(View parent, SleepAnalysis analysis, AnalysisChartsHolder charts) {

        super(analysis);

        chartHost = charts;
        // The bar footer trades places with this card: it is made invisible while the card shows
        // and is restored by hideHighlight.
        placeholderView = charts.barFooter;

        highlightLayout = (LinearLayout) parent.findViewById(AppResources.Ids.monthBioHighlight);
        highlightLayout.setOnClickListener(charts);

        titleText = (TextView) parent.findViewById(AppResources.Ids.monthBioHighlightTitle);
        detailText = (TextView) parent.findViewById(AppResources.Ids.monthBioHighlightDetail);
    }

    @Override
    public void onTouchMove(View view, float x, float y) {

        // Clearing both before the lookup means a move that finds no point leaves no selection
        // behind from an earlier touch.
        analysis.timestamp = 0;
        analysis.selectedDateKey = "";

        Highlight i;
        CombinedData dataSet;
        int dataSetIndex;


        anchorView = chartHost.chartLineTop;

        // Only WEEK and MONTH periods log an event; any other period logs nothing.
        if (chartHost.period == SummaryPeriod.WEEK) {
            analysis.viewedEvents.add(SleepAnalysis.AnalysisEvent.WeekBioInspection);
        } else if (chartHost.period == SummaryPeriod.MONTH) {
            analysis.viewedEvents.add(SleepAnalysis.AnalysisEvent.MonthBioInspection);
        }

        // This card registers again on every move because YearBioAltHighlight also registers on
        // chartLineTop, and the card touched last wins.
        chartHost.chartLineTop.setHighlightMidpointListener(this);
        labelView = highlightLayout;

        i = chartHost.chartLineTop.getHighlightByTouchPoint(x, y);

        if (i == null) {
            hideHighlight();
        } else {

            float previousTouchX = i.getX();

            float touchX = previousTouchX;
            float touchY = i.getY();
            dataSet = chartHost.chartLineTop.getData();
            // Passes the number of data sets in the chart's combined data to createEntries.
            dataSetIndex = dataSet.getDataSets().size();

            Highlight[] highlights = createEntries(touchX, touchY, dataSetIndex);
            chartHost.chartLineTop.highlightValues(highlights);

            // The float x is truncated to a list index. For example, x 3.0 with five dates reads
            // entry 3, while x 5.0 with five dates fails the check and shows the missing-value
            // text.
            if (!chartHost.dates.isEmpty() && chartHost.dates.size() > touchX) {
                titleText.setText(chartHost.dates.get((int)touchX));
            } else {
                titleText.setText(getText(AppResources.Strings.missingValue));
            }

            if (!chartHost.epochTimes.isEmpty() && chartHost.epochTimes.size() > touchX) {
                analysis.timestamp = chartHost.epochTimes.get((int) touchX);
            }

            // Zero means no epoch time was found for this x, so the card is hidden even though the
            // title was already set.
            if (analysis.timestamp != 0) {

                String label = getText(AppResources.Strings.missingValue);

                if (!chartHost.topLabels.isEmpty() && chartHost.topLabels.size() > touchX) {
                    label = chartHost.topLabels.get((int)touchX);
                }

                setLabelText(analysis.getResources(), detailText, label, true);

                highlightLayout.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.INVISIBLE);

                // The host activity must be a Main. The callback it receives hides this card and
                // clears the chart highlight.
                final Main main = (Main) analysis.getHostActivity();
                main.setOutsideTouchTargets(chartHost.chartLineTop, highlightLayout, new Main.OutsideTouchListener() {

                    @Override
                    public void onTouchOutside(View root, View content, MotionEvent me) {
                        hideHighlight();
                    }

                });

            } else {
                hideHighlight();
            }
        }
    }

    @Override
    public void onTouchEnd(View view) {
    }

    /**
     * GONE removes the card from the layout, while the footer comes back to VISIBLE. Passing null
     * clears every highlighted value on the chart.
     */
    private void hideHighlight() {
        highlightLayout.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
        chartHost.chartLineTop.highlightValues((Highlight[]) null);
    }

}
