/*
 * Builds fixed synthetic sleep data for chart code: heart- and breathing-rate value traces in
 * EntryListWrapper or EventEntryListWrapper, lists of SleepSpan and SleepEvents records,
 * SleepEvent marker lists, and a SleepStageChart assembled from caller-supplied lists. Each trace
 * builder moves a local cursor forward, adding every interval at the cursor and then advancing by
 * that interval's length, so consecutive intervals abut without gaps or overlaps. Flagged snore
 * and disruption events are placed at absolute timestamps independent of that cursor. The span,
 * brief-awake and marker lists come in tiers, where each extend builder calls the shorter builder
 * and appends to the list it returns. No state is kept between calls, and fivePercentOf derives a
 * threshold from any SleepTimeline.
 */
package com.telnonex.chart.sleep;

import com.telnonex.chart.data.entry.EventEntryListWrapper;
import com.telnonex.chart.data.entry.EntryListWrapper;
import com.telnonex.chart.data.entry.FlaggedSleepInterval;
import com.telnonex.chart.data.entry.SleepEvent;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.chart.data.entry.SleepInterval;
import com.telnonex.chart.data.entry.SleepStageChart;
import com.telnonex.chart.data.entry.SleepTimeline;
import com.telnonex.chart.data.entry.ValuedSleepInterval;
import com.telnonex.sleep.SleepState;
import com.telnonex.smartbed.flan.dao.SleepEvents;
import com.telnonex.smartbed.flan.dao.SleepSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Builders for synthetic sleep chart data.
 */
public class SleepChartFixtures {

    /**
     * Returns five percent of the time in {@code entries} that is not spent
     * awake.
     *
     * @param entries chart data source.
     * @return five percent of the non-awake chart duration.
     */
    public static long fivePercentOf(SleepTimeline entries) {
        // The timeline's full span, for example 3,600,000 when the end is 3,600,000 and the start
        // is 0.
        long duration = entries.getEndTime() - entries.getStartTime();
        long awakeTime = entries.getTotalAwakeTime();

        // Subtracting the awake total leaves the non-awake time; if the reported awake time were
        // larger than the span, this and the returned value would be negative.
        long sleepTime = (duration - awakeTime);
        // Multiplying before dividing keeps precision under Java's truncating long division:
        // sleepTime 3,000,000 gives 150,000, and sleepTime 1,999 gives 9,995 / 100 = 99, where
        // dividing first would give 19 * 5 = 95.
        long fivePercentSleepTime = 5 * sleepTime / 100;
        return fivePercentSleepTime;
    }


