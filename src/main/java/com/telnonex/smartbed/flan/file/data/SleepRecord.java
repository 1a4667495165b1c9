/*
 * Declares a sleep record type constructible from either a Summaries or a Summarize value.
 */
package com.telnonex.smartbed.flan.file.data;

public class SleepRecord
{
    public SleepRecord(Summaries summaries)
    {
    }

    public SleepRecord(Summarize summarize)
    {
    }
}
