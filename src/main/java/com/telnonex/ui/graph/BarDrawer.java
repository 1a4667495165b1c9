/*
 * Extends GraphAnimation with a per-bar drawing callback, so an animation can also draw each bar.
 */
package com.telnonex.ui.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public interface BarDrawer extends GraphAnimation {
    public void drawBar(Canvas c, int index, int barType, RectF cube, float barWidth, Paint brush, Paint brushOutline);
}
