/*
 * Base View that hands drawing to a subclass inside the padded area and supplies a color blend
 * helper plus the size of that area. onDraw shifts the canvas by the left and top padding around
 * the drawContent call, and getUsableWidth and getUsableHeight give the matching drawable extent.
 */
package com.telnonex.applications.serenity.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbstractRing extends View {
    public AbstractRing(Context context) {
        super(context);
    }

    public AbstractRing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractRing(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract void drawContent(Canvas canvas);

    @Override
    public void onDraw(Canvas canvas) {
        // Subclasses draw with (0,0) at the top-left corner inside the padding; translating back
        // afterwards leaves the canvas as it came in.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        drawContent(canvas);
        canvas.translate(-getPaddingLeft(), -getPaddingTop());
    }

    /**
     * Blend two colors together
     *
     * @param startColor color to interpolate from
     * @param endColor   color
     * @param position   Normalized position - range is 0 to 1
     * @return Blended colors
     */
    protected int blendColors(int startColor, int endColor, double position) {
        // Out-of-range positions are clamped, so 1.5 gives the end color and -0.2 the start color.
        if (position < 0) position = 0;
        if (position > 1) position = 1;

        // Weight of the start color. Example: red 200 to red 100 at position 0.25 gives 200 * 0.75
        // + 100 * 0.25 = 175; fractions are dropped by the int cast.
        double clampPosition = 1f - position;
        int red = (int) ((double) Color.red(startColor) * clampPosition + (double) Color.red(endColor) * position);
        int green = (int) ((double) Color.green(startColor) * clampPosition + (double) Color.green(endColor) * position);
        int blue = (int) ((double) Color.blue(startColor) * clampPosition + (double) Color.blue(endColor) * position);
        // The result is always fully opaque; the alpha channels of the inputs are not read.
        return Color.argb(0xFF, red, green, blue);
    }

    public final float getUsableWidth() {
        // Before layout getWidth() is 0, so the result is minus the horizontal padding.
        float usableWidth = (float) getWidth() - getPaddingLeft() - getPaddingRight();
        return usableWidth;
    }

    public final float getUsableHeight() {
        float usableHeight = (float) getHeight() - getPaddingTop() - getPaddingBottom();
        return usableHeight;
    }

}
