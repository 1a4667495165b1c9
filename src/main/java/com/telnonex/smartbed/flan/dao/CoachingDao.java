/*
 * Maps coaching entries to the SQLite table COACHING through greenDAO's AbstractDao, keyed by the
 * Long row id. Ten columns are described by Properties and appear in the same order everywhere: as
 * declared in createTable, as parameters 1 to 10 in bindValues, and as offset + 0 to offset + 9 in
 * both readEntity methods. A new column therefore has to be added at the same position in all of
 * these. createTable, dropTable and addMissingColumns are static schema helpers that work on a raw
 * SQLiteDatabase. On upgrade, addMissingColumns walks Properties.allProperties and uses each
 * entry's sinceVersion to pick the columns an older table may lack.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "COACHING".
*/
public class CoachingDao extends AbstractDao<Coaching, Long> {

    /**
     * The SQL strings below spell the table name out literally rather than using this constant, so
     * a rename has to change both.
     */
    public static final String TABLENAME = "COACHING";

    /**
     * Properties of entity Coaching.
    */
    public static class Properties {
        /**
         * The first argument of each entry equals the column index used in bindValues and the
         * readEntity methods, and only Id is flagged as the primary key; the column name and SQL
         * type given here are what addMissingColumns uses to build its ALTER TABLE statement.
         */
        public final static VersionedProperty Id = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty DisplayAfterTimeSecs = new VersionedProperty(1, Long.class, "displayAfterTimeSecs", false, "DISPLAY_AFTER_TIME_SECS", "INTEGER", -1);
        public final static VersionedProperty Title = new VersionedProperty(2, String.class, "title", false, "TITLE", "TEXT", -1);
        public final static VersionedProperty Body = new VersionedProperty(3, String.class, "body", false, "BODY", "TEXT", -1);
        public final static VersionedProperty Url = new VersionedProperty(4, String.class, "url", false, "URL", "TEXT", -1);
        public final static VersionedProperty Type = new VersionedProperty(5, String.class, "type", false, "TYPE", "TEXT", -1);
        public final static VersionedProperty Category = new VersionedProperty(6, String.class, "category", false, "CATEGORY", "TEXT", -1);
        /**
         * TemplateId and SleepSummaryId are the only properties in this table whose final argument
         * is something other than -1.
         */
        public final static VersionedProperty TemplateId = new VersionedProperty(7, Long.class, "templateId", false, "TEMPLATE_ID", "INTEGER", 1015);
        public final static VersionedProperty SleepSummaryId = new VersionedProperty(8, Long.class, "sleepSummaryId", false, "SLEEP_SUMMARY_ID", "INTEGER", 1033);
        /**
         * User is the only primitive property, matching the NOT NULL USER column, so there is
         * always a value to bind and read.
         */
        public final static VersionedProperty User = new VersionedProperty(9, long.class, "user", false, "USER", "INTEGER", -1);

        /**
         * addMissingColumns only considers what is listed here, so a property left out of this
         * array never gets its column added on upgrade.
         */
        public final static VersionedProperty[] allProperties = {Id, DisplayAfterTimeSecs, Title, Body, Url, Type, Category, TemplateId, SleepSummaryId, User};
    };

    /**
     * Built by the DaoSession from a DaoConfig; the superclass keeps the database handle and
     * statements used by the methods below.
     */
    public CoachingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "COACHING" (...),
        // so running it on an existing table does nothing; with false a second call fails with an
        // SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COACHING\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DISPLAY_AFTER_TIME_SECS\" INTEGER," + // 1: displayAfterTimeSecs
                "\"TITLE\" TEXT," + // 2: title
                "\"BODY\" TEXT," + // 3: body
                "\"URL\" TEXT," + // 4: url
                "\"TYPE\" TEXT," + // 5: type
                "\"CATEGORY\" TEXT," + // 6: category
                "\"TEMPLATE_ID\" INTEGER," + // 7: templateId
                "\"SLEEP_SUMMARY_ID\" INTEGER," + // 8: sleepSummaryId
                "\"USER\" INTEGER NOT NULL );"); // 9: user
    }
    
    /** Adds the columns introduced after oldVersion that the table still lacks. */
    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion){
        // For each property newer than oldVersion, the live column list is scanned by name,
        // ignoring case, and ALTER TABLE runs only when no match is found, so repeating an upgrade
        // never adds a column twice. For example, a property whose sinceVersion is -1 is skipped
        // for any oldVersion of 0 or more, since -1 > 0 is false.
        for (VersionedProperty p : Properties.allProperties) {
            if (p.sinceVersion > oldVersion) {
                Cursor c = db.rawQuery("PRAGMA table_info(COACHING)", null);
                boolean hasColumn = false;
                // If the cursor is null, hasColumn stays false and the column is added without a
                // check.
                if (c != null) {
                    int nameColumn = c.getColumnIndex("name");
                    while (c.moveToNext()) {
                        String name = c.getString(nameColumn);
                        if (p.columnName.equalsIgnoreCase(name)) {
                            hasColumn = true;
                            break;
                        }
                    }
                    c.close();
                }
                // Only the SQL type is given, with no NOT NULL or default, so existing rows hold
                // NULL in the new column.
                if (!hasColumn)
                    db.execSQL("ALTER TABLE \"COACHING\" ADD \"" + p.columnName + "\" " + p.sqlType);
            }
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true turns dropping a missing table into a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COACHING\"";
        db.execSQL(sql);
    }
    
    /**
     * Fills the insert or update statement in column order. clearBindings comes first so that a
     * null field leaves its parameter NULL rather than keeping a value bound by an earlier use of
     * the statement.
     */
    protected void bindValues(SQLiteStatement stmt, Coaching entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which for an INTEGER PRIMARY KEY makes SQLite assign
        // a new rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long displayAfterTimeSecs = entity.getDisplayAfterTimeSecs();
        if (displayAfterTimeSecs != null) {
            stmt.bindLong(2, displayAfterTimeSecs);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(4, body);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(7, category);
        }
 
        Long templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindLong(8, templateId);
        }
 
        Long sleepSummaryId = entity.getSleepSummaryId();
        if (sleepSummaryId != null) {
            stmt.bindLong(9, sleepSummaryId);
        }
        // This parameter is bound without a null check because USER is NOT NULL.
        stmt.bindLong(10, entity.getUserId());
    }

    /**
     * Reads only the key column at offset; a NULL _id gives null.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /**
     * Builds a new entity from the ten columns starting at offset, so these columns can sit
     * anywhere in a wider row. The isNull checks keep SQL NULL as Java null for each nullable
     * field, while user is read straight as a long.
     */
    public Coaching readEntity(Cursor cursor, int offset) {
        Coaching entity = new Coaching(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // displayAfterTimeSecs
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // body
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // category
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // templateId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // sleepSummaryId
            cursor.getLong(offset + 9) // user
        );
        return entity;
    }

    /**
     * Same mapping as the method above, but it overwrites the fields of an existing entity instead
     * of creating one.
     */
    @Override
    public void readEntity(Cursor cursor, Coaching entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDisplayAfterTimeSecs(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBody(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCategory(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTemplateId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSleepSummaryId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setUserId(cursor.getLong(offset + 9));
    }
    
    /**
     * After an insert, copies SQLite's new rowId into the entity's id, so later updates and
     * deletes can find it by key, and returns the same rowId as the key.
     */
    protected Long updateKeyAfterInsert(Coaching entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key rather than an exception.
     */
    public Long getKey(Coaching entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Returning true tells AbstractDao that stored entities of this type may be updated in place.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
