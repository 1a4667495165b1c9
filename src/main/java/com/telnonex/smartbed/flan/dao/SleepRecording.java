/*
 * Holds one row of the SLEEP_RECORDING table and can be passed through an Android Parcel.
 * writeToParcel and the private Parcel constructor must write and read the same fields in the same
 * order. The two nullable Long fields, id and sleeptrackerProcessorID, are each preceded by a
 * presence byte. equals compares every field except id and sleeptrackerProcessorID, and hashCode
 * sums a subset of those same compared fields, so two recordings that are equal always hash alike.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "SLEEP_RECORDING".
 */

public class SleepRecording implements Parcelable {

	private Long id;
	/** Not-null value. */
	private long source;
	/** Not-null value. */
	private long deviceId;
	/** Not-null value. */
	private int recordingReason;
	/** Not-null value. */
	private int startSecs;
	/** Not-null value. */
	private int stopSecs;
	/** Not-null value. */
	private String status;
	private Long sleeptrackerProcessorID;
	/** Not-null value. */
	private long data;

	public SleepRecording() {}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// A 0x00 byte marks a null id and 0x01 is followed by the value; the reading constructor
		// treats any non-zero byte as present.
		if (id == null) {
			out.writeByte( (byte) 0x00);
		}
		else {
			out.writeByte( (byte) 0x01);
			out.writeLong( id);
		}
		out.writeLong( source);
		out.writeLong( deviceId);
		out.writeInt( recordingReason);
		out.writeInt( startSecs);
		out.writeInt( stopSecs);
		// Parcel.writeString accepts null, and readString returns it as null on the receiving
		// side.
		out.writeString( status);

		if (sleeptrackerProcessorID == null) {
			out.writeByte( (byte) 0x00);
		}
		else {
			out.writeByte( (byte) 0x01);
			out.writeLong( sleeptrackerProcessorID);
		}
		out.writeLong( data);
	}

	@SuppressWarnings("unchecked")
	private SleepRecording(Parcel in) {

		// The empty branch leaves id null, but the byte is still consumed so every later read
		// stays aligned with what was written.
		if (in.readByte() == 0) {
		}
		else {
			this.id = in.readLong();
		}
		this.source = in.readLong();
		this.deviceId = in.readLong();
		this.recordingReason = in.readInt();
		this.startSecs = in.readInt();
		this.stopSecs = in.readInt();
		this.status = in.readString();

		// Uses the same presence-byte scheme as id, for the nullable processor id.
		if (in.readByte() == 0) {
		}
		else {
			this.sleeptrackerProcessorID = in.readLong();
		}
		this.data = in.readLong();
	}

	public SleepRecording(Long id, long source, long deviceId, int recordingReason, int startSecs, int stopSecs, String status, Long sleeptrackerProcessorID, long data) {
		this.id = id;
		this.source = source;
		this.deviceId = deviceId;
		this.recordingReason = recordingReason;
		this.startSecs = startSecs;
		this.stopSecs = stopSecs;
		this.status = status;
		this.sleeptrackerProcessorID = sleeptrackerProcessorID;
		this.data = data;
	}

	@Override
	public String toString() {
		Long id = this.id;
		long source = this.source;
		long deviceId = this.deviceId;
		int reason = this.recordingReason;
		int start = this.startSecs;
		int stop = this.stopSecs;
		String status = this.status;
		long data = this.data;
		// Leaves out sleeptrackerProcessorID and prints the data field under the label "sleep
		// summary id".
		String s = "SleepRecording id: " + id + " source: " + source + " deviceId: " + deviceId + " reason: " + reason + " start: " + start + " stop: " + stop + " status: " + status + " sleep summary id: " + data;
		return s;
	}

	public SleepData.ReasonType getReasonType() {
		// Boxes the stored int code and hands it to SleepData.recordingTypeOf, which does the
		// mapping.
		return SleepData.recordingTypeOf(Integer.valueOf(recordingReason));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof SleepRecording) {
			SleepRecording other = (SleepRecording) obj;
			// Because id and sleeptrackerProcessorID are not compared, a saved row and an unsaved
			// copy with the same values count as equal; status is compared with null handled on
			// either side.
			return other.getSource() == this.source && other.getDeviceId() == this.deviceId && other.getRecordingReason() == this.recordingReason && other.getStartSecs() == this.startSecs && other.getStopSecs() == this.stopSecs && (other.getStatus() == null ? this.status == null : other.getStatus().equals(this.status)) && other.getData() == this.data;
		}
		else {
			return false;
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/** Not-null value. */
	public long getSource() {
		return source;
	}

	/** Not-null value. */
	public long getDeviceId() {
		return deviceId;
	}

	/** Not-null value. */
	public int getRecordingReason() {
		return recordingReason;
	}

	/** Not-null value. */
	public int getStartSecs() {
		return startSecs;
	}

	/** Not-null value. */
	public int getStopSecs() {
		return stopSecs;
	}

	/** Not-null value. */
	public String getStatus() {
		return status;
	}

	public Long getSleeptrackerProcessorID() {
		return sleeptrackerProcessorID;
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits of the long sum. For example, source 1, deviceId 2,
		// reason 3, start 100, stop 200 and data 4 give 310.
		return (int) (this.source + this.deviceId + this.recordingReason + this.startSecs + this.stopSecs + this.data);
	}

	/** Not-null value. */
	public long getData() {
		return data;
	}

	/**
	 * Android rebuilds instances through this creator, which calls the private Parcel constructor.
	 */
	@SuppressWarnings("rawtypes")

	public static final Parcelable.Creator<SleepRecording> CREATOR = new Creator<SleepRecording>() {

		@Override
		public SleepRecording createFromParcel(Parcel in) {
			return new SleepRecording(in);
		}

		@Override
		public SleepRecording[] newArray(int size) {
			return new SleepRecording[size];
		}
	};

	public void setSource(long source) {
		this.source = source;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public void setRecordingReason(int recordingReason) {
		this.recordingReason = recordingReason;
	}

	public void setStartSecs(int startSecs) {
		this.startSecs = startSecs;
	}

	public void setStopSecs(int stopSecs) {
		this.stopSecs = stopSecs;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSleeptrackerProcessorID(Long sleeptrackerProcessorID) {
		this.sleeptrackerProcessorID = sleeptrackerProcessorID;
	}

	public void setData(long data) {
		this.data = data;
	}
}
