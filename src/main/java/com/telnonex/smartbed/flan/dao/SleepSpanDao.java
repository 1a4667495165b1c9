/*
 * Maps SleepSpan objects to rows of the SLEEP_SPAN table on top of greenDAO's AbstractDao. The
 * static createTable, addMissingColumns and dropTable methods manage the schema. bindValues,
 * readKey, both readEntity methods and updateKeyAfterInsert move one entity to and from SQLite in
 * the five-column order fixed by Properties. That order appears in the CREATE statement, in the
 * 1-based bind indexes and in the 0-based cursor offsets, so a column change has to be made in all
 * of them together. _querySleepData_Spans lists the spans with a given DATA value and reuses one
 * query object that it builds once.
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
 * DAO for table "SLEEP_SPAN".
*/
public class SleepSpanDao extends AbstractDao<SleepSpan, Long> {

    public static final String TABLENAME = "SLEEP_SPAN";

    /**
     * Properties of entity SleepSpan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static VersionedProperty id = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty endTimeGmtMs = new VersionedProperty(1, long.class, "endTimeGmtMS", false, "END_TIME_GMT_MS", "INTEGER", -1);
        public final static VersionedProperty sleepType = new VersionedProperty(2, int.class, "sleepType", false, "SLEEP_TYPE", "INTEGER", -1);
        public final static VersionedProperty startTimeGmtMs = new VersionedProperty(3, long.class, "startTimeGmtMS", false, "START_TIME_GMT_MS", "INTEGER", -1);
        public final static VersionedProperty data = new VersionedProperty(4, long.class, "data", false, "DATA", "INTEGER", -1);
        /**
         * addMissingColumns walks only this array, so a new column needs an entry here as well as
         * its own constant, or an upgrade will never add it.
         */
        public final static VersionedProperty[] allColumns = {Properties.id, Properties.endTimeGmtMs, Properties.sleepType,
                Properties.startTimeGmtMs, Properties.data};
    }

    /**
     * Built on the first call of _querySleepData_Spans and shared after that; synchronized(this)
     * guards only its creation.
     */
    private Query<SleepSpan> query;

    public SleepSpanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS, an existing table is left exactly as it is, so columns that are new
        // to the schema reach older tables only through addMissingColumns.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SLEEP_SPAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"END_TIME_GMT_MS\" INTEGER NOT NULL ," + // 1: endTimeGmtMs
                "\"SLEEP_TYPE\" INTEGER NOT NULL ," + // 2: sleepType
                "\"START_TIME_GMT_MS\" INTEGER NOT NULL ," + // 3: startTimeGmtMs
                "\"DATA\" INTEGER NOT NULL );"); // 4: data
    }

    /** Adds the columns newer than oldVersion that the table does not have yet. */
    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      for (VersionedProperty column : Properties.allColumns)
      {
        // A column is checked only when its sinceVersion is above oldVersion. For example, a
        // column with sinceVersion 5 is checked when upgrading from 4 but skipped when upgrading
        // from 5.
        if (column.sinceVersion > oldVersion)
        {
          // The column list is read again for every candidate, so a column added by an earlier
          // pass of this loop is seen. Names are compared ignoring case because SQLite treats
          // column names case-insensitively.
          Cursor c = db.rawQuery("PRAGMA table_info(" + SleepSpanDao.TABLENAME + ")", null);
          boolean exists = false;
          if (c != null)
          {
            while (c.moveToNext())
            {
              String columnName = c.getString(c.getColumnIndex("name"));
              if (column.columnName.equalsIgnoreCase(columnName))
              {
                exists = true;
                break;
              }
            }
            c.close();
          }
          if (!exists)
          {
            // The added column gets only its SQL type, without the NOT NULL used in createTable,
            // so rows already in the table hold NULL in it.
            db.execSQL("ALTER TABLE \"" + SleepSpanDao.TABLENAME + "\" ADD \"" + column.columnName + "\" "
                + column.sqlType);
          }
        }
      }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLEEP_SPAN\"";
        db.execSQL(sql);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    protected void bindValues(SQLiteStatement stmt, SleepSpan entity) {
        // Clearing resets every parameter to NULL. With a null id, index 1 stays NULL, so SQLite
        // assigns a fresh rowid to the INTEGER PRIMARY KEY, and updateKeyAfterInsert then copies
        // that rowid onto the entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each bind index is the column's ordinal plus one; for example, SLEEP_TYPE with ordinal 2
        // is bound at index 3.
        stmt.bindLong(2, entity.getEndTime());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getStartTime());
        // DATA is filled from getData(), so _querySleepData_Spans matches against that value.
        stmt.bindLong(5, entity.getData());
    }

    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0, and a NULL _id is returned as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Columns 1 to 4 are NOT NULL, so only the id at offset + 0 is checked for NULL before it is
     * read.
     */
    public SleepSpan readEntity(Cursor cursor, int offset) {
        SleepSpan entity = new SleepSpan(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // endTimeGmtMs
            cursor.getInt(offset + 2), // sleepType
            cursor.getLong(offset + 3), // startTimeGmtMs
            cursor.getLong(offset + 4) // data
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing instance, using the same offsets as the constructing
     * readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, SleepSpan entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEndTime(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setStartTime(cursor.getLong(offset + 3));
        entity.setData(cursor.getLong(offset + 4));
    }
    
    /**
     * rowId is the rowid SQLite reported for the insert, which equals _id because _id is declared
     * INTEGER PRIMARY KEY.
     */
    protected Long updateKeyAfterInsert(SleepSpan entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(SleepSpan entity) {
        // Both a null entity and an entity that has not been inserted yet produce a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Returns the spans whose data column equals the given value. */
    public List<SleepSpan> _querySleepData_Spans(long owner_data) {
        // Only creating the shared query is locked; running it below happens outside the lock.
        synchronized (this) {
            if (query == null) {
                QueryBuilder<SleepSpan> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.data.eq(null));
                query = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance of the shared query, so the
        // setParameter call below does not disturb callers on other threads. The eq(null) above
        // only reserves parameter 0, and the real value is supplied here.
        Query<SleepSpan> query = this.query.forCurrentThread();
        query.setParameter(0, owner_data);
        return query.list();
    }

}
