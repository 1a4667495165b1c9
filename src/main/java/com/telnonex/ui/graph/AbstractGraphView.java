/*
 * Implements a chart view that splits its area into a plot rectangle plus margins for per-series
 * vertical value labels, horizontal axis labels and an optional header row showing each series'
 * maximum. Labels are rebuilt lazily: onDataChanged sets labelsDirty, and refreshLabels, run from
 * onMeasure and onDraw, regenerates the text and widest-label widths that the graph-edge getters
 * then turn into margins. Those edges are cached and reset only in onMeasure, so margin-changing
 * setters take effect after the next measure pass. onDraw paints background, grid, subclass
 * content or an animation frame, axes, horizontal labels, vertical labels and header in that
 * order. A horizontal drag changes a shared scroll offset that shifts grid, content and horizontal
 * labels but not axes or vertical labels.
 */
package com.telnonex.ui.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("WeakerAccess")
public abstract class AbstractGraphView extends BaseGraphView implements View.OnTouchListener {

    /**
     * Callback receiving the new offset from setScroll; drag scrolling in onTouch writes the field
     * directly and does not go through this callback.
     */
    public interface ScrollListener {
        void onScrollChanged(AbstractGraphView graph, float scroll);
    }
    private static final int MAX_NUM_SERIES = 10;
    /**
     * Picks precision from the series range, e.g. range 0.5 formats 0.123 as "0.12", range 5
     * formats 3.14 as "3.1", range 50 formats 12.6 as "13". String.format uses the default locale,
     * so the decimal separator can be a comma.
     */
    private static final LabelFormatter DEFAULT_FORMATTER = new LabelFormatter() {
        @Override
        public String format(float value, float range) {
            if (range < 1) {
                return String.format("%.2f", value);
            } else if (range < 10) {
                return String.format("%.1f", value);
            } else {
                return String.valueOf(Math.round(value));
            }
        }
    };
    private static final int DEFAULT_AXIS_COLOR = Color.argb(255, 255, 255, 255);
    /**
     * Grid lines default to grey with alpha 192 of 255, so content beneath shows through slightly.
     */
    private static final int DEFAULT_GRID_COLOR = Color.argb(192, 128, 128, 128);
    private static final int DEFAULT_LABEL_COLOR = Color.rgb(128, 128, 128);
    /**
     * Placement mode for horizontal labels, read by computeHorizontalLabelY, getGraphTop and
     * getGraphBottom: 0 below the plot in reserved space, 1 inside just above the bottom, 2 inside
     * just below the top, 3 above the plot in reserved space; any other value draws at y = 0
     * without tick marks.
     */
    private int showHorizontalLabels;
    private boolean showVertGridLines;
    private boolean showHorzGridLines;
    /**
     * Zero or negative makes isAnimating return false, so onDraw falls back to onDrawGraph.
     */
    private int animPlayTimeMS;
    /**
     * Number of labels generated per series by refreshLabels and number of horizontal grid rows; 0
     * produces no generated labels and no horizontal grid.
     */
    private int verticalLabelCount;
    /**
     * Declared horizontal label count; it can differ from horizontalLabels.size(), and drawing
     * iterates over the larger of the two, leaving null slots undrawn.
     */
    private int horizontalLabelCount;
    /**
     * When positive, getSpanStartTime takes the first entry's time, and edit-mode placeholder
     * labels are skipped.
     */
    private int viewSpanSeconds;

    /**
     * Scroll listener notified by {@link #setScroll(float)}.
     */
    private ScrollListener scrollListener;
    private float lastTouchX = 0;
    private GraphAnimation graphAnimation;
    /**
     * Starts true so the first measure or draw builds labels.
     */
    private boolean labelsDirty = true;

    /**
     * Zero means the animation clock has not started; isAnimating stamps the current uptime on its
     * first call.
     */
    private long animStartTime = 0;
    /**
     * -1 marks an edge as not yet computed. The getters fill these on demand and onMeasure resets
     * them, so a change to flags, padding or label sizes shifts the plot only after the next
     * measure pass.
     */
    private float cachedGraphLeft = -1, cachedGraphTop = -1, cachedGraphRight = -1, cachedGraphBottom = -1;
    /**
     * Fixed at MAX_NUM_SERIES entries, all allocated in initAttributes; every per-series setter
     * indexes it directly, so an index of 10 or more throws.
     */
    private final SeriesState[] seriesStates = new SeriesState[MAX_NUM_SERIES];

    /**
     * Rendering style of axes
     */
    private int xAxisStyle = 1;
    /**
     * Axis styles: 1 draws a solid line, 2 a dashed line, any other value hides that axis (see
     * drawAxes).
     */
    private int yAxisStyle = 1;
    /**
     * Paint used to draw the horizontal and vertical axes.
     */
    private final Paint axisPaint = new Paint();
    /**
     * Paint used to draw grid lines (both horizontal and vertical)
     */
    private final Paint gridPaint = new Paint();
    /**
     * Paint used to draw labels on the horizontal axis. Vertical labels use the matching {@link SeriesState#paint}.
     */
    private final Paint horzLabelPaint = new Paint();
    /**
     * Labels rendered on the horizontal axis.
     */
    private final ArrayList<String> horizontalLabels = new ArrayList<String>();
    /**
     * Zero or negative means getHorizontalLabelSpacing derives the spacing from the width and
     * label count.
     */
    private float horizontalLabelSpacing = 0.f;
    /**
     * When positive, drawLabel adds a tick line this thick from each horizontal label to the
     * plot's top or bottom edge.
     */
    private float horizontalLabelHashBarThickness = 0.f;
    /**
     * -1 for either justify field means the side-specific default is used (see
     * resolveVerticalJustify and drawDataSetLabels).
     */
    private int verticalLabelsHJustify = -1;
    private int verticalLabelsVJustify = -1;

    /**
     * Current scroll position
     */
    private float scroll = 0;

    private float horizontalLabelPadding = 0;
    private float verticalLabelPadding = 0;
    /**
     * -1 lets resolveHorizontalJustify left-align the first label, right-align the last and centre
     * the rest.
     */
    private int horizontalLabelHJustify = -1;
    /**
     * NaN means unset; getSpanStartTime then derives the start.
     */
    private float startTime = Float.NaN;
    /**
     * Grows the content clip by this many pixels on every side of the plot rectangle.
     */
    private float clipPadding = 0;
    /**
     * Reserves a text row above the plot in getGraphTop and enables drawMaxHeader.
     */
    private boolean showMaxHeader = false;
    private Drawable maxHeaderIcon = null;
    private Drawable graphBackground = null;
    private boolean circlesOnDataPoints = false;
    /**
     * onTouch returns false while this is cleared; the view registers itself as touch listener
     * only during construction when the attribute is set.
     */
    private boolean scrollEnabled = false;

    /**
     * Per-series label state. drawFlags bit 1 places labels at the left edge and bit 2 at the
     * right; bit 4 excludes the series from side margins and instead spreads its labels into space
     * reserved above and below the plot. Values 5 and 6 draw inside the left or right edge; other
     * values leave x at 0. fixedLabels marks labels supplied as text that refreshLabels keeps.
     */
    private static class SeriesState {
        final Paint paint = new Paint();
        final ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
        /**
         * Widest label in pixels, recomputed by refreshLabels; it sizes the left and right
         * margins.
         */
        float maxLabelWidth;
        int drawFlags = 0;
        LabelFormatter formatter = DEFAULT_FORMATTER;
        /**
         * When non-null it overrides formatter in getSeriesFormatter and formatValue, but
         * refreshLabels always uses formatter.
         */
        LabelFormatter customFormatter = null;
        boolean fixedLabels = false;
    }

