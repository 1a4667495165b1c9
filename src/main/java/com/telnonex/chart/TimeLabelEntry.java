package com.telnonex.chart;

import com.github.mikephil.charting.b.i;

public class TimeLabelEntry extends i{
    public float maxValue;
    public float minValue;
    public boolean highlighted;
    public boolean dashed;
    public boolean filled;
    public boolean clockZero;
    public boolean tripleZero;

    public TimeLabelEntry() {
    }

    public TimeLabelEntry(i.a_2 other) {
        super(other);
    }

    /**
     * tripleZero wins over clockZero when both are set. Otherwise the inherited text is used.
     */
    @Override
    public String a() {
        if (tripleZero)
            return "000";
        if (clockZero)
            return "00:00";
        return super.a();
    }
}
