/*
 * A banded line chart view whose y range, band entries, dates and timestamps come from an
 * AxisBounds source. setBandData copies those values and a first y range, marks the range for
 * recalculation and runs the parent's configure. onBeforeConfigure picks the real band entries, or
 * seven zero placeholders when none are usable. buildData then widens the range from the built set
 * and the viewport, and reconfigures the axes once for each new data if the range moved. Line
 * renderers are swapped for GappedLineRenderer instances whose values go to an optional midpoint
 * listener, and subclasses supply the x axis.
 */
package com.telnonex.chart.graphs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telnonex.chart.AxisScaling;
import com.telnonex.chart.ChartAttrs;
import com.telnonex.chart.ChartOptions;
import com.telnonex.chart.TimeLabelEntry;
import com.telnonex.chart.ValueListener;
import com.telnonex.chart.data.AxisBounds;
import com.telnonex.chart.data.LineEntryStatistics;
import com.telnonex.chart.data.SleepDataSet;
import com.telnonex.chart.renderer.GappedLineRenderer;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Utils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Banded extends Cartesian implements ValueListener {

    protected LocalDate endDate;
    protected LocalDate startDate;
    protected ArrayList<Long> dates;
    protected ArrayList<Long> timestamps;
    /**
     * Holds two values, y minimum then maximum; they set the left-axis bounds and feed the
     * subclasses' zone colouring.
     */
    protected float[] range;
    protected AxisBounds dataSource;
    private SleepDataSet bandSet;
    private LineEntryStatistics bandEntries;
    private float bandHeight;
    /**
     * True while placeholder entries are shown; buildData then turns highlighting off.
     */
    private boolean usingFakeData;
    /**
     * Set by setBandData and cleared by the first buildData that follows it.
     */
    private boolean needsRecalc = true;
    private ValueListener midpointListener;
    private float minValue;
    private float maxValue;

    public Banded(final Context context, final AttributeSet attrs) {
        super(context, attrs, true);
    }

    public Banded(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr, true);
    }

    @Override
    protected void loadAttributes(Context context, AttributeSet attrs) {
        super.loadAttributes(context, attrs);
        TypedArray r = context.obtainStyledAttributes(attrs, ChartAttrs.Styleable.Banded);
        // The styled pixel height is converted to dp before it is stored; it defaults to 0.
        bandHeight = Utils.convertPixelsToDp(r.getDimensionPixelSize(ChartAttrs.Styleable.Banded_bandHeight, 0));
        r.recycle();
    }

    /**
     * bounds must be non-null because its band entries are read at once; minValue and maxValue are
     * copied here so later axis setup uses this data's bounds.
     */
    public void setBandData(final AxisBounds bounds, final LocalDate start, final LocalDate end) {
        this.dataSource = bounds;
        bandEntries = bounds.getBandEntries();
        dates = bounds.getDates();
        timestamps = bounds.getTimestamps();

        startDate = start;
        endDate = end;

        minValue = dataSource.getMinValue();
        maxValue = dataSource.getMaxValue();

        // The range follows each new data, and buildData offsets it again once the set is built.
        range = AxisScaling.computeYRange(bounds, bandEntries);
        needsRecalc = true;
        super.configure();
    }

    @Override
    public void onBeforeConfigure() {
        // Empty band entries, or entries with no default ones, switch to placeholder data drawn in
        // colour 0, which is fully transparent on Android, so the axes still lay out without a
        // visible line.
        if (bandEntries.getEntries().isEmpty() || bandEntries.hasNoDefaultEntries()) {
            bandSet = new SleepDataSet(getFakeData().getEntries(), "");
            bandSet.setColor(0);
            usingFakeData = true;
        } else {
            bandSet = new SleepDataSet(bandEntries.getEntries(), "");
            usingFakeData = false;
        }

        bandSet.configure(bandHeight, xAxisColor, xAxisWidth, dataSource, usingFakeData, gridWidth/2f);
    }

    /**
     * Shared x-axis setup for subclasses: labels on both sides, first and last labels kept inside
     * the chart, and the axis starting at 0.
     */
    protected void configureXAxis(final ChartOptions iAxis) {
        iAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        iAxis.setAvoidFirstLastClipping(true);
        iAxis.setDrawAxisLine(true);
        iAxis.setAxisMinimum(0);
        iAxis.showLabels = true;
    }

    @Override
    public void configureRightAxis() {
        // The right axis draws only its line, framing the chart, with no labels or grid lines.
        final YAxis rightAxis = getAxisRight();
        rightAxis.setDrawAxisLine(true);
        rightAxis.setEnabled(true);
        rightAxis.setDrawTopYLabelEntry(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
        super.configureRightAxis();
    }

    @Override
    public void configureLeftAxis() {
        final TimeLabelEntry leftAxis = (TimeLabelEntry) getAxisLeft();
        leftAxis.setDrawTopYLabelEntry(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.highlighted = true;
        // range must already be set by setBandData; the data's own min and max are stored on the
        // axis separately from its displayed bounds.
        leftAxis.setAxisMinimum(range[0]);
        leftAxis.setAxisMaximum(range[1]);

        leftAxis.minValue = minValue;
        leftAxis.maxValue = maxValue;

        super.configureLeftAxis();
    }

    @Override
    public void buildData() {
        LineData lineSet = new LineData();
        lineSet.setHighlightEnabled(true);
        CombinedData chartData = new CombinedData();

        lineSet.addDataSet(bandSet);

        chartData.setData(lineSet);
        setData(chartData);
        if (usingFakeData) {
            // This must follow setData because getData returns the data just set; placeholder
            // points then cannot be selected.
            getData().setHighlightEnabled(false);
        }

        // the y range is recomputed once for each new data, after its set is built
        if (needsRecalc) {
            // The offset range needs the built set and the viewport, so it can only be computed
            // after setData. Both axes are reconfigured only if the range actually changed. The
            // flag is cleared either way, so this happens once per setBandData.
            final float [] newRange = AxisScaling.computeOffsetRange(range, mViewPortHandler, bandEntries, bandSet.getLineWidth(), dataSource);
            if (!Arrays.equals(range, newRange)) {
                range = newRange;
                configureXAxis();
                configureLeftAxis();
            }
            needsRecalc = false;
        }
    }

    @Override
    public void replaceLineRenderers() {
        List<DataRenderer> renderers = ((CombinedChartRenderer) getRenderer()).getSubRenderers();
        for (int i = 0, len = renderers.size(); i < len; i++) {
            DataRenderer theRenderer = renderers.get(i);
            if (theRenderer instanceof LineChartRenderer) {
                // Each line renderer becomes a GappedLineRenderer styled from the parent's legend
                // and offset fields, with this view as listener so its values reach onValue.
                GappedLineRenderer newRenderer = new GappedLineRenderer(this, mAnimator, mViewPortHandler);
                newRenderer.setBreakPaint(legendColor, legendSize, legendPadding, legendSpacing);
                newRenderer.setDashedPaint(offsetStart, offsetMiddle, offsetEnd);
                renderers.set(i, newRenderer);
                newRenderer.setListener(this);
            }
        }
    }

    @Override
    public void onValue(float value) {
        if(midpointListener != null) {
            midpointListener.onValue(value);
        }
    }

    /**
     * Seven points at x 1 through 7, all with y 0, used only as invisible placeholder data.
     */
    private LineEntryStatistics getFakeData() {
        LineEntryStatistics stats = new LineEntryStatistics();
        stats.addEntry(new Entry(1, 0));
        stats.addEntry(new Entry(2, 0));
        stats.addEntry(new Entry(3, 0));
        stats.addEntry(new Entry(4, 0));
        stats.addEntry(new Entry(5, 0));
        stats.addEntry(new Entry(6, 0));
        stats.addEntry(new Entry(7, 0));
        return stats;
    }

    public void setHighlightMidpointListener(final ValueListener listener) {
        // Reassigns only when the listener differs; passing null stops forwarding.
        if(this.midpointListener != listener) {
            this.midpointListener = listener;
        }
    }
}
