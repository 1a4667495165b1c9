/*
 * Line chart with optional upper and lower bands drawn from an EventEntryListWrapper.
 * setXAxisSettings keeps the wrapper and hands it to AnnotatedLine, then onBeforeConfigure adds a
 * snore-based upper data set and a disruption-based lower data set. configureLeftAxis sizes the
 * left axis from the wrapper's extremes plus the configured offsets, rounded out to multiples of
 * 20. buildData combines the inherited line values, whichever bands have data and the inherited
 * highlight bars. replaceLineRenderers swaps line renderers for RangeBarRenderer instances that
 * the band lookups query, and buildData and getLineRendererBeamAnnotated dereference beamXAxis
 * without a null check.
 */
package com.telnonex.chart.graphs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telnonex.chart.ChartAttrs;
import com.telnonex.chart.TimeLabelEntry;
import com.telnonex.chart.data.StageLineDataSet;
import com.telnonex.chart.data.entry.EventEntryListWrapper;
import com.telnonex.chart.data.entry.FlaggedSleepInterval;
import com.telnonex.chart.renderer.RangeBarRenderer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;

import java.util.List;

public class AnnotatedBeamLine extends AnnotatedLine {

    /**
     * Built in onBeforeConfigure only when their entry lists are non-empty; otherwise they keep
     * any earlier value or stay null.
     */
    private StageLineDataSet upperDataSet, lowerDataSet;

    private float upperWidth, lowerWidth;
    private int upperHighlightColor, lowerHighlightColor, upperColor, lowerColor, upperFillColor, lowerFillColor, upperShadowColor, lowerShadowColor;
    /**
     * Offsets in data units, read as floats. lineOffset is added above the maximum and lowerOffset
     * is subtracted below the minimum, both for the band data sets and for the left-axis range.
     */
    private float lineOffset, lowerOffset;
    private EventEntryListWrapper beamXAxis;

    public AnnotatedBeamLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnnotatedBeamLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void loadAttributes(Context context, AttributeSet attrs) {
        super.loadAttributes(context, attrs);

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, ChartAttrs.Attrs.annotatedBeamLine);
        upperWidth = attributeArray.getDimensionPixelSize(ChartAttrs.Attrs.upperLineWidth, 0);
        lineOffset = attributeArray.getFloat(ChartAttrs.Attrs.upperOffset, 0);

        upperColor = attributeArray.getColor(ChartAttrs.Attrs.upperColor, 0);
        upperFillColor = attributeArray.getColor(ChartAttrs.Attrs.upperFillColor, 0);
        upperHighlightColor = attributeArray.getColor(ChartAttrs.Attrs.upperHighlightColor, 0);
        upperShadowColor = attributeArray.getColor(ChartAttrs.Attrs.upperShadowColor, 0);

