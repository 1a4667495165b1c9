/*
 * Bar data set that adds public lower and upper bounds and two start and end color pairs, each
 * pair blended into one color on request.
 */
package com.telnonex.chart.data;

import androidx.core.graphics.ColorUtils;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarDataSet;

import java.util.List;

/**
 * Core bar dataset with bounds and gradient colors.
 */
public class SleepBarDataSet extends BarDataSet
{
  // bounds
  public float lowerLimit;
  public float upperLimit;

  public int altStartColor;
  public int altEndColor;

  public int startColor;
  public int endColor;

  public float gradientOffset;

  public SleepBarDataSet(List<BarEntry> yVals, String label)
  {
    super(yVals, label);
  }

  public int getGradientColor()
  {
    // compositeColors lays startColor over endColor by alpha: an opaque startColor returns itself,
    // and a fully transparent one returns endColor.
    return ColorUtils.compositeColors(startColor, endColor);
  }

  public int getAltGradientColor()
  {
    return ColorUtils.compositeColors(altStartColor, altEndColor);
  }

  public void setBounds(int color, float lowerLimit, float upperLimit)
  {
    // The color parameter only sets the value text color.
    setValueTextColor(color);
    this.lowerLimit = lowerLimit;
    this.upperLimit = upperLimit;
  }

  public void setColors(int altStartColor, int altEndColor, int startColor, int endColor)
  {
    this.altStartColor = altStartColor;
    this.altEndColor = altEndColor;

    this.startColor = startColor;
    this.endColor = endColor;
  }

}
