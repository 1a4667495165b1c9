package com.telnonex.applications.serenity.screens.analysis.views;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.chart.SleepChartBuilder;
import com.telnonex.applications.serenity.screens.analysis.AnalysisAdapter;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.screens.intro_screens.RoutineGoalSetup;
import com.telnonex.applications.serenity.widgets.holder.ChartLayoutHelper;
import com.telnonex.chart.EntryLine;
import com.telnonex.chart.data.EntryStatistics;
import com.telnonex.chart.graphs.LaserJail;
import com.telnonex.chart.sleep.ChartPeriod;
import com.telnonex.sleep.SleepState;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SleepSpan;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;
import com.telnonex.support.TimeTextFormatter;
import com.github.mikephil.charting.data.Entry;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds a timeline chart for startDate to endDate. Each day gets a row of sleep and disturbed
 * blocks, and a start line and an end line step between rows when the bedtime or wake time
 * changes.
 */
public class SleepChartHolder extends ChartLayoutHelper implements View.OnClickListener {

    // DETAILS ON THE CURRENT DATA SET
    private ArrayList<String> timeLabels;
    private String timeRangeText;
    private String startTimeLabel;
    private String endTimeLabel;
    private boolean highlightEnabled;

    private SummaryPeriod period;
    private LocalDate startDate;
    private LocalDate endDate;

    // HEADER VIEW(S)
    private TextView monthLabel;

    private View chartContainer;
    private LaserJail chart;

    private EntryStatistics sleepBlocks;
    private EntryStatistics disturbedBlocks;
    private EntryStatistics startLine;
    private EntryStatistics endLine;

    private int chartStartMinutes;
    private int chartEndMinutes;

    private SleepAnalysis analysis;
    private AnalysisAdapter screenState;

    public SleepChartHolder(View view, SleepAnalysis analysis, LocalDate startDate, LocalDate endDate,
        AnalysisAdapter screenState){
        super(view);
        this.analysis = analysis;
        this.startDate = startDate;
        this.endDate = endDate;
        this.screenState = screenState;

        this.period = analysis.period;
        // Highlighting is enabled only when the screen state is for today.
        this.highlightEnabled = screenState.isToday;

        bindViews(view);

        // The series are built once here; refresh only redraws with them.
        buildChartData();
    }

    private void bindViews(View view){
        chart = view.findViewById(AppResources.Ids.sleep_chart);
        chartContainer = view.findViewById(AppResources.Ids.sleep_chart_container);
        monthLabel = view.findViewById(AppResources.Ids.sleep_chart_month);
        view.findViewById(AppResources.Ids.sleep_routine_goal).setOnClickListener(this);
    }

