/*
 * Holds a span made of start and end times, an int type and a data value, and can be sent through
 * an Android Parcel. writeToParcel and the private Parcel constructor share one field order: a
 * presence byte and optional id, then endTime, type, startTime and data.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class SleepSpan  implements Parcelable {

    private Long id;
    /** Not-null value. */
    private long endTime;
    /** Not-null value. */
    private int type;
    /** Not-null value. */
    private long startTime;
    /** Not-null value. */
    private long data;

    public SleepSpan() {
    }

        @Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
	
			// A 0x00 byte means there is no id, and 0x01 is followed by the value.
			if (id == null) {
			    out.writeByte((byte) 0x00);
			} else {
			    out.writeByte((byte) 0x01);
				out.writeLong(id);
			}
            out.writeLong(endTime);
            out.writeInt(type);
            out.writeLong(startTime);
            out.writeLong(data);
        }

		@SuppressWarnings("unchecked")
	    private SleepSpan(Parcel in) {
	
			// Any non-zero byte means an id follows; the empty branch leaves id null.
			if (in.readByte() == 0x00) {
			} else {
				this.id = in.readLong();
			}
            this.endTime = in.readLong();
            this.type = in.readInt();
            this.startTime = in.readLong();
            this.data = in.readLong();
        }

    /** Constructor for convenience. */
    public SleepSpan(Long id, long endTime, int type, long startTime, long data) {
        this.id = id;
        this.endTime = endTime;
        this.type = type;
        this.startTime = startTime;
        this.data = data;
    }

    @Override
    public String toString() {
        // The long difference is cast to int before dividing, and integer division drops the
        // remainder. For example, start 1000 and end 91500 give 90500, so secs is 90.
        int secs = (int)(getEndTime() - getStartTime())/1000;
    	// Prints the type code followed by the whole seconds, for example "2 secs:90".
    	String s = Integer.toString(getType()) + " secs:" + secs;
        return s;
    }
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public long getEndTime() {
        return endTime;
    }

    /** Not-null value. */
    public int getType() {
        return type;
    }

    /** Not-null value. */
    public long getStartTime() {
        return startTime;
    }

    /** Not-null value. */
    public long getData() {
        return data;
    }


    /**
     * Android rebuilds instances through this creator, which calls the private Parcel constructor.
     */
    @SuppressWarnings("rawtypes")
    
	public static final Parcelable.Creator<SleepSpan> CREATOR = new Creator<SleepSpan>() {

        @Override
        public SleepSpan createFromParcel(Parcel in) {
            return new SleepSpan(in);
        }

        @Override
        public SleepSpan[] newArray(int size) {
            return new SleepSpan[size];
        }
       
    };

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setData(long data) {
        this.data = data;
    }
}
