package com.telnonex.chart.renderer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.telnonex.chart.animation.PhaseAnimator;
import com.telnonex.chart.data.StageDrawableDataSet;
import com.telnonex.chart.data.entry.SleepEvent;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.chart.data.entry.SleepInterval;
import com.telnonex.chart.data.entry.SleepStageChart;
import com.telnonex.chart.sleep.SleepEntryFinder;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * A renderer for the MPAndroidChart library that draws bar charts
 * for sleep data.
 *
 * The sleep chart needs control over how it fills in the bars, so this renderer
 * combines neighbouring bars of the same sleep stage and draws hatch patterns,
 * event icons and highlights on top of them.
 */
public class SleepBarRenderer extends BaseRenderer {
    /**
     * ICON_SCALE and EVENT_HEIGHT_RATIO are used only together, in getLabelY, as a combined factor
     * of 0.104.
     */
    private final static double ICON_SCALE = 0.52;
    private final static double EVENT_HEIGHT_RATIO = 0.2;

    /**
     * Chooses which SleepEntryFinder lookup createEntry runs.
     */
    public enum DisplayMode {
        EXTRAS,
        AWAKES,
        NORMAL,
    }

    private Paint linePaint;
    /**
     * Used as the stroke width of the dashed OFF_BED hatch.
     */
    private float segmentWidth;
    private int hatchColor;
    private float hatchSpacing;
    private int hatchAlpha;
    private float hatchStrokeWidth;
    private int extraAlpha;
    private int markerAlpha;

    /**
     * Set from a primitive in the constructor, so it is never null here. It is passed to
     * SleepEntryFinder.findEntry.
     */
    private Long sleepDate;

    private Paint dashPaint;            // for the dashed vertical lines around BBR intervals

    /**
     * Set only by createEntry and cleared by clearSelection. The highlight and icon passes read it
     * on every draw.
     */
    private Entry selectedEntry;        // the currently selected entry

