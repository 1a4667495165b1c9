/*
 * Renders the x axis with its own vertical grid, optional translucent colour zones at each grid
 * line, labels and axis lines. Flags read from ChartOptions choose one of three grids: a timeline
 * grid fed by setData, a deprecated grid over start and end lists fed by setTimeline, or a fixed
 * grid stepping from the axis minimum. renderAxisLabels draws the grid, plus zone strips through
 * drawZoneSegment using the values from setZoneColors. renderGridLines draws the labels and, in
 * fixed mode, puts them on the fixed grid lines. computeAxis measures label sizes from the longest
 * label.
 */
package com.telnonex.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.telnonex.chart.ChartOptions;
import com.telnonex.chart.data.entry.SleepInterval;
import com.telnonex.chart.data.entry.SleepTimeline;
import com.github.mikephil.charting.renderer.XAxisRenderer;

import java.util.ArrayList;
import java.util.List;

public class TimeAxisRenderer extends XAxisRenderer {

    private final String tag = "[HAxisRenderer]";

    /**
     * Created only when options.showGrid is set. Each line is added to the path, drawn, and then
     * the path is reset.
     */
    protected Paint gridPaint;
    private Path gridPath;

    // Colour Zones
    private Paint zonePaint;
    /**
     * Set by setZoneColors with the alpha forced to 0x66.
     */
    private int colorBelow, colorWithin, colorAbove;
    /**
     * Zone bounds in chart y values, converted to pixels at each grid line in drawZoneSegment.
     */
    private float lowerBound, upperBound;
    /**
     * This y range is compared with the bounds to decide which of the below, within and above
     * strips appear and how tall each one is.
     */
    private float rangeMax, rangeMin;

    /**
     * Chart x units between grid lines. At 0, every grid and label method returns at once. It
     * starts as options.labelCount and is replaced by setData or setTimeline.
     */
    protected int interval;
    /**
     * Extra axis distance added when drawTimeGridLegacy jumps from one sequence to the next.
     */
    @Deprecated
    protected long timeOffset;
    /**
     * Parallel sequence bounds, read in pairs by index. If either list is null or empty, no legacy
     * grid is drawn.
     */
    @Deprecated
    protected ArrayList<Long> startTimes, endTimes;

    protected SleepTimeline timeline;

    /**
     * Set only by setData and never cleared; in time mode it sends drawing to drawTimeGrid instead
     * of the legacy grid.
     */
    protected boolean hasTimeline;

    /**
     * The first fixed line's offset from the axis minimum, and the labels for fixed lines. Both
     * are set only outside time mode.
     */
    private int step;
    private List<String> labels;
    private boolean hasLabels;
    private boolean timeMode;
    private boolean enabled;
    private boolean drawZones;

