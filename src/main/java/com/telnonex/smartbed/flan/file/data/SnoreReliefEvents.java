/*
 * Holds one snore relief event bound from JSON: its time, tilt mode, relief type, triggering times
 * and flags, and target angle.
 */
package com.telnonex.smartbed.flan.file.data;

public class SnoreReliefEvents
{
    public long timeGMTSecs;
    public String tiltMode;
    public String snoreReliefType;
    public long triggeringEventTimeGMTSecs;
    public long triggeringEventSnoreGMTSecs;
    public long triggeringEventIntenseGMTSecs;
    public boolean triggeredByAny;
    public boolean triggeredByIntense;
    public int targetAngle;

    public long getTimeGmtMs()
    {
        return timeGMTSecs * 1000L;
    }
}