    /**
     * Constructor. Initializes the renderer.
     */
    public SleepBarRenderer(com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider chart, ChartAnimator animator,
                            com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler, long sleepDate) {
        super(chart, animator, viewPortHandler);
        this.sleepDate = sleepDate;
        // dashPaint has no dash pattern until configureDashPaint is called.
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Sets the dash paint style.
     */
    public void configureDashPaint(int color, float strokeWidth, float lineLength, float gapLength) {
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(color);
        dashPaint.setStrokeWidth(strokeWidth);
        // The intervals alternate between on and off lengths. Phase 0 starts each path with a full
        // dash.
        dashPaint.setPathEffect(
                new DashPathEffect(
                        new float[]{ lineLength, gapLength },
                        0
                )
        );
    }

    public void setBarStyle(float lineWidth, int hatchColor, float hatchSpacing, int hatchAlpha,
                            float hatchStrokeWidth, int extraAlpha, int markerAlpha) {
        linePaint.setStyle(Paint.Style.STROKE);
        this.segmentWidth = lineWidth;
        this.hatchColor = hatchColor;
        this.hatchSpacing = hatchSpacing;
        this.hatchAlpha = hatchAlpha;
        this.hatchStrokeWidth = hatchStrokeWidth;
        this.extraAlpha = extraAlpha;
        this.markerAlpha = markerAlpha;
    }

    /**
     * Draws the bars of a sleep stage data set.
     */
    @Override
    protected void drawDataSet(Canvas c, com.github.mikephil.charting.interfaces.datasets.IBarDataSet dataSet, int index) {
        initBuffers();

        // only respond to our sleep stage drawable data set
        if (dataSet instanceof StageDrawableDataSet) {
            StageDrawableDataSet stageDataSet = (StageDrawableDataSet)dataSet;
            // Data sets for which f() is true are not drawn.
            if (!stageDataSet.isStacked()) {
                drawBars(c, stageDataSet, index);
            }
        }
    }

    /**
     * Handles drawing bars for the DataSet.
     *
     * The magic here is in the buffer loop that decides which bars to combine based on
     * the data type that the bars represent. Neighbouring bars of the same sleep stage
     * are drawn as one layer.
     */
    private void drawBars(Canvas c, StageDrawableDataSet dataSet, int dataSetIndex) {
        // first perform the bar setup
        com.github.mikephil.charting.utils.Transformer trans = this.mChart.getTransformer(dataSet.getAxisDependency());

        mShadowPaint.setColor(dataSet.getBarShadowColor());
        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(com.github.mikephil.charting.utils.Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

        // Only a positive dataSet.getBarBorderWidth() turns on the border. Zero or negative skips the extra
        // drawRect in every segment.
        final boolean drawBorder = dataSet.getBarBorderWidth() > 0f;

        // initialize the buffer
        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        com.github.mikephil.charting.buffer.BarBuffer buffer = mBarBuffers[dataSetIndex];
        buffer.setPhases(phaseX, phaseY);
        buffer.setBarWidth(this.mChart.getBarData().getBarWidth());
        buffer.setDataSet(dataSetIndex);
        buffer.setInverted(this.mChart.isInverted(dataSet.getAxisDependency()));
        buffer.feed(dataSet);

        trans.pointValuesToPixel(buffer.buffer);

        // Fewer than four floats is not even one whole bar, and the loop reads up to four floats
        // past bufferIndex.
        if (buffer.buffer.length < 4) {
            return;
        }

        /*
         * Instead of drawing bar by bar, draw layers of bars combined appropriately.
         */
        // increment is 4 due to the return type of BarBuffers:
        //  a 4 element array containing left x, top y, right x, bottom y
        int bufferIndex = 0, maxBufferIndex = buffer.size();
        int dataSetOffset = 0;

        // initialize the final position of the bar layer currently being built
        // initialize the left position of the most recent layer of bar pieces being added
        float finalBarLayerLeftPos = -1;
        float mostRecentBarLayerLeftPos = -1;

        // this "newLayer" flag signals that the previous layer ended and we want to start fresh.
        boolean newLayer = true;

        BarEntry mostRecentBarEntry = dataSet.getEntryForIndex(dataSetOffset);
        Object data;

        // Each bar takes four buffer floats, so bufferIndex steps by 4 and bufferIndex >> 2 is the
        // entry index. At bufferIndex 8 the current bar is entry 2 and the peeked bar is entry 3.
        while (bufferIndex < maxBufferIndex) {
            // only place bars and thereby render data in views that are 'visible'
            if (mViewPortHandler.isInBoundsLeft(buffer.buffer[bufferIndex + 2])) {
                if (newLayer){
                    // capture the start of a new bar layer being built
                    if (mostRecentBarLayerLeftPos == -1) {
                        // -1 means no left edge has been captured yet. The first visible bar takes
                        // its left edge from the buffer. Every later layer starts where the
                        // previous piece ended.
                        mostRecentBarLayerLeftPos = buffer.buffer[bufferIndex];
                    }
                    finalBarLayerLeftPos = mostRecentBarLayerLeftPos;
                    newLayer = false;
                }

                // these bounds represent the current 'piece' of bar we are building up within a
                // layer.
                float currentLayerTop = buffer.buffer[bufferIndex + 1];
                // A piece reaches to the left edge of the next bar, not to its own right edge, so
                // merged pieces touch with no gaps. Only the last bar takes its right edge from
                // mViewPortHandler.contentRight().
                float currentLayerRight = (bufferIndex + 4) < maxBufferIndex ? buffer.buffer[bufferIndex + 4] : mViewPortHandler.contentRight();
                // the right side of this piece is where the next layer starts
                mostRecentBarLayerLeftPos = currentLayerRight;
                float currentLayerBottom = buffer.buffer[bufferIndex + 3];

                // This branch always ends the loop. The last bar, or the first bar that fails r.h,
                // is drawn together with the pending layer, and no later bar is examined.
                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[bufferIndex]) ||
                        (bufferIndex + 4) >= maxBufferIndex) {
                    // we dropped off the right side of the visible area so we can bail if
                    // we wanted to but we at least have to draw out the current bar layer before we do
                    currentLayerTop = snapToTop(currentLayerTop);

                    if (mViewPortHandler.isInBoundsLeft(finalBarLayerLeftPos) &&
                            mViewPortHandler.isInBoundsBottom(currentLayerBottom) &&
                            mViewPortHandler.isInBoundsTop(currentLayerTop)) {

                        drawBarSegment(c, finalBarLayerLeftPos, currentLayerTop, currentLayerRight, currentLayerBottom, dataSet, mostRecentBarEntry, drawBorder);
                    }

                    break;
                } else if (bufferIndex < maxBufferIndex) {

                    // peek at the next bar entry to see if we are at the end of this bar layer or not
                    BarEntry nextEntry = dataSet.getEntryForIndex((bufferIndex >> 2) + 1);

                    newLayer = true;

                    // Layers merge only when the current and the next entry both hold a
                    // SleepInterval of the same type. A null entry or any other kind of data
                    // closes the layer.
                    if (nextEntry != null && mostRecentBarEntry != null) {
                        data = mostRecentBarEntry.getData();
                        Object nextData;

                        if (data instanceof SleepInterval) {
                            SleepInterval sleepInterval = (SleepInterval)data;
                            nextData = nextEntry.getData();
                            if (nextData instanceof SleepInterval) {
                                SleepInterval nextSleepInterval = (SleepInterval) nextData;
                                if (sleepInterval.getType() == nextSleepInterval.getType()) {
                                    // if the sleep stages are the same then the current layer is continuing
                                    newLayer = false;
                                }
                            }
                        }
                    }

                    // if we are at the end of this bar layer, draw it out
                    if (newLayer) {
                        currentLayerTop = snapToTop(currentLayerTop);

                        // The right edge, bottom and top must pass r.h, r.j and r.i before either
                        // left edge below is tried.
                        if (mViewPortHandler.isInBoundsRight(currentLayerRight) &&
                                mViewPortHandler.isInBoundsBottom(currentLayerBottom) &&
                                mViewPortHandler.isInBoundsTop(currentLayerTop)) {

                            if (mViewPortHandler.isInBoundsLeft(finalBarLayerLeftPos)){
                                // this is a full layer going from left to right so use 'finalBarLayerLeftPos' for its left side
                                drawBarSegment(c, finalBarLayerLeftPos, currentLayerTop, currentLayerRight, currentLayerBottom, dataSet, mostRecentBarEntry, drawBorder);
                            } else if (!mViewPortHandler.isInBoundsLeft(finalBarLayerLeftPos) && mViewPortHandler.contentLeft() < currentLayerRight){
                                // this is a layer that starts outside the view so substitute the content left for its left side
                                drawBarSegment(c, mViewPortHandler.contentLeft(), currentLayerTop, currentLayerRight, currentLayerBottom, dataSet, mostRecentBarEntry, drawBorder);
                            }
                        }
                    }

                    // now fill in our 'mostRecentBarEntry'
                    mostRecentBarEntry = nextEntry;
                }
            } else {
                // a bar outside the visible area ends the current layer
                newLayer = true;
            }

            // advance index to next bar
            bufferIndex += 4;
        }
    }

    private void drawBarSegment(Canvas c, float bufferLayerLeftPos, float bufferLayerTopPos, float bufferLayerRightPos, float bufferLayerBottomPos, StageDrawableDataSet dataSet, BarEntry mostRecentBarEntry, boolean drawBorder) {
        SleepEventType stageType;
        Drawable stageDrawable;
        Object data = mostRecentBarEntry.getData();
        if (data instanceof SleepInterval) {
            SleepInterval sleepInterval = (SleepInterval) data;
            stageType = sleepInterval.getType();

            stageDrawable = dataSet.getStageDrawable(stageType);

            // draw the stage drawable
            if (stageDrawable != null) {
                // Edges are rounded half up because Drawable bounds are ints.
                stageDrawable.setBounds(
                        (int) (bufferLayerLeftPos + 0.5),
                        (int) (bufferLayerTopPos + 0.5),
                        (int) (bufferLayerRightPos + 0.5),
                        (int) (bufferLayerBottomPos + 0.5)
                );
                stageDrawable.draw(c);
            }

            // Hatches and BBR lines need a positive width. A zero-width segment still gets its
            // stage drawable and border.
            if (bufferLayerRightPos > bufferLayerLeftPos) {
                if (stageType == SleepEventType.OFF_BED) {
                    // draw the off bed dashed hatch pattern
                    drawDashedHatch(
                            bufferLayerRightPos,
                            bufferLayerLeftPos,
                            bufferLayerTopPos,
                            bufferLayerBottomPos,
                            dataSet.ratioX,
                            c
                    );
                } else if (SleepEventType.isArtifact(stageType)) {
                    // draw the artifact hatch pattern
                    drawHatchPattern(c, bufferLayerLeftPos, bufferLayerRightPos, bufferLayerTopPos, bufferLayerBottomPos, dataSet);
                } else if (stageType == SleepEventType.BBR) {
                    // draw vertical dashed lines before and after the bbr event interval
                    drawVerticalLines(c, bufferLayerLeftPos, bufferLayerRightPos, dashPaint);
                }
            }
        }

        // The border is drawn for every segment, even one whose data is not a SleepInterval.
        if (drawBorder) {
            c.drawRect(bufferLayerLeftPos, bufferLayerTopPos, bufferLayerRightPos, bufferLayerBottomPos, mBarBorderPaint);
        }
    }

