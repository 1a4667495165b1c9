/*
 * Maps SleepEvents entities to the SLEEP_EVENTS SQLite table for greenDAO's AbstractDao. The
 * static methods manage the table itself: createTable builds a fresh schema, addMissingColumns
 * runs during an upgrade, and dropTable removes it. The instance methods are hooks the base class
 * calls. bindValues fills the statement it executes to write a row, readKey and the two readEntity
 * methods turn cursor rows back into objects, and updateKeyAfterInsert and getKey keep the
 * entity's id in step with the SQLite row id. All of them share one column order, _id, SUMMARY_ID,
 * EVENT_TYPE, EVENT_START_TIME_UTC, EVENT_DURATION_SECS, EVENT_STRENGTH, so statement index i+1
 * and cursor offset+i both refer to the property with ordinal i.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SLEEP_EVENTS".
*/
public class SleepEventsDao extends AbstractDao<SleepEvents, Long> {

    public static final String TABLENAME = "SLEEP_EVENTS";

    /**
     * Properties of entity SleepEvents.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static VersionedProperty Id = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty SummaryId = new VersionedProperty(1, long.class, "summaryId", false, "SUMMARY_ID", "INTEGER", -1);
        public final static VersionedProperty EventType = new VersionedProperty(2, int.class, "eventType", false, "EVENT_TYPE", "INTEGER", -1);
        public final static VersionedProperty EventStartTimeUtc = new VersionedProperty(3, long.class, "eventStartTimeUtc", false, "EVENT_START_TIME_UTC", "INTEGER", -1);
        public final static VersionedProperty EventDurationSecs = new VersionedProperty(4, int.class, "eventDurationSecs", false, "EVENT_DURATION_SECS", "INTEGER", -1);
        public final static VersionedProperty EventStrength = new VersionedProperty(5, double.class, "eventStrength", false, "EVENT_STRENGTH", "REAL", -1);
        /**
         * addMissingColumns walks this array in order, so any columns it adds are appended to the
         * table in this order.
         */
        public final static VersionedProperty allColumns[] = new VersionedProperty[]{Id, SummaryId, EventType, EventStartTimeUtc, EventDurationSecs, EventStrength};
    }


    public SleepEventsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing instead of raising an SQLite error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SLEEP_EVENTS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SUMMARY_ID\" INTEGER NOT NULL ," + // 1: summaryId
                "\"EVENT_TYPE\" INTEGER NOT NULL ," + // 2: eventType
                "\"EVENT_START_TIME_UTC\" INTEGER NOT NULL ," + // 3: eventStartTimeUtc
                "\"EVENT_DURATION_SECS\" INTEGER NOT NULL ," + // 4: eventDurationSecs
                "\"EVENT_STRENGTH\" REAL NOT NULL );"); // 5: eventStrength
    }
    
    /** Adds the columns introduced after the old schema version that the table still lacks. */
    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only properties whose sinceVersion is greater than oldVersion are checked. table_info is re-read
        // for each one, so a candidate is always compared with the current column list, including
        // columns added earlier in this loop.
        for (VersionedProperty p : Properties.allColumns) {
        	if (p.sinceVersion > oldVersion) {
        		boolean found = false;
        	    // table_info yields one row per existing column, with the column's name in its
        	    // "name" field.
        	    Cursor cur =  db.rawQuery("PRAGMA table_info("+ TABLENAME +")", null);
        	    if (cur != null ) {
                    while ( cur.moveToNext() ) {
	        	        // The names are compared without case because SQLite treats column names
	        	        // case-insensitively.
	        	        if ( p.columnName.equalsIgnoreCase(cur.getString(cur.getColumnIndex("name")))) {
	        	        	found = true;
	        	        	break;
	        	        }
                    }
                    cur.close();
                }
        	    
        	    if (!found) {
            		// The added column gets only its SQL type, with no NOT NULL clause, so rows
            		// that existed before the upgrade hold NULL in it.
            		db.execSQL("ALTER TABLE \"" + TABLENAME + "\" ADD " + "\""+p.columnName+"\"" + " " + p.sqlType);
            	}
        	}
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLEEP_EVENTS\"";
        db.execSQL(sql);
    }


    protected void bindValues(SQLiteStatement stmt, SleepEvents entity) {
        // Clearing first matters because the statement is reused: when id is null, parameter 1
        // stays NULL rather than keeping the previous entity's id, and SQLite then assigns a new
        // row id to the INTEGER PRIMARY KEY.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSummaryId());
        stmt.bindLong(3, entity.getEventType());
        stmt.bindLong(4, entity.getEventStartTimeUtc());
        stmt.bindLong(5, entity.getEventDurationSecs());
        stmt.bindDouble(6, entity.getEventStrength());
    }


    /**
     * Reads only the _id column at the given offset, and a NULL there yields a null key rather
     * than 0.
     */
    public Long readKey(Cursor cursor, int offset) {
        if (cursor.isNull(offset + 0)) {
            return null;
        }
        return cursor.getLong(offset + 0);
    }
    

    /**
     * offset is the index of this table's first column in the cursor, so the same mapping works
     * when these columns follow others in a query; only id is checked for NULL because every other
     * column is NOT NULL.
     */
    public SleepEvents readEntity(Cursor cursor, int offset) {
        SleepEvents entity = new SleepEvents( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // summaryId
            cursor.getInt(offset + 2), // eventType
            cursor.getLong(offset + 3), // eventStartTimeUtc
            cursor.getInt(offset + 4), // eventDurationSecs
            cursor.getDouble(offset + 5) // eventStrength
        );
        return entity;
    }

    /**
     * Fills an existing instance in place instead of creating one, using the same offsets as the
     * constructor-based variant above.
     */
    @Override
    public void readEntity(Cursor cursor, SleepEvents entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSummaryId(cursor.getLong(offset + 1));
        entity.setEventType(cursor.getInt(offset + 2));
        entity.setEventStartTimeUtc(cursor.getLong(offset + 3));
        entity.setEventDurationSecs(cursor.getInt(offset + 4));
        entity.setEventStrength(cursor.getDouble(offset + 5));
    }
    

    /**
     * Copies the row id SQLite assigned into the entity and returns it as the key, so an entity
     * inserted with a null id carries its id afterwards.
     */
    protected Long updateKeyAfterInsert(SleepEvents entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    

    /**
     * Returns null both for a null entity and for an entity that has not been inserted yet.
     */
    public Long getKey(SleepEvents entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Returning true lets the base class run updates on existing rows of this table.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
