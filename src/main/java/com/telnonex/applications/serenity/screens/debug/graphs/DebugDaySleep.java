/*
 * Shows one of four canned sleep-stage day charts on an AnnotatedBar, chosen by the
 * "debugGraphOption" integer argument, and sets the title, description and excess labels to match.
 * onCreateView sizes the chart and wires long-press highlighting. It then turns the chosen
 * option's fixture sleep spans and brief-awake events into SleepInterval lists through the two
 * private converters. It builds a SleepStageChart with SleepChartFixtures.buildChart and hands it
 * to the chart. The converters share only the logger, which is passed to the stage mapper.
 */
package com.telnonex.applications.serenity.screens.debug.graphs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.chart.SleepStageMapper;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.screens.analysis.charts.ChartContext;
import com.telnonex.applications.serenity.screens.analysis.views.annotations.BarHighlightView;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.data.entry.SleepEvent;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.chart.data.entry.SleepInterval;
import com.telnonex.chart.data.entry.SleepStageChart;
import com.telnonex.chart.graphs.AnnotatedBar;
import com.telnonex.chart.sleep.SleepChartFixtures;
import com.telnonex.sleep.SleepState;
import com.telnonex.smartbed.flan.dao.SleepEvents;
import com.telnonex.smartbed.flan.dao.SleepSpan;
import com.telnonex.support.AppContext;
import com.telnonex.support.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DebugDaySleep extends ScreenFragment {

    /**
     * Not used directly here; it is handed to SleepStageMapper for every span that
     * sleepSpansToEntries converts.
     */
    private final Logger logger = Logger.forClass(getClass());
    /**
     * Kept as a field because it receives both the touch listener and the data source set later in
     * onCreateView.
     */
    private AnnotatedBar chart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflateScreen(inflater, container, AppResources.Layouts.debugDaySleep);

        // The top offset in pixels is the screen height scaled by a resource fraction, and
        // getFraction with base 1 returns the plain fraction. For example, a 2000 px screen with a
        // fraction of 0.1 gives 200 px.
        float topPx = AppUtils.getScreenHeight(this.getHostActivity()) * getResources().getFraction(AppResources.Fractions.dayChartTopOffset, 1, 1);

        TextView titleTv = v.findViewById(AppResources.Ids.debugTitle);
        TextView descTv = v.findViewById(AppResources.Ids.debugDescription);
        TextView excessTv = v.findViewById(AppResources.Ids.debugExcess);

        chart = v.findViewById(AppResources.Ids.annotatedBar);
        // The layout height is forced to 400 pixels here, overriding the height declared in the
        // layout file.
        chart.getLayoutParams().height = 400;
        chart.setOffsetTopPx(topPx);

        // The deprecated Date constructor counts years from 1900 and months from zero, which is
        // why the subtractions are written out. The date is fixed and is not read from the clock.
        ChartContext chartContext = new ChartContext(this.getResources(), this.getTimeFormat(), AppUtils.getScreenWidth(this.getHostActivity()), this.isAdded(), 0, new Date(2024 - 1900, 10 - 1, 31, 0, 0, 0));
        BarHighlightView tooltip = new BarHighlightView(v, chartContext, chart);
        // Touches on the chart go to this listener, which is built with the BarHighlightView as
        // its target.
        LongPressTouchListener touchListener = new LongPressTouchListener(AppContext.getContext(), tooltip);
        chart.setOnTouchListener(touchListener);

        List<SleepInterval> sleepData, eventsData;
        List<SleepEvent> smartAlarmDataEntries;

        Bundle args = getArguments();
        // Option 1 is the default when there are no arguments or the key is missing. A value
        // outside 1–4 matches no branch below, so the chart gets no data source and the labels
        // keep their layout text.
        int debugGraphOption = 1;
        if (args != null) {
            debugGraphOption = args.getInt("debugGraphOption", 1);
        }

        // Fill the chart and the labels with the sample data of the chosen option
        if (debugGraphOption == 1) {
            List<SleepSpan> spans = SleepChartFixtures.createSleepSpans(true);
            sleepData = sleepSpansToEntries(spans);

            List<SleepEvents> sleepEvents = SleepChartFixtures.createBriefAwakeEvents();
            eventsData = sleepEventsToEntries(sleepEvents);

            smartAlarmDataEntries = SleepChartFixtures.createTiltAlarmMarkers();

            SleepStageChart lineEntries = SleepChartFixtures.buildChart(sleepData, eventsData, smartAlarmDataEntries, 0L);
            chart.setDataSource(lineEntries);

            titleTv.setText(this.getResources().getString(AppResources.Strings.debugSleepOption1Title));
            descTv.setText(this.getResources().getString(AppResources.Strings.debugSleepOption1Description));
            excessTv.setText(this.getResources().getString(AppResources.Strings.debugSleepOption1Excess));

        } else if (debugGraphOption == 2) {
            List<SleepSpan> spans = SleepChartFixtures.extendSleepSpans(true);
            sleepData = sleepSpansToEntries(spans);

            List<SleepEvents> sleepEvents = SleepChartFixtures.createShortBriefAwakeEvents();
            eventsData = sleepEventsToEntries(sleepEvents);

            smartAlarmDataEntries = SleepChartFixtures.extendTiltAlarmMarkers();

            // The threshold comes from a first chart built from the sleep intervals alone, with
            // null events, null markers and a zero threshold, so events and markers cannot change
            // it. It is then fed into the real build; options 1 and 4 pass 0L instead.
            long apneaThreshold = SleepChartFixtures.fivePercentOf(SleepChartFixtures.buildChart(sleepData, null, null, 0L));
            SleepStageChart lineEntries = SleepChartFixtures.buildChart(sleepData, eventsData, smartAlarmDataEntries, apneaThreshold);
            chart.setDataSource(lineEntries);

            titleTv.setText(this.getResources().getString(AppResources.Strings.debugSleepOption2Title));
            descTv.setText(this.getResources().getString(AppResources.Strings.debugSleepOption2Description));
            excessTv.setText(this.getResources().getString(AppResources.Strings.debugSleepOption2Excess));

        } else if (debugGraphOption == 3) {
            List<SleepSpan> spans = SleepChartFixtures.extendSleepSpansFurther(true);
            sleepData = sleepSpansToEntries(spans);

            List<SleepEvents> sleepEvents = SleepChartFixtures.createLongBriefAwakeEvents();
            eventsData = sleepEventsToEntries(sleepEvents);

            smartAlarmDataEntries = SleepChartFixtures.extendTiltAlarmMarkersFurther();

            long apneaThreshold = SleepChartFixtures.fivePercentOf(SleepChartFixtures.buildChart(sleepData, null, null, 0L));
            SleepStageChart lineEntries = SleepChartFixtures.buildChart(sleepData, eventsData, smartAlarmDataEntries, apneaThreshold);
            chart.setDataSource(lineEntries);

            titleTv.setText(this.getResources().getString(AppResources.Strings.debugSleepOption3Title));
            descTv.setText(this.getResources().getString(AppResources.Strings.debugSleepOption3Description));
            excessTv.setText(this.getResources().getString(AppResources.Strings.debugSleepOption3Excess));

        } else if (debugGraphOption == 4) {
            List<SleepSpan> spans = SleepChartFixtures.createDeepSleepSpans();
            sleepData = sleepSpansToEntries(spans);

            // This option has no brief-awake events, so buildChart receives null in their place.
            eventsData = null;
            smartAlarmDataEntries = SleepChartFixtures.createSunMarkers();

            SleepStageChart lineEntries = SleepChartFixtures.buildChart(sleepData, eventsData, smartAlarmDataEntries, 0L);
            chart.setDataSource(lineEntries);

            titleTv.setText(this.getResources().getString(AppResources.Strings.debugSleepOption4Title));
            descTv.setText(this.getResources().getString(AppResources.Strings.debugSleepOption4Description));
            // Cleared explicitly because this option has no excess text to show.
            excessTv.setText("");
        }

        return v;
    }

    /**
     * Maps each span's type code to a SleepState, then to a chart stage via SleepStageMapper, and
     * keeps the span's start and end times unchanged. Output order follows input order, and an
     * empty list gives an empty result.
     */
    private List<SleepInterval> sleepSpansToEntries(List<SleepSpan> sleepSpans) {
        List<SleepInterval> entries = new ArrayList<>();
        for (SleepSpan sleepSpan : sleepSpans) {
            SleepState state = SleepState.fromCode(sleepSpan.getType());
            SleepEventType eventType = SleepStageMapper.toChartStage(state, logger);
            entries.add(new SleepInterval(eventType, sleepSpan.getStartTime(), sleepSpan.getEndTime()));
        }
        return entries;
    }

    private List<SleepInterval> sleepEventsToEntries(List<SleepEvents> events) {
        List<SleepInterval> entries = new ArrayList<>();
        for (SleepEvents event : events) {
            // Event times are in seconds while intervals are in milliseconds, so a start of 1000 s
            // with a duration of 30 s becomes 1,000,000 ms to 1,030,000 ms. Every event is typed
            // BRIEF_AWAKES, whatever else it carries.
            entries.add(new SleepInterval(SleepEventType.BRIEF_AWAKES, event.getEventStartTimeUtc() * 1000L, 1000L * (event.getEventStartTimeUtc() + event.getEventDurationSecs())));
        }
        return entries;
    }
}
