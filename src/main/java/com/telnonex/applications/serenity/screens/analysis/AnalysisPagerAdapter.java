/*
 * Builds the four pages of an environmental sensor pager in fixed order: chemical, CO2, humidity,
 * then temperature. For each position, instantiateItem inflates a page layout and sizes its banded
 * chart with the holder's measurement. It then fills in the sensor's average value, icon and
 * title, and feeds the chart the matching statistics with the shared start and end timestamp
 * lists. A page that is only calibrating gets a centered overlay, and its taps are forwarded to
 * analysis.onChartTapped through onClick. Any other page gets a long-press detail panel. The date
 * labels come from the first start timestamp and the last end timestamp.
 */
package com.telnonex.applications.serenity.screens.analysis;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppResources.DrawableRes;
import com.telnonex.applications.serenity.AppResources.Fractions;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings.SensorType;
import com.telnonex.applications.serenity.chart.SleepChartBuilder;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.screens.analysis.views.AnalysisPagerHolder;
import com.telnonex.applications.serenity.widgets.airquality2.BandedChartData;
import com.telnonex.applications.serenity.widgets.airquality2.BandedDetailPanel;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.data.LineEntryStatistics;
import com.telnonex.chart.graphs.BandedDay;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.support.TimeTextFormatter;

import java.text.DateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;

