/*
 * Persists BedtimeReminder objects in the BEDTIME_REMINDER table through greenDAO's AbstractDao.
 * The entity's rowId is the primary key, and reminderId is kept as an ordinary column. AbstractDao
 * calls bindValues for inserts and updates, readKey and the readEntity overloads when loading
 * rows, and updateKeyAfterInsert after an insert. Property ordinals, createTable's column order,
 * bind indexes (ordinal plus one) and cursor offsets must stay aligned across all of these. The
 * static methods create, drop and extend the table.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BEDTIME_REMINDER".
*/
public class BedtimeReminderDao extends AbstractDao<BedtimeReminder, Long> {

    public static final String TABLENAME = "BEDTIME_REMINDER";

    /**
     * Properties of entity BedtimeReminder.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * The property names match the JsonDict keys that BedtimeReminder uses, such as
         * bedtimeReminderID. The entity's reminderId field maps to BEDTIME_REMINDER_ID at ordinal
         * 1, not to the key.
         */
        public final static VersionedProperty key = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty reminderId = new VersionedProperty(1, long.class, "bedtimeReminderID", false, "BEDTIME_REMINDER_ID", "INTEGER", -1);
        public final static VersionedProperty label = new VersionedProperty(2, String.class, "bedtimeReminderLabel", false, "BEDTIME_REMINDER_LABEL", "TEXT", -1);
        public final static VersionedProperty timeMinPastMidnight = new VersionedProperty(3, int.class, "bedtimeReminderTimeMinPastMidnight", false, "BEDTIME_REMINDER_TIME_MIN_PAST_MIDNIGHT", "INTEGER", -1);
        public final static VersionedProperty minutesBefore = new VersionedProperty(4, int.class, "bedtimeReminderMinutesBefore", false, "BEDTIME_REMINDER_MINUTES_BEFORE", "INTEGER", -1);
        public final static VersionedProperty repeatDays = new VersionedProperty(5, int.class, "repeatDays", false, "REPEAT_DAYS", "INTEGER", -1);
        /**
         * The boolean is kept in an INTEGER column as 1 or 0.
         */
        public final static VersionedProperty enabled = new VersionedProperty(6, boolean.class, "enabled", false, "ENABLED", "INTEGER", -1);
        /**
         * addMissingColumns walks this array, so a property left out here never gets its column
         * added during an upgrade.
         */
        public final static VersionedProperty[] all = {key, reminderId, label, timeMinPastMidnight, minutesBefore, repeatDays,
                enabled};
    }


    public BedtimeReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Apart from _id, the label is the only nullable column. This matches bindValues, which
        // leaves index 3 unbound when the label is null.
        db.execSQL("CREATE TABLE " + constraint + "\"BEDTIME_REMINDER\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BEDTIME_REMINDER_ID\" INTEGER NOT NULL ," + // 1: reminderId
                "\"BEDTIME_REMINDER_LABEL\" TEXT," + // 2: label
                "\"BEDTIME_REMINDER_TIME_MIN_PAST_MIDNIGHT\" INTEGER NOT NULL ," + // 3: timeMinPastMidnight
                "\"BEDTIME_REMINDER_MINUTES_BEFORE\" INTEGER NOT NULL ," + // 4: minutesBefore
                "\"REPEAT_DAYS\" INTEGER NOT NULL ," + // 5: repeatDays
                "\"ENABLED\" INTEGER NOT NULL );"); // 6: enabled
    }
     /** Adds columns missing in old table */
    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (VersionedProperty prop : Properties.all) {
            // Only properties whose sinceVersion is above oldVersion are checked against the
            // table. The others are skipped.
            if (prop.sinceVersion > oldVersion) {

                // Look the column up in the table's schema before adding it.
                boolean found = false;
                String query = "PRAGMA table_info(BEDTIME_REMINDER)";
                // table_info yields one row per existing column. Its name field is compared with
                // the property's column name without regard to case, and the query is repeated for
                // each property checked.
                Cursor c = db.rawQuery(query, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String strCurrentColName = c.getString(c.getColumnIndex("name"));
                        if(prop.columnName.equalsIgnoreCase(strCurrentColName)) {
                            found = true;
                            break;
                        }
                    }
                    c.close();
                }

                if(!found) {
                    // The closing quote goes on here and the opening one below, giving ALTER TABLE
                    // "BEDTIME_REMINDER" ADD "<prop.columnName>" <prop.sqlType>. No NOT NULL is added, so
                    // existing rows hold NULL in the new column.
                    String column = prop.columnName + '"';
                    db.execSQL("ALTER TABLE " + '"' + "BEDTIME_REMINDER" + '"' +
                            " ADD " + '"' + column + " " + prop.sqlType);
                }

            }
        }

    }
    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BEDTIME_REMINDER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BedtimeReminder entity) {
        // Clearing is needed because an unbound index must read as NULL. Both the id at index 1
        // and the label at index 3 are bound only when they are non-null.
        stmt.clearBindings();
 
        // The key comes from getRowId, not from getReminderId. A null rowId lets SQLite choose the
        // row id on insert.
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getReminderId());
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(3, label);
        }
        stmt.bindLong(4, entity.getTimeMinPastMidnight());
        stmt.bindLong(5, entity.getMinutesBefore());
        stmt.bindLong(6, entity.getRepeatDays());
        // true is stored as 1 and false as 0. readEntity turns any nonzero value back into true.
        stmt.bindLong(7, entity.getEnabled() ? 1l: 0l);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BedtimeReminder readEntity(Cursor cursor, int offset) {
        // The label is null-checked because its column allows NULL, while the NOT NULL columns are
        // read directly. Arguments follow the seven-parameter constructor order: rowId,
        // reminderId, label, time, minutesBefore, repeatDays, enabled.
        BedtimeReminder entity = new BedtimeReminder(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // reminderId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // label
            cursor.getInt(offset + 3), // timeMinPastMidnight
            cursor.getInt(offset + 4), // minutesBefore
            cursor.getInt(offset + 5), // repeatDays
            cursor.getShort(offset + 6) != 0 // enabled
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BedtimeReminder entity, int offset) {
        // Overwrites every field of an existing entity, rowId included, from the same offsets as
        // the constructing overload.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReminderId(cursor.getLong(offset + 1));
        entity.setLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimeMinPastMidnight(cursor.getInt(offset + 3));
        entity.setMinutesBefore(cursor.getInt(offset + 4));
        entity.setRepeatDays(cursor.getInt(offset + 5));
        entity.setEnabled(cursor.getShort(offset + 6) != 0);
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BedtimeReminder entity, long rowId) {
        // Stores the row id SQLite assigned as rowId, so that getKey returns it for later updates
        // and deletes.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BedtimeReminder entity) {
        // Returns null for a null entity, or for one whose rowId is still null.
        if(entity != null) {
            return entity.getRowId();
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
