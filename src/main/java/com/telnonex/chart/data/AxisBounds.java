package com.telnonex.chart.data;

import java.util.ArrayList;

/**
 * Axis range, quality bands and times of one banded chart. Subclasses give the ranges; the chart
 * code reads them through the bridging getters below.
 */
public abstract class AxisBounds
{
  public abstract float getAxisMin();

  public abstract float getAxisMax();

  public abstract float getGoodMin();

  public abstract float getGoodMax();

  public abstract float getFairMin();

  public abstract float getFairMax();

  public abstract float getPoorMin();

  public abstract float getPoorMax();

  public abstract float getAxisStep();

  public abstract float getLabelStep();

  public abstract float getBaseline();

  public abstract int getGoodColor();

  public abstract int getFairColor();

  public abstract int getPoorColor();

  public abstract boolean isLastNight();

  public abstract LineEntryStatistics getStatistics();

  public abstract ArrayList<Long> getStartTimes();

  public abstract ArrayList<Long> getEndTimes();

  public abstract Integer getTimeZoneOffset();

  public LineEntryStatistics getBandEntries()
  {
    return getStatistics();
  }

  public ArrayList<Long> getDates()
  {
    return getStartTimes();
  }

  public ArrayList<Long> getTimestamps()
  {
    return getEndTimes();
  }

  // limits of the good band
  public float getMinValue()
  {
    return getGoodMin();
  }

  public float getMaxValue()
  {
    return getGoodMax();
  }

  // zone colours below, within and above the good band
  public int getFirstZone()
  {
    return getPoorColor();
  }

  public int getSecondZone()
  {
    return getGoodColor();
  }

  public int getThirdZone()
  {
    return getFairColor();
  }

  public float getDefaultMin()
  {
    return getAxisMin();
  }

  public float getDefaultMax()
  {
    return getAxisMax();
  }

  public float getMinValueLimit()
  {
    return getAxisMin();
  }

  public float getMaxValueLimit()
  {
    return getAxisMax();
  }

  public float getLowerLimit()
  {
    return getAxisMin();
  }

  public float getUpperLimit()
  {
    return getAxisMax();
  }

  // the good band is the smallest window shown
  public float getMinWindowPercentage()
  {
    float range = getAxisMax() - getAxisMin();
    return range == 0 ? 0 : (getGoodMax() - getGoodMin()) / range;
  }

  // one axis step above and below the data, as a share of the axis range
  public float getTopPaddingFactor()
  {
    float range = getAxisMax() - getAxisMin();
    return range == 0 ? 0 : getAxisStep() / range;
  }

  public float getBottomPaddingFactor()
  {
    return getTopPaddingFactor();
  }

  public float getInset()
  {
    return 0;
  }

  public float getGranularity()
  {
    return getLabelStep();
  }

  public boolean hasSession()
  {
    return getStartTimes() != null && !getStartTimes().isEmpty();
  }

  // the session's UTC offset in seconds (0 when unknown), which the line charts' time labels use
  public Number getDurationSeconds()
  {
    Integer offset = getTimeZoneOffset();
    return offset != null ? offset : 0;
  }

  public ArrayList<Long> getStartTimestamps()
  {
    return getStartTimes();
  }

  public ArrayList<Long> getEndTimestamps()
  {
    return getEndTimes();
  }

  public float getAverage()
  {
    return getBaseline();
  }

  public float getTop()
  {
    return getGoodMax();
  }

  public int getLowerBandColor()
  {
    return getPoorColor();
  }

  public int getMiddleBandColor()
  {
    return getGoodColor();
  }

  public int getUpperBandColor()
  {
    return getFairColor();
  }
}
