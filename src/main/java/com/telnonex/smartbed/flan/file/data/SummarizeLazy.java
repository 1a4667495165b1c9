/*
 * Wraps one parsed jsoniter JSON block and reads each sleep-summary field from it by key only when
 * a getter is called. Nothing is cached, so each call repeats the lookup and the conversion.
 * Getters convert with the Any's toString, toInt or toFloat. getSleepEfficiencyAvg also caps its
 * result at 100, and the HRV and arousal getters return a nullable Float for absent or invalid
 * values.
 */
package com.telnonex.smartbed.flan.file.data;

import com.jsoniter.any.Any;
import com.jsoniter.ValueType;

public class SummarizeLazy {

    private final Any any;

    public SummarizeLazy(Any rawBlock) {
        this.any = rawBlock;
    }

    /**
     * Returns the value's text as it is, without parsing it into a date.
     */
    public String getStartDay() { return any.get("startDayYYYYMMDD").toString(); }
    public String getEndDay() { return any.get("endDayYYYYMMDD").toString(); }

    public int getSleepScoreAvg() { return any.get("sleepScoreAvg").toInt(); }
    public int getLightSleepSecsAvg() { return any.get("lightSleepSecsAvg").toInt(); }
    public int getDeepSleepSecsAvg() { return any.get("deepSleepSecsAvg").toInt(); }
    public int getRemSleepSecsAvg() { return any.get("remSleepSecsAvg").toInt(); }
    public int getTotalSleepSecsAvg() { return any.get("totalSleepSecsAvg").toInt(); }
    public int getInBedSecsAvg() {return any.get("inBedSecsAvg").toInt(); }
    /**
     * Reads key wakeupsAvg and returns the count as an int.
     */
    public int getWakeupAvg() { return any.get("wakeupsAvg").toInt(); }
    public int getTotalAwakeSecsAvg() { return any.get("totalAwakeSecsAvg").toInt(); }
    public int getTimeToSleepAvg() { return any.get("timeToSleepAvg").toInt(); }

    public float getHrAvg() { return any.get("hrAvg").toFloat(); }
    /**
     * Reads key rrAvg, not a key named brAvg.
     */
    public float getBrAvg() { return any.get("rrAvg").toFloat(); }

    public int getOutOfBedCountAvg() { return any.get("outOfBedCountAvg").toInt(); }
    public int getOutOfBedSecsAvg() { return any.get("outOfBedSecsAvg").toInt(); }

    public float getSleepGoalPercentageAvg() { return any.get("sleepGoalPercentageAvg").toFloat(); }
    /**
     * Caps the value at 100: a stored 104.2 returns 100.0, and lower values pass unchanged.
     */
    public float getSleepEfficiencyAvg() { return Math.min(any.get("sleepEfficiencyPercentageAvg").toFloat(), 100.0f); }
    public float getDeepSleepRatioAvg() { return any.get("deepSleepRatioAvg").toFloat(); }
    public float getLightSleepRatioAvg() { return any.get("lightSleepRatioAvg").toFloat(); }
    public float getRemSleepRatioAvg() { return any.get("remSleepRatioAvg").toFloat(); }

    public int getDaysWithData() { return any.get("daysWithData").toInt(); }
    public int getSleepPeriodDays() { return any.get("sleepPeriodDays").toInt(); }

    /**
     * Returns an int number of minutes, without converting it to a clock time.
     */
    public int getFirstAsleepTimeSinceMidnightMinsAvg() { return any.get("firstAsleepTimeSinceMidnightMinsAvg").toInt(); }

    /**
     * Unlike the getters above, this one and the two below can return null: when the lookup yields
     * null or its valueType() equals ValueType.INVALID. Callers must check before unboxing.
     */
    public Float getHrvRmssdMean() {
        Any v = any.get("hrvRmssdMean");
        if (v == null || v.valueType() == ValueType.INVALID) return null;
        return Float.valueOf(v.toFloat());
    }

    public Float getHrvSdnnMean() {
        Any v = any.get("hrvSdnnMean");
        if (v == null || v.valueType() == ValueType.INVALID) return null;
        return Float.valueOf(v.toFloat());
    }

    public Float getArousalIndex() {
        Any v = any.get("arousalIndex");
        if (v == null || v.valueType() == ValueType.INVALID) return null;
        return Float.valueOf(v.toFloat());
    }
}
