package com.telnonex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;

/**
    A simple little text view that we can use to display logging stuff when viewing the file in the 
    Android Studio layout editor.

    Add calls to ADTLog.log in the onMeasure, onSizeChanged, onLayoutChanged and onDraw functions in
       the view we are trying to debug.

    When rendering the ViewGroup in the Android Studio layout editor a TextView with the log messages
       will appear.
 */
public class ADTLog extends TextView {

    public ADTLog(Context context) {
        super(context);
        // log() finds this view by this tag from the root, so all three constructors must set the
        // same tag.
        this.setTag("adtLog");
    }

    public ADTLog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTag("adtLog");
    }

    public ADTLog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setTag("adtLog");
    }

    /**
     * Shared by every view in the process. Holds at most 20 messages, newest first.
     */
    static LinkedList<String> messages = new LinkedList<String>();
    static int logCount = 0;

    /**
     * Does nothing outside the layout editor. Any failure (no view tagged "adtLog", a root that
     * isn't a ViewGroup, a bad format) is swallowed.
     */
    static public void log(View view, String format, Object ... args) {
        if (!view.isInEditMode()) {
            // Check for dev environment
            return;
        }
        try {
            ViewGroup root = (ViewGroup) view.getRootView();
            TextView log = (TextView) root.findViewWithTag("adtLog");
            log.setVisibility(View.VISIBLE);
            // e.g. "7:MyView:w=100". The count keeps rising after old messages are dropped.
            String msg = String.format("%d:%s:%s", logCount, view.getClass().getSimpleName(), String.format(format, args));
            messages.addFirst(msg);
            // The 21st message pushes out the oldest.
            if (messages.size() > 20) {
                messages.removeLast();
            }
            logCount += 1;
            String text = "";
            for (String s : messages) {
                if (s.length() > 0) {
                    s += "\n";
                }
                text += s;
            }
            log.setText(text);
        } catch (Exception e) {
            // Everything failed - Probably not in Editor
        }
    }

    /**
     * Any value other than the three modes gives "UNKNOWN".
     */
    static String measureModeName(int mode) {
        switch (mode) {
            case View.MeasureSpec.EXACTLY: return "EXACTLY";
            case View.MeasureSpec.UNSPECIFIED: return "UNSPECIFIED";
            case View.MeasureSpec.AT_MOST: return "AT_MOST";
        }
        return "UNKNOWN";
    }
}
