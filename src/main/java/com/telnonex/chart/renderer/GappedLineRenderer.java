/*
 * Draws a SleepDataSet as a line that splits according to each EntryLine's type, then recolors
 * what it drew with three horizontal bands. drawDataSet applies the set's stroke width and dash,
 * skips sets that have stages but no session, and hands the rest to drawLineWithGaps. That method
 * walks the visible entries in pairs. It builds runs of DEFAULT points into the shared path in
 * value coordinates and flushes them through drawPendingPath. A lone point becomes a dot, a wide x
 * jump becomes a dashed segment, and a recording break becomes a vertical marker. drawFillBands
 * runs last on the same bitmap canvas.
 */
package com.telnonex.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.telnonex.chart.EntryLine;
import com.telnonex.chart.data.SleepDataSet;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;

public class GappedLineRenderer extends LineRenderer {

    /**
     * Stroke for jumps wider than maxGap; it keeps Paint defaults until setDashedPaint is called.
     */
    private Paint dashPaint;
    /**
     * Stroke for the vertical recording-break markers, styled only by setBreakPaint.
     */
    private Paint breakPaint;
    private Paint fillPaint;
    /**
     * Largest x distance between two DEFAULT entries that are still joined by a solid line; 0, as
     * the three-argument constructor leaves it, turns the gap check off.
     */
    private int maxGap;

    public GappedLineRenderer(com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider chart, ChartAnimator animator, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // SRC_IN keeps the source color only where the destination already has pixels, so the band
        // rectangles recolor the drawn line and dots rather than filling the chart area.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        breakPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public GappedLineRenderer(com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider chart, ChartAnimator animator, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler, int maxGap) {
        super(chart, animator, viewPortHandler);
        this.maxGap = maxGap;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        breakPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setDashedPaint(float thickness, float space, float length) {
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(thickness);
        // DashPathEffect reads the first value as the drawn length and the second as the blank, so
        // space sets the dash and length the blank; the color is white whatever the arguments are.
        DashPathEffect br = new DashPathEffect(new float[]{space, length }, 0.0f);
        dashPaint.setPathEffect(br);
        dashPaint.setColor(Color.WHITE);
    }

    public void setBreakPaint(int color, float thickness, float space, float length) {
        breakPaint.setStyle(Paint.Style.STROKE);
        breakPaint.setColor(color);
        breakPaint.setStrokeWidth(thickness);

        // Same ordering as setDashedPaint: space becomes the dash and length the blank.
        DashPathEffect br = new DashPathEffect(new float[]{space, length }, 0.0f);
        breakPaint.setPathEffect(br);
    }

    @Override
    protected void drawDataSet(Canvas c, com.github.mikephil.charting.interfaces.datasets.ILineDataSet dataSet){
        // Empty sets draw nothing and leave mRenderPaint untouched.
        if(dataSet.getEntryCount() < 1){
            return;
        }
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());

        // Only SleepDataSet is drawn; any other ILineDataSet just has its paint settings applied
        // and then cleared.
        if(dataSet instanceof SleepDataSet){
            SleepDataSet set = (SleepDataSet)dataSet;
            if(set.hasSession == false && set.hasStages == true){
                return; // do not draw any lines
            }
            drawLineWithGaps(c, set);
        }

        // Clears the dash so that later drawing with the shared mRenderPaint is solid.
        mRenderPaint.setPathEffect(null);
    }

    private void drawFillBands(Canvas c, SleepDataSet set, com.github.mikephil.charting.utils.Transformer trans){

        // The band edges come from the session's average and top values, mapped to pixel y by the
        // transformer; the x slot is 0 and is not read.
        float avg = set.session.getAverage();
        float top = set.session.getTop();

        float[] pts = new float[]{0.0f, avg};
        float[] ptsTop = new float[]{0.0f, top};

        trans.pointValuesToPixel(pts);
        trans.pointValuesToPixel(ptsTop);

        // set.scale is a pixel overlap: each band reaches thic past its edge into its neighbour.
        // With scale 2 and avg at pixel 300, the lower band starts at 298 and the middle band ends
        // at 302.
        float thic = (set.scale);

        fillPaint.setColor(set.session.getLowerBandColor());
        c.drawRect(mViewPortHandler.contentLeft(), pts[1]-thic, mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), fillPaint);

