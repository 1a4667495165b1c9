/*
 * Extends the charting library's XAxis with public fields for animation, labels, legend, grid,
 * value display and their counts.
 */
package com.telnonex.chart;

import com.github.mikephil.charting.components.XAxis;

import java.util.List;

public class ChartOptions extends XAxis{
    public boolean animated;
    public boolean showLabels;
    public boolean showLegend;
    public boolean showGrid;
    public boolean showValues;
    public List<String> labels;
    public int labelCount;
    public int maxValues;

}
