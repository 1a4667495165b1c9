package com.telnonex.smartbed.flan.file.data;

import com.a.b.a_2;
import com.a.z;

/**
 * Reads summary fields on each call by key name. Keys mirror the Summaries fields, including the
 * plural "sleepsSpans" and "sleepsCardios".
 */
public class SummariesLazy
{
	private final a_2 any;
	private final UserSleepMetricsLazy userSleepMetricsLazy;

	/**
	 * The metrics view is built once here, and every metrics getter below shares it.
	 */
	public SummariesLazy(a_2 any)
	{
		this.any = any;
		this.userSleepMetricsLazy = new UserSleepMetricsLazy(any.b("userSleepMetrics"));
	}

	public long getId()
	{
		return any.b("id").f();
	}

	/**
	 * Returns null rather than 0 when the value is absent or INVALID, matching the nullable Float
	 * in Summaries.
	 */
	public Float getHrvRmssdMean()
	{
		a_2 hrvRmssdMean = any.b("hrvRmssdMean");
		if (hrvRmssdMean == null || hrvRmssdMean.b() == z.INVALID)
			return null;
		return Float.valueOf(hrvRmssdMean.g());
	}

	public Float getHrvSdnnMean()
	{
		a_2 hrvSdnnMean = any.b("hrvSdnnMean");
		if (hrvSdnnMean == null || hrvSdnnMean.b() == z.INVALID)
			return null;
		return Float.valueOf(hrvSdnnMean.g());
	}

	public Float getArousalIndex()
	{
		a_2 arousalIndex = any.b("arousalIndex");
		if (arousalIndex == null || arousalIndex.b() == z.INVALID)
			return null;
		return Float.valueOf(arousalIndex.g());
	}

	public a_2 getSleepSpans()
	{
		return any.b("sleepsSpans");
	}

	public a_2 getSleepsCardio()
	{
		return any.b("sleepsCardios");
	}

	public a_2 getSleepRecordings()
	{
		return any.b("sleepRecordings");
	}

	public a_2 getSleepEvents()
	{
		return any.b("sleepEvents");
	}

	public a_2 getBedMotionEvents()
	{
		return any.b("bedMotionEvents");
	}

	public a_2 getSnoreReliefEvents()
	{
		return any.b("snoreReliefEvents");
	}

	public double getPpi()
	{
		return userSleepMetricsLazy.getPpi();
	}

	public int getMessageType()
	{
		return userSleepMetricsLazy.getMessageType();
	}

	public double getRangeMax()
	{
		return userSleepMetricsLazy.getRangeMax();
	}

	public double getRangeMin()
	{
		return userSleepMetricsLazy.getRangeMin();
	}

	public int getLookbackCalendarDays()
	{
		return userSleepMetricsLazy.getLookbackCalendarDays();
	}

	public UserSleepMetricsLazy getUserSleepMetricsLazy()
	{
		return userSleepMetricsLazy;
	}
}
