/*
 * Draws a horizontal range bar with a start label at the left edge, an end label at the right
 * edge, an optional centre label, and a line beneath them shaded from the start colour to the end
 * colour. readAttributes fills the colours, labels and sizes from XML once, at construction.
 * onMeasure records the width and builds the gradient shader, so onDraw relies on a measure pass
 * having run first.
 */
package com.telnonex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public final class RangeIndicatorView extends View {

    /**
     * Width in pixels, taken from the width measure spec; it stays 0 until onMeasure runs, and the
     * gradient and the end and centre label positions all depend on it.
     */
    private int width;

    private int startColor = Color.RED;
    private int endColor = Color.GREEN;
    private String startLabel = "0.00";
    private String endLabel = "10.0";
    private float strokeWidth = 3;
    private int labelColor = Color.BLACK;
    private float labelTextSize = 16;
    private float lineOffset = 10;
    /**
     * Optional centre label; when it is null, no centre text is drawn.
     */
    private String label = null;

    /**
     * Built without attributes, so every field keeps its default value.
     */
    public RangeIndicatorView(Context context) {
        super(context);
    }

    public RangeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context,attrs);
    }

    public RangeIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context,attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs){
        TypedArray attributes = context.obtainStyledAttributes(attrs, SleepRecordingNotification.StyleableIds.RangeIndicatorView);

        startColor = attributes.getColor(SleepRecordingNotification.StyleableIds.startColor,startColor);
        endColor = attributes.getColor(SleepRecordingNotification.StyleableIds.endColor, endColor);

        // Labels replace the defaults only when the attribute is present, because getString
        // returns null for an absent attribute.
        String attrValue = attributes.getString(SleepRecordingNotification.StyleableIds.startLabel);
        if(attrValue != null){
            startLabel = attrValue;
        }

        attrValue = attributes.getString(SleepRecordingNotification.StyleableIds.endLabel);
        if(attrValue != null){
            endLabel = attrValue;
        }

        // Dimensions come back in pixels, while the defaults used for absent attributes are taken
        // as raw pixel values.
        strokeWidth = attributes.getDimension(SleepRecordingNotification.StyleableIds.strokeWidth, strokeWidth);
        labelColor = attributes.getColor(SleepRecordingNotification.StyleableIds.labelColor, labelColor);
        labelTextSize = attributes.getDimension(SleepRecordingNotification.StyleableIds.labelTextSize,labelTextSize);
        lineOffset = attributes.getDimension(SleepRecordingNotification.StyleableIds.lineOffset, lineOffset);

        //FOR TESTING
        if(isInEditMode()){
            // Gives the layout editor preview a centre label to show.
            label = "Range";
        }

        attributes.recycle();
    }

    /**
     * Paints are reused across draws, and onDraw resets their text settings each time.
     */
    private final Paint textPaint = new Paint();
    private final Paint linePaint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        //Draw Label
        textPaint.setColor(labelColor);
        textPaint.setTextSize(labelTextSize);

        //Draw Start Label Left Aligned
        textPaint.setTextAlign(Paint.Align.LEFT);
        // The text baseline sits at labelTextSize, so the labels fill roughly the top
        // labelTextSize pixels.
        canvas.drawText(startLabel,0,labelTextSize,textPaint);

        //Draw End Label Right Aligned
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(endLabel,width,labelTextSize,textPaint);

        //Draw Label Label center aligned
        if(label != null){
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label,width/2, labelTextSize,textPaint);
        }

        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // The line runs lineOffset below the label baseline, and its colours come from the shader
        // set by applyGradient.
        canvas.drawLine(0, labelTextSize + lineOffset, width, labelTextSize + lineOffset, linePaint);
    }

    private void applyGradient(){
        // CLAMP holds the end colours for any point outside 0 to width.
        Shader shader = new LinearGradient(0,0,width,0,startColor,endColor,Shader.TileMode.CLAMP);
        linePaint.setShader(shader);
    }

    public void setLabel(String label){
        this.label = label;
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is the label size plus the line offset plus the stroke width, rounded up: with
        // the defaults, 16 + 10 + 3 + 0.5 = 29.5, which rounds to 30.
        super.setMeasuredDimension(widthMeasureSpec,MeasureSpec.makeMeasureSpec(Math.round(labelTextSize + lineOffset + strokeWidth + 0.5f),MeasureSpec.EXACTLY));
        // The gradient is rebuilt on each measure so that it spans the current width.
        applyGradient();
    }
}
