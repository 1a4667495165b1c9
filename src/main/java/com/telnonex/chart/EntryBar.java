package com.telnonex.chart;

import com.github.mikephil.charting.data.BarEntry;

/**
 * container of the data for a bar chart entries
 */
public class EntryBar extends BarEntry {
    public long timestamp;
    public SleepState state;

    /**
     * Starts at x 0, y 0; timestamp and state are set afterwards.
     */
    protected EntryBar() {
        super(0, 0);
    }
}
