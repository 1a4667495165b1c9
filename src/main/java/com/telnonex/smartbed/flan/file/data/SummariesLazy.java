/*
 * Wraps a parsed summaries JSON node so callers read fields on demand instead of binding the whole
 * document. Scalar getters convert on each call, list getters return the raw Any arrays, and the
 * user sleep metrics getters delegate to a UserSleepMetricsLazy built once from the
 * userSleepMetrics node in the constructor.
 */
package com.telnonex.smartbed.flan.file.data;

import com.jsoniter.any.Any;
import com.jsoniter.ValueType;

public class SummariesLazy
{
	private final Any any;
	private final UserSleepMetricsLazy userSleepMetricsLazy;

	public SummariesLazy(Any any)
	{
		this.any = any;
		this.userSleepMetricsLazy = new UserSleepMetricsLazy(any.get("userSleepMetrics"));
	}

	public long getId()
	{
		return any.get("id").toLong();
	}

	public Float getHrvRmssdMean()
	{
		Any hrvRmssdMean = any.get("hrvRmssdMean");
		// A missing or invalid key yields null rather than 0, so an absent metric stays
		// distinguishable from zero.
		if (hrvRmssdMean == null || hrvRmssdMean.valueType() == ValueType.INVALID)
			return null;
		return Float.valueOf(hrvRmssdMean.toFloat());
	}

	public Float getHrvSdnnMean()
	{
		Any hrvSdnnMean = any.get("hrvSdnnMean");
		if (hrvSdnnMean == null || hrvSdnnMean.valueType() == ValueType.INVALID)
			return null;
		return Float.valueOf(hrvSdnnMean.toFloat());
	}

	public Float getArousalIndex()
	{
		Any arousalIndex = any.get("arousalIndex");
		if (arousalIndex == null || arousalIndex.valueType() == ValueType.INVALID)
			return null;
		return Float.valueOf(arousalIndex.toFloat());
	}

	public Any getSleepSpans()
	{
		// The key is sleepsSpans, matching the Summaries field name; the raw node is returned for
		// the caller to iterate.
		return any.get("sleepsSpans");
	}

	public Any getSleepsCardio()
	{
		return any.get("sleepsCardios");
	}

	public Any getSleepRecordings()
	{
		return any.get("sleepRecordings");
	}

	public Any getSleepEvents()
	{
		return any.get("sleepEvents");
	}

	public Any getBedMotionEvents()
	{
		return any.get("bedMotionEvents");
	}

	public Any getSnoreReliefEvents()
	{
		return any.get("snoreReliefEvents");
	}

	/**
	 * Forwards to the metrics wrapper built in the constructor.
	 */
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
