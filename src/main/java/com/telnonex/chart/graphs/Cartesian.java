/*
 * Base chart view for time-axis charts built on the library's CombinedChart. It swaps in its own
 * axis types and reads grid, axis, legend and line-style settings from XML attributes. It switches
 * off the library's default interaction and decorations, and lays the viewport out from fixed
 * pixel insets. Subclasses supply data through buildData, and configure drives setup in a fixed
 * order: pre-configure hook, x, left and right axis setup, renderer creation, data building, then
 * line renderer replacement. The remaining helpers turn timestamps and the configured minute
 * intervals into settings on grid and time-axis renderers.
 */
package com.telnonex.chart.graphs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import com.telnonex.chart.ChartAttrs;
import com.telnonex.chart.ChartOptions;
import com.telnonex.chart.TimeLabelEntry;
import com.telnonex.chart.data.entry.SleepTimeline;
import com.telnonex.chart.renderer.CustomYAxisRenderer;
import com.telnonex.chart.renderer.GridLineRenderer;
import com.telnonex.chart.renderer.LineRenderer;
import com.telnonex.chart.renderer.TimeAxisRenderer;
import com.telnonex.chart.sleep.DurationUnit;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class Cartesian extends CombinedChart {

    /**
     * Grid colour, width, dash and gap go to renderers through setGridStyle in drawRanges and
     * drawInterval; gridColor and gridWidth also style the x axis grid.
     */
    protected int gridColor;
    protected float gridWidth;

    protected float gridLineDash;
    protected float gridLineGap;

    public float offsetStart, offsetMiddle, offsetEnd;

    public int xAxisColor, xAxisLabelColor;
    public float xAxisWidth, xAxisLabelSize;
    /**
     * Viewport insets in pixels, applied by calculateOffsets instead of the library's own offset
     * computation; only the top one has a setter.
     */
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;

    // Left Axis
    public int yAxisLabelColor;
    private int yAxisLineColor;
    public float yAxisLabelSize;
    private float yAxisLineWidth;

    // Legend
    public int legendColor;
    public float legendSize, legendPadding, legendSpacing;

    public int highlightColor, valueColor, borderColor, gridMode, noDataColor, noDataStyle;

    /**
     * Primary, secondary and tertiary tick styles. Each interval is held in minutes, and the
     * helpers below scale it to seconds or milliseconds before handing it to a renderer.
     */
    public float primaryLineDash, primaryLineWidth;
    public int primaryLineColor, primaryInterval;
    public int secondaryLineColor, secondaryInterval;
    public float secondaryLineDash, secondaryLineWidth;
    public int tertiaryLineColor, tertiaryInterval;
    public float tertiaryLineDash, tertiaryLineWidth;

    /**
     * These paints only carry text size, colour and typeface from the text appearance attributes;
     * the axis setup methods copy those values onto the axes. Field initializers run before the
     * constructor body, so the paints already exist when loadAttributes fills them.
     */
    private final TextPaint xAxisTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint yAxisTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Replaces the base chart's x and left axis objects with ChartOptions and TimeLabelEntry
     * before reading attributes; the right axis keeps whatever instance the base constructor left.
     */
    public Cartesian(Context context, AttributeSet attrs) {
        super(context, attrs);

        mXAxis = new ChartOptions();
        mAxisLeft = new TimeLabelEntry();
        // loadAttributes is overridable and runs inside the constructor. A subclass override
        // therefore executes before that subclass's own field initializers; any subclass field
        // with an initializer is unset while it runs and is overwritten by that initializer
        // afterwards.
        loadAttributes(context, attrs);
    }

    // Adds support for right axis
    public Cartesian(Context context, AttributeSet attrs, boolean isDualSeries) {
        super(context, attrs);

        mXAxis = new ChartOptions();
        mAxisLeft = new TimeLabelEntry();

        // With isDualSeries false, the right axis stays the base instance; createYAxisRenderers
        // and configureRightAxis still operate on it.
        if (isDualSeries)
            mAxisRight = new TimeLabelEntry(YAxis.AxisDependency.RIGHT);

        loadAttributes(context, attrs);
    }

    // Adds support for right axis and option of passing default style definition for a chart from an XML in theme
    public Cartesian(Context context, AttributeSet attrs, int defStyle, boolean isDualSeries) {
        super(context, attrs, defStyle);

        mXAxis = new ChartOptions();
        mAxisLeft = new TimeLabelEntry();

        if (isDualSeries)
            mAxisRight = new TimeLabelEntry(YAxis.AxisDependency.RIGHT);

        loadAttributes(context, attrs);
    }

    public float getOffsetBottom() {
        return offsetBottom;
    }

    public float getOffsetLeft() {
        return offsetLeft;
    }

    public float getOffsetRight() {
        return offsetRight;
    }

    public float getOffsetTop() {
        return offsetTop;
    }

    /**
     * Takes effect only when calculateOffsets next runs, since that is where the insets reach the
     * viewport.
     */
    public void setOffsetTopPx(float offsetTopPx) {
        offsetTop = offsetTopPx;
    }

    /**
     * Reads every Cartesian attribute with 0 as the fallback, so an unset colour is fully
     * transparent and an unset size, interval, mode or offset is zero.
     */
    protected void loadAttributes(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, ChartAttrs.Attrs.Cartesian);

        int xAxisAttributes = a.getResourceId(ChartAttrs.Attrs.Cartesian_xAxisTextAppearance, 0);
        // getResourceId returns the fallback 0 when the attribute is missing, and the paint then
        // keeps its defaults. Otherwise the span copies the appearance's size, colour and typeface
        // into the paint.
        if (xAxisAttributes > 0) {
            new TextAppearanceSpan(context, xAxisAttributes).updateDrawState(xAxisTextPaint);
        }

        int yAxisAttributes = a.getResourceId(ChartAttrs.Attrs.Cartesian_yAxisTextAppearance, 0);
        if (yAxisAttributes > 0) {
            new TextAppearanceSpan(context, yAxisAttributes).updateDrawState(yAxisTextPaint);
        }

        xAxisLabelColor = a.getColor(ChartAttrs.Attrs.Cartesian_xAxisLabelColor, 0);
        // The two label sizes and the y axis line width are converted to dp; every other dimension
        // below stays in whole pixels as getDimensionPixelSize rounds it.
        xAxisLabelSize = Utils.convertPixelsToDp(a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_xAxisLabelSize, 0));
        yAxisLabelColor = a.getColor(ChartAttrs.Attrs.Cartesian_yAxisLabelColor, 0);
        yAxisLabelSize = Utils.convertPixelsToDp(a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_yAxisLabelSize, 0));

        // Grid
        gridColor = a.getColor(ChartAttrs.Attrs.Cartesian_gridColor, 0);
        gridWidth = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_gridWidth, 0);

        // Axis Lines Attributes
        yAxisLineColor = a.getColor(ChartAttrs.Attrs.Cartesian_yAxisLineColor, 0);
        yAxisLineWidth = Utils.convertPixelsToDp(a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_yAxisLineWidth, 0));

        // Legend
        legendColor = a.getColor(ChartAttrs.Attrs.Cartesian_legendColor, 0);
        legendSize = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_legendSize, 0);
        legendPadding = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_legendPadding, 0);
        legendSpacing = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_legendSpacing, 0);


        highlightColor = a.getColor(ChartAttrs.Attrs.Cartesian_highlightColor, 0);
        valueColor = a.getColor(ChartAttrs.Attrs.Cartesian_valueColor, 0);
        borderColor = a.getColor(ChartAttrs.Attrs.Cartesian_borderColor, 0);
        gridMode = a.getInt(ChartAttrs.Attrs.Cartesian_gridMode, 0);
        noDataColor = a.getColor(ChartAttrs.Attrs.Cartesian_noDataColor, 0);
        noDataStyle = a.getInt(ChartAttrs.Attrs.Cartesian_noDataStyle, 0);

        primaryInterval = a.getInt(ChartAttrs.Attrs.Cartesian_primaryInterval, 0);
        secondaryInterval = a.getInt(ChartAttrs.Attrs.Cartesian_secondaryInterval, 0);
        tertiaryInterval = a.getInt(ChartAttrs.Attrs.Cartesian_tertiaryInterval, 0);

        primaryLineColor = a.getColor(ChartAttrs.Attrs.Cartesian_primaryLineColor, 0);
        secondaryLineColor = a.getColor(ChartAttrs.Attrs.Cartesian_secondaryLineColor, 0);
        tertiaryLineColor = a.getColor(ChartAttrs.Attrs.Cartesian_tertiaryLineColor, 0);

        primaryLineWidth = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_primaryLineWidth, 0);
        secondaryLineWidth = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_secondaryLineWidth, 0);
        tertiaryLineWidth = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_tertiaryLineWidth, 0);

        primaryLineDash = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_primaryLineDash, 0);
        secondaryLineDash = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_secondaryLineDash, 0);
        tertiaryLineDash = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_tertiaryLineDash, 0);

        xAxisColor = a.getColor(ChartAttrs.Attrs.Cartesian_xAxisColor, 0);
        xAxisWidth = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_xAxisWidth, 0);

        gridLineDash = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_gridLineDash, 0);
        gridLineGap = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_gridLineGap, 0);

        offsetStart = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_offsetStart, 0);
        offsetMiddle = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_offsetMiddle, 0);
        offsetEnd = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_offsetEnd, 0);

        offsetTop = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_offsetTop, 0);
        offsetBottom = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_offsetBottom, 0);
        offsetLeft = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_offsetLeft, 0);
        offsetRight = a.getDimensionPixelSize(ChartAttrs.Attrs.Cartesian_offsetRight, 0);


        // Recycle only after the last read, because the TypedArray can't be used afterwards.
        a.recycle();

        disableChartDefaults();
    }

    public void disableChartDefaults() {
        Legend entries = getLegend();
        entries.setEnabled(false);

        setDrawGridBackground(false);
        setDrawBorders(false);

        // To disable pinch zoom
        this.setDragEnabled(false);
        this.setScaleEnabled(false);

        // disable doubletap zoom
        this.setDoubleTapToZoomEnabled(false);

        Description description = getDescription();
        description.setEnabled(false);

        // With an empty no-data text, a chart without data shows nothing instead of the library's
        // default message.
        setNoDataText("");
    }

    /**
     * Order matters here. onBeforeConfigure builds what the axis setup reads, and the x axis
     * bounds are set before createRenderers hands that axis to its renderer. replaceLineRenderers
     * must follow buildData, because setData on a CombinedChart rebuilds the sub-renderer list it
     * edits.
     */
    public void configure() {
        onBeforeConfigure();
		configureXAxis();
		configureLeftAxis();
		configureRightAxis();
		createRenderers();
        buildData();
        replaceLineRenderers();
    }

    /**
     * Text style comes from the x text paint, not from xAxisLabelColor or xAxisLabelSize.
     */
    public void configureXAxis() {
        XAxis xAxis = getXAxis();
        xAxis.setTextSize(xAxisTextPaint.getTextSize());
        xAxis.setTextColor(xAxisTextPaint.getColor());
        xAxis.setTypeface(xAxisTextPaint.getTypeface());
        xAxis.setAxisLineColor(xAxisColor);
        xAxis.setAxisLineWidth(xAxisWidth);
        xAxis.setGridColor(gridColor);
        xAxis.setGridLineWidth(gridWidth);
    }
	
	/**
	 * Runs after all three axis setups in configure, so new renderers see the final axis bounds
	 * and flags.
	 */
	protected void createRenderers() {
        createXAxisRenderer();
        createYAxisRenderers();
    }

	/**
	 * Subclasses override this to install their own x axis renderer; this one maps values through
	 * the left axis transformer.
	 */
	public void createXAxisRenderer() {
		XAxisRenderer xAxisRenderer = new XAxisRenderer(getViewPortHandler(), getXAxis(),
				getTransformer(YAxis.AxisDependency.LEFT));
		setXAxisRenderer(xAxisRenderer);
    }

	/**
	 * Rebinds both y axis renderers to the current axis objects, so they draw from the instances
	 * the constructors installed rather than any earlier ones.
	 */
	private void createYAxisRenderers() {
		CustomYAxisRenderer leftAxisRenderer = new CustomYAxisRenderer(getViewPortHandler(), getAxisLeft(), getTransformer(YAxis.AxisDependency.LEFT));
		setRendererLeftYAxis(leftAxisRenderer);

		CustomYAxisRenderer rightAxisRenderer = new CustomYAxisRenderer(getViewPortHandler(), getAxisRight(), getTransformer(YAxis.AxisDependency.RIGHT));
		setRendererRightYAxis(rightAxisRenderer);
    }

    public void configureLeftAxis() {
        YAxis leftAxis = getAxisLeft();

        leftAxis.setTextSize(yAxisTextPaint.getTextSize());
        leftAxis.setTextColor(yAxisTextPaint.getColor());
        leftAxis.setTypeface(yAxisTextPaint.getTypeface());
        leftAxis.setAxisLineColor(yAxisLabelColor);
        leftAxis.setAxisLineWidth(yAxisLabelSize);
        leftAxis.setGridColor(yAxisLineColor);
        leftAxis.setGridLineWidth(yAxisLineWidth);
    }

    /**
     * No text style is copied here, unlike the left axis, so right axis labels keep library
     * defaults.
     */
    public void configureRightAxis() {
        YAxis rightAxis = getAxisRight();

        rightAxis.setAxisLineColor(yAxisLabelColor);
        rightAxis.setAxisLineWidth(yAxisLabelSize);
        rightAxis.setGridColor(yAxisLineColor);
        rightAxis.setGridLineWidth(yAxisLineWidth);
    }

    /**
     * Empty hook that configure calls first; subclasses build the datasets here that their axis
     * setup reads.
     */
    public void onBeforeConfigure() { }

    /**
     * Runs after renderers are created; replaceLineRenderers then swaps the line sub-renderers
     * produced for the data set here.
     */
    public abstract void buildData();

    public void replaceLineRenderers() {
        /* Uses itemRenderers group to replace Line renderers with a custom one. */
        List<DataRenderer> itemRenderers = ((CombinedChartRenderer) getRenderer()).getSubRenderers();

        // Entries are only replaced in place with set, so the size read up front stays valid and
        // the order of sub-renderers is unchanged.
        int originalSize = itemRenderers.size();
        for (int i = 0; i < originalSize; i++) {
            DataRenderer renderer = itemRenderers.get(i);

            if (renderer instanceof LineChartRenderer)
                itemRenderers.set(i, new LineRenderer(this, mAnimator, mViewPortHandler));
        }
    }

    /**
     * Builds a grid renderer whose axis spans the given intervals laid end to end, with a gap of
     * broken units between neighbours. Times are divided by 1000 for seconds or 60000 for minutes,
     * truncating: 90000 ms becomes 1 minute.
     */
    public GridLineRenderer
    createRangeRenderer(ChartOptions options, ArrayList<Long> startTimes,
                        ArrayList<Long> endTimes, long broken, boolean useSeconds) {

        // With no start or no end times, the renderer gets the options unchanged: no axis bounds,
        // no grid flag, no line styles.
        if (startTimes.isEmpty() || endTimes.isEmpty())
            return new GridLineRenderer(getViewPortHandler(), options, getTransformer(YAxis.AxisDependency.LEFT));

        // Converts the timestamps to seconds or minutes
        long multiplier = useSeconds ? 1000 : 60 * 1000;
        long timelineLength = 0;

        ArrayList<Long> intervalStartTimes = new ArrayList<>();
        ArrayList<Long> intervalEndTimes = new ArrayList<>();

        // The axis runs from 0 to the summed length, while the interval lists keep the converted
        // absolute times for the renderer.
        options.setAxisMinimum(0.0F);

        // A single end time pairs with the first start time, even if more starts were passed.
        if (endTimes.size() == 1) {

            long startTime = startTimes.get(0) / multiplier;
            long endTime = endTimes.get(endTimes.size() - 1) / multiplier;

            intervalStartTimes.add(startTime);
            intervalEndTimes.add(endTime);
            timelineLength = endTime - startTime;

            options.setAxisMaximum(timelineLength);

        } else if (endTimes.size() == startTimes.size()) {

            for (int i = 0; i < startTimes.size(); i++) {

                long startTime = startTimes.get(i) / multiplier;
                long endTime = endTimes.get(i) / multiplier;
                intervalStartTimes.add(startTime);
                intervalEndTimes.add(endTime);

                timelineLength += endTime - startTime;

                if (i != startTimes.size() - 1)
                    timelineLength += broken;
            }

            options.setAxisMaximum(timelineLength);
        }

        // When the sizes differ and there are several end times, neither branch runs. The maximum
        // stays as it was and the interval lists stay empty, so drawRanges returns at once, though
        // the grid flag and line styles are still applied.
        options.showGrid = true;

        GridLineRenderer renderer = new GridLineRenderer(getViewPortHandler(), options, getTransformer(YAxis.AxisDependency.LEFT));
        drawRanges(renderer, intervalStartTimes, intervalEndTimes, broken, useSeconds);

        applyLineStyles(renderer, useSeconds);

        return renderer;
    }

    /**
     * Intervals are held in minutes; with useSeconds they are multiplied by 60, so a primary
     * interval of 15 becomes 900. Widths and dashes are the pixel values from attributes.
     */
    public void applyLineStyles(GridLineRenderer renderer, boolean useSeconds) {
        renderer.setPrimaryStyle(primaryLineColor, primaryLineWidth, primaryLineDash,
                useSeconds ? primaryInterval * 60 : primaryInterval);

        renderer.setSecondaryStyle(secondaryLineColor, secondaryLineWidth, secondaryLineDash,
                useSeconds ? secondaryInterval * 60 : secondaryInterval);

        renderer.setTertiaryStyle(tertiaryLineColor, tertiaryLineWidth, tertiaryLineDash,
                useSeconds ? tertiaryInterval * 60 : tertiaryInterval);
    }

    /**
     * Scales the minute intervals to the data's unit. MINUTES and any other unit keep 1, SECONDS
     * uses 60 and MILLISECONDS 60000, so 15 minutes becomes 15, 900 or 900000.
     */
    public void applyGranularityStyles(GridLineRenderer renderer, DurationUnit unit) {
        int interval = 1;

        switch (unit) {
            case SECONDS:
                interval = 60;
                break;
            case MILLISECONDS:
                interval = 60 * 1000;
        }

        renderer.setPrimaryStyle(primaryLineColor, primaryLineWidth, primaryLineDash,
                interval * primaryInterval);

        renderer.setSecondaryStyle(secondaryLineColor, secondaryLineWidth, secondaryLineDash,
                interval * secondaryInterval);

        renderer.setTertiaryStyle(tertiaryLineColor, tertiaryLineWidth, tertiaryLineDash,
                interval * tertiaryInterval);
    }

    /**
     * Passes the interval lists to the renderer unchanged, with the primary interval converted as
     * in applyLineStyles; a primary interval of 0 or less is passed as 0. Empty lists leave the
     * renderer untouched.
     */
    @Deprecated
    public void drawRanges(TimeAxisRenderer renderer, ArrayList<Long> startTimes,
                           ArrayList<Long> endTimes, long broken, boolean useSeconds) {

        if (startTimes.isEmpty() || endTimes.isEmpty())
            return;

        int interval = 0;

        if (primaryInterval > 0)
            interval = useSeconds ? primaryInterval * 60 : primaryInterval;

        renderer.setTimeline(startTimes, endTimes, broken, interval);
        renderer.setGridStyle(gridColor, gridWidth, gridLineDash, gridLineGap);
    }

    /**
     * Takes the primary interval in the timeline's own unit: 15 minutes gives 15, 900 or 900000.
     */
    public void drawInterval(TimeAxisRenderer renderer, SleepTimeline timeline) {

        if (timeline.getEndTime() == 0)
            return;

        int interval = 0;
        if (primaryInterval > 0) {

            switch (timeline.getTimeUnit()) {
                case MINUTES:
                    interval = primaryInterval;
                    break;
                case SECONDS:
                    interval = primaryInterval * 60;
                    break;
                case MILLISECONDS:
                    interval = primaryInterval * 60 * 1000;
                    break;

            }
        }

        // A non-positive primary interval, or a unit outside the three cases, leaves interval at
        // 0, so the renderer gets neither data nor grid style.
        if (interval == 0)
            return;

        renderer.setData(timeline, interval);
        renderer.setGridStyle(gridColor, gridWidth, gridLineDash, gridLineGap);
    }

    /**
     * Overrides the library's offset computation with the fixed pixel insets, so the content area
     * doesn't depend on axis label or legend size.
     */
    @Override
    public void calculateOffsets() {
        // Applies the configured offsets to the viewport
        mViewPortHandler.restrainViewPort(
                offsetLeft,
                offsetTop,
                offsetRight,
                offsetBottom
        );

        // Both matrices depend on the content rect, so they are rebuilt after restrainViewPort;
        // values would otherwise map through the old bounds.
        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }
}
