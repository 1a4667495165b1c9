/*
 * Draws a circular progress ring: a full track circle, then a progress arc that starts at the top
 * and runs clockwise, shaded with sweep gradients, and an optional thumb drawable placed on the
 * circle at the progress angle. Progress is a fraction of one turn from 0 to 1. It is clamped both
 * when read from XML attributes at construction and in setProgress. Touch input turns the finger
 * position into that same clockwise fraction and hands it to the drag listener, which can take the
 * value over by returning true. Without a listener the dial consumes no touches.
 */
package com.telnonex.applications.serenity.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.support.Logger;

public class Dial extends AbstractRing {

    private float strokeWidth = 8;
    private float progressWidth = 32;
    private int trackColor = 0xFF777777;
    private int progressColor = 0xFFFF0000;
    private Drawable thumbDrawable;
    private int thumbSize;
    /**
     * Fraction of a full turn, kept in 0..1 by clampProgress; 0.625 puts the end of the arc at 225
     * degrees clockwise from the top, about 7:30 on a clock face.
     */
    private float progress = 0.625f;

    /**
     * When true, each blend ratio in drawContent is divided by progress, so the ratios shrink as
     * the arc grows.
     */
    private boolean scaleByProgress = true;

    private Logger log = Logger.forClass(getClass());

