package com.telnonex.chart.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

/**
 * Both duration methods return int milliseconds, capping them near 24.8 days.
 */
public interface SleepDataProvider extends ILineDataSet
{
  int getDurationMillis();

  ArrayList<Long> getStartTimestamps();

  ArrayList<Long> getEndTimestamps();

  int getTotalSleepMillis();
}
