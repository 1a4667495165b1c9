/*
 * Holds the current sleep recording and its alarm as a row that FSPDatabase saves and loads, and
 * moves that alarm through its states. Each static transition method reads the row with
 * getCurrent, changes the alarm state only when the present state allows it, and saves the row
 * back. These static methods lock the class, while the synchronized instance accessors lock the
 * object. The status text and the int alarmStatus are stored raw and turned into RecordingState
 * and AlarmState on access, the latter by enum ordinal. As a Parcelable, the class writes its
 * fields in a fixed order that the private Parcel constructor reads back.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.smartbed.flan.FSPDatabase;

/**
 * Entity mapped to table "CURRENT_RECORDING".
 */
public class CurrentRecording implements Parcelable {

    private static final String TAG = "CurrentRecording";

    /**
     * Constants are matched by exact name, so stored status strings must use this spelling and
     * case. UNKNOWN stands for empty or unrecognised text.
     */
    public static enum RecordingState {
        UNKNOWN,
        Active,
        AutoPending,
        Disabled,
        Deleted,
        Pending,
        Processing,
        Recovering;

        /**
         * valueOf throws both for a name that is not a constant and for null; in either case the
         * stack trace is printed and UNKNOWN is returned, so "active" in lower case gives UNKNOWN.
         */
        public static RecordingState fromName(String name) {
            try {
                return RecordingState.valueOf(name);
            } catch (Exception e) {
                e.printStackTrace();
                return UNKNOWN;
            }
        }

    }

    /**
     * Each state carries a code, but alarmStatus stores the ordinal, as written by setAlarmState
     * and the start methods. NONE_SET is stored as 0, PENDING 1, FIRING 2, SNOOZING 3, FINISHED 4
     * and CANCELED 5, so reordering the constants changes the meaning of rows already stored.
     */
    public static enum AlarmState {
        NONE_SET(-1),
        PENDING(0),
        FIRING(1),
        SNOOZING(2),
        FINISHED(3),
        CANCELED(-2);

        public final int code;

        AlarmState(int code) {
            this.code = code;
        }

        /**
         * Looks up by code rather than ordinal and falls back to NONE_SET. A stored alarmStatus of
         * 3 read here gives FINISHED, while getAlarmState reads the same 3 as SNOOZING.
         */
        public static AlarmState fromCode(int code) {
            for (AlarmState as : values()) {
                if (as.code == code) {
                    return as;
                }
            }
            return NONE_SET;
        }

        /**
         * Indexes into values(). A null ordinal, or one outside 0 to 5 such as 7, throws inside
         * the try and gives NONE_SET.
         */
        public static AlarmState fromOrdinal(Integer ordinal){
            try {
                return values()[ordinal];
            } catch (Exception e) {
                return NONE_SET;
            }

        }
    }

    private Long id;
    /**
     * Link to the SleepRecording that getSleepRecording loads; it may be null, and toString
     * reports whether it is set.
     */
    private Long sleepRecordingId;
    /**
     * Not-null value.
     */
    private String status;
    private long startSecs;
    /**
     * Holds an AlarmState ordinal, not its code.
     */
    private int alarmStatus;
    private Long alarmTimeSecs;
    private Integer alarmWindowMinutes;
    /**
     * Set by snooze to the Unix time in seconds at which snoozing ends.
     */
    private Long snoozeEndTimeSecs;
    /**
     * Set by fireAlarm to the Unix time in seconds when the alarm fired; cancelPendingAlarm treats
     * any positive value as an alarm that has already gone off.
     */
    private Long firedAlarmTimeSecs;
    private Long timeOnBedGmtSecs;

    public CurrentRecording() {
    }

