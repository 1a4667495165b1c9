/*
 * Exposes one sleep recording's fields by reading them from a jsoniter Any node on demand.
 */
package com.telnonex.smartbed.flan.file.data;

import com.jsoniter.any.Any;

public class SleepRecordingsLazy
{
    /**
     * The recording's JSON object; each getter looks its key up again per call, so nothing is
     * cached and repeated calls repeat the lookup.
     */
    private final Any any;

    public SleepRecordingsLazy(Any any)
    {
        this.any = any;
    }

    public long getSleepRecordingId()
    {
        return any.get("sleepRecordingId").toLong();
    }

    public long getDeviceId()
    {
        return any.get("deviceId").toLong();
    }

    public int getRecordingReason()
    {
        return any.get("recordingReason").toInt();
    }

    public int getSleepRecordingStartSecs()
    {
        return any.get("sleepRecordingStartSecs").toInt();
    }

    public int getSleepRecordingStopSecs()
    {
        return any.get("sleepRecordingStopSecs").toInt();
    }

    public String getStatus()
    {
        return any.get("status").toString();
    }
}
