/*
 * Groups Android resource ids by kind; TimeTextFormatter reads them for format strings, plurals,
 * percentages and pixel sizes.
 */
package com.telnonex.support;

public class ResourceIds {

	/**
	 * String formats; TimeTextFormatter picks the Padded ids when minutes are below 10.
	 */
	public static class TimeFormatIds {
		public static final int am=2131952846;
		public static final int amPadded=2131952844;
		public static final int pm=2131952847;
		public static final int pmPadded=2131952845;
		public static final int hour24=2131952849;
		public static final int hour24Padded=2131952848;

		public static final int gmtOffset=2131952852;

		public static final int hoursMinutes = 2131952851;
		public static final int unitOnly = 2131952853;
	}

	public static class PluralIds {
		public static final int hoursPlural = 2131820544;
		public static final int minutesPlural = 2131820545;
		public static final int secondsPlural = 2131820546;
	}

	/**
	 * Integer percentages, multiplied by 0.01 to give RelativeSizeSpan scales.
	 */
	public static class IntegerIds {
		public static final int smallPercent = 2131427330;
		public static final int largePercent = 2131427331;
		public static final int mediumPercent = 2131427409;
	}

	public static class DimenIds {
		public static final int minTextSize = 2131165266;
		public static final int textSizeLimit = 2131166161;
	}
}
