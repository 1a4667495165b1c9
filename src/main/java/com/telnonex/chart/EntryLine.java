/*
 * A chart Entry that also carries a flag, an EntryType tag and an extra integer. Every constructor
 * goes through the two-float one, which calls super(x, y) and stores a copy of y plus x cast to
 * int. The cast truncates toward zero, so an x of 2.7 keeps 2.
 */
package com.telnonex.chart;

import com.github.mikephil.charting.data.Entry;

/**
 * container of the data for a lines chart entries
 */
public class EntryLine extends Entry {
    public boolean flagged;
    public EntryType type= EntryType.DEFAULT;
    private int xInt;
    private float yValue;
    public int extra;

    public EntryLine(float x, float y, int extra) {
        this(x, y);
        this.yValue = y;
        this.xInt = (int) x;
        this.extra = extra;
    }

    public EntryLine(float x, float y) {
        super(x, y);
        this.xInt = (int) x;
        this.yValue = y;
    }

    public EntryLine(float x, float y, boolean flagged) {
        this(x, y);
        this.yValue = y;
        this.xInt = (int) x;
        this.flagged = flagged;
    }

    public EntryLine(float x, float y, EntryType entryType) {
        this(x, y);
        this.yValue = y;
        this.xInt = (int) x;
        this.type= entryType;
    }
    public enum EntryType {
        DEFAULT,
        GAP,
        BREAK_BETWEEN_RECORDINGS,
        GAP_FOR_BBR,
        CALIBRATING,
        CARDIO_STEP
    }
}
