/*
 * Builds per-slot chart data for one week, month or year from the database and binds it to a
 * stacked sleep-stage bar chart and two line charts, each with a long-press highlight. The
 * constructor binds the views, then runs loadData once. bind() sets the chart heights and binds
 * the stored data again without calling loadData. Week and month read per-night SleepData rows and
 * fill days that have no record with blank entries. Year reads monthly SleepBucket averages and
 * pads the months before the first bucket. The highlight classes receive this holder so they can
 * read its public label lists.
 */
package com.telnonex.applications.serenity.screens.analysis.views;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.chart.SleepChartBuilder;
import com.telnonex.applications.serenity.screens.analysis.AnalysisAdapter;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.screens.analysis.views.annotations.MonthBioHighlight;
import com.telnonex.applications.serenity.screens.analysis.views.annotations.WeekBioHighlight;
import com.telnonex.applications.serenity.screens.analysis.views.annotations.WeekSleepHighlight;
import com.telnonex.applications.serenity.screens.analysis.views.annotations.YearBioAltHighlight;
import com.telnonex.applications.serenity.screens.analysis.views.annotations.YearBioHighlight;
import com.telnonex.applications.serenity.screens.analysis.views.annotations.YearSleepHighlight;
import com.telnonex.applications.serenity.widgets.holder.ChartLayoutHelper;
import com.telnonex.chart.EntryLine;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.data.BarEntryCollector;
import com.telnonex.chart.data.EntryStatistics;
import com.telnonex.chart.graphs.SimpleBar;
import com.telnonex.chart.graphs.SimpleLine;
import com.telnonex.chart.sleep.ChartPeriod;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.SleepBucket;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;
import com.telnonex.support.Logger;
import com.telnonex.support.TimeTextFormatter;
import com.github.mikephil.charting.data.BarEntry;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the sleep-stage bar chart, the top line chart (heart rate) and the bottom line chart
 * (breathing rate) for one week, month or year. The data is built once in the constructor and
 * bound again on every bind(). Each x position is one slot: a day for week and month, a month
 * for year. The label lists line up with those slots.
 */
public class AnalysisChartsHolder extends ChartLayoutHelper implements View.OnClickListener {

    /**
     * Stacked bar entries, one for each slot that has data, in the order deep, light, REM, awake.
     */
    private com.telnonex.chart.data.BarEntryCollector barValues;
    /**
     * Points of the goal-duration step line drawn over the bars, in seconds. Only the week and
     * month path fills it.
     */
    private com.telnonex.chart.data.EntryStatistics durationLines;

    /**
     * Heart-rate points for the top line chart, with the slot index as x.
     */
    private com.telnonex.chart.data.EntryStatistics primaryLines;
    /**
     * Breathing-rate points for the bottom line chart, with the slot index as x.
     */
    private com.telnonex.chart.data.EntryStatistics secondaryLines;

    public SimpleBar chartBar;
    public SimpleLine chartLineTop;
    public SimpleLine chartLineBottom;
    public View barFooter;
    public View lineFooter;
    
    /**
     * Full weekday name, a line break, then abbreviated month, day and year. Used for each day
     * slot in dates.
     */
    private DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("EEEE\nMMM dd, yyyy");
    /**
     * Abbreviated month and year on two lines, used for year slots.
     */
    private DateTimeFormatter monthFormat = DateTimeFormatter.ofPattern("MMM\nyyyy");

    /**
     * Lets enableInteraction post its refresh on its first call only.
     */
    private boolean firstLoad = true;
    /**
     * Formatted total sleep for each slot, empty for padded slots.
     */
    public ArrayList<String> labels = new ArrayList<>();
    public ArrayList<String> dates = new ArrayList<>();

    /**
     * The record's source value for each day slot, 0 for padded days. The year path adds nothing
     * here, so the list stays empty for YEAR.
     */
    public ArrayList<Long> epochTimes = new ArrayList<>();
    /**
     * Resting heart-rate text for each slot, or the no-value string when the rate is 0.
     */
    public ArrayList<String> topLabels = new ArrayList<>();
    public ArrayList<String> bottomLabels = new ArrayList<>();

    private Logger log = Logger.forClass(getClass());
    public SummaryPeriod period;

    private SleepAnalysis analysis;
    private LocalDate startDate;
    private LocalDate endDate;

    private boolean hideCharts;
    /**
     * Height factor passed to measureChartHeight. It is copied from analysis.fraction once, at
     * construction.
     */
    private float baseHeight;

