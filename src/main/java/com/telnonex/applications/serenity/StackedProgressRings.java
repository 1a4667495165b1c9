/*
 * Draws a circular progress gauge whose filled arc is split into weighted, coloured segments, with
 * an optional blurred highlight on one segment and a pointer at the progress angle. The track,
 * glow, section labels and ticks are painted into the view's drawing cache only once. Each frame
 * then blits that bitmap and draws the segment arcs and the pointer on top. readAttributes fills
 * the style fields from XML at construction. setProgressWeights, setProgress and animateProgress
 * drive the fill. setSelection and highlightRing fade the highlight in or out by animating the
 * "highlightAlpha" property. The progress and highlight animators are tracked in fields so that
 * starting a new animation cancels the older one.
 */
package com.telnonex.applications.serenity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.telnonex.applications.serenity.AppResources.Dimens;
import com.telnonex.applications.serenity.AppResources.StackedRingStyleable;
import com.telnonex.applications.serenity.widgets.AbstractRing;
import com.telnonex.support.AppContext;

public class StackedProgressRings extends AbstractRing
{
    private RingCap strokeCap = RingCap.TRIANGLE_BUTT;
    /**
     * Both are in pixels: innerStrokeWidth strokes the background track and strokeWidth strokes
     * the coloured segments.
     */
    private float innerStrokeWidth = 8f, strokeWidth = 32f;
    private int [] colors = new int [] { 0xffff0000, 0xff0000ff, 0xff00ff00 };
    private int [] highlightColors = new int [] { 0xffff0000, 0xff0000ff, 0xff00ff00 };
    private int trackColor = 0xff777777;
    private float blurRadius;
    /**
     * Relative segment sizes: each segment's arc is its share of weightTotal, scaled by 360 *
     * progress degrees.
     */
    private float [] weights = new float [0];
    /**
     * Sum of weights, recomputed by setProgressWeights whenever weights is replaced.
     */
    private float weightTotal;
    /**
     * Kept within 0..4 by clampProgress; 1 is a full circle, and values above 1 also rotate the
     * arc start in drawContent.
     */
    private float progress;
    private float progressTarget;
    /**
     * -1 means no segment is selected.
     */
    private int selectedIndex = -1;
    /**
     * Segment still drawn while its highlight fades out after a deselect; -1 when none.
     */
    private int previousSelectedIndex = -1;
    private boolean enabled = true;
    private int highlightAlpha = 63;
    private Drawable background;
    private int backgroundSize;
    private boolean glowEnabled;
    /**
     * Holds a fraction of the view's half-size while glowBlurPending is true, and pixels
     * afterwards.
     */
    private Float glowBlurRadius;
    private boolean glowBlurPending;
    /**
     * Null means use the derived default; while the matching pending flag is true the value is a
     * fraction of maxRadius, otherwise pixels.
     */
    private Float outerRadius, ringRadius;
    private boolean outerRadiusPending, ringRadiusPending;
    private int glowColor;

    /**
     * Set once the track, glow, labels and ticks have been painted into the drawing cache, so they
     * are not painted again.
     */
    private boolean cacheRendered;

    /**
     * Tick ends as fractions of labelRadius, parsed by parsePercent.
     */
    private float majorTickOuter, majorTickInner;

    private Float labelRadius;
    private boolean labelRadiusPending;

    private int labelSize;
    private int labelColor;

    private int majorTickEvery, minorTickCount, sectionCount;

    private int majorTickColor, minorTickColor;
    private int majorTickWidth, minorTickWidth;
    private float minorTickOuter, minorTickInner;

    /**
     * Pointer line ends as fractions of the ring radius.
     */
    private float pointerEnd, pointerStart;
    private int pointerColor, pointerWidth;

    /**
     * Currently running progress animation, or null; while it is set the selection highlight is
     * not drawn.
     */
    private ObjectAnimator progressAnimator;
    private ObjectAnimator highlightAnimator;

    private enum RingCap
    {
        ROUND,
        TRIANGLE_BUTT
    }
    
