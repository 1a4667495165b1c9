/*
 * Maps UserProfile objects to the eleven-column USER_PROFILE table for greenDAO. Properties lists
 * each field with its position, column name and SQL type. createTable and dropTable manage the
 * table, and migrate adds missing columns during DaoMaster's upgrade. bindValues writes the fields
 * into statement slots 1 to 11, and both readEntity forms read them from cursor positions offset+0
 * to offset+10. The property position, the statement slot and the CREATE TABLE order must
 * therefore all line up.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class UserProfileDao extends AbstractDao<UserProfile, Long> {

    public static final String TABLENAME = "USER_PROFILE";

    /**
     * Properties of entity UserProfile.
    */
    public static class Properties {
        public final static VersionedProperty id = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty birthDate = new VersionedProperty(1, Date.class, "birthDate", false, "BIRTH_DATE", "INTEGER", -1);

        /**
         * The last argument is 1030 here and for birthMonth, birthYear and gender, and -1 for the
         * other properties. migrate reads each property's sinceVersion and columnName to decide
         * which columns it may need to add.
         */
        public static final VersionedProperty birthDay = new VersionedProperty(2, int.class, "birthDay", false, "BIRTH_DAY", "INTEGER", 1030);

        public static final VersionedProperty birthMonth = new VersionedProperty(3, int.class, "birthMonth", false, "BIRTH_MONTH", "INTEGER", 1030);

        public static final VersionedProperty birthYear = new VersionedProperty(4, int.class, "birthYear", false, "BIRTH_YEAR", "INTEGER", 1030);

        public static final VersionedProperty heightMeters = new VersionedProperty(5, double.class, "heightMeters", false, "HEIGHT_METERS", "REAL", -1);

        public final static VersionedProperty isFemale = new VersionedProperty(6, boolean.class, "isFemale", false, "IS_FEMALE", "INTEGER", -1);

        public static final VersionedProperty gender = new VersionedProperty(7, int.class, "gender", false, "GENDER", "INTEGER", 1030);

        public static final VersionedProperty sleepGoalSecs = new VersionedProperty(8, int.class, "sleepGoalSecs", false, "SLEEP_GOAL_SECS", "INTEGER", -1);

        public static final VersionedProperty stepGoal = new VersionedProperty(9, int.class, "stepGoal", false, "STEP_GOAL", "INTEGER", -1);

        public static final VersionedProperty weightKg = new VersionedProperty(10, double.class, "weightKg", false, "WEIGHT_KG", "REAL", -1);

        /**
         * migrate iterates this array in order, so a new property must go here as well as into
         * createTable to reach upgraded databases.
         */
        public final static VersionedProperty[] allProperties = new VersionedProperty[]{id, birthDate, birthDay, birthMonth, birthYear, heightMeters, isFemale, gender, sleepGoalSecs, stepGoal, weightKg};
    }

    ;


    public UserProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Apart from _id, BIRTH_DATE is the only column without NOT NULL, matching birthDate being
        // the only nullable non-key field of UserProfile.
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
        for (VersionedProperty p : Properties.allProperties) {
            if (p.sinceVersion <= oldV)
                continue;
            Cursor c = db.rawQuery("PRAGMA table_info(USER_PROFILE)", null);
            boolean found = false;
            if (c != null) {
                while (c.moveToNext()) {
                    String name = c.getString(c.getColumnIndex("name"));
                    if (p.columnName.equalsIgnoreCase(name)) {
                        found = true;
                        break;
                    }
                }
                c.close();
            }

            if (!found) {
                // The added column gets only its type, without the NOT NULL that createTable uses,
                // so profiles stored before the upgrade hold NULL there. Each later save binds a
                // value for every column.
                db.execSQL("ALTER TABLE " + "\"USER_PROFILE\"" +
                        " ADD " + "\"" + p.columnName + "\" " + p.sqlType);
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
        // Clearing keeps the previous entity's values from staying bound in the slots left unbound
        // below, here those of id and birthDate.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // A null birthDate leaves slot 2 unbound, so BIRTH_DATE is stored as NULL; otherwise it is
        // stored as epoch milliseconds.
        Date birthDate = entity.getBirthDate();
        if (birthDate != null) {
            stmt.bindLong(2, birthDate.getTime());
        }
        // Slot numbers are the property position plus one. Example: BIRTH_DAY has position 2 and
        // goes to slot 3.
        stmt.bindLong(3, entity.getBirthDay());
        stmt.bindLong(4, entity.getBirthMonth());
        stmt.bindLong(5, entity.getBirthYear());
        stmt.bindDouble(6, entity.getHeightMeters());
        // SQLite has no boolean column type, so isFemale is stored as 1 or 0 in an INTEGER column.
        stmt.bindLong(7, entity.isFemale() ? 1L : 0L);
        stmt.bindLong(8, entity.getGender());
        stmt.bindLong(9, entity.getSleepGoalSecs());
        stmt.bindLong(10, entity.getStepGoal());
        stmt.bindDouble(11, entity.getWeightKg());
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public UserProfile readEntity(Cursor cursor, int offset) {
        // Reads cursor position offset+n for property position n. Example: with offset 0, a 1 at
        // position 6 gives isFemale true, and a NULL at position 1 gives a null birthDate rather
        // than a Date at time 0.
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

    @Override
    public void readEntity(Cursor cursor, UserProfile entity, int offset) {
        // Refills an existing object in place, using the same positions and conversions as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBirthDate(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setBirthDay(cursor.getInt(offset + 2));
        entity.setBirthMonth(cursor.getInt(offset + 3));
        entity.setBirthYear(cursor.getInt(offset + 4));
        entity.setHeightMeters(cursor.getDouble(offset + 5));
        entity.setIsFemale(cursor.getShort(offset + 6) != 0);
        entity.setGender(cursor.getInt(offset + 7));
        entity.setSleepGoalSecs(cursor.getInt(offset + 8));
        entity.setStepGoal(cursor.getInt(offset + 9));
        entity.setWeightKg(cursor.getDouble(offset + 10));
    }

    protected Long updateKeyAfterInsert(UserProfile entity, long rowId) {
        // rowId equals _id because _id is INTEGER PRIMARY KEY, so the object now carries its
        // database key.
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(UserProfile entity) {
        // Returns null both for a null entity and for one not yet inserted.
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
    protected boolean isEntityUpdateable() {
        return true;
    }
}
