/*
 * Turns a press held for 300 ms without leaving a 10 dp slop square into a drag that reports
 * positions to every registered TouchCallback. A down posts a delayed check. Moving too far first
 * zeroes downTime, so the check does nothing. After the long press, each move is forwarded and the
 * parent is told not to intercept. Up reports the final position and then, like cancel, ends the
 * gesture, removes the pending check and calls onTouchEnd.
 */
package com.telnonex.chart;

import android.content.Context;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LongPressTouchListener implements View.OnTouchListener {
    private List<TouchCallback> listeners = new ArrayList<>();
    private volatile boolean longPressed = false;
    private volatile float downX = -1;
    private volatile float downY = -1;
    private volatile long downTime = 0;
    private Runnable pendingLongPress;
    private final float touchSlop;

    public LongPressTouchListener(Context context) {
        // Converts 10 dp to pixels for the screen density, so the slop is the same physical
        // distance on any display.
        touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    }

    public LongPressTouchListener(Context context, TouchCallback... touches) {
        this(context);
        listeners.addAll(Arrays.asList(touches));
    }


    @Override
    public synchronized boolean onTouch(View view, MotionEvent event) {
        view.performClick();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = SystemClock.elapsedRealtime();
                final float pressX = event.getX();
                final float pressY = event.getY();
                // After 300 ms, downTime still above zero means no slop exit, up or cancel has
                // happened. The position reported is the one captured at the down.
                pendingLongPress = new Runnable() {
                    @Override
                    public void run() {
                        if (downTime > 0) {
                            // it has been held
                            longPressed = true;
                            for (TouchCallback listener : listeners) {
                                listener.onTouchMove(view, pressX, pressY);
                            }
                        }
                    }
                };
                view.postDelayed(pendingLongPress, 300);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!longPressed) {
                    if (isWithinSlop(downX, event.getX(), touchSlop) && isWithinSlop(downY, event.getY(), touchSlop)) {
                        // allow slop when dragging
                    } else {
                        // moved too far: cancel the pending long press
                        downTime = 0;
                    }
                    // Returning false before a long press leaves the move unconsumed, so the
                    // view's own onTouchEvent still receives it.
                    return false;
                } else {
                    for (TouchCallback listener : listeners) {
                        listener.onTouchMove(view, event.getX(), event.getY());
                    }
                    // Keeps an enclosing scrolling parent from taking over the gesture while the
                    // drag is reported.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            case MotionEvent.ACTION_UP:
                for (TouchCallback listener : listeners) {
                    listener.onTouchMove(view, event.getX(), event.getY());
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                longPressed = false;
                for (TouchCallback listener : listeners) {
                    listener.onTouchEnd(view);
                }
                // Removing the runnable stops a press released before 300 ms from reporting a late
                // long press.
                view.removeCallbacks(pendingLongPress);
                downTime = 0;
                return true;
        }
        return false;
    }

    private boolean isWithinSlop(float x1, float x2, float slop) {
        return Math.abs(x1 - x2) < slop;
    }



    /**
     * Positions are in the view's coordinates. onTouchMove reports the long press start, each
     * later move and every release point, even one without a long press; onTouchEnd follows each
     * up or cancel.
     */
    public interface TouchCallback {
        void onTouchMove(View view, float x, float y);

        void onTouchEnd(View view);

    }
}
