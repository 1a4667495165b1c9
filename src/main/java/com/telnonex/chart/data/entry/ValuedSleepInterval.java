/*
 * Interval with a float reading; EntryListWrapper plots it as the entry's y value and tracks its
 * extremes for HR and BR.
 */
package com.telnonex.chart.data.entry;

public class ValuedSleepInterval extends SleepInterval {

    private float value;

    public ValuedSleepInterval(SleepEventType type, long start, long end, float value) {
        super(type, start, end);
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