        fillPaint.setColor(set.session.getMiddleBandColor());
        c.drawRect(mViewPortHandler.contentLeft(), ptsTop[1]-thic, mViewPortHandler.contentRight(), pts[1]+thic, fillPaint);

        fillPaint.setColor(set.session.getUpperBandColor());
        // The upper band runs from the content top to the top value, so the three rectangles
        // together cover the full content height.
        c.drawRect(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight(), ptsTop[1]+thic, fillPaint);
    }

    private void drawLineWithGaps(Canvas canvas, SleepDataSet dataSet){
        // phaseY is applied to the y values that are added to the path.
        float phaseY = mAnimator.getPhaseY();
        com.github.mikephil.charting.utils.Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        // mXBounds gives the first visible index min and a range, so the loop visits min through
        // min+range inclusive.
        mXBounds.set(mChart, dataSet);

        EntryLine e1, e2;
        e1 = e2 = null;
        int nextIndex;
        // reconnect is true while no run is pending in path; the next DEFAULT pair starts a new
        // run with moveTo, and each flush sets the flag back.
        boolean reconnect = true;

        path.reset();

        mRenderPaint.setColor(dataSet.getColor());
        mRenderPaint.setStyle(Paint.Style.STROKE); // default

        if(mXBounds.range >= 1){
            Entry first = dataSet.getEntryForIndex(mXBounds.min);

            // Only the first visible entry is type-checked; if it is a plain Entry, nothing is
            // drawn.
            if(first instanceof EntryLine == false){
                return;
            }
            e1 = (EntryLine) first;

            for(int xPointIndex = mXBounds.min + 1; xPointIndex <= mXBounds.range + mXBounds.min; xPointIndex++){

                e2 = (EntryLine) dataSet.getEntryForIndex(xPointIndex);

                // A null entry is carried forward as e1, so the pair after it is skipped as well
                // and pairing resumes from the next entry.
                if(e1 == null || e2 == null){
                    e1 = e2;
                    continue;
                }

                /** Draw actual line **/
                if(e1.type == EntryLine.EntryType.DEFAULT && e2.type == EntryLine.EntryType.DEFAULT){

                    /** Draw a gap **/
                    if(maxGap != 0 && Math.abs(e2.getX()- e1.getX()) > maxGap) {
                        // A pending line is flushed. If nothing is pending, e1 stands alone and
                        // becomes a dot whose radius is half the width from getLineWidth().
                        if(reconnect == true){
                            float[] gappoint = new float[] {e1.getX(), e1.getY()};
                            trans.pointValuesToPixel(gappoint);
                            mBitmapCanvas.drawCircle(gappoint[0], gappoint[1], dataSet.getLineWidth()/2.0f, mRenderPaint);
                        }else{  // draw line
                            drawPendingPath(trans);
                            reconnect = true;
                        }
                        // With maxGap 10, entries at x 100 and 115 differ by 15. The solid run
                        // ends at 100, a dashed segment spans 100 to 115, and e2 then starts the
                        // next run.
                        drawSegment(mBitmapCanvas, trans, e1.getX(), e2.getX(), e1.getY(), e2.getY(), dashPaint);
                        e1 = e2;
                        continue;
                    }


                    /** Draw regular line **/
                    if(reconnect == true){
                        path.moveTo(e1.getX(), e1.getY() * phaseY);
                        reconnect = false;
                    }
                    // Runs stay in value coordinates until drawPendingPath converts the whole path
                    // at once.
                    path.lineTo(e2.getX(), e2.getY() * phaseY);

                } else if(e2.type == EntryLine.EntryType.GAP || e2.type == EntryLine.EntryType.CALIBRATING){

                    // A GAP or CALIBRATING entry ends the pending run; if nothing is pending and
                    // e1 is DEFAULT, that point had no neighbour and is drawn as a dot.
                    if(reconnect == false){  // draw line
                        drawPendingPath(trans);

                        reconnect = true;
                    }else if(e1.type == EntryLine.EntryType.DEFAULT){
                        // draw single point
                        float[] gappoint = new float[] {e1.getX(), e1.getY()};
                        trans.pointValuesToPixel(gappoint);
                        mBitmapCanvas.drawCircle(gappoint[0], gappoint[1], dataSet.getLineWidth()/2.0f, mRenderPaint);
                    }

                    nextIndex = xPointIndex + 1;

                    if(nextIndex <= mXBounds.range + mXBounds.min){
                        EntryLine e3 = (EntryLine)dataSet.getEntryForIndex(nextIndex);  // found data again ..
                        if(e3.type == EntryLine.EntryType.DEFAULT){
                            // find the last good point
                            for(int j = xPointIndex - 1; j >= 0 && (e1.type == EntryLine.EntryType.GAP || e1.type == EntryLine.EntryType.CALIBRATING); j--){
                                e1 = (EntryLine)dataSet.getEntryForIndex(j);
                            }
                        }
                    }

                } else if(e2.type == EntryLine.EntryType.BREAK_BETWEEN_RECORDINGS){
                    // mark the break between recordings
                    if(reconnect == false){
                        drawPendingPath(trans);
                        reconnect = true;
                    }else if(e1.type == EntryLine.EntryType.DEFAULT){
                        // draw single point
                        float[] gappoint = new float[] {e1.getX(), e1.getY()};
                        trans.pointValuesToPixel(gappoint);
                        mBitmapCanvas.drawCircle(gappoint[0], gappoint[1], dataSet.getLineWidth()/2.0f, mRenderPaint);
                    }

                    // The break is marked by a vertical line placed 0.3 before e2.getX().
                    drawVerticalLine(canvas, trans, e2.getX() + -0.3f, mViewPortHandler.contentTop(), breakPaint, true);

                    // This looks one entry ahead. If that entry is also a break, it is marked as
                    // well and its index is skipped. e2 then holds it and becomes e1.
                    nextIndex = xPointIndex + 1;

                    // mark a following break as well
                    if(nextIndex <= mXBounds.range + mXBounds.min){
                        EntryLine e3 = (EntryLine) dataSet.getEntryForIndex(nextIndex);
                        if(e3.type == EntryLine.EntryType.BREAK_BETWEEN_RECORDINGS){
                            drawVerticalLine(canvas, trans, e3.getX() + -0.3f, mViewPortHandler.contentTop(), breakPaint, true);
                            // Advancing the index here keeps the loop from visiting the second
                            // break again as its own e2.
                            xPointIndex++;
                            e2 = e3;
                        }
                    }
                }

                // The current entry becomes the left end of the next pair.
                e1 = e2;
            }

            // continue drawing the tail end
            if(reconnect == false){
                drawPendingPath(trans);
            }else if(e1 != null &&e1.type == EntryLine.EntryType.DEFAULT){
                // draw single point
                float[] gappoint = new float[] {e1.getX(), e1.getY()};
                trans.pointValuesToPixel(gappoint);
                mBitmapCanvas.drawCircle(gappoint[0], gappoint[1], dataSet.getLineWidth()/2.0f, mRenderPaint);
            }

            // Bands come after every line and dot because SRC_IN only colors pixels that are
            // already on mBitmapCanvas.
            drawFillBands(mBitmapCanvas, dataSet, trans);

            mRenderPaint.setPathEffect(null);
        }
    }

    private void drawPendingPath(com.github.mikephil.charting.utils.Transformer trans){
        // pathValueToPixel converts the path in place, so it is reset afterwards to be reused in
        // value coordinates for the next run.
        trans.pathValueToPixel(path);
        mBitmapCanvas.drawPath(path, mRenderPaint);
        path.reset();
    }
}
