/*
 * Maps CurrentRecording to the SQLite table CURRENT_RECORDING through greenDAO's AbstractDao,
 * keyed by the Long row id. Column order is shared by Properties, createTable, bindValues
 * (parameters 1 to 10) and both readEntity methods (offset + 0 to offset + 9), and must stay
 * aligned across all of them. The static helpers create, drop and upgrade the table on a raw
 * SQLiteDatabase. For upgrades, addMissingColumns uses each property's sinceVersion to find the
 * columns an older schema may be missing.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CURRENT_RECORDING".
*/
public class CurrentRecordingDao extends AbstractDao<CurrentRecording, Long> {

    /**
     * The SQL below writes this name literally, so a rename has to change it there as well.
     */
    public static final String TABLENAME = "CURRENT_RECORDING";

    /**
     * Properties of entity CurrentRecording.
    */
    public static class Properties {
        /**
         * The first argument equals the column index used when binding and reading, and only Id is
         * the key. StartSecs and AlarmStatus use primitive types, matching their NOT NULL columns.
         */
        public final static VersionedProperty Id = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty SleepRecordingId = new VersionedProperty(1, Long.class, "sleepRecordingId", false, "SLEEP_RECORDING_ID", "INTEGER", -1);
        public final static VersionedProperty Status = new VersionedProperty(2, String.class, "status", false, "STATUS", "TEXT", -1);
        public final static VersionedProperty StartSecs = new VersionedProperty(3, long.class, "startSecs", false, "START_SECS", "INTEGER", -1);
        public final static VersionedProperty AlarmStatus = new VersionedProperty(4, int.class, "alarmStatus", false, "ALARM_STATUS", "INTEGER", -1);
        public final static VersionedProperty AlarmTimeSecs = new VersionedProperty(5, Long.class, "alarmTimeSecs", false, "ALARM_TIME_SECS", "INTEGER", -1);
        public final static VersionedProperty AlarmWindowMinutes = new VersionedProperty(6, Integer.class, "alarmWindowMinutes", false, "ALARM_WINDOW_MINUTES", "INTEGER", -1);
        public final static VersionedProperty SnoozeEndTimeSecs = new VersionedProperty(7, Long.class, "snoozeEndTimeSecs", false, "SNOOZE_END_TIME_SECS", "INTEGER", -1);
        public final static VersionedProperty FiredAlarmTimeSecs = new VersionedProperty(8, Long.class, "firedAlarmTimeSecs", false, "FIRED_ALARM_TIME_SECS", "INTEGER", -1);
        /**
         * This is the only property in this table whose final argument is something other than -1.
         * Its column name has to match the one in createTable exactly, apart from case, for
         * addMissingColumns to find it.
         */
        public final static VersionedProperty TimeOnBedGmtSecs = new VersionedProperty(9, Long.class, "timeOnBedGMTSecs", false, "TIME_ON_BED_GMTSECS", "INTEGER", 1023);

        /**
         * Only properties listed here are considered by addMissingColumns.
         */
        public final static VersionedProperty[] allProperties = {Id, SleepRecordingId, Status, StartSecs, AlarmStatus, AlarmTimeSecs, AlarmWindowMinutes, SnoozeEndTimeSecs, FiredAlarmTimeSecs, TimeOnBedGmtSecs};
    };

