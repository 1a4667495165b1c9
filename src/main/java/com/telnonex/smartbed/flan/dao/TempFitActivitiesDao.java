/*
 * Maps TempFitActivities objects to the TEMP_FIT_ACTIVITIES table for greenDAO's AbstractDao:
 * bindValues writes each entity's twelve values into a statement, and readKey and the two
 * readEntity methods read a cursor row back, all by the same column positions. createTable and
 * dropTable manage the table, and addNewColumns issues ALTER TABLE for any property whose
 * sinceVersion exceeds the old schema version and whose column is still missing. Apart from the
 * _id key, every column is NOT NULL, so only the id goes through a null check on either the write
 * or the read path.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TEMP_FIT_ACTIVITIES".
*/
public class TempFitActivitiesDao extends AbstractDao<TempFitActivities, Long> {

    /**
     * TABLENAME is a separate literal from the "TEMP_FIT_ACTIVITIES" strings in createTable,
     * addNewColumns and dropTable, so a rename has to change all of them.
     */
    public static final String TABLENAME = "TEMP_FIT_ACTIVITIES";

    /**
     * Properties of entity TempFitActivities.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static VersionedProperty Id = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty Steps = new VersionedProperty(1, int.class, "steps", false, "STEPS", "INTEGER", -1);
        public final static VersionedProperty TimeGmtSecs = new VersionedProperty(2, long.class, "timeGmtSecs", false, "TIME_GMT_SECS", "INTEGER", -1);
        public final static VersionedProperty DurationSecs = new VersionedProperty(3, long.class, "durationSecs", false, "DURATION_SECS", "INTEGER", -1);
        public final static VersionedProperty DistMeters = new VersionedProperty(4, double.class, "distMeters", false, "DIST_METERS", "REAL", -1);
        public final static VersionedProperty SpeedMetersPerSecs = new VersionedProperty(5, double.class, "speedMetersPerSecs", false, "SPEED_METERS_PER_SECS", "REAL", -1);
        public final static VersionedProperty Altitude = new VersionedProperty(6, double.class, "altitude", false, "ALTITUDE", "REAL", -1);
        public final static VersionedProperty Longitude = new VersionedProperty(7, double.class, "longitude", false, "LONGITUDE", "REAL", -1);
        public final static VersionedProperty Latitude = new VersionedProperty(8, double.class, "latitude", false, "LATITUDE", "REAL", -1);
        public final static VersionedProperty Accuracy = new VersionedProperty(9, double.class, "accuracy", false, "ACCURACY", "REAL", -1);
        public final static VersionedProperty CaloriesKilo = new VersionedProperty(10, double.class, "caloriesKilo", false, "CALORIES_KILO", "REAL", -1);
        public final static VersionedProperty ActiveTimeSecs = new VersionedProperty(11, int.class, "activeTimeSecs", false, "ACTIVE_TIME_SECS", "INTEGER", -1);
        /**
         * addNewColumns walks this array in order, so a property left out of it is never added to
         * an upgraded table.
         */
        public final static VersionedProperty[] allProperties = {Id, Steps, TimeGmtSecs, DurationSecs, DistMeters,
                SpeedMetersPerSecs, Altitude, Longitude, Latitude, Accuracy, CaloriesKilo, ActiveTimeSecs};
    }


    /**
     * The session goes only to AbstractDao; this class keeps no reference to it and attaches
     * nothing to the entities it reads.
     */
    public TempFitActivitiesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space in "IF NOT EXISTS " separates it from the quoted table name; with
        // ifNotExists false, an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so an insert with _id left NULL gets SQLite's next rowid;
        // counts and times are INTEGER and measured values are REAL.
        db.execSQL("CREATE TABLE " + constraint + "\"TEMP_FIT_ACTIVITIES\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"STEPS\" INTEGER NOT NULL ," + // 1: steps
                "\"TIME_GMT_SECS\" INTEGER NOT NULL ," + // 2: timeGmtSecs
                "\"DURATION_SECS\" INTEGER NOT NULL ," + // 3: durationSecs
                "\"DIST_METERS\" REAL NOT NULL ," + // 4: distMeters
                "\"SPEED_METERS_PER_SECS\" REAL NOT NULL ," + // 5: speedMetersPerSecs
                "\"ALTITUDE\" REAL NOT NULL ," + // 6: altitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 7: longitude
                "\"LATITUDE\" REAL NOT NULL ," + // 8: latitude
                "\"ACCURACY\" REAL NOT NULL ," + // 9: accuracy
                "\"CALORIES_KILO\" REAL NOT NULL ," + // 10: caloriesKilo
                "\"ACTIVE_TIME_SECS\" INTEGER NOT NULL );"); // 11: activeTimeSecs
    }

    /** Adds the columns introduced after the given schema version that the table still lacks. */
    public static void addNewColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (VersionedProperty property : Properties.allProperties) {
            if(property.sinceVersion > oldVersion) {
                boolean foundIt = false;
                Cursor c = db.rawQuery("PRAGMA table_info(TEMP_FIT_ACTIVITIES)", null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String name = c.getString(c.getColumnIndex("name"));
                        if (property.columnName.equalsIgnoreCase(name)) {
                            foundIt = true;
                            break;
                        }
                    }
                    c.close();
                }
                if (!foundIt) {
                    // ALTER TABLE appends only the column name and sqlType, so the added column
                    // has no NOT NULL constraint and existing rows hold NULL in it.
                    db.execSQL("ALTER TABLE \"TEMP_FIT_ACTIVITIES\" ADD " + '"' + property.columnName + "\" " + property.sqlType);
                }

            }
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMP_FIT_ACTIVITIES\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, TempFitActivities entity) {
        // Clearing first means a null id below leaves parameter 1 NULL rather than a value bound
        // by an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next rowid on insert and
        // updateKeyAfterInsert copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSteps());
        stmt.bindLong(3, entity.getTimeGmtSecs());
        stmt.bindLong(4, entity.getDurationSecs());
        // REAL columns are bound with bindDouble, while steps, the two times and activeTimeSecs
        // use bindLong.
        stmt.bindDouble(5, entity.getDistMeters());
        stmt.bindDouble(6, entity.getSpeedMetersPerSecs());
        stmt.bindDouble(7, entity.getAltitude());
        stmt.bindDouble(8, entity.getLongitude());
        stmt.bindDouble(9, entity.getLatitude());
        stmt.bindDouble(10, entity.getAccuracy());
        stmt.bindDouble(11, entity.getCaloriesKilo());
        stmt.bindLong(12, entity.getActiveTimeSecs());
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public TempFitActivities readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset + 11 in the constructor's argument order; only _id
        // is checked with isNull, matching the NOT NULL declarations on the rest.
        TempFitActivities entity = new TempFitActivities(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // steps
            cursor.getLong(offset + 2), // timeGmtSecs
            cursor.getLong(offset + 3), // durationSecs
            cursor.getDouble(offset + 4), // distMeters
            cursor.getDouble(offset + 5), // speedMetersPerSecs
            cursor.getDouble(offset + 6), // altitude
            cursor.getDouble(offset + 7), // longitude
            cursor.getDouble(offset + 8), // latitude
            cursor.getDouble(offset + 9), // accuracy
            cursor.getDouble(offset + 10), // caloriesKilo
            cursor.getInt(offset + 11) // activeTimeSecs
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TempFitActivities entity, int offset) {
        // Fills an existing entity in place with the same offsets as the constructor-based
        // readEntity, so the two methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSteps(cursor.getInt(offset + 1));
        entity.setTimeGmtSecs(cursor.getLong(offset + 2));
        entity.setDurationSecs(cursor.getLong(offset + 3));
        entity.setDistMeters(cursor.getDouble(offset + 4));
        entity.setSpeedMetersPerSecs(cursor.getDouble(offset + 5));
        entity.setAltitude(cursor.getDouble(offset + 6));
        entity.setLongitude(cursor.getDouble(offset + 7));
        entity.setLatitude(cursor.getDouble(offset + 8));
        entity.setAccuracy(cursor.getDouble(offset + 9));
        entity.setCaloriesKilo(cursor.getDouble(offset + 10));
        entity.setActiveTimeSecs(cursor.getInt(offset + 11));
    }
    
    /**
     * The rowid SQLite returns after an insert is the _id, so it is stored as the entity's id and
     * returned as the key.
     */
    protected Long updateKeyAfterInsert(TempFitActivities entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for an entity whose id is null.
     */
    public Long getKey(TempFitActivities entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    

}
