/*
 * Line chart highlight that sends clicks on its panel and range anchor to the analysis charts
 * view. A drag over its own line resets the analysis timestamp and date key and adds a day bio
 * inspection event. It then lets the base class move the highlight and gives the host activity the
 * line, the panel layout and a callback that clears the highlight. Showing or hiding the details
 * also shows or hides the charts view's padding view.
 */
package com.telnonex.applications.serenity.screens.analysis.views.annotations;

import android.content.res.Resources;
import android.view.View;

import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.screens.analysis.charts.ChartContext;
import com.telnonex.applications.serenity.screens.analysis.views.AnalysisChartsView;
import com.telnonex.chart.graphs.AnnotatedLine;

//---------------------------------------------------------------------------------------------------------------------
//
//  Line highlight that hands its selection and clicks to the analysis charts view

public
class LineAnnotation extends LineHighlightView {

//---------------------------------------------------------------------------------------------------------------------

    private View                view;
    private AnalysisChartsView listener;
    private SleepAnalysis      sleepAnalysis;

//---------------------------------------------------------------------------------------------------------------------

    public LineAnnotation(View parent, ChartContext chartView, AnnotatedLine line, Resources resources,
                          SleepAnalysis sleepAnalysis, AnalysisChartsView listener) {

        super(parent, chartView, line, resources);

        this.listener = listener;
        this.sleepAnalysis = sleepAnalysis;

        // Captured at construction. If chartsPadding is null at this point, detail visibility
        // changes never touch it.
        this.view = listener.chartsPadding;


        // clicks on the panel and the anchor are handled by the charts view

        this.panelLayout.setOnClickListener(this.listener);
        this.rangeAnchorView.setOnClickListener(this.listener);
    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    public void onTouchMove(View targetView, float touchX, float touchY) {

        // Moves over any other view are ignored and leave the SleepAnalysis state unchanged.
        if (targetView != this.line) return;

        sleepAnalysis.timestamp = 0L;
        sleepAnalysis.selectedDateKey = "";
        sleepAnalysis.viewedEvents.add(SleepAnalysis.AnalysisEvent.DayBioInspection);

        // The outside-touch targets are set after the base move, on each move event.
        super.onTouchMove(targetView, touchX, touchY);

        ((Main) sleepAnalysis.getHostActivity()).setOutsideTouchTargets(this.line, this.panelLayout, (t, p, l) -> this.clearHighlight());

    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void setDetailVisibility(int visibility) {
        super.setDetailVisibility(visibility);

        // The padding view is optional, so a null one is skipped.
        if (this.view != null) {
            this.view.setVisibility(visibility);
        }

    }

//---------------------------------------------------------------------------------------------------------------------

}
