package com.telnonex.widget;

import com.telnonex.applications.serenity.R;

/**
 * Styleables and attribute indexes of the views in this package.
 */
public final class SleepRecordingNotification {
	public static final class StyleableIds {
		public static final int[] FontFitTextView = R.styleable.FontFitTextView;
		public static final int[] RangeIndicatorView = R.styleable.RangeIndicatorView;
		public static final int enabledMultiline = R.styleable.FontFitTextView_enabledMultiline;
		public static final int endColor = R.styleable.RangeIndicatorView_endColor;
		public static final int endLabel = R.styleable.RangeIndicatorView_endLabel;
		public static final int labelColor = R.styleable.RangeIndicatorView_labelColor;
		public static final int labelTextSize = R.styleable.RangeIndicatorView_labelTextSize;
		public static final int lineOffset = R.styleable.RangeIndicatorView_lineOffset;
		public static final int maxTextSize = R.styleable.FontFitTextView_maxTextSize;
		public static final int minTextSize = R.styleable.FontFitTextView_minTextSize;
		public static final int startColor = R.styleable.RangeIndicatorView_startColor;
		public static final int startLabel = R.styleable.RangeIndicatorView_startLabel;
		public static final int strokeWidth = R.styleable.RangeIndicatorView_strokeWidth;
	}
}
