/*
 * Holds one row of sleep statistics as a greenDAO entity that Android can also pass between
 * components as a Parcelable. writeToParcel and the private Parcel constructor walk the fields in
 * the same fixed order, and each nullable field gets a presence byte before its value. After
 * attachSession supplies a DaoSession, the lazy getters query the related spans, slots, debrief
 * responses and recordings by sessionId and cache the lists until a reset call.
 * loadActiveRecording and isAutoSleep use the same session to find the earliest recording marked
 * "Active" and to check its reason type.
 */
package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * Primitive fields default to zero and boxed fields to null, so a boxed field can tell "not
 * recorded" apart from a real zero. The Parcel format carries none of the transient session fields
 * or the cached relation lists, so a copy rebuilt from a Parcel starts detached. Every relation
 * getter on that copy throws DaoException until attachSession is called on it.
 */
public class SleepData implements Parcelable {

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** DAO of this entity, set when the entity is attached to a session. */
    private transient SleepDataDao sleepDataDao;

    /**
     * Key for every relation query and for loadActiveRecording. It may be null, so it is parcelled
     * behind a presence byte.
     */
    private Long sessionId;
    private int awakeAvg;
    private int awakeMax;
    private int awakeMin;
    private int awakeTotal;
    private int dailyGoal;
    private int daysWithData;
    private int deepAvg;
    private int deepMax;
    private int deepMin;
    private int deepTotal;
    private long startTime;
    private double hrAvg;
    private double hrResting;
    private int inBedAvg;
    private int inBedMax;
    private int inBedMin;
    private int inBedTotal;
    private int lightAvg;
    private int lightMax;
    private int lightMin;
    private int lightTotal;
    private long endTime;
    private int remAvg;
    private int remMax;
    private int remMin;
    private int remTotal;
    private double rrAvg;
    private double rrResting;
    private int sleepAvg;
    private int sleepMax;
    private int sleepMin;
    private int sleepPeriod;
    private int sleepPeriodDays;
    private int sleepTotal;
    /**
     * isAutoSleep looks up a recording only when this value is greater than zero. At zero or below
     * it answers false without touching the database.
     */
    private long source;
    /**
     * Parcelled as epoch milliseconds from getTime, so only the instant survives the round trip
     * and not the Date instance.
     */
    private Date date;
    private int timeToSleepAvg;
    private int timeToSleepMax;
    private int timeToSleepMin;
    private int timeToSleepTotal;
    private int sleepScore;
    private int awakeCount;
    private Long deviceId;
    /**
     * Compared nowhere in this class. The "Active" filter in loadActiveRecording tests the
     * recording's own status column, not this field.
     */
    private String status;
    private Integer recordingReason;
    private Integer sleepEfficiency;
    private Integer sleepEfficiencyAvg;
    private Integer sleepEfficiencyMin;
    private Integer sleepEfficiencyMax;
    private Integer deepSleepPercentage;
    private Integer deepSleepPercentageAvg;
    private Integer deepSleepPercentageMin;
    private Integer deepSleepPercentageMax;
    private Integer awakeCountAvg;
    private Integer awakeCountMin;
    private Integer awakeCountMax;
    private Integer sleepScoreAvg;
    private Integer sleepScoreMin;
    private Integer sleepScoreMax;
    private Integer goalSleepMinutes;
    private Integer goalPercentage;
    private Integer goalPercentageMin;
    private Integer goalPercentageMax;
    private Integer goalPercentageAvg;
    private Integer sleepRecordingStartSecsGmtOffset;
    private Integer firstAsleepTimeSinceMidnightMinsAvg;
    private Integer bedTime;
    private Integer riseTime;
    private Integer bedTimeRange;
    private Integer riseTimeRange;
    private Long sleeptrackerProcessorID;
    /**
     * Only nullable floating-point metric, so it is the one boxed field read back with readDouble.
     */
    private Double breathingAnomalyIndex;
    private long userDays;
    private long userMonths;
    private long userWeeks;

    /**
     * Builds a detached, empty entity with all metrics at zero or null. greenDAO and callers fill
     * it through the setters.
     */
    public SleepData() {
    }

