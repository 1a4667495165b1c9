/*
 * Draws a banded week chart for one air-quality sensor from fixed sample readings, with the sensor
 * picked by the "debugGraphType" argument: 2 chemical, 3 CO2, 4 humidity, 5 temperature in
 * Fahrenheit, 6 temperature in Celsius. onCreateView sizes the chart from the screen height and
 * picks a sensor type and one of the private series builders. It computes a seven-day range ending
 * today, with one marker at UTC midnight of the first day, and passes everything to the chart
 * through BandedChartData before attaching a long-press detail panel. Each series builder produces
 * the same shape of string list (a calibrating run, readings, an invalid run, readings, trailing
 * nulls) and leaves parsing to SleepChartBuilder.buildEntries. getInitialIndex maps the same
 * argument to the string id of the matching week row.
 */
package com.telnonex.applications.serenity.screens.debug.graphs;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.chart.SleepChartBuilder;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.widgets.airquality2.BandedChartData;
import com.telnonex.applications.serenity.widgets.airquality2.BandedWeekDetailPanel;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.data.LineEntryStatistics;
import com.telnonex.chart.graphs.BandedWeek;
import com.telnonex.chart.graphs.Cartesian;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;

public class DebugWeekAq extends ScreenFragment {
    /**
     * Kept after onCreateView; the detail panel is also given this view.
     */
    private View rootView;
    private BandedWeek chart;
    /**
     * Null when arguments are absent or the type is not 2–6, and that null goes into
     * BandedChartData unchanged.
     */
    private LineEntryStatistics series;
    /**
     * Defaults to CO2, so the chart and detail panel always get a sensor type even when no series
     * was chosen.
     */
    private EnvironmentalRatings.SensorType graphType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflateScreen(inflater, container, AppResources.Layouts.debugWeekAq);
        chart = rootView.findViewById(AppResources.Ids.bandedWeek);

        // Switches this view to a software layer instead of a hardware layer for drawing.
        chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        float factor = getResources().getFraction(AppResources.Fractions.weekChartHeight, 1, 1);
        // Passes null for the alarm icon fraction, so computeChartHeight leaves the chart's top
        // offset as it is and only sums the offsets and the scaled screen height.
        int chartHeight = this.computeChartHeight(this.getHostActivity(), chart, factor, null);
        // A new FrameLayout.LayoutParams keeps only the existing width, so margins and gravity
        // from the original params are not carried over.
        FrameLayout.LayoutParams bandChartLayoutParams = new FrameLayout.LayoutParams(chart.getLayoutParams().width, chartHeight);
        chart.setLayoutParams(bandChartLayoutParams);

        // Set before the arguments are read, so a missing or unrecognised type still leaves a
        // sensor type while the series stays null.
        graphType = EnvironmentalRatings.SensorType.CO2;
        series = null;

        Bundle args = getArguments();
        if (args != null) {
            // The default 0 matches no branch, so a missing key behaves the same as having no
            // arguments.
            int debugGraphType = args.getInt("debugGraphType", 0);

            if (debugGraphType == 3) {
                graphType = EnvironmentalRatings.SensorType.CO2;
                series = getDaysBackForSleepLogCoaching();
            } else if (debugGraphType == 4) {
                graphType = EnvironmentalRatings.SensorType.HUMIDITY;
                series = isSnoreReliefOptIn();
            } else if (debugGraphType == 2) {
                graphType = EnvironmentalRatings.SensorType.CHEMICAL;
                series = getSetupStatusTimeoutSeconds();
            } else if (debugGraphType == 5) {
                graphType = EnvironmentalRatings.SensorType.TEMPERATURE_F;
                series = createTemperatureData(true);
            } else if (debugGraphType == 6) {
                graphType = EnvironmentalRatings.SensorType.TEMPERATURE_C;
                series = createTemperatureData(false);
            }
        }

        LocalDate endDate = LocalDate.now();
        // minusWeeks(1).plusDays(1) puts startDate six days before endDate, so the range covers
        // seven days counting both ends.
        LocalDate startDate = endDate.minusWeeks(1).plusDays(1);

