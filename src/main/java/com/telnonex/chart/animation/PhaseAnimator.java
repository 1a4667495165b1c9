/*
 * Runs chart reveal animations as ObjectAnimators that move a phase property from 0 to 1, with one
 * animator each for X, Y and the extras phase. Each animator is bound to this object by property
 * name, so every frame's value is written through the matching setter. The shared update listener
 * is then called so the chart can redraw. The animator fields keep the latest instance of each
 * kind, which isExtrasAnimating reads and stopAnimation ends.
 */
package com.telnonex.chart.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;

public class PhaseAnimator extends ChartAnimator
{
  private float phaseY;
  private float phaseX;
  private float extrasPhase;

  private ObjectAnimator xAnimator;
  private ObjectAnimator yAnimator;
  private ObjectAnimator extrasAnimator;
  /**
   * Listener handed both to the superclass and to every animator created here, so each frame of
   * any phase triggers it.
   */
  private ValueAnimator.AnimatorUpdateListener updateListener;

  public PhaseAnimator(ValueAnimator.AnimatorUpdateListener ul)
  {
    super(ul);
    this.updateListener = ul;
  }

  /**
   * Animate the extra drawn content.
   *
   * @param delay in milliseconds
   * @param durationMillis animation duration
   * @param easing easing function
   */
  public void animateExtras(int delay, int durationMillis, Easing.EasingFunction easing)
  {
    // Reset before starting so a read during the start delay sees 0 rather than the previous run's
    // final 1.
    extrasPhase = 0f;

    // The property name must match setExtrasPhase and getExtrasPhase, which the animator finds by
    // reflection; renaming them stops the phase from updating.
    extrasAnimator = ObjectAnimator.ofFloat(this, "extrasPhase", 0f, 1f);
    extrasAnimator.setInterpolator(easing);
    extrasAnimator.setDuration(durationMillis);
    extrasAnimator.setStartDelay(delay);
    extrasAnimator.addUpdateListener(updateListener);
    extrasAnimator.start();
  }

  public boolean isExtrasAnimating()
  {
    // False before the first animateExtras call; isStarted is true from start() through the start
    // delay until the animator ends.
    return extrasAnimator != null && extrasAnimator.isStarted();
  }

  // setter for the "extrasPhase" animator property
  @SuppressWarnings("unused")
  public void setExtrasPhase(float phase)
  {
    extrasPhase = phase;
  }

  @SuppressWarnings("unused")
  public float getExtrasPhase()
  {
    return extrasPhase;
  }

  /**
   * Animates values along the X axis.
   *
   * @param durationMillis animation duration
   */
  @Override
  public void animateX(int durationMillis, Easing.EasingFunction easing)
  {
    phaseX = 0f;

    xAnimator = ObjectAnimator.ofFloat(this, "phaseX", 0f, 1f);
    xAnimator.setInterpolator(easing);
    xAnimator.setDuration(durationMillis);
    xAnimator.addUpdateListener(updateListener);
    xAnimator.start();
  }

  /**
   * Animates values along the Y axis.
   *
   * @param durationMillis animation duration
   */
  @Override
  public void animateY(int durationMillis, Easing.EasingFunction easing)
  {
    phaseY = 0f;

    yAnimator = ObjectAnimator.ofFloat(this, "phaseY", 0f, 1f);
    yAnimator.setInterpolator(easing);
    yAnimator.setDuration(durationMillis);
    yAnimator.addUpdateListener(updateListener);
    yAnimator.start();
  }

  /**
   * Animates values along both the X and Y axes.
   */
  @Override
  public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingFunction easingX, Easing.EasingFunction easingY)
  {
    phaseY = 0f;
    phaseX = 0f;

    // X and Y run as two independent animators started back to back; with durations 1000 and 2000
    // ms, phaseX reaches 1 after one second while phaseY keeps rising for another second.
    xAnimator = ObjectAnimator.ofFloat(this, "phaseX", 0f, 1f);
    xAnimator.setInterpolator(easingX);
    xAnimator.setDuration(durationMillisX);
    xAnimator.addUpdateListener(updateListener);
    xAnimator.start();

    yAnimator = ObjectAnimator.ofFloat(this, "phaseY", 0f, 1f);
    yAnimator.setInterpolator(easingY);
    yAnimator.setDuration(durationMillisY);
    yAnimator.addUpdateListener(updateListener);
    yAnimator.start();
  }

  /**
   * This can be used to stop the animation immediately.
   */
  public void stopAnimation()
  {
    if (xAnimator != null) {
      xAnimator.end();
    }
    if (yAnimator != null) {
      yAnimator.end();
    }
    if (extrasAnimator != null) {
      extrasAnimator.end();
    }
    // The resets come after end(), which pushes each animator to its final value 1 through the
    // setter; in the other order extrasPhase would be left at 1.
    phaseY = 0f;
    phaseX = 0f;
    extrasPhase = 0f;
  }
}
