// Stand-in for the MPAndroidChart chart library, written from this project's calls only (not the library's source).
package com.github.mikephil.charting.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/** Holds the drawing phases (0..1, start at 1 = fully drawn); animates them through the public phase setters. */
public class ChartAnimator {
    private ValueAnimator.AnimatorUpdateListener mListener;
    protected float mPhaseY = 1f;
    protected float mPhaseX = 1f;

    public ChartAnimator() { }

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    private ObjectAnimator phaseAnimator(String property, int duration, Easing.EasingFunction easing) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, property, 0f, 1f);
        animator.setInterpolator(easing);
        animator.setDuration(duration);
        if (mListener != null)
            animator.addUpdateListener(mListener);
        return animator;
    }

    public void animateX(int durationMillis, Easing.EasingFunction easing) {
        phaseAnimator("phaseX", durationMillis, easing).start();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        phaseAnimator("phaseY", durationMillis, easing).start();
    }

    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingFunction easingX, Easing.EasingFunction easingY) {
        phaseAnimator("phaseX", durationMillisX, easingX).start();
        phaseAnimator("phaseY", durationMillisY, easingY).start();
    }

    public float getPhaseY() { return mPhaseY; }

    public void setPhaseY(float phase) { mPhaseY = phase; }

    public float getPhaseX() { return mPhaseX; }

    public void setPhaseX(float phase) { mPhaseX = phase; }
}
