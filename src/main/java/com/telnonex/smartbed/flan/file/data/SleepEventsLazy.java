package com.telnonex.smartbed.flan.file.data;

import com.a.b.a_2;

/**
 * Key strings mirror the public fields of SleepEvents. Renaming a field there means changing its
 * key here.
 */
public class SleepEventsLazy
{
	private final a_2 any;

	public SleepEventsLazy(a_2 any)
	{
		this.any = any;
	}

	public int getEventType()
	{
		return any.b("eventType").e();
	}

	public long getEventStartTimeUtcSecs()
	{
		return any.b("eventStartTimeUtcSecs").f();
	}

	public int getEventDurationSecs()
	{
		return any.b("eventDurationSecs").e();
	}

	public double getEventStrength()
	{
		return any.b("eventStrength").h();
	}
}
