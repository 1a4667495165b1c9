/*
 * Narrows the base statistics to EntryLine entries of type DEFAULT: after the base class updates
 * its fields, addEntry overwrites the extremes, sum and average with values kept for default
 * entries only. The entry list and maxLineIndex still cover every entry.
 */
package com.telnonex.chart.data;

import com.telnonex.chart.EntryLine;
import com.github.mikephil.charting.data.Entry;

public class LineEntryStatistics extends EntryStatistics
{
  private float maxDefaultX = Float.NEGATIVE_INFINITY;
  private float minDefaultX = Float.POSITIVE_INFINITY;
  private float maxDefaultY = Float.NEGATIVE_INFINITY;
  private float minDefaultY = Float.POSITIVE_INFINITY;
  private float average2 = 0;
  private float sum2 = 0;

  private int defaultCount = 0;
  private boolean hasCalibrating = false;
  private boolean hasDefault = false;

  public LineEntryStatistics()
  {
    super();
  }

  @Override
  public void addEntry(Entry e)
  {
    // Read before super.addEntry, because the list is non-empty once the entry is added.
    boolean isZero = entries.isEmpty();

    super.addEntry(e);

    if (e instanceof EntryLine) {
      EntryLine lineEntry = (EntryLine) e;

      float x = lineEntry.getY();
      float y = lineEntry.getX();

      // If the first entry is not DEFAULT, the default extremes keep their infinities, and the
      // first later default entry replaces them through the comparisons.
      if (isZero) {
        if (lineEntry.type == EntryLine.EntryType.DEFAULT) {
          maxDefaultX = x;
          minDefaultX = x;
          maxDefaultY = y;
          minDefaultY = y;
        }
      }
      else {
        if (lineEntry.type == EntryLine.EntryType.DEFAULT) {

          if (maxDefaultX < x) {
            maxDefaultX = x;
          }
          if (minDefaultX > x) {
            minDefaultX = x;
          }
          if (maxDefaultY < y) {
            maxDefaultY = y;
          }
          if (minDefaultY > y) {
            minDefaultY = y;
          }
        }
      }

      if (lineEntry.type == EntryLine.EntryType.CALIBRATING) {
        hasCalibrating = true;
      }

      if (lineEntry.type == EntryLine.EntryType.DEFAULT) {
        hasDefault = true;
        defaultCount++;
        sum2 += x;
        average2 = sum2 / defaultCount;
      }

    }

    // Applied on every add, even for non-EntryLine entries: DEFAULT y 3, CALIBRATING y 10 and
    // DEFAULT y 5 give maxX 5, minX 3, sum 8 and average 4.
    maxX = maxDefaultX;
    minX = minDefaultX;

    maxY = maxDefaultY;
    minY = minDefaultY;

    average = average2;
    sum = sum2;
  }

  public boolean isCalibratingOnly()
  {
    // False on an empty list; true only when some calibrating entry exists and no default one
    // does.
    return !entries.isEmpty() && hasCalibrating && !hasDefault;
  }

  public boolean hasNoDefaultEntries()
  {
    // Also true before any entry is added.
    return defaultCount == 0;
  }
}