    public TimeAxisRenderer(com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler, ChartOptions options, com.github.mikephil.charting.utils.Transformer trans) {
        super(viewPortHandler, options, trans);

        // Flags come from these option fields as they stand: showValues turns on time mode,
        // showLegend lets the label count cap fixed lines, showGrid turns on the custom grid, and
        // showLabels turns on zones.
        timeMode = options.showValues;
        hasLabels = options.showLegend;
        enabled = options.showGrid;
        drawZones = options.showLabels;

        // When this is off, gridPaint and gridPath stay null and renderAxisLabels draws nothing.
        if (enabled) {
            gridPath = new Path();
            gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gridPaint.setStyle(Paint.Style.STROKE);
            interval = options.labelCount;

            if (!timeMode) {
                step = options.maxValues;
                labels = options.labels;
            }

            // With zones on, both paints get Porter-Duff modes, so grid lines (DST_ATOP) and zone
            // fills (SRC_IN) blend with pixels already on the canvas instead of simply painting
            // over them.
            if (drawZones) {
                gridPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                zonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                zonePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                zonePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Keeps the RGB channels and sets the alpha to 0x66, 102 of 255, so zone strips stay
     * translucent.
     */
    private int withAlpha(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(0x66, r, g, b);
    }

    /**
     * The dash pattern draws dashOn and skips dashOff, with no phase. gridPaint exists only when
     * the grid is enabled.
     */
    public void setGridStyle(int color, float width, float dashOn, float dashOff) {
        gridPaint.setColor(color);
        gridPaint.setStrokeWidth(width);
        gridPaint.setPathEffect(new DashPathEffect(new float[] { dashOn, dashOff }, 0));
    }

    public void setZoneColors(int below, int within, int above, float lowerBound, float upperBound, float rangeMin, float rangeMax) {
        colorBelow = withAlpha(below);
        colorWithin = withAlpha(within);
        colorAbove = withAlpha(above);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
    }

    /**
     * Makes every later time-mode render use this timeline. interval is added both to timeline
     * times and to axis positions, so the two must share units.
     */
    public void setData(SleepTimeline timeline, int interval) {
        this.timeline = timeline;
        this.interval = interval;
        hasTimeline = true;
    }

    /**
     * It does not touch hasTimeline, so once setData has been called, this data is no longer
     * drawn.
     */
    @Deprecated
    public void setTimeline(ArrayList<Long> starts, ArrayList<Long> ends, long timeOffset, int interval) {
        this.startTimes = starts;
        this.endTimes = ends;
        this.timeOffset = timeOffset;
        this.interval = interval;
    }

    /**
     * Walks the timeline stage by stage while keeping a running axis position, seek. Lines go
     * where the timeline time is a multiple of interval, shifted onto the axis. Example: axis
     * minimum 0, one stage from 100 to 250, interval 60. stop is 150; 100 % 60 is 40, so seek
     * becomes 20, and lines fall at 20, 80 and 140, matching times 120, 180 and 240.
     */
    private void drawTimeGrid(Canvas c) {
        if (interval == 0) return;

        // An end time of 0 counts as no timeline data.
        if (timeline.getEndTime() == 0) return;

        long seek = (long) mXAxis.getAxisMinimum();
        long oldSeek;
        long start = 0, end = 0;

        // Stage 0 starts at the timeline start, and each later stage starts at the previous
        // interval's end. A stage ends at the next interval's time, or at the timeline end for the
        // last stage.
        int stageCount = timeline.getStageCount();

        for (int i = 0; i < stageCount; i++) {

            // Update seek point from where we were
            oldSeek = seek;

            // Grid Time arrays
            start = (i == 0) ? timeline.getStartTime() : timeline.getIntervals().get(i - 1).getEnd();
            end = (stageCount == 1 || i == stageCount - 1) ? timeline.getEndTime() : timeline.getIntervals().get(i).getTime();

            // Sequence length
            long sequence = end - start;

            // Upper bound
            long stop = seek + sequence;

            // Move past 0 or 00 chart time value to get to the next block of time
            seek = start % interval;

            // A positive remainder r means start is r past a multiple, so the next multiple is
            // interval - r away.
            if (seek > 0) {
                // We're mid interval
                seek = interval - seek;
            } else {
                // A zero remainder needs no shift. A negative one, from a negative start, already
                // gives the distance: -5 % 3 is -2, which becomes 2, and -5 + 2 = -3 is a
                // multiple.
                seek = Math.abs(seek);
            }

            // Offset with start of timeline
            seek += oldSeek;

            float[] a = new float[] { 0, 0 };

            // Lines stop half the axis line width inside the content top and bottom.
            float offset = mXAxis.getAxisLineWidth() / 2.0f;

            // Loop until out of time
            while (seek <= stop) {
                a[0] = seek;
                mTrans.pointValuesToPixel(a);
                gridPath.moveTo(a[0], mViewPortHandler.contentBottom() - offset);
                gridPath.lineTo(a[0], mViewPortHandler.contentTop() + offset);
                c.drawPath(gridPath, gridPaint);
                gridPath.reset();

                if (drawZones) drawZoneSegment(c, seek);

                // increase by interval with each line
                seek += interval;
            }

            // The next stage begins one item duration past this stage's end on the axis, which
            // leaves that gap between stages.
            if (stageCount > 1) {
                seek = stop + timeline.getItemDuration();
            }
        }
    }

    /**
     * Walks startTimes and endTimes in pairs, advancing start (timeline time) and timeOrigin (axis
     * position) together by interval until timeOrigin passes the axis maximum. When a sequence
     * runs out, timeOrigin jumps by the unused remainder, timeOffset and the next start's
     * alignment. Example: interval 60, starts 100 and 400, ends 250 and 500, axis minimum 0. Lines
     * fall at 20, 80 and 140. Then the gap is 10, the next start aligns to 420 (diff 20), and
     * timeOrigin becomes 170 plus timeOffset.
     */
    @Deprecated
    private void drawTimeGridLegacy(Canvas c) {
        // TODO: Is this logic still needed?
        if (startTimes == null || startTimes.isEmpty()) return;
        if (endTimes == null || endTimes.isEmpty()) return;
        if (interval == 0) return;

        long timeOrigin = (long) mXAxis.getAxisMinimum();
        long timeExtent = (long) mXAxis.getAxisMaximum();

        float[] a = new float[] { 0, 0 };

        int index = 0;

        long start = 0;
        long end = 0;

        if (startTimes.size() > 0) start = startTimes.get(0);
        if (endTimes.size() > 0) end = endTimes.get(0);

        // Aligns the first start to the next multiple of interval and shifts timeOrigin by the
        // same amount.
        long diff = start % interval;

        if (diff > 0) diff = (interval - diff);
        else diff = Math.abs(diff);

        start += diff;

        timeOrigin += diff;

        while (timeOrigin <= timeExtent) {

            // get the location to draw the line
            a[0] = timeOrigin;
            mTrans.pointValuesToPixel(a);

            if (interval != 0 && start % interval == 0) {
                float offset = mXAxis.getAxisLineWidth() / 2.0f;
                gridPath.moveTo(a[0], mViewPortHandler.contentBottom() - offset);
                gridPath.lineTo(a[0], mViewPortHandler.contentTop() + offset);
                c.drawPath(gridPath, gridPaint);
                gridPath.reset();

                if (drawZones) drawZoneSegment(c, timeOrigin);
            }

            // Stays in the current sequence while another full interval fits before its end.
            if (start + interval <= end) {
                start += interval;
                timeOrigin += interval;
            } else {
                // Calculation, then updating sequence arrays
                long gap = end - start;

                index++;

                if (index < endTimes.size()) {
                    end = endTimes.get(index);
                } else {
                    end = 0;
                }

                if (index < startTimes.size()) {
                    start = startTimes.get(index);
                } else {
                    start = 0;
                }

                // A start or end of 0, including running past the end of either list, ends the
                // grid.
                if (end == 0 || start == 0) return;

                diff = start % interval;

                if (diff != 0) diff = (interval - diff);

                // check if this is really ok...
                start += diff;

                timeOrigin += gap + timeOffset + diff;
            }
        }
    }

    /**
     * Draws the custom grid here; labels are drawn in renderGridLines. Time mode uses the timeline
     * grid once setData has been called and the legacy lists otherwise; with time mode off, the
     * fixed grid is drawn.
     */
    @Override
    public void renderAxisLabels(Canvas c) {
        if (enabled) {
            if (timeMode) {
                if (hasTimeline) {
                    drawTimeGrid(c);
                } else {
                    drawTimeGridLegacy(c);
                }
            } else {
                drawFixedGrid(c);
            }
        }
    }

    /**
     * Draws a line every interval, from the axis minimum plus step up to but not including limit.
     * Both ends are truncated to int, so fractional axis bounds round toward zero.
     */
    private void drawFixedGrid(Canvas c) {
        if (interval == 0) return;

        // Init
        int seek = (int) mXAxis.getAxisMinimum();
        // With labels shown, the line count is capped by the label count; otherwise mXAxis.getAxisMaximum()
        // truncated to int caps it.
        int limit = (hasLabels && labels != null && !labels.isEmpty()) ? labels.size() : (int) mXAxis.getAxisMaximum();

        float[] a = new float[] { 0, 0 };

        // The first line is one step past mXAxis.getAxisMinimum(). Example: u 0, step 2, interval 3 and 10 labels
        // give lines at 2, 5 and 8.
        seek += step;

        while (seek < limit) {
            a[0] = seek;

            mTrans.pointValuesToPixel(a);

            float offset = mXAxis.getAxisLineWidth() / 2.0f;
            float lower = mViewPortHandler.contentTop() + offset;
            float upper = mViewPortHandler.contentBottom() - offset;

            gridPath.moveTo(a[0], upper);
            gridPath.lineTo(a[0], lower);
            c.drawPath(gridPath, gridPaint);
            gridPath.reset();

            if (drawZones) drawZoneSegment(c, seek);

            // increase by interval with each line
            seek += interval;
        }
    }

    /**
     * Draws the axis labels and picks the baseline and anchor by axis position: anchor (0.5, 1)
     * for labels above the content and (0.5, 0) for labels below. The inside positions shift by
     * mLabelRotatedHeight, which computeAxis sets.
     */
    @Override
    public void renderGridLines(Canvas c) {
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float offset = mXAxis.getYOffset();
            mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
            mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
            mAxisLabelPaint.setColor(mXAxis.getTextColor());

            if (mXAxis.getPosition() == com.github.mikephil.charting.components.XAxis.XAxisPosition.TOP) {
                drawLabels(c, mViewPortHandler.contentTop() - offset, new com.github.mikephil.charting.utils.MPPointF(0.5f, 1.0f));
            }
            else if (mXAxis.getPosition() == com.github.mikephil.charting.components.XAxis.XAxisPosition.TOP_INSIDE) {
                drawLabels(c, mViewPortHandler.contentTop() + offset + mXAxis.mLabelRotatedHeight, new com.github.mikephil.charting.utils.MPPointF(0.5f, 1.0f));
            }
            else if (mXAxis.getPosition() == com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM) {
                // In fixed-grid mode, bottom labels go through drawLabelsAt so they line up with
                // the fixed grid lines.
                if (enabled && !timeMode) {
                    drawLabelsAt(c, mViewPortHandler.contentBottom() + offset, new com.github.mikephil.charting.utils.MPPointF(0.5f, 0));
                } else {
                    drawLabels(c, mViewPortHandler.contentBottom() + offset, new com.github.mikephil.charting.utils.MPPointF(0.5f, 0));
                }
            }
            else if (mXAxis.getPosition() == com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM_INSIDE) {
                drawLabels(c, mViewPortHandler.contentBottom() - offset - mXAxis.mLabelRotatedHeight, new com.github.mikephil.charting.utils.MPPointF(0.5f, 0));
            }
            else {
                // The remaining position, BOTH_SIDED, draws the bottom labels and then usually the
                // top labels too.
                if (enabled && !timeMode) {
                    drawLabelsAt(c, mViewPortHandler.contentBottom() + offset, new com.github.mikephil.charting.utils.MPPointF(0.5f, 0));
                } else {
                    drawLabels(c, mViewPortHandler.contentBottom() + offset, new com.github.mikephil.charting.utils.MPPointF(0.5f, 0));
                }

                // Top labels are skipped when mXAxis is a ChartOptions with animated false; an
                // axis of any other type always gets them.
                if (mXAxis instanceof ChartOptions) {
                    if (((ChartOptions) mXAxis).animated) {
                        if (enabled && !timeMode) {
                            drawLabelsAt(c, mViewPortHandler.contentTop() - offset, new com.github.mikephil.charting.utils.MPPointF(0.5f, 1.0f));
                        } else {
                            drawLabels(c, mViewPortHandler.contentTop() - offset, new com.github.mikephil.charting.utils.MPPointF(0.5f, 1.0f));
                        }
                    }
                } else {
                    drawLabels(c, mViewPortHandler.contentTop() - offset, new com.github.mikephil.charting.utils.MPPointF(0.5f, 1.0f));
                }
            }
        }
    }

    /**
     * Uses the same seek, limit and step as drawFixedGrid, so label k lands on the k-th fixed
     * line. Example: axis minimum 0, step 2, interval 3 and 10 labels put labels 0, 1 and 2 at 2,
     * 5 and 8; the rest are not drawn.
     */
    private void drawLabelsAt(Canvas c, float y, com.github.mikephil.charting.utils.MPPointF anchor) {
        if (interval == 0) return;

        // Init
        int seek = (int) mXAxis.getAxisMinimum();
        int limit = (hasLabels && labels != null && !labels.isEmpty()) ? labels.size() : (int) mXAxis.getAxisMaximum();

        float[] a = new float[]{ 0, 0 };

        seek += step;

        int k = 0;

        while (seek < limit) {
            a[0] = seek;

            mTrans.pointValuesToPixel(a);

            if (labels != null && !labels.isEmpty() && k < labels.size()) {
                drawLabel(c, labels.get(k), a[0], y, anchor, 0);
            }

            // increase by interval with each line
            seek += interval;
            k++;
        }

    }

    /**
     * Each axis line is moved out by half its width so its stroke lies just outside the content
     * rectangle. BOTH_SIDED draws both lines.
     */
    @Override
    public void renderAxisLine(Canvas c) {
        if (mXAxis.isDrawAxisLineEnabled() && mXAxis.isEnabled()) {

            mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
            mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
            mAxisLinePaint.setPathEffect(mXAxis.getAxisLineDashPathEffect());

            float offset = mXAxis.getAxisLineWidth() / 2.0f;

            if (mXAxis.getPosition() == com.github.mikephil.charting.components.XAxis.XAxisPosition.TOP
                    || mXAxis.getPosition() == com.github.mikephil.charting.components.XAxis.XAxisPosition.TOP_INSIDE
                    || mXAxis.getPosition() == com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTH_SIDED) {
                c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop() - offset, mViewPortHandler.contentRight(), mViewPortHandler.contentTop() - offset, mAxisLinePaint);
            }

            if (mXAxis.getPosition() == com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM
                    || mXAxis.getPosition() == com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM_INSIDE
                    || mXAxis.getPosition() == com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTH_SIDED) {
                c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom() + offset, mViewPortHandler.contentRight(), mViewPortHandler.contentBottom() + offset, mAxisLinePaint);
            }
        }
    }

