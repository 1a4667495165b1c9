/*
 * Extends the bar chart renderer with a value listener and a gradient paint, both of which
 * GradientBarRenderer uses when drawing highlights.
 */
package com.telnonex.chart.renderer;

import android.graphics.Paint;

import com.telnonex.chart.ValueListener;
import com.github.mikephil.charting.animation.ChartAnimator;

public class BaseRenderer extends com.github.mikephil.charting.renderer.BarChartRenderer {

    protected ValueListener listener;

    protected Paint mGradientPaint = new Paint();

    public BaseRenderer(com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider chart, ChartAnimator animator, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * Stores the listener by reference; passing null clears it, and passing the current one
     * changes nothing.
     */
    public void setListener(ValueListener listener) {
        if (this.listener != listener) {
            this.listener = listener;
        }
    }

}
