/*
 * Maps SleepBucket objects to the SQLite table SLEEP_BUCKET through greenDAO's AbstractDao.
 * Properties gives each column its position, Java type, column name, SQL type and a since-version.
 * createTable, addMissingColumns and dropTable build, extend and remove the schema. On writes
 * bindValues binds each field at its position plus one. On reads the two readEntity methods take
 * columns at offset plus position, and updateKeyAfterInsert copies the new row id into the object.
 * Properties, the CREATE TABLE column order, bindValues and both readEntity methods must list the
 * fields in one order, or values land in the wrong columns.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SLEEP_BUCKET".
*/
public class SleepBucketDao extends AbstractDao<SleepBucket, Long> {

    public static final String TABLENAME = "SLEEP_BUCKET";

    /**
     * Properties of entity SleepBucket.
     */
    public static class Properties {
        /**
         * The first argument is the property's position. It equals the cursor offset in
         * readEntity and is one less than the bind index in bindValues. For example, HrAvg is
         * 11, is read at offset + 11 and is bound at index 12. Keep these, the CREATE TABLE
         * columns and allProperties in the same order.
         */
        public final static VersionedProperty Id = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty BucketType = new VersionedProperty(1, int.class, "bucketType", false, "BUCKET_TYPE", "INTEGER", -1);
        public final static VersionedProperty YearOfBucket = new VersionedProperty(2, int.class, "yearOfBucket", false, "YEAR_OF_BUCKET", "INTEGER", -1);
        public final static VersionedProperty StartDay = new VersionedProperty(3, String.class, "startDay", false, "START_DAY", "TEXT", -1);
        public final static VersionedProperty EndDay = new VersionedProperty(4, String.class, "endDay", false, "END_DAY", "TEXT", -1);
        public final static VersionedProperty LightSleepSecsAvg = new VersionedProperty(5, int.class, "lightSleepSecsAvg", false, "LIGHT_SLEEP_SECS_AVG", "INTEGER", -1);
        public final static VersionedProperty DeepSleepSecsAvg = new VersionedProperty(6, int.class, "deepSleepSecsAvg", false, "DEEP_SLEEP_SECS_AVG", "INTEGER", -1);
        public final static VersionedProperty RemSleepSecsAvg = new VersionedProperty(7, int.class, "remSleepSecsAvg", false, "REM_SLEEP_SECS_AVG", "INTEGER", -1);
        public final static VersionedProperty TotalSleepSecsAvg = new VersionedProperty(8, int.class, "totalSleepSecsAvg", false, "TOTAL_SLEEP_SECS_AVG", "INTEGER", -1);
        public final static VersionedProperty InBedSecsAvg = new VersionedProperty(9, int.class, "inBedSecsAvg", false, "IN_BED_SECS_AVG", "INTEGER", -1);
        public final static VersionedProperty TotalAwakeSecsAvg = new VersionedProperty(10, int.class, "totalAwakeSecsAvg", false, "TOTAL_AWAKE_SECS_AVG", "INTEGER", -1);
        public final static VersionedProperty HrAvg = new VersionedProperty(11, float.class, "hrAvg", false, "HR_AVG", "REAL", -1);
        public final static VersionedProperty RrAvg = new VersionedProperty(12, float.class, "rrAvg", false, "RR_AVG", "REAL", -1);
        public final static VersionedProperty OutOfBedSecsAvg = new VersionedProperty(13, int.class, "outOfBedSecsAvg", false, "OUT_OF_BED_SECS_AVG", "INTEGER", -1);

        /**
         * addMissingColumns walks only this array, so a property left out of it is never added to
         * an older table.
         */
        public final static VersionedProperty[] allProperties = {Id, BucketType, YearOfBucket, StartDay, EndDay, LightSleepSecsAvg, DeepSleepSecsAvg, RemSleepSecsAvg, TotalSleepSecsAvg, InBedSecsAvg, TotalAwakeSecsAvg, HrAvg, RrAvg, OutOfBedSecsAvg};
    };