    // builds the chart series from the sleep data in the period
    private void buildChartData() {
        Date cal;

        // these blocks are generated for the chart
        sleepBlocks = new EntryStatistics();
        disturbedBlocks = new EntryStatistics();

        // add entry values for the start and end lines
        startLine = new EntryStatistics();
        endLine = new EntryStatistics();

        // add the time range sleeps in the stats period
        // first the start and end lines are drawn with a series of points defining the width of the "roughness"
        // then a series of blocks representing the actual recordings for the day are added to represent sleep and disturbance
        int startMinutes = 0, endMinutes = 0;
        int lastStartMinutes = 0, lastEndMinutes = 0;
        int chartStartMins = 0;
        int startTimePadding = 0, lastStartTimePadding = 0, endTimePadding = 0, lastEndTimePadding = 0;
        boolean sameDay = false;

        // Epoch day times 86400000 gives UTC midnight in millis, e.g. epoch day 2 gives 172800000.
        long start = startDate.getLong(ChronoField.EPOCH_DAY) * 86400000L;
        long end = endDate.getLong(ChronoField.EPOCH_DAY) * 86400000L;
        List<SleepData> data = FSPDatabase.getInstance().getDistinctSleepDataBetween(new Date(start), new Date(end));

        // With no data, the series stay empty and the labels and bounds keep their defaults (null
        // and 0), which refresh still passes to the chart.
        if (data != null && data.size() > 0) {
            SleepData s = data.get(0);
            // first point
            startMinutes = s.getBedTime();
            // if there's no real sleephr start or end, use the defaults set in settings
            startMinutes = startMinutes == -1 ? defaultMinutes(0) : startMinutes;
            // if the start time is after midnight then use negative start minutes to cross midnight intelligently
            startMinutes = startMinutes >= 12 * 60 ? startMinutes - 24 * 60 : startMinutes;
            endMinutes = s.getRiseTime();
            // if there's no real sleephr start or end, use the defaults set in settings
            endMinutes = endMinutes == -1 ? defaultMinutes(1) : endMinutes;
            endMinutes = endMinutes >= 12 * 60 ? endMinutes - 24 * 60 : endMinutes;
            // find the largest of the sleep recording paddings
            int largestPaddingStart = s.getBedTimeRange() / 2, largestPaddingEnd = s.getRiseTimeRange() / 2;

            // find the earliest start and the latest end in the period
            for (int x=1; x<data.size(); x++){
                SleepData p = data.get(x);
                int minM = p.getBedTime();
                // if there's no real sleephr start or end, use the defaults set in AppPrefs
                minM = minM == -1 ? defaultMinutes(0) : minM;
                // if the start time is after midnight then use negative start minutes to cross midnight intelligently
                minM = minM >= 12 * 60 ? minM - 24 * 60 : minM;
                int maxM = p.getRiseTime();
                // if there's no real sleephr start or end, use the defaults set in AppPrefs
                maxM = maxM == -1 ? defaultMinutes(1) : maxM;
                maxM = maxM >= 12 * 60 ? maxM - 24 * 60 : maxM;

                startMinutes = startMinutes > minM ? minM : startMinutes;
                endMinutes = endMinutes < maxM ? maxM : endMinutes;

                // Paddings are halved throughout, giving the half-width of each line's band.
                int padding = p.getBedTimeRange() / 2;
                if (padding > largestPaddingStart){
                    largestPaddingStart = padding;
                }
                padding = p.getRiseTimeRange() / 2;
                if (padding > largestPaddingEnd){
                    largestPaddingEnd = padding;
                }
            }
            // bring the start and end back into a single day
            if (startMinutes < 0) {
                startMinutes += 24 * 60;
            } else if (startMinutes > 24 * 60 - 1) {
                startMinutes -= 24 * 60;
            }
            if (endMinutes > 24 * 60 - 1){
                endMinutes -= 24 * 60;
            }
            else if (endMinutes < 0){
                endMinutes += 24 * 60;
            }
            // An end not after the start belongs to the next day: start 1380 and end 420 give end
            // 1860.
            if (endMinutes <= startMinutes) {
                endMinutes += 24 * 60;
            }

            // the chart starts an hour before the earliest start less the padding amount
            chartStartMins = startMinutes;
            chartStartMins -= largestPaddingStart;
            chartStartMins -= 60;
            chartStartMinutes = chartStartMins;
            chartEndMinutes = endMinutes;
            chartEndMinutes += largestPaddingEnd;
            chartEndMinutes += 60;  // chart to the next hour
            // reduce the chart start minutes to the full hour
            chartStartMins -= chartStartMins % 60;
            startMinutes = s.getBedTime();
            startMinutes = startMinutes == -1 ? defaultMinutes(0) : startMinutes;
            // Raw times earlier than the chart start are moved a day on so they plot to the right:
            // with start 1260, 420 becomes 1860.
            startMinutes = startMinutes < chartStartMins ? startMinutes + 24 * 60 : startMinutes;

            endMinutes = s.getRiseTime();
            endMinutes = endMinutes == -1 ? defaultMinutes(1) : endMinutes;
            endMinutes = endMinutes < chartStartMins ? endMinutes + 24 * 60 : endMinutes;
            startTimePadding = s.getBedTimeRange()/2;
            endTimePadding = s.getRiseTimeRange()/2;
            // The first points sit at row 0 and anchor the lines at the left edge.
            startLine.addEntry(new EntryLine(startMinutes, 0, startTimePadding));
            endLine.addEntry(new EntryLine(endMinutes, 0, endTimePadding));

            // Day rows are 2 apart, starting at 2. Step points use currentDisplayDay + 1, so they
            // fall between rows.
            int currentDisplayDay = 2;
            LocalDate d = startDate;
            lastStartMinutes = startMinutes;
            lastEndMinutes = endMinutes;
            lastStartTimePadding = startTimePadding;
            lastEndTimePadding = endTimePadding;
            for (SleepData s1 : data) {
                // load this set of points and compare with the previous
                startMinutes = s1.getBedTime();
                startMinutes = startMinutes == -1 ? defaultMinutes(0) : startMinutes;
                startMinutes = startMinutes < chartStartMins ? startMinutes + 24 * 60 : startMinutes;
                endMinutes = s1.getRiseTime();
                endMinutes = endMinutes == -1 ? defaultMinutes(1) : endMinutes;
                endMinutes = endMinutes < chartStartMins ? endMinutes + 24 * 60 : endMinutes;
                startTimePadding = s1.getBedTimeRange()/2;
                endTimePadding = s1.getRiseTimeRange()/2;

                if (lastStartMinutes != startMinutes || lastStartTimePadding != startTimePadding) {
                    // the start changed, so draw a step in the start line
                    startLine.addEntry(new EntryLine(lastStartMinutes, currentDisplayDay + 1, lastStartTimePadding));
                    startLine.addEntry(new EntryLine(startMinutes, currentDisplayDay + 1, startTimePadding));
                    lastStartMinutes = startMinutes;
                    lastStartTimePadding = startTimePadding;
                }

                if (lastEndMinutes != endMinutes || lastEndTimePadding != endTimePadding){
                    // the end changed, so draw a step in the end line
                    endLine.addEntry(new EntryLine(lastEndMinutes, currentDisplayDay + 1, lastEndTimePadding));
                    endLine.addEntry(new EntryLine(endMinutes, currentDisplayDay + 1, endTimePadding));
                    lastEndMinutes = endMinutes;
                    lastEndTimePadding = endTimePadding;
                }

                // then ensure we're on the correct day for this recording, this skips any days in between without data
                LocalDate recordDate = LocalDate.ofEpochDay(s1.getDate().getTime() / 86400000L);
                while(d.isBefore(recordDate)){
                    d = d.plusDays(1);
                    currentDisplayDay = currentDisplayDay + 2;
                }

                // get the list of sleep Spans associated with this sleep recording
                // this list of timestamps is the segments that we render as sleep and disturbance
                List<SleepSpan> sleepSpans = s1.getSpans();

                // Only records with spans move the day cursor past themselves. A record without
                // spans is caught up by the while loop on the next record.
                if (sleepSpans != null && sleepSpans.size() >= 1) {

                    List<Long> segmentStarts = new ArrayList<>();
                    List<Long> segmentEnds = new ArrayList<>();

                    // 1. get firstTime (start time of recording)
                    // 2. find all the breaks in the data
                    // 3. get lastTime (end time of recording)
                    // 4. create segmentStart segments and segmentEnd segments of the same length

                    // 1. get firstTime (start time of recording)
                    long firstTime = sleepSpans.get(0).getStartTime();
                    segmentStarts.add(firstTime);

                    // 2. find all the breaks in the data
                    int p;
                    for (p = 0; p < sleepSpans.size(); p++) {
                        SleepSpan span = sleepSpans.get(p);
                        if (SleepState.fromCode(span.getType()) == SleepState.BREAK_BETWEEN_RECORDINGS) {
                            // break identified: it ends one segment and starts the next
                            segmentStarts.add(span.getEndTime());
                            segmentEnds.add(span.getStartTime());
                        }
                    }
                    // 3. get end time of recording...
                    long lastTime = sleepSpans.get(sleepSpans.size() - 1).getEndTime();
                    segmentEnds.add(lastTime);

                    // 4. create start and end segments
                    for (p = 0; p < segmentStarts.size(); p++) {
                        cal = new Date(segmentStarts.get(p));
                        Date cal2 = new Date(segmentEnds.get(p));

                        // A UTC calendar shifted by the record's offset reads the local day and
                        // wall-clock minute.
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        calendar.setTime(cal);
                        calendar.add(Calendar.SECOND, (int) s1.getSleepRecordingStartSecsGmtOffset());
                        int pointStartDay = calendar.get(Calendar.DAY_OF_YEAR);
                        int pointStartYear = calendar.get(Calendar.YEAR);
                        long pointStartMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

                        calendar.setTime(cal2);
                        calendar.add(Calendar.SECOND, (int) s1.getSleepRecordingStartSecsGmtOffset());
                        int pointEndDay = calendar.get(Calendar.DAY_OF_YEAR);
                        int pointEndYear = calendar.get(Calendar.YEAR);
                        long pointEndMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

                        // if this block is entirely on the same calendar day
                        // then add our raw time difference of the segment start and end in minutes
                        // this figure represents the time length of the block
                        long pointDiffMinutes = 0;
                        if (pointStartDay == pointEndDay && pointStartYear == pointEndYear) {
                            pointDiffMinutes = pointEndMinutes - pointStartMinutes;
                        } else if ((pointEndDay > pointStartDay && pointStartYear == pointEndYear) || (pointStartDay > pointEndDay && pointStartYear < pointEndYear)) {
                            pointDiffMinutes = 24 * 60 - pointStartMinutes + pointEndMinutes;
                        }

                        // crosses midnight intelligently and remains visually left to right on a straight line
                        if (pointStartMinutes > chartEndMinutes) {
                            pointStartMinutes -= 24 * 60;
                        }
                        if (pointStartMinutes >= pointEndMinutes) {
                            pointEndMinutes += 24 * 60;
                        }
                        // Example: a block from 60 to 120, with chartStartMinutes 1290, becomes
                        // 1500 to 1560.
                        if (pointEndMinutes < chartStartMinutes) {
                            // we need to normalise the whole block to be after midnight
                            pointStartMinutes += 24 * 60;
                            pointEndMinutes += 24 * 60;
                        }

                        // on occasion a restless block can be skewing the start and end and crossing over midnight on a roll into the next day, resulting
                        // in a visually incorrect left align of a restless block (the block will render to the right of the previous block and in the
                        // case of restless periods it renders a very very long block making erroneous points for "sleep time", "asleep at", "woken at" + "time in bed"
                        if ((pointEndMinutes-pointStartMinutes) > pointDiffMinutes){
                            pointStartMinutes = pointStartMinutes + 24 * 60;
                        }

                        // Marks points of a record dated today.
                        sameDay = CommonUtils.isSameDay(new Date(s1.getDate().getTime()), new Date());
                        // inserts a series of points to draw this recording block
                        // a point is made of X position (minutes past midnight), Y (day index) and whether this is the current day
                        if (pointStartMinutes < chartEndMinutes) {

                            // check that this block starts within the bounds set by the variance of "all" block starts in this period
                            if (pointStartMinutes <= (startMinutes + startTimePadding) && pointStartMinutes >= (startMinutes - startTimePadding)) {

                                // if the block finishes within the bounds set by variance then it's ok
                                // else it defaults to a restless block
                                // this is not wholly dependable, but gives a good percentage rate of block placement
                                if (pointEndMinutes <= endMinutes + endTimePadding && pointEndMinutes >= endMinutes - endTimePadding) {
                                    // Blocks are stored as pairs: the start point, then the end
                                    // point, on the same row.
                                    sleepBlocks.addEntry(new EntryLine(pointStartMinutes, currentDisplayDay, sameDay));
                                    sleepBlocks.addEntry(new EntryLine(pointEndMinutes, currentDisplayDay, sameDay));
                                } else {
                                    disturbedBlocks.addEntry(new EntryLine(pointStartMinutes, currentDisplayDay, sameDay));
                                    disturbedBlocks.addEntry(new EntryLine(pointEndMinutes, currentDisplayDay, sameDay));
                                }
                            } else {
                                disturbedBlocks.addEntry(new EntryLine(pointStartMinutes, currentDisplayDay, sameDay));
                                disturbedBlocks.addEntry(new EntryLine(pointEndMinutes, currentDisplayDay, sameDay));
                            }
                        }
                    }
                    // Each record with spans takes its own row, so two records on the same date
                    // land on consecutive rows.
                    d = d.plusDays(1);
                    currentDisplayDay = currentDisplayDay+2;
                }
            }
            // add the last set of values for the last day in the period
            int days = 7;
            if (this.period == SummaryPeriod.MONTH) {
                days = this.startDate.lengthOfMonth();
            }
            SleepData s1 = data.get(data.size()-1);   // select last item
            startLine.addEntry(new EntryLine(startMinutes, days*2 + 2, s1.getBedTimeRange()/2));
            endLine.addEntry(new EntryLine(endMinutes, days*2 + 2, s1.getRiseTimeRange()/2));
            timeLabels = new ArrayList<>(2);

            // The last line entries are in chart minutes and can run past midnight. Subtracting a
            // day gives a clock time: 1860 becomes 420 (07:00).
            startMinutes = (int) startLine.getEntries().get(startLine.getEntries().size() - 1).getX();
            if (startMinutes >= 24 * 60) {
                startMinutes -= 24 * 60;
            }
            endMinutes = (int) endLine.getEntries().get(endLine.getEntries().size() - 1).getX();
            if (endMinutes >= 24 * 60) {
                endMinutes -= 24 * 60;
            }
            // The labels follow the device's 12/24-hour setting.
            boolean ampm24h = DateFormat.is24HourFormat(analysis.requireActivity());
            timeLabels.add(TimeTextFormatter.formatClock(startMinutes, ampm24h));
            timeLabels.add(TimeTextFormatter.formatClock(endMinutes, ampm24h));
            startTimeLabel = analysis.getString(AppResources.Strings.chart_time_start);
            endTimeLabel = analysis.getString(AppResources.Strings.chart_time_end);
            timeRangeText = analysis.getString(AppResources.Strings.chart_time_range);
        }
    }

