package com.telnonex.chart.data;

import android.graphics.Color;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.m;

import java.util.List;

public class ColoredDataSet extends m
{
  public ColoredDataSet(List<Entry> yVals, String label)
  {
    super(yVals, label);
  }

  public void configure(int colorId, int alpha, int color, float circleSize, float lineWidth, int valueColor, float valueTextSize)
  {
    c(true);
    c(0F);

    b(false);
    d(false);
    e(true);
    a(true);

    a(colorId, alpha);

    // Rebuilds color with the given alpha, dropping its own: alpha 128 with 0xFF336699 gives
    // 0x80336699.
    int filledAlpha = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));

    // The same translucent color goes to two setters.
    b(filledAlpha);
    c(filledAlpha);
    d(circleSize);
    b(lineWidth);

    d(valueColor);
    e(com.github.mikephil.charting.i.i.b(valueTextSize));
  }

}