    protected AbstractGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Reads the styled attributes and pushes each through its setter. Order matters: seriesStates
     * must exist before any per-series setter, setLabelSize runs before the horizontal size so the
     * latter defaults to the general label size, and the array is recycled once at the end.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        for (int i = 0; i < seriesStates.length; i++)
            seriesStates[i] = new SeriesState();

        // Axis and grid paints take their anti-alias setting from getAntiAlias.
        axisPaint.setAntiAlias(getAntiAlias());
        gridPaint.setAntiAlias(getAntiAlias());

        TypedArray a = context.obtainStyledAttributes(attrs, GraphAttrIds.GraphAttrs.styleable);

        // Axis configuration
        int c = a.getColor(GraphAttrIds.GraphAttrs.axisColor, DEFAULT_AXIS_COLOR);
        setAxisColor(c);
        float t = a.getDimension(GraphAttrIds.GraphAttrs.axisThickness, 2);
        setAxisThickness(t);
        setXAxisStyle(a.getInt(GraphAttrIds.GraphAttrs.xAxisStyle, 1));
        setYAxisStyle(a.getInt(GraphAttrIds.GraphAttrs.yAxisStyle, 1));

        c = a.getColor(GraphAttrIds.GraphAttrs.gridColor, DEFAULT_GRID_COLOR);
        setGridColor(c);
        t = a.getDimension(GraphAttrIds.GraphAttrs.gridThickness, 1);
        setGridThickness(t);

        // Assumes the ten colour ids and the ten flag ids are each consecutive. Series 0 defaults
        // to flags 1, labels on the left, and all others to 0, no labels.
        for (int idx = 0; idx < MAX_NUM_SERIES; idx++) {
            c = a.getColor(GraphAttrIds.GraphAttrs.dataSetColor0 + idx, DEFAULT_LABEL_COLOR);
            setDataSetColor(idx, c);
            setDataSetFlags(idx, a.getInt(GraphAttrIds.GraphAttrs.dataSetFlags0 + idx, (idx == 0) ? 1 : 0));
        }

        t = a.getDimension(GraphAttrIds.GraphAttrs.labelSize, 10);
        setLabelSize(t);

        c = a.getColor(GraphAttrIds.GraphAttrs.horizontalLabelColor, DEFAULT_LABEL_COLOR);
        setHorizontalLabelColor(c);
        t = a.getDimension(GraphAttrIds.GraphAttrs.horizontalLabelSize, horzLabelPaint.getTextSize());
        setHorizontalLabelSize(t);
        setHorizontalLabelPadding(a.getDimension(GraphAttrIds.GraphAttrs.horizontalLabelPadding, 0));
        setVerticalLabelPadding(a.getDimension(GraphAttrIds.GraphAttrs.verticalLabelPadding, 0));

        // setVerticalLabelCount also marks labels dirty.
        setVerticalLabelCount(a.getInteger(GraphAttrIds.GraphAttrs.verticalLabelCount, 0));
        setHorizontalLabelCount(a.getInteger(GraphAttrIds.GraphAttrs.horizontalLabelCount, 0));
        // Only a starting value: refreshLabels overwrites every maxLabelWidth with measured text
        // widths.
        setVerticalLabelMaxWidth(a.getDimension(GraphAttrIds.GraphAttrs.verticalLabelMaxWidth, 0));
        setViewSpanSeconds(a.getInt(GraphAttrIds.GraphAttrs.viewSpanSeconds, 0));
        setShowHorizontalLabels(a.getInt(GraphAttrIds.GraphAttrs.showHorizontalLabels, 0));
        setShowVertGridLines(a.getBoolean(GraphAttrIds.GraphAttrs.showVertGridLines, true));
        setShowHorzGridLines(a.getBoolean(GraphAttrIds.GraphAttrs.showHorzGridLines, true));
        setDataSetFlags(0, a.getInt(GraphAttrIds.GraphAttrs.dataSetFlags0, 1));

        // The second series' flags are read again only if more than one data set exists at
        // construction time.
        if (getDataSetCount() > 1) {
            setDataSetFlags(1, a.getInt(GraphAttrIds.GraphAttrs.dataSetFlags1, 0));
        }

        showMaxHeader = a.getBoolean(GraphAttrIds.GraphAttrs.showMaxHeader, false);
        // -1 serves as the no-resource default, so a missing attribute leaves the icon null.
        final int maxHeaderIconId = a.getResourceId(GraphAttrIds.GraphAttrs.maxHeaderIcon, -1);
        if (maxHeaderIconId != -1)
            maxHeaderIcon = getResources().getDrawable(maxHeaderIconId);

        int bgId;
        bgId = a.getResourceId(GraphAttrIds.GraphAttrs.graphBackground, -1);
        if (bgId != -1)
            graphBackground = getResources().getDrawable(bgId);

        // Bold applies to the ten series paints only; horizontal labels keep their typeface.
        if (a.getBoolean(GraphAttrIds.GraphAttrs.boldLabels, false)) {
            for (int i = 0; i < seriesStates.length; i++)
                seriesStates[i].paint.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // The count is set to the array length first because setHorizontalLabelCount clears the
        // list. Blank entries are then dropped by addHorizontalLabel, so the list can end up
        // shorter than the count.
        final CharSequence[] labels = a.getTextArray(GraphAttrIds.GraphAttrs.horizontalLabels);
        if (labels != null) {
            setHorizontalLabelCount(labels.length);
            for (CharSequence label : labels) {
                addHorizontalLabel(label.toString());
            }
        }
        setHorizontalLabelHJustify(a.getInt(GraphAttrIds.GraphAttrs.horizontalLabelHJustify, -1));

        // Animations are skipped in the layout editor. A non-negative animation index selects a
        // BarAnimations entry, played for 2000 ms unless animationTime overrides it.
        if (!isInEditMode()) {
            final int ms = a.getInt(GraphAttrIds.GraphAttrs.animationTime, 2000);
            final int which = a.getInt(GraphAttrIds.GraphAttrs.animation, -1);
            if (which >= 0) {
                startAnimation(BarAnimations.animationOf(which), ms);
            }
        }

        setClipPadding(a.getDimension(GraphAttrIds.GraphAttrs.clipPadding, 0));
        scrollEnabled = a.getBoolean(GraphAttrIds.GraphAttrs.scrollEnabled, false);
        // The only place the touch listener is attached.
        if (scrollEnabled) {
            setOnTouchListener(this);
        }

        setHorizontalLabelSpacing(a.getDimension(GraphAttrIds.GraphAttrs.horizontalLabelSpacing, 0));

        setVerticalLabelsHJustify(a.getInteger(GraphAttrIds.GraphAttrs.verticalLabelsHJustify, -1));
        setVerticalLabelsVJustify(a.getInteger(GraphAttrIds.GraphAttrs.verticalLabelsVJustify, -1));

        // Text-supplied vertical labels go to series 0 only and are flagged fixed so refreshLabels
        // never regenerates them, though it still measures them.
        final CharSequence[] verticalLabels = a.getTextArray(GraphAttrIds.GraphAttrs.verticalLabels);
        if (verticalLabels != null) {
            seriesStates[0].labels.addAll(Arrays.asList(verticalLabels));
            seriesStates[0].fixedLabels = true;
        }

        setHorizontalLabelHashBarThickness(a.getDimension(GraphAttrIds.GraphAttrs.horizontalLabelHashBarThickness, 0));

        // Returns the TypedArray to the framework pool; it must not be read after this.
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only marks labels dirty; the cached edges are reset in onMeasure.
        onDataChanged();
    }

