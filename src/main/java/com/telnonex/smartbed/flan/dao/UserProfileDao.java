package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import b.a.a.g;

import java.util.Date;

/**
 * DAO for USER_PROFILE. Column positions 0–10 are shared by Properties, createTable, bindValues
 * (as parameters 1–11) and readEntity (as offset + 0 to offset + 10). Inserting a field means
 * shifting the positions in all four.
 */
public class UserProfileDao extends b.a.a.a_2 {

    public static final String TABLENAME = "USER_PROFILE";

    /**
     * Properties of entity UserProfile.
    */
    public static class Properties {
        public final static g id = new g(0, Long.class, "id", true, "_id", "INTEGER", -1);
        /**
         * Stored as INTEGER epoch milliseconds. Apart from _id, this is the only column that may
         * be NULL.
         */
        public final static g birthDate = new g(1, Date.class, "birthDate", false, "BIRTH_DATE", "INTEGER", -1);

        public static final g birthDay = new g(2, int.class, "birthDay", false, "BIRTH_DAY", "INTEGER", 1030);

        public static final g birthMonth = new g(3, int.class, "birthMonth", false, "BIRTH_MONTH", "INTEGER", 1030);

        public static final g birthYear = new g(4, int.class, "birthYear", false, "BIRTH_YEAR", "INTEGER", 1030);

        public static final g heightMeters = new g(5, double.class, "heightMeters", false, "HEIGHT_METERS", "REAL", -1);

        public final static g isFemale = new g(6, boolean.class, "isFemale", false, "IS_FEMALE", "INTEGER", -1);

        public static final g gender = new g(7, int.class, "gender", false, "GENDER", "INTEGER", 1030);

        public static final g sleepGoalSecs = new g(8, int.class, "sleepGoalSecs", false, "SLEEP_GOAL_SECS", "INTEGER", -1);

        public static final g stepGoal = new g(9, int.class, "stepGoal", false, "STEP_GOAL", "INTEGER", -1);

        public static final g weightKg = new g(10, double.class, "weightKg", false, "WEIGHT_KG", "REAL", -1);

        public final static g[] allProperties = new g[]{id, birthDate, birthDay, birthMonth, birthYear, heightMeters, isFemale, gender, sleepGoalSecs, stepGoal, weightKg};
    }

    ;


    public UserProfileDao(b.a.a.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    // Untyped entry points of the base DAO, forwarding to the typed methods below.
    @Override
    public Object a(Object entity) {
        return getKey((UserProfile) entity);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((UserProfile) entity, rowId);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (UserProfile) entity);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except _id and BIRTH_DATE is NOT NULL, matching the primitive fields that
        // bindValues always binds.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_PROFILE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BIRTH_DATE\" INTEGER," + // 1: birthDate
                "\"BIRTH_DAY\" INTEGER NOT NULL ," + // 2: birthDay
                "\"BIRTH_MONTH\" INTEGER NOT NULL ," + // 3: birthMonth
                "\"BIRTH_YEAR\" INTEGER NOT NULL ," + // 4: birthYear
                "\"HEIGHT_METERS\" REAL NOT NULL ," + // 5: heightMeters
                "\"IS_FEMALE\" INTEGER NOT NULL ," + // 6: isFemale
                "\"GENDER\" INTEGER NOT NULL ," + // 7: gender
                "\"SLEEP_GOAL_SECS\" INTEGER NOT NULL ," + // 8: sleepGoalSecs
                "\"STEP_GOAL\" INTEGER NOT NULL ," + // 9: stepGoal
                "\"WEIGHT_KG\" REAL NOT NULL );"); // 10: weightKg
    }

    public static void migrate(SQLiteDatabase db, int oldV, int newV) {
        for (g p : Properties.allProperties) {
            if (p.g <= oldV)
                continue;
            // Queried again for each property, so columns added by earlier iterations count as
            // present.
            Cursor c = db.rawQuery("PRAGMA table_info(USER_PROFILE)", null);
            boolean found = false;
            if (c != null) {
                while (c.moveToNext()) {
                    String name = c.getString(c.getColumnIndex("name"));
                    if (p.e.equalsIgnoreCase(name)) {
                        found = true;
                        break;
                    }
                }
                c.close();
            }

            if (!found) {
                db.execSQL("ALTER TABLE " + "\"USER_PROFILE\"" +
                        " ADD " + "\"" + p.e + "\" " + p.f);
            }
        }
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_PROFILE\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, UserProfile entity) {
        // Needed before binding: a null id or birthDate leaves its parameter unbound, so it goes
        // in as NULL instead of a value left over from the previous row. A NULL _id makes SQLite
        // assign a new rowid.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Date birthDate = entity.getBirthDate();
        if (birthDate != null) {
            stmt.bindLong(2, birthDate.getTime());
        }
        stmt.bindLong(3, entity.getBirthDay());
        stmt.bindLong(4, entity.getBirthMonth());
        stmt.bindLong(5, entity.getBirthYear());
        stmt.bindDouble(6, entity.getHeightMeters());
        // SQLite has no boolean type, so true is stored as 1 and false as 0. readEntity treats any
        // nonzero value as true.
        stmt.bindLong(7, entity.isFemale() ? 1L : 0L);
        stmt.bindLong(8, entity.getGender());
        stmt.bindLong(9, entity.getSleepGoalSecs());
        stmt.bindLong(10, entity.getStepGoal());
        stmt.bindDouble(11, entity.getWeightKg());
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * offset is where this entity's columns start in the cursor row, so the method also works when
     * they follow other columns. Only the two nullable columns are checked for NULL; the rest are
     * read directly.
     */
    public UserProfile readEntity(Cursor cursor, int offset) {
        UserProfile entity = new UserProfile( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // birthDate
                cursor.getInt(offset + 2), // birthDay
                cursor.getInt(offset + 3), // birthMonth
                cursor.getInt(offset + 4), // birthYear
                cursor.getDouble(offset + 5), // heightMeters
                cursor.getShort(offset + 6) != 0, // isFemale
                cursor.getInt(offset + 7), // gender
                cursor.getInt(offset + 8), // sleepGoalSecs
                cursor.getInt(offset + 9), // stepGoal
                cursor.getDouble(offset + 10) // weightKg
        );
        return entity;
    }

    /**
     * Copies the rowid from the insert into the entity and returns it as the key.
     */
    protected Long updateKeyAfterInsert(UserProfile entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(UserProfile entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean a() {
        return true;
    }
}
