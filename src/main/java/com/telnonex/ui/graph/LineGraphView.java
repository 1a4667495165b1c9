/*
 * Draws one or more data sets as polylines, each with its own stroke, gradient, dash pattern and
 * optional filled shadow. It also draws a vertical slider that shows each set's value at the
 * slider's position. Styles come from XML attributes at construction and live in a fixed array of
 * per-set SeriesStyle slots, and onSizeChanged rebuilds their gradients. onDrawGraph plots points
 * by time or by index, marks each set's maximum, then calls drawSliderLine on top. A long press
 * turns the slider on, dragging moves it and scrolls, and a long press released within 500 ms
 * turns it off.
 */
package com.telnonex.ui.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telnonex.ui.graph.GraphResources.BarGraphAttrs;

import java.util.ArrayList;

public class LineGraphView
    extends AbstractGraphView
    implements View.OnLongClickListener {

    /**
     * Three colors, so setLineColors builds a vertical gradient rather than a flat stroke for
     * every series whose attribute gives no colors of its own.
     */
    private static final int[] DEFAULT_LINE_COLORS = {
        Color.rgb( 0x3e, 0x72, 0xff ),
        Color.rgb( 0x64, 0xab, 0xff ),
        Color.rgb( 0x8a, 0xc4, 0xff ) };
 
    /**
     * Two translucent colors for the shadow fill gradient: the first (alpha 0x1a) sits at the
     * bottom and the second (alpha 0x66) at the top, so the fill fades toward the baseline.
     */
    private static final int[] DEFAULT_FILL_COLORS = {
        Color.argb( 0x1a, 0xf9, 0x6b, 0x00 ),
        Color.argb( 0x66, 0xf9, 0x6b, 0x00 ) };

    /**
     * Uptime in milliseconds of the last long press made while the slider was already on; onTouch
     * compares it on ACTION_UP to turn the slider off, and 0 means no such press.
     */
    private long lastTapTime = 0;
    
    // Graph properties

    private static class SeriesStyle {
        /**
         * A length of 1 means a flat color, and a length above 1 means a gradient.
         */
        int lineColors[] = {0};
        int fillColors[] = {0};
        final Paint linePaint = new Paint();
        final Paint fillPaint;
    
        SeriesStyle() {
    	linePaint.setStyle( Paint.Style.STROKE );
    	linePaint.setStrokeJoin( Paint.Join.ROUND );
    	linePaint.setStrokeCap( Paint.Cap.ROUND );
    	
    	fillPaint = new Paint();
    	fillPaint.setStyle( Paint.Style.FILL );
        }
    }
    /**
     * Indexed directly by data set number q, so styles exist for sets 0 to 9; initAttributes fills
     * every slot before any setter touches them.
     */
    private final SeriesStyle [] series = new SeriesStyle[ 10 ];
    
    private boolean shadow;
    private final Paint sliderPaint = new Paint();
    private Drawable sliderDrawable;
    private int sliderGravity;
    private ColorFilter sliderIconColorFilter = null;
    
    private Drawable maxMarker = null;
    
    // Position
    private float sliderPosition;
    /**
     * Starts false and is only set to true in edit mode, by setSliderEnabled or by a long press;
     * onTouch can clear it.
     */
    private boolean sliderEnabled;
    
    @SuppressWarnings("deprecation")
    private void initAttributes( Context context, AttributeSet attrs ) {
	// The slots must exist before the setters below, which loop over or index into series.
	for( int i = 0; i < series.length; i++ ) {
	    series[i] = new SeriesStyle();
	}
	
	sliderPaint.setStrokeWidth( 3 );
	sliderPaint.setColor( 0xFFFFFFFF );
        sliderPaint.setAntiAlias( getAntiAlias() );
	
	// Styled attributes
	
	TypedArray a = context.obtainStyledAttributes( attrs, BarGraphAttrs.LINE_GRAPH );

	setStartAtZero( a.getBoolean( BarGraphAttrs.LINE_START_AT_ZERO, false ));
	// Thickness is applied before setDashStyle at the end, because dash intervals are computed
	// from the stroke width at that moment.
	setLineThickness( a.getDimension( BarGraphAttrs.LINE_THICKNESS, 5 ));
	for( int i = 0; i < series.length; i++ ) {
	    // Each series reads its own attribute at LINE_COLORS plus its index, so series 2 reads
	    // LINE_COLORS + 2.
	    setLineColors( i, resolveColors( a, BarGraphAttrs.LINE_COLORS + i, DEFAULT_LINE_COLORS ));
	    setFillColors( i, resolveColors( a, BarGraphAttrs.LINE_FILL_COLORS + i, DEFAULT_FILL_COLORS ));
	}
	setShadow( a.getBoolean( BarGraphAttrs.LINE_SHADOW, false ));
	
	setSliderLineWidth( a.getDimension( BarGraphAttrs.LINE_SLIDER_LINE_WIDTH, 3 ));
	setSliderLineColor( a.getColor( BarGraphAttrs.LINE_SLIDER_LINE_COLOR, 0xFFFFFFFF ));
	int sliderDrawableId = a.getResourceId( BarGraphAttrs.LINE_SLIDER_DRAWABLE, -1 );
	if( sliderDrawableId != -1 ) {
	    setSliderDrawable( getResources().getDrawable( sliderDrawableId ));
	}
	setSliderGravity( a.getInt( BarGraphAttrs.LINE_SLIDER_GRAVITY, 0 ));
	
	int color = a.getColor( BarGraphAttrs.LINE_SLIDER_ICON_COLOR, 0 );
	if( color != 0 ) {
	    setSliderIconColorFilter(
		    new PorterDuffColorFilter( color, PorterDuff.Mode.MULTIPLY ));
	}
	// This attribute only decides whether touch and long-click listeners are installed;
	// sliderEnabled stays false, so the slider appears only after a long press.
	boolean enabled = a.getBoolean( BarGraphAttrs.LINE_SLIDER_ENABLED, true );
	if( enabled ) {
	    setOnTouchListener( this );
	    setOnLongClickListener(this);
	}
	if( color == 0 ) {
	    setSliderIconColorFilter( null );
	}
	
	int markerId = a.getResourceId( BarGraphAttrs.LINE_MAX_MARKER, -1 );
	if( markerId != -1 ) {
	    setMaxMarker( getResources().getDrawable( markerId ));
	}
	
	for( int i = 0; i < series.length; i++ ) {
	    // Runs after setLineThickness, so a thickness of 5 gives dotted intervals of 5 and 10 and
	    // dashed intervals of 20 and 20.
	    setDashStyle( i, a.getInteger( BarGraphAttrs.LINE_DASH_STYLE + i, 0 ));
	}
	
	a.recycle();
    }
    
    public LineGraphView( Context context, AttributeSet attrs, int defStyle ) {
	super( context, attrs, defStyle );
	
	initAttributes( context, attrs );
    }
    
    // View overrides

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged( w, h, oldw, oldh );

        // Gradient endpoints come from getBottom and getTop, which change with layout, so every
        // series' shaders are rebuilt here; single-color series are left as they are.
        for( SeriesStyle s : series ) {
    	applyLineGradient( s.linePaint, s.lineColors );
    	applyFillGradient( s.fillPaint, s.fillColors );
        }
    }
    
    // BaseGraphView overrides

    @Override
    public void onDrawGraph( Canvas canvas ) {
	// Set once any data set has at least one point; the slider is drawn only then, and only if it
	// is enabled.
	boolean sliderVisible = false;
	final float graphHeight = getGraphHeight();
	
	for( int q = 0; q < getDataSetCount(); q++ ) {
	    
	    ArrayList<IconEntry> iconEntries = new ArrayList<IconEntry>();
	    SeriesStyle s = series[ q ];
	    
	    // Starts below any float so the first value always becomes the maximum.
	    float max = -Float.MAX_VALUE;
	    int maxX = 0, maxY = 0;
	    Path linePath = new Path();
	    int entryCount = getEntryCount( q );
	    // An empty set draws nothing, not even a marker.
	    if( entryCount < 1 ) {
		continue;
	    }
	    float startTime = getSpanStartTime( q );
	    float timeSpan = getViewSpanSeconds();
	    float graphWidth = getGraphWidth();
	    float graphHeight2 = getGraphHeight();
	    // With one entry xStep is 0, which avoids a division by zero and places the point at x 0.
	    float xStep = ( entryCount > 1 ) ? graphWidth / ( entryCount - 1 ) : 0;
	    // Pixels per value unit: a height of 200 with an axis from 0 to 100 gives 2.
	    float yStep = graphHeight2 / ( getAxisMax( q ) - getAxisMin( q ));
	    boolean firstPoint = true;
	    float firstX = 0, prevX = 0;
	    for( int n = 0; n < entryCount; n++ ) {
		float x;
		float value = getValue( q, n );
		if( getViewSpanSeconds() > 0 ) {
		    // With a time span, the entry holds its time. A span of 3600 s, width 360 and an
		    // entry 600 s after start give x = 60.
		    x = (( getEntry( q, n ).time - startTime ) * graphWidth / timeSpan );
		} else {
		    x = n * xStep;
		}
		// Screen y grows downward, so values are measured up from the bottom: value 25 with the
		// numbers above gives 200 - 50 = 150.
		float y = graphHeight-(( value - getAxisMin( q )) * yStep );
		if( !sliderVisible || x < sliderPosition ) {
		    sliderVisible = true;
		}
		if( firstPoint ) {
		    firstPoint = false;
		    firstX = x;
		    linePath.moveTo( x, y );
		} else {
		    linePath.lineTo( x, y );
		}
		prevX = x;
		// The strict comparison keeps the first of several equal maxima for the marker.
		if( value > max ) {
		    max = value;
		    maxX = Math.round( x );
		    maxY = Math.round( y );
		}
		collectIcons( iconEntries, getOffset( q, n ), x, y );
	    }
	    
	    // The shadow is the line path closed down to the bottom edge between the first and last x;
	    // it is filled before the line is stroked so the line stays on top.
	    if( shadow && ( entryCount > 1 )) {
		Path shadowPath = new Path( linePath );
		shadowPath.lineTo( prevX, graphHeight );
		shadowPath.lineTo( firstX, graphHeight );
		shadowPath.close();
		canvas.drawPath( shadowPath, s.fillPaint );
	    }
	    canvas.drawPath( linePath, s.linePaint );
	    if( maxMarker != null ) {
		int mw = maxMarker.getIntrinsicWidth();
		int mh = maxMarker.getIntrinsicHeight();
		// mutate keeps the tint from reaching other drawables that share the same constant state;
		// the marker takes the series line color.
		maxMarker.mutate().setColorFilter( s.linePaint.getColor(), PorterDuff.Mode.MULTIPLY );
		maxMarker.setBounds( maxX - mw / 2, maxY - mh / 2, maxX + mw / 2, maxY + mh / 2 );
		maxMarker.draw( canvas );
	    }
	    drawIcons( iconEntries, canvas, s.linePaint.getColor() );
	}
        // Drawn after all series so the slider line, icon and labels sit above them.
        if( sliderVisible && sliderEnabled ) {
	    drawSliderLine( canvas, sliderPosition );
	}
    }

    /**
     * Draws the slider line at x pos below a stack of value labels, one per non-empty data set,
     * and, when fewer than two sets exist, an icon at set 0's value under the slider.
     */
    public void drawSliderLine( Canvas canvas, float pos ) {

	// 0. Figure out how much space is needed for the legend
	float legendHeight = 0;
	// Labels stack one text line per non-empty set, so the slider line starts below their total
	// height.
	for( int q = 0; q < getDataSetCount(); q++ ) {
	    if( getEntryCount( q ) > 0 ) {
		Paint paint = getDataSetPaint( q );
		legendHeight += paint.getTextSize();
	    }
	}

	// 1. Draw the slider line

	canvas.drawLine( pos, legendHeight, pos, getGraphHeight(), sliderPaint );

	// 3. Draw slider drawable
	
	if(( sliderDrawable != null ) && ( getDataSetCount() < 2 )) {
	    // Maps pos to an entry index by proportion: 10 entries, width 200 and pos 150 give
	    // round(7.5) = 8, capped at the last entry.
	    int index = Math.min( Math.round( getEntryCount( 0 ) * pos / getGraphWidth() ),
		getEntryCount( 0 ) - 1 );
	    float point = getGraphHeight() - (( getValue( 0, index ) - getAxisMin( 0 ))
		* getGraphHeight() / ( getAxisMax( 0 ) - getAxisMin( 0 )));
	    
	    float labelTextSize = getDataSetPaint( 0 ).getTextSize();

	    int dw = sliderDrawable.getIntrinsicWidth();
	    int dh = sliderDrawable.getIntrinsicHeight();
	    // By default the icon is centered on the point; the gravity bits below shift it.
	    int dx = Math.round( pos - dw / 2 );
	    int dy = Math.round( point - dh / 2 );
	    // Gravity flags: 1 = left, 2 = top, 4 = bottom, 8 = right
	    if(( sliderGravity & 2 ) != 0 ) {
		// Top places the icon above the point and bottom places it below; top wins if both bits
		// are set.
		dy = Math.round( point - dh );
	    } else if(( sliderGravity & 4 ) != 0 ) {
		dy = Math.round( point );
	    }
	    if(( sliderGravity & 8 ) != 0 ) {
		// Right places the icon's right edge on the line and left places its left edge there;
		// right wins if both bits are set.
		dx = Math.round( pos - dw );
	    } else if(( sliderGravity & 1 ) != 0 ) {
		dx = Math.round( pos );
	    }
	    // Keeps the icon below the first label line and inside the graph height.
	    if( dy < labelTextSize ) {
		dy = Math.round( labelTextSize );
	    } else if(( dy + dh ) > getGraphHeight() ) {
		dy = Math.round( getGraphHeight() - dh );
	    }
	    
	    if( sliderIconColorFilter != null ) {
		sliderDrawable.mutate().setColorFilter( sliderIconColorFilter );
	    }
	    sliderDrawable.setBounds( dx, dy, dx + dw, dy + dh );
	    sliderDrawable.draw( canvas );
	}
	
	// 4. Draw labels
	
	float textTop = 0;
	for( int q = 0; q < getDataSetCount(); q++ ) {
	    if( getEntryCount( q ) > 0 ) {
		// Same proportional index as above, clamped to 0 through count - 1 for each set.
		int valueIndex = clamp(
		    Integer.valueOf(( Math.round(( getEntryCount( q ) * pos ) / getGraphWidth() ))),
		    Integer.valueOf( 0 ),
		    Integer.valueOf(( getEntryCount( q ) - 1 ))).intValue();
		Paint paint = getDataSetPaint( q );
		float value = getValue( q, valueIndex );
		String labelText = getLabelFormatter( q ).format( value, 1 );
		float textWidth = measureTextWidth( paint, labelText );
	        float halfTextWidth = textWidth / 2;

	        float w = pos;
	        int align = 0;
	        // The label is centered on the slider unless half its width would overflow: with a 40
	        // px label and pos 10 it is pinned at x 0 with align 0, and near the right edge at the
	        // graph width with align 2.
	        if( pos < halfTextWidth ) {
		    w = 0;
	        } else if( pos > ( getGraphWidth() - halfTextWidth )) {
		    w = getGraphWidth();
		    align = 2;
	        } else {
		    align = 1;
	        }
    		drawLabel( paint, canvas, labelText, w, textTop, align, 0, 0 );
    		// The next label goes one text height lower, matching the legendHeight computed at the
    		// start.
    		textTop += paint.getTextSize();
	    }
	}
    }

    /**
     * Changes every series at once; dash intervals already set by setDashStyle keep their old
     * lengths.
     */
    public final void setLineThickness( float thickness ) {
	for( SeriesStyle s : this.series ) {
	    s.linePaint.setStrokeWidth( thickness );
	}
    }
    
    /**
     * One color sets a flat color and clears any gradient; more colors build a gradient now, which
     * onSizeChanged rebuilds once the bounds are known.
     */
    public final void setLineColors( int q, int colors[] ) {
	series[ q ].lineColors = colors;
	if( colors.length == 1 ) {
	    series[ q ].linePaint.setColor( colors[ 0 ]);
	    series[ q ].linePaint.setShader( null );
	} else {
	    applyLineGradient( series[ q ].linePaint, colors );
	}
    }

    /**
     * A vertical gradient from the view's bottom (first color) to its top (last color), clamped
     * beyond both ends; a null array or a single color leaves the paint unchanged.
     */
    private void applyLineGradient( Paint paint, int colors[] ) {
        if(( colors != null ) && ( colors.length > 1 )) {
	    paint.setShader( new LinearGradient(
    		0, getBottom(), 0, getTop(),
    		colors, null,
    		Shader.TileMode.CLAMP ));
	}
    }

    public final void setSliderLineWidth( float width ) {
	this.sliderPaint.setStrokeWidth( width );
    }
    
    public final void setSliderLineColor( int color ) {
        this.sliderPaint.setColor( color );
    }
    
    /**
     * In the layout editor the slider is switched on at a random x from 20 to 119 so previews show
     * it.
     */
    public final void setSliderDrawable( Drawable image ) { 
	sliderDrawable = image;
	if( isInEditMode() ) {
	    sliderEnabled = true;
	    sliderPosition = (int)( Math.random() * 100 ) + 20;
	}
    }
    
    /**
     * Same rule as setLineColors, applied to the shadow fill paint.
     */
    public final void setFillColors( int q, int colors[] ) {
	series[ q ].fillColors = colors;
	if( colors.length == 1 ) {
	    series[ q ].fillPaint.setColor( colors[ 0 ]);
	    series[ q ].fillPaint.setShader( null );
	} else {
	    applyFillGradient(
        	series[ q ].fillPaint,
        	series[ q ].fillColors );
	}
    }

    private void applyFillGradient( Paint paint, int colors[] ) {
        if(( colors != null ) && ( colors.length > 1 )) {
	    paint.setShader( new LinearGradient(
    		0, getBottom(), 0, getTop(),
    		colors,	null, Shader.TileMode.CLAMP ));
	}
    }

    @Override
    public boolean onLongClick( View arg0 ) {
	// The first long press turns the slider on and resets lastTapTime so the release that follows
	// does not turn it straight off again.
	if( !sliderEnabled ) {
	    sliderEnabled = true;
	    invalidate();
	    lastTapTime = 0;
	} else {
	    // With the slider already on, the press time is recorded; onTouch turns the slider off if
	    // the finger lifts within 500 ms.
	    lastTapTime = SystemClock.uptimeMillis();
	}
	return true;
   }

    @Override
    public boolean onTouch( View view, MotionEvent event ) {
	final int action = event.getAction();
	boolean sliderDisabledNow = false;
	switch( action ) {
	    case MotionEvent.ACTION_MOVE:
		if( sliderEnabled ) {
		    float x = event.getX();
		    // Makes the touch x relative to the graph's left edge.
		    x -= getGraphLeft();
		    
		    float scrollWidth = getScrollableGraphWidth();
		    float graphWidth = getGraphWidth();
		    // When the content is wider than the view, the drag scrolls proportionally: width 200,
		    // scroll width 600 and x 50 give a scroll of 150.
		    if( scrollWidth > graphWidth ) {
			setScroll( scrollWidth * ( x / graphWidth ));
		    }
		    sliderPosition = x;
		    
		    // Clamped to 0 through width - 1 so the slider stays inside the graph.
		    if( sliderPosition < 0 ) {
			sliderPosition = 0;
		    } else if( sliderPosition >= graphWidth ) {
			sliderPosition = graphWidth-1;
		    }
		    invalidate();
		    // Consumes the move so it is not passed on to the base handler.
		    return true;
		}
		break;
	    case MotionEvent.ACTION_UP:
		if( sliderEnabled && ( SystemClock.uptimeMillis() - lastTapTime ) < 500 ) {
		    sliderEnabled = false;
		    sliderDisabledNow = true;
		    invalidate();
		}
		break;
	}
	// Reports the event as handled if the base class handled it or if this release turned the
	// slider off.
	return super.onTouch( view, event ) || sliderDisabledNow;
    }

    public final void setLinePathEffect( int q, PathEffect effect ) {
	series[ q ].linePaint.setPathEffect( effect );
    }
    
    public final void setDashStyle( int q, int style ) {
	Paint linePaint = series [ q ].linePaint;
	switch( style ) {
	case 1: // Dotted
	    // A dash of one stroke width followed by a gap of two, drawn with the round caps set in
	    // SeriesStyle.
	    setLinePathEffect( q, new DashPathEffect( new float[]{
		linePaint.getStrokeWidth(), linePaint.getStrokeWidth() * 2
		}, 0 ));
	    break;
	case 2: // Dash
	    setLinePathEffect( q, new DashPathEffect( new float[]{
		linePaint.getStrokeWidth() * 4, linePaint.getStrokeWidth() * 4
		}, 0 ));
	    break;
	default: // 0=Solid
	    setLinePathEffect( q, null );
	    break;
	}
    }

    @Deprecated
    public void setStartAtZero( boolean startAtZero ) {
	// Passing false leaves the start time as it is.
	if( startAtZero ) {
	    setStartTime( 0 );
	}
    }
    
    // Accessors

    public final boolean getShadow() {
        return shadow;
    }
    
    public final void setMaxMarker( Drawable marker ) {
	maxMarker = marker;
    }
    
    public final void setShadow( boolean shadow ) {
        this.shadow = shadow;
    }

    public final void setSliderEnabled( boolean enable ) {
	this.sliderEnabled = enable;
    }

    @Override
    public float getScrollableGraphWidth() {
	float timeSpan = getViewSpanSeconds();
	if( timeSpan > 0 ) {
	    // Own implementation, because actual graph X size is affected by
	    // a sliding time scale
	    float dataTimeSpan = 0;
	    for( int q = 0; q < getDataSetCount(); q++ ) {
		// Sets with fewer than two entries have no span and are skipped; if none qualifies, the
		// result is 0.
		if( getEntryCount( q ) > 1 ) {
		    dataTimeSpan = Math.max(
			getEntry( q, getEntryCount( q ) - 1 ).time - getEntry( q, 0 ).time,
			dataTimeSpan );
		}
	    }
	    // Width 300, a longest data span of 7200 s and a view span of 3600 s give 600.
	    float result = ( getGraphWidth() * dataTimeSpan / timeSpan );
	    return result;
	} else {
	    return getGraphWidth();
	}
    }
    
    public final void setSliderGravity( int gravity ) {
	this.sliderGravity = gravity;
    }

    public final void setSliderIconColorFilter( ColorFilter colorFilter ) {
	this.sliderIconColorFilter = colorFilter;
    }
    
}
