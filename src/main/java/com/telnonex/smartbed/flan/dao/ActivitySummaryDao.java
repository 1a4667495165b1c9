/*
 * Maps ActivitySummary entities to and from the ACTIVITY_SUMMARY table through the greenDAO
 * AbstractDao base class. The base class calls bindValues to write a row, and readEntity and
 * readKey to turn cursor rows back into objects. The static createTable, addMissingColumns and
 * dropTable methods take the database directly, so they can run before any DAO instance exists.
 * Column order is shared by Properties, the CREATE TABLE text, the 1-based bind indices and the
 * cursor offsets, so all four must change together.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ACTIVITY_SUMMARY".
*/
public class ActivitySummaryDao extends AbstractDao<ActivitySummary, Long> {

    public static final String TABLENAME = "ACTIVITY_SUMMARY";

    /**
     * Properties of entity ActivitySummary.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each first argument is the column position: readEntity reads it at offset plus that
         * number, and bindValues binds it at that number plus one. Every entry passes -1 as its
         * last argument, so addMissingColumns skips all of them for any oldVersion of -1 or more.
         */
        public final static VersionedProperty Key = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty Year = new VersionedProperty(1, Integer.TYPE, "year", false, "YEAR", "INTEGER", -1);
        public final static VersionedProperty Month = new VersionedProperty(2, Integer.TYPE, "month", false, "MONTH", "INTEGER", -1);
        public final static VersionedProperty Day = new VersionedProperty(3, Integer.TYPE, "day", false, "DAY", "INTEGER", -1);
        public final static VersionedProperty Steps = new VersionedProperty(4, Integer.TYPE, "steps", false, "STEPS", "INTEGER", -1);
        public final static VersionedProperty SummaryTimeSecs = new VersionedProperty(5, long.class, "summaryTimeSecs", false, "SUMMARY_TIME_SECS", "INTEGER", -1);
        public final static VersionedProperty User = new VersionedProperty(6, long.class, "user", false, "USER", "INTEGER", -1);
        /**
         * addMissingColumns walks this array, so a new column must be listed here as well as in
         * createTable.
         */
        public final static VersionedProperty[] all = {Key, Year, Month, Day, Steps, SummaryTimeSecs, User};
    }


    public ActivitySummaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACTIVITY_SUMMARY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"YEAR\" INTEGER NOT NULL ," + // 1: year
                "\"MONTH\" INTEGER NOT NULL ," + // 2: month
                "\"DAY\" INTEGER NOT NULL ," + // 3: day
                "\"STEPS\" INTEGER NOT NULL ," + // 4: steps
                "\"SUMMARY_TIME_SECS\" INTEGER NOT NULL ," + // 5: summaryTimeSecs
                "\"USER\" INTEGER NOT NULL );"); // 6: user
    }

    /** add missing columns. */
    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each property whose sinceVersion is above oldVersion is checked against the live table, and if
        // absent it is added with its own ALTER TABLE.
        StringBuilder columns = null;
        for (VersionedProperty property : Properties.all) {
            String propertyName = property.columnName;
            if (property.sinceVersion <= oldVersion) {
                continue;
            }
            Cursor c = db.rawQuery("PRAGMA table_info(ACTIVITY_SUMMARY)", null);
            boolean colExist = false;
            if (c != null) {
                String col;
                while (c.moveToNext()) {
                    // The comparison ignores case, so a column stored as "year" still matches
                    // "YEAR".
                    col = c.getString(c.getColumnIndex("name"));
                    if (propertyName.equalsIgnoreCase(col)) {
                        colExist = true;
                        break;
                    }
                }
                c.close();
            }
            if (!colExist) {
                // One builder is created on the first missing column and cleared for each later
                // one, so it only ever holds the current quoted name.
                if (columns == null) {
                    columns = new StringBuilder();
                } else {
                    columns.setLength(0);
                }
                columns.append('"').append(propertyName).append('"');
                // The column is added with just its sqlType and no default, so rows already in the
                // table hold NULL there.
                db.execSQL("ALTER TABLE \"ACTIVITY_SUMMARY\" ADD " + columns.toString() + " " + property.sqlType);
            }
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACTIVITY_SUMMARY\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, ActivitySummary entity) {
        // Clearing first leaves any unbound parameter as NULL. With a null id, _id stays NULL,
        // SQLite assigns a new rowid to the INTEGER PRIMARY KEY, and updateKeyAfterInsert copies
        // it back.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameters are 1-based, so column n binds at n + 1; year is column 1 and binds at 2.
        stmt.bindLong(2, entity.getYear());
        stmt.bindLong(3, entity.getMonth());
        stmt.bindLong(4, entity.getDay());
        stmt.bindLong(5, entity.getSteps());
        stmt.bindLong(6, entity.getSummaryTimeSecs());
        stmt.bindLong(7, entity.getUser());
    }

    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column holding this entity's first column; with offset 3, year
        // would be read from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public ActivitySummary readEntity(Cursor cursor, int offset) {
        // Only the id is tested for NULL, because every other column is NOT NULL in createTable.
        ActivitySummary entity = new ActivitySummary(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // year
            cursor.getInt(offset + 2), // month
            cursor.getInt(offset + 3), // day
            cursor.getInt(offset + 4), // steps
            cursor.getLong(offset + 5), // summaryTimeSecs
            cursor.getLong(offset + 6) // user
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ActivitySummary entity, int offset) {
        // Refills an existing object in place, using the same column layout as the constructing
        // overload above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setYear(cursor.getInt(offset + 1));
        entity.setMonth(cursor.getInt(offset + 2));
        entity.setDay(cursor.getInt(offset + 3));
        entity.setSteps(cursor.getInt(offset + 4));
        entity.setSummaryTimeSecs(cursor.getLong(offset + 5));
        entity.setUser(cursor.getLong(offset + 6));
    }
    
    protected Long updateKeyAfterInsert(ActivitySummary entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the SQLite rowid equals _id, so it becomes the entity's
        // id.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(ActivitySummary entity) {
        // A null entity and an unsaved entity with a null id both yield a null key.
        if(entity != null) {
            return entity.getId();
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
