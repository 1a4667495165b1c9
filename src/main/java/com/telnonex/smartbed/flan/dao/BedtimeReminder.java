/*
 * Holds one bedtime reminder and moves it between three forms: an Android Parcel, a JsonDict, and
 * the fields that BedtimeReminderDao reads and writes. The JsonDict keys match the property names
 * declared in that DAO. rowId is the local database key and is separate from reminderId, which
 * toDict uses to choose between a new and an updated reminder.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.reminder.ChangeType;
import com.telnonex.support.JsonDict;

public class BedtimeReminder  implements Parcelable , JsonDict.DictConvertible {

	/**
	 * Nullable database row key. It stays null until the DAO stores the row id returned by an
	 * insert.
	 */
	private Long rowId;

	private long reminderId;
	private String label;
	private int timeMinPastMidnight;
	private int minutesBefore;
	private int repeatDays;
	private boolean enabled;
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A presence byte (0 for null, 1 otherwise) comes before the long. The Parcel constructor
		// reads the fields back in this same order, so the two must change together.
		if (rowId == null) {
			dest.writeByte( (byte)0 );
		} else {
			dest.writeByte( (byte)1 );
			dest.writeLong( rowId );
		}
		dest.writeLong( reminderId);
		dest.writeString( label);
		dest.writeInt( timeMinPastMidnight);
		dest.writeInt( minutesBefore);
		dest.writeInt( repeatDays);
		// The boolean is written as a byte, 1 or 0. The reader treats any nonzero byte as true.
		dest.writeByte( (byte)(enabled ? 1 : 0) );
	}
	
	private BedtimeReminder(Parcel in) {
		if (in.readByte() == 0) {
			rowId = null;
		} else {
			rowId = in.readLong();
		}

		reminderId = in.readLong();			
		label = in.readString();
		timeMinPastMidnight  = in.readInt();
		minutesBefore  = in.readInt();
		repeatDays  = in.readInt();
		enabled  = in.readByte() != 0;
	}

	/**
	 * createFromParcel and newArray, the methods Android calls, just delegate to readParcel and
	 * newArrayOf.
	 */
	public static final Parcelable.Creator<BedtimeReminder> CREATOR = new Parcelable.Creator<BedtimeReminder>() {
		public BedtimeReminder readParcel(Parcel in) {
			return new BedtimeReminder(in);
		}

		public BedtimeReminder[] newArrayOf(int size) {
			return new BedtimeReminder[size];
		}

		@Override
		public BedtimeReminder createFromParcel(Parcel in) {
			return readParcel(in);
		}

		@Override
		public BedtimeReminder[] newArray(int size) {
			return newArrayOf(size);
		}
	};

	public BedtimeReminder() {
	}
	
	public BedtimeReminder(Long rowId, long reminderId, String label, int timeMinPastMidnight, int minutesBefore, int repeatDays, boolean enabled) {
		this.rowId = rowId;
		this.reminderId = reminderId;
		this.label = label;
		this.timeMinPastMidnight = timeMinPastMidnight;
		this.minutesBefore = minutesBefore;
		this.repeatDays = repeatDays;
		this.enabled = enabled;
	}

	/**
	 * rowId stays null here. A missing bedtimeReminderID gives -1, which toDict later reports as a
	 * new reminder. A missing label becomes an empty string, the other numbers default to 0, and
	 * enabled defaults to false.
	 */
	public BedtimeReminder(JsonDict reminderDict) {

		reminderId = reminderDict.getInt("bedtimeReminderID",-1);
		label = reminderDict.getString("bedtimeReminderLabel", "");
		timeMinPastMidnight = reminderDict.getInt("bedtimeReminderTimeMinPastMidnight", 0);
		minutesBefore = reminderDict.getInt("bedtimeReminderMinutesBefore", 0);
		repeatDays = reminderDict.getInt("repeatDays", 0);
		enabled = reminderDict.getBoolean("enabled", false);
	}

	@Override
	public JsonDict toDict() {
		// Any reminderId above 0 marks an update, while 0 or -1 gives NEW. For example, a reminder
		// from createPrimary has -1 and is sent as NEW. The ordinal of the chosen ChangeType goes
		// into the action key.
		ChangeType ct =
		   (reminderId > 0) ? ChangeType.UPDATE : ChangeType.NEW;
		return new JsonDict().
				put("bedtimeReminderID", reminderId).
				put("bedtimeReminderLabel", label).
				put("bedtimeReminderTimeMinPastMidnight", timeMinPastMidnight).
				put("bedtimeReminderMinutesBefore", minutesBefore).
				put("repeatDays", repeatDays).
				put("enabled", enabled).
				put("action", ct.ordinal());
	}

	public BedtimeReminder createPrimary(int bedtimeTimeMinPastMidnight) {

		// Builds a separate reminder and leaves this one untouched. The new reminder has no row
		// id, reminderId -1 (so toDict sends it as NEW), label Primary, 15 minutes before,
		// repeatDays 0x7F, and is enabled.
		return new com.telnonex.smartbed.flan.dao.BedtimeReminder(null, -1,"Primary", bedtimeTimeMinPastMidnight, 15, 0x7F, true);

	}
		
	@Override
	public boolean equals(Object obj) {
		
		if (obj == null) return false;
		if (!(obj instanceof BedtimeReminder)) return false;
		
		BedtimeReminder otherBedTimeReminder = (BedtimeReminder) obj;
		
		// rowId is left out of the comparison, so a stored copy and an unsaved one with the same
		// settings compare equal. Labels are compared in a null-safe way.
		if (this.reminderId == otherBedTimeReminder.reminderId &&
				(this.label == null ? otherBedTimeReminder.label == null : this.label.equals(otherBedTimeReminder.label)) && 
				this.timeMinPastMidnight == otherBedTimeReminder.timeMinPastMidnight && 
				this.minutesBefore == otherBedTimeReminder.minutesBefore && 
				this.repeatDays == otherBedTimeReminder.repeatDays && 
				this.enabled == otherBedTimeReminder.enabled)
			return true;
		return false;
	}
	

	public Long getRowId() {
		return rowId;
	}

	public void setTimeMinPastMidnight(int timeMinPastMidnight) {
		this.timeMinPastMidnight = timeMinPastMidnight;
	}

	public void setReminderId(long reminderId) {
		this.reminderId = reminderId;
	}

	public void setRowId(Long rowId) {
		this.rowId = rowId;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getReminderId() {
		return reminderId;
	}

	public void setMinutesBefore(int minutesBefore) {
		this.minutesBefore = minutesBefore;
	}

	public String getLabel() {
		return label;
	}

	public void setRepeatDays(int repeatDays) {
		this.repeatDays = repeatDays;
	}

	public int getTimeMinPastMidnight() {
		return timeMinPastMidnight;
	}

	public int getMinutesBefore() {
		return minutesBefore;
	}

	public int getRepeatDays() {
		return repeatDays;
	}

	public boolean getEnabled()
	{
		return enabled;
	}
}
