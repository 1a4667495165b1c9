package com.telnonex.chart.renderer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.telnonex.chart.data.DefaultBarDataSet;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarEntry;

public class GradientBarRenderer extends BaseRenderer {

    public GradientBarRenderer(com.github.mikephil.charting.e.a.a_2 chart, ChartAnimator animator, com.github.mikephil.charting.i.j viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * Replaces the highlight pass. Only DefaultBarDataSet sets get a gradient bar and a vertical
     * line at the bar centre; other sets draw nothing here.
     */
    @Override
    public void a(Canvas c, com.github.mikephil.charting.d.d_2[] indices) {

        com.github.mikephil.charting.data.a_2 barData = this.c.getBarData();

        for (com.github.mikephil.charting.d.d_2 high : indices) {
            // When high.f() is -1, every data set from 0 up to barData.d() is visited. Otherwise
            // only index f() is visited, e.g. f() == 2 gives the range 2 to 3.
            int dataSetIndex = high.f() == -1 ? 0 : high.f();
            int lastIndex = high.f() == -1 ? barData.d() : high.f() + 1;

            // An empty range, such as when barData.d() is 0, draws nothing.
            if (lastIndex - dataSetIndex < 1) {
                continue;
            }

            for (int i = dataSetIndex; i < lastIndex; i++) {
                com.github.mikephil.charting.e.b.a_2 data = barData.a(i);

                if (data != null && data.s()) {
                    if (data instanceof DefaultBarDataSet) {
                        DefaultBarDataSet sleepDataSet = (DefaultBarDataSet) data;

                        k_3.setStrokeWidth(sleepDataSet.strokeWidth);

                        // Half of barData.a(), e.g. 0.8 gives 0.4.
                        float barspace = barData.a() / 2;

                        com.github.mikephil.charting.i.g trans = this.c.a(data.F());

                        k_3.setColor(sleepDataSet.getBarColor());

                        BarEntry entry = data.c(high.a(), high.b());

                        if (entry != null && a(entry, data)) {
                            float barSize = entry.j();
                            float maxBar = this.c.getYChartMax();
                            float maxAlt = entry.b();

                            // a() is called twice: here with (maxAlt, 0), and later with (maxBar,
                            // maxAlt). The clip below uses d as this first call leaves it.
                            a(barSize, maxAlt, 0, barspace, trans);

                            // Restore canvas
                            c.restore();

                            // Cut the bottom out so it doesn't interfere with the gradient, then replace stuff with gradient
                            c.clipOutRect(d);

                            // Gradient
                            float padding = sleepDataSet.gradientOffset;
                            // The gradient is vertical because x is fixed at 0. It starts padding
                            // past r.h(), and REPEAT tiles it beyond both ends.
                            mGradientPaint.setShader(new LinearGradient(0, r.h() + padding, 0, r.e(), sleepDataSet.getAltGradientColor(), sleepDataSet.getGradientColor(), Shader.TileMode.REPEAT));
                            // The rect is extended by the same padding so the fill reaches where
                            // the gradient starts.
                            c.drawRect(new RectF(r.k().left, r.k().top, r.k().right, r.k().bottom + padding), mGradientPaint);

                            a(barSize, maxBar, maxAlt, barspace, trans);

                            // Horizontal centre of d, e.g. left 100 and right 140 give 120.
                            float middle = d.left + ((d.right - d.left) / 2);

                            // The listener gets the x of the centre line before the line is drawn.
                            if (listener != null) listener.onValue(middle);

                            c.drawLine(middle, d.bottom, middle, 0, k_3);

                            // Swap out the changes so chart stuff works properly
                            c.save();

                            // put the chart back in the clip
                            c.clipRect(r.k());
                        }
                    }
                }
            }
        }
    }
}
