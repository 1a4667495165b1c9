/*
 * Line data set that implements SleepDataProvider by delegating timestamps and durations to an
 * AxisBounds session set in configure. Until configure runs, session is null and those methods
 * throw.
 */
package com.telnonex.chart.data;

import com.telnonex.chart.sleep.SleepTimeUtils;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class SleepDataSet extends LineDataSet implements SleepDataProvider
{
  public float scale;
  public boolean hasStages;
  public boolean hasSession;

  public AxisBounds session;

  public SleepDataSet(List<Entry> entries, String label)
  {
    super(entries, label);
  }

  public void configure(float lineWidth, int color, float textSize, AxisBounds session, boolean hasCharts, float scale)
  {
    this.session = session;
    this.hasStages = hasCharts;
    this.scale = scale;

    setDrawCircles(false);
    setDrawValues(false);
    setLineWidth(lineWidth);
    setDrawCircleHole(false);
    setDrawFilled(true);
    setHighlightEnabled(true);

    setValueTextColor(color);
    setValueTextSize(com.github.mikephil.charting.utils.Utils.convertPixelsToDp(textSize));

    hasSession = session.hasSession();
  }

  @Override
  public int getDurationMillis()
  {
    // Seconds become milliseconds in int arithmetic: 28,800 s gives 28,800,000 ms, and anything
    // above 2,147,483 s wraps.
    return session.getDurationSeconds().intValue() * 1000;
  }

  @Override
  public ArrayList<Long> getStartTimestamps()
  {
    return session.getStartTimestamps();
  }

  @Override
  public ArrayList<Long> getEndTimestamps()
  {
    return session.getEndTimestamps();
  }

  @Override
  public int getTotalSleepMillis()
  {
    // If either list is absent, the result is 0 and the sum is not called.
    if(session.getStartTimestamps() == null || session.getEndTimestamps() == null) return 0;

    // The summed duration is scaled by 1000 in int arithmetic, with the same wrap above 2,147,483.
    return SleepTimeUtils.sumIntervalDuration(session.getStartTimestamps(), session.getEndTimestamps(), true) * 1000;
  }
}
