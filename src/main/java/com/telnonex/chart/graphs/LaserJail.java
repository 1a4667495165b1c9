/*
 * Chart view that shows a top and a bottom series as icon labels, plus optional bands, over a span
 * of days. The days run along the left axis and the value range along the x axis. setSeries stores
 * every input, works out which bands exist, and runs the inherited configure sequence. The
 * overrides then build the datasets, fix the x bounds from the sets' statistics clamped to pixel
 * limits, build one label per day slot, and install a LimitLineRenderer and a
 * DecoratedLineRenderer. A selected entry is mapped back to its day label through its y value.
 */
package com.telnonex.chart.graphs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Toast;

import com.telnonex.chart.ChartAttrs;
import com.telnonex.chart.ChartOptions;
import com.telnonex.chart.TimeLabelEntry;
import com.telnonex.chart.data.DrawableDataSet;
import com.telnonex.chart.data.EntryStatistics;
import com.telnonex.chart.data.LabeledDataSet;
import com.telnonex.chart.renderer.DecoratedLineRenderer;
import com.telnonex.chart.renderer.LimitLineRenderer;
import com.telnonex.chart.sleep.ChartPeriod;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class LaserJail extends Cartesian implements OnChartValueSelectedListener {

    /**
     * topDataSet and bottomDataSet feed the bands; topSet and bottomSet feed the icon labels, the
     * x bounds and the markers.
     */
    private EntryStatistics topDataSet, bottomDataSet, topSet, bottomSet;

    private ChartOptions dateXAxis;
    private ChartPeriod displayPeriod;

    private DrawableDataSet topIconLabel, bottomIconLabel;
    private LabeledDataSet leftBand, rightBand;

    private LocalDate startDate, endDate;
    private ArrayList<String> bottomLabels, axisLabels;

    /**
     * hasLeftSeries follows topDataSet and hasRightSeries follows bottomDataSet; each decides
     * whether its band joins the data and the x bound search.
     */
    private boolean hasLeftSeries, hasRightSeries, showTodayLabel;
    /**
     * minPixels is the floor and maxPixels the ceiling for the x axis bounds in configureXAxis.
     */
    private int minPixels, maxPixels, topIconResId, bottomIconResId, topBandTextColor, bottomBandTextColor;
    private int topBandColor, bottomBandColor, iconWidth, iconHeight, topDateColor, bottomDateColor, labelColor, dividerColor;
    private float labelOffset, bandTopPadding, bandBottomPadding, labelSize;

    private String  bottomLabel, topLabel, todayLabel;
    private Drawable topIcon, bottomIcon;

    /**
     * Both formatters use the default locale, so weekday names, and their first letters, follow
     * the device language.
     */
    private DateTimeFormatter dayOfWeekFormat = DateTimeFormatter.ofPattern("EEE");
    private DateTimeFormatter dayOfMonthFormat = DateTimeFormatter.ofPattern("d");

    int weekendTextColor, todayTextColor;
    private int iconPadding;

    public LaserJail(Context context, AttributeSet attrs) { super(context, attrs); }

    public LaserJail(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle, false); }

    /**
     * Runs from the base constructor after the Cartesian attributes are read. The fields it sets
     * have no initializers, so their values survive the rest of construction.
     */
    @Override
    protected void loadAttributes(Context context, AttributeSet attrs) {
        super.loadAttributes(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, ChartAttrs.Attrs.LaserJail);

        topIconResId = a.getResourceId(ChartAttrs.Attrs.LaserJail_topIconResId, 0);
        bottomIconResId = a.getResourceId(ChartAttrs.Attrs.LaserJail_bottomIconResId, 0);
        labelColor = a.getColor(ChartAttrs.Attrs.LaserJail_labelColor, 0);
        // labelSize is kept in dp and converted back to pixels in createXAxisRenderer.
        labelSize = Utils.convertPixelsToDp(a.getDimensionPixelSize(ChartAttrs.Attrs.LaserJail_labelSize, 0));
        dividerColor = a.getColor(ChartAttrs.Attrs.LaserJail_dividerColor, 0);
        topBandColor = a.getColor(ChartAttrs.Attrs.LaserJail_topBandColor, 0);
        topBandTextColor = a.getColor(ChartAttrs.Attrs.LaserJail_topBandTextColor, 0);
        bottomBandColor = a.getColor(ChartAttrs.Attrs.LaserJail_bottomBandColor, 0);
        bottomBandTextColor = a.getColor(ChartAttrs.Attrs.LaserJail_bottomBandTextColor, 0);
        topDateColor = a.getColor(ChartAttrs.Attrs.LaserJail_topDateColor, 0);
        bottomDateColor = a.getColor(ChartAttrs.Attrs.LaserJail_bottomDateColor, 0);
        topIcon = a.getDrawable(ChartAttrs.Attrs.LaserJail_topIcon);
        bottomIcon = a.getDrawable(ChartAttrs.Attrs.LaserJail_bottomIcon);
        // iconPadding is read as a plain integer, not a dimension, and is subtracted from or added
        // to the x bounds as is.
        iconPadding = a.getInt(ChartAttrs.Attrs.LaserJail_iconPadding, 0);
        labelOffset = a.getDimensionPixelOffset(ChartAttrs.Attrs.LaserJail_labelOffset, 0);
        bandTopPadding = a.getDimensionPixelSize(ChartAttrs.Attrs.LaserJail_bandTopPadding, 0);
        bandBottomPadding = a.getDimensionPixelSize(ChartAttrs.Attrs.LaserJail_bandBottomPadding, 0);
        iconWidth = a.getDimensionPixelSize(ChartAttrs.Attrs.LaserJail_iconWidth, 0);
        iconHeight = a.getDimensionPixelSize(ChartAttrs.Attrs.LaserJail_iconHeight, 0);
        weekendTextColor = a.getColor(ChartAttrs.Attrs.LaserJail_weekendTextColor, 0);
        todayTextColor = a.getColor(ChartAttrs.Attrs.LaserJail_todayTextColor, 0);

        a.recycle();
    }

    /**
     * All four sets and both dates are dereferenced during configure. labels, when non-null, needs
     * at least two entries, since createXAxisRenderer reads indexes 0 and 1. Each call reruns the
     * whole configure sequence with the new values.
     */
    public void setSeries(
            EntryStatistics  topDataSet,
            EntryStatistics  bottomDataSet,
            EntryStatistics  topEntries,
            EntryStatistics  bottomEntries,
            LocalDate viewStartDate,
            LocalDate viewEndDate,
            ChartPeriod period,
            ArrayList<String> labels,
            int minHeight,
            int maxHeight,
            String topLabel,
            String bottomLabel,
            boolean showTodayLabel,
            String todayLabel
    ) {
        this.topDataSet = topDataSet;
        this.bottomDataSet = bottomDataSet;
        topSet = topEntries;
        bottomSet = bottomEntries;
        startDate = viewStartDate;
        endDate = viewEndDate;
        displayPeriod = period;
        bottomLabels = labels;
        minPixels = minHeight;
        maxPixels = maxHeight;
        this.topLabel = topLabel;
        this.bottomLabel = bottomLabel;
        this.showTodayLabel = showTodayLabel;
        this.todayLabel = todayLabel;

        // A band is used only for a non-empty set; the icon label sets are always added.
        hasRightSeries = !bottomDataSet.isEmpty();
        hasLeftSeries = !topDataSet.isEmpty();

        super.configure();
    }

    @Override
    public void onBeforeConfigure() {
        // The top entries are paired with the bottom icon and label, and the bottom entries with
        // the top ones. The bands must exist before configureXAxis, which reads their y extremes.
        topIconLabel = createIconLabel(topSet, bottomIcon, bottomLabel);
        bottomIconLabel = createIconLabel(bottomSet, topIcon, topLabel);
        leftBand = createBand(topDataSet, true);
        rightBand = createBand(bottomDataSet, false);
    }

    private DrawableDataSet createIconLabel(EntryStatistics dataSet, Drawable icon, String label) {
        DrawableDataSet drawableSet = new DrawableDataSet(dataSet.getEntries(), "");

        drawableSet.configure(
                labelColor,
                labelSize,
                iconWidth,
                iconHeight,
                icon,
                label
        );

        return drawableSet;
    }

    /**
     * isAbove selects the top band's colours. The today label is attached only for a DAY period
     * with showTodayLabel set.
     */
    private LabeledDataSet createBand(EntryStatistics dataSet, boolean isAbove) {
        LabeledDataSet labeledDataSet = new LabeledDataSet(dataSet.getEntries(), "");

        labeledDataSet.configure(
                bandBottomPadding,
                selectTopColor(isAbove),
                bandTopPadding,
                selectBottomColor(isAbove),
                selectTextColor(isAbove)
        );

        if (displayPeriod == ChartPeriod.DAY && showTodayLabel == true)
            labeledDataSet.setLabel(selectDateColor(isAbove), todayLabel);

        return labeledDataSet;
    }

    @Override
    public void configureXAxis() {
        // The cast holds because the constructors install ChartOptions as the x axis.
        // createXAxisRenderer later reads dateXAxis and its bounds, so this must run first.
        dateXAxis = (ChartOptions) getXAxis();
        dateXAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        dateXAxis.setAvoidFirstLastClipping(true);
        dateXAxis.setDrawLabels(false);
        dateXAxis.setDrawAxisLine(true);
        dateXAxis.setDrawGridLines(true);
        dateXAxis.setAvoidFirstLastClipping(true);
        dateXAxis.showGrid = true;
        dateXAxis.showValues = !topSet.isEmpty() && !bottomLabels.isEmpty();

        // The lower bound starts at the top set's minimum, less its line index and the icon
        // padding. It then drops to any present band's getYMin() value that is smaller. Example: minimum
        // 10, line index 2 and padding 3 give 5.
        float minX = topSet.getMinY() - topSet.getMaxLineIndex() - iconPadding;

        if (hasRightSeries && hasLeftSeries) {

            float dataMinLabelsX = Math.min(rightBand.getYMin(), leftBand.getYMin());

            if (dataMinLabelsX < minX)
                minX = dataMinLabelsX;

        } else if (hasRightSeries) {

            float dataMinY = rightBand.getYMin();
            if (dataMinY < minX)
                minX = dataMinY;

        } else if (hasLeftSeries) {

            float dataMinY = leftBand.getYMin();
            if (dataMinY < minX)
                minX = dataMinY;
        }

        // minPixels acts as a floor: a computed minimum of 5 with minPixels 8 becomes 8.
        if (minPixels > minX)
            minX = minPixels;

        // Mirrors the lower bound: the bottom set's maximum plus its line index and the padding,
        // raised to any larger band getYMax() value.
        float maxX = bottomSet.getMaxY() + bottomSet.getMaxLineIndex() + iconPadding;

        if (hasRightSeries && hasLeftSeries) {

            float dataMaxLabelsX = Math.max(rightBand.getYMax(), leftBand.getYMax());
            if (dataMaxLabelsX > maxX)
                maxX = dataMaxLabelsX;

        } else if (hasLeftSeries) {

            float dataMaxLabelsX = leftBand.getYMax();
            if (dataMaxLabelsX > maxX)
                maxX = dataMaxLabelsX;

        } else if (hasRightSeries) {

            float dataMaxLabelsX = rightBand.getYMax();
            if (dataMaxLabelsX > maxX)
                maxX = dataMaxLabelsX;
        }

        // maxPixels acts as a ceiling. Example: bottom maximum 40, line index 1 and padding 3 give
        // 44; a band maximum of 50 raises it to 50; maxPixels 48 brings it back to 48.
        if (maxX > maxPixels)
            maxX = maxPixels;

        dateXAxis.setAxisMinimum(minX);
        dateXAxis.setAxisMaximum(maxX);

        // Base styling runs last on the same axis object, after the bounds and flags above.
        super.configureXAxis();
    }

    @Override
    public void configureLeftAxis() {
        TimeLabelEntry leftAxis = (TimeLabelEntry) getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.dashed = true;
        leftAxis.setDrawTopYLabelEntry(false);
        leftAxis.setAxisMinimum(0.0F);
        leftAxis.filled = displayPeriod == ChartPeriod.MONTH;
        leftAxis.setGranularity(1.0F);

        // dayCount is the number of days from startDate up to but not including endDate. Exactly 7
        // gives weekday names with one label per day; any other count gives day-of-month numbers
        // with half as many labels.
        int dayCount = (int) (endDate.toEpochDay() - startDate.toEpochDay());
        DateTimeFormatter formatter;

        if (dayCount == 7) {
            leftAxis.setLabelCount(dayCount);
            formatter = dayOfWeekFormat;
        } else {
            leftAxis.setLabelCount(dayCount / 2);
            formatter = dayOfMonthFormat;
        }

        // Two leading blanks put the first day at index 2, and each day adds a label and a blank,
        // so day i sits at 2 + 2i.
        axisLabels = new ArrayList<>(dayCount);
        axisLabels.add(" ");
        axisLabels.add(" ");

        // The loop stops before endDate minus one, which is labelled after it, so endDate itself
        // gets no label. Example: Monday to the next Monday gives 2 blanks, six day/blank pairs,
        // then Sunday and a blank, 16 entries. With fewer than 2 days the loop body never runs.
        for (LocalDate date = startDate; date.isBefore(endDate.minusDays(1)); date = date.plusDays(1)) {
            String dayLabel = date.format(formatter);

            // Outside MONTH a weekday name keeps only its first character, uppercased. "Mon"
            // becomes "M", and a day number such as "15" stays whole.
            if (displayPeriod != ChartPeriod.MONTH && formatter == dayOfWeekFormat)
                axisLabels.add(dayLabel.substring(0, 1).toUpperCase());
            else
                axisLabels.add(dayLabel);

            axisLabels.add(" ");
        }

        String dayLabel = endDate.minusDays(1).format(formatter);

        if (displayPeriod != ChartPeriod.MONTH && formatter == dayOfWeekFormat)
            axisLabels.add(dayLabel.substring(0, 1).toUpperCase());
        else
            axisLabels.add(dayLabel);

        axisLabels.add(" ");

        // The maximum equals the list size, so the index formatter has a label for every slot up
        // to the trailing blank.
        leftAxis.setAxisMaximum((float) axisLabels.size());
        leftAxis.setValueFormatter(new IndexAxisValueFormatter(axisLabels));

        super.configureLeftAxis();
    }

    @Override
    public void configureRightAxis() {
        // The right axis draws only its line, with labels and grid off; the base call styles that
        // line.
        YAxis rightAxis = getAxisRight();
        rightAxis.setDrawAxisLine(true);
        rightAxis.setEnabled(true);
        rightAxis.setDrawTopYLabelEntry(false);

        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);

        super.configureRightAxis();
    }

    @Override
    public void createXAxisRenderer() {
        // A single range spans the axis minimum to maximum, truncated to whole numbers (4.7
        // becomes 4). It is passed with no scaling and no gap, since useSeconds is false and
        // broken is 0.
        LimitLineRenderer xAxisRenderer = new LimitLineRenderer(getViewPortHandler(), dateXAxis,
                getTransformer(YAxis.AxisDependency.LEFT));

        ArrayList<Long> startTimes = new ArrayList<>(1);
        ArrayList<Long> endTimes = new ArrayList<>(1);

        startTimes.add((long)dateXAxis.getAxisMinimum());
        endTimes.add((long)dateXAxis.getAxisMaximum());

        applyLineStyles(xAxisRenderer,false);
        drawRanges(xAxisRenderer, startTimes, endTimes, 0, false);
        // labelSize was stored in dp, so it is converted back to pixels for the renderer.
        xAxisRenderer.setLineStyle(labelColor, Utils.convertDpToPixel(labelSize));

        float topValue = 0, bottomValue = 0;

        // Each marker sits at the x of the last entry in its set, or at 0 when the set is empty;
        // the first label goes with the top set, the second with the bottom.
        if (!topSet.isEmpty())
            topValue = topSet.getEntries().get(topSet.getEntries().size() -1).getX();

        if (!bottomSet.isEmpty())
            bottomValue = bottomSet.getEntries().get(bottomSet.getEntries().size() -1).getX();

        if (bottomLabels != null)
            xAxisRenderer.setMarkers(bottomLabels.get(0), topValue, bottomLabels.get(1), bottomValue, labelOffset);

        setXAxisRenderer(xAxisRenderer);
    }

    @Override
    public void buildData() {
        // Every dataset shares one LineData, so the line sub-renderer swapped in by
        // replaceLineRenderers draws icons and bands alike.
        CombinedData allData = new CombinedData();
        LineData drawableDataSet = new LineData();

        drawableDataSet.addDataSet(topIconLabel);
        drawableDataSet.addDataSet(bottomIconLabel);

        if (hasLeftSeries)
            drawableDataSet.addDataSet(leftBand);

        if (hasRightSeries)
            drawableDataSet.addDataSet(rightBand);

        allData.setData(drawableDataSet);

        setData(allData);
    }

    /**
     * Unlike the base version, each line sub-renderer becomes a DecoratedLineRenderer. It gets a
     * dashed style from labelColor and the grid width, dash and gap, plus the divider fill, and
     * takes its text appearances from the ids read as topIconResId and bottomIconResId.
     */
    @Override
    public void replaceLineRenderers() {
        /* Uses itemRenderers group to replace Line renderers with a custom one. */
        List<DataRenderer> itemRenderers = ((CombinedChartRenderer) getRenderer()).getSubRenderers();

        int originalSize = itemRenderers.size();
        for (int i = 0; i < originalSize; i++) {
            DataRenderer renderer = itemRenderers.get(i);

            if (renderer instanceof LineChartRenderer) {
                DecoratedLineRenderer lineRenderer = new DecoratedLineRenderer(this, mAnimator, mViewPortHandler);

                lineRenderer.setDashedLineStyle(labelColor, gridWidth, gridLineDash, gridLineGap);
                lineRenderer.setFillColor(dividerColor);
                lineRenderer.setLabelTextAppearance(topIconResId, getContext());
                lineRenderer.setValueTextAppearance(bottomIconResId, getContext());

                itemRenderers.set(i, lineRenderer);
            }
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        // The entry's y is truncated to an index into axisLabels: 4.6 gives 4, the second day
        // slot. Indexes 0, 1 and any odd index land on blank labels.
        int dayIndex = (int)e.getY();
        if (dayIndex < axisLabels.size()) {
            String dayLabel = axisLabels.get(dayIndex);
            Toast.makeText(getContext(), "Day touched is " + dayLabel, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNothingSelected() {}

    /**
     * Band colours for the above or below band. selectBottomColor returns the band text colour and
     * selectTextColor the date colour, matching their order in LabeledDataSet.configure.
     */
    private int selectTopColor(boolean isAbove) {
        return isAbove ? topBandColor : bottomBandColor;
    }

    private int selectBottomColor(boolean isAbove) {
        return isAbove ? topBandTextColor : bottomBandTextColor;
    }

    /**
     * The today label uses todayTextColor on the top band and weekendTextColor on the bottom band.
     */
    private int selectDateColor(boolean isAbove) {
        return isAbove ? todayTextColor : weekendTextColor;
    }

    private int selectTextColor(boolean isAbove) {
        return isAbove ? topDateColor : bottomDateColor;
    }
}
