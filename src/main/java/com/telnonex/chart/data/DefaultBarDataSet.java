/*
 * Bar data set configured with bounds, colors and a transparent highlight, plotted against the
 * left Y axis.
 */
package com.telnonex.chart.data;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class DefaultBarDataSet extends SleepBarDataSet
{
  public int strokeWidth;

  public DefaultBarDataSet(List<BarEntry> yVals, String label)
  {
    super(yVals, label);
  }

  public void configure(int[] sleepColors, int outlineColor, int defaultColor, float lowerLimit, float upperLimit)
  {
    super.setBounds(defaultColor, lowerLimit, upperLimit);
    setColors(sleepColors, outlineColor);

    // fully transparent white
    setHighLightColor(0x00FFFFFF);
    setDrawValues(false);
    setHighlightEnabled(true);
    setHighLightAlpha(200);

    setAxisDependency(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT);
  }

  public int getBarColor()
  {
    // getColor returns the data set's first color, the one at index 0.
    return getColor();
  }

}
