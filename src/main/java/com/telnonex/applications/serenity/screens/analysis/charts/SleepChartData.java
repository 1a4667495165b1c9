/*
 * Builds the sleep-stage timeline, heart-rate series and respiration series for one night from two
 * sources: SleepData, whose results go into eventTimeline, heartSeries and respirationSeries, and
 * Summaries, whose results go into the default-prefixed fields. The constructor runs loadSleepData
 * and then loadSummaries, and each creates its three chart objects before looking at any data.
 * Each loader adds stage spans to its timeline, lays cardio values around awake-like intervals,
 * then adds markers that ConfigManager switches on. The getters and label methods prefer the
 * SleepData result and fall back to the Summaries one when it is empty.
 */
package com.telnonex.applications.serenity.screens.analysis.charts;

import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.chart.SleepStageMapper;
import com.telnonex.chart.data.entry.EntryListWrapper;
import com.telnonex.chart.data.entry.EventEntryListWrapper;
import com.telnonex.chart.data.entry.FlaggedSleepInterval;
import com.telnonex.chart.data.entry.SleepEvent;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.chart.data.entry.SleepInterval;
import com.telnonex.chart.data.entry.SleepStageChart;
import com.telnonex.chart.data.entry.TimeSpan;
import com.telnonex.chart.data.entry.ValuedSleepInterval;
import com.telnonex.chart.sleep.DurationUnit;
import com.telnonex.chart.sleep.SleepTimeUtils;
import com.telnonex.sleep.SleepState;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SleepRecording;
import com.telnonex.smartbed.flan.dao.SleepSlot;
import com.telnonex.smartbed.flan.dao.SleepSpan;
import com.telnonex.smartbed.flan.file.data.BedMotionEvents;
import com.telnonex.smartbed.flan.file.data.SleepEvents;
import com.telnonex.smartbed.flan.file.data.SleepRecordings;
import com.telnonex.smartbed.flan.file.data.SleepSpans;
import com.telnonex.smartbed.flan.file.data.SleepsCardio;
import com.telnonex.smartbed.flan.file.data.SnoreReliefEvents;
import com.telnonex.smartbed.flan.file.data.Summaries;
import com.telnonex.smartbed.flan.file.summaries.SummariesLoader;
import com.telnonex.support.Logger;
import com.telnonex.support.TimeTextFormatter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SleepChartData {

    private final Logger log = Logger.forClass(getClass());

    /**
     * Read by every label method to build its DateFormat, and returned unchanged by getOptions.
     */
    private final ChartContext options;

    /**
     * eventTimeline is filled by loadSleepData and defaultTimeline by loadSummaries; both are
     * assigned during construction, so neither is null once the constructor finishes.
     */
    private SleepStageChart defaultTimeline;
    private SleepStageChart eventTimeline;

    /**
     * Heart-rate series: heartSeries from SleepData slots, defaultHeartSeries from Summaries
     * cardio entries; each also receives the awake intervals that break it up.
     */
    private EntryListWrapper defaultHeartSeries;
    private EntryListWrapper heartSeries;

    /**
     * Respiration-rate series built like the heart series, which additionally receive snore and
     * disrupted-breathing intervals through addEvent.
     */
    private EventEntryListWrapper defaultRespirationSeries;
    private EventEntryListWrapper respirationSeries;

    /**
     * Both loaders always run, each filling only its own three fields; data and summaries are
     * dereferenced without null checks, so neither may be null.
     */
    public SleepChartData(SleepData data, Summaries summaries, ChartContext options) {
        this.options = options;
        loadSleepData(data);
        loadSummaries(summaries);
    }

    /**
     * When both timelines are empty the empty Summaries timeline is returned, so callers get an
     * object rather than null.
     */
    public SleepStageChart getEventTimeline() {
        // If the data bar is empty, return the default bar instead.
        return (eventTimeline == null || eventTimeline.isBarEmpty())
                ? defaultTimeline : eventTimeline;
    }

    /**
     * Falls back on null or isEmpty, like getEventTimeline; an empty fallback is still returned as
     * is.
     */
    public EntryListWrapper getHeartSeries() {
        return (heartSeries == null || heartSeries.isEmpty())
                ? defaultHeartSeries : heartSeries;
    }

    /**
     * Respiration counterpart of getHeartSeries with the same fallback rule.
     */
    public EventEntryListWrapper getRespirationSeries() {
        return (respirationSeries == null || respirationSeries.isEmpty())
                ? defaultRespirationSeries : respirationSeries;
    }

    /**
     * The DateFormat is rebuilt on every call from the ChartContext values through
     * TimeTextFormatter.applyTimeZoneOffset; the timeline chosen here is the same one
     * getEventTimeline returns whenever that one has a bar.
     */
    public String getStartLabel() {
        DateFormat dateFormat = TimeTextFormatter.applyTimeZoneOffset(
                options.getDateFormat(), options.isCompact(),
                options.getColumnCount(), options.getDate());

        // Return the start for data; prefer the event timeline.
        if (eventTimeline != null && !eventTimeline.isBarEmpty())
            return dateFormat.format(new Date(eventTimeline.getStartTime()));

        // Null when neither timeline has a bar, so callers must handle a missing label.
        if (defaultTimeline != null && !defaultTimeline.isBarEmpty())
            return dateFormat.format(new Date(defaultTimeline.getStartTime()));

        return null;
    }

    /**
     * Same selection as getStartLabel, formatting getEndTime instead of getStartTime.
     */
    public String getEndLabel() {
        DateFormat dateFormat = TimeTextFormatter.applyTimeZoneOffset(
                options.getDateFormat(), options.isCompact(),
                options.getColumnCount(), options.getDate());

        // Return the end for data; prefer the event timeline.
        if (eventTimeline != null && !eventTimeline.isBarEmpty())
            return dateFormat.format(new Date(eventTimeline.getEndTime()));

        if (defaultTimeline != null && !defaultTimeline.isBarEmpty())
            return dateFormat.format(new Date(defaultTimeline.getEndTime()));

        return null;
    }

    /**
     * Labels the heart chart from the series' own times rather than the timeline's, with the same
     * prefer-then-fallback order and null when both series are empty.
     */
    public String getHeartStartLabel() {
        DateFormat dateFormat = TimeTextFormatter.applyTimeZoneOffset(
                options.getDateFormat(), options.isCompact(),
                options.getColumnCount(), options.getDate());

        // Return the start for data; prefer the heart series.
        if (heartSeries != null && !heartSeries.isEmpty())
            return dateFormat.format(new Date(heartSeries.getStartTime()));

        if (defaultHeartSeries != null && !defaultHeartSeries.isEmpty())
            return dateFormat.format(new Date(defaultHeartSeries.getStartTime()));

        return null;
    }

    /**
     * End-time counterpart of getHeartStartLabel.
     */
    public String getHeartEndLabel() {
        DateFormat dateFormat = TimeTextFormatter.applyTimeZoneOffset(
                options.getDateFormat(), options.isCompact(),
                options.getColumnCount(), options.getDate());

        // Return the end for data; prefer the heart series.
        if (heartSeries != null && !heartSeries.isEmpty())
            return dateFormat.format(new Date(heartSeries.getEndTime()));

        if (defaultHeartSeries != null && !defaultHeartSeries.isEmpty())
            return dateFormat.format(new Date(defaultHeartSeries.getEndTime()));

        return null;
    }

    /**
     * Same pattern over the respiration series; returns null when both respiration series are
     * empty.
     */
    public String getRespirationStartLabel() {
        DateFormat dateFormat = TimeTextFormatter.applyTimeZoneOffset(
                options.getDateFormat(), options.isCompact(),
                options.getColumnCount(), options.getDate());

        // Return the start for data; prefer the respiration series.
        if (respirationSeries != null && !respirationSeries.isEmpty())
            return dateFormat.format(new Date(respirationSeries.getStartTime()));

        if (defaultRespirationSeries != null && !defaultRespirationSeries.isEmpty())
            return dateFormat.format(new Date(defaultRespirationSeries.getStartTime()));

        return null;
    }

    /**
     * End-time counterpart of getRespirationStartLabel.
     */
    public String getRespirationEndLabel() {
        DateFormat dateFormat = TimeTextFormatter.applyTimeZoneOffset(
                options.getDateFormat(), options.isCompact(),
                options.getColumnCount(), options.getDate());

        // Return the end for data; prefer the respiration series.
        if (respirationSeries != null && !respirationSeries.isEmpty())
            return dateFormat.format(new Date(respirationSeries.getEndTime()));

        if (defaultRespirationSeries != null && !defaultRespirationSeries.isEmpty())
            return dateFormat.format(new Date(defaultRespirationSeries.getEndTime()));

        return null;
    }

    /**
     * Fills the default-prefixed fields from Summaries in three passes: stage spans with cardio
     * values, then sleep events, then tilt and massage markers. Span, cardio, event and marker
     * times are read through millisecond getters, so nothing is scaled by 1000 here, unlike
     * loadSleepData.
     */
    private void loadSummaries(Summaries summaries) {

        // Calculate the duration of the night's recording time(s).
        long recordingDuration = 0;
        List<SleepRecordings> recordings = summaries.sleepRecordings;
        // Duration stays 0 unless there are at least two recordings; a single recording leaves
        // every chart object built with duration 0.
        if (recordings != null && !recordings.isEmpty() && recordings.size() > 1) {
            List<TimeSpan> recordingSpans = new ArrayList<>();
            for (SleepRecordings recording : recordings) {
                recordingSpans.add(new TimeSpan(recording.sleepRecordingStartSecs,
                        recording.sleepRecordingStopSecs, DurationUnit.SECONDS));
            }
            // Each TimeSpan is given in seconds and the total is requested in milliseconds, so the
            // unit change happens inside SleepTimeUtils.
            recordingDuration = SleepTimeUtils
                    .sumSegmentDuration(recordingSpans, DurationUnit.MILLISECONDS);
        }

        // Create the chart data objects based off the recording time.
        defaultTimeline = new SleepStageChart(recordingDuration,
                DurationUnit.MILLISECONDS);
        defaultHeartSeries = new EntryListWrapper(recordingDuration,
                DurationUnit.MILLISECONDS);
        defaultRespirationSeries = new EventEntryListWrapper(recordingDuration,
                DurationUnit.MILLISECONDS);

        boolean noSlots;
        boolean noSpans;

        List<SleepSpans> spans = summaries.sleepsSpans;
        List<SleepsCardio> cardios = summaries.sleepsCardios;
        // Null and empty lists are treated alike; these two flags gate every later pass.
        noSpans = spans == null || spans.isEmpty();
        noSlots = cardios == null || cardios.isEmpty();

        // With spans, cardio values are laid around the awake-like intervals; with cardio data but
        // no spans, addCardioSeries adds them as they come.
        if (!noSpans) {
            SleepInterval awakeInterval;

            List<SleepInterval> awakeIntervals = new ArrayList<>();

            // Add every span to the timeline and collect the awake-like ones.
            for (SleepSpans span : spans) {

                // The stage code goes through SleepState.fromCode and SleepStageMapper into the
                // chart's own SleepEventType, which the checks below compare against.
                SleepEventType eventType = SleepStageMapper.toChartStage(
                        SleepState.fromCode(span.sleepType), log);
                SleepInterval sleepStage = new SleepInterval(eventType,
                        span.getStartTimeGmtMS(), span.getEndTimeGmtMS());

                defaultTimeline.addSleepStage(sleepStage);

                // Awake, BBR, off-bed and artifact intervals interrupt the cardio series.
                if (eventType == SleepEventType.AWAKE || eventType == SleepEventType.BBR ||
                        eventType == SleepEventType.OFF_BED ||
                        SleepEventType.isArtifact(eventType)) {
                    // awakeIntervals keeps span order; the merge below walks it and the cardio
                    // list forward once each, so both must be in ascending time order for slots to
                    // land next to the right interval.
                    awakeIntervals.add(sleepStage);
                }
            }

            if (!noSlots) {
                // Two-pointer merge: for each run of touching awake intervals it emits the slots
                // that end by the run's start, cuts a slot that straddles that start, then adds
                // the run itself to both series.
                Iterator<SleepInterval> it1 = awakeIntervals.iterator();
                Iterator<SleepsCardio> it2 = cardios.iterator();
                awakeInterval = it1.hasNext() ? it1.next() : null;
                SleepsCardio slot = it2.hasNext() ? it2.next() : null;

                while (awakeInterval != null) {
                    // A slot ending exactly at the awake start counts as before it. Start and end
                    // are clipped to the timeline, so a slot from 05:55 to 06:05 on a timeline
                    // ending at 06:00 is stored as 05:55 to 06:00.
                    while (slot != null && slot.getEndTimeGmtMS() <= awakeInterval.getTime()) {
                        long start = Math.max(slot.getStartTimeGmtMS(), defaultTimeline.getStartTime());
                        long end = Math.min(slot.getEndTimeGmtMS(), defaultTimeline.getEndTime());

                        defaultHeartSeries.addValue(new ValuedSleepInterval(SleepEventType.HR, start, end, (float) slot.heartRate));
                        defaultRespirationSeries.addValue(new ValuedSleepInterval(SleepEventType.BR, start, end, (float) slot.respirationRate));
                        slot = it2.hasNext() ? it2.next() : null;
                    }

                    // A slot that starts before the awake interval but ends after its start is
                    // added only up to that start. The slot is not advanced here, so it is
                    // examined again against the next run or in the final loop.
                    if (slot != null && slot.getStartTimeGmtMS() < awakeInterval.getTime()) {
                        long start = Math.max(slot.getStartTimeGmtMS(), defaultTimeline.getStartTime());
                        long end = awakeInterval.getTime();

                        defaultHeartSeries.addValue(new ValuedSleepInterval(SleepEventType.HR, start, end, (float) slot.heartRate));
                        defaultRespirationSeries.addValue(new ValuedSleepInterval(SleepEventType.BR, start, end, (float) slot.respirationRate));
                    }

                    // Add the run of back-to-back awake intervals.
                    boolean concave = true;
                    // Each pass adds one awake interval and moves on; the run continues only while
                    // the next interval starts exactly where the previous one ended. With awake
                    // 02:00 to 02:10 followed by off-bed 02:10 to 02:30, both join one run; an
                    // awake starting at 03:00 ends it and becomes the next outer iteration's
                    // interval.
                    while (awakeInterval != null && concave) {
                        long end = awakeInterval.getEnd();

                        defaultHeartSeries.addSleepInterval(awakeInterval);
                        defaultRespirationSeries.addSleepInterval(awakeInterval);

                        awakeInterval = it1.hasNext() ? it1.next() : null;
                        if (awakeInterval != null)
                            concave = end == awakeInterval.getTime();
                    }
                }
                // OK to add remaining slots.
                while (slot != null) {
                    // Slots after the last awake run, or all slots when no awake-like span exists,
                    // are added with the same clipping to the timeline's start and end.
                    long start = Math.max(slot.getStartTimeGmtMS(), defaultTimeline.getStartTime());
                    long end = Math.min(slot.getEndTimeGmtMS(), defaultTimeline.getEndTime());

                    defaultHeartSeries.addValue(new ValuedSleepInterval(SleepEventType.HR, start, end, (float) slot.heartRate));
                    defaultRespirationSeries.addValue(new ValuedSleepInterval(SleepEventType.BR, start, end, (float) slot.respirationRate));
                    slot = it2.hasNext() ? it2.next() : null;
                }
            }
        } else if (!noSlots) {
            // Without spans there is no timeline to clip against or to break the series, so every
            // cardio entry is added whole.
            addCardioSeries(cardios);
        }

        // Events are only read when there is some data; sleepEvents is iterated without a null
        // check, so it must be non-null in that case.
        if (!noSlots || !noSpans) {
            List<SleepEvents> events = summaries.sleepEvents;
            for (SleepEvents event : events) {
                // The fully qualified enum parses the stored code; the imported chart
                // SleepEventType is what gets drawn.
                com.telnonex.sleep.SleepEventType eventType
                        = com.telnonex.sleep.SleepEventType.fromCode(event.eventType);

                // Skip unknown event types.
                if (eventType == null)
                    continue;

                // Alarm, sunset, sunrise and brief-awake markers go on the timeline and need
                // spans; disrupted and snore intervals go on the respiration series and need
                // cardio data. Each also needs its ConfigManager switch, and other event types
                // match no case and are dropped.
                switch (eventType) {
                    case ALARM:
                        if (!noSpans && ConfigManager.isDrawAlarm()) {
                            defaultTimeline.addEvent(new SleepEvent(
                                    SleepEventType.ALARM, event.getEventStartTimeUtcMs()));
                        }
                        break;

                    case SUNSET:
                        if (!noSpans && ConfigManager.isDrawSunset()) {
                            defaultTimeline.addEvent(new SleepEvent(
                                    SleepEventType.SUNSET, event.getEventStartTimeUtcMs()));
                        }
                        break;

                    case SUNRISE:
                        if (!noSpans && ConfigManager.isDrawSunrise()) {
                            defaultTimeline.addEvent(new SleepEvent(
                                    SleepEventType.SUNRISE, event.getEventStartTimeUtcMs()));
                        }
                        break;

                    case BRIEF_AWAKE:
                        if (!noSpans && ConfigManager.isDrawBriefAwake()) {
                            // Start and end come straight from the event's millisecond getters,
                            // whereas loadSleepData derives the end from a duration.
                            defaultTimeline.addBriefAwake(new SleepInterval(SleepEventType.BRIEF_AWAKES,
                                    event.getEventStartTimeUtcMs(), event.getEventEndTimeUtcMs()));
                        }
                        break;

                    case DISRUPTED:
                        if (!noSlots && ConfigManager.isShowReviewPopupEnabled()) {
                            // The flag is true only when strength is strictly above the weak
                            // threshold; a strength equal to it gives false. This case is gated by
                            // isShowReviewPopupEnabled rather than a draw switch.
                            FlaggedSleepInterval interval = new FlaggedSleepInterval(
                                    SleepEventType.DISRUPTED, event.getEventStartTimeUtcMs(),
                                    event.getEventEndTimeUtcMs(), event.eventStrength >
                                    ConfigManager.getWeakRespiratoryIntensityThreshold());

                            defaultRespirationSeries.addEvent(interval);
                        }
                        break;

                    case SNORE:
                        if (!noSlots && ConfigManager.isDrawSnores()) {
                            // Same strict comparison, against the snore threshold.
                            FlaggedSleepInterval interval = new FlaggedSleepInterval(
                                    SleepEventType.SNORE, event.getEventStartTimeUtcMs(),
                                    event.getEventEndTimeUtcMs(), event.eventStrength >
                                    ConfigManager.getWeakSnoreIntensityThreshold());

                            defaultRespirationSeries.addEvent(interval);
                        }
                        break;
                }
            }
        }

        // The outer check admits cardio-only data, but the markers below are added only when spans
        // exist, since they go on the stage timeline.
        if (!noSlots || !noSpans) {
            List<SnoreReliefEvents> snoreReliefEvents =
                    summaries.snoreReliefEvents;
            List<BedMotionEvents> bedMotionEvents =
                    summaries.bedMotionEvents;

            /************************Auto/Manual Tilt Events***********************************/
            // Automatic uplift
            if (!noSpans) {
                // snoreReliefEvents and bedMotionEvents are iterated without null checks, so each
                // must be non-null when its switch is on and spans exist.
                if (ConfigManager.isDrawAutoTiltEvents()) {
                    for (SnoreReliefEvents reliefEvent : snoreReliefEvents) {
                        // Putting the constant first makes a null snoreReliefType compare false;
                        // relief types other than the two named are skipped.
                        if ("BED_MOTION".equals(reliefEvent.snoreReliefType)) {
                            defaultTimeline.addEvent(new SleepEvent(SleepEventType.AUTO_TILT, reliefEvent.getTimeGmtMs()));
                        } else if ("BED_MASSAGER".equals(reliefEvent.snoreReliefType)) {
                            defaultTimeline.addEvent(new SleepEvent(SleepEventType.AUTO_MASSAGE, reliefEvent.getTimeGmtMs()));
                        }
                    }
                }
                if (ConfigManager.isDrawManualTiltEvents()) {
                    for (BedMotionEvents movementEvent : bedMotionEvents) {
                        // Every bed motion event becomes a manual-tilt marker at its start time,
                        // with no filtering by type.
                        defaultTimeline.addEvent(new SleepEvent(SleepEventType.MANUAL_TILT, movementEvent.getStartTimeEpochMs()));
                    }
                }
            }
        }
    }

    /**
     * Adds each cardio entry whole, in list order, with rounding and zero checks that the span
     * path does not apply.
     */
    private void addCardioSeries(List<SleepsCardio> slots) {
        for (SleepsCardio slot : slots) {
            // Math.round rounds half up, so 72.5 becomes 73, and 0.4 becomes 0, which marks the
            // entry MISSING_DATA while keeping its time range.
            float heartRate = Math.round(slot.heartRate);
            defaultHeartSeries.addValue(new ValuedSleepInterval(
                    heartRate == 0 ? SleepEventType.MISSING_DATA : SleepEventType.HR,
                    slot.getStartTimeGmtMS(), slot.getEndTimeGmtMS(),
                    heartRate));
            // Respiration is rounded with AppUtils.roundToTenth only when isNotCustomBuild is
            // true, otherwise kept as is; a value that is exactly 0 afterwards is marked
            // MISSING_DATA.
            float respirationRate = ConfigManager.isNotCustomBuild()
                    ? AppUtils.roundToTenth((float)slot.respirationRate)
                    : (float) slot.respirationRate;
            defaultRespirationSeries.addValue(new ValuedSleepInterval(
                    respirationRate == 0 ? SleepEventType.MISSING_DATA : SleepEventType.BR,
                    slot.getStartTimeGmtMS(), slot.getEndTimeGmtMS(),
                    respirationRate));
        }
    }

    /**
     * Same three passes as loadSummaries, filling eventTimeline, heartSeries and respirationSeries
     * from SleepData. Events, relief events and bed motions are fetched through SummariesLoader by
     * the session id, and their times arrive in seconds, so each is multiplied by 1000L.
     */
    @Deprecated
    private void loadSleepData(SleepData sleepData) {

        // Calculate the duration of the night's recording time(s).
        long recordingDuration = 0;
        // getRecordings is used without a null check, so it must return a list; as in
        // loadSummaries, duration stays 0 unless there are at least two recordings.
        List<SleepRecording> recordings = sleepData.getRecordings();
        if (recordings.size() > 1) {
            List<TimeSpan> recordingSpans = new ArrayList<>();
            for (SleepRecording recording : recordings) {
                recordingSpans.add(new TimeSpan(recording.getStartSecs(),
                        recording.getStopSecs(), DurationUnit.SECONDS));
            }
            recordingDuration = SleepTimeUtils
                    .sumSegmentDuration(recordingSpans, DurationUnit.MILLISECONDS);
        }

        // Create the chart data objects based off the recording time.
        eventTimeline = new SleepStageChart(recordingDuration,
                DurationUnit.MILLISECONDS);
        heartSeries = new EntryListWrapper(recordingDuration,
                DurationUnit.MILLISECONDS);
        respirationSeries = new EventEntryListWrapper(recordingDuration,
                DurationUnit.MILLISECONDS);

        boolean noSlots;
        boolean noSpans;

        List<SleepSpan> spans = sleepData.getSpans();
        List<SleepSlot> slots = sleepData.getSlots();
        noSpans = spans == null || spans.isEmpty();
        noSlots = slots == null || slots.isEmpty();

        // Span and slot handling matches loadSummaries, using SleepSpan and SleepSlot getters and
        // eventTimeline as the clipping bounds.
        if (!noSpans) {
            SleepInterval awakeInterval;

            List<SleepInterval> awakeIntervals = new ArrayList<>();

            // Add every span to the timeline and collect the awake-like ones.
            for (SleepSpan span : spans) {

                SleepEventType eventType = SleepStageMapper.toChartStage(
                        SleepState.fromCode(span.getType()), log);
                SleepInterval sleepStage = new SleepInterval(eventType,
                        span.getStartTime(), span.getEndTime());

                eventTimeline.addSleepStage(sleepStage);

                // Awake, BBR, off-bed and artifact intervals interrupt the cardio series.
                if (eventType == SleepEventType.AWAKE || eventType == SleepEventType.BBR ||
                        eventType == SleepEventType.OFF_BED ||
                        SleepEventType.isArtifact(eventType)) {
                    // Kept in span order; the merge needs spans and slots in ascending time order.
                    awakeIntervals.add(sleepStage);
                }
            }

            if (!noSlots) {
                Iterator<SleepInterval> it1 = awakeIntervals.iterator();
                Iterator<SleepSlot> it2 = slots.iterator();
                awakeInterval = it1.hasNext() ? it1.next() : null;
                SleepSlot slot = it2.hasNext() ? it2.next() : null;

                while (awakeInterval != null) {
                    // Slots ending by the run's start are added whole, clipped to eventTimeline.
                    while (slot != null && slot.getEndTimeGmtMS() <= awakeInterval.getTime()) {
                        long start = Math.max(slot.getStartTimeGmtMS(), eventTimeline.getStartTime());
                        long end = Math.min(slot.getEndTimeGmtMS(), eventTimeline.getEndTime());

                        heartSeries.addValue(new ValuedSleepInterval(
                                SleepEventType.HR, start, end, (float) slot.getHr()));
                        respirationSeries.addValue(new ValuedSleepInterval(
                                SleepEventType.BR, start, end, (float) slot.getRr()));
                        slot = it2.hasNext() ? it2.next() : null;
                    }

                    // A straddling slot is cut at the awake start and left unadvanced, as in
                    // loadSummaries.
                    if (slot != null && slot.getStartTimeGmtMS() < awakeInterval.getTime()) {
                        long start = Math.max(slot.getStartTimeGmtMS(), eventTimeline.getStartTime());
                        long end = awakeInterval.getTime();

                        heartSeries.addValue(new ValuedSleepInterval(
                                SleepEventType.HR, start, end, (float) slot.getHr()));
                        respirationSeries.addValue(new ValuedSleepInterval(
                                SleepEventType.BR, start, end, (float) slot.getRr()));
                    }

                    // Add the run of back-to-back awake intervals.
                    boolean concave = true;
                    while (awakeInterval != null && concave) {
                        long end = awakeInterval.getEnd();

                        heartSeries.addSleepInterval(awakeInterval);
                        respirationSeries.addSleepInterval(awakeInterval);

                        awakeInterval = it1.hasNext() ? it1.next() : null;
                        // The run stops at the first interval that does not start where the
                        // previous one ended.
                        if (awakeInterval != null)
                            concave = end == awakeInterval.getTime();
                    }
                }
                // OK to add remaining slots.
                while (slot != null) {
                    // Leftover slots after the last run, clipped to eventTimeline.
                    long start = Math.max(slot.getStartTimeGmtMS(), eventTimeline.getStartTime());
                    long end = Math.min(slot.getEndTimeGmtMS(), eventTimeline.getEndTime());

                    heartSeries.addValue(new ValuedSleepInterval(
                            SleepEventType.HR, start, end, (float) slot.getHr()));
                    respirationSeries.addValue(new ValuedSleepInterval(
                            SleepEventType.BR, start, end, (float) slot.getRr()));
                    slot = it2.hasNext() ? it2.next() : null;
                }
            }
        } else if (!noSlots) {
            // Cardio-only case: slots are added whole with the rounding rules of addSlotSeries.
            addSlotSeries(slots);
        }

        if (!noSlots || !noSpans) {
            Long sessionId = sleepData.getSessionId();

            // The event list comes from SummariesLoader by session id rather than from sleepData;
            // it is iterated without a null check.
            List<com.telnonex.smartbed.flan.dao.SleepEvents> events = SummariesLoader.getSleepEvents(sessionId);
            for (com.telnonex.smartbed.flan.dao.SleepEvents event : events) {
                com.telnonex.sleep.SleepEventType eventType
                        = com.telnonex.sleep.SleepEventType.fromCode(event.getEventType());

                // Skip unknown event types.
                if (eventType == null)
                    continue;

                switch (eventType) {
                    case ALARM:
                        if (!noSpans && ConfigManager.isDrawAlarm()) {
                            // Event times here are epoch seconds, so each is scaled to
                            // milliseconds before reaching the timeline.
                            eventTimeline.addEvent(new SleepEvent(
                                    SleepEventType.ALARM, 1000L * event.getEventStartTimeUtc()));
                        }
                        break;

                    case SUNSET:
                        if (!noSpans && ConfigManager.isDrawSunset()) {
                            eventTimeline.addEvent(new SleepEvent(
                                    SleepEventType.SUNSET, 1000L * event.getEventStartTimeUtc()));
                        }
                        break;

                    case SUNRISE:
                        if (!noSpans && ConfigManager.isDrawSunrise()) {
                            eventTimeline.addEvent(new SleepEvent(
                                    SleepEventType.SUNRISE, 1000L * event.getEventStartTimeUtc()));
                        }
                        break;

                    case BRIEF_AWAKE:
                        if (!noSpans && ConfigManager.isDrawBriefAwake()) {
                            // The end is the start plus getEventDurationSecs seconds; for example, a start
                            // of 1000 s with 30 s gives 1,000,000 to 1,030,000 ms. The 1000L
                            // literal keeps the multiplication in long arithmetic, since epoch
                            // seconds times 1000 exceed the int range.
                            eventTimeline.addBriefAwake(new SleepInterval(SleepEventType.BRIEF_AWAKES,
                                    1000L * event.getEventStartTimeUtc(),
                                    1000L * (event.getEventStartTimeUtc() + event.getEventDurationSecs())));
                        }
                        break;

                    case DISRUPTED:
                        if (!noSlots && ConfigManager.isShowReviewPopupEnabled()) {
                            // The end is built from start plus duration, as for brief awakes; the
                            // flag is true only for strength strictly above the respiratory
                            // threshold.
                            FlaggedSleepInterval interval = new FlaggedSleepInterval(
                                    SleepEventType.DISRUPTED, 1000L * event.getEventStartTimeUtc(),
                                    1000L * (event.getEventStartTimeUtc() + event.getEventDurationSecs()),
                                    event.getEventStrength() > ConfigManager.getWeakRespiratoryIntensityThreshold());

                            respirationSeries.addEvent(interval);
                        }
                        break;

                    case SNORE:
                        if (!noSlots && ConfigManager.isDrawSnores()) {
                            // Same construction with the snore threshold.
                            FlaggedSleepInterval interval = new FlaggedSleepInterval(
                                    SleepEventType.SNORE, 1000L * event.getEventStartTimeUtc(),
                                    1000L * (event.getEventStartTimeUtc() + event.getEventDurationSecs()),
                                    event.getEventStrength() > ConfigManager.getWeakSnoreIntensityThreshold());

                            respirationSeries.addEvent(interval);
                        }
                        break;
                }
            }
        }

        if (!noSlots || !noSpans) {
            Long sessionId = sleepData.getSessionId();

            // Both lists are fetched whenever any data exists, though they are read only when
            // spans exist and the matching switch is on.
            List<com.telnonex.smartbed.flan.dao.SnoreReliefEvents> snoreReliefEvents =
                    SummariesLoader.getSnoreReliefEvents(sleepData.getSessionId());

            List<com.telnonex.smartbed.flan.dao.BedMotionEvents> bedMotionEvents =
                    SummariesLoader.getBedMotionEvents(sessionId);

            /************************Auto/Manual Tilt Events***********************************/
            // Automatic uplift
            if (!noSpans) {
                if (ConfigManager.isDrawAutoTiltEvents()) {
                    for (com.telnonex.smartbed.flan.dao.SnoreReliefEvents reliefEvent : snoreReliefEvents) {
                        // Constant-first equals skips null and unlisted relief types;
                        // getTimeGmtSecs is in seconds and scaled to milliseconds.
                        if ("BED_MOTION".equals(reliefEvent.getSnoreReliefType())) {
                            eventTimeline.addEvent(new SleepEvent(SleepEventType.AUTO_TILT, 1000L * reliefEvent.getTimeGmtSecs()));
                        } else if ("BED_MASSAGER".equals(reliefEvent.getSnoreReliefType())) {
                            eventTimeline.addEvent(new SleepEvent(SleepEventType.AUTO_MASSAGE, 1000L * reliefEvent.getTimeGmtSecs()));
                        }
                    }
                }
                if (ConfigManager.isDrawManualTiltEvents()) {
                    for (com.telnonex.smartbed.flan.dao.BedMotionEvents movementEvent : bedMotionEvents) {
                        // Every bed motion becomes a manual-tilt marker at its start, scaled from
                        // epoch seconds.
                        eventTimeline.addEvent(new SleepEvent(SleepEventType.MANUAL_TILT, 1000L * movementEvent.getStartTimeEpochSecs()));
                    }
                }
            }
        }
    }

    /**
     * Same rules as addCardioSeries over SleepSlot: heart rounded with Math.round, respiration
     * rounded to a tenth only when isNotCustomBuild is true, and any value of exactly 0 marked
     * MISSING_DATA.
     */
    @Deprecated
    private void addSlotSeries(List<SleepSlot> slots) {
        for (SleepSlot slot : slots) {
            float heartRate = Math.round(slot.getHr());
            heartSeries.addValue(new ValuedSleepInterval(
                    heartRate == 0 ? SleepEventType.MISSING_DATA : SleepEventType.HR,
                    slot.getStartTimeGmtMS(), slot.getEndTimeGmtMS(),
                    heartRate));
            float respirationRate = ConfigManager.isNotCustomBuild()
                    ? AppUtils.roundToTenth((float)slot.getRr())
                    : (float) slot.getRr();
            respirationSeries.addValue(new ValuedSleepInterval(
                    respirationRate == 0 ? SleepEventType.MISSING_DATA : SleepEventType.BR,
                    slot.getStartTimeGmtMS(), slot.getEndTimeGmtMS(),
                    respirationRate));
        }
    }

    /**
     * Returns the same ChartContext passed to the constructor.
     */
    public ChartContext getOptions() {
        return options;
    }
}
