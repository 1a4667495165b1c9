/*
 * Sleep-stage bar chart driven by a SleepStageChart. Styled attributes are read once into colors,
 * drawables and sizes. setDataSource stores the provider and runs configure, and onBeforeConfigure
 * builds both a real StageDrawableDataSet and a one-bar placeholder. buildData and
 * createXAxisRenderer choose between the real and placeholder paths by whether the provider has
 * bar entries. replaceLineRenderers swaps each stock BarChartRenderer for a SleepBarRenderer that
 * reports values back through onValue to an optional listener, and the selection and hit-test
 * helpers query the first SleepBarRenderer they find.
 */
package com.telnonex.chart.graphs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.telnonex.chart.ChartAttrs;
import com.telnonex.chart.ChartOptions;
import com.telnonex.chart.ValueListener;
import com.telnonex.chart.animation.PhaseAnimator;
import com.telnonex.chart.data.StageDrawableDataSet;
import com.telnonex.chart.data.entry.SleepEvent;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.chart.data.entry.SleepStageChart;
import com.telnonex.chart.data.entry.SleepTimeline;
import com.telnonex.chart.renderer.GridLineRenderer;
import com.telnonex.chart.renderer.SleepBarRenderer;
import com.telnonex.support.AppContext;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;

import java.util.ArrayList;
import java.util.List;

public class AnnotatedBar extends Annotated implements ValueListener {

    /**
     * Real data set built from dataProvider in initDataSet, and rebuilt on each onBeforeConfigure.
     */
    private StageDrawableDataSet barDataSet;
    /**
     * Single zero-height bar at x=0, used when the provider has no bar entries.
     */
    private BarDataSet emptyDataSet;
    private SleepStageChart dataProvider;
    private int[] colors;
    /**
     * alpha starts at 255 and also falls back to 255 when the barAlpha attribute is missing.
     */
    private int alpha = 255, strokeColor;
    private float strokeWidth;
    private int highlightColor2;


    private Drawable topDrawable, leftDrawable, rightDrawable, centerDrawable, bottomDrawable, fillDrawable;
    private Drawable markerDrawable, negativeDrawable, selectedDrawable, positiveDrawable, stackedDrawable, outlineDrawable, shadowDrawable;
    private Drawable markerFillDrawable, negativeFillDrawable, selectedFillDrawable, positiveFillDrawable, stackedFillDrawable, outlineFillDrawable, shadowFillDrawable;
    private Drawable tintDrawable;
    private int drawableAlpha;
    private float labelSize, labelOffset;
    private int markerHighlightColor;
    private float markerWidth, markerOffsetX;
    private int markerColor;
    private ValueListener highlightListener;

    /**
     * Monitor used by animateHighlight only; no other method here synchronizes on it.
     */
    private final Object lock = new Object();

    public AnnotatedBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnnotatedBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void loadAttributes(Context context, AttributeSet attrs) {
        super.loadAttributes(context, attrs);
        // Missing numeric and color attributes default to 0 and missing drawables to null. The
        // exceptions are barColors, which falls back to a default resource, and barAlpha and
        // drawableAlpha, which fall back to 255. The array is recycled at the end, so every read
        // must come before that.
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, ChartAttrs.Attrs.annotatedBar);
        int colorRes = attributeArray.getResourceId(ChartAttrs.Attrs.barColors, ChartAttrs.Defaults.barColors);
        colors = AppContext.resolveColors(colorRes, context);
        alpha = attributeArray.getInt(ChartAttrs.Attrs.barAlpha, 255);
        strokeColor = attributeArray.getColor(ChartAttrs.Attrs.strokeColor, 0);
        strokeWidth = attributeArray.getDimensionPixelSize(ChartAttrs.Attrs.strokeWidth, 0);
        highlightColor2 = attributeArray.getColor(ChartAttrs.Attrs.highlightColor2, 0);

        topDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.topDrawable);
        leftDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.leftDrawable);
        rightDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.rightDrawable);
        centerDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.centerDrawable);
        fillDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.fillDrawable);
        bottomDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.bottomDrawable);

        markerDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.markerDrawable);
        markerColor = attributeArray.getColor(ChartAttrs.Attrs.markerColor, 0);
        markerWidth = attributeArray.getDimensionPixelSize(ChartAttrs.Attrs.markerWidth, 0);
        markerOffsetX = attributeArray.getDimensionPixelSize(ChartAttrs.Attrs.markerOffsetX, 0);
        negativeDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.negativeDrawable);
        selectedDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.selectedDrawable);
        positiveDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.positiveDrawable);
        stackedDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.stackedDrawable);
        outlineDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.outlineDrawable);
        shadowDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.shadowDrawable);
        stackedFillDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.stackedFillDrawable);
        outlineFillDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.outlineFillDrawable);
        shadowFillDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.shadowFillDrawable);
        markerFillDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.markerFillDrawable);
        negativeFillDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.negativeFillDrawable);
        selectedFillDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.selectedFillDrawable);
        positiveFillDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.positiveFillDrawable);
        tintDrawable = attributeArray.getDrawable(ChartAttrs.Attrs.tintDrawable);
        markerHighlightColor = attributeArray.getColor(ChartAttrs.Attrs.markerHighlightColor, 0);
        labelSize = attributeArray.getDimensionPixelSize(ChartAttrs.Attrs.labelSize, 0);
        labelOffset = attributeArray.getDimensionPixelSize(ChartAttrs.Attrs.labelOffset, 0);
        drawableAlpha = attributeArray.getInt(ChartAttrs.Attrs.drawableAlpha, 255);
        attributeArray.recycle();
    }



    /**
     * Stores the provider before calling configure, so any callback that configure triggers
     * already sees the new provider. Methods that dereference dataProvider fail until this has
     * been called.
     */
    public void setDataSource(SleepStageChart provider) {
        dataProvider = provider;
        super.configure();
    }

    @Override
    public void onBeforeConfigure() {
        initEmptyData();
        initDataSet();
    }


    /**
     * Gives buildData something to draw with no data: one bar of height 0 at x=0, with an empty
     * label and value text turned off.
     */
    private void initEmptyData() {
        final List<BarEntry> entries = new ArrayList<>();
        entries.add(new BarEntry(0f, 0f));
        emptyDataSet = new BarDataSet(entries, "");
        emptyDataSet.setDrawValues(false);
    }


    /**
     * Hands the provider and the loaded style values to a fresh StageDrawableDataSet.
     * getAxisLinesWidth is read at this moment, so a later change to the x axis line width is not
     * seen until the data set is rebuilt.
     */
    private void initDataSet() {
        barDataSet = new StageDrawableDataSet(dataProvider, null);
        barDataSet.configure(colors, alpha, xAxisColor, xAxisWidth, getAxisLinesWidth());
        barDataSet.setStageDrawables(leftDrawable, rightDrawable, centerDrawable, topDrawable, fillDrawable, tintDrawable, bottomDrawable);
        barDataSet.setEdgeDrawables(markerDrawable, negativeDrawable, selectedDrawable, positiveDrawable, stackedDrawable, outlineDrawable, shadowDrawable);
        barDataSet.setSideDrawables(markerFillDrawable, negativeFillDrawable, selectedFillDrawable, positiveFillDrawable, stackedFillDrawable, outlineFillDrawable, shadowFillDrawable);
        barDataSet.setColors(borderColor, gridMode, noDataColor, noDataStyle);
        barDataSet.setStrokeWidth(drawableAlpha);
        barDataSet.setScale(markerOffsetX, labelOffset);
    }


    @Override
    public void configureXAxis() {
        // The cast requires the chart's x axis to be a ChartOptions instance. The field must be
        // assigned before super.configureXAxis, because the base method dereferences xAxis.
        xAxis = (ChartOptions) getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        super.configureXAxis();
    }

    @Override
    public void configureLeftAxis() {
        YAxis axisLeft = getAxisLeft();
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawTopYLabelEntry(false);
        axisLeft.setDrawLabels(false);
        axisLeft.setAxisMinimum(0f);
        // Fixed vertical range of 0 to 12 whatever the data holds; the axis itself draws no line,
        // grid or labels.
        axisLeft.setAxisMaximum(12f);

        super.configureLeftAxis();
    }

    @Override
    public void configureRightAxis() {
        YAxis axisRight = getAxisRight();
        axisRight.setDrawAxisLine(false);

        // The base method then enables the right axis and turns its labels and grid off, so
        // together with the axis line off here it draws none of the three.
        super.configureRightAxis();
    }

    @Override
    public void createXAxisRenderer() {
        // With no bar entries, createRenderer is skipped and a plain GridLineRenderer is used. The
        // cast needs the provider to be a SleepTimeline at run time.
        if (!dataProvider.getBarEntries().isEmpty()) {
            setXAxisRenderer(createRenderer((SleepTimeline)dataProvider));
        } else {
            setXAxisRenderer(new GridLineRenderer(getViewPortHandler(), xAxis, getTransformer(YAxis.AxisDependency.LEFT)));
        }
    }

    @Override
    public void buildData() {
        CombinedData data = new CombinedData();
        BarData sets = new BarData();

        // The chart always gets exactly one bar data set, the real one or the zero-height
        // placeholder, so it is never left without data.
        if (!dataProvider.getBarEntries().isEmpty()) {
            sets.addDataSet(barDataSet);
        } else {
            sets.addDataSet(emptyDataSet);
        }
        data.setData(sets);
        setData(data);
    }

    @Override
    public void replaceLineRenderers() {
        // Each replacement is done in place with set, which keeps the list size and so keeps the
        // cached count N valid. Every BarChartRenderer becomes a SleepBarRenderer sized by the
        // provider's item duration and styled from the loaded attributes, with this chart as its
        // value listener.
        List<DataRenderer> renderers = ((CombinedChartRenderer) getRenderer()).getSubRenderers();
        int N = renderers.size();
        for (int i = 0; i < N; i++) {
            final DataRenderer r = renderers.get(i);
            if (r instanceof BarChartRenderer) {
                final SleepBarRenderer renderer = new SleepBarRenderer(this, mAnimator, mViewPortHandler, dataProvider.getItemDuration());
                renderer.configureDashPaint(legendColor, legendSize, legendPadding, legendSpacing);
                renderer.setBarStyle(markerWidth, markerColor, labelSize, markerHighlightColor, strokeWidth, strokeColor, highlightColor2);
                renderers.set(i, renderer);
                renderer.setListener(this);
            }
        }
    }

    /**
     * Clears the selection on every SleepBarRenderer in the sub-renderer list.
     */
    public void disableChartDefaults() {
        List<DataRenderer> renderers = ((CombinedChartRenderer) getRenderer()).getSubRenderers();
        int N = renderers.size();
        for (int i = 0; i < N; i++) {
            DataRenderer r = renderers.get(i);
            if (r instanceof SleepBarRenderer) {
                ((SleepBarRenderer)r).clearSelection();
            }
        }
    }


    /**
     * Only the first SleepBarRenderer is asked. Returns its selected entry, or null when no such
     * renderer is installed.
     */
    public Entry getHighlightEntry() {
        List<DataRenderer> renderers = ((CombinedChartRenderer) getRenderer()).getSubRenderers();
        int N = renderers.size();
        for (int i = 0; i < N; i++) {
            DataRenderer r = renderers.get(i);
            if (r instanceof SleepBarRenderer) {
                return ((SleepBarRenderer)r).getSelectedEntry();
            }
        }
        return null;
    }

    /**
     * Null when nothing is selected or when the selected entry's data is not a SleepEvent.
     */
    public SleepEventType getHighlightEntryType() {
        final Entry entry = getHighlightEntry();
        if (entry != null) {
            Object data = entry.getData();
            if (data instanceof SleepEvent) {
                SleepEvent event = (SleepEvent) data;
                return event.getType();
            }
        }
        return null;
    }


    /**
     * Delegates to the first SleepBarRenderer's createEntry for this x and mode. Returns null if
     * no such renderer is installed, as is the case before replaceLineRenderers has run.
     */
    public Entry getEntryForPosition(float x, SleepBarRenderer.DisplayMode mode) {
        List<DataRenderer> renderers = ((CombinedChartRenderer) getRenderer()).getSubRenderers();
        int N = renderers.size();
        for (int i = 0; i < N; i++) {
            DataRenderer r = renderers.get(i);
            if (r instanceof SleepBarRenderer) {
                return ((SleepBarRenderer)r).createEntry(x, mode);
            }
        }
        return null;
    }


    // true when an event kind present in the data has a drawable to show it
    public boolean isExtrasShown() {
        // Checks run in order and stop at the first match. Auto tilt counts when either
        // outlineDrawable or shadowDrawable is set.
        if (dataProvider.isOffBed() && markerDrawable != null) {
            return true;
        }
        if (dataProvider.isSunrise() && negativeDrawable != null) {
            return true;
        }
        if (dataProvider.isSunset() && selectedDrawable != null) {
            return true;
        }
        if (dataProvider.isAlarm() && positiveDrawable != null) {
            return true;
        }
        if (dataProvider.isManualTilt() && stackedDrawable != null) {
            return true;
        }
        if (dataProvider.isAutoTilt() && (outlineDrawable != null || shadowDrawable != null)) {
            return true;
        }

        return false;
    }

    // true when the data holds brief awakes for the awakes row
    public boolean isAwakesShown() {
        return dataProvider.hasBriefAwakes();
    }

    /**
     * Only reports the provider's isBarEmpty result; it creates no renderers itself.
     */
    public boolean createYAxisRenderers() {
        return dataProvider.isBarEmpty();
    }



    /**
     * Adds a quarter of (contentBottom - contentTop) to offsetTop. For example, offsetTop = 100,
     * contentBottom = 500, contentTop = 100 gives 100 + 400 / 4 = 200.
     */
    public float getRestlessBottom() {
        return mViewPortHandler.offsetTop() + (mViewPortHandler.contentBottom() - mViewPortHandler.contentTop()) / 4f;
    }


    /**
     * Acts only when mAnimator is the PhaseAnimator from loadAttributes. Both axes animate for 625
     * ms with EaseOutQuart, and animateExtras is called with 625 and 350 and the same easing.
     */
    public void animateHighlight() {
        synchronized (lock) {
            if (mAnimator instanceof PhaseAnimator) {
                PhaseAnimator animator = (PhaseAnimator) this.mAnimator;
                animator.animateXY(625, 625, Easing.EaseOutQuart, Easing.EaseOutQuart);
                animator.animateExtras(625, 350, Easing.EaseOutQuart);
            }
        }
    }

    /**
     * Called back by the SleepBarRenderer installed in replaceLineRenderers. Forwards the value
     * unchanged, or drops it when no listener is set.
     */
    @Override
    public void onValue(float value) {
        if (highlightListener != null) {
            highlightListener.onValue(value);
        }
    }


    /**
     * Passing null removes the listener, so onValue drops later values.
     */
    public void setHighlightMidpointListener(ValueListener listener) {
        if (highlightListener != listener) {
            highlightListener = listener;
        }
    }

}
