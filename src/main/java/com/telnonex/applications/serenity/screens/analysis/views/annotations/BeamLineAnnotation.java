/*
 * Beam line chart highlight that sends clicks on its details layout, top and bottom panels and
 * range anchor to the analysis charts view. It keeps that view's selected bar and line entry types
 * in step with the events it shows. A drag over its own beam line resets the analysis timestamp
 * and date key and adds a day bio inspection event, lets the base class move the highlight, and
 * then gives the host activity the beam line, the details layout and a clear-highlight callback.
 * Changing detail visibility also toggles the charts view's temperature container, and a backward
 * fade of a panel clears the matching selected type.
 */
package com.telnonex.applications.serenity.screens.analysis.views.annotations;

import android.content.res.Resources;
import android.view.View;

import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.screens.analysis.charts.ChartContext;
import com.telnonex.applications.serenity.screens.analysis.views.AnalysisChartsView;
import com.telnonex.chart.data.entry.FlaggedSleepInterval;
import com.telnonex.chart.graphs.AnnotatedBeamLine;

//---------------------------------------------------------------------------------------------------------------------
//
//  Beam line highlight that hands its selection and clicks to the analysis charts view

public
class BeamLineAnnotation extends BeamHighlightView {

//---------------------------------------------------------------------------------------------------------------------

    private View                temperatureContainer;
    /**
     * The charts view is shared with the caller; this class writes selectedBarEntryType and
     * selectedLineEntryType on it.
     */
    private AnalysisChartsView listener;
    private SleepAnalysis      sleepAnalysis;

//---------------------------------------------------------------------------------------------------------------------

    public BeamLineAnnotation(View parent, ChartContext chartView, AnnotatedBeamLine line, Resources resources,
                              SleepAnalysis sleepAnalysis, AnalysisChartsView listener) {

        super(parent, chartView, line, resources);

        this.listener = listener;
        this.sleepAnalysis = sleepAnalysis;

        // Read once here. If the charts view's temperatureContainer is null at this point,
        // setDetailVisibility never toggles it, even if it is set later.
        temperatureContainer = listener.temperatureContainer;


        // clicks on the panels and the anchor are handled by the charts view

        this.detailsLayout.setOnClickListener(this.listener);
        this.topPanel.setOnClickListener(this.listener);
        this.bottomPanel.setOnClickListener(this.listener);
        this.rangeAnchorView.setOnClickListener(this.listener);
    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    public void onTouchMove(View targetView, float touchX, float touchY) {

        // Moves over any other view are ignored and leave all state unchanged.
        if (targetView != this.beamLine) return;

        // SleepAnalysis fields are written directly, before the base class handles the move.
        sleepAnalysis.timestamp = 0L;
        sleepAnalysis.selectedDateKey = "";
        // The event is added on each move event over the beam line, not once per drag.
        sleepAnalysis.viewedEvents.add(SleepAnalysis.AnalysisEvent.DayBioInspection);

        // The base class moves the highlight first. The outside-touch targets are then set again
        // on every move, not only when the touch ends.
        super.onTouchMove(targetView, touchX, touchY);

        ((Main) sleepAnalysis.getHostActivity()).setOutsideTouchTargets(this.beamLine, this.detailsLayout, (t, p, l) -> this.clearHighlight());

    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    public void onTouchEnd(View v) {
        super.onTouchEnd(v);
    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void setDetailVisibility(int visibility) {
        super.setDetailVisibility(visibility);

        // The container is optional, so a null one is skipped.
        if (this.temperatureContainer != null) {
            this.temperatureContainer.setVisibility(visibility);
        }

    }

//---------------------------------------------------------------------------------------------------------------------
//
//  Clear the selected entry type when fading out

    @Override
    protected boolean finishTopFade(boolean forward) {

        // Only a backward fade with a bar type selected clears it. For example, forward true
        // leaves selectedBarEntryType as it is. The base class receives the same forward flag in
        // both cases.
        if (listener.selectedBarEntryType != null && !forward) {
            listener.selectedBarEntryType = null;
            forward = false;
        }

        return super.finishTopFade(forward);
    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    protected boolean finishBottomFade(boolean forward) {

        // Same rule for the bottom panel: only a backward fade clears selectedLineEntryType.
        if (listener.selectedLineEntryType != null && !forward) {
            listener.selectedLineEntryType = null;
            forward = false;
        }

        return super.finishBottomFade(forward);
    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void showTopEvent(FlaggedSleepInterval entry) {
        super.showTopEvent(entry);
        // Set after the base class shows the entry. A null entry clears the selection; otherwise
        // the entry's type is stored on the charts view.
        this.listener.selectedBarEntryType = entry == null ? null : entry.getType();
    }

//---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void showBottomEvent(FlaggedSleepInterval entry) {
        super.showBottomEvent(entry);
        // Set after the base class shows the entry. A null entry clears the line selection;
        // otherwise the entry's type is stored.
        this.listener.selectedLineEntryType = entry == null ? null : entry.getType();
    }

//---------------------------------------------------------------------------------------------------------------------

}
