/*
 * Gives the banded charts the axis range, band limits, steps and colours of one sensor type, each
 * read from EnvironmentalRatings for the stored SensorType. It also carries the chart statistics
 * and the recording times passed at construction. The view holders build a new instance on each
 * bind and hand it to the chart.
 */
package com.telnonex.applications.serenity.widgets.airquality2;

import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings.SensorType;
import com.telnonex.chart.data.AxisBounds;
import com.telnonex.chart.data.LineEntryStatistics;

import java.util.ArrayList;

public class BandedChartData extends AxisBounds {
    private ArrayList<Long> xValues;
    private ArrayList<Long> yValues;
    private Integer dataId;
    private SensorType screen;
    private LineEntryStatistics chart;
    private boolean isLastNight;

    /**
     * xValues and yValues become the start and end times, and the week chart passes null end
     * times. dataId is returned as the time zone offset. The night chart passes the recording's
     * GMT offset in seconds; the week chart, and night charts without sleep data, pass 0.
     */
    public BandedChartData(SensorType screen, LineEntryStatistics chart, ArrayList<Long> xValues,
                           ArrayList<Long> yValues, boolean isLastNight, Integer dataId) {
        this.screen = screen;
        this.chart = chart;
        this.xValues = xValues;
        this.yValues = yValues;
        this.isLastNight = isLastNight;
        this.dataId = dataId;
    }

    /**
     * Each axis and band getter below asks EnvironmentalRatings for the stored sensor on every
     * call. Nothing is cached here.
     */
    @Override
    public float getAxisMin() {
        return EnvironmentalRatings.getMinValue(screen);
    }

    @Override
    public float getAxisMax() {
        return EnvironmentalRatings.getMaxValue(screen);
    }

    @Override
    public float getGoodMin() {
        return EnvironmentalRatings.getGoodMin(screen);
    }

    @Override
    public float getGoodMax() {
        return EnvironmentalRatings.getGoodMax(screen);
    }

    @Override
    public float getFairMin() {
        return EnvironmentalRatings.getFairMin(screen);
    }

    @Override
    public float getFairMax() {
        return EnvironmentalRatings.getFairMax(screen);
    }

    @Override
    public float getPoorMin() {
        return EnvironmentalRatings.getPoorMin(screen);
    }

    @Override
    public float getPoorMax() {
        return EnvironmentalRatings.getPoorMax(screen);
    }

    @Override
    public float getAxisStep() {
        return EnvironmentalRatings.getAxisStep(screen);
    }

    @Override
    public float getLabelStep() {
        return EnvironmentalRatings.getLabelStep(screen);
    }

    @Override
    public float getBaseline() {
        return EnvironmentalRatings.getBaseline(screen);
    }

    @Override
    public int getGoodColor() {
        return EnvironmentalRatings.getGoodColor(screen);
    }

    @Override
    public int getFairColor() {
        return EnvironmentalRatings.getFairColor(screen);
    }

    @Override
    public int getPoorColor() {
        return EnvironmentalRatings.getPoorColor(screen);
    }

    @Override
    public boolean isLastNight() {
        return isLastNight;
    }

    @Override
    public LineEntryStatistics getStatistics() {
        return chart;
    }

    @Override
    public ArrayList<Long> getStartTimes() {
        return xValues;
    }

    @Override
    public ArrayList<Long> getEndTimes() {
        return yValues;
    }

    @Override
    public Integer getTimeZoneOffset() {
        return this.dataId;
    }
}
