/*
 * Line data set with all drawing flags off that carries a position, a color index, two sizes and a
 * label id and text in public fields.
 */
package com.telnonex.chart.data;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LabeledDataSet extends LineDataSet
{

  public float xValue;
  public float yValue;
  public int sizeA;
  public int sizeB;
  public int colorIndex;
  public int labelId;
  public String label;

  public LabeledDataSet(List<Entry> points, String label)
  {
    super(points, label);
  }

  public void configure(float xValue, int colorId, float yValue, int sizeA, int sizeB)
  {
    setDrawCircles(false);
    setDrawValues(false);
    setDrawFilled(false);
    setDrawCircleHole(false);

    this.xValue = xValue;
    this.colorIndex = colorId;
    this.yValue = yValue;

    this.sizeA = sizeA;
    this.sizeB = sizeB;
  }

  public void setLabel(int id, String label)
  {
    // Writes this class's own label field; the label passed to the constructor stays with the
    // superclass and is not changed here.
    labelId = id;
    this.label = label;
  }
}