    /**
     * Takes every column in table order; CurrentRecordingDao.readEntity builds entities through
     * it.
     */
    public CurrentRecording(Long id, Long sleepRecordingId, String status, long startSecs, int alarmStatus, Long alarmTimeSecs, Integer alarmWindowMinutes, Long snoozeEndTimeSecs, Long firedAlarmTimeSecs, Long timeOnBedGmtSecs) {
        this.id = id;
        this.sleepRecordingId = sleepRecordingId;
        this.status = status;
        this.startSecs = startSecs;
        this.alarmStatus = alarmStatus;
        this.alarmTimeSecs = alarmTimeSecs;
        this.alarmWindowMinutes = alarmWindowMinutes;
        this.snoozeEndTimeSecs = snoozeEndTimeSecs;
        this.firedAlarmTimeSecs = firedAlarmTimeSecs;
        this.timeOnBedGmtSecs = timeOnBedGmtSecs;
    }

    /**
     * Null or empty status is mapped to UNKNOWN here, so fromName is never asked to parse it and
     * prints no stack trace for it.
     */
    public synchronized RecordingState getRecordingState() {
        if (this.status == null || this.status.isEmpty()) {
            return RecordingState.UNKNOWN;
        }
        return RecordingState.fromName(this.status);
    }

    /**
     * Stores the constant's name, which fromName parses back; a null state throws
     * NullPointerException.
     */
    public synchronized void setRecordingState(RecordingState state) {
        this.setStatus(state.name());
    }

    /**
     * Decodes alarmStatus as an ordinal, so out-of-range values come back as NONE_SET.
     */
    public synchronized AlarmState getAlarmState() {
        return AlarmState.fromOrdinal(this.alarmStatus);
    }

    public synchronized void setAlarmState(AlarmState state) {
        this.alarmStatus = state.ordinal();
    }

    /**
     * Builds a fresh row with no id, no alarm (NONE_SET, stored as 0) and status Pending, then
     * hands it to FSPDatabase. Alarm, snooze and fired times stay null.
     */
    public static synchronized void startRecording(long startSecs, long sleepRecordingId) {
        CurrentRecording current = new CurrentRecording();
        current.startSecs = startSecs;
        current.alarmStatus = AlarmState.NONE_SET.ordinal();
        current.status = RecordingState.Pending.toString();
        current.sleepRecordingId = sleepRecordingId;
        FSPDatabase.getInstance().saveCurrentRecording(current);
    }

    /**
     * Same as startRecording, but it sets an alarm time and state PENDING (stored as 1), one of
     * the two states fireAlarm accepts.
     */
    public static synchronized void startRecordingWithAlarm(long startSecs, long alarmTimeSecs, long sleepRecordingId) {
        CurrentRecording current = new CurrentRecording();
        current.startSecs = startSecs;
        current.alarmTimeSecs = alarmTimeSecs;
        current.alarmStatus = AlarmState.PENDING.ordinal();
        current.status = RecordingState.Pending.toString();
        current.sleepRecordingId = sleepRecordingId;
        FSPDatabase.getInstance().saveCurrentRecording(current);
    }

    /**
     * Allowed only from PENDING or SNOOZING. It sets FIRING, stamps the fired time with the
     * current time in whole seconds (5000123 ms becomes 5000) and saves. With no current row, or
     * any other state, it returns false and saves nothing.
     */
    public static synchronized boolean fireAlarm() {
        CurrentRecording current = getCurrent();
        if (current == null) {
            return false;
        }
        switch (current.getAlarmState()) {
            case PENDING:
            case SNOOZING:
                current.setAlarmState(AlarmState.FIRING);
                current.setFiredAlarmTimeSecs(System.currentTimeMillis() / 1000L);
                FSPDatabase.getInstance().saveCurrentRecording(current);
                return true;
            default:
                return false;
        }
    }

    /**
     * Allowed from FIRING or an ongoing SNOOZING. The end time counts from now, not from the
     * previous snooze end: snoozing 300 s at time 1000 and again at 1100 ends at 1400, not 1600.
     */
    public static synchronized boolean snooze(long snoozeDurationSecs) {
        CurrentRecording current = getCurrent();
        if (current == null) {
            return false;
        }
        switch (current.getAlarmState()) {
            case FIRING:
            case SNOOZING:
                current.setAlarmState(AlarmState.SNOOZING);
                current.setSnoozeEndTimeSecs(System.currentTimeMillis() / 1000L + snoozeDurationSecs);
                FSPDatabase.getInstance().saveCurrentRecording(current);
                return true;
            default:
                return false;
        }
    }

