/*
 * A radio button that paints its own icon and label in place of the usual button and text. An
 * optional icon is tinted by multiplying it with the checked or unchecked colour, sized from
 * attributes or else the view size, centred horizontally and aligned to the top edge. The label is
 * centred horizontally with its descenders touching the bottom edge. Overriding onDraw with an
 * empty body keeps RadioButton from painting its own button and text.
 */
package com.telnonex.applications.serenity.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.telnonex.applications.serenity.AppResources;

public class FPRadioButton extends RadioButton {

    private int checkedColor;
    private int uncheckedColor;

    private Paint textPaint = new Paint();

    private Drawable icon;
    private int iconWidth;
    private int iconHeight;


    public FPRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FPRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.FPRadioButton);
        // Defaults are opaque white when checked and white at alpha 128 when unchecked.
        checkedColor = a.getColor(AppResources.Styleable.FPRadioButton_checkedColor, 0xFFFFFFFF);
        uncheckedColor = a.getColor(AppResources.Styleable.FPRadioButton_uncheckedColor, Color.argb(128, 255, 255, 255));

        icon = a.getDrawable(AppResources.Styleable.FPRadioButton_icon);
        // The fallback here is getWidth(), which is still 0 during construction, so a missing
        // iconWidth is resolved to the view size in draw().
        iconWidth = Math.round(a.getDimensionPixelSize(AppResources.Styleable.FPRadioButton_iconWidth, getWidth()));
        // As with the width, the fallback is still 0 here and is resolved in draw().
        iconHeight = Math.round(a.getDimensionPixelSize(AppResources.Styleable.FPRadioButton_iconHeight, getHeight()));
        a.recycle();

        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is copied once at construction; later text size changes on the view do not
        // reach this paint.
        textPaint.setTextSize(getTextSize());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        final int xPos = getWidth()/2;


        if(icon != null) {
            icon.setColorFilter(isChecked() ? checkedColor : uncheckedColor, PorterDuff.Mode.MULTIPLY);
            final int w = iconWidth > 0 ? iconWidth : getWidth();
            final int h = iconHeight > 0 ? iconHeight : getHeight();
            // Integer halving trims odd sizes by a pixel: a 25 pixel icon gets bounds from xPos -
            // 12 to xPos + 12.
            icon.setBounds(xPos - w / 2, 0, xPos + w / 2, h);
            icon.draw(canvas);
        }

        textPaint.setColor(isChecked() ? checkedColor : uncheckedColor);
        // Placing the baseline one descent above the bottom makes the lowest glyph parts end at
        // the view's bottom edge.
        canvas.drawText(getText().toString(), xPos, getHeight()-textPaint.descent(), textPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The icon and text are drawn in draw(), which already wraps this call.
    }

    @Override
    public void setChecked(boolean checked) {
        // Skips both the state change and the redraw when the state is unchanged.
        if(checked != isChecked()) {
            super.setChecked(checked);
            invalidate();
        }
    }

    /**
     * Does not invalidate, so the new icon shows on the next draw.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