public class AnalysisPagerAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Page positions of the four sensors. The switch in instantiateItem uses the same values as
     * literals.
     */
    private final int indexChemical = 0;
    private final int indexCo2 = 1;
    private final int indexHumidity = 2;
    private final int indexTemperature = 3;
    private ActivityBase activity;
    private ScreenFragment screen;
    private ArrayList<Long> endTimestamps;
    private LineEntryStatistics chemicalChart;
    private LineEntryStatistics co2Chart;
    private LineEntryStatistics humidityChart;
    private LineEntryStatistics temperatureChart;
    private SleepAnalysis analysis;
    private ArrayList<Long> startTimestamps;
    private DateFormat dateFormat;
    private SleepData sleepData;
    /**
     * Used only to measure the chart height for each page.
     */
    private AnalysisPagerHolder heightCalculator;

    public AnalysisPagerAdapter(SleepData sleepData, DateFormat dateFormat, ArrayList<Long> startTimestamps, ArrayList<Long> endTimestamps, LineEntryStatistics chemicalChart, LineEntryStatistics co2Chart, LineEntryStatistics humidityChart, LineEntryStatistics temperatureChart, SleepAnalysis analysis, AnalysisPagerHolder heightCalculator) {
        this.sleepData = sleepData;
        activity = analysis.getHostActivity();
        screen = analysis.getScreen();
        this.dateFormat = dateFormat;
        this.startTimestamps = startTimestamps;
        this.endTimestamps = endTimestamps;
        this.chemicalChart = chemicalChart;
        this.co2Chart = co2Chart;
        this.humidityChart = humidityChart;
        this.temperatureChart = temperatureChart;
        this.analysis = analysis;
        this.heightCalculator = heightCalculator;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view itself is the key returned by instantiateItem, so removing it from the
        // container is all the cleanup needed.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View layout = ((LayoutInflater) container.getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(Layouts.environment_page, container, false);
        TextView fromDate = (TextView) layout.findViewById(Ids.from_date);
        LinearLayout metric = (LinearLayout) layout.findViewById(Ids.metric_layout);
        TextView title = (TextView) layout.findViewById(Ids.sensor_title);
        ImageView icon = (ImageView) layout.findViewById(Ids.sensor_icon);
        TextView value = (TextView) layout.findViewById(Ids.metric_value);
        View metricLevel = layout.findViewById(Ids.metric_level);
        BandedDay chart = (BandedDay) layout.findViewById(Ids.banded_chart);
        chart.setLayerType(1, null);
        // Passing 1 for both base and pbase returns the resource fraction unscaled. That value
        // becomes the ratio handed to measureChartHeight.
        float fraction = activity.getResources().getFraction(Fractions.chart_height, 1, 1);
        // This height is reused below to center the calibration overlay, so it must be set before
        // that calculation.
        int height = heightCalculator.measureChartHeight(activity, chart, fraction);
        chart.getLayoutParams().height = height;
        layout.findViewById(Ids.hidden_section).setVisibility(View.GONE);
        View calibrationDescriptionLayout = layout.findViewById(Ids.calibration_description_layout);
        View calibrationDescriptionText = layout.findViewById(Ids.calibration_description_text);
        SensorType sensorType;

        // If today is day D, "to" becomes D-6. These two dates span seven days inclusive, and they
        // are passed to setDayBandData with the earlier date first.
        LocalDate from = LocalDate.now();
        LocalDate to = from.minusWeeks(1).plusDays(1);
        boolean isCalibrationDescriptionNeeded;
        switch (position) {
            case 0:

                {
                    sensorType = SensorType.CHEMICAL;
                    isCalibrationDescriptionNeeded = chemicalChart.isCalibratingOnly();
                    // The value is shown only when there are entries and hasNoDefaultEntries() is
                    // false. Otherwise the value views keep what the layout gives them.
                    if (!chemicalChart.getEntries().isEmpty() && !chemicalChart.hasNoDefaultEntries()) {
                        // Chemical and CO2 averages are truncated to int, so 412.8 becomes 412.
                        // Humidity and temperature pass the average without a cast.
                        EnvironmentalRatings.bindEnvironmentalValue((int) chemicalChart.getAverage(), value, sensorType, metric, metricLevel);
                    }
                    icon.setImageResource(DrawableRes.ic_chemical);
                    title.setText(activity.getString(Strings.chemical).toUpperCase());

                    chart.setDayBandData(new BandedChartData(sensorType, this.chemicalChart, startTimestamps, endTimestamps, true, this.sleepData.getSleepRecordingStartSecsGmtOffset()), to, from, ModeFlags.getTimeout());
                    break;
                }
            case 1:

                {
                    sensorType = EnvironmentalRatings.SensorType.CO2;
                    isCalibrationDescriptionNeeded = co2Chart.isCalibratingOnly();
                    if (!co2Chart.getEntries().isEmpty() && !co2Chart.hasNoDefaultEntries()) {
                        EnvironmentalRatings.bindEnvironmentalValue((int) co2Chart.getAverage(), value, sensorType, metric, metricLevel);
                    }
                    icon.setImageResource(DrawableRes.ic_co2);
                    title.setText(activity.getString(Strings.co2).toUpperCase());
                    chart.setDayBandData(new BandedChartData(sensorType, co2Chart, startTimestamps, endTimestamps, true, sleepData.getSleepRecordingStartSecsGmtOffset()), to, from, ModeFlags.getTimeout());
                    break;
                }
            case 2:

                {
                    sensorType = EnvironmentalRatings.SensorType.HUMIDITY;
                    isCalibrationDescriptionNeeded = humidityChart.isCalibratingOnly();
                    if (!humidityChart.getEntries().isEmpty() && !humidityChart.hasNoDefaultEntries()) {
                        EnvironmentalRatings.bindEnvironmentalValue(humidityChart.getAverage(), value, sensorType, metric, metricLevel);
                    }
                    icon.setImageResource(DrawableRes.ic_humidity);
                    title.setText(activity.getString(Strings.humidity).toUpperCase());
                    chart.setDayBandData(new BandedChartData(sensorType, humidityChart, startTimestamps, endTimestamps, true, sleepData.getSleepRecordingStartSecsGmtOffset()), to, from, ModeFlags.getTimeout());
                    break;
                }
            case 3:

                {
                    isCalibrationDescriptionNeeded = temperatureChart.isCalibratingOnly();
                    // The same temperature statistics are used either way. Only the sensor type
                    // changes, and that type goes to the value binding, the chart data and the
                    // detail panel.
                    if (EnvironmentalRatings.isMetricCountry()) {
                        sensorType = SensorType.TEMPERATURE_C;
                        if (!temperatureChart.getEntries().isEmpty() && !temperatureChart.hasNoDefaultEntries()) {
                            EnvironmentalRatings.bindEnvironmentalValue(temperatureChart.getAverage(), value, sensorType, metric, metricLevel);
                        }
                    } else {
                        sensorType = SensorType.TEMPERATURE_F;
                        if (!temperatureChart.getEntries().isEmpty() && !temperatureChart.hasNoDefaultEntries()) {
                            EnvironmentalRatings.bindEnvironmentalValue(temperatureChart.getAverage(), value, sensorType, metric, metricLevel);
                        }
                    }
                    icon.setImageResource(DrawableRes.ic_temperature);
                    title.setText(activity.getString(Strings.temperature).toUpperCase());

                    chart.setDayBandData(new BandedChartData(sensorType, temperatureChart, startTimestamps, endTimestamps, true, sleepData.getSleepRecordingStartSecsGmtOffset()), to, from, ModeFlags.getTimeout());
                    break;
                }
            // getCount limits positions to 0 through 3. Any other position would get no icon,
            // chart data or value, and no calibration overlay.
            default:
                sensorType = EnvironmentalRatings.SensorType.CHEMICAL;
                isCalibrationDescriptionNeeded = false;
                break;
        }
        icon.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        // Aligns the chart's padding container, and then the x-axis labels, with the plot area's
        // offsets.
        SleepChartBuilder.alignChartPadding(chart, layout.findViewById(Ids.chart_padding_container), null);
        alignToXAxis(chart, layout.findViewById(Ids.x_axis_labels));
        // A null or empty list leaves that date label as the layout set it.
        if (startTimestamps != null && startTimestamps.size() > 0) {
            TimeTextFormatter.setScaledText(fromDate, dateFormat.format(new Date(startTimestamps.get(0))), true);
        }
        TextView toDate = (TextView) layout.findViewById(Ids.to_date);
        if (endTimestamps != null && endTimestamps.size() > 0) {
            TimeTextFormatter.setScaledText(toDate, dateFormat.format(new Date(endTimestamps.get(endTimestamps.size() - 1))), true);
        }
        // A sensor that is only calibrating shows the overlay instead of the long-press detail
        // panel. Its chart and overlay taps go to onClick.
        if (!isCalibrationDescriptionNeeded) {


            chart.setOnTouchListener(new LongPressTouchListener(activity, new BandedDetailPanel(layout, screen, chart, sensorType, analysis)));
        } else {

            calibrationDescriptionLayout.setVisibility(View.VISIBLE);
            chart.setOnClickListener(this);
            calibrationDescriptionLayout.setOnClickListener(this);

            int topLimit = (int) chart.getOffsetTop();
            ViewGroup.LayoutParams calibrationDescriptionLayoutLayoutParams = calibrationDescriptionText.getLayoutParams();
            // Centers the text vertically within the plot area. For example, with height 600, top
            // offset 40, bottom offset 60 and text height 100, the plot is 500 tall, so 250 - 50 +
            // 40 = 240.
            int paddingTop = topLimit + ((((int) (height - topLimit - chart.getOffsetBottom())) / 2) - (calibrationDescriptionLayoutLayoutParams.height / 2));

            int paddingRight = (int) chart.getOffsetRight();
            int paddingLeft = (int) chart.getOffsetLeft();
            // Screen width minus the left and right chart offsets gives the plot width. With width
            // 1080, left 60 and right 20, that is 1000.
            int paddingEnd = (((int) AppUtils.getScreenWidth(activity)) - paddingLeft) - paddingRight;
            // The plot width scaled by a resource fraction. With 1000 and a fraction of 0.1, the
            // overlay gets 100 extra padding on each side: 160 on the left and 120 on the right.
            int calibrationDescriptionBendPadding = (int) (((float) paddingEnd) * activity.getResources().getFraction(Fractions.calibration_padding, 1, 1));

            calibrationDescriptionLayout.setPadding(paddingLeft + calibrationDescriptionBendPadding, paddingTop, paddingRight + calibrationDescriptionBendPadding, 0);
        }
        container.addView(layout);
        return layout;
    }

    private void alignToXAxis(BandedDay balanceChart, View container) {
        // Subtracts the axis line width so the labels line up with the axis line, not with the
        // edge of the plot offset.
        int offset = (int) (balanceChart.getXAxis()).getAxisLineWidth();
        container.setPadding(((int) balanceChart.getOffsetLeft()) - offset, 0, ((int) balanceChart.getOffsetRight()) - offset, 0);
    }

    @Override
    public void onClick(View v) {
        // Only the chart and the overlay are registered here, and only in the calibrating case.
        if (v.getId() == Ids.banded_chart || v.getId() == Ids.calibration_description_layout) {
            analysis.onChartTapped();
        }
    }

    @Override
    public int getCount() {
        // Always four pages, matching cases 0 to 3 in instantiateItem.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Matches the page view returned as the key by instantiateItem.
        return view == o;
    }

}
