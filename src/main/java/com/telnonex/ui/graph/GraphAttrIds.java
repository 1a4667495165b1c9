package com.telnonex.ui.graph;

import com.telnonex.applications.serenity.R;

/**
 * Styleables and attribute indexes shared by the graph views.
 */
public final class GraphAttrIds {
	public static final class GraphAttrs {
		public static final int[] StackedGraphView = R.styleable.StackedGraphView;
		public static final int StackedGraphView_colorsPerBar = R.styleable.StackedGraphView_colorsPerBar;
		public static final int animation = R.styleable.GraphView_animation;
		public static final int animationTime = R.styleable.GraphView_animationTime;
		public static final int antiAlias = R.styleable.GraphView_antiAlias;
		public static final int axisColor = R.styleable.GraphView_axisColor;
		public static final int axisThickness = R.styleable.GraphView_axisThickness;
		public static final int boldLabels = R.styleable.GraphView_boldLabels;
		public static final int clipPadding = R.styleable.GraphView_clipPadding;
		public static final int dataSetColor0 = R.styleable.GraphView_dataSetColor0;
		public static final int dataSetCount = R.styleable.GraphView_dataSetCount;
		public static final int dataSetFlags0 = R.styleable.GraphView_dataSetFlags0;
		public static final int dataSetFlags1 = R.styleable.GraphView_dataSetFlags1;
		public static final int graphBackground = R.styleable.GraphView_graphBackground;
		public static final int gridColor = R.styleable.GraphView_gridColor;
		public static final int gridThickness = R.styleable.GraphView_gridThickness;
		public static final int horizontalLabelColor = R.styleable.GraphView_horizontalLabelColor;
		public static final int horizontalLabelCount = R.styleable.GraphView_horizontalLabelCount;
		public static final int horizontalLabelHJustify = R.styleable.GraphView_horizontalLabelHJustify;
		public static final int horizontalLabelHashBarThickness = R.styleable.GraphView_horizontalLabelHashBarThickness;
		public static final int horizontalLabelPadding = R.styleable.GraphView_horizontalLabelPadding;
		public static final int horizontalLabelSize = R.styleable.GraphView_horizontalLabelSize;
		public static final int horizontalLabelSpacing = R.styleable.GraphView_horizontalLabelSpacing;
		public static final int horizontalLabels = R.styleable.GraphView_horizontalLabels;
		public static final int icon1 = R.styleable.GraphView_icon1;
		public static final int icon128 = R.styleable.GraphView_icon128;
		public static final int icon16 = R.styleable.GraphView_icon16;
		public static final int icon2 = R.styleable.GraphView_icon2;
		public static final int icon32 = R.styleable.GraphView_icon32;
		public static final int icon4 = R.styleable.GraphView_icon4;
		public static final int icon64 = R.styleable.GraphView_icon64;
		public static final int icon8 = R.styleable.GraphView_icon8;
		public static final int labelSize = R.styleable.GraphView_labelSize;
		public static final int maxHeaderIcon = R.styleable.GraphView_maxHeaderIcon;
		public static final int prettyValueRange = R.styleable.GraphView_prettyValueRange;
		public static final int scrollEnabled = R.styleable.GraphView_scrollEnabled;
		public static final int showHorizontalLabels = R.styleable.GraphView_showHorizontalLabels;
		public static final int showHorzGridLines = R.styleable.GraphView_showHorzGridLines;
		public static final int showMaxHeader = R.styleable.GraphView_showMaxHeader;
		public static final int showVertGridLines = R.styleable.GraphView_showVertGridLines;
		public static final int[] styleable = R.styleable.GraphView;
		public static final int verticalLabelCount = R.styleable.GraphView_verticalLabelCount;
		public static final int verticalLabelMaxWidth = R.styleable.GraphView_verticalLabelMaxWidth;
		public static final int verticalLabelPadding = R.styleable.GraphView_verticalLabelPadding;
		public static final int verticalLabels = R.styleable.GraphView_verticalLabels;
		public static final int verticalLabelsHJustify = R.styleable.GraphView_verticalLabelsHJustify;
		public static final int verticalLabelsVJustify = R.styleable.GraphView_verticalLabelsVJustify;
		public static final int viewSpanSeconds = R.styleable.GraphView_viewSpanSeconds;
		public static final int xAxisStyle = R.styleable.GraphView_xAxisStyle;
		public static final int yAxisStyle = R.styleable.GraphView_yAxisStyle;
	}
}
