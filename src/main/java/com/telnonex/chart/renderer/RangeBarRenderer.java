/*
 * Draws stage intervals as horizontal bars on top of BandLineRenderer, and finds which interval
 * lies under a pixel x. ProviderBarDataSet sets go to the parent's drawing. StageLineDataSet sets
 * go to drawBands, which clips the bitmap canvas and converts each FlaggedSleepInterval entry into
 * a pixel span at the set's lineIndex. It then passes that span to drawBand with paints chosen by
 * the flag. findRangeAtHigh and findRangeAtLow search event lists through findRangeIn, which
 * rebuilds the same spans with the same adjustEnd snapping, so a hit matches what drawBand drew.
 */
package com.telnonex.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.telnonex.chart.data.ProviderBarDataSet;
import com.telnonex.chart.data.StageLineDataSet;
import com.telnonex.chart.data.entry.EventEntryListWrapper;
import com.telnonex.chart.data.entry.FlaggedSleepInterval;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class RangeBarRenderer extends BandLineRenderer {

    private Path bandPath;
    /**
     * Shared by all intervals and recolored for each one: capPaint draws the dot for short
     * intervals, strokePaint the line for longer ones, and bandPaint the fill.
     */
    private Paint bandPaint, strokePaint, capPaint;

    public RangeBarRenderer(com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider chart, ChartAnimator animator, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler, float mMaxOffset) {
        super(chart, animator, viewPortHandler, mMaxOffset);

        bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bandPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        capPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        capPaint.setStyle(Paint.Style.FILL);
        // Under DST_ATOP the alpha comes from the source, but where the destination is opaque its
        // color is kept, so fill that is already drawn shows through the cap or stroke shape.
        capPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // ROUND caps extend half the stroke width past each end, which drawBand offsets by
        // insetting the line by radius.
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        bandPath = new Path();
    }

    @Override
    protected void drawDataSet(Canvas c, com.github.mikephil.charting.interfaces.datasets.ILineDataSet dataSet){
        // This check comes first, so these sets keep the parent's drawing even when they are
        // empty.
        if(dataSet instanceof ProviderBarDataSet){
            super.drawDataSet(c, dataSet);
            return;
        }

        if(dataSet.getEntryCount() < 1){
            return;
        }

        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());

        if(dataSet instanceof StageLineDataSet){
            StageLineDataSet set = (StageLineDataSet)dataSet;
            drawBands(set);
        }

        mRenderPaint.setPathEffect(null);
    }

    private void drawBands(StageLineDataSet dataSet){

        com.github.mikephil.charting.utils.Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float[] start = new float[2];
        float[] end = new float[2];

        // The save pairs with the restore at the end, so the clip affects only these bars.
        mBitmapCanvas.save();

        // clip the region to draw into
        if(dataSet.isVisible) {
            // Closes the inherited upperPath through the top-right and top-left content corners
            // and clips to that shape; when isVisible is false, lowerPath and the bottom corners
            // are used instead.
            upperPath.lineTo(mViewPortHandler.contentRight(), mViewPortHandler.contentTop());
            upperPath.lineTo(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop());
            upperPath.close();
            mBitmapCanvas.clipPath(upperPath);
        }else{
            lowerPath.lineTo(mViewPortHandler.contentRight(), mViewPortHandler.contentBottom());
            lowerPath.lineTo(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom());
            lowerPath.close();
            mBitmapCanvas.clipPath(lowerPath);
        }

        // Every entry is visited, not only the visible x range; entries whose data is not a
        // FlaggedSleepInterval are skipped.
        for(int j = 0; j < dataSet.getEntryCount(); j++){

            Entry rangeEntry = dataSet.getEntryForIndex(j);

            if(rangeEntry.getData() instanceof FlaggedSleepInterval){
                FlaggedSleepInterval range = (FlaggedSleepInterval)rangeEntry.getData();

                start[0] = rangeEntry.getX();
                start[1] = dataSet.lineIndex;
               trans.pointValuesToPixel(start);

                end[0] = rangeEntry.getX() + range.getDuration();
                end[1] = dataSet.lineIndex;
                trans.pointValuesToPixel(end);

                // Flagged intervals use lineScale as the stroke width and others use lineOffset;
                // findRangeIn repeats this width choice for hit testing.
                if(range.isFlagged() == true){
                    strokePaint.setColor(dataSet.lineStyleA);
                    strokePaint.setStrokeWidth(dataSet.lineScale);
                    capPaint.setColor(dataSet.lineWidthB);
                    bandPaint.setColor(dataSet.lineColor);
                }else{
                    strokePaint.setColor(dataSet.lineStyleB);
                    strokePaint.setStrokeWidth(dataSet.lineOffset);
                    capPaint.setColor(dataSet.lineWidthC);
                    bandPaint.setColor(dataSet.lineWidthA);
                }

                // isVisible is passed as isSummary, and lineCount as pos, a pixel offset for the
                // bottom clamp.
                drawBand(start, end, strokePaint, capPaint, bandPaint, dataSet.isVisible, dataSet.lineCount);
            }
        }

        mBitmapCanvas.restore();
    }

    /**
     * Check if the distance between @start and @end is completely covered by the width of the cap
     */
    private boolean isWithin(float start, int width, float end){
        // The start is truncated to an int before width is added. For start 100.7 and width 20 the
        // limit is 120, so an end of 115 is within and an end of 130 is not.
        return end <= (int)start + width;
    }

    /**
     * A covered interval is snapped to one cap length. This uses the width argument.
     */
    private float adjustEnd(float start, int width, float end){
        // With the same numbers, an end of 115 becomes 120 and an end of 130 is returned
        // unchanged, so the cap width sets the shortest span that is drawn or hit.
        int customEnd = (int)start + width;
        return isWithin(start, width, end) ? customEnd : end;
    }

    private void drawBand(float[] start, float[] end, Paint strokePaint, Paint startPaint, Paint endPaint, boolean isSummary, int pos){

        bandPath.reset();
        // Integer division: a stroke width of 15 gives a radius of 7.
        int radius = (int)strokePaint.getStrokeWidth() / 2;

        boolean isWithin = isWithin(start[0], (int)strokePaint.getStrokeWidth(), end[0]);

        end[0] = adjustEnd(start[0], (int)strokePaint.getStrokeWidth(), end[0]);

        // With bottom 500, radius 7 and pos 4, y is held at 489 at most, so the round stroke stays
        // above the content bottom.
        if(end[1] >= mViewPortHandler.contentBottom()- (float)radius - (float)pos){ // if the end y is off screen, then change the y
            end[1] = mViewPortHandler.contentBottom() - (float)radius - (float)pos;
        }
        if(start[1] >= mViewPortHandler.contentBottom()- (float)radius - (float)pos){ // if the start y is off screen, then change the y
            start[1] = mViewPortHandler.contentBottom() - (float)radius - (float)pos;
        }

        // fill dominant area
        if(isSummary == true){
            mBitmapCanvas.drawRect(start[0], start[1], end[0], mViewPortHandler.contentBottom(), endPaint);
        }else{
            mBitmapCanvas.drawRect(start[0], mViewPortHandler.contentTop(), end[0], start[1], endPaint);
        }

        // if the length is covered by the cap, draw a single dot
        if(isWithin) {
            // The dot is centered between the start and the snapped end, on end[1], with half the
            // stroke width as its radius.
            float x = (start[0]+end[0]) / 2.0f;
            mBitmapCanvas.drawCircle(x, end[1], radius, startPaint);
        }else{ // draw line
            // Both ends are pulled in by radius so that the round caps finish at the interval's
            // start and end.
            bandPath.moveTo(start[0]+(float)radius, start[1]);
            bandPath.lineTo(end[0]-(float)radius, end[1]);
            mBitmapCanvas.drawPath(bandPath, strokePaint);
        }
    }

    public FlaggedSleepInterval findRangeAtHigh(float x){
        com.github.mikephil.charting.data.LineData lineData = mChart.getLineData();

        // Only the first StageLineDataSet is searched: its result, including null for an empty
        // wrapper, is returned without looking at later sets.
        for(int i = 0; i < lineData.getDataSetCount(); i++) {
            com.github.mikephil.charting.interfaces.datasets.ILineDataSet dataSet = lineData.getDataSetByIndex(i);
            if(dataSet instanceof StageLineDataSet){
                StageLineDataSet stageDataSet = (StageLineDataSet)dataSet;

                EventEntryListWrapper wrapper = stageDataSet.getEventEntries();

                if(wrapper == null || wrapper.isEmpty()){
                    return null;
                }

                return findRangeIn(stageDataSet, x, wrapper.getSnoreEntries());
            }
        }

        return null;
    }

    public FlaggedSleepInterval findRangeAtLow(float x){
        com.github.mikephil.charting.data.LineData lineData = mChart.getLineData();

        for(int i = 0; i < lineData.getDataSetCount(); i++) {
            com.github.mikephil.charting.interfaces.datasets.ILineDataSet dataSet = lineData.getDataSetByIndex(i);
            if(dataSet instanceof StageLineDataSet){
                StageLineDataSet stageDataSet = (StageLineDataSet)dataSet;

                EventEntryListWrapper wrapper = stageDataSet.getEventEntries();

                if(wrapper == null || wrapper.isEmpty()){
                    return null;
                }

                // Same search as findRangeAtHigh, but over getDisruptedEntries instead of
                // getSnoreEntries.
                return findRangeIn(stageDataSet, x, wrapper.getDisruptedEntries());
            }
        }

        return null;
    }

    private FlaggedSleepInterval findRangeIn(StageLineDataSet dataSet, float x, List<Entry> list){

        if(list == null || list.isEmpty()){
            return null;
        }

        Entry val;
        FlaggedSleepInterval i;
        float[] start = new float[]{0.0f, 0.0f};
        float[] end = new float[]{0.0f, 0.0f};
        com.github.mikephil.charting.utils.Transformer trans;

        for(Entry entry : list){
            val = entry;

            if(val.getData() instanceof FlaggedSleepInterval){

                i = (FlaggedSleepInterval) val.getData();

                trans = mChart.getTransformer(dataSet.getAxisDependency());

                // Only the x values are used; the y slots are converted as well but never read.
                start[0] = val.getX();
                trans.pointValuesToPixel(start);

                end[0] = val.getX() + i.getDuration();
                trans.pointValuesToPixel(end);

                // Picks the stroke width drawBand used for this interval, so a short interval's
                // hit span is snapped to the width of its dot.
                float s = i.isFlagged() == true ? dataSet.lineScale : dataSet.lineOffset;
                end[0] = adjustEnd(start[0], (int)s, end[0]);

                // Both bounds are inclusive, and list order decides which of several overlapping
                // intervals is returned.
                if(x >= start[0] && x <= end[0]){
                    return i;
                }
            }
        }

        return null;
    }
}
