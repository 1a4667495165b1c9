package com.telnonex.smartbed.flan.file.data;

import com.a.b.a_2;

/**
 * Key strings must match the SnoreReliefEvents fields exactly, including the upper-case GMT,
 * unlike the Gmt in SleepSpans. Text fields go through toString, and booleans and ints keep their
 * types.
 */
public class SnoreReliefEventsLazy
{

    private final a_2 any;

    public SnoreReliefEventsLazy(a_2 any)
    {
        this.any = any;
    }

    public String getSnoreReliefType()
    {
        return any.b("snoreReliefType").toString();
    }

    public long getTimeGMTSecs()
    {
        return any.b("timeGMTSecs").f();
    }

    public String getTiltMode()
    {
        return any.b("tiltMode").toString();
    }

    public long getTriggeringEventTimeGMTSecs()
    {
        return any.b("triggeringEventTimeGMTSecs").f();
    }

    public long getTriggeringEventSnoreGMTSecs()
    {
        return any.b("triggeringEventSnoreGMTSecs").f();
    }

    public long getTriggeringEventIntenseGMTSecs()
    {
        return any.b("triggeringEventIntenseGMTSecs").f();
    }

    public boolean getTriggeredByAny()
    {
        return any.b("triggeredByAny").d();
    }

    public boolean getTriggeredByIntense()
    {
        return any.b("triggeredByIntense").d();
    }

    public int getTargetAngle()
    {
        return any.b("targetAngle").e();
    }
}
