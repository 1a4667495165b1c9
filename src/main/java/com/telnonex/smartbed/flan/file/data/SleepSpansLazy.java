/*
 * Reads one sleep span's type, start, duration and GMT offset from a jsoniter Any node on demand,
 * converting each value to int.
 */
package com.telnonex.smartbed.flan.file.data;

import com.jsoniter.any.Any;

public class SleepSpansLazy
{
	private final Any any;

	public SleepSpansLazy(Any any)
	{
		this.any = any;
	}

	public int getSleepType()
	{
		return any.get("sleepType").toInt();
	}

	public int getStartTimeGmtSecs()
	{
		return any.get("startTimeGmtSecs").toInt();
	}

	public int getDurationSecs()
	{
		return any.get("durationSecs").toInt();
	}

	public int getGmtOffset()
	{
		return any.get("gmtOffset").toInt();
	}
}
