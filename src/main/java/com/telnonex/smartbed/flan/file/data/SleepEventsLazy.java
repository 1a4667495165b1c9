/*
 * Reads one sleep event's type, start, duration and strength from a jsoniter Any node, looking up
 * each key again on every call rather than binding fields up front.
 */
package com.telnonex.smartbed.flan.file.data;

import com.jsoniter.any.Any;

public class SleepEventsLazy
{
	private final Any any;

	public SleepEventsLazy(Any any)
	{
		this.any = any;
	}

	public int getEventType()
	{
		return any.get("eventType").toInt();
	}

	public long getEventStartTimeUtcSecs()
	{
		return any.get("eventStartTimeUtcSecs").toLong();
	}

	public int getEventDurationSecs()
	{
		return any.get("eventDurationSecs").toInt();
	}

	public double getEventStrength()
	{
		return any.get("eventStrength").toDouble();
	}
}
