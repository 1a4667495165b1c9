package com.telnonex.chart.data;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.m;

import java.util.List;

public class ValueDataSet extends m
{
  public float value;

  public ValueDataSet(List<Entry> yVals, String label)
  {
    super(yVals, label);
  }

  public void configure(float value, float lineWidth, int color)
  {
    // value is only stored on the data set; the entries are left unchanged.
    this.value = value;

    c(false);
    b(false);
    d(lineWidth);
    h(color);

    a(false);
  }
}
