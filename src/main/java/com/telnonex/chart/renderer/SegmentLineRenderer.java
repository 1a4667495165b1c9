/*
 * Draws a ValueDataSet as connected line segments in one drawLines call, with the first segment's
 * start and the last segment's end stretched by the set's value in x units. drawDataSet applies
 * the set's stroke width and dash and passes only ValueDataSet sets to drawSegments. drawSegments
 * fills the inherited points buffer with four floats per visited index, converts them to pixels
 * and draws on the canvas argument.
 */
package com.telnonex.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.telnonex.chart.data.ValueDataSet;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;

public class SegmentLineRenderer extends LineRenderer {

    public SegmentLineRenderer(com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider chart, ChartAnimator animator, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, com.github.mikephil.charting.interfaces.datasets.ILineDataSet dataSet){
        if(dataSet.getEntryCount() < 1){
            return;
        }
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());

        if(dataSet instanceof ValueDataSet){
            ValueDataSet set = (ValueDataSet)dataSet;
            drawSegments(c, set);
        }

        mRenderPaint.setPathEffect(null);
    }

    private void drawSegments(Canvas c, ValueDataSet value){
        int dataSetIndex = value.getEntryCount();
        com.github.mikephil.charting.utils.Transformer trans = mChart.getTransformer(value.getAxisDependency());

        Entry e1, e2;
        float phaseY = mAnimator.getPhaseY();
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mXBounds.set(mChart, value);

        // make sure the point buffer is large enough
        if(points.length < Math.max(dataSetIndex * 2, 2) * 2)
            points = new float[Math.max(dataSetIndex * 2, 2) * 4];

        e1 = value.getEntryForIndex(mXBounds.min);

        // check for null
        if(e1 != null){

            int j = 0;

            for(int x = mXBounds.min; x <= mXBounds.range + mXBounds.min; x++){

                // Each index pairs the entry before it with itself. At index 0 both are entry 0,
                // so with value 0.5 an entry at x 0, y 5 gives a flat piece from (-0.5, 5) to (0,
                // 5).
                e1 = value.getEntryForIndex(x == 0 ? 0 : x - 1);
                e2 = value.getEntryForIndex(x);

                if(e1 == null || e2 == null) continue;

                // decide on the bar width
                float barWidth = value.value;

                points[j++] = e1.getX();
                if(x == 0){
                    points[j-1] -= barWidth;
                }
                points[j++] = e1.getY() * phaseY;

                // Only the last visited index pushes its end to the right by barWidth.
                points[j++] = x == mXBounds.range+mXBounds.min ? (e2.getX() + barWidth) : e2.getX();
                points[j++] = e2.getY() * phaseY;
            }

            if(j > 0) {
                trans.pointValuesToPixel(points);
                mRenderPaint.setColor(value.getColor());
                // The count covers range + 1 pairs of points at four floats each.
                c.drawLines(points, 0, Math.max((mXBounds.range + 1) * 2, 2) * 2, mRenderPaint);
            }
        }

        mRenderPaint.setPathEffect(null);
    }
}
