/*
 * Holds a bed motion event's start time, given in epoch seconds or milliseconds.
 */
package com.telnonex.smartbed.flan.file.data;

public class BedMotionEvents
{
    public long startTimeEpochSecs;

    public long getStartTimeEpochMs()
    {
        return startTimeEpochSecs * 1000L;
    }
}
