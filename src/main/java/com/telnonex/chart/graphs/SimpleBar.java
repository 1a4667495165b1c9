/*
 * Bar chart with an optional range line, drawn through the combined chart base in Simple. bindData
 * stores the bar source, the range line source, the date range and span, then calls configure.
 * onBeforeConfigure must run before configureXAxis and buildData, since those read the barData,
 * barSet and rangeLine it creates; rangeLine is only built outside YEAR. The bar and line
 * sub-renderers are swapped for custom ones that report highlight midpoints through onValue to the
 * listener set by setHighlightMidpointListener.
 */
package com.telnonex.chart.graphs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telnonex.chart.ChartAttrs.Attrs;
import com.telnonex.chart.ChartAttrs.DefaultValues;
import com.telnonex.chart.TimeLabelEntry;
import com.telnonex.chart.ValueListener;
import com.telnonex.chart.animation.PhaseAnimator;
import com.telnonex.chart.data.BarEntryCollector;
import com.telnonex.chart.data.DefaultBarDataSet;
import com.telnonex.chart.data.EntryStatistics;
import com.telnonex.chart.data.ValueDataSet;
import com.telnonex.chart.renderer.GradientBarRenderer;
import com.telnonex.chart.renderer.SegmentLineRenderer;
import com.telnonex.chart.sleep.ChartPeriod;
import com.telnonex.support.AppContext;
import com.telnonex.support.TimeTextFormatter;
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

public class SimpleBar extends Simple implements ValueListener {

  private BarEntryCollector valueSource;
  private BarData barData;
  private DefaultBarDataSet barSet;
  private int[] barColors;
  private int alpha = 255;
  private 	int barColor;
  private float lineWidth;
  private EntryStatistics maxSource;
  private ValueDataSet rangeLine;
  /**
   * Separate from Simple's private fields of the same names; they reach Simple through
   * setDateRange in configureXAxis.
   */
  private LocalDate startDate;
  private LocalDate endDate;
  private ChartPeriod span;
  private ValueListener highlightListener;

  public SimpleBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SimpleBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onValue(float y) {
    if(highlightListener != null) {
      // Called by the renderers registered in replaceLineRenderers; values are dropped when no
      // listener is set.
      highlightListener.onValue(y);
    }
  }

  @Override
  protected void loadAttributes(Context context, AttributeSet attrs) {
    super.loadAttributes(context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs, Attrs.barStyleable);

    // Get bar colors
    int resource = a.getResourceId(Attrs.colorsAttr, DefaultValues.colors);
    int[] bars = AppContext.resolveColors(resource, context);
    alpha = a.getInt(Attrs.barAlphaAttr,255);
    barColor = a.getColor(Attrs.barColorAttr,0);
    // Pixel size, 0 when the attribute is absent, converted to dp before being used as the range
    // line width.
    lineWidth = Utils.convertPixelsToDp(a.getDimensionPixelSize(Attrs.barLineWidthAttr,0));
    a.recycle();

    // Copy colors
    barColors = new int[bars.length];
    // barColors is its own array, so the array returned by resolveColors is not shared with the
    // data set.
    System.arraycopy(bars, 0, barColors, 0, bars.length);
  }

  public void bindData(BarEntryCollector source,
                EntryStatistics max,
                LocalDate start,
                LocalDate end,
                ChartPeriod span) {
    valueSource = source;
    maxSource = max;
    startDate = start;
    endDate = end;
    this.span = span;

    // All five values must be stored before configure, since the axis and data methods below read
    // them.
    super.configure();
  }

  @Override
  public void onBeforeConfigure() {
    barData = new BarData();
    if(span == ChartPeriod.WEEK) {
      // Only WEEK narrows bars to 0.6; other spans keep BarData's default width. Half of this
      // width becomes the x-axis offset in configureXAxis.
      barData.setBarWidth(0.6f);
    }
    createPlaceholderSet();
    createYAxisRenderers();

    // No range line for YEAR, so rangeLine is not rebuilt for it. buildData checks the same
    // condition, and the two must change together.
    if(span != ChartPeriod.YEAR) {
      initRangeLine();
    }
  }

  private void createPlaceholderSet() {
    BarDataSet placeholderSet;
    List<BarEntry> entries;
    entries = new ArrayList<>();
    entries.add(new BarEntry(0f, 0f));
    placeholderSet = new BarDataSet(entries, "");
    placeholderSet.setDrawValues(false);
  }

