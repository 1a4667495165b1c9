package com.telnonex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Change text size to fit inside the view repeatably when size/text changes. The text
 * can be multiline limited by the views height
 * <p>
 * Font size is reduced one pixel at a time from the maximum size until the text fits or
 * the minimum size is reached
 */
public class FontFitTextView extends TextView {

    // Attributes
    private float minTextSize = 11f;
    /**
     * With attributes, the default becomes the current text size. With the one-argument
     * constructor it stays at 20px.
     */
    private float maxTextSize = 20f;
    private boolean enabledMultiline = false;

    private void readAttributes(Context context,AttributeSet attrs){
        TypedArray attributes = context.obtainStyledAttributes(attrs, SleepRecordingNotification.StyleableIds.FontFitTextView);
        enabledMultiline = attributes.getBoolean(SleepRecordingNotification.StyleableIds.enabledMultiline, enabledMultiline);
        maxTextSize = attributes.getDimension(SleepRecordingNotification.StyleableIds.maxTextSize,this.getTextSize());
        minTextSize = attributes.getDimension(SleepRecordingNotification.StyleableIds.minTextSize,minTextSize);

        // The TypedArray must not be read after recycle().
        attributes.recycle();
    }

    public FontFitTextView(Context context) {
        super(context);
    }

    public FontFitTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        readAttributes(context,attrs);
    }

    public FontFitTextView(Context context, AttributeSet attrs, int defaultStyle){
        super(context, attrs, defaultStyle);
        readAttributes(context,attrs);
    }

    /**
     * Change font size while it does not fit within width and font size hasn't gotten below the
     * min size
     *
     * @param text  the text to fit
     * @param width the width to fit into
     */
    private void fitText(String text, int width) {
        // Before layout the width is 0, so the text size is left unchanged.
        if (width > 0) {
            // e.g. width 200 with 10px padding on each side gives 180.
            int availWidth = width - getPaddingLeft() - getPaddingRight();
            float size = maxTextSize;
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            // && binds tighter than ?:, so the ternary picks the whole test. The loop still ends,
            // because the body returns once size reaches minTextSize.
            while (size > minTextSize && enabledMultiline ? !fitsWithin(text, availWidth) : (this.getPaint().measureText(text) > availWidth)) {
                // With max 20 and min 11, sizes 20 down to 12 are tried. At 11 the method returns
                // without applying it.
                size -= 1;
                if (size > minTextSize) {
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Checks if the text will fit within the view's bounds when breaking the text up into
     * lines of the given width
     * @param text the text to check if it will fit
     * @param width the width to fit text into
     * @return true if the width made it work false otherwise
     */
    private boolean fitsWithin(String text, int width){
        //Get how many lines fit in the view's height
        int textViewNumLines = 1;
        // Before layout the height is 0, so one line is assumed.
        if(getHeight() > 0){
            // Uses the paint size set by fitText. e.g. height 100, size 20, leading 0, bottom 5
            // gives 4 lines (truncated).
            textViewNumLines = (int)((float)getHeight()/(getPaint().getTextSize() + getPaint().getFontMetrics().leading + getPaint().getFontMetrics().bottom));
        }

        //Short cut no loop
        if(textViewNumLines == 1){
            return getPaint().measureText(text) <= width ? true : false;
        }

        for(int line=0; line < textViewNumLines; line++) {
            // Each pass consumes one line's worth of characters. breakText ignores word
            // boundaries, so words may split.
            int charCount = this.getPaint().breakText(text, true, width, null);
            if (charCount >= text.length()) {
                return true;
            }
            text = text.substring(charCount);
        }
        // Text still remains after the last available line.
        return false;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        // Also fires before layout, when the width is 0 and fitText changes nothing.
        fitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only width changes refit. A height-only change keeps the current size, even in multiline
        // mode.
        if (w != oldw) {
            fitText(this.getText().toString(), w);
        }
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize(){
        return minTextSize;
    }

    public void setEnabledMultiline(boolean enabledMultiline){
        this.enabledMultiline = enabledMultiline;
    }
    /**
     * Pixel value. It takes effect on the next text or width change.
     */
    public void setMaxTextSize(int size) {
        maxTextSize = size;
    }

    public void setMinTextSize(int size) {
        minTextSize = size;
    }
}
