package com.telnonex.smartbed.flan.file.data;

import com.a.b.a_2;

/**
 * Key strings must match the SleepsCardio field names exactly. Renaming a field there needs the
 * same change here.
 */
public class SleepsCardioLazy
{

    private final a_2 any;

    public SleepsCardioLazy(a_2 any)
    {
        this.any = any;
    }

    public long getStartTimeGmtSecs()
    {
        return any.b("startTimeGmtSecs").f();
    }

    public int getDurationSecs()
    {
        return any.b("durationSecs").e();
    }

    public int getGmtOffset()
    {
        return any.b("gmtOffset").e();
    }

    public double getHeartRate()
    {
        return any.b("heartRate").h();
    }

    public double getRespirationRate()
    {
        return any.b("respirationRate").h();
    }
}
