/*
 * Shared base for the annotated timeline charts. It swaps in a PhaseAnimator that redraws the view
 * on every animation frame. It hides x and right-axis labels while keeping x grid lines, and it
 * builds the x-axis GridLineRenderer from a SleepTimeline. The xAxis field is not assigned here,
 * so a subclass must set it before configureXAxis or createRenderer run, since both dereference
 * it. AnnotatedBar's overrides apply their own axis settings first and then call these through
 * super.
 */
package com.telnonex.chart.graphs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.telnonex.chart.ChartOptions;
import com.telnonex.chart.animation.PhaseAnimator;
import com.telnonex.chart.data.entry.EntryListWrapper;
import com.telnonex.chart.data.entry.SleepStageChart;
import com.telnonex.chart.data.entry.SleepTimeline;
import com.telnonex.chart.renderer.GridLineRenderer;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.components.YAxis;

public abstract class Annotated extends Cartesian {
    /**
     * Chart x axis typed as ChartOptions. It is null until a subclass assigns it, as
     * AnnotatedBar.configureXAxis does before calling super.
     */
    protected ChartOptions xAxis;


    public Annotated(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }

    public Annotated(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, true);
    }




    @Override
    protected void loadAttributes(Context context, AttributeSet attrs) {
        super.loadAttributes(context, attrs);

        setExtraBottomOffset(2f);
        // Replaces whatever animator the superclass set up. cancelAnimation and
        // AnnotatedBar.animateHighlight act only when mAnimator is a PhaseAnimator.
        mAnimator = new PhaseAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            /* invalidate this view to trigger an onDraw call */
                postInvalidate();
            }
        });
    }

    @Override
    public void configureXAxis() {
        xAxis.setAxisMinimum(0f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(true);
        xAxis.showValues = true;
        super.configureXAxis();
    }

    @Override
    public void configureRightAxis() {
        YAxis axisRight = getAxisRight();
        axisRight.setEnabled(true);
        axisRight.setDrawTopYLabelEntry(false);
        axisRight.setDrawGridLines(false);
        axisRight.setDrawLabels(false);
        super.configureRightAxis();
    }

    /**
     * Returns a bare GridLineRenderer, leaving the axis range untouched, for a SleepStageChart
     * whose bar is empty or for an empty EntryListWrapper. Any other timeline, including other
     * types, gets the x axis fixed to 0..getAdjustedDuration() with the grid shown, and its
     * renderer gets interval and granularity styling.
     */
    protected GridLineRenderer createRenderer(SleepTimeline timeline) {
        if (timeline instanceof SleepStageChart) {
            SleepStageChart stageChart = (SleepStageChart) timeline;
            if (stageChart.isBarEmpty()) {
                return new GridLineRenderer(getViewPortHandler(), xAxis, getTransformer(YAxis.AxisDependency.LEFT));
            }
        } else if (timeline instanceof EntryListWrapper) {
            EntryListWrapper entryList = (EntryListWrapper) timeline;
            if (entryList.isEmpty()) {
                return new GridLineRenderer(getViewPortHandler(), xAxis, getTransformer(YAxis.AxisDependency.LEFT));
            }
        }

        xAxis.setAxisMinimum(0f);
        // For example, an adjusted duration of 480 gives an x range of 0 to 480.
        xAxis.setAxisMaximum(timeline.getAdjustedDuration());
        xAxis.showGrid = true;
        final GridLineRenderer xAxisRendererBar = new GridLineRenderer(getViewPortHandler(), xAxis, getTransformer(YAxis.AxisDependency.LEFT));
        drawInterval(xAxisRendererBar, timeline);
        applyGranularityStyles(xAxisRendererBar, timeline.getTimeUnit());
        return xAxisRendererBar;
    }

    /**
     * Does nothing when mAnimator is not a PhaseAnimator.
     */
    public void cancelAnimation() {
        if (mAnimator instanceof PhaseAnimator) {
            ((PhaseAnimator) mAnimator).stopAnimation();
        }
    }

    public float getAxisLinesWidth() {
        return getXAxis().getAxisLineWidth();
    }

    protected class IntegerAxisFormatter extends ValueFormatter {


        /**
         * Rounds to the nearest whole number with halves going upward: 2.5 gives 3 and -2.5 gives
         * -2.
         */
        @Override
        public String getFormattedValue(float value) {
            return Long.toString(Math.round(value));
        }
    }
}