    /**
     * The fired time is checked before the state. If the alarm has ever fired (time above 0), the
     * method returns true and leaves the row untouched. Otherwise a PENDING or SNOOZING alarm is
     * reset to NONE_SET and saved; any other state, or no current row, returns false.
     */
    public static synchronized boolean cancelPendingAlarm() {
        CurrentRecording current = getCurrent();
        if (current == null) {
            return false;
        }
        Long firedTime = current.getFiredAlarmTimeSecs();
        if (firedTime != null && firedTime > 0L) {
            return true;
        }
        switch (current.getAlarmState()) {
            case PENDING:
            case SNOOZING:
                current.setAlarmState(AlarmState.NONE_SET);
                FSPDatabase.getInstance().saveCurrentRecording(current);
                return true;
            default:
                return false;
        }
    }

    /**
     * An alarm that never fired (PENDING) becomes CANCELED, and a FIRING or SNOOZING one becomes
     * FINISHED; then the row is saved and the method returns true. NONE_SET, FINISHED, CANCELED or
     * a missing row return false with nothing saved. The recording status itself is not touched.
     */
    public static synchronized boolean finishRecording() {
        CurrentRecording current = getCurrent();
        if (current == null) {
            return false;
        }
        switch (current.getAlarmState()) {
            case NONE_SET:
            case FINISHED:
            case CANCELED:
                return false;
            default:
                if (current.getAlarmState() == AlarmState.PENDING) {
                    current.setAlarmState(AlarmState.CANCELED);
                } else {
                    current.setAlarmState(AlarmState.FINISHED);
                }
                FSPDatabase.getInstance().saveCurrentRecording(current);
                return true;
        }
    }

    /**
     * Returns whatever FSPDatabase holds as the current recording; null means there is none, and
     * each static transition checks for that first.
     */
    public static synchronized CurrentRecording getCurrent() {
        return FSPDatabase.getInstance().getCurrentRecording();
    }

    /**
     * Returns null without touching the database when no sleep recording id is linked.
     */
    public synchronized SleepRecording getSleepRecording(){
        if (sleepRecordingId == null) {
            return null;
        }
        return FSPDatabase.getInstance().getSleepRecording(sleepRecordingId);
    }

    /**
     * Builds multi-line debug text; null times print as "null", and the limbo line is true
     * whenever a sleep recording id is set.
     */
    public String toString() {
        final String startTime = String.valueOf(startSecs);
        final String alarmState = getAlarmState().toString();
        final Long alarmTime = alarmTimeSecs;
        final Long firedAlarmTime = firedAlarmTimeSecs;
        final Integer alarmWindowMinutes = this.alarmWindowMinutes;
        final Long snoozeEndTime = snoozeEndTimeSecs;
        final boolean exitLimbo = sleepRecordingId!= null;
        return "recording start: " + startTime
                + "\nalarm status: " + alarmState
                + "\nalarm time: " + alarmTime
                + "\nalarm fired time: " + firedAlarmTime
                + "\nalarm window: " + alarmWindowMinutes
                + "\nsnooze end: " + snoozeEndTime
                + "\nlimbo state: " + exitLimbo;
    }

    public Long getId() {
        return id;
    }

    public void setStartSecs(long startSecs) {
        this.startSecs = startSecs;
    }