    public SleepBucketDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the statement has no IF NOT EXISTS, and execSQL throws if
        // SLEEP_BUCKET already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite treats it as the rowid and gives a row inserted
        // without an id a new value. Every other column is NOT NULL, so each field must be present
        // on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"SLEEP_BUCKET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BUCKET_TYPE\" INTEGER NOT NULL ," + // 1: bucketType
                "\"YEAR_OF_BUCKET\" INTEGER NOT NULL ," + // 2: yearOfBucket
                "\"START_DAY\" TEXT NOT NULL ," + // 3: startDay
                "\"END_DAY\" TEXT NOT NULL ," + // 4: endDay
                "\"LIGHT_SLEEP_SECS_AVG\" INTEGER NOT NULL ," + // 5: lightSleepSecsAvg
                "\"DEEP_SLEEP_SECS_AVG\" INTEGER NOT NULL ," + // 6: deepSleepSecsAvg
                "\"REM_SLEEP_SECS_AVG\" INTEGER NOT NULL ," + // 7: remSleepSecsAvg
                "\"TOTAL_SLEEP_SECS_AVG\" INTEGER NOT NULL ," + // 8: totalSleepSecsAvg
                "\"IN_BED_SECS_AVG\" INTEGER NOT NULL ," + // 9: inBedSecsAvg
                "\"TOTAL_AWAKE_SECS_AVG\" INTEGER NOT NULL ," + // 10: totalAwakeSecsAvg
                "\"HR_AVG\" REAL NOT NULL ," + // 11: hrAvg
                "\"RR_AVG\" REAL NOT NULL ," + // 12: rrAvg
                "\"OUT_OF_BED_SECS_AVG\" INTEGER NOT NULL );"); // 13: outOfBedSecsAvg
    }
    
    /**
     * For each property whose sinceVersion is greater than oldVersion, it looks for the property's
     * column and adds it with ALTER TABLE if it is absent. For example, with oldVersion 2 a
     * property of sinceVersion 3 is checked and one of sinceVersion 2 is skipped. Running it twice
     * is harmless, because a column added the first time is found the second time.
     */
    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Add columns that have been added in later versions
        for(VersionedProperty p:Properties.allProperties) {
            if (p.sinceVersion > oldVersion) {
                // look for the column in the existing table
                Cursor cursor = db.rawQuery("PRAGMA table_info("+TABLENAME+")", null);
                boolean found = false;

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String current = cursor.getString(cursor.getColumnIndex("name"));
                        // SQLite column names are case-insensitive, so the match ignores case.
                        // Otherwise hr_avg against HR_AVG would lead to a second ALTER TABLE,
                        // which fails on a duplicate column.
                        if (p.columnName.equalsIgnoreCase(current)) {
                            found = true;
                            break;
                        }
                    }
                    cursor.close();
                }
                if (!found) {
                    // It does NOT have the column, so add it
                    String addString = "ALTER TABLE \"" + TABLENAME + "\" ADD \"" + p.columnName + "\" " + p.sqlType;
                    db.execSQL(addString);
                }
            }
        }
    }


    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLEEP_BUCKET\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, SleepBucket entity) {
        // The statement may be reused from an earlier row, so old bindings are cleared first. A
        // null id then leaves index 1 as NULL, and SQLite assigns the row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The int fields are widened to long for bindLong, and readEntity narrows them back with
        // getInt.
        stmt.bindLong(2, entity.getBucketType());
        stmt.bindLong(3, entity.getYearOfBucket());
        stmt.bindString(4, entity.getStartDay());
        stmt.bindString(5, entity.getEndDay());
        stmt.bindLong(6, entity.getLightSleepSecsAvg());
        stmt.bindLong(7, entity.getDeepSleepSecsAvg());
        stmt.bindLong(8, entity.getRemSleepSecsAvg());
        stmt.bindLong(9, entity.getTotalSleepSecsAvg());
        stmt.bindLong(10, entity.getInBedSecsAvg());
        stmt.bindLong(11, entity.getTotalAwakeSecsAvg());
        // The float is widened to double for the REAL column. readEntity narrows it back with
        // getFloat, which returns the same float value.
        stmt.bindDouble(12, entity.getHrAvg());
        stmt.bindDouble(13, entity.getRrAvg());
        stmt.bindLong(14, entity.getOutOfBedSecsAvg());
    }

    /**
     * Returns null when _id is NULL in the cursor, or the key as a Long otherwise.
     */
    public Long readKey(Cursor c, int offset) {
        return c.isNull(offset + 0) ? null : c.getLong(offset + 0);
    }    

    /**
     * offset is where this object's columns begin in the cursor. With offset 0, hrAvg comes from
     * column 11. With offset 5, for example when other columns come first, it comes from column
     * 16.
     */
    public SleepBucket readEntity(Cursor c, int offset) {
        SleepBucket entity = new SleepBucket( //
            c.isNull(offset + 0) ? null : c.getLong(offset + 0), // id
            c.getInt(offset + 1), // bucketType
            c.getInt(offset + 2), // yearOfBucket
            c.getString(offset + 3), // startDay
            c.getString(offset + 4), // endDay
            c.getInt(offset + 5), // lightSleepSecsAvg
            c.getInt(offset + 6), // deepSleepSecsAvg
            c.getInt(offset + 7), // remSleepSecsAvg
            c.getInt(offset + 8), // totalSleepSecsAvg
            c.getInt(offset + 9), // inBedSecsAvg
            c.getInt(offset + 10), // totalAwakeSecsAvg
            c.getFloat(offset + 11), // hrAvg
            c.getFloat(offset + 12), // rrAvg
            c.getInt(offset + 13) // outOfBedSecsAvg
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SleepBucket entity, int offset) {
        // Fills an existing object in place, using the same offsets as the constructing readEntity
        // and overwriting every field, including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBucketType(cursor.getInt(offset + 1));
        entity.setYearOfBucket(cursor.getInt(offset + 2));
        entity.setStartDay(cursor.getString(offset + 3));
        entity.setEndDay(cursor.getString(offset + 4));
        entity.setLightSleepSecsAvg(cursor.getInt(offset + 5));
        entity.setDeepSleepSecsAvg(cursor.getInt(offset + 6));
        entity.setRemSleepSecsAvg(cursor.getInt(offset + 7));
        entity.setTotalSleepSecsAvg(cursor.getInt(offset + 8));
        entity.setInBedSecsAvg(cursor.getInt(offset + 9));
        entity.setTotalAwakeSecsAvg(cursor.getInt(offset + 10));
        entity.setHrAvg(cursor.getFloat(offset + 11));
        entity.setRrAvg(cursor.getFloat(offset + 12));
        entity.setOutOfBedSecsAvg(cursor.getInt(offset + 13));
    }
    
    /**
     * Because _id is INTEGER PRIMARY KEY, the rowId returned by the insert is the _id value. It is
     * stored in the object and also returned as its key.
     */
    protected Long updateKeyAfterInsert(SleepBucket entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }    
    
    /**
     * Returns null for a null object and for an object whose id has not been set, such as one
     * built from JSON and not yet inserted.
     */
    public Long getKey(SleepBucket entity) {
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
