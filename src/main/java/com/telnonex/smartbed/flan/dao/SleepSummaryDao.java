/*
 * Maps SleepSummary objects to rows of the SLEEP_SUMMARY table on top of greenDAO's AbstractDao,
 * following the same pattern as SleepSpanDao. The static methods create, upgrade and drop the
 * table. bindValues writes an entity into an insert or update statement, and the two readEntity
 * methods rebuild or refill an entity from a cursor row. All 26 columns follow the Properties
 * ordinals 0 to 25: that ordinal is the column's position in createTable, its cursor offset, and
 * one less than its bind index. Only _id and FIRST_ASLEEP_TIME_SINCE_MIDNIGHT_MINS_AVG may hold
 * NULL, and both paths check those two columns explicitly.
 */
package com.telnonex.smartbed.flan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SLEEP_SUMMARY".
*/
public class SleepSummaryDao extends AbstractDao<SleepSummary, Long> {

    public static final String TABLENAME = "SLEEP_SUMMARY";

    /**
     * Properties of entity SleepSummary.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first five arguments follow greenDAO's Property layout: ordinal, Java type, property
         * name, primary-key flag and column name. The SQL type string that comes next is what
         * addMissingColumns puts into ALTER TABLE.
         */
        public final static VersionedProperty id = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        public final static VersionedProperty summaryType = new VersionedProperty(1, String.class, "summaryType", false, "SUMMARY_TYPE", "TEXT", -1);
        public final static VersionedProperty yearOfSummary = new VersionedProperty(2, int.class, "yearOfSummary", false, "YEAR_OF_SUMMARY", "INTEGER", -1);
        public final static VersionedProperty startDay = new VersionedProperty(3, String.class, "startDay", false, "START_DAY", "TEXT", -1);
        public final static VersionedProperty endDay = new VersionedProperty(4, String.class, "endDay", false, "END_DAY", "TEXT", -1);
        public final static VersionedProperty sleepScoreAvg = new VersionedProperty(5, int.class, "sleepScoreAvg", false, "SLEEP_SCORE_AVG", "INTEGER", -1);
        public final static VersionedProperty lightSleepSecsAvg = new VersionedProperty(6, int.class, "lightSleepSecsAvg", false, "LIGHT_SLEEP_SECS_AVG", "INTEGER", -1);
        public final static VersionedProperty deepSleepSecsAvg = new VersionedProperty(7, int.class, "deepSleepSecsAvg", false, "DEEP_SLEEP_SECS_AVG", "INTEGER", -1);
        public final static VersionedProperty remSleepSecsAvg = new VersionedProperty(8, int.class, "remSleepSecsAvg", false, "REM_SLEEP_SECS_AVG", "INTEGER", -1);
        public final static VersionedProperty totalSleepSecsAvg = new VersionedProperty(9, int.class, "totalSleepSecsAvg", false, "TOTAL_SLEEP_SECS_AVG", "INTEGER", -1);
        public final static VersionedProperty inBedSecsAvg = new VersionedProperty(10, int.class, "inBedSecsAvg", false, "IN_BED_SECS_AVG", "INTEGER", -1);
        public final static VersionedProperty wakeupsAvg = new VersionedProperty(11, int.class, "wakeupsAvg", false, "WAKEUPS_AVG", "INTEGER", -1);
        public final static VersionedProperty totalAwakeSecsAvg = new VersionedProperty(12, int.class, "totalAwakeSecsAvg", false, "TOTAL_AWAKE_SECS_AVG", "INTEGER", -1);
        public final static VersionedProperty timeToSleepAvg = new VersionedProperty(13, int.class, "timeToSleepAvg", false, "TIME_TO_SLEEP_AVG", "INTEGER", -1);
        public final static VersionedProperty hrAvg = new VersionedProperty(14, float.class, "hrAvg", false, "HR_AVG", "REAL", -1);
        public final static VersionedProperty rrAvg = new VersionedProperty(15, float.class, "rrAvg", false, "RR_AVG", "REAL", -1);
        public final static VersionedProperty outOfBedCountAvg = new VersionedProperty(16, int.class, "outOfBedCountAvg", false, "OUT_OF_BED_COUNT_AVG", "INTEGER", -1);
        public final static VersionedProperty outOfBedSecsAvg = new VersionedProperty(17, int.class, "outOfBedSecsAvg", false, "OUT_OF_BED_SECS_AVG", "INTEGER", -1);
        public final static VersionedProperty sleepGoalPercentageAvg = new VersionedProperty(18, float.class, "sleepGoalPercentageAvg", false, "SLEEP_GOAL_PERCENTAGE_AVG", "REAL", -1);
        public final static VersionedProperty sleepEfficiencyAvg = new VersionedProperty(19, float.class, "sleepEfficiencyAvg", false, "SLEEP_EFFICIENCY_AVG", "REAL", -1);
        public final static VersionedProperty deepSleepRatioAvg = new VersionedProperty(20, float.class, "deepSleepRatioAvg", false, "DEEP_SLEEP_RATIO_AVG", "REAL", -1);
        public final static VersionedProperty lightSleepRatioAvg = new VersionedProperty(21, float.class, "lightSleepRatioAvg", false, "LIGHT_SLEEP_RATIO_AVG", "REAL", -1);
        public final static VersionedProperty remSleepRatioAvg = new VersionedProperty(22, float.class, "remSleepRatioAvg", false, "REM_SLEEP_RATIO_AVG", "REAL", -1);
        public final static VersionedProperty daysWithData = new VersionedProperty(23, int.class, "daysWithData", false, "DAYS_WITH_DATA", "INTEGER", -1);
        public final static VersionedProperty sleepPeriodDays = new VersionedProperty(24, int.class, "sleepPeriodDays", false, "SLEEP_PERIOD_DAYS", "INTEGER", -1);
        /**
         * Declared with Integer.class rather than int.class to match the nullable column and the
         * boxed entity field. Its last argument is 1029, while every other column here has -1.
         */
        public final static VersionedProperty firstAsleepTimeSinceMidnightMinsAvg = new VersionedProperty(25, Integer.class, "firstAsleepTimeSinceMidnightMinsAvg", false, "FIRST_ASLEEP_TIME_SINCE_MIDNIGHT_MINS_AVG", "INTEGER", 1029);
        /**
         * addMissingColumns sees only the columns listed here, so every new constant must also be
         * appended to this array.
         */
        public final static VersionedProperty[] allColumns = {Properties.id, Properties.summaryType, Properties.yearOfSummary,
                Properties.startDay, Properties.endDay, Properties.sleepScoreAvg, Properties.lightSleepSecsAvg,
                Properties.deepSleepSecsAvg, Properties.remSleepSecsAvg, Properties.totalSleepSecsAvg,
                Properties.inBedSecsAvg, Properties.wakeupsAvg, Properties.totalAwakeSecsAvg,
                Properties.timeToSleepAvg, Properties.hrAvg, Properties.rrAvg, Properties.outOfBedCountAvg,
                Properties.outOfBedSecsAvg, Properties.sleepGoalPercentageAvg, Properties.sleepEfficiencyAvg,
                Properties.deepSleepRatioAvg, Properties.lightSleepRatioAvg, Properties.remSleepRatioAvg,
                Properties.daysWithData, Properties.sleepPeriodDays, Properties.firstAsleepTimeSinceMidnightMinsAvg};
    }


    public SleepSummaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS, an existing table is left unchanged, so newer columns reach older
        // tables only through addMissingColumns.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the cursor offsets that readEntity uses. The last column
        // alone lacks NOT NULL, so a null first-asleep time can be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"SLEEP_SUMMARY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SUMMARY_TYPE\" TEXT NOT NULL ," + // 1: summaryType
                "\"YEAR_OF_SUMMARY\" INTEGER NOT NULL ," + // 2: yearOfSummary
                "\"START_DAY\" TEXT NOT NULL ," + // 3: startDay
                "\"END_DAY\" TEXT NOT NULL ," + // 4: endDay
                "\"SLEEP_SCORE_AVG\" INTEGER NOT NULL ," + // 5: sleepScoreAvg
                "\"LIGHT_SLEEP_SECS_AVG\" INTEGER NOT NULL ," + // 6: lightSleepSecsAvg
                "\"DEEP_SLEEP_SECS_AVG\" INTEGER NOT NULL ," + // 7: deepSleepSecsAvg
                "\"REM_SLEEP_SECS_AVG\" INTEGER NOT NULL ," + // 8: remSleepSecsAvg
                "\"TOTAL_SLEEP_SECS_AVG\" INTEGER NOT NULL ," + // 9: totalSleepSecsAvg
                "\"IN_BED_SECS_AVG\" INTEGER NOT NULL ," + // 10: inBedSecsAvg
                "\"WAKEUPS_AVG\" INTEGER NOT NULL ," + // 11: wakeupsAvg
                "\"TOTAL_AWAKE_SECS_AVG\" INTEGER NOT NULL ," + // 12: totalAwakeSecsAvg
                "\"TIME_TO_SLEEP_AVG\" INTEGER NOT NULL ," + // 13: timeToSleepAvg
                "\"HR_AVG\" REAL NOT NULL ," + // 14: hrAvg
                "\"RR_AVG\" REAL NOT NULL ," + // 15: rrAvg
                "\"OUT_OF_BED_COUNT_AVG\" INTEGER NOT NULL ," + // 16: outOfBedCountAvg
                "\"OUT_OF_BED_SECS_AVG\" INTEGER NOT NULL ," + // 17: outOfBedSecsAvg
                "\"SLEEP_GOAL_PERCENTAGE_AVG\" REAL NOT NULL ," + // 18: sleepGoalPercentageAvg
                "\"SLEEP_EFFICIENCY_AVG\" REAL NOT NULL ," + // 19: sleepEfficiencyAvg
                "\"DEEP_SLEEP_RATIO_AVG\" REAL NOT NULL ," + // 20: deepSleepRatioAvg
                "\"LIGHT_SLEEP_RATIO_AVG\" REAL NOT NULL ," + // 21: lightSleepRatioAvg
                "\"REM_SLEEP_RATIO_AVG\" REAL NOT NULL ," + // 22: remSleepRatioAvg
                "\"DAYS_WITH_DATA\" INTEGER NOT NULL ," + // 23: daysWithData
                "\"SLEEP_PERIOD_DAYS\" INTEGER NOT NULL ," + // 24: sleepPeriodDays
                "\"FIRST_ASLEEP_TIME_SINCE_MIDNIGHT_MINS_AVG\" INTEGER);"); // 25: firstAsleepTimeSinceMidnightMinsAvg
    }

    /** Adds the columns newer than oldVersion that the table does not have yet. */
    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      for (VersionedProperty column : Properties.allColumns)
      {
        // A column is checked only when its sinceVersion exceeds oldVersion. For example, a column
        // with sinceVersion 5 is checked on an upgrade from 4 and skipped on an upgrade from 5.
        if (column.sinceVersion > oldVersion)
        {
          // The table's column list is read again for every candidate, so a column added by an
          // earlier pass of this loop is found and not added twice.
          Cursor c = db.rawQuery("PRAGMA table_info(" + SleepSummaryDao.TABLENAME + ")", null);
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
            // Only the SQL type is given, with no NOT NULL, so rows that existed before the
            // upgrade hold NULL in the new column. readEntity checks offset 25 with isNull for
            // exactly this case.
            db.execSQL("ALTER TABLE \"" + SleepSummaryDao.TABLENAME + "\" ADD \"" + column.columnName + "\" " + column.sqlType);
          }
        }
      }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLEEP_SUMMARY\"";
        // Without IF EXISTS, dropping a table that is not there makes execSQL throw an
        // SQLException.
        db.execSQL(sql);
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh summaries that are already stored.
        return true;
    }

    protected void bindValues(SQLiteStatement stmt, SleepSummary entity) {
        // Index 26 is left unbound when the first-asleep time is null. Clearing first makes that
        // index NULL instead of keeping a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 as NULL, so SQLite assigns a fresh rowid, which
            // updateKeyAfterInsert then writes back onto the entity.
            stmt.bindLong(1, id);
        }
        // On Android, bindString throws IllegalArgumentException for null, so summaryType,
        // startDay and endDay must all be set. A summary built from a JsonDict has no summaryType
        // until setSummaryType is called.
        stmt.bindString(2, entity.getSummaryType());
        stmt.bindLong(3, entity.getYearOfSummary());
        stmt.bindString(4, entity.getStartDay());
        stmt.bindString(5, entity.getEndDay());
        stmt.bindLong(6, entity.getSleepScoreAvg());
        stmt.bindLong(7, entity.getLightSleepSecsAvg());
        stmt.bindLong(8, entity.getDeepSleepSecsAvg());
        stmt.bindLong(9, entity.getRemSleepSecsAvg());
        stmt.bindLong(10, entity.getTotalSleepSecsAvg());
        stmt.bindLong(11, entity.getInBedSecsAvg());
        stmt.bindLong(12, entity.getWakeupsAvg());
        stmt.bindLong(13, entity.getTotalAwakeSecsAvg());
        stmt.bindLong(14, entity.getTimeToSleepAvg());
        // The float is widened to double when bound; 0.1f, for example, is stored as
        // 0.10000000149011612, and getFloat in readEntity narrows it back to 0.1f.
        stmt.bindDouble(15, entity.getHrAvg());
        stmt.bindDouble(16, entity.getRrAvg());
        stmt.bindLong(17, entity.getOutOfBedCountAvg());
        stmt.bindLong(18, entity.getOutOfBedSecsAvg());
        stmt.bindDouble(19, entity.getSleepGoalPercentageAvg());
        stmt.bindDouble(20, entity.getSleepEfficiencyAvg());
        stmt.bindDouble(21, entity.getDeepSleepRatioAvg());
        stmt.bindDouble(22, entity.getLightSleepRatioAvg());
        stmt.bindDouble(23, entity.getRemSleepRatioAvg());
        stmt.bindLong(24, entity.getDaysWithData());
        stmt.bindLong(25, entity.getSleepPeriodDays());
 
        // When this is null, index 26 keeps the NULL left by clearBindings.
        Integer firstAsleepTimeSinceMidnightMinsAvg = entity.getFirstAsleepTimeSinceMidnightMinsAvg();
        if (firstAsleepTimeSinceMidnightMinsAvg != null) {
            stmt.bindLong(26, firstAsleepTimeSinceMidnightMinsAvg);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset + 0, and a NULL _id is returned as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from the row starting at offset. Only offsets 0 and 25 are checked for
     * NULL, and the remaining columns are NOT NULL, so they are read directly.
     */
    public SleepSummary readEntity(Cursor cursor, int offset) {
        SleepSummary entity = new SleepSummary(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // summaryType
            cursor.getInt(offset + 2), // yearOfSummary
            cursor.getString(offset + 3), // startDay
            cursor.getString(offset + 4), // endDay
            cursor.getInt(offset + 5), // sleepScoreAvg
            cursor.getInt(offset + 6), // lightSleepSecsAvg
            cursor.getInt(offset + 7), // deepSleepSecsAvg
            cursor.getInt(offset + 8), // remSleepSecsAvg
            cursor.getInt(offset + 9), // totalSleepSecsAvg
            cursor.getInt(offset + 10), // inBedSecsAvg
            cursor.getInt(offset + 11), // wakeupsAvg
            cursor.getInt(offset + 12), // totalAwakeSecsAvg
            cursor.getInt(offset + 13), // timeToSleepAvg
            cursor.getFloat(offset + 14), // hrAvg
            cursor.getFloat(offset + 15), // rrAvg
            cursor.getInt(offset + 16), // outOfBedCountAvg
            cursor.getInt(offset + 17), // outOfBedSecsAvg
            cursor.getFloat(offset + 18), // sleepGoalPercentageAvg
            cursor.getFloat(offset + 19), // sleepEfficiencyAvg
            cursor.getFloat(offset + 20), // deepSleepRatioAvg
            cursor.getFloat(offset + 21), // lightSleepRatioAvg
            cursor.getFloat(offset + 22), // remSleepRatioAvg
            cursor.getInt(offset + 23), // daysWithData
            cursor.getInt(offset + 24), // sleepPeriodDays
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25) // firstAsleepTimeSinceMidnightMinsAvg
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing instance with the row's values, using the same offsets
     * as the constructing readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, SleepSummary entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSummaryType(cursor.getString(offset + 1));
        entity.setYearOfSummary(cursor.getInt(offset + 2));
        entity.setStartDay(cursor.getString(offset + 3));
        entity.setEndDay(cursor.getString(offset + 4));
        entity.setSleepScoreAvg(cursor.getInt(offset + 5));
        entity.setLightSleepSecsAvg(cursor.getInt(offset + 6));
        entity.setDeepSleepSecsAvg(cursor.getInt(offset + 7));
        entity.setRemSleepSecsAvg(cursor.getInt(offset + 8));
        entity.setTotalSleepSecsAvg(cursor.getInt(offset + 9));
        entity.setInBedSecsAvg(cursor.getInt(offset + 10));
        entity.setWakeupsAvg(cursor.getInt(offset + 11));
        entity.setTotalAwakeSecsAvg(cursor.getInt(offset + 12));
        entity.setTimeToSleepAvg(cursor.getInt(offset + 13));
        entity.setHrAvg(cursor.getFloat(offset + 14));
        entity.setRrAvg(cursor.getFloat(offset + 15));
        entity.setOutOfBedCountAvg(cursor.getInt(offset + 16));
        entity.setOutOfBedSecsAvg(cursor.getInt(offset + 17));
        entity.setSleepGoalPercentageAvg(cursor.getFloat(offset + 18));
        entity.setSleepEfficiencyAvg(cursor.getFloat(offset + 19));
        entity.setDeepSleepRatioAvg(cursor.getFloat(offset + 20));
        entity.setLightSleepRatioAvg(cursor.getFloat(offset + 21));
        entity.setRemSleepRatioAvg(cursor.getFloat(offset + 22));
        entity.setDaysWithData(cursor.getInt(offset + 23));
        entity.setSleepPeriodDays(cursor.getInt(offset + 24));
        // Checking isNull first keeps a NULL distinct from a stored 0, because Cursor.getInt on
        // NULL returns 0 for SQLite cursors.
        entity.setFirstAsleepTimeSinceMidnightMinsAvg(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
    }
    
    protected Long updateKeyAfterInsert(SleepSummary entity, long rowId) {
        // rowId is the rowid SQLite reported for the insert, which equals _id because _id is
        // declared INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(SleepSummary entity) {
        // Both a null entity and an entity that has not been inserted yet produce a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

}
