/*
 * Maps BedMotionEvents entities to rows of the BED_MOTION_EVENTS SQLite table for greenDAO's
 * AbstractDao. AbstractDao calls the overrides here to bind insert and update statements, to read
 * rows back from cursors, and to keep the row id key on the entity. The Properties ordinals, the
 * column order in createTable, the bind indexes (ordinal plus one) and the cursor offsets in both
 * readEntity methods all describe the same fourteen columns, so they must change together. The
 * static createTable, dropTable and addMissingColumns methods manage the schema and need only an
 * open database, not a DAO instance.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BED_MOTION_EVENTS".
*/
public class BedMotionEventsDao extends AbstractDao<BedMotionEvents, Long> {

    /**
     * The table name is also written literally into every SQL string below, so renaming the table
     * means changing those strings too.
     */
    public static final String TABLENAME = "BED_MOTION_EVENTS";

    /**
     * Properties of entity BedMotionEvents.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id. Each later ordinal equals that column's
         * position in createTable and its cursor offset; for example pulseCount at 13 is read from
         * offset + 13 and bound at index 14.
         */
        public final static VersionedProperty key = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty summaryId = new VersionedProperty(1, long.class, "summaryId", false, "SUMMARY_ID", "INTEGER", -1);
        public final static VersionedProperty processorId = new VersionedProperty(2, int.class, "processorID", false, "PROCESSOR_ID", "INTEGER", -1);
        public final static VersionedProperty unitNumber = new VersionedProperty(3, int.class, "unitNumber", false, "UNIT_NUMBER", "INTEGER", -1);
        public final static VersionedProperty motorUnitNumber = new VersionedProperty(4, int.class, "motorUnitNumber", false, "MOTOR_UNIT_NUMBER", "INTEGER", -1);
        public final static VersionedProperty startTimeEpochSecs = new VersionedProperty(5, long.class, "startTimeEpochSecs", false, "START_TIME_EPOCH_SECS", "INTEGER", -1);
        public final static VersionedProperty durationSecs = new VersionedProperty(6, int.class, "durationSecs", false, "DURATION_SECS", "INTEGER", -1);
        public final static VersionedProperty endVibratorFeet = new VersionedProperty(7, int.class, "endVibratorFeet", false, "END_VIBRATOR_FEET", "INTEGER", -1);
        public final static VersionedProperty endVibratorHead = new VersionedProperty(8, int.class, "endVibratorHead", false, "END_VIBRATOR_HEAD", "INTEGER", -1);
        public final static VersionedProperty movementActuator = new VersionedProperty(9, String.class, "movementActuator", false, "MOVEMENT_ACTUATOR", "TEXT", -1);
        public final static VersionedProperty movementMassage = new VersionedProperty(10, String.class, "movementMassage", false, "MOVEMENT_MASSAGE", "TEXT", -1);
        public final static VersionedProperty position = new VersionedProperty(11, String.class, "position", false, "POSITION", "TEXT", -1);
        public final static VersionedProperty curAngle = new VersionedProperty(12, int.class, "curAngle", false, "CUR_ANGLE", "INTEGER", -1);
        public final static VersionedProperty pulseCount = new VersionedProperty(13, int.class, "pulseCount", false, "PULSE_COUNT", "INTEGER", -1);
        /**
         * addMissingColumns walks this array in order, so a property left out here never has its
         * column added to an older table.
         */
        public final static VersionedProperty[] all = {key, summaryId, processorId, unitNumber, motorUnitNumber, startTimeEpochSecs,
                durationSecs, endVibratorFeet, endVibratorHead, movementActuator, movementMassage, position,
                curAngle, pulseCount};
    }


    public BedMotionEventsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id may be NULL, as the INTEGER PRIMARY KEY that SQLite uses as the rowid. Every
        // other column is NOT NULL, so bindValues must supply a value at each of indexes 2 to 14.
        db.execSQL("CREATE TABLE " + constraint + "\"BED_MOTION_EVENTS\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SUMMARY_ID\" INTEGER NOT NULL ," + // 1: summaryId
                "\"PROCESSOR_ID\" INTEGER NOT NULL ," + // 2: processorID
                "\"UNIT_NUMBER\" INTEGER NOT NULL ," + // 3: unitNumber
                "\"MOTOR_UNIT_NUMBER\" INTEGER NOT NULL ," + // 4: motorUnitNumber
                "\"START_TIME_EPOCH_SECS\" INTEGER NOT NULL ," + // 5: startTimeEpochSecs
                "\"DURATION_SECS\" INTEGER NOT NULL ," + // 6: durationSecs
                "\"END_VIBRATOR_FEET\" INTEGER NOT NULL ," + // 7: endVibratorFeet
                "\"END_VIBRATOR_HEAD\" INTEGER NOT NULL ," + // 8: endVibratorHead
                "\"MOVEMENT_ACTUATOR\" TEXT NOT NULL ," + // 9: movementActuator
                "\"MOVEMENT_MASSAGE\" TEXT NOT NULL ," + // 10: movementMassage
                "\"POSITION\" TEXT NOT NULL ," + // 11: position
                "\"CUR_ANGLE\" INTEGER NOT NULL ," + // 12: curAngle
                "\"PULSE_COUNT\" INTEGER NOT NULL );"); // 13: pulseCount
    }
     /** Adds columns missing in old table */
    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (VersionedProperty prop : Properties.all) {
            // Only properties whose sinceVersion is above the version being upgraded from are
            // checked. The others are skipped without looking at the table.
            if (prop.sinceVersion > oldVersion) {

                // Look the column up in the table's schema before adding it.
                boolean found = false;
                String query = "PRAGMA table_info(BED_MOTION_EVENTS)";
                // The schema is read again for each property that qualifies, so each check sees
                // the table as it stands at that moment.
                Cursor c = db.rawQuery(query, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String strCurrentColName = c.getString(c.getColumnIndex("name"));
                        if(prop.columnName.equalsIgnoreCase(strCurrentColName)) {
                            found = true;
                            break;
                        }
                    }
                    // Closing happens after the loop, whether it ends normally or by the break, so
                    // the cursor is released in both cases.
                    c.close();
                }

                if(!found) {
                    // The closing quote goes on here and the opening one below, giving ALTER TABLE
                    // "BED_MOTION_EVENTS" ADD "<prop.columnName>" <prop.sqlType>. Only the type is added, with no
                    // NOT NULL, so rows already present hold NULL in the new column.
                    String column = prop.columnName + '"';
                    db.execSQL("ALTER TABLE " + '"' + "BED_MOTION_EVENTS" + '"' +
                            " ADD " + '"' + column + " " + prop.sqlType);
                }

            }
        }

    }
    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is a no-op rather than an SQLite
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BED_MOTION_EVENTS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BedMotionEvents entity) {
        // Clearing matters when the statement is reused. Without it, an entity with a null id
        // would keep the previous entity's id bound at index 1.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves index 1 as NULL, and on insert SQLite then assigns a new rowid to the
        // INTEGER PRIMARY KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSummaryId());
        stmt.bindLong(3, entity.getProcessorID());
        stmt.bindLong(4, entity.getUnitNumber());
        stmt.bindLong(5, entity.getMotorUnitNumber());
        stmt.bindLong(6, entity.getStartTimeEpochSecs());
        stmt.bindLong(7, entity.getDurationSecs());
        stmt.bindLong(8, entity.getEndVibratorFeet());
        stmt.bindLong(9, entity.getEndVibratorHead());
        // Android's bindString throws IllegalArgumentException for null. The three text getters
        // must therefore return non-null values, which also matches their NOT NULL columns.
        stmt.bindString(10, entity.getMovementActuator());
        stmt.bindString(11, entity.getMovementMassage());
        stmt.bindString(12, entity.getPosition());
        stmt.bindLong(13, entity.getCurAngle());
        stmt.bindLong(14, entity.getPulseCount());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this table's first column in the cursor row. The key sits at
        // offset + 0 and comes back as null when that cell is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BedMotionEvents readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position, so their order must follow the BedMotionEvents
        // constructor's parameters. Only id is null-checked, because the other columns are NOT
        // NULL.
        BedMotionEvents entity = new BedMotionEvents(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // summaryId
            cursor.getInt(offset + 2), // processorID
            cursor.getInt(offset + 3), // unitNumber
            cursor.getInt(offset + 4), // motorUnitNumber
            cursor.getLong(offset + 5), // startTimeEpochSecs
            cursor.getInt(offset + 6), // durationSecs
            cursor.getInt(offset + 7), // endVibratorFeet
            cursor.getInt(offset + 8), // endVibratorHead
            cursor.getString(offset + 9), // movementActuator
            cursor.getString(offset + 10), // movementMassage
            cursor.getString(offset + 11), // position
            cursor.getInt(offset + 12), // curAngle
            cursor.getInt(offset + 13) // pulseCount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BedMotionEvents entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets as the
        // constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSummaryId(cursor.getLong(offset + 1));
        entity.setProcessorID(cursor.getInt(offset + 2));
        entity.setUnitNumber(cursor.getInt(offset + 3));
        entity.setMotorUnitNumber(cursor.getInt(offset + 4));
        entity.setStartTimeEpochSecs(cursor.getLong(offset + 5));
        entity.setDurationSecs(cursor.getInt(offset + 6));
        entity.setEndVibratorFeet(cursor.getInt(offset + 7));
        entity.setEndVibratorHead(cursor.getInt(offset + 8));
        entity.setMovementActuator(cursor.getString(offset + 9));
        entity.setMovementMassage(cursor.getString(offset + 10));
        entity.setPosition(cursor.getString(offset + 11));
        entity.setCurAngle(cursor.getInt(offset + 12));
        entity.setPulseCount(cursor.getInt(offset + 13));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BedMotionEvents entity, long rowId) {
        // Receives the row id SQLite assigned on insert. Storing it on the entity lets getKey
        // return it for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BedMotionEvents entity) {
        // Returns null for a null entity instead of throwing, and also for an entity whose id is
        // still null.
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
