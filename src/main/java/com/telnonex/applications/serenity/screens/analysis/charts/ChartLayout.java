/*
 * Reads bar and margin sizes from fraction resources once at construction, picks bar width and
 * spacing by summary period, and exposes the top and bottom margins through getters.
 */
package com.telnonex.applications.serenity.screens.analysis.charts;

import android.content.res.Resources;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;

public class ChartLayout {

    private float barWidth;
    private float barSpacing;

    private final float topMargin;
    private final float bottomMargin;
    private final float leftMargin;
    private final float rightMargin;

    /**
     * getFraction with base and pbase of 1 returns the fraction unscaled, so a resource of 5%
     * yields 0.05. WEEK shares the day resources with DAY, and any other period value leaves
     * barWidth and barSpacing at 0; a null period throws NullPointerException at the switch.
     */
    public ChartLayout(SummaryPeriod period, Resources resources) {
        switch (period) {
            case WEEK:
            case DAY:
                barWidth = resources.getFraction(AppResources.fraction.bar_width_day,
                        1, 1);
                barSpacing = resources.getFraction(AppResources.fraction.bar_spacing_day,
                        1, 1);
                break;

            case MONTH:
                barWidth = resources.getFraction(AppResources.fraction.bar_width_month,
                        1, 1);
                barSpacing = resources.getFraction(AppResources.fraction.bar_spacing_month,
                        1, 1);
                break;
        }

        topMargin = resources.getFraction(AppResources.fraction.margin_top,
                1, 1);
        bottomMargin = resources.getFraction(AppResources.fraction.margin_bottom,
                1, 1);
        leftMargin = resources.getFraction(AppResources.fraction.margin_left,
                1, 1);
        rightMargin = resources.getFraction(AppResources.fraction.margin_right,
                1, 1);
    }

    public float getTopMargin() {
        return topMargin;
    }

    public float getBottomMargin() {
        return bottomMargin;
    }
}
