/*
 * Maps SleepSlot entities to the SleepSlot2 table for greenDAO's AbstractDao and looks up every
 * slot that shares one DATA value. Static methods create, upgrade and drop the table. The instance
 * hooks bind the six fields to statement parameters 1 through 6 and read them back from cursor
 * offsets 0 through 5 in the same order, with _id the only nullable column. Every property is
 * built with -1 as its final argument. _querySleepData_Slots builds one query lazily under the
 * DAO's lock and runs a per-thread copy of it with the caller's value.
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
 * DAO for table "SleepSlot2".
*/
public class SleepSlotDao extends AbstractDao<SleepSlot, Long> {

    /**
     * The name is mixed-case, unlike the other tables. SQLite matches table names without regard
     * to case, and createTable and dropTable repeat this name literally.
     */
    public static final String TABLENAME = "SleepSlot2";

    /**
     * Properties of entity SleepSlot.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static VersionedProperty Id = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty EndTimeGmtMS = new VersionedProperty(1, long.class, "endTimeGmtMS", false, "END_TIME_GMT_MS", "INTEGER", -1);
        public final static VersionedProperty Hr = new VersionedProperty(2, double.class, "hr", false, "HR", "REAL", -1);
        public final static VersionedProperty Rr = new VersionedProperty(3, double.class, "rr", false, "RR", "REAL", -1);
        public final static VersionedProperty StartTimeGmtMS = new VersionedProperty(4, long.class, "startTimeGmtMS", false, "START_TIME_GMT_MS", "INTEGER", -1);
        public final static VersionedProperty Data = new VersionedProperty(5, long.class, "data", false, "DATA", "INTEGER", -1);
        /**
         * Sets the order in which addMissingColumns checks columns and appends any that are
         * missing.
         */
        public final static VersionedProperty allColumns[] = new VersionedProperty[]{Id, EndTimeGmtMS, Hr, Rr, StartTimeGmtMS, Data};
    }


    public SleepSlotDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of causing an SQLite
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SleepSlot2\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"END_TIME_GMT_MS\" INTEGER NOT NULL ," + // 1: endTimeGmtMS
                "\"HR\" REAL NOT NULL ," + // 2: hr
                "\"RR\" REAL NOT NULL ," + // 3: rr
                "\"START_TIME_GMT_MS\" INTEGER NOT NULL ," + // 4: startTimeGmtMS
                "\"DATA\" INTEGER NOT NULL );"); // 5: data
    }
    
    /** Adds the columns introduced after the old schema version that the table still lacks. */
    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only properties whose sinceVersion is greater than oldVersion are checked. table_info is re-read
        // for each one, so columns added earlier in this loop are seen.
        for (VersionedProperty p : Properties.allColumns) {
        	if (p.sinceVersion > oldVersion) {
        		boolean found = false;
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
            		// Only the SQL type is given, with no NOT NULL, so rows that existed before
            		// hold NULL in an added column; a NULL in a REAL or INTEGER column reads back
            		// as 0 through getDouble or getLong.
            		db.execSQL("ALTER TABLE \"" + TABLENAME + "\" ADD " + "\""+p.columnName+"\"" + " " + p.sqlType);
            	}
        	}
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SleepSlot2\"";
        db.execSQL(sql);
    }


    protected void bindValues(SQLiteStatement stmt, SleepSlot entity) {
        // Clearing first keeps a null id from reusing the previous entity's value; the unbound
        // parameter is NULL, and SQLite then assigns the row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getEndTimeGmtMS());
        stmt.bindDouble(3, entity.getHr());
        stmt.bindDouble(4, entity.getRr());
        stmt.bindLong(5, entity.getStartTimeGmtMS());
        stmt.bindLong(6, entity.getData());
    }


    /**
     * Reads only _id, and a NULL there gives a null key.
     */
    public Long readKey(Cursor cursor, int offset) {
        if (cursor.isNull(offset + 0)) {
            return null;
        }
        return cursor.getLong(offset + 0);
    }
    

    /**
     * offset is where this table's columns begin in the cursor; only id is tested for NULL because
     * the rest are NOT NULL.
     */
    public SleepSlot readEntity(Cursor cursor, int offset) {
        SleepSlot entity = new SleepSlot( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // endTimeGmtMS
            cursor.getDouble(offset + 2), // hr
            cursor.getDouble(offset + 3), // rr
            cursor.getLong(offset + 4), // startTimeGmtMS
            cursor.getLong(offset + 5) // data
        );
        return entity;
    }

    /**
     * Overwrites an existing instance in place, using the same offsets as the variant above.
     */
    @Override
    public void readEntity(Cursor cursor, SleepSlot entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEndTimeGmtMS(cursor.getLong(offset + 1));
        entity.setHr(cursor.getDouble(offset + 2));
        entity.setRr(cursor.getDouble(offset + 3));
        entity.setStartTimeGmtMS(cursor.getLong(offset + 4));
        entity.setData(cursor.getLong(offset + 5));
    }
    

    /**
     * Puts the row id SQLite assigned into the entity and returns it as the key.
     */
    protected Long updateKeyAfterInsert(SleepSlot entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    

    /**
     * Returns null for a null entity or for one that was never inserted.
     */
    public Long getKey(SleepSlot entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Returning true allows updates of existing rows.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns the slots whose DATA column equals the given value; the query is built once and reused. */
    public List<SleepSlot> _querySleepData_Slots(long data) {
        // Synchronizing on the DAO makes the first build happen only once when callers race.
        synchronized (this) {
            if (slotsQuery == null) {
                QueryBuilder<SleepSlot> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0, which is filled on each call below.
                queryBuilder.where(Properties.Data.eq(null));
                slotsQuery = queryBuilder.build();
            }
        }
        // Gets a per-thread instance, so setParameter does not affect another thread's run of the
        // same query.
        Query<SleepSlot> query = slotsQuery.forCurrentThread();
        query.setParameter(0, data);
        return query.list();
    }

    /**
     * Assigned only inside the synchronized block, and null before the first lookup.
     */
    private Query<SleepSlot> slotsQuery;
    
}
