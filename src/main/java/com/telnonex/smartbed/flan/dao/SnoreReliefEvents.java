/*
 * Holds one snore-relief record as a plain data object that SnoreReliefEventsDao stores, and that
 * Android components can pass to each other as a Parcelable. The DAO creates instances with the
 * ten-argument constructor, or refills an existing one through the setters, and reads the getters
 * when it binds insert values. writeToParcel and the private Parcel constructor have to handle the
 * fields in the same order, because a Parcel stores no field names.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class SnoreReliefEvents implements Parcelable {

    /**
     * Boxed so that it can be null before the record has a row. The DAO's updateKeyAfterInsert
     * writes the new row id here, and its getKey reads it back.
     */
    private Long eventId;
    private long summaryId;
    private String snoreReliefType;
    private long timeGmtSecs;
    private String tiltMode;
    private long triggeringEventTimeGmtSecs;
    private long triggeringEventSnoreGmtSecs;
    private long triggeringEventIntenseGmtSecs;
    private boolean triggeredByAny;
    private boolean triggeredByIntense;

    /**
     * Leaves eventId and both strings null, the longs at 0 and the booleans false, until setters
     * or the DAO's in-place readEntity fill the instance.
     */
    public SnoreReliefEvents() {

    }

    public SnoreReliefEvents(Long eventId, long summaryId, String snoreReliefType, long timeGmtSecs, String tiltMode, long triggeringEventTimeGmtSecs, long triggeringEventSnoreGmtSecs, long triggeringEventIntenseGmtSecs, boolean triggeredByAny, boolean triggeredByIntense) {
        this.eventId = eventId;
        this.summaryId = summaryId;
        this.snoreReliefType = snoreReliefType;
        this.timeGmtSecs = timeGmtSecs;
        this.tiltMode = tiltMode;
        this.triggeringEventTimeGmtSecs = triggeringEventTimeGmtSecs;
        this.triggeringEventSnoreGmtSecs = triggeringEventSnoreGmtSecs;
        this.triggeringEventIntenseGmtSecs = triggeringEventIntenseGmtSecs;
        this.triggeredByAny = triggeredByAny;
        this.triggeredByIntense = triggeredByIntense;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public long getSummaryId() {
        return summaryId;
    }

    public String getSnoreReliefType() {
        return snoreReliefType;
    }

    public long getTimeGmtSecs() {
        return timeGmtSecs;
    }

    public String getTiltMode() {
        return tiltMode;
    }

    public long getTriggeringEventTimeGmtSecs() {
        return triggeringEventTimeGmtSecs;
    }

    public long getTriggeringEventSnoreGmtSecs() {
        return triggeringEventSnoreGmtSecs;
    }

    public long getTriggeringEventIntenseGmtSecs() {
        return triggeringEventIntenseGmtSecs;
    }

    public boolean isTriggeredByAny() {
        return triggeredByAny;
    }

    public boolean isTriggeredByIntense() {
        return triggeredByIntense;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A long cannot carry null, so a marker byte comes first: 0 for null, or 1 followed by the
        // id. The Parcel constructor reads this byte first to decide whether a long follows.
        if (eventId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(eventId);
        }
        dest.writeLong(summaryId);
        dest.writeString(snoreReliefType);
        dest.writeLong(timeGmtSecs);
        dest.writeString(tiltMode);
        dest.writeLong(triggeringEventTimeGmtSecs);
        dest.writeLong(triggeringEventSnoreGmtSecs);
        dest.writeLong(triggeringEventIntenseGmtSecs);
        // Each boolean is written as a single byte, 1 or 0. On reading, any non-zero byte counts
        // as true.
        dest.writeByte((byte) (triggeredByAny ? 1 : 0));
        dest.writeByte((byte) (triggeredByIntense ? 1 : 0));
    }

    /**
     * Unparceling calls createFromParcel and newArray. Both only forward to readEvents and
     * newEvents, which build the object or an empty array of the requested size.
     */
    public static final Creator<SnoreReliefEvents> CREATOR = new Creator<SnoreReliefEvents>() {
        public SnoreReliefEvents readEvents(Parcel in) {
            return new SnoreReliefEvents(in);
        }

        public SnoreReliefEvents[] newEvents(int size) {
            return new SnoreReliefEvents[size];
        }

        @Override
        public SnoreReliefEvents createFromParcel(Parcel source) {
            return readEvents(source);
        }

        @Override
        public SnoreReliefEvents[] newArray(int size) {
            return newEvents(size);
        }
    };

    /**
     * Reads must follow writeToParcel's order exactly, or every later value shifts. Example: a
     * null eventId was written as a single 0 byte, so eventId stays null and the next long read is
     * summaryId.
     */
    private SnoreReliefEvents(Parcel in) {
        if (in.readByte() != 0) {
            eventId = in.readLong();
        }
        summaryId = in.readLong();
        snoreReliefType = in.readString();
        timeGmtSecs = in.readLong();
        tiltMode = in.readString();
        triggeringEventTimeGmtSecs = in.readLong();
        triggeringEventSnoreGmtSecs = in.readLong();
        triggeringEventIntenseGmtSecs = in.readLong();
        triggeredByAny = (in.readByte() != 0);
        triggeredByIntense = (in.readByte() != 0);
    }

    public void setSummaryId(long summaryId) {
        this.summaryId = summaryId;
    }

    public void setSnoreReliefType(String snoreReliefType) {
        this.snoreReliefType = snoreReliefType;
    }

    public void setTimeGmtSecs(long timeGmtSecs) {
        this.timeGmtSecs = timeGmtSecs;
    }

    public void setTiltMode(String tiltMode) {
        this.tiltMode = tiltMode;
    }

    public void setTriggeringEventTimeGmtSecs(long triggeringEventTimeGmtSecs) {
        this.triggeringEventTimeGmtSecs = triggeringEventTimeGmtSecs;
    }

    public void setTriggeringEventSnoreGmtSecs(long triggeringEventSnoreGmtSecs) {
        this.triggeringEventSnoreGmtSecs = triggeringEventSnoreGmtSecs;
    }

    public void setTriggeringEventIntenseGmtSecs(long triggeringEventIntenseGmtSecs) {
        this.triggeringEventIntenseGmtSecs = triggeringEventIntenseGmtSecs;
    }

    public void setTriggeredByAny(boolean triggeredByAny) {
        this.triggeredByAny = triggeredByAny;
    }

    public void setTriggeredByIntense(boolean triggeredByIntense) {
        this.triggeredByIntense = triggeredByIntense;
    }
}
