/*
 * Draws a ColoredDataSet as separate runs of line segments, each segment joining an entry to the
 * one before it. A pair whose x values are more than one unit apart ends the run and is not drawn,
 * and the next run starts with the pair that follows. Each run is drawn with one drawLines call,
 * onto the bitmap canvas when dashed lines are enabled and onto the given canvas otherwise.
 */
package com.telnonex.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.telnonex.chart.data.ColoredDataSet;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Renderer that draws a {@link ColoredDataSet} as line segments, breaking the
 * line where two consecutive entries are more than one x unit apart.
 */
public class SegmentedLineRenderer extends LineRenderer {

	public SegmentedLineRenderer(LineDataProvider chart, ChartAnimator animator, 
			ViewPortHandler viewPortHandler) {
		super(chart, animator, viewPortHandler);
	}

	@Override
	protected void drawDataSet(Canvas c, ILineDataSet dataSet) {

		if (dataSet.getEntryCount() < 1) {
			return;
		}

		mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
		mRenderPaint.setPathEffect(dataSet.getDashPathEffect());

		if (dataSet instanceof ColoredDataSet) {
			ColoredDataSet ds = (ColoredDataSet) dataSet;
			drawColoredSegments(c, ds);
		}

		mRenderPaint.setPathEffect(null);
	}

	private void drawColoredSegments(Canvas c, ColoredDataSet ds) {
		int entryCount = ds.getEntryCount();
		Transformer trans = mChart.getTransformer(ds.getAxisDependency());

		float sampleRange = Math.max(0, Math.min(1, mAnimator.getPhaseX()));
		float moreLine = mAnimator.getPhaseY();
		mRenderPaint.setStyle(Paint.Style.STROKE);

		Canvas lineDrawer;
		// When ds.isDashedLineEnabled() is true, lines go to mBitmapCanvas; otherwise they go onto c.
		if (ds.isDashedLineEnabled()) {
			lineDrawer = mBitmapCanvas;
		} else {
			lineDrawer = c;
		}

		Entry phe = ds.getEntryForIndex(0);
		int boundry = entryCount - 1;
		Entry le = ds.getEntryForIndex(boundry);
		int entryEnd = phe == le ? 1 : 0;

		int minx = Math.max(
				ds.getEntryIndex(phe) - entryEnd, 0);
		int maxx = Math.min(
				Math.max(minx + 2, ds.getEntryIndex(le) + 1),
				entryCount);

		int drawTo = (int) Math.ceil((maxx - minx) * sampleRange + minx);

		
		// The shared points array is reallocated only when its size does not match: ten entries
		// give max(36, 4) * 2 = 72 floats, while at most 9 pairs of 4 floats are filled.
		if (points.length != Math.max(boundry * 4, 4) * 2) {
			// Allocate the memory for individual lines
			points = new float[Math.max(boundry * 4, 4) * 2];
		}

		// Each step pairs entry i - 1 with entry i, so drawing starts one index later; a single
		// entry leaves i at 0 and joins entry 0 to itself.
		if (drawTo > 1) {
			minx++;
		}

		for (int i = minx; i < drawTo;) {
			int alpha = mRenderPaint.getAlpha();
			int count = 0;
			// index to go on with, one past the entry that ended the run
			int next = i;
			for (; i < drawTo; i++) {
				next++;
				Entry prelo = ds.getEntryForIndex(i == 0 ? 0 : i - 1);
				Entry prehi = ds.getEntryForIndex(i);
				// With x values 0, 1, 2 and 5, the pairs (0,1) and (1,2) are kept and the run
				// stops at the pair (2,3).
				if (prelo == null || prehi == null || prehi.getX() - prelo.getX() > 1) {
					break;
				}
				points[count++] = prelo.getX();
				points[count++] = prelo.getY() * moreLine;
				points[count++] = prehi.getX();
				points[count++] = prehi.getY() * moreLine;
			}
			// next is one past the index that ended the run, so in that case the next run starts
			// at i = 4, pairing entries 3 and 4.
			i = next;

			if (count > 0) {
				trans.pointValuesToPixel(points);
				mRenderPaint.setColor(ds.getColor());
				lineDrawer.drawLines(points, 0, count, mRenderPaint);
			}
			// setColor also replaces the alpha, so the alpha read before the run is restored.
			mRenderPaint.setAlpha(alpha);
		}

	}
	
}