    /**
     * Applies to the first getDataSetCount series and restores the default on null. It does not
     * mark labels dirty, so existing labels keep their old text until the next onDataChanged.
     */
    public final void setVerticalLabelFormatter(LabelFormatter formatter) {
        for (int i = 0; i < getDataSetCount(); i++) {
            seriesStates[i].formatter = (formatter != null) ? formatter : DEFAULT_FORMATTER;
        }
    }

    /**
     * Returns the base formatter even when a custom formatter is set; getSeriesFormatter honours
     * the override.
     */
    public LabelFormatter getLabelFormatter(int which) {
        return seriesStates[which].formatter;
    }

    public final LabelFormatter getSeriesFormatter(int which) {
        if (seriesStates[which].customFormatter != null) {
            return seriesStates[which].customFormatter;
        }
        return seriesStates[which].formatter;
    }

    /**
     * Drag-to-scroll. The scrollable range is scrollable width minus visible width, e.g. 1200 -
     * 800 gives 0..400. Moving the finger 30 px left gives dx = 30, so scroll grows by 30 and the
     * content moves left. With nothing to scroll, or scrolling disabled, it returns false so the
     * event passes on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!scrollEnabled)
            return false;

        final float maxScroll = getScrollableGraphWidth() - getGraphWidth();
        if (maxScroll <= 0)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float dx = lastTouchX - event.getX();
                // clamp receives 0 and maxScroll as bounds, so the offset cannot pass either end.
                scroll = clamp(scroll + dx, 0f, maxScroll);
                lastTouchX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                // Up and down both fall through to invalidate and return true so the gesture stays
                // with this view.
                lastTouchX = 0;
                break;

            default:
                // Other actions, cancel included, are left unconsumed and cause no redraw.
                return false;
        }

        invalidate();
        return true;
    }

    /**
     * Rebuilds all ten series' labels only when dirty, after updateRanges has refreshed the
     * ranges. Labels run top to bottom from the axis maximum in equal steps. For example, max 100,
     * range 100 and 5 labels give step 25 and "100", "75", "50", "25", "0". A count of 1 yields
     * the single value range/2; a count of 0 yields no labels. Widths are then measured for every
     * series, fixed ones included.
     */
    private void refreshLabels() {
        if (!labelsDirty)
            return;

        updateRanges();

        labelsDirty = false;
        // First, compute labels of the vertical axes
        for (int i = 0; i < seriesStates.length; i++) {
            if (!seriesStates[i].fixedLabels) {
                seriesStates[i].labels.clear();

                final float range = getDataRange(i);

                if (verticalLabelCount == 1) {
                    final String label = seriesStates[i].formatter.format(range / 2, range);
                    seriesStates[i].labels.add(label);
                } else { // Create first label
                    final float max = getAxisMax(i);
                    float colVal = max;
                    // 'Step' is the y-value difference between two consecutive labels
                    final float step = range / (verticalLabelCount - 1);

                    for (int j = 0; j < verticalLabelCount; j++) {
                        final String label = seriesStates[i].formatter.format(colVal, range);
                        seriesStates[i].labels.add(label);
                        colVal -= step;
                    }
                }
            }

            // Measured widths replace any value from setVerticalLabelMaxWidth, and they drive
            // getGraphLeft and getGraphRight.
            seriesStates[i].maxLabelWidth = 0;
            for (CharSequence label : seriesStates[i].labels) {
                final float labelLen = measureTextWidth(seriesStates[i].paint, label);
                seriesStates[i].maxLabelWidth = Math.max(labelLen, seriesStates[i].maxLabelWidth);
            }
        }
    }

    Paint getDataSetPaint(int which) {
        return seriesStates[which].paint;
    }

    /**
     * Contract: {@link #refreshLabels()} must be called before a call to this method.
     */
    protected void drawDataSetLabels(Canvas canvas) {
        // Chooses an x anchor per series from drawFlags and justification, then stacks its labels
        // vertically. Series without flags or entries are skipped. Flag 1 with default left
        // justification uses x = graphLeft - maxLabelWidth - padding, so the widest label ends
        // padding pixels before the plot. Flag 2 with default right justification uses graphRight
        // + maxLabelWidth + padding.
        for (int i = 0; i < getDataSetCount(); i++) {
            final Paint p = seriesStates[i].paint;

            if ((seriesStates[i].drawFlags == 0) || (getEntryCount(i) <= 0))
                continue;

            float valuesX = 0.f;
            // Defaults: left-aligned text with its baseline on y.
            int hJustify = 0, vJustify = 2;

            switch (seriesStates[i].drawFlags) {
                case 1:
                    hJustify = resolveVerticalJustify(0);
                    switch (hJustify) {
                        case 0:
                            valuesX = getGraphLeft() - seriesStates[i].maxLabelWidth - verticalLabelPadding;
                            break;
                        case 1:
                            valuesX = getGraphLeft() - seriesStates[i].maxLabelWidth / 2 - verticalLabelPadding;
                            break;
                        case 2:
                            valuesX = getGraphLeft() - verticalLabelPadding;
                            break;
                    }
                    break;

                // Flag 5 draws inside the left edge: left-justified text starts at graphLeft,
                // right-justified text ends one label width inside.
                case 5:
                    hJustify = resolveVerticalJustify(0);
                    switch (hJustify) {
                        case 0:
                            valuesX = getGraphLeft();
                            break;
                        case 1:
                            valuesX = getGraphLeft() + seriesStates[i].maxLabelWidth / 2;
                            break;
                        case 2:
                            valuesX = getGraphLeft() + seriesStates[i].maxLabelWidth;
                            break;
                    }
                    break;

                case 2:
                    hJustify = resolveVerticalJustify(2);
                    switch (hJustify) {
                        case 0:
                            valuesX = getGraphRight() + verticalLabelPadding;
                            break;
                        case 1:
                            valuesX = getGraphRight() + seriesStates[i].maxLabelWidth / 2 + verticalLabelPadding;
                            break;
                        case 2:
                            valuesX = getGraphRight() + seriesStates[i].maxLabelWidth + verticalLabelPadding;
                            break;
                    }
                    break;

                // Flag 6 mirrors flag 5 at the right edge.
                case 6:
                    hJustify = resolveVerticalJustify(2);
                    switch (hJustify) {
                        case 0:
                            valuesX = getGraphRight() - seriesStates[i].maxLabelWidth;
                            break;
                        case 1:
                            valuesX = getGraphRight() - seriesStates[i].maxLabelWidth / 2;
                            break;
                        case 2:
                            valuesX = getGraphRight();
                            break;
                    }
                    break;
            }

            // A single label is centred vertically on the plot (vJustify 1).
            if (seriesStates[i].labels.size() == 1) {
                final String label = seriesStates[i].labels.get(0).toString();
                drawLabel(p, canvas, label, valuesX, getGraphTop() + getGraphHeight() / 2,
                        hJustify, 1, 0);
            } else {
                float deltaValY;
                float valY;

                // Bit 4 spreads baselines from padding above the top to padding plus one text
                // height below the bottom. Height 200, padding 4, text 12 and 3 labels give a span
                // of 220 and baselines at top-4, top+106 and top+216.
                if ((seriesStates[i].drawFlags & 4) != 0) {
                    valY = getGraphTop() - horizontalLabelPadding;
                    deltaValY = getGraphHeight() + horizontalLabelPadding * 2 + p.getTextSize();
                    deltaValY /= (seriesStates[i].labels.size() - 1);
                } else if (verticalLabelsVJustify >= 0) {
                    vJustify = getVerticalLabelsVJustify();
                    deltaValY = getGraphHeight() / (seriesStates[i].labels.size() - 1);
                    valY = getGraphTop();
                } else {
                    // Default: text hangs below each anchor (vJustify 0) and the step leaves one
                    // text height, so the last baseline lands on the bottom edge. Height 200, text
                    // 10 and 5 labels give step 47.5 and baselines from top+10 to top+200.
                    deltaValY = (getGraphHeight() - p.getTextSize()) / (seriesStates[i].labels.size() - 1);
                    valY = getGraphTop();
                    vJustify = 0;
                }

                for (int j = 0; j < seriesStates[i].labels.size(); ++j) {
                    final String label = seriesStates[i].labels.get(j).toString();
                    drawLabel(p, canvas, label, valuesX, valY, hJustify, vJustify, 0);
                    valY += deltaValY;
                }
            }
        }
    }

