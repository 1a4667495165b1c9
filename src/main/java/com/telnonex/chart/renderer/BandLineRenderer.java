/*
 * Draws ProviderBarDataSet line sets as rate lines (HR or BR entries) joined by cubic curves, with
 * dashed vertical bars at each BBR entry, and finds the entry under a touch x for highlighting.
 * drawDataSet sets up the stroke paint and hands each such set to drawBandDataSet, which walks the
 * entries in order and sorts each as rate, BBR or gap by the SleepInterval type in its data. It
 * builds cubicPath in chart values and upperPath and lowerPath in pixels, and sends cubicPath
 * through drawDataSetPath when a run of rate entries ends. findEntryAt stores lastEntry and lastX,
 * which drawHighlighted reads later.
 */
package com.telnonex.chart.renderer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.telnonex.chart.data.ProviderBarDataSet;
import com.telnonex.chart.data.entry.EntryListWrapper;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.chart.data.entry.SleepInterval;
import com.telnonex.chart.data.entry.ValuedSleepInterval;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * bandWidth is in chart x units: a BBR bar spans curr.getX() to curr.getX() + bandWidth, both when
 * drawn and when matched by findEntryAt.
 */
public class BandLineRenderer extends LineRenderer {
    private Paint bandPaint;
    private float bandWidth;
    private Paint markerPaint;

