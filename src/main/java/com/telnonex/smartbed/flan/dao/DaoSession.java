/*
 * Builds and holds one greenDAO session over a single SQLiteDatabase, owning one DAO for each of
 * 22 entity types. The constructor runs in three fixed phases. First it clones each DAO's config
 * from the supplied map and gives the clone an identity scope of the requested type. Then it
 * creates each DAO with its config and this session, and finally registers each DAO under its
 * entity class. Callers and attached entities reach the DAOs through the typed getters or through
 * the inherited class-keyed insert, update and delete calls, as User does when saving alarms.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session configs, each a clone of the map's entry for that DAO class; the identity scope
     * is set on the clone, not on the map's entry.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig userProfileDaoConfig;
    private final DaoConfig stationDaoConfig;
    private final DaoConfig sensorDaoConfig;
    private final DaoConfig sleepDataDaoConfig;
    private final DaoConfig alarmDaoConfig;
    private final DaoConfig sleepSpanDaoConfig;
    private final DaoConfig sleepSlotDaoConfig;
    private final DaoConfig sleepEventDaoConfig;
    private final DaoConfig debriefResponsesDaoConfig;
    private final DaoConfig coachingDaoConfig;
    private final DaoConfig activitySummaryDaoConfig;
    private final DaoConfig tempFitActivitiesDaoConfig;
    private final DaoConfig sleepRecordingDaoConfig;
    private final DaoConfig currentRecordingDaoConfig;
    private final DaoConfig bedtimeReminderDaoConfig;
    private final DaoConfig sleepSummaryDaoConfig;
    private final DaoConfig sleepBucketDaoConfig;
    private final DaoConfig sleepEventsDaoConfig;
    private final DaoConfig environmentalDataDaoConfig;
    private final DaoConfig snoreReliefEventsDaoConfig;
    private final DaoConfig bedMotionEventsDaoConfig;

    /**
     * One DAO per entity type, created once in the constructor and never replaced. Each is given
     * this session, which lets entities bound through attach reach the other DAOs, as User does
     * for its profile, stations and alarms.
     */
    private final UserDao userDao;
    private final UserProfileDao userProfileDao;
    private final StationDao stationDao;
    private final SensorDao sensorDao;
    private final SleepDataDao sleepDataDao;
    private final AlarmDao alarmDao;
    private final SleepSpanDao sleepSpanDao;
    private final SleepSlotDao sleepSlotDao;
    private final SleepEventDao sleepEventDao;
    private final DebriefResponsesDao debriefResponsesDao;
    private final CoachingDao coachingDao;
    private final ActivitySummaryDao activitySummaryDao;
    private final TempFitActivitiesDao tempFitActivitiesDao;
    private final SleepRecordingDao sleepRecordingDao;
    private final CurrentRecordingDao currentRecordingDao;
    private final BedtimeReminderDao bedtimeReminderDao;
    private final SleepSummaryDao sleepSummaryDao;
    private final SleepBucketDao sleepBucketDao;
    private final SleepEventsDao sleepEventsDao;
    private final EnvironmentalDataDao environmentalDataDao;
    private final SnoreReliefEventsDao snoreReliefEventsDao;
    private final BedMotionEventsDao bedMotionEventsDao;

    /**
     * type chooses each DAO's caching. With IdentityScopeType.Session, two userDao.load(5L) calls
     * in this session return the same User object; with None, each load builds a fresh object.
     * daoConfigMap must hold an entry for each of the 22 DAO classes. A missing one makes get
     * return null and the clone call throw NullPointerException, so construction fails instead of
     * yielding a partial session.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The base class keeps this database for session-wide work such as transactions; Java
        // requires this call before any field is set.
        super(db);
        // Each DAO gets its own copy of the config, with the identity scope set up on it
        this.userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        this.userDaoConfig.initIdentityScope(type);
        this.userProfileDaoConfig = daoConfigMap.get(UserProfileDao.class).clone();
        this.userProfileDaoConfig.initIdentityScope(type);
        this.stationDaoConfig = daoConfigMap.get(StationDao.class).clone();
        this.stationDaoConfig.initIdentityScope(type);
        this.sensorDaoConfig = daoConfigMap.get(SensorDao.class).clone();
        this.sensorDaoConfig.initIdentityScope(type);
        this.sleepDataDaoConfig = daoConfigMap.get(SleepDataDao.class).clone();
        this.sleepDataDaoConfig.initIdentityScope(type);
        this.alarmDaoConfig = daoConfigMap.get(AlarmDao.class).clone();
        this.alarmDaoConfig.initIdentityScope(type);
        this.sleepSpanDaoConfig = daoConfigMap.get(SleepSpanDao.class).clone();
        this.sleepSpanDaoConfig.initIdentityScope(type);
        this.sleepSlotDaoConfig = daoConfigMap.get(SleepSlotDao.class).clone();
        this.sleepSlotDaoConfig.initIdentityScope(type);
        this.sleepEventDaoConfig = daoConfigMap.get(SleepEventDao.class).clone();
        this.sleepEventDaoConfig.initIdentityScope(type);
        this.debriefResponsesDaoConfig = daoConfigMap.get(DebriefResponsesDao.class).clone();
        this.debriefResponsesDaoConfig.initIdentityScope(type);
        this.coachingDaoConfig = daoConfigMap.get(CoachingDao.class).clone();
        this.coachingDaoConfig.initIdentityScope(type);
        this.activitySummaryDaoConfig = daoConfigMap.get(ActivitySummaryDao.class).clone();
        this.activitySummaryDaoConfig.initIdentityScope(type);
        this.tempFitActivitiesDaoConfig = daoConfigMap.get(TempFitActivitiesDao.class).clone();
        this.tempFitActivitiesDaoConfig.initIdentityScope(type);
        this.sleepRecordingDaoConfig = daoConfigMap.get(SleepRecordingDao.class).clone();
        this.sleepRecordingDaoConfig.initIdentityScope(type);
        this.currentRecordingDaoConfig = daoConfigMap.get(CurrentRecordingDao.class).clone();
        this.currentRecordingDaoConfig.initIdentityScope(type);
        this.bedtimeReminderDaoConfig = daoConfigMap.get(BedtimeReminderDao.class).clone();
        this.bedtimeReminderDaoConfig.initIdentityScope(type);
        this.sleepSummaryDaoConfig = daoConfigMap.get(SleepSummaryDao.class).clone();
        this.sleepSummaryDaoConfig.initIdentityScope(type);
        this.sleepBucketDaoConfig = daoConfigMap.get(SleepBucketDao.class).clone();
        this.sleepBucketDaoConfig.initIdentityScope(type);
        // SleepEventsDao and SleepEventDao are separate classes with separate map entries, so both
        // lookups are needed.
        this.sleepEventsDaoConfig = daoConfigMap.get(SleepEventsDao.class).clone();
        this.sleepEventsDaoConfig.initIdentityScope(type);
        this.environmentalDataDaoConfig = daoConfigMap.get(EnvironmentalDataDao.class).clone();
        this.environmentalDataDaoConfig.initIdentityScope(type);
        this.snoreReliefEventsDaoConfig = daoConfigMap.get(SnoreReliefEventsDao.class).clone();
        this.snoreReliefEventsDaoConfig.initIdentityScope(type);
        this.bedMotionEventsDaoConfig = daoConfigMap.get(BedMotionEventsDao.class).clone();
        this.bedMotionEventsDaoConfig.initIdentityScope(type);
        // DAOs are created only after every config has its identity scope, because a DAO takes the
        // scope from its config when built; swapping the phases would leave each DAO with no
        // scope.
        this.userDao = new UserDao(this.userDaoConfig, this);
        this.userProfileDao = new UserProfileDao(this.userProfileDaoConfig, this);
        this.stationDao = new StationDao(this.stationDaoConfig, this);
        this.sensorDao = new SensorDao(this.sensorDaoConfig, this);
        this.sleepDataDao = new SleepDataDao(this.sleepDataDaoConfig, this);
        this.alarmDao = new AlarmDao(this.alarmDaoConfig, this);
        this.sleepSpanDao = new SleepSpanDao(this.sleepSpanDaoConfig, this);
        this.sleepSlotDao = new SleepSlotDao(this.sleepSlotDaoConfig, this);
        this.sleepEventDao = new SleepEventDao(this.sleepEventDaoConfig, this);
        this.debriefResponsesDao = new DebriefResponsesDao(this.debriefResponsesDaoConfig, this);
        this.coachingDao = new CoachingDao(this.coachingDaoConfig, this);
        this.activitySummaryDao = new ActivitySummaryDao(this.activitySummaryDaoConfig, this);
        this.tempFitActivitiesDao = new TempFitActivitiesDao(this.tempFitActivitiesDaoConfig, this);
        this.sleepRecordingDao = new SleepRecordingDao(this.sleepRecordingDaoConfig, this);
        this.currentRecordingDao = new CurrentRecordingDao(this.currentRecordingDaoConfig, this);
        this.bedtimeReminderDao = new BedtimeReminderDao(this.bedtimeReminderDaoConfig, this);
        this.sleepSummaryDao = new SleepSummaryDao(this.sleepSummaryDaoConfig, this);
        this.sleepBucketDao = new SleepBucketDao(this.sleepBucketDaoConfig, this);
        this.sleepEventsDao = new SleepEventsDao(this.sleepEventsDaoConfig, this);
        this.environmentalDataDao = new EnvironmentalDataDao(this.environmentalDataDaoConfig, this);
        this.snoreReliefEventsDao = new SnoreReliefEventsDao(this.snoreReliefEventsDaoConfig, this);
        this.bedMotionEventsDao = new BedMotionEventsDao(this.bedMotionEventsDaoConfig, this);
        // Registration keys each DAO by its entity class, which lets the inherited session calls
        // take a bare entity. For example, daoSession.insert(alarm) in User.saveAlarm resolves to
        // alarmDao. Calls for an entity class left unregistered would fail.
        this.registerDao(User.class, this.userDao);
        this.registerDao(UserProfile.class, this.userProfileDao);
        this.registerDao(Station.class, this.stationDao);
        this.registerDao(Sensor.class, this.sensorDao);
        this.registerDao(SleepData.class, this.sleepDataDao);
        this.registerDao(Alarm.class, this.alarmDao);
        this.registerDao(SleepSpan.class, this.sleepSpanDao);
        this.registerDao(SleepSlot.class, this.sleepSlotDao);
        // SleepEvent and SleepEvents are distinct classes, so each gets its own entry; registering
        // two DAOs under one class would let the second replace the first.
        this.registerDao(SleepEvent.class, this.sleepEventDao);
        this.registerDao(DebriefResponses.class, this.debriefResponsesDao);
        this.registerDao(Coaching.class, this.coachingDao);
        this.registerDao(ActivitySummary.class, this.activitySummaryDao);
        this.registerDao(TempFitActivities.class, this.tempFitActivitiesDao);
        this.registerDao(SleepRecording.class, this.sleepRecordingDao);
        this.registerDao(CurrentRecording.class, this.currentRecordingDao);
        this.registerDao(BedtimeReminder.class, this.bedtimeReminderDao);
        this.registerDao(SleepSummary.class, this.sleepSummaryDao);
        this.registerDao(SleepBucket.class, this.sleepBucketDao);
        this.registerDao(SleepEvents.class, this.sleepEventsDao);
        this.registerDao(EnvironmentalData.class, this.environmentalDataDao);
        this.registerDao(SnoreReliefEvents.class, this.snoreReliefEventsDao);
        this.registerDao(BedMotionEvents.class, this.bedMotionEventsDao);
    }

    /**
     * Getters hand out the single instance built in the constructor, so all callers of a session
     * share one DAO and, under a Session scope, one entity cache per type.
     */
    public UserDao getUserDao() {
        return this.userDao;
    }

    public UserProfileDao getUserProfileDao() {
        return this.userProfileDao;
    }

    public StationDao getStationDao() {
        return this.stationDao;
    }

    public SensorDao getSensorDao() {
        return this.sensorDao;
    }

    public SleepDataDao getSleepDataDao() {
        return this.sleepDataDao;
    }

    public AlarmDao getAlarmDao() {
        return this.alarmDao;
    }

    public SleepSpanDao getSleepSpanDao() {
        return this.sleepSpanDao;
    }

    public SleepSlotDao getSleepSlotDao() {
        return this.sleepSlotDao;
    }

    public DebriefResponsesDao getDebriefResponsesDao() {
        return this.debriefResponsesDao;
    }

    public CoachingDao getCoachingDao() {
        return this.coachingDao;
    }

    public SleepRecordingDao getSleepRecordingDao() {
        return this.sleepRecordingDao;
    }

    public CurrentRecordingDao getCurrentRecordingDao() {
        return this.currentRecordingDao;
    }

    public BedtimeReminderDao getBedtimeReminderDao() {
        return this.bedtimeReminderDao;
    }

    public SleepSummaryDao getSleepSummaryDao() {
        return this.sleepSummaryDao;
    }

    public SleepBucketDao getSleepBucketDao() {
        return this.sleepBucketDao;
    }

    public SleepEventsDao getSleepEventsDao() {
        return this.sleepEventsDao;
    }

    public EnvironmentalDataDao getEnvironmentalDataDao() {
        return this.environmentalDataDao;
    }

    public SnoreReliefEventsDao getSnoreReliefEventsDao() {
        return this.snoreReliefEventsDao;
    }

    public BedMotionEventsDao getBedMotionEventsDao() {
        return this.bedMotionEventsDao;
    }
}