  private void createYAxisRenderers() {
    barSet = new DefaultBarDataSet(valueSource.getEntries(), "");
    barSet.configure(barColors, alpha, xAxisColor, xAxisWidth, getAxisLinesWidth());
    barSet.setColors(borderColor, gridMode, noDataColor, noDataStyle);
  }

  private void initRangeLine() {
    rangeLine = new ValueDataSet(maxSource.getEntries(), "");
    // The range line spans the bar width plus 0.7, e.g. 0.6 + 0.7 = 1.3 for WEEK.
    float totalWidth = (float) (barData.getBarWidth() + 0.7);
    rangeLine.configure(totalWidth, lineWidth,barColor);
  }

  @Override
  public void configureXAxis() {
    // Needs barData from onBeforeConfigure; half the bar width, 0.3 for WEEK, becomes Simple's
    // start offset.
    setDateRange(startDate, endDate, barData.getBarWidth() / 2, span);
    super.configureXAxis();
  }

  @Override
  public void configureLeftAxis() {
    // Takes the larger of the bar maximum and the range line's getMaxX, each replaced by 1 when 0,
    // so the axis never has zero height.
    float maxY = valueSource.getMaxValue() != 0 ? valueSource.getMaxValue() : 1;
    maxY = Math.max(maxY, maxSource.getMaxX() != 0 ? maxSource.getMaxX() : 1);
    YAxis axis = getAxisLeft();
    // Rounds up to the next multiple of 7200 and adds a full step when already on one: 5000 gives
    // 7200, 7200 gives 14400. With 3 forced labels the marks sit at 0, half and the top, e.g. 0,
    // 3600, 7200.
    axis.setAxisMaximum(maxY + (2 * 60 * 60 - maxY % (2 * 60 * 60)));
    axis.setAxisMinimum(0);
    axis.setLabelCount(3, true);
    axis = getAxisLeft();
    ((TimeLabelEntry)axis).clockZero = true;
    axis.setValueFormatter(new BarAxisFormatter());
    super.configureLeftAxis();
  }

  @Override
  public void buildData() {
    CombinedData chartData = new CombinedData();

    // addDataSet appends to the barData made in onBeforeConfigure, so buildData relies on a fresh
    // barData for each build.
    barData.addDataSet(barSet);
    chartData.setData(barData);

    // Line data only outside YEAR, the same condition under which rangeLine was built in
    // onBeforeConfigure.
    if(span != ChartPeriod.YEAR)
    {
      LineData lineFormat = new LineData();
      lineFormat.setHighlightEnabled(true);
      lineFormat.addDataSet(rangeLine);
      chartData.setData(lineFormat);
    }
    setData(chartData);
  }

  @Override
  public void replaceLineRenderers() {
    // Swaps the library's sub-renderers for custom ones at the same index, keeping the draw order.
    // This chart is registered as listener so highlight midpoints reach onValue.
    List<DataRenderer> m_renderers = ((CombinedChartRenderer) getRenderer()).getSubRenderers();
    // The count is read once; set replaces in place, so the size does not change during the loop.
    int renderersCount=m_renderers.size();

   
    for (int i=0;i<renderersCount;i++)
    {
      DataRenderer subRenderer = m_renderers.get(i);

      // Both checks test the original renderer, so each slot is replaced by at most one of them.
      if(subRenderer instanceof com.github.mikephil.charting.renderer.BarChartRenderer)
      {
        GradientBarRenderer baseRenderer = new GradientBarRenderer(this, mAnimator, mViewPortHandler);

        m_renderers.set(i,baseRenderer);
        baseRenderer.setListener(this);
      }

      if(subRenderer instanceof com.github.mikephil.charting.renderer.LineChartRenderer)
      {
        SegmentLineRenderer baseRenderer = new SegmentLineRenderer(this, mAnimator, mViewPortHandler);

        m_renderers.set(i,baseRenderer);
        baseRenderer.setListener(this);
      }

    }
  }

  /**
   * Animates the y phase over 650 ms with ease-out; nothing happens unless mAnimator is a
   * PhaseAnimator.
   */
  public void playAnimation() {
    if(mAnimator instanceof PhaseAnimator) {
      ((PhaseAnimator)mAnimator).animateY(650, Easing.EaseOutQuart);
    }
  }

  public void setHighlightMidpointListener(ValueListener listener) {
    // Passing null clears the listener, after which onValue drops values.
    if(highlightListener != listener) {
      highlightListener = listener;
    }
  }

  private class BarAxisFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float v) {
      // Rounds to the nearest whole value before formatting, so 3599.6 is passed as 3600.
      return TimeTextFormatter.formatHoursMinutes(Math.round(v));
    }
  }
}