    private float snapToTop(float chartVal) {
        // Only a value that fails mViewPortHandler.isInBoundsTop is moved. When it is within 10 pixels of mViewPortHandler.getContentRect().top, it is
        // set to that top so it can pass the r.i check that follows.
        if (!mViewPortHandler.isInBoundsTop(chartVal)) {
            // slam to the top here if we are within 10 pixels
            if (Math.abs(chartVal - mViewPortHandler.getContentRect().top) <= 10) {
                // snap this bar to the top of the chart
                chartVal = mViewPortHandler.getContentRect().top;
            }
        }
        return chartVal;
    }

    private void drawHatchPattern(Canvas c, float left, float right, float top, float bottom, StageDrawableDataSet dataSet) {
        float dynamicSpacing = dataSet.ratioY;
        // The save and restore pair keeps this clip from applying to anything drawn after the
        // hatch.
        c.save();
        c.clipRect(left, top, right, bottom);

        // The box is grown by dynamicSpacing on every side so line ends fall outside the clip and
        // no stubs show at the edges. With left 10, right 30, top 0 and spacing 5, the lines span
        // x 5 to 35 starting from y -5.
        float chartLeft = left - dynamicSpacing;
        float chartRight = right + dynamicSpacing;
        float chartTop = top - dynamicSpacing;
        float chartBottom = bottom + dynamicSpacing;
        float width = chartRight - chartLeft;
        // Adding the width to a y makes each line move one unit in y per unit in x. Both line
        // families therefore run at 45 degrees, in opposite directions.
        float startPosY = chartTop + width;
        float drawPosY = startPosY;
        float endPosY = chartTop;
        float crossStartPosY = chartTop;
        float crossEndPosY = startPosY;

        // crossing hatch lines over the full width of the box
        setLinePaint(hatchAlpha, hatchSpacing);

        // dynamicSpacing comes from ratioY and must be positive. Zero or a negative value never
        // advances any of these loops.
        while (drawPosY < bottom) {
            c.drawLine(
                    chartLeft,
                    drawPosY,
                    chartRight,
                    endPosY,
                    linePaint
            );

            c.drawLine(
                    chartLeft,
                    crossStartPosY,
                    chartRight,
                    crossEndPosY,
                    linePaint
            );

            drawPosY += dynamicSpacing;
            endPosY += dynamicSpacing;
            crossStartPosY += dynamicSpacing;
            crossEndPosY += dynamicSpacing;
        }

        // This is how far the last descending line overshot the grown bottom. The bottom-edge
        // lines start this far in from chartLeft so they stay on the same spacing grid.
        float bottomLeftOffset = drawPosY - chartBottom;
        float drawPosXLocal = chartLeft + bottomLeftOffset;
        float topRightPosY = startPosY - dynamicSpacing;
        float endPosX = chartRight - dynamicSpacing;
        float drawPosYLocal = topRightPosY;

        while (endPosX > chartLeft) {
            // left side of box to top
            c.drawLine(
                chartLeft,
                drawPosYLocal,
                endPosX,
                chartTop,
                linePaint
            );

            endPosX -= dynamicSpacing;
            drawPosYLocal -= dynamicSpacing;
        }

        while (endPosY < chartBottom) {
            // bottom of box to right side
            c.drawLine(
                drawPosXLocal,
                chartBottom,
                chartRight,
                endPosY,
                linePaint
            );
            drawPosXLocal += dynamicSpacing;
            endPosY += dynamicSpacing;
        }

        float drawPosX = chartLeft + dynamicSpacing;

        while (drawPosX < chartRight) {
            // top of box to right side
            c.drawLine(
                drawPosX,
                chartTop,
                chartRight,
                topRightPosY,
                linePaint
            );

            drawPosX += dynamicSpacing;
            topRightPosY -= dynamicSpacing;
        }

        float endPosXLocal = chartRight - bottomLeftOffset;

        while (crossStartPosY < chartBottom) {
            // left side of box to bottom
            c.drawLine(
                chartLeft,
                crossStartPosY,
                endPosXLocal,
                chartBottom,
                linePaint
            );

            crossStartPosY += dynamicSpacing;
            endPosXLocal -= dynamicSpacing;
        }

        c.restore();
    }

    private void drawVerticalLines(Canvas c, float left, float right, Paint liPaint) {
        // draw dashed start and stop lines
        float top = mViewPortHandler.contentTop();
        float bottom = mViewPortHandler.contentBottom();

        // Each line is inset by half the stroke width so the whole stroke stays between left and
        // right. A 4 pixel stroke puts the lines at left + 2 and right - 2.
        float dashVLine1 = left + liPaint.getStrokeWidth()/2;
        float dashVLine2 = right - liPaint.getStrokeWidth()/2;

        Path pathV = new Path();
        // Both paths run from bottom to top, so the dash pattern starts at the bottom.
        pathV.moveTo(dashVLine1, bottom);
        pathV.lineTo(dashVLine1, top);
        pathV.moveTo(dashVLine2, bottom);
        pathV.lineTo(dashVLine2, top);

        c.drawPath(pathV, liPaint);
    }

