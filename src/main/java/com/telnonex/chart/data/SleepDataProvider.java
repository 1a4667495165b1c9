package com.telnonex.chart.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

/**
 * Both int methods return milliseconds: getDurationMillis the session's UTC offset, and
 * getTotalSleepMillis the time asleep, capped near 24.8 days.
 */
public interface SleepDataProvider extends ILineDataSet
{
  int getDurationMillis();

  ArrayList<Long> getStartTimestamps();

  ArrayList<Long> getEndTimestamps();

  int getTotalSleepMillis();
}
