package com.telnonex.smartbed.flan.dao;

import android.os.Parcel;
import android.os.Parcelable;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * A sleep record keyed by sessionId, with its measurements, scores and lazily loaded relations. It
 * is parcelled field by field in a hand-written format that both directions must share.
 */
public class SleepData implements Parcelable {

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** DAO of this entity, set when the entity is attached to a session. */
    private transient SleepDataDao sleepDataDao;

    /**
     * The key passed to every relation query and to loadActiveRecording. It is a Long so it can be
     * null, which the parcel format preserves with a presence byte.
     */
    private Long sessionId;
    private int userId;
    private int timezoneOffset;
    private int timeAsleep;
    private int timeAwake;
    private int timeLight;
    private int timeDeep;
    private int timeRem;
    private int sleepLatency;
    private int awakenings;
    private int deviceType;
    private long startTime;
    private double averageHr;
    private double averageRr;
    private int movementCount;
    private int turnCount;
    private int sleepEfficiency;
    private int bedExits;
    private int snoreCount;
    private int hrMin;
    private int hrMax;
    private int rrMin;
    private long endTime;
    private int rrMax;
    private int hrAverage;
    private int rrAverage;
    private int sleepDepth;
    private double temperatureAverage;
    private double humidityAverage;
    private int bedMotionLevel;
    private int lightLevel;
    private int noiseLevel;
    private int roomTemperature;
    private int apneaCount;
    private int snoreMinutes;
    private long totalDuration;
    private Date date;
    private int scoreAwake;
    private int scoreLight;
    private int scoreDeep;
    private int scoreRem;
    private int scoreSleep;
    private int scoreTotal;
    private Long lastRecordingId;
    private String notes;
    private Integer qualityScore;
    private Integer durationScore;
    private Integer interruptionScore;
    private Integer latencyScore;
    private Integer hrScore;
    private Integer rrScore;
    private Integer movementScore;
    private Integer bedExitScore;
    private Integer turnScore;
    private Integer restScore;
    private Integer apneaScore;
    private Integer snoreScore;
    private Integer temperatureScore;
    private Integer humidityScore;
    private Integer lightScore;
    private Integer noiseScore;
    private Integer bedMotionScore;
    private Integer roomScore;
    private Integer deepScore;
    private Integer remScore;
    private Integer lightSleepScore;
    private Integer efficiencyScore;
    private Integer heartRateScore;
    private Integer respirationScore;
    private Integer bodyScore;
    private Integer sleepScore;
    private Long debriefId;
    private Double score;
    private long createdAt;
    private long updatedAt;
    private long syncedAt;