        ArrayList<Long> markers = new ArrayList<>();
        long millSec;
        // Both branches give UTC midnight of startDate in epoch milliseconds. The other path
        // multiplies the epoch-day count by 1000 and 86400 in long arithmetic, so epoch day 10
        // becomes 864,000,000 ms. Only API levels above TIRAMISU take the toEpochSecond path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            millSec = startDate.toEpochSecond(LocalTime.MIDNIGHT, ZoneOffset.UTC) * 1000;
        } else {
            millSec = startDate.atStartOfDay(ZoneOffset.UTC).getLong(ChronoField.EPOCH_DAY)* 1000 * 86400;
        }
        // This single marker, at the start of the range, is the only one in the list.
        markers.add(millSec);
        BandedChartData dataSource = new BandedChartData(graphType,series,markers,null,false, 0);
        chart.setBandData(dataSource, startDate, endDate);

        SleepChartBuilder.alignChartPadding(chart, null, null);

        // The panel gets the same chart and sensor type as the data source, so the highlighted
        // band details match what is drawn.
        BandedWeekDetailPanel bandDetailPanel = new BandedWeekDetailPanel(rootView,this, chart, graphType);
        LongPressTouchListener touchListener = new LongPressTouchListener(this.getHostActivity(), bandDetailPanel);
        // Replaces any touch listener set earlier on this chart view.
        chart.setOnTouchListener(touchListener);

        return rootView;
    }
    @Override
    protected int getInitialIndex() {
        Bundle args = getArguments();
        if (args != null) {
            // Uses the same type numbers as onCreateView and as DebugGraphOptions sends. The
            // default 1, any value outside 2–6 and absent arguments all end up returning 0.
            int debugGraphType = args.getInt("debugGraphType", 1);

            if (debugGraphType == 2) {
                return AppResources.Strings.debugAqWeekChemical;
            } else if (debugGraphType == 3) {
                return AppResources.Strings.debugAqWeekCo2;
            } else if (debugGraphType == 4) {
                return AppResources.Strings.debugAqWeekHumidity;
            } else if (debugGraphType == 5) {
                return AppResources.Strings.debugAqWeekTemperatureF;
            } else if (debugGraphType == 6) {
                return AppResources.Strings.debugAqWeekTemperatureC;
            }
        }
        return 0;
    }
    /**
     * Height is the chart's top offset plus the scaled screen height plus its bottom offset,
     * truncated to int. For example, offsets of 40 and 60 px, a 2000 px screen and a factor of 0.3
     * give 40 + 600 + 60 = 700. A non-null topOfAlarmIcons first resets the top offset to that
     * fraction of the screen height, which changes the sum.
     */
    private int computeChartHeight(Activity activity, Cartesian chart, float bottomOf4Bands, Float topOfAlarmIcons) {
        float screenHeight = AppUtils.getScreenHeight(activity);

        if (topOfAlarmIcons != null) {
            chart.setOffsetTopPx(topOfAlarmIcons * screenHeight);
        }
        return (int)(chart.getOffsetTop() + screenHeight * bottomOf4Bands + chart.getOffsetBottom());
    }
    /**
     * Builds the chemical series for type 2: 48 "calibrating" markers, 24 readings, 48 "invalid"
     * markers, 24 more readings and 12 nulls, 156 entries in all. Marker strings and nulls are
     * passed through as they are, so buildEntries decides how each is treated. The false flag is
     * the one every non-temperature series uses.
     */
    private LineEntryStatistics getSetupStatusTimeoutSeconds() {
        List<String> sleepDataEntries = new ArrayList<String>();

        for(int i = 0; i < 48; i++) {
            sleepDataEntries.add("calibrating");
        }

        sleepDataEntries.add("44480.348");
        sleepDataEntries.add("61029.758");
        sleepDataEntries.add("55561.08");
        sleepDataEntries.add("47480.645");
        sleepDataEntries.add("68791.695");
        sleepDataEntries.add("23679.861");
        sleepDataEntries.add("6224.6055");

        sleepDataEntries.add("503.4906");
        sleepDataEntries.add("515.6554");
        sleepDataEntries.add("507.66452");
        sleepDataEntries.add("515.57086");
        sleepDataEntries.add("515.0853");
        sleepDataEntries.add("519.4745");
        sleepDataEntries.add("526.67206");
        sleepDataEntries.add("552.3465");
        sleepDataEntries.add("531.18677");
        sleepDataEntries.add("597.8186");
        sleepDataEntries.add("711.14166");
        sleepDataEntries.add("745.6003");
        sleepDataEntries.add("754.9057");
        sleepDataEntries.add("1603.8049");
        sleepDataEntries.add("4927.2666");
        sleepDataEntries.add("33416.87");
        sleepDataEntries.add("27660.045");

        // The second marker run repeats the length of the first, splitting the two reading blocks.
        for(int i = 0; i < 48; i++) {
            sleepDataEntries.add("invalid");
        }

        sleepDataEntries.add("29402.295");
        sleepDataEntries.add("20523.252");
        sleepDataEntries.add("27134.193");
        sleepDataEntries.add("1219.5659");
        sleepDataEntries.add("1281.1187");
        sleepDataEntries.add("819.0059");
        sleepDataEntries.add("582.862");
        sleepDataEntries.add("569.83954");
        sleepDataEntries.add("524.40204");
        sleepDataEntries.add("501.62296");
        sleepDataEntries.add("512.4937");
        sleepDataEntries.add("534.6789");
        sleepDataEntries.add("585.6155");
        sleepDataEntries.add("503.03265");
        sleepDataEntries.add("1293.3025");
        sleepDataEntries.add("5635.4023");
        sleepDataEntries.add("12042.967");
        sleepDataEntries.add("12582.719");
        sleepDataEntries.add("26069.275");
        sleepDataEntries.add("23482.473");
        sleepDataEntries.add("56916.645");
        sleepDataEntries.add("44471.566");
        sleepDataEntries.add("47355.6");
        sleepDataEntries.add("14305.408");

        for(int i = 0; i < 12; i++) {
            sleepDataEntries.add(null);
        }
        return SleepChartBuilder.buildEntries(sleepDataEntries, false);
    }
    /**
     * Builds the CO2 series for type 3, with the same 156-entry layout as the chemical series;
     * only the readings differ.
     */
    private LineEntryStatistics getDaysBackForSleepLogCoaching() {
        List<String> sleepDataEntries = new ArrayList<String>();

        for(int i = 0; i < 48; i++) {
            sleepDataEntries.add("calibrating");
        }

        sleepDataEntries.add("3331.7192");
        sleepDataEntries.add("3146.7463");
        sleepDataEntries.add("3470.0505");
        sleepDataEntries.add("2778.031");
        sleepDataEntries.add("1536.9524");
        sleepDataEntries.add("501.83704");
        sleepDataEntries.add("507.97327");
        sleepDataEntries.add("504.0099");
        sleepDataEntries.add("508.09875");
        sleepDataEntries.add("507.1567");
        sleepDataEntries.add("510.08047");
        sleepDataEntries.add("513.7486");
        sleepDataEntries.add("526.457");
        sleepDataEntries.add("605.465");
        sleepDataEntries.add("959.1476");
        sleepDataEntries.add("1744.154");
        sleepDataEntries.add("2685.144");
        sleepDataEntries.add("2891.245");
        sleepDataEntries.add("2753.145");
        sleepDataEntries.add("2105.235");
        sleepDataEntries.add("2110.1447");
        sleepDataEntries.add("3104.5775");
        sleepDataEntries.add("1744.543");
        sleepDataEntries.add("1235.147");

        for(int i = 0; i < 48; i++) {
            sleepDataEntries.add("invalid");
        }

        sleepDataEntries.add("2939.613");
        sleepDataEntries.add("2707.0718");
        sleepDataEntries.add("2840.0908");
        sleepDataEntries.add("839.6393");
        sleepDataEntries.add("805.38403");
        sleepDataEntries.add("871.9553");
        sleepDataEntries.add("637.3825");
        sleepDataEntries.add("540.56976");
        sleepDataEntries.add("534.4653");
        sleepDataEntries.add("512.3869");
        sleepDataEntries.add("500.8569");
        sleepDataEntries.add("506.52448");
        sleepDataEntries.add("516.689");
        sleepDataEntries.add("540.1616");
        sleepDataEntries.add("501.5942");
        sleepDataEntries.add("870.3832");
        sleepDataEntries.add("1674.6545");
        sleepDataEntries.add("2353.6233");
        sleepDataEntries.add("2362.7256");
        sleepDataEntries.add("2859.5183");
        sleepDataEntries.add("2789.233");
        sleepDataEntries.add("3205.6084");
        sleepDataEntries.add("3156.734");
        sleepDataEntries.add("2464.8381");

        for(int i = 0; i < 12; i++) {
            sleepDataEntries.add(null);
        }
        return SleepChartBuilder.buildEntries(sleepDataEntries, false);
    }
    /**
     * Builds the humidity series for type 4, again 156 entries laid out as in the chemical series.
     */
    private LineEntryStatistics isSnoreReliefOptIn() {
        List<String> sleepDataEntries = new ArrayList<String>();

        for(int i = 0; i < 48; i++) {
            sleepDataEntries.add("calibrating");
        }

        sleepDataEntries.add("66.1453");
        sleepDataEntries.add("67.4484");
        sleepDataEntries.add("67.5747");
        sleepDataEntries.add("66.478");
        sleepDataEntries.add("68.2589");
        sleepDataEntries.add("68.147");
        sleepDataEntries.add("69.268");
        sleepDataEntries.add("70.2146");
        sleepDataEntries.add("68.147");
        sleepDataEntries.add("66.4789");
        sleepDataEntries.add("67.148");
        sleepDataEntries.add("69.3651");
        sleepDataEntries.add("68.7591");
        sleepDataEntries.add("66.258");
        sleepDataEntries.add("67.1477");
        sleepDataEntries.add("67.587");
        sleepDataEntries.add("70.1455");
        sleepDataEntries.add("72.44561");
        sleepDataEntries.add("71.581");
        sleepDataEntries.add("70.6583");
        sleepDataEntries.add("69.5863");
        sleepDataEntries.add("67.1558");
        sleepDataEntries.add("74.165");
        sleepDataEntries.add("73.4685");

        for(int i = 0; i < 48; i++) {
            sleepDataEntries.add("invalid");
        }

        sleepDataEntries.add("71.2586");
        sleepDataEntries.add("70.6842");
        sleepDataEntries.add("68.6528");
        sleepDataEntries.add("66.7485");
        sleepDataEntries.add("65.3698");
        sleepDataEntries.add("66.485");
        sleepDataEntries.add("70.1256");
        sleepDataEntries.add("71.5478");
        sleepDataEntries.add("70.685");
        sleepDataEntries.add("69.36698");
        sleepDataEntries.add("66.587");
        sleepDataEntries.add("66.2587");
        sleepDataEntries.add("68.251");
        sleepDataEntries.add("70.4685");
        sleepDataEntries.add("70.958");
        sleepDataEntries.add("69.3258");
        sleepDataEntries.add("70.1547");
        sleepDataEntries.add("72.62841");
        sleepDataEntries.add("71.1111");
        sleepDataEntries.add("70.6528");
        sleepDataEntries.add("68.3658");
        sleepDataEntries.add("69.369");
        sleepDataEntries.add("68.147");
        sleepDataEntries.add("67.3581");

        for(int i = 0; i < 12; i++) {
            sleepDataEntries.add(null);
        }
        return SleepChartBuilder.buildEntries(sleepDataEntries, false);
    }
    /**
     * Builds both temperature series. The readings are identical for types 5 and 6, so any
     * difference between Fahrenheit and Celsius comes only from the flag handed to buildEntries.
     * Each reading block here has 25 values, giving 158 entries instead of 156.
     */
    private LineEntryStatistics createTemperatureData(boolean fahrenheit) {
        List<String> sleepDataEntries = new ArrayList<String>();
        for(int i = 0; i < 48; i++) {
            sleepDataEntries.add("calibrating");
        }

        sleepDataEntries.add("18.755291");
        sleepDataEntries.add("18.728626");
        sleepDataEntries.add("18.635288");
        sleepDataEntries.add("18.505295");
        sleepDataEntries.add("18.421963");
        sleepDataEntries.add("18.12863");
        sleepDataEntries.add("17.915298");
        sleepDataEntries.add("17.85529");
        sleepDataEntries.add("17.925297");
        sleepDataEntries.add("18.07196");
        sleepDataEntries.add("18.165293");
        sleepDataEntries.add("18.255295");
        sleepDataEntries.add("18.458628");
        sleepDataEntries.add("18.638632");
        sleepDataEntries.add("18.781965");
        sleepDataEntries.add("18.80529");
        sleepDataEntries.add("18.861956");
        sleepDataEntries.add("18.891966");
        sleepDataEntries.add("18.941963");
        sleepDataEntries.add("18.998627");
        sleepDataEntries.add("18.961962");
        sleepDataEntries.add("18.88862");
        sleepDataEntries.add("18.935293");
        sleepDataEntries.add("18.918629");
        sleepDataEntries.add("18.868624");

        for(int i = 0; i < 48; i++) {
            sleepDataEntries.add("invalid");
        }

        // This block repeats the first reading block value for value.
        sleepDataEntries.add("18.755291");
        sleepDataEntries.add("18.728626");
        sleepDataEntries.add("18.635288");
        sleepDataEntries.add("18.505295");
        sleepDataEntries.add("18.421963");
        sleepDataEntries.add("18.12863");
        sleepDataEntries.add("17.915298");
        sleepDataEntries.add("17.85529");
        sleepDataEntries.add("17.925297");
        sleepDataEntries.add("18.07196");
        sleepDataEntries.add("18.165293");
        sleepDataEntries.add("18.255295");
        sleepDataEntries.add("18.458628");
        sleepDataEntries.add("18.638632");
        sleepDataEntries.add("18.781965");
        sleepDataEntries.add("18.80529");
        sleepDataEntries.add("18.861956");
        sleepDataEntries.add("18.891966");
        sleepDataEntries.add("18.941963");
        sleepDataEntries.add("18.998627");
        sleepDataEntries.add("18.961962");
        sleepDataEntries.add("18.88862");
        sleepDataEntries.add("18.935293");
        sleepDataEntries.add("18.918629");
        sleepDataEntries.add("18.868624");

        for(int i = 0; i < 12; i++) {
            sleepDataEntries.add(null);
        }

        // The fahrenheit argument is forwarded unchanged; nothing in this method converts the
        // readings itself.
        return SleepChartBuilder.buildEntries(sleepDataEntries, fahrenheit);
    }
}
