/*
 * Holds one stored set of averaged sleep figures for the span from startDay to endDay: light,
 * deep, REM, total sleep, in-bed, awake and out-of-bed seconds, plus hrAvg and rrAvg. An instance
 * is built in one of three ways: from a JsonDict, from every field at once (which is how
 * SleepBucketDao.readEntity builds it), or empty and then filled through setters. It moves between
 * Android components as a Parcelable. writeToParcel writes a presence byte for the id and then
 * each field in a fixed order, and the private Parcel constructor reads them back in that same
 * order, so the two must always change together.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.support.JsonDict;

/**
 Entity mapped to table "SLEEP_BUCKET".
 */
public class SleepBucket implements Parcelable {
    /**
     * Key of the row. The JSON constructor leaves it null, and SleepBucketDao.updateKeyAfterInsert
     * sets it to the new row id after an insert.
     */
    private Long id;
    /**
     * bucketType and yearOfBucket are not read by the JSON constructor, so objects built that way
     * keep 0 in both until a setter runs.
     */
    private int bucketType;
    private int yearOfBucket;
    /**
     * startDay and endDay are filled from the JSON keys startDayYYYYMMDD and endDayYYYYMMDD, and
     * SleepBucketDao binds them into NOT NULL TEXT columns.
     */
    private String startDay;
    private String endDay;
    private int lightSleepSecsAvg;
    private int deepSleepSecsAvg;
    private int remSleepSecsAvg;
    private int totalSleepSecsAvg;
    private int inBedSecsAvg;
    private int totalAwakeSecsAvg;
    /**
     * hrAvg and rrAvg are the only float fields. Each is written with writeFloat and stored in a
     * REAL column.
     */
    private float hrAvg;
    private float rrAvg;
    private int outOfBedSecsAvg;

