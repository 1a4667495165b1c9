package com.telnonex.ui.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>
 * Render a set of labels as a custom view. The labels are right aligned and
 * spread evenly over the height of the view.
 * </p>
 * <p>
 * Note: this currently is not <strong>styleable</strong>. As an
 * alternative create <em>your own</em> class with <strong>your own</strong>
 * attribute setters and getters.
 * </p>
 *
 */
@Deprecated
public class LabelView extends View {

    /**
     * This list holds copies of the collection passed to setLabels.
     */
    private final ArrayList<String> labels = new ArrayList<String>();
    private Paint labelPaint = new Paint();
    private boolean labelsLocked;

    private void initPaint(Context context, AttributeSet attrs) {
        labelPaint.setColor(0xFFFFFFFF);
        setFontSize(16F);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context, attrs);
    }

    /**
     * Only the width is derived from text. The widest label is used, or the width of "foo" when
     * there are no labels, plus the side padding. An exact width and the height are taken from the
     * spec as they are.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        Rect bounds = new Rect();
        if (wMode != View.MeasureSpec.EXACTLY) {
            if (labels != null && labels.size() > 0) {
                width = 0;
                for (int i = 0; i < labels.size(); i++) {
                    final String lbl = labels.get(i);
                    labelPaint.getTextBounds(lbl, 0, lbl.length(), bounds);
                    width = Math.max(width, bounds.width());
                }
            } else {
                labelPaint.getTextBounds("foo", 0, 3, bounds);
                width = bounds.width();
            }
            width += getPaddingLeft() + getPaddingRight();

            if (width < getSuggestedMinimumWidth())
                width = getSuggestedMinimumWidth();

            if (wMode == View.MeasureSpec.AT_MOST) {
                width = Math.min(width, View.MeasureSpec.getSize(widthMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }


    /**
     * hJustify 0 treats x as the left edge, 1 as the center and anything else as the right edge.
     * vJustify 0 treats y as the top, 1 as the middle and anything else as the baseline.
     */
    private void drawLabel(Canvas canvas, String lbl, float labelWidth, float x, float y,
                           int hJustify, int vJustify) {

        if (hJustify == 0) {
            // left
        } else if (hJustify == 1) {
            x -= (labelWidth / 2f);
        } else {
            x -= labelWidth;
        }
        if (vJustify == 0) {
            y += labelPaint.getTextSize();
        } else if (vJustify == 1) {
            y += labelPaint.getTextSize() / 2f;
        } else {
            // baseline
        }
        canvas.drawText(lbl, x, y, labelPaint);
    }

    protected final float measureText(String text) {
        // Null or empty text has zero width. Otherwise the per-character widths are summed.
        if (text == null || text.length() == 0)
            return 0;
        float[] metrics = new float[text.length()];
        labelPaint.getTextWidths(text, metrics);
        float width = 0;
        for (int i = 0; i < metrics.length; ++i)
            width += metrics[i];
        return width;

    }

    public void onDraw(Canvas canvas) {
        if (labels.size() == 0)
            return;
        // determines where each element will get drawn.
        if (labels.size() == 1) {
            // vertically centered and right aligned
            String lbl = labels.get(0);
            float labelWidth = measureText(lbl);
            drawLabel(canvas, lbl, labelWidth, getWidth(), getHeight() / 2, 2, 1);
        } else {
            // right align, and start from the top
            float width = getWidth();
            float currentY = 0;
            // The first label sits at the top and the last at the bottom. Example: 3 labels in
            // height 200 land at y 0, 100 and 200.
            float verticalInc = getHeight() / (labels.size() - 1);
            for (int i = 0; i < labels.size(); i++) {
                String label = labels.get(i);
                drawLabel(canvas, label, measureText(label), width, currentY, 2, 1);

                currentY += verticalInc;
            }
        }
    }

    public int getNumLabels() {
        return labels.size();
    }

    public void setLabels(Collection<String> labels) {
        // Rejected while labels are locked. Otherwise the old labels are replaced.
        if (this.labelsLocked)
            throw new IllegalStateException();
        this.labels.clear();
        this.labels.addAll(labels);
    }

    public void setLabelColor(int argbColor) {
        labelPaint.setColor(argbColor);
    }

    public void setFontSize(float size) {
        labelPaint.setTextSize(size);
    }

    public void setTypeface(Typeface fontFace) {
        labelPaint.setTypeface(fontFace);
    }

    /**
     * The earlier color, size and typeface settings belonged to the replaced paint.
     */
    public void setLabelPaint(Paint labelPaint) {
        this.labelPaint = labelPaint;
    }


}
