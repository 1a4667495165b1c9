package com.telnonex.applications.serenity.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telnonex.applications.serenity.AppResources;

/**
 * A horizontal two-thumb range selector over long values from minValue to maxValue. onDraw places
 * the start and stop thumbs in proportion to their values across the usable width and records each
 * thumb's centre. Touch handling uses those centres to decide which thumb a finger grabs. Each
 * thumb remembers its own pointer id, so two fingers can drag both at once. A move turns the x
 * position back into a value, keeps minGap from the other thumb, and reports the range to the
 * listener. Setters clamp the values and request a redraw.
 */
public class GraphicalRangePicker extends View {

    private long minValue = 0;
    private long maxValue = 100;
    private long minGap = 0;
    private long startValue = 10;
    private long stopValue = 90;

    private Drawable startThumb;
    private int startThumbWidth;
    private int thumbHeight;
    private Drawable stopThumb;
    private int stopThumbWidth;
    private int stopThumbHeight;


    public GraphicalRangePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphicalRangePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public void setMinValue(long minValue) {
        this.minValue = minValue;
        clampValues();
        postInvalidate();
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
        clampValues();
        postInvalidate();
    }

    public void setMinGap(long minGap) {
        this.minGap = minGap;
        clampValues();
        postInvalidate();
    }

    public void setStartValue(long startValue) {
        this.startValue = startValue;
        clampValues();
        postInvalidate();
    }

    public void setStopValue(long stopValue) {
        this.stopValue = stopValue;
        clampValues();
        postInvalidate();
    }

