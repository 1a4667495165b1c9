package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import b.a.a.c.h;
import b.a.a.c.i;
import b.a.a.c.k;
import b.a.a.g;

import java.util.List;

/** 
 * DAO for table "SLEEP_SPAN".
*/
public class SleepSpanDao extends b.a.a.a_2 {

    public static final String TABLENAME = "SLEEP_SPAN";

    /**
     * Properties of entity SleepSpan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each entry is the column's position. createTable lists the columns
         * in this order, bindValues binds position + 1 and readEntity reads offset + position, so
         * reordering one of them without the others shifts every value.
         */
        public final static g id = new g(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static g endTimeGmtMs = new g(1, long.class, "endTimeGmtMS", false, "END_TIME_GMT_MS", "INTEGER", -1);
        public final static g sleepType = new g(2, int.class, "sleepType", false, "SLEEP_TYPE", "INTEGER", -1);
        public final static g startTimeGmtMs = new g(3, long.class, "startTimeGmtMS", false, "START_TIME_GMT_MS", "INTEGER", -1);
        public final static g data = new g(4, long.class, "data", false, "DATA", "INTEGER", -1);
        public final static g[] allColumns = {Properties.id, Properties.endTimeGmtMs, Properties.sleepType,
                Properties.startTimeGmtMs, Properties.data};
    }

    private h<SleepSpan> query;

    public SleepSpanDao(b.a.a.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SLEEP_SPAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"END_TIME_GMT_MS\" INTEGER NOT NULL ," + // 1: endTimeGmtMs
                "\"SLEEP_TYPE\" INTEGER NOT NULL ," + // 2: sleepType
                "\"START_TIME_GMT_MS\" INTEGER NOT NULL ," + // 3: startTimeGmtMs
                "\"DATA\" INTEGER NOT NULL );"); // 4: data
    }

    /** Adds the columns newer than oldVersion that the table does not have yet. */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      for (g column : Properties.allColumns)
      {
        if (column.g > oldVersion)
        {
          Cursor c = db.rawQuery("PRAGMA table_info(" + SleepSpanDao.TABLENAME + ")", null);
          boolean exists = false;
          if (c != null)
          {
            while (c.moveToNext())
            {
              String columnName = c.getString(c.getColumnIndex("name"));
              if (column.e.equalsIgnoreCase(columnName))
              {
                exists = true;
                break;
              }
            }
            c.close();
          }
          if (!exists)
          {
            db.execSQL("ALTER TABLE \"" + SleepSpanDao.TABLENAME + "\" ADD \"" + column.e + "\" "
                + column.f);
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
    protected boolean a() {
        return true;
    }

    @Override
    public Object a(Object entity) {
        return getKey((SleepSpan) entity);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((SleepSpan) entity, rowId);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (SleepSpan) entity);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    protected void bindValues(SQLiteStatement stmt, SleepSpan entity) {
        // The statement is reused between inserts and keeps its bindings. Without clearing them, a
        // null id would carry over the previous entity's id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // When _id is left unbound it stores NULL, and an INTEGER PRIMARY KEY column then gets a
        // new rowid. updateKeyAfterInsert copies that rowid back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getEndTime());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getStartTime());
        // DATA is filled from getTimestamp(), so findByOwner matches against that value.
        stmt.bindLong(5, entity.getTimestamp());
    }

    public Long readId(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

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
    
    protected Long updateKeyAfterInsert(SleepSpan entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(SleepSpan entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Returns the spans whose data column equals the given value. */
    public List<SleepSpan> findByOwner(long owner_data) {
        // The query is built on first use only. The lock keeps concurrent first calls from each
        // building one.
        synchronized (this) {
            if (query == null) {
                i<SleepSpan> queryBuilder = f();
                queryBuilder.a(Properties.data.a((Object)null), new k[0]);
                query = queryBuilder.a();
            }
        }
        h<SleepSpan> query = this.query.b();
        query.a(0, owner_data);
        return query.c();
    }

}
