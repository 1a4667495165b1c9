package com.telnonex.ui.graph;

import com.telnonex.applications.serenity.R;

/**
 * Styleables and attribute indexes of the bar, line, pie and sleep graph views.
 */
public final class GraphResources {
	public static final class BarGraphAttrs {
		public static final int BAR_COLORS = R.styleable.BarGraphView_barColors;
		public static final int BAR_FILL_GRADIANT_STYLE = R.styleable.BarGraphView_barFillGradiantStyle;
		public static final int BAR_OUTER_SPACING = R.styleable.BarGraphView_barOuterSpacing;
		public static final int BAR_RADIUS_SCALE = R.styleable.BarGraphView_barRadiusScale;
		public static final int BAR_SPACING = R.styleable.BarGraphView_barSpacing;
		public static final int BAR_STYLE = R.styleable.BarGraphView_barStyle;
		public static final int BAR_WIDTH = R.styleable.BarGraphView_barWidth;
		public static final int BORDER_COLOR = R.styleable.BarGraphView_borderColor;
		public static final int BORDER_THICKNESS = R.styleable.BarGraphView_borderThickness;
		public static final int CLAMP = R.styleable.BarGraphView_clamp;
		public static final int HORZ_LABEL_BAR_ALIGNMENT = R.styleable.BarGraphView_horzLabelBarAlignment;
		public static final int HORZ_LABEL_BAR_ALIGNMENT_START = R.styleable.BarGraphView_horzLabelBarAlignmentStart;
		public static final int LINE_COLORS = R.styleable.LineGraphView_lineColors0;
		public static final int LINE_DASH_STYLE = R.styleable.LineGraphView_lineDashStyle0;
		public static final int LINE_FILL_COLORS = R.styleable.LineGraphView_lineFillColors0;
		public static final int[] LINE_GRAPH = R.styleable.LineGraphView;
		public static final int LINE_MAX_MARKER = R.styleable.LineGraphView_lineMaxMarker;
		public static final int LINE_SHADOW = R.styleable.LineGraphView_lineShadow;
		public static final int LINE_SLIDER_DRAWABLE = R.styleable.LineGraphView_lineSliderDrawable;
		public static final int LINE_SLIDER_ENABLED = R.styleable.LineGraphView_lineSliderEnabled;
		public static final int LINE_SLIDER_GRAVITY = R.styleable.LineGraphView_lineSliderGravity;
		public static final int LINE_SLIDER_ICON_COLOR = R.styleable.LineGraphView_lineSliderIconColor;
		public static final int LINE_SLIDER_LINE_COLOR = R.styleable.LineGraphView_lineSliderLineColor;
		public static final int LINE_SLIDER_LINE_WIDTH = R.styleable.LineGraphView_lineSliderLineWidth;
		public static final int LINE_START_AT_ZERO = R.styleable.LineGraphView_lineStartAtZero;
		public static final int LINE_THICKNESS = R.styleable.LineGraphView_lineThickness;
		public static final int MAX_VISIBLE_BARS = R.styleable.BarGraphView_maxVisibleBars;
		public static final int PIE_BORDER_COLOR = R.styleable.PieGraphView_pieBorderColor;
		public static final int PIE_BORDER_THICKNESS = R.styleable.PieGraphView_pieBorderThickness;
		public static final int PIE_COLORS = R.styleable.PieGraphView_pieColors;
		public static final int[] PIE_GRAPH = R.styleable.PieGraphView;
		public static final int SLEEP_AWAKE_COLORS = R.styleable.SleepGraphView_sleepAwakeColors;
		public static final int SLEEP_DEEP_COLORS = R.styleable.SleepGraphView_sleepDeepColors;
		public static final int[] SLEEP_GRAPH = R.styleable.SleepGraphView;
		public static final int SLEEP_LIGHT_COLORS = R.styleable.SleepGraphView_sleepLightColors;
		public static final int[] STYLEABLE = R.styleable.BarGraphView;
		public static final int USE_CLIPPED_GRADIENT = R.styleable.BarGraphView_useClippedGradient;
	}
}
