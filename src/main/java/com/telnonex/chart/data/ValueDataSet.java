/*
 * Line data set drawn as a plain line of given width and color, without circles, values or
 * highlighting, carrying one float value for drawing code.
 */
package com.telnonex.chart.data;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class ValueDataSet extends LineDataSet
{
  public float value;

  public ValueDataSet(List<Entry> yVals, String label)
  {
    super(yVals, label);
  }

  public void configure(float value, float lineWidth, int color)
  {
    this.value = value;

    setDrawCircles(false);
    setDrawValues(false);
    setLineWidth(lineWidth);
    setColor(color);

    setHighlightEnabled(false);
  }
}
