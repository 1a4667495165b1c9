/*
 * Wraps the given context in a ContextThemeWrapper with the number picker style, so FPNumberPicker
 * builds under that theme; the one-argument constructor passes null attributes.
 */
package com.telnonex.applications.serenity.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.telnonex.applications.serenity.AppResources;

public class ThemedNumberPicker extends FPNumberPicker
{
    public ThemedNumberPicker(Context context) {
        this(context, null);
    }

    public ThemedNumberPicker(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, AppResources.Styles.numberPickerStyle), attrs);
    }
}
