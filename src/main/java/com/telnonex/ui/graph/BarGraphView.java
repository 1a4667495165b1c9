package com.telnonex.ui.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.telnonex.ui.graph.GraphResources.BarGraphAttrs;

/**
 * Derive from this class when displaying a data set that represents categorical
 * data. The x axis represents sequential segments of time or some other
 * category. The height of the columns represents the actual data at that
 * particular interval (range).
 * </p>
 * A bar is scaled as a fraction of the axis max value.
 *
 */
public class BarGraphView extends AbstractGraphView {
    /**
     * Three colors, so the default fill is a gradient rather than a flat color.
     */
    private static final int[] defaultBarColors = { Color.rgb(0, 0x64, 0xCB),
            Color.rgb(0x2F, 0x88, 0xE5), Color.rgb(0x5d, 0xac, 0xff) };

    /**
     * Stroke width used for the bar borders.
     */
    protected float borderThickness;
    private boolean useClippedGradient;
    private int borderColor;
    /**
     * Colors used to fill the bars. More than one color is drawn as a linear
     * gradient.
     */
    private int[] barColors;
    /**
     * If greater than zero, the bar width is computed so that this many bars
     * fit into the graph width.
     */
    private int maxVisibleBars = 0;
    private int barFillGradiantStyle = 0;
    private int barStyle = 0;
    private final Paint barBorderPaint = new Paint();
    private final Paint barFillPaint = new Paint();
    private float barWidth = 20;
    /** The space between bars. */
    private float barSpacing = 5;
    /**
     * Divisor applied to the bar width to get the corner radius. If not
     * positive, a default depending on the bar style is used.
     */
    private float barRadiusScale = 0;
    /**
     * The space at each end of the row of bars.
     */
    protected float barOuterSpacing = 0;
    /**
     * Number of bars per horizontal label. If not positive, the horizontal
     * labels are laid out by the base class.
     */
    protected int horzLabelBarAlignment = 0;

    protected int horzLabelBarAlignmentStart = 0;

    /**
     * If true, the bar height is the value relative to the axis max clamped to
     * the graph. If false, every drawn bar uses the full graph height.
     */
    private boolean clamp = true;