    /**
     * Views are bound before loadData, so hideCharts takes effect at once. No data reaches the
     * charts until bind() runs.
     */
    public AnalysisChartsHolder(View view, SummaryPeriod period, SleepAnalysis analysis, LocalDate startDate, LocalDate endDate, boolean hideCharts) {
        super(view);

        this.period = period;
        this.analysis = analysis;
        this.startDate = startDate;
        this.endDate = endDate;
        this.hideCharts = hideCharts;
        baseHeight = analysis.fraction;
        bindViews(view);
        loadData();
    }

    /**
     * Heights are set first, so the charts receive their data at the new size.
     */
    public void bind() {
        updateChartHeights();
        bindCharts();
    }

    private void bindViews(View view) {
        chartBar = (SimpleBar) view.findViewById(AppResources.Ids.barChart);
        chartLineTop = (SimpleLine) view.findViewById(AppResources.Ids.topLineChart);
        chartLineBottom = (SimpleLine) view.findViewById(AppResources.Ids.bottomLineChart);
        barFooter = view.findViewById(AppResources.Ids.barChartFooter);
        lineFooter = view.findViewById(AppResources.Ids.lineChartFooter);

        // This holder always hides the optional summary row.
        view.findViewById(AppResources.Ids.summaryOptionalRow).setVisibility(View.GONE);

        // INVISIBLE keeps the charts' layout space. runFirstAnimation makes them visible again.
        if (hideCharts) {
            chartBar.setVisibility(View.INVISIBLE);
            chartLineTop.setVisibility(View.INVISIBLE);
            chartLineBottom.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The first call posts notifyItemChanged(0) to a Handler on the calling thread's looper, so
     * the refresh runs after the current work. Later calls do nothing.
     */
    public void enableInteraction(AnalysisAdapter adapter) {
        if (firstLoad) {
            firstLoad = false;

            final AnalysisAdapter final_adapter = adapter;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    final_adapter.notifyItemChanged(0);
                }
            });
        }
    }

    /**
     * Each chart is null-checked, so this can be called even if a view lookup returned null.
     */
    public void stopAnimation() {
        if (chartBar != null) {
            chartBar.resetAnimation();
        }
        if (chartLineTop != null) {
            chartLineTop.resetAnimation();
        }
        if (chartLineBottom != null) {
            chartLineBottom.resetAnimation();
        }
    }

    /**
     * Turns off the chart defaults and shows all three charts, undoing the INVISIBLE state set
     * when hideCharts is true.
     */
    public void runFirstAnimation() {
        if (chartBar != null) {
            chartBar.disableChartDefaults();
            chartBar.setVisibility(View.VISIBLE);
        }
        if (chartLineTop != null) {
            chartLineTop.disableChartDefaults();
            chartLineTop.setVisibility(View.VISIBLE);
        }
        if (chartLineBottom != null) {
            chartLineBottom.disableChartDefaults();
            chartLineBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Heights come from the analysis's height factor. bind() runs this before binding the
     * charts.
     */
    private void updateChartHeights() {
        // The height is written into each chart's existing layout params rather than passed
        // through setLayoutParams.
        chartBar.getLayoutParams().height = measureChartHeight(analysis.getHostActivity(), chartBar, baseHeight);
        chartLineTop.getLayoutParams().height = measureChartHeight(analysis.getHostActivity(), chartLineTop, baseHeight);
        chartLineBottom.getLayoutParams().height = measureChartHeight(analysis.getHostActivity(), chartLineBottom, baseHeight);
    }

    @Override
    public void onClick(View view) {
        // Ids fall into three groups: summary openers, month openers, and everything else, which
        // goes back to analysis.onClick.
        final int id = view.getId();

        if (id == AppResources.Ids.openSummaryBar || id == AppResources.Ids.openSummaryTopLine || id == AppResources.Ids.openSummaryBottomLine) {   // open selected week/month

            // A week sets showWeek and a month sets showMonth. A year period sets neither flag but
            // still opens the summary screen.
            com.telnonex.analytics.Analytics.trackActivity(analysis.getString(AppResources.Strings.analyticsOpenSummary));
            if (period == SummaryPeriod.WEEK) {
                analysis.showWeek = true;
            } else {
                if (period == SummaryPeriod.MONTH) {
                    analysis.showMonth = true;
                }
            }

            // The screen's own argument bundle is changed in place and passed to a new
            // SleepAnalysis, with the selected timestamp and a pop count one higher than this
            // screen's. Without arguments nothing opens, though the analytics event and flag have
            // already been recorded.
            if (analysis.getArguments() != null) {
                Bundle bundle = analysis.getArguments();
                bundle.putLong("show_summary", analysis.timestamp);
                bundle.putInt("num_to_pop_off_frag_stack", analysis.numToPopOffStack + 1);
                analysis.suppressStop = true;
                analysis.summaryIndex = analysis.summaryPosition;
                analysis.openScreenWithArgs(new SleepAnalysis(), bundle);
            }
        }
        else if (id == AppResources.Ids.openMonthBar || id == AppResources.Ids.openMonthTopLine || id == AppResources.Ids.openMonthBottomLine) {   // open selected month
            com.telnonex.analytics.Analytics.trackActivity(analysis.getString(AppResources.Strings.analyticsOpenMonth));
            analysis.showYear = true;

            if (analysis.getArguments() != null) {
                Bundle bundle = analysis.getArguments();
                // Same hand-off as above, but keyed by selectedDateKey under show_month, and
                // showYear is set whatever the period.
                bundle.putString("show_month", analysis.selectedDateKey);
                bundle.putInt("num_to_pop_off_frag_stack", analysis.numToPopOffStack + 1);
                analysis.suppressStop = true;
                analysis.summaryIndex = analysis.summaryPosition;
                analysis.openScreenWithArgs(new SleepAnalysis(), bundle);
            }
        }
        else {
            // Any other clicked id is handled by the screen itself.
            analysis.onClick(view);
        }
    }

    /**
     * Every collection is replaced, so a repeated call rebuilds everything instead of appending.
     */
    private void loadData() {
        barValues = new BarEntryCollector();
        durationLines = new EntryStatistics();

        primaryLines = new EntryStatistics();
        secondaryLines = new EntryStatistics();

        LocalDate sd = startDate;
        labels = new ArrayList<>();
        dates = new ArrayList<>();

        epochTimes = new ArrayList<>();
        topLabels = new ArrayList<>();
        bottomLabels = new ArrayList<>();

        // Week and month build one slot per calendar day; year builds one slot per month.
        if (period != SummaryPeriod.YEAR) {
            final int calendarDays;

            // calendarDays is the index of the last slot: 6 for a week, and one less than the
            // month's length for a month, e.g. 29 for a 30-day month. Any other period gets -1,
            // which no slot index can equal.
            if (period == SummaryPeriod.WEEK) {
                calendarDays = 6;
            }
            else if (period == SummaryPeriod.MONTH) {
                calendarDays = sd.lengthOfMonth() -1;
            }
            else {
                calendarDays = -1;
            }

            // Epoch day times 86,400,000 ms gives midnight UTC of that day, e.g. epoch day 2
            // becomes 172,800,000 ms.
            Date sds = new Date(startDate.getLong(ChronoField.EPOCH_DAY) * 86400000);
            Date eds = new Date(endDate.getLong(ChronoField.EPOCH_DAY) * 86400000);

            int day = 0;
            int last_duration = -1;
            int duration = -1;
            // The gap padding below relies on the records arriving in ascending start-time order.
            List<SleepData> dataList = FSPDatabase.getInstance().getDistinctSleepDataBetween(sds, eds);
            for(final SleepData sleepData : dataList) {

                // The start time is divided by 1000 before conversion, so it is read as
                // milliseconds.
                LocalDate date = CommonUtils.toLocalDate2(sleepData.getStartTime()/1000);

                // Goal minutes become seconds, e.g. 480 minutes gives 28,800.
                duration = sleepData.getGoalSleepMinutes() * 60;

                // day is still 0 only for the first record, so the goal line starts at x 0 with
                // that record's goal, even if the record lands on a later slot.
                if (day == 0 && duration != -1) {
                    durationLines.addEntry(new EntryLine(0, duration));
                }

                // Each calendar day between the last filled slot and this record's date gets an
                // empty slot, which keeps the slot index equal to the number of days since
                // startDate.
                while (sd.isBefore(date)) {
                    labels.add("");
                    dates.add("");
                    epochTimes.add(0l);
                    topLabels.add("");
                    bottomLabels.add("");
                    sd = sd.plusDays(1);
                    day ++;
                }

                // E.g. a goal of 480 minutes followed by 420 at slot 3 adds (3, 28800) and (3,
                // 25200), two points at the same x.
                if (last_duration != -1 && last_duration != duration) {    // add a vertical line if durations differ between bars
                    float v = day;
                    durationLines.addEntry(new EntryLine(v, last_duration));
                    durationLines.addEntry(new EntryLine(v, duration));
                }

                int rhr = (int) sleepData.getHrResting();
                float br;

                // Standard builds keep one decimal of the breathing rate. Custom builds cast to
                // int, which drops the fraction, e.g. 14.7 becomes 14.
                if (ConfigManager.isNotCustomBuild()) {
                    br = AppUtils.roundToTenth((float) sleepData.getRrAvg());
                }
                else {
                    br = (int) sleepData.getRrAvg();
                }

                // The bar's x is the slot index; the four stack values come straight from the
                // record's stage totals.
                barValues.addEntry(new BarEntry((float) day, new float[]{sleepData.getDeepTotal(), sleepData.getLightTotal(), sleepData.getRemTotal(), sleepData.getAwakeTotal()}));

                primaryLines.addEntry(new EntryLine((float) day, (float) rhr));
                secondaryLines.addEntry(new EntryLine((float) day, br));

                labels.add(TimeTextFormatter.formatHoursMinutes(sleepData.getSleepTotal()));
                dates.add(date.format(dayFormat));
                epochTimes.add(sleepData.getSource());
                // A zero heart rate is still plotted as 0 above, but its label shows the no-value
                // string.
                if (rhr > 0) {
                    topLabels.add(Integer.toString(rhr));
                }
                else if (rhr == 0) {
                    topLabels.add(analysis.getString(AppResources.Strings.noValue));
                }

                if (br > 0) {
                    bottomLabels.add(ConfigManager.isNotCustomBuild() ? Float.toString(br) : Integer.toString((int) br));
                }
                else if (br == 0) {
                    bottomLabels.add(analysis.getString(AppResources.Strings.noValue));
                }

                // The next expected day is the day after this record, so the padding loop fills
                // only real gaps.
                sd = date.plusDays(1);

                last_duration = duration;

                day ++;
            }

            // add padding to end of list
            while (sd.isBefore(endDate)) {
                // isBefore excludes endDate itself, so padding stops at the day before endDate.
                labels.add("");
                dates.add("");
                epochTimes.add(0l);
                topLabels.add("");
                bottomLabels.add("");
                sd = sd.plusDays(1);
                day ++;
            }

            // add trailing line
            int d = day -1;
            // d is the last slot index. The closing goal point is added only when the slots reach
            // the period's last index, e.g. 6 for a week, so the step line reaches the right edge.
            if (d == calendarDays) {
                if (duration != -1) {
                    durationLines.addEntry(new EntryLine((float) d, duration));
                }
            }
        }
        else {
            // Year slots are months; each bucket holds one month's averages.
            int year = startDate.getYear();

            List<SleepBucket> summaries = null;

            try {
                summaries = FSPDatabase.getInstance().querySleepBuckets(year);
            }
            catch(Exception _ex) {
                // a failed query leaves the year chart empty
            }

            if (summaries != null && summaries.size() > 0) {

                LocalDate ld = startDate;

                // start at January
                if (ld.getMonthValue() != 1) {
                    ld = ld.minusMonths(ld.getMonthValue() - 1);
                }

                // fill leading months without data with empty entries
                int startDay = Integer.parseInt(summaries.get(0).getStartDay());
                int day = 0;
                // Start days are compared as numbers of the form year*10000 + month*100 + day. A
                // first bucket starting on the first of January needs no padding.
                if (startDay != (year * 10000) + 101) {
                    // E.g. for year Y with a first bucket starting at Y*10000+401, i takes 1, 2
                    // and 3 (101, 201 and 301 are below 401). Three empty months are added and the
                    // bucket lands at slot 3.
                    for(int i=1; (i * 100) + 1 + year * 10000 < Integer.parseInt(summaries.get(0).getStartDay()); i++) {
                        labels.add("");
                        dates.add("");
                        topLabels.add("");
                        bottomLabels.add("");
                        ld = ld.plusMonths(1);
                        day ++;
                    }
                }

                for(int i=0;i<summaries.size();i++) {
                    SleepBucket ms = summaries.get(i);
                    // A month whose average total sleep is 0 or less gets an empty slot with no
                    // bar and no line point.
                    int duration = ms.getTotalSleepSecsAvg();

                    if (duration > 0) {
                        int rhr = (int) ms.getHrAvg();

                        float br;

                        if (ConfigManager.isNotCustomBuild()) {  // round average breathing rate to the nearest 0.1
                            br = AppUtils.roundToTenth(ms.getRrAvg());
                        } else {  // round average breathing rate to the nearest whole number
                            br = (int) ms.getRrAvg();
                        }

                        barValues.addEntry(new BarEntry((float) day, new float[]{ms.getDeepSleepSecsAvg(), ms.getLightSleepSecsAvg(), ms.getRemSleepSecsAvg(), ms.getTotalAwakeSecsAvg()}));

                        // Unlike week and month, a zero heart rate or breathing rate adds no line
                        // point here, so the line skips that month while its label still shows the
                        // no-value string.
                        if (rhr != 0) {
                            primaryLines.addEntry(new EntryLine((float) day, (float) rhr));
                        }

                        if (br != 0) {
                            secondaryLines.addEntry(new EntryLine((float) day, br));
                        }

                        labels.add(TimeTextFormatter.formatHoursMinutes(duration));
                        dates.add(ld.format(monthFormat));

                        if (rhr > 0) {
                            topLabels.add(Integer.toString(rhr));
                        } else if (rhr == 0) {
                            topLabels.add(analysis.getString(AppResources.Strings.noValue));
                        }

                        if (br > 0) {
                            bottomLabels.add(ConfigManager.isNotCustomBuild() ? Float.toString(br) : Integer.toString((int) br));
                        } else if (br == 0) {
                            bottomLabels.add(analysis.getString(AppResources.Strings.noValue));
                        }
                    }
                    else {
                        labels.add("");
                        dates.add("");
                        topLabels.add("");
                        bottomLabels.add("");
                    }

                    // Month and slot advance once per bucket, so each bucket after the first is
                    // placed in the month after the previous one.
                    ld = ld.plusMonths(1);
                    day ++;
                }
            }
        }

    }

    /**
     * Maps each summary period to the chart period of the same name; any other constant yields
     * null.
     */
    public ChartPeriod toChartPeriod(SummaryPeriod target) {
        switch (target) {
            case DAY:
                return ChartPeriod.DAY;
            case WEEK:
                return ChartPeriod.WEEK;
            case MONTH:
                return ChartPeriod.MONTH;
            case YEAR:
                return ChartPeriod.YEAR;
            default:
                return null;
        }
    }

    /**
     * All three charts get the same start date, end date and chart period.
     */
    private void bindCharts() {
        final ChartPeriod cp = toChartPeriod(period);
        chartBar.bindData(barValues, durationLines, startDate, endDate, cp);
        chartLineTop.bindData(primaryLines, startDate, endDate, cp, false);
        chartLineBottom.bindData(secondaryLines, startDate, endDate, cp, true);

        // The bar chart and top line are padded against their footers; the bottom line is padded
        // against no footer.
        SleepChartBuilder.alignChartPadding(chartBar, null, barFooter);
        SleepChartBuilder.alignChartPadding(chartLineTop, null, lineFooter);
        SleepChartBuilder.alignChartPadding(chartLineBottom, null, null);

        // Year charts use the year highlight classes. Week and month share one set, in which the
        // top line uses the month class. New listeners replace the old ones on every bind.
        if (period == SummaryPeriod.YEAR) {
            YearSleepHighlight barHighlight = new YearSleepHighlight(itemView, analysis, this);
            LongPressTouchListener touchListener = new LongPressTouchListener(analysis.getHostActivity(), barHighlight);
            chartBar.setOnTouchListener(touchListener);

            YearBioAltHighlight primaryHighlight = new YearBioAltHighlight(itemView, analysis, this);
            LongPressTouchListener ptouchListener = new LongPressTouchListener(analysis.getHostActivity(), primaryHighlight);
            chartLineTop.setOnTouchListener(ptouchListener);

            YearBioHighlight secondaryHighlight = new YearBioHighlight(itemView, analysis, this);
            LongPressTouchListener stouchListener = new LongPressTouchListener(analysis.getHostActivity(), secondaryHighlight);
            chartLineBottom.setOnTouchListener(stouchListener);
        }
        else {
            WeekSleepHighlight barHighlight = new WeekSleepHighlight(itemView, analysis, this);
            LongPressTouchListener touchListener = new LongPressTouchListener(analysis.getHostActivity(), barHighlight);
            chartBar.setOnTouchListener(touchListener);

            MonthBioHighlight primaryHighlight = new MonthBioHighlight(itemView, analysis, this);
            LongPressTouchListener ptouchListener = new LongPressTouchListener(analysis.getHostActivity(), primaryHighlight);
            chartLineTop.setOnTouchListener(ptouchListener);

            WeekBioHighlight secondaryHighlight = new WeekBioHighlight(itemView, analysis, this);
            LongPressTouchListener stouchListener = new LongPressTouchListener(analysis.getHostActivity(), secondaryHighlight);
            chartLineBottom.setOnTouchListener(stouchListener);
        }

    }
}
