/*
 * A week-wide banded chart with a fixed 0 to 168 x axis and short weekday labels from the start
 * date through the end date. A TimeAxisRenderer draws the grid and zone colours against the
 * left-axis transformer. configureXAxis stores the axis that createXAxisRenderer later hands to
 * that renderer, so it must run first.
 */
package com.telnonex.chart.graphs;

import android.content.Context;
import android.util.AttributeSet;

import com.telnonex.chart.ChartOptions;
import com.telnonex.chart.renderer.TimeAxisRenderer;
import com.github.mikephil.charting.components.YAxis;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class BandedWeek extends Banded {
    private ChartOptions axis;

    public BandedWeek(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BandedWeek(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void configureXAxis() {
        axis = (ChartOptions) getXAxis();
        configureXAxis(axis);
        axis.setEnabled(true);
        axis.setDrawLabels(true);
        axis.setDrawGridLines(true);
        axis.labelCount = 24;
        // startDate and endDate must already be set, so setBandData has to run before this.
        axis.labels = getXLabels();
        axis.setAxisMaximum(168);
        axis.maxValues = 12;
        axis.animated = false;
        axis.showGrid = true;
        super.configureXAxis();
    }

    @Override
    public void createXAxisRenderer() {
        final TimeAxisRenderer timeAxisRenderer = new TimeAxisRenderer(getViewPortHandler(), axis, getTransformer(YAxis.AxisDependency.LEFT));
        timeAxisRenderer.setGridStyle(gridColor, gridWidth, gridLineDash, gridLineGap);
        // The zone colours use the data bounds and the current y range, so range must already be
        // computed.
        timeAxisRenderer.setZoneColors(dataSource.getFirstZone(), dataSource.getSecondZone(), dataSource.getThirdZone(), dataSource.getMinValue(), dataSource.getMaxValue(), range[0], range[1]);
        setXAxisRenderer(timeAxisRenderer);
    }

    /**
     * Short day names from the start date through the end date.
     */
    private List<String> getXLabels() {
        final List<String> labels = new ArrayList<>();
        final DateTimeFormatter fmt = DateTimeFormatter.ofPattern("EEE");

        // Both ends are included: a Monday-to-Sunday range gives seven labels, and an end date
        // before the start date gives none. Names follow the default locale.
        LocalDate day = startDate;
        LocalDate afterEnd = endDate.plusDays(1);
        while(day.isBefore(afterEnd)) {
            labels.add(day.format(fmt));
            day = day.plusDays(1);
        }
        return labels;
    }
}