    /**
     * right comes before left in the parameter list. dynamicSpacing is the data set's ratioX and
     * must be positive for the loops to end.
     */
    private void drawDashedHatch(float right, float left, float top, float bottom, float dynamicSpacing, Canvas c) {
        c.save();
        c.clipRect(left, top, right, bottom);

        float chartLeft = left;
        float chartRight = right;
        float chartTop = top;
        float chartBottom = bottom;

        float offset = chartRight-chartLeft;
        // drawPosX holds a y coordinate here: the lower end of a 45 degree line whose upper end
        // sits at chartTop.
        float drawPosX = chartTop + offset;
        float drawPosXLocal = chartLeft;
        float drawPosYLocal = chartTop;
        float endPosX = chartRight;

        // top left to bottom right (standard hatch)
        setLinePaint(hatchColor, segmentWidth);
        while (drawPosX < chartBottom) {
            c.drawLine(
                    drawPosXLocal,
                    drawPosX,
                    endPosX,
                    drawPosYLocal,
                    linePaint
            );
            drawPosX += dynamicSpacing;
            drawPosYLocal += dynamicSpacing;
        }

        // start of the lines that end at the bottom of the box
        drawPosXLocal = drawPosX - chartBottom + chartLeft;

        // left bottom to right
        drawPosX = chartTop + offset - dynamicSpacing;
        endPosX -= dynamicSpacing;

        while (endPosX > chartLeft) {
            // left top of box to right
            c.drawLine(
                    chartLeft,
                    drawPosX,
                    endPosX,
                    chartTop,
                    linePaint
            );
            endPosX -= dynamicSpacing;
            drawPosX -= dynamicSpacing;

        }

        while (drawPosYLocal < chartBottom) {
            // to bottom right
            c.drawLine(
                    drawPosXLocal,
                    chartBottom,
                    chartRight,
                    drawPosYLocal,
                    linePaint
            );
            drawPosXLocal += dynamicSpacing;
            drawPosYLocal += dynamicSpacing;
        }

        c.restore();
    }

    private float toValue(float x) {
        // always use the left axis
        return (float) mChart.getTransformer(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT).getValuesByTouchPoint(x, 0f).x;
    }

    public Entry createEntry(float x, DisplayMode displayMode) {
        // The result becomes selectedEntry, which decides what the highlight passes draw. A null
        // displayMode throws NullPointerException at the switch.
        switch (displayMode) {
            case NORMAL:
                selectedEntry = SleepEntryFinder.findBarEntry(toValue(x),
                        sleepDate, findSleepData());
                return selectedEntry;
            case AWAKES:
                // awakes only
                selectedEntry = SleepEntryFinder.findNearestBar(toValue(x), findSleepData());
                return selectedEntry;
            case EXTRAS:
                // extras only
                selectedEntry = SleepEntryFinder.findNearestEvent(toValue(x), findSleepData());
                return selectedEntry;
            default:
                return null;
        }
    }

    /**
     * The first StageDrawableDataSet found wins. Returns null when there is none.
     */
    private SleepStageChart findSleepData() {
        com.github.mikephil.charting.data.BarData barData = mChart.getBarData();
        int dataSetCount = barData.getDataSetCount();
        for (int dataSetIndex = 0; dataSetIndex < dataSetCount; dataSetIndex++) {
            com.github.mikephil.charting.interfaces.datasets.IBarDataSet dataSet = barData.getDataSetByIndex(dataSetIndex);
            if (dataSet instanceof StageDrawableDataSet) {
                StageDrawableDataSet stageDrawableDataSet = (StageDrawableDataSet) dataSet;
                return stageDrawableDataSet.getSleepChart();
            }
        }
        return null;
    }

    @Override
    public void drawHighlighted(Canvas c, com.github.mikephil.charting.highlight.Highlight[] indices) {
        // only a single data set can be highlighted
        com.github.mikephil.charting.data.BarData barData = this.mChart.getBarData();
        final int dataSetCount = barData.getDataSetCount();
        final com.github.mikephil.charting.interfaces.datasets.IBarDataSet dataSet = barData.getDataSetByIndex(0);

        // Highlights are drawn only when the chart holds exactly one data set and f() is false for
        // it.
        if (dataSetCount != 1 || dataSet.isStacked()) {
            return;
        }

        drawHighlightLines(c, indices);
    }

    private void drawHighlightLines(Canvas c, com.github.mikephil.charting.highlight.Highlight[] indices) {

        // nothing to highlight while animating or without a selection
        if (mAnimator.getPhaseX() < 1 || selectedEntry == null) {
            return;
        }

        com.github.mikephil.charting.data.BarData barData = this.mChart.getBarData();

        for (com.github.mikephil.charting.highlight.Highlight high : indices) {

            int maxStackSize;
            int stackIndex;

            int dataSetIndex = high.getDataSetIndex();
            // -1 selects every data set. Any other value selects only the data set at that index.
            if (dataSetIndex == -1) {
                maxStackSize = barData.getDataSetCount();
                stackIndex = 0;
            } else {
                maxStackSize = high.getDataSetIndex() + 1;
                stackIndex = dataSetIndex;
            }

            if ((maxStackSize - stackIndex) < 1) {
                continue;
            }

            for (int i = stackIndex; i < maxStackSize; i++) {
                com.github.mikephil.charting.interfaces.datasets.IBarDataSet drawDataSet = barData.getDataSetByIndex(i);

                if (drawDataSet == null || !drawDataSet.isHighlightEnabled() || !(drawDataSet instanceof StageDrawableDataSet)) {
                    continue;
                }

                StageDrawableDataSet stageDrawableDataSet = (StageDrawableDataSet) drawDataSet;

                mHighlightPaint.setColor(stageDrawableDataSet.getHighLightColor());
                mHighlightPaint.setStrokeWidth(stageDrawableDataSet.highlightLineWidth);

                SleepStageChart sleepStageChart = findSleepData();
                // With no sleep data, this ends the whole method, not just this data set.
                if (sleepStageChart == null || sleepStageChart.isBarEmpty()) {
                    return;
                }

                // draw differently based on the type of selected entry
                if (selectedEntry != null) {
                    Object s = selectedEntry.getData();
                    if (s instanceof SleepInterval) {
                        SleepInterval sleepInterval = (SleepInterval)s;
                        // Only sleep-state intervals reach drawHighlightEntry from here, and
                        // always with isExtra false.
                        if (SleepEventType.isSleepState(sleepInterval.getType())) {
                            // highlighting an awake period
                            drawHighlightEntry(c, stageDrawableDataSet, false);
                        }
                    }
                }
            }
        }
    }

    private void drawHighlightEntry(Canvas c, StageDrawableDataSet dataSet, boolean isExtra) {
        if (selectedEntry == null) return;
        Object s = selectedEntry.getData();

        // Only SleepEvent data is handled. Any other selected data draws nothing.
        if (s instanceof SleepEvent) {
            final SleepEventType eventType = ((SleepEvent) s).getType();
            switch (eventType) {
                case OFF_BED:
                    // off bed entries might be different depending on if this is an extra or not
                    if (isExtra) {
                        drawStateHighlight(selectedEntry, c, dataSet);
                    } else {
                        drawBbrHighlight(selectedEntry, c, dataSet);
                    }
                    break;
                case ALARM:
                case SUNRISE:
                case SUNSET:
                case MANUAL_TILT:
                case AUTO_MASSAGE:
                case AUTO_TILT:
                    drawStateHighlight(selectedEntry, c, dataSet);
                    break;
                case BRIEF_AWAKES:
                    drawBriefAwakeHighlight(selectedEntry, c, dataSet);
                    break;
                default:
                    // all other entries are highlighted as intervals
                    drawBbrHighlight(selectedEntry, c, dataSet);
                    break;
            }
        }

    }