    /**
     * Leaves sessionId and all wrapper fields null and primitives zero, and the entry starts
     * detached.
     */
    public SleepData() {
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Field order here is the parcel format. SleepData(Parcel) must read the same fields, with the
     * same types, in the same order. Otherwise every later field shifts and picks up the wrong
     * bytes. Add, remove or reorder fields in both methods together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Each nullable field is written as a presence byte, 0 for null and 1 for set, followed by
        // the value only when it is set. The reader checks that byte before reading a value, so
        // both sides stay aligned.
        if (sessionId == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            // Unboxing happens only in this branch, so a null sessionId never reaches writeLong.
            dest.writeLong(sessionId);
        }
        dest.writeInt(userId);
        dest.writeInt(timezoneOffset);
        dest.writeInt(timeAsleep);
        dest.writeInt(timeAwake);
        dest.writeInt(timeLight);
        dest.writeInt(timeDeep);
        dest.writeInt(timeRem);
        dest.writeInt(sleepLatency);
        dest.writeInt(awakenings);
        dest.writeInt(deviceType);
        dest.writeLong(startTime);
        dest.writeDouble(averageHr);
        dest.writeDouble(averageRr);
        dest.writeInt(movementCount);
        dest.writeInt(turnCount);
        dest.writeInt(sleepEfficiency);
        dest.writeInt(bedExits);
        dest.writeInt(snoreCount);
        dest.writeInt(hrMin);
        dest.writeInt(hrMax);
        dest.writeInt(rrMin);
        dest.writeLong(endTime);
        dest.writeInt(rrMax);
        dest.writeInt(hrAverage);
        dest.writeInt(rrAverage);
        dest.writeInt(sleepDepth);
        dest.writeDouble(temperatureAverage);
        dest.writeDouble(humidityAverage);
        dest.writeInt(bedMotionLevel);
        dest.writeInt(lightLevel);
        dest.writeInt(noiseLevel);
        dest.writeInt(roomTemperature);
        dest.writeInt(apneaCount);
        dest.writeInt(snoreMinutes);
        dest.writeLong(totalDuration);
        if (date == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            // Only the epoch milliseconds are written. The reader builds a new Date from them.
            dest.writeLong(date.getTime());
        }
        dest.writeInt(scoreAwake);
        dest.writeInt(scoreLight);
        dest.writeInt(scoreDeep);
        dest.writeInt(scoreRem);
        dest.writeInt(scoreSleep);
        dest.writeInt(scoreTotal);
        if (lastRecordingId == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeLong(lastRecordingId);
        }
        // writeString carries null itself, so notes needs no presence byte.
        dest.writeString(notes);
        if (qualityScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(qualityScore);
        }
        if (durationScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(durationScore);
        }
        if (interruptionScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(interruptionScore);
        }
        if (latencyScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(latencyScore);
        }
        if (hrScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(hrScore);
        }
        if (rrScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(rrScore);
        }
        if (movementScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(movementScore);
        }
        if (bedExitScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(bedExitScore);
        }
        if (turnScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(turnScore);
        }
        if (restScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(restScore);
        }
        if (apneaScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(apneaScore);
        }
        if (snoreScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(snoreScore);
        }
        if (temperatureScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(temperatureScore);
        }
        if (humidityScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(humidityScore);
        }
        if (lightScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(lightScore);
        }
        if (noiseScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(noiseScore);
        }
        if (bedMotionScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(bedMotionScore);
        }
        if (roomScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(roomScore);
        }
        if (deepScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(deepScore);
        }
        if (remScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(remScore);
        }
        if (lightSleepScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(lightSleepScore);
        }
        if (efficiencyScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(efficiencyScore);
        }
        if (heartRateScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(heartRateScore);
        }
        if (respirationScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(respirationScore);
        }
        if (bodyScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(bodyScore);
        }
        if (sleepScore == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(sleepScore);
        }
        if (debriefId == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeLong(debriefId);
        }
        // score is a Double, so it is written with writeDouble, unlike the Integer scores above.
        if (score == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeDouble(score);
        }
        dest.writeLong(createdAt);
        dest.writeLong(updatedAt);
        dest.writeLong(syncedAt);
    }