    /**
     * Measures a worst-case label, stores its sizes in mXAxis's label size fields, then passes min
     * and max to the inherited computeAxisValues.
     */
    @Override
    public void computeAxis(float min, float max, boolean forceLabels) {
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());

        StringBuilder sb = new StringBuilder();
        // The width is measured on a string of 'h' as long as mXAxis.getLongestLabel(), plus mXAxis.getSpaceMin() more for digits.
        // "Qy" covers both ascender and descender for the height.
        int length = mXAxis.getLongestLabel().length();
        for (int i = 0; i < length; i++) {
            sb.append('h');
        }

        // Calculate biggest size possible
        com.github.mikephil.charting.utils.FSize labelSize = com.github.mikephil.charting.utils.Utils.calcTextSize(mAxisLabelPaint, sb.toString());
        float labelWidth = labelSize.width;
        float labelHeight = com.github.mikephil.charting.utils.Utils.calcTextHeight(mAxisLabelPaint, "Qy");

        // The bounding box of the measured label after rotating it by the axis label rotation
        // angle.
        com.github.mikephil.charting.utils.FSize labelRotatedSize = com.github.mikephil.charting.utils.Utils.getSizeOfRotatedRectangleByDegrees(labelWidth, labelHeight, mXAxis.getLabelRotationAngle());
        float labelRotatedWidth = labelRotatedSize.width;
        float labelRotatedHeight = labelRotatedSize.height;

