/*
 * Holds one cardio span with heart and respiration rates, and derives its start and end in
 * milliseconds.
 */
package com.telnonex.smartbed.flan.file.data;

public class SleepsCardio
{

    public long startTimeGmtSecs;
    public long durationSecs;
    public int gmtOffset;
    public double heartRate;
    public double respirationRate;

    public long getEndTimeGmtMS()
    {
        return (startTimeGmtSecs + durationSecs) * 1000L;
    }

    public long getStartTimeGmtMS()
    {
        return startTimeGmtSecs * 1000L;
    }
}
