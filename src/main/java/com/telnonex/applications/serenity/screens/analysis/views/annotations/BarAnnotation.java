/*
 * Bar chart highlight that sends clicks on its summary, details and slide anchor views to the
 * analysis charts view. A drag over its own bar first resets the listener's timestamp and source
 * name and adds a day sleep inspection event, then lets the base class move the highlight. When a
 * touch ends, the host activity receives the bar chart, the ended view and a callback that clears
 * this highlight.
 */
package com.telnonex.applications.serenity.screens.analysis.views.annotations;

import android.view.View;

import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.screens.analysis.charts.ChartContext;
import com.telnonex.applications.serenity.screens.analysis.views.AnalysisChartsView;
import com.telnonex.chart.graphs.AnnotatedBar;

//---------------------------------------------------------------------------------------------------------------------
//
//  Bar highlight that hands its selection and clicks to the analysis charts view

public
class BarAnnotation extends BarHighlightView {

//---------------------------------------------------------------------------------------------------------------------

    private SleepAnalysis      sleepAnalysis;
    private AnalysisChartsView listener;

//---------------------------------------------------------------------------------------------------------------------

    public BarAnnotation(View parent, ChartContext chartView, AnnotatedBar bar,
                         SleepAnalysis sleepAnalysis, AnalysisChartsView listener) {
        super(parent, chartView, bar);

        this.sleepAnalysis = sleepAnalysis;
        this.listener      = listener;

        // All three inherited views share one click listener, the charts view passed to the
        // constructor.
        this.summaryLayout.setOnClickListener(listener);
        this.detailsLayout.setOnClickListener(listener);
        this.slideAnchorView.setOnClickListener(listener);
    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    public void onTouchMove(View targetView, float touchX, float touchY) {

        // Moves over any other view are ignored, so neither the listener state nor the base
        // highlight changes.
        if (targetView != this.barChart) return;

        // Selection state is reset before the base class handles the move.
        this.listener.setTimestamp(0L);
        this.listener.setSourceName("");
        this.listener.addListener(SleepAnalysis.AnalysisEvent.DaySleepInspection);

        super.onTouchMove(targetView, touchX, touchY);
    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    public void onTouchEnd(View view) {
        // Base handling runs first. The cast needs the host activity to be a Main; any other type
        // throws ClassCastException.
        super.onTouchEnd(view);
        ((Main) sleepAnalysis.getHostActivity()).setOutsideTouchTargets(this.barChart, view, (t, p, l) -> this.clearHighlight());
    }

//---------------------------------------------------------------------------------------------------------------------

}
