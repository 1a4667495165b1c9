/*
 * Keeps separate entry lists for disrupted and snore intervals laid over the timeline the parent
 * builds, so events are taken only once the parent has entries and startTime and endTime are set.
 * Each event is clipped to that span and trimmed against the last entry of its own list. It is
 * then split around the registered awake intervals so that no part falls inside one. X positions
 * come from toDisplayTime, which collapses only the awake intervals starting before the point,
 * because an event can land before or after any of them.
 */
package com.telnonex.chart.data.entry;

import com.telnonex.chart.sleep.DurationUnit;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores disrupted and snore intervals as chart entries, clipped to the timeline and kept out of
 * its awake intervals.
 */
public class EventEntryListWrapper extends EntryListWrapper {

    private final String label = "[BeamEntryListWrapper]";
    private List<Entry> disruptedEntries = new ArrayList<>(100);
    private List<Entry> snoreEntries = new ArrayList<>(100);
    /**
     * Y value of every event entry; only the x position and the attached interval vary.
     */
    private final long noValue = -1;

    public EventEntryListWrapper(long durationMillis, DurationUnit unit) {
        super(durationMillis, unit);
    }

    public void addEvent(FlaggedSleepInterval interval) {
        // With no entries yet, startTime and endTime are unset, so the event is ignored.
        if (isEmpty()) {
            return;
        }

        SleepEventType type = interval.getType();
        // Types other than DISRUPTED and SNORE match no case and are ignored.
        switch (type) {
            case DISRUPTED:
                addIntervalEntry(interval, disruptedEntries, noValue);
                break;
            case SNORE:
                addIntervalEntry(interval, snoreEntries, noValue);
                break;
        }
    }

    private void addIntervalEntry(FlaggedSleepInterval interval, List<Entry> entryList,
                                  long value) {
        // Dropped when it lies wholly outside [startTime, endTime]; the two steps below clip
        // whatever sticks out.
        if (interval.getEnd() <= this.startTime || interval.getTime() >= endTime) {
            return;
        }

        FlaggedSleepInterval wrappedInterval = interval;
        if (interval.getTime() < this.startTime) {
            wrappedInterval = new FlaggedSleepInterval(interval.getType(), this.startTime,
                    interval.getEnd(), interval.isFlagged());
        }
        if (wrappedInterval.getEnd() > endTime) {
            wrappedInterval = new FlaggedSleepInterval(wrappedInterval.getType(),
                    wrappedInterval.getTime(), endTime, wrappedInterval.isFlagged());
        }

        // Every entry in these lists carries a FlaggedSleepInterval as data, so the cast holds.
        // Example: with a last end of 500, 450–520 becomes 500–520 and 450–490 is dropped.
        if (!entryList.isEmpty()) {
            long lastEnd = ((SleepInterval) entryList.get(entryList.size() - 1)
                    .getData())
                    .getEnd();
            if (wrappedInterval.getTime() < lastEnd) {
                if (wrappedInterval.getEnd() <= lastEnd) {
                    return;
                } else {
                    wrappedInterval = new FlaggedSleepInterval(wrappedInterval.getType(),
                            lastEnd, wrappedInterval.getEnd(), wrappedInterval.isFlagged());
                }
            }
        }

        if (hasIntervals()) {
            if (wrappedInterval.getTime() < getIntervals().get(getIntervals().size() - 1).getEnd() ||
                    wrappedInterval.getEnd() >= getIntervals().get(0).getTime()) {
                // Awake intervals are registered in time order, so the first one that starts after
                // this interval's end ends the search. Example with awake 100–200 and 300–400 and
                // an event 50–350: 50–100 is added, the rest becomes 200–350, is then cut to
                // 200–300, and is added by the final step.
                for (SleepInterval awakeInterval : getIntervals()) {
                    if (wrappedInterval.getEnd() < awakeInterval.getTime()) {
                        entryList.add(new Entry(
                                toDisplayTime(wrappedInterval.getTime()),
                                value,
                                wrappedInterval));
                        return;
                    }
                    if (wrappedInterval.getTime() >= awakeInterval.getTime() &&
                            wrappedInterval.getEnd() <= awakeInterval.getEnd()) {
                        // Wholly inside an awake interval: nothing of it is shown.
                        return;
                    }
                    // If the interval ends inside the BBR interval, its end is trimmed and the
                    // loop breaks to the final add. If it spans the whole BBR interval, the part
                    // before is added and the part after is checked against the later ones.
                    if (wrappedInterval.getTime() < awakeInterval.getTime() &&
                            wrappedInterval.getEnd() > awakeInterval.getTime()) {
                        if (wrappedInterval.getEnd() < awakeInterval.getEnd()) {
                            wrappedInterval = new FlaggedSleepInterval(wrappedInterval.getType(),
                                    wrappedInterval.getTime(), awakeInterval.getTime(),
                                    wrappedInterval.isFlagged());
                        } else {
                            FlaggedSleepInterval beforeInterval = new FlaggedSleepInterval(
                                    wrappedInterval.getType(), wrappedInterval.getTime(),
                                    awakeInterval.getTime(), wrappedInterval.isFlagged());
                            entryList.add(new Entry(
                                    toDisplayTime(beforeInterval.getTime()),
                                    value,
                                    beforeInterval));

                            wrappedInterval = new FlaggedSleepInterval(
                                    wrappedInterval.getType(), awakeInterval.getEnd(),
                                    wrappedInterval.getEnd(), wrappedInterval.isFlagged());
                            continue;
                        }
                        break;
                    }
                    // Starts inside this awake interval and runs past it: only the part after its
                    // end is kept, and that part is tested against the next one.
                    if (wrappedInterval.getTime() >= awakeInterval.getTime() &&
                            wrappedInterval.getTime() < awakeInterval.getEnd() &&
                            wrappedInterval.getEnd() > awakeInterval.getEnd()) {
                        wrappedInterval = new FlaggedSleepInterval(wrappedInterval.getType(),
                                awakeInterval.getEnd(), wrappedInterval.getEnd(),
                                wrappedInterval.isFlagged());
                        continue;
                    }
                }
            }
        }

        // Reached, for example, when the remaining part lies after every awake interval or when
        // its end was cut at an awake start.
        entryList.add(new Entry(toDisplayTime(wrappedInterval.getTime()), value,
                wrappedInterval));
    }

    public boolean isDisruptedEmpty() {
        return disruptedEntries.isEmpty();
    }

    public boolean isSnoreEmpty() {
        return snoreEntries.isEmpty();
    }

    public List<Entry> getDisruptedEntries() {
        return disruptedEntries;
    }

    public List<Entry> getSnoreEntries() {
        return snoreEntries;
    }
}
