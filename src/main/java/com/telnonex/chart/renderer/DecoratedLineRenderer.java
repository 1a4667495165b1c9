/*
 * Draws two kinds of data set onto the inherited bitmap canvas, picking the path in drawDataSet by
 * the set's type. A DrawableDataSet is read as pairs of EntryLine entries: each pair fills a band
 * with fillPaint and adds a line to the shared path, and drawExtras later draws the set's caption
 * and a scaled icon above the content at the last entry's x. A LabeledDataSet is drawn as one
 * round-capped line per entry pair, first with strokeCapPaint and then with gradientPaint, plus
 * optional centered text. The setters change paints shared by every set, so they affect all later
 * draws.
 */
package com.telnonex.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

import com.telnonex.chart.EntryLine;
import com.telnonex.chart.data.DrawableDataSet;
import com.telnonex.chart.data.LabeledDataSet;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Line renderer that draws banded segments with an icon and a label for a
 * {@link DrawableDataSet}, and gradient lines with an optional text for a
 * {@link LabeledDataSet}.
 */
public class DecoratedLineRenderer extends LineRenderer {

	/**
	 * dashedPaint draws the vertical line after a banded run, fillPaint the bands, and
	 * strokeCapPaint with gradientPaint the two passes of each labeled line; drawDataSet sets the
	 * last two again for each LabeledDataSet.
	 */
	private Paint dashedPaint, fillPaint, gradientPaint, strokeCapPaint;
	/**
	 * valueTextPaint draws a LabeledDataSet's text and labelTextPaint the caption above the icon;
	 * both center their text on the x they are given.
	 */
	private TextPaint valueTextPaint, labelTextPaint;
	
	public DecoratedLineRenderer(LineDataProvider chart, ChartAnimator animator, 
			ViewPortHandler viewPortHandler) {
		super(chart, animator, viewPortHandler);
		dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashedPaint.setStyle(Paint.Style.STROKE);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valueTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		valueTextPaint.setTextAlign(Paint.Align.CENTER);
		labelTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		labelTextPaint.setTextAlign(Paint.Align.CENTER);
		gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Round caps reach half the stroke width past each end, which is why drawGradientLines
		// moves both ends of a line inward by capLength.
		gradientPaint.setStrokeCap(Paint.Cap.ROUND);
		gradientPaint.setStyle(Paint.Style.STROKE);
		strokeCapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokeCapPaint.setStrokeCap(Paint.Cap.ROUND);
		strokeCapPaint.setStyle(Paint.Style.STROKE);
	}

	public void setDashedLineStyle(int color, float width, float dashLength, float gapLength) {
		dashedPaint.setColor(color);
		dashedPaint.setStrokeWidth(width);
		// The dash starts at phase 0 and alternates dashLength on and gapLength off, in pixels.
		dashedPaint.setPathEffect(new DashPathEffect(new float[] {dashLength, gapLength}, 0));
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
	}

	public void setLabelTextAppearance(int resourceId, Context context) {
		if (resourceId > 0) {
			TextAppearanceSpan span = new TextAppearanceSpan(context, resourceId);
			span.updateDrawState(labelTextPaint);
			float size = labelTextPaint.getTextSize();
			// keep the label size between 6 and 24
			if (size > 24f) {
				size = 24f;
			} else if (size < 6f) {
				size = 6f;
			}
			// The clamped value is then treated as dp, so a 30 from the style becomes 24 and then
			// 48 where one dp is two pixels.
			size = Utils.convertDpToPixel(size);
			labelTextPaint.setTextSize(size);
		}
	}

	public void setValueTextAppearance(int resourceId, Context context) {
		if (resourceId > 0) {
			TextAppearanceSpan span = new TextAppearanceSpan(context, resourceId);
			// drawValueText sets this paint's color and size again on every call, so only the
			// span's other paint settings stay in effect.
			span.updateDrawState(valueTextPaint);
			float size = valueTextPaint.getTextSize();
			size = Utils.convertDpToPixel(size);
			valueTextPaint.setTextSize(size);
		}
	}

	@Override
	protected void drawDataSet(Canvas c, ILineDataSet dataSet) {

		// Data sets with getEntryCount() below 1 draw nothing. Only DrawableDataSet and LabeledDataSet are
		// handled, and any other type is skipped.
		if (dataSet.getEntryCount() < 1) {
			return;
		}

		mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
		mRenderPaint.setPathEffect(dataSet.getDashPathEffect());

		DrawableDataSet ds;
		LabeledDataSet lds;
		if (dataSet instanceof DrawableDataSet) {
			ds = (DrawableDataSet) dataSet;
			drawBandedSegments(ds);
		} else if (dataSet instanceof LabeledDataSet) {
			lds = (LabeledDataSet) dataSet;
			// Widths and colors come from the set's xValue, colorIndex, yValue and sizeA fields.
			gradientPaint.setStrokeWidth(lds.xValue);
			gradientPaint.setColor(lds.colorIndex);
			strokeCapPaint.setStrokeWidth(lds.yValue);
			strokeCapPaint.setColor(lds.sizeA);
			drawGradientLines(lds);
		}

		// The set's dash effect is cleared so it does not reach the next set drawn with
		// mRenderPaint.
		mRenderPaint.setPathEffect(null);
	}

