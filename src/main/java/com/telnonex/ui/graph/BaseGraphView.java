package com.telnonex.ui.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * A View for visualizing data in graphs.
 */
public abstract class BaseGraphView extends View {

	static LinkedList<String> sharedStrings = new LinkedList<>();
	static int sharedCount = 0;

	private final DataSet[] dataSets = new DataSet[10];
	private Context context;
	// minimum range between min and max values that is valid for the values in this view
	// always prettify ranges to have this value as a minimum range
	private float prettyValueRange = 0f;
	private float globalMin = Float.MAX_VALUE, globalMax = -Float.MAX_VALUE;
	private boolean antiAlias, normalizePrettyValues = false;
	private Drawable [] icons = new Drawable[4];
	private int dataSetCount = 0;

	private void initAttributes(Context context, AttributeSet attrs) {

		this.context = context;

		// Every slot must exist before the setters and fillSampleData run, and before any index
		// below 10 is read.
		for(int i = 0; i < dataSets.length; i++)
			dataSets[i] = new DataSet();

		TypedArray a = context.obtainStyledAttributes(attrs,  GraphAttrIds.GraphAttrs.styleable);
		setAntiAlias(a.getBoolean(GraphAttrIds.GraphAttrs.antiAlias, false));
		setDataSetCount(a.getInteger(GraphAttrIds.GraphAttrs.dataSetCount, 1));
		setPrettyValueRange(a.getFloat(GraphAttrIds.GraphAttrs.prettyValueRange, 1f));

		setIcon(1, a.getDrawable(GraphAttrIds.GraphAttrs.icon1));
		setIcon(2, a.getDrawable(GraphAttrIds.GraphAttrs.icon2));
		setIcon(4, a.getDrawable(GraphAttrIds.GraphAttrs.icon4));
		setIcon(8, a.getDrawable(GraphAttrIds.GraphAttrs.icon8));
		// Flags 16 to 128 share slots with 1 to 8, so when both attributes are set, these later
		// ones win. A missing attribute leaves the slot as it was.
		setIcon(16, a.getDrawable(GraphAttrIds.GraphAttrs.icon16));
		setIcon(32, a.getDrawable(GraphAttrIds.GraphAttrs.icon32));
		setIcon(64, a.getDrawable(GraphAttrIds.GraphAttrs.icon64));
		setIcon(128, a.getDrawable(GraphAttrIds.GraphAttrs.icon128));

		// The TypedArray must be recycled once the attributes are read.
		a.recycle();
	}

	protected void fillSampleData() {

		for(int i = 0; i < getDataSetCount(); i++) {
			if(i == 0) {
				setDataSetValues(0, new float [] { 10.3f, 19.25f, 33.45f, 34.43f, 19.2f, 98.3f });
			} else {
				int count = (int) Math.round(Math.random()*30);

				for(int j = 0; j < count; j++) {
					// Data 0xFFFF sets every icon flag, so sample points show the tinted icon128
					// slot.
					addEntry(i, (float) Math.random()*100, 0, 0xFFFF);
				}
			}
		}
	}