    /**
     * The order matters here. The outer spacing defaults to the bar spacing, so the bar spacing
     * must be set first. The bar colors are set while the clipped gradient is still off. Turning
     * it on afterwards builds the graph-wide shader once.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        barBorderPaint.setStyle(Paint.Style.STROKE);
        barBorderPaint.setAntiAlias(getAntiAlias());
        barFillPaint.setStyle(Paint.Style.FILL);
        barFillPaint.setAntiAlias(getAntiAlias());

        // load attributes
        TypedArray ta = context.obtainStyledAttributes(attrs,
                BarGraphAttrs.STYLEABLE);
        setBarStyle(ta.getInt(BarGraphAttrs.BAR_STYLE, barStyle));
        // This also sets the stroke width of the border paint.
        setBorderThickness(ta.getDimension(BarGraphAttrs.BORDER_THICKNESS, 1));
        setBorderColor(ta.getColor(BarGraphAttrs.BORDER_COLOR, Color.WHITE));


        setBarColors(resolveColors(ta, BarGraphAttrs.BAR_COLORS,
                defaultBarColors));
        setUseClippedGradient(ta.getBoolean(BarGraphAttrs.USE_CLIPPED_GRADIENT,
                false));
        setBarSpacing(ta.getDimension(BarGraphAttrs.BAR_SPACING, barSpacing));
        setMaxVisibleBars(ta.getInt(BarGraphAttrs.MAX_VISIBLE_BARS, 0));
        setClamp(ta.getBoolean(BarGraphAttrs.CLAMP, true));
        setBarWidth(ta.getDimension(BarGraphAttrs.BAR_WIDTH, barWidth));
        setHorzLabelBarAlignment(ta.getInt(
                BarGraphAttrs.HORZ_LABEL_BAR_ALIGNMENT, 0));

        setHorzLabelBarAlignmentStart(ta.getInt(
                BarGraphAttrs.HORZ_LABEL_BAR_ALIGNMENT_START, 0));
        setBarOuterSpacing(ta.getDimension(BarGraphAttrs.BAR_OUTER_SPACING, getBarSpacing()));
        setBarFillGradiantStyle(ta
                .getInt(BarGraphAttrs.BAR_FILL_GRADIANT_STYLE, 0));

        setBarRadiusScale(ta.getFloat(BarGraphAttrs.BAR_RADIUS_SCALE, 0F));
        ta.recycle();
    }

    public BarGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }


    @Override
    protected void fillSampleData() {
        // With a visible bar count, each data set gets exactly that many random values in [0, 50),
        // so the sample fills the graph.
        if (getMaxVisibleBars() > 0) {
            for (int j = 0; j < getDataSetCount(); ++j) {
                for (int i = 0; i < getMaxVisibleBars(); ++i) {
                    addValue(j, (float) (Math.random() * 50));
                }
            }
        } else {
            super.fillSampleData();
        }
    }

    @Override
    public final float getScrollableGraphWidth() {
        // Only data set 0 is counted. Example: 10 bars of width 20 with spacing 5 and border 1
        // give 200 + 45 + 2 + 1 = 248.
        return (barWidth * getEntryCount(0) + barSpacing
                * (getEntryCount(0) - 1) + borderThickness * 2 + 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clipped gradient spans the graph bounds, so it is rebuilt for the new size.
        refreshLabels();
    }

    @Override
    protected int getDesiredGraphWidth() {
        // A missing width or spacing is derived from the other at a 3:1 ratio. This writes the
        // fields back. Example: spacing 6 gives width 18.
        if (barWidth <= 0 && barSpacing <= 0)
            return super.getDesiredGraphWidth();
        if (barWidth <= 0)
            barWidth = barSpacing * 3;
        if (barSpacing <= 0)
            barSpacing = barWidth / 3;
        int cnt = getEntryCount(0);
        // Room is kept for the visible bar count even when fewer entries exist.
        float bars = (getMaxVisibleBars() > 0 && getMaxVisibleBars() > cnt) ? getMaxVisibleBars()
                : cnt;
        // we don't need and extra unwanted gap.
        return Math.round(bars * (barWidth + barSpacing) - barSpacing
                + borderThickness);
    }

    @Override
    public void onDrawGraph(Canvas canvas) {
        // This must run before the positions below read the width and spacing fields.
        adjustBarWidth();
        // The border stroke is centered on the bar edge. Half its thickness is kept off the bottom
        // so the outline stays inside the graph.
        final float graphHeight = getGraphHeight() - borderThickness / 2;
        final float barWidth = this.barWidth;
        final float barSpacing = this.barSpacing;
        PointF p0 = new PointF(borderThickness + barOuterSpacing, graphHeight);
        RectF bar = new RectF();
        int entryCount = getEntryCount(0);
        for (int i = 0; i < entryCount; i++) {
            float nxtYValue = getValue(0, i);
            // A value that is zero or negative draws nothing but still takes its slot, so later
            // bars keep their x positions.
            if (nxtYValue <= 0) {
                p0.x += barWidth + barSpacing;
                continue;
            }

            // Only data set 0 is drawn, scaled against its axis max.
            float normalizedValue = nxtYValue / getAxisMax(0);

            {
                float av = clamp ? clamp(normalizedValue, 0f, 1f) : 1;
                nxtYValue = av * graphHeight;
                bar = new RectF(p0.x, p0.y - nxtYValue, p0.x + barWidth, p0.y);
                // A clipped gradient is set once in refreshLabels over the graph bounds. Otherwise
                // each multicolor bar gets its own gradient. A single color was already applied in
                // setBarColors.
                if (!useClippedGradient) {
                    if (barColors != null && barColors.length > 1) {
                        final Shader shader = createGradient(bar, barColors);
                        barFillPaint.setShader(shader);
                    }
                }

                drawBar(canvas, i, barStyle, bar, barWidth, barFillPaint, barBorderPaint);
                p0.x += barWidth + barSpacing;
            }
        }
    }



    /**
     * While animating, an animation that is a BarDrawer does the drawing. Otherwise the plain
     * shape is drawn.
     */
    final void drawBar(Canvas canvas, int i, int barStyle, RectF bar,
                       float barWidth, Paint paintFill, Paint paintStroke) {
        GraphAnimation anim = getGraphAnimation();
        if (isAnimating() && anim instanceof BarDrawer) {
            BarDrawer drawer = ((BarDrawer) anim);
            drawer.drawBar(canvas, i, barStyle, bar, barWidth, paintFill, paintStroke);
        } else {
            drawBarShape(canvas, i, barStyle, bar, barWidth, paintFill,
                    paintStroke);
        }

    }

