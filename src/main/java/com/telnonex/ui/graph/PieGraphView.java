/*
 * Draws data set 0 as a pie chart in which each non-zero value gets a slice whose angle is its
 * share of 360 degrees. Each slice is filled with a color from a repeating list and outlined with
 * the border paint. Colors, border width and border color come from XML attributes at
 * construction. onDrawGraph walks the values, and drawSlice builds each wedge path, or draws a
 * full circle when one slice covers the whole sum.
 */
package com.telnonex.ui.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.telnonex.ui.graph.GraphResources.BarGraphAttrs;

import java.util.ArrayList;

public class PieGraphView
    extends BaseGraphView {

    private static final int DEFAULT_BORDER_COLOR = Color.rgb( 127, 127, 127 );
    private static final int[] DEFAULT_PIE_COLORS = {
	Color.rgb( 255, 127, 0 ), Color.BLUE, Color.rgb( 65, 65, 65 ) };
    
    // Properties

    private float borderThickness;
    /**
     * Cycled by entry index, so with three colors entry 4 uses the second color.
     */
    private final ArrayList<Integer> pieColors = new ArrayList<Integer>();

    // Implementation

    private final Paint borderPaint = new Paint();
    private final Paint fillPaint = new Paint();

    // Initialization

    private void initAttributes( Context context, AttributeSet attrs ) {
	borderPaint.setStyle( Paint.Style.STROKE );
	fillPaint.setStyle( Paint.Style.FILL );
	
	TypedArray a = context.obtainStyledAttributes( attrs, BarGraphAttrs.PIE_GRAPH );
	setBorderThickness( a.getDimension( BarGraphAttrs.PIE_BORDER_THICKNESS, 1 ));
	setBorderColor( a.getColor( BarGraphAttrs.PIE_BORDER_COLOR, DEFAULT_BORDER_COLOR ));
	setPieColors( resolveColors( a, BarGraphAttrs.PIE_COLORS, DEFAULT_PIE_COLORS ));
	a.recycle();
    }

    public PieGraphView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        
        initAttributes( context, attrs );
    }
    
    // Accessors
    
    public void setPieColors( int colors[] ) {
	pieColors.clear();
	for( int c : colors ) {
	    pieColors.add( c );
	}
    }

    public void setBorderThickness( float thickness ) {
	this.borderThickness = thickness;
	// drawSlice also shrinks the radius by half this width so the stroke stays inside the graph.
	borderPaint.setStrokeWidth( borderThickness );
    }

    public void setBorderColor( int color ) {
	borderPaint.setColor( color );
    }

    // Overridables
    
    @Override
    public void onDrawGraph( Canvas canvas ) {
	int entryCount = getEntryCount( 0 );
	
	float sum = 0;
	for( int n = 0; n < entryCount; n++ ) {
	    sum += getValue( 0, n );
	}
	// A zero sum would make the ratio infinite, so nothing is drawn; this also covers a set with
	// no entries.
	if( sum == 0 ) {
	    return;
	}
	// Degrees per unit: values 1, 1 and 2 give 90, so the slices run from 270 to 180, from 180 to
	// 90, and from 90 to -90.
	float ratio = 360f / sum;
	float angle0 = 270f, angle1; // Clockwise starts at "three o'clock" position
	for( int n = 0; n < entryCount; n++ ) {
	    float value = getValue( 0, n );
	    // Zero values get no sliver, but their index still advances through the color cycle.
	    if( value == 0 ) {
		continue;
	    }
	    // Angles decrease, so in Canvas terms (0 at three o'clock, growing clockwise) the first
	    // slice starts at the top and the rest follow counter-clockwise.
	    angle1 = angle0 - ( value * ratio );
	    int pieColor = pieColors.get( n % pieColors.size() );
	    drawSlice( canvas, angle0, angle1, pieColor );
	    angle0 = angle1;
	}
    }

    // Internal methods

    private void drawSlice( Canvas canvas, float angle0_degrees, float angle1_degrees, int color ) {
	PointF center = new PointF( getGraphWidth() / 2, getGraphHeight() / 2 );
	RectF oval = new RectF();
	float width = getGraphWidth(),
	      height = getGraphHeight();
	// The radius fits the shorter side minus half the border: 200 by 100 with a border of 4 gives
	// 48.
	float radius = ( width > height ? height: width ) / 2 - borderThickness / 2;
	oval.left = center.x - radius;
	oval.right = center.x + radius;
	oval.top = center.y - radius;
	oval.bottom = center.y + radius;
	// Normalize both angles into [-360, 0) to detect a full circle
	float normalized0 = angle0_degrees;
	while( normalized0 < 0 ) {
	    normalized0 += 360;
	}
	while( normalized0 >= 0 ) {
	    normalized0 -= 360;
	}
	float normalized1 = angle1_degrees;
	while( normalized1 < 0 ) {
	    normalized1 += 360;
	}
	while( normalized1 >= 0 ) {
	    normalized1 -= 360;
	}
	// A slice from 270 to -90 normalizes both ends to -90, so a single value holding the whole sum
	// is drawn as a filled circle plus a border circle instead of as an arc.
	if( normalized0 == normalized1 ) {
	    fillPaint.setColor( color );
	    canvas.drawCircle( center.x, center.y, radius, fillPaint );
	    canvas.drawCircle( center.x, center.y, radius, borderPaint );
	    return;
	}
	Path path = new Path();
        path.moveTo( center.x, center.y );
        // The sweep is negative, so the arc runs toward smaller angles from angle0; closing the
        // path back to the center makes a wedge.
        path.arcTo( oval, angle0_degrees, angle1_degrees-angle0_degrees );
        path.close();
        fillPaint.setColor( color );
        // The fill goes first so the outline stays visible on top.
        canvas.drawPath( path, fillPaint );
        canvas.drawPath( path, borderPaint );
    }
    
}
