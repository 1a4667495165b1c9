package com.telnonex.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.telnonex.chart.TimeLabelEntry;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Y axis renderer whose grid lines reach over the axis line width on both
 * sides of the content. Grid lines are only drawn for a {@link TimeLabelEntry}
 * axis, which can ask for lines midway between the grid lines or for two
 * lines at its own values instead.
 */
public class CustomYAxisRenderer extends YAxisRenderer {

	public CustomYAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis,
			Transformer trans) {
		super(viewPortHandler, yAxis, trans);
	}

	@Override
	public void renderAxisLabels(Canvas c) {
		// Labels are drawn only when both isEnabled() and isDrawLabelsEnabled() hold. A left axis puts them right-aligned
		// left of a() when outside and left-aligned right of it when inside. A right axis mirrors
		// this around g().
		if (mYAxis.isEnabled() && mYAxis.isDrawLabelsEnabled()) {
			float[] positions = getTransformedPositions();
			mAxisLabelPaint.setTypeface(mYAxis.getTypeface());
			mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
			mAxisLabelPaint.setColor(mYAxis.getTextColor());
			float xoffsetRight = mYAxis.getXOffset();
			float xoffsetLabel = mYAxis.getYOffset();
			float lx, yText;
			YAxis.AxisDependency dependency = mYAxis.getAxisDependency();
			YAxis.YAxisLabelPosition labelPosition = mYAxis.getLabelPosition();
			if (dependency == YAxis.AxisDependency.LEFT) {
				if (labelPosition == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
					mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
					lx = mViewPortHandler.offsetLeft();
					lx -= xoffsetRight;
				} else {
					mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
					lx = mViewPortHandler.offsetLeft();
					lx += xoffsetRight;
				}
			} else {
				if (labelPosition == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
					mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
					lx = mViewPortHandler.contentRight();
					lx += xoffsetRight;
				} else {
					mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
					lx = mViewPortHandler.contentRight();
					lx -= xoffsetRight;
				}
			}

			// The vertical label offset is Utils.b for "A" divided by 2.5, plus x(). A value of 10
			// gives 4 plus x().
			yText = Utils.calcTextHeight(mAxisLabelPaint, "A") / 2.5f + xoffsetLabel;

			drawYLabels(c, lx, positions, yText);
		}
	}

	@Override
	protected Path linePath(Path p, int i, float[] transformedPositions) {

		// Each grid line reaches half of f() past a() and g(), so f() = 4 adds 2 pixels on each
		// side. i must index the x of an (x, y) pair, since y is read from i + 1.
		float lineLen = mYAxis.getAxisLineWidth() / 2f;
		p.moveTo(mViewPortHandler.offsetLeft() - lineLen, transformedPositions[i + 1]);
		p.lineTo(mViewPortHandler.contentRight() + lineLen, transformedPositions[i + 1]);

		return p;
	}

	@Override
	public void renderGridLines(Canvas c) {
		// Axes that are not a TimeLabelEntry draw no grid lines. highlighted takes precedence over
		// dashed.
		if (!(mYAxis instanceof TimeLabelEntry)) {
			return;
		}
		TimeLabelEntry tle = (TimeLabelEntry) mYAxis;
		if (tle.highlighted) {
			drawExtendedLines(c, tle);
		} else if (tle.dashed) {
			drawGridLines(c, tle.filled);
		} else {
			super.renderGridLines(c);
		}
	}

	/**
	 * Draws the grid lines to the given canvas.
	 * 
	 * @param c
	 * @param clipFillLines also draw a line midway between each two grid lines
	 */
	public void drawGridLines(Canvas c, boolean clipFillLines) {

		if (!mYAxis.isEnabled()) {
			return;
		}

		if (mYAxis.isDrawGridLinesEnabled()) {

			// The clip holds only until restoreToCount below.
			int savedRestoreCount = c.save();
			c.clipRect(getGridClippingRect());

			float[] positions = getTransformedPositions();

			mGridPaint.setColor(mYAxis.getGridColor());
			mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
			mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());

			Path gridLinePath = mRenderGridLinesPath;
			gridLinePath.reset();

			// length > 3 guarantees positions[3] for the first midpoint. The grid loop starts at
			// 2, so the first position gets a mid line but no grid line.
			if (clipFillLines && positions.length > 3) {
				drawMidLine(0, positions, gridLinePath, c);
			}

			// draw the grid
			for (int i = 2; i < positions.length - 1; i += 2) {

				c.drawPath(linePath(gridLinePath, i, positions), mGridPaint);
				gridLinePath.reset();

				// The check keeps positions[i + 3] inside the array.
				if (clipFillLines && (i + 2) < positions.length - 1) {
					drawMidLine(i, positions, gridLinePath, c);
				}
			}

			c.restoreToCount(savedRestoreCount);
		}

		if (mYAxis.isDrawZeroLineEnabled()) {
			drawZeroLine(c);
		}

	}

	/**
	 * Draws a line midway between the grid lines at i and i + 2.
	 */
	private void drawMidLine(int i, float[] positions, Path p, Canvas c) {
		// Worked example: grid lines at y 100 and 140 give a mid line at 120.
		float topY = positions[i+1];
		float bottomY = positions[i + 3];
		float centerY = (topY + bottomY) / 2;

		float lineLen = mYAxis.getAxisLineWidth() / 2f;

		p.moveTo(mViewPortHandler.offsetLeft() - lineLen, centerY);
		p.lineTo(mViewPortHandler.contentRight() + lineLen, centerY);
		c.drawPath(p, mGridPaint);
		p.reset();
	}

	/**
	 * draws the grid extended lines
	 * 
	 * @param c
	 */
	private void drawExtendedLines(Canvas c, TimeLabelEntry tle) {
		if (!mYAxis.isEnabled()) {
			return;
		}

		if (mYAxis.isDrawGridLinesEnabled()) {
			int savedRestoreCount = c.save();
			c.clipRect(getGridClippingRect());
			// x is 0 because only the mapped y values are used. Lines are drawn at minValue and
			// maxValue only.
			float[] positions = new float[4];
			positions[0] = 0;
			positions[1] = tle.minValue;
			positions[2] = 0;
			positions[3] = tle.maxValue;
			mTrans.pointValuesToPixel(positions);
			mGridPaint.setColor(mYAxis.getGridColor());
			mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
			mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());
			Path gridLinePath = mRenderGridLinesPath;
			gridLinePath.reset();
			// draw the grid
			for (int i = 0; i < positions.length; i += 2) {
				c.drawPath(linePath(gridLinePath, i, positions), mGridPaint);
				gridLinePath.reset();
			}
			c.restoreToCount(savedRestoreCount);
		}

		if (mYAxis.isDrawZeroLineEnabled()) {
			drawZeroLine(c);
		}
	}

	@Override
	public void renderAxisLine(Canvas c) {
		if (mYAxis.isEnabled() && mYAxis.isDrawAxisLineEnabled()) {
			mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
			float width = mYAxis.getAxisLineWidth();
			mAxisLinePaint.setStrokeWidth(width);
			
			// The axis line is shifted half its width outward from f() or g(), and extended by its
			// full width past e() and h().
			float posA = (float) (width / 2.0);
			float y2 = mViewPortHandler.contentBottom() + width;
			if (mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT) {
				c.drawLine(mViewPortHandler.contentLeft() - posA, mViewPortHandler.contentTop() - width, mViewPortHandler.contentLeft() - posA, y2, mAxisLinePaint);
			} else {
				c.drawLine(mViewPortHandler.contentRight() + posA, mViewPortHandler.contentTop() - width, mViewPortHandler.contentRight() + posA, y2, mAxisLinePaint);
			}
		}
	}
	
}
