/*
 * Holds one alarm's settings, which are stored through AlarmDao, passed between Android components
 * as a Parcelable, and exchanged as JSON through JsonDict. The JSON form uses minutes and its own
 * key names: the JsonDict constructor multiplies by 60 and toJson divides by 60. The fields id,
 * alarmAlert, snoozeAlert, snoozeSecs and user have no JSON key, so they keep their Java defaults
 * when an Alarm is read from JSON. The parcel writer and the private Parcel constructor must
 * handle the fields in the same order.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.reminder.ChangeType;
import com.telnonex.support.JsonDict;

/**
 * Entity mapped to table ALARM.
 */
public class Alarm implements Parcelable, JsonDict.DictConvertible {

    /**
     * This is null until AlarmDao inserts the row and writes the generated rowid back here.
     */
    private Long id;
    private String alarmAlert;
    private boolean enabled;
    /**
     * Stored in seconds but sent as whole minutes, so any remainder below 60 is lost in toJson.
     */
    private int timeSinceMidnightSecs;
    private String snoozeAlert;
    private int snoozeSecs;
    private String tag;
    private int windowSecs;
    /**
     * Bit n stands for the day index n passed to setDaysMaskBit and isDaysMaskBitSet.
     */
    private int daysMask;
    /**
     * This is separate from id; toDict chooses UPDATE only when it is positive.
     */
    private Long alarmId;
    private Float volume;
    private String sound;
    private boolean alarmPhoneAudioEnabledFlag;
    private boolean alarmBedVibrationEnabledFlag;
    private long user;

    public Alarm() {
    }

    /**
     * AlarmDao.readEntity passes the arguments in table column order.
     */
    public Alarm(Long id, String alarmAlert, boolean enabled, int timeSinceMidnightSecs, String snoozeAlert, int snoozeSecs, String tag, int windowSecs, int daysMask, Long alarmId, Float volume, String sound, boolean alarmPhoneAudioEnabledFlag, boolean alarmBedVibrationEnabledFlag, long user) {
        this.id = id;
        this.alarmAlert = alarmAlert;
        this.enabled = enabled;
        this.timeSinceMidnightSecs = timeSinceMidnightSecs;
        this.snoozeAlert = snoozeAlert;
        this.snoozeSecs = snoozeSecs;
        this.tag = tag;
        this.windowSecs = windowSecs;
        this.daysMask = daysMask;
        this.alarmId = alarmId;
        this.volume = volume;
        this.sound = sound;
        this.alarmPhoneAudioEnabledFlag = alarmPhoneAudioEnabledFlag;
        this.alarmBedVibrationEnabledFlag = alarmBedVibrationEnabledFlag;
        this.user = user;
    }

    /**
     * Missing keys fall back to these defaults: alarmId -1 (which toDict later reports as NEW), an
     * empty label and sound, volume 0.5, phone audio on and bed vibration off. Minutes become
     * seconds, so 450 becomes 27000.
     */
    public Alarm(JsonDict in) {
        setAlarmId(in.getLong("alarmID", -1L));
        setTag(in.getString("alarmLabel", ""));
        setEnabled(in.getBoolean("enabled", false));
        setTimeSinceMidnightSecs(in.getInt("alarmTimeMinPastMidnight", 0) * 60);
        setWindowSecs(in.getInt("alarmWindowMin", 0) * 60);
        setDaysMask(in.getInt("repeatDays", 0));
        setVolume(in.getFloat("volume", 0.5f));
        setSound(in.getString("sound", ""));
        setAlarmBedVibrationEnabledFlag(in.getBoolean("alarmBedVibrationEnabledFlag", false));
        setAlarmPhoneAudioEnabledFlag(in.getBoolean("alarmPhoneAudioEnabledFlag", true));
    }

    @Override
    public JsonDict toDict() {
        ChangeType ct = ChangeType.NEW;
        // A null, zero or negative alarmId, including the -1 default from the JSON constructor,
        // gives NEW; an alarmId of 12 gives UPDATE.
        if (alarmId != null && alarmId > 0) {
            ct = ChangeType.UPDATE;
        }

        return toJson(ct);
    }
    /**
     * Integer division truncates, so 27059 seconds is sent as 450 minutes. "action" carries
     * ct.ordinal(), so reordering ChangeType's constants changes the number sent.
     */
    public JsonDict toJson(ChangeType ct) {
        return new JsonDict()
                .put("alarmID", getAlarmId())
                .put("alarmLabel", getTag())
                .put("enabled", isEnabled())
                .put("alarmTimeMinPastMidnight", getTimeSinceMidnightSecs() / 60)
                .put("alarmWindowMin", getWindowSecs() / 60)
                .put("repeatDays", getDaysMask())
                .put("volume", getVolume())
                .put("sound", getSound())
                .put("action", ct.ordinal())
                .put("alarmPhoneAudioEnabledFlag", isAlarmPhoneAudioEnabledFlag())
                .put("alarmBedVibrationEnabledFlag", isAlarmBedVibrationEnabledFlag());
    }

