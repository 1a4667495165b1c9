/*
 * Binds one pollutant's last-night chart row. It reads a NightEntry from the shared items list and
 * writes the recording's start and end clock times and the average rating with its legend. It then
 * hands a BandedChartData built from the session's recording intervals to a BandedDay chart
 * covering the past seven days. When the data is more than calibration, a long-press listener
 * opens a BandedDetailPanel; otherwise an expand button and chart clicks forward to the night
 * screen.
 */
package com.telnonex.applications.serenity.widgets.airquality2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings.SensorType;
import com.telnonex.applications.serenity.chart.SleepChartBuilder;
import com.telnonex.applications.serenity.screens.AirQualityLastNight;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.widgets.holder.ChartLayoutHelper;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.graphs.BandedDay;
import com.telnonex.chart.sleep.SleepTimeUtils;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.support.Logger;
import com.telnonex.support.TimeTextFormatter;

import java.text.DateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Date;

public class LastNightViewHolder extends ChartLayoutHelper
        implements View.OnClickListener {
    private static Logger log = Logger.forClass(LastNightViewHolder.class);
    private TextView titleView;
    private LinearLayout legendLayout;
    private TextView startDateView;
    private TextView endDateView;
    private BandedDay chart;
    private View emptyView;
    private View infoView;
    private View expandButton;
    private View view;
    private ScreenFragment screen;
    private ArrayList<Object> items;
    private AirQualityLastNight nightScreen;
    private int chartHeight;
    private View expandContainer;

    public LastNightViewHolder(View view, ScreenFragment screen,
                               ArrayList<Object> items, AirQualityLastNight nightScreen) {
        super(view);

        this.items = items;
        this.screen = screen;
        this.view = view;
        this.nightScreen = nightScreen;

        titleView = view.findViewById(AppResources.Ids.ratingTitle);
        legendLayout = view.findViewById(AppResources.Ids.ratingLegend);
        chart = view.findViewById(AppResources.Ids.bandedDayChart);
        chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Height is measured only on the last-night screen. Elsewhere chartHeight stays 0 and the
        // chart is laid out with zero height.
        if(screen instanceof AirQualityLastNight) {

            AirQualityLastNight night = (AirQualityLastNight) screen;

            chartHeight = measureChartHeight(screen.getHostActivity(),
                    chart, night.weightFraction);
        }

        chart.getLayoutParams().height = chartHeight;

        emptyView = view.findViewById(AppResources.Ids.chartEmptyView);
        startDateView = view.findViewById(AppResources.Ids.startTimeText);
        endDateView = view.findViewById(AppResources.Ids.endTimeText);
        infoView = view.findViewById(AppResources.Ids.ratingInfo);
        expandButton = view.findViewById(AppResources.Ids.expandButton);
        expandContainer = view.findViewById(AppResources.Ids.expandContainer);
    }

    /**
     * position must index a NightEntry. A null or any other element leaves the row unchanged.
     */
    public void bind(int position){
        ArrayList<Long> xArray;
        ArrayList<Long> yArray;

        Object obj = items.get(position);

        if(obj != null){

            if(obj instanceof NightEntry){
                NightEntry dayObj = (NightEntry) obj;

                SleepData sleepData = dayObj.getSleepData();
                // These empty lists are replaced by the recording's times when sleep data exists,
                // or filled with a placeholder window otherwise.
                xArray = new ArrayList<>(1);
                yArray = new ArrayList<>(1);

                if(sleepData != null) {

                    // Clock times are formatted with the recording's GMT offset, so start and end
                    // show the session's local time.
                    DateFormat timeFormat = TimeTextFormatter.applyTimeZoneOffset(
                            screen.getTimeFormat(), screen.isAdded(), sleepData.getSleepRecordingStartSecsGmtOffset(), sleepData.getDate());

                    xArray = SleepTimeUtils.getStartTimes(sleepData);
                    yArray = SleepTimeUtils.getEndTimes(sleepData);

                    // Start shows the first interval's start, and end shows the last interval's
                    // end. Each label is left as it was when its list is null or empty.
                    if(xArray != null && xArray.size() > 0){
                        String start = timeFormat.format(new Date(xArray.get(0)));

                        TimeTextFormatter.setScaledText(startDateView, start, true);
                    }

                    if (yArray != null && yArray.size() > 0) {
                        String end = timeFormat.format(new Date(yArray.get(yArray.size() - 1)));

                        TimeTextFormatter.setScaledText(endDateView, end, true);
                    }
                } else {
                    LocalDate today = LocalDate.now();
                    // Today's epoch day times 86,400,000 gives midnight UTC in milliseconds. For
                    // example, epoch day 19000 gives 1,641,600,000,000.
                    long ms = today.atStartOfDay().getLong(ChronoField.EPOCH_DAY) * 86400000; // convert to milliseconds

                    xArray.add(ms);
                    yArray.add(xArray.get(0) + 28800000); // offset the end day by 8 hours
                }

                SensorType poll = null;
                // Maps the entry's pollutant to a rating sensor. Temperature uses Celsius in
                // metric countries and Fahrenheit elsewhere.
                switch (dayObj.getType()) {
                    case TEMPURATURE:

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

                // determine if we have no data for the sleep session
                boolean noEntries = false;

                // An empty series, or one with no default entries, counts as no data. The title,
                // legend and info views are then left as they were last bound.
                if (dayObj.getChart().getEntries().isEmpty() || dayObj.getChart().hasNoDefaultEntries()) {
                    noEntries = true;
                }

                if (!noEntries) {

                    // get the average value for chart data
                    float avg = dayObj.getChart().getAverage();
                    EnvironmentalRatings.bindEnvironmentalValue(avg, titleView,
                            poll, legendLayout, infoView);
                }

                // The chart covers seven days ending today, so if today is the 10th it spans the
                // 4th through the 10th.
                LocalDate endDate = LocalDate.now();

                //start date is one week in the past, plus a day
                LocalDate startDate = endDate.minusWeeks(1).plusDays(1);

                // With sleep data, the chart receives the recording's GMT offset as its time zone
                // offset. The placeholder window uses 0.
                if(sleepData != null) {
                    BandedChartData chartData = new BandedChartData(poll,
                            dayObj.getChart(), xArray, yArray, true, sleepData.getSleepRecordingStartSecsGmtOffset());

                    chart.setDayBandData(chartData, startDate, endDate, ModeFlags.getTimeout());
                } else {
                    BandedChartData chartData = new BandedChartData(poll,
                            dayObj.getChart(), xArray, yArray, true, 0);

                    chart.setDayBandData(chartData, startDate, endDate, ModeFlags.getTimeout());
                }

                SleepChartBuilder.alignChartPadding(chart, emptyView, null);

                // Touch details are offered only when the data is not calibration-only. A new
                // long-press listener is attached on each bind, and any click listener from an
                // earlier bind is removed.
                if (!dayObj.getChart().isCalibratingOnly()) {

                    BandedDetailPanel holder = new BandedDetailPanel(view, screen, chart, poll, nightScreen);
                    LongPressTouchListener lpListener = new LongPressTouchListener(
                            screen.getHostActivity(), holder);

                    chart.setOnTouchListener(lpListener);
                    chart.setOnClickListener(null);
                    expandButton.setVisibility(View.GONE);
                } else{

                    // Calibration-only data shows the expand button instead, and both the chart
                    // and the button route clicks to onClick.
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
     * Clicks on the chart or the expand button forward to the night screen. Other views are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id == AppResources.Ids.bandedDayChart || id == AppResources.Ids.expandButton){
            nightScreen.onChartClicked();
        }
    }
}
