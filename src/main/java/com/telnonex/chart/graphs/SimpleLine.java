/*
 * Line chart of one value series over a week, month or year, with a y range rounded to steps of
 * 20. bindData stores the series, dates, span and whether the axis starts at zero, then calls
 * configure; onBeforeConfigure builds the bar data holder and the line data set that
 * configureXAxis, configureLeftAxis and buildData read. buildData pairs the line with a one-entry
 * bar set whose values are hidden, and the bar and line sub-renderers are swapped for custom ones
 * that report through onValue to the listener set by setHighlightMidpointListener.
 */
package com.telnonex.chart.graphs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telnonex.chart.ChartAttrs.Attrs;
import com.telnonex.chart.ValueListener;
import com.telnonex.chart.animation.PhaseAnimator;
import com.telnonex.chart.data.ColoredDataSet;
import com.telnonex.chart.data.EntryStatistics;
import com.telnonex.chart.renderer.BaseRenderer;
import com.telnonex.chart.renderer.SegmentedLineRenderer;
import com.telnonex.chart.sleep.ChartPeriod;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class SimpleLine extends Simple implements ValueListener {

  private EntryStatistics valueSource;
  private BarData barData;
  private ColoredDataSet lineSet;
  private BarDataSet placeholderSet;

  private int lineColor;
  private float lineWidth;
  private int pointColor;
  private float pointRadius;
  private int alpha;
  private LocalDate startDate;
  private LocalDate endDate;
  private ChartPeriod span;
  private boolean zeroBased;
  private ValueListener highlightListener;

  public SimpleLine(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SimpleLine(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void loadAttributes(Context context, AttributeSet attrs) {
    super.loadAttributes(context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs, Attrs.lineStyleable);
    lineColor = a.getColor(Attrs.lineColorAttr,0);
    // Pixel sizes, 0 when absent, are converted to dp for both line width and point radius.
    lineWidth = Utils.convertPixelsToDp(a.getDimensionPixelSize(Attrs.lineWidthAttr, 0));

    pointColor = a.getColor(Attrs.pointColorAttr,0);
    pointRadius = Utils.convertPixelsToDp(a.getDimensionPixelSize(Attrs.pointRadiusAttr,0));
    // Fully opaque unless the attribute sets another alpha.
    alpha = a.getInt(Attrs.lineAlphaAttr, 255);
    a.recycle();
  }

  public void bindData(EntryStatistics source,
                LocalDate start, LocalDate end,
                ChartPeriod span,
                boolean zeroBased) {
    valueSource = source;
    startDate = start;
    endDate = end;
    this.span = span;
    this.zeroBased = zeroBased;
    super.configure();
  }

  @Override
  public void onBeforeConfigure() {
    // barData never gets an explicit bar width, so the x-axis offset in configureXAxis is half of
    // BarData's default width.
    barData = new BarData();
    createPlaceholderSet();
    createYAxisRenderers();
  }

  private void createPlaceholderSet() {
    List<BarEntry> entries;

    entries = new ArrayList<>();
    // A single (0, 0) entry with values hidden gives the combined data a bar part without visible
    // labels.
    entries.add(new BarEntry(0f, 0f));
    placeholderSet = new BarDataSet(entries, "");
    placeholderSet.setDrawValues(false);
  }

  private void createYAxisRenderers() {
    // Reads the source bound in bindData, so bindData must have stored it first.
    lineSet = new ColoredDataSet(valueSource.getEntries(), "");
    lineSet.configure(lineColor, alpha, pointColor, lineWidth, pointRadius, xAxisColor, xAxisWidth);
  }

  @Override
  public void configureXAxis() {
    setDateRange(startDate, endDate, barData.getBarWidth() / 2, span);
    super.configureXAxis();
  }

  @Override
  public void configureLeftAxis() {
    float maxY = valueSource.getMaxX();
    if (maxY == 0) {
      maxY = 1;
    }
    YAxis axis = getAxisLeft();
    // Rounds up to the next multiple of 20, adding a full step when already on one: 57 gives 60,
    // 60 gives 80.
    axis.setAxisMaximum(maxY + (20 - maxY % 20));
    if(zeroBased) {
      axis.setAxisMinimum(0);
    } else {
      float y = valueSource.getMinX();
      if (y == 0) {
        y = 1;
      }
      // Rounds the minimum down to a multiple of 20: 47 gives 40, 40 stays 40, and a minimum of 0
      // becomes 1 and then 0.
      axis.setAxisMinimum(y - y % 20);
    }
    // Three forced labels: bottom, middle and top, e.g. 40, 60, 80.
    axis.setLabelCount(3, true);
    axis.setValueFormatter(new LineAxisFormatter());
    super.configureLeftAxis();
  }

  @Override
  public void buildData()
  {
    CombinedData chartData = new CombinedData();

    LineData lineFormat = new LineData();
    lineFormat.setHighlightEnabled(true);
    lineFormat.addDataSet(lineSet);
    chartData.setData(lineFormat);

    // Both the line part and the bar part are set on the same CombinedData before setData.
    barData.addDataSet(placeholderSet);
    chartData.setData(barData);
    setData(chartData);
  }

  @Override
  public void replaceLineRenderers() {
    List<DataRenderer> m_renderers = ((CombinedChartRenderer) getRenderer()).getSubRenderers();
    int renderersCount=m_renderers.size();


    for (int i=0;i<renderersCount;i++)
    {
      DataRenderer subRenderer = m_renderers.get(i);

      // BaseRenderer takes the bar slot and SegmentedLineRenderer the line slot; both report to
      // this chart through onValue.
      if(subRenderer instanceof com.github.mikephil.charting.renderer.BarChartRenderer)
      {
        BaseRenderer baseRenderer = new BaseRenderer(this, mAnimator, mViewPortHandler);

        m_renderers.set(i,baseRenderer);
        baseRenderer.setListener(this);
      }

      if(subRenderer instanceof com.github.mikephil.charting.renderer.LineChartRenderer)
      {
        SegmentedLineRenderer baseRenderer = new SegmentedLineRenderer(this, mAnimator, mViewPortHandler);

        m_renderers.set(i,baseRenderer);
        baseRenderer.setListener(this);
      }
    }
  }

  public void playAnimation() {
    // Reveals the line along x over 400 ms at a constant rate, only while mAnimator is a
    // PhaseAnimator.
    if(mAnimator instanceof PhaseAnimator) {
      ((PhaseAnimator)mAnimator).animateX(400, Easing.Linear);
    }
  }

  public void setHighlightMidpointListener(ValueListener listener) {
    // Passing null clears the listener, after which onValue drops values.
    if(highlightListener != listener) {
      highlightListener = listener;
    }
  }

  @Override
  public void onValue(float y) {
    if(highlightListener != null) {
      highlightListener.onValue(y);
    }
  }

  private class LineAxisFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float v) {
      // Whole-number labels: 59.5 is shown as 60.
      return String.valueOf(Math.round(v));
    }
  }
}
