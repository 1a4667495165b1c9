/*
 * Maps SleepEvent objects to the SQLite table SLEEP_EVENT through greenDAO's AbstractDao. It uses
 * the same pattern as the sleep bucket DAO: Properties sets each column's position, createTable
 * and addMissingColumns shape the schema, and bindValues and the two readEntity methods move the
 * five fields by position. After an insert, updateKeyAfterInsert writes the new row id back into
 * the object. Properties, the CREATE TABLE column order, bindValues and readEntity must keep one
 * order, with end time at 1 and start time at 3.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SLEEP_EVENT".
*/
public class SleepEventDao extends AbstractDao<SleepEvent, Long> {

    public static final String TABLENAME = "SLEEP_EVENT";

    /**
     * Properties of entity SleepEvent.
     */
    public static class Properties {
        /**
         * Positions 0 to 4 equal the cursor offsets in readEntity and are one less than the bind
         * indexes in bindValues. For example, StartTimeGmtMs is 3, is read at offset + 3 and is
         * bound at index 4.
         */
        public final static VersionedProperty Id = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty EndTimeGmtMs = new VersionedProperty(1, long.class, "endTimeGmtMS", false, "END_TIME_GMT_MS", "INTEGER", -1);
        public final static VersionedProperty EventType = new VersionedProperty(2, int.class, "eventType", false, "EVENT_TYPE", "INTEGER", -1);
        public final static VersionedProperty StartTimeGmtMs = new VersionedProperty(3, long.class, "startTimeGmtMS", false, "START_TIME_GMT_MS", "INTEGER", -1);
        public final static VersionedProperty Data = new VersionedProperty(4, long.class, "data", false, "DATA", "INTEGER", -1);

        /**
         * addMissingColumns looks only at this array, so a column missing from it is never added
         * to an older table.
         */
        public final static VersionedProperty[] allProperties = {Id, EndTimeGmtMs, EventType, StartTimeGmtMs, Data};
    };


    public SleepEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without IF NOT EXISTS, execSQL throws if SLEEP_EVENT is already present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the SQLite rowid, so inserting with no id gets a fresh
        // one. The other four columns are NOT NULL INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"SLEEP_EVENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"END_TIME_GMT_MS\" INTEGER NOT NULL ," + // 1: endTimeGmtMs
                "\"EVENT_TYPE\" INTEGER NOT NULL ," + // 2: eventType
                "\"START_TIME_GMT_MS\" INTEGER NOT NULL ," + // 3: startTimeGmtMs
                "\"DATA\" INTEGER NOT NULL );"); // 4: data
    }
    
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
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLEEP_EVENT\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, SleepEvent entity) {
        // Clearing first keeps an id bound for an earlier row from staying on index 1 when this
        // object's id is null. Index 1 then stays NULL and SQLite assigns the row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getEndTimeGmtMs());
        // The int eventType is widened to long for binding, and readEntity reads it back with
        // getInt.
        stmt.bindLong(3, entity.getEventType());
        stmt.bindLong(4, entity.getStartTimeGmtMs());
        stmt.bindLong(5, entity.getData());
    }

    /**
     * Gives null when the _id column is NULL, and the row's key otherwise.
     */
    public Long readKey(Cursor c, int offset) {
        return c.isNull(offset + 0) ? null : c.getLong(offset + 0);
    }    

    /**
     * Columns are read at offset plus position. With offset 0, the start time is column 3 and the
     * end time is column 1.
     */
    public SleepEvent readEntity(Cursor c, int offset) {
        SleepEvent entity = new SleepEvent( //
            c.isNull(offset + 0) ? null : c.getLong(offset + 0), // id
            c.getLong(offset + 1), // endTimeGmtMs
            c.getInt(offset + 2), // eventType
            c.getLong(offset + 3), // startTimeGmtMs
            c.getLong(offset + 4) // data
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SleepEvent entity, int offset) {
        // Overwrites all five fields of the given object in place, including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEndTimeGmtMs(cursor.getLong(offset + 1));
        entity.setEventType(cursor.getInt(offset + 2));
        entity.setStartTimeGmtMs(cursor.getLong(offset + 3));
        entity.setData(cursor.getLong(offset + 4));
    }
    
    /**
     * With _id as the rowid alias, the returned rowId is the _id value, and it becomes both the
     * object's id and the returned key.
     */
    protected Long updateKeyAfterInsert(SleepEvent entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }    
    
    /**
     * Returns null when the object is null or has not been given an id.
     */
    public Long getKey(SleepEvent entity) {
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