    /**
     * This constructor is reached only through CREATOR. The result has no DAO session and no
     * cached relation lists, since those are transient or not written. Relation getters therefore
     * throw until attachSession is called, and lastSpanIndex restarts at -1.
     */
    private SleepData(Parcel in) {
        // The value is read only when the presence byte is nonzero. Reading it unconditionally
        // would consume bytes that belong to the next field.
        sessionId = in.readByte() == 0 ? null : in.readLong();
        userId = in.readInt();
        timezoneOffset = in.readInt();
        timeAsleep = in.readInt();
        timeAwake = in.readInt();
        timeLight = in.readInt();
        timeDeep = in.readInt();
        timeRem = in.readInt();
        sleepLatency = in.readInt();
        awakenings = in.readInt();
        deviceType = in.readInt();
        startTime = in.readLong();
        averageHr = in.readDouble();
        averageRr = in.readDouble();
        movementCount = in.readInt();
        turnCount = in.readInt();
        sleepEfficiency = in.readInt();
        bedExits = in.readInt();
        snoreCount = in.readInt();
        hrMin = in.readInt();
        hrMax = in.readInt();
        rrMin = in.readInt();
        endTime = in.readLong();
        rrMax = in.readInt();
        hrAverage = in.readInt();
        rrAverage = in.readInt();
        sleepDepth = in.readInt();
        temperatureAverage = in.readDouble();
        humidityAverage = in.readDouble();
        bedMotionLevel = in.readInt();
        lightLevel = in.readInt();
        noiseLevel = in.readInt();
        roomTemperature = in.readInt();
        apneaCount = in.readInt();
        snoreMinutes = in.readInt();
        totalDuration = in.readLong();
        // A fresh Date instance, so the unparcelled object does not share it with the source.
        date = in.readByte() == 0 ? null : new Date(in.readLong());
        scoreAwake = in.readInt();
        scoreLight = in.readInt();
        scoreDeep = in.readInt();
        scoreRem = in.readInt();
        scoreSleep = in.readInt();
        scoreTotal = in.readInt();
        lastRecordingId = in.readByte() == 0 ? null : in.readLong();
        // Returns null when notes was written as null.
        notes = in.readString();
        // The null-or-int expression has type Integer, so a zero flag assigns null instead of
        // unboxing.
        qualityScore = in.readByte() == 0 ? null : in.readInt();
        durationScore = in.readByte() == 0 ? null : in.readInt();
        interruptionScore = in.readByte() == 0 ? null : in.readInt();
        latencyScore = in.readByte() == 0 ? null : in.readInt();
        hrScore = in.readByte() == 0 ? null : in.readInt();
        rrScore = in.readByte() == 0 ? null : in.readInt();
        movementScore = in.readByte() == 0 ? null : in.readInt();
        bedExitScore = in.readByte() == 0 ? null : in.readInt();
        turnScore = in.readByte() == 0 ? null : in.readInt();
        restScore = in.readByte() == 0 ? null : in.readInt();
        apneaScore = in.readByte() == 0 ? null : in.readInt();
        snoreScore = in.readByte() == 0 ? null : in.readInt();
        temperatureScore = in.readByte() == 0 ? null : in.readInt();
        humidityScore = in.readByte() == 0 ? null : in.readInt();
        lightScore = in.readByte() == 0 ? null : in.readInt();
        noiseScore = in.readByte() == 0 ? null : in.readInt();
        bedMotionScore = in.readByte() == 0 ? null : in.readInt();
        roomScore = in.readByte() == 0 ? null : in.readInt();
        deepScore = in.readByte() == 0 ? null : in.readInt();
        remScore = in.readByte() == 0 ? null : in.readInt();
        lightSleepScore = in.readByte() == 0 ? null : in.readInt();
        efficiencyScore = in.readByte() == 0 ? null : in.readInt();
        heartRateScore = in.readByte() == 0 ? null : in.readInt();
        respirationScore = in.readByte() == 0 ? null : in.readInt();
        bodyScore = in.readByte() == 0 ? null : in.readInt();
        sleepScore = in.readByte() == 0 ? null : in.readInt();
        debriefId = in.readByte() == 0 ? null : in.readLong();
        // Must stay readDouble to match writeDouble in writeToParcel.
        score = in.readByte() == 0 ? null : in.readDouble();
        createdAt = in.readLong();
        updatedAt = in.readLong();
        syncedAt = in.readLong();
    }

