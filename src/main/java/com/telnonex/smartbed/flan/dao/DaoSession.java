package com.telnonex.smartbed.flan.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * One session holds one instance of every DAO below, all built in the constructor on the database
 * passed to the superclass. Entities attached to this session reach their related DAOs through the
 * getters, so each getter must keep returning the instance created here.
 */
public class DaoSession extends b.a.a.c_2 {

    private final b.a.a.b.a_2 userDaoConfig;
    private final b.a.a.b.a_2 userProfileDaoConfig;
    private final b.a.a.b.a_2 stationDaoConfig;
    private final b.a.a.b.a_2 sensorDaoConfig;
    private final b.a.a.b.a_2 sleepDataDaoConfig;
    private final b.a.a.b.a_2 alarmDaoConfig;
    private final b.a.a.b.a_2 sleepSpanDaoConfig;
    private final b.a.a.b.a_2 sleepSlotDaoConfig;
    private final b.a.a.b.a_2 sleepEventDaoConfig;
    private final b.a.a.b.a_2 debriefResponsesDaoConfig;
    private final b.a.a.b.a_2 coachingDaoConfig;
    private final b.a.a.b.a_2 activitySummaryDaoConfig;
    private final b.a.a.b.a_2 tempFitActivitiesDaoConfig;
    private final b.a.a.b.a_2 sleepRecordingDaoConfig;
    private final b.a.a.b.a_2 currentRecordingDaoConfig;
    private final b.a.a.b.a_2 bedtimeReminderDaoConfig;
    private final b.a.a.b.a_2 sleepSummaryDaoConfig;
    private final b.a.a.b.a_2 sleepBucketDaoConfig;
    private final b.a.a.b.a_2 sleepEventsDaoConfig;
    private final b.a.a.b.a_2 environmentalDataDaoConfig;
    private final b.a.a.b.a_2 snoreReliefEventsDaoConfig;
    private final b.a.a.b.a_2 bedMotionEventsDaoConfig;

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
     * daoConfigMap needs an entry for every DAO class listed. A missing key makes get return null
     * and the chained call throw NullPointerException, so no session is built. The same type is
     * applied to every config, so all DAOs in one session share it.
     */
    public DaoSession(SQLiteDatabase db, b.a.a.a.d_2 type, Map<Class<? extends b.a.a.a_2<?, ?>>, b.a.a.b.a_2> daoConfigMap) {
        super(db);
        // Each DAO gets its own copy of the config, with the identity scope set up on it
        this.userDaoConfig = daoConfigMap.get(UserDao.class).a();
        this.userDaoConfig.a(type);
        this.userProfileDaoConfig = daoConfigMap.get(UserProfileDao.class).a();
        this.userProfileDaoConfig.a(type);
        this.stationDaoConfig = daoConfigMap.get(StationDao.class).a();
        this.stationDaoConfig.a(type);
        this.sensorDaoConfig = daoConfigMap.get(SensorDao.class).a();
        this.sensorDaoConfig.a(type);
        this.sleepDataDaoConfig = daoConfigMap.get(SleepDataDao.class).a();
        this.sleepDataDaoConfig.a(type);
        this.alarmDaoConfig = daoConfigMap.get(AlarmDao.class).a();
        this.alarmDaoConfig.a(type);
        this.sleepSpanDaoConfig = daoConfigMap.get(SleepSpanDao.class).a();
        this.sleepSpanDaoConfig.a(type);
        this.sleepSlotDaoConfig = daoConfigMap.get(SleepSlotDao.class).a();
        this.sleepSlotDaoConfig.a(type);
        this.sleepEventDaoConfig = daoConfigMap.get(SleepEventDao.class).a();
        this.sleepEventDaoConfig.a(type);
        this.debriefResponsesDaoConfig = daoConfigMap.get(DebriefResponsesDao.class).a();
        this.debriefResponsesDaoConfig.a(type);
        this.coachingDaoConfig = daoConfigMap.get(CoachingDao.class).a();
        this.coachingDaoConfig.a(type);
        this.activitySummaryDaoConfig = daoConfigMap.get(ActivitySummaryDao.class).a();
        this.activitySummaryDaoConfig.a(type);
        this.tempFitActivitiesDaoConfig = daoConfigMap.get(TempFitActivitiesDao.class).a();
        this.tempFitActivitiesDaoConfig.a(type);
        this.sleepRecordingDaoConfig = daoConfigMap.get(SleepRecordingDao.class).a();
        this.sleepRecordingDaoConfig.a(type);
        this.currentRecordingDaoConfig = daoConfigMap.get(CurrentRecordingDao.class).a();
        this.currentRecordingDaoConfig.a(type);
        this.bedtimeReminderDaoConfig = daoConfigMap.get(BedtimeReminderDao.class).a();
        this.bedtimeReminderDaoConfig.a(type);
        this.sleepSummaryDaoConfig = daoConfigMap.get(SleepSummaryDao.class).a();
        this.sleepSummaryDaoConfig.a(type);
        this.sleepBucketDaoConfig = daoConfigMap.get(SleepBucketDao.class).a();
        this.sleepBucketDaoConfig.a(type);
        this.sleepEventsDaoConfig = daoConfigMap.get(SleepEventsDao.class).a();
        this.sleepEventsDaoConfig.a(type);
        this.environmentalDataDaoConfig = daoConfigMap.get(EnvironmentalDataDao.class).a();
        this.environmentalDataDaoConfig.a(type);
        this.snoreReliefEventsDaoConfig = daoConfigMap.get(SnoreReliefEventsDao.class).a();
        this.snoreReliefEventsDaoConfig.a(type);
        this.bedMotionEventsDaoConfig = daoConfigMap.get(BedMotionEventsDao.class).a();
        this.bedMotionEventsDaoConfig.a(type);
        // All configs are prepared before any DAO is constructed, so each DAO receives a config
        // that already has the type applied. Each DAO is also given this session.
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
        // Each entity class is registered against its own DAO only after every DAO exists. Adding
        // an entity takes all three steps: a config read from the map, a DAO built from it, and a
        // registration here.
        this.a(User.class, this.userDao);
        this.a(UserProfile.class, this.userProfileDao);
        this.a(Station.class, this.stationDao);
        this.a(Sensor.class, this.sensorDao);
        this.a(SleepData.class, this.sleepDataDao);
        this.a(Alarm.class, this.alarmDao);
        this.a(SleepSpan.class, this.sleepSpanDao);
        this.a(SleepSlot.class, this.sleepSlotDao);
        this.a(SleepEvent.class, this.sleepEventDao);
        this.a(DebriefResponses.class, this.debriefResponsesDao);
        this.a(Coaching.class, this.coachingDao);
        this.a(ActivitySummary.class, this.activitySummaryDao);
        this.a(TempFitActivities.class, this.tempFitActivitiesDao);
        this.a(SleepRecording.class, this.sleepRecordingDao);
        this.a(CurrentRecording.class, this.currentRecordingDao);
        this.a(BedtimeReminder.class, this.bedtimeReminderDao);
        this.a(SleepSummary.class, this.sleepSummaryDao);
        this.a(SleepBucket.class, this.sleepBucketDao);
        this.a(SleepEvents.class, this.sleepEventsDao);
        this.a(EnvironmentalData.class, this.environmentalDataDao);
        this.a(SnoreReliefEvents.class, this.snoreReliefEventsDao);
        this.a(BedMotionEvents.class, this.bedMotionEventsDao);
    }

    /**
     * These getters return the same DAO instances for the whole life of the session; nothing here
     * replaces them after construction.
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
