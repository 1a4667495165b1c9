package com.telnonex.applications.serenity.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telnonex.applications.serenity.AppResources;

/**
 * Dial showing a start-to-end time range on a 12-hour ring. Times are minutes past midnight, and
 * the two handles can be dragged.
 */
public class TimeRangeRing extends AbstractRing
{
	/**
	 * -1 means unset; range and handles are drawn only when both are set.
	 */
	private int minsPastMidnightStart	= -1, minsPastMidnightEnd= -1;
	// rendering members
	private final Paint				handlePaint		= new Paint(), rangePaint= new Paint();
	private final TextPaint			textPaint		= new TextPaint();
	// For range drawing
	private float					handleRadius	= 0, handleDiagonal= 0, arcRadius= 0;
	private double					handleAngle		= 0;
	private float					rangeRadius		= 0, outerRadius= 0;

	private OnTimeChangedListener	listener		= null;
	// Touch members
	private int						dragState		= 0;	// 0== not dragging 1== start, 2== end
	private boolean					needsLayout		= true;
	private Drawable				centerDrawable	= null, endHandle, startHandle;
	private Bitmap					startBitmap, endBitmap;
	private final Path				handlePath		= new Path();

	//--- constructor overloads ---//
	public TimeRangeRing(Context context)
	{
		super(context);
		init(context, null);
	}

	public TimeRangeRing(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public TimeRangeRing(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	//--- init ---//
	private void init(Context context, AttributeSet attrs)
	{
		// one-time rendering config
		handlePaint.setStyle(Paint.Style.FILL);

		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xFF_FF0000);

		rangePaint.setStyle(Paint.Style.FILL);

		TypedArray theAttrs= context.obtainStyledAttributes(attrs, AppResources.Styleable.TimeRangeRing);
		handlePaint.setColor(theAttrs.getColor(AppResources.Styleable.TimeRangeRing_handleColor, 0xFF_00A2_FF));
		rangePaint.setColor(theAttrs.getColor(AppResources.Styleable.TimeRangeRing_rangeColor, 0x3FFF_FFFF));

		// get the central drawable
		int drawableRes= theAttrs.getResourceId(AppResources.Styleable.TimeRangeRing_centerDrawable, 0);
		if (drawableRes > 0)
		{
			centerDrawable= getResources().getDrawable(drawableRes);
		}
		int textAppearance= theAttrs.getResourceId(AppResources.Styleable.TimeRangeRing_textAppearance, 0);
		if (textAppearance > 0)
		{
			TextAppearanceSpan appearanceSpan= new TextAppearanceSpan(context, textAppearance);
			appearanceSpan.updateDrawState(textPaint);
		}
		theAttrs.recycle();

		endHandle= context.getDrawable(AppResources.DrawableRes.endHandle);
		startHandle= context.getDrawable(AppResources.DrawableRes.startHandle);
	}

	//--- layout ---//
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		needsLayout= true; // tag so we reposition the handles when we draw again
	}