    /**
     * Arguments are positional, and many neighbours share a type (int or Integer), so swapped
     * arguments compile without error. The order follows the field declarations.
     */
    public SleepData(Long sessionId, int userId, int timezoneOffset, int timeAsleep, int timeAwake, int timeLight, int timeDeep, int timeRem, int sleepLatency, int awakenings, int deviceType, long startTime, double averageHr, double averageRr, int movementCount, int turnCount, int sleepEfficiency, int bedExits, int snoreCount, int hrMin, int hrMax, int rrMin, long endTime, int rrMax, int hrAverage, int rrAverage, int sleepDepth, double temperatureAverage, double humidityAverage, int bedMotionLevel, int lightLevel, int noiseLevel, int roomTemperature, int apneaCount, int snoreMinutes, long totalDuration, Date date, int scoreAwake, int scoreLight, int scoreDeep, int scoreRem, int scoreSleep, int scoreTotal, Long lastRecordingId, String notes, Integer qualityScore, Integer durationScore, Integer interruptionScore, Integer latencyScore, Integer hrScore, Integer rrScore, Integer movementScore, Integer bedExitScore, Integer turnScore, Integer restScore, Integer apneaScore, Integer snoreScore, Integer temperatureScore, Integer humidityScore, Integer lightScore, Integer noiseScore, Integer bedMotionScore, Integer roomScore, Integer deepScore, Integer remScore, Integer lightSleepScore, Integer efficiencyScore, Integer heartRateScore, Integer respirationScore, Integer bodyScore, Integer sleepScore, Long debriefId, Double score, long createdAt, long updatedAt, long syncedAt) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.timezoneOffset = timezoneOffset;
        this.timeAsleep = timeAsleep;
        this.timeAwake = timeAwake;
        this.timeLight = timeLight;
        this.timeDeep = timeDeep;
        this.timeRem = timeRem;
        this.sleepLatency = sleepLatency;
        this.awakenings = awakenings;
        this.deviceType = deviceType;
        this.startTime = startTime;
        this.averageHr = averageHr;
        this.averageRr = averageRr;
        this.movementCount = movementCount;
        this.turnCount = turnCount;
        this.sleepEfficiency = sleepEfficiency;
        this.bedExits = bedExits;
        this.snoreCount = snoreCount;
        this.hrMin = hrMin;
        this.hrMax = hrMax;
        this.rrMin = rrMin;
        this.endTime = endTime;
        this.rrMax = rrMax;
        this.hrAverage = hrAverage;
        this.rrAverage = rrAverage;
        this.sleepDepth = sleepDepth;
        this.temperatureAverage = temperatureAverage;
        this.humidityAverage = humidityAverage;
        this.bedMotionLevel = bedMotionLevel;
        this.lightLevel = lightLevel;
        this.noiseLevel = noiseLevel;
        this.roomTemperature = roomTemperature;
        this.apneaCount = apneaCount;
        this.snoreMinutes = snoreMinutes;
        this.totalDuration = totalDuration;
        this.date = date;
        this.scoreAwake = scoreAwake;
        this.scoreLight = scoreLight;
        this.scoreDeep = scoreDeep;
        this.scoreRem = scoreRem;
        this.scoreSleep = scoreSleep;
        this.scoreTotal = scoreTotal;
        this.lastRecordingId = lastRecordingId;
        this.notes = notes;
        this.qualityScore = qualityScore;
        this.durationScore = durationScore;
        this.interruptionScore = interruptionScore;
        this.latencyScore = latencyScore;
        this.hrScore = hrScore;
        this.rrScore = rrScore;
        this.movementScore = movementScore;
        this.bedExitScore = bedExitScore;
        this.turnScore = turnScore;
        this.restScore = restScore;
        this.apneaScore = apneaScore;
        this.snoreScore = snoreScore;
        this.temperatureScore = temperatureScore;
        this.humidityScore = humidityScore;
        this.lightScore = lightScore;
        this.noiseScore = noiseScore;
        this.bedMotionScore = bedMotionScore;
        this.roomScore = roomScore;
        this.deepScore = deepScore;
        this.remScore = remScore;
        this.lightSleepScore = lightSleepScore;
        this.efficiencyScore = efficiencyScore;
        this.heartRateScore = heartRateScore;
        this.respirationScore = respirationScore;
        this.bodyScore = bodyScore;
        this.sleepScore = sleepScore;
        this.debriefId = debriefId;
        this.score = score;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.syncedAt = syncedAt;
    }

    /** Attaches this entity to a DAO session, or detaches it when given null. */
    public void attachSession(DaoSession daoSession) {
        // The two fields are set together, so sleepDataDao is null exactly when daoSession is
        // null. Passing null detaches the entry, and uncached relation getters and
        // loadActiveRecording then throw.
        this.daoSession = daoSession;
        sleepDataDao = daoSession != null ? daoSession.getSleepDataDao() : null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<SleepSpan> getSpans() {
        // A cached list is returned without touching daoSession. A list loaded before
        // attachSession(null) is still returned afterwards.
        if (spans == null) {
            if (daoSession == null) {
                // With no session there is nothing to query. This applies to unparcelled or newly
                // constructed entries until attachSession supplies one.
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both query. The second null
            // check inside the lock keeps whichever list was stored first and drops the other
            // result. The return below then reads the field, so callers share that one stored
            // list.
            List<SleepSpan> spansNew = daoSession.getSleepSpanDao()._querySleepData_Spans(sessionId);
            synchronized (this) {
                if(spans == null) {
                    spans = spansNew;
                }
            }
        }
        return spans;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSpans() {
        // This method is synchronized on the same monitor as the check-and-set in getSpans, so a
        // reset cannot interleave with that store.
        spans = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<SleepSlot> getSlots() {
        if (slots == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same lazy pattern as getSpans, keyed by sessionId.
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
        slots = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<DebriefResponses> getDebriefResponses() {
        if (debriefResponses == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same lazy pattern as getSpans, keyed by sessionId.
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
        if (recordings == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same lazy pattern as getSpans, keyed by sessionId.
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
     * Lazily filled caches for the relation getters, where null means not loaded yet or reset.
     * They are not parcelled.
     */
    private List<SleepSpan> spans;
    private List<SleepSlot> slots;
    private List<DebriefResponses> debriefResponses;
    private List<SleepRecording> recordings;
    /**
     * Starts at -1 and is not parcelled, so an unparcelled copy is also at -1.
     */
    private int lastSpanIndex = -1;

    /**
     * recordingTypeOf maps a stored index to the ordinal of these constants, so existing constants
     * must keep their order. Inserting one in the middle reinterprets every stored value after it.
     * UNKNOWN has ordinal 5 too, so a stored 5 also yields UNKNOWN, and adding a constant before
     * it moves that ordinal.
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
        // A missing stored value maps to UNKNOWN rather than failing on unboxing.
        if (index == null) {
            return ReasonType.UNKNOWN;
        }
        // Bounds check against the ordinal range. With six constants, 0 gives AUTO_SLEEP and 4
        // gives RECOOKED. A value of -1 or 6 falls through to UNKNOWN instead of raising
        // ArrayIndexOutOfBoundsException.
        if ((index >= 0) && (index < ReasonType.values().length)) {
            return ReasonType.values()[index];
        }

        return ReasonType.UNKNOWN;
    }

    /** Looks up the first recording of this entry whose status is "Active". */
    public SleepRecording loadActiveRecording() {
        // The field is read once into a local, so the null check and the DAO lookup below use the
        // same session.
        DaoSession daoSession = this.daoSession;
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        SleepRecordingDao dao = daoSession.getSleepRecordingDao();

        // Matches this entry's session id and the exact status string "Active". isAutoSleep treats
        // a null result as no active recording.
        return (SleepRecording) dao.queryBuilder()
                .where(SleepRecordingDao.Properties.data.eq(getSessionId()),
                        SleepRecordingDao.Properties.status.eq("Active"))
                .orderAsc(new VersionedProperty[]{SleepRecordingDao.Properties.StartSecs})
                .limit(1)
                .unique();
    }

    /**
     * This method works on the argument, not on this. The receiver's own session and fields are
     * not consulted.
     */
    public boolean isAutoSleep(SleepData sleepData) {
        SleepRecording recording = null;
        // A total duration of zero or less returns false without any query, so a detached entry
        // with no duration does not throw. A positive duration on a detached entry throws from
        // loadActiveRecording.
        if (sleepData.getTotalDuration() > 0) {
            recording = sleepData.loadActiveRecording();
        }

        if (recording == null) {
            return false;
        }

        // Both automatic reasons count, including one the user stopped. START_STOP, ADDED,
        // RECOOKED and UNKNOWN all give false.
        if (recording.getReasonType() == ReasonType.AUTO_SLEEP
                || recording.getReasonType() == ReasonType.AUTO_SLEEP_USER_STOPPED) {
            return true;
        }

        return false;
    }

    /**
     * Parcelable requires this public static field. Android looks it up by name to rebuild
     * instances through the private Parcel constructor.
     */
    public static final Creator<SleepData> CREATOR = new Creator<SleepData>() {
        public SleepData createFromParcel(Parcel source) {
            return new SleepData(source);
        }

        public SleepData[] newArray(int size) {
            return new SleepData[size];
        }
    };

    public int getSleepDepth() {
        return sleepDepth;
    }

    public void setScoreAwake(int scoreAwake) {
        this.scoreAwake = scoreAwake;
    }

    public double getTemperatureAverage() {
        return temperatureAverage;
    }

    public void setScoreLight(int scoreLight) {
        this.scoreLight = scoreLight;
    }

    public double getHumidityAverage() {
        return humidityAverage;
    }

    public void setScoreDeep(int scoreDeep) {
        this.scoreDeep = scoreDeep;
    }

    public int getBedMotionLevel() {
        return bedMotionLevel;
    }

    public void setScoreRem(int scoreRem) {
        this.scoreRem = scoreRem;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public void setScoreSleep(int scoreSleep) {
        this.scoreSleep = scoreSleep;
    }

    public int getNoiseLevel() {
        return noiseLevel;
    }

    public void setScoreTotal(int scoreTotal) {
        this.scoreTotal = scoreTotal;
    }

    public int getRoomTemperature() {
        return roomTemperature;
    }

    public int getApneaCount() {
        return apneaCount;
    }

    public int getSnoreMinutes() {
        return snoreMinutes;
    }

    public void setSnoreMinutes(int snoreMinutes) {
        this.snoreMinutes = snoreMinutes;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public Date getDate() {
        return date;
    }

    public int getScoreAwake() {
        return scoreAwake;
    }

    public int getScoreLight() {
        return scoreLight;
    }

    public int getScoreDeep() {
        return scoreDeep;
    }

    public int getScoreRem() {
        return scoreRem;
    }

    public int getScoreSleep() {
        return scoreSleep;
    }

    public int getScoreTotal() {
        return scoreTotal;
    }

    public Long getLastRecordingId() {
        return lastRecordingId;
    }

    public java.lang.String getNotes() {
        return notes;
    }

    public Integer getQualityScore() {
        return qualityScore;
    }

    public Integer getDurationScore() {
        return durationScore;
    }

    public Integer getInterruptionScore() {
        return interruptionScore;
    }

    public Integer getLatencyScore() {
        return latencyScore;
    }

    public Integer getHrScore() {
        return hrScore;
    }

    public Integer getRrScore() {
        return rrScore;
    }

    public Integer getMovementScore() {
        return movementScore;
    }

    public Integer getBedExitScore() {
        return bedExitScore;
    }

    public Integer getTurnScore() {
        return turnScore;
    }

    public Integer getRestScore() {
        return restScore;
    }

    public Integer getApneaScore() {
        return apneaScore;
    }

    public Integer getSnoreScore() {
        return snoreScore;
    }

    public Integer getTemperatureScore() {
        return temperatureScore;
    }

    public Integer getHumidityScore() {
        return humidityScore;
    }

    public Integer getLightScore() {
        return lightScore;
    }

    public Integer getNoiseScore() {
        return noiseScore;
    }

    public Integer getBedMotionScore() {
        return bedMotionScore;
    }

    public Integer getRoomScore() {
        return roomScore;
    }

    public Integer getDeepScore() {
        return deepScore;
    }

    public Integer getRemScore() {
        return remScore;
    }

    public Integer getLightSleepScore() {
        return lightSleepScore;
    }

    public Integer getEfficiencyScore() {
        return efficiencyScore;
    }

    public Integer getHeartRateScore() {
        return heartRateScore;
    }

    public Integer getRespirationScore() {
        return respirationScore;
    }

    public Integer getBodyScore() {
        return bodyScore;
    }

    public Integer getSleepScore() {
        return sleepScore;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setAverageHr(double averageHr) {
        this.averageHr = averageHr;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public void setQualityScore(Integer qualityScore) {
        this.qualityScore = qualityScore;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getUserId() {
        return userId;
    }

    public void setAverageRr(double averageRr) {
        this.averageRr = averageRr;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDurationScore(Integer durationScore) {
        this.durationScore = durationScore;
    }

    public void setLastRecordingId(Long lastRecordingId) {
        this.lastRecordingId = lastRecordingId;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTemperatureAverage(double temperatureAverage) {
        this.temperatureAverage = temperatureAverage;
    }

    public void setTimeAsleep(int timeAsleep) {
        this.timeAsleep = timeAsleep;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setInterruptionScore(Integer interruptionScore) {
        this.interruptionScore = interruptionScore;
    }

    public void setDebriefId(Long debriefId) {
        this.debriefId = debriefId;
    }

    public int getTimeAsleep() {
        return timeAsleep;
    }

    public void setHumidityAverage(double humidityAverage) {
        this.humidityAverage = humidityAverage;
    }

    public void setTimeAwake(int timeAwake) {
        this.timeAwake = timeAwake;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setLatencyScore(Integer latencyScore) {
        this.latencyScore = latencyScore;
    }

    public int getTimeAwake() {
        return timeAwake;
    }

    public void setTimeDeep(int timeDeep) {
        this.timeDeep = timeDeep;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setHrScore(Integer hrScore) {
        this.hrScore = hrScore;
    }

    public int getTimeLight() {
        return timeLight;
    }

    public void setTimeRem(int timeRem) {
        this.timeRem = timeRem;
    }

    public void setSyncedAt(long syncedAt) {
        this.syncedAt = syncedAt;
    }

    public void setRrScore(Integer rrScore) {
        this.rrScore = rrScore;
    }

    public int getTimeDeep() {
        return timeDeep;
    }

    public void setSleepLatency(int sleepLatency) {
        this.sleepLatency = sleepLatency;
    }

    public void setMovementScore(Integer movementScore) {
        this.movementScore = movementScore;
    }

    public int getTimeRem() {
        return timeRem;
    }

    public void setAwakenings(int awakenings) {
        this.awakenings = awakenings;
    }

    public void setBedExitScore(Integer bedExitScore) {
        this.bedExitScore = bedExitScore;
    }

    public int getSleepLatency() {
        return sleepLatency;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setTurnScore(Integer turnScore) {
        this.turnScore = turnScore;
    }

    public int getAwakenings() {
        return awakenings;
    }

    public void setMovementCount(int movementCount) {
        this.movementCount = movementCount;
    }

    public void setRestScore(Integer restScore) {
        this.restScore = restScore;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setTurnCount(int turnCount) {
        this.turnCount = turnCount;
    }

    public void setApneaScore(Integer apneaScore) {
        this.apneaScore = apneaScore;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setSleepEfficiency(int sleepEfficiency) {
        this.sleepEfficiency = sleepEfficiency;
    }

    public void setSnoreScore(Integer snoreScore) {
        this.snoreScore = snoreScore;
    }

    public double getAverageHr() {
        return averageHr;
    }

    public void setBedExits(int bedExits) {
        this.bedExits = bedExits;
    }

    public void setTemperatureScore(Integer temperatureScore) {
        this.temperatureScore = temperatureScore;
    }

    public double getAverageRr() {
        return averageRr;
    }

    public void setSnoreCount(int snoreCount) {
        this.snoreCount = snoreCount;
    }

    public void setHumidityScore(Integer humidityScore) {
        this.humidityScore = humidityScore;
    }

    public int getMovementCount() {
        return movementCount;
    }

    public void setHrMin(int hrMin) {
        this.hrMin = hrMin;
    }

    public void setLightScore(Integer lightScore) {
        this.lightScore = lightScore;
    }

    public int getTurnCount() {
        return turnCount;
    }

    public void setHrMax(int hrMax) {
        this.hrMax = hrMax;
    }

    public void setNoiseScore(Integer noiseScore) {
        this.noiseScore = noiseScore;
    }

    public int getSleepEfficiency() {
        return sleepEfficiency;
    }

    public void setRrMin(int rrMin) {
        this.rrMin = rrMin;
    }

    public void setBedMotionScore(Integer bedMotionScore) {
        this.bedMotionScore = bedMotionScore;
    }

    public int getBedExits() {
        return bedExits;
    }

    public void setRrMax(int rrMax) {
        this.rrMax = rrMax;
    }

    public void setRoomScore(Integer roomScore) {
        this.roomScore = roomScore;
    }

    public int getSnoreCount() {
        return snoreCount;
    }

    public void setHrAverage(int hrAverage) {
        this.hrAverage = hrAverage;
    }

    public void setDeepScore(Integer deepScore) {
        this.deepScore = deepScore;
    }

    public int getHrMin() {
        return hrMin;
    }

    public void setRrAverage(int rrAverage) {
        this.rrAverage = rrAverage;
    }

    public void setRemScore(Integer remScore) {
        this.remScore = remScore;
    }

    public int getHrMax() {
        return hrMax;
    }

    public void setSleepDepth(int sleepDepth) {
        this.sleepDepth = sleepDepth;
    }

    public void setLightSleepScore(Integer lightSleepScore) {
        this.lightSleepScore = lightSleepScore;
    }

    public int getRrMin() {
        return rrMin;
    }

    public void setBedMotionLevel(int bedMotionLevel) {
        this.bedMotionLevel = bedMotionLevel;
    }

    public void setEfficiencyScore(Integer efficiencyScore) {
        this.efficiencyScore = efficiencyScore;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setLightLevel(int lightLevel) {
        this.lightLevel = lightLevel;
    }

    public void setHeartRateScore(Integer heartRateScore) {
        this.heartRateScore = heartRateScore;
    }

    public int getRrMax() {
        return rrMax;
    }

    public void setNoiseLevel(int noiseLevel) {
        this.noiseLevel = noiseLevel;
    }

    public void setRespirationScore(Integer respirationScore) {
        this.respirationScore = respirationScore;
    }

    public int getHrAverage() {
        return hrAverage;
    }

    public void setBodyScore(Integer bodyScore) {
        this.bodyScore = bodyScore;
    }

    public int getRrAverage() {
        return rrAverage;
    }

    public void setApneaCount(int apneaCount) {
        this.apneaCount = apneaCount;
    }

    public void setSleepScore(Integer sleepScore) {
        this.sleepScore = sleepScore;
    }

    public Long getDebriefId() {
        return debriefId;
    }

    public Double getScore() {
        return score;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getSyncedAt() {
        return syncedAt;
    }
}
