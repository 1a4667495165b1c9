package com.telnonex.chart.renderer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.telnonex.chart.data.DefaultBarDataSet;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarEntry;

public class GradientBarRenderer extends BaseRenderer {

    public GradientBarRenderer(com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider chart, ChartAnimator animator, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * Replaces the highlight pass. Only DefaultBarDataSet sets get a gradient bar and a vertical
     * line at the bar centre; other sets draw nothing here.
     */
    @Override
    public void drawHighlighted(Canvas c, com.github.mikephil.charting.highlight.Highlight[] indices) {

        com.github.mikephil.charting.data.BarData barData = this.mChart.getBarData();

        for (com.github.mikephil.charting.highlight.Highlight high : indices) {
            // When high.getDataSetIndex() is -1, every data set from 0 up to barData.getDataSetCount() is visited. Otherwise
            // only index f() is visited, e.g. f() == 2 gives the range 2 to 3.
            int dataSetIndex = high.getDataSetIndex() == -1 ? 0 : high.getDataSetIndex();
            int lastIndex = high.getDataSetIndex() == -1 ? barData.getDataSetCount() : high.getDataSetIndex() + 1;

            // An empty range, such as when barData.getDataSetCount() is 0, draws nothing.
            if (lastIndex - dataSetIndex < 1) {
                continue;
            }

            for (int i = dataSetIndex; i < lastIndex; i++) {
                com.github.mikephil.charting.interfaces.datasets.IBarDataSet data = barData.getDataSetByIndex(i);

                if (data != null && data.isHighlightEnabled()) {
                    if (data instanceof DefaultBarDataSet) {
                        DefaultBarDataSet sleepDataSet = (DefaultBarDataSet) data;

                        mHighlightPaint.setStrokeWidth(sleepDataSet.strokeWidth);

                        // Half of barData.getBarWidth(), e.g. 0.8 gives 0.4.
                        float barspace = barData.getBarWidth() / 2;

                        com.github.mikephil.charting.utils.Transformer trans = this.mChart.getTransformer(data.getAxisDependency());

                        mHighlightPaint.setColor(sleepDataSet.getBarColor());

                        BarEntry entry = data.getEntryForXValue(high.getX(), high.getY());

                        if (entry != null && isInBoundsX(entry, data)) {
                            float barSize = entry.getX();
                            float maxBar = this.mChart.getYChartMax();
                            float maxAlt = entry.getY();

                            // a() is called twice: here with (maxAlt, 0), and later with (maxBar,
                            // maxAlt). The clip below uses d as this first call leaves it.
                            prepareBarHighlight(barSize, maxAlt, 0, barspace, trans);

                            // Restore canvas
                            c.restore();

                            // Cut the bottom out so it doesn't interfere with the gradient, then replace stuff with gradient
                            c.clipOutRect(mBarRect);

                            // Gradient
                            float padding = sleepDataSet.gradientOffset;
                            // The gradient is vertical because x is fixed at 0. It starts padding
                            // past mViewPortHandler.contentBottom(), and REPEAT tiles it beyond both ends.
                            mGradientPaint.setShader(new LinearGradient(0, mViewPortHandler.contentBottom() + padding, 0, mViewPortHandler.contentTop(), sleepDataSet.getAltGradientColor(), sleepDataSet.getGradientColor(), Shader.TileMode.REPEAT));
                            // The rect is extended by the same padding so the fill reaches where
                            // the gradient starts.
                            c.drawRect(new RectF(mViewPortHandler.getContentRect().left, mViewPortHandler.getContentRect().top, mViewPortHandler.getContentRect().right, mViewPortHandler.getContentRect().bottom + padding), mGradientPaint);

                            prepareBarHighlight(barSize, maxBar, maxAlt, barspace, trans);

                            // Horizontal centre of d, e.g. left 100 and right 140 give 120.
                            float middle = mBarRect.left + ((mBarRect.right - mBarRect.left) / 2);

                            // The listener gets the x of the centre line before the line is drawn.
                            if (listener != null) listener.onValue(middle);

                            c.drawLine(middle, mBarRect.bottom, middle, 0, mHighlightPaint);

                            // Swap out the changes so chart stuff works properly
                            c.save();

                            // put the chart back in the clip
                            c.clipRect(mViewPortHandler.getContentRect());
                        }
                    }
                }
            }
        }
    }
}
