/*
 * Collects entries and, on every add, updates running extremes, a sum and an average, plus the
 * largest extra index among EntryLine entries. Subclasses read and overwrite the protected fields
 * after calling addEntry.
 */
package com.telnonex.chart.data;

import com.telnonex.chart.EntryLine;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Central class for accumulating, computing and storing statistics from Entry raw data.
 */
public class EntryStatistics
{
  protected List<Entry> entries = new ArrayList<>();
  /**
   * These start at the infinities so the first comparison always replaces them; with no entries
   * the getters return these infinities and an average of 0.
   */
  protected float maxX = Float.NEGATIVE_INFINITY;
  protected float minX = Float.POSITIVE_INFINITY;
  protected float maxY = Float.NEGATIVE_INFINITY;
  protected float minY = Float.POSITIVE_INFINITY;
  protected float average = 0;
  protected float sum = 0;
  private int maxLineIndex = 0;

  public EntryStatistics()
  {
  }

  public void addEntry(Entry e)
  {
    entries.add(e);

    // The entry's y goes into x and its x into y, so maxX and minX track y values while maxY and
    // minY track x values.
    float x = e.getY();
    float y = e.getX();

    sum += x;

    if (entries.isEmpty()) {
      maxX = x;
      minX = x;

      maxY = y;
      minY = y;
    }
    else {
      if (maxX < x) {
        maxX = x;
      }
      if (minX > x) {
        minX = x;
      }
      if (maxY < y) {
        maxY = y;
      }
      if (minY > y) {
        minY = y;
      }
      // Example: y values 2, 4 and 9 give sum 15, average 5, maxX 9 and minX 2.
      average = sum / entries.size();
    }

    if (e instanceof EntryLine) {

      EntryLine eLine = (EntryLine) e;
      // maxLineIndex starts at 0, so only positive extras raise it.
      if (maxLineIndex < eLine.extra) {
        maxLineIndex = eLine.extra;
      }

    }
  }

  public boolean isEmpty()
  {
    return entries.size() == 0;
  }

  public List<Entry> getEntries()
  {
    return entries;
  }

  public float getMaxX()
  {
    return maxX;
  }

  public float getMinX()
  {
    return minX;
  }

  public float getMaxY()
  {
    return maxY;
  }

  public float getMinY()
  {
    return minY;
  }

  public float getAverage()
  {
    return average;
  }

  public int getMaxLineIndex()
  {
    return maxLineIndex;
  }

}
