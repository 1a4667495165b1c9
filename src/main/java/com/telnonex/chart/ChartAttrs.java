package com.telnonex.chart;

import com.telnonex.applications.serenity.R;

/**
 * Styleables, attribute indexes and default arrays of the chart views.
 */
public final class ChartAttrs {
	public static final class Attrs {
		public static final int[] Cartesian = R.styleable.Cartesian;
		public static final int Cartesian_borderColor = R.styleable.Cartesian_borderColor;
		public static final int Cartesian_gridColor = R.styleable.Cartesian_gridColor;
		public static final int Cartesian_gridLineDash = R.styleable.Cartesian_gridLineDash;
		public static final int Cartesian_gridLineGap = R.styleable.Cartesian_gridLineGap;
		public static final int Cartesian_gridMode = R.styleable.Cartesian_gridMode;
		public static final int Cartesian_gridWidth = R.styleable.Cartesian_gridWidth;
		public static final int Cartesian_highlightColor = R.styleable.Cartesian_highlightColor;
		public static final int Cartesian_legendColor = R.styleable.Cartesian_legendColor;
		public static final int Cartesian_legendPadding = R.styleable.Cartesian_legendPadding;
		public static final int Cartesian_legendSize = R.styleable.Cartesian_legendSize;
		public static final int Cartesian_legendSpacing = R.styleable.Cartesian_legendSpacing;
		public static final int Cartesian_noDataColor = R.styleable.Cartesian_noDataColor;
		public static final int Cartesian_noDataStyle = R.styleable.Cartesian_noDataStyle;
		public static final int Cartesian_offsetBottom = R.styleable.Cartesian_offsetBottom;
		public static final int Cartesian_offsetEnd = R.styleable.Cartesian_offsetEnd;
		public static final int Cartesian_offsetLeft = R.styleable.Cartesian_offsetLeft;
		public static final int Cartesian_offsetMiddle = R.styleable.Cartesian_offsetMiddle;
		public static final int Cartesian_offsetRight = R.styleable.Cartesian_offsetRight;
		public static final int Cartesian_offsetStart = R.styleable.Cartesian_offsetStart;
		public static final int Cartesian_offsetTop = R.styleable.Cartesian_offsetTop;
		public static final int Cartesian_primaryInterval = R.styleable.Cartesian_primaryInterval;
		public static final int Cartesian_primaryLineColor = R.styleable.Cartesian_primaryLineColor;
		public static final int Cartesian_primaryLineDash = R.styleable.Cartesian_primaryLineDash;
		public static final int Cartesian_primaryLineWidth = R.styleable.Cartesian_primaryLineWidth;
		public static final int Cartesian_secondaryInterval = R.styleable.Cartesian_secondaryInterval;
		public static final int Cartesian_secondaryLineColor = R.styleable.Cartesian_secondaryLineColor;
		public static final int Cartesian_secondaryLineDash = R.styleable.Cartesian_secondaryLineDash;
		public static final int Cartesian_secondaryLineWidth = R.styleable.Cartesian_secondaryLineWidth;
		public static final int Cartesian_tertiaryInterval = R.styleable.Cartesian_tertiaryInterval;
		public static final int Cartesian_tertiaryLineColor = R.styleable.Cartesian_tertiaryLineColor;
		public static final int Cartesian_tertiaryLineDash = R.styleable.Cartesian_tertiaryLineDash;
		public static final int Cartesian_tertiaryLineWidth = R.styleable.Cartesian_tertiaryLineWidth;
		public static final int Cartesian_valueColor = R.styleable.Cartesian_valueColor;
		public static final int Cartesian_xAxisColor = R.styleable.Cartesian_xAxisColor;
		public static final int Cartesian_xAxisLabelColor = R.styleable.Cartesian_xAxisLabelColor;
		public static final int Cartesian_xAxisLabelSize = R.styleable.Cartesian_xAxisLabelSize;
		public static final int Cartesian_xAxisTextAppearance = R.styleable.Cartesian_xAxisTextAppearance;
		public static final int Cartesian_xAxisWidth = R.styleable.Cartesian_xAxisWidth;
		public static final int Cartesian_yAxisLabelColor = R.styleable.Cartesian_yAxisLabelColor;
		public static final int Cartesian_yAxisLabelSize = R.styleable.Cartesian_yAxisLabelSize;
		public static final int Cartesian_yAxisLineColor = R.styleable.Cartesian_yAxisLineColor;
		public static final int Cartesian_yAxisLineWidth = R.styleable.Cartesian_yAxisLineWidth;
		public static final int Cartesian_yAxisTextAppearance = R.styleable.Cartesian_yAxisTextAppearance;
		public static final int[] LaserJail = R.styleable.LaserJail;
		public static final int LaserJail_bandBottomPadding = R.styleable.LaserJail_bandBottomPadding;
		public static final int LaserJail_bandTopPadding = R.styleable.LaserJail_bandTopPadding;
		public static final int LaserJail_bottomBandColor = R.styleable.LaserJail_bottomBandColor;
		public static final int LaserJail_bottomBandTextColor = R.styleable.LaserJail_bottomBandTextColor;
		public static final int LaserJail_bottomDateColor = R.styleable.LaserJail_bottomDateColor;
		public static final int LaserJail_bottomIcon = R.styleable.LaserJail_bottomIcon;
		public static final int LaserJail_bottomIconResId = R.styleable.LaserJail_bottomIconResId;
		public static final int LaserJail_dividerColor = R.styleable.LaserJail_dividerColor;
		public static final int LaserJail_iconHeight = R.styleable.LaserJail_iconHeight;
		public static final int LaserJail_iconPadding = R.styleable.LaserJail_iconPaddingCount;
		public static final int LaserJail_iconWidth = R.styleable.LaserJail_iconWidth;
		public static final int LaserJail_labelColor = R.styleable.LaserJail_labelColor;
		public static final int LaserJail_labelOffset = R.styleable.LaserJail_labelOffset;
		public static final int LaserJail_labelSize = R.styleable.LaserJail_labelSize;
		public static final int LaserJail_todayTextColor = R.styleable.LaserJail_todayTextColor;
		public static final int LaserJail_topBandColor = R.styleable.LaserJail_topBandColor;
		public static final int LaserJail_topBandTextColor = R.styleable.LaserJail_topBandTextColor;
		public static final int LaserJail_topDateColor = R.styleable.LaserJail_topDateColor;
		public static final int LaserJail_topIcon = R.styleable.LaserJail_topIcon;
		public static final int LaserJail_topIconResId = R.styleable.LaserJail_topIconResId;
		public static final int LaserJail_weekendTextColor = R.styleable.LaserJail_weekendTextColor;
		public static final int[] PieThreeSlices = R.styleable.PieThreeSlices;
		public static final int PieThreeSlices_firstSliceColor = R.styleable.PieThreeSlices_firstSliceColor;
		public static final int PieThreeSlices_secondSliceColor = R.styleable.PieThreeSlices_secondSliceColor;
		public static final int PieThreeSlices_thirdSliceColor = R.styleable.PieThreeSlices_thirdSliceColor;
		public static final int[] annotatedBar = R.styleable.AnnotatedBar;
		public static final int[] annotatedBeamLine = R.styleable.AnnotatedBeamLine;
		public static final int barAlpha = R.styleable.AnnotatedBar_barAlpha;
		public static final int barAlphaAttr = R.styleable.SimpleBar_barAlpha;
		public static final int barColorAttr = R.styleable.SimpleBar_barColor;
		public static final int barColors = R.styleable.AnnotatedBar_barColors;
		public static final int barLineWidthAttr = R.styleable.SimpleBar_barLineWidth;
		public static final int[] barStyleable = R.styleable.SimpleBar;
		public static final int bottomDrawable = R.styleable.AnnotatedBar_bottomDrawable;
		public static final int centerDrawable = R.styleable.AnnotatedBar_centerDrawable;
		public static final int colorsAttr = R.styleable.SimpleBar_colors;
		public static final int drawableAlpha = R.styleable.AnnotatedBar_drawableAlpha;
		public static final int fillDrawable = R.styleable.AnnotatedBar_fillDrawable;
		public static final int highlightColor2 = R.styleable.AnnotatedBar_highlightColor2;
		public static final int labelOffset = R.styleable.AnnotatedBar_labelOffset;
		public static final int labelSize = R.styleable.AnnotatedBar_labelSize;
		public static final int leftDrawable = R.styleable.AnnotatedBar_leftDrawable;
		public static final int lineAlphaAttr = R.styleable.SimpleLine_lineAlpha;
		public static final int lineColorAttr = R.styleable.SimpleLine_lineColor;
		public static final int[] lineStyleable = R.styleable.SimpleLine;
		public static final int lineWidthAttr = R.styleable.SimpleLine_lineWidth;
		public static final int lowerColor = R.styleable.AnnotatedBeamLine_lowerColor;
		public static final int lowerFillColor = R.styleable.AnnotatedBeamLine_lowerFillColor;
		public static final int lowerHighlightColor = R.styleable.AnnotatedBeamLine_lowerHighlightColor;
		public static final int lowerLineWidth = R.styleable.AnnotatedBeamLine_lowerLineWidth;
		public static final int lowerOffset = R.styleable.AnnotatedBeamLine_lowerOffset;
		public static final int lowerShadowColor = R.styleable.AnnotatedBeamLine_lowerShadowColor;
		public static final int markerColor = R.styleable.AnnotatedBar_markerColor;
		public static final int markerDrawable = R.styleable.AnnotatedBar_markerDrawable;
		public static final int markerFillDrawable = R.styleable.AnnotatedBar_markerFillDrawable;
		public static final int markerHighlightColor = R.styleable.AnnotatedBar_markerHighlightColor;
		public static final int markerOffsetX = R.styleable.AnnotatedBar_markerOffsetX;
		public static final int markerWidth = R.styleable.AnnotatedBar_markerWidth;
		public static final int negativeDrawable = R.styleable.AnnotatedBar_negativeDrawable;
		public static final int negativeFillDrawable = R.styleable.AnnotatedBar_negativeFillDrawable;
		public static final int outlineDrawable = R.styleable.AnnotatedBar_outlineDrawable;
		public static final int outlineFillDrawable = R.styleable.AnnotatedBar_outlineFillDrawable;
		public static final int pointColorAttr = R.styleable.SimpleLine_pointColor;
		public static final int pointRadiusAttr = R.styleable.SimpleLine_pointRadius;
		public static final int positiveDrawable = R.styleable.AnnotatedBar_positiveDrawable;
		public static final int positiveFillDrawable = R.styleable.AnnotatedBar_positiveFillDrawable;
		public static final int rightDrawable = R.styleable.AnnotatedBar_rightDrawable;
		public static final int selectedDrawable = R.styleable.AnnotatedBar_selectedDrawable;
		public static final int selectedFillDrawable = R.styleable.AnnotatedBar_selectedFillDrawable;
		public static final int shadowDrawable = R.styleable.AnnotatedBar_shadowDrawable;
		public static final int shadowFillDrawable = R.styleable.AnnotatedBar_shadowFillDrawable;
		public static final int stackedDrawable = R.styleable.AnnotatedBar_stackedDrawable;
		public static final int stackedFillDrawable = R.styleable.AnnotatedBar_stackedFillDrawable;
		public static final int strokeColor = R.styleable.AnnotatedBar_strokeColor;
		public static final int strokeWidth = R.styleable.AnnotatedBar_strokeWidth;
		public static final int tintDrawable = R.styleable.AnnotatedBar_tintDrawable;
		public static final int topDrawable = R.styleable.AnnotatedBar_topDrawable;
		public static final int upperColor = R.styleable.AnnotatedBeamLine_upperColor;
		public static final int upperFillColor = R.styleable.AnnotatedBeamLine_upperFillColor;
		public static final int upperHighlightColor = R.styleable.AnnotatedBeamLine_upperHighlightColor;
		public static final int upperLineWidth = R.styleable.AnnotatedBeamLine_upperLineWidth;
		public static final int upperOffset = R.styleable.AnnotatedBeamLine_upperOffset;
		public static final int upperShadowColor = R.styleable.AnnotatedBeamLine_upperShadowColor;
	}

	public static final class DefaultValues {
		public static final int colors = R.array.colors;
	}

	public static final class Defaults {
		public static final int barColors = R.array.barColors;
	}

	public static final class Styleable {
		public static final int[] AnnotatedLine = R.styleable.AnnotatedLine;
		public static final int AnnotatedLine_alpha = R.styleable.AnnotatedLine_lineAlpha;
		public static final int AnnotatedLine_gradientColor = R.styleable.AnnotatedLine_gradientColor;
		public static final int AnnotatedLine_lineColor = R.styleable.AnnotatedLine_lineColor;
		public static final int AnnotatedLine_lineWidth = R.styleable.AnnotatedLine_lineWidth;
		public static final int[] Banded = R.styleable.Banded;
		public static final int Banded_bandHeight = R.styleable.Banded_bandHeight;
	}
}