    public CurrentRecordingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so creating an existing table does nothing; with
        // false a second call fails with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // STATUS, START_SECS and ALARM_STATUS are NOT NULL, so every insert needs a status string;
        // the two numbers come from primitives and always have a value.
        db.execSQL("CREATE TABLE " + constraint + "\"CURRENT_RECORDING\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SLEEP_RECORDING_ID\" INTEGER," + // 1: sleepRecordingId
                "\"STATUS\" TEXT NOT NULL ," + // 2: status
                "\"START_SECS\" INTEGER NOT NULL ," + // 3: startSecs
                "\"ALARM_STATUS\" INTEGER NOT NULL ," + // 4: alarmStatus
                "\"ALARM_TIME_SECS\" INTEGER," + // 5: alarmTimeSecs
                "\"ALARM_WINDOW_MINUTES\" INTEGER," + // 6: alarmWindowMinutes
                "\"SNOOZE_END_TIME_SECS\" INTEGER," + // 7: snoozeEndTimeSecs
                "\"FIRED_ALARM_TIME_SECS\" INTEGER," + // 8: firedAlarmTimeSecs
                "\"TIME_ON_BED_GMTSECS\" INTEGER);"); // 9: timeOnBedGmtSecs
    }
    
    /** Adds the columns introduced after oldVersion that the table still lacks. */
    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion){
        // For each property newer than oldVersion, the live columns are scanned by name, ignoring
        // case, and ALTER TABLE runs only when none matches. If the column already exists, even
        // spelled time_on_bed_gmtsecs, nothing is added, so a repeated upgrade is harmless.
        for (VersionedProperty p : Properties.allProperties) {
            if (p.sinceVersion > oldVersion) {
                // The query runs once per qualifying property, so columns added earlier in the
                // loop are seen by later checks.
                Cursor c = db.rawQuery("PRAGMA table_info(CURRENT_RECORDING)", null);
                boolean hasColumn = false;
                if (c != null) {
                    int nameColumn = c.getColumnIndex("name");
                    while (c.moveToNext()) {
                        String name = c.getString(nameColumn);
                        if (p.columnName.equalsIgnoreCase(name)) {
                            hasColumn = true;
                            break;
                        }
                    }
                    c.close();
                }
                // The column is added with its SQL type only, so existing rows hold NULL there,
                // which readEntity turns into Java null.
                if (!hasColumn)
                    db.execSQL("ALTER TABLE \"CURRENT_RECORDING\" ADD \"" + p.columnName + "\" " + p.sqlType);
            }
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true turns dropping a missing table into a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CURRENT_RECORDING\"";
        db.execSQL(sql);
    }
    
    /**
     * Binds the entity in column order after clearBindings, so a null field leaves its parameter
     * NULL instead of keeping a value from an earlier use of the statement. A null id lets SQLite
     * pick the rowid.
     */
    protected void bindValues(SQLiteStatement stmt, CurrentRecording entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long sleepRecordingId = entity.getSleepRecordingId();
        if (sleepRecordingId != null) {
            stmt.bindLong(2, sleepRecordingId);
        }
        // Status is bound without a null check because the column is NOT NULL; Android's
        // bindString rejects null with IllegalArgumentException, so status has to be set before
        // saving, as the start methods do.
        stmt.bindString(3, entity.getStatus());
        stmt.bindLong(4, entity.getStartSecs());
        // Binds the raw ordinal kept by setAlarmState, not AlarmState.code.
        stmt.bindLong(5, entity.getAlarmStatus());
 
        Long alarmTimeSecs = entity.getAlarmTimeSecs();
        if (alarmTimeSecs != null) {
            stmt.bindLong(6, alarmTimeSecs);
        }
 
        Integer alarmWindowMinutes = entity.getAlarmWindowMinutes();
        if (alarmWindowMinutes != null) {
            // The Integer is widened to long, since SQLite stores both as INTEGER.
            stmt.bindLong(7, alarmWindowMinutes);
        }
 
        Long snoozeEndTimeSecs = entity.getSnoozeEndTimeSecs();
        if (snoozeEndTimeSecs != null) {
            stmt.bindLong(8, snoozeEndTimeSecs);
        }
 
        Long firedAlarmTimeSecs = entity.getFiredAlarmTimeSecs();
        if (firedAlarmTimeSecs != null) {
            stmt.bindLong(9, firedAlarmTimeSecs);
        }
 
        Long timeOnBedGMTSecs = entity.getTimeOnBedGmtSecs();
        if (timeOnBedGMTSecs != null) {
            stmt.bindLong(10, timeOnBedGMTSecs);
        }
    }

    /**
     * Reads only the key at offset; a NULL _id gives null.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /**
     * Status, startSecs and alarmStatus are read without isNull checks because their columns are
     * NOT NULL. The other columns keep SQL NULL as Java null, and offset lets this block of ten
     * columns sit anywhere in the row.
     */
    public CurrentRecording readEntity(Cursor cursor, int offset) {
        CurrentRecording entity = new CurrentRecording(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sleepRecordingId
            cursor.getString(offset + 2), // status
            cursor.getLong(offset + 3), // startSecs
            cursor.getInt(offset + 4), // alarmStatus
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // alarmTimeSecs
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // alarmWindowMinutes
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // snoozeEndTimeSecs
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // firedAlarmTimeSecs
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // timeOnBedGMTSecs
        );
        return entity;
    }

    /**
     * Same mapping as above, but it overwrites an existing entity's fields instead of creating
     * one.
     */
    @Override
    public void readEntity(Cursor cursor, CurrentRecording entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSleepRecordingId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStatus(cursor.getString(offset + 2));
        entity.setStartSecs(cursor.getLong(offset + 3));
        entity.setAlarmStatus(cursor.getInt(offset + 4));
        entity.setAlarmTimeSecs(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setAlarmWindowMinutes(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSnoozeEndTimeSecs(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setFiredAlarmTimeSecs(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setTimeOnBedGmtSecs(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
    }
    
    /**
     * Copies the rowid SQLite assigned on insert into the entity's id, so later saves address the
     * same row, and returns it as the key.
     */
    protected Long updateKeyAfterInsert(CurrentRecording entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key rather than an exception.
     */
    public Long getKey(CurrentRecording entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Returning true lets AbstractDao update stored rows of this type in place.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