    /**
     * This builds a pentagon. The sides rise to 20 px below the top, and the apex sits at the
     * center 1 px above the top.
     */
    protected Path createBarPath(RectF bar) {
        final float pointageTopSize = 20;
        final float pointageInset = 1f;
        Path barPath = new Path();
        barPath.moveTo(bar.left, bar.bottom);
        barPath.lineTo(bar.right, bar.bottom);
        barPath.lineTo(bar.right, bar.top + pointageTopSize);
        barPath.lineTo(bar.centerX(), bar.top - pointageInset);
        barPath.lineTo(bar.left, bar.top + pointageTopSize);
        barPath.close();
        return barPath;
    }

    /**
     * The x radius is the width divided by verticalJustify, capped at half the bar width. The y
     * radius is capped at half the bar height. Example: width 30 with divisor 3 gives 10; a bar 12
     * high gives x 10, y 6. The results go into radiis[0] and radiis[1].
     */
    protected void computeCornerRadii(float verticalJustify, float barWidth,
                                      RectF bar, float[] radiis) {
        float xr = barWidth / verticalJustify;
        float maxXr = bar.height() / 2f;
        float maxYR = bar.width() / 2f;
        float yr = xr;
        if (xr > maxXr)
            yr = maxXr;
        if (xr > maxYR)
            xr = maxYR;
        radiis[0] = xr;
        radiis[1] = yr;
    }

    /**
     * Draws inidividual bars. Override to allow for customized combinations (e.g.
     * groups).
     *
     * @param index
     *            Index of the bar being drawn
     * @param barStyle
     *            The type of bar generate.
     * @param bar
     *            The BAR rect.
     * @param barWidth
     *            The width of the bar.
     * @param paintFill
     *            Used for filling the bar rect
     * @param paintStroke
     *            Used for stroking the bar rect
     *
     * @see BarGraphView#getBarFillPaint()
     * @see BarGraphView#getBarBorderPaint()
     */
    protected void drawBarShape(Canvas canvas, int index, int barStyle,
                                RectF bar, float barWidth, Paint paintFill, Paint paintStroke) {
        final float[] radiis = new float[2];
        // The clip applies only to the fill. It is undone by restore before the outline is
        // stroked.
        canvas.save();
        switch (barStyle) {
            // Style 2 falls through into the pill clip and then the plain fill. The rect grows
            // downward by the barWidth field, so the lower rounded corners end below the graph.
            // The caller's rect is changed, and the outline below uses the grown rect.
            case 2: // rounded top only, the bottom is pushed out of view
                bar.bottom += this.barWidth;
            case 1: // pill
                Path pill = new Path();
                computeCornerRadii(resolveVerticalJustify(barStyle), barWidth,
                        bar, radiis);
                pill.addRoundRect(bar, radiis[0], radiis[1],
                        Path.Direction.CW);
                canvas.clipPath(pill);
            // Styles 1 and 2 reach this fill after clipping, and the break ends all three.
            case 0: // bar
            default:
                if (paintFill != null) {
                    canvas.drawRect(bar, paintFill);
                }
                break;
            case 3: // pointed top
                canvas.clipPath(createBarPath(bar));
                if (paintFill != null) {
                    canvas.drawRect(bar, paintFill);
                }
                break;
        }
        canvas.restore();
        if (paintStroke != null) {
            // The outline is stroked after restore, so it is never clipped.
            switch (barStyle) {
                case 2:
                case 1: // pill
                    computeCornerRadii(resolveVerticalJustify(barStyle),
                            barWidth, bar, radiis);
                    canvas.drawRoundRect(bar, radiis[0], radiis[1], paintStroke);
                    break;
                case 3:
                    canvas.drawPath(createBarPath(bar), paintStroke);
                    break;
                default:
                    canvas.drawRect(bar, paintStroke);
                    break;
            }
        }
    }

