/*
 * Gathers bar entries into one list and keeps the largest y value seen, checking EntryBar entries
 * for timestamp and state flags as they arrive.
 */
package com.telnonex.chart.data;

import com.telnonex.chart.EntryBar;
import com.telnonex.chart.SleepState;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects bar entries, tracking their maximum value and states.
 */
@Deprecated
public class BarEntryCollector
{
  /**
   * The capacity of 600 only presizes the list; more entries still grow it.
   */
  private List<BarEntry> entries = new ArrayList<BarEntry>(600);
  private float maxValue;
  private boolean hasDefault;
  private boolean awaitingStart;
  private boolean hasOffBed;

  public void addEntry(BarEntry entry)
  {
    // maxValue starts at 0, so it never goes below 0: y values -2 and -5 leave it at 0, while 3, 7
    // and 5 give 7.
    this.maxValue = this.maxValue > entry.getY() ? this.maxValue : entry.getY();

    EntryBar barEntry = null;
    if (entry instanceof EntryBar) {
      barEntry = (EntryBar) entry;
    }

    if (barEntry != null) {

      if (barEntry.timestamp == 0 && !awaitingStart) {
        awaitingStart = true;
      }

      if (entry.getY() == 4.0F && barEntry.state == SleepState.DEFAULT) {
        hasDefault = true;
      }

      if (awaitingStart && barEntry.timestamp != 0) {
        awaitingStart = false;
      }

      if (barEntry.state == SleepState.OFF_BED) {
        hasOffBed = true;
      }
    }

    entries.add(entry);
  }

  /**
   * Returns the stored list itself, so changes made by the caller show up here.
   */
  public List<BarEntry> getEntries()
  {
    return entries;
  }

  public float getMaxValue()
  {
    return maxValue;
  }
}