    /**
     * Returns 0 because none of the written values is a file descriptor that would need the
     * CONTENTS_FILE_DESCRIPTOR flag.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in one fixed sequence that the private Parcel constructor reads back in
     * the same sequence. Adding, removing or reordering a field here without the same change there
     * shifts every later read and fills fields with the wrong bytes. flags is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Presence-byte scheme: null writes only byte 0, while a value writes byte 1 and then the
        // value. For example, sessionId 42 becomes byte 1 followed by long 42, and null becomes a
        // lone byte 0. The reader reads the long only when the byte is not 0.
        if (sessionId == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeLong(sessionId);
        }
        // Primitive fields cannot be null, so they are written bare with no presence byte. The
        // reader must use the matching readInt, readLong or readDouble for each one.
        dest.writeInt(awakeAvg);
        dest.writeInt(awakeMax);
        dest.writeInt(awakeMin);
        dest.writeInt(awakeTotal);
        dest.writeInt(dailyGoal);
        dest.writeInt(daysWithData);
        dest.writeInt(deepAvg);
        dest.writeInt(deepMax);
        dest.writeInt(deepMin);
        dest.writeInt(deepTotal);
        dest.writeLong(startTime);
        dest.writeDouble(hrAvg);
        dest.writeDouble(hrResting);
        dest.writeInt(inBedAvg);
        dest.writeInt(inBedMax);
        dest.writeInt(inBedMin);
        dest.writeInt(inBedTotal);
        dest.writeInt(lightAvg);
        dest.writeInt(lightMax);
        dest.writeInt(lightMin);
        dest.writeInt(lightTotal);
        dest.writeLong(endTime);
        dest.writeInt(remAvg);
        dest.writeInt(remMax);
        dest.writeInt(remMin);
        dest.writeInt(remTotal);
        dest.writeDouble(rrAvg);
        dest.writeDouble(rrResting);
        dest.writeInt(sleepAvg);
        dest.writeInt(sleepMax);
        dest.writeInt(sleepMin);
        dest.writeInt(sleepPeriod);
        dest.writeInt(sleepPeriodDays);
        dest.writeInt(sleepTotal);
        dest.writeLong(source);
        // The date is reduced to its millisecond timestamp, and the reader rebuilds it with new
        // Date(millis).
        if (date == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeLong(date.getTime());
        }
        dest.writeInt(timeToSleepAvg);
        dest.writeInt(timeToSleepMax);
        dest.writeInt(timeToSleepMin);
        dest.writeInt(timeToSleepTotal);
        dest.writeInt(sleepScore);
        dest.writeInt(awakeCount);
        if (deviceId == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeLong(deviceId);
        }
        // writeString carries null itself, so status needs no presence byte.
        dest.writeString(status);
        // From here to breathingAnomalyIndex, every boxed field uses the same 0/1 presence byte,
        // so a missing metric comes back as null rather than 0.
        if (recordingReason == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(recordingReason);
        }
        if (sleepEfficiency == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(sleepEfficiency);
        }
        if (sleepEfficiencyAvg == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(sleepEfficiencyAvg);
        }
        if (sleepEfficiencyMin == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(sleepEfficiencyMin);
        }
        if (sleepEfficiencyMax == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(sleepEfficiencyMax);
        }
        if (deepSleepPercentage == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(deepSleepPercentage);
        }
        if (deepSleepPercentageAvg == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(deepSleepPercentageAvg);
        }
        if (deepSleepPercentageMin == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(deepSleepPercentageMin);
        }
        if (deepSleepPercentageMax == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(deepSleepPercentageMax);
        }
        if (awakeCountAvg == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(awakeCountAvg);
        }
        if (awakeCountMin == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(awakeCountMin);
        }
        if (awakeCountMax == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(awakeCountMax);
        }
        if (sleepScoreAvg == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(sleepScoreAvg);
        }
        if (sleepScoreMin == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(sleepScoreMin);
        }
        if (sleepScoreMax == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(sleepScoreMax);
        }
        if (goalSleepMinutes == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(goalSleepMinutes);
        }
        if (goalPercentage == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(goalPercentage);
        }
        if (goalPercentageMin == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(goalPercentageMin);
        }
        if (goalPercentageMax == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(goalPercentageMax);
        }
        if (goalPercentageAvg == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(goalPercentageAvg);
        }
        if (sleepRecordingStartSecsGmtOffset == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(sleepRecordingStartSecsGmtOffset);
        }
        if (firstAsleepTimeSinceMidnightMinsAvg == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(firstAsleepTimeSinceMidnightMinsAvg);
        }
        if (bedTime == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(bedTime);
        }
        if (riseTime == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(riseTime);
        }
        if (bedTimeRange == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(bedTimeRange);
        }
        if (riseTimeRange == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(riseTimeRange);
        }
        // A Long, so the value after the presence byte is written with writeLong, and the reader
        // must use readLong at the same spot.
        if (sleeptrackerProcessorID == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeLong(sleeptrackerProcessorID);
        }
        // breathingAnomalyIndex is a Double, so it is written with writeDouble, unlike the Integer scores above.
        if (breathingAnomalyIndex == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeDouble(breathingAnomalyIndex);
        }
        // These three longs are the last values in the format, so any field added after them must
        // also be read after userWeeks.
        dest.writeLong(userDays);
        dest.writeLong(userMonths);
        dest.writeLong(userWeeks);
    }

    /**
     * Used only by CREATOR. It rebuilds an entity by reading the values in exactly the order
     * writeToParcel wrote them. The result has no DaoSession, so lazy relation getters throw
     * DaoException until attachSession is called.
     */
    private SleepData(Parcel in) {
        // A presence byte of 0 yields null. Any other byte means a long follows, which is boxed
        // into the Long field.
        sessionId = in.readByte() == 0 ? null : in.readLong();
        awakeAvg = in.readInt();
        awakeMax = in.readInt();
        awakeMin = in.readInt();
        awakeTotal = in.readInt();
        dailyGoal = in.readInt();
        daysWithData = in.readInt();
        deepAvg = in.readInt();
        deepMax = in.readInt();
        deepMin = in.readInt();
        deepTotal = in.readInt();
        startTime = in.readLong();
        hrAvg = in.readDouble();
        hrResting = in.readDouble();
        inBedAvg = in.readInt();
        inBedMax = in.readInt();
        inBedMin = in.readInt();
        inBedTotal = in.readInt();
        lightAvg = in.readInt();
        lightMax = in.readInt();
        lightMin = in.readInt();
        lightTotal = in.readInt();
        endTime = in.readLong();
        remAvg = in.readInt();
        remMax = in.readInt();
        remMin = in.readInt();
        remTotal = in.readInt();
        rrAvg = in.readDouble();
        rrResting = in.readDouble();
        sleepAvg = in.readInt();
        sleepMax = in.readInt();
        sleepMin = in.readInt();
        sleepPeriod = in.readInt();
        sleepPeriodDays = in.readInt();
        sleepTotal = in.readInt();
        source = in.readLong();
        // Restores the date from the stored epoch milliseconds. A presence byte of 0 leaves it
        // null.
        date = in.readByte() == 0 ? null : new Date(in.readLong());
        timeToSleepAvg = in.readInt();
        timeToSleepMax = in.readInt();
        timeToSleepMin = in.readInt();
        timeToSleepTotal = in.readInt();
        sleepScore = in.readInt();
        awakeCount = in.readInt();
        deviceId = in.readByte() == 0 ? null : in.readLong();
        // Returns null when status was written as null.
        status = in.readString();
        // The conditional mixes null with an int, so Java types it as Integer. A 0 byte therefore
        // yields null, not zero.
        recordingReason = in.readByte() == 0 ? null : in.readInt();
        sleepEfficiency = in.readByte() == 0 ? null : in.readInt();
        sleepEfficiencyAvg = in.readByte() == 0 ? null : in.readInt();
        sleepEfficiencyMin = in.readByte() == 0 ? null : in.readInt();
        sleepEfficiencyMax = in.readByte() == 0 ? null : in.readInt();
        deepSleepPercentage = in.readByte() == 0 ? null : in.readInt();
        deepSleepPercentageAvg = in.readByte() == 0 ? null : in.readInt();
        deepSleepPercentageMin = in.readByte() == 0 ? null : in.readInt();
        deepSleepPercentageMax = in.readByte() == 0 ? null : in.readInt();
        awakeCountAvg = in.readByte() == 0 ? null : in.readInt();
        awakeCountMin = in.readByte() == 0 ? null : in.readInt();
        awakeCountMax = in.readByte() == 0 ? null : in.readInt();
        sleepScoreAvg = in.readByte() == 0 ? null : in.readInt();
        sleepScoreMin = in.readByte() == 0 ? null : in.readInt();
        sleepScoreMax = in.readByte() == 0 ? null : in.readInt();
        goalSleepMinutes = in.readByte() == 0 ? null : in.readInt();
        goalPercentage = in.readByte() == 0 ? null : in.readInt();
        goalPercentageMin = in.readByte() == 0 ? null : in.readInt();
        goalPercentageMax = in.readByte() == 0 ? null : in.readInt();
        goalPercentageAvg = in.readByte() == 0 ? null : in.readInt();
        sleepRecordingStartSecsGmtOffset = in.readByte() == 0 ? null : in.readInt();
        firstAsleepTimeSinceMidnightMinsAvg = in.readByte() == 0 ? null : in.readInt();
        bedTime = in.readByte() == 0 ? null : in.readInt();
        riseTime = in.readByte() == 0 ? null : in.readInt();
        bedTimeRange = in.readByte() == 0 ? null : in.readInt();
        riseTimeRange = in.readByte() == 0 ? null : in.readInt();
        sleeptrackerProcessorID = in.readByte() == 0 ? null : in.readLong();
        // Reads a double, not an int, to match the writeDouble used for this Double field.
        breathingAnomalyIndex = in.readByte() == 0 ? null : in.readDouble();
        // Closing three longs, read in the same days, months, weeks order they were written.
        userDays = in.readLong();
        userMonths = in.readLong();
        userWeeks = in.readLong();
    }