    public Long getId() {
        return id;
    }

    public void setTimeSinceMidnightSecs(int timeSinceMidnightSecs) {
        this.timeSinceMidnightSecs = timeSinceMidnightSecs;
    }

    public void setDaysMaskBit(int day, boolean enabled) {
        if (enabled)
        {
            // Day 3 sets bit 0x08, so a mask of 0x01 becomes 0x09. Java uses only the low five
            // bits of an int shift count, so day 32 acts as day 0.
            this.daysMask |= 0x01 << day;
        }
        else
        {
            // Clears only that day's bit; clearing day 3 on 0x09 leaves 0x01.
            this.daysMask &= ~(0x01 << day);
        }
    }

    public void setUser(long user) {
        this.user = user;
    }

    public void setVolume(Float volume) {
        this.volume = volume;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
    }

    public String getAlarmAlert() {
        return alarmAlert;
    }

    public void setWindowSecs(int windowSecs) {
        this.windowSecs = windowSecs;
    }

    public void setAlarmId(Long alarmId) {
        this.alarmId = alarmId;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setAlarmPhoneAudioEnabledFlag(boolean alarmPhoneAudioEnabledFlag) {
        this.alarmPhoneAudioEnabledFlag = alarmPhoneAudioEnabledFlag;
    }

    public void setAlarmBedVibrationEnabledFlag(boolean alarmBedVibrationEnabledFlag) {
        this.alarmBedVibrationEnabledFlag = alarmBedVibrationEnabledFlag;
    }

    public void setDaysMask(int daysMask) {
        this.daysMask = daysMask;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTimeSinceMidnightSecs() {
        return timeSinceMidnightSecs;
    }

    public boolean isDaysMaskBitSet(int day) {

        // This is the same bit test as setDaysMaskBit; day 3 on mask 0x09 returns true.
        return (this.daysMask & (0x01 << day)) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSnoozeAlert() {
        return snoozeAlert;
    }

    public int getSnoozeSecs() {
        return snoozeSecs;
    }

    public String getTag() {
        return tag;
    }

    public int getWindowSecs() {
        return windowSecs;
    }

    public int getDaysMask() {
        return daysMask;
    }

    public Long getAlarmId() {
        return alarmId;
    }

    public Float getVolume() {
        return volume;
    }

    public String getSound() {
        return sound;
    }

    public boolean isAlarmPhoneAudioEnabledFlag() {
        return alarmPhoneAudioEnabledFlag;
    }

    public boolean isAlarmBedVibrationEnabledFlag() {
        return alarmBedVibrationEnabledFlag;
    }

    public long getUser() {
        return user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable field is preceded by a presence byte: 0 for null, or 1 followed by the
        // value. Booleans are written as single bytes.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(alarmAlert);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(timeSinceMidnightSecs);
        dest.writeString(snoozeAlert);
        dest.writeInt(snoozeSecs);
        dest.writeString(tag);
        dest.writeInt(windowSecs);
        dest.writeInt(daysMask);
        if (alarmId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(alarmId);
        }
        if (volume == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(volume);
        }
        dest.writeString(sound);
        dest.writeByte((byte) (alarmPhoneAudioEnabledFlag ? 1 : 0));
        dest.writeByte((byte) (alarmBedVibrationEnabledFlag ? 1 : 0));
        dest.writeLong(user);
    }

    /**
     * Android looks up this static CREATOR field to rebuild an Alarm from a Parcel; both
     * overridden methods delegate to the helpers above them.
     */
    static public final Parcelable.Creator<Alarm> CREATOR
            = new Parcelable.Creator<Alarm>() {
        public Alarm readAlarm(Parcel in) {
            return new Alarm(in);
        }

        public Alarm[] newAlarmArray(int size) {
            return new Alarm[size];
        }

        @Override
        public Alarm createFromParcel(Parcel in) {
            return readAlarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return newAlarmArray(size);
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Adding or moving a field on only
     * one side misaligns every later read.
     */
    private Alarm(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        alarmAlert = in.readString();
        enabled = in.readByte() != 0;
        timeSinceMidnightSecs = in.readInt();
        snoozeAlert = in.readString();
        snoozeSecs = in.readInt();
        tag = in.readString();
        windowSecs = in.readInt();
        daysMask = in.readInt();
        if (in.readByte() == 0) {
            alarmId = null;
        } else {
            alarmId = in.readLong();
        }
        if (in.readByte() == 0) {
            volume = null;
        } else {
            volume = in.readFloat();
        }
        sound = in.readString();
        alarmPhoneAudioEnabledFlag = in.readByte() != 0;
        alarmBedVibrationEnabledFlag = in.readByte() != 0;
        user = in.readLong();
    }

    public void setAlarmAlert(String alarmAlert) {
        this.alarmAlert = alarmAlert;
    }

    public void setSnoozeAlert(String snoozeAlert) {
        this.snoozeAlert = snoozeAlert;
    }

    public void setSnoozeSecs(int snoozeSecs) {
        this.snoozeSecs = snoozeSecs;
    }
}
