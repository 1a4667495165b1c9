/*
 * A combined chart view that draws one line data set from an EntryListWrapper source, plus a
 * one-bar placeholder set, and swaps the stock line renderer for a BandLineRenderer. setDataSource
 * stores the source and then runs the parent's configure. The overrides here build the data sets,
 * axes, x-axis renderer and line renderer from that source and from the styled attributes read in
 * loadAttributes. Queries such as getEntryAt, isHighlightedAt and getHighlightEntry use the first
 * BandLineRenderer among the sub-renderers, so they only answer after replaceLineRenderers has
 * installed one. Values that renderer reports come back through onValue and are passed to the
 * midpoint listener.
 */
package com.telnonex.chart.graphs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.telnonex.chart.ChartAttrs;
import com.telnonex.chart.ChartOptions;
import com.telnonex.chart.TimeLabelEntry;
import com.telnonex.chart.ValueListener;
import com.telnonex.chart.animation.PhaseAnimator;
import com.telnonex.chart.data.ProviderBarDataSet;
import com.telnonex.chart.data.entry.EntryListWrapper;
import com.telnonex.chart.data.entry.SleepTimeline;
import com.telnonex.chart.renderer.BandLineRenderer;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;

import java.util.ArrayList;
import java.util.List;

public class AnnotatedLine extends Annotated implements ValueListener {

    /**
     * Guards only the start of the animation in animateHighlight.
     */
    private final Object lock = new Object();

    /**
     * Rebuilt from dataSource each time onBeforeConfigure runs, so it always reflects the current
     * source.
     */
    protected ProviderBarDataSet lineValues;
    private EntryListWrapper dataSource;
    /**
     * A single zero bar at x 0 that buildData adds as the bar part of the combined data; values
     * and highlighting are off, so it draws no label and takes no tap.
     */
    protected BarDataSet highlightSet;

    /**
     * Grid background paint, created on the first draw with a nonzero height and reused after
     * that.
     */
    private Paint paint;

    private int gradientColor;
    private int alpha;
    private float lineWidth;
    private int lineColor;
    /**
     * Receives values the BandLineRenderer reports; while null, those values are dropped.
     */
    private ValueListener midpointListener;

