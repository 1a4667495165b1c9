package com.telnonex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with tight vertical bounds: no extra font padding above and below the text, so
 * numbers line up with the chart call-outs they label.
 */
public class TightTextView extends TextView {

    public TightTextView(Context context) {
        super(context);
        setIncludeFontPadding(false);
    }

    public TightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }

    public TightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIncludeFontPadding(false);
    }
}
