/*
 * Reads a bed motion event's start time from a jsoniter Any node on each call.
 */
package com.telnonex.smartbed.flan.file.data;

import com.jsoniter.any.Any;

public class BedMotionEventsLazy
{
    private final Any any;

    public BedMotionEventsLazy(Any any)
    {
        this.any = any;
    }

    public long getStartTimeEpochSecs()
    {
        return any.get("startTimeEpochSecs").toLong();
    }
}