    public BandLineRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler, float barWidth) {
        super(chart, animator, viewPortHandler);

        bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bandWidth = barWidth;
        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Styles the dashed vertical bars drawn at BBR entries; until this is called bandPaint keeps
     * the Paint defaults.
     */
    public void setBandStyle( int lineColor, float lineWidth, float lineDashLength, float lineSpaceLength) {
        bandPaint.setStyle(Paint.Style.STROKE);
        bandPaint.setColor(lineColor);
        bandPaint.setStrokeWidth(lineWidth);
        bandPaint.setPathEffect(new DashPathEffect(new float[]{lineDashLength, lineSpaceLength}, 0));
    }

    /**
     * Styles the straight connector drawn across a gap between two rate entries; its colour is not
     * set here but from the set's stageValue on every drawDataSet call.
     */
    public void setMarkerStyle( float lineWidth, float lineDashLength, float lineSpaceLength) {
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(lineWidth);
        markerPaint.setPathEffect(new DashPathEffect(new float[]{lineDashLength, lineSpaceLength}, 0));
    }


    @Override
    protected void drawDataSet(Canvas c, ILineDataSet dataSet)
    {
        // drawBandDataSet reads the first and last entries without a check, so empty sets must
        // stop here.
        if (dataSet.getEntryCount() < 1)
            return;

        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());

        // Only ProviderBarDataSet sets are drawn; any other line set gets just the paint setup and
        // reset.
        if (dataSet instanceof ProviderBarDataSet) {
            ProviderBarDataSet dset = (ProviderBarDataSet)dataSet;
            markerPaint.setColor(dset.stageValue);

            drawBandDataSet(c, (ProviderBarDataSet)dataSet);
        }

        // mRenderPaint is shared by all data sets, so the dash effect is cleared before the next
        // set.
        mRenderPaint.setPathEffect(null);
    }


    /**
     * Entries whose data is not a SleepInterval count as neither rate, gap nor BBR, so the drawing
     * loop skips them without changing its state.
     */
    private boolean isRateEntry(Entry e)
    {
        Object i = e.getData();
        if (i instanceof SleepInterval) {
            SleepInterval s = (SleepInterval)i;
            SleepEventType type = s.getType();
            return type == SleepEventType.HR || type == SleepEventType.BR;

        }
        return false;
    }

    /**
     * A gap is any SleepInterval type other than HR, BR or BBR.
     */
    private boolean isGapEntry(Entry e)
    {
        Object i = e.getData();
        if (i instanceof SleepInterval) {
            SleepInterval s = (SleepInterval)i;
            SleepEventType type = s.getType();
            return type != SleepEventType.HR && type != SleepEventType.BR && type != SleepEventType.BBR;

        }
        return false;
    }

    private boolean isBbrEntry(Entry e)
    {
        Object i = e.getData();
        if (i instanceof SleepInterval) {
            SleepInterval s = (SleepInterval)i;
            SleepEventType type = s.getType();
            return type == SleepEventType.BBR;
        }
        return false;
    }

    /**
     * Builds the rate line in cubicPath and the band edges in upperPath and lowerPath, one entry
     * at a time. The flags carry state between entries: a rate entry after a gap starts a new
     * subpath, a rate entry after another rate entry is joined by a curve, and a BBR entry draws
     * its bars and moves the band level. lineY always holds the latest band level in pixels, which
     * the final lines extend to the right content edge.
     */
    private void drawBandDataSet(Canvas c, ProviderBarDataSet dataSet) {

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        final int entryCount = dataSet.getEntryCount();

        Entry minEntry = dataSet.getEntryForIndex(0);
        Entry maxEntry = dataSet.getEntryForIndex(entryCount - 1);
        int singleEntry = minEntry == maxEntry ? 1 : 0;

        int minx = Math.max(dataSet.getEntryIndex(minEntry) - singleEntry, 0);
        // maxx is one past the last index, at least minx + 2 but never past entryCount; with five
        // entries minx 0 and maxx 5, with one entry maxx 1.
        int maxx = Math.min(Math.max(minx + 2, dataSet.getEntryIndex(maxEntry) + 1), entryCount);

        // phaseX is clamped to 0..1 so the animated range below never runs past maxx.
        final float phaseX = Math.max(0, Math.min(1, mAnimator.getPhaseX()));
        final float phaseY = mAnimator.getPhaseY();

        mXBounds.set(mChart, dataSet);

        // Integer half of the line width, for example 5.0 gives 2; the band edges sit this many
        // pixels above and below the line.
        int halfWidth = ((int)dataSet.getLineWidth()) / 2;

        // pixel y of the band where it continues to the right edge
        float lineY = 0;
        float[] vals = new float[] {0, 0};
        float[] entryVals = new float[] {0, 0};
        float[] entryVals2 = new float[] {0, 0};

        cubicPath.reset();

        upperPath.reset();
        lowerPath.reset();

        // Animated end index; with five entries and phaseX 0.5, ceil(2.5) is 3, so entries 0 to 2
        // are drawn.
        final int range = (int) Math.ceil((maxx - minx) * phaseX + minx);

        if (range - minx >= 1) {
            Entry first = dataSet.getEntryForIndex(minx);
            // Until a rate entry is reached the band level is taken from the first entry.
            cubicPath.moveTo(first.getX(), first.getY() * phaseY);
            vals[0] = first.getX();
            vals[1] = first.getY() * phaseY;
            trans.pointValuesToPixel(vals);
            lineY = vals[1];

            // Both band edges start at the left content edge.
            upperPath.moveTo(mViewPortHandler.contentLeft(), lineY - halfWidth);
            lowerPath.moveTo(mViewPortHandler.contentLeft(), lineY + halfWidth);

            // range can exceed entryCount only through rounding, so it is clamped before indexing.
            int end = Math.min(range, entryCount);

            // true until a rate entry starts a line, and again after each BBR band
            boolean searching = true;
            // Only the first rate line gets the horizontal lead-in from the left edge.
            boolean needsLeadIn = true;
            // afterGap marks that a gap entry came since the last rate entry; gapAtStart marks
            // that the gap came while searching, and then no connector is drawn to the next rate
            // entry.
            boolean afterGap = false;
            boolean gapAtStart = false;
            // the last rate line still needs its horizontal end piece
            boolean pendingEnd = false;
            // The -1 values mean no rate entry has been seen yet and block the connector and curve
            // below.
            float bandTop = -1;
            float lastEntryX = -1;
            float lastDuration = -1;

            for (int i = minx; i < end; i++) {

                Entry prev = i == minx ? null : dataSet.getEntryForIndex(i - 1);
                Entry curr = dataSet.getEntryForIndex(i);

                if (searching) {

                    // While searching, a gap only marks state; nothing is drawn for it.
                    if (isGapEntry(curr)) {
                        pendingEnd = false;
                        afterGap = true;
                        gapAtStart = true;
                        continue;
                    }

                    if (isRateEntry(curr)) {
                        vals[0] = curr.getX();
                        vals[1] = curr.getY() * phaseY;
                        // cubicPath stays in chart values because drawDataSetPath converts it
                        // later; only vals is turned into pixels for the band edges.
                        cubicPath.moveTo(vals[0], vals[1]);
                        trans.pointValuesToPixel(vals);

                        lineY = vals[1];

                        if (needsLeadIn) { // draw line from the left edge to the first value
                            upperPath.lineTo(mViewPortHandler.contentLeft(), lineY - halfWidth);
                            lowerPath.lineTo(mViewPortHandler.contentLeft(), lineY + halfWidth);
                            needsLeadIn = false;
                        }

                        upperPath.lineTo(vals[0], lineY - halfWidth);
                        lowerPath.lineTo(vals[0], lineY + halfWidth);

                        lastEntryX = curr.getX();
                        bandTop = curr.getY();
                        lastDuration = getDuration(curr);

                        searching = false;
                        afterGap = false;
                        pendingEnd = true;
                        continue;
                    }

                    // A BBR entry met while searching draws its bars and moves the band, and no
                    // rate line is left to end.
                    if (isBbrEntry(curr)) {
                        lineY = drawBandStart(dataSet, curr, prev, phaseY, bandTop, vals, trans, c, halfWidth);
                        afterGap = false;
                        pendingEnd = false;
                        continue;
                    }
                }

                // Reached when not searching, or when a searching entry matched none of the three
                // kinds.
                if (!isGapEntry(curr)) {

                    if (isRateEntry(curr)) {

                        // A rate entry after a gap that followed an earlier rate line gets a
                        // straight connector in markerPaint, from the end of the previous interval
                        // at its level to this entry's start at its own level.
                        if (!gapAtStart && afterGap && lastEntryX != -1 && bandTop != -1) {
                            drawSegment(c, trans, lastEntryX + lastDuration, curr.getX(), bandTop, curr.getY(), markerPaint);
                        }

                        if (!afterGap && lastEntryX != -1 && bandTop != -1) {
                            // draw a curve from the end of the previous value to the end of this one
                            float startTime = lastEntryX + lastDuration;
                            float duration = getDuration(curr);
                            // getDuration returns -1 when the data is not a SleepInterval, and
                            // then the curve ends at the entry's start.
                            float endTime = duration == -1 ? curr.getX() : (duration + curr.getX());
                            // Both control points sit at the midpoint time; for start 100 and end
                            // 300, t1 is 200, at the old level and then the new level, so the
                            // curve is an S from the old level to the new one.
                            float t1 = startTime + ((endTime - startTime) / 2);

                            entryVals[0] = t1;
                            entryVals[1] = bandTop * phaseY;
                            vals[0] = t1;
                            vals[1] = curr.getY() * phaseY;
                            entryVals2[0] = endTime;
                            entryVals2[1] = curr.getY() * phaseY;

                            cubicPath.cubicTo(entryVals[0], entryVals[1], vals[0], vals[1], entryVals2[0], entryVals2[1]);

                            trans.pointValuesToPixel(entryVals);
                            trans.pointValuesToPixel(vals);
                            trans.pointValuesToPixel(entryVals2);

                            lineY = entryVals2[1];

                            // The band edges follow the same curve in pixels, shifted by
                            // halfWidth.
                            upperPath.cubicTo(entryVals[0], entryVals[1] - halfWidth, vals[0], vals[1] - halfWidth, entryVals2[0], lineY - halfWidth);
                            lowerPath.cubicTo(entryVals[0], entryVals[1] + halfWidth, vals[0], vals[1] + halfWidth, entryVals2[0], lineY + halfWidth);

                        } else if (afterGap) { // start a new line after the gap
                            // moveTo opens a new subpath so the line is not joined across the gap.
                            cubicPath.moveTo(curr.getX(), curr.getY() * phaseY);

                            vals[0] = curr.getX();
                            vals[1] = curr.getY() * phaseY;
                            trans.pointValuesToPixel(vals);

                            upperPath.lineTo(vals[0], vals[1] - (float)halfWidth);
                            lowerPath.lineTo(vals[0], vals[1] + (float)halfWidth);
                        }

                        lastEntryX = curr.getX();
                        bandTop = curr.getY();
                        lastDuration = getDuration(curr);

                        // If this entry right after a gap is the last one drawn, its horizontal
                        // end piece is drawn now, since no later entry will do it.
                        if (afterGap && (i + 1) == end) {
                            lineY = drawBandEnd(lastEntryX, bandTop, phaseY, lastDuration, vals, trans, halfWidth);
                        }

                        // Only a line started after a gap still needs its end piece; a curve
                        // already runs to the entry's end time.
                        pendingEnd = afterGap;
                        searching = false;
                        afterGap = false;
                        gapAtStart = false;

                    } else if (isBbrEntry(curr)) {

                        // A rate line started after a gap gets its end piece before the BBR bars
                        // start.
                        if (pendingEnd) {
                            drawBandEnd(lastEntryX, bandTop, phaseY, lastDuration, vals, trans, halfWidth);
                        }

                        lineY = drawBandStart(dataSet, curr, prev, phaseY, bandTop, vals, trans, c, halfWidth);

                        // The next rate entry then starts a fresh line with a moveTo instead of a
                        // curve.
                        searching = true;
                    }
                    continue;
                }

                // a gap right after a rate entry: finish that line and carry the band on at its level
                if (prev != null && isRateEntry(prev)) {
                    if (pendingEnd) {
                        drawBandEnd(lastEntryX, bandTop, phaseY, lastDuration, vals, trans, halfWidth);
                    }

                    // The rate line so far is drawn before cubicPath is reset for the gap.
                    drawDataSetPath(dataSet, trans);

                    cubicPath.reset();

                    vals[0] = curr.getX();
                    // The gap's band piece sits at the level of the last rate entry.
                    vals[1] = bandTop * phaseY;
                    cubicPath.moveTo(vals[0], vals[1]);
                    trans.pointValuesToPixel(vals);

                    lineY = vals[1];
                    upperPath.lineTo(vals[0], lineY - halfWidth);
                    lowerPath.lineTo(vals[0], lineY + halfWidth);
                }
                // Every gap sets afterGap, whether or not a rate entry came before it.
                afterGap = true;
                pendingEnd = false;
            }
        }

        // The band runs on to the right content edge at the last level reached.
        upperPath.lineTo(mViewPortHandler.contentRight(), lineY - halfWidth);
        lowerPath.lineTo(mViewPortHandler.contentRight(), lineY + halfWidth);

        // Draws whatever cubicPath still holds after the loop.
        drawDataSetPath(dataSet, trans);

        mRenderPaint.setPathEffect(null);
    }

    /**
     * Returns -1 for entries without SleepInterval data; callers test for that value.
     */
    private float getDuration(Entry e) {
        Object i = e.getData();

        if (i instanceof SleepInterval) {
            SleepInterval s = (SleepInterval)i;
            return s.getDuration();
        }
        return -1;
    }

    /**
     * Adds a horizontal piece at level hr from start to start + duration, for example 1000 to 1600
     * for duration 600, as a new subpath of cubicPath in chart values. It extends the band edges
     * to the piece's pixel end and returns that pixel y.
     */
    private float drawBandEnd(float start, float hr, float phaseY, float duration, float[] vals, Transformer trans, int halfWidth) {
        float startTime = start;

        vals[0] = startTime;
        vals[1] = hr * phaseY;
        cubicPath.moveTo(vals[0], vals[1]);

        vals[0] = startTime + duration;
        vals[1] = hr * phaseY;
        cubicPath.lineTo(vals[0], vals[1]);

        trans.pointValuesToPixel(vals);
        upperPath.lineTo(vals[0], vals[1] - (float) halfWidth);
        lowerPath.lineTo(vals[0], vals[1] + (float) halfWidth);

        return vals[1];
    }

    /**
     * If a rate line precedes the BBR entry it is drawn first, then cubicPath is reset and started
     * at the bar's right edge at bandTop level. The band edges move there too, two dashed bars
     * mark the bar edges, and the pixel y of the new level is returned.
     */
    private float drawBandStart(ProviderBarDataSet dataSet, Entry curr, Entry prev, float phaseY, float bandTop, float[] vals, Transformer trans, Canvas c, int halfWidth) {

        if (prev != null && isRateEntry(prev)) {
            drawDataSetPath(dataSet, trans);
        }

        cubicPath.reset();
        vals[0] = curr.getX() + bandWidth;
        vals[1] = bandTop * phaseY;
        cubicPath.moveTo(vals[0], vals[1]);
        trans.pointValuesToPixel(vals);

        upperPath.lineTo(vals[0], vals[1] - (float) halfWidth);
        lowerPath.lineTo(vals[0], vals[1] + (float) halfWidth);

        // The bar edges are at curr.getX() and curr.getX() + bandWidth.
        drawVerticalLine(c, trans, curr.getX(), mViewPortHandler.contentTop(), bandPaint, true);
        // With clip set, drawVerticalLine uses contentTop as a pixel y, so each bar spans the full
        // content height.
        drawVerticalLine(c, trans, curr.getX() + bandWidth, mViewPortHandler.contentTop(), bandPaint, true);

        return vals[1];
    }

    public boolean isOutOfRange(float x) {
        return x > mViewPortHandler.contentLeft() || x < mViewPortHandler.contentRight() ;
    }

    /**
     * Set by findEntryAt; lastX is the touch x in pixels that drawHighlighted uses, and it stays 0
     * until the first match.
     */
    private Entry lastEntry;
    private float lastX;

    /**
     * Turns the touch pixel x into a chart x value and returns the first ValuedSleepInterval entry
     * whose span contains it, with both ends counted. A BBR entry spans bandWidth and is returned
     * as is; other entries span their duration and come back as a new entry whose start time is
     * moved forward. A ProviderBarDataSet with a null or empty entry list ends the search with
     * null.
     */
    public Entry findEntryAt(float x) {

        LineData lineData = mChart.getLineData();

        for (int i = 0; i < lineData.getDataSetCount(); i++) {
            ILineDataSet dataSet = lineData.getDataSetByIndex(i);
            if (dataSet instanceof ProviderBarDataSet) {
                ProviderBarDataSet bDataSet = (ProviderBarDataSet)dataSet;
                EntryListWrapper l = bDataSet.getEntryList();
                if (l == null || l.isEmpty())
                    return null;

                float val = (float)mChart.getTransformer(bDataSet.getAxisDependency()).getValuesByTouchPoint(x, 0).x;

                for (Entry e : l.getEntries()) {

                    Object e1 = e.getData();
                    if (e1 instanceof ValuedSleepInterval) {
                        ValuedSleepInterval vsi = (ValuedSleepInterval)e1;
                        if (vsi.getType() == SleepEventType.BBR) {
                            if (val < e.getX() || val > e.getX() + bandWidth)
                                continue;

                            lastEntry = e;
                            lastX = x;
                            return e;
                        } else if (val < e.getX() || val > e.getX() + vsi.getDuration())
                            continue;

                        // round the offset into the interval down to whole minutes
                        long timeDiff = (long)(val - e.getX());
                        // For an offset of 125000 this gives 120000.
                        timeDiff = timeDiff / 60000 * 60000;

                        long timestamp = vsi.getTime() + timeDiff;

                        // The interval is rebuilt with the moved start and the same end, value and
                        // type, so the entry held by the data set is left as it was.
                        lastEntry = new Entry(e.getX(), e.getY(), new ValuedSleepInterval(vsi.getType(), timestamp, vsi.getEnd(), vsi.getValue()));
                        lastX = x;
                        return lastEntry;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Ignores each highlight's own x and draws the line at lastX, once for every highlight-enabled
     * set the highlight covers, and skips it when lastX lies outside the content area.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {

        LineData lineData = mChart.getLineData();

        for (Highlight high : indices) {

            // A data set index of -1 selects every data set.
            int minDataSetIndex = high.getDataSetIndex() == -1 ? 0 : high.getDataSetIndex();
            int maxDataSetIndex = high.getDataSetIndex() == -1 ? lineData.getDataSetCount() : (high.getDataSetIndex() + 1);
            if (maxDataSetIndex - minDataSetIndex < 1)
                continue;

            for (int i = minDataSetIndex; i < maxDataSetIndex; i++) {

                ILineDataSet set = lineData.getDataSetByIndex(i);

                if (set == null || !set.isHighlightEnabled())
                    continue;

                if (lastX < mViewPortHandler.contentLeft() || lastX > mViewPortHandler.contentRight())
                    continue;

                if (set.isVerticalHighlightIndicatorEnabled()) {

                    // draw the lines
                    drawHighlightLine(c, new float[]{lastX, 0}, set);
                }
            }
        }
    }

    public Entry getLastEntry() {
        return lastEntry;
    }
}
