/*
 * Draws a view onto a canvas for one animation progress value.
 */
package com.telnonex.ui.graph;

import android.graphics.Canvas;

public interface GraphAnimation {
    void applyAnimation(Canvas g, AbstractGraphView v, float dt);
}
