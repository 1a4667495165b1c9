/*
 * Maps SnoreReliefEvents objects to rows of the SNORE_RELIEF_EVENTS table for greenDAO's
 * AbstractDao, keyed by the Long row id held in eventId. The static methods createTable, dropTable
 * and addMissingColumns manage the schema. The instance hooks convert between entity fields and
 * the ten columns by position. Column positions 0 to 9 must agree across the CREATE statement,
 * Properties, bindValues and both readEntity methods. bindValues uses 1-based parameter indexes,
 * while cursor reads use offset plus the 0-based position.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SNORE_RELIEF_EVENTS".
*/
public class SnoreReliefEventsDao extends AbstractDao<SnoreReliefEvents, Long> {

    public static final String TABLENAME = "SNORE_RELIEF_EVENTS";

    /**
     * Properties of entity SnoreReliefEvents.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Each entry gives the column position, the Java type, the property name, whether it is
         * the primary key, the column name and the SQL type. addMissingColumns reads columnName,
         * sqlType and sinceVersion from these objects.
         */
        public final static VersionedProperty idColumn = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty summaryIdColumn = new VersionedProperty(1, long.class, "summaryId", false, "SUMMARY_ID", "INTEGER", -1);
        public final static VersionedProperty snoreReliefTypeColumn = new VersionedProperty(2, String.class, "snoreReliefType", false, "SNORE_RELIEF_TYPE", "TEXT", -1);
        public final static VersionedProperty timeGmtSecsColumn = new VersionedProperty(3, long.class, "timeGMTSecs", false, "TIME_GMTSECS", "INTEGER", -1);
        public final static VersionedProperty tiltModeColumn = new VersionedProperty(4, String.class, "tiltMode", false, "TILT_MODE", "TEXT", -1);
        public final static VersionedProperty triggeringEventTimeColumn = new VersionedProperty(5, long.class, "triggeringEventTimeGMTSecs", false, "TRIGGERING_EVENT_TIME_GMTSECS", "INTEGER", -1);
        public final static VersionedProperty triggeringEventSnoreColumn = new VersionedProperty(6, long.class, "triggeringEventSnoreGMTSecs", false, "TRIGGERING_EVENT_SNORE_GMTSECS", "INTEGER", -1);
        public final static VersionedProperty triggeringEventIntenseColumn = new VersionedProperty(7, long.class, "triggeringEventIntenseGMTSecs", false, "TRIGGERING_EVENT_INTENSE_GMTSECS", "INTEGER", -1);
        public final static VersionedProperty triggeredByAnyColumn = new VersionedProperty(8, boolean.class, "triggeredByAny", false, "TRIGGERED_BY_ANY", "INTEGER", -1);
        public final static VersionedProperty triggeredByIntenseColumn = new VersionedProperty(9, boolean.class, "triggeredByIntense", false, "TRIGGERED_BY_INTENSE", "INTEGER", -1);

