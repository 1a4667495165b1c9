/*
 * Draws tick marks below the x axis at up to three time intervals, each with its own paint, length
 * and spacing; where a position is a multiple of more than one interval, primary wins over
 * secondary and secondary over tertiary. Ticks are stepped at the tertiary interval, and both grid
 * methods overwrite that field with the secondary or primary interval when the tertiary style is
 * off. Tick times are aligned to multiples of the step within each section and placed on x offsets
 * that skip the gaps between sections. renderAxisLine picks the variant from hasTimeline and then
 * draws the axis line.
 */
package com.telnonex.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.telnonex.chart.ChartOptions;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class GridLineRenderer extends TimeAxisRenderer {
	
	private Paint primaryPaint;
	private Paint secondaryPaint;
	private Paint tertiaryPaint;
	
	/**
	 * Offsets are tick lengths in pixels, drawn downward from the content bottom.
	 */
	protected float primaryOffset;
	private float secondaryOffset;
	private float bottomOffset;
	
	private int primaryInterval;
	private int secondaryInterval;
	private int tertiaryInterval;

	public GridLineRenderer(ViewPortHandler viewPortHandler, ChartOptions params,
			Transformer trans) {
		super(viewPortHandler, params, trans);
		
		primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tertiaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	/**
	 * An interval of 0 or less, or a transparent colour, turns this tick level off.
	 */
	public void setPrimaryStyle(int color, float width, float offset, int interval) {
		primaryPaint.setColor(color);
		primaryPaint.setStrokeWidth(width);
		primaryOffset = offset;
		primaryInterval = interval;
	}
	
	public void setSecondaryStyle(int color, float width, float offset, int interval) {
		secondaryPaint.setColor(color);
		secondaryPaint.setStrokeWidth(width);
		secondaryOffset = offset;
		secondaryInterval = interval;
	}
	
	public void setTertiaryStyle(int color, float width, float offset, int interval) {
		tertiaryPaint.setColor(color);
		tertiaryPaint.setStrokeWidth(width);
		bottomOffset = offset;
		tertiaryInterval = interval;
	}
	
	// the enabled intervals must divide each other so that every tick gets a single style
	private boolean shouldDrawInterval(boolean primary, boolean secondary, boolean tertiary) {

		// Guards the modulo and stepping below against a zero step.
		if (tertiaryInterval <= 0)
			return false;

		// For primary 60, secondary 30 and tertiary 10 both checks pass; with tertiary 20, 30 % 20
		// is 10 and nothing is drawn.
		if (primary && secondary && tertiary) {
			if (primaryInterval % secondaryInterval == 0 && secondaryInterval % tertiaryInterval == 0) {
				return true;
			}
		} else if (primary && !secondary && tertiary) {
			if (primaryInterval % tertiaryInterval == 0) {
				return true;
			}
		} else if (primary && secondary && !tertiary) {
			if (primaryInterval % secondaryInterval == 0) {
				return true;
			}
		} else if (!primary && secondary && tertiary) {
			if (secondaryInterval % tertiaryInterval == 0) {
				return true;
			}
		} else if (primary && !secondary && !tertiary) {
			// A single enabled interval needs no divisibility check.
			return true;
		} else if (!primary && !secondary && tertiary) {
			return true;
		} else if (!primary && secondary && !tertiary) {
			return true;
		}

		return false;
	}

	private void drawTimeGrid(Canvas c) {

		boolean hasPrimary = primaryInterval > 0 && primaryPaint.getColor() != Color.TRANSPARENT;
		boolean hasSecondary = secondaryInterval > 0 && secondaryPaint.getColor() != Color.TRANSPARENT;
		boolean hasTertiary = tertiaryInterval > 0 && tertiaryPaint.getColor() != Color.TRANSPARENT;

		// With no tertiary style the step becomes the next finer interval, for example secondary
		// 30 gives a step of 30; the tertiary branch then never draws because hasTertiary stays
		// false.
		if (!hasTertiary) {
			if (hasSecondary)
				tertiaryInterval = secondaryInterval;
			else if (hasPrimary)
				tertiaryInterval = primaryInterval;
			else
				return;
		}

		if (!shouldDrawInterval(hasPrimary, hasSecondary, hasTertiary))
			return;

		// An end time or adjusted duration of 0 means the timeline holds no data.
		if (timeline.getEndTime() != 0 && timeline.getAdjustedDuration() != 0) {
			long currentOffset = (long) mXAxis.getAxisMinimum();
			int stageCount = timeline.getStageCount();
			for (int j = 0; j < stageCount; j++) {

				// Section j runs from the end of interval j - 1, or the timeline start, to the
				// start of interval j, or the timeline end.
				long startTime = j == 0 ? timeline.getStartTime() : timeline.getIntervals().get(j - 1).getEnd();
				long endTime = stageCount == 1 || j == (stageCount - 1) ? timeline.getEndTime() : timeline.getIntervals().get(j).getTime();
				long time = endTime - startTime;
				long sectionEnd = currentOffset + time;
				// Rounds the section start up to a multiple of the step: start 125 with step 60
				// gives remainder 5 and adjust 55, so the first tick is at 180; start -65 gives
				// remainder -5 and adjust 5.
				long remainder = startTime % tertiaryInterval;
				long adjust = remainder > 0 ? (tertiaryInterval - remainder) : Math.abs(remainder);
				
				// first tick of this section falls on a multiple of the smallest interval
				long tickOffset = currentOffset + adjust;
				startTime += adjust;
				
				float[] pts = new float[] { 0, 0 };
				while (tickOffset <= sectionEnd) {
					pts[0] = (float) tickOffset;
					mTrans.pointValuesToPixel(pts);

					// startTime carries the real time for choosing the style while tickOffset
					// carries the x position.
					if (hasPrimary && startTime % primaryInterval == 0) {
						drawTick(c, pts[0], primaryOffset, primaryPaint);
					} else if (hasSecondary && startTime % secondaryInterval == 0) {
						drawTick(c, pts[0], secondaryOffset, secondaryPaint);
					} else if (hasTertiary && startTime % tertiaryInterval == 0) {
						drawTick(c, pts[0], bottomOffset, tertiaryPaint);
					}

					tickOffset += tertiaryInterval;
					startTime += tertiaryInterval;
				}
				
				// With one section the offset is never advanced.
				if (stageCount > 1) { // several sections: move past this one and the gap after it
					currentOffset += time + timeline.getItemDuration();
				}
			}
		}
	}
	
	@Deprecated
	private void drawTimeGridLegacy(Canvas c) {

		boolean hasPrimary = primaryInterval > 0 && primaryPaint.getColor() != Color.TRANSPARENT;
		boolean hasSecondary = secondaryInterval > 0 && secondaryPaint.getColor() != Color.TRANSPARENT;
		boolean hasTertiary = tertiaryInterval > 0 && tertiaryPaint.getColor() != Color.TRANSPARENT;

		if (!hasTertiary) {
			if (hasSecondary)
				tertiaryInterval = secondaryInterval;
			else if (hasPrimary)
				tertiaryInterval = primaryInterval;
		}

		if (!shouldDrawInterval(hasPrimary, hasSecondary, hasTertiary))
			return;

		// Both lists are needed, since sections are paired by index.
		if (startTimes == null || startTimes.isEmpty() || endTimes == null || endTimes.isEmpty())
			return;

		long startOffset = (long) mXAxis.getAxisMinimum();
		long maxOffset = (long) mXAxis.getAxisMaximum();

		float[] pts = new float[] { 0, 0 };
		long startTime = startTimes.size() > 0 ? startTimes.get(0) : 0;
		long endTime = endTimes.size() > 0 ? endTimes.get(0) : 0;
		long remainder = startTime % tertiaryInterval;
		long adjust = remainder > 0 ? (tertiaryInterval - remainder) : Math.abs(remainder);

		long pos = startTime + adjust;
		int startPos = 0;
		int endPos = 0;

		for (long currentOffset = startOffset + adjust; currentOffset <= maxOffset; currentOffset += tertiaryInterval) {

			pts[0] = (float) currentOffset;
			mTrans.pointValuesToPixel(pts);

			if (hasPrimary && pos % primaryInterval == 0) {
				drawTick(c, pts[0], primaryOffset, primaryPaint);
			} else if (hasSecondary && pos % secondaryInterval == 0) {
				drawTick(c, pts[0], secondaryOffset, secondaryPaint);
			} else if (hasTertiary && pos % tertiaryInterval == 0) {
				drawTick(c, pts[0], bottomOffset, tertiaryPaint);
			}

			// Steps within the section while the next tick time stays at or before endTime; for
			// pos 170, step 10 and endTime 175 it jumps to the next section.
			if (tertiaryInterval + pos <= endTime) {
				pos += tertiaryInterval;
			} else {
				// jump to the next section, skipping the rest of this one and the gap after it
				long rest = endTime - pos;
				startPos++;
				endPos++;

				endTime = endPos < endTimes.size() ? endTimes.get(endPos) : 0;
				startTime = startPos < startTimes.size() ? startTimes.get(startPos) : 0;
				// A missing list item reads as 0 and ends drawing.
				if (endTime == 0 || startTime == 0)
					return;

				remainder = startTime % tertiaryInterval;
				adjust = remainder != 0 ? (tertiaryInterval - remainder) : 0;

				pos = startTime + adjust;
				// The loop then adds one step, so x moves on by rest + timeOffset + adjust; for
				// rest 5, timeOffset 100 and adjust 15 that is 120 past the last tick.
				currentOffset += rest + timeOffset + adjust - tertiaryInterval;
			}
		}
	}

	private void drawTick(Canvas c, float x, float offset, Paint p) {
		// Ticks hang below the content bottom; when the axis line is drawn they start below its
		// width so they don't overlap it.
		final float top = mViewPortHandler.contentBottom();

		if (mXAxis.isDrawAxisLineEnabled()) {
			float offScreen = mXAxis.getAxisLineWidth();
			c.drawLine(x, top + offScreen, x, top + offset + offScreen, p);
		} else {
			c.drawLine(x, top, x, top + offset, p);
		}
	}

	@Override
	public void renderAxisLine(Canvas c) {
		
		// The grid needs ChartOptions for the timeline fields; other axes get only the axis line.
		if (mXAxis instanceof ChartOptions) {
			if (hasTimeline)
				drawTimeGrid(c);
			else
				drawTimeGridLegacy(c);
		}

		super.renderAxisLine(c);
	}
}
