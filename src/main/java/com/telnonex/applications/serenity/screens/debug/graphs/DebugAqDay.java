/*
 * Shows one environmental sensor as a banded day chart built entirely from fixed sample readings.
 * onCreateView sizes the chart to a fraction of the screen height, reads the "debugGraphType"
 * argument to pick a SensorType and one of four builder methods, then wraps the resulting
 * LineEntryStatistics in a BandedChartData for the chart and routes long presses to a
 * BandedDetailPanel for the same sensor type. Each builder fills a list of twelve
 * EnvironmentalData readings on the same timestamps and passes it to
 * SleepChartBuilder.buildEnvChart with the tick lists from getMajorTicks and getMinorTicks.
 * getInitialIndex maps the same argument to a title string resource.
 */
package com.telnonex.applications.serenity.screens.debug.graphs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings.SensorType;
import com.telnonex.applications.serenity.chart.SleepChartBuilder;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.widgets.airquality2.BandedChartData;
import com.telnonex.applications.serenity.widgets.airquality2.BandedDetailPanel;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.data.LineEntryStatistics;
import com.telnonex.chart.graphs.BandedDay;
import com.telnonex.chart.graphs.Cartesian;
import com.telnonex.smartbed.flan.dao.EnvironmentalData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class DebugAqDay extends ScreenFragment
{
    /**
     * Set to CO2 at the start of onCreateView, and left as CO2 when there are no arguments or the
     * index is not 2 to 6.
     */
    private SensorType graphType;
    /**
     * Null unless onCreateView matched an index from 2 to 6; a null graph is still passed into
     * BandedChartData.
     */
    private LineEntryStatistics graph;
    private BandedDay chart;
    /**
     * Chooses the tick lists: any value of 2 or more takes the last branch of getMajorTicks and
     * getMinorTicks and gives three ticks each, 1 gives two, and 0 or below gives one.
     */
    private final int dataSet = 2;
    /**
     * Passed as the calibrating flag of the chemical, CO2 and humidity builders; when true, their
     * first four readings become the string "calibrating" instead of numbers.
     */
    private final boolean calibrating = false;
    /**
     * Passed as the offline flag of the same three builders; when true, their ninth to eleventh
     * readings become "invalid". The temperature builder receives literal false for both flags
     * instead.
     */
    private final boolean invalid = false;


    /**
     * Returns the inflated view after the chart is resized, given data and padding, and only then
     * wrapped by the detail panel and the touch listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflateScreen(inflater, container, Layouts.debug_aq_day);

        chart = view.findViewById(Ids.banded_day_chart);
        chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // getFraction with a base and parent base of 1 returns the resource fraction as a plain
        // multiplier, so a 40% resource yields 0.4.
        final float height = getResources().getFraction(AppResources.Dimens.chart_height_fraction, 1, 1);
        // A null top offset leaves the chart's current top offset untouched, so the result is that
        // offset plus the screen share plus the bottom offset.
        final int actualHeight = computeChartHeight(getHostActivity(), chart, height, null);
        // Keeps the width from the inflated layout and replaces only the height.
        FrameLayout.LayoutParams chartParams = new FrameLayout.LayoutParams(chart.getLayoutParams().width, actualHeight);
        chart.setLayoutParams(chartParams);

        graphType = SensorType.CO2;
        graph = null;
        Bundle b = getArguments();
        if (b != null)
        {
            // Index 2 selects chemical, 3 CO2, 4 humidity, 5 Fahrenheit and 6 Celsius temperature;
            // a missing key reads as 0 and matches no case.
            int index = b.getInt("debugGraphType", 0);
            if (index == 2)
            {
                graphType = SensorType.CHEMICAL;
                graph = buildChemicalGraph(dataSet, calibrating, invalid);
            }
            else if (index == 3)
            {
                graphType = SensorType.CO2;
                graph = buildCo2Graph(dataSet, calibrating, invalid);
            }
            else if (index == 4)
            {
                graphType = SensorType.HUMIDITY;
                graph = buildHumidityGraph(dataSet, calibrating, invalid);
            }
            else if (index == 5)
            {
                graphType = SensorType.TEMPERATURE_F;
                // Fahrenheit and Celsius use the same readings and differ only in the last
                // argument, true here and false for Celsius, which buildTemperatureGraph forwards
                // to buildEnvChart.
                graph = buildTemperatureGraph(dataSet, false, false, true);
            }
            else  if (index == 6)
            {
                graphType = SensorType.TEMPERATURE_C;
                graph = buildTemperatureGraph(dataSet, false, false, false);
            }
        }

        // A fixed day and the day after it frame the chart, so what is shown does not depend on
        // the current date.
        LocalDate midDay = LocalDate.ofYearDay(2025, 14);
        LocalDate nextMidDay = midDay.plusDays(1);

        // The later date is passed before the earlier one, along with the timeout from ModeFlags.
        // The tick lists are rebuilt here from the same dataSet, so they hold the same values that
        // were used inside the graph.
        chart.setDayBandData(new BandedChartData(graphType, graph, getMajorTicks(dataSet), getMinorTicks(dataSet), false, 0), nextMidDay, midDay, ModeFlags.getTimeout());

        SleepChartBuilder.alignChartPadding(chart, null, null);
        // The panel receives the same chart and graphType, so long-press details refer to the
        // sensor that was plotted.
        BandedDetailPanel detailPanel = new BandedDetailPanel(view, this, chart, graphType, null);
        LongPressTouchListener listener = new LongPressTouchListener(getHostActivity(), detailPanel);
        chart.setOnTouchListener(listener);

        return view;
    }

    /**
     * Returns the chart's top offset plus fractionHeight of the screen height plus its bottom
     * offset, truncated to int; for example, a screen of 2000, a fraction of 0.4 and offsets of 20
     * and 30 give 20 + 800 + 30 = 850.
     */
    private int computeChartHeight(final Activity activity, final Cartesian chart, final float fractionHeight, final Float topOffsetPerc)
    {
        final float height = AppUtils.getScreenHeight(activity);
        // See if we need to set an offset
        if (topOffsetPerc != null)
        {
            // The offset is a share of screen height, so 0.05 of 2000 gives 100. It is stored on
            // the chart before getOffsetTop is read below, which makes the sum include the new
            // value.
            float offsetPx = height * topOffsetPerc;
            chart.setOffsetTopPx(offsetPx);
        }
        // Height is a percentage of screen height plus the chart offsets
        final float actualHeight = chart.getOffsetTop() + height * fractionHeight + chart.getOffsetBottom();
        // The cast truncates, so 850.9 becomes 850.
        return (int)actualHeight;
    }


    /**
     * Returns a string resource id for the screen title, or 0 when there is no bundle or the index
     * is not 3 to 6. The missing-key default here is 1 rather than 0 as in onCreateView, but both
     * fall through to 0, and index 2, the chemical chart, also returns 0.
     */
    @Override
    protected int getInitialIndex()
    {
        Bundle b = getArguments();
        int index = 0;
        if (b != null)
        {
            int debugIndex = b.getInt("debugGraphType", 1);
            if (debugIndex == 3)
            {
                index = AppResources.Strings.debug_co2_day_title;
            }
            else if (debugIndex == 4)
            {
                index = AppResources.Strings.debug_humidity_day_title;
            }
            else if (debugIndex == 5)
            {
                index = AppResources.Strings.debug_temperature_f_day_title;
            }
            else if (debugIndex == 6)
            {
                index = AppResources.Strings.debug_temperature_c_day_title;
            }
        }
        return index;
    }

    /**
     * Builds twelve chemical readings, with 0 as the last constructor argument and values passed
     * as strings. Timestamps open with a gap of 4500 and then step by 900, as in 1736067600,
     * 1736072100, 1736073000. The calibrating flag swaps the first four values for "calibrating"
     * and the offline flag swaps the ninth to eleventh for "invalid"; buildEnvChart receives false
     * as its last argument.
     */
    private LineEntryStatistics buildChemicalGraph(final int dataSet, final boolean calibrating, final boolean offline)
    {
        List<EnvironmentalData> data = new ArrayList<>();

        if (calibrating)
        {
            data.add(new EnvironmentalData(0L, 0L, 1736067600L, "calibrating", 0));
            data.add(new EnvironmentalData(0L, 0L, 1736072100L, "calibrating", 0));
            data.add(new EnvironmentalData(0L, 0L, 1736073000L, "calibrating", 0));
            data.add(new EnvironmentalData(0L, 0L, 1736073900L, "calibrating", 0));
        }
        else
        {
            data.add(new EnvironmentalData(0L, 0L, 1736067600L, "2154.93", 0));
            data.add(new EnvironmentalData(0L, 0L, 1736072100L, "2776.17358", 0));
            data.add(new EnvironmentalData(0L, 0L, 1736073000L, "3962.695", 0));
            data.add(new EnvironmentalData(0L, 0L, 1736073900L, "5581.52", 0));
        }
        // This fifth reading has a null value whatever the flags are.
        data.add(new EnvironmentalData(0L, 0L, 1736074800L, null, 0));
        data.add(new EnvironmentalData(0L, 0L, 1736075700L, "5083.39", 0));
        data.add(new EnvironmentalData(0L, 0L, 1736076600L, "3962.695", 0));
        data.add(new EnvironmentalData(0L, 0L, 1736077500L, "4949.12", 0));
        if (offline)
        {
            data.add(new EnvironmentalData(0L, 0L, 1736078400L, "invalid", 0));
            data.add(new EnvironmentalData(0L, 0L, 1736079300L, "invalid", 0));
            data.add(new EnvironmentalData(0L, 0L, 1736080200L, "invalid", 0));
        }
        else
        {
            data.add(new EnvironmentalData(0L, 0L, 1736078400L, "35105.91", 0));
            data.add(new EnvironmentalData(0L, 0L, 1736079300L, "20542.17", 0));
            data.add(new EnvironmentalData(0L, 0L, 1736080200L, "18584.039", 0));
        }
        data.add(new EnvironmentalData(0L, 0L, 1736081100L, "83127.773", 0));

        // Tick values equal reading timestamps times 1000; for example, the first major tick
        // 1736067600000 matches the first reading at 1736067600.
        return SleepChartBuilder.buildEnvChart(data, getMajorTicks(dataSet), getMinorTicks(dataSet), false);
    }

    /**
     * Uses the same twelve timestamps, null fifth entry and flag handling as buildChemicalGraph,
     * with 1 as the type argument and values held near 1850 to 1860.
     */
    private LineEntryStatistics buildCo2Graph(final int dataSet, final boolean calibrating, final boolean offline)
    {
        List<EnvironmentalData> data = new ArrayList<>();

        if (calibrating)
        {
            data.add(new EnvironmentalData(0L, 0L, 1736067600L, "calibrating", 1));
            data.add(new EnvironmentalData(0L, 0L, 1736072100L, "calibrating", 1));
            data.add(new EnvironmentalData(0L, 0L, 1736073000L, "calibrating", 1));
            data.add(new EnvironmentalData(0L, 0L, 1736073900L, "calibrating", 1));
        }
        else
        {
            data.add(new EnvironmentalData(0L, 0L, 1736067600L, "1858.156", 1));
            data.add(new EnvironmentalData(0L, 0L, 1736072100L, "1850.156", 1));
            data.add(new EnvironmentalData(0L, 0L, 1736073000L, "1852.904", 1));
            data.add(new EnvironmentalData(0L, 0L, 1736073900L, "1853.333", 1));
        }
        data.add(new EnvironmentalData(0L, 0L, 1736074800L, null, 1));
        data.add(new EnvironmentalData(0L, 0L, 1736075700L, "1852.904", 1));
        data.add(new EnvironmentalData(0L, 0L, 1736076600L, "1852.85", 1));
        data.add(new EnvironmentalData(0L, 0L, 1736077500L, "1851.9829", 1));
        if (offline)
        {
            data.add(new EnvironmentalData(0L, 0L, 1736078400L, "invalid", 1));
            data.add(new EnvironmentalData(0L, 0L, 1736079300L, "invalid", 1));
            data.add(new EnvironmentalData(0L, 0L, 1736080200L, "invalid", 1));
        }
        else
        {
            data.add(new EnvironmentalData(0L, 0L, 1736078400L, "1852.85", 1));
            data.add(new EnvironmentalData(0L, 0L, 1736079300L, "1855.937", 1));
            data.add(new EnvironmentalData(0L, 0L, 1736080200L, "1859.98", 1));
        }
        data.add(new EnvironmentalData(0L, 0L, 1736081100L, "1851.465", 1));

        return SleepChartBuilder.buildEnvChart(data, getMajorTicks(dataSet), getMinorTicks(dataSet), false);
    }

    /**
     * Follows the same pattern as the chemical builder, with 2 as the type argument and values
     * between about 59 and 66.
     */
    private LineEntryStatistics buildHumidityGraph(final int dataSet, final boolean calibrating, final boolean offline)
    {
        List<EnvironmentalData> data = new ArrayList<>();

        if (calibrating)
        {
            data.add(new EnvironmentalData(0L, 0L, 1736067600L, "calibrating", 2));
            data.add(new EnvironmentalData(0L, 0L, 1736072100L, "calibrating", 2));
            data.add(new EnvironmentalData(0L, 0L, 1736073000L, "calibrating", 2));
            data.add(new EnvironmentalData(0L, 0L, 1736073900L, "calibrating", 2));
        }
        else
        {
            data.add(new EnvironmentalData(0L, 0L, 1736067600L, "59.199", 2));
            data.add(new EnvironmentalData(0L, 0L, 1736072100L, "60.173", 2));
            data.add(new EnvironmentalData(0L, 0L, 1736073000L, "61.375", 2));
            data.add(new EnvironmentalData(0L, 0L, 1736073900L, "61.72", 2));
        }
        data.add(new EnvironmentalData(0L, 0L, 1736074800L, null, 2));
        data.add(new EnvironmentalData(0L, 0L, 1736075700L, "62.137", 2));
        data.add(new EnvironmentalData(0L, 0L, 1736076600L, "63.425", 2));
        data.add(new EnvironmentalData(0L, 0L, 1736077500L, "64.759", 2));
        if (offline)
        {
            data.add(new EnvironmentalData(0L, 0L, 1736078400L, "invalid", 2));
            data.add(new EnvironmentalData(0L, 0L, 1736079300L, "invalid", 2));
            data.add(new EnvironmentalData(0L, 0L, 1736080200L, "invalid", 2));
        }
        else
        {
            data.add(new EnvironmentalData(0L, 0L, 1736078400L, "62.14", 2));
            data.add(new EnvironmentalData(0L, 0L, 1736079300L, "61.7865", 2));
            data.add(new EnvironmentalData(0L, 0L, 1736080200L, "60.765", 2));
        }
        data.add(new EnvironmentalData(0L, 0L, 1736081100L, "65.168", 2));

        return SleepChartBuilder.buildEnvChart(data, getMajorTicks(dataSet), getMinorTicks(dataSet), false);
    }

    /**
     * Uses the same timestamps, null entry and flag handling, with 3 as the type argument. Unlike
     * the other builders it takes a forced flag, which goes straight to buildEnvChart as its last
     * argument.
     */
    private LineEntryStatistics buildTemperatureGraph(final int dataSet, final boolean calibrating, final boolean offline, final boolean forced)
    {
        List<EnvironmentalData> data = new ArrayList<>();

        if (calibrating)
        {
            data.add(new EnvironmentalData(0L, 0L, 1736067600L, "calibrating", 3));
            data.add(new EnvironmentalData(0L, 0L, 1736072100L, "calibrating", 3));
            data.add(new EnvironmentalData(0L, 0L, 1736073000L, "calibrating", 3));
            data.add(new EnvironmentalData(0L, 0L, 1736073900L, "calibrating", 3));
        }
        else
        {
            data.add(new EnvironmentalData(0L, 0L, 1736067600L, "19.354", 3));
            data.add(new EnvironmentalData(0L, 0L, 1736072100L, "19.578", 3));
            data.add(new EnvironmentalData(0L, 0L, 1736073000L, "18.678", 3));
            data.add(new EnvironmentalData(0L, 0L, 1736073900L, "17.485", 3));
        }
        data.add(new EnvironmentalData(0L, 0L, 1736074800L, null, 3));
        data.add(new EnvironmentalData(0L, 0L, 1736075700L, "19.65", 3));
        data.add(new EnvironmentalData(0L, 0L, 1736076600L, "18.7895", 3));
        data.add(new EnvironmentalData(0L, 0L, 1736077500L, "19.6774", 3));
        if (offline)
        {
            data.add(new EnvironmentalData(0L, 0L, 1736078400L, "invalid", 3));
            data.add(new EnvironmentalData(0L, 0L, 1736079300L, "invalid", 3));
            data.add(new EnvironmentalData(0L, 0L, 1736080200L, "invalid", 3));
        }
        else
        {
            data.add(new EnvironmentalData(0L, 0L, 1736078400L, "19.123", 3));
            data.add(new EnvironmentalData(0L, 0L, 1736079300L, "19.789", 3));
            data.add(new EnvironmentalData(0L, 0L, 1736080200L, "17.95462", 3));
        }
        data.add(new EnvironmentalData(0L, 0L, 1736081100L, "18.1789", 3));

        return SleepChartBuilder.buildEnvChart(data, getMajorTicks(dataSet), getMinorTicks(dataSet), forced);
    }



    /**
     * Returns a new list on each call. A dataSet of 0 or below gives one tick, 1 gives two and
     * anything higher gives three, each branch extending the one before, so dataSet 2 yields
     * 1736067600000, 1736073600000 and 1736080800000.
     */
    private ArrayList<Long> getMajorTicks(final int dataSet)
    {
        ArrayList<Long> ticks = new ArrayList<>();
        if (dataSet <= 0)
        {
            ticks.add(1736067600000L);
        }
        else if (dataSet == 1)
        {
            ticks.add(1736067600000L);
            ticks.add(1736073600000L);
        }
        else
        {
            ticks.add(1736067600000L);
            ticks.add(1736073600000L);
            ticks.add(1736080800000L);
        }
        return ticks;
    }

    /**
     * Branches the same way as getMajorTicks; for dataSet 2 the minor ticks are 1736072400000,
     * 1736079600000 and 1736082000000, the last falling after the final reading at 1736081100
     * times 1000.
     */
    private ArrayList<Long> getMinorTicks(final int dataSet)
    {
        ArrayList<Long> ticks = new ArrayList<>();
        if (dataSet <= 0)
        {
            ticks.add(1736072400000L);
        }
        else if (dataSet == 1)
        {
            ticks.add(1736072400000L);
            ticks.add(1736079600000L);
        }
        else
        {
            ticks.add(1736072400000L);
            ticks.add(1736079600000L);
            ticks.add(1736082000000L);
        }
        return ticks;
    }
}
