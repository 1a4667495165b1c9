/*
 * Pie chart view that reads three slice colours from XML attributes. setSlices then shows the
 * given entries as a plain pie with hole, rotation, tap highlight, entry labels, legend,
 * description and values all turned off.
 */
package com.telnonex.chart.graphs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telnonex.chart.ChartAttrs;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

public class PieThreeSlices extends PieChart {

	private int firstSliceColor;
	private int secondSliceColor;
	private int thirdSliceColor;

	public PieThreeSlices(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public PieThreeSlices(Context context, AttributeSet attrs, int definitionStyleAttr) {
		super(context, attrs, definitionStyleAttr);
		applyAttributes(context, attrs);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {

		TypedArray a = context.obtainStyledAttributes(attrs, ChartAttrs.Attrs.PieThreeSlices);

		// An unset colour falls back to 0, which is fully transparent.
		firstSliceColor = a.getColor(ChartAttrs.Attrs.PieThreeSlices_firstSliceColor, 0);
		secondSliceColor = a.getColor(ChartAttrs.Attrs.PieThreeSlices_secondSliceColor, 0);
		thirdSliceColor = a.getColor(ChartAttrs.Attrs.PieThreeSlices_thirdSliceColor, 0);

		a.recycle();
	}

	/**
	 * The display settings are reapplied on every call, and each call replaces the previous data.
	 */
	public void setSlices(ArrayList<PieEntry> entries) {

		setDrawHoleEnabled(false);
		setRotationEnabled(false);
		setHighlightPerTapEnabled(false);
		setDrawEntryLabels(false);
		getLegend().setEnabled(false);
		getDescription().setEnabled(false);

		PieDataSet dataSet = new PieDataSet(entries, "");

		// Colours apply in entry order; with more than three entries, the data set reuses them
		// starting again from the first.
		ArrayList<Integer> colors = new ArrayList<>();
		colors.add(firstSliceColor);
		colors.add(secondSliceColor);
		colors.add(thirdSliceColor);
		dataSet.setColors(colors);

		PieData data = new PieData(dataSet);
		data.setDrawValues(false);

		setData(data);
	}
}
