/*
 * Holds one sleep summary: a type, a year, start and end days, and a set of averaged sleep
 * metrics, with plain getters and setters. Instances come from three places. The full constructor
 * serves SleepSummaryDao when it reads rows, the JsonDict constructor fills fields from a
 * dictionary, and the Parcel constructor, reached through CREATOR, mirrors writeToParcel so that a
 * summary can be passed inside an Android Parcel. Only id and firstAsleepTimeSinceMidnightMinsAvg
 * can be null, and both the Parcel format and the DAO give those two fields special handling.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.support.JsonDict;

public class SleepSummary implements Parcelable
{
    /**
     * Stays null until the row is inserted, when SleepSummaryDao.updateKeyAfterInsert copies the
     * rowid here.
     */
    private Long id;

    /**
     * Stored by SleepSummaryDao with bindString into a NOT NULL TEXT column, so it must be
     * non-null before the summary is saved; the same holds for startDay and endDay.
     */
    private String summaryType;
    /**
     * The JsonDict constructor does not set this field, so it stays 0 there until setYearOfSummary
     * is called.
     */
    private int yearOfSummary;

    private String startDay;
    private String endDay;

    private int sleepScoreAvg;

    private int lightSleepSecsAvg;
    private int deepSleepSecsAvg;
    private int remSleepSecsAvg;
    private int totalSleepSecsAvg;
    private int inBedSecsAvg;
    private int wakeupsAvg;
    private int totalAwakeSecsAvg;
    private int timeToSleepAvg;
    private float hrAvg;
    private float rrAvg;
    private int outOfBedCountAvg;
    private int outOfBedSecsAvg;
    private float sleepGoalPercentageAvg;
    private float sleepEfficiencyAvg;
    private float deepSleepRatioAvg;
    private float lightSleepRatioAvg;
    private float remSleepRatioAvg;
    private int daysWithData;
    private int sleepPeriodDays;

    /**
     * Boxed so that it can be absent; it maps to the only data column of SLEEP_SUMMARY that allows
     * NULL.
     */
    private Integer firstAsleepTimeSinceMidnightMinsAvg;

    @Override
    public int describeContents()
    {
        // Returns 0 because the parcelled fields are only primitives and strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Each nullable field is written as a presence byte: 0 for null, or 1 followed by the
        // value. A null id therefore takes a single byte, while an id of 42 writes byte 1 and then
        // the long 42.
        if(id == null)
        {
            dest.writeByte((byte) 0);
        }
        else
        {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        // From here on, the write order must match the Parcel constructor exactly. A Parcel
        // carries no field names, so a swapped or extra field on one side shifts every later read.
        dest.writeString(summaryType);
        dest.writeInt(yearOfSummary);
        dest.writeString(startDay);
        dest.writeString(endDay);
        dest.writeInt(sleepScoreAvg);
        dest.writeInt(lightSleepSecsAvg);
        dest.writeInt(deepSleepSecsAvg);
        dest.writeInt(remSleepSecsAvg);
        dest.writeInt(totalSleepSecsAvg);
        dest.writeInt(inBedSecsAvg);
        dest.writeInt(wakeupsAvg);
        dest.writeInt(totalAwakeSecsAvg);
        dest.writeInt(timeToSleepAvg);
        dest.writeFloat(hrAvg);
        dest.writeFloat(rrAvg);
        dest.writeInt(outOfBedCountAvg);
        dest.writeInt(outOfBedSecsAvg);
        dest.writeFloat(sleepGoalPercentageAvg);
        dest.writeFloat(sleepEfficiencyAvg);
        dest.writeFloat(deepSleepRatioAvg);
        dest.writeFloat(lightSleepRatioAvg);
        dest.writeFloat(remSleepRatioAvg);
        dest.writeInt(daysWithData);
        dest.writeInt(sleepPeriodDays);
        // Same presence-byte scheme as id, placed at the end of the record.
        if(firstAsleepTimeSinceMidnightMinsAvg == null)
        {
            dest.writeByte((byte) 0);
        }
        else
        {
            dest.writeByte((byte) 1);
            dest.writeInt(firstAsleepTimeSinceMidnightMinsAvg);
        }
    }

    /**
     * Android finds this public static CREATOR field by name when it rebuilds SleepSummary objects
     * from a Parcel or allocates arrays of them.
     */
    public static final Parcelable.Creator<SleepSummary> CREATOR = new Parcelable.Creator<SleepSummary>()
    {
        @Override
        public SleepSummary createFromParcel(Parcel source)
        {
            return new SleepSummary(source);
        }

        @Override
        public SleepSummary[] newArray(int size)
        {
            return new SleepSummary[size];
        }
    };

    private SleepSummary(Parcel in)
    {
        // Any non-zero byte means an id follows; on 0, no long is read and id keeps its default of
        // null.
        if(in.readByte() != 0)
        {
            id = in.readLong();
        }

        // Reads the fields back in the same order that writeToParcel wrote them.
        summaryType = in.readString();
        yearOfSummary = in.readInt();
        startDay = in.readString();
        endDay = in.readString();
        sleepScoreAvg = in.readInt();
        lightSleepSecsAvg = in.readInt();
        deepSleepSecsAvg = in.readInt();
        remSleepSecsAvg = in.readInt();
        totalSleepSecsAvg = in.readInt();
        inBedSecsAvg = in.readInt();
        wakeupsAvg = in.readInt();
        totalAwakeSecsAvg = in.readInt();
        timeToSleepAvg = in.readInt();
        hrAvg = in.readFloat();
        rrAvg = in.readFloat();
        outOfBedCountAvg = in.readInt();
        outOfBedSecsAvg = in.readInt();
        sleepGoalPercentageAvg = in.readFloat();
        sleepEfficiencyAvg = in.readFloat();
        deepSleepRatioAvg = in.readFloat();
        lightSleepRatioAvg = in.readFloat();
        remSleepRatioAvg = in.readFloat();
        daysWithData = in.readInt();
        sleepPeriodDays = in.readInt();

        // The trailing presence byte; when it is 0 the field stays null.
        if(in.readByte() != 0)
        {
            firstAsleepTimeSinceMidnightMinsAvg = in.readInt();
        }
    }

    /**
     * Leaves every numeric field at 0 and every reference field, including id and the first-asleep
     * time, null.
     */
    public SleepSummary()
    {
    }

    /**
     * The argument order follows the SLEEP_SUMMARY column order that SleepSummaryDao.readEntity
     * passes positionally. Many neighbouring parameters share a type (int or float), so swapping
     * two of them still compiles but mixes up their values.
     */
    public SleepSummary(Long id, String summaryType, int yearOfSummary, String startDay,
            String endDay, int sleepScoreAvg, int lightSleepSecsAvg,
            int deepSleepSecsAvg, int remSleepSecsAvg, int totalSleepSecsAvg,
            int inBedSecsAvg, int wakeupsAvg, int totalAwakeSecsAvg,
            int timeToSleepAvg, float hrAvg, float rrAvg, int outOfBedCountAvg,
            int outOfBedSecsAvg, float sleepGoalPercentageAvg,
            float sleepEfficiencyAvg, float deepSleepRatioAvg,
            float lightSleepRatioAvg, float remSleepRatioAvg, int daysWithData,
            int sleepPeriodDays, Integer firstAsleepTimeSinceMidnightMinsAvg) {
        this.id = id;
        this.summaryType = summaryType;
        this.yearOfSummary = yearOfSummary;
        this.startDay = startDay;
        this.endDay = endDay;
        this.sleepScoreAvg = sleepScoreAvg;
        this.lightSleepSecsAvg = lightSleepSecsAvg;
        this.deepSleepSecsAvg = deepSleepSecsAvg;
        this.remSleepSecsAvg = remSleepSecsAvg;
        this.totalSleepSecsAvg = totalSleepSecsAvg;
        this.inBedSecsAvg = inBedSecsAvg;
        this.wakeupsAvg = wakeupsAvg;
        this.totalAwakeSecsAvg = totalAwakeSecsAvg;
        this.timeToSleepAvg = timeToSleepAvg;
        this.hrAvg = hrAvg;
        this.rrAvg = rrAvg;
        this.outOfBedCountAvg = outOfBedCountAvg;
        this.outOfBedSecsAvg = outOfBedSecsAvg;
        this.sleepGoalPercentageAvg = sleepGoalPercentageAvg;
        this.sleepEfficiencyAvg = sleepEfficiencyAvg;
        this.deepSleepRatioAvg = deepSleepRatioAvg;
        this.lightSleepRatioAvg = lightSleepRatioAvg;
        this.remSleepRatioAvg = remSleepRatioAvg;
        this.daysWithData = daysWithData;
        this.sleepPeriodDays = sleepPeriodDays;
        this.firstAsleepTimeSinceMidnightMinsAvg = firstAsleepTimeSinceMidnightMinsAvg;
    }

    /**
     * Passes a fallback for every key: "" for the day strings, 0 or 0.0f for the metrics, and -1
     * for the first-asleep time. id, summaryType and yearOfSummary are not read here, so they
     * remain null, null and 0 until the caller sets them.
     */
    public SleepSummary(JsonDict json)
    {
        // The JSON keys carry a YYYYMMDD suffix, and the day strings are stored exactly as
        // returned, without any parsing.
        setStartDay(json.getString("startDayYYYYMMDD", ""));
        setEndDay(json.getString("endDayYYYYMMDD", ""));
        setSleepScoreAvg(json.getInt("sleepScoreAvg", 0));

        setLightSleepSecsAvg(json.getInt("lightSleepSecsAvg", 0));
        setDeepSleepSecsAvg(json.getInt("deepSleepSecsAvg", 0));
        setRemSleepSecsAvg(json.getInt("remSleepSecsAvg", 0));
        setTotalSleepSecsAvg(json.getInt("totalSleepSecsAvg", 0));

        setInBedSecsAvg(json.getInt("inBedSecsAvg", 0));
        setWakeupsAvg(json.getInt("wakeupsAvg", 0));
        setTotalAwakeSecsAvg(json.getInt("totalAwakeSecsAvg", 0));
        setTimeToSleepAvg(json.getInt("timeToSleepAvg", 0));

        setHrAvg(json.getFloat("hrAvg", 0.0f));
        setRrAvg(json.getFloat("rrAvg", 0.0f));
        setOutOfBedCountAvg(json.getInt("outOfBedCountAvg", 0));
        setOutOfBedSecsAvg(json.getInt("outOfBedSecsAvg", 0));

        setSleepGoalPercentageAvg(json.getFloat("sleepGoalPercentageAvg", 0.0f));
        // The value is read from the sleepEfficiencyPercentageAvg key and capped at 100 with
        // Math.min, so 104.5 becomes 100 while 87.2 is kept. There is no lower bound, and NaN
        // passes through because Math.min returns NaN.
        setSleepEfficiencyAvg(Math.min(json.getFloat("sleepEfficiencyPercentageAvg", 0.0f), 100f));

        setDeepSleepRatioAvg(json.getFloat("deepSleepRatioAvg", 0.0f));
        setLightSleepRatioAvg(json.getFloat("lightSleepRatioAvg", 0.0f));
        setRemSleepRatioAvg(json.getFloat("remSleepRatioAvg", 0.0f));

        setDaysWithData(json.getInt("daysWithData", 0));
        setSleepPeriodDays(json.getInt("sleepPeriodDays", 0));

        // The fallback here is -1, whereas the Parcel and database paths express a missing value
        // as null.
        setFirstAsleepTimeSinceMidnightMinsAvg(json.getInt("firstAsleepTimeSinceMidnightMinsAvg", -1));
    }

    /**
     * Null until the summary has been inserted or an id has been set explicitly.
     */
    public Long getId() {
        return this.id;
    }

    public void setHrAvg(float hr)
    {
        this.hrAvg = hr;
    }

    public void setYearOfSummary(int yearOfSummary)
    {
        this.yearOfSummary = yearOfSummary;
    }

    /**
     * Accepts null, which is how SleepSummaryDao.readEntity records a NULL column.
     */
    public void setFirstAsleepTimeSinceMidnightMinsAvg(Integer firstAsleepTimeSinceMidnightMinsAvg)
    {
        this.firstAsleepTimeSinceMidnightMinsAvg = firstAsleepTimeSinceMidnightMinsAvg;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSummaryType(String summaryType)
    {
        this.summaryType = summaryType;
    }

    public String getSummaryType()
    {
        return this.summaryType;
    }

    public void setRrAvg(float rr)
    {
        this.rrAvg = rr;
    }

    public void setSleepScoreAvg(int sleepScore)
    {
        this.sleepScoreAvg = sleepScore;
    }

    public void setStartDay(String startDay)
    {
        this.startDay = startDay;
    }

    public int getYearOfSummary()
    {
        return this.yearOfSummary;
    }

    public void setSleepGoalPercentageAvg(float sleepGoalPercentage)
    {
        this.sleepGoalPercentageAvg = sleepGoalPercentage;
    }

    public void setLightSleepSecsAvg(int lightSleepSeconds)
    {
        this.lightSleepSecsAvg = lightSleepSeconds;
    }

    public void setEndDay(String endDay)
    {
        this.endDay = endDay;
    }

    public String getStartDay()
    {
        return this.startDay;
    }

    /**
     * The cap at 100 is applied only in the JsonDict constructor; values passed here or read from
     * the database are stored unchanged.
     */
    public void setSleepEfficiencyAvg(float sleepEfficiencyPercentage)
    {
        this.sleepEfficiencyAvg = sleepEfficiencyPercentage;
    }

    public void setDeepSleepSecsAvg(int deepSleepSeconds)
    {
        this.deepSleepSecsAvg = deepSleepSeconds;
    }

    public String getEndDay()
    {
        return this.endDay;
    }

    public void setDeepSleepRatioAvg(float deepSleepRatio)
    {
        this.deepSleepRatioAvg = deepSleepRatio;
    }

    public void setRemSleepSecsAvg(int remSleepSeconds)
    {
        this.remSleepSecsAvg = remSleepSeconds;
    }

    public void setLightSleepRatioAvg(float lightSleepRatio)
    {
        this.lightSleepRatioAvg = lightSleepRatio;
    }

    public void setTotalSleepSecsAvg(int totalSleepSeconds)
    {
        this.totalSleepSecsAvg = totalSleepSeconds;
    }

    public void setRemSleepRatioAvg(float remSleepRatio)
    {
        this.remSleepRatioAvg = remSleepRatio;
    }

    public void setInBedSecsAvg(int inBedSeconds)
    {
        this.inBedSecsAvg = inBedSeconds;
    }

    public int getSleepScoreAvg()
    {
        return this.sleepScoreAvg;
    }

    public int getLightSleepSecsAvg()
    {
        return this.lightSleepSecsAvg;
    }

    public void setWakeupsAvg(int wakeups)
    {
        this.wakeupsAvg = wakeups;
    }

    public void setTotalAwakeSecsAvg(int totalAwakeSeconds)
    {
        this.totalAwakeSecsAvg = totalAwakeSeconds;
    }

    /**
     * Stored unchanged; no unit conversion happens here or in SleepSummaryDao.
     */
    public void setTimeToSleepAvg(int timeToSleepSeconds)
    {
        this.timeToSleepAvg = timeToSleepSeconds;
    }

    public int getDeepSleepSecsAvg()
    {
        return this.deepSleepSecsAvg;
    }

    public int getRemSleepSecsAvg()
    {
        return this.remSleepSecsAvg;
    }

    public int getTotalSleepSecsAvg()
    {
        return this.totalSleepSecsAvg;
    }

    public int getInBedSecsAvg()
    {
        return this.inBedSecsAvg;
    }

    public int getWakeupsAvg()
    {
        return this.wakeupsAvg;
    }

    public int getTotalAwakeSecsAvg()
    {
        return this.totalAwakeSecsAvg;
    }

    public int getTimeToSleepAvg()
    {
        return this.timeToSleepAvg;
    }

    public float getHrAvg()
    {
        return this.hrAvg;
    }

    public float getRrAvg()
    {
        return this.rrAvg;
    }

    public int getOutOfBedCountAvg()
    {
        return this.outOfBedCountAvg;
    }

    public void setOutOfBedCountAvg(int outOfBedCount)
    {
        this.outOfBedCountAvg = outOfBedCount;
    }

    public void setOutOfBedSecsAvg(int outOfBedSeconds)
    {
        this.outOfBedSecsAvg = outOfBedSeconds;
    }

    public int getOutOfBedSecsAvg()
    {
        return this.outOfBedSecsAvg;
    }

    public float getSleepGoalPercentageAvg()
    {
        return this.sleepGoalPercentageAvg;
    }

    public float getSleepEfficiencyAvg()
    {
        return this.sleepEfficiencyAvg;
    }

    public float getDeepSleepRatioAvg()
    {
        return this.deepSleepRatioAvg;
    }

    public float getLightSleepRatioAvg()
    {
        return this.lightSleepRatioAvg;
    }

    public float getRemSleepRatioAvg()
    {
        return this.remSleepRatioAvg;
    }

    public int getDaysWithData()
    {
        return this.daysWithData;
    }

    public void setDaysWithData(int daysWithData)
    {
        this.daysWithData = daysWithData;
    }

    public int getSleepPeriodDays()
    {
        return this.sleepPeriodDays;
    }

    public void setSleepPeriodDays(int sleepPeriodDays)
    {
        this.sleepPeriodDays = sleepPeriodDays;
    }

    /**
     * May return null, and unboxing the result into an int without a check throws
     * NullPointerException.
     */
    public Integer getFirstAsleepTimeSinceMidnightMinsAvg()
    {
        return this.firstAsleepTimeSinceMidnightMinsAvg;
    }
}
