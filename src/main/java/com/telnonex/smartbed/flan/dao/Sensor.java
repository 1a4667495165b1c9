/*
 * Holds one sensor record (key, sensor id, position, status, user id, display name and station)
 * plus an entireBed flag, and can be sent through a Parcel. Position and status are stored as raw
 * integers. The nested fromIndex methods turn them into enums on demand and map any index they
 * cannot use to a fallback value.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class Sensor implements Parcelable {

	public enum SensorStatus {
		ACTIVE, DISCONNECTED, NOT_AVAILABLE, POWER_FAULT, WRONG_PORT, UNKNOWN;
		/**
		 * values()[status] throws for a null or out-of-range index, and the catch turns that into
		 * UNKNOWN. For example, 1 gives DISCONNECTED, while 6 or -1 gives UNKNOWN.
		 */
		public static SensorStatus fromIndex(Integer status) {
			try {
				return values()[status];
			} catch (final Exception e) {
				return UNKNOWN;
			}
		}
	}

	public enum SensorLocation {
		LOC_LEFT, LOC_RIGHT, ENTIRE_BED, OTHER;
		/**
		 * Same scheme as SensorStatus: 2 gives ENTIRE_BED, and null or any index outside 0 to 3
		 * gives OTHER.
		 */
		public static SensorLocation fromIndex(Integer pos) {
			try {
				return values()[pos];
			} catch (final Exception e) {
				return OTHER;
			}
		}
	}

    private Long id;
	private Long sensorId;
	private Integer position;
	private Integer status;
	private Long userId;
	private String displayName;
	/**
	 * station is a primitive with no null state, unlike the boxed fields, and the SENSOR table
	 * declares it NOT NULL.
	 */
	private long station;
	private boolean entireBed;

	public Sensor() {
	}

	public Sensor(final Long id, final Long sensorId, final Integer position, final Integer status,
			final Long userId, final String displayName, final long station) {
		this.id = id;
		this.sensorId = sensorId;
		this.position = position;
		this.status = status;
		this.userId = userId;
		this.displayName = displayName;
		this.station = station;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		if (id == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(id);
		}
		if (sensorId == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(sensorId);
		}
		if (position == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(position);
		}
		if (status == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(status);
		}
		if (userId == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(userId);
		}
		dest.writeString(displayName);
		dest.writeLong(station);

	}

	public static final Creator<Sensor> CREATOR = new Creator<Sensor>() {
		@Override
		public Sensor createFromParcel(final Parcel source) {
			return new Sensor(source);
		}

		@Override
		public Sensor[] newArray(final int size) {
			return new Sensor[size];
		}
	};

	private Sensor(final Parcel p) {
		if (p.readByte() != 0) {
			id = p.readLong();
		}
		if (p.readByte() != 0) {
			sensorId = p.readLong();
		}
		if (p.readByte() != 0) {
			position = p.readInt();
		}
		if (p.readByte() != 0) {
			status = p.readInt();
		}
		if (p.readByte() != 0) {
			userId = p.readLong();
		}
		displayName = p.readString();
		station = p.readLong();
	}

	@Override
	public String toString() {
		return "Sensor{" +
                 "id=" + id +
                 ", sensorId=" + sensorId +
                 ", position=" + position +
                 ", status=" + status +
                 ", userId=" + userId +
                 ", displayName='" + displayName + '\'' +
                 ", station=" + station +
                 ", isEntireBed=" + entireBed +
                '}';
	}

    /**
     * Never returns null: a missing or unknown status becomes UNKNOWN.
     */
    public SensorStatus getStatusEnum() {
		return SensorStatus.fromIndex(getStatus());
	}

    public SensorLocation getPositionEnum() {
		return SensorLocation.fromIndex(getPosition());
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSensorId() {
		return sensorId;
	}

	public void setSensorId(Long sensorId) {
		this.sensorId = sensorId;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getStation() {
		return station;
	}

	public void setStation(long station) {
		this.station = station;
	}

	public boolean isEntireBed() {
		return entireBed;
	}

	/**
	 * The flag changes only while position is 0. For any other position the call is ignored.
	 */
	public void setEntireBed(final boolean entire) {
		if (position == 0) {
			entireBed = entire;
		}
	}

	/**
	 * Exchanges only userId and displayName with other, in both directions. Ids, sensor ids,
	 * positions, status and station stay with their own objects.
	 */
	public void swapUserAndName(Sensor other){
        Long uId = this.userId;
        String dN = this.displayName;
        this.userId = other.userId;
        this.displayName = other.displayName;
        other.userId = uId;
        other.displayName = dN;
    }
}
