/*
 * Maps SleepData objects to rows of the SQLite table SLEEP_DATA2 through greenDAO's AbstractDao,
 * with the row id as the Long key. The Properties list gives each of the 76 columns its position,
 * Java type, column name, SQL type and a version number, and createTable and addMissingColumns
 * build or extend the schema from the same column set. Writes go through bindValues, which fills
 * statement slots by position. Reads go through the two readEntity methods, which take cursor
 * columns by the same positions counted from a given offset. After an insert the new row id is
 * copied back into the entity, and findByUserDays reuses one lazily built query on every call.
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

/** 
 * DAO for table "SLEEP_DATA2".
*/
public class SleepDataDao extends AbstractDao<SleepData, Long> {

    public static final String TABLENAME = "SLEEP_DATA2";

    /**
     * Properties of entity SleepData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The leading number of each entry matches its position in properties, its column position
         * in createTable and its cursor offset in readEntity. The bind index in bindValues is that number plus one:
         * awakeAvg is 1, so it binds at 2 and is read at offset + 1. Reordering one place without
         * the others shifts every later value into the wrong column.
         */
        public final static VersionedProperty id = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        /**
         * A primitive int property; properties like this one get INTEGER NOT NULL columns, and
         * bindValues and readEntity handle them with bindLong and getInt without any null check.
         */
        public final static VersionedProperty awakeAvg = new VersionedProperty(1, int.class, "awakeAvg", false, "AWAKE_AVG", "INTEGER", -1);
        public final static VersionedProperty awakeMax = new VersionedProperty(2, int.class, "awakeMax", false, "AWAKE_MAX", "INTEGER", -1);
        public final static VersionedProperty awakeMin = new VersionedProperty(3, int.class, "awakeMin", false, "AWAKE_MIN", "INTEGER", -1);
        public final static VersionedProperty awakeTotal = new VersionedProperty(4, int.class, "awakeTotal", false, "AWAKE_TOTAL", "INTEGER", -1);
        public final static VersionedProperty dailyGoal = new VersionedProperty(5, int.class, "dailyGoal", false, "DAILY_GOAL", "INTEGER", -1);
        public final static VersionedProperty daysWithData = new VersionedProperty(6, int.class, "daysWithData", false, "DAYS_WITH_DATA", "INTEGER", -1);
        public final static VersionedProperty deepAvg = new VersionedProperty(7, int.class, "deepAvg", false, "DEEP_AVG", "INTEGER", -1);
        public final static VersionedProperty deepMax = new VersionedProperty(8, int.class, "deepMax", false, "DEEP_MAX", "INTEGER", -1);
        public final static VersionedProperty deepMin = new VersionedProperty(9, int.class, "deepMin", false, "DEEP_MIN", "INTEGER", -1);
        public final static VersionedProperty deepTotal = new VersionedProperty(10, int.class, "deepTotal", false, "DEEP_TOTAL", "INTEGER", -1);
        /**
         * Holds a long, so it is bound with bindLong and read with getLong, like the int columns
         * around it but without narrowing. Its property name string ends in "MS" while the field
         * name ends in "Ms". The EARLIEST_DATA_GMT_MS column is filled from the entity's
         * getStartTime and restored through setStartTime.
         */
        public final static VersionedProperty earliestDataGmtMs = new VersionedProperty(11, long.class, "earliestDataGmtMS", false, "EARLIEST_DATA_GMT_MS", "INTEGER", -1);
        /**
         * First of the double properties; these map to REAL columns and are handled with
         * bindDouble and getDouble, so changing the type here means matching changes in
         * createTable, bindValues and both readEntity methods.
         */
        public final static VersionedProperty hrAvg = new VersionedProperty(12, double.class, "hrAvg", false, "HR_AVG", "REAL", -1);
        public final static VersionedProperty hrResting = new VersionedProperty(13, double.class, "hrResting", false, "HR_RESTING", "REAL", -1);
        public final static VersionedProperty inBedAvg = new VersionedProperty(14, int.class, "inBedAvg", false, "IN_BED_AVG", "INTEGER", -1);
        public final static VersionedProperty inBedMax = new VersionedProperty(15, int.class, "inBedMax", false, "IN_BED_MAX", "INTEGER", -1);
        public final static VersionedProperty inBedMin = new VersionedProperty(16, int.class, "inBedMin", false, "IN_BED_MIN", "INTEGER", -1);
        public final static VersionedProperty inBedTotal = new VersionedProperty(17, int.class, "inBedTotal", false, "IN_BED_TOTAL", "INTEGER", -1);
        public final static VersionedProperty lightAvg = new VersionedProperty(18, int.class, "lightAvg", false, "LIGHT_AVG", "INTEGER", -1);
        public final static VersionedProperty lightMax = new VersionedProperty(19, int.class, "lightMax", false, "LIGHT_MAX", "INTEGER", -1);
        public final static VersionedProperty lightMin = new VersionedProperty(20, int.class, "lightMin", false, "LIGHT_MIN", "INTEGER", -1);
        public final static VersionedProperty lightTotal = new VersionedProperty(21, int.class, "lightTotal", false, "LIGHT_TOTAL", "INTEGER", -1);
        /**
         * Like earliestDataGmtMs this is a long. bindValues fills MOST_RECENT_DATA_GMT_MS from
         * getEndTime, and the refreshing readEntity writes it back through setEndTime, so that
         * getter and setter stay paired with this column.
         */
        public final static VersionedProperty mostRecentDataGmtMs = new VersionedProperty(22, long.class, "mostRecentDataGmtMS", false, "MOST_RECENT_DATA_GMT_MS", "INTEGER", -1);
        public final static VersionedProperty remAvg = new VersionedProperty(23, int.class, "remAvg", false, "REM_AVG", "INTEGER", -1);
        public final static VersionedProperty remMax = new VersionedProperty(24, int.class, "remMax", false, "REM_MAX", "INTEGER", -1);
        public final static VersionedProperty remMin = new VersionedProperty(25, int.class, "remMin", false, "REM_MIN", "INTEGER", -1);
        public final static VersionedProperty remTotal = new VersionedProperty(26, int.class, "remTotal", false, "REM_TOTAL", "INTEGER", -1);
        public final static VersionedProperty rrAvg = new VersionedProperty(27, double.class, "rrAvg", false, "RR_AVG", "REAL", -1);
        public final static VersionedProperty rrResting = new VersionedProperty(28, double.class, "rrResting", false, "RR_RESTING", "REAL", -1);
        public final static VersionedProperty sleepAvg = new VersionedProperty(29, int.class, "sleepAvg", false, "SLEEP_AVG", "INTEGER", -1);
        public final static VersionedProperty sleepMax = new VersionedProperty(30, int.class, "sleepMax", false, "SLEEP_MAX", "INTEGER", -1);
        public final static VersionedProperty sleepMin = new VersionedProperty(31, int.class, "sleepMin", false, "SLEEP_MIN", "INTEGER", -1);
        public final static VersionedProperty sleepPeriod = new VersionedProperty(32, int.class, "sleepPeriod", false, "SLEEP_PERIOD", "INTEGER", -1);
        public final static VersionedProperty sleepPeriodDays = new VersionedProperty(33, int.class, "sleepPeriodDays", false, "SLEEP_PERIOD_DAYS", "INTEGER", -1);
        public final static VersionedProperty sleepTotal = new VersionedProperty(34, int.class, "sleepTotal", false, "SLEEP_TOTAL", "INTEGER", -1);
        public final static VersionedProperty source = new VersionedProperty(35, long.class, "source", false, "SOURCE", "INTEGER", -1);
        /**
         * A java.util.Date stored in an INTEGER column that allows NULL, unlike the primitive
         * columns around it. bindValues reads it through getDate, and the refreshing readEntity
         * restores it through setDate.
         */
        public final static VersionedProperty startDate = new VersionedProperty(36, java.util.Date.class, "startDate", false, "START_DATE", "INTEGER", -1);
        public final static VersionedProperty timeToSleepAvg = new VersionedProperty(37, int.class, "timeToSleepAvg", false, "TIME_TO_SLEEP_AVG", "INTEGER", -1);
        public final static VersionedProperty timeToSleepMax = new VersionedProperty(38, int.class, "timeToSleepMax", false, "TIME_TO_SLEEP_MAX", "INTEGER", -1);
        public final static VersionedProperty timeToSleepMin = new VersionedProperty(39, int.class, "timeToSleepMin", false, "TIME_TO_SLEEP_MIN", "INTEGER", -1);
        public final static VersionedProperty timeToSleepTotal = new VersionedProperty(40, int.class, "timeToSleepTotal", false, "TIME_TO_SLEEP_TOTAL", "INTEGER", -1);
        public final static VersionedProperty sleepScore = new VersionedProperty(41, int.class, "sleepScore", false, "SLEEP_SCORE", "INTEGER", -1);
        public final static VersionedProperty awakeCount = new VersionedProperty(42, int.class, "awakeCount", false, "AWAKE_COUNT", "INTEGER", -1);
        /**
         * From here to breathingAnomalyIndex the Java types are boxed (Long, String, Integer,
         * Double) and their columns have no NOT NULL. A null field therefore becomes an unbound
         * slot on write, and a NULL column becomes null on read. These entries also end with a
         * positive number, from 1002 to 1044, where the primitive entries end with -1.
         */
        public final static VersionedProperty deviceId = new VersionedProperty(43, Long.class, "deviceId", false, "DEVICE_ID", "INTEGER", 1002);
        /**
         * The only TEXT column; it is written with bindString and read with getString.
         */
        public final static VersionedProperty status = new VersionedProperty(44, String.class, "status", false, "STATUS", "TEXT", 1006);
        public final static VersionedProperty recordingReason = new VersionedProperty(45, Integer.class, "recordingReason", false, "RECORDING_REASON", "INTEGER", 1014);
        public final static VersionedProperty sleepEfficiency = new VersionedProperty(46, Integer.class, "sleepEfficiency", false, "SLEEP_EFFICIENCY", "INTEGER", 1018);
        public final static VersionedProperty sleepEfficiencyAvg = new VersionedProperty(47, Integer.class, "sleepEfficiencyAvg", false, "SLEEP_EFFICIENCY_AVG", "INTEGER", 1018);
        public final static VersionedProperty sleepEfficiencyMin = new VersionedProperty(48, Integer.class, "sleepEfficiencyMin", false, "SLEEP_EFFICIENCY_MIN", "INTEGER", 1018);
        public final static VersionedProperty sleepEfficiencyMax = new VersionedProperty(49, Integer.class, "sleepEfficiencyMax", false, "SLEEP_EFFICIENCY_MAX", "INTEGER", 1018);
        public final static VersionedProperty deepSleepPercentage = new VersionedProperty(50, Integer.class, "deepSleepPercentage", false, "DEEP_SLEEP_PERCENTAGE", "INTEGER", 1019);
        public final static VersionedProperty deepSleepPercentageAvg = new VersionedProperty(51, Integer.class, "deepSleepPercentageAvg", false, "DEEP_SLEEP_PERCENTAGE_AVG", "INTEGER", 1019);
        public final static VersionedProperty deepSleepPercentageMin = new VersionedProperty(52, Integer.class, "deepSleepPercentageMin", false, "DEEP_SLEEP_PERCENTAGE_MIN", "INTEGER", 1019);
        public final static VersionedProperty deepSleepPercentageMax = new VersionedProperty(53, Integer.class, "deepSleepPercentageMax", false, "DEEP_SLEEP_PERCENTAGE_MAX", "INTEGER", 1019);
        public final static VersionedProperty awakeCountAvg = new VersionedProperty(54, Integer.class, "awakeCountAvg", false, "AWAKE_COUNT_AVG", "INTEGER", 1019);
        public final static VersionedProperty awakeCountMin = new VersionedProperty(55, Integer.class, "awakeCountMin", false, "AWAKE_COUNT_MIN", "INTEGER", 1019);
        public final static VersionedProperty awakeCountMax = new VersionedProperty(56, Integer.class, "awakeCountMax", false, "AWAKE_COUNT_MAX", "INTEGER", 1019);
        public final static VersionedProperty sleepScoreAvg = new VersionedProperty(57, Integer.class, "sleepScoreAvg", false, "SLEEP_SCORE_AVG", "INTEGER", 1019);
        public final static VersionedProperty sleepScoreMin = new VersionedProperty(58, Integer.class, "sleepScoreMin", false, "SLEEP_SCORE_MIN", "INTEGER", 1019);
        public final static VersionedProperty sleepScoreMax = new VersionedProperty(59, Integer.class, "sleepScoreMax", false, "SLEEP_SCORE_MAX", "INTEGER", 1019);
        public final static VersionedProperty goalSleepMinutes = new VersionedProperty(60, Integer.class, "goalSleepMinutes", false, "GOAL_SLEEP_MINUTES", "INTEGER", 1020);
        public final static VersionedProperty goalPercentage = new VersionedProperty(61, Integer.class, "goalPercentage", false, "GOAL_PERCENTAGE", "INTEGER", 1020);
        public final static VersionedProperty goalPercentageMin = new VersionedProperty(62, Integer.class, "goalPercentageMin", false, "GOAL_PERCENTAGE_MIN", "INTEGER", 1020);
        public final static VersionedProperty goalPercentageMax = new VersionedProperty(63, Integer.class, "goalPercentageMax", false, "GOAL_PERCENTAGE_MAX", "INTEGER", 1020);
        public final static VersionedProperty goalPercentageAvg = new VersionedProperty(64, Integer.class, "goalPercentageAvg", false, "GOAL_PERCENTAGE_AVG", "INTEGER", 1020);
        public final static VersionedProperty sleepRecordingStartSecsGmtOffset = new VersionedProperty(65, Integer.class, "sleepRecordingStartSecsGmtOffset", false, "SLEEP_RECORDING_START_SECS_GMT_OFFSET", "INTEGER", 1026);
        public final static VersionedProperty firstAsleepTimeSinceMidnightMinsAvg = new VersionedProperty(66, Integer.class, "firstAsleepTimeSinceMidnightMinsAvg", false, "FIRST_ASLEEP_TIME_SINCE_MIDNIGHT_MINS_AVG", "INTEGER", 1029);
        public final static VersionedProperty bedTime = new VersionedProperty(67, Integer.class, "bedTime", false, "BED_TIME", "INTEGER", 1034);
        public final static VersionedProperty riseTime = new VersionedProperty(68, Integer.class, "riseTime", false, "RISE_TIME", "INTEGER", 1034);
        public final static VersionedProperty bedTimeRange = new VersionedProperty(69, Integer.class, "bedTimeRange", false, "BED_TIME_RANGE", "INTEGER", 1035);
        public final static VersionedProperty riseTimeRange = new VersionedProperty(70, Integer.class, "riseTimeRange", false, "RISE_TIME_RANGE", "INTEGER", 1035);
        /**
         * A Long read with getLong, so ids beyond the int range are kept, unlike the Integer
         * columns nearby. Its property name string spells the suffix as "ID".
         */
        public final static VersionedProperty sleeptrackerProcessorId = new VersionedProperty(71, Long.class, "sleeptrackerProcessorID", false, "SLEEPTRACKER_PROCESSOR_ID", "INTEGER", 1036);
        public final static VersionedProperty breathingAnomalyIndex = new VersionedProperty(72, Double.class, "breathingAnomalyIndex", false, "BREATHING_ANOMALY_INDEX", "REAL", 1044);
        /**
         * These three are primitive longs and their columns are NOT NULL, so bindValues always binds them
         * and readEntity reads them without a null check.
         */
        public final static VersionedProperty userDays = new VersionedProperty(73, long.class, "userDays", false, "USER_DAYS", "INTEGER", -1);
        public final static VersionedProperty userMonths = new VersionedProperty(74, long.class, "userMonths", false, "USER_MONTHS", "INTEGER", -1);
        /**
         * Its property name string starts with a capital U, unlike userDays and userMonths, while
         * its column name follows the same USER_ pattern as theirs.
         */
        public final static VersionedProperty userWeeks = new VersionedProperty(75, long.class, "UserWeeks", false, "USER_WEEKS", "INTEGER", -1);
        /**
         * addMissingColumns walks this array, so a property declared above but left out of it
         * would not be added to an upgraded table. The array order follows the leading numbers,
         * from id at 0 to userWeeks at 75.
         */
        public final static VersionedProperty[] properties =  {
                id, awakeAvg, awakeMax, awakeMin, awakeTotal, dailyGoal, daysWithData, deepAvg, deepMax, deepMin,
                deepTotal, earliestDataGmtMs, hrAvg, hrResting, inBedAvg, inBedMax, inBedMin, inBedTotal,
                lightAvg, lightMax, lightMin, lightTotal, mostRecentDataGmtMs, remAvg, remMax, remMin,
                remTotal, rrAvg, rrResting, sleepAvg, sleepMax, sleepMin, sleepPeriod, sleepPeriodDays,
                sleepTotal, source, startDate, timeToSleepAvg, timeToSleepMax, timeToSleepMin, timeToSleepTotal,
                sleepScore, awakeCount, deviceId, status, recordingReason, sleepEfficiency, sleepEfficiencyAvg,
                sleepEfficiencyMin, sleepEfficiencyMax, deepSleepPercentage, deepSleepPercentageAvg, deepSleepPercentageMin,
                deepSleepPercentageMax, awakeCountAvg, awakeCountMin, awakeCountMax, sleepScoreAvg, sleepScoreMin, sleepScoreMax,
                goalSleepMinutes, goalPercentage, goalPercentageMin, goalPercentageMax, goalPercentageAvg, sleepRecordingStartSecsGmtOffset,
                firstAsleepTimeSinceMidnightMinsAvg, bedTime, riseTime, bedTimeRange, riseTimeRange, sleeptrackerProcessorId,
                breathingAnomalyIndex, userDays, userMonths, userWeeks
        };
    }

    /**
     * Kept so attachEntity can attach the session to every entity it handles.
     */
    private DaoSession daoSession;

    /**
     * Passes the session to AbstractDao and also keeps its own reference to it, which attachEntity
     * hands to each entity.
     */
    public SleepDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws an SQLException when SLEEP_DATA2 already exists.
        // With true, an existing table is left exactly as it is, and any columns it lacks are left
        // for addMissingColumns to add.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive properties get NOT NULL columns, while boxed ones and START_DATE get nullable
        // ones. This matches which slots bindValues may leave unbound and which columns readEntity
        // checks with isNull. _id declared as INTEGER PRIMARY KEY is SQLite's rowid, so an insert
        // without an id gets one assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"SLEEP_DATA2\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"AWAKE_AVG\" INTEGER NOT NULL ," + // 1: awakeAvg
                "\"AWAKE_MAX\" INTEGER NOT NULL ," + // 2: awakeMax
                "\"AWAKE_MIN\" INTEGER NOT NULL ," + // 3: awakeMin
                "\"AWAKE_TOTAL\" INTEGER NOT NULL ," + // 4: awakeTotal
                "\"DAILY_GOAL\" INTEGER NOT NULL ," + // 5: dailyGoal
                "\"DAYS_WITH_DATA\" INTEGER NOT NULL ," + // 6: daysWithData
                "\"DEEP_AVG\" INTEGER NOT NULL ," + // 7: deepAvg
                "\"DEEP_MAX\" INTEGER NOT NULL ," + // 8: deepMax
                "\"DEEP_MIN\" INTEGER NOT NULL ," + // 9: deepMin
                "\"DEEP_TOTAL\" INTEGER NOT NULL ," + // 10: deepTotal
                "\"EARLIEST_DATA_GMT_MS\" INTEGER NOT NULL ," + // 11: earliestDataGmtMs
                "\"HR_AVG\" REAL NOT NULL ," + // 12: hrAvg
                "\"HR_RESTING\" REAL NOT NULL ," + // 13: hrResting
                "\"IN_BED_AVG\" INTEGER NOT NULL ," + // 14: inBedAvg
                "\"IN_BED_MAX\" INTEGER NOT NULL ," + // 15: inBedMax
                "\"IN_BED_MIN\" INTEGER NOT NULL ," + // 16: inBedMin
                "\"IN_BED_TOTAL\" INTEGER NOT NULL ," + // 17: inBedTotal
                "\"LIGHT_AVG\" INTEGER NOT NULL ," + // 18: lightAvg
                "\"LIGHT_MAX\" INTEGER NOT NULL ," + // 19: lightMax
                "\"LIGHT_MIN\" INTEGER NOT NULL ," + // 20: lightMin
                "\"LIGHT_TOTAL\" INTEGER NOT NULL ," + // 21: lightTotal
                "\"MOST_RECENT_DATA_GMT_MS\" INTEGER NOT NULL ," + // 22: mostRecentDataGmtMs
                "\"REM_AVG\" INTEGER NOT NULL ," + // 23: remAvg
                "\"REM_MAX\" INTEGER NOT NULL ," + // 24: remMax
                "\"REM_MIN\" INTEGER NOT NULL ," + // 25: remMin
                "\"REM_TOTAL\" INTEGER NOT NULL ," + // 26: remTotal
                "\"RR_AVG\" REAL NOT NULL ," + // 27: rrAvg
                "\"RR_RESTING\" REAL NOT NULL ," + // 28: rrResting
                "\"SLEEP_AVG\" INTEGER NOT NULL ," + // 29: sleepAvg
                "\"SLEEP_MAX\" INTEGER NOT NULL ," + // 30: sleepMax
                "\"SLEEP_MIN\" INTEGER NOT NULL ," + // 31: sleepMin
                "\"SLEEP_PERIOD\" INTEGER NOT NULL ," + // 32: sleepPeriod
                "\"SLEEP_PERIOD_DAYS\" INTEGER NOT NULL ," + // 33: sleepPeriodDays
                "\"SLEEP_TOTAL\" INTEGER NOT NULL ," + // 34: sleepTotal
                "\"SOURCE\" INTEGER NOT NULL ," + // 35: source
                "\"START_DATE\" INTEGER," + // 36: startDate
                "\"TIME_TO_SLEEP_AVG\" INTEGER NOT NULL ," + // 37: timeToSleepAvg
                "\"TIME_TO_SLEEP_MAX\" INTEGER NOT NULL ," + // 38: timeToSleepMax
                "\"TIME_TO_SLEEP_MIN\" INTEGER NOT NULL ," + // 39: timeToSleepMin
                "\"TIME_TO_SLEEP_TOTAL\" INTEGER NOT NULL ," + // 40: timeToSleepTotal
                "\"SLEEP_SCORE\" INTEGER NOT NULL ," + // 41: sleepScore
                "\"AWAKE_COUNT\" INTEGER NOT NULL ," + // 42: awakeCount
                "\"DEVICE_ID\" INTEGER," + // 43: deviceId
                "\"STATUS\" TEXT," + // 44: status
                "\"RECORDING_REASON\" INTEGER," + // 45: recordingReason
                "\"SLEEP_EFFICIENCY\" INTEGER," + // 46: sleepEfficiency
                "\"SLEEP_EFFICIENCY_AVG\" INTEGER," + // 47: sleepEfficiencyAvg
                "\"SLEEP_EFFICIENCY_MIN\" INTEGER," + // 48: sleepEfficiencyMin
                "\"SLEEP_EFFICIENCY_MAX\" INTEGER," + // 49: sleepEfficiencyMax
                "\"DEEP_SLEEP_PERCENTAGE\" INTEGER," + // 50: deepSleepPercentage
                "\"DEEP_SLEEP_PERCENTAGE_AVG\" INTEGER," + // 51: deepSleepPercentageAvg
                "\"DEEP_SLEEP_PERCENTAGE_MIN\" INTEGER," + // 52: deepSleepPercentageMin
                "\"DEEP_SLEEP_PERCENTAGE_MAX\" INTEGER," + // 53: deepSleepPercentageMax
                "\"AWAKE_COUNT_AVG\" INTEGER," + // 54: awakeCountAvg
                "\"AWAKE_COUNT_MIN\" INTEGER," + // 55: awakeCountMin
                "\"AWAKE_COUNT_MAX\" INTEGER," + // 56: awakeCountMax
                "\"SLEEP_SCORE_AVG\" INTEGER," + // 57: sleepScoreAvg
                "\"SLEEP_SCORE_MIN\" INTEGER," + // 58: sleepScoreMin
                "\"SLEEP_SCORE_MAX\" INTEGER," + // 59: sleepScoreMax
                "\"GOAL_SLEEP_MINUTES\" INTEGER," + // 60: goalSleepMinutes
                "\"GOAL_PERCENTAGE\" INTEGER," + // 61: goalPercentage
                "\"GOAL_PERCENTAGE_MIN\" INTEGER," + // 62: goalPercentageMin
                "\"GOAL_PERCENTAGE_MAX\" INTEGER," + // 63: goalPercentageMax
                "\"GOAL_PERCENTAGE_AVG\" INTEGER," + // 64: goalPercentageAvg
                "\"SLEEP_RECORDING_START_SECS_GMT_OFFSET\" INTEGER," + // 65: sleepRecordingStartSecsGmtOffset
                "\"FIRST_ASLEEP_TIME_SINCE_MIDNIGHT_MINS_AVG\" INTEGER," + // 66: firstAsleepTimeSinceMidnightMinsAvg
                "\"BED_TIME\" INTEGER," + // 67: bedTime
                "\"RISE_TIME\" INTEGER," + // 68: riseTime
                "\"BED_TIME_RANGE\" INTEGER," + // 69: bedTimeRange
                "\"RISE_TIME_RANGE\" INTEGER," + // 70: riseTimeRange
                "\"SLEEPTRACKER_PROCESSOR_ID\" INTEGER," + // 71: sleeptrackerProcessorId
                "\"BREATHING_ANOMALY_INDEX\" REAL," + // 72: breathingAnomalyIndex
                "\"USER_DAYS\" INTEGER NOT NULL ," + // 73: userDays
                "\"USER_MONTHS\" INTEGER NOT NULL ," + // 74: userMonths
                "\"USER_WEEKS\" INTEGER NOT NULL );"); // 75: userWeeks
    }

    /**
     * Evolve the table to add new columns that have been added since previous version.
     */
    public static void addMissingColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Only properties whose sinceVersion exceeds oldVersion are checked. The table is never dropped here,
      // so existing rows survive the upgrade.
      for(VersionedProperty prop: Properties.properties) {
        if(prop.sinceVersion > oldVersion) {
          Cursor c = db.rawQuery("PRAGMA table_info(SLEEP_DATA2)", null);
          boolean found = false;
          // If rawQuery yields no cursor, found stays false and the column is added without being
          // checked.
          if(c != null) {
            while(c.moveToNext()) {
              String name = c.getString(c.getColumnIndex("name"));
              // Compared ignoring case, as SQLite treats identifiers case-insensitively; a column
              // created as breathing_anomaly_index would still count as present.
              if(prop.columnName.equalsIgnoreCase(name)) {
                found = true;
                break;
              }
            }
            // Closed inside the null check, after the loop either finishes or breaks out early.
            c.close();
          }

          if(!found) {
            // Adds the column with only its SQL type, so the new column is nullable and each
            // existing row holds NULL in it. readEntity's isNull checks then give null for those
            // rows.
            db.execSQL("ALTER TABLE \"SLEEP_DATA2\" ADD \"" + prop.columnName + "\" " + prop.sqlType);
          }
        }
      }
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException; with true, that case does nothing. All rows in the table are lost whenever
        // the drop succeeds.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLEEP_DATA2\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SleepData entity) {
        // Clears values left from an earlier bind on a reused statement. Without this, a null
        // field in this entity would keep the previous entity's value in its slot instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, which SQLite reads as NULL. For an INTEGER PRIMARY KEY
        // that makes SQLite pick a new rowid, which updateKeyAfterInsert then copies into the
        // entity.
        Long id = entity.getSessionId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound without checks because their columns are NOT NULL. bindLong
        // widens each int to long, so values such as -1 or 0 are stored exactly as they are.
        stmt.bindLong(2, entity.getAwakeAvg());
        stmt.bindLong(3, entity.getAwakeMax());
        stmt.bindLong(4, entity.getAwakeMin());
        stmt.bindLong(5, entity.getAwakeTotal());
        stmt.bindLong(6, entity.getDailyGoal());
        stmt.bindLong(7, entity.getDaysWithData());
        stmt.bindLong(8, entity.getDeepAvg());
        stmt.bindLong(9, entity.getDeepMax());
        stmt.bindLong(10, entity.getDeepMin());
        stmt.bindLong(11, entity.getDeepTotal());
        // Slot 12 is the EARLIEST_DATA_GMT_MS column, filled from getStartTime; the refreshing
        // readEntity writes the same column back with setStartTime.
        stmt.bindLong(12, entity.getStartTime());
        // Doubles go through bindDouble into the REAL columns at slots 13 and 14, keeping their
        // fractional part.
        stmt.bindDouble(13, entity.getHrAvg());
        stmt.bindDouble(14, entity.getHrResting());
        stmt.bindLong(15, entity.getInBedAvg());
        stmt.bindLong(16, entity.getInBedMax());
        stmt.bindLong(17, entity.getInBedMin());
        stmt.bindLong(18, entity.getInBedTotal());
        stmt.bindLong(19, entity.getLightAvg());
        stmt.bindLong(20, entity.getLightMax());
        stmt.bindLong(21, entity.getLightMin());
        stmt.bindLong(22, entity.getLightTotal());
        // Slot 23 is MOST_RECENT_DATA_GMT_MS, filled from getEndTime and read back through
        // setEndTime.
        stmt.bindLong(23, entity.getEndTime());
        stmt.bindLong(24, entity.getRemAvg());
        stmt.bindLong(25, entity.getRemMax());
        stmt.bindLong(26, entity.getRemMin());
        stmt.bindLong(27, entity.getRemTotal());
        stmt.bindDouble(28, entity.getRrAvg());
        stmt.bindDouble(29, entity.getRrResting());
        stmt.bindLong(30, entity.getSleepAvg());
        stmt.bindLong(31, entity.getSleepMax());
        stmt.bindLong(32, entity.getSleepMin());
        stmt.bindLong(33, entity.getSleepPeriod());
        stmt.bindLong(34, entity.getSleepPeriodDays());
        stmt.bindLong(35, entity.getSleepTotal());
        // source is a long and is bound unchanged into slot 36.
        stmt.bindLong(36, entity.getSource());
 
        // The entity's date goes to the START_DATE column in slot 37. A null date leaves the slot
        // unbound, so the column holds NULL and readEntity gives back a null Date.
        java.util.Date startDate = entity.getDate();
        if (startDate != null) {
            // Stored as epoch milliseconds. readEntity rebuilds the Date from the same long, so any time
            // zone is not kept.
            stmt.bindLong(37, startDate.getTime());
        }
        // Slots 38 to 43 hold primitive ints again and are bound without null checks.
        stmt.bindLong(38, entity.getTimeToSleepAvg());
        stmt.bindLong(39, entity.getTimeToSleepMax());
        stmt.bindLong(40, entity.getTimeToSleepMin());
        stmt.bindLong(41, entity.getTimeToSleepTotal());
        stmt.bindLong(42, entity.getSleepScore());
        stmt.bindLong(43, entity.getAwakeCount());
 
        // From here to slot 73 every field is boxed. A null value leaves its slot unbound after
        // clearBindings, so the column is stored as NULL rather than as 0.
        Long deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(44, deviceId);
        }
 
        // The only string slot, bound as TEXT with bindString.
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(45, status);
        }
 
        // Each Integer value is unboxed and widened to long for bindLong. The same null-check
        // pattern repeats for every Integer field down to riseTimeRange.
        Integer recordingReason = entity.getRecordingReason();
        if (recordingReason != null) {
            stmt.bindLong(46, recordingReason);
        }
 
        Integer sleepEfficiency = entity.getSleepEfficiency();
        if (sleepEfficiency != null) {
            stmt.bindLong(47, sleepEfficiency);
        }
 
        Integer sleepEfficiencyAvg = entity.getSleepEfficiencyAvg();
        if (sleepEfficiencyAvg != null) {
            stmt.bindLong(48, sleepEfficiencyAvg);
        }
 
        Integer sleepEfficiencyMin = entity.getSleepEfficiencyMin();
        if (sleepEfficiencyMin != null) {
            stmt.bindLong(49, sleepEfficiencyMin);
        }
 
        Integer sleepEfficiencyMax = entity.getSleepEfficiencyMax();
        if (sleepEfficiencyMax != null) {
            stmt.bindLong(50, sleepEfficiencyMax);
        }
 
        Integer deepSleepPercentage = entity.getDeepSleepPercentage();
        if (deepSleepPercentage != null) {
            stmt.bindLong(51, deepSleepPercentage);
        }
 
        Integer deepSleepPercentageAvg = entity.getDeepSleepPercentageAvg();
        if (deepSleepPercentageAvg != null) {
            stmt.bindLong(52, deepSleepPercentageAvg);
        }
 
        Integer deepSleepPercentageMin = entity.getDeepSleepPercentageMin();
        if (deepSleepPercentageMin != null) {
            stmt.bindLong(53, deepSleepPercentageMin);
        }
 
        Integer deepSleepPercentageMax = entity.getDeepSleepPercentageMax();
        if (deepSleepPercentageMax != null) {
            stmt.bindLong(54, deepSleepPercentageMax);
        }
 
        Integer awakeCountAvg = entity.getAwakeCountAvg();
        if (awakeCountAvg != null) {
            stmt.bindLong(55, awakeCountAvg);
        }
 
        Integer awakeCountMin = entity.getAwakeCountMin();
        if (awakeCountMin != null) {
            stmt.bindLong(56, awakeCountMin);
        }
 
        Integer awakeCountMax = entity.getAwakeCountMax();
        if (awakeCountMax != null) {
            stmt.bindLong(57, awakeCountMax);
        }
 
        Integer sleepScoreAvg = entity.getSleepScoreAvg();
        if (sleepScoreAvg != null) {
            stmt.bindLong(58, sleepScoreAvg);
        }
 
        Integer sleepScoreMin = entity.getSleepScoreMin();
        if (sleepScoreMin != null) {
            stmt.bindLong(59, sleepScoreMin);
        }
 
        Integer sleepScoreMax = entity.getSleepScoreMax();
        if (sleepScoreMax != null) {
            stmt.bindLong(60, sleepScoreMax);
        }
 
        Integer goalSleepMinutes = entity.getGoalSleepMinutes();
        if (goalSleepMinutes != null) {
            stmt.bindLong(61, goalSleepMinutes);
        }
 
        Integer goalPercentage = entity.getGoalPercentage();
        if (goalPercentage != null) {
            stmt.bindLong(62, goalPercentage);
        }
 
        Integer goalPercentageMin = entity.getGoalPercentageMin();
        if (goalPercentageMin != null) {
            stmt.bindLong(63, goalPercentageMin);
        }
 
        Integer goalPercentageMax = entity.getGoalPercentageMax();
        if (goalPercentageMax != null) {
            stmt.bindLong(64, goalPercentageMax);
        }
 
        Integer goalPercentageAvg = entity.getGoalPercentageAvg();
        if (goalPercentageAvg != null) {
            stmt.bindLong(65, goalPercentageAvg);
        }
 
        Integer sleepRecordingStartSecsGmtOffset = entity.getSleepRecordingStartSecsGmtOffset();
        if (sleepRecordingStartSecsGmtOffset != null) {
            stmt.bindLong(66, sleepRecordingStartSecsGmtOffset);
        }
 
        Integer firstAsleepTimeSinceMidnightMinsAvg = entity.getFirstAsleepTimeSinceMidnightMinsAvg();
        if (firstAsleepTimeSinceMidnightMinsAvg != null) {
            stmt.bindLong(67, firstAsleepTimeSinceMidnightMinsAvg);
        }
 
        Integer bedTime = entity.getBedTime();
        if (bedTime != null) {
            stmt.bindLong(68, bedTime);
        }
 
        Integer riseTime = entity.getRiseTime();
        if (riseTime != null) {
            stmt.bindLong(69, riseTime);
        }
 
        Integer bedTimeRange = entity.getBedTimeRange();
        if (bedTimeRange != null) {
            stmt.bindLong(70, bedTimeRange);
        }
 
        Integer riseTimeRange = entity.getRiseTimeRange();
        if (riseTimeRange != null) {
            stmt.bindLong(71, riseTimeRange);
        }
 
        // A Long, bound at slot 72 without narrowing.
        Long sleeptrackerProcessorId = entity.getSleeptrackerProcessorID();
        if (sleeptrackerProcessorId != null) {
            stmt.bindLong(72, sleeptrackerProcessorId);
        }
 
        // The one nullable double, bound with bindDouble at slot 73 into the REAL column
        // BREATHING_ANOMALY_INDEX.
        Double breathingAnomalyIndex = entity.getBreathingAnomalyIndex();
        if (breathingAnomalyIndex != null) {
            stmt.bindDouble(73, breathingAnomalyIndex);
        }
        // The last three slots, 74 to 76, take the primitive userDays, userMonths and userWeeks
        // values, which are bound even when they are zero.
        stmt.bindLong(74, entity.getUserDays());
        stmt.bindLong(75, entity.getUserMonths());
        stmt.bindLong(76, entity.getUserWeeks());
    }

    /**
     * Overrides the base hook so that AbstractDao's own attach work runs first, and only then does
     * the entity receive the session kept in daoSession.
     */
    @Override
    protected void attachEntity(SleepData entity) {
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first column of this entity's block, so it honours offset as readEntity
        // does. A NULL _id yields a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SleepData readEntity(Cursor cursor, int offset) {
        // Builds a new SleepData by passing every column positionally to its constructor, so this
        // argument order must follow the column order. offset is the cursor index of this entity's
        // first column: with offset 0, awakeAvg comes from column 1, and with offset 10, for
        // instance when ten other columns come first in the row, it comes from column 11. NOT NULL
        // columns are read directly; nullable ones are checked with isNull first, so SQL NULL
        // becomes a Java null.
        SleepData entity = new SleepData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // awakeAvg
            cursor.getInt(offset + 2), // awakeMax
            cursor.getInt(offset + 3), // awakeMin
            cursor.getInt(offset + 4), // awakeTotal
            cursor.getInt(offset + 5), // dailyGoal
            cursor.getInt(offset + 6), // daysWithData
            cursor.getInt(offset + 7), // deepAvg
            cursor.getInt(offset + 8), // deepMax
            cursor.getInt(offset + 9), // deepMin
            cursor.getInt(offset + 10), // deepTotal
            cursor.getLong(offset + 11), // earliestDataGmtMs
            cursor.getDouble(offset + 12), // hrAvg
            cursor.getDouble(offset + 13), // hrResting
            cursor.getInt(offset + 14), // inBedAvg
            cursor.getInt(offset + 15), // inBedMax
            cursor.getInt(offset + 16), // inBedMin
            cursor.getInt(offset + 17), // inBedTotal
            cursor.getInt(offset + 18), // lightAvg
            cursor.getInt(offset + 19), // lightMax
            cursor.getInt(offset + 20), // lightMin
            cursor.getInt(offset + 21), // lightTotal
            cursor.getLong(offset + 22), // mostRecentDataGmtMs
            cursor.getInt(offset + 23), // remAvg
            cursor.getInt(offset + 24), // remMax
            cursor.getInt(offset + 25), // remMin
            cursor.getInt(offset + 26), // remTotal
            cursor.getDouble(offset + 27), // rrAvg
            cursor.getDouble(offset + 28), // rrResting
            cursor.getInt(offset + 29), // sleepAvg
            cursor.getInt(offset + 30), // sleepMax
            cursor.getInt(offset + 31), // sleepMin
            cursor.getInt(offset + 32), // sleepPeriod
            cursor.getInt(offset + 33), // sleepPeriodDays
            cursor.getInt(offset + 34), // sleepTotal
            cursor.getLong(offset + 35), // source
            cursor.isNull(offset + 36) ? null : new java.util.Date(cursor.getLong(offset + 36)), // startDate
            cursor.getInt(offset + 37), // timeToSleepAvg
            cursor.getInt(offset + 38), // timeToSleepMax
            cursor.getInt(offset + 39), // timeToSleepMin
            cursor.getInt(offset + 40), // timeToSleepTotal
            cursor.getInt(offset + 41), // sleepScore
            cursor.getInt(offset + 42), // awakeCount
            cursor.isNull(offset + 43) ? null : cursor.getLong(offset + 43), // deviceId
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // status
            cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45), // recordingReason
            cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46), // sleepEfficiency
            cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47), // sleepEfficiencyAvg
            cursor.isNull(offset + 48) ? null : cursor.getInt(offset + 48), // sleepEfficiencyMin
            cursor.isNull(offset + 49) ? null : cursor.getInt(offset + 49), // sleepEfficiencyMax
            cursor.isNull(offset + 50) ? null : cursor.getInt(offset + 50), // deepSleepPercentage
            cursor.isNull(offset + 51) ? null : cursor.getInt(offset + 51), // deepSleepPercentageAvg
            cursor.isNull(offset + 52) ? null : cursor.getInt(offset + 52), // deepSleepPercentageMin
            cursor.isNull(offset + 53) ? null : cursor.getInt(offset + 53), // deepSleepPercentageMax
            cursor.isNull(offset + 54) ? null : cursor.getInt(offset + 54), // awakeCountAvg
            cursor.isNull(offset + 55) ? null : cursor.getInt(offset + 55), // awakeCountMin
            cursor.isNull(offset + 56) ? null : cursor.getInt(offset + 56), // awakeCountMax
            cursor.isNull(offset + 57) ? null : cursor.getInt(offset + 57), // sleepScoreAvg
            cursor.isNull(offset + 58) ? null : cursor.getInt(offset + 58), // sleepScoreMin
            cursor.isNull(offset + 59) ? null : cursor.getInt(offset + 59), // sleepScoreMax
            cursor.isNull(offset + 60) ? null : cursor.getInt(offset + 60), // goalSleepMinutes
            cursor.isNull(offset + 61) ? null : cursor.getInt(offset + 61), // goalPercentage
            cursor.isNull(offset + 62) ? null : cursor.getInt(offset + 62), // goalPercentageMin
            cursor.isNull(offset + 63) ? null : cursor.getInt(offset + 63), // goalPercentageMax
            cursor.isNull(offset + 64) ? null : cursor.getInt(offset + 64), // goalPercentageAvg
            cursor.isNull(offset + 65) ? null : cursor.getInt(offset + 65), // sleepRecordingStartSecsGmtOffset
            cursor.isNull(offset + 66) ? null : cursor.getInt(offset + 66), // firstAsleepTimeSinceMidnightMinsAvg
            cursor.isNull(offset + 67) ? null : cursor.getInt(offset + 67), // bedTime
            cursor.isNull(offset + 68) ? null : cursor.getInt(offset + 68), // riseTime
            cursor.isNull(offset + 69) ? null : cursor.getInt(offset + 69), // bedTimeRange
            cursor.isNull(offset + 70) ? null : cursor.getInt(offset + 70), // riseTimeRange
            cursor.isNull(offset + 71) ? null : cursor.getLong(offset + 71), // sleeptrackerProcessorId
            cursor.isNull(offset + 72) ? null : cursor.getDouble(offset + 72), // breathingAnomalyIndex
            cursor.getLong(offset + 73), // userDays
            cursor.getLong(offset + 74), // userMonths
            cursor.getLong(offset + 75) // userWeeks
        );
        return entity;
    }

    /**
     * Refreshes an existing entity in place from the cursor, using the same offsets as the
     * constructor-based readEntity. Every field is overwritten, and a nullable column that is NULL
     * sets its field to null, so values held only in memory are replaced by what the row contains.
     */
    @Override
    public void readEntity(Cursor cursor, SleepData entity, int offset) {
        // Sets the id through setSessionId, the same property that getKey reads and
        // updateKeyAfterInsert writes.
        entity.setSessionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAwakeAvg(cursor.getInt(offset + 1));
        entity.setAwakeMax(cursor.getInt(offset + 2));
        entity.setAwakeMin(cursor.getInt(offset + 3));
        entity.setAwakeTotal(cursor.getInt(offset + 4));
        entity.setDailyGoal(cursor.getInt(offset + 5));
        entity.setDaysWithData(cursor.getInt(offset + 6));
        entity.setDeepAvg(cursor.getInt(offset + 7));
        entity.setDeepMax(cursor.getInt(offset + 8));
        entity.setDeepMin(cursor.getInt(offset + 9));
        entity.setDeepTotal(cursor.getInt(offset + 10));
        // Column 11 goes back through setStartTime, the counterpart of the getStartTime call in
        // bindValues.
        entity.setStartTime(cursor.getLong(offset + 11));
        entity.setHrAvg(cursor.getDouble(offset + 12));
        entity.setHrResting(cursor.getDouble(offset + 13));
        entity.setInBedAvg(cursor.getInt(offset + 14));
        entity.setInBedMax(cursor.getInt(offset + 15));
        entity.setInBedMin(cursor.getInt(offset + 16));
        entity.setInBedTotal(cursor.getInt(offset + 17));
        entity.setLightAvg(cursor.getInt(offset + 18));
        entity.setLightMax(cursor.getInt(offset + 19));
        entity.setLightMin(cursor.getInt(offset + 20));
        entity.setLightTotal(cursor.getInt(offset + 21));
        // Column 22 goes back through setEndTime, matching getEndTime in bindValues.
        entity.setEndTime(cursor.getLong(offset + 22));
        entity.setRemAvg(cursor.getInt(offset + 23));
        entity.setRemMax(cursor.getInt(offset + 24));
        entity.setRemMin(cursor.getInt(offset + 25));
        entity.setRemTotal(cursor.getInt(offset + 26));
        entity.setRrAvg(cursor.getDouble(offset + 27));
        entity.setRrResting(cursor.getDouble(offset + 28));
        entity.setSleepAvg(cursor.getInt(offset + 29));
        entity.setSleepMax(cursor.getInt(offset + 30));
        entity.setSleepMin(cursor.getInt(offset + 31));
        entity.setSleepPeriod(cursor.getInt(offset + 32));
        entity.setSleepPeriodDays(cursor.getInt(offset + 33));
        entity.setSleepTotal(cursor.getInt(offset + 34));
        entity.setSource(cursor.getLong(offset + 35));
        // A NULL START_DATE gives a null Date; otherwise the stored milliseconds are turned into a
        // new Date object.
        entity.setDate(cursor.isNull(offset + 36) ? null : new java.util.Date(cursor.getLong(offset + 36)));
        entity.setTimeToSleepAvg(cursor.getInt(offset + 37));
        entity.setTimeToSleepMax(cursor.getInt(offset + 38));
        entity.setTimeToSleepMin(cursor.getInt(offset + 39));
        entity.setTimeToSleepTotal(cursor.getInt(offset + 40));
        entity.setSleepScore(cursor.getInt(offset + 41));
        entity.setAwakeCount(cursor.getInt(offset + 42));
        // From here on the columns are nullable, and each is checked with isNull before reading,
        // so NULL stays null instead of being passed to getInt, getLong, getString or getDouble.
        entity.setDeviceId(cursor.isNull(offset + 43) ? null : cursor.getLong(offset + 43));
        entity.setStatus(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setRecordingReason(cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45));
        entity.setSleepEfficiency(cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46));
        entity.setSleepEfficiencyAvg(cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47));
        entity.setSleepEfficiencyMin(cursor.isNull(offset + 48) ? null : cursor.getInt(offset + 48));
        entity.setSleepEfficiencyMax(cursor.isNull(offset + 49) ? null : cursor.getInt(offset + 49));
        entity.setDeepSleepPercentage(cursor.isNull(offset + 50) ? null : cursor.getInt(offset + 50));
        entity.setDeepSleepPercentageAvg(cursor.isNull(offset + 51) ? null : cursor.getInt(offset + 51));
        entity.setDeepSleepPercentageMin(cursor.isNull(offset + 52) ? null : cursor.getInt(offset + 52));
        entity.setDeepSleepPercentageMax(cursor.isNull(offset + 53) ? null : cursor.getInt(offset + 53));
        entity.setAwakeCountAvg(cursor.isNull(offset + 54) ? null : cursor.getInt(offset + 54));
        entity.setAwakeCountMin(cursor.isNull(offset + 55) ? null : cursor.getInt(offset + 55));
        entity.setAwakeCountMax(cursor.isNull(offset + 56) ? null : cursor.getInt(offset + 56));
        entity.setSleepScoreAvg(cursor.isNull(offset + 57) ? null : cursor.getInt(offset + 57));
        entity.setSleepScoreMin(cursor.isNull(offset + 58) ? null : cursor.getInt(offset + 58));
        entity.setSleepScoreMax(cursor.isNull(offset + 59) ? null : cursor.getInt(offset + 59));
        entity.setGoalSleepMinutes(cursor.isNull(offset + 60) ? null : cursor.getInt(offset + 60));
        entity.setGoalPercentage(cursor.isNull(offset + 61) ? null : cursor.getInt(offset + 61));
        entity.setGoalPercentageMin(cursor.isNull(offset + 62) ? null : cursor.getInt(offset + 62));
        entity.setGoalPercentageMax(cursor.isNull(offset + 63) ? null : cursor.getInt(offset + 63));
        entity.setGoalPercentageAvg(cursor.isNull(offset + 64) ? null : cursor.getInt(offset + 64));
        entity.setSleepRecordingStartSecsGmtOffset(cursor.isNull(offset + 65) ? null : cursor.getInt(offset + 65));
        entity.setFirstAsleepTimeSinceMidnightMinsAvg(cursor.isNull(offset + 66) ? null : cursor.getInt(offset + 66));
        entity.setBedTime(cursor.isNull(offset + 67) ? null : cursor.getInt(offset + 67));
        entity.setRiseTime(cursor.isNull(offset + 68) ? null : cursor.getInt(offset + 68));
        entity.setBedTimeRange(cursor.isNull(offset + 69) ? null : cursor.getInt(offset + 69));
        entity.setRiseTimeRange(cursor.isNull(offset + 70) ? null : cursor.getInt(offset + 70));
        entity.setSleeptrackerProcessorID(cursor.isNull(offset + 71) ? null : cursor.getLong(offset + 71));
        entity.setBreathingAnomalyIndex(cursor.isNull(offset + 72) ? null : cursor.getDouble(offset + 72));
        // The last three columns are NOT NULL and are read straight into the primitive long
        // setters.
        entity.setUserDays(cursor.getLong(offset + 73));
        entity.setUserMonths(cursor.getLong(offset + 74));
        entity.setUserWeeks(cursor.getLong(offset + 75));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SleepData entity, long rowId) {
        // For a table with an INTEGER PRIMARY KEY, the rowid SQLite reports after an insert is the
        // _id value, so storing it makes the entity's key match its row, and later updates or
        // deletes go by this id. For example, inserting into an empty table gives rowId 1, and
        // getSessionId then returns 1.
        entity.setSessionId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SleepData entity) {
        // A null entity gives a null key instead of a NullPointerException, and an entity whose
        // session id is null also gives null.
        if(entity != null) {
            return entity.getSessionId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks SleepData entities as updatable for AbstractDao; the answer is
        // fixed and does not depend on any entity's state.
        return true;
    }
    
    /**
    * Returns the entities whose userDays column equals the given value.
    * The query is built once and reused with a new parameter on each call.
    * */

    private Query<SleepData> query;
    /**
     * Matches USER_DAYS exactly; for example, findByUserDays(7) returns the rows whose USER_DAYS
     * value is 7.
     */
    public List<SleepData> findByUserDays (long userDays) {
        // Locks on the DAO so that two threads calling at the same time do not both build the
        // query. Only the null check and the build are inside the lock, so later calls pass
        // through it quickly.
        synchronized (this) {
            if (query == null) {
                QueryBuilder<SleepData> queryBuilder = queryBuilder();
                // The null given to eq is only a placeholder for parameter index 0, and each call
                // replaces it through setParameter before listing.
                queryBuilder.where(Properties.userDays.eq(null));
                // Building fixes the SQL text once, and only the parameter value changes from call
                // to call.
                query = queryBuilder.build();
            }
        }
        // The parameter is set on the object returned by forCurrentThread(), not on the cached field. The cached
        // query itself never holds a caller's value.
        Query<SleepData> query = this.query.forCurrentThread();
        // Index 0 is the position of the single where condition added above, so adding another
        // condition before it would shift this index.
        query.setParameter(0, userDays);
        // Runs the query and returns the matching rows as SleepData entities.
        return query.list();
    }

}
