package com.telnonex.smartbed.flan.dao;

import de.greenrobot.dao.DaoException;

import com.telnonex.support.JsonDict;

import java.util.ArrayList;
import java.util.List;

/**
 * Relations load lazily through the session set by attach. Before attach, or after attach(null),
 * every lazy getter throws.
 */
public class User {

    private Long userId;
    /** Not-null value. */
    private long userProfileId;

    private transient UserDao userDao;
    private UserProfile userProfile;
    private Long userProfileKey;
    private List<Station> stations;
    private List<SleepData> sleepData;
    private List<SleepData> sleepDataSecond;
    private List<SleepData> sleepDataThird;
    private List<Alarm> alarms;

    public User() {
    }

    public User(Long userId, long userProfileId) {
        this.userId = userId;
        this.userProfileId = userProfileId;
    }

    /** Binds this entity to the given session and its UserDao. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        this.userDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    /**
     * userProfileKey starts null, so the first call always loads. Later calls reload only when
     * userProfileId differs from the key the cached profile was loaded for.
     */
    public UserProfile getUserProfile() {
        long __key = this.userProfileId;
        Long currentKey = userProfileKey;
        if (currentKey == null || !currentKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserProfileDao targetDao = daoSession.getUserProfileDao();
            UserProfile userProfileNew = targetDao.load(__key);
            synchronized (this) {
                userProfile = userProfileNew;
            	userProfileKey = __key;
            }
        }
        return userProfile;
    }

    /**
     * Null is refused because userProfileId is a primitive not-null value. Setting the key equal
     * to the id lets the next getUserProfile skip the reload.
     */
    public void setUserProfile(UserProfile userProfile) {
        if (userProfile == null) {
            throw new DaoException(
                    "To-one property 'userProfileRef' has not-null constraint; cannot set to-one to null");
        }

        synchronized (this) {
            this.userProfile = userProfile;
            userProfileId = userProfile.getId();
            userProfileKey = userProfileId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Station> getStations() {
        if (stations == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StationDao targetDao = daoSession.getStationDao();
            List<Station> stationsNew = targetDao._queryUser_Stations(userId);
            // The query runs outside the lock. If another thread filled the list meanwhile, that
            // list is kept and this result is discarded. getSleepData and getAlarms do the same.
            synchronized (this) {
                if(stations == null) {
                    stations = stationsNew;
                }
            }
        }
        return stations;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStations() {
        stations = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<SleepData> getSleepData() {
        if (sleepData == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SleepDataDao targetDao = daoSession.getSleepDataDao();
            List<SleepData> sleepDataNew = targetDao.findByUserDays(userId);
            synchronized (this) {
                if(sleepData == null) {
                    sleepData = sleepDataNew;
                }
            }
        }
        return sleepData;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSleepData() {
        sleepData = null;
    }

    /** Clears the cached to-many relationship. */
    public synchronized void resetSleepDataSecond() {
    	sleepDataSecond = null;
    }

    /** Clears the cached to-many relationship. */
    public synchronized void resetSleepDataThird() {
    	sleepDataThird = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Alarm> getAlarms() {
        if (alarms == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AlarmDao targetDao = daoSession.getAlarmDao();
            List<Alarm> alarmsNew = targetDao.queryByUser(userId);
            synchronized (this) {
                if(alarms == null) {
                    alarms = alarmsNew;
                }
            }
        }
        return alarms;
    }

    /** Reloads this entity's columns from the database, e.g. after another writer changed the row. */
    public void refresh() {
        if (userDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        userDao.refresh(this);
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAlarms() {
        alarms = null;
    }

    /* Deletes the station's sensors and then the station itself.
     */
    public void deleteSensors(long stationId) {
        // Sensors go first, then the station, and then the cached stations list is dropped. With
        // daoSession null, this first call throws NullPointerException.
        List<Sensor> sensors = daoSession.getSensorDao()
                                         .queryBuilder()
                                         .where(SensorDao.Properties
                                                 .station
                                                 .eq(stationId))
                                         .list();
        daoSession.getSensorDao().deleteInTx(sensors);
        daoSession.getStationDao().deleteByKey(stationId);

        resetStations();
    }

    public void saveAlarm(Alarm alarm) {
        // An enabled alarm with an empty days mask gets 0x7f, the low seven bits all set, so it is
        // never saved enabled with mask 0.
        if (alarm.isEnabled() && alarm.getDaysMask() == 0)
            alarm.setDaysMask(0x7f);
        if (alarm.getId() == null) {
            daoSession.insert(alarm);
        }
        else {
            daoSession.update(alarm);
        }

        // Clearing the cache makes the next getAlarms re-query and see this save.
        resetAlarms();
    }

    /** Each stored alarm as the schedule entry the cloud expects, marked NEW or UPDATE. */
    public List<JsonDict> getAlarmScheduleList() {
        List<JsonDict> list = new ArrayList<>();
        for (Alarm alarm : getAlarms()) {
            list.add(alarm.toDict());
        }
        return list;
    }

    public void deleteAllAlarms() {
        for (Alarm alarm : getAlarms()) {
            daoSession.delete(alarm);
        }
        resetAlarms();
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** Not-null value. */
    public long getUserProfileId() {
        return userProfileId;
    }

    /**
     * Being transient, the session is not part of the entity's serialized state and has to be set
     * again through attach.
     */
    private transient DaoSession daoSession;

    public void setUserProfileId(long userProfileId) {
        this.userProfileId = userProfileId;
    }
}
