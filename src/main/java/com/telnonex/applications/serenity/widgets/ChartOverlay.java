/*
 * Positions a floating label horizontally over a chart when a value is reported, and formats heart
 * rate or breath rate text for such a label. onValue shifts the reported x by the anchor view's
 * left margin and passes it to positionView, which clamps the label inside chartWidth. It does
 * nothing until both anchorView and labelView have been set.
 */
package com.telnonex.applications.serenity.widgets;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.chart.ValueListener;
import com.telnonex.support.Logger;
import com.telnonex.support.TimeTextFormatter;
import com.github.mikephil.charting.highlight.Highlight;

public class ChartOverlay implements ValueListener {
    protected Logger logger = Logger.forClass(getClass());
    protected float chartWidth;
    protected View labelView;
    protected View anchorView;

    public ChartOverlay(float chartWidth) {
        this.chartWidth = chartWidth;
    }


    // centers the label on fx while keeping it inside the chart width
    public void positionView(final float fx, View labelView) {
        float newX;

        int labelWidth = labelView.getWidth();
        int halfLabelWidth = labelWidth / 2;

        // With chartWidth 300 and a 60-pixel label (half 30): fx 290 reaches 270, so x becomes 240
        // and the right edge stays at 300. fx 100 gives 70, and fx 20 gives 0, which pins the
        // label to the left. The half width uses integer division, so a 61-pixel label also gives
        // 30.
        if (fx >= chartWidth - halfLabelWidth) {
            newX = chartWidth - labelWidth;
        } else if (fx > halfLabelWidth) {
            newX = fx - halfLabelWidth;
        } else {
            newX = 0;
        }

        labelView.setX(newX);
    }

    public Highlight[] createEntries(float x, float y, int size) {
        // Builds one Highlight per data set index from 0 to size-1, all at the same x and y; a
        // size of 0 gives an empty array.
        Highlight[] ret = new Highlight[size];

        for (int i = 0; i < size; ++i) {
            ret[i] = new Highlight(x, y, i);
        }

        return ret;
    }

    @Override
    public void onValue(float x) {
        if (anchorView != null) {
            // The anchor's layout params must be MarginLayoutParams or this cast throws; its left
            // margin is added to x before the label is placed.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) anchorView.getLayoutParams();
            int leftMargin = lp.leftMargin;
            float actualX = x + leftMargin;
            if (labelView != null) {
                positionView(actualX, labelView);
            }
        }
    }

    protected void setLabelText(Resources resources, TextView labelView, String lblTxt, boolean precise) {
        StringBuilder fullString = new StringBuilder();

        // precise selects the heart rate format and units, otherwise the breath rate ones. The
        // value and units are joined by one space, and the units text is passed separately to
        // TimeTextFormatter.scaleSubstring together with the label.
        if (precise) {
            fullString.append(resources.getString(Strings.heart_rate_value_format, lblTxt));
        } else {
            fullString.append(resources.getString(Strings.breath_rate_value_format, lblTxt));
        }

        fullString.append(" ");
        final String units;

        if (precise) {
            units = resources.getString(Strings.heart_rate_units);
        } else {
            units = resources.getString(Strings.breath_rate_units);
        }

        fullString.append(units);

        TimeTextFormatter.scaleSubstring(labelView, fullString.toString(), units, true);
    }

}
