/*
 * A YAxis with extra public range and style flags. getLongestLabel returns the fixed string "000"
 * or "00:00" when tripleZero or clockZero is set, and tripleZero wins when both are set.
 */
package com.telnonex.chart;

import com.github.mikephil.charting.components.YAxis;

public class TimeLabelEntry extends YAxis{
    public float maxValue;
    public float minValue;
    public boolean highlighted;
    public boolean dashed;
    public boolean filled;
    public boolean clockZero;
    public boolean tripleZero;

    public TimeLabelEntry() {
    }

    public TimeLabelEntry(YAxis.AxisDependency other) {
        super(other);
    }

    @Override
    public String getLongestLabel() {
        if (tripleZero)
            return "000";
        if (clockZero)
            return "00:00";
        return super.getLongestLabel();
    }
}
