/*
 * Adds helpers to the MPAndroidChart line renderer for its subclasses: drawing cubicPath onto the
 * bitmap canvas, drawing vertical lines and straight segments given in chart values, and drawing a
 * full-height highlight line whose pixel x is sent to a ValueListener. Subclasses build cubicPath
 * in chart values and call drawDataSetPath, which converts it to pixels in place. drawValues has
 * an empty body, so no value labels are drawn.
 */
package com.telnonex.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.telnonex.chart.ValueListener;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineScatterCandleRadarDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineRenderer extends LineChartRenderer {

	public LineRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
		super(chart, animator, viewPortHandler);
	}
	
	/**
	 * The fill copy is taken before trans.pathValueToPixel(cubicPath) runs on cubicPath below, so the fill gets
	 * the path as it was built.
	 */
	protected void drawDataSetPath(ILineDataSet d, Transformer trans) {
		
		if (d.isDrawFilledEnabled()) {
			cubicFillPath.reset();
			cubicFillPath.addPath(cubicPath);
			// the fill is drawn from a copy of the line path
			drawCubicFill(mBitmapCanvas, d, cubicFillPath, trans, mXBounds);
		}

		mRenderPaint.setColor(d.getColor());
		mRenderPaint.setStyle(Paint.Style.STROKE);

		// This converts cubicPath to pixels in place, so callers must reset it before adding more
		// points in chart values.
		trans.pathValueToPixel(cubicPath);
		mBitmapCanvas.drawPath(cubicPath, mRenderPaint);
	}
	
	public float[] points = new float[4];
	
	@Override
	public void drawValues(Canvas c) {
		
		
	}
	
	/**
	 * Reused by every drawHighlightLine call so no new Path is made per highlight.
	 */
	private Path linePath = new Path();
	
	protected Path path = new Path();
	
	/**
	 * Pixel-space band edges built by BandLineRenderer; they are not drawn in this class.
	 */
	protected Path upperPath = new Path();
	protected Path lowerPath = new Path();
	
	/**
	 * x is a chart value turned into pixels. With clip set the line ends at y used directly as a
	 * pixel; otherwise it ends at the converted y. Every line starts at the content bottom.
	 */
	protected void drawVerticalLine(Canvas c, Transformer trans, float x, float y, Paint p, boolean clip) {
		final float top = mViewPortHandler.contentBottom();

		final float[] pts = new float[] {x, y};
		trans.pointValuesToPixel(pts);
		Path path = new Path();
		
		path.moveTo(pts[0], top);
		if (clip)
			path.lineTo(pts[0], y);
		else
			path.lineTo(pts[0], pts[1]);

		c.drawPath(path, p);
	}
	
	/**
	 * Both ends are given in chart values and turned into pixels before the line is drawn.
	 */
	protected void drawSegment(Canvas c, Transformer trans, float x, float xEnd, float y, float yEnd, Paint p) {

		final float[] pts1 = new float[] { x, y };
		final float[] pts2 = new float[] { xEnd, yEnd };
		trans.pointValuesToPixel(pts1);
		trans.pointValuesToPixel(pts2);

		Path path = new Path();
		path.moveTo(pts1[0], pts1[1]);
		path.lineTo(pts2[0], pts2[1]);

		c.drawPath(path, p);
	}

	@Override
	public void drawHighlighted(Canvas c, Highlight[] indices) {

		LineData lineData = mChart.getLineData();

		for (Highlight high : indices) {

			int minDataSetIndex = high.getDataSetIndex() == -1 ? 0 : high.getDataSetIndex();
			int maxDataSetIndex = high.getDataSetIndex() == -1 ? lineData.getDataSetCount() : (high.getDataSetIndex() + 1);
			if (maxDataSetIndex - minDataSetIndex < 1)
				continue;

			for (int i = minDataSetIndex; i < maxDataSetIndex; i++) {

				ILineDataSet set = lineData.getDataSetByIndex(i);

				if (set == null || !set.isHighlightEnabled())
					continue;

				// Highlights past the animated x range are skipped.
				if ((high.getX()) > mChart.getXChartMax() * mAnimator.getPhaseX()) {
					continue;
				}

				final Entry e = set.getEntryForXValue(high.getX(), high.getY());

				if (e == null || !isInBoundsX(e, set) || !set.isVerticalHighlightIndicatorEnabled())
					continue;

				final MPPointD pos = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(),
						e.getY() * mAnimator.getPhaseY());

				// The stored draw position is in pixels; drawHighlightLine reads only pts[0], so
				// the second value has no effect.
				high.setDraw((float) pos.x, (float) pos.y);
				// draw the lines
				drawHighlightLine(c, new float[] { (float) pos.x, (float) pos.y * mAnimator.getPhaseY()}, set);
			}
		}
	}

	/**
	 * Draws a vertical highlight line across the whole chart at the given x pixel
	 * and reports that position to the listener.
	 * 
	 * @param c
	 * @param pts
	 * @param set
	 */
	protected void drawHighlightLine(Canvas c, float[] pts, ILineScatterCandleRadarDataSet set) {
			mHighlightPaint.setColor(set.getHighLightColor());
			mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
			mHighlightPaint.setPathEffect(set.getDashPathEffectHighlight());
			
			// The line is drawn between restore and save, outside the content clip, and the canvas
			// is saved and clipped to the content rect again afterwards.
			c.restore();
			
			linePath.reset();
			// The line runs from the top of the view, not of the content area, down to the content
			// bottom.
			linePath.moveTo(pts[0], 0);
			linePath.lineTo(pts[0], mViewPortHandler.contentBottom());
			c.drawPath(linePath, mHighlightPaint);

			// The listener gets the pixel x of the line.
			if (listener != null)
				listener.onValue(pts[0]);
			
			c.save();
			c.clipRect(mViewPortHandler.getContentRect());
	}
	
	private ValueListener listener;

	public void setListener(ValueListener listener) {
		if (this.listener != listener)
			this.listener = listener;
	}
}