    /**
     * Creates a synthetic heart-rate night trace with missing data and wake
     * intervals.
     *
     * @return a populated heart-rate entry wrapper.
     */
    public static EntryListWrapper createHeartRateNight() {
        // The wrapper receives 0 as its start argument while every interval below carries an
        // absolute millisecond timestamp, in the same unit that DurationUnit.MILLISECONDS names.
        EntryListWrapper entries = new EntryListWrapper(0, DurationUnit.MILLISECONDS);
        SleepInterval sleep;
        ValuedSleepInterval heart;

        // Cursor for the whole trace: each block adds an interval from starttime to starttime plus
        // a length and then advances starttime by that same length, so changing one length without
        // its matching increment makes the next interval overlap or leaves a gap.
        long starttime = 1726646400000L;

        // A 1,800,000 ms (30 minute) wake interval comes first, so the first HR value starts 30
        // minutes after the cursor's initial value.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 1800000);
        entries.addSleepInterval(sleep);
        starttime += 1800000;

        // The first HR run is 5 + 7 + 8 = 20 minutes and covers minutes 30 to 50 of the trace.
        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        72.0f);
        entries.addValue(heart);
        starttime += 300000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 420000,  // 7 minutes
                                        77.0f);
        entries.addValue(heart);
        starttime += 420000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 480000,  // 8 minutes
                                        81.0f);
        entries.addValue(heart);
        starttime += 480000;

        // Wake for 2 minutes, missing data for 1 minute, then wake for 7 minutes fill minutes 50
        // to 60, which puts a one-minute data gap between two wake intervals.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 120000);
        entries.addSleepInterval(sleep);
        starttime += 120000;

        sleep = new SleepInterval(SleepEventType.MISSING_DATA,
                                  starttime, starttime + 60000);
        entries.addSleepInterval(sleep);
        starttime += 60000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 420000);
        entries.addSleepInterval(sleep);
        starttime += 420000;

        // Four 15-minute HR values cover minutes 60 to 120 without interruption.
        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 900000,  // 15 minutes
                                        82.0f);
        entries.addValue(heart);
        starttime += 900000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 900000,  // 15 minutes
                                        79.0f);
        entries.addValue(heart);
        starttime += 900000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 900000,  // 15 minutes
                                        77.0f);
        entries.addValue(heart);
        starttime += 900000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 900000,  // 15 minutes
                                        80.0f);
        entries.addValue(heart);
        starttime += 900000;

        // A 15-minute wake interval at minutes 120 to 135 separates the second and third HR runs.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 900000);
        entries.addSleepInterval(sleep);
        starttime += 900000;

        // The third HR run is 20 + 10 + 10 = 40 minutes, covering minutes 135 to 175 and holding
        // the trace's highest value, 84.
        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 1200000,  // 20 minutes
                                        81.0f);
        entries.addValue(heart);
        starttime += 1200000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        84.0f);
        entries.addValue(heart);
        starttime += 600000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        79.0f);
        entries.addValue(heart);
        starttime += 600000;

        // The closing 5-minute wake interval ends at the start plus 10,800,000 ms (180 minutes);
        // the cursor is not advanced because nothing follows. Totals: 59 minutes awake, 1 minute
        // missing and 120 minutes of HR values.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 300000);
        entries.addSleepInterval(sleep);

        return entries;
    }

    /**
     * Creates a synthetic high heart-rate night trace.
     *
     * @return a populated heart-rate entry wrapper.
     */
    public static EntryListWrapper createHighHeartRateNight() {
        // Same wrapper setup as createHeartRateNight, but this trace has no leading wake interval,
        // so its first HR value starts exactly at the cursor's initial value.
        EntryListWrapper entries = new EntryListWrapper(0, DurationUnit.MILLISECONDS);
        SleepInterval sleep;
        ValuedSleepInterval heart;

        long starttime = 1726646400000L;

        // The opening run is 20 + 20 + 5 + 5 = 50 minutes with values climbing from 88 to 93.
        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 1200000,  // 20 minutes
                                        88.0f);
        entries.addValue(heart);
        starttime += 1200000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 1200000,  // 20 minutes
                                        91.0f);
        entries.addValue(heart);
        starttime += 1200000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        92.0f);
        entries.addValue(heart);
        starttime += 300000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        93.0f);
        entries.addValue(heart);
        starttime += 300000;

        // A 10-minute wake interval at minutes 50 to 60; the sleep variable is used only for wake
        // intervals in this method.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 600000);
        entries.addSleepInterval(sleep);
        starttime += 600000;

        // Minutes 60 to 120 hold three values of 15, 25 and 20 minutes, including 99, the largest
        // value in this method.
        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 900000,  // 15 minutes
                                        99.0f);
        entries.addValue(heart);
        starttime += 900000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 1500000,  // 25 minutes
                                        91.0f);
        entries.addValue(heart);
        starttime += 1500000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 1200000,  // 20 minutes
                                        87.0f);
        entries.addValue(heart);
        starttime += 1200000;

        // A 15-minute wake interval at minutes 120 to 135.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 900000);
        entries.addSleepInterval(sleep);
        starttime += 900000;

        // The closing run is 5 + 10 + 15 + 15 = 45 minutes at minutes 135 to 180. The trace ends
        // on a value rather than a wake interval, giving 180 minutes in total with 25 minutes
        // awake.
        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        88.0f);
        entries.addValue(heart);
        starttime += 300000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        81.0f);
        entries.addValue(heart);
        starttime += 600000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 900000,  // 15 minutes
                                        91.0f);
        entries.addValue(heart);
        starttime += 900000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 900000,  // 15 minutes
                                        90.0f);
        entries.addValue(heart);

        return entries;
    }

    /**
     * Creates a synthetic low heart-rate night trace.
     *
     * @return a populated heart-rate entry wrapper.
     */
    public static EntryListWrapper createLowHeartRateNight() {
        // Same wrapper setup as the other nights; only the start constant and the interval values
        // differ.
        EntryListWrapper entries = new EntryListWrapper(0, DurationUnit.MILLISECONDS);
        SleepInterval sleep;
        ValuedSleepInterval heart;

        // This start is 360,000 ms (6 minutes) later than the constant used in
        // createHeartRateNight, and the 24-minute leading wake interval below makes the first
        // value start at the same instant as that method's first value.
        long starttime = 1726646760000L;
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 1440000);
        entries.addSleepInterval(sleep);
        starttime += 1440000;

        // The first run is 10 + 5 + 5 = 20 minutes, falling from 77 to 61.
        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        77.0f);
        entries.addValue(heart);
        starttime += 600000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        65.0f);
        entries.addValue(heart);
        starttime += 300000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        61.0f);
        entries.addValue(heart);
        starttime += 300000;

        // A 10-minute wake interval at minutes 44 to 54 from this method's start.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 600000);
        entries.addSleepInterval(sleep);
        starttime += 600000;

        // The longest run is 22 + 9 + 12 + 12 + 5 = 60 minutes, alternating between 62 and 61, at
        // minutes 54 to 114.
        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 1320000,  // 22 minutes
                                        62.0f);
        entries.addValue(heart);
        starttime += 1320000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 540000,  // 9 minutes
                                        61.0f);
        entries.addValue(heart);
        starttime += 540000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 720000,  // 12 minutes
                                        62.0f);
        entries.addValue(heart);
        starttime += 720000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 720000,  // 12 minutes
                                        61.0f);
        entries.addValue(heart);
        starttime += 720000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        62.0f);
        entries.addValue(heart);
        starttime += 300000;

        // A 15-minute wake interval at minutes 114 to 129.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 900000);
        entries.addSleepInterval(sleep);
        starttime += 900000;

        // The last run is 20 + 10 + 10 = 40 minutes at 70 to 71, covering minutes 129 to 169.
        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 1200000,  // 20 minutes
                                        70.0f);
        entries.addValue(heart);
        starttime += 1200000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        71.0f);
        entries.addValue(heart);
        starttime += 600000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        70.0f);
        entries.addValue(heart);
        starttime += 600000;

        // The closing 5-minute wake interval brings the total to 174 minutes. Since the start was
        // 6 minutes later, the trace ends at the start constant of createHeartRateNight plus 180
        // minutes, the same end instant as that method.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 300000);
        entries.addSleepInterval(sleep);

        return entries;
    }



    /**
     * Creates a synthetic heart-rate night with a data break, anchored at the
     * specified start time.
     *
     * @param startTime the chart start time in milliseconds.
     * @return a populated heart-rate entry wrapper.
     */
    public static EntryListWrapper createHeartRateNightAt(long startTime) {
        // startTime reaches only the wrapper constructor; the interval timestamps below come from
        // the fixed constant on the next assignment, so any argument yields the same intervals.
        EntryListWrapper entries = new EntryListWrapper(startTime, DurationUnit.MILLISECONDS);
        SleepInterval sleep;
        ValuedSleepInterval heart;

        long starttime = 1726646760000L;

        // The same 24-minute leading wake interval as createLowHeartRateNight, so the first value
        // again starts 30 minutes after the earlier start constant.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 1440000);
        entries.addSleepInterval(sleep);
        starttime += 1440000;

        // The first HR run is 5 + 7 + 8 = 20 minutes at 88, 87 and 81, covering minutes 24 to 44.
        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        88.0f);
        entries.addValue(heart);
        starttime += 300000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 420000,  // 7 minutes
                                        87.0f);
        entries.addValue(heart);
        starttime += 420000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 480000,  // 8 minutes
                                        81.0f);
        entries.addValue(heart);
        starttime += 480000;

        // The 10-minute wake interval at minutes 44 to 54 and the 15-minute one after the break
        // bracket the break with wake time on both sides.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 600000);
        entries.addSleepInterval(sleep);
        starttime += 600000;

        // A 3,600,000 ms (60 minute) BBR interval covers minutes 54 to 114 and carries no values.
        sleep = new SleepInterval(SleepEventType.BBR,
                                  starttime, starttime + 3600000);
        entries.addSleepInterval(sleep);
        starttime += 3600000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 900000);
        entries.addSleepInterval(sleep);
        starttime += 900000;

        // The second HR run is 27 + 13 = 40 minutes, covering minutes 129 to 169 after the
        // 15-minute wake interval.
        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 1620000,  // 27 minutes
                                        77.0f);
        entries.addValue(heart);
        starttime += 1620000;

        heart = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 780000,  // 13 minutes
                                        79.0f);
        entries.addValue(heart);
        starttime += 780000;

        // The final 5-minute wake interval ends at minute 174, giving the same total length as
        // createLowHeartRateNight.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 300000);
        entries.addSleepInterval(sleep);

        return entries;
    }

    /**
     * Creates a second synthetic heart-rate night with data breaks, anchored
     * at the specified start time.
     *
     * @param startTime the chart start time in milliseconds.
     * @return a populated heart-rate entry wrapper.
     */
    public static EntryListWrapper createBreathingNightAt(long startTime) {
        // startTime goes only to the wrapper, as in createHeartRateNightAt; the intervals below
        // start from the fixed constant.
        EntryListWrapper entries = new EntryListWrapper(startTime, DurationUnit.MILLISECONDS);
        SleepInterval sleep;
        ValuedSleepInterval breath;

        long starttime = 1726646760000L;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 1440000);
        entries.addSleepInterval(sleep);
        starttime += 1440000;

        // Value intervals in this method are tagged SleepEventType.HR and added through addValue.
        // The first run is 10 + 10 = 20 minutes, covering minutes 24 to 44.
        breath = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        88.0f);
        entries.addValue(breath);
        starttime += 600000;

        breath = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        80.0f);
        entries.addValue(breath);
        starttime += 600000;

        // Wake for 10 minutes, BBR for 60 and wake for 15 repeat the break layout of
        // createHeartRateNightAt at minutes 44 to 129.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 600000);
        entries.addSleepInterval(sleep);
        starttime += 600000;

        sleep = new SleepInterval(SleepEventType.BBR,
                                  starttime, starttime + 3600000);
        entries.addSleepInterval(sleep);
        starttime += 3600000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 900000);
        entries.addSleepInterval(sleep);
        starttime += 900000;

        // A single 5-minute value at minutes 129 to 134 is followed by a 660,000 ms (11 minute)
        // wake interval at minutes 134 to 145.
        breath = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        77.0f);
        entries.addValue(breath);
        starttime += 300000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 660000);
        entries.addSleepInterval(sleep);
        starttime += 660000;

        // An 8 + 16 = 24 minute run covers minutes 145 to 169.
        breath = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 480000,  // 8 minutes
                                        75.0f);
        entries.addValue(breath);
        starttime += 480000;

        breath = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 960000,  // 16 minutes
                                        72.0f);
        entries.addValue(breath);
        starttime += 960000;

        // A 5-minute wake interval and then a second, 2-minute BBR interval at minutes 174 to 176
        // make a much shorter break than the first.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 300000);
        entries.addSleepInterval(sleep);
        starttime += 300000;

        sleep = new SleepInterval(SleepEventType.BBR,
                                  starttime, starttime + 120000);
        entries.addSleepInterval(sleep);
        starttime += 120000;

        // One-minute and two-minute values at minutes 176 to 179 are as short as any interval in
        // this file.
        breath = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 60000,  // 1 minute
                                        81.0f);
        entries.addValue(breath);
        starttime += 60000;

        breath = new ValuedSleepInterval(SleepEventType.HR,
                                        starttime, starttime + 120000,  // 2 minutes
                                        83.0f);
        entries.addValue(breath);
        starttime += 120000;

        // The trailing 1,500,000 ms (25 minute) wake interval ends at minute 204, the longest
        // trace here, and the cursor is not advanced after it.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 1500000);
        entries.addSleepInterval(sleep);
        return entries;
    }


    /**
     * Creates a synthetic breathing-rate night with snore and disruption
     * events.
     *
     * @return a populated breathing-rate entry wrapper.
     */
    public static EventEntryListWrapper createBrWithEvents() {
        // The intervals match createHeartRateNight minute for minute but are tagged BR and stored
        // in an EventEntryListWrapper, which also takes flagged events through addEvent.
        EventEntryListWrapper entries = new EventEntryListWrapper(0, DurationUnit.MILLISECONDS);
        SleepInterval sleep;
        ValuedSleepInterval heart;

        long starttime = 1726646400000L;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 1800000);
        entries.addSleepInterval(sleep);
        starttime += 1800000;

        // The BR values repeat the HR values of createHeartRateNight; the variable named heart
        // holds BR intervals here.
        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        72.0f);
        entries.addValue(heart);
        starttime += 300000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 420000,  // 7 minutes
                                        77.0f);
        entries.addValue(heart);
        starttime += 420000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 480000,  // 8 minutes
                                        81.0f);
        entries.addValue(heart);
        starttime += 480000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 120000);
        entries.addSleepInterval(sleep);
        starttime += 120000;

        // The one-minute missing-data interval again sits at minutes 52 to 53, between two wake
        // intervals.
        sleep = new SleepInterval(SleepEventType.MISSING_DATA,
                                  starttime, starttime + 60000);
        entries.addSleepInterval(sleep);
        starttime += 60000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 420000);
        entries.addSleepInterval(sleep);
        starttime += 420000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 900000,  // 15 minutes
                                        82.0f);
        entries.addValue(heart);
        starttime += 900000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 900000,  // 15 minutes
                                        79.0f);
        entries.addValue(heart);
        starttime += 900000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 900000,  // 15 minutes
                                        77.0f);
        entries.addValue(heart);
        starttime += 900000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 900000,  // 15 minutes
                                        80.0f);
        entries.addValue(heart);
        starttime += 900000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 900000);
        entries.addSleepInterval(sleep);
        starttime += 900000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 1200000,  // 20 minutes
                                        81.0f);
        entries.addValue(heart);
        starttime += 1200000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        84.0f);
        entries.addValue(heart);
        starttime += 600000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        79.0f);
        entries.addValue(heart);
        starttime += 600000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 300000);
        entries.addSleepInterval(sleep);

        // Event timestamps are absolute and ignore the cursor: this snore begins 1,800,000 ms
        // after the start constant, so it covers minutes 30 to 31, the first minute of the first
        // BR value.
        FlaggedSleepInterval snoreEvent = new FlaggedSleepInterval(
                SleepEventType.SNORE,
                1726648200000L,
                1726648260000L,
                true);
        entries.addEvent(snoreEvent);

        // Add second snore event
        snoreEvent = new FlaggedSleepInterval(
                SleepEventType.SNORE,
                1726652700000L,
                1726652820000L,
                false);
        // This snore covers minutes 105 to 107, starting exactly where the fourth 15-minute value
        // (80) begins.
        entries.addEvent(snoreEvent);

        // Add disruption event
        snoreEvent = new FlaggedSleepInterval(
                SleepEventType.DISRUPTED,
                1726648260000L,
                1726648320000L,
                true);
        // This disruption covers minutes 31 to 32, starting exactly where the first snore ends;
        // both carry the flag true.
        entries.addEvent(snoreEvent);

        // Add second disruption event
        snoreEvent = new FlaggedSleepInterval(
                SleepEventType.DISRUPTED,
                1726652760000L,
                1726652820000L,
                false);
        // This disruption covers minutes 106 to 107, the last minute of the second snore; both
        // events of this second pair carry false.
        entries.addEvent(snoreEvent);

        return entries;
    }

    /**
     * Creates a high breathing-rate night with snore and disruption events.
     *
     * @return a populated breathing-rate entry wrapper.
     */
    public static EventEntryListWrapper createHighBrWithEvents() {
        // The intervals follow createHighHeartRateNight minute for minute, tagged BR, inside an
        // event-capable wrapper.
        EventEntryListWrapper entries = new EventEntryListWrapper(0, DurationUnit.MILLISECONDS);
        SleepInterval sleep;
        ValuedSleepInterval heart;

        long starttime = 1726646400000L;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 1200000,  // 20 minutes
                                        88.0f);
        entries.addValue(heart);
        starttime += 1200000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 1200000,  // 20 minutes
                                        91.0f);
        entries.addValue(heart);
        starttime += 1200000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        92.0f);
        entries.addValue(heart);
        starttime += 300000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        93.0f);
        entries.addValue(heart);
        starttime += 300000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 600000);
        entries.addSleepInterval(sleep);
        starttime += 600000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 900000,  // 15 minutes
                                        99.0f);
        entries.addValue(heart);
        starttime += 900000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 1500000,  // 25 minutes
                                        91.0f);
        entries.addValue(heart);
        starttime += 1500000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 1200000,  // 20 minutes
                                        87.0f);
        entries.addValue(heart);
        starttime += 1200000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 900000);
        entries.addSleepInterval(sleep);
        starttime += 900000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        88.0f);
        entries.addValue(heart);
        starttime += 300000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        81.0f);
        entries.addValue(heart);
        starttime += 600000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 900000,  // 15 minutes
                                        91.0f);
        entries.addValue(heart);
        starttime += 900000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 900000,  // 15 minutes
                                        90.0f);
        entries.addValue(heart);


        // Add snore event
        FlaggedSleepInterval snoreEvent = new FlaggedSleepInterval(
                SleepEventType.SNORE,
                1726648200000L,
                1726648260000L,
                true);
        // Because this trace has no leading wake interval, the first snore at minutes 30 to 31
        // falls inside the second 20-minute value (20 to 40), and the second snore at 105 to 107
        // lies inside the 87 value at 100 to 120.
        entries.addEvent(snoreEvent);

        // Add second snore event
        snoreEvent = new FlaggedSleepInterval(
                SleepEventType.SNORE,
                1726652700000L,
                1726652820000L,
                false);
        entries.addEvent(snoreEvent);

        // Add disruption event
        snoreEvent = new FlaggedSleepInterval(
                SleepEventType.DISRUPTED,
                1726648260000L,
                1726648320000L,
                true);
        entries.addEvent(snoreEvent);

        // Add second disruption event
        snoreEvent = new FlaggedSleepInterval(
                SleepEventType.DISRUPTED,
                1726652760000L,
                1726652820000L,
                false);
        entries.addEvent(snoreEvent);

        return entries;
    }


    /**
     * Creates a low breathing-rate night with snore and disruption events.
     *
     * @return a populated breathing-rate entry wrapper.
     */
    public static EventEntryListWrapper createLowBrWithEvents() {
        // The intervals follow createLowHeartRateNight tagged BR, and the four events reuse the
        // timestamps of createBrWithEvents.
        EventEntryListWrapper entries = new EventEntryListWrapper(0, DurationUnit.MILLISECONDS);
        SleepInterval sleep;
        ValuedSleepInterval heart;

        // The cursor starts 6 minutes after the instant that the event timestamps below are
        // measured from, so the events shift 6 minutes earlier relative to this trace.
        long starttime = 1726646760000L;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 1440000);
        entries.addSleepInterval(sleep);
        starttime += 1440000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        77.0f);
        entries.addValue(heart);
        starttime += 600000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        65.0f);
        entries.addValue(heart);
        starttime += 300000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        61.0f);
        entries.addValue(heart);
        starttime += 300000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 600000);
        entries.addSleepInterval(sleep);
        starttime += 600000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 1320000,  // 22 minutes
                                        62.0f);
        entries.addValue(heart);
        starttime += 1320000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 540000,  // 9 minutes
                                        61.0f);
        entries.addValue(heart);
        starttime += 540000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 720000,  // 12 minutes
                                        62.0f);
        entries.addValue(heart);
        starttime += 720000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 720000,  // 12 minutes
                                        61.0f);
        entries.addValue(heart);
        starttime += 720000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        62.0f);
        entries.addValue(heart);
        starttime += 300000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 900000);
        entries.addSleepInterval(sleep);
        starttime += 900000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 1200000,  // 20 minutes
                                        70.0f);
        entries.addValue(heart);
        starttime += 1200000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        71.0f);
        entries.addValue(heart);
        starttime += 600000;

        heart = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        70.0f);
        entries.addValue(heart);
        starttime += 600000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 300000);
        entries.addSleepInterval(sleep);

        FlaggedSleepInterval snoreEvent = new FlaggedSleepInterval(
                SleepEventType.SNORE,
                1726648200000L,
                1726648260000L,
                true);
        // Measured from this method's start, the first snore covers minutes 24 to 25, exactly
        // where the leading wake interval ends, and the second covers minutes 99 to 101, inside
        // the 61 value at 97 to 109.
        entries.addEvent(snoreEvent);

        // Add second snore event
        snoreEvent = new FlaggedSleepInterval(
                SleepEventType.SNORE,
                1726652700000L,
                1726652820000L,
                false);
        entries.addEvent(snoreEvent);

        // Add disruption event
        snoreEvent = new FlaggedSleepInterval(
                SleepEventType.DISRUPTED,
                1726648260000L,
                1726648320000L,
                true);
        entries.addEvent(snoreEvent);

        // Add second disruption event
        snoreEvent = new FlaggedSleepInterval(
                SleepEventType.DISRUPTED,
                1726652760000L,
                1726652820000L,
                false);
        entries.addEvent(snoreEvent);

        return entries;
    }



   public static EventEntryListWrapper createBrWithEventsAt(long starttime) {
       // The parameter sets the wrapper's start and is then overwritten, so the interval layout
       // does not depend on it.
       EventEntryListWrapper entries = new EventEntryListWrapper(starttime, DurationUnit.MILLISECONDS);
       SleepInterval sleep;
       ValuedSleepInterval breath;

       // From here on the parameter serves as the cursor; the layout matches
       // createHeartRateNightAt tagged BR.
       starttime = 1726646760000L;

       sleep = new SleepInterval(SleepEventType.AWAKE,
                                 starttime, starttime + 1440000);
       entries.addSleepInterval(sleep);
       starttime += 1440000;

       breath = new ValuedSleepInterval(SleepEventType.BR,
                                       starttime, starttime + 300000,  // 5 minutes
                                       88.0f);
       entries.addValue(breath);
       starttime += 300000;

       breath = new ValuedSleepInterval(SleepEventType.BR,
                                       starttime, starttime + 420000,  // 7 minutes
                                       87.0f);
       entries.addValue(breath);
       starttime += 420000;

       breath = new ValuedSleepInterval(SleepEventType.BR,
                                       starttime, starttime + 480000,  // 8 minutes
                                       81.0f);
       entries.addValue(breath);
       starttime += 480000;

       sleep = new SleepInterval(SleepEventType.AWAKE,
                                 starttime, starttime + 600000);
       entries.addSleepInterval(sleep);
       starttime += 600000;

       // The 60-minute BBR interval covers minutes 54 to 114 from this cursor start.
       sleep = new SleepInterval(SleepEventType.BBR,
                                 starttime, starttime + 3600000);
       entries.addSleepInterval(sleep);
       starttime += 3600000;

       sleep = new SleepInterval(SleepEventType.AWAKE,
                                 starttime, starttime + 900000);
       entries.addSleepInterval(sleep);
       starttime += 900000;

       // A 27 + 13 = 40 minute run covers minutes 129 to 169, before the closing 5-minute wake
       // interval ends the trace at minute 174.
       breath = new ValuedSleepInterval(SleepEventType.BR,
                                       starttime, starttime + 1620000,  // 27 minutes
                                       77.0f);
       entries.addValue(breath);
       starttime += 1620000;

       breath = new ValuedSleepInterval(SleepEventType.BR,
                                       starttime, starttime + 780000,  // 13 minutes
                                       79.0f);
       entries.addValue(breath);
       starttime += 780000;

       sleep = new SleepInterval(SleepEventType.AWAKE,
                                 starttime, starttime + 300000);
       entries.addSleepInterval(sleep);


       // Five snores are placed against this trace's start; the first covers minutes 24 to 25, the
       // first minute of the first BR value.
       FlaggedSleepInterval snoreEvent = new FlaggedSleepInterval(
               SleepEventType.SNORE,
               1726648200000L,
               1726648260000L,
               true);
       entries.addEvent(snoreEvent);

       // The second snore covers minutes 49 to 59, starting inside the wake interval at 44 to 54
       // and running 5 minutes into the BBR interval.
       snoreEvent = new FlaggedSleepInterval(
               SleepEventType.SNORE,
               1726649700000L,
               1726650300000L,
               true);
       entries.addEvent(snoreEvent);

       // The third snore covers minutes 99 to 101, entirely inside the BBR interval, and is the
       // only snore flagged false.
       snoreEvent = new FlaggedSleepInterval(
               SleepEventType.SNORE,
               1726652700000L,
               1726652820000L,
               false);
       entries.addEvent(snoreEvent);

       // The fourth snore covers minutes 109 to 119, crossing the BBR end at 114 into the wake
       // interval at 114 to 129.
       snoreEvent = new FlaggedSleepInterval(
               SleepEventType.SNORE,
               1726653300000L,
               1726653900000L,
               true);
       entries.addEvent(snoreEvent);

       // The fifth snore covers minutes 172 to 176 and runs 2 minutes past the end of the last
       // interval at minute 174.
       snoreEvent = new FlaggedSleepInterval(
               SleepEventType.SNORE,
               1726657080000L,
               1726657320000L,
               true);
       entries.addEvent(snoreEvent);



       // Add disruption events
       snoreEvent = new FlaggedSleepInterval(
               SleepEventType.DISRUPTED,
               1726648260000L,
               1726648320000L,
               true);
       // The disruptions follow the snores but differ twice: this first one covers minutes 25 to
       // 26, right after the first snore, and the third covers 100 to 101, the last minute of the
       // third snore.
       entries.addEvent(snoreEvent);

       snoreEvent = new FlaggedSleepInterval(
               SleepEventType.DISRUPTED,
               1726649700000L,
               1726650300000L,
               true);
       // The second, fourth and fifth disruptions repeat the ranges and flags of the matching
       // snores exactly.
       entries.addEvent(snoreEvent);

       snoreEvent = new FlaggedSleepInterval(
               SleepEventType.DISRUPTED,
               1726652760000L,
               1726652820000L,
               false);
       entries.addEvent(snoreEvent);

       snoreEvent = new FlaggedSleepInterval(
               SleepEventType.DISRUPTED,
               1726653300000L,
               1726653900000L,
               true);
       entries.addEvent(snoreEvent);

       snoreEvent = new FlaggedSleepInterval(
               SleepEventType.DISRUPTED,
               1726657080000L,
               1726657320000L,
               true);
       entries.addEvent(snoreEvent);

       return entries;
   }


    public static EventEntryListWrapper createAlternateBrWithEventsAt(long starttime) {
        // The parameter only sets the wrapper's start; the layout matches createBreathingNightAt
        // with the values tagged BR.
        EventEntryListWrapper entries = new EventEntryListWrapper(starttime, DurationUnit.MILLISECONDS);
        SleepInterval sleep;
        ValuedSleepInterval breath;

        // Cursor start, 6 minutes after the instant that the first snore and disruption below
        // begin at.
        starttime = 1726646760000L;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 1440000);
        entries.addSleepInterval(sleep);
        starttime += 1440000;

        breath = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        88.0f);
        entries.addValue(breath);
        starttime += 600000;

        breath = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 600000,  // 10 minutes
                                        80.0f);
        entries.addValue(breath);
        starttime += 600000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 600000);
        entries.addSleepInterval(sleep);
        starttime += 600000;

        // The first 60-minute BBR interval covers minutes 54 to 114.
        sleep = new SleepInterval(SleepEventType.BBR,
                                  starttime, starttime + 3600000);
        entries.addSleepInterval(sleep);
        starttime += 3600000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 900000);
        entries.addSleepInterval(sleep);
        starttime += 900000;

        breath = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 300000,  // 5 minutes
                                        77.0f);
        entries.addValue(breath);
        starttime += 300000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 660000);
        entries.addSleepInterval(sleep);
        starttime += 660000;

        breath = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 480000,  // 8 minutes
                                        75.0f);
        entries.addValue(breath);
        starttime += 480000;

        breath = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 960000,  // 16 minutes
                                        72.0f);
        entries.addValue(breath);
        starttime += 960000;

        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 300000);
        entries.addSleepInterval(sleep);
        starttime += 300000;

        // The second BBR interval, 2 minutes long, covers minutes 174 to 176, followed by 3
        // minutes of BR values.
        sleep = new SleepInterval(SleepEventType.BBR,
                                  starttime, starttime + 120000);
        entries.addSleepInterval(sleep);
        starttime += 120000;

        breath = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 60000,  // 1 minute
                                        81.0f);
        entries.addValue(breath);
        starttime += 60000;

        breath = new ValuedSleepInterval(SleepEventType.BR,
                                        starttime, starttime + 120000,  // 2 minutes
                                        83.0f);
        entries.addValue(breath);
        starttime += 120000;

        // The last wake interval runs from minute 179 to 204.
        sleep = new SleepInterval(SleepEventType.AWAKE,
                                  starttime, starttime + 1500000);
        entries.addSleepInterval(sleep);

        // Add snore events AFTER constructing all intervals
        FlaggedSleepInterval flaggedSleep = new FlaggedSleepInterval(
                SleepEventType.SNORE,
                1726646400000L,
                1726647000000L,
                true);
        // This snore covers minutes -6 to 4 relative to the cursor start, so it begins before any
        // interval in the wrapper.
        entries.addEvent(flaggedSleep);

        flaggedSleep = new FlaggedSleepInterval(
                SleepEventType.SNORE,
                1726654200000L,
                1726654380000L,
                true);
        // This snore covers minutes 124 to 127, inside the wake interval at 114 to 129.
        entries.addEvent(flaggedSleep);

        flaggedSleep = new FlaggedSleepInterval(
                SleepEventType.SNORE,
                1726657140000L,
                1726657500000L,
                true);
        // This snore covers minutes 173 to 179, crossing the end of the wake interval at 174, the
        // short BBR at 174 to 176 and the BR values at 176 to 179.
        entries.addEvent(flaggedSleep);

        flaggedSleep = new FlaggedSleepInterval(
                SleepEventType.SNORE,
                1726657680000L,
                1726657800000L,
                true);
        // This snore covers minutes 182 to 184, inside the final wake interval.
        entries.addEvent(flaggedSleep);


        // Add disruption events
        flaggedSleep = new FlaggedSleepInterval(
                SleepEventType.DISRUPTED,
                1726646400000L,
                1726647000000L,
                true);
        // Every flag in this method is true; this disruption repeats the first snore's range
        // exactly.
        entries.addEvent(flaggedSleep);

        flaggedSleep = new FlaggedSleepInterval(
                SleepEventType.DISRUPTED,
                1726657140000L,
                1726657500000L,
                true);
        // This disruption repeats the third snore's range, minutes 173 to 179.
        entries.addEvent(flaggedSleep);

        flaggedSleep = new FlaggedSleepInterval(
                SleepEventType.DISRUPTED,
                1726658700000L,
                1726659900000L,
                true);
        // This disruption covers minutes 199 to 219, runs 15 minutes past the final interval's end
        // at 204, and has no matching snore.
        entries.addEvent(flaggedSleep);

        return entries;
    }



    public static List<SleepSpan> createSleepSpans(boolean includeMissing) {
        // Capacity 10 matches the ten spans added. In every span the fourth argument equals the
        // previous span's second argument, and the second is always the larger, so the spans tile
        // one hour with no gaps: the first covers 1730365200000 to 1730365500000, which is minutes
        // 0 to 5.
        List<SleepSpan> sleepSpans = new ArrayList<>(10);

        // Initial awake period
        sleepSpans.add(new SleepSpan(null,
                                     1730365500000L,
                                     SleepState.AWAKE.getCode(),
                                     1730365200000L,
                                     0L));

        // Either missing data or REM, depending on includeMissing
        sleepSpans.add(new SleepSpan(null,
                                     1730366100000L,
                                     (includeMissing ? SleepState.MISSING_DATA.getCode() : SleepState.REM.getCode()),
                                     1730365500000L,
                                     0L));

        // DEEP covers minutes 15 to 22 and the following LIGHT span minutes 22 to 23, the only
        // one-minute span in this list.
        sleepSpans.add(new SleepSpan(null,
                                     1730366520000L,
                                     SleepState.DEEP.getCode(),
                                     1730366100000L,
                                     0L));

        sleepSpans.add(new SleepSpan(null,
                                     1730366580000L,
                                     SleepState.LIGHT.getCode(),
                                     1730366520000L,
                                     0L));

        // AWAKE at minutes 23 to 41 is the longest span in this list, at 18 minutes.
        sleepSpans.add(new SleepSpan(null,
                                     1730367660000L,
                                     SleepState.AWAKE.getCode(),
                                     1730366580000L,
                                     0L));

        sleepSpans.add(new SleepSpan(null,
                                     1730367900000L,
                                     SleepState.LIGHT.getCode(),
                                     1730367660000L,
                                     0L));

        sleepSpans.add(new SleepSpan(null,
                                     1730368140000L,
                                     SleepState.DEEP.getCode(),
                                     1730367900000L,
                                     0L));

        sleepSpans.add(new SleepSpan(null,
                                     1730368260000L,
                                     SleepState.AWAKE.getCode(),
                                     1730368140000L,
                                     0L));

        // OFF_BED at minutes 51 to 54 sits between two AWAKE spans.
        sleepSpans.add(new SleepSpan(null,
                                     1730368440000L,
                                     SleepState.OFF_BED.getCode(),
                                     1730368260000L,
                                     0L));

        // The final AWAKE span at minutes 54 to 60 ends at 1730368800000, exactly one hour after
        // the first span starts; the extend builders continue from that value.
        sleepSpans.add(new SleepSpan(null,
                                     1730368800000L,
                                     SleepState.AWAKE.getCode(),
                                     1730368440000L,
                                     0L));

        // The list returned is a plain ArrayList that extendSleepSpans appends to, so it must stay
        // mutable.
        return sleepSpans;
    }

    public static List<SleepSpan> extendSleepSpans(boolean withMissingData) {
        // The same flag is passed through, so it still affects only the second span; four more
        // spans then grow the list from 10 to 14 elements past its initial capacity.
        List<SleepSpan> sleepSpans = createSleepSpans(withMissingData);
        // BREAK_BETWEEN_RECORDINGS covers minutes 60 to 65 and starts exactly where the last base
        // span ends.
        sleepSpans.add(new SleepSpan(null,
                                     1730369100000L,
                                     SleepState.BREAK_BETWEEN_RECORDINGS.getCode(),
                                     1730368800000L,
                                     0L));

        sleepSpans.add(new SleepSpan(null,
                                     1730370600000L,
                                     SleepState.AWAKE.getCode(),
                                     1730369100000L,
                                     0L));

        // After 25 minutes AWAKE, REM covers minutes 90 to 110 and LIGHT 110 to 120, so this tier
        // ends exactly two hours after the first span.
        sleepSpans.add(new SleepSpan(null,
                                     1730371800000L,
                                     SleepState.REM.getCode(),
                                     1730370600000L,
                                     0L));

        sleepSpans.add(new SleepSpan(null,
                                     1730372400000L,
                                     SleepState.LIGHT.getCode(),
                                     1730371800000L,
                                     0L));

        return sleepSpans;
    }


    public static List<SleepSpan> extendSleepSpansFurther(boolean withMissingData) {
        // The 14 spans of extendSleepSpans come first, and four more follow to make 18.
        List<SleepSpan> sleepSpans = extendSleepSpans(withMissingData);

        // A second break covers minutes 120 to 130, and OFF_BED follows at 130 to 147.
        sleepSpans.add(new SleepSpan(null,
                                     1730373000000L,
                                     SleepState.BREAK_BETWEEN_RECORDINGS.getCode(),
                                     1730372400000L,
                                     0L));

        sleepSpans.add(new SleepSpan(null,
                                     1730374020000L,
                                     SleepState.OFF_BED.getCode(),
                                     1730373000000L,
                                     0L));

        // AWAKE covers minutes 147 to 170 and LIGHT 170 to 180, ending the list three hours after
        // the first span starts.
        sleepSpans.add(new SleepSpan(null,
                                     1730375400000L,
                                     SleepState.AWAKE.getCode(),
                                     1730374020000L,
                                     0L));

        sleepSpans.add(new SleepSpan(null,
                                     1730376000000L,
                                     SleepState.LIGHT.getCode(),
                                     1730375400000L,
                                     0L));


        return sleepSpans;
    }




    /**
     * Each list is checked on its own, so any mix of null or empty lists is accepted; with all
     * three absent the method returns a chart that has only its start and unit.
     */
    public static SleepStageChart buildChart(List<SleepInterval> sleep_stages,
                                             List<SleepInterval> brief_awakes,
                                             List<SleepEvent> markers,
                                             long start) {
        // Initialize the chart with the start time and time unit
        SleepStageChart chart = new SleepStageChart(start, DurationUnit.MILLISECONDS);

        // Add sleep stages to the chart
        if (sleep_stages != null && !sleep_stages.isEmpty()) {
            // The null check is what keeps the enhanced for from throwing NullPointerException;
            // the isEmpty check only skips a loop that would run zero times. Stages are added in
            // list order.
            for(SleepInterval i : sleep_stages) {
                chart.addSleepStage(i);
            }
        }
        // Add brief awakes to the chart
        if (brief_awakes != null && !brief_awakes.isEmpty()) {
            // Brief awakes go through addBriefAwake rather than addSleepStage even though both
            // lists hold SleepInterval, so swapping the two arguments changes what the chart
            // receives.
            for(SleepInterval i : brief_awakes) {
                chart.addBriefAwake(i);
            }
        }

        // Add markers to the chart
        if (markers != null && !markers.isEmpty()) {
            // Markers are added last, after every stage and brief awake, in list order.
            for(SleepEvent i : markers) {
                chart.addEvent(i);
            }
        }

        return chart;
    }

    public static List<SleepEvents> createBriefAwakeEvents() {
        // Capacity 6 matches the six events added.
        List<SleepEvents> events = new ArrayList<>(6);

        // Every event shares the same id
        Long currentId = 0L;

        // The fully qualified name is required because the simple name SleepEventType is already
        // bound by the import of the chart's own type. Multiplied by 1000, the epoch values line
        // up with the SleepSpan timestamps; this first one sits 300 below the span start
        // 1730365200, so it covers 300 to 240 seconds before any span.
        events.add(new SleepEvents(
                currentId,                   // id
                0L,                          // raw_id
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(), // event_type
                1730364900L,                 // epoch
                60,                          // duration in seconds
                0.0                          // prob_sw
        ));

        // This event covers 10 seconds before the span start to 50 seconds after it, overlapping
        // the next event, which begins at second 0.
        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730365190L,
                60,
                0.0
        ));

        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730365200L,
                120,
                0.0
        ));

        // 1800 seconds after the span start is minute 30; this 2-minute event lies inside the
        // AWAKE span at minutes 23 to 41.
        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730367000L,
                120,
                0.0
        ));

        // This event starts at minute 59 and lasts 11 minutes, so it crosses the one-hour end of
        // createSleepSpans into the break and AWAKE spans that extendSleepSpans adds.
        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730368740L,
                660,
                0.0
        ));

        // Minutes 61 to 63 lie entirely inside the previous event's 59 to 70 range, so two events
        // overlap here.
        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730368860L,
                120,
                0.0
        ));


        return events;
    }


    public static List<SleepEvents> createShortBriefAwakeEvents() {
        // Capacity 8 exceeds the six events added.
        List<SleepEvents> events = new ArrayList<>(8);
        // Every event shares the same id
        Long currentId = 0L;

        // The first event covers minutes 0 to 2 from the first span start, with none earlier.
        events.add(new SleepEvents(
                currentId,                   // id
                0L,                          // raw_id
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(), // event_type
                1730365200L,                 // epoch
                120,                         // duration in seconds
                0.0                          // prob_sw
        ));

        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730367000L,
                120,
                0.0
        ));

        // This 11-minute event at minutes 59 to 70 matches the one in createBriefAwakeEvents.
        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730368740L,
                660,
                0.0
        ));

        // Here and in the next two events, 2-minute events start at minutes 115, 120 and 125,
        // straddling the two-hour end of extendSleepSpans.
        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730372100L,
                120,
                0.0
        ));

        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730372400L,
                120,
                0.0
        ));

        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730372700L,
                120,
                0.0
        ));


        return events;
    }


    public static List<SleepEvents> createLongBriefAwakeEvents() {
        // Capacity 11 matches the eleven events added; the first five have the same epochs and
        // durations as those in createBriefAwakeEvents.
        List<SleepEvents> events = new ArrayList<>(11);

        // Every event shares the same id
        Long currentId = 0L;

        events.add(new SleepEvents(
                currentId,                   // id
                0L,                          // raw_id
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(), // event_type
                1730364900L,                 // epoch
                60,                          // duration in seconds
                0.0                          // prob_sw
        ));

        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730365190L,
                60,
                0.0
        ));

        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730365200L,
                120,
                0.0
        ));

        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730367000L,
                120,
                0.0
        ));

        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730368740L,
                660,
                0.0
        ));

        // Minutes 115 to 117, inside the LIGHT span at 110 to 120.
        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730372100L,
                120,
                0.0
        ));

        // Minutes 119 to 121, straddling the boundary at minute 120 between LIGHT and the second
        // break.
        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730372340L,
                120,
                0.0
        ));

        // A one-minute event at minutes 123 to 124, inside that break.
        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730372580L,
                60,
                0.0
        ));
        // 240 seconds covers minutes 129 to 133, across the break-to-OFF_BED boundary at minute
        // 130.
        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730372940L,
                240,
                0.0
        ));
        // Minutes 179 to 181 cross the three-hour end of extendSleepSpansFurther.
        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730375940L,
                120,
                0.0
        ));

        // Minutes 240 to 242 start an hour after the last span of any tier.
        events.add(new SleepEvents(
                currentId,
                0L,
                com.telnonex.sleep.SleepEventType.BRIEF_AWAKE.getCode(),
                1730379600L,
                120,
                0.0
        ));


        return events;
    }




    public static List<SleepEvent> createTiltAlarmMarkers() {
        // Markers are single instants in milliseconds on the same scale as the SleepSpan
        // timestamps, added in ascending time order.
        List<SleepEvent> markers = new ArrayList<>();

        // This tilt is 600,000 ms (10 minutes) before the first span starts.
        markers.add(new SleepEvent(SleepEventType.MANUAL_TILT, 1730364600000L));
        // SUNSET falls exactly at the first span's start, and the next tilt at minute 15, the
        // boundary where the DEEP span begins.
        markers.add(new SleepEvent(SleepEventType.SUNSET, 1730365200000L));
        markers.add(new SleepEvent(SleepEventType.MANUAL_TILT, 1730366100000L));
        // AUTO_TILT at minute 30 and AUTO_MASSAGE at minute 40 both fall inside the AWAKE span at
        // 23 to 41.
        markers.add(new SleepEvent(SleepEventType.AUTO_TILT, 1730367000000L));
        markers.add(new SleepEvent(SleepEventType.AUTO_MASSAGE, 1730367600000L));
        // SUNRISE at minute 59 matches the 1730368740 brief-awake epoch times 1000. The first
        // ALARM at minute 60 is the end of createSleepSpans, and the second follows at minute 64.
        markers.add(new SleepEvent(SleepEventType.SUNRISE, 1730368740000L));
        markers.add(new SleepEvent(SleepEventType.ALARM, 1730368800000L));
        markers.add(new SleepEvent(SleepEventType.ALARM, 1730369040000L));



        return markers;
    }


    public static List<SleepEvent> extendTiltAlarmMarkers() {
        // The eight base markers come first, and four more are appended to make twelve.
        List<SleepEvent> markers = createTiltAlarmMarkers();

        // This ALARM at minute 65 marks the end of the first break span.
        markers.add(new SleepEvent(SleepEventType.ALARM, 1730369100000L));

        // This AUTO_TILT at minute 110 sits on the boundary between REM and LIGHT.
        markers.add(new SleepEvent(SleepEventType.AUTO_TILT, 1730371800000L));

        // This ALARM at minute 120 is the end of extendSleepSpans, and another follows at minute
        // 127.
        markers.add(new SleepEvent(SleepEventType.ALARM, 1730372400000L));
        markers.add(new SleepEvent(SleepEventType.ALARM, 1730372820000L));

        return markers;
    }


    public static List<SleepEvent> extendTiltAlarmMarkersFurther() {
        // The twelve markers of extendTiltAlarmMarkers come first, so this list holds sixteen.
        List<SleepEvent> markers = extendTiltAlarmMarkers();


        // AUTO_MASSAGE at minute 130 sits on the break-to-OFF_BED boundary; MANUAL_TILT at minute
        // 150 falls inside the AWAKE span at 147 to 170; the ALARMs at minutes 180 and 182 fall at
        // and just after the final span's end.
        markers.add(new SleepEvent(SleepEventType.AUTO_MASSAGE, 1730373000000L));
        markers.add(new SleepEvent(SleepEventType.MANUAL_TILT, 1730374200000L));
        markers.add(new SleepEvent(SleepEventType.ALARM, 1730376000000L));
        markers.add(new SleepEvent(SleepEventType.ALARM, 1730376120000L));

        return markers;
    }



    public static List<SleepSpan> createDeepSleepSpans() {

        // Eleven spans are added against a capacity of 10, so the list grows once.
        List<SleepSpan> sleepSpans = new ArrayList<>(10);

        // First Deep Sleep period
        sleepSpans.add(new SleepSpan(null,
                                     1730365500000L,
                                     SleepState.DEEP.getCode(),
                                     1730365200000L,
                                     0L));

        // REM Sleep
        sleepSpans.add(new SleepSpan(null,
                                     1730366100000L,
                                     SleepState.REM.getCode(),
                                     1730365500000L,
                                     0L));

        // Second Deep Sleep period
        sleepSpans.add(new SleepSpan(null,
                                     1730366520000L,
                                     SleepState.DEEP.getCode(),
                                     1730366100000L,
                                     0L));

        // Brief Off Bed period
        sleepSpans.add(new SleepSpan(null,
                                     1730366580000L,
                                     SleepState.OFF_BED.getCode(),
                                     1730366520000L,
                                     0L));

        // Longer Deep Sleep period
        sleepSpans.add(new SleepSpan(null,
                                     1730367660000L,
                                     SleepState.DEEP.getCode(),
                                     1730366580000L,
                                     0L));

        // Light Sleep period
        sleepSpans.add(new SleepSpan(null,
                                     1730367900000L,
                                     SleepState.LIGHT.getCode(),
                                     1730367660000L,
                                     0L));

        // Third Deep Sleep period
        sleepSpans.add(new SleepSpan(null,
                                     1730368140000L,
                                     SleepState.DEEP.getCode(),
                                     1730367900000L,
                                     0L));

        // REM Sleep period
        sleepSpans.add(new SleepSpan(null,
                                     1730368260000L,
                                     SleepState.REM.getCode(),
                                     1730368140000L,
                                     0L));

        // Off Bed period
        sleepSpans.add(new SleepSpan(null,
                                     1730368440000L,
                                     SleepState.OFF_BED.getCode(),
                                     1730368260000L,
                                     0L));

        // Light Sleep period
        sleepSpans.add(new SleepSpan(null,
                                     1730368800000L,
                                     SleepState.LIGHT.getCode(),
                                     1730368440000L,
                                     0L));

        // Final Deep Sleep period
        sleepSpans.add(new SleepSpan(null,
                                     1730372400000L,
                                     SleepState.DEEP.getCode(),
                                     1730368800000L,
                                     0L));

        // The first ten spans reuse the boundaries of createSleepSpans with different states and
        // no AWAKE span, and an eleventh DEEP span covers minutes 60 to 120. Over 120 minutes that
        // gives DEEP 94, REM 12, LIGHT 10 and OFF_BED 4.
        return sleepSpans;
    }

    public static List<SleepEvent> createSunMarkers() {
        // These markers are in ascending time order on the SleepSpan millisecond scale.
        List<SleepEvent> markers = new ArrayList<>();

        // SUNSET at minute 0 and AUTO_TILT at minute 15 fall on span boundaries of the base lists.
        markers.add(new SleepEvent(SleepEventType.SUNSET, 1730365200000L));
        markers.add(new SleepEvent(SleepEventType.AUTO_TILT, 1730366100000L));
        // MANUAL_TILT at minute 75 and SUNRISE at minute 90; in extendSleepSpans, minute 90 is
        // where REM begins.
        markers.add(new SleepEvent(SleepEventType.MANUAL_TILT, 1730369700000L));
        markers.add(new SleepEvent(SleepEventType.SUNRISE, 1730370600000L));
        // ALARM and AUTO_MASSAGE share the timestamp of minute 120, so this list holds two markers
        // at one instant, with ALARM first.
        markers.add(new SleepEvent(SleepEventType.ALARM, 1730372400000L));
        markers.add(new SleepEvent(SleepEventType.AUTO_MASSAGE, 1730372400000L));


        return markers;
    }



}
