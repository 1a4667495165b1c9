/*
 * Reads one snore relief event's fields from a jsoniter Any node on demand; string fields come
 * back through the node's toString and flags through toBoolean.
 */
package com.telnonex.smartbed.flan.file.data;

import com.jsoniter.any.Any;

public class SnoreReliefEventsLazy
{

    /**
     * JSON object for one snore relief event; no value is cached, so each getter repeats its key
     * lookup and conversion.
     */
    private final Any any;

    public SnoreReliefEventsLazy(Any any)
    {
        this.any = any;
    }

    public String getSnoreReliefType()
    {
        return any.get("snoreReliefType").toString();
    }

    public long getTimeGMTSecs()
    {
        return any.get("timeGMTSecs").toLong();
    }

    public String getTiltMode()
    {
        return any.get("tiltMode").toString();
    }

    public long getTriggeringEventTimeGMTSecs()
    {
        return any.get("triggeringEventTimeGMTSecs").toLong();
    }

    public long getTriggeringEventSnoreGMTSecs()
    {
        return any.get("triggeringEventSnoreGMTSecs").toLong();
    }

    public long getTriggeringEventIntenseGMTSecs()
    {
        return any.get("triggeringEventIntenseGMTSecs").toLong();
    }

    public boolean getTriggeredByAny()
    {
        return any.get("triggeredByAny").toBoolean();
    }

    public boolean getTriggeredByIntense()
    {
        return any.get("triggeredByIntense").toBoolean();
    }

    public int getTargetAngle()
    {
        return any.get("targetAngle").toInt();
    }
}