    @Override
    protected void drawHorizontalLabels(Canvas canvas) {
        // Each label sits at bar slot i * alignment + start. After the first label, it moves back
        // one slot. Example: alignment 7, start 0, width 20 and spacing 5 put label 1 at slot 6,
        // which is val + 150.
        if (horzLabelBarAlignment <= 0) {
            super.drawHorizontalLabels(canvas);
            return;
        }
        int[] xVarMetadata = new int[2];
        final float yr = computeHorizontalLabelY(xVarMetadata);
        int horzLblType = getShowHorizontalLabels();
        // The label padding applies only for label types 1 and 2.
        float horz_lbl_padding = (horzLblType == 1 || horzLblType == 2) ? getHorizontalLabelPadding()
                : 0;
        float val;
        val = getGraphLeft() + horz_lbl_padding + borderThickness
                + barOuterSpacing;
        for (int i = 0; i < getHorizontalLabels().size(); i++) {
            int horiz_label_justify = resolveHorizontalJustify(i);
            String label = getHorizontalLabel(i);
            float xval = val
                    + (getBarWidth() + getBarSpacing()) * (i * horzLabelBarAlignment + horzLabelBarAlignmentStart);
            if (i > 0 && horzLabelBarAlignment > 1) {
                xval -= (getBarWidth() + getBarSpacing());
            }
            // Justify 0 uses the bar's left edge, 1 its center and 2 its right edge. Any other
            // value puts the label at x 0.
            switch (horiz_label_justify) {

                case 0: {
                    break;
                }
                case 1: {
                    xval += getBarWidth() / 2f;
                    break;
                }
                case 2: {
                    xval += getBarWidth();
                    break;
                }
                default:
                    xval = 0;
                    break;
            }
            drawLabel(getHorzLabelPaint(), canvas, label, xval, yr,
                    horiz_label_justify, xVarMetadata[0],
                    getHorizontalLabelHashBarThickness() == 0 ? 0
                            : xVarMetadata[1]);
        }
    }

