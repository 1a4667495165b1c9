package com.telnonex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A level bar: a value from 0 to 1 fills that share of the view's height from the bottom. The
 * view's background shows behind the unfilled part.
 */
public class StatusMeterView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float meterValue;

    public StatusMeterView(Context context) {
        super(context);
        paint.setColor(0xffffffff);
    }

    public StatusMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
    }

    public StatusMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xffffffff);
    }

    /**
     * Values outside 0..1 are clamped.
     */
    public void setMeterValue(float value) {
        meterValue = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        int top = getPaddingTop();
        float level = bottom - (bottom - top) * meterValue;
        canvas.drawRect(left, level, right, bottom, paint);
    }
}