    ////////////////////////////////////////////////////////////////////////
    // Drawing

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Thumbs are drawn relative to the padded area; the translation is undone afterwards.
        canvas.translate(this.getPaddingLeft(), this.getPaddingTop());
        drawThumbs(canvas);
        canvas.translate(-this.getPaddingLeft(), -this.getPaddingTop());
    }

    private int startThumbCenter;
    private int stopThumbCenter;

    private void drawThumbs(Canvas canvas) {
        // The range of a thumb's left edge; usable width 300 with two 40 pixel thumbs gives 260,
        // so value 50 on 0..100 puts the left edge at 130 and the centre at 150.
        final float thumbSpace = getUsableWidth() - (startThumbWidth + stopThumbWidth)/2;
        final float valueRange = maxValue - minValue;
        final int startThumbX = (int) ((startValue - minValue) / valueRange * thumbSpace);
        final int stopThumbX = (int) ((stopValue - minValue) / valueRange * thumbSpace);
        startThumb.setBounds(startThumbX, 0, startThumbX+startThumbWidth, thumbHeight);
        startThumb.draw(canvas);
        // Centres exclude the left padding, which onTouchEvent adds back.
        startThumbCenter = startThumbX + startThumbWidth/2;
        stopThumb.setBounds(stopThumbX, 0, stopThumbX+stopThumbWidth, stopThumbHeight);
        stopThumb.draw(canvas);
        stopThumbCenter = stopThumbX + stopThumbWidth/2;
    }

    public float getUsableWidth() {
        return this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
    }

    public float getUsableHeight() {
        return this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
    }


    ////////////////////////////////////////////////////////////////////////
    // Event handling

    private boolean draggingStop;
    private boolean draggingStart;
    private int startPointerId;
    private int stopPointerId;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        int pointerIndex;
        int pointerId;
        float x;
        float y;
        final float width = getWidth();
        final float height = getHeight();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A first finger is always index 0; an extra finger uses the action index.
                pointerIndex = action == MotionEvent.ACTION_DOWN ? 0 : event.getActionIndex();
                pointerId = event.getPointerId(pointerIndex);
                x = event.getX(pointerIndex);
                y = event.getY(pointerIndex);
                final float startDx = Math.abs(startThumbCenter + getPaddingLeft() - x);
                final float stopDx = Math.abs(stopThumbCenter + getPaddingLeft() - x);

                // The nearer thumb is tried, ties going to stop; it is grabbed only within one
                // thumb width of its centre and only if no other pointer holds it. A first-finger
                // miss returns false, so the rest of that gesture is not delivered here.
                if(startDx < stopDx) {
                    if(startDx < startThumbWidth && !draggingStart) {
                        draggingStart = true;
                        startPointerId = pointerId;
                        return true;
                    }
                } else {
                    if(stopDx < stopThumbWidth && !draggingStop) {
                        draggingStop = true;
                        stopPointerId = pointerId;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggingStart) {
                    pointerIndex = event.findPointerIndex(startPointerId);
                    x = event.getX(pointerIndex);
                    y = event.getY(pointerIndex);
                    long start = valueAt(x, true);
                    // Keeps the gap: with stopValue 60 and minGap 10, a finger at 55 sets start to
                    // 50.
                    if((start + minGap) > stopValue) start = stopValue-minGap;
                    setStartValue(start);
                }
                if (draggingStop) {
                    pointerIndex = event.findPointerIndex(stopPointerId);
                    x = event.getX(pointerIndex);
                    y = event.getY(pointerIndex);
                    long stop = valueAt(x, false);
                    // The mirror rule: with startValue 30 and minGap 10, a finger at 35 sets stop
                    // to 40.
                    if((stop - minGap) < startValue) stop = startValue + minGap;
                    setStopValue(stop);
                }
                // Called after both adjustments on every move, with the values as clampValues left
                // them.
                if (listener != null) listener.onRangeChanged(startValue, stopValue);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The last finger up, or a cancel, ends both drags.
                draggingStart = draggingStop = false;
                break;
            // Releases only the thumb owned by the lifted finger; the other drag continues.
            case MotionEvent.ACTION_POINTER_UP:
                pointerIndex = event.getActionIndex();
                pointerId = event.getPointerId(pointerIndex);
                if(draggingStart && startPointerId == pointerId) {
                    draggingStart = false;
                    return true;
                } else if(draggingStop && stopPointerId == pointerId) {
                    draggingStop = false;
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Inverse of drawThumbs: the finger marks the thumb's centre, so padding and half the thumb
     * width are removed before scaling. With no padding, a 40 pixel thumb and thumbSpace 260, x
     * 150 gives 130, a ratio of 0.5, and value 50 on 0..100.
     */
    private long valueAt(float xPos, boolean start) {
        final float thumbSpace = getUsableWidth() - (startThumbWidth + stopThumbWidth)/2;
        final float valueSpace = maxValue - minValue;
        float screenPos = xPos - getPaddingLeft() - ((start ? startThumbWidth : stopThumbWidth) /2);
        long value = minValue;

        new StringBuilder("Screen ").append(screenPos).append(" / ").append(thumbSpace)
                .append(" == ").append((screenPos/thumbSpace))
                .append(" times ").append(valueSpace).append(" plus ").append(value);

        // Clamped to 0..thumbSpace so a finger past either end gives minValue or maxValue.
        if(screenPos < 0) screenPos = 0;
        else if(screenPos > thumbSpace) screenPos = thumbSpace;

        // The cast truncates toward zero.
        return (long) (value + ((screenPos/thumbSpace) * valueSpace));
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        initContext(context);

        final TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.GraphicalRangePicker);
        final long N = a.getIndexCount();
        for(int i=0; i<N; i++) {
            final int attr = a.getIndex(i);
            if(attr == AppResources.Styleable.GraphicalRangePicker_startThumb) {
                startThumb = a.getDrawable(attr);
            } else if(attr == AppResources.Styleable.GraphicalRangePicker_startThumbWidth) {
                startThumbWidth = a.getDimensionPixelSize(attr, startThumbWidth);
            } else if(attr == AppResources.Styleable.GraphicalRangePicker_startThumbHeight) {
                // The start thumb's height is stored in thumbHeight.
                thumbHeight = a.getDimensionPixelSize(attr, thumbHeight);
            } else if(attr == AppResources.Styleable.GraphicalRangePicker_stopThumb) {
                stopThumb = a.getDrawable(attr);
            } else if(attr == AppResources.Styleable.GraphicalRangePicker_stopThumbWidth) {
                stopThumbWidth = a.getDimensionPixelSize(attr, stopThumbWidth);
            } else if(attr == AppResources.Styleable.GraphicalRangePicker_stopThumbHeight) {
                stopThumbHeight = a.getDimensionPixelSize(attr, stopThumbHeight);
            }
        }
        a.recycle();
    }

    private void initContext(Context context) {
    }


    /**
     * Clamps start and stop into minValue..maxValue and does nothing while the bounds are
     * inverted; minGap and the order of start and stop are handled only in the touch path.
     */
    public void clampValues() {

        if(maxValue < minValue) return;
        if(startValue < minValue) startValue = minValue;
        if(startValue > maxValue) startValue = maxValue;

        if(stopValue < minValue) stopValue = minValue;
        if(stopValue > maxValue) stopValue = maxValue;

    }

    public long getMaxValue() {
        return maxValue;
    }

    public long getMinGap() {
        return minGap;
    }

    public long getMinValue() {
        return minValue;
    }

    public long getStartValue() {
        return startValue;
    }

    public long getStopValue() {
        return stopValue;
    }

    public void setListener(RangeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the range on each drag move; the setters do not call it.
     */
    public static interface RangeChangedListener {
        public void onRangeChanged(long startValue, long stopValue);
    }

    private RangeChangedListener listener;

}
