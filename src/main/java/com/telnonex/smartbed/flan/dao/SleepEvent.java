/*
 * Holds one timed event: an int type, a start time, an end time and a long data value, keyed by a
 * nullable id that SleepEventDao maps to SLEEP_EVENT. It is parceled as a presence byte for the
 * id, then end time, type, start time and data, and the private Parcel constructor reads back
 * exactly that order. End time comes before start time in both places, and the two must change
 * together.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 Entity mapped to table "SLEEP_EVENT".
 */
public class SleepEvent implements Parcelable {
    /**
     * The id stays null until SleepEventDao.updateKeyAfterInsert sets it, or until a constructor
     * or setter supplies it.
     */
    private Long id;
    private long endTimeGmtMs;
    private int eventType;
    private long startTimeGmtMs;
    private long data;

    public SleepEvent() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A flag byte stands in for null, since writeLong cannot write one. 0x00 means the id is
        // absent, and 0x01 means it follows.
        if(id==null) {
            dest.writeByte((byte) 0x00);
        } else {	dest.writeByte((byte) 0x01);	dest.writeLong(id);    }
        dest.writeLong(endTimeGmtMs);
        dest.writeInt(eventType);
        dest.writeLong(startTimeGmtMs);
        dest.writeLong(data);
    }

    // must read the fields in the order writeToParcel writes them
    private SleepEvent (Parcel in) {
        // Any nonzero flag makes the constructor read the id. A zero flag leaves the id null and
        // reads nothing more for it.
        if (in.readByte() != 0x00) {    id = in.readLong();                    }
        endTimeGmtMs = in.readLong();
        eventType = in.readInt();
        startTimeGmtMs = in.readLong();
        data = in.readLong();
    }

    @Override
    public int describeContents() { return 0; }
    public static final Parcelable.Creator<SleepEvent> CREATOR = new Parcelable.Creator() {
        public SleepEvent createFromParcel(Parcel in) { return new SleepEvent(in); }
        public SleepEvent[] newArray(int size) {
            return new SleepEvent[size];
        }
    };

    /**
     * The argument order matches SleepEventDao's positions 0 to 4 and the order in which
     * readEntity reads the columns.
     */
    public SleepEvent(Long id, long endTimeGmtMs, int eventType, long startTimeGmtMs, long data) {
        this.id = id;
        this.endTimeGmtMs = endTimeGmtMs;
        this.eventType = eventType;
        this.startTimeGmtMs = startTimeGmtMs;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getEndTimeGmtMs() {
        return endTimeGmtMs;
    }

    public int getEventType() {
        return eventType;
    }

    public long getStartTimeGmtMs() {
        return startTimeGmtMs;
    }

    public long getData() {
        return data;
    }

    public void setEndTimeGmtMs(long endTimeGmtMs) {
        this.endTimeGmtMs = endTimeGmtMs;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setStartTimeGmtMs(long startTimeGmtMs) {
        this.startTimeGmtMs = startTimeGmtMs;
    }

    public void setData(long data) {
        this.data = data;
    }
}
