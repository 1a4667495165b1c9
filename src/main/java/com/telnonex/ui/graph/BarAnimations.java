/*
 * Supplies the bar-chart entry animations as GraphAnimation objects, each drawing the whole graph
 * for one progress value dt from 0 to 1. Two of them transform or clip the canvas and then call
 * onDrawGraph once. The per-bar animator also implements BarDrawer: applyAnimation records the
 * elapsed time and the timing for each bar, then the redraw calls drawBar for each bar.
 * animationOf picks one of the three by position.
 */
package com.telnonex.ui.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BarAnimations {

    /**
     * Translating by height*(1-dt) and then scaling y by dt maps y range [0,H] onto [H(1-dt),H],
     * so the graph rises from its bottom edge; H=400 and dt=0.25 give 300 to 400.
     */
    public static GraphAnimation growUpAnimation() {
        return new GraphAnimation() {
            @Override
            public void applyAnimation(Canvas c, AbstractGraphView g, float dt) {
                c.translate(0, g.getGraphHeight() * (1 - dt));
                c.scale(1, dt);
                g.onDrawGraph(c);
            }
        };
    }

    public static GraphAnimation slideRightAnimation() {
        return new GraphAnimation() {
            @Override
            public void applyAnimation(Canvas c, AbstractGraphView g, float dt) {
                // Only the left dt share of the graph width is drawn, so the graph is revealed
                // from left to right.
                c.clipRect(0, 0, g.getGraphWidth()*dt, g.getGraphHeight());
                g.onDrawGraph(c);
            }
        };
    }

    public static GraphAnimation barSeriesGrowAnimation() {
        return new BarSeriesGrowAnimator();
    }

    /**
     * Fields are written in applyAnimation and read in drawBar during the same redraw; both
     * methods are synchronized on this animator.
     */
    private static class BarSeriesGrowAnimator implements BarDrawer {

        float barDuration = 0;
        float barStagger = 0;
        float elapsedMS = 0;
        BarGraphView g;

        @Override
        public synchronized void applyAnimation(Canvas c, AbstractGraphView g1, float dt) {
        	g = (BarGraphView) g1;
        	// dt is a fraction of the play time, so this turns it back into milliseconds.
        	elapsedMS = dt*g1.getAnimPlayTimeMS();
        	int max = g.getMaxVisibleBars();
            // With no visible bars nothing is drawn, and the bar timing stays as it was.
            if (max > 0) {
                if (max > 1) {
                    barDuration = 0.50F * g1.getAnimPlayTimeMS();
                    // Each bar animates for half the play time and starts one stagger after the
                    // previous one, so the last bar ends at the play time; 1000 ms and 5 bars give
                    // 500 ms each and a 125 ms stagger.
                    barStagger = (g1.getAnimPlayTimeMS() - barDuration) / (max - 1);
                    g1.onDrawGraph(c);
                } else {
                    barStagger = 0;
                    barDuration = g1.getAnimPlayTimeMS();
                    g1.onDrawGraph(c);
                }
            }
        }

        @Override
        public synchronized void drawBar(Canvas c, int cIndex, int barType, RectF cube, float barWidth, Paint brush, Paint brushOutline) {
            // Bar progress is clamped to 0..1, so bars that have not started stay flat and
            // finished bars stay full; at 500 ms, bar 2 starts at 250 ms and has dt (500-250)/500
            // = 0.5.
            float dt = BaseGraphView.clamp(Float.valueOf((elapsedMS - cIndex * barStagger) / barDuration), Float.valueOf(0F), Float.valueOf(1F)).floatValue();
            c.save();
            c.translate(0, g.getGraphHeight() * (1 - dt));
            c.scale(1, dt);
            g.drawBarShape(c, cIndex, barType, cube, barWidth, brush, brushOutline);
            c.restore();
        }
    }

    public static GraphAnimation animationOf(int i) {
        // The index is an enum ordinal: 0 is GROW_UP, 1 is SLIDE_RIGHT, 2 is BAR_SERIES_GROW; any
        // other value throws ArrayIndexOutOfBoundsException.
        return AnimationType.values()[i].createAnimation();
    }

    private static enum AnimationType {
        GROW_UP {
            @Override
            GraphAnimation createAnimation() {
                return BarAnimations.growUpAnimation();
            }
        },
        SLIDE_RIGHT {
            @Override
            GraphAnimation createAnimation() {
                return BarAnimations.slideRightAnimation();
            }
        },
        BAR_SERIES_GROW {
            @Override
            GraphAnimation createAnimation() {
                return BarAnimations.barSeriesGrowAnimation();
            }
        };
        abstract GraphAnimation createAnimation();
    }
}
