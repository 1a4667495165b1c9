/*
 * Maps SleepRecording entities to the SLEEP_RECORDING table for greenDAO's AbstractDao and also
 * finds all recordings that share one DATA value. Static methods create, upgrade and drop the
 * table. The instance hooks bind an entity's nine fields to statement parameters 1 through 9 and
 * read them back from cursor offsets 0 through 8 in the same order. SLEEPTRACKER_PROCESSOR_ID is
 * the only nullable column besides _id, and it is also the only property built with a final
 * argument other than -1. _querySleepData_Recordings lazily builds one shared query and then runs
 * a per-thread copy of it with the caller's value.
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
 * DAO for table "SLEEP_RECORDING".
*/
public class SleepRecordingDao extends AbstractDao<SleepRecording, Long> {

    /**
     * addMissingColumns uses this constant, while createTable and dropTable spell the same name
     * literally.
     */
    public static final String TABLENAME = "SLEEP_RECORDING";

    /**
     * Properties of entity SleepRecording.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static VersionedProperty Id = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty Source = new VersionedProperty(1, long.class, "source", false, "SOURCE", "INTEGER", -1);
        public final static VersionedProperty DeviceId = new VersionedProperty(2, long.class, "deviceId", false, "DEVICE_ID", "INTEGER", -1);
        public final static VersionedProperty RecordingReason = new VersionedProperty(3, int.class, "recordingReason", false, "RECORDING_REASON", "INTEGER", -1);
        public final static VersionedProperty StartSecs = new VersionedProperty(4, int.class, "startSecs", false, "START_SECS", "INTEGER", -1);
        public final static VersionedProperty StopSecs = new VersionedProperty(5, int.class, "stopSecs", false, "STOP_SECS", "INTEGER", -1);
        public final static VersionedProperty Status = new VersionedProperty(6, String.class, "status", false, "STATUS", "TEXT", -1);
        /**
         * This is built with 1036 where every other property has -1, and it is the one column
         * declared without NOT NULL, so rows can lack a value for it.
         */
        public final static VersionedProperty SleeptrackerProcessorID = new VersionedProperty(7, Long.class, "sleeptrackerProcessorID", false, "SLEEPTRACKER_PROCESSOR_ID", "INTEGER", 1036);
        public final static VersionedProperty Data = new VersionedProperty(8, long.class, "data", false, "DATA", "INTEGER", -1);
        /**
         * The order here sets the order in which addMissingColumns checks columns and appends any
         * that are missing.
         */
        public final static VersionedProperty allColumns[] = new VersionedProperty[]{Id, Source, DeviceId, RecordingReason, StartSecs, StopSecs, Status, SleeptrackerProcessorID, Data};
    }


    public SleepRecordingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of raising an SQLite
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SLEEP_RECORDING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SOURCE\" INTEGER NOT NULL ," + // 1: source
                "\"DEVICE_ID\" INTEGER NOT NULL ," + // 2: deviceId
                "\"RECORDING_REASON\" INTEGER NOT NULL ," + // 3: recordingReason
                "\"START_SECS\" INTEGER NOT NULL ," + // 4: startSecs
                "\"STOP_SECS\" INTEGER NOT NULL ," + // 5: stopSecs
                "\"STATUS\" TEXT NOT NULL ," + // 6: status
                "\"SLEEPTRACKER_PROCESSOR_ID\" INTEGER," + // 7: sleeptrackerProcessorID
                "\"DATA\" INTEGER NOT NULL );"); // 8: data
    }
    
    /** Adds the columns introduced after the old schema version that the table still lacks. */
    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only properties whose sinceVersion is greater than oldVersion are checked. table_info is re-read
        // for each one, so columns added earlier in this loop are seen.
        for (VersionedProperty p : Properties.allColumns) {
        	if (p.sinceVersion > oldVersion) {
        		boolean found = false;
        	    // table_info returns one row per current column, with the column's name in its
        	    // "name" field.
        	    Cursor cur =  db.rawQuery("PRAGMA table_info("+ TABLENAME +")", null);
        	    if (cur != null ) {
                    while ( cur.moveToNext() ) {
	        	        if ( p.columnName.equalsIgnoreCase(cur.getString(cur.getColumnIndex("name")))) {
	        	        	found = true;
	        	        	break;
	        	        }
                    }
                    cur.close();
                }
        	    
        	    if (!found) {
            		// The column is added with only its SQL type. For SLEEPTRACKER_PROCESSOR_ID
            		// this means rows written before the upgrade read back as NULL, which
            		// readEntity maps to a null Long.
            		db.execSQL("ALTER TABLE \"" + TABLENAME + "\" ADD " + "\""+p.columnName+"\"" + " " + p.sqlType);
            	}
        	}
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLEEP_RECORDING\"";
        db.execSQL(sql);
    }


    protected void bindValues(SQLiteStatement stmt, SleepRecording entity) {
        // Clearing matters because the statement is reused: a null id or a null processor id
        // leaves its parameter NULL instead of carrying over the previous entity's value, and a
        // NULL id lets SQLite assign the row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSource());
        stmt.bindLong(3, entity.getDeviceId());
        stmt.bindLong(4, entity.getRecordingReason());
        stmt.bindLong(5, entity.getStartSecs());
        stmt.bindLong(6, entity.getStopSecs());
        // status must not be null, because SQLiteProgram.bindString throws
        // IllegalArgumentException for a null value; the column is also NOT NULL.
        stmt.bindString(7, entity.getStatus());
 
        Long sleeptrackerProcessorID = entity.getSleeptrackerProcessorID();
        if (sleeptrackerProcessorID != null) {
            stmt.bindLong(8, sleeptrackerProcessorID);
        }
        stmt.bindLong(9, entity.getData());
    }


    /**
     * Reads only _id at offset, and a NULL there gives a null key instead of 0.
     */
    public Long readKey(Cursor cursor, int offset) {
        if (cursor.isNull(offset + 0)) {
            return null;
        }
        return cursor.getLong(offset + 0);
    }
    

    /**
     * offset is where this table's columns start in the cursor. Offsets 0 and 7 are checked for
     * NULL because they map to Long; the rest are NOT NULL columns read as primitives or a String.
     */
    public SleepRecording readEntity(Cursor cursor, int offset) {
        SleepRecording entity = new SleepRecording( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // source
            cursor.getLong(offset + 2), // deviceId
            cursor.getInt(offset + 3), // recordingReason
            cursor.getInt(offset + 4), // startSecs
            cursor.getInt(offset + 5), // stopSecs
            cursor.getString(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // sleeptrackerProcessorID
            cursor.getLong(offset + 8) // data
        );
        return entity;
    }

    /**
     * Refills an existing instance using the same offsets as the constructor variant, so
     * references held elsewhere see the new values.
     */
    @Override
    public void readEntity(Cursor cursor, SleepRecording entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSource(cursor.getLong(offset + 1));
        entity.setDeviceId(cursor.getLong(offset + 2));
        entity.setRecordingReason(cursor.getInt(offset + 3));
        entity.setStartSecs(cursor.getInt(offset + 4));
        entity.setStopSecs(cursor.getInt(offset + 5));
        entity.setStatus(cursor.getString(offset + 6));
        entity.setSleeptrackerProcessorID(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setData(cursor.getLong(offset + 8));
    }
    

    /**
     * Stores the row id SQLite assigned into the entity and returns it as the entity's key.
     */
    protected Long updateKeyAfterInsert(SleepRecording entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    

    /**
     * Returns null for a null entity and for an entity that has not been inserted yet.
     */
    public Long getKey(SleepRecording entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Returning true permits updates of existing rows.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns the recordings whose DATA column equals the given value; the query is built once and reused. */
    public List<SleepRecording> _querySleepData_Recordings(long data) {
        // The lock makes the lazy build happen once even when threads call at the same time; after
        // that the built query is shared through the field.
        synchronized (this) {
            if (recordingsQuery == null) {
                QueryBuilder<SleepRecording> queryBuilder = queryBuilder();
                // eq(null) only places a parameter, and its value is set on each call through
                // setParameter(0, data).
                queryBuilder.where(Properties.Data.eq(null));
                recordingsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own instance, so setting the parameter here does
        // not change a query that another thread is running.
        Query<SleepRecording> query = recordingsQuery.forCurrentThread();
        query.setParameter(0, data);
        // Returns an empty list when no recording has that DATA value.
        return query.list();
    }

    /**
     * Assigned only inside the synchronized block above, and null until the first lookup.
     */
    private Query<SleepRecording> recordingsQuery;
    
}
