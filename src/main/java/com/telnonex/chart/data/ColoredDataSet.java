/*
 * Line data set whose configure call turns on filled, highlightable drawing with solid circles and
 * applies one color, with a given alpha, to highlights and circles.
 */
package com.telnonex.chart.data;

import android.graphics.Color;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class ColoredDataSet extends LineDataSet
{
  public ColoredDataSet(List<Entry> yVals, String label)
  {
    super(yVals, label);
  }

  public void configure(int colorId, int alpha, int color, float circleSize, float lineWidth, int valueColor, float valueTextSize)
  {
    setDrawCircles(true);
    setCircleHoleRadius(0F);

    setDrawValues(false);
    setDrawCircleHole(false);
    setDrawFilled(true);
    setHighlightEnabled(true);

    setColor(colorId, alpha);

    // Keeps the RGB of color but replaces its alpha: alpha 128 with 0xFF336699 gives 0x80336699.
    int filledAlpha = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));

    setHighLightColor(filledAlpha);
    setCircleColor(filledAlpha);
    setLineWidth(circleSize);
    setCircleRadius(lineWidth);

    setValueTextColor(valueColor);
    setValueTextSize(com.github.mikephil.charting.utils.Utils.convertPixelsToDp(valueTextSize));
  }

}