    /**
     * Plot rectangle in view coordinates, rounded to whole pixels; used for the background bounds.
     */
    public Rect getGraphBounds() {
        return getPaddedGraphBounds(0);
    }

    /**
     * Expands every side by pad before rounding, e.g. pad 4 grows the rectangle by 8 pixels in
     * each dimension.
     */
    private Rect getPaddedGraphBounds(float pad) {
        return new Rect(Math.round(getGraphLeft() - pad),
                Math.round(getGraphTop() - pad),
                Math.round(getGraphRight() + pad),
                Math.round(getGraphBottom() + pad));
    }

    protected RectF getGraphBoundsF() {
        return new RectF(getGraphLeft(), getGraphTop(), getGraphRight(), getGraphBottom());
    }

    /**
     * Has a side effect: the first call after startAnimation starts the clock. It then returns
     * true until more than animPlayTimeMS has elapsed, e.g. a 2000 ms animation is still running
     * at 2000 ms and stops at 2001. A finished animation stays assigned, and startAnimation
     * replays it.
     */
    public final boolean isAnimating() {
        if ((graphAnimation == null) || (animPlayTimeMS <= 0))
            return false;

        final long now = SystemClock.uptimeMillis();
        if (animStartTime <= 0) {
            // The first check starts the animation clock
            animStartTime = now;
        } else if ((now - animStartTime) > animPlayTimeMS) {
            return false;
        }
        return true;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Clears the edge cache so the getters recompute margins from current label widths,
        // padding and size.
        cachedGraphBottom = cachedGraphTop = cachedGraphRight = cachedGraphLeft = -1;
        refreshLabels();
        int w, h;
        w = View.MeasureSpec.getSize(widthMeasureSpec);
        final int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
        h = View.MeasureSpec.getSize(heightMeasureSpec);
        final int hMode = View.MeasureSpec.getMode(heightMeasureSpec);

        // For a non-exact width, the preferred width is the subclass width or the background's
        // minimum, plus the widest left and right label margins, at least the suggested minimum,
        // plus horizontal padding. Ideal 300 with a 40 px left margin and 8 px padding per side
        // gives 356; AT_MOST 320 trims it to 320, UNSPECIFIED keeps 356. An ideal width of 0 keeps
        // the spec size.
        if (wMode != View.MeasureSpec.EXACTLY) {
            // Calculate an appropriate width given the available data
            int idealWidth = getDesiredGraphWidth();
            if (graphBackground != null)
                idealWidth = Math.max(idealWidth, graphBackground.getMinimumWidth());

            if (idealWidth > 0) {
                // Add extra space for the vertical labels on either side
                final int ct = getDataSetCount();
                float leftLen = 0, rightLen = 0;
                for (int i = 0; i < ct; i++) {
                    // Bit-4 series are excluded because their labels sit above and below the plot,
                    // not beside it.
                    if ((seriesStates[i].drawFlags & 4) == 0) {
                        if ((seriesStates[i].drawFlags & 1) != 0)
                            leftLen = Math.max(leftLen, seriesStates[i].maxLabelWidth + verticalLabelPadding);
                        else if ((seriesStates[i].drawFlags & 2) != 0)
                            rightLen = Math.max(rightLen, seriesStates[i].maxLabelWidth + verticalLabelPadding);
                    }
                }

                final int desiredWidth = Math.max((int) (idealWidth + (leftLen + rightLen)), getSuggestedMinimumWidth())
                        + (getPaddingLeft() + getPaddingRight());

                // Finally, trim the width to the available space
                if (wMode == View.MeasureSpec.AT_MOST)
                    w = Math.min(desiredWidth, w);
                else
                    w = desiredWidth;
            }
        }

        if (hMode != View.MeasureSpec.EXACTLY) {
            // Take the default height
            int defaultHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

            if (graphBackground != null)
                defaultHeight = Math.max(defaultHeight, graphBackground.getMinimumHeight());

            if (defaultHeight > 0) {
                final int desiredHeight = defaultHeight + (getPaddingTop() + getPaddingBottom());
                h = (hMode == View.MeasureSpec.AT_MOST) ? Math.min(desiredHeight, h) : desiredHeight;
            }
        }

        setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(w, wMode),
                View.MeasureSpec.makeMeasureSpec(h, hMode));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // refreshLabels calls updateRanges itself only when dirty, so this call keeps ranges
        // current on every frame.
        updateRanges();
        refreshLabels();

        // Step 0: Draw the background (if present) and establish a clip region
        if (graphBackground != null) {
            graphBackground.setBounds(getGraphBounds());
            graphBackground.draw(canvas);
        }
        // Outer save: clip to the padded plot and move the origin to the plot's top-left, so grid,
        // content and axes draw in plot-local coordinates.
        canvas.save();
        canvas.clipRect(getPaddedGraphBounds(clipPadding));
        canvas.translate(getGraphLeft(), getGraphTop());

        // Step 1: Draw grid lines
        canvas.save();
        // Inner save: grid and graph content shift left by the scroll offset; the matching restore
        // comes before drawAxes so the axes stay fixed.
        canvas.translate(-scroll, 0);
        drawGridLines(canvas);

        // Step 2: Draw graph-specific content
        if (isAnimating()) {
            final long delta = (SystemClock.uptimeMillis() - animStartTime);
            // Fraction of the animation elapsed, e.g. 500 ms of 2000 gives 0.25, bounded to 0..1
            // through clamp.
            final float percent = clamp((float) delta / animPlayTimeMS, 0f, 1f);
            canvas.save();
            graphAnimation.applyAnimation(canvas, this, percent);
            canvas.restore();

            // Requests another frame until isAnimating turns false, after which onDrawGraph draws
            // the final state.
            postInvalidate();
        } else {
            // Subclass content drawn in plot-local, scroll-shifted coordinates.
            onDrawGraph(canvas);
        }

        // Undo the scroll translation

        canvas.restore();

        // Step 3: Draw scrolling invariant stuff here (i.e. stuff that should remain
        // visible at any scroll position)
        drawAxes(canvas);

        // Undo the clip region set up at the top of this method

        canvas.restore();

        // Step 4: Draw horizontal (independent) axis scale labels
        canvas.save();
        // Horizontal labels are clipped to the plot's width widened for edge labels, over the full
        // view height, and use view coordinates shifted by the scroll offset.
        canvas.clipRect(getHorizontalLabelBounds());
        canvas.translate(-scroll, 0);

        drawHorizontalLabels(canvas);

        canvas.restore();

        // Step 5: Draw vertical (dependent) axis scale labels
        canvas.save();

        // Vertical labels and the header draw in unshifted view coordinates, so they stay put
        // while the plot scrolls.
        drawDataSetLabels(canvas);
        drawMaxHeader(canvas);

