/*
 * Maps Alarm entities to and from the ALARM table through greenDAO's AbstractDao and adds a
 * per-user lookup built on a cached query. The base class calls bindValues for writes and
 * readEntity and readKey for reads. The static createTable, addMissingColumns and dropTable
 * methods act on a raw SQLiteDatabase for schema setup and upgrades. Column order is shared by
 * Properties, the CREATE TABLE text, the 1-based bind indices and the cursor offsets. A new column
 * therefore has to sit at the same position in all four, and also appear in Properties.all so
 * addMissingColumns can find it. Nullable object fields map to columns without NOT NULL, and
 * primitive fields to NOT NULL columns.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "ALARM".
*/
public class AlarmDao extends AbstractDao<Alarm, Long> {

    public static final String TABLENAME = "ALARM";

    /**
     * Properties of entity Alarm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position used as the cursor offset. Boolean properties
         * are stored as INTEGER 0 or 1.
         */
        public final static VersionedProperty id = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty alarmAlert = new VersionedProperty(1, String.class, "alarmAlert", false, "ALARM_ALERT", "TEXT", -1);
        public final static VersionedProperty enabled = new VersionedProperty(2, boolean.class, "enabled", false, "ENABLED", "INTEGER", -1);
        public final static VersionedProperty timeSinceMidnightSecs = new VersionedProperty(3, int.class, "timeSinceMidnightSecs", false, "TIME_SINCE_MIDNIGHT_SECS", "INTEGER", -1);
        public final static VersionedProperty snoozeAlert = new VersionedProperty(4, String.class, "snoozeAlert", false, "SNOOZE_ALERT", "TEXT", -1);
        public final static VersionedProperty snoozeSecs = new VersionedProperty(5, int.class, "snoozeSecs", false, "SNOOZE_SECS", "INTEGER", -1);
        public final static VersionedProperty tag = new VersionedProperty(6, String.class, "tag", false, "TAG", "TEXT", -1);
        public final static VersionedProperty windowSecs = new VersionedProperty(7, int.class, "windowSecs", false, "WINDOW_SECS", "INTEGER", -1);
        public final static VersionedProperty daysMask = new VersionedProperty(8, int.class, "daysMask", false, "DAYS_MASK", "INTEGER", -1);
        /**
         * Only columns 9 to 13 pass a last argument other than -1. addMissingColumns compares each
         * property's sinceVersion with oldVersion to decide which columns to look for.
         */
        public final static VersionedProperty alarmId = new VersionedProperty(9, Long.class, "alarmId", false, "ALARM_ID", "INTEGER", 1009);
        /**
         * volume is a Float stored as REAL; bindValues uses bindDouble and readEntity uses
         * getFloat.
         */
        public final static VersionedProperty volume = new VersionedProperty(10, Float.class, "volume", false, "VOLUME", "REAL", 1009);
        public final static VersionedProperty sound = new VersionedProperty(11, String.class, "sound", false, "SOUND", "TEXT", 1009);
        public final static VersionedProperty alarmPhoneAudioEnabledFlag = new VersionedProperty(12, boolean.class, "alarmPhoneAudioEnabledFlag", false, "ALARM_PHONE_AUDIO_ENABLED_FLAG", "INTEGER", 1043);
        public final static VersionedProperty alarmBedVibrationEnabledFlag = new VersionedProperty(13, boolean.class, "alarmBedVibrationEnabledFlag", false, "ALARM_BED_VIBRATION_ENABLED_FLAG", "INTEGER", 1043);
        /**
         * user is column 14, after the versioned columns, so its cursor offset is 14 and its bind
         * index is 15.
         */
        public final static VersionedProperty user = new VersionedProperty(14, long.class, "user", false, "USER", "INTEGER", -1);
        /**
         * addMissingColumns walks this array in order, so during an upgrade the missing columns
         * are added in this order.
         */
        public final static VersionedProperty[] all = {id, alarmAlert, enabled, timeSinceMidnightSecs, snoozeAlert, snoozeSecs, tag,
                windowSecs, daysMask, alarmId, volume, sound, alarmPhoneAudioEnabledFlag, alarmBedVibrationEnabledFlag,
                user};
    }

    /**
     * This is built lazily on the first queryByUser call, then reused for every later call.
     */
    private Query<Alarm> alarmQuery;

    public AlarmDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when ALARM already exists instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ALARM_ALERT\" TEXT," + // 1: alarmAlert
                "\"ENABLED\" INTEGER NOT NULL ," + // 2: enabled
                "\"TIME_SINCE_MIDNIGHT_SECS\" INTEGER NOT NULL ," + // 3: timeSinceMidnightSecs
                "\"SNOOZE_ALERT\" TEXT," + // 4: snoozeAlert
                "\"SNOOZE_SECS\" INTEGER NOT NULL ," + // 5: snoozeSecs
                "\"TAG\" TEXT," + // 6: tag
                "\"WINDOW_SECS\" INTEGER NOT NULL ," + // 7: windowSecs
                "\"DAYS_MASK\" INTEGER NOT NULL ," + // 8: daysMask
                "\"ALARM_ID\" INTEGER," + // 9: alarmId
                "\"VOLUME\" REAL," + // 10: volume
                "\"SOUND\" TEXT," + // 11: sound
                "\"ALARM_PHONE_AUDIO_ENABLED_FLAG\" INTEGER NOT NULL ," + // 12: alarmPhoneAudioEnabledFlag
                "\"ALARM_BED_VIBRATION_ENABLED_FLAG\" INTEGER NOT NULL ," + // 13: alarmBedVibrationEnabledFlag
                "\"USER\" INTEGER NOT NULL );"); // 14: user
    }

    /** add missing columns. */
    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuilder columns = null;
        // With oldVersion 1009, alarmId, volume and sound are skipped (1009 <= 1009) and only the
        // two flag columns (1043) are checked. With 1043 or above nothing is checked, and every -1
        // property is skipped for any oldVersion of -1 or more.
        for (VersionedProperty property : Properties.all) {
            String propertyName = property.columnName;
            if (property.sinceVersion <= oldVersion) {
                continue;
            }
            // Table info is queried again for each candidate; a null cursor leaves colExist false,
            // so the column counts as missing.
            Cursor c = db.rawQuery("PRAGMA table_info(ALARM)", null);
            boolean colExist = false;
            if (c != null) {
                String col;
                while (c.moveToNext()) {
                    col = c.getString(c.getColumnIndex("name"));
                    if (propertyName.equalsIgnoreCase(col)) {
                        colExist = true;
                        break;
                    }
                }
                c.close();
            }
            if (!colExist) {
                if (columns == null) {
                    columns = new StringBuilder();
                } else {
                    columns.setLength(0);
                }
                columns.append('"').append(propertyName).append('"');
                // The column is added with only its sqlType and no default. Rows present at
                // upgrade therefore hold NULL there, even for the flag columns that createTable
                // declares NOT NULL.
                db.execSQL("ALTER TABLE \"ALARM\" ADD " + columns.toString() + " " + property.sqlType);
            }
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, Alarm entity) {
        // Clearing first leaves each skipped nullable field bound as NULL. With a null id, SQLite
        // assigns a new rowid for the INTEGER PRIMARY KEY.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String alarmAlert = entity.getAlarmAlert();
        if (alarmAlert != null) {
            stmt.bindString(2, alarmAlert);
        }
        // Booleans are bound as 1 or 0, and readEntity turns them back with getShort != 0.
        stmt.bindLong(3, entity.isEnabled() ? 1L: 0L);
        stmt.bindLong(4, entity.getTimeSinceMidnightSecs());
 
        String snoozeAlert = entity.getSnoozeAlert();
        if (snoozeAlert != null) {
            stmt.bindString(5, snoozeAlert);
        }
        stmt.bindLong(6, entity.getSnoozeSecs());
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(7, tag);
        }
        stmt.bindLong(8, entity.getWindowSecs());
        stmt.bindLong(9, entity.getDaysMask());
 
        Long alarmId = entity.getAlarmId();
        if (alarmId != null) {
            stmt.bindLong(10, alarmId);
        }
 
        Float volume = entity.getVolume();
        if (volume != null) {
            // The Float is widened to double for binding, and getFloat narrows it again on read.
            stmt.bindDouble(11, volume);
        }
 
        String sound = entity.getSound();
        if (sound != null) {
            stmt.bindString(12, sound);
        }
        stmt.bindLong(13, entity.isAlarmPhoneAudioEnabledFlag() ? 1L: 0L);
        stmt.bindLong(14, entity.isAlarmBedVibrationEnabledFlag() ? 1L: 0L);
        // user is column 14, so it binds at 15 because parameters are 1-based.
        stmt.bindLong(15, entity.getUser());
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public Alarm readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull so that null survives the round trip; NOT
        // NULL columns are read directly.
        Alarm entity = new Alarm(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // alarmAlert
            cursor.getShort(offset + 2) != 0, // enabled
            cursor.getInt(offset + 3), // timeSinceMidnightSecs
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // snoozeAlert
            cursor.getInt(offset + 5), // snoozeSecs
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // tag
            cursor.getInt(offset + 7), // windowSecs
            cursor.getInt(offset + 8), // daysMask
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // alarmId
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // volume
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // sound
            cursor.getShort(offset + 12) != 0, // alarmPhoneAudioEnabledFlag
            cursor.getShort(offset + 13) != 0, // alarmBedVibrationEnabledFlag
            cursor.getLong(offset + 14) // user
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Alarm entity, int offset) {
        // Refills an existing Alarm in place, using the same offsets as the constructing overload
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlarmAlert(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEnabled(cursor.getShort(offset + 2) != 0);
        entity.setTimeSinceMidnightSecs(cursor.getInt(offset + 3));
        entity.setSnoozeAlert(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSnoozeSecs(cursor.getInt(offset + 5));
        entity.setTag(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWindowSecs(cursor.getInt(offset + 7));
        entity.setDaysMask(cursor.getInt(offset + 8));
        entity.setAlarmId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setVolume(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setSound(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAlarmPhoneAudioEnabledFlag(cursor.getShort(offset + 12) != 0);
        entity.setAlarmBedVibrationEnabledFlag(cursor.getShort(offset + 13) != 0);
        entity.setUser(cursor.getLong(offset + 14));
    }
    
    protected Long updateKeyAfterInsert(Alarm entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the rowid equals _id, so it becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(Alarm entity) {
        // A null entity and an unsaved Alarm with a null id both yield a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Queries the alarms of the given user. */
    public List<Alarm> queryByUser(long user) {
        // Locking on the DAO means only one thread builds alarmQuery; later calls find it set and
        // skip the build.
        synchronized (this) {
            if (alarmQuery == null) {
                QueryBuilder<Alarm> queryBuilder = queryBuilder();
                // The null here is a placeholder for parameter 0, which setParameter fills on each
                // call.
                queryBuilder.where(Properties.user.eq(null));
                alarmQuery = queryBuilder.build();
            }
        }
        // Each call uses the result of alarmQuery.forCurrentThread(), not the shared alarmQuery, and passes user
        // at index 0.
        Query<Alarm> query = alarmQuery.forCurrentThread();
        // forCurrentThread gives each thread its own query instance, so setting the user here does
        // not change the parameter another thread is using.
        query.setParameter(0, user);
        return query.list();
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
