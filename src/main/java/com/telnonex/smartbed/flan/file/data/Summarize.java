/*
 * Holds averages over a range of days, such as sleep score, heart and respiration rates and sleep
 * efficiency.
 */
package com.telnonex.smartbed.flan.file.data;

public class Summarize
{
    public String startDayYYYYMMDD;
    public String endDayYYYYMMDD;
    public int sleepScoreAvg;
    public int daysWithData;
    public float rrAvg;
    public float hrAvg;
    private float sleepEfficiencyPercentageAvg;

    /**
     * A stored 104.5 returns 100; 87.0 returns 87.0.
     */
    public float getSleepEfficiencyPercentageAvg()
    {
        // Clamp to max 100
        return Math.min(sleepEfficiencyPercentageAvg, 100f);
    }

    public Float hrvRmssdMean;
    public Float hrvSdnnMean;
    public Float arousalIndex;
}
