/*
 * Line data set with circles, values and fill turned off, which configure loads with an icon, its
 * size and a caption held in public fields for drawing code to read.
 */
package com.telnonex.chart.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class DrawableDataSet extends LineDataSet {

  public int iconWidth;
  public int iconHeight;

  public Drawable icon;

  public String caption;

  public DrawableDataSet(final List<Entry> yVals, final String label) {
    super(yVals, label);
  }

  public void configure(final int alpha,
                        final float textSize,
                        final int iconWidth,
                        final int iconHeight,
                        final Drawable icon,
                        final String caption)
  {
    setDrawCircles(false);
    setDrawValues(false);
    setDrawFilled(false);
    setDrawCircleHole(false);

    setColor(alpha);

    setLineWidth(textSize);

    // The drawable and caption are stored as given, with no copy or null check, so the caller's
    // instance is shared.
    this.icon = icon;
    this.caption = caption;

    this.iconWidth = iconWidth;
    this.iconHeight = iconHeight;
  }
}
