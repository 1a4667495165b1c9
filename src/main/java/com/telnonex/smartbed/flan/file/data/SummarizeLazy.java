package com.telnonex.smartbed.flan.file.data;

import com.a.b.a_2;
import com.a.z;

/**
 * Nothing is cached. Every getter goes back to the wrapped block on each call.
 */
public class SummarizeLazy {

    private final a_2 any;

    public SummarizeLazy(a_2 rawBlock) {
        this.any = rawBlock;
    }

    public String getStartDay() { return any.b("startDayYYYYMMDD").toString(); }
    public String getEndDay() { return any.b("endDayYYYYMMDD").toString(); }

    public int getSleepScoreAvg() { return any.b("sleepScoreAvg").e(); }
    public int getLightSleepSecsAvg() { return any.b("lightSleepSecsAvg").e(); }
    public int getDeepSleepSecsAvg() { return any.b("deepSleepSecsAvg").e(); }
    public int getRemSleepSecsAvg() { return any.b("remSleepSecsAvg").e(); }
    public int getTotalSleepSecsAvg() { return any.b("totalSleepSecsAvg").e(); }
    public int getInBedSecsAvg() {return any.b("inBedSecsAvg").e(); }
    public int getWakeupAvg() { return any.b("wakeupsAvg").e(); }
    public int getTotalAwakeSecsAvg() { return any.b("totalAwakeSecsAvg").e(); }
    public int getTimeToSleepAvg() { return any.b("timeToSleepAvg").e(); }

    public float getHrAvg() { return any.b("hrAvg").g(); }
    public float getBrAvg() { return any.b("rrAvg").g(); }

    public int getOutOfBedCountAvg() { return any.b("outOfBedCountAvg").e(); }
    public int getOutOfBedSecsAvg() { return any.b("outOfBedSecsAvg").e(); }

    public float getSleepGoalPercentageAvg() { return any.b("sleepGoalPercentageAvg").g(); }
    /**
     * Capped at 100, so a stored 104.5 comes back as 100.0. Lower values, including negatives,
     * pass through unchanged.
     */
    public float getSleepEfficiencyAvg() { return Math.min(any.b("sleepEfficiencyPercentageAvg").g(), 100.0f); }
    public float getDeepSleepRatioAvg() { return any.b("deepSleepRatioAvg").g(); }
    public float getLightSleepRatioAvg() { return any.b("lightSleepRatioAvg").g(); }
    public float getRemSleepRatioAvg() { return any.b("remSleepRatioAvg").g(); }

    public int getDaysWithData() { return any.b("daysWithData").e(); }
    public int getSleepPeriodDays() { return any.b("sleepPeriodDays").e(); }

    public int getFirstAsleepTimeSinceMidnightMinsAvg() { return any.b("firstAsleepTimeSinceMidnightMinsAvg").e(); }

    /**
     * Unlike the getters above, this one and the two below can return null: when the lookup yields
     * null or its b() equals z.INVALID. Callers must check before unboxing.
     */
    public Float getHrvRmssdMean() {
        a_2 v = any.b("hrvRmssdMean");
        if (v == null || v.b() == z.INVALID) return null;
        return Float.valueOf(v.g());
    }

    public Float getHrvSdnnMean() {
        a_2 v = any.b("hrvSdnnMean");
        if (v == null || v.b() == z.INVALID) return null;
        return Float.valueOf(v.g());
    }

    public Float getArousalIndex() {
        a_2 v = any.b("arousalIndex");
        if (v == null || v.b() == z.INVALID) return null;
        return Float.valueOf(v.g());
    }
}
