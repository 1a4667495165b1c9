/*
 * Reads two screen dimensions from an Activity once at construction, so later rotation or resizing
 * does not change them; only width has a getter.
 */
package com.telnonex.applications.serenity.screens.analysis.charts;

import android.app.Activity;

import com.telnonex.applications.serenity.AppUtils;

public class ScreenMetrics {

    private final float width, height;

    public ScreenMetrics(Activity activity) {
        width = AppUtils.getScreenHeight(activity);
        height = AppUtils.getScreenWidth(activity);
    }

    public float getWidth() {
        return this.width;
    }

}