        canvas.restore();
    }

    /**
     * Resetting the start to 0 defers the clock to the next isAnimating call, normally the next
     * draw. A null animation or a non-positive time disables animation.
     */
    public final void startAnimation(GraphAnimation anim, int animTimeMilliseconds) {
        graphAnimation = anim;
        animPlayTimeMS = animTimeMilliseconds;
        animStartTime = 0;
        postInvalidate();
    }

    /**
     * Out-of-range indices give null, which drawLabel skips and measureTextWidth measures as 0.
     */
    protected String getHorizontalLabel(int i) {
        return (i >= 0) && (i < horizontalLabels.size()) ? horizontalLabels.get(i) : null;
    }

    /**
     * An explicit justification wins. Otherwise index 0 is left-aligned, index
     * horizontalLabelCount-1 right-aligned and the rest centred; index 0 is tested first, so a
     * count of 1 gives left.
     */
    protected final int resolveHorizontalJustify(int i) {
        final int val = getHorizontalLabelHJustify();
        if (val >= 0)
            return val;

        if (i == 0)
            return 0;
        else if (i == (getHorizontalLabelCount() - 1))
            return 2;

        return 1;
    }

    /**
     * Widens the clip so edge labels that hang past the graph's left or right edge are not cut
     * off. Centred edge labels need half their width, labels hanging outward their full width;
     * otherwise a fixed 10 px is added.
     */
    protected Rect getHorizontalLabelBounds() {
        float l = getGraphLeft();
        float r = getGraphRight();

        // A centred 8 px first label moves the left edge 4 px out; a right-aligned one, 8 px.
        switch (resolveHorizontalJustify(0)) {
            case 0:
                l -= 10;
                break;
            case 1:
                l -= measureTextWidth(horzLabelPaint, getHorizontalLabel(0)) / 2;
                break;
            case 2:
                l -= measureTextWidth(horzLabelPaint, getHorizontalLabel(0));
                break;
        }

        // Special case: extend max (right) boundary to fit last label
        switch (resolveHorizontalJustify(horizontalLabels.size() - 1)) {
            case 0:
                r += measureTextWidth(horzLabelPaint, getHorizontalLabel(horizontalLabels.size() - 1));
                break;
            case 1:
                r += measureTextWidth(horzLabelPaint, getHorizontalLabel(horizontalLabels.size() - 1)) / 2;
                break;
            case 2:
                r += 10;
                break;
        }

        return new Rect(Math.round(l), 0, Math.round(r), getHeight());
    }

    /**
     * Left padding plus the widest label width plus padding among series with bit 1 and without
     * bit 4. Widths 30 and 42, padding 4 and left padding 6 give 6 + 46 = 52. The value stays
     * cached until onMeasure resets it.
     */
    public final float getGraphLeft() {
        if (cachedGraphLeft >= 0)
            return cachedGraphLeft;

        float padLen = getPaddingLeft();
        final int ct = getDataSetCount();
        float deltaLen = 0;
        for (int i = 0; i < ct; i++) {
            if ((seriesStates[i].drawFlags & 4) == 0) {
                if ((seriesStates[i].drawFlags & 1) != 0)
                    deltaLen = Math.max(deltaLen, seriesStates[i].maxLabelWidth + verticalLabelPadding);
            }
        }

        return cachedGraphLeft = (padLen + deltaLen);
    }

    /**
     * View width minus the right label margin and right padding. A negative result, possible while
     * the width is still 0, fails the >= 0 cache test, so it is recomputed on each call.
     */
    public final float getGraphRight() {
        if (cachedGraphRight >= 0)
            return cachedGraphRight;

        final int padLen = getPaddingRight();
        final int ct = getDataSetCount();
        float deltaLen = 0;
        for (int i = 0; i < ct; i++) {
            if ((seriesStates[i].drawFlags & 4) == 0) {
                if ((seriesStates[i].drawFlags & 2) != 0)
                    deltaLen = Math.max(deltaLen, seriesStates[i].maxLabelWidth + verticalLabelPadding);
            }
        }

        return cachedGraphRight = (super.getWidth() - deltaLen - padLen);
    }

    @Override
    public final float getGraphWidth() {
        return getGraphRight() - getGraphLeft();
    }

    @Override
    public final float getGraphHeight() {
        return getGraphBottom() - getGraphTop();
    }

    /**
     * Top padding plus a reserved band: with the header on, the largest series text size plus
     * horizontal label padding; otherwise, if vertical labels exist, the same for bit-4 series
     * only. Mode 3 horizontal labels add another row, e.g. padding 8, text 12, label padding 4 and
     * 10 px horizontal text give 8 + 16 + 14 = 38.
     */
    public float getGraphTop() {
        if (cachedGraphTop >= 0)
            return cachedGraphTop;

        final int padLen = getPaddingTop();
        float deltaLen = 0;

        if (showMaxHeader) {
            for (int i = 0; i < getDataSetCount(); i++)
                deltaLen = Math.max(deltaLen, getDataSetPaint(i).getTextSize() + horizontalLabelPadding);
        } else if (verticalLabelCount > 0) {
            for (SeriesState ds : seriesStates) {
                if ((ds.drawFlags & 4) != 0) {
                    deltaLen = Math.max(deltaLen, ds.paint.getTextSize() + horizontalLabelPadding);
                }
            }
        }

        if ((horizontalLabelCount > 0) && (showHorizontalLabels == 3)) {
            deltaLen += horzLabelPaint.getTextSize() + horizontalLabelPadding;
        }

        return cachedGraphTop = padLen + deltaLen;
    }

    /**
     * View height minus bottom padding, minus a horizontal label row in mode 0, minus the bit-4
     * label band. Height 300, padding 8, horizontal text 10 with padding 4 and bit-4 text 12 give
     * 300 - 8 - 14 - 16 = 262.
     */
    public float getGraphBottom() {
        if (cachedGraphBottom >= 0)
            return cachedGraphBottom;

        float endLen = getHeight() - getPaddingBottom();

        if ((horizontalLabelCount > 0) && (showHorizontalLabels == 0)) {
            endLen -= horzLabelPaint.getTextSize() + horizontalLabelPadding;
        }

        float deltaLen = 0;
        if (verticalLabelCount > 0) {
            for (SeriesState dataSet : seriesStates) {
                if ((dataSet.drawFlags & 4) != 0)
                    deltaLen = Math.max(deltaLen, dataSet.paint.getTextSize() + horizontalLabelPadding);
            }
        }

        return cachedGraphBottom = (endLen - deltaLen);
    }

    /**
     * Removes all specification-supplied labels on the horizontal axis.
     */
    public final void clearHorizontalLabels() {
        horizontalLabels.clear();
    }

    /**
     * Specify a horizontal (X-axis) label. Null or blank labels are ignored.
     */
    public final void addHorizontalLabel(String label) {
        // Stores the trimmed text, e.g. "  Mon " becomes "Mon". It changes neither
        // horizontalLabelCount nor triggers a redraw.
        if (label != null) {
            label = label.trim();
            if (label.length() > 0)
                horizontalLabels.add(label);
        }
    }

    /**
     * Sums the per-character advance widths from getTextWidths, which fills one entry per char of
     * the string; null or empty text measures 0.
     */
    protected static float measureTextWidth(Paint p, CharSequence cs) {
        if ((cs == null) || (cs.length() == 0))
            return 0;

        final int len = cs.length();
        final float[] charWidths = new float[len];
        final String s = cs.toString();

        p.getTextWidths(s, charWidths);

        float len2 = 0;
        for (int i = 0; i < charWidths.length; i++)
            len2 += charWidths[i];

        return len2;
    }

    /**
     * Configures the vertical axis scale.
     *
     * @param count The number of labels to include.
     */
    public final void setVerticalLabelCount(int count) {
        verticalLabelCount = count;
        // Only marks labels dirty; no layout or redraw is requested here.
        onDataChanged();
    }

    /**
     * Overwritten at the next label refresh by measured widths.
     */
    public final void setVerticalLabelMaxWidth(float mw) {
        for (SeriesState series : seriesStates)
            series.maxLabelWidth = mw;
    }

    /**
     * Usage depends on the graph rendering.
     */
    public final void setDataSetFlags(int index, int flags) {
        // Margins derived from the flags are cached, so a change shifts the plot only after the
        // next onMeasure.
        seriesStates[index].drawFlags = flags;
    }

    /**
     * Configures the horizontal axis scale. Clears the labels supplied so far.
     */
    public final void setHorizontalLabelCount(int count) {
        // Always empties the label list. In the layout editor without a view span it adds
        // placeholders, e.g. count 3 gives "100", "200", "300".
        horizontalLabelCount = count;
        clearHorizontalLabels();

        if (isInEditMode() && (viewSpanSeconds == 0)) {
            for (int i = 1; i <= count; i++)
                addHorizontalLabel("" + (i * 100));
        }
    }

    public final void setHorizontalLabelColor(int c) {
        horzLabelPaint.setColor(c);
    }

    public final void setHorizontalLabelSize(float sz) {
        horzLabelPaint.setTextSize(sz);
    }

    public final void setAxisThickness(float thickness) {
        axisPaint.setStrokeWidth(thickness);
    }

    public final void setAxisColor(int c) {
        axisPaint.setColor(c);
    }

    public final void setGridThickness(float thickness) {
        gridPaint.setStrokeWidth(thickness);
    }

    public final void setGridColor(int c) {
        gridPaint.setColor(c);
    }

    /**
     * Sets all ten series paints and the horizontal paint, so a different horizontal size must be
     * set afterwards.
     */
    public final void setLabelSize(float sz) {
        for (int i = 0; i < MAX_NUM_SERIES; i++)
            seriesStates[i].paint.setTextSize(sz);

        horzLabelPaint.setTextSize(sz);
    }

    public final void setDataSetColor(int i, int c) {
        seriesStates[i].paint.setColor(c);
    }

    /**
     * Style 2 yields equal dashes and gaps sized from the shorter plot side divided by at least 4
     * segments: a 400x200 plot with counts 5 and 3 gives 5 segments and a 40 px stride. Any other
     * style returns null, a solid line.
     */
    private PathEffect createDashEffect(int style) {
        switch (style) {
            default:
                return null;

            case 2:
                final int numSegments = Math.max(4, Math.max(getHorizontalLabelCount(), getVerticalLabelCount()));
                final float l = Math.min(getGraphWidth(), getGraphHeight());
                final float stride = l / numSegments;
                return new DashPathEffect(new float[]{stride, stride}, 0);
        }
    }

    /**
     * In plot-local coordinates: the x axis runs along y = plot height, the y axis along x = 0.
     * The path effect is reassigned on the shared axis paint each time, so getAxisPaint callers
     * see the last one set.
     */
    protected void drawAxes(Canvas canvas) {
        final float y = getGraphHeight();

        if ((xAxisStyle == 1) || (xAxisStyle == 2)) {
            axisPaint.setPathEffect(createDashEffect(xAxisStyle));
            canvas.drawLine(0, y, getGraphWidth(), y, axisPaint);
        }

        if ((yAxisStyle == 1) || (yAxisStyle == 2)) {
            axisPaint.setPathEffect(createDashEffect(yAxisStyle));
            canvas.drawLine(0, getGraphHeight(), 0, 0, axisPaint);
        }
    }

    protected int getNumHorzLabels() {
        return horizontalLabels.size();
    }

    /**
     * Returns the label y for the placement mode and fills outParams[0] with the vertical
     * justification and outParams[1] with the tick direction: 1 draws toward the plot bottom, 2
     * toward the top, 0 none. outParams needs at least two slots.
     */
    protected float computeHorizontalLabelY(int[] outParams) {
        int tickMarkOrientation, vJustify;
        float y;

        switch (showHorizontalLabels) {
            case 0:
                y = getGraphBottom() + horizontalLabelPadding;
                vJustify = 0;
                tickMarkOrientation = 1;
                break;
            case 1:
                y = getGraphBottom() - horizontalLabelPadding;
                vJustify = 2;
                tickMarkOrientation = 2;
                break;
            case 2:
                y = getGraphTop() + horizontalLabelPadding;
                vJustify = 0;
                tickMarkOrientation = 1;
                break;
            case 3:
                y = getGraphTop() - horizontalLabelPadding;
                vJustify = 2;
                tickMarkOrientation = 2;
                break;
            default:
                y = 0;
                vJustify = 0;
                tickMarkOrientation = 0;
                break;
        }

        outParams[0] = vJustify;
        outParams[1] = tickMarkOrientation;

        return y;
    }

    /**
     * Draws max(count, list size) labels. A single label is centred on the plot. Otherwise the
     * first label sits at the plot's left edge, plus padding in inside modes 1 and 2, and each
     * later label is one spacing further. Left 40, width 300 and 4 labels give x = 40, 140, 240,
     * 340, justified left, centre, centre, right.
     */
    protected void drawHorizontalLabels(Canvas canvas) {
        if ((horizontalLabelCount <= 0) && (horizontalLabels.size() == 0) && (getHorizontalLabelSpacing() == 0))
            return;

        final int[] intParams = new int[2];
        final float y = computeHorizontalLabelY(intParams);
        // Ticks are drawn only when a hash-bar thickness is set.
        final int tickMarkOrientation = (getHorizontalLabelHashBarThickness() == 0) ? 0 : intParams[1];
        float x;

        final int len = Math.max(horizontalLabelCount, horizontalLabels.size());
        if (len == 1) {
            final String s = getHorizontalLabel(0);
            drawLabel(horzLabelPaint, canvas, s, getGraphLeft() + getGraphWidth() / 2, y, 1,
                    intParams[0], tickMarkOrientation);
        } else {
            x = (showHorizontalLabels == 1) ||
                    (showHorizontalLabels == 2) ?
                    getHorizontalLabelPadding() : 0f;

            x += getGraphLeft();
            for (int i = 0; i < len; i++) {
                final int hJustify = resolveHorizontalJustify(i);
                final String s = getHorizontalLabel(i);
                drawLabel(horzLabelPaint, canvas, s, x, y, hJustify, intParams[0], tickMarkOrientation);
                x += getHorizontalLabelSpacing();
            }
        }
    }

    /**
     * @return The space between each label on the horizontal axis, in screen coordinates.
     */
    protected float getHorizontalLabelSpacing() {
        // Without an explicit spacing, the wider of the visible and scrollable widths is divided
        // into list-size-minus-one gaps, so labels span the full scrollable content.
        return (horizontalLabelSpacing > 0) ? horizontalLabelSpacing :
                (Math.max(getGraphWidth(), getScrollableGraphWidth()) / (horizontalLabels.size() - 1));
    }

    /**
     * Draws a tinted icon scaled to the text height next to the text. mutate gives this drawable
     * its own state so the colour filter does not affect other users of the same resource. An icon
     * 48 wide and 24 high with 12 px text scales by 0.5 to 24 px wide. hJust 0 puts the icon at x
     * with text after it, 1 centres the pair on x, 2 right-aligns the text at x with the icon
     * before it; other values draw nothing.
     */
    protected void drawLabelWithIcon(Canvas canvas, String s, float sWidth, Paint p,
                                     Drawable icon, float x, float y, int hJust, int vJust) {
        if (icon != null) {
            icon.mutate().setColorFilter(p.getColor(), PorterDuff.Mode.MULTIPLY);

            final float iconScale = p.getTextSize() / icon.getIntrinsicHeight();
            final float iconWidth = icon.getIntrinsicWidth() * iconScale;

            switch (hJust) {
                case 0:
                    break;

                case 1:
                    x -= (iconWidth + sWidth) / 2;
                    break;

                case 2:
                    drawLabel(p, canvas, s, x, y, hJust, vJust, 0);

                    x -= (sWidth + iconWidth);
                    icon.setBounds(Math.round(x), Math.round(y), Math.round(x + iconWidth),
                            Math.round(y + p.getTextSize()));

                    icon.draw(canvas);
                    return;

                default:
                    return;
            }

            icon.setBounds(Math.round(x), Math.round(y), Math.round(x + iconWidth),
                    Math.round(y + p.getTextSize()));

            icon.draw(canvas);

            // Text follows the icon left-aligned, whatever the requested justification.
            drawLabel(p, canvas, s, x + iconWidth, y, 0, vJust, 0);
        } else {
            drawLabel(p, canvas, s, x, y, hJust, vJust, 0);
        }
    }

    /**
     * Shows each non-empty series' formatted maximum in one row at y = 0, items separated by 8 px
     * and centred on half the plot width measured from the view's left edge. Widths 30 and 40 with
     * a 10 px icon give 70 + 20 + 8 = 98; on a 300 px plot the row starts at 101 and the second
     * item at 149.
     */
    protected void drawMaxHeader(Canvas canvas) {
        if (!showMaxHeader)
            return;

        float iconWidth = 0;
        if (maxHeaderIcon != null) {
            final float iconScale = seriesStates[0].paint.getTextSize() / maxHeaderIcon.getIntrinsicHeight();
            iconWidth += (maxHeaderIcon.getIntrinsicWidth() * iconScale);
        }

        float labelWidth = 0;
        // Each entry holds the series index, its measured width and its text, unpacked by casts
        // below.
        final ArrayList<Object[]> entries = new ArrayList<Object[]>();
        for (int i = 0; i < getDataSetCount(); i++) {
            if (getEntryCount(i) > 0) {
                final String s = formatValue(i, getDataMax(i));
                final float len = measureTextWidth(getDataSetPaint(i), s);
                entries.add(new Object[]{i, len, s});
                labelWidth += len;
            }
        }

        if (entries.size() == 0)
            return;

        final float dataWidth = labelWidth + (entries.size() * iconWidth + ((entries.size() - 1) * 8));
        float x = getGraphWidth() / 2 - dataWidth / 2;

        for (Object[] info : entries) {
            final int idx = (Integer) info[0];
            final float len = (Float) info[1];
            final String s = (String) info[2];
            drawLabelWithIcon(canvas, s, len, getDataSetPaint(idx), maxHeaderIcon, x, 0,
                    0, 0);

            x += (len + 8 + iconWidth);
        }
    }

    /**
     * Uses the custom formatter when present and the series value range for precision.
     */
    public final String formatValue(int which, float val) {
        return getSeriesFormatter(which).format(val, getValueRange(which));
    }

    /**
     * hJust 0 is left, 1 centre, any other value right. vJust 0 puts the baseline one text size
     * below y, 1 half a size below, other values on y. The paint's alignment, stroke width and
     * style are restored afterwards, so shared paints are left unchanged. Null text draws nothing,
     * not even the tick.
     */
    protected void drawLabel(Paint paint, Canvas canvas, String str, float x, float y, int hJust, int vJust, int orientation) {
        if (str == null)
            return;

        // Save the current alignment
        final Paint.Align align = paint.getTextAlign();

        // Apply the horizontal alignment
        switch (hJust) {
            case 0:
                paint.setTextAlign(Paint.Align.LEFT);
                break;

            case 1:
                paint.setTextAlign(Paint.Align.CENTER);
                break;

            case 2:
            default:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
        }

        // Compute vertical position
        float textY;
        switch (vJust) {
            case 0:
                textY = y + paint.getTextSize();
                break;

            case 1:
                textY = y + paint.getTextSize() / 2;
                break;

            default:
                textY = y;
                break;
        }

        canvas.drawText(str, x, textY, paint);

        // Restore to previous default
        paint.setTextAlign(align);

        // The tick uses the label paint's colour, stroked at the hash-bar thickness, from the
        // label's anchor to the plot bottom or top.
        final float htbLen = getHorizontalLabelHashBarThickness();
        if (htbLen > 0) {
            final float strokePaintLen = paint.getStrokeWidth();
            final Paint.Style stylePaint = paint.getStyle();
            paint.setStrokeWidth(htbLen);
            paint.setStyle(Paint.Style.STROKE);

            switch (orientation) {
                case 1:
                    canvas.drawLine(x, y, x, getGraphBottom(), paint);
                    break;
                case 2:
                    canvas.drawLine(x, y, x, getGraphTop(), paint);
                    break;
            }

            paint.setStrokeWidth(strokePaintLen);
            paint.setStyle(stylePaint);
        }
    }

    /**
     * Draws in plot-local, scroll-shifted coordinates. Horizontal rows are spaced (height -
     * 1)/(count - 1), and any row at or above y = 1 is placed at 1. Height 201 and 5 labels give
     * rows at 1, 50, 100, 150, 200, drawn in one drawLines batch of four floats per line.
     */
    protected void drawGridLines(Canvas canvas) {
        // Draw horizontal grid lines
        if ((verticalLabelCount > 1) && showHorzGridLines) {
            final float horzLinePadding = 1.0f;
            final float verticalGap = (getGraphHeight() - horzLinePadding) / (verticalLabelCount - 1);

            final float graphWidth = getGraphWidth();
            final float[] fl = new float[verticalLabelCount * 4];
            int pos = 0;

            for (int i = 0; i < verticalLabelCount; i++) {
                final float k = i * verticalGap;
                final float y = (k <= 1f) ? 1f : k;
                fl[pos++] = 0;
                fl[pos++] = y;
                fl[pos++] = graphWidth;
                fl[pos++] = y;
            }

            canvas.drawLines(fl, gridPaint);
        }

        // Draw vertical lines
        if ((horizontalLabelCount > 0) && showVertGridLines) {
            // Edge lines at x = 0 and width - 1 are in scrolled coordinates, so they move with the
            // content.
            canvas.drawLine(0, 0, 0, getGraphHeight(), gridPaint);

            final float horzLinePadding = 1.0f;
            canvas.drawLine(getGraphWidth() - horzLinePadding, 0,
                    getGraphWidth() - horzLinePadding, getGraphHeight(), gridPaint);

            // Interior columns repeat every gap until x reaches the visible width plus the scroll
            // offset, e.g. width 301 and count 4 give columns at 100, 200 and 300, and a scroll of
            // 150 adds 400. A gap of 1 px or less draws no interior columns.
            final float horizontalGap = (horizontalLabelSpacing > 0) ?
                    horizontalLabelSpacing : (getGraphWidth() - horzLinePadding) / (horizontalLabelCount - 1);

            final float graphWidth = getGraphWidth();
            if (horizontalGap > 1) {
                float x = horizontalGap;
                while (x < graphWidth + scroll) {
                    canvas.drawLine(x, 0, x, getGraphHeight(), gridPaint);
                    x += horizontalGap;
                }
            }
        }
    }

    /**
     * Sets the scroll position (negative values become 0) and notifies the scroll listener when it changes.
     */
    public final void setScroll(float val) {
        if (val < 0)
            val = 0;

        // Repeated values do not notify. The value is only bounded below, and no redraw is
        // requested here.
        if (val == scroll)
            return;

        scroll = val;
        if (scrollListener != null)
            scrollListener.onScrollChanged(this, val);
    }

    /**
     * An explicit start time wins; otherwise, with a view span, the time of the series' first
     * entry, which must then exist; otherwise 0.
     */
    public final float getSpanStartTime(int which) {
        return !Float.isNaN(startTime) ? startTime :
                (getViewSpanSeconds() > 0) ? getEntry(which, 0).time : 0;
    }

    /**
     * The global override applies to every series; callers pass 0 for left-edge and 2 for
     * right-edge labels.
     */
    private int resolveVerticalJustify(int def) {
        final int val = verticalLabelsHJustify;
        return (val >= 0) ? val : def;
    }

    /**
     * Marks the vertical axis labels for recomputation.
     */
    @Override
    protected final void onDataChanged() {
        // Only flags labels for rebuilding; cached plot edges keep their values until the next
        // onMeasure.
        labelsDirty = true;
    }

    /**
     * Implement to return the scrollable width of the graph contained by this view.
     */
    protected abstract float getScrollableGraphWidth();

    /**
     * Zero means no preferred width, so onMeasure keeps the spec width unless the background has a
     * minimum width.
     */
    protected int getDesiredGraphWidth() {
        return 0;
    }

    public final int getAnimPlayTimeMS() {
        return animPlayTimeMS;
    }

    public final long getAnimStartTime() {
        return animStartTime;
    }

    /**
     * The shared paint itself; drawAxes overwrites its path effect on every draw.
     */
    public final Paint getAxisPaint() {
        return axisPaint;
    }

    public final float getClipPadding() {
        return clipPadding;
    }

    public final GraphAnimation getGraphAnimation() {
        return graphAnimation;
    }

    public final Drawable getGraphBackground() {
        return graphBackground;
    }

    public final Paint getGridPaint() {
        return gridPaint;
    }

    public final int getHorizontalLabelCount() {
        return horizontalLabelCount;
    }

    public final int getHorizontalLabelHJustify() {
        return horizontalLabelHJustify;
    }

    public final float getHorizontalLabelHashBarThickness() {
        return horizontalLabelHashBarThickness;
    }

    public final float getHorizontalLabelPadding() {
        return horizontalLabelPadding;
    }

    /**
     * Returns the list itself, so changes made through it alter what is drawn.
     */
    public final ArrayList<String> getHorizontalLabels() {
        return horizontalLabels;
    }

    public final Paint getHorzLabelPaint() {
        return horzLabelPaint;
    }

    public final Drawable getMaxHeaderIcon() {
        return maxHeaderIcon;
    }

    public final float getScroll() {
        return scroll;
    }

    public final ScrollListener getScrollChangedListener() {
        return scrollListener;
    }

    /**
     * Same field as getScrollChangedListener.
     */
    public final ScrollListener getScrollListener() {
        return scrollListener;
    }

    public final int getShowHorizontalLabels() {
        return showHorizontalLabels;
    }

    public final float getStartTime() {
        return startTime;
    }

    public final int getVerticalLabelCount() {
        return verticalLabelCount;
    }

    public final float getVerticalLabelPadding() {
        return verticalLabelPadding;
    }

    public final int getVerticalLabelsHJustify() {
        return verticalLabelsHJustify;
    }

    public final int getVerticalLabelsVJustify() {
        return verticalLabelsVJustify;
    }

    public final int getViewSpanSeconds() {
        return viewSpanSeconds;
    }

    /**
     * Same field as getViewSpanSeconds.
     */
    public final int getViewSpanSecs() {
        return viewSpanSeconds;
    }

    public final int getxAxisStyle() {
        return xAxisStyle;
    }

    public final int getyAxisStyle() {
        return yAxisStyle;
    }

    public final void setAnimPlayTimeMS(int animPlayTimeMS) {
        this.animPlayTimeMS = animPlayTimeMS;
    }

    /**
     * Zero makes the next isAnimating call restart the clock; a positive value fixes the start
     * time.
     */
    public final void setAnimStartTime(long animStartTime) {
        this.animStartTime = animStartTime;
    }

    public final void setCirclesOnDataPoints(boolean circlesOnDataPoints) {
        this.circlesOnDataPoints = circlesOnDataPoints;
    }

    public final void setClipPadding(float clipPadding) {
        this.clipPadding = clipPadding;
    }

    /**
     * The background's minimum size is read only in onMeasure, so a new background affects size
     * after the next measure pass.
     */
    public final void setGraphBackground(Drawable graphBackground) {
        this.graphBackground = graphBackground;
    }

    public final void setHorizontalLabelHJustify(int horizontalLabelHJustify) {
        this.horizontalLabelHJustify = horizontalLabelHJustify;
    }

    public final void setHorizontalLabelHashBarThickness(float htbThickness) {
        this.horizontalLabelHashBarThickness = htbThickness;
    }

    public final void setHorizontalLabelPadding(float horizontalLabelPadding) {
        this.horizontalLabelPadding = horizontalLabelPadding;
    }

    public void setHorizontalLabelSpacing(float spacing) {
        horizontalLabelSpacing = spacing;
    }

    public final void setMaxHeaderIcon(Drawable maxHeaderIcon) {
        this.maxHeaderIcon = maxHeaderIcon;
    }

    /**
     * Same field as setScrollListener.
     */
    public final void setScrollChangedListener(ScrollListener scl) {
        this.scrollListener = scl;
    }

    /**
     * Changes only the flag read by onTouch; no listener is attached here.
     */
    public final void setScrollEnabled(boolean b) {
        scrollEnabled = b;
    }

    public final void setScrollListener(ScrollListener value) {
        scrollListener = value;
    }

    /**
     * Same field as setShowHorzGridLines.
     */
    public final void setShowHorizontalGridLines(boolean val) {
        showHorzGridLines = val;
    }

    /**
     * Margins reserved for modes 0 and 3 are cached, so a change shifts the plot after the next
     * onMeasure.
     */
    public final void setShowHorizontalLabels(int val) {
        showHorizontalLabels = val;
    }

    public final void setShowHorzGridLines(boolean showHorzGridLines) {
        this.showHorzGridLines = showHorzGridLines;
    }

    public final void setShowMaxHeader(boolean showMaxHeader) {
        this.showMaxHeader = showMaxHeader;
    }

    public final void setShowVertGridLines(boolean showVertGridLines) {
        this.showVertGridLines = showVertGridLines;
    }

    /**
     * Same field as setShowVertGridLines.
     */
    public final void setShowVerticalGridLines(boolean val) {
        showVertGridLines = val;
    }

    /**
     * NaN returns getSpanStartTime to its derived behaviour.
     */
    public final void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public final void setVerticalLabelPadding(float verticalLabelPadding) {
        this.verticalLabelPadding = verticalLabelPadding;
    }

    public final void setVerticalLabelsHJustify(int verticalLabelsHJustify) {
        this.verticalLabelsHJustify = verticalLabelsHJustify;
    }

    public final void setVerticalLabelsVJustify(int verticalLabelsVJustify) {
        this.verticalLabelsVJustify = verticalLabelsVJustify;
    }

    public final void setViewSpanSeconds(int viewSpanSeconds) {
        this.viewSpanSeconds = viewSpanSeconds;
    }

    /**
     * Same field as setViewSpanSeconds.
     */
    public final void setViewSpanSecs(int viewSpanSecsValue) {
        this.viewSpanSeconds = viewSpanSecsValue;
    }

    public final void setXAxisStyle(int style) {
        xAxisStyle = style;
    }

    public final void setYAxisStyle(int style) {
        yAxisStyle = style;
    }

    /**
     * Same field as setXAxisStyle.
     */
    public final void setxAxisStyle(int xAxisStyle) {
        this.xAxisStyle = xAxisStyle;
    }

    /**
     * Same field as setYAxisStyle.
     */
    public final void setyAxisStyle(int yAxisStyle) {
        this.yAxisStyle = yAxisStyle;
    }

    public interface LabelFormatter {
        /**
         * Receives the value and the series range so it can pick a precision, as the default
         * formatter does.
         */
        String format(float value, float range);
    }
}
