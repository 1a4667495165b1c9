/*
 * Sets up the greenDAO schema for the app's 22 entity tables at schema version 1044. The static
 * createAllTables and dropAllTables run every DAO's createTable or dropTable in one fixed order.
 * The constructor registers each DAO class so its config lands in daoConfigMap, and newSession
 * hands db and that map to a new DaoSession. BaseOpenHelper builds all tables when SQLite creates
 * the database file. UpgradingOpenHelper calls each DAO's upgrade method inside one transaction
 * when the stored version is older than 1044.
 */
package com.telnonex.smartbed.flan.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true each CREATE TABLE gets IF NOT EXISTS, so the call can be repeated
        // on a database that already has some of these tables. With false, an existing table makes
        // its CREATE TABLE throw, and the tables after it in this list are not created.
        UserDao.createTable(db, ifNotExists);
        UserProfileDao.createTable(db, ifNotExists);
        StationDao.createTable(db, ifNotExists);
        SensorDao.createTable(db, ifNotExists);
        SleepDataDao.createTable(db, ifNotExists);
        AlarmDao.createTable(db, ifNotExists);
        SleepSpanDao.createTable(db, ifNotExists);
        SleepSlotDao.createTable(db, ifNotExists);
        SleepEventDao.createTable(db, ifNotExists);
        DebriefResponsesDao.createTable(db, ifNotExists);
        CoachingDao.createTable(db, ifNotExists);
        ActivitySummaryDao.createTable(db, ifNotExists);
        TempFitActivitiesDao.createTable(db, ifNotExists);
        SleepRecordingDao.createTable(db, ifNotExists);
        CurrentRecordingDao.createTable(db, ifNotExists);
        BedtimeReminderDao.createTable(db, ifNotExists);
        SleepSummaryDao.createTable(db, ifNotExists);
        SleepBucketDao.createTable(db, ifNotExists);
        SleepEventsDao.createTable(db, ifNotExists);
        EnvironmentalDataDao.createTable(db, ifNotExists);
        SnoreReliefEventsDao.createTable(db, ifNotExists);
        BedMotionEventsDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {

        // With ifExists false a missing table makes its DROP TABLE throw, and every table after it
        // in this list stays in place.
        UserDao.dropTable(db, ifExists);
        UserProfileDao.dropTable(db, ifExists);
        StationDao.dropTable(db, ifExists);
        SensorDao.dropTable(db, ifExists);
        SleepDataDao.dropTable(db, ifExists);
        AlarmDao.dropTable(db, ifExists);
        SleepSpanDao.dropTable(db, ifExists);
        SleepSlotDao.dropTable(db, ifExists);
        SleepEventDao.dropTable(db, ifExists);
        DebriefResponsesDao.dropTable(db, ifExists);
        CoachingDao.dropTable(db, ifExists);
        ActivitySummaryDao.dropTable(db, ifExists);
        TempFitActivitiesDao.dropTable(db, ifExists);
        SleepRecordingDao.dropTable(db, ifExists);
        CurrentRecordingDao.dropTable(db, ifExists);
        BedtimeReminderDao.dropTable(db, ifExists);
        SleepSummaryDao.dropTable(db, ifExists);
        SleepBucketDao.dropTable(db, ifExists);
        SleepEventsDao.dropTable(db, ifExists);
        EnvironmentalDataDao.dropTable(db, ifExists);
        SnoreReliefEventsDao.dropTable(db, ifExists);
        BedMotionEventsDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Keep this 1044 in step with the one BaseOpenHelper passes to SQLiteOpenHelper, since
        // that value decides when onCreate or onUpgrade runs.
        super(db, 1044);
        // Each registered class gets a DaoConfig in daoConfigMap, which newSession passes on; a
        // DAO left out here has no config for a session to use.
        registerDaoClass(UserDao.class);
        registerDaoClass(UserProfileDao.class);
        registerDaoClass(StationDao.class);
        registerDaoClass(SensorDao.class);
        registerDaoClass(SleepDataDao.class);
        registerDaoClass(AlarmDao.class);
        registerDaoClass(SleepSpanDao.class);
        registerDaoClass(SleepSlotDao.class);
        registerDaoClass(SleepEventDao.class);
        registerDaoClass(DebriefResponsesDao.class);
        registerDaoClass(CoachingDao.class);
        registerDaoClass(ActivitySummaryDao.class);
        registerDaoClass(TempFitActivitiesDao.class);
        registerDaoClass(SleepRecordingDao.class);
        registerDaoClass(CurrentRecordingDao.class);
        registerDaoClass(BedtimeReminderDao.class);
        registerDaoClass(SleepSummaryDao.class);
        registerDaoClass(SleepBucketDao.class);
        registerDaoClass(SleepEventsDao.class);
        registerDaoClass(EnvironmentalDataDao.class);
        registerDaoClass(SnoreReliefEventsDao.class);
        registerDaoClass(BedMotionEventsDao.class);
    }

    public DaoSession newSession() {
        // Session scope makes loads within one session return the same cached object for the same
        // key. Each call builds a new session with its own cache.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller pick the identity scope, for example IdentityScopeType.None to get a fresh
     * object on every load.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database is first created.
     */
    public abstract static class BaseOpenHelper extends SQLiteOpenHelper {

        public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SQLiteOpenHelper compares this 1044 with the version stored in the database file. It
            // calls onCreate for a new file and onUpgrade when the stored version is lower.
            super(context, name, factory, 1044);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false is used because onCreate only runs on a new, empty database, so no table
            // exists yet; onUpgrade is left to subclasses since this class is abstract.
            createAllTables(db, false);
        }
    }

    /**
     * Adds the columns missing from each table on upgrade, in a single transaction.
     */
    public static class UpgradingOpenHelper extends BaseOpenHelper {

        public UpgradingOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            // All per-table steps share one transaction. If any of them throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every change, so
            // the schema is not left half upgraded; the exception still propagates to
            // SQLiteOpenHelper.
            db.beginTransaction();
            try {
                UserDao.migrate(db, oldV, newV);
                UserProfileDao.migrate(db, oldV, newV);
                StationDao.addNewColumns(db, oldV, newV);
                SensorDao.addMissingColumns(db, oldV, newV);
                SleepDataDao.addMissingColumns(db, oldV, newV);
                AlarmDao.addMissingColumns(db, oldV, newV);
                SleepSpanDao.addMissingColumns(db, oldV, newV);
                SleepSlotDao.addMissingColumns(db, oldV, newV);
                SleepEventDao.addMissingColumns(db, oldV, newV);
                DebriefResponsesDao.addMissingColumns(db, oldV, newV);
                CoachingDao.addMissingColumns(db, oldV, newV);
                ActivitySummaryDao.addMissingColumns(db, oldV, newV);
                TempFitActivitiesDao.addNewColumns(db, oldV, newV);
                SleepRecordingDao.addMissingColumns(db, oldV, newV);
                CurrentRecordingDao.addMissingColumns(db, oldV, newV);
                BedtimeReminderDao.addMissingColumns(db, oldV, newV);
                SleepSummaryDao.addMissingColumns(db, oldV, newV);
                SleepBucketDao.addMissingColumns(db, oldV, newV);
                SleepEventsDao.addMissingColumns(db, oldV, newV);
                EnvironmentalDataDao.addMissingColumns(db, oldV, newV);
                SnoreReliefEventsDao.addMissingColumns(db, oldV, newV);
                BedMotionEventsDao.addMissingColumns(db, oldV, newV);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
