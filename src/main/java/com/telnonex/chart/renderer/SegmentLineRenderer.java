package com.telnonex.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.telnonex.chart.data.ValueDataSet;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;

/**
 * Draws each ValueDataSet entry pair as a separate segment, widening the first and last by
 * value.value.
 */
public class SegmentLineRenderer extends LineRenderer {

    public SegmentLineRenderer(com.github.mikephil.charting.e.a.g chart, ChartAnimator animator, com.github.mikephil.charting.i.j viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, com.github.mikephil.charting.e.b.f dataSet){
        if(dataSet.H() < 1){
            return;
        }
        renderPaint.setStrokeWidth(dataSet.V());
        renderPaint.setPathEffect(dataSet.j());

        if(dataSet instanceof ValueDataSet){
            ValueDataSet set = (ValueDataSet)dataSet;
            drawSegments(c, set);
        }

        renderPaint.setPathEffect(null);
    }

    private void drawSegments(Canvas c, ValueDataSet value){
        int dataSetIndex = value.H();
        com.github.mikephil.charting.i.g trans = mChart.a(value.F());

        Entry e1, e2;
        float phaseY = mAnimator.getPhaseY();
        renderPaint.setStyle(Paint.Style.STROKE);
        mXBounds.a(mChart, value);

        // make sure the point buffer is large enough
        if(points.length < Math.max(dataSetIndex * 2, 2) * 2)
            points = new float[Math.max(dataSetIndex * 2, 2) * 4];

        e1 = value.k(mXBounds.a);

        // check for null
        if(e1 != null){

            int j = 0;

            for(int x = mXBounds.a; x <= mXBounds.c + mXBounds.a; x++){

                // When x is 0, e1 and e2 are the same entry. Shifting it back by barWidth gives
                // the first segment a length. The last segment is likewise extended by barWidth.
                e1 = value.k(x == 0 ? 0 : x - 1);
                e2 = value.k(x);

                if(e1 == null || e2 == null) continue;

                // decide on the bar width
                float barWidth = value.value;

                points[j++] = e1.j();
                if(x == 0){
                    points[j-1] -= barWidth;
                }
                points[j++] = e1.b() * phaseY;

                points[j++] = x == mXBounds.c+mXBounds.a ? (e2.j() + barWidth) : e2.j();
                points[j++] = e2.b() * phaseY;
            }

            if(j > 0) {
                trans.a(points);
                renderPaint.setColor(value.n());
                c.drawLines(points, 0, Math.max((mXBounds.c + 1) * 2, 2) * 2, renderPaint);
            }
        }

        renderPaint.setPathEffect(null);
    }
}