    @Override
    protected void drawContent(Canvas canvas)
    {
        Bitmap cache = getDrawingCache();
        if (cache == null)
        {
            return;
        }

        // Derive the first and second quarter.  Progress greater than one adds to the input starting position.
        float q1 = Math.min(1, progress);
        float q2 = Math.max(0, progress - 1) * 360f - 90f;

        // Half of the smaller view dimension; fractional radii are scaled against it.
        float maxRadius = 0f;
        float width = getWidth(), height = getHeight();
        if (width < height) maxRadius = width / 2f;
        else maxRadius = height / 2f;
        float radius;
        if (ringRadius != null)
            radius = ringRadius;
        else
        {
            // Insets the ring by half of the wider stroke so the stroke stays inside the view.
            // Example: maxRadius 200 with strokes 8 and 32 gives radius 184.
            radius = maxRadius - (innerStrokeWidth < strokeWidth ? strokeWidth / 2f : innerStrokeWidth / 2f);
        }
        float centerX = getUsableWidth() / 2f, centerY = getUsableHeight() / 2f;

        RectF containArea = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        if (strokeCap == RingCap.ROUND) paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        Paint pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        // pathPaint is 1.5 times the segment stroke width and always uses round caps.
        pathPaint.setStrokeWidth(strokeWidth * 1.5f);
        pathPaint.setAntiAlias(true);

        Path det = new Path();

        // Render track.
        if (!cacheRendered)
        {
            Canvas underCanvas = new Canvas(cache);
            Paint underPaint = new Paint();
            underPaint.setColor(trackColor);
            underPaint.setStyle(Paint.Style.STROKE);
            underPaint.setStrokeWidth(innerStrokeWidth);
            underPaint.setAntiAlias(true);

            // Fractional radii are resolved against the view size once.
            if (outerRadius != null && outerRadiusPending)
            {
                outerRadius *= maxRadius;
                outerRadiusPending = false;
            }

            if (glowBlurRadius != null && glowBlurPending)
            {
                glowBlurRadius *= maxRadius;
                glowBlurPending = false;
            }

            if (labelRadius != null && labelRadiusPending)
            {
                labelRadius *= maxRadius;
                labelRadiusPending = false;
            }

            if (ringRadius != null)
            {
                if (ringRadiusPending)
                {
                    ringRadius *= maxRadius;
                    ringRadiusPending = false;
                }
                radius = ringRadius;
            }

            containArea = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

            Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setTextSize(labelSize);
            labelPaint.setColor(labelColor);
            labelPaint.setTextAlign(Paint.Align.CENTER);

            // Color bar.
            det.addOval(containArea, Path.Direction.CW);
            underCanvas.drawPath(det, underPaint);

            if (glowEnabled)
            {
                // Glow around the ring.
                float shadowRadius = outerRadius != null ? outerRadius : radius * 2f / 1.7f;
                Paint shadowPaint = new Paint();

                // The OUTER blur paints only outside the circle's edge, so the glow rings the
                // track rather than filling it.
                shadowPaint.setMaskFilter(new BlurMaskFilter(glowBlurRadius, BlurMaskFilter.Blur.OUTER));
                shadowPaint.setColor(glowColor);

                Path shadowPath = new Path();
                shadowPath.addCircle(centerX, centerY, shadowRadius, Path.Direction.CW);
                underCanvas.drawPath(shadowPath, shadowPaint);
            }

            // Section labels.
            int valueStep = sectionCount > 0 ? 100 / sectionCount : 0;
            for (int i = 1; labelRadius != null && i <= sectionCount; i++)
            {
                // Angle from the positive x axis, stepping clockwise on screen because y is
                // subtracted below. Example: with sectionCount 4, i = 1 gives 0 (the right), i = 2
                // gives the bottom, and i = 4 gives the top.
                double loc = Math.PI / 2 - ((i / (double) sectionCount * 2) * Math.PI);
                underCanvas.drawText(Integer.toString(i * valueStep), (float)(centerX + Math.cos(loc) * labelRadius), (float)(centerY - Math.sin(loc) * labelRadius), labelPaint);
            }

            // Ticks, skipping the positions of the section labels.
            for (int i = 1; i <= minorTickCount; i++)
            {
                final double loc = (Math.PI / 2) - ((i / (double) minorTickCount) * 2 * Math.PI);

                float ix;
                float iy;
                float ox;
                float oy;

                // Every (100 / majorTickEvery)-th tick is a major tick. Example: majorTickEvery 10
                // makes ticks 10, 20, 30 and so on major.
                if (i % (100 / majorTickEvery) == 0)
                {
                    // Major tick.
                    labelPaint.setColor(majorTickColor);
                    labelPaint.setStrokeWidth(majorTickWidth);

                    // Tick ends lie on the label circle scaled by the inner and outer fractions.
                    // Example: labelRadius 150 with majorTickInner 0.8 puts the inner end 120 px
                    // from the centre.
                    ix = (float) (centerX + (Math.cos(loc) * labelRadius * majorTickInner));
                    iy = (float) (centerY - (Math.sin(loc) * labelRadius * majorTickInner));

                    ox = (float) (centerX + (Math.cos(loc) * labelRadius * majorTickOuter));
                    oy = (float) (centerY - (Math.sin(loc) * labelRadius * majorTickOuter));
                }
                else
                {
                    // Minor tick.
                    labelPaint.setColor(minorTickColor);
                    labelPaint.setStrokeWidth(minorTickWidth);

                    ix = (float) (centerX + (Math.cos(loc) * labelRadius * minorTickInner));
                    iy = (float) (centerY - (Math.sin(loc) * labelRadius * minorTickInner));

                    ox = (float) (centerX + (Math.cos(loc) * labelRadius * minorTickOuter));
                    oy = (float) (centerY - (Math.sin(loc) * labelRadius * minorTickOuter));
                }

                // Leaves out ticks at each multiple of 100 / sectionCount, the positions of the
                // labels. Example: with sectionCount 4, ticks 25, 50, 75 and 100 are not drawn.
                if (i % (100 / sectionCount) == 0) continue;

                underCanvas.drawLine(ix, iy, ox, oy, labelPaint);
            }
        }

        canvas.drawBitmap(cache, 0f, 0f, null);
        
        // On the pass that built the cache, only the cached layer is shown this frame; the fill
        // and pointer are drawn from the next frame on.
        if (!cacheRendered)
        {
            cacheRendered = true;
            return;
        }

        // Draw the selection highlight in the background.
        if (q1 <= 0) return;
        float considerConst = (float) Math.asin((strokeWidth / 2) / (radius) / 2f);
        float degSc = (float) Math.toDegrees(considerConst * 2f);
            
        int sel;
        // During a deselect fade selectedIndex is -1, so the segment being faded out is drawn
        // instead.
        if (selectedIndex == -1) sel = previousSelectedIndex;
        else sel = selectedIndex;
            
        // The highlight is hidden while a progress animation runs. sel must also index weights,
        // which may have been replaced by a shorter array since the selection was made.
        if (progressAnimator == null && highlightColors != null && sel >= 0 && sel < highlightColors.length && sel < weights.length)
        {
            Paint selectionSeg = new Paint(paint);

            selectionSeg.setStrokeWidth(strokeWidth);
            int col = highlightColors[sel];

            // The highlight is a blurred halo outside the segment's stroke, tinted with the
            // segment's highlight colour at the animated highlightAlpha.
            selectionSeg.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER));
            selectionSeg.setColor(highlightColors[sel]);
            selectionSeg.setAlpha(highlightAlpha);
            