    /**
     * Assigns every persisted column straight from its argument, with no checks. Null is kept as
     * null for boxed parameters. The new entity has no DaoSession, so relation access needs a
     * later attachSession call.
     */
    public SleepData(Long sessionId, int awakeAvg, int awakeMax, int awakeMin, int awakeTotal, int dailyGoal, int daysWithData, int deepAvg, int deepMax, int deepMin, int deepTotal, long startTime, double hrAvg, double hrResting, int inBedAvg, int inBedMax, int inBedMin, int inBedTotal, int lightAvg, int lightMax, int lightMin, int lightTotal, long endTime, int remAvg, int remMax, int remMin, int remTotal, double rrAvg, double rrResting, int sleepAvg, int sleepMax, int sleepMin, int sleepPeriod, int sleepPeriodDays, int sleepTotal, long source, Date date, int timeToSleepAvg, int timeToSleepMax, int timeToSleepMin, int timeToSleepTotal, int sleepScore, int awakeCount, Long deviceId, String status, Integer recordingReason, Integer sleepEfficiency, Integer sleepEfficiencyAvg, Integer sleepEfficiencyMin, Integer sleepEfficiencyMax, Integer deepSleepPercentage, Integer deepSleepPercentageAvg, Integer deepSleepPercentageMin, Integer deepSleepPercentageMax, Integer awakeCountAvg, Integer awakeCountMin, Integer awakeCountMax, Integer sleepScoreAvg, Integer sleepScoreMin, Integer sleepScoreMax, Integer goalSleepMinutes, Integer goalPercentage, Integer goalPercentageMin, Integer goalPercentageMax, Integer goalPercentageAvg, Integer sleepRecordingStartSecsGmtOffset, Integer firstAsleepTimeSinceMidnightMinsAvg, Integer bedTime, Integer riseTime, Integer bedTimeRange, Integer riseTimeRange, Long sleeptrackerProcessorID, Double breathingAnomalyIndex, long userDays, long userMonths, long userWeeks) {
        this.sessionId = sessionId;
        this.awakeAvg = awakeAvg;
        this.awakeMax = awakeMax;
        this.awakeMin = awakeMin;
        this.awakeTotal = awakeTotal;
        this.dailyGoal = dailyGoal;
        this.daysWithData = daysWithData;
        this.deepAvg = deepAvg;
        this.deepMax = deepMax;
        this.deepMin = deepMin;
        this.deepTotal = deepTotal;
        this.startTime = startTime;
        this.hrAvg = hrAvg;
        this.hrResting = hrResting;
        this.inBedAvg = inBedAvg;
        this.inBedMax = inBedMax;
        this.inBedMin = inBedMin;
        this.inBedTotal = inBedTotal;
        this.lightAvg = lightAvg;
        this.lightMax = lightMax;
        this.lightMin = lightMin;
        this.lightTotal = lightTotal;
        this.endTime = endTime;
        this.remAvg = remAvg;
        this.remMax = remMax;
        this.remMin = remMin;
        this.remTotal = remTotal;
        this.rrAvg = rrAvg;
        this.rrResting = rrResting;
        this.sleepAvg = sleepAvg;
        this.sleepMax = sleepMax;
        this.sleepMin = sleepMin;
        this.sleepPeriod = sleepPeriod;
        this.sleepPeriodDays = sleepPeriodDays;
        this.sleepTotal = sleepTotal;
        this.source = source;
        this.date = date;
        this.timeToSleepAvg = timeToSleepAvg;
        this.timeToSleepMax = timeToSleepMax;
        this.timeToSleepMin = timeToSleepMin;
        this.timeToSleepTotal = timeToSleepTotal;
        this.sleepScore = sleepScore;
        this.awakeCount = awakeCount;
        this.deviceId = deviceId;
        this.status = status;
        this.recordingReason = recordingReason;
        this.sleepEfficiency = sleepEfficiency;
        this.sleepEfficiencyAvg = sleepEfficiencyAvg;
        this.sleepEfficiencyMin = sleepEfficiencyMin;
        this.sleepEfficiencyMax = sleepEfficiencyMax;
        this.deepSleepPercentage = deepSleepPercentage;
        this.deepSleepPercentageAvg = deepSleepPercentageAvg;
        this.deepSleepPercentageMin = deepSleepPercentageMin;
        this.deepSleepPercentageMax = deepSleepPercentageMax;
        this.awakeCountAvg = awakeCountAvg;
        this.awakeCountMin = awakeCountMin;
        this.awakeCountMax = awakeCountMax;
        this.sleepScoreAvg = sleepScoreAvg;
        this.sleepScoreMin = sleepScoreMin;
        this.sleepScoreMax = sleepScoreMax;
        this.goalSleepMinutes = goalSleepMinutes;
        this.goalPercentage = goalPercentage;
        this.goalPercentageMin = goalPercentageMin;
        this.goalPercentageMax = goalPercentageMax;
        this.goalPercentageAvg = goalPercentageAvg;
        this.sleepRecordingStartSecsGmtOffset = sleepRecordingStartSecsGmtOffset;
        this.firstAsleepTimeSinceMidnightMinsAvg = firstAsleepTimeSinceMidnightMinsAvg;
        this.bedTime = bedTime;
        this.riseTime = riseTime;
        this.bedTimeRange = bedTimeRange;
        this.riseTimeRange = riseTimeRange;
        this.sleeptrackerProcessorID = sleeptrackerProcessorID;
        this.breathingAnomalyIndex = breathingAnomalyIndex;
        this.userDays = userDays;
        this.userMonths = userMonths;
        this.userWeeks = userWeeks;
    }

