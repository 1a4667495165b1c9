/*
 * Binds one pollutant's seven-day chart row. It reads a WeekEntry from the shared items list and
 * shows the average rating and legend. It then gives a BandedWeek chart a BandedChartData whose
 * single start time is the UTC midnight of the window's first day. Data beyond calibration gets a
 * long-press WeekTouchHolder that reports the selected range to the week screen; calibration-only
 * data shows an expand button that forwards clicks to the week screen instead.
 */
package com.telnonex.applications.serenity.widgets.airquality2;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings.SensorType;
import com.telnonex.applications.serenity.chart.SleepChartBuilder;
import com.telnonex.applications.serenity.screens.AirQuality7Day;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.widgets.holder.ChartLayoutHelper;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.graphs.BandedWeek;
import com.telnonex.support.Logger;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoField;
import java.util.ArrayList;

public class WeekViewHolder extends ChartLayoutHelper
        implements View.OnClickListener {
    private static Logger log = Logger.forClass(WeekViewHolder.class);
    private TextView titleView;
    private LinearLayout legendLayout;
    private BandedWeek chart;
    private View expandContainer;
    private View infoView;
    private View expandButton;
    private ScreenFragment screen;
    private View view;
    private ArrayList<Object> items;
    private AirQuality7Day weekScreen;
    private int chartHeight;

    public WeekViewHolder(View view, ScreenFragment screen, ArrayList<Object> items,
                          AirQuality7Day weekScreen) {
        super(view);

        this.screen = screen;
        this.items = items;
        this.view = view;
        this.weekScreen = weekScreen;

        titleView = view.findViewById(AppResources.Ids.ratingTitle);
        legendLayout = view.findViewById(AppResources.Ids.ratingLegend);
        chart = view.findViewById(AppResources.Ids.bandedWeekChart);
        chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Height is measured only on the seven-day screen. Elsewhere chartHeight stays 0.
        if(screen instanceof AirQuality7Day) {

            AirQuality7Day week = (AirQuality7Day) screen;

            chartHeight = measureChartHeight(screen.getHostActivity(),
                    chart, week.fraction);
        }

        chart.getLayoutParams().height = chartHeight;

        infoView = view.findViewById(AppResources.Ids.ratingInfo);
        expandButton = view.findViewById(AppResources.Ids.expandButton);
        expandContainer = view.findViewById(AppResources.Ids.expandContainer);
    }

    /**
     * position must index a WeekEntry. A null or any other element leaves the row unchanged.
     */
    public void bind(int position){
        ArrayList<Long> xArray;

        Object obj = items.get(position);

        if(obj != null){

            if(obj instanceof  WeekEntry){
                WeekEntry dayObj = (WeekEntry) obj;

                SensorType poll = null;
                // Temperature maps to Celsius or Fahrenheit by country, and the other pollutants
                // map one to one.
                switch (dayObj.getType()) {
                    case TEMPERATURE:
                        if(EnvironmentalRatings.isMetricCountry()) {
                            poll = SensorType.TEMPERATURE_C;
                        } else {
                            poll = SensorType.TEMPERATURE_F;
                        }
                        break;

                    case CO2:
                        poll = SensorType.CO2;
                        break;

                    case HUMIDITY:
                        poll = SensorType.HUMIDITY;
                        break;

                    case CHEMICAL:
                        poll = SensorType.CHEMICAL;
                        break;
                }

                // determine if we have no data for the week
                boolean noEntries = false;

                // An empty series, or one without default entries, leaves the title, legend and
                // info views as they were last bound.
                if (dayObj.getChart().getEntries().isEmpty() || dayObj.getChart().hasNoDefaultEntries()) {
                    noEntries = true;
                }

                if (!noEntries) {

                    //get the average value for chart data
                    float avg = dayObj.getChart().getAverage();
                    EnvironmentalRatings.bindEnvironmentalValue(avg, titleView,
                            poll, legendLayout, infoView);
                }

                LocalDate endDate = LocalDate.now();
                // Seven days ending today, so if today is the 10th the window runs from the 4th
                // through the 10th.
                LocalDate startDate = endDate.minusWeeks(1).plusDays(1);
                
                xArray = new ArrayList<>();
                // Both branches give the same value, midnight UTC of startDate in milliseconds.
                // Newer SDK levels use toEpochSecond, and older ones use the epoch day times
                // 86,400,000. Epoch day 19000 gives 1,641,600,000,000 either way.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    long ms = startDate.toEpochSecond(LocalTime.MIDNIGHT, ZoneOffset.UTC) * 1000; // convert to milliseconds
                    xArray.add(ms);
                } else {
                    long ms = startDate.atStartOfDay(ZoneOffset.UTC).getLong(ChronoField.EPOCH_DAY) * 86400000; // convert to milliseconds
                    xArray.add(ms);
                }

                // End times are null and the offset is 0, so the week chart receives only the
                // window's start.
                BandedChartData chartData = new BandedChartData(poll,
                        dayObj.getChart(), xArray, null, false, 0);

                chart.setBandData(chartData, startDate, endDate);

                SleepChartBuilder.alignChartPadding(chart, null, null);

                if (!dayObj.getChart().isCalibratingOnly()) {

                    // Clicks are turned off before the long-press listener is attached, so the
                    // touch holder handles presses instead of onClick.
                    expandButton.setVisibility(View.GONE);
                    chart.setOnClickListener(null);
                    chart.setClickable(false);

                    WeekTouchHolder holder = new WeekTouchHolder(view, screen, chart, poll, weekScreen);
                    LongPressTouchListener lpListener = new LongPressTouchListener(
                            screen.getHostActivity(), holder);

                    chart.setOnTouchListener(lpListener);
                } else{
                    // Calibration-only data shows the expand button, and both the chart and the
                    // button route clicks to onClick, which calls the week screen's chart handler.
                    expandButton.setVisibility(View.VISIBLE);
                    chart.setOnClickListener(this);
                    expandButton.setOnClickListener(this);

                    applyBandPadding(screen, expandContainer, expandButton,
                            chart, chartHeight);
                }
            }
        }
    }

    /**
     * Only the chart and expand button ids forward to the week screen. Other views are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id == AppResources.Ids.bandedWeekChart || id == AppResources.Ids.expandButton){
            weekScreen.onChartClicked();
        }
    }
}