	final int[] resolveColors(TypedArray a, int id, int[] def) {

		int [] colors = null;

		try {
			// for xml resources
			int gradientID = a.getResourceId(id, -1);
			if(gradientID != -1) {
				try {
					TypedArray colorTypes = getResources().obtainTypedArray(gradientID);
					int l = colorTypes.length(); 
					int [] resolved = new int[l];

					for(int i = 0; i < l; i++) {

						// Array entries that point at a theme attribute are resolved through the
						// current theme; plain colors are read directly.
						if(colorTypes.peekValue(i).type == TypedValue.TYPE_ATTRIBUTE) {

							// theme color found, resolve!
							TypedValue resolvedColor = new TypedValue();
							context.getTheme().resolveAttribute(colorTypes.peekValue(i).data, resolvedColor, true);
							resolved[i] = resolvedColor.data;
						} else {

							resolved[i] = colorTypes.getColor(i, 0);
						}
					}

					colorTypes.recycle();
					colors = resolved;
				} catch(Exception e) {
					// fall back to a single color
				}
			}

			if(colors == null) {
				int color = a.getColor(id, 0);
				// A color value of 0 counts as unset, so fully transparent black yields def.
				if(color != 0)
					colors = new int[] { color };
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return colors != null ? colors : def;
	}

	BaseGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	//
	//	Properties
	//

	/**
	 * @return Whether or not anti-aliasing is active for this view.
	 */
	public final boolean getAntiAlias() {
		return antiAlias;
	}

	/**
	 * @return The number of different datasets in this graph.
	 */
	public final int getDataSetCount() {
		return dataSetCount;
	}

	/**
	 * @return The global max value across all datasets.
	 */
	public final float getGlobalMax() {
		return globalMax;
	}

	/**
	 * @return The global min value across all datasets.
	 */
	public final float getGlobalMin() {
		return globalMin;
	}

	/**
	 * @return Whether the pretty min and max values of every dataset are computed from the global min and max values.
	 * Default is <code>false</code>.
	 */
	public final boolean getNormalizePrettyValues() {
		return normalizePrettyValues;
	}

	/**
	 * @return The minimum range between two values for the set data.
	 */
	public final float getPrettyValueRange() {
		return prettyValueRange;
	}

	/**
	 * Set whether or not anti-aliasing should be enabled.
	 */
	public final void setAntiAlias(boolean antiAlias) {
		this.antiAlias = antiAlias;
	}

	/**
	 * Set the number of datasets used in this graph.
	 */
	public final void setDataSetCount(int count) {
		// Counts outside 0 to 9 are ignored and the previous count stays.
		if(count >= 0 && count < 10)
			this.dataSetCount = count;
	}

	/**
	 * Set whether or not the pretty min and max values should be normalized or not.
	 */
	public final void setNormalizePrettyValues(boolean normalizePrettyValues) {
		this.normalizePrettyValues = normalizePrettyValues;
	}

	/**
	 * Set the smallest range of values that will be displayed on the y-axis of the graph.
	 */
	public final void setPrettyValueRange(float prettyValueRange) {
		this.prettyValueRange = prettyValueRange;
	}

	//
	//	Draw / Lifecycle
	//

	// recalculate the axis ranges of datasets whose values changed
	public void updateRanges() {

		for(DataSet set : dataSets)
			if(!set.dirty)
				computeAxisRange(set, getPrettyValueRange());
	}

	@Override
	public final void onFinishInflate() {

		if(isInEditMode())
			fillSampleData();
	}

	protected abstract void onDrawGraph(Canvas canvas);

	@Override public void onDraw(Canvas canvas) {

		updateRanges();

		// Subclasses draw in content coordinates of size getGraphWidth by getGraphHeight; the
		// reverse translate restores the canvas for whatever draws after.
		canvas.translate(getPaddingLeft(), getPaddingTop());
		onDrawGraph(canvas);
		canvas.translate(-getPaddingLeft(), -getPaddingTop());
	}

	// Hook for subclasses, called when values or axis ranges change
	protected void onDataChanged() {}

	//
	//	Helpers
	//

	public float getGraphWidth() {
		return getWidth() - getPaddingLeft()-getPaddingRight();
	}

	public float getGraphHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	static final <T extends Number> T clamp(T value, T min, T max) {

		// Compares through doubleValue so mixed Number subclasses of T work.
		if(value.doubleValue() < min.doubleValue())
			value = min;
		else if(value.doubleValue() > max.doubleValue())
			value = max;

		return value;
	}

	//
	//	Data
	//
	
	static class DataSet {
		final ArrayList<Entry2> entries = new ArrayList<Entry2>();
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		float axisMin = 0, axisMax = 0;
		/**
		 * True once axisMin/axisMax match the current min/max; addEntry resets it to false when
		 * min or max moves, and updateRanges only recomputes sets where it is false.
		 */
		boolean dirty = false;
	}

	protected static class Entry2 {

		public Entry2(float value, float offset, int data) {
			this.value = value;
			this.time = offset;
			this.data = data;
		}

		final float value, time;
		final int data;
	}

	public final int getMaxValueCount() {

		int count = 0;

		for(int i = 0; i < dataSetCount; i++)
			count = Math.max(count, dataSets[i].entries.size());

		return count;
	}

	public int getEntryCount(int dataIndex) {
		return dataSets[dataIndex].entries.size();
	}

	public void clearDataSet(int dataIndex) {
		// globalMin/globalMax are not reset, so they keep covering every value added since
		// construction. Older DataSet references from getDataSet no longer reflect this index.
		dataSets[dataIndex] = new DataSet();
	}

	public void addValue(int dataIndex, float value) {
		addEntry(dataIndex, value, 0, 0);
	}

	public final void addEntry(int dataIndex, float value, float offset, int data) {
		if(dataIndex < 0 || dataIndex >= 10)
			return;

		// Values outside (-100000, 1000000) are dropped, but the view is still invalidated.
		if(value < 1000000 && value > -100000) {
			DataSet set = dataSets[dataIndex];
			set.entries.add(new Entry2(value, offset, data));

			globalMin = Math.min(globalMin, value);
			globalMax = Math.max(globalMax, value);

			if(value < set.min) {
				set.min = value;
				set.dirty = false;
			}

			if(value > set.max) {
				set.max = value;
				set.dirty = false;
			}

			if(!set.dirty)
				onDataChanged();

			// Adding to index 9 raises the count to 10, which setDataSetCount itself would reject.
			dataSetCount = Math.max(dataSetCount, dataIndex+1);
		}

		invalidate();
	}

	private void computeAxisRange(DataSet set, float minSize) {

		if(set.entries.size() > 0) {
			float min = set.min, max = set.max;

			if(normalizePrettyValues) {
				min = globalMin;
				max = globalMax;
			}

			// Default prettyValueRange from XML is 1, so a set spanning 2.4 to 2.9 has len 1 and
			// takes the branch below, giving axis 1 to 4.
			float len = Math.max(max - min, minSize);

			if(len > 1f) {
				float[] ranges = computeNiceBounds(min, max, len);
				set.axisMin = ranges[0];
				set.axisMax = ranges[1];
			} else {
				// Uses the set's own min/max even when normalizePrettyValues is on.
				set.axisMin = Math.round(set.min)-1;
				set.axisMax = Math.round(set.max)+1;
			}
		} else {
			// An empty set still gets a nonzero span of -1 to 1.
			set.axisMin = -1f;
			set.axisMax = 1f;
		}

		set.dirty = true;
	}

	/**
	 * @return a float array containing the computed min value in position 0 and max value in position 1 which are added to fit "nicer" values on the graph's axis
	 */
	public static float[] computeNiceBounds(float min, float max, float len) {
		float [] ranges = new float[2];

		float unit = (float) Math.pow(10, (int) Math.log10(len));

		if(min < 0f)
			ranges[0] = -((((int)(-min / unit))+1)*unit);
		else
			ranges[0] = (((int)(min / unit))*unit);

		ranges[1] = Math.max(ranges[0] + len, unit*(int)((max / unit) + 1f));

		return ranges;
	}

	/** Set the values of the different datasets for this view.
	 * @param entryData Float list array with the length of the number of datasets, one list per dataset
	 */
	public void setValues(List<Float> [] entryData) {

		setDataSetCount(entryData.length);

		for(int i = 0; i < entryData.length; i++) {
			setDataSetValues(i, entryData[i]);
		}
	}

	/**
	 * Set the values of one dataset for this view.
	 */
	public void setDataSetValues(int datasetIndex, float [] entries) {

		clearDataSet(datasetIndex);

		for(float entry : entries)
			addValue(datasetIndex, entry);
	}
	
	/**
	 * Set the values of one dataset for this view.
	 */
	public void setDataSetValues(int datasetIndex, List<Float> entries) {

		clearDataSet(datasetIndex);

		for(float entry : entries)
			addValue(datasetIndex, entry);
	}


	DataSet getDataSet(int dataSetIndex) {
		return dataSets[dataSetIndex];
	}

	Entry2 getEntry(int dataSetIndex, int index) {
		return dataSets[dataSetIndex].entries.get(index);
	}

	public final float getAxisMin(int dataIndex) {
		return dataSets[dataIndex].axisMin;
	}

	public final float getAxisMax(int dataIndex) {
		return dataSets[dataIndex].axisMax;
	}

	public final float getDataMax(int dataIndex) {
		return dataSets[dataIndex].max;
	}

	public final float getMaxValue() {

		// Starting at 0 means the result is never negative.
		float value = 0f;

		for(int i = 0; i < dataSetCount; i++)
			value = Math.max(dataSets[i].max, value);

		return value;
	}

	public final float getPrettifiedMinValue() {
		float value = dataSets[0].axisMin;

		// Scans all ten slots, not just dataSetCount. After a draw, unused slots hold -1 to 1, so
		// the result is at most -1.
		for(int i = 1; i < dataSets.length; i++)
			value = Math.min(value, dataSets[i].axisMin);

		return value;
	}

	public final float getPrettifiedMaxValue() {

		float value = dataSets[0].axisMax;

		// Like the minimum, this includes unused slots, so after a draw the result is at least 1.
		for(int i = 1; i < dataSets.length; i++)
			value = Math.max(value, dataSets[i].axisMax);

		return value;
	}

	public final float getDataRange(int dataIndex) {
		return dataSets[dataIndex].max - dataSets[dataIndex].min;
	}

	public final float getValueRange(int dataIndex) {
		return Math.max(dataSets[dataIndex].axisMax - dataSets[dataIndex].axisMin, prettyValueRange);
	}

	public final float getValue(int datasetIndex, int entryIndex) {
		// An out-of-range entry index yields 0 instead of throwing; the dataset index is not
		// checked.
		if(entryIndex < 0 || entryIndex >= dataSets[datasetIndex].entries.size())
			return 0f;

		return dataSets[datasetIndex].entries.get(entryIndex).value;
	}

	public final int getOffset(int datasetIndex, int entryIndex) {
		// Returns the entry's data flags, not its offset.
		return dataSets[datasetIndex].entries.get(entryIndex).data;
	}

	/**
	 * Override the axes range for the drawn datasets.
	 */
	public final void setAxisRangeAll(float min, float max) {

		for(int i = 0; i < getDataSetCount(); i++)
			setAxisRange(i, min, max);
	}

	public final void setAxisRange(int dataIndex, float anItem, float anItem2) {
		dataSets[dataIndex].axisMin = anItem;
		dataSets[dataIndex].axisMax = anItem2;
		// Marking the set as computed keeps updateRanges from replacing this manual range until a
		// later entry moves min or max.
		dataSets[dataIndex].dirty = true;

		onDataChanged();

		invalidate();
	}

	/** 
	 * Set one of the 4 possible icons that can be drawn with the view. Note that the icon only gets saved if it's not null.
	 * @param flag One of the flags 1, 2, 4, 8 or 16, 32, 64, 128; the latter four share the slots of the former four
	 */
	public final void setIcon(int flag, Drawable icon) {
		
		if(icon == null)
			return;
		
		switch(flag) {
		case 1: icons[0] = icon; break;
		case 2: icons[1] = icon; break;
		case 4: icons[2] = icon; break;
		case 8: icons[3] = icon; break;
		case 16: icons[0] = icon; break;
		case 32: icons[1] = icon; break;
		case 64: icons[2] = icon; break;
		case 128: icons[3] = icon; break;
		}
	}
	
	/** 
	 * @param flag One of the flags 1, 2, 4, 8 or 16, 32, 64, 128; the latter four share the slots of the former four
	 */
	public final Drawable getIcon(int flag) {
		
		switch(flag) {
		case 1: return icons[0];
		case 2: return icons[1];
		case 4: return icons[2];
		case 8: return icons[3];
		case 16: return icons[0];
		case 32:return icons[1];
		case 64: return icons[2];
		case 128: return icons[3];
		}
		
		return null;
	}

	static class IconEntry {
		
		public IconEntry(float x, float y, Drawable drawable, boolean tinted) {
			this.x = x;
			this.y = y;
			this.drawable = drawable;
			this.tinted = tinted;
		}
		
		final float x, y;
		final Drawable drawable;
		final boolean tinted;
	}
	
	final void collectIcons(Collection<IconEntry> icons, int pr, float x, float y) {
		
		boolean tinted = false;
		Drawable join = null;
		
		// The highest set bit wins because each later check overwrites join. Only flags 16 and
		// above produce a tinted icon.
		if ((pr & 1) != 0) {
			join = getIcon(1);
			tinted = false;
		}
		if ((pr & 2) != 0)
			join = getIcon(2);
		if ((pr & 4) != 0)
			join = getIcon(4);
		if ((pr & 8) != 0)
			join = getIcon(8);
		if ((pr & 16) != 0) {
			join = getIcon(16);
			tinted = true;
		}
		if ((pr & 32) != 0) {
			join = getIcon(32);
			tinted = true;
		}
		if ((pr & 64) != 0) {
			join = getIcon(64);
			tinted = true;
		}
		if ((pr & 128) != 0) {
			join = getIcon(128);
			tinted = true;
		}
		
		if(join != null)
			icons.add(new IconEntry(x, y, join, tinted));
	}
	
	final void drawIcons(Collection<IconEntry> icons, Canvas canvas, int tintColor) {
		
		for(IconEntry icon : icons) {
			
			if(icon.drawable == null)
				continue;

			int w = icon.drawable.getIntrinsicWidth();
			int h = icon.drawable.getIntrinsicHeight();

			if(icon.tinted && !isInEditMode())
				icon.drawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
			else
				icon.drawable.clearColorFilter();

			int tx = Math.round(icon.x), ty = Math.round(icon.y);
			icon.drawable.setBounds(tx-(w/2), ty-(h/2), tx+(w/2), ty+(h/2));
			icon.drawable.draw(canvas);
		}
	}
}
