package com.telnonex.chart.data;

import com.telnonex.chart.data.entry.EntryListWrapper;
import com.github.mikephil.charting.data.m;

/**
 * Data set over the provider's entries that also carries a stageValue for callers.
 */
public class ProviderBarDataSet extends m
{
  public int stageValue;

  private EntryListWrapper provider;

  public ProviderBarDataSet(EntryListWrapper provider)
  {
    // provider must be non-null; its entries are read here before the field is set.
    super(provider.getEntries(), "");
    this.provider = provider;
  }

  public void configure(int colorId, int alpha, float size, int color, float textSize, int stageValue)
  {
    c(false);
    b(false);
    i(-1);
    d(false);
    e(true);
    a(colorId, alpha);
    // size and textSize go through the same conversion helper; stageValue is stored as given.
    d(com.github.mikephil.charting.i.i.b(size));
    d(color);
    e(com.github.mikephil.charting.i.i.b(textSize));

    this.stageValue = stageValue;
  }

  public EntryListWrapper getProvider()
  {
    return provider;
  }
}