    public void setBorderThickness(float borderThickness) {
        this.borderThickness = borderThickness;
        barBorderPaint.setStrokeWidth(borderThickness);
    }


    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        barBorderPaint.setColor(borderColor);
    }

    /**
     * Sets the colors of the bars. A single color fills the bars; with more
     * than one color the bars are filled with a linear gradient. A null or
     * empty array results in transparent bars.
     *
     * @param colors
     *            The base bar colors.
     */
    public void setBarColors(int[] colors) {
        // The array is kept by reference, not copied. Null or empty gives a single transparent
        // color.
        if (colors == null || colors.length == 0) {
            barColors = new int[] { Color.TRANSPARENT };
        } else {
            barColors = colors;
        }

        if (barColors.length == 1) {
            barFillPaint.setColor(barColors[0]);
            barFillPaint.setShader(null);
        } else {
            // With several colors the fill paint color is left as is. The shader comes from here
            // when clipped, otherwise per bar in onDrawGraph.
            refreshLabels();
        }
    }

    public void refreshLabels() {
        if (useClippedGradient && barColors != null && barColors.length > 1)
            barFillPaint.setShader(createGradient(getGraphBoundsF(), barColors));
    }

    protected Shader createGradient(RectF boundsF, int[] colors) {

        // Style 1 runs left to right across the top. Any other style runs bottom to top, with the
        // first color at the bottom.
        return (barFillGradiantStyle != 1) ? new LinearGradient(
                boundsF.left, boundsF.bottom, boundsF.left, boundsF.top,
                colors, null, Shader.TileMode.CLAMP) : new LinearGradient(
                boundsF.left, boundsF.top, boundsF.right, boundsF.top, colors,
                null, Shader.TileMode.CLAMP);
    }

    /**
     * Sets whether one gradient spans the whole graph instead of each bar
     * getting its own gradient.
     *
     * @param drawClipped
     *            True to use a single gradient over the graph bounds.
     */
    public void setUseClippedGradient(boolean drawClipped) {
        boolean oldDrawClipped = useClippedGradient;
        useClippedGradient = drawClipped;
        // The gradient is only rebuilt when switching on. When it is off, onDrawGraph replaces the
        // shader per bar.
        if (!drawClipped || drawClipped == oldDrawClipped)
            return;
        refreshLabels();
    }

    /**
     * This fits the visible bar count into the graph width. Example: width 300, outer spacing 10,
     * spacing 5 and 10 bars give (280 - 45) / 10 = 23.5. If no positive width fits, the spacing
     * field is set to 1 for good.
     */
    protected void adjustBarWidth() {
        int cnt;
        if ((cnt = getMaxVisibleBars()) == 0)
            return;
        float graphWidth = getGraphWidth() - 2 * barOuterSpacing;
        barWidth = (graphWidth - barSpacing * (cnt - 1)) / (cnt);
        if (barWidth <= 0) {
            barSpacing = 1f;
            barWidth = (graphWidth - barSpacing * (cnt - 1)) / (cnt);
        }
    }

    /**
     * A positive radius scale overrides the default divisor: 2 for style 2, otherwise 3. Example:
     * width 30 gives radius 15 or 10.
     */
    protected final float resolveVerticalJustify(int barStyle) {
        if (barRadiusScale > 0)
            return barRadiusScale;
        return (barStyle == 2) ? 2f : 3f;
    }

    private void setClamp(boolean clamp) {
        this.clamp = clamp;
    }

    /************************************************************************** getter / setter */

    public final boolean isUseClippedGradient() {
        return useClippedGradient;
    }

    public final Paint getBarBorderPaint() {
        return barBorderPaint;
    }

    public final int[] getBarColors() {
        return barColors;
    }

    public final int getBarFillGradiantStyle() {
        return barFillGradiantStyle;
    }

    public final Paint getBarFillPaint() {
        return barFillPaint;
    }

    public final float getBarOuterSpacing() {
        return barOuterSpacing;
    }

    public final float getBarRadiusScale() {
        return barRadiusScale;
    }

    public final float getBarSpacing() {
        return barSpacing;
    }

    public int getBarStyle() {
        return barStyle;
    }

    public final float getBarWidth() {
        return barWidth;
    }

    public final int getBorderColor() {
        return borderColor;
    }

    public final float getBorderThickness() {
        return borderThickness;
    }

    public final boolean getClamp() {
        return clamp;
    }

    public final int getHorzLabelBarAlignment() {
        return horzLabelBarAlignment;
    }

    public final int getHorzLabelBarAlignmentStart() {
        return horzLabelBarAlignmentStart;
    }

    public int getMaxVisibleBars() {
        return maxVisibleBars;
    }

    public final void setBarFillGradiantStyle(int barFillGradiantStyle) {
        this.barFillGradiantStyle = barFillGradiantStyle;
    }

    public final void setBarOuterSpacing(float barOuterSpacing) {
        this.barOuterSpacing = barOuterSpacing;
    }

    public final void setBarRadiusScale(float barRadiusScale) {
        this.barRadiusScale = barRadiusScale;
    }

    public void setBarSpacing(float barSpacing) {
        this.barSpacing = barSpacing;
    }

    public void setBarStyle(int barStyle) {
        this.barStyle = barStyle;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * Unlike setUseClippedGradient, this does not rebuild the shader.
     */
    public final void setDrawClippedGradient(boolean useClippedGradient) {
        this.useClippedGradient = useClippedGradient;
    }

    public final void setHorzLabelBarAlignment(int horzLabelBarAlignment) {
        this.horzLabelBarAlignment = horzLabelBarAlignment;
    }

    public final void setHorzLabelBarAlignmentStart(
            int horzLabelBarAlignmentStart) {
        this.horzLabelBarAlignmentStart = horzLabelBarAlignmentStart;
    }

    public void setMaxVisibleBars(int maxVisibleBars) {
        this.maxVisibleBars = maxVisibleBars;
    }

}