    private void drawBriefAwakeHighlight(Entry rawEntry, Canvas c, StageDrawableDataSet dataSet) {
        Object s = rawEntry.getData();
        if (s instanceof SleepInterval) {
            SleepInterval sleepInterval = (SleepInterval)s;

            if (sleepInterval.getType() == SleepEventType.BRIEF_AWAKES) {
                com.github.mikephil.charting.utils.Transformer trans = this.mChart.getTransformer(dataSet.getAxisDependency());

                // special handling for highlighting this
                // this is all or part of an awake interval
                float right = dataSet.gradientOffset;

                // The gradient runs vertically from mViewPortHandler.contentBottom() plus gradientOffset to mViewPortHandler.contentTop() and repeats
                // past both ends. aRect is grown by the same offset to the right and the bottom.
                mGradientPaint.setShader(new LinearGradient(0, mViewPortHandler.contentBottom()+right, 0,
                        mViewPortHandler.contentTop(), dataSet.getGradientStartColor(), dataSet.getGradientEndColor(), Shader.TileMode.REPEAT));
                c.save();
                c.restore();
                RectF aRect = new RectF(mViewPortHandler.getContentRect().left,
                        mViewPortHandler.getContentRect().top,
                        mViewPortHandler.getContentRect().right+right,
                        mViewPortHandler.getContentRect().bottom+right);

                float[] left = { rawEntry.getX(), 0.0f };
                float[] sRight = { rawEntry.getX() + sleepInterval.getDuration(), 0.0f };
                trans.pointValuesToPixel(left);
                trans.pointValuesToPixel(sRight);

                // Left and top are rounded to the nearest pixel and the right edge is truncated.
                // The rectangle spans only from getChartTop() to getLabelY().
                mBarRect.set((int) (left[0] + 0.5),
                        (int) (getChartTop() + 0.5),
                        (int) sRight[0],
                        (int) (getLabelY() + 0.5));

                // Only the brief-awake box within the strip is cut out of the gradient that
                // follows.
                c.clipOutRect(mBarRect);
                c.drawRect(aRect, mGradientPaint);


                // draw line over the brief awake
                float x = mBarRect.left + (mBarRect.right - mBarRect.left) / 2;
                c.drawLine(x, mViewPortHandler.contentTop(), x, 0f, mHighlightPaint);

                if (listener != null) {
                    listener.onValue(x);
                }
                c.save();
                c.clipRect(mViewPortHandler.getContentRect());
            }
        }
    }

    private void drawStateHighlight(Entry rawEntry, Canvas c, StageDrawableDataSet dataSet) {
        // determine from the entry which event was selected, we will need this to know how to draw the icon
        Object s = rawEntry.getData();
        if (s instanceof SleepEvent) {
            SleepEvent sleepEvent = (SleepEvent) s;

            com.github.mikephil.charting.utils.Transformer trans = this.mChart.getTransformer(dataSet.getAxisDependency());

            // draw highlight style for non-OFF_BED events on the relevant part of the sleep chart
            final SleepEventType eventType = sleepEvent.getType();

            if (eventType != SleepEventType.OFF_BED) {
                // stage event case
                float right = dataSet.gradientOffset;

                mGradientPaint.setShader(new LinearGradient(0, mViewPortHandler.contentBottom()+right, 0,
                        mViewPortHandler.contentTop(), dataSet.getGradientStartColor(), dataSet.getGradientEndColor(), Shader.TileMode.REPEAT));
                c.save();
                c.restore();
                RectF aRect = new RectF(mViewPortHandler.getContentRect().left,
                        mViewPortHandler.getContentRect().top,
                        mViewPortHandler.getContentRect().right+right,
                        mViewPortHandler.getContentRect().bottom+right);

                c.drawRect(aRect, mGradientPaint);

                c.save();

                // 'entry' contains a timestamp value for our x value so we have to convert it to a pixel value
                Entry stageEntry = SleepEntryFinder.findBarEntry(rawEntry.getX(), sleepDate,
                        findSleepData());
                // With no stage entry at that time, y falls back to 0. Multiplying by phaseY keeps
                // the marker on the bar while the bars grow in.
                float yValue = stageEntry == null ? 0 : stageEntry.getY();

                com.github.mikephil.charting.utils.MPPointD ePosition = trans.getPixelForValues(rawEntry.getX(), yValue *
                        mAnimator.getPhaseY());

                int x = (int) ePosition.x;
                int y = (int) ePosition.y;
                // The line runs from mViewPortHandler.offsetTop() / 2 up to y 0, no matter where y is.
                c.drawLine(x, mViewPortHandler.offsetTop() / 2, x, 0f, mHighlightPaint);

                // use the line paint style for the marker (so we get the right color and width)
                setLinePaint(markerAlpha, hatchStrokeWidth);

                switch (eventType) {
                    case ALARM:
                        drawMarker(dataSet.alarmHighlightIcon, x, c, y, linePaint, false);
                        break;
                    case SUNRISE:
                        drawMarker(dataSet.sunriseHighlightIcon, x, c, y, linePaint, false);
                        break;
                    case SUNSET:
                        drawMarker(dataSet.sunsetHighlightIcon, x, c, y, linePaint, false);
                        break;
                    case MANUAL_TILT:
                        drawMarker(dataSet.manualTiltHighlightIcon, x, c, y, linePaint, false);
                        break;
                    case AUTO_TILT:
                        drawMarker(dataSet.autoTiltHighlightIcon, x, c, y, linePaint, false);
                        break;
                    case AUTO_MASSAGE:
                        drawMarker(dataSet.autoMassageHighlightIcon, x, c, y, linePaint, false);
                        break;
                }

                // notify the parent view that we drew something with a new x value
                if (listener != null) {
                    listener.onValue(x);
                }
            } else {
                Object s2 = rawEntry.getData();
                if (s2 instanceof SleepInterval) {
                    SleepInterval sleepInterval = (SleepInterval)s2;

                    // 'entry' contains a timestamp value for our x value so we have to convert it to a pixel value
                    float x = (int) trans.getPixelForValues(SleepEntryFinder.midpoint(rawEntry.getX(),
                            sleepInterval.getDuration()), rawEntry.getY()*mAnimator.getPhaseY()).x;

                    Drawable ePosition = dataSet.offBedHighlightIcon;

                    drawIcon(c, ePosition, x, true);

                    // notify the parent view that we drew something with a new x value
                    if (listener != null) {
                        listener.onValue(x);
                    }
                }
            }
        }
    }

