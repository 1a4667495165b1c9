/*
 * Draws two vertical marker ticks below the content area after the inherited axis labels, each
 * with an optional text label. setMarkers stores their chart x values, labels and extra label
 * offset, setLineStyle sets the tick colour and width, and renderAxisLabels draws them on every
 * pass.
 */
package com.telnonex.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.telnonex.chart.ChartOptions;

public class LimitLineRenderer extends GridLineRenderer {

    private Paint linePaint;
    private String leftLabel;
    private String rightLabel;
    private float leftX, rightX, labelOffset;

    public LimitLineRenderer(com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler, ChartOptions options, com.github.mikephil.charting.utils.Transformer trans) {
        super(viewPortHandler, options, trans);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setLineStyle(int color, float thickness) {
        linePaint.setColor(color);
        linePaint.setStrokeWidth(thickness);
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        super.renderAxisLabels(c);
        drawMarkers(c);
    }

    /**
     * Each marker's x is converted from chart values to pixels. Its tick runs down from
     * contentBottom by primaryOffset plus the axis line width, and its text sits a further text
     * size plus labelOffset below.
     */
    private void drawMarkers(Canvas c) {

        // vertical marker lines
        float[] a = new float[] { 0, 0 };

        // First label
        a[0] = leftX;
        mTrans.pointValuesToPixel(a);
        c.drawLine(a[0], mViewPortHandler.contentBottom(), a[0], mViewPortHandler.contentBottom() + primaryOffset + mXAxis.getAxisLineWidth(), linePaint);
        // A null or empty label draws only the tick.
        if (leftLabel != null && !leftLabel.isEmpty()) {
            c.drawText(leftLabel, a[0], mViewPortHandler.contentBottom() + primaryOffset + mAxisLabelPaint.getTextSize() + labelOffset + mXAxis.getAxisLineWidth(), mAxisLabelPaint);
        }

        // Second Label
        a[0] = rightX;
        mTrans.pointValuesToPixel(a);
        c.drawLine(a[0], mViewPortHandler.contentBottom(), a[0], mViewPortHandler.contentBottom() + primaryOffset + mXAxis.getAxisLineWidth(), linePaint);
        if (rightLabel != null && !rightLabel.isEmpty()) {
            c.drawText(rightLabel, a[0], mViewPortHandler.contentBottom() + primaryOffset + mAxisLabelPaint.getTextSize() + labelOffset + mXAxis.getAxisLineWidth(), mAxisLabelPaint);
        }
    }

    /**
     * Takes effect on the next render. Before the first call, both ticks sit at x 0 with no
     * labels.
     */
    public void setMarkers(String leftLabel, float startX, String rightLabel, float endX, float offset) {
        this.leftLabel = leftLabel;
        this.leftX = startX;
        this.rightLabel = rightLabel;
        this.rightX = endX;
        this.labelOffset = offset;
    }
}
