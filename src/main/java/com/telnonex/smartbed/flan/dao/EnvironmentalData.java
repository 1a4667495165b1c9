/*
 * Holds one row's fields: key, summary id, timestamp, text value and integer type. It can travel
 * through a Parcel. writeToParcel and the private Parcel constructor must handle the fields in the
 * same order, because the parcel carries no field names.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link com.telnonex.smartbed.flan.dao.EnvironmentalData} class to store environmental data that were read.
 */
public class EnvironmentalData implements Parcelable {

    private Long id;
    private long summaryId;
    private long timestamp;
    private String value;
    private int type;

    /**
     * Leaves id null and the primitives at 0. EnvironmentalDataDao.readEntity uses the full
     * constructor instead.
     */
    public EnvironmentalData() {
    }

    public EnvironmentalData(Long id, long summaryId, long timestamp, String value, int type) {
        this.id = id;
        this.summaryId = summaryId;
        this.timestamp = timestamp;
        this.value = value;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte precedes the nullable id. A null id writes only 0, while a set id writes
        // 1 and then the long, so the reader knows whether a long follows.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeLong(summaryId);
        dest.writeLong(timestamp);
        dest.writeString(value);
        dest.writeInt(type);
    }

    public static final Creator<com.telnonex.smartbed.flan.dao.EnvironmentalData> CREATOR = new Creator<EnvironmentalData>() {
        @Override
        public EnvironmentalData createFromParcel(Parcel source) {
            return new EnvironmentalData(source);
        }

        @Override
        public EnvironmentalData[] newArray(int size) {
            return new EnvironmentalData[size];
        }
    };

    private EnvironmentalData(Parcel p) {
        // Any non-zero flag means a long follows. When the flag is 0, nothing is read for the id
        // and it stays null.
        if (p.readByte() != 0) {
            id = p.readLong();
        }
        summaryId = p.readLong();
        timestamp = p.readLong();
        value = p.readString();
        type = p.readInt();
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

    public long getTimestamp() {
        return timestamp;
    }

    public String getValue() {
        return value;
    }


    public int getType() {
        return type;
    }

    public void setSummaryId(long summaryId) {
        this.summaryId = summaryId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(int type) {
        this.type = type;
    }
}