    private void drawBbrHighlight(Entry entry, Canvas c, StageDrawableDataSet dataSet) {
        if (entry != null) {
            Object s = entry.getData();
            if (s instanceof SleepInterval) {
                SleepInterval sleepInterval = (SleepInterval)s;

                if(SleepEventType.isSleepState(sleepInterval.getType())){
                    com.github.mikephil.charting.utils.Transformer trans = this.mChart.getTransformer(dataSet.getAxisDependency());

                    // special handling for highlighting this
                    // this is all or part of an awake interval
                    float firstXValue = entry.getX();
                    float secondXValue = entry.getX() + sleepInterval.getDuration();

                    // gradient for top of chart
                    float right = dataSet.gradientOffset;

                    mGradientPaint.setShader(new LinearGradient(0, mViewPortHandler.contentBottom()+right, 0,
                            mViewPortHandler.contentTop(), dataSet.getGradientStartColor(), dataSet.getGradientEndColor(), Shader.TileMode.REPEAT));
                    c.restore();
                    RectF aRect = new RectF(mViewPortHandler.getContentRect().left,
                            mViewPortHandler.getContentRect().top,
                            mViewPortHandler.getContentRect().right+right,
                            mViewPortHandler.getContentRect().bottom+right);

                    // draw hole in chart for interval between awake periods with negative space.
                    computeHighlightRect(firstXValue, secondXValue, entry.getY(), trans);
                    float markerCenterX = mBarRect.left + (mBarRect.right - mBarRect.left) / 2;

                    if(sleepInterval.getType() == SleepEventType.BBR){
                        // The BBR line is drawn before clipOutRect so it stays visible inside the
                        // hole. For other types the line is drawn after the clip, so it is cut off
                        // where it crosses d.
                        c.drawLine(markerCenterX, mBarRect.bottom, markerCenterX, 0f, mHighlightPaint);
                    }

                    // clipOutRect needs API level 26. Everything drawn after it skips d, so the
                    // selected interval is left uncovered by the gradient.
                    c.clipOutRect(mBarRect);
                    c.drawRect(aRect, mGradientPaint);

                    // notify the parent view that we drew something with a new x value
                    if (listener != null) {
                        listener.onValue(markerCenterX);
                    }

                    if (sleepInterval.getType() == SleepEventType.OFF_BED) {
                        // special handling for OFF_BED to draw the line in the awakes strip only
                        c.drawLine(markerCenterX, mViewPortHandler.offsetTop() / 2, markerCenterX, 0f, mHighlightPaint);
                    } else {
                        if(sleepInterval.getType() != SleepEventType.BBR){
                            c.drawLine(markerCenterX, mBarRect.bottom, markerCenterX, 0f, mHighlightPaint);
                        }
                    }

                    c.save();
                    c.clipRect(mViewPortHandler.getContentRect());
                }
            }
        }
    }

    private void computeHighlightRect(float value1, float value2, float yValue, com.github.mikephil.charting.utils.Transformer transformer) {
        // X & Y Values
        float[] left = { value1, yValue };
        float[] right = { value2, yValue };

        transformer.pointValuesToPixel(left);
        transformer.pointValuesToPixel(right);

        // Left and Right Coordinates
        float left_X = left[0];
        float right_X = right[0];

        // Top and Bottom
        float top = left[1];
        float bottom = mViewPortHandler.contentBottom();

        mBarRect.set((int) (left_X + 0.5), (int)(top + 0.5), (int)right_X, (int)(bottom + 0.5));
    }

    @Override
    public void drawExtras(Canvas c) {
        com.github.mikephil.charting.data.BarData barData = this.mChart.getBarData();
        int dataSetCount = barData.getDataSetCount();
        StageDrawableDataSet dataSet;
        for (int dataSetIndex = 0; dataSetIndex < dataSetCount; dataSetIndex++) {
            com.github.mikephil.charting.interfaces.datasets.IBarDataSet rawDataSet = barData.getDataSetByIndex(dataSetIndex);
            if (rawDataSet != null && rawDataSet instanceof StageDrawableDataSet) {
                dataSet = (StageDrawableDataSet) rawDataSet;

                // drawOffBedIcons and drawEntryIcons each walk every data set on their own, so
                // they run once for each StageDrawableDataSet found here.
                drawOffBedIcons(c);
                drawEntryIcons(c);
                // Bed-event and brief-awake highlights are drawn here, after the icons and with
                // isExtra true, so they lie above the icons.
                if (selectedEntry != null) {
                    Object s = selectedEntry.getData();
                    if (s instanceof SleepEvent) {
                        SleepEvent sleepEvent = (SleepEvent) s;
                        if (SleepEventType.isBedEvent(sleepEvent.getType()) || sleepEvent.getType() == SleepEventType.BRIEF_AWAKES) {
                            drawHighlightEntry(c, dataSet, true);
                        }
                    }
                }
            }
        }
    }

    private void drawOffBedIcons(Canvas c) {
        com.github.mikephil.charting.data.BarData barData = this.mChart.getBarData();
        int dataSetCount = barData.getDataSetCount();
        StageDrawableDataSet dataSet;

        float[] pts = { 0.0f, 0.0f };
        for (int dataSetIndex = 0; dataSetIndex < dataSetCount; dataSetIndex++) {
            com.github.mikephil.charting.interfaces.datasets.IBarDataSet rawDataSet = barData.getDataSetByIndex(dataSetIndex);

            if (rawDataSet == null || !(rawDataSet instanceof StageDrawableDataSet)) {
                continue;
            }

            dataSet = (StageDrawableDataSet)rawDataSet;
            if (dataSet.isOffBedIconEnabled()) {
                Drawable eventDrawable = dataSet.offBedIcon;
                if (eventDrawable != null) {
                    com.github.mikephil.charting.utils.Transformer trans = this.mChart.getTransformer(dataSet.getAxisDependency());

                    Entry e;
                    int size = dataSet.getEntryCount();
                    for (int i = 0; i < size; i++) {
                        e = dataSet.getEntryForIndex(i);
                        Object s = e.getData();
                        if (s instanceof SleepInterval) {
                            SleepInterval sleepInterval = (SleepInterval)s;
                            if (sleepInterval.getType() == SleepEventType.OFF_BED) {
                                // 'entry' contains a timestamp value for our x value so we have to convert it to a pixel value
                                pts[0] = SleepEntryFinder.midpoint(e.getX(), sleepInterval.getDuration());
                                trans.pointValuesToPixel(pts);

                                drawIcon(c, eventDrawable, pts[0], true);
                            }
                        }
                    }
                }
            }
        }
    }

