package com.telnonex.smartbed.flan.file.data;

import com.a.b.a_2;

/**
 * Key strings mirror the SleepSpans field names, including the Gmt spelling.
 */
public class SleepSpansLazy
{
	private final a_2 any;

	public SleepSpansLazy(a_2 any)
	{
		this.any = any;
	}

	public int getSleepType()
	{
		return any.b("sleepType").e();
	}

	public int getStartTimeGmtSecs()
	{
		return any.b("startTimeGmtSecs").e();
	}

	public int getDurationSecs()
	{
		return any.b("durationSecs").e();
	}

	public int getGmtOffset()
	{
		return any.b("gmtOffset").e();
	}
}