    public Dial(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Dial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @Override
    protected void drawContent(Canvas canvas) {

        final float width = getUsableWidth();
        final float height = getUsableHeight();

        final Paint trackPaint = new Paint();
        final Paint progressPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(progressWidth);
        trackPaint.setAntiAlias(true);
        progressPaint.setAntiAlias(true);

        final float centerX = width/2f;
        final float centerY = height/2f;
        final float useWidth = width < height ? width : height;
        // Half the shorter side, minus half of whichever stroke is wider, so the thicker stroke
        // stays inside the view; for 200 by 300 with strokes 8 and 32, useWidth is 200 and r is
        // 100 - 16 = 84.
        final float r = useWidth/2f - (strokeWidth < progressWidth ? progressWidth/2f : strokeWidth/2f);
        final RectF oval = new RectF(centerX-r, centerY-r, centerX+r, centerY+r);

        // Draw the background track
        final Path track = new Path();
        track.addOval(oval, Path.Direction.CW);
        canvas.drawPath(track, trackPaint);

        // Draw the progress
        int[] positions = null;
        float[] positions2 = null;

        // Up to a quarter turn a single arc is drawn. The sweep gradient's position 0 points at 3
        // o'clock and grows clockwise, so the top of the ring is position 0.75.
        if(progress <= 0.25f) {
            positions = new int[] {
                progressColor, progressColor, trackColor, trackColor, progressColor, progressColor
            };

            // The end of the arc in gradient positions; for progress 0.2 the arc spans 72 degrees
            // from the top, p1 is 0.95, and the colour shifts from trackColor at the top to
            // progressColor at the arc's end.
            float p1 = (0.75f + progress);

            positions2 = new float[] {
                0f, 0.25f, 0.5f, 0.75f, p1, 1f
            };

            Path sector = new Path();
            // Starts at -90 degrees, the top, and sweeps clockwise by progress times 360 degrees.
            sector.addArc(oval, -90f, 360*progress);
            progressPaint.setShader(new SweepGradient(centerX, centerY, positions, positions2));
            canvas.drawPath(sector, progressPaint);
        } else {

            // With scaleByProgress and progress 0.5, the three ratios passed to blendColors are
            // 0.25, 0.5 and 1.0; at progress 1 they are 0.125, 0.25 and 0.5.
            final int leadGroup1 = blendColors(trackColor, progressColor, scaleByProgress ? 0.125/progress : 0.125);
            final int leadGroup2 = blendColors(trackColor, progressColor, scaleByProgress ? 0.25/progress : 0.25);
            final int middle = blendColors(trackColor, progressColor, scaleByProgress ? 0.5/progress : 0.5);
            final int endGap = leadGroup1;

            positions = new int[] {
                leadGroup2, middle, trackColor, trackColor, leadGroup2
            };
            positions2 = new float[] {
                0f, 0.25f, 0.5f, 0.75f, 1f
            };

            // The far side progress first
            Path sector = new Path();
            // Top to 3 o'clock, which is gradient position 0.75 to 1, so this quarter runs from
            // trackColor toward leadGroup2.
            sector.addArc(oval, -90f, 90f);
            progressPaint.setShader(new SweepGradient(centerX, centerY, positions, positions2));
            canvas.drawPath(sector, progressPaint);

            // The near side progress second
            positions = new int[] {
                leadGroup2, progressColor, progressColor, endGap, leadGroup2
            };

            float also = 0.875f;
            // End of the second arc in gradient positions counted from 3 o'clock; progress 0.5
            // gives 0.25, the 6 o'clock point.
            float p1 = progress - 0.25f;

            positions2 = new float[] {
                0f, p1, also, also, 1f
            };

            sector = new Path();
            // Begins at 3 o'clock where the first quarter ended; the two sweeps add up to 360
            // times progress, so progress 0.75 sweeps 180 degrees here and ends at 9 o'clock.
            sector.addArc(oval, 0f, 360*progress - 90);
            progressPaint.setShader(new SweepGradient(centerX, centerY, positions, positions2));
            canvas.drawPath(sector, progressPaint);

        }

        if(thumbDrawable != null) {

            int w = thumbSize;
            int h = thumbSize;

            // A positive thumbSize wins; otherwise the drawable's intrinsic size is used, with 10
            // pixels for any side that has none.
            if (w <= 0) {
                h = thumbDrawable.getIntrinsicHeight();
                w = thumbDrawable.getIntrinsicWidth();

                if (h <= 0) h = 10;
                if (w <= 0) w = 10;
            }

            // Subtract from angle to range upward
            final double angle = (Math.PI/2 - progress * 2 * Math.PI);
            final double cs = Math.cos(angle);
            final double sn = Math.sin(angle);

            final int hCenter = (int)(centerX + cs*r);
            // Subtracted because screen y grows downward while the sine is measured upward.
            final int vCenter = (int)(centerY - sn*r);

            int left = hCenter - w/2;
            int right = hCenter + w/2;
            int top = vCenter - h/2;
            int bottom = vCenter + h/2;

            thumbDrawable.setBounds(left, top, right, bottom);
            thumbDrawable.draw(canvas);
        }

    }

    public void setProgress(final float progress) {
        this.progress = progress;
        clampProgress();
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means the view takes no part in the rest of the gesture.
        if(dragListener == null) return false;

        final int action = event.getActionMasked();
        final float x = event.getX();
        final float y = event.getY();
        final float cx = getWidth()/2f;
        final float cy = getHeight()/2f;
        // Mirrored horizontally so that the angle grows clockwise
        final double a2 = Math.atan2(cy - y, cx - x);

        // Subtract 90 degrees so we start at noon
        double a1 = Math.toDegrees(a2) - 90;
        // Maps the touch to 0..360 clockwise from the top: directly above gives atan2 90 then 0,
        // right of centre gives 180 then 90, below gives -90, then -180, then 180, and left gives
        // 0, then -90, then 270.
        if(a1 < 0) a1 += 360;

        boolean handled = false;

        switch(action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handled = true;
                // A true return means the listener dealt with the value itself; otherwise the dial
                // sets its own progress.
                if(!dragListener.onDrag(this, (float) (a1/360.0))) {
                    setProgress((float) (a1/360.0));
                }
                break;
            // The final angle is reported but handled stays false; any other action, such as a
            // cancel, is ignored.
            case MotionEvent.ACTION_UP:
                dragListener.onDragEnd(this, (float) (a1/360.0));
        }

        return handled;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        initContext(context);

        final TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.Dial);
        final int N = a.getIndexCount();
        for(int i=0; i<N; i++) {
            final int attr = a.getIndex(i);
            if(attr == AppResources.Styleable.Dial_strokeWidth) {
                // The width may be given as a plain float or as a dimension, which is converted to
                // whole pixels.
                if (a.peekValue(attr).type == TypedValue.TYPE_FLOAT)
                    strokeWidth = a.getFloat(attr, strokeWidth);
                else
                    strokeWidth = a.getDimensionPixelSize(attr, (int) strokeWidth);
            } else if(attr == AppResources.Styleable.Dial_progressWidth) {
                if (a.peekValue(attr).type == TypedValue.TYPE_FLOAT)
                    progressWidth = a.getFloat(attr, progressWidth);
                else
                    progressWidth = a.getDimensionPixelSize(attr, (int) progressWidth);
            } else if(attr == AppResources.Styleable.Dial_trackColor) {
                trackColor = a.getColor(attr, trackColor);
            } else if(attr == AppResources.Styleable.Dial_progressColor) {
                progressColor = a.getColor(attr, progressColor);
            } else if(attr == AppResources.Styleable.Dial_color) {
                // A single colour sets track and progress alike; if it and a specific colour
                // attribute are both present, whichever is read later in this loop wins.
                trackColor = a.getColor(attr, trackColor);
                progressColor = a.getColor(attr, progressColor);
            } else if(attr == AppResources.Styleable.Dial_progress) {
                // Clamped at once so a value outside 0..1 in XML never reaches drawing.
                progress = a.getFloat(attr, progress);
                clampProgress();
            } else if(attr == AppResources.Styleable.Dial_thumb) {
                thumbDrawable = a.getDrawable(attr);
            } else if(attr == AppResources.Styleable.Dial_thumbSize) {
                thumbSize = a.getDimensionPixelSize(attr, thumbSize);
            }
        }
        a.recycle();
    }

    private void clampProgress() {
        if(progress < 0f) progress = 0;
        else if(progress > 1f) progress = 1f;
    }

    private void initContext(Context context) {
    }

    public float getProgress() {
        return progress;
    }

    ////////////////////////////////////////////////////////////////////////
    // Touch Listeners

    private DialDragListener dragListener;

    public void setOnDialDragListener(DialDragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * onDrag gets each down and move as a 0..1 fraction and returns true to stop the dial from
     * applying it; onDragEnd gets the fraction at finger up.
     */
    public static interface DialDragListener {
        public boolean onDrag(Dial dial, float progress);
        public void onDragEnd(Dial dial, float progress);
    }

}
