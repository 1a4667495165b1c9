/*
 * Holds one row of the SleepSlot2 table, made of start and end times, hr, rr and a data value that
 * SleepSlotDao's lookup filters on, and can travel through an Android Parcel. writeToParcel and
 * the private Parcel constructor must handle the fields in one shared order: a presence byte and
 * optional id, then endTimeGmtMS, hr, rr, startTimeGmtMS and data. End comes before start in this
 * order, matching the table's column order.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "SleepSlot2".
 */
public class SleepSlot implements Parcelable  {

    private Long id;
    /** Not-null value. */
    private long endTimeGmtMS;
    /** Not-null value. */
    private double hr;
    /** Not-null value. */
    private double rr;
    /** Not-null value. */
    private long startTimeGmtMS;
    /** Not-null value. */
    private long data;

    /**
     * Leaves id null and every primitive field at 0.
     */
    public SleepSlot() {
    }

        @Override
		public int describeContents() {
			// No file descriptors are written, so no content flags are reported.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
	
			// A 0x00 byte marks a null id, and 0x01 is followed by the value.
			if (id == null) {
			    out.writeByte((byte) 0x00);
			} else {
			    out.writeByte((byte) 0x01);
				out.writeLong(id);
			}
            out.writeLong(endTimeGmtMS);
            out.writeDouble(hr);
            out.writeDouble(rr);
            out.writeLong(startTimeGmtMS);
            out.writeLong(data);
        }

		@SuppressWarnings("unchecked")
	    private SleepSlot(Parcel in) {
	
			// Any non-zero byte counts as present. The empty branch leaves id null, and the byte
			// is read either way so the later fields stay aligned.
			if (in.readByte() == 0x00) {
			} else {
				this.id = in.readLong();
			}
            this.endTimeGmtMS = in.readLong();
            this.hr = in.readDouble();
            this.rr = in.readDouble();
            this.startTimeGmtMS = in.readLong();
            this.data = in.readLong();
        }

    /** Constructor for convenience. */
    public SleepSlot(Long id, long endTimeGmtMS, double hr, double rr, long startTimeGmtMS, long data) {
        this.id = id;
        this.endTimeGmtMS = endTimeGmtMS;
        this.hr = hr;
        this.rr = rr;
        this.startTimeGmtMS = startTimeGmtMS;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public long getEndTimeGmtMS() {
        return endTimeGmtMS;
    }

    /** Not-null value. */
    public double getHr() {
        return hr;
    }

    /** Not-null value. */
    public double getRr() {
        return rr;
    }

    /** Not-null value. */
    public long getStartTimeGmtMS() {
        return startTimeGmtMS;
    }

    /** Not-null value. */
    public long getData() {
        return data;
    }


    /**
     * Android rebuilds instances through this creator, which calls the private Parcel constructor.
     */
    @SuppressWarnings("rawtypes")
    
	public static final Parcelable.Creator<SleepSlot> CREATOR = new Creator<SleepSlot>() {

        @Override
        public SleepSlot createFromParcel(Parcel in) {
            return new SleepSlot(in);
        }

        @Override
        public SleepSlot[] newArray(int size) {
            return new SleepSlot[size];
        }
       
    };

    public void setEndTimeGmtMS(long endTimeGmtMS) {
        this.endTimeGmtMS = endTimeGmtMS;
    }

    public void setHr(double hr) {
        this.hr = hr;
    }

    public void setRr(double rr) {
        this.rr = rr;
    }

    public void setStartTimeGmtMS(long startTimeGmtMS) {
        this.startTimeGmtMS = startTimeGmtMS;
    }

    public void setData(long data) {
        this.data = data;
    }
}
