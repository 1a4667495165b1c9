/*
 * A single-day banded chart that passes a day index to its gapped line renderers and draws zone
 * colours through a range-based x-axis renderer. setDayBandData records the day and then hands the
 * data to Banded, which configures the chart; the x axis is set up before its renderer is created,
 * because the renderer reads the stored axis.
 */
package com.telnonex.chart.graphs;

import android.content.Context;
import android.util.AttributeSet;

import com.telnonex.chart.ChartOptions;
import com.telnonex.chart.data.AxisBounds;
import com.telnonex.chart.renderer.GappedLineRenderer;
import com.telnonex.chart.renderer.GridLineRenderer;
import com.telnonex.chart.sleep.SleepTimeUtils;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;

import java.time.LocalDate;
import java.util.List;

public class BandedDay extends Banded {

    private int dayIndex;
    private ChartOptions axis;

    public BandedDay(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BandedDay(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDayBandData(final AxisBounds source, final LocalDate start,
                               final LocalDate end, final int targetDay) {
        // Stored before setBandData runs configure, so any renderer created during that call uses
        // the new day.
        dayIndex = targetDay;
        super.setBandData(source, start, end);
    }

    @Override
    public void configureXAxis() {
        axis = (ChartOptions) getXAxis();
        configureXAxis(axis);
        axis.setDrawLabels(false);
        axis.setDrawAxisLine(true);
        axis.showValues = true;

        // The parent's x-axis setup runs only when both dates and timestamps are present;
        // otherwise only the options set above apply.
        if (dates != null && !dates.isEmpty() &&
                timestamps != null && !timestamps.isEmpty()) {
            super.configureXAxis();
        }
    }

    @Override
    public void createXAxisRenderer() {
        // axis must already have been set by configureXAxis; the summed interval duration sizes
        // the range renderer.
        final long totalDuration = SleepTimeUtils.sumIntervalDuration(dates, timestamps, true);
        final GridLineRenderer renderer = createRangeRenderer(axis, dates, timestamps, totalDuration, true);
        // The zone colours use the data bounds together with the current y range, so range has to
        // be computed first.
        renderer.setZoneColors(dataSource.getFirstZone(), dataSource.getSecondZone(), dataSource.getThirdZone(), dataSource.getMinValue(), dataSource.getMaxValue(), range[0], range[1]);
        setXAxisRenderer(renderer);
    }

    @Override
    public void replaceLineRenderers() {
        List<DataRenderer> renderers = ((CombinedChartRenderer)getRenderer()).getSubRenderers();
        for (int i = 0, len = renderers.size(); i < len; i++) {
            DataRenderer theRenderer = renderers.get(i);
            if (theRenderer instanceof LineChartRenderer) {
                // Same replacement as in Banded, except the renderer also receives dayIndex.
                GappedLineRenderer newRenderer = new GappedLineRenderer(this, mAnimator, mViewPortHandler, dayIndex);
                newRenderer.setBreakPaint(legendColor, legendSize, legendPadding, legendSpacing);
                newRenderer.setDashedPaint(offsetStart, offsetMiddle, offsetEnd);
                renderers.set(i, newRenderer);
                newRenderer.setListener(this);
            }
        }
    }
}
