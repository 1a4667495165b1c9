/*
 * Line data set built from an EntryListWrapper's entries with an empty label, keeping the wrapper
 * so drawing code can reach it through getEntryList.
 */
package com.telnonex.chart.data;

import com.telnonex.chart.data.entry.EntryListWrapper;
import com.github.mikephil.charting.data.LineDataSet;

public class ProviderBarDataSet extends LineDataSet
{
  public int stageValue;

  private EntryListWrapper provider;

  public ProviderBarDataSet(EntryListWrapper provider)
  {
    // provider must be non-null, since its entries are read before the field is set.
    super(provider.getEntries(), "");
    this.provider = provider;
  }

  public void configure(int colorId, int alpha, float size, int color, float textSize, int stageValue)
  {
    setDrawCircles(false);
    setDrawValues(false);
    // -1 is 0xFFFFFFFF, opaque white.
    setFillColor(-1);
    setDrawCircleHole(false);
    setDrawFilled(true);
    setColor(colorId, alpha);
    setLineWidth(com.github.mikephil.charting.utils.Utils.convertPixelsToDp(size));
    setValueTextColor(color);
    setValueTextSize(com.github.mikephil.charting.utils.Utils.convertPixelsToDp(textSize));

    this.stageValue = stageValue;
  }

  public EntryListWrapper getEntryList()
  {
    return provider;
  }
}
