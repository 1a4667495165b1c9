/*
 * Draws data set 0 as a row of bars in which each value 0, 1 or 2 is a stage with its own paint,
 * either flat or a vertical gradient. Stage k gets a bar of (k + 1) thirds of the graph height.
 * Stage colors come from XML attributes at construction, and onSizeChanged rebuilds the gradients
 * for the new height. onDrawGraph lays bars left to right through drawBar, then draws the entry
 * icons in white.
 */
package com.telnonex.ui.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.telnonex.ui.graph.GraphResources.BarGraphAttrs;

import java.util.ArrayList;

public class SleepGraphView extends BarGraphView {

    private static final int[] AWAKE_COLORS = {
        Color.rgb( 0xf2, 0x70, 0x22 ),
        Color.rgb( 0xf5, 0x99, 0x22 ),
        Color.rgb( 0xf7, 0xc1, 0x22 )
    };
    
    private static final int[] LIGHT_SLEEP_COLORS = {
        Color.rgb( 0x1c, 0x8d, 0xb8 ),
        Color.rgb( 0x5c, 0xb4, 0xd6 ),
        Color.rgb( 0x9c, 0xdb, 0xf4 )
    };

    private static final int[] DEEP_SLEEP_COLORS = {
        Color.rgb( 0x38, 0x54, 0xa5 ),
        Color.rgb( 0x5e, 0x70, 0xb5 ),
        Color.rgb( 0x83, 0x8c, 0xc5 )
    };

    // Implementation

    private int [][] segmentColors;
    /**
     * Indexed by stage value: 0 deep, 1 light and 2 awake, matching the indices initAttributes
     * passes to setSegmentColors.
     */
    private Paint [] segmentPaints;

    @Override
    protected void fillSampleData() {
        // The sample has 98 entries: one awake, 24 light, 48 deep, 24 light and one awake.
        addValue( 0, 2 );
        for( int n = 0; n < 24; n++ ) {
            addValue( 0, 1 );
        }
        for( int n = 0; n < 48; n++ ) {
    	addValue( 0, 0 );
        }
        for( int n = 0; n < 24; n++ ) {
    	addValue( 0, 1 );
        }
        addValue( 0, 2 );
    }
    
    private void initAttributes( Context context, AttributeSet attrs ) {
        // The arrays are created and the paints styled before setSegmentColors runs, because it
        // writes into both.
        segmentColors = new int[ 3 ][];
        segmentPaints = new Paint[ 3 ];
        for( int i = 0; i < segmentPaints.length; i++ ) {
    	segmentPaints[ i ] = new Paint();
    	segmentPaints[ i ].setStyle( Paint.Style.FILL );
            segmentPaints[ i ].setAntiAlias( getAntiAlias() );
        }
        
        TypedArray a = context.obtainStyledAttributes( attrs, BarGraphAttrs.SLEEP_GRAPH );

        setSegmentColors( resolveColors( a, BarGraphAttrs.SLEEP_LIGHT_COLORS, LIGHT_SLEEP_COLORS ), 1 );
        setSegmentColors( resolveColors( a, BarGraphAttrs.SLEEP_DEEP_COLORS, DEEP_SLEEP_COLORS ), 0 );
        setSegmentColors( resolveColors( a, BarGraphAttrs.SLEEP_AWAKE_COLORS, AWAKE_COLORS ), 2 );

        a.recycle();
    }
    
    public SleepGraphView( Context context, AttributeSet attrs, int defStyle ) {
	super( context, attrs, defStyle );
	
	initAttributes( context, attrs );
    }
    
    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
	super.onSizeChanged( w, h, oldw, oldh );
	
        // Gradients depend on graph height and segment height, so they are rebuilt after a resize.
        for( int i = 0; i < segmentPaints.length; i++ ) {
            createDashEffect( i );
        }
    }
    
    // Drawing
    
    @Override
    public void onDrawGraph( Canvas canvas ) {
	final float h = getGraphHeight();
	float barWidth = (float) (double) getBarWidth();
	float barSpacing = (float) (double) getBarSpacing();
	
	// p walks along the baseline: x starts after one spacing and y is the graph bottom.
	PointF p = new PointF( barSpacing, h );

	int q = 0;
        int entryCount = getEntryCount( q );
        
        ArrayList<IconEntry> iconEntries = new ArrayList<IconEntry>();
        
        for( int n = 0; n < entryCount; n++ ) {
    	float value = getValue( q, n );
    	// Only values 0, 1 and 2 draw a bar; any other value leaves an empty slot of the same
    	// width so later bars keep their places.
    	if( value == 2 || value == 1 || value == 0 ) {
    	    Paint paint = segmentPaints[ (int) value ];
    	    float segmentHeight = getSegmentHeight( (int) value );
    	    RectF rect = new RectF( p.x, p.y - segmentHeight, p.x + barWidth, p.y );
    	    drawBar(
    		canvas,
    		n,
    		getBarStyle(),
    		rect,
    		barWidth,
    		paint,
    		getBorderThickness() > 0 ? getBarBorderPaint() : null);

    	    // Icons anchor at the top center of each bar.
    	    collectIcons( iconEntries, getOffset( q, n ), p.x + barWidth / 2, p.y - segmentHeight );
    	    p.x += barWidth + barSpacing;
	    } else {
    		p.x += barWidth + barSpacing;
	    }
        }
        drawIcons( iconEntries, canvas, Color.WHITE );
    }
    
    // Implementation

    public final void setSegmentColors( int[] colors, int segment_index ) {
        // Null or empty input becomes a single color of 0, so the paint always gets a color and no
        // shader.
        if ((colors == null) || (colors.length == 0)) {
	colors = new int[1];
	colors[0] = 0;
        }
        segmentColors[ segment_index ] = colors;
        if (colors.length == 1) {
	segmentPaints[ segment_index ].setColor(colors[0]);
	segmentPaints[ segment_index ].setShader(null);
        }
        else {
	// With several colors the gradient is built now and rebuilt by onSizeChanged once the height
	// is known.
	createDashEffect( segment_index );  
        }
    }
    
    private void createDashEffect( int segment_index ) {
        
        // The gradient runs from the graph bottom (first color) up to the top of this stage's bar,
        // so every bar of a stage shows the whole color list whatever its height; single colors
        // stay flat.
        if((segmentColors[ segment_index ] != null) && (segmentColors[ segment_index ].length > 1)) {
	float bottom = getGraphHeight();
	float height = getSegmentHeight( segment_index );
	LinearGradient gradient = new LinearGradient(0, bottom, 0, bottom - height,segmentColors[segment_index], null, Shader.TileMode.CLAMP);
	segmentPaints[segment_index].setShader(gradient);
        }
    }
    
    private float getSegmentHeight( int segment_index ) {
	float h = getGraphHeight();
	// A graph height of 300 gives 100 for deep, 200 for light and 300 for awake.
	return h * ( segment_index + 1 ) / 3f;      
    }
    
}