            if (strokeCap == RingCap.ROUND) selectionSeg.setStrokeCap(Paint.Cap.ROUND);
            
            float offDeg = 0f;

            float weight = this.weights[sel];
            // Sums the weights before sel to get the segment's start position in weight units.
            for (int s = 0; s < sel; s++) offDeg += this.weights[s];

            float wrapDeg = (360 * progress);
            // Example: weights {10, 20, 30} with progress 0.5 give wrapDeg 180. For sel 1, offset
            // = 10 * 180 / 60 = 30 and arc = 20 * 180 / 60 = 60 degrees.
            float offset = ((offDeg * wrapDeg) / this.weightTotal);
            float arc = ((wrapDeg * weight) / this.weightTotal);

            Path se = new Path();
            se.addArc(containArea, offset + q2, arc);
            canvas.drawPath(se, selectionSeg);
        }

        // Draw the fill.
        float offDeg = weightTotal;
        for (int s = weights.length - 1; s >= 0; s--)
        {
            float weight = weights[s];
            offDeg -= weight;

            float wrapDeg = (360 * progress);
            float offset = ((offDeg * wrapDeg) / weightTotal);
            float arc = ((wrapDeg * weight) / weightTotal);

            // Segments beyond the colours array keep the colour of the segment drawn just before
            // them.
            if (s < colors.length) paint.setColor(colors[s]);

            Path detArc = new Path();
            detArc.addArc(containArea, offset + q2, arc);
            canvas.drawPath(detArc, paint);
        }
        
        // Above one full turn the whole ring is stroked again in the last colour set, which is
        // segment 0's colour when colours exist.
        if (progress > 1)
        {
            Path det2 = new Path();
            det2.addArc(containArea, 0, 360);
            canvas.drawPath(det2, paint);
        }

        // Draw the pointer.
        double ians = 2 * Math.PI;

        // Same clockwise-from-top angle as the labels. Example: progress 0.25 gives pt1 = 0, so
        // the pointer points to the right.
        double pt1 = (Math.PI / 2) - (progress * ians);

        double q2s = Math.sin(pt1);
        double q2c = Math.cos(pt1);

        double pointerX = q2c * radius, pointerY = q2s * radius;

        Paint pointer = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointer.setColor(pointerColor);
        pointer.setStrokeWidth(pointerWidth);
        pointer.setStrokeCap(Paint.Cap.ROUND);

        // pointerStart and pointerEnd scale the radius vector, so the pointer runs from
        // pointerStart * radius to pointerEnd * radius out from the centre.
        canvas.drawLine((float) (pointerStart * pointerX + centerX), (float) (centerY - pointerStart * pointerY),
                        (float) (centerX + pointerX * pointerEnd), (float) (centerY - pointerY * pointerEnd), pointer);
    }

    /**
     * Uses only the field defaults, because no attributes are read. The software layer lets
     * BlurMaskFilter render, and the drawing cache supplies the bitmap that drawContent paints
     * into.
     */
    public StackedProgressRings(Context context)
    {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setDrawingCacheEnabled(true);
    }

    public StackedProgressRings(Context context, AttributeSet set)
    {
        super(context, set);
        readAttributes(context, set);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setDrawingCacheEnabled(true);
    }

    public StackedProgressRings(Context context, AttributeSet set, int defStyle)
    {
        super(context, set, defStyle);
        readAttributes(context, set);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setDrawingCacheEnabled(true);
    }

    /**
     * Setter that ObjectAnimator calls for the "progress" property. It clamps the value to 0..4
     * and posts a redraw from any thread.
     */
    public void setProgress(float progress)
    {
        this.progress = progress;
        clampProgress();
        postInvalidate();
    }
    
    /**
     * Keeps this array without copying it and recomputes weightTotal from it. An empty array gives
     * a total of 0 and no segments are drawn.
     */
    public void setProgressWeights(float [] weights)
    {
        float weightSum = 0;
        
        for (float w : weights)
        {
            weightSum += w;
        }
        
        this.weights = weights;
        this.weightTotal = weightSum;
        postInvalidate();
    }

    /**
     * Animates progress from its current value to the target, with a duration of progress * 2000
     * ms. Example: a target of 0.75 gives 1500 ms. progressTarget holds the target value at once,
     * while progress changes over the animation.
     */
    public void animateProgress(final float progress)
    {
        progressTarget = progress;
        
        final ObjectAnimator anim = ObjectAnimator.ofFloat(this, "progress", progress);
        anim.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {
                // A newly started animation cancels the previous one and becomes the tracked
                // animator.
                if (anim != progressAnimator && progressAnimator != null)
                {
                    progressAnimator.cancel();
                }
                progressAnimator = anim;
            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {
            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                // Only the tracked animator clears the field, so a cancelled older animation
                // cannot clear a newer one.
                if (progressAnimator == anim)
                {
                    progressAnimator = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {
                if (progressAnimator == anim)
                {
                    progressAnimator = null;
                }
            }
        });
        anim.setDuration((int)(progress * 2000.0));
        anim.start();
    }

    public void setHighlightAlpha(int highlightAlpha)
    {
        this.highlightAlpha = highlightAlpha;
        postInvalidate();
    }

    @Deprecated
    public void setSelection(int selection)
    {
        if (selection < 0 || selection >= weights.length) selection = -1;
        int oldSelection = this.selectedIndex;
        this.selectedIndex = selection;
        this.previousSelectedIndex = -1;

        if (selection == oldSelection || selection == -1)
        {
            // No need to do anything.
        }
        else
        {
            // Animate.
            this.setHighlightAlpha(0);
            // Example: a highlight colour with alpha byte 0x80 animates highlightAlpha from 0 to
            // 128.
            final ObjectAnimator anim = ObjectAnimator.ofInt(this, "highlightAlpha", highlightAlphaFor(selection));
            anim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {
                    if (anim != highlightAnimator && highlightAnimator != null)
                    {
                        highlightAnimator.cancel();
                    }
                    highlightAnimator = anim;
                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {
                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                    if (highlightAnimator == anim)
                    {
                        highlightAnimator = null;
                    }
                    
                    postInvalidate();
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {
                    if (highlightAnimator == anim)
                    {
                        highlightAnimator = null;
                    }
                }
            });
            anim.setDuration(200);
            anim.start();
        }

        postInvalidate();
    }
    
    /**
     * Changes the selection with a fade of the given duration. On a deselect,
     * previousSelectedIndex keeps the old segment drawn while its alpha animates to 0. On a new
     * selection, its alpha animates from 0 up to its colour alpha. Any running highlight animation
     * is cancelled first, and passing the current selection only clears previousSelectedIndex.
     */
    public void highlightRing(int selection, final int duration)
    {
        if (selection < 0 || selection >= weights.length) selection = -1;
        int oldSelection = this.selectedIndex;
        this.selectedIndex = selection;

        if (selection == oldSelection)
        {
            // No need to do anything.
            previousSelectedIndex = -1;
        }
        else
        {
            // Animate.
            if (highlightAnimator != null)
            {
                highlightAnimator.cancel();
                highlightAnimator = null;
            }
            
            final ObjectAnimator anim;
            if (selectedIndex == -1)
            {
                // Fade out the old selection.
                previousSelectedIndex = oldSelection;
                setHighlightAlpha(highlightAlphaFor(oldSelection));
                anim = ObjectAnimator.ofInt(this, "highlightAlpha", 0);
            }
            else
            {
                previousSelectedIndex = selectedIndex;
                setHighlightAlpha(0);
                anim = ObjectAnimator.ofInt(this, "highlightAlpha", highlightAlphaFor(previousSelectedIndex));
            }
            anim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {
                    if (anim != highlightAnimator && highlightAnimator != null)
                    {
                        highlightAnimator.cancel();
                    }
                    highlightAnimator = anim;
                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {
                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                    if (highlightAnimator == anim)
                    {
                        highlightAnimator = null;
                        // Once the fade finishes, no segment is drawn for a deselect.
                        previousSelectedIndex = -1;
                    }
                    
                    postInvalidate();
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {
                    if (highlightAnimator == anim)
                    {
                        highlightAnimator = null;
                        previousSelectedIndex = -1;
                    }
                }
            });
            anim.setDuration(duration);
            anim.start();
            // The field is set at once, rather than waiting for onAnimationStart, so a call made
            // before the animation starts can still cancel it.
            highlightAnimator = anim;
        }

        postInvalidate();
    }

    private void loadDimensions(Context context)
    {
        blurRadius = getResources().getDimensionPixelSize(Dimens.blurRadius);
        glowBlurRadius = getResources().getDimension(Dimens.glowBlurRadius);
    }
    
    /**
     * Reads only the attributes present in the XML, leaving every other field at its default.
     * Stroke widths, glowBlurRadius and the radii accept either a plain float or a dimension. A
     * plain float glowBlurRadius, outerRadius, ringRadius or labelRadius is stored as a fraction
     * of the view's half-size and marked pending. A dimension is stored in pixels.
     */
    private void readAttributes(Context context, AttributeSet set)
    {
        // Must run before the loop, because the glowBlurRadius branch falls back to the loaded
        // value.
        loadDimensions(context);
        
        TypedArray array = context.obtainStyledAttributes(set, StackedRingStyleable.StackedProgressRings);
        
        int n = array.getIndexCount();     
        boolean externalHighlight = false;        
        
        for (int i = 0; i < n; i++)
        {
            int attr = array.getIndex(i);

            if (attr == StackedRingStyleable.innerStrokeWidth)
            {
                TypedValue tv = array.peekValue(attr);
                if (tv.type == TypedValue.TYPE_FLOAT)
                {
                    innerStrokeWidth = array.getFloat(attr, innerStrokeWidth);
                }
                else
                {
                    innerStrokeWidth = array.getDimensionPixelSize(attr, (int)innerStrokeWidth);
                }
            }
            else if (attr == StackedRingStyleable.strokeWidth)
            {
                TypedValue tv = array.peekValue(attr);
                if (tv.type == TypedValue.TYPE_FLOAT)
                {
                    strokeWidth = array.getFloat(attr, strokeWidth);
                }
                else
                {
                    strokeWidth = array.getDimensionPixelSize(attr, (int)strokeWidth);
                }
            }
            else if (attr == StackedRingStyleable.trackColor)
            {
                trackColor = array.getColor(attr, trackColor);
            }
            else if (attr == StackedRingStyleable.glowColor)
            {
                glowColor = array.getColor(attr, glowColor);
                // Declaring a glow colour is what turns the glow on.
                glowEnabled = true;
            }
            else if (attr == StackedRingStyleable.minorTickColor)
            {
                minorTickColor = array.getColor(attr, minorTickColor);
            }
            else if (attr == StackedRingStyleable.majorTickColor)
            {
                majorTickColor = array.getColor(attr, majorTickColor);
            }
            else if (attr == StackedRingStyleable.labelColor)
            {
                labelColor = array.getColor(attr, labelColor);
            }
            else if (attr == StackedRingStyleable.sectionCount)
            {
                sectionCount = array.getInteger(attr, sectionCount);
            }
            else if (attr == StackedRingStyleable.minorTickCount)
            {
                minorTickCount = array.getInteger(attr, minorTickCount);
            }
            else if (attr == StackedRingStyleable.majorTickEvery)
            {
                majorTickEvery = array.getInteger(attr, majorTickEvery);
            }
            else if (attr == StackedRingStyleable.majorTickInner)
            {
                // Tick and pointer ends are strings such as "80%" or "80", both becoming 0.8.
                majorTickInner = parsePercent(array.getString(attr));
            }
            else if (attr == StackedRingStyleable.majorTickOuter)
            {
                majorTickOuter = parsePercent(array.getString(attr));
            }
            else if (attr == StackedRingStyleable.minorTickInner)
            {
                minorTickInner = parsePercent(array.getString(attr));
            }
            else if (attr == StackedRingStyleable.minorTickOuter)
            {
                minorTickOuter = parsePercent(array.getString(attr));
            }
            else if (attr == StackedRingStyleable.labelSize)
            {
                labelSize = array.getDimensionPixelSize(attr, labelSize);
            }
            else if (attr == StackedRingStyleable.minorTickWidth)
            {
                minorTickWidth = array.getDimensionPixelSize(StackedRingStyleable.minorTickWidth, 1);
            }
            else if (attr == StackedRingStyleable.majorTickWidth)
            {
                majorTickWidth = array.getDimensionPixelSize(StackedRingStyleable.majorTickWidth, 1);
            }
            else if (attr == StackedRingStyleable.pointerColor)
            {
                pointerColor = array.getColor(attr, pointerColor);
            }
            else if (attr == StackedRingStyleable.pointerWidth)
            {
                pointerWidth = array.getDimensionPixelSize(StackedRingStyleable.pointerWidth, 1);
            }
            else if (attr == StackedRingStyleable.pointerStart)
            {
                pointerStart = parsePercent(array.getString(attr));
            }
            else if (attr == StackedRingStyleable.pointerEnd)
            {
                pointerEnd = parsePercent(array.getString(attr));
            }
            else if (attr == StackedRingStyleable.colors)
            {
                int id = array.getResourceId(attr, 0);
                if (id != 0)
                {
                    int [] colors = AppContext.resolveColors(id, context);
                    // An empty or unresolved colour list leaves the default colours in place.
                    if (colors != null && colors.length > 0)
                    {
                        this.colors = colors;
                    }
                }
            }
            else if (attr == StackedRingStyleable.highlightColors)
            {
                int id = array.getResourceId(attr, 0);
                if (id != 0)
                {
                    this.highlightColors = AppContext.resolveColors(id, context);
                    externalHighlight = highlightColors != null;
                }
            }
            else if (attr == StackedRingStyleable.progress)
            {
                progress = array.getFloat(attr, progress);
                clampProgress();
            }
            else if (attr == StackedRingStyleable.background)
            {
                this.background = array.getDrawable(attr);
            }
            else if (attr == StackedRingStyleable.backgroundSize)
            {
                backgroundSize = array.getDimensionPixelSize(attr, backgroundSize);
            }
            else if (attr == StackedRingStyleable.glowBlurRadius)
            {
                TypedValue tv = array.peekValue(attr);
                if (tv.type == TypedValue.TYPE_FLOAT)
                {
                    glowBlurRadius = array.getFloat(attr, glowBlurRadius);
                    glowBlurPending = true;
                    // A value above 1 is read as a percentage. Example: 90 becomes 0.9, while 0.9
                    // stays 0.9.
                    if (glowBlurRadius > 1) glowBlurRadius /= 100f;
                }
                else
                {
                    glowBlurRadius = (float) array.getDimensionPixelSize(attr, Math.round(glowBlurRadius));
                }
            }
            else if (attr == StackedRingStyleable.outerRadius)
            {
                TypedValue tv = array.peekValue(attr);
                if (tv.type == TypedValue.TYPE_FLOAT)
                {
                    outerRadius = array.getFloat(attr, 90f);
                    outerRadiusPending = true;
                    if (outerRadius > 1) outerRadius /= 100f;
                }
                else
                {
                    outerRadius = (float) array.getDimensionPixelSize(attr, 0);
                }
            }
            else if (attr == StackedRingStyleable.ringRadius)
            {
                TypedValue tv = array.peekValue(attr);
                if (tv.type == TypedValue.TYPE_FLOAT)
                {
                    ringRadius = array.getFloat(attr, 90f);
                    ringRadiusPending = true;
                    if (ringRadius > 1) ringRadius /= 100f;
                }
                else
                {
                    ringRadius = (float) array.getDimensionPixelSize(attr, 0);
                }
            }
            else if (attr == StackedRingStyleable.labelRadius)
            {
                TypedValue tv = array.peekValue(attr);
                if (tv.type == TypedValue.TYPE_FLOAT)
                {
                    labelRadius = array.getFloat(attr, 90f);
                    labelRadiusPending = true;
                    if (labelRadius > 1) labelRadius /= 100f;
                }
                else
                {
                    labelRadius = (float) array.getDimensionPixelSize(attr, 0);
                }
            }
        }
        
        array.recycle();
        
        // In the layout editor, sample weights, an over-range progress of 100 and a selected
        // segment give a visible preview.
        if (isInEditMode())
        {
            if (colors == null || colors.length == 0)
            {
                this.colors = new int [] { 0xff00ffff, 0xffff0000, 0xff0000ff };
            }
            
            setProgressWeights(new float [] { 10, 20, 30 });
            progress = 100f;
            
            highlightAlpha = 102;
            selectedIndex = 1;
        }
        
        // Builds highlight colours from the segment colours with the alpha forced to full. It does
        // so when none were declared or when fewer were declared than there are segment colours.
        if (!externalHighlight || highlightColors.length < colors.length)
        {
            // Default behavior for selection.
            highlightColors = new int [colors.length];
            
            for (int i = 0; i < highlightColors.length; i++)
            {
                highlightColors[i] = (colors[i] & 0xffffff) | 0xff000000;
            }
        }
    }
    
    /**
     * Strips a trailing "%" and divides by 100. Example: "85%" gives 0.85, and "0.5" gives 0.005.
     * Text that Float.parseFloat cannot read throws NumberFormatException.
     */
    private float parsePercent(String value)
    {
        float result;
        if (value.endsWith("%")) result = Float.parseFloat(value.substring(0, value.length() - 1));
        else result = Float.parseFloat(value);
        return result / 100f;
    }
    
    /**
     * Values between 1 and 4 give a full ring plus a rotated start angle in drawContent.
     */
    private void clampProgress()
    {
        if (this.progress < 0) this.progress = 0;
        else if (this.progress > 4) this.progress = 4;
    }

    /**
     * Reads the alpha byte of the segment's highlight colour. Example: 0x80RRGGBB gives 128.
     */
    private int highlightAlphaFor(int index)
    {
        // A segment without a highlight color is not highlighted, so its alpha is 0.
        return index < highlightColors.length ? highlightColors[index] >>> 24 : 0;
    }

    /**
     * Getter paired with setHighlightAlpha, used by ObjectAnimator for the "highlightAlpha"
     * property.
     */
    public int getHighlightAlpha()
    {
        return highlightAlpha;
    }

    public float getProgress()
    {
        return progress;
    }

    /**
     * The most recent animateProgress target, which can differ from getProgress while the
     * animation runs.
     */
    public float getProgressTarget()
    {
        return progressTarget;
    }
    
    public int getSelection()
    {
        return selectedIndex;
    }
}
