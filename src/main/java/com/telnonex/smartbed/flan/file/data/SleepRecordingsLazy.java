package com.telnonex.smartbed.flan.file.data;

import com.a.b.a_2;

/**
 * Key strings mirror the SleepRecordings fields. Return types follow them: long for both ids, int
 * for reason and times, and text for status.
 */
public class SleepRecordingsLazy
{
    private final a_2 any;

    public SleepRecordingsLazy(a_2 any)
    {
        this.any = any;
    }

    public long getSleepRecordingId()
    {
        return any.b("sleepRecordingId").f();
    }

    public long getDeviceId()
    {
        return any.b("deviceId").f();
    }

    public int getRecordingReason()
    {
        return any.b("recordingReason").e();
    }

    public int getSleepRecordingStartSecs()
    {
        return any.b("sleepRecordingStartSecs").e();
    }

    public int getSleepRecordingStopSecs()
    {
        return any.b("sleepRecordingStopSecs").e();
    }

    public String getStatus()
    {
        return any.b("status").toString();
    }
}