    private void drawMarker(Drawable marker, int x, Canvas c, float y, Paint interestPaint, boolean drawOnTop) {
        Path pathV = new Path();
        pathV.moveTo(x, y);
        // The stem ends at half of mViewPortHandler.offsetTop(), rounded half up.
        pathV.lineTo(x, (float) (mViewPortHandler.offsetTop()/2f + 0.5));
        // The stem is drawn only with a PhaseAnimator. interestPaint keeps the alpha set here for
        // later users.
        if(mAnimator instanceof PhaseAnimator) {
            PhaseAnimator animator = (PhaseAnimator)mAnimator;
            if (animator.isExtrasAnimating()) {
                // do phased animation if we are not yet fully extra phased
                // (this lets x phase do its thing for the underlying stage)
                int alphaVal = (int)(animator.getExtrasPhase() * 255.0f + 0.5);
                if (alphaVal > 0) {
                    interestPaint.setAlpha(alphaVal);
                    c.drawPath(pathV, interestPaint);
                }
            } else {
                interestPaint.setAlpha(255);
                // then the drawable strokes without fade
                c.drawPath(pathV, interestPaint);
            }
        }
        drawIcon(c, marker, x, drawOnTop);
    }

    /**
     * Returns the top of the stage icon strip.
     */
    private float getChartTop() {
        return mViewPortHandler.offsetTop();
    }

    /**
     * Returns the bottom of the stage icon strip, derived from the chart height.
     */
    private float getLabelY() {
        float chartHeight = mViewPortHandler.contentBottom() - getChartTop();
        // 0.2 * 0.52 = 0.104 of the height between mViewPortHandler.offsetTop() and mViewPortHandler.contentBottom(). With mViewPortHandler.offsetTop() 100 and mViewPortHandler.contentBottom() 600
        // this gives 100 + 500 * 0.104 = 152.
        return mViewPortHandler.offsetTop() + (float) (chartHeight*EVENT_HEIGHT_RATIO*ICON_SCALE);
    }

