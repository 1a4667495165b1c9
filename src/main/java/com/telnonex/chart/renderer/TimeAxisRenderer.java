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
import com.github.mikephil.charting.h.q;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws vertical grid lines in one of three modes: timeline, legacy start/end lists, or fixed
 * steps. It can also draw translucent colour zones at each line.
 */
public class TimeAxisRenderer extends q {

    private final String tag = "[HAxisRenderer]";

    protected Paint gridPaint;
    private Path gridPath;

    // Colour Zones
    private Paint zonePaint;
    private int colorBelow, colorWithin, colorAbove;
    private float lowerBound, upperBound;
    private float rangeMax, rangeMin;

    protected int interval;
    @Deprecated
    protected long timeOffset;
    @Deprecated
    protected ArrayList<Long> startTimes, endTimes;

    protected SleepTimeline timeline;

    protected boolean hasTimeline;

    private int step;
    private List<String> labels;
    private boolean hasLabels;
    private boolean timeMode;
    private boolean enabled;
    private boolean drawZones;

    /**
     * The option fields are reused: showValues selects time mode, showLegend enables labels,
     * showGrid enables everything, and showLabels enables zones. gridPaint and gridPath exist only
     * when showGrid is true.
     */
    public TimeAxisRenderer(com.github.mikephil.charting.i.j viewPortHandler, ChartOptions options, com.github.mikephil.charting.i.g trans) {
        super(viewPortHandler, options, trans);

        timeMode = options.showValues;
        hasLabels = options.showLegend;
        enabled = options.showGrid;
        drawZones = options.showLabels;

        if (enabled) {
            gridPath = new Path();
            gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gridPaint.setStyle(Paint.Style.STROKE);
            interval = options.labelCount;

            // step and labels are set only in fixed mode, so step stays 0 in time mode.
            if (!timeMode) {
                step = options.maxValues;
                labels = options.labels;
            }

            if (drawZones) {
                // Under SRC_IN, zone fills keep only the parts over pixels already on the canvas.
                // Under DST_ATOP, grid strokes keep the existing pixels only where the stroke
                // covers them.
                gridPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                zonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                zonePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                zonePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Keeps RGB and forces alpha to 0x66, e.g. 0xFF00FF00 becomes 0x6600FF00.
     */
    private int withAlpha(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(0x66, r, g, b);
    }

    /**
     * Requires showGrid, because gridPaint is only created then. The dash pattern is on/off
     * lengths with phase 0.
     */
    public void setGridStyle(int color, float width, float dashOn, float dashOff) {
        gridPaint.setColor(color);
        gridPaint.setStrokeWidth(width);
        gridPaint.setPathEffect(new DashPathEffect(new float[] { dashOn, dashOff }, 0));
    }

    /**
     * The bounds and range are y values; drawZoneSegment passes them through j.a.
     */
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
     * Once set, a() uses drawTimeGrid from then on; hasTimeline is never cleared.
     */
    public void setData(SleepTimeline timeline, int interval) {
        this.timeline = timeline;
        this.interval = interval;
        hasTimeline = true;
    }

    @Deprecated
    public void setTimeline(ArrayList<Long> starts, ArrayList<Long> ends, long timeOffset, int interval) {
        this.startTimes = starts;
        this.endTimes = ends;
        this.timeOffset = timeOffset;
        this.interval = interval;
    }

    /**
     * An interval of 0 would make start % interval throw, so it returns first. An end time of 0
     * means there is nothing to draw.
     */
    private void drawTimeGrid(Canvas c) {
        if (interval == 0) return;

        if (timeline.getEndTime() == 0) return;

        long seek = (long) o.u();
        long oldSeek;
        long start = 0, end = 0;

        int stageCount = timeline.getStageCount();

        for (int i = 0; i < stageCount; i++) {

            // Update seek point from where we were
            oldSeek = seek;

            // Grid Time arrays
            start = (i == 0) ? timeline.getStartTime() : ((SleepInterval) timeline.getIntervals().get(i - 1)).getEnd();
            // Each stage runs from the end of the previous interval to the start of the current
            // one. The first stage starts at the timeline start, and the last stage ends at the
            // timeline end.
            end = (stageCount == 1 || i == stageCount - 1) ? timeline.getEndTime() : ((SleepInterval) timeline.getIntervals().get(i)).getStart();

            // Sequence length
            long sequence = end - start;

            // Upper bound
            long stop = seek + sequence;

            // Move past 0 or 00 chart time value to get to the next block of time
            seek = start % interval;

            // seek becomes the distance to the next multiple of interval. Example: start 130,
            // interval 60 gives 130 % 60 = 10, so the first line is 50 later, at 180.
            if (seek > 0) {
                // We're mid interval
                seek = interval - seek;
            } else {
                // A zero remainder puts the first line on start. For a negative start, e.g. -10
                // with interval 60, abs gives 10, which lands on 0.
                seek = Math.abs(seek);
            }

            // Offset with start of timeline
            seek += oldSeek;

            // Only a[0] is set; a[1] stays 0.
            float[] a = new float[] { 0, 0 };

            // Half the axis line width, as set in c(), so grid lines run past the content edges by
            // that much.
            float offset = o.f() / 2.0f;

            // Loop until out of time
            while (seek <= stop) {
                a[0] = seek;
                j.a(a);
                gridPath.moveTo(a[0], r.h() - offset);
                gridPath.lineTo(a[0], r.e() + offset);
                c.drawPath(gridPath, gridPaint);
                // Without the reset, every earlier line would be redrawn with each drawPath.
                gridPath.reset();

                if (drawZones) drawZoneSegment(c, seek);

                // increase by interval with each line
                seek += interval;
            }

            if (stageCount > 1) {
                // With several stages, the next stage resumes one item duration past this stage's
                // end.
                seek = stop + timeline.getItemDuration();
            }
        }
    }

    /**
     * Walks start/end pairs, drawing at interval multiples. Between pairs it jumps ahead by the
     * leftover gap, timeOffset and the new alignment.
     */
    @Deprecated
    private void drawTimeGridLegacy(Canvas c) {
        // TODO: Is this logic still needed?
        if (startTimes == null || startTimes.isEmpty()) return;
        if (endTimes == null || endTimes.isEmpty()) return;

        long timeOrigin = (long) o.u();
        long timeExtent = (long) o.t();

        float[] a = new float[] { 0, 0 };

        int index = 0;

        long start = 0;
        long end = 0;

        if (startTimes.size() > 0) start = startTimes.get(0);
        if (endTimes.size() > 0) end = endTimes.get(0);

        long diff = start % interval;

        if (diff > 0) diff = (interval - diff);
        else diff = Math.abs(diff);

        start += diff;

        timeOrigin += diff;

        while (timeOrigin <= timeExtent) {

            // get the location to draw the line
            a[0] = timeOrigin;
            j.a(a);

            if (interval != 0 && start % interval == 0) {
                float offset = o.f() / 2.0f;
                gridPath.moveTo(a[0], r.h() - offset);
                gridPath.lineTo(a[0], r.e() + offset);
                c.drawPath(gridPath, gridPaint);
                gridPath.reset();

                if (drawZones) drawZoneSegment(c, timeOrigin);
            }

            // Advances while the next step stays inside the current pair; otherwise it moves to
            // the next pair.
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

                // A missing entry counts as 0, and a 0 in either list ends drawing.
                if (end == 0 || start == 0) return;

                diff = start % interval;

                if (diff != 0) diff = (interval - diff);

                // check if this is really ok...
                start += diff;

                timeOrigin += gap + timeOffset + diff;
            }
        }
    }

    @Override
    public void a(Canvas c) {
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

    private void drawFixedGrid(Canvas c) {
        // Init
        int seek = (int) o.u();
        // With labels shown, the line count is capped by the label count; otherwise o.t()
        // truncated to int caps it.
        int limit = (hasLabels && labels != null && !labels.isEmpty()) ? labels.size() : (int) o.t();

        float[] a = new float[] { 0, 0 };

        // The first line is one step past o.u(). Example: u 0, step 2, interval 3 and 10 labels
        // give lines at 2, 5 and 8.
        seek += step;

        while (seek < limit) {
            a[0] = seek;

            j.a(a);

            float offset = o.f() / 2.0f;
            float lower = r.e() + offset;
            float upper = r.h() - offset;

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
     * In fixed mode, bottom labels go through drawLabelsAt so they sit on the grid lines.
     */
    @Override
    public void b(Canvas c) {
        if (o.B() && o.i()) {
            float offset = o.x();
            l.setTypeface(o.y());
            l.setTextSize(o.z());
            l.setColor(o.A());

            if (o.C() == com.github.mikephil.charting.b.h.a_2.TOP) {
                a(c, r.e() - offset, new com.github.mikephil.charting.i.e(0.5f, 1.0f));
            }
            else if (o.C() == com.github.mikephil.charting.b.h.a_2.TOP_INSIDE) {
                // Shifted by o.N, the rotated label height computed in a(float, float, boolean).
                a(c, r.e() + offset + o.N, new com.github.mikephil.charting.i.e(0.5f, 1.0f));
            }
            else if (o.C() == com.github.mikephil.charting.b.h.a_2.BOTTOM) {
                if (enabled && !timeMode) {
                    drawLabelsAt(c, r.h() + offset, new com.github.mikephil.charting.i.e(0.5f, 0));
                } else {
                    a(c, r.h() + offset, new com.github.mikephil.charting.i.e(0.5f, 0));
                }
            }
            else if (o.C() == com.github.mikephil.charting.b.h.a_2.BOTTOM_INSIDE) {
                a(c, r.h() - offset - o.N, new com.github.mikephil.charting.i.e(0.5f, 0));
            }
            else {
                if (enabled && !timeMode) {
                    drawLabelsAt(c, r.h() + offset, new com.github.mikephil.charting.i.e(0.5f, 0));
                } else {
                    a(c, r.h() + offset, new com.github.mikephil.charting.i.e(0.5f, 0));
                }

                if (o instanceof ChartOptions) {
                    if (((ChartOptions) o).animated) {
                        if (enabled && !timeMode) {
                            drawLabelsAt(c, r.h() + offset, new com.github.mikephil.charting.i.e(0.5f, 0));
                        } else {
                            a(c, r.e() - offset, new com.github.mikephil.charting.i.e(0.5f, 1.0f));
                        }
                    }
                } else {
                    a(c, r.e() - offset, new com.github.mikephil.charting.i.e(0.5f, 1.0f));
                }
            }
        }
    }

    /**
     * Uses the same positions as drawFixedGrid, so label k sits on the k-th line. Labels past the
     * end of the list are skipped.
     */
    private void drawLabelsAt(Canvas c, float y, com.github.mikephil.charting.i.e anchor) {

        // Init
        int seek = (int) o.u();
        int limit = (hasLabels && labels != null && !labels.isEmpty()) ? labels.size() : (int) o.t();

        float[] a = new float[]{ 0, 0 };

        seek += step;

        int k = 0;

        while (seek < limit) {
            a[0] = seek;

            j.a(a);

            if (labels != null && !labels.isEmpty() && k < labels.size()) {
                a(c, labels.get(k), a[0], y, anchor, 0);
            }

            // increase by interval with each line
            seek += interval;
            k++;
        }

    }

    @Override
    public void c(Canvas c) {
        if (o.c() && o.B()) {

            m.setColor(o.h());
            m.setStrokeWidth(o.f());
            m.setPathEffect(o.s());

            // Half the stroke width, so the axis line sits just outside the content edge.
            float offset = o.f() / 2.0f;

            if (o.C() == com.github.mikephil.charting.b.h.a_2.TOP
                    || o.C() == com.github.mikephil.charting.b.h.a_2.TOP_INSIDE
                    || o.C() == com.github.mikephil.charting.b.h.a_2.BOTH_SIDED) {
                c.drawLine(r.f(), r.e() - offset, r.g(), r.e() - offset, m);
            }

            if (o.C() == com.github.mikephil.charting.b.h.a_2.BOTTOM
                    || o.C() == com.github.mikephil.charting.b.h.a_2.BOTTOM_INSIDE
                    || o.C() == com.github.mikephil.charting.b.h.a_2.BOTH_SIDED) {
                c.drawLine(r.f(), r.h() + offset, r.g(), r.h() + offset, m);
            }
        }
    }

    @Override
    public void a(float min, float max, boolean forceLabels) {
        l.setTypeface(o.y());
        l.setTextSize(o.z());
        l.setColor(o.A());

        StringBuilder sb = new StringBuilder();
        // The width is measured on a string of 'h' as long as o.a(), plus o.v() more for digits.
        // "Qy" covers both ascender and descender for the height.
        int length = o.a().length();
        for (int i = 0; i < length; i++) {
            sb.append('h');
        }

        // Calculate biggest size possible
        com.github.mikephil.charting.i.b_2 labelSize = com.github.mikephil.charting.i.i.c(l, sb.toString());
        float labelWidth = labelSize.a;
        float labelHeight = com.github.mikephil.charting.i.i.b(l, "Qy");

        com.github.mikephil.charting.i.b_2 labelRotatedSize = com.github.mikephil.charting.i.i.a(labelWidth, labelHeight, o.D());
        float labelRotatedWidth = labelRotatedSize.a;
        float labelRotatedHeight = labelRotatedSize.b;

        sb = new StringBuilder();
        length = (int) o.v();
        for (int i = 0; i < length; i++) {
            sb.append('h');
        }

        float digitWidth = com.github.mikephil.charting.i.i.c(l, sb.toString()).a;

        o.K = Math.round(labelWidth + digitWidth);
        o.L = Math.round(labelHeight);
        o.M = Math.round(labelRotatedWidth + digitWidth);
        o.N = Math.round(labelRotatedHeight);

        // Called last, after K, L, M and N are set.
        a(min, max);
    }

    @Override
    protected void a(Canvas c, float x, float y, Path gridLine) {
        float offset = o.f() / 2;
        gridLine.moveTo(x, r.h() - offset);
        gridLine.lineTo(x, r.e() + offset);
        c.drawPath(gridLine, k);
        gridLine.reset();
    }

    /**
     * Draws below, within and above strips separately so translucent fills never overlap. Example:
     * range 0-100 with bounds 30-70 gives r.h()-30, 30-70 and 70-r.e().
     */
    private void drawZoneSegment(Canvas c, float x) {
        // Two points on the line at x, one at the lower and one at the upper bound
        float points[] = new float[] { x, lowerBound};
        float end[] = new float[] { x, upperBound };

        // Convert both points to pixel coordinates
        j.a(points);
        j.a(end);

        // Adjust points to fit extra width of grid line
        float width = gridPaint.getStrokeWidth();

        // Draw regions separately, due to translucency
        if (rangeMin < lowerBound) {
            zonePaint.setColor(colorBelow);
            if (rangeMax <= lowerBound) {
                c.drawRect(points[0] - width, r.h() , end[0] + width, r.e(), zonePaint);
            } else {
                c.drawRect(points[0] - width, r.h() , end[0] + width, points[1], zonePaint);
            }
        }

        zonePaint.setColor(colorWithin);
        // Only the first matching case draws the within strip.
        if ((rangeMin <= lowerBound) && (rangeMax >= upperBound)) {
            c.drawRect(points[0] - width, points[1], end[0] + width, end[1], zonePaint);
        } else if ((rangeMin >= lowerBound) && (rangeMin <= upperBound) && (rangeMax <= upperBound) && (rangeMax >= lowerBound)) {
            c.drawRect(points[0] - width, r.h(), end[0] + width, r.e(), zonePaint);
        } else if ((rangeMin >= lowerBound) && (rangeMin <= upperBound) && (rangeMax >= upperBound)) {
            c.drawRect(points[0] - width, r.h(), end[0] + width, end[1], zonePaint);
        } else if ((rangeMin <= lowerBound) && (rangeMax >= lowerBound) && (rangeMax <= upperBound)) {
            c.drawRect(points[0] - width, points[1], end[0] + width, r.e(), zonePaint);
        }

        if (rangeMax > upperBound) {
            zonePaint.setColor(colorAbove);
            if (rangeMin >= upperBound) {
                c.drawRect(points[0] - width, r.h() , end[0] + width, r.e(), zonePaint);
            } else {
                c.drawRect(points[0] - width, end[1], end[0] + width, r.e(), zonePaint);
            }
        }
    }
}
