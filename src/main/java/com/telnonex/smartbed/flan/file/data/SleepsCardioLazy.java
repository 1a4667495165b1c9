/*
 * Reads one cardio span's start, duration, offset, heart rate and respiration rate from a jsoniter
 * Any node on each call.
 */
package com.telnonex.smartbed.flan.file.data;

import com.jsoniter.any.Any;

public class SleepsCardioLazy
{

    /**
     * JSON object node for one cardio span; getters query it by key each time.
     */
    private final Any any;

    public SleepsCardioLazy(Any any)
    {
        this.any = any;
    }

    public long getStartTimeGmtSecs()
    {
        return any.get("startTimeGmtSecs").toLong();
    }

    public int getDurationSecs()
    {
        return any.get("durationSecs").toInt();
    }

    public int getGmtOffset()
    {
        return any.get("gmtOffset").toInt();
    }

    public double getHeartRate()
    {
        return any.get("heartRate").toDouble();
    }

    public double getRespirationRate()
    {
        return any.get("respirationRate").toDouble();
    }
}