        lowerWidth = attributeArray.getDimensionPixelSize(ChartAttrs.Attrs.lowerLineWidth, 0);
        lowerOffset = attributeArray.getFloat(ChartAttrs.Attrs.lowerOffset, 0);
        lowerColor = attributeArray.getColor(ChartAttrs.Attrs.lowerColor, 0);
        lowerFillColor = attributeArray.getColor(ChartAttrs.Attrs.lowerFillColor, 0);
        lowerHighlightColor = attributeArray.getColor(ChartAttrs.Attrs.lowerHighlightColor, 0);
        lowerShadowColor = attributeArray.getColor(ChartAttrs.Attrs.lowerShadowColor, 0);
        attributeArray.recycle();
    }

    /**
     * The field is set before super.setDataSource, so this wrapper is already in place for
     * anything that call leads to.
     */
    public void setXAxisSettings(EventEntryListWrapper beamSettingsWrapper) {
        beamXAxis = beamSettingsWrapper;
        super.setDataSource(beamSettingsWrapper);
    }

    @Override
    public void onBeforeConfigure() {
        // Inherited setup runs first, then the upper and the lower band data sets are built.
        super.onBeforeConfigure();

        createYAxisRenderers();
        initLineRenderer();
    }

    private void createYAxisRenderers() {
        if (beamXAxis != null) {
            if (!beamXAxis.getSnoreEntries().isEmpty()) {
                upperDataSet = new StageLineDataSet(beamXAxis.getSnoreEntries(), "");
                // The cast to int truncates toward zero: a maximum of 47.6 plus an offset of 3
                // gives 50.6, passed as 50. The label size is converted from pixels to dp.
                float radius = beamXAxis.getMaxValue() + lineOffset;
                upperDataSet.configure(true, (int) radius, (int) com.github.mikephil.charting.utils.Utils.convertPixelsToDp(xAxisLabelSize), upperColor, upperWidth, upperHighlightColor, upperWidth, upperFillColor, upperShadowColor, upperColor, upperHighlightColor, beamXAxis);
            }
        }
    }


    private void initLineRenderer() {
        if (beamXAxis != null) {
            if (!beamXAxis.getDisruptedEntries().isEmpty()) {
                lowerDataSet = new StageLineDataSet(beamXAxis.getDisruptedEntries(), "");
                // Same arguments as the upper band, but with false first and with the minimum
                // minus lowerOffset truncated: a minimum of 12.5 with an offset of 2 gives 10.5,
                // passed as 10.
                lowerDataSet.configure(false, (int) (beamXAxis.getMinValue() - lowerOffset), (int) com.github.mikephil.charting.utils.Utils.convertPixelsToDp(xAxisLabelSize), lowerColor, lowerWidth, lowerHighlightColor, lowerWidth, lowerFillColor, lowerShadowColor, lowerColor, lowerHighlightColor, beamXAxis);
            }
        }
    }

    @Override
    public void configureLeftAxis() {
        TimeLabelEntry axisLeft = (TimeLabelEntry) getAxisLeft();
        axisLeft.setDrawTopYLabelEntry(false);
        axisLeft.setLabelCount(3, true);
        axisLeft.setValueFormatter(new IntegerAxisFormatter());
        axisLeft.setDrawLabels(true);
        axisLeft.setDrawAxisLine(true);
        axisLeft.setDrawGridLines(true);
        axisLeft.tripleZero = true;
        axisLeft.dashed = true;

        // With data, the maximum is pushed up to the next multiple of 20, adding a full 20 when it
        // already sits on one. A from of 50 gives 60 and 60 gives 80, while a from of 0 is treated
        // as 1, which gives 20.
        if ((beamXAxis != null) && !beamXAxis.isEmpty()) {
            float from = beamXAxis.getMaxValue() + lineOffset;
            if (from == 0) {
                from = 1;
            }
            axisLeft.setAxisMaximum((from + (20 - from % 20)));
            float to = beamXAxis.getMinValue() - lowerOffset;
            if (to == 0) {
                to = 1;
            }
            // For a positive value this drops to the multiple of 20 at or below it: 27 gives 20. A
            // to of 0 is treated as 1, which gives 0.
            axisLeft.setAxisMinimum((to - to % 20));
        } else {
            // Without a wrapper, or with an empty one, the axis is fixed to 0..40.
            axisLeft.setAxisMaximum(40f);
            axisLeft.setAxisMinimum(0f);
        }

        axisLeft.setLabelCount(3, true);

        createRenderers();

    }


    @Override
    public void buildData() {
        // The inherited lineValues set always comes first, and a band is added only when the
        // wrapper reports its entries present. The highlight bars go in a separate BarData inside
        // the same CombinedData.
        LineData beamData = new LineData();
        beamData.addDataSet(lineValues);

        if (!beamXAxis.isSnoreEmpty()) {
            beamData.addDataSet(upperDataSet);
        }

        if (!beamXAxis.isDisruptedEmpty()) {
            beamData.addDataSet(lowerDataSet);
        }

        CombinedData chartData = new CombinedData();
        chartData.setData(beamData);
        BarData highlightLines = new BarData();
        highlightLines.addDataSet(highlightSet);
        chartData.setData(highlightLines);
        setData(chartData);
    }

    @Override
    public void replaceLineRenderers() {
        List<DataRenderer> renderers = ((CombinedChartRenderer) getRenderer()).getSubRenderers();
        int N = renderers.size();
        for (int i = 0; i < N; i++) {
            final DataRenderer r = renderers.get(i);
            // Every LineChartRenderer is replaced in place by a new RangeBarRenderer with this
            // chart as listener, so the line data, bands included, is drawn by it.
            if (r instanceof LineChartRenderer) {
                final RangeBarRenderer renderer = getLineRendererBeamAnnotated();
                renderers.set(i, renderer);
                renderer.setListener(this);
            }
        }
    }



    private RangeBarRenderer getLineRendererBeamAnnotated() {
        // Item duration comes from the wrapper. The band style uses the inherited legend values
        // and the marker style uses the inherited start, middle and end offsets.
        final RangeBarRenderer renderer = new RangeBarRenderer(this, mAnimator, mViewPortHandler, beamXAxis.getItemDuration());
        renderer.setBandStyle(legendColor, legendSize, legendPadding, legendSpacing);
        renderer.setMarkerStyle(offsetStart, offsetMiddle, offsetEnd);
        return renderer;
    }



    /**
     * Asks only the first RangeBarRenderer, through findRangeAtHigh at x, and returns null when
     * none is installed.
     */
    public FlaggedSleepInterval getLowerBeamAt(float x) {
        List<DataRenderer> renderers = ((CombinedChartRenderer)getRenderer()).getSubRenderers();
        final int N = renderers.size();
        for (int i = 0; i < N; i++) {
            DataRenderer r = renderers.get(i);
            if (r instanceof RangeBarRenderer) {
                return ((RangeBarRenderer)r).findRangeAtHigh(x);
            }
        }
        return null;
    }

    /**
     * Works like getLowerBeamAt, but goes through findRangeAtLow.
     */
    public FlaggedSleepInterval getUpperBeamAt(float x) {
        List<DataRenderer> renderers = ((CombinedChartRenderer)getRenderer()).getSubRenderers();
        final int N = renderers.size();
        for (int i = 0; i < N; i++) {
            DataRenderer r = renderers.get(i);
            if (r instanceof RangeBarRenderer) {
                return ((RangeBarRenderer)r).findRangeAtLow(x);
            }
        }
        return null;
    }
}