    public SleepBucket() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no null for a long, so a flag byte comes first. 0x00 means no id follows,
        // and 0x01 means the id follows it.
        if(id==null) {
            dest.writeByte((byte) 0x00);
        } else {	dest.writeByte((byte) 0x01);	dest.writeLong(id);    }
        dest.writeInt(bucketType);
        dest.writeInt(yearOfBucket);
        dest.writeString(startDay);
        dest.writeString(endDay);
        dest.writeInt(lightSleepSecsAvg);
        dest.writeInt(deepSleepSecsAvg);
        dest.writeInt(remSleepSecsAvg);
        dest.writeInt(totalSleepSecsAvg);
        dest.writeInt(inBedSecsAvg);
        dest.writeInt(totalAwakeSecsAvg);
        dest.writeFloat(hrAvg);
        dest.writeFloat(rrAvg);
        dest.writeInt(outOfBedSecsAvg);
    }

    // must read the fields in the order writeToParcel writes them
    private SleepBucket (Parcel in) {
        // Any nonzero flag makes the constructor read an id. A zero flag reads nothing and leaves
        // id null, which keeps the rest of the stream aligned.
        if (in.readByte() != 0x00) {    id = in.readLong();                    }
        bucketType = in.readInt();
        yearOfBucket = in.readInt();
        startDay = in.readString();
        endDay = in.readString();
        lightSleepSecsAvg = in.readInt();
        deepSleepSecsAvg = in.readInt();
        remSleepSecsAvg = in.readInt();
        totalSleepSecsAvg = in.readInt();
        inBedSecsAvg = in.readInt();
        totalAwakeSecsAvg = in.readInt();
        hrAvg = in.readFloat();
        rrAvg = in.readFloat();
        outOfBedSecsAvg = in.readInt();

     }

    @Override
    public int describeContents() { return 0; }
    /**
     * Android finds this static CREATOR to rebuild objects. createFromParcel delegates to the
     * private constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<SleepBucket> CREATOR = new Parcelable.Creator() {
        public SleepBucket createFromParcel(Parcel in) { return new SleepBucket(in); }
        public SleepBucket[] newArray(int size) {
            return new SleepBucket[size];
        }
    };

    /**
     * Reads eleven values from the dictionary, passing 0 or 0.0F as the fallback to each numeric
     * getter. It goes through the setters, and id, bucketType and yearOfBucket stay null, 0 and 0.
     */
    public SleepBucket(JsonDict sleepBucket) {
        this.setStartDay(sleepBucket.getString("startDayYYYYMMDD",""));
        this.setEndDay(sleepBucket.getString("endDayYYYYMMDD",""));
        this.setLightSleepSecsAvg(sleepBucket.getInt("lightSleepSecsAvg", 0));
        this.setDeepSleepSecsAvg(sleepBucket.getInt("deepSleepSecsAvg", 0));
        this.setRemSleepSecsAvg(sleepBucket.getInt("remSleepSecsAvg", 0));
        this.setTotalSleepSecsAvg(sleepBucket.getInt("totalSleepSecsAvg", 0));
        this.setInBedSecsAvg(sleepBucket.getInt("inBedSecsAvg", 0));
        this.setTotalAwakeSecsAvg(sleepBucket.getInt("totalAwakeSecsAvg", 0));
        this.setHrAvg(sleepBucket.getFloat("hrAvg", 0.0F));
        this.setRrAvg(sleepBucket.getFloat("rrAvg", 0.0F));
        this.setOutOfBedSecsAvg(sleepBucket.getInt("outOfBedSecsAvg", 0));
    }

    /**
     * The argument order matches property positions 0 to 13 in SleepBucketDao.Properties, and
     * readEntity passes the cursor columns in that same order.
     */
    public SleepBucket(Long id, int bucketType, int yearOfBucket, String startDay, String endDay, int lightSleepSecsAvg, int deepSleepSecsAvg, int remSleepSecsAvg, int totalSleepSecsAvg, int inBedSecsAvg, int totalAwakeSecsAvg, float hrAvg, float rrAvg, int outOfBedSecsAvg) {
        this.id = id;
        this.bucketType = bucketType;
        this.yearOfBucket = yearOfBucket;
        this.startDay = startDay;
        this.endDay = endDay;
        this.lightSleepSecsAvg = lightSleepSecsAvg;
        this.deepSleepSecsAvg = deepSleepSecsAvg;
        this.remSleepSecsAvg = remSleepSecsAvg;
        this.totalSleepSecsAvg = totalSleepSecsAvg;
        this.inBedSecsAvg = inBedSecsAvg;
        this.totalAwakeSecsAvg = totalAwakeSecsAvg;
        this.hrAvg = hrAvg;
        this.rrAvg = rrAvg;
        this.outOfBedSecsAvg = outOfBedSecsAvg;
    }

    public Long getId() {
        return id;
    }

    public void setHrAvg(float hrAvg) {
        this.hrAvg = hrAvg;
    }

    public void setBucketType(int bucketType) {
        this.bucketType = bucketType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStartDay(String startDay) {
        this.startDay = startDay;
    }

    public int getBucketType() {
        return bucketType;
    }

    public void setRrAvg(float rrAvg) {
        this.rrAvg = rrAvg;
    }

    public void setYearOfBucket(int yearOfBucket) {
        this.yearOfBucket = yearOfBucket;
    }

    public void setEndDay(String endDay) {
        this.endDay = endDay;
    }

    public int getYearOfBucket() {
        return yearOfBucket;
    }

    public void setLightSleepSecsAvg(int lightSleepSecsAvg) {
        this.lightSleepSecsAvg = lightSleepSecsAvg;
    }

    public String getStartDay() {
        return startDay;
    }

    public void setDeepSleepSecsAvg(int deepSleepSecsAvg) {
        this.deepSleepSecsAvg = deepSleepSecsAvg;
    }

    public String getEndDay() {
        return endDay;
    }

    public void setRemSleepSecsAvg(int remSleepSecsAvg) {
        this.remSleepSecsAvg = remSleepSecsAvg;
    }

    public int getLightSleepSecsAvg() {
        return lightSleepSecsAvg;
    }

    public void setTotalSleepSecsAvg(int totalSleepSecsAvg) {
        this.totalSleepSecsAvg = totalSleepSecsAvg;
    }

    public int getDeepSleepSecsAvg() {
        return deepSleepSecsAvg;
    }

    public void setInBedSecsAvg(int inBedSecsAvg) {
        this.inBedSecsAvg = inBedSecsAvg;
    }

    public int getRemSleepSecsAvg() {
        return remSleepSecsAvg;
    }

    public void setTotalAwakeSecsAvg(int totalAwakeSecsAvg) {
        this.totalAwakeSecsAvg = totalAwakeSecsAvg;
    }

    public int getTotalSleepSecsAvg() {
        return totalSleepSecsAvg;
    }

    public void setOutOfBedSecsAvg(int outOfBedSecsAvg) {
        this.outOfBedSecsAvg = outOfBedSecsAvg;
    }

    public int getInBedSecsAvg() {
        return inBedSecsAvg;
    }

    public int getTotalAwakeSecsAvg() {
        return totalAwakeSecsAvg;
    }

    public float getHrAvg() {
        return hrAvg;
    }

    public float getRrAvg() {
        return rrAvg;
    }

    public int getOutOfBedSecsAvg() {
        return outOfBedSecsAvg;
    }
}
