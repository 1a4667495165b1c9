/*
 * Feeds a RecyclerView with the sections of a sleep analysis screen. Each entry of the items list
 * picks a view type: a CategorizedItem becomes a detail row (type 1), and an Integer is itself the
 * type code, so the list order fixes the section order. The constructor reads the period, sleep
 * data and date ranges from the analysis once. onCreateViewHolder inflates a layout for each type
 * and passes these values to the holder, and onBindViewHolder casts the holder by its type and
 * calls its bind method. The DAY period uses its own chart holder and layouts, and week and month
 * periods share others.
 */
package com.telnonex.applications.serenity.screens.analysis;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.actrack.QIconCache;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.screens.analysis.charts.ChartLayout;
import com.telnonex.applications.serenity.screens.analysis.charts.ScreenMetrics;
import com.telnonex.applications.serenity.screens.analysis.charts.SleepChartData;
import com.telnonex.applications.serenity.screens.analysis.views.AnalysisChartsHolder;
import com.telnonex.applications.serenity.screens.analysis.views.AnalysisChartsView;
import com.telnonex.applications.serenity.screens.analysis.views.AnalysisPagerHolder;
import com.telnonex.applications.serenity.screens.analysis.views.CoachingHolder;
import com.telnonex.applications.serenity.screens.analysis.views.DebriefHolder;
import com.telnonex.applications.serenity.screens.analysis.views.SleepActionHolder;
import com.telnonex.applications.serenity.screens.analysis.views.SleepCalendarHolder;
import com.telnonex.applications.serenity.screens.analysis.views.SleepChartHolder;
import com.telnonex.applications.serenity.screens.analysis.views.SleepMetricsViewHolder;
import com.telnonex.applications.serenity.screens.analysis.views.SleepScoreHolder;
import com.telnonex.applications.serenity.widgets.holder.ActionHolder;
import com.telnonex.applications.serenity.widgets.holder.CategorizedItem;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SleepSlot;
import com.telnonex.smartbed.flan.dao.SleepSpan;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

