/*
 * A Parcelable record of one debrief answer, holding an optional id, a type string, notes and a
 * time, with free-text notes marked by a reserved type. Fields travel through a Parcel in the
 * order id (behind a presence byte), type, notes, time.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class DebriefResponses implements Parcelable {

    private Long id;
    private String type;
    private String notes;
    private long time;

    public DebriefResponses() {
    }

    public DebriefResponses(Long id, String type, String notes, long time) {
        this.id = id;
        this.type = type;
        this.notes = notes;
        this.time = time;
    }

    // Free-text notes are stored under the reserved type "__NOTES__".
    public static DebriefResponses createNotes(Long id, String notes, long time) {
        return new DebriefResponses(id, "__NOTES__", notes, time);
    }

    /**
     * Calls equals on type, so a null type throws NullPointerException; anything built by
     * createNotes has the reserved type and returns true.
     */
    public boolean isNotes() {
        return type.equals("__NOTES__");
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getNotes() {
        return notes;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The id is preceded by 1 when present and 0 when null; type and notes go through writeString,
     * which also carries null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(id.longValue());
        }

        parcel.writeString(type);
        parcel.writeString(notes);
        parcel.writeLong(time);
    }

    public static final Parcelable.Creator<DebriefResponses> CREATOR = new Parcelable.Creator<DebriefResponses>() {
        @Override
        public DebriefResponses createFromParcel(Parcel parcel) {
            return new DebriefResponses(parcel);
        }

        @Override
        public DebriefResponses[] newArray(int i) {
            return new DebriefResponses[i];
        }
    };

    /**
     * Reads back in exactly the order written; a zero presence byte leaves id null.
     */
    private DebriefResponses(Parcel parcel) {
        if (parcel.readByte() != (byte) 0) {
            this.id = parcel.readLong();
        }

        this.type = parcel.readString();
        this.notes = parcel.readString();
        this.time = parcel.readLong();
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