    public void setAlarmWindowMinutes(Integer alarmWindowMinutes) {
        this.alarmWindowMinutes = alarmWindowMinutes;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getSleepRecordingId() {
        return sleepRecordingId;
    }

    public void setSleepRecordingId(Long sleepRecordingId) {
        this.sleepRecordingId = sleepRecordingId;
    }

    /**
     * Not-null value.
     */
    public String getStatus() {
        return status;
    }

    public void setAlarmTimeSecs(Long alarmTimeSecs) {
        this.alarmTimeSecs = alarmTimeSecs;
    }

    public long getStartSecs() {
        return startSecs;
    }

    public void setSnoozeEndTimeSecs(Long snoozeEndTimeSecs) {
        this.snoozeEndTimeSecs = snoozeEndTimeSecs;
    }

    /**
     * 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each nullable field is written as a presence byte (0 for absent, 1 for present), followed by
     * its value only when present; status, startSecs and alarmStatus are written directly. The
     * order must match the Parcel constructor exactly, since a parcel has no field names. A null
     * alarmTimeSecs, for example, writes only the byte 0, and the reader goes straight on to
     * alarmWindowMinutes.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(id.longValue());
        }

        if (sleepRecordingId == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(sleepRecordingId.longValue());
        }

        parcel.writeString(status);
        parcel.writeLong(startSecs);
        parcel.writeInt(alarmStatus);

        if (alarmTimeSecs == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(alarmTimeSecs.longValue());
        }

        if (alarmWindowMinutes == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(alarmWindowMinutes.intValue());
        }

        if (snoozeEndTimeSecs == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(snoozeEndTimeSecs.longValue());
        }

        if (firedAlarmTimeSecs == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(firedAlarmTimeSecs.longValue());
        }

        if (timeOnBedGmtSecs == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(timeOnBedGmtSecs.longValue());
        }
    }

    /**
     * Raw ordinal, which the DAO binds to ALARM_STATUS.
     */
    public int getAlarmStatus() {
        return alarmStatus;
    }

    public void setFiredAlarmTimeSecs(Long firedAlarmTimeSecs) {
        this.firedAlarmTimeSecs = firedAlarmTimeSecs;
    }

    public Long getAlarmTimeSecs() {
        return alarmTimeSecs;
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<CurrentRecording> CREATOR = new Parcelable.Creator<CurrentRecording>() {
        @Override
        public CurrentRecording createFromParcel(Parcel parcel) {
            return new CurrentRecording(parcel);
        }

        @Override
        public CurrentRecording[] newArray(int i) {
            return new CurrentRecording[i];
        }
    };

    /**
     * Reads fields in writeToParcel's order; a zero presence byte leaves the field null.
     */
    private CurrentRecording(Parcel parcel) {
        if (parcel.readByte() != (byte) 0) {
            this.id = parcel.readLong();
        }

        if (parcel.readByte() != (byte) 0) {
            this.sleepRecordingId = parcel.readLong();
        }

        this.status = parcel.readString();
        this.startSecs = parcel.readLong();
        this.alarmStatus = parcel.readInt();

        if (parcel.readByte() != (byte) 0) {
            this.alarmTimeSecs = parcel.readLong();
        }

        if (parcel.readByte() != (byte) 0) {
            this.alarmWindowMinutes = parcel.readInt();
        }

        if (parcel.readByte() != (byte) 0) {
            this.snoozeEndTimeSecs = parcel.readLong();
        }

        if (parcel.readByte() != (byte) 0) {
            this.firedAlarmTimeSecs = parcel.readLong();
        }

        if (parcel.readByte() != (byte) 0) {
            this.timeOnBedGmtSecs = parcel.readLong();
        }
    }

    public Integer getAlarmWindowMinutes() {
        return alarmWindowMinutes;
    }

    public Long getSnoozeEndTimeSecs() {
        return snoozeEndTimeSecs;
    }

    /** The time the alarm rings next, in seconds: the later of the alarm time and the snooze end, or null when neither is set. */
    public Long getMaxAlarmTime() {
        if (snoozeEndTimeSecs == null) {
            return alarmTimeSecs;
        }
        if (alarmTimeSecs == null) {
            return snoozeEndTimeSecs;
        }
        // With an alarm at 1000 and a snooze end at 1300, this returns 1300.
        return Math.max(alarmTimeSecs, snoozeEndTimeSecs);
    }

    public Long getFiredAlarmTimeSecs() {
        return firedAlarmTimeSecs;
    }

    public Long getTimeOnBedGmtSecs() {
        return timeOnBedGmtSecs;
    }

    /**
     * Takes the raw ordinal with no range check; an out-of-range value later reads as NONE_SET.
     */
    public void setAlarmStatus(int alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public void setTimeOnBedGmtSecs(Long timeOnBedGmtSecs) {
        this.timeOnBedGmtSecs = timeOnBedGmtSecs;
    }
}