    /** Attaches this entity to a DAO session, or detaches it when given null. */
    public void attachSession(DaoSession daoSession) {
        // Replacing the session does not clear lists already cached by the lazy getters, so they
        // keep returning old results until the matching reset method runs. Passing null detaches
        // the entity only for relations not yet loaded.
        this.daoSession = daoSession;
        // With a null session the DAO reference is cleared too, so the entity holds no leftover
        // database handle.
        sleepDataDao = daoSession != null ? daoSession.getSleepDataDao() : null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<SleepSpan> getSpans() {
        // Once the list is cached, it is returned without checking the session, even after
        // attachSession(null).
        if (spans == null) {
            if (daoSession == null) {
                // Reached only when nothing is cached and no session is attached, for example on a
                // copy rebuilt from a Parcel.
                throw new DaoException("Entity is detached from DAO context");
            }
            // Loads the spans whose parent is this entity's sessionId. It runs outside the lock,
            // so two threads can both query on first access.
            List<SleepSpan> spansNew = daoSession.getSleepSpanDao()._querySleepData_Spans(sessionId);
            // Double-checked assignment: only the first query result to reach the lock is stored,
            // so every caller then sees the same list instance.
            synchronized (this) {
                if(spans == null) {
                    spans = spansNew;
                }
            }
        }
        // Returns the cached list itself, so each call gets the same object until resetSpans is
        // called.
        return spans;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSpans() {
        // Synchronized on this, like the store in getSpans, so a reset cannot be lost against a
        // store that is in progress. The next getSpans queries the database again.
        spans = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<SleepSlot> getSlots() {
        // Same lazy, cached pattern as getSpans, but for slots. It throws DaoException when
        // detached and nothing is cached.
        if (slots == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<SleepSlot> slotsNew = daoSession.getSleepSlotDao()._querySleepData_Slots(sessionId);
            synchronized (this) {
                if(slots == null) {
                    slots = slotsNew;
                }
            }
        }
        return slots;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSlots() {
        // Clears the cache only. The next getSlots reloads from the database using the current
        // sessionId.
        slots = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<DebriefResponses> getDebriefResponses() {
        // Same lazy, cached pattern, loading debrief responses for this sessionId through their
        // own DAO.
        if (debriefResponses == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<DebriefResponses> debriefResponsesNew = daoSession.getDebriefResponsesDao()._querySleepData_DebriefResponses(sessionId);
            synchronized (this) {
                if(debriefResponses == null) {
                    debriefResponses = debriefResponsesNew;
                }
            }
        }
        return debriefResponses;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDebriefResponses() {
        debriefResponses = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<SleepRecording> getRecordings() {
        // Same lazy, cached pattern for recordings. loadActiveRecording runs its own query and
        // neither reads nor fills this cache.
        if (recordings == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<SleepRecording> recordingsNew = daoSession.getSleepRecordingDao()._querySleepData_Recordings(sessionId);
            synchronized (this) {
                if(recordings == null) {
                    recordings = recordingsNew;
                }
            }
        }
        return recordings;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRecordings() {
        recordings = null;
    }

    /**
     * Caches for the four relations. null means "not loaded yet", and only the reset methods put a
     * field back to null.
     */
    private List<SleepSpan> spans;
    private List<SleepSlot> slots;
    private List<DebriefResponses> debriefResponses;
    private List<SleepRecording> recordings;
    private int lastSpanIndex = -1;

    /**
     * The stored integer is the constant's position in this declaration. AUTO_SLEEP is 0 and
     * RECOOKED is 4, so inserting or reordering constants changes how existing stored values
     * decode.
     */
    public static enum ReasonType {
        AUTO_SLEEP,
        START_STOP,
        ADDED,
        AUTO_SLEEP_USER_STOPPED,
        RECOOKED,

        // Fallback for missing or out-of-range stored values
        UNKNOWN
    }

    /**
     * Convert the stored index to public enum
     */
    public static ReasonType recordingTypeOf(Integer index) {
        // A missing stored value maps to UNKNOWN instead of failing.
        if (index == null) {
            return ReasonType.UNKNOWN;
        }
        // Accepts 0 up to values().length minus 1. With six constants, 3 gives
        // AUTO_SLEEP_USER_STOPPED, 5 gives UNKNOWN itself, and 6 or -1 fall through to UNKNOWN
        // below.
        if ((index >= 0) && (index < ReasonType.values().length)) {
            return ReasonType.values()[index];
        }

        return ReasonType.UNKNOWN;
    }

    /** Looks up the first recording of this entry whose status is "Active". */
    public SleepRecording loadActiveRecording() {
        // Reads the session field once into a local, so the null check and the DAO lookup use the
        // same session even if attachSession runs in between.
        DaoSession daoSession = this.daoSession;
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        SleepRecordingDao dao = daoSession.getSleepRecordingDao();

        // Filters recordings by this entity's sessionId and status "Active", sorts them by
        // StartSecs ascending and keeps one. The result is the earliest-starting active recording,
        // or null if none match.
        return dao.queryBuilder()
                .where(SleepRecordingDao.Properties.Data.eq(getSessionId()),
                        SleepRecordingDao.Properties.Status.eq("Active"))
                .orderAsc(new VersionedProperty[]{SleepRecordingDao.Properties.StartSecs})
                .limit(1)
                .unique();
    }

    /**
     * Checks the argument, not this instance. A non-positive source, or no active recording, gives
     * false. Only AUTO_SLEEP or AUTO_SLEEP_USER_STOPPED gives true.
     */
    public boolean isAutoSleep(SleepData sleepData) {
        SleepRecording recording = null;
        // The source check skips the query entirely. For example, source 0 returns false even when
        // the argument is detached.
        if (sleepData.getSource() > 0) {
            // May throw DaoException when the argument has a positive source but no attached
            // session.
            recording = sleepData.loadActiveRecording();
        }

        // No earliest active recording means the entry cannot count as auto sleep.
        if (recording == null) {
            return false;
        }

        // A recording whose reason type is START_STOP, ADDED, RECOOKED or UNKNOWN makes the method
        // return false.
        if (recording.getReasonType() == ReasonType.AUTO_SLEEP
                || recording.getReasonType() == ReasonType.AUTO_SLEEP_USER_STOPPED) {
            return true;
        }

        return false;
    }

    /**
     * Entry point Android uses to unparcel instances. It delegates to the private Parcel
     * constructor, so the read order stays in one place.
     */
    public static final Creator<SleepData> CREATOR = new Creator<SleepData>() {
        public SleepData createFromParcel(Parcel source) {
            return new SleepData(source);
        }

        // Gives a typed array of nulls that the Parcel framework fills when it unparcels arrays of
        // this type.
        public SleepData[] newArray(int size) {
            return new SleepData[size];
        }
    };

    public int getRemTotal() {
        return remTotal;
    }

    public void setTimeToSleepAvg(int timeToSleepAvg) {
        this.timeToSleepAvg = timeToSleepAvg;
    }

    public double getRrAvg() {
        return rrAvg;
    }

    public void setTimeToSleepMax(int timeToSleepMax) {
        this.timeToSleepMax = timeToSleepMax;
    }

    public double getRrResting() {
        return rrResting;
    }

    public void setTimeToSleepMin(int timeToSleepMin) {
        this.timeToSleepMin = timeToSleepMin;
    }

    public int getSleepAvg() {
        return sleepAvg;
    }

    public void setTimeToSleepTotal(int timeToSleepTotal) {
        this.timeToSleepTotal = timeToSleepTotal;
    }

    public int getSleepMax() {
        return sleepMax;
    }

    public void setSleepScore(int sleepScore) {
        this.sleepScore = sleepScore;
    }

    public int getSleepMin() {
        return sleepMin;
    }

    public void setAwakeCount(int awakeCount) {
        this.awakeCount = awakeCount;
    }

    public int getSleepPeriod() {
        return sleepPeriod;
    }

    public int getSleepPeriodDays() {
        return sleepPeriodDays;
    }

    public int getSleepTotal() {
        return sleepTotal;
    }

    public void setSleepTotal(int sleepTotal) {
        this.sleepTotal = sleepTotal;
    }

    public long getSource() {
        return source;
    }

    /**
     * Returns the stored Date reference, so changing the returned object changes this entity's
     * date.
     */
    public Date getDate() {
        return date;
    }

    public int getTimeToSleepAvg() {
        return timeToSleepAvg;
    }

    public int getTimeToSleepMax() {
        return timeToSleepMax;
    }

    public int getTimeToSleepMin() {
        return timeToSleepMin;
    }

    public int getTimeToSleepTotal() {
        return timeToSleepTotal;
    }

    public int getSleepScore() {
        return sleepScore;
    }

    public int getAwakeCount() {
        return awakeCount;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public java.lang.String getStatus() {
        return status;
    }

    public Integer getRecordingReason() {
        return recordingReason;
    }

    public Integer getSleepEfficiency() {
        return sleepEfficiency;
    }

    public Integer getSleepEfficiencyAvg() {
        return sleepEfficiencyAvg;
    }

    public Integer getSleepEfficiencyMin() {
        return sleepEfficiencyMin;
    }

    public Integer getSleepEfficiencyMax() {
        return sleepEfficiencyMax;
    }

    public Integer getDeepSleepPercentage() {
        return deepSleepPercentage;
    }

    public Integer getDeepSleepPercentageAvg() {
        return deepSleepPercentageAvg;
    }

    public Integer getDeepSleepPercentageMin() {
        return deepSleepPercentageMin;
    }

    public Integer getDeepSleepPercentageMax() {
        return deepSleepPercentageMax;
    }

    public Integer getAwakeCountAvg() {
        return awakeCountAvg;
    }

    public Integer getAwakeCountMin() {
        return awakeCountMin;
    }

    public Integer getAwakeCountMax() {
        return awakeCountMax;
    }

    public Integer getSleepScoreAvg() {
        return sleepScoreAvg;
    }

    public Integer getSleepScoreMin() {
        return sleepScoreMin;
    }

    public Integer getSleepScoreMax() {
        return sleepScoreMax;
    }

    public Integer getGoalSleepMinutes() {
        return goalSleepMinutes;
    }

    public Integer getGoalPercentage() {
        return goalPercentage;
    }

    public Integer getGoalPercentageMin() {
        return goalPercentageMin;
    }

    public Integer getGoalPercentageMax() {
        return goalPercentageMax;
    }

    public Integer getGoalPercentageAvg() {
        return goalPercentageAvg;
    }

    public Integer getSleepRecordingStartSecsGmtOffset() {
        return sleepRecordingStartSecsGmtOffset;
    }

    public Integer getFirstAsleepTimeSinceMidnightMinsAvg() {
        return firstAsleepTimeSinceMidnightMinsAvg;
    }

    public Integer getBedTime() {
        return bedTime;
    }

    public Integer getRiseTime() {
        return riseTime;
    }

    public Integer getBedTimeRange() {
        return bedTimeRange;
    }

    public Integer getRiseTimeRange() {
        return riseTimeRange;
    }

    /**
     * Value used as the foreign key by every relation query and by loadActiveRecording.
     */
    public Long getSessionId() {
        return sessionId;
    }

    public void setHrAvg(double hrAvg) {
        this.hrAvg = hrAvg;
    }

    public void setAwakeAvg(int awakeAvg) {
        this.awakeAvg = awakeAvg;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setBreathingAnomalyIndex(Double breathingAnomalyIndex) {
        this.breathingAnomalyIndex = breathingAnomalyIndex;
    }

    /**
     * Stores the raw integer without range checks. recordingTypeOf maps any out-of-range value to
     * UNKNOWN.
     */
    public void setRecordingReason(Integer recordingReason) {
        this.recordingReason = recordingReason;
    }

    /**
     * Does not reset cached relation lists. Lists loaded under the old id stay returned until the
     * matching reset method is called.
     */
    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * A null status parcels through writeString and returns as null.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stores the given reference as is. Later changes to that Date object by the caller show up
     * here and in the next Parcel write.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public int getAwakeAvg() {
        return awakeAvg;
    }

    public void setHrResting(double hrResting) {
        this.hrResting = hrResting;
    }

    public void setAwakeMax(int awakeMax) {
        this.awakeMax = awakeMax;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSleepEfficiency(Integer sleepEfficiency) {
        this.sleepEfficiency = sleepEfficiency;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public int getAwakeMax() {
        return awakeMax;
    }

    public void setRrAvg(double rrAvg) {
        this.rrAvg = rrAvg;
    }

    public void setAwakeMin(int awakeMin) {
        this.awakeMin = awakeMin;
    }

    /**
     * Controls whether isAutoSleep queries at all, since only values greater than zero trigger the
     * lookup.
     */
    public void setSource(long source) {
        this.source = source;
    }

    public void setSleepEfficiencyAvg(Integer sleepEfficiencyAvg) {
        this.sleepEfficiencyAvg = sleepEfficiencyAvg;
    }

    public void setSleeptrackerProcessorID(Long sleeptrackerProcessorID) {
        this.sleeptrackerProcessorID = sleeptrackerProcessorID;
    }

    public int getAwakeMin() {
        return awakeMin;
    }

    public void setRrResting(double rrResting) {
        this.rrResting = rrResting;
    }

    public void setAwakeTotal(int awakeTotal) {
        this.awakeTotal = awakeTotal;
    }

    public void setUserDays(long userDays) {
        this.userDays = userDays;
    }

    public void setSleepEfficiencyMin(Integer sleepEfficiencyMin) {
        this.sleepEfficiencyMin = sleepEfficiencyMin;
    }

    public int getAwakeTotal() {
        return awakeTotal;
    }

    public void setDaysWithData(int daysWithData) {
        this.daysWithData = daysWithData;
    }

    public void setUserMonths(long userMonths) {
        this.userMonths = userMonths;
    }

    public void setSleepEfficiencyMax(Integer sleepEfficiencyMax) {
        this.sleepEfficiencyMax = sleepEfficiencyMax;
    }

    public int getDailyGoal() {
        return dailyGoal;
    }

    public void setDeepAvg(int deepAvg) {
        this.deepAvg = deepAvg;
    }

    public void setUserWeeks(long userWeeks) {
        this.userWeeks = userWeeks;
    }

    public void setDeepSleepPercentage(Integer deepSleepPercentage) {
        this.deepSleepPercentage = deepSleepPercentage;
    }

    public int getDaysWithData() {
        return daysWithData;
    }

    public void setDeepMax(int deepMax) {
        this.deepMax = deepMax;
    }

    public void setDeepSleepPercentageAvg(Integer deepSleepPercentageAvg) {
        this.deepSleepPercentageAvg = deepSleepPercentageAvg;
    }

    public int getDeepAvg() {
        return deepAvg;
    }

    public void setDeepMin(int deepMin) {
        this.deepMin = deepMin;
    }

    public void setDeepSleepPercentageMin(Integer deepSleepPercentageMin) {
        this.deepSleepPercentageMin = deepSleepPercentageMin;
    }

    public int getDeepMax() {
        return deepMax;
    }

    public void setDeepTotal(int deepTotal) {
        this.deepTotal = deepTotal;
    }

    public void setDeepSleepPercentageMax(Integer deepSleepPercentageMax) {
        this.deepSleepPercentageMax = deepSleepPercentageMax;
    }

    public int getDeepMin() {
        return deepMin;
    }

    public void setInBedAvg(int inBedAvg) {
        this.inBedAvg = inBedAvg;
    }

    public void setAwakeCountAvg(Integer awakeCountAvg) {
        this.awakeCountAvg = awakeCountAvg;
    }

    public int getDeepTotal() {
        return deepTotal;
    }

    public void setInBedMax(int inBedMax) {
        this.inBedMax = inBedMax;
    }

    public void setAwakeCountMin(Integer awakeCountMin) {
        this.awakeCountMin = awakeCountMin;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setInBedMin(int inBedMin) {
        this.inBedMin = inBedMin;
    }

    public void setAwakeCountMax(Integer awakeCountMax) {
        this.awakeCountMax = awakeCountMax;
    }

    public double getHrAvg() {
        return hrAvg;
    }

    public void setInBedTotal(int inBedTotal) {
        this.inBedTotal = inBedTotal;
    }

    public void setSleepScoreAvg(Integer sleepScoreAvg) {
        this.sleepScoreAvg = sleepScoreAvg;
    }

    public double getHrResting() {
        return hrResting;
    }

    public void setLightAvg(int lightAvg) {
        this.lightAvg = lightAvg;
    }

    public void setSleepScoreMin(Integer sleepScoreMin) {
        this.sleepScoreMin = sleepScoreMin;
    }

    public int getInBedAvg() {
        return inBedAvg;
    }

    public void setLightMax(int lightMax) {
        this.lightMax = lightMax;
    }

    public void setSleepScoreMax(Integer sleepScoreMax) {
        this.sleepScoreMax = sleepScoreMax;
    }

    public int getInBedMax() {
        return inBedMax;
    }

    public void setLightMin(int lightMin) {
        this.lightMin = lightMin;
    }

    public void setGoalSleepMinutes(Integer goalSleepMinutes) {
        this.goalSleepMinutes = goalSleepMinutes;
    }

    public int getInBedMin() {
        return inBedMin;
    }

    public void setLightTotal(int lightTotal) {
        this.lightTotal = lightTotal;
    }

    public void setGoalPercentage(Integer goalPercentage) {
        this.goalPercentage = goalPercentage;
    }

    public int getInBedTotal() {
        return inBedTotal;
    }

    public void setRemAvg(int remAvg) {
        this.remAvg = remAvg;
    }

    public void setGoalPercentageMin(Integer goalPercentageMin) {
        this.goalPercentageMin = goalPercentageMin;
    }

    public int getLightAvg() {
        return lightAvg;
    }

    public void setRemMax(int remMax) {
        this.remMax = remMax;
    }

    public void setGoalPercentageMax(Integer goalPercentageMax) {
        this.goalPercentageMax = goalPercentageMax;
    }

    public int getLightMax() {
        return lightMax;
    }

    public void setRemMin(int remMin) {
        this.remMin = remMin;
    }

    public void setGoalPercentageAvg(Integer goalPercentageAvg) {
        this.goalPercentageAvg = goalPercentageAvg;
    }

    public int getLightMin() {
        return lightMin;
    }

    public void setRemTotal(int remTotal) {
        this.remTotal = remTotal;
    }

    public void setSleepRecordingStartSecsGmtOffset(Integer sleepRecordingStartSecsGmtOffset) {
        this.sleepRecordingStartSecsGmtOffset = sleepRecordingStartSecsGmtOffset;
    }

    public int getLightTotal() {
        return lightTotal;
    }

    public void setSleepAvg(int sleepAvg) {
        this.sleepAvg = sleepAvg;
    }

    public void setFirstAsleepTimeSinceMidnightMinsAvg(Integer firstAsleepTimeSinceMidnightMinsAvg) {
        this.firstAsleepTimeSinceMidnightMinsAvg = firstAsleepTimeSinceMidnightMinsAvg;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setSleepMax(int sleepMax) {
        this.sleepMax = sleepMax;
    }

    public void setBedTime(Integer bedTime) {
        this.bedTime = bedTime;
    }

    public int getRemAvg() {
        return remAvg;
    }

    public void setSleepMin(int sleepMin) {
        this.sleepMin = sleepMin;
    }

    public void setRiseTime(Integer riseTime) {
        this.riseTime = riseTime;
    }

    public int getRemMax() {
        return remMax;
    }

    public void setBedTimeRange(Integer bedTimeRange) {
        this.bedTimeRange = bedTimeRange;
    }

    public int getRemMin() {
        return remMin;
    }

    public void setSleepPeriodDays(int sleepPeriodDays) {
        this.sleepPeriodDays = sleepPeriodDays;
    }

    public void setRiseTimeRange(Integer riseTimeRange) {
        this.riseTimeRange = riseTimeRange;
    }

    /**
     * Returns null when no value was set. A Parcel round trip keeps that null through its presence
     * byte.
     */
    public Long getSleeptrackerProcessorID() {
        return sleeptrackerProcessorID;
    }

    public Double getBreathingAnomalyIndex() {
        return breathingAnomalyIndex;
    }

    public long getUserDays() {
        return userDays;
    }

    public long getUserMonths() {
        return userMonths;
    }

    /**
     * Read last by the Parcel constructor, mirroring its last place in writeToParcel.
     */
    public long getUserWeeks() {
        return userWeeks;
    }

    public void setDailyGoal(int dailyGoal) {
        this.dailyGoal = dailyGoal;
    }

    public void setSleepPeriod(int sleepPeriod) {
        this.sleepPeriod = sleepPeriod;
    }
}