        sb = new StringBuilder();
        // getSpaceMin() is truncated, so 2.7 adds two characters; 0 or less adds none.
        length = (int) mXAxis.getSpaceMin();
        for (int i = 0; i < length; i++) {
            sb.append('h');
        }

        float digitWidth = com.github.mikephil.charting.utils.Utils.calcTextSize(mAxisLabelPaint, sb.toString()).width;

        mXAxis.mLabelWidth = Math.round(labelWidth + digitWidth);
        mXAxis.mLabelHeight = Math.round(labelHeight);
        mXAxis.mLabelRotatedWidth = Math.round(labelRotatedWidth + digitWidth);
        mXAxis.mLabelRotatedHeight = Math.round(labelRotatedHeight);

        computeAxisValues(min, max);
    }

    /**
     * Draws with mGridPaint instead of gridPaint, and stops half the axis line width inside the
     * content edges.
     */
    @Override
    protected void drawGridLine(Canvas c, float x, float y, Path gridLine) {
        float offset = mXAxis.getAxisLineWidth() / 2;
        gridLine.moveTo(x, mViewPortHandler.contentBottom() - offset);
        gridLine.lineTo(x, mViewPortHandler.contentTop() + offset);
        c.drawPath(gridLine, mGridPaint);
        gridLine.reset();
    }

    /**
     * Draws below, within and above strips separately so translucent fills never overlap. Example:
     * range 0-100 with bounds 30-70 gives mViewPortHandler.contentBottom()-30, 30-70 and 70-mViewPortHandler.contentTop().
     */
    private void drawZoneSegment(Canvas c, float x) {
        // Two points on the line at x, one at the lower and one at the upper bound
        float points[] = new float[] { x, lowerBound};
        // Both points share x, so after conversion only their y pixels, at the two bounds, differ.
        float end[] = new float[] { x, upperBound };

        // Convert both points to pixel coordinates
        mTrans.pointValuesToPixel(points);
        mTrans.pointValuesToPixel(end);

        // Adjust points to fit extra width of grid line
        float width = gridPaint.getStrokeWidth();

        // Draw regions separately, due to translucency
        if (rangeMin < lowerBound) {
            // The below strip runs from the content bottom to the lower bound, or covers the full
            // height when the whole range is at or under it. Every strip extends the grid stroke
            // width to each side of x.
            zonePaint.setColor(colorBelow);
            if (rangeMax <= lowerBound) {
                c.drawRect(points[0] - width, mViewPortHandler.contentBottom() , end[0] + width, mViewPortHandler.contentTop(), zonePaint);
            } else {
                c.drawRect(points[0] - width, mViewPortHandler.contentBottom() , end[0] + width, points[1], zonePaint);
            }
        }

        // Checked in order: a range covering both bounds fills between them; a range inside the
        // bounds fills the full height; a range from inside to above fills from the bottom to the
        // upper bound; a range from below to inside fills from the lower bound to the top. For
        // example, range 40-60 with bounds 30-70 matches the second case.
        zonePaint.setColor(colorWithin);
        if ((rangeMin <= lowerBound) && (rangeMax >= upperBound)) {
            c.drawRect(points[0] - width, points[1], end[0] + width, end[1], zonePaint);
        } else if ((rangeMin >= lowerBound) && (rangeMin <= upperBound) && (rangeMax <= upperBound) && (rangeMax >= lowerBound)) {
            c.drawRect(points[0] - width, mViewPortHandler.contentBottom(), end[0] + width, mViewPortHandler.contentTop(), zonePaint);
        } else if ((rangeMin >= lowerBound) && (rangeMin <= upperBound) && (rangeMax >= upperBound)) {
            c.drawRect(points[0] - width, mViewPortHandler.contentBottom(), end[0] + width, end[1], zonePaint);
        } else if ((rangeMin <= lowerBound) && (rangeMax >= lowerBound) && (rangeMax <= upperBound)) {
            c.drawRect(points[0] - width, points[1], end[0] + width, mViewPortHandler.contentTop(), zonePaint);
        }

        // Mirrors the below strip: from the upper bound to the content top, or the full height
        // when the whole range is at or over it.
        if (rangeMax > upperBound) {
            zonePaint.setColor(colorAbove);
            if (rangeMin >= upperBound) {
                c.drawRect(points[0] - width, mViewPortHandler.contentBottom() , end[0] + width, mViewPortHandler.contentTop(), zonePaint);
            } else {
                c.drawRect(points[0] - width, end[1], end[0] + width, mViewPortHandler.contentTop(), zonePaint);
            }
        }
    }
}
