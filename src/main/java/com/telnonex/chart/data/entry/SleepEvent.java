/*
 * Typed point in time; for the interval subclasses, getTime is the start.
 */
package com.telnonex.chart.data.entry;

public class SleepEvent {
	private SleepEventType type;
	private long time;

	public SleepEvent(SleepEventType type, long time) {
		this.time = time;
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public SleepEventType getType() {
		return type;
	}
}
