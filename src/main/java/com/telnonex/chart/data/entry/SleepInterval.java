/*
 * Event with an end; getDuration is end minus start, so a reversed interval gives a negative
 * duration.
 */
package com.telnonex.chart.data.entry;

public class SleepInterval extends SleepEvent {

	private long end;

	public SleepInterval(SleepEventType type, long start, long end) {
		super(type, start);
		this.end = end;
	}

	public long getDuration() {
		return this.end - this.getTime();
	}

	public long getEnd() {
		return end;
	}
}
