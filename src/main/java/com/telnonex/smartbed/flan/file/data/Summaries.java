/*
 * Top-level shape of a summaries JSON file, bound by jsoniter: an id, lists of spans, cardio
 * samples, recordings and events, user metrics, and optional mean values.
 */
package com.telnonex.smartbed.flan.file.data;

import java.util.List;

public class Summaries
{
    public long id;
    public List<SleepSpans> sleepsSpans;
    public List<SleepsCardio> sleepsCardios;
    public List<SleepRecordings> sleepRecordings;
    public List<SleepEvents> sleepEvents;
    public List<BedMotionEvents> bedMotionEvents;
    public List<SnoreReliefEvents> snoreReliefEvents;
    public UserSleepMetrics userSleepMetrics;
    public Float hrvRmssdMean;
    public Float hrvSdnnMean;
    public Float arousalIndex;
}
