package com.telnonex.smartbed.flan.file.data;

import com.a.b.a_2;

/**
 * Key string matches the BedMotionEvents field name; rename both together.
 */
public class BedMotionEventsLazy
{
    private final a_2 any;

    public BedMotionEventsLazy(a_2 any)
    {
        this.any = any;
    }

    public long getStartTimeEpochSecs()
    {
        return any.b("startTimeEpochSecs").f();
    }
}
