package com.telnonex.applications.serenity.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;
import android.widget.TextView;

import com.telnonex.support.TimeTextFormatter;

/**
 * A TextClock that passes every text given to it, together with the view itself, through
 * TimeTextFormatter.scaleAmPm and displays the returned sequence instead.
 */
public class FPTextClock extends TextClock {

    public FPTextClock(Context context) {
        super(context);
    }

    public FPTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FPTextClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // toString flattens the incoming text, so any spans it carried are dropped before
        // formatting.
        CharSequence formatted = TimeTextFormatter.scaleAmPm(this, text.toString());
        super.setText(formatted, type);
    }
}
