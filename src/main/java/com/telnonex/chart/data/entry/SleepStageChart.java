/*
 * Turns sleep stage intervals into bars whose height encodes the stage. Gaps between stages get
 * base-height bars, and BBR intervals are registered as awake intervals that the axis collapses.
 * Brief awakes and bed events are laid over the same axis afterwards, and only once bars exist,
 * because they rely on the startTime and endTime that addSleepStage sets. Brief awakes are clipped
 * to the span and around awake intervals. Events inside an awake interval, artifacts and non-bed
 * types are dropped; the rest become markers and set per-type seen flags.
 */
package com.telnonex.chart.data.entry;

import com.telnonex.chart.sleep.DurationUnit;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public class SleepStageChart extends SleepTimeline {

    /**
     * Bars in the order added; toAdjustedTime then collapses exactly the awake intervals
     * registered before each bar.
     */
    private List<BarEntry> barEntries = new ArrayList<>(100);
    private List<Entry> briefAwakeEntries = new ArrayList<>(100);
    private List<Entry> eventEntries = new ArrayList<>(100);
    /**
     * Each flag is set once a matching interval or event is added and is never cleared.
     */
    private boolean offBedSeen, artifactSeen, alarmSeen, sunriseSeen, sunsetSeen,
            manualTiltSeen, autoTiltSeen, autoMassageSeen;

    /**
     * Bar heights order the stages deep < light < rem < awake; baseValue fills gaps, and the
     * negative values put brief awakes and event markers below every bar.
     */
    private final int baseValue = 0;
    private final int deepValue = 6;
    private final int lightValue = 8;
    private final int remValue = 10;
    private final int awakeValue = 12;
    private final int noneValue = -1;
    private final int markerValue = -2;

    public SleepStageChart(long durationMillis, DurationUnit unit) {
        super(durationMillis, unit);
    }

    public void addSleepStage(final SleepInterval interval) {
        SleepInterval wrappedInterval = interval;

        // The first call fixes startTime, the origin of every x value.
        if (isBarEmpty()) {
            this.startTime = wrappedInterval.getTime();
        }
        else if (this.endTime < interval.getTime()) {
            // A gap since the previous stage is marked with a baseValue bar at the old end; the
            // new stage keeps its own start.
            barEntries.add(new BarEntry(toAdjustedTime(this.endTime), baseValue));
        }
        else if (this.endTime > interval.getTime()) {
            // Overlap: a stage already covered by endTime is dropped; otherwise its start is moved
            // to endTime. Example with endTime 1000: 900–1500 becomes 1000–1500, and 900–1000 is
            // dropped.
            if (interval.getEnd() <= this.endTime) {
                return;
            }
            wrappedInterval = new SleepInterval(interval.getType(), this.endTime,
                    interval.getEnd());
        }
        // endTime moves even for types the switch below ignores, and those add no bar.
        this.endTime = wrappedInterval.getEnd();

        SleepEventType type = wrappedInterval.getType();
        // Artifact types, MISSING_DATA and UNDEF included, are drawn at awake height.
        if (SleepEventType.isArtifact(type)) {
            barEntries.add(new BarEntry(toAdjustedTime(wrappedInterval.getTime()), awakeValue,
                    wrappedInterval));
            artifactSeen = true;
        }
        else {
            switch (type) {
                case LIGHT:
                    barEntries.add(new BarEntry(toAdjustedTime(wrappedInterval.getTime()),
                            lightValue, wrappedInterval));
                    break;
                case REM:
                    barEntries.add(new BarEntry(toAdjustedTime(wrappedInterval.getTime()),
                            remValue, wrappedInterval));
                    break;
                case DEEP:
                    barEntries.add(new BarEntry(toAdjustedTime(wrappedInterval.getTime()),
                            deepValue, wrappedInterval));
                    break;
                case AWAKE:
                    barEntries.add(new BarEntry(toAdjustedTime(wrappedInterval.getTime()),
                            awakeValue, wrappedInterval));
                    break;
                case OFF_BED:
                    barEntries.add(new BarEntry(toAdjustedTime(wrappedInterval.getTime()),
                            awakeValue, wrappedInterval));
                    offBedSeen = true;
                    break;
                case BBR:
                    barEntries.add(new BarEntry(toAdjustedTime(wrappedInterval.getTime()),
                            awakeValue, wrappedInterval));
                    // Registered after its own bar, so that bar keeps its real start and only
                    // later bars are shifted by the collapse.
                    addAwakeInterval(wrappedInterval);
                    break;
            }
        }
    }

    public void addBriefAwake(SleepInterval interval) {
        // Only BRIEF_AWAKES is accepted, and only after bars exist, since clipping needs startTime
        // and endTime.
        if (interval.getType() != SleepEventType.BRIEF_AWAKES) {
            return;
        }
        if (barEntries.isEmpty()) {
            return;
        }
        // Dropped when wholly at or before startTime or at or after endTime; the next two steps
        // clip whatever sticks out.
        if (interval.getTime() <= this.startTime && interval.getEnd() <= this.startTime
                ||
                interval.getTime() >= this.endTime && interval.getEnd() >= this.endTime) {
            return;
        }

        SleepInterval wrappedInterval = interval;
        if (interval.getTime() < this.startTime && interval.getEnd() > this.startTime) {
            wrappedInterval = new SleepInterval(interval.getType(), this.startTime,
                    interval.getEnd());
        }
        if (wrappedInterval.getTime() < this.endTime && wrappedInterval.getEnd() > this.endTime) {
            wrappedInterval = new SleepInterval(wrappedInterval.getType(),
                    wrappedInterval.getTime(), this.endTime);
        }

        // True once the loop has added or dropped the interval itself; while false, the final
        // block adds whatever remains.
        boolean processed = false;
        // Clip the brief awake against the BBR intervals, which are collapsed on the chart
        if (hasIntervals()) {
            // Awake intervals are consulted only when the brief awake overlaps the span from the
            // first one's start to the last one's end; they are registered in time order.
            if (wrappedInterval.getEnd() >= getIntervals().get(0).getTime() &&
                    wrappedInterval.getTime() <= getIntervals().get(getIntervals().size() - 1).getEnd()) {
                for (SleepInterval awakeInterval : getIntervals()) {
                    // Ends before this awake interval, and so before every later one: add it as
                    // is.
                    if (wrappedInterval.getEnd() < awakeInterval.getTime()) {
                        briefAwakeEntries.add(new Entry(toDisplayTime(wrappedInterval.getTime()),
                                noneValue, wrappedInterval));
                        processed = true;
                        break;
                    }

                    // Wholly inside an awake interval: nothing of it is shown.
                    if (wrappedInterval.getTime() >= awakeInterval.getTime() &&
                            wrappedInterval.getEnd() <= awakeInterval.getEnd()) {
                        processed = true;
                        break;
                    }

                    if (wrappedInterval.getTime() < awakeInterval.getTime() &&
                            wrappedInterval.getEnd() > awakeInterval.getTime()) {
                        if (wrappedInterval.getEnd() < awakeInterval.getEnd()) {
                            // Ends inside the awake interval: the end is cut to the interval's
                            // start, and the break below hands the rest to the final block.
                            wrappedInterval = new SleepInterval(wrappedInterval.getType(),
                                    wrappedInterval.getTime(), awakeInterval.getTime());
                        } else {
                            // Spans the whole awake interval, so the part before it is added now.
                            // Example with awake 100–200 and brief awake 50–250: 50–100 is added
                            // here and 200–250 goes on.
                            SleepInterval beforeInterval = new SleepInterval(wrappedInterval
                                    .getType(), wrappedInterval.getTime(), awakeInterval.getTime());
                            briefAwakeEntries.add(new Entry(toDisplayTime(beforeInterval.getTime()),
                                    noneValue, beforeInterval));

                            // The part after is checked against the later BBR intervals.
                            wrappedInterval = new SleepInterval(wrappedInterval
                                    .getType(), awakeInterval.getEnd(), wrappedInterval.getEnd());
                            continue;
                        }
                        break;
                    }

                    // When the brief awake starts inside a BBR interval, only the part after it is
                    // kept. It is checked against the later BBR intervals, then falls through to
                    // the check below.
                    if (wrappedInterval.getTime() >= awakeInterval.getTime() &&
                            wrappedInterval.getTime() < awakeInterval.getEnd() &&
                            wrappedInterval.getEnd() > awakeInterval.getEnd()) {
                        wrappedInterval = new SleepInterval(wrappedInterval.getType(),
                                awakeInterval.getEnd(), wrappedInterval.getEnd());
                        continue;
                    }
                }
            }
        }

        // Also reached with no awake intervals or when the loop runs out. The remainder is trimmed
        // against the last brief awake: with a previous end of 200, 150–260 becomes 200–260 and
        // 120–180 is dropped.
        if (!processed) {
            if (!getBriefAwakeEntries().isEmpty()) {
                Object interObj = getBriefAwakeEntries()
                        .get(getBriefAwakeEntries().size() - 1).getData();
                if (interObj instanceof SleepInterval) {
                    SleepInterval previousInterval = (SleepInterval) interObj;
                    if (wrappedInterval.getTime() < previousInterval.getEnd()) {
                        if (wrappedInterval.getEnd() <= previousInterval.getEnd()) {
                            return;
                        } else {
                            wrappedInterval = new SleepInterval(wrappedInterval.getType(),
                                    previousInterval.getEnd(), wrappedInterval.getEnd());
                        }
                    }
                }
            }

            briefAwakeEntries.add(new Entry(toDisplayTime(wrappedInterval.getTime()),
                    noneValue, wrappedInterval));
        }
    }

    public void addEvent(SleepEvent event) {
        // Events need bars, because they rely on startTime and endTime; both ends of the span
        // count as inside.
        if (barEntries.isEmpty()) {
            return;
        }
        if (event.getTime() < this.startTime || event.getTime() > this.endTime) {
            return;
        }
        // An event strictly inside an awake interval is dropped; one exactly at its start or end
        // is kept.
        if (hasIntervals()) {
            for (SleepInterval analyticalInterval : getIntervals()) {
                if (event.getTime() > analyticalInterval.getTime() &&
                        event.getTime() < analyticalInterval.getEnd()) {
                    return;
                }
            }
        }

        SleepEventType type = event.getType();
        if (SleepEventType.isArtifact(type)) {
            return;
        }

        // Only ALARM, SUNRISE, SUNSET, MANUAL_TILT, AUTO_TILT and AUTO_MASSAGE get past this
        // switch; OFF_BED returns here even though isBedEvent counts it.
        switch (type) {
            case HR:
            case BR:
            case SNORE:
            case DISRUPTED:
            case LIGHT:
            case REM:
            case DEEP:
            case AWAKE:
            case OFF_BED:
            case BBR:
            case BRIEF_AWAKES:
                return;
            case ALARM:
                alarmSeen = true;
                break;
            case SUNRISE:
                sunriseSeen = true;
                break;
            case SUNSET:
                sunsetSeen = true;
                break;
            case MANUAL_TILT:
                manualTiltSeen = true;
                break;
            case AUTO_TILT:
                autoTiltSeen = true;
                break;
            case AUTO_MASSAGE:
                autoMassageSeen = true;
                break;

        }

        // toDisplayTime collapses only the awake intervals starting before the event, because all
        // of them are registered by now and the event may fall before some.
        eventEntries.add(new Entry(toDisplayTime(event.getTime()), markerValue, event));
    }

    public boolean hasBriefAwakes() {
        return !briefAwakeEntries.isEmpty();
    }

    public boolean isBarEmpty() {
        return barEntries.isEmpty();
    }

    /**
     * Top of the stage scale: the height used for awake, off-bed, BBR and artifact bars.
     */
    public int getAwakeValue() {
        return awakeValue;
    }

    public List<BarEntry> getBarEntries() {
        return barEntries;
    }

    public List<Entry> getEventEntries() {
        return eventEntries;
    }

    public List<Entry> getBriefAwakeEntries() {
        return briefAwakeEntries;
    }

    public boolean isOffBed() {
        return offBedSeen;
    }

    public boolean isAlarm() {
        return alarmSeen;
    }

    public boolean isSunrise() {
        return sunriseSeen;
    }

    public boolean isSunset() {
        return sunsetSeen;
    }

    public boolean isManualTilt() {
        return manualTiltSeen;
    }

    public boolean isAutoTilt() {
        return autoTiltSeen;
    }
}
