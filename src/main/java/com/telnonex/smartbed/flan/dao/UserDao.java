/*
 * Maps User objects to the two-column USER table for greenDAO. bindValues fills an insert or
 * update statement, readKey and both readEntity forms read a cursor row from a given column
 * offset, and updateKeyAfterInsert writes the new row id back into the object. The static
 * createTable, dropTable and migrate manage the table itself; migrate is called from DaoMaster's
 * upgrade helper. The stored daoSession is handed to each entity in attachEntity.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Kept so attachEntity can give every User the base class attaches this same session.
     */
    private DaoSession daoSession;


    /**
     * Properties of entity User.
    */
    public static class Properties {
        public final static VersionedProperty id = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty userProfileRef = new VersionedProperty(1, long.class, "userProfileRef", false, "USER_PROFILE_REF", "INTEGER", -1);
        /**
         * migrate walks this array, so a property left out of it is never checked or added on
         * upgrade.
         */
        public final static VersionedProperty[] allProperties = new VersionedProperty[]{id, userProfileRef};
    }

    ;

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id and fills it in when an
        // insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_PROFILE_REF\" INTEGER NOT NULL );"); // 1: userProfileRef
    }

    public static void migrate(SQLiteDatabase db, int oldV, int newV) {
        for (VersionedProperty p : Properties.allProperties) {
            // A property whose sinceVersion is at or below the stored version is skipped. Example:
            // one at 1030 is checked when upgrading from 1029 and skipped when upgrading from 1030
            // or later.
            if (p.sinceVersion <= oldV)
                continue;
            // The column list is read again for every property, so a column added earlier in this
            // loop is seen on later passes.
            Cursor c = db.rawQuery("PRAGMA table_info(USER)", null);
            boolean found = false;
            if (c != null) {
                while (c.moveToNext()) {
                    String name = c.getString(c.getColumnIndex("name"));
                    // Matching ignores case because SQLite treats column names case-insensitively.
                    if (p.columnName.equalsIgnoreCase(name)) {
                        found = true;
                        break;
                    }
                }
                c.close();
            }

            if (!found) {
                // The column is added with only its type and no NOT NULL, so rows already in the
                // table hold NULL in it.
                db.execSQL("ALTER TABLE " + "\"USER\"" +
                        " ADD " + "\"" + p.columnName + "\" " + p.sqlType);
            }
        }
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused, so clearing matters here. A null id must leave slot 1 NULL
        // rather than keep the previous entity's id, so that SQLite assigns a new row id.
        stmt.clearBindings();

        Long id = entity.getUserId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserProfileId());
    }

    protected void attachEntity(User entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    public Long readKey(Cursor cursor, int offset) {
        // Column positions are counted from offset, so offset+0 is _id and offset+1 is
        // USER_PROFILE_REF, matching the CREATE TABLE order.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public User readEntity(Cursor cursor, int offset) {
        User entity = new User( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1) // userProfileRef
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserProfileId(cursor.getLong(offset + 1));
    }

    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // rowId equals _id because _id is INTEGER PRIMARY KEY, so the object now carries its
        // database key.
        entity.setUserId(rowId);
        return rowId;
    }

    public Long getKey(User entity) {
        if (entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
