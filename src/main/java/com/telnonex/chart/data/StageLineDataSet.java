/*
 * Line data set with values, circles, fill and highlighting off that holds an event entry wrapper
 * plus a line index, count, styles, offset, scale, color and three widths in public fields, all
 * set by configure.
 */
package com.telnonex.chart.data;

import com.telnonex.chart.data.entry.EventEntryListWrapper;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class StageLineDataSet extends LineDataSet
{

  private EventEntryListWrapper lineStyle;

  public int lineIndex;
  public int lineCount;

  public int lineStyleA;
  public int lineStyleB;
  public float lineOffset;
  public float lineScale;

  public int lineColor;
  public int lineWidthA;
  public int lineWidthB;
  public int lineWidthC;

  public boolean isVisible;

  public StageLineDataSet(List<Entry> entries, String label)
  {
    super(entries, label);
  }

  /**
   * The argument order differs from the field order: scale sits between styleA and styleB, and the
   * three int widths can be swapped without a compile error.
   */
  public void configure(boolean isVisible, int lineIndex, int lineCount, int styleA, float scale, int styleB,
                        float offset, int color, int lineWidthA, int lineWidthB, int lineWidthC,
                        EventEntryListWrapper style)
  {
    // A plain field; setVisible is not called, so the data set's own visibility is unchanged.
    this.isVisible = isVisible;
    this.lineIndex = lineIndex;
    this.lineCount = lineCount;
    this.lineStyleA = styleA;
    this.lineScale = scale;
    this.lineStyleB = styleB;
    this.lineOffset = offset;
    this.lineColor = color;
    this.lineWidthA = lineWidthA;
    this.lineWidthB = lineWidthB;
    this.lineWidthC = lineWidthC;
    this.lineStyle = style;
    setDrawValues(false);
    setDrawCircles(false);
    setDrawCircleHole(false);
    setDrawFilled(false);
    setHighlightEnabled(false);
  }

  public EventEntryListWrapper getEventEntries()
  {
    return lineStyle;
  }

}