        /**
         * addMissingColumns walks this array in order, so a column left out of it is never added
         * during an upgrade.
         */
        public final static VersionedProperty[] allColumns = new VersionedProperty[] {
				idColumn,
				summaryIdColumn,
				snoreReliefTypeColumn,
				timeGmtSecsColumn,
				tiltModeColumn,
				triggeringEventTimeColumn,
				triggeringEventSnoreColumn,
				triggeringEventIntenseColumn,
				triggeredByAnyColumn,
				triggeredByIntenseColumn
		};
    }

    public SnoreReliefEventsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so SQLite uses it as the row id and assigns one
        // when null is inserted. Every other column is NOT NULL, so snoreReliefType and tiltMode
        // must be set before an insert.
        String sql = "CREATE TABLE " + constraint + "\"SNORE_RELIEF_EVENTS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SUMMARY_ID\" INTEGER NOT NULL ," + // 1: summaryId
                "\"SNORE_RELIEF_TYPE\" TEXT NOT NULL ," + // 2: snoreReliefType
                "\"TIME_GMTSECS\" INTEGER NOT NULL ," + // 3: timeGMTSecs
                "\"TILT_MODE\" TEXT NOT NULL ," + // 4: tiltMode
                "\"TRIGGERING_EVENT_TIME_GMTSECS\" INTEGER NOT NULL ," + // 5: triggeringEventTimeGMTSecs
                "\"TRIGGERING_EVENT_SNORE_GMTSECS\" INTEGER NOT NULL ," + // 6: triggeringEventSnoreGMTSecs
                "\"TRIGGERING_EVENT_INTENSE_GMTSECS\" INTEGER NOT NULL ," + // 7: triggeringEventIntenseGMTSecs
                "\"TRIGGERED_BY_ANY\" INTEGER NOT NULL ," + // 8: triggeredByAny
                "\"TRIGGERED_BY_INTENSE\" INTEGER NOT NULL );"; // 9: triggeredByIntense
        db.execSQL(sql);
    }

    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        for(VersionedProperty p: Properties.allColumns) {
            if(p.sinceVersion > oldVersion) {
                boolean excists = false;
                // The column list is queried again for each qualifying property. Each result row
                // describes one existing column, with its name in the "name" field.
                Cursor c = db.rawQuery("PRAGMA table_info("+TABLENAME+")",null);
                if(c!=null){
                    while(c.moveToNext()){
                        String columnName = c.getString(c.getColumnIndex("name"));
                        if(p.columnName.equalsIgnoreCase(columnName)){
                            excists = true;
                            break;
                        }
                    }
                    c.close();
                }
                if(!excists){
                    // ALTER TABLE ADD here gets only the name and SQL type, so rows that already
                    // exist hold null in the new column.
                    db.execSQL("ALTER TABLE \"" + TABLENAME + "\" ADD \"" + p.columnName +"\" "+ p.sqlType);
                }
            }
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SNORE_RELIEF_EVENTS\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, SnoreReliefEvents entity) {
        // Bindings are cleared first so that a reused statement keeps no id from an earlier row.
        // When eventId is null, parameter 1 stays unbound, binds as null, and SQLite assigns the
        // next row id.
        stmt.clearBindings();
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(1, eventId);
        }
        stmt.bindLong(2, entity.getSummaryId());
        stmt.bindString(3, entity.getSnoreReliefType());
        stmt.bindLong(4, entity.getTimeGmtSecs());
        stmt.bindString(5, entity.getTiltMode());
        stmt.bindLong(6, entity.getTriggeringEventTimeGmtSecs());
        stmt.bindLong(7, entity.getTriggeringEventSnoreGmtSecs());
        stmt.bindLong(8, entity.getTriggeringEventIntenseGmtSecs());
        // The booleans are stored as 1 or 0 in INTEGER columns, and both readEntity methods turn
        // any non-zero value back into true.
        stmt.bindLong(9, entity.isTriggeredByAny() ? 1l: 0l);
        stmt.bindLong(10, entity.isTriggeredByIntense() ? 1l: 0l);
    }

    public Long readKey(Cursor cursor, int offset) {
        // Only column 0, the row id, is treated as nullable. offset lets the same code read this
        // entity when its columns start later in a wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity through the constructor, reading columns in order. The overload below
     * fills an existing instance instead, and the two mappings must stay in step.
     */
    public SnoreReliefEvents readEntity(Cursor cursor, int offset) {
        SnoreReliefEvents entity = new SnoreReliefEvents( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // summaryId
            cursor.getString(offset + 2), // snoreReliefType
            cursor.getLong(offset + 3), // timeGMTSecs
            cursor.getString(offset + 4), // tiltMode
            cursor.getLong(offset + 5), // triggeringEventTimeGMTSecs
            cursor.getLong(offset + 6), // triggeringEventSnoreGMTSecs
            cursor.getLong(offset + 7), // triggeringEventIntenseGMTSecs
            cursor.getShort(offset + 8) != 0, // triggeredByAny
            cursor.getShort(offset + 9) != 0 // triggeredByIntense
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SnoreReliefEvents entity, int offset) {
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSummaryId(cursor.getLong(offset + 1));
        entity.setSnoreReliefType(cursor.getString(offset + 2));
        entity.setTimeGmtSecs(cursor.getLong(offset + 3));
        entity.setTiltMode(cursor.getString(offset + 4));
        entity.setTriggeringEventTimeGmtSecs(cursor.getLong(offset + 5));
        entity.setTriggeringEventSnoreGmtSecs(cursor.getLong(offset + 6));
        entity.setTriggeringEventIntenseGmtSecs(cursor.getLong(offset + 7));
        entity.setTriggeredByAny(cursor.getShort(offset + 8) != 0);
        entity.setTriggeredByIntense(cursor.getShort(offset + 9) != 0);
    }
    
    /**
     * AbstractDao calls this after an insert with the new row id. Writing it into eventId lets
     * getKey find the entity afterwards; for example, rowId 42 makes eventId 42.
     */
    protected Long updateKeyAfterInsert(SnoreReliefEvents entity, long rowId) {
        entity.setEventId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity, and also for an entity whose eventId is still null because
     * it has not been inserted.
     */
    public Long getKey(SnoreReliefEvents entity) {
        if(entity != null) {
            return entity.getEventId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
