/*
 * Maps DebriefResponses objects to the DEBRIEF_RESPONSES table for greenDAO. The static methods
 * create, drop and extend the table. bindValues and the two readEntity methods copy the four
 * fields to and from SQL. They use one fixed column order, shared by the Properties ordinals, the
 * CREATE TABLE statement, the 1-based bind indices and the cursor offsets, so all four must change
 * together. The single query method builds its statement once, caches it in a field, and runs a
 * per-thread copy with the caller's value.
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

public class DebriefResponsesDao extends AbstractDao<DebriefResponses, Long> {

    public static final String TABLENAME = "DEBRIEF_RESPONSES";

    /**
     * Each ordinal is the column's position. The cursor index is offset plus ordinal, and the bind
     * index is ordinal plus one. addMissingColumns walks allColumns in this order.
     */
    public static class Properties {
        public final static VersionedProperty Id =
                new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty Icon =
                new VersionedProperty(1, String.class, "icon", false, "ICON", "TEXT", -1);
        public final static VersionedProperty Answer =
                new VersionedProperty(2, String.class, "answer", false, "ANSWER", "TEXT", -1);
        public final static VersionedProperty data =
                new VersionedProperty(3, Long.TYPE, "data", false, "DATA", "INTEGER", -1);
        public final static VersionedProperty[] allColumns = {Id, Icon, Answer, data};
    }

    private Query<DebriefResponses> query;

    public DebriefResponsesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEBRIEF_RESPONSES\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ICON\" TEXT," + // 1: icon
                "\"ANSWER\" TEXT," + // 2: answer
                "\"DATA\" INTEGER NOT NULL );"); // 3: data
    }

    /**
     * Adds columns introduced in later schema versions to an existing table.
     */
    public static void addMissingColumns(SQLiteDatabase db, int fromVersion, int toVersion) {
        // A column is checked only when its sinceVersion is newer than fromVersion. For example,
        // when upgrading from 3, a column with sinceVersion 5 is checked and one with sinceVersion
        // 2 is skipped.
        for (VersionedProperty property : Properties.allColumns) {
            if (property.sinceVersion > fromVersion) {
                // The table layout is re-read for each candidate column and names are matched
                // ignoring case, so a column that is already present is never added a second time.
                Cursor cursor = db.rawQuery("PRAGMA table_info(DEBRIEF_RESPONSES)", null);
                boolean hasColumn = false;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (property.columnName.equalsIgnoreCase(
                                cursor.getString(cursor.getColumnIndex("name")))) {
                            hasColumn = true;
                            break;
                        }
                    }
                    cursor.close();
                }
                if (!hasColumn) {
                    // Only the SQL type is appended, so a column added this way carries no NOT
                    // NULL constraint.
                    db.execSQL("ALTER TABLE \"DEBRIEF_RESPONSES\" ADD \"" + property.columnName + "\" " + property.sqlType);
                }
            }
        }
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEBRIEF_RESPONSES\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, DebriefResponses entity) {
        // The statement is reused between entities, and null fields are left unbound. Clearing
        // first makes such a field bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // The icon column is filled from getType and the answer column from getNotes. readEntity
        // writes them back through setType and setNotes.
        String icon = entity.getType();
        if (icon != null) {
            stmt.bindString(2, icon);
        }

        String answer = entity.getNotes();
        if (answer != null) {
            stmt.bindString(3, answer);
        }
        stmt.bindLong(4, entity.getTime());
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Long getKey(DebriefResponses entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * id, icon and answer become null for SQL NULL. data is read directly because its column is
     * NOT NULL.
     */
    public DebriefResponses readEntity(Cursor cursor, int offset) {
        DebriefResponses entity = new DebriefResponses(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // icon
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // answer
                cursor.getLong(offset + 3) // data
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DebriefResponses entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNotes(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
    }

    /**
     * _id is declared INTEGER PRIMARY KEY, so the new SQLite rowid is the key. It is stored on the
     * entity and returned.
     */
    protected Long updateKeyAfterInsert(DebriefResponses entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }


    public List<DebriefResponses> _querySleepData_DebriefResponses(long data) {
        synchronized (this) {
            if (query == null) {
                QueryBuilder<DebriefResponses> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.data.eq(null));
                query = queryBuilder.build();
            }
        }
        // The eq(null) above only reserves parameter 0. forCurrentThread gives each thread its own
        // instance, so setting that parameter cannot disturb another thread's call. For example,
        // passing 42 lists every row whose DATA is 42.
        Query<DebriefResponses> query = this.query.forCurrentThread();
        query.setParameter(0, data);
        return query.list();
    }

}