	/**
	 * Coordinates are cut to int before they are transformed, and an odd final entry is never
	 * read: with three entries only the pair 0 and 1 is used.
	 */
	private void drawBandedSegments(DrawableDataSet dataSet) {
		Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

		int entryCount = dataSet.getEntryCount();

		float[] background = new float[2];
		float[] foreground = new float[2];

		path.reset();
		mRenderPaint.setColor(dataSet.getColor());
		mRenderPaint.setStyle(Paint.Style.STROKE);
		EntryLine prelo = null, prehi = null;
		int xlo, ylo, xhi, yhi;
		int i = 0, bound = entryCount - 1;
		// entries come in pairs, each pair is one segment
		for (; i < bound;) {
			prelo = (EntryLine) dataSet.getEntryForIndex(i++);
			prehi = (EntryLine) dataSet.getEntryForIndex(i++);
			xlo = (int) prelo.getX();
			ylo = (int) prelo.getY();
			xhi = (int) prehi.getX();
			yhi = (int) prehi.getY();
			// The band reaches extra x units past each end, so x 3.7 with extra 1 starts at 2.
			background[0] = xlo - prelo.extra;
			background[1] = ylo;
			trans.pointValuesToPixel(background);
			foreground[0] = xhi + prehi.extra;
			foreground[1] = yhi;
			trans.pointValuesToPixel(foreground);
			mBitmapCanvas.drawRect(
					background[0], background[1], foreground[0], foreground[1], fillPaint);
			background[0] = xlo;
			background[1] = ylo;
			trans.pointValuesToPixel(background);
			foreground[0] = xhi;
			foreground[1] = yhi;
			trans.pointValuesToPixel(foreground);
			path.moveTo(background[0], background[1]);
			path.lineTo(foreground[0], foreground[1]);
			// draw a dashed line at the last segment when it ends at another level than the first entry
			if (i == entryCount && yhi != dataSet.getEntryForIndex(0).getY()) {
				// Here i equals entryCount only after the last pair when the count is even, for
				// example after the second pair of four entries.
				drawVerticalLine(mBitmapCanvas,
						trans,
						xhi,
						yhi,
						dashedPaint,
						false);
			}
		}
		// draw the last segment with the line paint
		mBitmapCanvas.drawLine(
				background[0], background[1], foreground[0], foreground[1], mRenderPaint);
		
		// draw the path of all segments
		mBitmapCanvas.drawPath(path, mRenderPaint);

		mRenderPaint.setPathEffect(null);
	}

	/**
	 * Pairs (i - 1, i) are drawn while i stays below drawTo; with six entries and phase X 0.5,
	 * minx is 0, maxx is 6 and drawTo is ceil(3) = 3, so only the pair 0 and 1 is drawn.
	 */
	private void drawGradientLines(LabeledDataSet dataSet) {
		Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

		int length = dataSet.getEntryCount();
		Entry firstEntry = dataSet.getEntryForIndex(0);
		Entry lastEntry = dataSet.getEntryForIndex(length - 1);
		// A single entry is both first and last, so entryEnd lets minx step one back, clamped at
		// 0.
		int entryEnd = firstEntry == lastEntry ? 1 : 0;

		int minx = Math.max(
				dataSet.getEntryIndex(firstEntry) - entryEnd, 0);
		int maxx = Math.min(
				Math.max(minx + 2, dataSet.getEntryIndex(lastEntry) + 1),
				length);

		float sampleRange = Math.max(0f, Math.min(1f, mAnimator.getPhaseX()));
		float moreLine = mAnimator.getPhaseY();

		int drawTo = (int) Math.ceil((maxx - minx) * sampleRange + minx);
		// The cast applies before the division, so a width of 9.5 gives 9 / 2 = 4.
		int capLength = (int) strokeCapPaint.getStrokeWidth() / 2;

		// With fewer than two entries revealed there is no pair to draw; a single entry gives maxx
		// 1 and always returns here.
		if (drawTo - minx < 2) {
			return;
		}

		drawTo = Math.min(drawTo, length);

		for (int i = minx + 1; i < drawTo; i += 2) {
			path.reset();
			EntryLine prelo = (EntryLine) dataSet.getEntryForIndex(i - 1);
			EntryLine prehi = (EntryLine) dataSet.getEntryForIndex(i);
			// Y is scaled by phase Y, so the lines grow from zero while the animation runs.
			float[] pts = new float[] {prelo.getX(), prelo.getY() * moreLine};
			trans.pointValuesToPixel(pts);
			// Moving each end inward by capLength keeps the round caps from reaching past the
			// entries' x values.
			path.moveTo(pts[0] + capLength, pts[1]);
			float[] endPts = new float[] {prehi.getX(), prehi.getY() * moreLine};
			trans.pointValuesToPixel(endPts);
			path.lineTo(endPts[0] - capLength, endPts[1]);
			mBitmapCanvas.drawPath(path, strokeCapPaint);
			int c = gradientPaint.getColor();
			int sizeB = dataSet.sizeB;
			if (c != 0) {
				// The gradient runs vertically across the stroke from the color to sizeB, for
				// example from y 96 to 104 with capLength 4 at y 100; a sizeB of 0 leaves a solid
				// color.
				if (sizeB != 0) {
					gradientPaint.setShader(
							new LinearGradient(pts[0], pts[1] - capLength, pts[0], pts[1] + capLength, 
									c, sizeB, Shader.TileMode.CLAMP));
				} else {
					gradientPaint.setShader(null);
				}
				mBitmapCanvas.drawPath(path, gradientPaint);
			}
			String s = dataSet.label;
			// Text is drawn only when both entries of the pair are flagged, with labelId as its
			// color.
			if (prelo.flagged && prehi.flagged && s != null) {
				drawValueText(s, dataSet.labelId, pts[1] + capLength);
			}
		}
	}

