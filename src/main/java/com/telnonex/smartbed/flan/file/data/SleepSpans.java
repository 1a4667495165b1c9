/*
 * Holds one sleep span and derives its start and end times in milliseconds.
 */
package com.telnonex.smartbed.flan.file.data;

public class SleepSpans
{
	public int sleepType;
	public long startTimeGmtSecs;
	public long durationSecs;
	public int gmtOffset;

	public long getEndTimeGmtMS()
	{
		// Start 100 and duration 30 give 130000.
		return (startTimeGmtSecs + durationSecs) * 1000L;
	}

	public long getStartTimeGmtMS()
	{
		return startTimeGmtSecs * 1000L;
	}
}
