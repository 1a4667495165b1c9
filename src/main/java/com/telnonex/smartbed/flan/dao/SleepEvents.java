/*
 * Holds one event tied to a summary through summaryId, with an int type, a start time, a duration
 * in seconds and a double strength, plus a nullable id. It is parceled as a presence byte for the
 * id followed by the fields in declaration order, and the private Parcel constructor reads them
 * back in that same order. equals and hashCode look only at the five value fields. Two instances
 * with the same values but different ids therefore count as one in a HashSet or as a HashMap key.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class SleepEvents implements Parcelable {
    /**
     * id takes no part in equals or hashCode, so setting it later leaves the hash unchanged while
     * the object sits in a hashed collection.
     */
    private Long id;
    private long summaryId;
    private int eventType;
    private long eventStartTimeUtc;
    private int eventDurationSecs;
    private double eventStrength;

    public SleepEvents() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is null-capable but writeLong is not, so a flag byte comes first: 0x00 means no
        // id, and 0x01 means the id follows.
        if(id==null) {
            dest.writeByte((byte) 0x00);
        } else {	dest.writeByte((byte) 0x01);	dest.writeLong(id);    }
        dest.writeLong(summaryId);
        dest.writeInt(eventType);
        dest.writeLong(eventStartTimeUtc);
        dest.writeInt(eventDurationSecs);
        dest.writeDouble(eventStrength);
    }

    // must read the fields in the order writeToParcel writes them
    private SleepEvents (Parcel in) {
        // A nonzero flag makes the constructor read the id. A zero flag leaves it null, and the
        // remaining reads stay aligned with the writes.
        if (in.readByte() != 0x00) {    id = in.readLong();                    }
        summaryId = in.readLong();
        eventType = in.readInt();
        eventStartTimeUtc = in.readLong();
        eventDurationSecs = in.readInt();
        eventStrength = in.readDouble();
    }

    @Override
    public int describeContents() { return 0; }
    /**
     * Android uses this static CREATOR to rebuild the object from a Parcel through the private
     * constructor. newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<SleepEvents> CREATOR = new Parcelable.Creator() {
        public SleepEvents createFromParcel(Parcel in) { return new SleepEvents(in); }
        public SleepEvents[] newArray(int size) {
            return new SleepEvents[size];
        }
    };

    public SleepEvents(Long id, long summaryId, int eventType, long eventStartTimeUtc, int eventDurationSecs, double eventStrength) {
        this.id = id;
        this.summaryId = summaryId;
        this.eventType = eventType;
        this.eventStartTimeUtc = eventStartTimeUtc;
        this.eventDurationSecs = eventDurationSecs;
        this.eventStrength = eventStrength;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSummaryId() {
        return summaryId;
    }

    public int getEventType() {
        return eventType;
    }

    public long getEventStartTimeUtc() {
        return eventStartTimeUtc;
    }

    public int getEventDurationSecs() {
        return eventDurationSecs;
    }

    public double getEventStrength() {
        return eventStrength;
    }

    // check equality by value, ignoring the id
    @Override
    public boolean equals(Object o) {
        // The id is not compared, so two copies of the same values stored under different ids are
        // equal. eventStrength is compared with !=, so a NaN makes equals false even against the
        // same object, while 0.0 and -0.0 count as equal.
        if(o==null) {return false;}
        // instanceof also accepts subclasses. The fields are compared in declaration order, and
        // the first mismatch returns false.
        if(o instanceof SleepEvents) {
            SleepEvents that = (SleepEvents)o;
            if(that.getSummaryId()    !=   summaryId    ) {return false;}
            if(that.getEventType()     !=   eventType     ) {return false;}
            if(that.getEventStartTimeUtc()   !=   eventStartTimeUtc   ) {return false;}
            if(that.getEventDurationSecs()    !=   eventDurationSecs    ) {return false;}
            if(that.getEventStrength()  !=   eventStrength  ) {return false;}
            return true;
        }
        return false;
    }
    /**
     * Objects that equals treats as equal give the same sum, since 0.0 and -0.0 add the same. For
     * example, summaryId 10, eventType 2, eventStartTimeUtc 1000, eventDurationSecs 30 and
     * eventStrength 0.75 sum to 1042.75, and the int cast truncates that to 1042.
     */
    @Override
    public int hashCode() {
        // sum of the fields compared in equals
        return (int)(summaryId+eventType+eventStartTimeUtc+eventDurationSecs+ eventStrength);
    }

    public void setSummaryId(long summaryId) {
        this.summaryId = summaryId;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setEventStartTimeUtc(long eventStartTimeUtc) {
        this.eventStartTimeUtc = eventStartTimeUtc;
    }

    public void setEventDurationSecs(int eventDurationSecs) {
        this.eventDurationSecs = eventDurationSecs;
    }

    public void setEventStrength(double eventStrength) {
        this.eventStrength = eventStrength;
    }
}