public class AnalysisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. An Integer entry in items equal to one of these, or to 2, 5, 6, 8 or 9,
     * selects that section. The codes 2, 5, 6, 8 and 9 are written as literals in the switches.
     */
    static final int CHARTS = 0;
    static final int DEBRIEF = 7;
    static final int details = 1;
    static final int METRICS = 3;
    static final int rangeChart = 4;
    /**
     * Reset and recomputed on every onCreateViewHolder call, so it reflects the state as of the
     * most recent holder creation.
     */
    public boolean isToday;
    private final QIconCache<ImageView> imageCache;
    private boolean firstHolderBound;
    /**
     * Set by the constructor. In onBindViewHolder it turns on chart interaction for every bound
     * CHARTS holder, not only the first one.
     */
    private boolean interactive;
    private ArrayList<Object> items;
    private SleepAnalysis analysis;
    /**
     * Passed only to the day charts holder, together with dataSource and range, which supply its
     * width and margins at bind time.
     */
    private SleepChartData bandHelper;
    private ScreenMetrics dataSource;
    public int slotCount;
    public String title;
    private ChartLayout range;
    public LocalDate startDate;
    public LocalDate endDate;
    public LocalDate monthStart;
    public LocalDate monthEnd;
    public SleepData sleepData;
    public SleepData baselineSleepData;
    public SummaryPeriod period;
    public Long timestamp;

    /**
     * Keeps the same list object as analysis.items, so entries the analysis adds later are seen
     * here once the adapter is notified. The other fields are read once and do not follow later
     * changes to the analysis.
     */
    public AnalysisAdapter(SleepAnalysis analysis, SleepChartData bandHelper, ScreenMetrics dataSource, ChartLayout range, QIconCache<ImageView> imageCache, boolean interactive) {
        this.items = analysis.items;
        this.analysis = analysis;
        this.period = analysis.period;
        this.dataSource = dataSource;
        this.range = range;
        this.bandHelper = bandHelper;
        this.imageCache = imageCache;
        this.sleepData = analysis.currentSleep;
        this.baselineSleepData = analysis.compareSleep;
        this.timestamp = analysis.pairKey;
        this.slotCount = analysis.intervalCount;
        this.title = analysis.rangeTitle;
        this.startDate = analysis.startDate;
        this.endDate = analysis.endDate;
        this.monthStart = analysis.compareStart;
        this.monthEnd = analysis.compareEnd;
        this.interactive = interactive;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An Integer entry must match a case in both switches. Otherwise onCreateViewHolder falls
        // to its default, and onBindViewHolder binds nothing for it.
        Object item = items.get(position);
        if (item instanceof CategorizedItem) {
            return 1;
        } else if (item instanceof Integer) {
            return (Integer) item;
        } else {
            // Reaches the default branch of onCreateViewHolder, which builds a day charts holder.
            return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Whether the sleep day is today.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Stays false for week and month periods.
        isToday = false;
        if (period == SummaryPeriod.DAY) {

            // Converts milliseconds to a date in the device time zone. The result is then
            // compared to today by its label text.
            LocalDate date = Instant.ofEpochMilli(sleepData.getEndTime()).atZone(ZoneId.systemDefault()).toLocalDate();
            isToday = analysis.formatDayLabel(date, 1, 1).equals(analysis.getString(Strings.today));
        }

        switch (viewType) {
            case CHARTS:
                boolean interactive = false;
                // Only the first CHARTS holder this adapter creates gets interactive true in its
                // constructor. Every later one, for example one made after recycling, gets false,
                // because firstHolderBound is set on every pass through here.
                if (this.interactive && !firstHolderBound) {
                    interactive = true;
                }
                firstHolderBound = true;
                if (period == SummaryPeriod.DAY) {
                    View view = inflater.inflate(Layouts.analysis_day_charts, parent, false);
                    return new AnalysisChartsView(view, sleepData, period, analysis, bandHelper, interactive);
                } else {
                    View view = inflater.inflate(Layouts.analysis_range_charts, parent, false);
                    return new AnalysisChartsHolder(view, period, analysis, startDate, endDate, interactive);
                }
            case DEBRIEF:
                View view = inflater.inflate(Layouts.analysis_debrief, parent, false);
                return new DebriefHolder(view, sleepData, imageCache, analysis.getHostActivity(), analysis.getRemoteInfoIconUrl());
            case details:
                view = inflater.inflate(Layouts.analysis_detail_item, parent, false);
                return new ActionHolder(view, analysis, items);
            case METRICS:
                view = inflater.inflate(Layouts.analysis_metrics, parent, false);
                return new SleepMetricsViewHolder(view, analysis, this);
            // Builds a SleepChartHolder over a date window. It uses the adapter's start and end
            // dates, except in the DAY period, where the window is derived from the sleep data.
            case rangeChart: {

                LocalDate from = startDate;
                LocalDate to = endDate;

                // Every period other than MONTH, DAY included, uses the week layout.
                if (period == SummaryPeriod.MONTH) {
                    view = inflater.inflate(Layouts.analysis_month_chart, parent, false);
                } else {
                    view = inflater.inflate(Layouts.analysis_week_chart, parent, false);
                }
                if (period == SummaryPeriod.DAY) {
                    long end;
                    List<SleepSpan> spans = sleepData.getSpans();
                    // Takes the end of the last span, or the end of the last slot if there are no
                    // spans. With neither, end is 0 and the window sits just after the epoch.
                    if (spans != null && spans.size() > 0) {
                        SleepSpan span = spans.get(spans.size() - 1);
                        end = span.getEndTime();
                    } else {
                        List<SleepSlot> slots = sleepData.getSlots();
                        if (slots != null && slots.size() > 0) {
                            SleepSlot slot = slots.get(slots.size() - 1);
                            end = slot.getEndTimeGmtMS();
                        } else {
                            end = 0;
                        }
                    }
                    // Read in UTC, while isToday above uses the device time zone, so for a night
                    // ending near midnight the two can fall on different dates.
                    ZonedDateTime endTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(end), ZoneOffset.UTC);
                    // If the data ends on UTC day D, then to = D+1 and from = D+1 minus 7 days =
                    // D-6.
                    to = endTime.toLocalDate().plusDays(1);
                    from = to.minusWeeks(1);

                }
                return new SleepChartHolder(view, analysis, from, to, this);
            }
            case 5: {
                view = inflater.inflate(Layouts.analysis_calendar, parent, false);
                return new SleepCalendarHolder(view, analysis, this);
            }
            case 6: {
                view = inflater.inflate(Layouts.analysis_coaching, parent, false);
                return new CoachingHolder(view, analysis);
            }
            case 8: {
                view = inflater.inflate(Layouts.analysis_sleep_action, parent, false);

                // The optional action view stays visible only when one of these two config flags
                // is on. Otherwise it is hidden before the holder is built.
                if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME) {

                } else {
                    view.findViewById(Ids.optional_action).setVisibility(View.GONE);
                }
                // onBindViewHolder has no case for type 8, so this holder's content comes only
                // from its constructor.
                return new SleepActionHolder(view, analysis, this);
            }
            case 9: {
                view = inflater.inflate(Layouts.analysis_sleep_score, parent, false);
                return new SleepScoreHolder(view, analysis, this);
            }
            case 2: {
                view = inflater.inflate(Layouts.analysis_pager, parent, false);
                return new AnalysisPagerHolder(view, analysis, sleepData);
            }
            // Covers the -1 of unknown entries and any unlisted code. It passes the adapter's
            // interactive flag directly, without the first-holder check. onBindViewHolder has no
            // case for these types, so bind is not called on this holder.
            default:
                view = inflater.inflate(Layouts.analysis_day_charts, parent, false);
                return new AnalysisChartsView(view, sleepData, period, analysis, bandHelper, this.interactive);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {

        // Switches on the type the holder was created with, so each cast matches the class built
        // in onCreateViewHolder for the same code.
        switch (holder.getItemViewType()) {
            case CHARTS:
                // The period is the same one used at creation, so a day holder is always cast to
                // AnalysisChartsView here.
                if (period == SummaryPeriod.DAY) {

                    AnalysisChartsView dayHolder = (AnalysisChartsView) holder;
                    dayHolder.bind(dataSource.getWidth(), range.getTopMargin(), range.getBottomMargin());

                    if (interactive) {
                        dayHolder.enableInteraction();
                    }

                } else {
                    AnalysisChartsHolder rangeHolder = (AnalysisChartsHolder) holder;
                    rangeHolder.bind();
                    if (interactive) {
                        rangeHolder.enableInteraction(this);
                    }
                }
                break;
            case details:
                ActionHolder item = (ActionHolder) holder;
                // Passes the adapter position, which the holder can use to look up its entry in
                // the items list it was given.
                item.bindTitle(listPosition);
                break;
            case METRICS:
                SleepMetricsViewHolder metricsHolder = (SleepMetricsViewHolder) holder;
                metricsHolder.bind();
                break;
            case rangeChart: {

                SleepChartHolder chartHolder = (SleepChartHolder) holder;
                chartHolder.bind();
                break;
            }
            case 5: {

                SleepCalendarHolder calendarHolder = (SleepCalendarHolder) holder;
                calendarHolder.bind();
                break;
            }
            case 6: {
                CoachingHolder obj = (CoachingHolder) holder;
                obj.bind();
                break;
            }
            case DEBRIEF: {
                DebriefHolder obj = (DebriefHolder) holder;
                obj.bind();
                break;
            }
            case 9: {
                SleepScoreHolder scoreHolder = (SleepScoreHolder) holder;
                scoreHolder.bind();
                break;
            }
            case 2: {
                AnalysisPagerHolder pagerHolder = (AnalysisPagerHolder) holder;
                pagerHolder.bind();
                break;
            }

        }

    }

    /**
     * Both ends are inclusive: refreshRange(2, 4) notifies items 2, 3 and 4. If pos0 > pos1,
     * nothing is notified.
     */
    public void refreshRange(int pos0, int pos1) {

        for (int i = pos0; i <= pos1; i++) {
            notifyItemChanged(i);
        }
    }
}