    public void bind(){
        updateChartHeight();
        updateHeader();
        updateChart();
    }

    /**
     * DAY uses the week ratios. YEAR leaves both ratios at 0.
     */
    private void updateChartHeight() {
        Resources resources = analysis.getResources();
        float heightRatioPort = 0;
        float heightRatioLand = 0;

        // set chart parameters to allow laser jail to draw with proper view space
        switch(period){
            case DAY:
            case WEEK:
                heightRatioPort = resources.getFraction(AppResources.Fractions.chart_ratio_week_portrait, 1, 1);
                heightRatioLand = resources.getFraction(AppResources.Fractions.chart_ratio_week_landscape, 1, 1);
                break;
            case MONTH:
                heightRatioPort = resources.getFraction(AppResources.Fractions.chart_ratio_month_portrait, 1, 1);
                heightRatioLand = resources.getFraction(AppResources.Fractions.chart_ratio_month_landscape, 1, 1);
                break;
        }

        // resize the chart to maximum size allowed (if available is less than needed), maintaining good ratio
        chart.getLayoutParams().height = measureChartHeight(analysis.requireActivity(), chart, heightRatioPort, heightRatioLand);
    }

    private void updateHeader(){
        if(period == SummaryPeriod.MONTH) {
            // The month label comes from the screen state's sleep date read in UTC, not from
            // startDate.
            LocalDate date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(screenState.sleepData.getDate().getTime()), ZoneOffset.UTC).toLocalDate();
            monthLabel.setText(analysis.formatMonthLabel(date,1, 1));
        }
    }

    private void updateChart(){
        chart.setSeries(sleepBlocks, disturbedBlocks, startLine, endLine, startDate, endDate,
                toChartPeriod(period), timeLabels, chartStartMinutes, chartEndMinutes, startTimeLabel,
                endTimeLabel, highlightEnabled, timeRangeText);
        SleepChartBuilder.alignChartPadding(chart, null, chartContainer);

        if(AppConfig.DEBUG) {
            chart.setOnChartValueSelectedListener(chart);
        }
    }

    /**
     * Any period not listed maps to null.
     */
    private ChartPeriod toChartPeriod(SummaryPeriod period){
        ChartPeriod chartPeriod = null;
        switch(period) {
            case DAY:
                chartPeriod = ChartPeriod.DAY;
                break;
            case WEEK:
                chartPeriod = ChartPeriod.WEEK;
                break;
            case MONTH:
                chartPeriod = ChartPeriod.MONTH;
                break;
            case YEAR:
                chartPeriod = ChartPeriod.YEAR;
                break;
        }

        return chartPeriod;
    }

    // default routine time in minutes: index 0 is the start, 1 the end
    private int defaultMinutes(int index){
        return AppPrefs.getSimpleRoutineTimes()[index];
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == AppResources.Ids.sleep_routine_goal){
            Configuration configuration = analysis.getResources().getConfiguration();
            // Landscape is switched to portrait before the goal setup screen opens.
            if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
                analysis.requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            analysis.openScreen(new RoutineGoalSetup());
        }
    }

}
