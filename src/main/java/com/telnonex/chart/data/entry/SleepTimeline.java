/*
 * Shared time axis for the chart builders. Subclasses set startTime and endTime as data arrives
 * and register awake intervals, which the axis draws at the fixed width itemDuration instead of
 * their real length. totalAwakeTime sums their real lengths; the conversions subtract it and add
 * itemDuration back once per interval.
 */
package com.telnonex.chart.data.entry;

import com.telnonex.chart.sleep.DurationUnit;

import java.util.ArrayList;
import java.util.List;

public class SleepTimeline {

    protected long startTime, endTime, itemDuration, totalAwakeTime;
    private List<SleepInterval> intervals = new ArrayList<>(3);
    private DurationUnit timeUnit;

    public SleepTimeline(long durationMillis, DurationUnit unit) {
        this.itemDuration = durationMillis;
        this.timeUnit = unit;
    }

    /**
     * Both callers move endTime to the interval's end first, so this adds exactly its duration.
     */
    protected void addAwakeInterval(SleepInterval interval) {
        intervals.add(interval);
        totalAwakeTime += this.endTime - interval.getTime();
    }

    /**
     * n awake intervals split the timeline into n + 1 stretches.
     */
    public int getStageCount() {
        return intervals.size() + 1;
    }

    public boolean hasIntervals() {
        return !intervals.isEmpty();
    }

    // Each awake interval is shown with a width of itemDuration instead of its real length
    protected long toAdjustedTime(long absoluteTime) {
        // Collapses every interval registered so far, so callers use it while appending in order.
        // Example: with start 0, itemDuration 60 and awake 100–400, time 400 maps to 400 − (300 −
        // 60) = 160.
        return absoluteTime - this.startTime - (totalAwakeTime - itemDuration * intervals.size());
    }

    // Like toAdjustedTime, but only collapses the awake intervals that start before the given time
    protected long toDisplayTime(long absoluteTime) {
        long awakeDuration = 0;
        int awakeItems = 0;

        if (!intervals.isEmpty()) {
            for (SleepInterval interval : intervals) {
                if (absoluteTime > interval.getTime()) {
                    awakeDuration += interval.getDuration();
                    awakeItems++;
                } else {
                    break;
                }
            }
        }

        // Same example: time 500 maps to 500 − 300 + 60 = 260, while time 100 is not past the
        // interval's start and maps to 100.
        return absoluteTime - this.startTime - awakeDuration + itemDuration * awakeItems;
    }

    public long getAdjustedDuration() {
        return this.endTime - this.startTime - totalAwakeTime + intervals.size() * itemDuration;
    }

    public List<SleepInterval> getIntervals() {
        return intervals;
    }

    public long getTotalAwakeTime() {
        return totalAwakeTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public DurationUnit getTimeUnit() {
        return timeUnit;
    }

    public long getItemDuration() {
        return itemDuration;
    }
}
