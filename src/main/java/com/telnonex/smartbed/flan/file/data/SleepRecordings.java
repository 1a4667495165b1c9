/*
 * Plain public fields for one sleep recording, filled when jsoniter binds a Summaries object.
 */
package com.telnonex.smartbed.flan.file.data;

public class SleepRecordings
{
    public long sleepRecordingId;
    public int recordingReason;
    public int sleepRecordingStartSecs;
    public int sleepRecordingStopSecs;
    public long deviceId;
    public String status;
}