	//--- View lifecycle ---//
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		if (startBitmap != null)
		{
			startBitmap.recycle();
			startBitmap= null;
		}
		if (endBitmap != null)
		{
			endBitmap.recycle();
			endBitmap= null;
		}
	}

	//--- drawing ---//
	@Override
	protected void drawContent(Canvas canvas)
	{
		float width= getUsableWidth();
		float height= getUsableHeight();
		float size= Math.min(width, height);

		float radius= size / 2;
		float centerX= width / 2, centerY= height / 2;
		// compute various metrics
		if (needsLayout)
		{
			// Example for size 500: handleRadius 30, handleDiagonal 42.4, arcRadius 220,
			// outerRadius 194.5, rangeRadius 177.6.
			handleRadius= 0.06f * size;
			handleDiagonal= 1.414f * handleRadius;
			outerRadius= radius - handleRadius - 0.6f * handleDiagonal;
			arcRadius= radius - handleRadius;
			// this stays fixed for all circles
			handleAngle= Math.acos(handleRadius / handleDiagonal);
			rangeRadius= arcRadius - handleDiagonal;
			Rect handleRect= new Rect(0, 0, (int) (handleRadius * 2), (int) (handleRadius * 2)); // used by drawable.setBounds

			if (startHandle != null) startHandle.setBounds(handleRect);
			if (endHandle != null) endHandle.setBounds(handleRect);

			// Metrics are recomputed only after onLayout, not on every draw.
			needsLayout= false;
		}
		if (isInEditMode())
		{
			canvas.drawCircle(centerX, centerY, outerRadius, textPaint);
			canvas.drawCircle(centerX, centerY, arcRadius, textPaint);

			canvas.drawRect(centerX - radius, centerY - radius, centerX + radius, centerY + radius, textPaint);
			canvas.drawCircle(centerX, centerY, rangeRadius, textPaint);
			canvas.drawLine(centerX, centerY, centerX + radius, centerY, textPaint);
		}
		// Everything below is drawn relative to the ring center; the translate at the end undoes
		// this.
		canvas.translate(centerX, centerY);
		// draw the arc that represents a time period
		if(hasRange()){
			drawRange(canvas);
		}

		if (centerDrawable != null)
		{
			centerDrawable.setBounds(Math.round(-outerRadius), Math.round(-outerRadius), Math.round(outerRadius), Math.round(outerRadius));
			centerDrawable.draw(canvas);
		}

		// then draw the handles
		if(hasRange()){
			drawHandle(canvas, minsPastMidnightStart, startHandle);
			drawHandle(canvas, minsPastMidnightEnd, endHandle);
		}

		canvas.translate(-centerX, -centerY);
	}

	private void drawRange(Canvas canvas)
	{
		RectF arcRect= new RectF(-rangeRadius, -rangeRadius, rangeRadius, rangeRadius);

		float startAngle= minutesToAngle(minsPastMidnightStart);

		float range;
		// The range crosses midnight. Example: start 1320 and end 360 give 480 minutes, which is
		// 240 degrees.
		if (minsPastMidnightStart > minsPastMidnightEnd)
		{
			range= (1440 - minsPastMidnightStart + minsPastMidnightEnd);
		} else
		{
			range= minsPastMidnightEnd - minsPastMidnightStart;
		}
		range*= 0.5f; // half angle per minute

		// More than 720 minutes exceeds one turn. Example: 900 minutes is 450 degrees, so a full
		// disc is drawn plus a 90 degree arc.
		if (range > 360)
		{ // fill the entire background
			canvas.drawCircle(0, 0, rangeRadius, rangePaint);
			range-= 360;
		}
		canvas.drawArc(arcRect, startAngle, range, true, rangePaint);
	}

	// converts minutes past midnight to a canvas angle in degrees on a 12 hour dial
	private float minutesToAngle(int minutesPastMidnight)
	{
		// convert to hour
		int hour= minutesPastMidnight / 60;
		// Example: 930 (15:30) becomes hour 3 and 30 minutes, i.e. 210 minutes, 105 degrees, and
		// -90 gives 15. Hour 12 stays 12, giving 360, which is the same spot as 0.
		if (hour > 12)
		{ // rollover
			hour-= 12;
		}
		int min= minutesPastMidnight % 60;
		int minutesPastSixTwoHours= (60 * hour) + min;
		float angle= (float) (minutesPastSixTwoHours * 0.5); // divide by 2 cause there's 720 minutes in 12 hours for 360 degrees of angle

		return angle - (90); // -90 because angle is now top of circle
	}

	private void drawHandle(Canvas canvas, int minsPastMidnight, Drawable handle)
	{
		float angle= minutesToAngle(minsPastMidnight);
		float radius= arcRadius;

		// rotate the canvas to the angle we're drawing the part at. This make drawing the handle easier
		// since it is then a static Path definition. 0 == 12 oclock
		canvas.save();
		// After the translate and the x flip, positive x on the canvas points back toward the ring
		// center.
		canvas.rotate(angle);
		canvas.translate(radius, 0);
		canvas.scale(-1, 1);
		drawHandleShape(canvas);
		canvas.restore();

		// now draw our handle
		if (handle != null)
		{
			double angleRadians= angle * (Math.PI / 180);
			// The handle bounds start at 0,0 with size 2 * handleRadius, so the drawable is offset
			// by handleRadius to center it on the arc point.
			float xCoord= (float) (Math.cos(angleRadians) * radius) - handleRadius;
			float yCoord= (float) (Math.sin(angleRadians) * radius) - handleRadius;
			canvas.translate(xCoord, yCoord);
			handle.draw(canvas);
			canvas.translate(-xCoord, -yCoord);
		}
	}

	// draws the handle centered at 0,0 on the already rotated canvas
	protected void drawHandleShape(Canvas canvas)
	{

		handlePath.reset();
		float halfWidth= (float) Math.cos(handleAngle) * handleRadius;
		float halfHeight= (float) Math.sin(handleAngle) * handleRadius;

		handlePath.moveTo(halfWidth, halfHeight);
		handlePath.lineTo(handleDiagonal, 0);
		handlePath.lineTo(halfWidth, -halfHeight);
		handlePath.lineTo(halfWidth, halfHeight);

		canvas.drawCircle(0, 0, handleRadius, handlePaint);
	}

	//--- Interaction ---//
	// determine if the point x,y is touching the start or end handle
	// minute= the minute of the day the handle is at
	private boolean isTouchingHandle(int minute, float touchX, float touchY)
	{
		// Uses the same center and arcRadius as drawing, so hit areas follow the drawn handles.
		float centerX= getUsableWidth() / 2;
		float centerY= getUsableHeight() / 2;

		float theAngle= minutesToAngle(minute);

		double angleRadians= theAngle * (Math.PI / 180);
		float xCoord= (float) (Math.cos(angleRadians) * arcRadius);
		float yCoord= (float) (Math.sin(angleRadians) * arcRadius);

		// get the center of the handle given it's current position on the circle which makes this a circle/point intersection algorithm
		float a= centerX + xCoord;
		float b= centerY + yCoord;

		float xSquare= (a - touchX);
		float ySquare= (b - touchY);

		float distanceToCenterSquared= (xSquare * xSquare + ySquare * ySquare);
		// A hit only counts within handleRadius of the handle's center.
		if (distanceToCenterSquared < handleRadius * handleRadius)
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Calculate the angle from events x and y and base time change on that
		float centerX= getUsableWidth() / 2;
		float centerY= getUsableHeight() / 2;
		switch (event.getAction())
		{
			// There is no break here: a press also runs the move handling, so a grabbed handle
			// jumps to the touch angle at once.
			case MotionEvent.ACTION_DOWN:
				if (dragState == 0)
				{
					// When both handles overlap, the start handle wins.
					if (isTouchingHandle(minsPastMidnightStart, event.getX(), event.getY()))
					{
						dragState= 1;
					} else if (isTouchingHandle(minsPastMidnightEnd, event.getX(), event.getY()))
					{
						dragState= 2;
					} else
					{
						dragState= 0;
					}
				}
			case MotionEvent.ACTION_MOVE:
				// A finger that starts off a handle can still pick one up by sliding over it.
				if (dragState == 0)
				{ // we're not dragging
					if (isTouchingHandle(minsPastMidnightStart, event.getX(), event.getY()))
					{
						dragState= 1;
					} else if (isTouchingHandle(minsPastMidnightEnd, event.getX(), event.getY()))
					{
						dragState= 2;
					} else
					{
						dragState= 0;
					}
				}
				if (dragState > 0)
				{
					float x= event.getX() - centerX;
					float y= event.getY() - centerY;

					float distanceToCenterSquared= (x * x + y * y);

					// Touches within half of outerRadius from the center cancel the drag.
					if (distanceToCenterSquared < outerRadius * outerRadius / 4)
					{
						// drag mode cancelled
						dragState= 0;
					} else
					{
						// Degrees in -180..180, with 0 at three o'clock, growing clockwise because
						// screen y points down.
						double theta= (float) (1.0 * Math.atan2(y, x) / (Math.PI / 180));

						// step the angle in 5 degree increments so touch input "snaps" to small regular amounts
						float snappedTheta= 0;
						if (Math.abs(theta) > 178) snappedTheta= 180;
						else
						{
							// Example: 37.3 becomes 74 and then 70, halved to 35. Negative angles
							// round toward zero the same way.
							snappedTheta= (float) ((int) (theta * 2) / 10) * 10;
							snappedTheta/= 2;
						}
						// convert the angle to minutes on the 12 hour dial
						theta= snappedTheta + 90;
						theta*= 2;
						theta= Math.round(theta);
						switch (dragState)
						{
							case 1:
								minsPastMidnightStart= wrapMinutes(minsPastMidnightStart, (int) theta);
								if (listener != null)
								{
									listener.onStartChanged(minsPastMidnightStart);
								}
								break;
							case 2:
								minsPastMidnightEnd= wrapMinutes(minsPastMidnightEnd, (int) theta);
								if (listener != null)
								{
									listener.onEndChanged(minsPastMidnightEnd);
								}
								break;
							default:
								break;
						}

						invalidate();// need to redraw our modified view
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				dragState= 0;
				break;
		}
		// Every touch event is consumed, including ones that miss the handles.
		return true;
	}

	// wraps near times across midnight so that adjusting start or end into or near this area doesn't result in a 
	// huge time span
	private int wrapMinutes(int minutesPastMidnight, int theta)
	{
		// The result always ends in 0..1440; 1440 itself is kept rather than wrapped to 0.
		int difference= theta - minutesPastMidnight;

		while (difference < -360)
		{
			difference+= 720;
		}
		int wrapped= minutesPastMidnight + difference;
		while (wrapped < 0)
		{
			wrapped+= 1440;
		}
		while (wrapped > 1440)
		{
			wrapped-= 1440;
		}
		return wrapped;
	}
	/** Returns true if we have a start and end time set */
	private boolean hasRange(){
		return minsPastMidnightStart!=-1 && minsPastMidnightEnd!=-1;
	}
	//--- misc stuff ---//
	public void resetDrag()
	{
		// Lets callers end a drag that will not receive ACTION_UP.
		dragState= 0;
	}

	//--- accessors ---//
	public int getMinsPastMidnightEnd()
	{
		return minsPastMidnightEnd;
	}

	public int getMinsPastMidnightStart()
	{
		return minsPastMidnightStart;
	}

	public void setMinsPastMidnightEnd(int minsPastMidnightEnd)
	{
		// This does not invalidate; the new value shows on the next draw.
		this.minsPastMidnightEnd= minsPastMidnightEnd;
	}

	public void setMinsPastMidnightStart(int minsPastMidnightStart)
	{
		this.minsPastMidnightStart= minsPastMidnightStart;
	}

	public void setOnTimeChangedListener(OnTimeChangedListener listener)
	{
		this.listener= listener;
	}

	//--- mixins ---//
	public interface OnTimeChangedListener
	{
		/**
		 * Called on every move event while a handle is dragged, not only when the drag ends.
		 */
		void onStartChanged(int minutesPastMidnight);

		void onEndChanged(int minutesPastMidnight);
	}
}
