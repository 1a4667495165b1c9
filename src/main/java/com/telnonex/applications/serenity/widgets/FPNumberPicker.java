package com.telnonex.applications.serenity.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * A NumberPicker whose inner EditText has no input filters and whose children cannot take focus,
 * so the value cannot be typed.
 */
public class FPNumberPicker extends NumberPicker {

    /**
     * Android secret kludge #1: find the EditText in the NumberPicker
     * or one of its children and set the input filters to none
     */
    EditText editText;

    /**
     * Searches the children for the EditText and stores it.
     */
    private boolean findEditText(ViewGroup parent) {
        // Depth-first search; the first EditText found is kept.
        for(int i=0; i<parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if(child instanceof EditText) {
                editText = (EditText)child;
                return true;
            } else if (child instanceof ViewGroup) {
                if(findEditText((ViewGroup)child)) return true;
            }
        }
        return false;
    }

    private void configureEditText() {
        if(findEditText(this)) {
            // An empty array removes every filter, including the picker's own.
            editText.setFilters(new InputFilter[0]);
        }
        // Kludge #2: Disable user input to the EditText
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public FPNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor runs this after super, once the picker's children exist.
        configureEditText();
    }

    public FPNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureEditText();
    }

    public FPNumberPicker(Context context) {
        super(context);
        configureEditText();
    }
}
