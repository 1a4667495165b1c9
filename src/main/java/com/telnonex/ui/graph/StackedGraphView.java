/*
 * Draws a stacked bar chart in which the values of every data set at the same index are summed
 * into one bar. updateRanges sets the axis from these sums. onDrawGraph then clips each bar to its
 * style's shape and draws the segments from the last data set down to the first, so data set 0
 * ends up at the bottom. Fill paints are built lazily in initPaints and rebuilt after
 * refreshLabels clears paintsReady. A highlighted index gets a black outline, a shaded column and
 * a bold horizontal label.
 */
package com.telnonex.ui.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class StackedGraphView extends BarGraphView {

    /**
     * One paint per data set, used only in clipped-gradient mode.
     */
    private Paint dataSetPaints[];
    /**
     * How many consecutive entries of the bar colour array belong to one data set; always at least
     * 1.
     */
    private int colorsPerBar = 1;
    private int barHighlightId = 0;
    private boolean barHighlight = false;

    private boolean paintsReady;

    private void initAttributes(Context context, AttributeSet attrs) {
        // By default the bar colours are split evenly across the data sets; for example, 6 colours
        // and 3 data sets give 2 colours per bar. In edit mode the default is 1.
        TypedArray graphAttributes = context.obtainStyledAttributes(attrs, GraphAttrIds.GraphAttrs.StackedGraphView);
        int cpb = 1;
        if (!isInEditMode() && getBarColors() != null && getDataSetCount() > 0) {
            cpb = getBarColors().length / getDataSetCount();
        }
        setColorsPerBar(graphAttributes.getInt(GraphAttrIds.GraphAttrs.StackedGraphView_colorsPerBar, cpb));
        graphAttributes.recycle();
        refreshLabels();
    }

    public StackedGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Returns the sum, over all data sets that have an entry at index, of their values there; this
     * sum is the full stacked bar height.
     */
    private float createDashEffect(int index) {
        float totalValue = 0;
        for (int i = 0; i < getDataSetCount(); i++) {
            if (index < getEntryCount(i))
                totalValue += getValue(i, index);
        }
        return totalValue;
    }

    @Override
    public void updateRanges() {
        BaseGraphView.DataSet ds = getDataSet(0);
        // The flag on the first data set makes this return early once it is set; it is set only
        // after the ranges have been computed.
        if (ds.dirty) return;
        int valueCount = getMaxValueCount();
        if (valueCount <= 0) {
            // With no values the axis falls back to the range -1 to 1.
            setAxisRange(0, -1.0F, 1.0F);
        } else {
            float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            // because this isnt a line graph. we need to graph sums
            for (int index = 0; index < valueCount; index++) {
                // sum the values of all the data sets at this index
                float sum = createDashEffect(index);
                minY = Math.min(minY, sum);
                maxY = Math.max(maxY, sum);
            }
            float[] bounds = computeNiceBounds(minY, maxY, getPrettyValueRange());
            setAxisRangeAll(bounds[0], bounds[1]);
        }
        ds.dirty = true;
    }

    @Override
    public void onDrawGraph(Canvas c) {

        adjustBarWidth();

        if (!paintsReady)
            initPaints();

        // Half the border thickness is taken off so the bar bottoms sit inside the bottom border.
        float baseline = getGraphHeight() - getBorderThickness() / 2.0F;
        float effectiveBarWidth = (float) (double) getBarWidth();
        float effectiveBarSpacing = (float) (double) getBarSpacing();
        float effectiveBarOuterSpacing = getBarOuterSpacing();
        PointF barPos = new PointF(effectiveBarOuterSpacing, baseline);
        RectF barRect = new RectF();
        PointF highlightPos = new PointF(getBarOuterSpacing() / 2.0F, baseline);
        RectF higlightRect = new RectF();
        int max = 0;
        for (int i = 0; i < getDataSetCount(); i++) {
            if (getEntryCount(i) > max) {
                max = getEntryCount(i);
            }
        }
        // Heights are scaled against the larger of the real maximum and the prettified maximum, so
        // the tallest bar can stay below the top.
        float dataMax = Math.max(getMaxValue(), getPrettifiedMaxValue());  // there's a bit of extra padding

        // we need to calculate the total size to draw the dataset
        int dataSetCount = getDataSetCount();
        int barStyle;
        for (int index = 0; index < (max); index++) {

            barStyle = getBarStyle();
            float total = createDashEffect(index);
            c.save();
            // The full stacked bar rectangle is kept after the clip for the highlight outline and
            // the border; total 30, dataMax 60 and baseline 200 put its top at 100.
            barRect = new RectF(barPos.x, barPos.y - (total / dataMax) * baseline, barPos.x + effectiveBarWidth, barPos.y);
            switch (getBarStyle()) {
                case 1: {
                    float[] radiaArray = new float[2];
                    // Style 1 clips the whole stack to a rounded rectangle, so only the outer
                    // shape is rounded and the inner segment joints are not.
                    computeCornerRadii(resolveVerticalJustify(barStyle), effectiveBarWidth, barRect, radiaArray);
                    Path clippingPath = new Path();
                    clippingPath.addRoundRect(barRect, radiaArray[0], radiaArray[1], Path.Direction.CW);
                    c.clipPath(clippingPath);
                    break;
                }
                case 2: {
                    // rect is extended so the bottom rounding falls off screen
                    barRect.bottom += getBarWidth();
                    float[] radiaArray = new float[2];
                    computeCornerRadii(resolveVerticalJustify(barStyle), effectiveBarWidth, barRect, radiaArray);
                    Path clippingPath = new Path();
                    clippingPath.addRoundRect(barRect, radiaArray[0], radiaArray[1], Path.Direction.CW);
                    c.clipPath(clippingPath);
                    break;
                }
                case 3: {
                    // Style 3 clips to the custom bar path.
                    c.clipPath(createBarPath(barRect));
                }
            }
            // While animating, only the first segment drawn (the topmost) gets the bar style; the
            // rest are drawn flat.
            int animStyle = (isAnimating()) ? barStyle : 0;
            // Each segment spans from the baseline to the remaining total, and later segments
            // overdraw its lower part: values [10,20] first draw set 1 up to 30, then set 0 up to
            // 10, so set 1 shows from 10 to 30. The loop stops once the remaining total is not
            // positive.
            for (int i = dataSetCount - 1; i >= 0 && total > 0; i--) {
                if ((getEntryCount(i) > index) && (getValue(i, index) != 0)) {
                    RectF segmentRect = new RectF(barPos.x, barPos.y - (total / dataMax) * baseline, barPos.x + effectiveBarWidth, barPos.y);
                    Paint brush;
                    int mBarColors[] = getBarColors();
                    if (isUseClippedGradient()) {
                        // The precomputed paints carry a gradient across the whole graph, so each
                        // segment shows the slice of it at its own height.
                        brush = dataSetPaints[i % dataSetPaints.length];
                    } else {
                        // The shared fill paint is recoloured for each segment, so its colour or
                        // shader must be set on every pass.
                        brush = getBarFillPaint();
                        if (colorsPerBar == 1) {
                            brush.setColor(mBarColors[i % mBarColors.length]);
                            brush.setShader(null);
                        } else {
                            int grad[] = new int[colorsPerBar];
                            for (int ci = 0; ci < colorsPerBar; ci++) {
                                // Data set i takes colours i*colorsPerBar up to
                                // i*colorsPerBar+colorsPerBar-1, wrapping around the array; with 2
                                // per bar, set 1 uses colours 2 and 3.
                                grad[ci] = mBarColors[(i * colorsPerBar + ci) % mBarColors.length];
                            }
                            brush.setShader(createGradient(segmentRect, grad));
                        }
                    }
                    drawBar(c, index, animStyle, segmentRect, getBarWidth(), brush, null);
                    total -= getValue(i, index);
                    animStyle = 0; // draw subsequent bars in flat mode.
                }
            }
            // Undoes the clip, so the outline and the shading are not cut to the bar shape.
            c.restore();

            // draw the higlighted bars
            float savedBorderThickness = getBorderThickness();
            if (isBarHighlight() && index == getBarHighlighted()) {
                setBorderThickness(2);
                setBorderColor(Color.BLACK);
                drawBar(c, index, getBarStyle(), barRect, getBarWidth(), null, getBarBorderPaint());
                // Border thickness stays 0 until after the border pass below, so it skips this bar.
                setBorderThickness(0);
                // The shaded column is the full graph height and one bar plus spacing wide. It
                // starts half the outer spacing to the left, so it surrounds the bar.
                higlightRect = new RectF(highlightPos.x, highlightPos.y - baseline, highlightPos.x + effectiveBarWidth + effectiveBarSpacing, highlightPos.y);
                // draw the shadded bar
                Paint shadowpaint = new Paint();
                shadowpaint.setColor(Color.DKGRAY);
                shadowpaint.setAlpha(50);
                drawBarShape(c, index, 0, higlightRect, effectiveBarWidth, shadowpaint, null);
            }
            // draw the border
            if (getBorderThickness() > 0) {
                drawBar(c, index, getBarStyle(), barRect, getBarWidth(), null, getBarBorderPaint());
            }
            // Puts back the border thickness that the highlight pass zeroed.
            if (getBorderThickness() != savedBorderThickness)
                setBorderThickness(savedBorderThickness);
            // advance to the next bar
            barPos = new PointF(barPos.x + effectiveBarWidth + effectiveBarSpacing, baseline);

            // also advanced
            highlightPos = new PointF(highlightPos.x + effectiveBarWidth + effectiveBarSpacing, baseline);
        }
    }

    public void setColorsPerBar(int colorsPerBar) {
        // Zero or negative values would make the colour grouping and the paint count meaningless,
        // so they are rejected.
        if (colorsPerBar < 1) throw new IllegalArgumentException();
        if (this.colorsPerBar != colorsPerBar) {
            this.colorsPerBar = colorsPerBar;
            // A change clears paintsReady, so the next draw rebuilds the paints for the new
            // grouping.
            refreshLabels();
        }
    }

    private void initPaints() {
        // Outside clipped-gradient mode, or without colours, paintsReady stays false, and this
        // check runs again on every draw.
        if (isUseClippedGradient() && getBarColors() != null) {
            int[] mBarColors = getBarColors();
            // The paint count comes from the colour groups, not from the data sets, and is at
            // least 1; drawing picks paints by the data set index modulo this count.
            int dataSetCount = mBarColors.length / colorsPerBar;
            if (dataSetCount == 0) {
                dataSetCount = 1;
            }
            // The paint array is reused when its size still matches, and only the colours and
            // shaders are reset.
            if (dataSetPaints == null || dataSetPaints.length != dataSetCount) {
                // create some new brushtillery
                dataSetPaints = new Paint[dataSetCount];
                for (int i = 0; i < dataSetPaints.length; i++) {
                    dataSetPaints[i] = new Paint();
                    dataSetPaints[i].setStyle(Paint.Style.FILL);
                    dataSetPaints[i].setAntiAlias(getAntiAlias());
                }
            }
            for (int i = 0; i < dataSetCount; i++) {
                // set the colors for each paint
                if (colorsPerBar == 1) {
                    int color = mBarColors[i % mBarColors.length];
                    dataSetPaints[i].setColor(color);
                    dataSetPaints[i].setShader(null);
                } else {
                    int[] grad = new int[colorsPerBar];
                    for (int ci = 0; ci < colorsPerBar; ci++) {
                        grad[ci] = mBarColors[(i * colorsPerBar + ci) % mBarColors.length];
                    }
                    dataSetPaints[i].setShader(createGradient(getGraphBoundsF(), grad));
                }
            }
            paintsReady = true;
        }
    }

    @Override
    protected void drawHorizontalLabels(Canvas canvas) {
    	// A zero or negative alignment keeps the default label layout; otherwise each label is
    	// pinned to a bar.
    	if (horzLabelBarAlignment<=0) {
    		super.drawHorizontalLabels(canvas);
    	} else {
            int[] hashBarSizes = new int[2];
    		float ypos = computeHorizontalLabelY(hashBarSizes);
    		
		    float offset, lockableOffset, xpos;
            float effectiveHorizontalPadding = 0;
            // Label padding is added only for label modes 1 and 2.
            switch (getShowHorizontalLabels()) {
                case 1:
                case 2:{
                    effectiveHorizontalPadding = getHorizontalLabelPadding();
                    break;
                }
            }
            float leftpos = getGraphLeft() + effectiveHorizontalPadding + borderThickness+barOuterSpacing;
            
    		for (int i=0; i < getHorizontalLabels().size(); i++) {
                int justify = resolveHorizontalJustify(i);
                String mark = getHorizontalLabel(i);
    			
    			// Label i sits on bar alignment*i+start, moved back one bar after the first label
    			// when the alignment is above 1; with alignment 3, start 0 and a bar plus spacing
    			// of 20, the labels land at offsets 0, 40 and 100, which are bars 0, 2 and 5.
    			offset = (getBarWidth()+getBarSpacing())*(horzLabelBarAlignment*i+horzLabelBarAlignmentStart);
    			if (i>0 && horzLabelBarAlignment>1) // this is not the first label
    				offset -= (getBarWidth()+getBarSpacing());
    						
    			// Mode 2 aligns to the bar's right edge, mode 1 to its centre, mode 0 to its left
    			// edge; any other value puts the label at x 0.
    			switch(justify) {
                    case 2:
                        lockableOffset = getBarWidth();
                        xpos = lockableOffset + leftpos + offset;
                        break;
                    case 1:
                        lockableOffset = getBarWidth()/2.0F;
                        xpos = lockableOffset + leftpos + offset;
                        break;
                    case 0:
                        xpos = offset + leftpos;
                        break;
                    default:
                        xpos = 0.0F;
                }
                
                if (barHighlight && i==getBarHighlighted()){
                	// A copy of the label paint is made bold, so the shared paint stays unchanged
                	// for the other labels.
                	Paint bigLabelPaint= new Paint(getHorzLabelPaint());
                	Typeface bigFont = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                	bigLabelPaint.setTypeface(bigFont);                	
                	// The hash bar length is passed as 0 when the hash bar thickness is 0.
                	drawLabel(bigLabelPaint, canvas, mark, xpos, ypos, justify, hashBarSizes[0], (getHorizontalLabelHashBarThickness() !=0) ? hashBarSizes[1] : 0);
                }else
                	drawLabel(getHorzLabelPaint(), canvas, mark, xpos, ypos, justify, hashBarSizes[0], (getHorizontalLabelHashBarThickness() !=0) ? hashBarSizes[1] : 0);
    		}
    	}
    }

    public void setBarHighlightId(int id) {
        this.barHighlightId = id;
        // Only the id setter asks for a redraw; setBarHighlight does not.
        invalidate();
    }

    @Override
    public void refreshLabels() {
        // Only marks the paints as stale, so initPaints rebuilds them on the next draw; it does
        // not call the parent method.
        paintsReady = false;
    }

    public int getBarHighlighted() {
        return barHighlightId;
    }

    public boolean isBarHighlight() {
        return barHighlight;
    }

    public void setBarHighlight(boolean barHighlight) {
        this.barHighlight = barHighlight;
    }
}