    public AnnotatedLine(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AnnotatedLine(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void loadAttributes(Context context, AttributeSet attrs) {
        super.loadAttributes(context, attrs);
        // Absent attributes fall back to colour 0 for the gradient and line, alpha 255 (fully
        // opaque) and a zero line width; the array is recycled right after reading.
        TypedArray r = context.obtainStyledAttributes(attrs, ChartAttrs.Styleable.AnnotatedLine);
        gradientColor = r.getColor(ChartAttrs.Styleable.AnnotatedLine_gradientColor, 0);
        alpha = r.getInt(ChartAttrs.Styleable.AnnotatedLine_alpha, 255);
        lineWidth = r.getDimensionPixelSize(ChartAttrs.Styleable.AnnotatedLine_lineWidth, 0);
        lineColor = r.getColor(ChartAttrs.Styleable.AnnotatedLine_lineColor, 0);
        r.recycle();
    }

    /**
     * The source must be stored before configure, because onBeforeConfigure, the axis setup and
     * the renderer factories all read it.
     */
    public void setDataSource(final EntryListWrapper data) {
        this.dataSource = data;
        super.configure();
    }

    @Override
    public void onBeforeConfigure() {
        // Both data sets are created here, because buildData later adds both of them to the
        // combined data.
        createYAxisRenderers();
        initLineRenderer();
    }

    private void createYAxisRenderers() {
        List<BarEntry> values = new ArrayList<>();
        values.add(new BarEntry(0, 0));
        highlightSet = new BarDataSet(values, "");
        highlightSet.setDrawValues(false);
        highlightSet.setHighlightEnabled(false);
    }

    /**
     * Creates and styles the line data set.
     */
    private void initLineRenderer() {
        lineValues = new ProviderBarDataSet(dataSource);
        // xAxisColor and xAxisWidth are parent-class fields, so the line set shares the axis
        // styling.
        lineValues.configure(gradientColor, alpha, lineWidth, xAxisColor, xAxisWidth, lineColor);
    }

    @Override
    public void configureXAxis() {
        xAxis = (ChartOptions) getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        // A single empty label makes every index format to an empty string, so the axis line is
        // drawn without text.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(new String[]{""}));
        xAxis.setDrawAxisLine(true);
        super.configureXAxis();
    }

    @Override
    public void createXAxisRenderer() {
        // The cast throws ClassCastException if the source is any other EntryListWrapper type.
        setXAxisRenderer(createRenderer((SleepTimeline) dataSource));
    }

    @Override
    public void configureLeftAxis() {
        final TimeLabelEntry leftAxis = (TimeLabelEntry) getAxisLeft();
        leftAxis.setDrawTopYLabelEntry(false);
        leftAxis.setValueFormatter(new IntegerAxisFormatter());
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.tripleZero = true;
        leftAxis.dashed = true;

        // With no source, no entries or a missing bound, the axis falls back to a fixed 60 to 100
        // range.
        if(dataSource == null || dataSource.getEntries().isEmpty() || dataSource.getMaxValue() == null || dataSource.getMinValue() == null) {
            leftAxis.setAxisMaximum(100);
            leftAxis.setAxisMinimum(60);
        }
        else {
            // For example, a max of 73 gives 73 + 7 = 80, while an exact multiple such as 80 moves
            // a full step up to 100.
            float max = dataSource.getMaxValue();
            if (max == 0) {
                max = 1;
            }
            max = max + (20 - (max % 20)); // round up to the next multiple of 20 above the max value
            leftAxis.setAxisMaximum(max);

            // For example, a min of 47 gives 47 - 7 = 40, and a min of 40 stays 40.
            float min = dataSource.getMinValue();
            if (min == 0) {
                min = 1;
            }
            min = min - (min % 20); // round down to a multiple of 20 at or below the min value
            leftAxis.setAxisMinimum(min);
        }

        // Forcing three labels spreads them evenly from minimum to maximum, e.g. 40, 60 and 80 for
        // a 40 to 80 axis.
        leftAxis.setLabelCount(3, true);
        super.configureLeftAxis();
    }

    @Override
    public void configureRightAxis() {
        final YAxis rightAxis = getAxisRight();
        rightAxis.setDrawAxisLine(true);
        super.configureRightAxis();
    }

    @Override
    public void buildData() {
        // Both lineValues and highlightSet must already exist, so onBeforeConfigure has to have
        // run first.
        LineData set1 = new LineData();
        set1.addDataSet(lineValues);

        CombinedData chartData = new CombinedData();
        chartData.setData(set1);

        BarData barData = new BarData();
        barData.addDataSet(highlightSet);
        chartData.setData(barData);

        setData(chartData);
    }

    @Override
    public void replaceLineRenderers() {
        // Renderers are replaced in place by index, so the list size and the loop bound stay
        // valid; registering this view as listener routes the renderer's values into onValue.
        List<DataRenderer> renderers = ((CombinedChartRenderer) getRenderer()).getSubRenderers();
        for (int i = 0, len = renderers.size(); i < len; i++) {
            DataRenderer theRenderer = renderers.get(i);
            if (theRenderer instanceof LineChartRenderer) {
                BandLineRenderer newRenderer = getLineRendererAnnotated();
                renderers.set(i, newRenderer);
                newRenderer.setListener(this);
            }
        }
    }

    private BandLineRenderer getLineRendererAnnotated() {
        // getItemDuration needs a non-null dataSource; the band and marker styling come from
        // parent-class fields.
        BandLineRenderer renderer = new BandLineRenderer(this, mAnimator, mViewPortHandler, dataSource.getItemDuration());
        renderer.setBandStyle(legendColor, legendSize, legendPadding, legendSpacing);
        renderer.setMarkerStyle(offsetStart, offsetMiddle, offsetEnd);
        return renderer;
    }

    /**
     * Delegates to the first BandLineRenderer found and returns its isOutOfRange answer for the
     * given x; returns false when none is installed yet.
     */
    public boolean isHighlightedAt(float midPoint) {
        List<DataRenderer> renderers = ((CombinedChartRenderer)getRenderer()).getSubRenderers();
        for (int i = 0, len = renderers.size(); i < len; i++) {
            DataRenderer theRenderer = renderers.get(i);
            if(theRenderer instanceof BandLineRenderer) {
                return ((BandLineRenderer) theRenderer).isOutOfRange(midPoint);
            }
        }
        return false;
    }

    /**
     * Uses the same lookup as isHighlightedAt and returns null when no BandLineRenderer is
     * installed.
     */
    public Entry getEntryAt(float midPoint) {
        List<DataRenderer> renderers = ((CombinedChartRenderer)getRenderer()).getSubRenderers();
        for (int i = 0, len = renderers.size(); i < len; i++) {
            DataRenderer theRenderer = renderers.get(i);
            if(theRenderer instanceof BandLineRenderer) {
                return ((BandLineRenderer) theRenderer).findEntryAt(midPoint);
            }
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        calculateOffsets();

        // Height is 0 before layout, so creation waits for a draw with a real height; the gradient
        // runs top to bottom from highlightColor to valueColor and keeps that first height.
        if (paint == null) {
            int height = getHeight();
            if(height != 0) {
                paint = new Paint();
                paint.setAlpha(255);
                Shader shader = new LinearGradient(0, 0, 0, height, highlightColor, valueColor, Shader.TileMode.REPEAT);
                paint.setShader(shader);
                setDrawGridBackground(true);
                setPaint(paint, 4); // grid background paint
            }
        }

        super.onDraw(canvas);
    }

    public void animateHighlight() {
        // Only a PhaseAnimator starts the 750 ms EaseOutQuart animation; with any other animator
        // the call does nothing.
        synchronized (lock) {
            if (mAnimator instanceof PhaseAnimator) {
                ((PhaseAnimator) mAnimator).animateX(750, Easing.EaseOutQuart);
            }
        }
    }

    /**
     * Returns the last entry held by the first BandLineRenderer, or null before one is installed.
     */
    public Entry getHighlightEntry() {
        List<DataRenderer> renderers = ((CombinedChartRenderer)getRenderer()).getSubRenderers();
        for(int i = 0, len = renderers.size(); i < len; i++) {
            DataRenderer theRenderer = renderers.get(i);
            if (theRenderer instanceof BandLineRenderer) {
                return ((BandLineRenderer) theRenderer).getLastEntry();
            }
        }
        return null;
    }

    @Override
    public void onValue(float value) {
        if(midpointListener != null) {
            midpointListener.onValue(value);
        }
    }

    /**
     * Lets subclasses apply only the parent's left-axis setup, skipping the scaling and formatting
     * done by configureLeftAxis here.
     */
    protected void configureDefaultLeftAxis() {
        super.configureLeftAxis();
    }

    public void setHighlightMidpointListener(final ValueListener listener) {
        // Reassigns only when the listener differs; passing null stops forwarding.
        if(this.midpointListener != listener) {
            this.midpointListener = listener;
        }
    }
}
