/*
 * Builds a time-ordered list of chart entries from valued sleep intervals, skipping disrupted and
 * snore intervals. Each interval is clipped so it starts no earlier than the running endTime, and
 * intervals already fully covered are dropped. HR and BR values update a running minimum and
 * maximum. BBR intervals are registered as awake intervals, so later entries' x positions from
 * toAdjustedTime are shifted by the collapse.
 */
package com.telnonex.chart.data.entry;

import com.telnonex.chart.sleep.DurationUnit;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public class EntryListWrapper extends SleepTimeline {

    private final String label = "[EntryListWrapper]";
    private List<Entry> entries = new ArrayList<>(100);
    private float maxValue = Float.MIN_VALUE, minValue = Float.MAX_VALUE;

    public EntryListWrapper(long durationMillis, DurationUnit unit) {
        super(durationMillis, unit);
    }

    public void addSleepInterval(SleepInterval interval) {
        // Plain intervals enter with value 0 and go through the same clipping as addValue.
        addValue(new ValuedSleepInterval(interval.getType(), interval.getTime(), interval.getEnd(),
                0));
    }

    public void addValue(ValuedSleepInterval interval) {
        if (interval.getType() == SleepEventType.DISRUPTED ||
                interval.getType() == SleepEventType.SNORE) {
            return;
        }

        long wrappedStartTime = interval.getTime();
        ValuedSleepInterval wrappedInterval = interval;

        // The first entry fixes startTime, the origin of every x value.
        if (isEmpty()) {
            this.startTime = wrappedStartTime;
        } else {
            // Example with endTime 1000: 800–950 is dropped, 900–1500 becomes 1000–1500, and
            // 1200–1500 is kept as is, leaving a gap.
            if (wrappedStartTime <= this.endTime && wrappedInterval.getEnd() <= this.endTime) {
                return;
            }
            if (wrappedStartTime < this.endTime) {
                wrappedStartTime = this.endTime;
                wrappedInterval = new ValuedSleepInterval(interval.getType(), this.endTime,
                        interval.getEnd(), interval.getValue());
            }
        }
        this.endTime = wrappedInterval.getEnd();

        float value = wrappedInterval.getValue();
        if (wrappedInterval.getType() == SleepEventType.HR ||
                wrappedInterval.getType() == SleepEventType.BR) {
            this.maxValue = Math.max(this.maxValue, value);
            this.minValue = Math.min(this.minValue, value);
        }

        entries.add(new Entry(toAdjustedTime(wrappedStartTime), value, wrappedInterval));

        // The BBR entry is added before its interval is registered, so only later entries are
        // collapsed.
        if (wrappedInterval.getType() == SleepEventType.BBR) {
            addAwakeInterval(wrappedInterval);
        }
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public Float getMaxValue() {
        // Returns null while the field still holds its initial sentinel, for example before any HR
        // or BR entry.
        return this.maxValue == Float.MIN_VALUE ? null : this.maxValue;
    }

    public Float getMinValue() {
        return this.minValue == Float.MAX_VALUE ? null : this.minValue;
    }

    public List<Entry> getEntries() {
        return entries;
    }
}
