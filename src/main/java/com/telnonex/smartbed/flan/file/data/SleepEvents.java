/*
 * Holds one sleep event and derives its start and end times in milliseconds.
 */
package com.telnonex.smartbed.flan.file.data;

public class SleepEvents
{
	public long eventStartTimeUtcSecs;
	public int eventDurationSecs;
	public int eventType;
	public double eventStrength;

	public long getEventEndTimeUtcMs()
	{
		// Start 1000 and duration 60 give 1060000.
		return (eventStartTimeUtcSecs + eventDurationSecs) * 1000L;
	}

	public long getEventStartTimeUtcMs()
	{
		return eventStartTimeUtcSecs * 1000L;
	}
}