    private void drawEntryIcons(Canvas c) {
        com.github.mikephil.charting.data.BarData barData = this.mChart.getBarData();
        int dataSetCount = barData.getDataSetCount();
        com.github.mikephil.charting.utils.Transformer trans;
        for (int dataSetIndex = 0; dataSetIndex < dataSetCount; dataSetIndex++) {
            com.github.mikephil.charting.interfaces.datasets.IBarDataSet rawDataSet = barData.getDataSetByIndex(dataSetIndex);
            trans = this.mChart.getTransformer(rawDataSet.getAxisDependency());
            float[] pts = { 0f, 0f };

            if (rawDataSet instanceof StageDrawableDataSet) {
                StageDrawableDataSet dataSet = (StageDrawableDataSet) rawDataSet;

                // An empty chart ends the whole method, so data sets after this one get no icons
                // either.
                if (dataSet.getSleepChart().isBarEmpty()) {
                    // no icons without sleep data
                    return;
                }

                // first draw the stage drawables of the intervals in the event strip
                List<Entry> extraBars = dataSet.getSleepChart().getBriefAwakeEntries();
                if (extraBars != null && !extraBars.isEmpty()) {
                    float drawLeft;
                    float drawRight;
                    SleepInterval sleepInterval;
                    Object data;

                    float top = getChartTop();
                    float y = getLabelY();

                    for (Entry entry : extraBars) {
                        // determine bounds of the interval
                        data = entry.getData();
                        if (data instanceof SleepInterval) {
                            sleepInterval = (SleepInterval) data;
                            pts[0] = entry.getX();
                            trans.pointValuesToPixel(pts);
                            drawLeft = pts[0];
                            pts[0] = entry.getX() + sleepInterval.getDuration();
                            trans.pointValuesToPixel(pts);
                            drawRight = pts[0];

                            // Interval drawables are drawn only when the animator is a
                            // PhaseAnimator.
                            if(mAnimator instanceof PhaseAnimator) {
                                PhaseAnimator animator = (PhaseAnimator)mAnimator;
                                // get the appropriate drawable and bound it
                                Drawable stageDrawable = dataSet.getStageDrawable(sleepInterval.getType());
                                // Clamped to 0 to 255 because Drawable.setAlpha takes that range.
                                int targetAlpha = dataSet.strokeWidth;

                                if (targetAlpha > 255) {
                                    targetAlpha = 255;
                                } else if (targetAlpha < 0) {
                                    targetAlpha = 0;
                                }

                                if (animator.isExtrasAnimating()) {
                                    // do phased animation if we are not yet fully extra phased
                                    // (this lets x phase do its thing for the underlying stage)
                                    int alphaVal = (int)(targetAlpha*animator.getExtrasPhase() + 0.5);
                                    if (alphaVal > 0) {
                                        stageDrawable.setAlpha(alphaVal);
                                        stageDrawable.setBounds((int) drawLeft, (int) top, (int) drawRight, (int) y);
                                        stageDrawable.draw(c);
                                    }
                                } else {
                                    stageDrawable.setAlpha(targetAlpha);
                                    stageDrawable.setBounds((int) drawLeft, (int) top, (int) drawRight, (int) y);
                                    stageDrawable.draw(c);
                                }
                            }
                        }
                    }
                }

                List<Entry> extras = dataSet.getSleepChart().getEventEntries();
                List<Entry> alarmsWaitForTop = new ArrayList<Entry>(2);
                if (extras != null && !extras.isEmpty()) {
                    // then draw the stage specific icons for the extra events
                    setLinePaint(extraAlpha, hatchStrokeWidth);
                    for (Entry entry : extras) {
                        pts[0] = entry.getX();
                        // the y value here is the max y value stored in this data set at the same x as the extra event
                        float maxValue = pts[1] = getMaxValueAt(entry, dataSet);
                        trans.pointValuesToPixel(pts);

                        Object data = entry.getData();
                        if (data instanceof SleepEvent) {
                            SleepEvent sleepEvent = (SleepEvent) data;

                            switch (sleepEvent.getType()) {
                                case ALARM:
                                    // special case, alarms are drawn last so they end up on top
                                    // save entry for later
                                    entry.setY(maxValue);
                                    alarmsWaitForTop.add(entry);
                                    break;
                                case SUNRISE:
                                    drawMarkerAt(dataSet.sunriseIcon, c, pts, false);
                                    break;
                                case SUNSET:
                                    drawMarkerAt(dataSet.sunsetIcon, c, pts, false);
                                    break;
                                case MANUAL_TILT:
                                    drawMarkerAt(dataSet.manualTiltIcon, c, pts, false);
                                    break;
                                case AUTO_TILT:
                                    drawMarkerAt(dataSet.autoTiltIcon, c, pts, false);
                                    break;
                                case AUTO_MASSAGE:
                                    drawMarkerAt(dataSet.autoMassageIcon, c, pts, false);
                                    break;
                            }
                        }
                    }
                    if (!alarmsWaitForTop.isEmpty()) {
                        // if there are any alarms that we deferred, draw them now
                        for (Entry entry : alarmsWaitForTop) {
                            pts[0] = entry.getX();
                            pts[1] = entry.getY();
                            trans.pointValuesToPixel(pts);
                            // Deferred alarms use centerDrawable, not a per-type icon.
                            drawMarkerAt(dataSet.centerDrawable, c, pts, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the max y value at the specified entry from a data set.
     */
    private float getMaxValueAt(Entry entry, StageDrawableDataSet dataSet) {
        // The walk stops at the first x at or past the target, so entries must be in ascending x
        // order. value holds the previous entry's y. With x 0, 10, 20 and y 3, 5, 2: x 15 gives 5,
        // x 10 gives max(5, 3) = 5, x 25 gives 2, and an x before every entry gives the first y.
        // An empty data set returns -1.
        float value = -1.0f;
        Entry tmp;
        int count = dataSet.getEntryCount();
        for (int i = 0; i < count; i++) {
            tmp = dataSet.getEntryForIndex(i);
            if (tmp.getX() == entry.getX()) {
                // On an exact hit the previous entry's y is still compared, so the taller of the
                // two wins.
                value = Math.max(tmp.getY(), value);
                break;
            } else if (tmp.getX() > entry.getX()) {
                if (value == -1.0f) {
                    value = tmp.getY();
                }
                break;
            }
            value = tmp.getY();
        }
        return value;
    }

    private void drawMarkerAt(Drawable marker, Canvas c, float[] pts, boolean drawOnTop) {
        // A null marker or canvas draws nothing, not even the stem.
        if (marker == null || c == null) return;

        Path pathV = new Path();
        pathV.moveTo(pts[0], pts[1]);
        // Same stem as drawMarker, but drawn with linePaint, whose alpha is changed here.
        pathV.lineTo(pts[0], (float) (mViewPortHandler.offsetTop()/2f + 0.5));
        if(mAnimator instanceof PhaseAnimator) {
            PhaseAnimator animator = (PhaseAnimator)mAnimator;
            if (animator.isExtrasAnimating()) {
                // do phased animation if we are not yet fully extra phased
                // (this lets x phase do its thing for the underlying stage)
                int alphaVal = (int)(animator.getExtrasPhase() * 255.0f + 0.5);
                if (alphaVal > 0) {
                    linePaint.setAlpha(alphaVal);
                    c.drawPath(pathV, linePaint);
                }
            } else {
                linePaint.setAlpha(255);
                // then the drawable strokes without fade
                c.drawPath(pathV, linePaint);
            }
        }
        drawIcon(c, marker, pts[0], drawOnTop);
    }

    /**
     * Draws an icon in the event strip.
     */
    private void drawIcon(Canvas c, Drawable icon, float x, boolean drawOnTop) {
        float top = (float) (mViewPortHandler.offsetTop() + 0.5);
        // scale the icon to the height of the strip, keeping its aspect ratio
        int intrinsicHeight = icon.getIntrinsicHeight();
        // Example: mViewPortHandler.offsetTop() of 40 and a 20 by 30 icon give a scale of 2 and a halfWidth of 60 / 2 =
        // 30. The width is cast to int before halving.
        float scale = mViewPortHandler.offsetTop() / intrinsicHeight;
        int halfWidth = (int) (icon.getIntrinsicWidth() * scale) / 2;
        // center the icon on x, either filling the strip from the top or centered vertically in it
        if (drawOnTop) {
            // With drawOnTop, the icon spans from top - mViewPortHandler.offsetTop() to top and keeps the scaled width.
            icon.setBounds((int)(x - halfWidth + 0.5), (int)(top - mViewPortHandler.offsetTop()),
                    (int)(x + halfWidth + 0.5), (int)top);
        } else {
            // The centred box uses halfWidth on both axes, so it is as tall as it is wide, centred
            // on top / 2.
            int topPos = (int)(top/2.0f);
            icon.setBounds((int)(x - halfWidth + 0.5), topPos - halfWidth,
                    (int)(x + halfWidth + 0.5), topPos + halfWidth);
        }

        // Nothing is drawn unless the animator is a PhaseAnimator. An extras phase that rounds to
        // alpha 0 also skips the icon.
        if(mAnimator instanceof PhaseAnimator) {
            PhaseAnimator animator = (PhaseAnimator)mAnimator;
            if (animator.isExtrasAnimating()) {
                // do phased animation if we are not yet fully extra phased
                // (this lets x phase do its thing for the underlying stage)
                int alphaVal = (int)(animator.getExtrasPhase() * 255.0f + 0.5);
                if (alphaVal > 0) {
                    icon.setAlpha(alphaVal);
                    icon.draw(c);
                }
            } else {
                icon.setAlpha(255);
                // then the drawable strokes without fade
                icon.draw(c);
            }
        }
    }

    /**
     * Prepares a paint for drawing lines.
     */
    private void setLinePaint(int alpha, float width) {
        // The int goes to setColor, so it is taken as a full ARGB colour, not only an alpha.
        linePaint.setColor(alpha);
        linePaint.setStrokeWidth(width);
    }

    /**
     * Clear any selection.
     */
    public void clearSelection() {
        selectedEntry = null;
    }

    /**
     * Returns the currently selected entry.
     */
    public Entry getSelectedEntry() {
        return selectedEntry;
    }
}