	/**
	 * Draws the text horizontally centered in the content area.
	 */
	private void drawValueText(String s, int textColor, float y) {
		if (valueTextPaint == null) {
			return;
		}
		// Text size follows the gradient stroke width, and raising the baseline by the descent
		// puts the bottom of the descenders on the given y.
		float x = (mViewPortHandler.getContentRect().left + mViewPortHandler.getContentRect().right)/2f;
		valueTextPaint.setColor(textColor);
		valueTextPaint.setTextSize(gradientPaint.getStrokeWidth());
		float fontHei = valueTextPaint.getFontMetrics().descent;
		y -= fontHei;
		mBitmapCanvas.drawText(s, x, y, valueTextPaint);
	}

	@Override
	public void drawExtras(Canvas c) {
		// Icons and captions go onto the given canvas after the parent's extras, so they lie above
		// the drawn data.
		super.drawExtras(c);
		LineData lineData = mChart.getLineData();
		int count = lineData.getDataSetCount();
		for (int i=0; i < count; i++) {
			ILineDataSet dataSet = lineData.getDataSetByIndex(i);
			if (dataSet == null || dataSet.getEntryCount() <= 0) {
				continue;
			}
			if (dataSet instanceof DrawableDataSet) {
				drawIconAndLabel(c, (DrawableDataSet)dataSet);
			}
		}
	}

	/**
	 * Draws the label and, above it, the icon scaled to the remaining height
	 * at the x position of the last entry.
	 */
	private void drawIconAndLabel(Canvas c, DrawableDataSet dataSet) {
		Drawable icon = dataSet.icon;
		if (icon == null || labelTextPaint == null) {
			return;
		}
		Entry entry = dataSet.getEntryForIndex(dataSet.getEntryCount() - 1);
		float[] pts = new float[] {
				entry.getX(), 0f
		};
		// Only the x pixel is used; the y of 0 is discarded.
		mChart.getTransformer(dataSet.getAxisDependency()).pointValuesToPixel(pts);
		String label = dataSet.caption;
		int labelToIconGap = dataSet.iconWidth;
		int iconToBoundGap = dataSet.iconHeight;
		// The label baseline sits iconWidth above mViewPortHandler.contentTop().
		c.drawText(label, pts[0], mViewPortHandler.contentTop() - labelToIconGap, labelTextPaint);
		
		Rect bound = new Rect();
		labelTextPaint.getTextBounds(label, 0, label.length(), bound);
		
		int labelHei = bound.height();
		// The room left above the label: with contentTop 100, iconHeight 10, iconWidth 8 and a 12
		// px label, topHei is 70.
		int topHei = (int) mViewPortHandler.contentTop() - iconToBoundGap - labelToIconGap - labelHei;
		int topToIconGap = topHei / 2;
		int stretchHei = topHei;
		// The icon is scaled to the height topHei, so a 24 by 24 icon in that case gets the factor
		// 70 / 24 and iconWid 70.
		float r = (float) stretchHei / icon.getIntrinsicHeight();
		int iconWid = (int) (icon.getIntrinsicWidth() * r);
		int iconTopGap = topToIconGap + iconWid/2;
		int offset = stretchHei - iconTopGap;
		// The box works out to top topHei - iconWid and bottom topHei, so in the example it spans
		// y 0 to 70, centered on the entry's x.
		icon.setBounds(
				(int)(pts[0] - iconWid / 2),
				topToIconGap - iconWid / 2 + offset, 
				(int)(pts[0] + iconWid / 2),
				iconTopGap + offset);
		icon.draw(c);
	}

}
