/*
 * Base for date-based combined charts: it sets up the x axis, its labels and range for a week,
 * month or year span, the left and right y axes, the x-axis renderer and a gradient grid
 * background. The date range stored by setDateRange must be in place before configureXAxis reaches
 * this class, which both subclasses ensure by calling it inside their own configureXAxis.
 * Animation frames from the PhaseAnimator trigger postInvalidate, and onDraw builds the gradient
 * paint lazily once the view has a height.
 */
package com.telnonex.chart.graphs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.telnonex.chart.ChartOptions;
import com.telnonex.chart.TimeLabelEntry;
import com.telnonex.chart.animation.PhaseAnimator;
import com.telnonex.chart.renderer.TimeAxisRenderer;
import com.telnonex.chart.sleep.ChartPeriod;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public abstract class Simple extends Cartesian {

  private LocalDate startDate;
  private LocalDate endDate;
  private ChartPeriod span;
  private float startOffset;
  private List<String> labels;
  private Paint gradientPaint;
  /**
   * Standard patterns: short weekday name for WEEK, day of month for MONTH, short month name for
   * YEAR.
   */
  private DateTimeFormatter weekdayFormatter  = DateTimeFormatter.ofPattern("EEE");
  private DateTimeFormatter dayFormatter      = DateTimeFormatter.ofPattern("d");
  private DateTimeFormatter monthFormatter    = DateTimeFormatter.ofPattern("MMM");
  private ChartOptions xAxis;

  public Simple(final Context context, final AttributeSet attrs) {
    super(context, attrs, true);
  }

  public Simple(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle, true);
  }

  @Override
  protected void loadAttributes(final Context context, final AttributeSet attrs) {
    super.loadAttributes(context, attrs);
    setExtraBottomOffset(3);

    // LINE comes first and BAR second, so bars are painted over the line data.
    CombinedChart.DrawOrder[] drawOrder = new CombinedChart.DrawOrder[2];
    drawOrder[0] = CombinedChart.DrawOrder.LINE;
    drawOrder[1] = CombinedChart.DrawOrder.BAR;
    setDrawOrder(drawOrder);

    // Replaces the inherited mAnimator; resetAnimation and the subclasses' playAnimation act on it
    // only while it is a PhaseAnimator.
    mAnimator = new PhaseAnimator(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Redraw on every animation frame
        postInvalidate();
      }
    });

  }

  @Override
  public void configureXAxis() {
    xAxis = (ChartOptions)getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
    xAxis.setDrawGridLines(true);
    xAxis.setDrawAxisLine(true);
    xAxis.setDrawLabels(true);
    xAxis.setAvoidFirstLastClipping(false);
    xAxis.setDrawAxisLine(true);

    xAxis.setCenterAxisLabels(false);
    // With startOffset 0.3 (half of SimpleBar's 0.6 week bar width) the week range is -0.7 to 6.7,
    // leaving the same margin around the first and last of the 7 slots.
    xAxis.setAxisMinimum(startOffset + -1f);
    // Without labels only the minimum is set here and the maximum is not touched; a span other
    // than the three also leaves it unchanged.
    if (labels != null) {
      if(span == ChartPeriod.WEEK) {
        xAxis.setAxisMaximum(7 - startOffset);
      } else if(span == ChartPeriod.MONTH) {
        // One slot per day of the start date's month, matching the number of entries buildLabels
        // makes for that month.
        xAxis.setAxisMaximum(startDate.lengthOfMonth() - startOffset);
      } else if(span == ChartPeriod.YEAR) {
        xAxis.setAxisMaximum(12f - startOffset);
      }
    }
    xAxis.animated = false;
    xAxis.showGrid = true;
    xAxis.maxValues = 0;
    // The axis holds the list built by buildLabels; a later setDateRange creates a new list
    // instead of editing this one, so the axis keeps the old list until configureXAxis runs again.
    xAxis.labels = labels;
    xAxis.labelCount = 1;
    xAxis.showLegend = true;

    super.configureXAxis();
  }

  @Override
  public void configureRightAxis() {
    YAxis axis = getAxisRight();
    axis.setEnabled(true);
    axis.setDrawTopYLabelEntry(false);
    axis.setDrawGridLines(false);
    axis.setDrawLabels(false);
    axis.setDrawAxisLine(true);
    super.configureRightAxis();
  }

  @Override
  public void configureLeftAxis() {
    YAxis axis = getAxisLeft();
    axis.setDrawAxisLine(true);
    ((TimeLabelEntry)axis).dashed = true;
    super.configureLeftAxis();
  }

  @Override
  public void createXAxisRenderer() {
    // Uses the left axis transformer, so x positions map with the same matrix as values on the
    // left y axis.
    TimeAxisRenderer xAxisRenderer = new TimeAxisRenderer(getViewPortHandler(),
        xAxis, getTransformer(YAxis.AxisDependency.LEFT));
    xAxisRenderer.setGridStyle(gridColor, gridWidth, gridLineDash, gridLineGap);
    setXAxisRenderer(xAxisRenderer);
  }

  public void setDateRange(LocalDate start,
                LocalDate end,
                float startOffset,
                ChartPeriod span) {
    startDate = start;
    endDate = end;
    this.startOffset = startOffset;
    this.span = span;

    // Spans other than the three leave labels from an earlier call unchanged, or null if none was
    // built yet.
    if(span == ChartPeriod.WEEK) {
      buildLabels(weekdayFormatter);
    } else if(span == ChartPeriod.YEAR) {
      buildLabels(monthFormatter);
    } else if(span == ChartPeriod.MONTH) {
      buildLabels(dayFormatter);
    }
  }

  private void buildLabels(DateTimeFormatter formatter) {
    labels = new ArrayList<>();

    if(span == ChartPeriod.WEEK) {
      // Start inclusive, end exclusive: a Monday start with the next Monday as end gives 7 labels.
      for (LocalDate dayOfWeek = startDate; dayOfWeek.isBefore(endDate); dayOfWeek = dayOfWeek.plusDays(1)) {
        String dayString = dayOfWeek.format(formatter);
        labels.add(dayString);
      }
    } else if(span == ChartPeriod.MONTH) {
      LocalDate day = startDate;
      // Labels every second day with a blank between, stopping once the day is within two days of
      // end. With start on the 1st and end on the 1st of the next month, a 30-day month loops for
      // days 1 to 27 (28 entries), adds 29, then one blank for the even length, giving 30; a
      // 31-day month loops to 29 (30 entries) and adds 31, giving 31.
      for (; day.isBefore(endDate.minusDays(2)); day = day.plusDays(2)) {
        String dayString = day.format(formatter);
        labels.add(dayString);
        labels.add("");
      }

      String dayString = day.format(formatter);
      labels.add(dayString);
      if (startDate.lengthOfMonth() % 2 == 0) {
        labels.add("");
      }
    } else if(span == ChartPeriod.YEAR) {

      startDate.getYear();
      // Always the twelve months of the start date's year, January to December; endDate plays no
      // part for this span.
      for (LocalDate month = LocalDate.ofYearDay(startDate.getYear(), 1);
           month.isBefore(LocalDate.ofYearDay(startDate.getYear() + 1, 1));
           month = month.plusMonths(1)) {
        String monthString = month.format(formatter);
        labels.add(monthString);
      }
    }
  }

  @Override
  public void onDraw(Canvas canvas){
    calculateOffsets();
    int height = getHeight();

    // The gradient runs top to bottom over the view height, highlightColor at 0 and valueColor at
    // the bottom. It is built only on the first draw with non-zero height and reused afterwards;
    // before layout the height is 0 and this is skipped.
    if(gradientPaint == null && height != 0) {
      gradientPaint = new Paint();
      gradientPaint.setAlpha(255);
      gradientPaint.setShader(new LinearGradient(0, 0, 0, height, highlightColor, valueColor, Shader.TileMode.REPEAT));
      setDrawGridBackground(true);
      // 4: grid background paint
      setPaint(gradientPaint, 4);
    }

    super.onDraw(canvas);
  }

  public void resetAnimation() {

    // Does nothing unless mAnimator is a PhaseAnimator, which loadAttributes installs.
    if(mAnimator instanceof PhaseAnimator) {
      ((PhaseAnimator)mAnimator).stopAnimation();
    }
  }

  /**
   * Read by SimpleBar when it configures its bar data set.
   */
  public float getAxisLinesWidth() {
    return getXAxis().getAxisLineWidth();
  }

}
