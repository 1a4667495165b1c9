/*
 * Maps Station objects to rows of the STATION3 table for greenDAO's AbstractDao, which calls
 * bindValues to write an entity into a statement and readKey or the readEntity methods to turn a
 * cursor row back into a key or a Station. The Properties entries drive both schema paths:
 * createTable issues the full CREATE TABLE, while addNewColumns walks allProperties and issues
 * ALTER TABLE for each column an upgraded table still lacks. Every mapping step addresses columns
 * by position rather than by name, so a column change has to be made in Properties, createTable,
 * bindValues and both readEntity methods at once. Stations read through this DAO are handed the
 * DaoSession kept from the constructor, and _queryUser_Stations reuses one lazily built query to
 * list the stations whose USER column matches a given id.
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
 * DAO for table "STATION3".
*/
public class StationDao extends AbstractDao<Station, Long> {

    /**
     * TABLENAME is a separate literal from the "STATION3" strings written into createTable,
     * addNewColumns and dropTable, so renaming the table means changing each of them as well as
     * this constant.
     */
    public static final String TABLENAME = "STATION3";

    /**
     * Properties of entity Station.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The leading number of each entry equals the column's position in createTable, its cursor
         * offset in readEntity and its bind index minus one in bindValues. All four must stay in
         * step.
         */
        public final static VersionedProperty StationId = new VersionedProperty(0, Long.class, "id", true, "_id", "INTEGER", -1);
        /**
         * SerialNumber, NeedsNameUpdate, DeviceId, TypeCode and UserId are the entries whose
         * columns createTable declares NOT NULL; they are the ones bindValues binds without a null
         * check and readEntity reads without isNull.
         */
        public final static VersionedProperty SerialNumber = new VersionedProperty(1, String.class, "serialNumber", false, "SERIAL_NUMBER", "TEXT", -1);
        public final static VersionedProperty Name = new VersionedProperty(2, String.class, "displayName", false, "DISPLAY_NAME", "TEXT", -1);
        public final static VersionedProperty Host = new VersionedProperty(3, String.class, "hostAddress", false, "HOST_ADDRESS", "TEXT", -1);
        public final static VersionedProperty Ip = new VersionedProperty(4, String.class, "ipAddress", false, "IP_ADDRESS", "TEXT", -1);
        public final static VersionedProperty Barcode = new VersionedProperty(5, String.class, "barcode", false, "BARCODE", "TEXT", -1);
        /**
         * Boolean entries are stored in INTEGER columns: bindValues writes true as 1 and false as
         * 0, and readEntity treats any nonzero stored value as true.
         */
        public final static VersionedProperty NeedsNameUpdate = new VersionedProperty(6, boolean.class, "needsNameUpdate", false, "NEEDS_NAME_UPDATE", "INTEGER", -1);
        /**
         * DEVICE_ID is declared UNIQUE in createTable, so SQLite rejects an insert of a second
         * Station carrying a deviceId that is already stored.
         */
        public final static VersionedProperty DeviceId = new VersionedProperty(7, long.class, "deviceId", false, "DEVICE_ID", "INTEGER", -1);
        public final static VersionedProperty InsertTimeGMTSecs = new VersionedProperty(8, Long.class, "insertTimeGMTSecs", false, "INSERT_TIME_GMTSECS", "INTEGER", -1);
        public final static VersionedProperty TypeCode = new VersionedProperty(9, int.class, "type", false, "TYPE", "INTEGER", -1);
        public final static VersionedProperty LastActiveTimeGMTSecs = new VersionedProperty(10, Long.class, "lastActiveTimeGMTSecs", false, "LAST_ACTIVE_TIME_GMTSECS", "INTEGER", -1);
        public final static VersionedProperty Active = new VersionedProperty(11, Boolean.class, "active", false, "ACTIVE", "INTEGER", -1);
        public final static VersionedProperty LastDataSlotGMTSecs = new VersionedProperty(12, Long.class, "lastDataSlotGMTSecs", false, "LAST_DATA_SLOT_GMTSECS", "INTEGER", -1);
        public final static VersionedProperty MacAddress = new VersionedProperty(13, String.class, "macAddress", false, "MAC_ADDRESS", "TEXT", -1);
        public final static VersionedProperty Health = new VersionedProperty(14, Integer.class, "health", false, "HEALTH", "INTEGER", -1);
        public final static VersionedProperty BedPosition = new VersionedProperty(15, Integer.class, "bedPosition", false, "BED_POSITION", "INTEGER", -1);
        public final static VersionedProperty FirmwareVersion = new VersionedProperty(16, String.class, "firmwareVersion", false, "FIRMWARE_VERSION", "TEXT", -1);
        public final static VersionedProperty HardwareVersion = new VersionedProperty(17, String.class, "hardwareVersion", false, "HARDWARE_VERSION", "TEXT", -1);
        public final static VersionedProperty BedSizeCode = new VersionedProperty(18, Integer.class, "bedSize", false, "BED_SIZE", "INTEGER", -1);
        public final static VersionedProperty BrandID = new VersionedProperty(19, Integer.class, "brandID", false, "BRAND_ID", "INTEGER", 1017);
        public final static VersionedProperty PackageID = new VersionedProperty(20, String.class, "packageID", false, "PACKAGE_ID", "TEXT", 1017);
        public final static VersionedProperty ModelID = new VersionedProperty(21, String.class, "modelID", false, "MODEL_ID", "TEXT", 1017);
        public final static VersionedProperty MattressBrandID = new VersionedProperty(22, Integer.class, "mattressBrandID", false, "MATTRESS_BRAND_ID", "INTEGER", 1025);
        public final static VersionedProperty MattressAgeYearPurchased = new VersionedProperty(23, Integer.class, "mattressAgeYearPurchased", false, "MATTRESS_AGE_YEAR_PURCHASED", "INTEGER", 1025);
        public final static VersionedProperty MattressBrandName = new VersionedProperty(24, String.class, "mattressBrandName", false, "MATTRESS_BRAND_NAME", "TEXT", 1025);
        public final static VersionedProperty TimeZone = new VersionedProperty(25, String.class, "timeZone", false, "TIME_ZONE", "TEXT", 1027);
        public final static VersionedProperty Rssi = new VersionedProperty(26, Integer.class, "RSSI", false, "RSSI", "INTEGER", 1031);
        public final static VersionedProperty SignalGood = new VersionedProperty(27, Boolean.class, "signalGood", false, "SIGNAL_GOOD", "INTEGER", 1031);
        public final static VersionedProperty SignalStrength = new VersionedProperty(28, Integer.class, "signalStrength", false, "SIGNAL_STRENGTH", "INTEGER", 1031);
        public final static VersionedProperty ProcessorID = new VersionedProperty(29, Long.class, "sleeptrackerProcessorID", false, "SLEEPTRACKER_PROCESSOR_ID", "INTEGER", 1036);
        public final static VersionedProperty IsAdjustableBase = new VersionedProperty(30, Boolean.class, "isAdjustableBase", false, "IS_ADJUSTABLE_BASE", "INTEGER", 1038);
        public final static VersionedProperty FoundationSize = new VersionedProperty(31, Integer.class, "foundationSize", false, "FOUNDATION_SIZE", "INTEGER", 1039);
        public final static VersionedProperty MattressConfiguration = new VersionedProperty(32, Integer.class, "mattressConfiguration", false, "MATTRESS_CONFIGURATION", "INTEGER", 1039);
        public final static VersionedProperty Unsychronized = new VersionedProperty(33, Boolean.class, "unsychronized", false, "UNSYCHRONIZED", "INTEGER", 1040);
        public final static VersionedProperty MotorsReversed = new VersionedProperty(34, Boolean.class, "motorsReversed", false, "MOTORS_REVERSED", "INTEGER", 1040);
        public final static VersionedProperty RemoteSerial = new VersionedProperty(35, String.class, "remoteSerial", false, "REMOTE_SERIAL", "TEXT", 1041);
        /**
         * UserId holds the last position, 36, so its bind index is 37 and it is the final value
         * read in both readEntity methods.
         */
        public final static VersionedProperty UserId= new VersionedProperty(36, long.class, "user", false, "USER", "INTEGER", -1);
        /**
         * addNewColumns walks this array in order, so missing columns are appended to the table in
         * this sequence; a property left out of the array is never added on upgrade.
         */
        public final static VersionedProperty[] allProperties = {StationId, SerialNumber, Name, Host, Ip, Barcode, NeedsNameUpdate,
                DeviceId, InsertTimeGMTSecs, TypeCode, LastActiveTimeGMTSecs, Active, LastDataSlotGMTSecs, MacAddress, Health,
                BedPosition, FirmwareVersion, HardwareVersion, BedSizeCode, BrandID, PackageID, ModelID,
                MattressBrandID, MattressAgeYearPurchased, MattressBrandName, TimeZone, Rssi,
                SignalGood, SignalStrength, ProcessorID, IsAdjustableBase, FoundationSize,
                MattressConfiguration, Unsychronized, MotorsReversed, RemoteSerial, UserId};
    }

    /**
     * Kept from the constructor so attachEntity can give the same session to each Station this DAO
     * attaches.
     */
    private DaoSession daoSession;

    /**
     * Built lazily by _queryUser_Stations under the DAO's lock, then reused for every call.
     */
    private Query<Station> userStationsQuery;

    /**
     * The session goes to AbstractDao and is also stored here, because attachEntity needs it after
     * the superclass has attached the entity.
     */
    public StationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space in "IF NOT EXISTS " keeps it apart from the quoted table name in the
        // concatenation; with ifNotExists false, creating a table that already exists makes
        // execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so a row inserted with _id left NULL receives SQLite's next
        // rowid as its key; DEVICE_ID is the only column with a UNIQUE constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"STATION3\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERIAL_NUMBER\" TEXT NOT NULL ," + // 1: serialNumber
                "\"DISPLAY_NAME\" TEXT," + // 2: displayName
                "\"HOST_ADDRESS\" TEXT," + // 3: hostAddress
                "\"IP_ADDRESS\" TEXT," + // 4: ipAddress
                "\"BARCODE\" TEXT," + // 5: barcode
                "\"NEEDS_NAME_UPDATE\" INTEGER NOT NULL ," + // 6: needsNameUpdate
                "\"DEVICE_ID\" INTEGER NOT NULL UNIQUE ," + // 7: deviceId
                "\"INSERT_TIME_GMTSECS\" INTEGER," + // 8: insertTimeGMTSecs
                "\"TYPE\" INTEGER NOT NULL ," + // 9: type
                "\"LAST_ACTIVE_TIME_GMTSECS\" INTEGER," + // 10: lastActiveTimeGMTSecs
                "\"ACTIVE\" INTEGER," + // 11: active
                "\"LAST_DATA_SLOT_GMTSECS\" INTEGER," + // 12: lastDataSlotGMTSecs
                "\"MAC_ADDRESS\" TEXT," + // 13: macAddress
                "\"HEALTH\" INTEGER," + // 14: health
                "\"BED_POSITION\" INTEGER," + // 15: bedPosition
                "\"FIRMWARE_VERSION\" TEXT," + // 16: firmwareVersion
                "\"HARDWARE_VERSION\" TEXT," + // 17: hardwareVersion
                "\"BED_SIZE\" INTEGER," + // 18: bedSize
                "\"BRAND_ID\" INTEGER," + // 19: brandID
                "\"PACKAGE_ID\" TEXT," + // 20: packageID
                "\"MODEL_ID\" TEXT," + // 21: modelID
                "\"MATTRESS_BRAND_ID\" INTEGER," + // 22: mattressBrandID
                "\"MATTRESS_AGE_YEAR_PURCHASED\" INTEGER," + // 23: mattressAgeYearPurchased
                "\"MATTRESS_BRAND_NAME\" TEXT," + // 24: mattressBrandName
                "\"TIME_ZONE\" TEXT," + // 25: timeZone
                "\"RSSI\" INTEGER," + // 26: RSSI
                "\"SIGNAL_GOOD\" INTEGER," + // 27: signalGood
                "\"SIGNAL_STRENGTH\" INTEGER," + // 28: signalStrength
                "\"SLEEPTRACKER_PROCESSOR_ID\" INTEGER," + // 29: sleeptrackerProcessorID
                "\"IS_ADJUSTABLE_BASE\" INTEGER," + // 30: isAdjustableBase
                "\"FOUNDATION_SIZE\" INTEGER," + // 31: foundationSize
                "\"MATTRESS_CONFIGURATION\" INTEGER," + // 32: mattressConfiguration
                "\"UNSYCHRONIZED\" INTEGER," + // 33: unsychronized
                "\"MOTORS_REVERSED\" INTEGER," + // 34: motorsReversed
                "\"REMOTE_SERIAL\" TEXT," + // 35: remoteSerial
                "\"USER\" INTEGER NOT NULL );"); // 36: user
    }

    /** Adds the columns introduced after the given schema version that the table still lacks. */
    public static void addNewColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (VersionedProperty property : Properties.allProperties) {
            // Only properties whose sinceVersion exceeds oldVersion are checked, and a column that is already
            // present is skipped, so rerunning with the same oldVersion adds nothing.
            if(property.sinceVersion > oldVersion) {
                boolean foundIt = false;
                Cursor c = db.rawQuery("PRAGMA table_info(STATION3)", null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String name = c.getString(c.getColumnIndex("name"));
                        // SQLite column names are case-insensitive, so equalsIgnoreCase counts a
                        // stored "brand_id" as BRAND_ID and avoids adding it twice.
                        if (property.columnName.equalsIgnoreCase(name)) {
                            foundIt = true;
                            break;
                        }
                    }
                    // The cursor is closed whether or not a match ended the loop early; if
                    // rawQuery returned null, foundIt stays false and the column is added.
                    c.close();
                }
                if (!foundIt) {
                    // Only the quoted column name and sqlType are appended, so a column added here
                    // carries no NOT NULL or UNIQUE constraint, and rows already in the table hold
                    // NULL in it.
                    db.execSQL("ALTER TABLE \"STATION3\" ADD " + '"' + property.columnName + "\" " + property.sqlType);
                }
            }
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw; with it
        // true the statement does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATION3\"";
        db.execSQL(sql);
    }

    /**
     * Binds one Station to stmt. Each bind index is the property ordinal plus one, and only that
     * index decides the column; getter names do not. For example, getBrandID() is bound at
     * index 20, which is ordinal 19 (BRAND_ID), and getUserId() at index 37 lands in USER.
     */
    protected void bindValues(SQLiteStatement stmt, Station entity) {
        // Clearing first leaves every parameter that a null field skips below bound to NULL,
        // rather than to a value left on the statement by an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getStationId();
        // A null stationId leaves parameter 1 NULL, so on insert SQLite assigns the rowid, which
        // updateKeyAfterInsert later copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check: Android's bindString throws IllegalArgumentException for a
        // null argument, so a Station with a null serial number cannot be bound, in line with
        // SERIAL_NUMBER being NOT NULL.
        stmt.bindString(2, entity.getSerialNumber());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(4, host);
        }
 
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(5, ip);
        }
 
        String barcode = entity.getBarcode();
        if (barcode != null) {
            stmt.bindString(6, barcode);
        }
        // needsNameUpdate always binds 1 or 0, never NULL, matching its NOT NULL column.
        stmt.bindLong(7, entity.getNeedsNameUpdate() ? 1L: 0L);
        // deviceId, like typeCode and userId further down, is bound unconditionally into a NOT
        // NULL column.
        stmt.bindLong(8, entity.getDeviceId());
 
        Long insertTimeGMTSecs = entity.getInsertTimeGMTSecs();
        if (insertTimeGMTSecs != null) {
            stmt.bindLong(9, insertTimeGMTSecs);
        }
        stmt.bindLong(10, entity.getTypeCode());
 
        Long lastActiveTimeGMTSecs = entity.getLastActiveTimeGMTSecs();
        if (lastActiveTimeGMTSecs != null) {
            stmt.bindLong(11, lastActiveTimeGMTSecs);
        }
 
        Boolean active = entity.getActive();
        // A null Boolean leaves the parameter NULL instead of 0, so readEntity can hand back null
        // rather than false for this field.
        if (active != null) {
            stmt.bindLong(12, active ? 1L: 0L);
        }
 
        Long lastDataSlotGMTSecs = entity.getLastDataSlotGMTSecs();
        if (lastDataSlotGMTSecs != null) {
            stmt.bindLong(13, lastDataSlotGMTSecs);
        }
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(14, macAddress);
        }
 
        Integer health = entity.getHealth();
        // Integer values go through bindLong, which widens them; readEntity reads them back with
        // getInt.
        if (health != null) {
            stmt.bindLong(15, health);
        }
 
        Integer bedPosition = entity.getBedPosition();
        if (bedPosition != null) {
            stmt.bindLong(16, bedPosition);
        }
 
        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(17, firmwareVersion);
        }
 
        String hardwareVersion = entity.getHardwareVersion();
        if (hardwareVersion != null) {
            stmt.bindString(18, hardwareVersion);
        }
 
        Integer bedSizeCode = entity.getBedSizeCode();
        if (bedSizeCode != null) {
            stmt.bindLong(19, bedSizeCode);
        }
 
        Integer brandID = entity.getBrandID();
        if (brandID != null) {
            stmt.bindLong(20, brandID);
        }
 
        String packageID = entity.getPackageID();
        if (packageID != null) {
            stmt.bindString(21, packageID);
        }
 
        String modelID = entity.getModelID();
        if (modelID != null) {
            stmt.bindString(22, modelID);
        }
 
        Integer mattressBrandID = entity.getMattressBrandID();
        if (mattressBrandID != null) {
            stmt.bindLong(23, mattressBrandID);
        }
 
        Integer mattressAgeYearPurchased = entity.getMattressAgeYearPurchased();
        if (mattressAgeYearPurchased != null) {
            stmt.bindLong(24, mattressAgeYearPurchased);
        }
 
        String mattressBrandName = entity.getMattressBrandName();
        if (mattressBrandName != null) {
            stmt.bindString(25, mattressBrandName);
        }
 
        // getTimezone feeds bind index 26, the TIME_ZONE column that Properties lists as TimeZone.
        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(26, timezone);
        }
 
        Integer rssi = entity.getRssi();
        if (rssi != null) {
            stmt.bindLong(27, rssi);
        }
 
        Boolean signalGood = entity.getSignalGood();
        if (signalGood != null) {
            stmt.bindLong(28, signalGood ? 1L: 0L);
        }
 
        Integer signalStrength = entity.getSignalStrength();
        if (signalStrength != null) {
            stmt.bindLong(29, signalStrength);
        }
 
        // sleeptrackerProcessorID is a Long, bound with bindLong and read back with getLong,
        // unlike the Integer fields around it.
        Long sleeptrackerProcessorID = entity.getSleeptrackerProcessorID();
        if (sleeptrackerProcessorID != null) {
            stmt.bindLong(30, sleeptrackerProcessorID);
        }
 
        Boolean isAdjustableBase = entity.getIsAdjustableBase();
        if (isAdjustableBase != null) {
            stmt.bindLong(31, isAdjustableBase ? 1L: 0L);
        }
 
        Integer foundationSize = entity.getFoundationSize();
        if (foundationSize != null) {
            stmt.bindLong(32, foundationSize);
        }
 
        Integer mattressConfiguration = entity.getMattressConfiguration();
        if (mattressConfiguration != null) {
            stmt.bindLong(33, mattressConfiguration);
        }
 
        // getUnsynchronized feeds bind index 34, the UNSYCHRONIZED column.
        Boolean unsynchronized = entity.getUnsynchronized();
        if (unsynchronized != null) {
            stmt.bindLong(34, unsynchronized ? 1L: 0L);
        }
 
        Boolean motorsReversed = entity.getMotorsReversed();
        if (motorsReversed != null) {
            stmt.bindLong(35, motorsReversed ? 1L: 0L);
        }
 
        String remoteSerial = entity.getRemoteSerial();
        if (remoteSerial != null) {
            stmt.bindString(36, remoteSerial);
        }
        // Bound unconditionally at index 37 into the NOT NULL USER column, the value
        // _queryUser_Stations filters on.
        stmt.bindLong(37, entity.getUserId());
    }

    /**
     * Runs AbstractDao's attachEntity first, then gives the entity this DAO's session so the
     * Station holds it from then on.
     */
    protected void attachEntity(Station entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    /**
     * Reads only the _id column at the given offset; a NULL _id gives null.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public Station readEntity(Cursor cursor, int offset) {
        // Builds a new Station from columns offset through offset + 36 in the constructor's
        // argument order; columns declared NOT NULL are read directly, and every other numeric or
        // boolean column is checked with isNull first so a NULL stays null instead of becoming the
        // number getInt, getLong or getShort would return.
        Station entity = new Station(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // serialNumber
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // displayName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // hostAddress
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ipAddress
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // barcode
            cursor.getShort(offset + 6) != 0, // needsNameUpdate
            cursor.getLong(offset + 7), // deviceId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // insertTimeGMTSecs
            cursor.getInt(offset + 9), // type
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // lastActiveTimeGMTSecs
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // active
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // lastDataSlotGMTSecs
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // macAddress
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // health
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // bedPosition
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // firmwareVersion
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // hardwareVersion
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // bedSize
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // brandID
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // packageID
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // modelID
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // mattressBrandID
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // mattressAgeYearPurchased
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // mattressBrandName
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // timeZone
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // RSSI
            cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0, // signalGood
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // signalStrength
            cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29), // sleeptrackerProcessorID
            cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0, // isAdjustableBase
            cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // foundationSize
            cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32), // mattressConfiguration
            cursor.isNull(offset + 33) ? null : cursor.getShort(offset + 33) != 0, // unsychronized
            cursor.isNull(offset + 34) ? null : cursor.getShort(offset + 34) != 0, // motorsReversed
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // remoteSerial
            cursor.getLong(offset + 36) // user
        );
        return entity;
    }

    /**
     * Fills an existing Station in place with the same offsets and null handling as the
     * constructor-based readEntity; the two methods must be changed together.
     */
    @Override
    public void readEntity(Cursor cursor, Station entity, int offset) {
        entity.setStationId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSerialNumber(cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHost(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBarcode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // needsNameUpdate is read without isNull, so any nonzero stored value gives true and 0
        // gives false.
        entity.setNeedsNameUpdate(cursor.getShort(offset + 6) != 0);
        entity.setDeviceId(cursor.getLong(offset + 7));
        entity.setInsertTimeGMTSecs(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setTypeCode(cursor.getInt(offset + 9));
        entity.setLastActiveTimeGMTSecs(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        // active keeps a NULL column as null; a stored 0 gives false and any other number true.
        entity.setActive(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setLastDataSlotGMTSecs(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setMacAddress(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setHealth(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setBedPosition(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setFirmwareVersion(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setHardwareVersion(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setBedSizeCode(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setBrandID(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setPackageID(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setModelID(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setMattressBrandID(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setMattressAgeYearPurchased(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setMattressBrandName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setTimezone(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setRssi(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setSignalGood(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
        entity.setSignalStrength(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setSleeptrackerProcessorID(cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29));
        entity.setIsAdjustableBase(cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0);
        entity.setFoundationSize(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setMattressConfiguration(cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32));
        entity.setUnsynchronized(cursor.isNull(offset + 33) ? null : cursor.getShort(offset + 33) != 0);
        entity.setMotorsReversed(cursor.isNull(offset + 34) ? null : cursor.getShort(offset + 34) != 0);
        entity.setRemoteSerial(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        // userId is read without isNull, matching the NOT NULL USER column.
        entity.setUserId(cursor.getLong(offset + 36));
    }
    
    /**
     * Called after an insert with SQLite's rowid; since _id is INTEGER PRIMARY KEY the rowid is
     * the _id, so it becomes both the entity's stationId and the returned key.
     */
    protected Long updateKeyAfterInsert(Station entity, long rowId) {
        entity.setStationId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for a Station whose stationId is null.
     */
    public Long getKey(Station entity) {
        if(entity != null) {
            return entity.getStationId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns the stations stored for the given user. */
    public List<Station> _queryUser_Stations(long UserId) {
        // The lock covers only the lazy build, so two first callers cannot both build and store a
        // query; later calls take the lock only to find the field already set.
        synchronized (this) {
            if (userStationsQuery == null) {
                QueryBuilder<Station> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserId.eq(null));
                userStationsQuery = queryBuilder.build();
            }
        }
        // Each call takes the object forCurrentThread() returns from the cached query and passes UserId to it
        // with index 0. The cached query itself was built with null in the UserId condition.
        Query<Station> query = userStationsQuery.forCurrentThread();
        // Setting the parameter on the per-thread query rather than on userStationsQuery keeps two
        // threads asking for different users from changing each other's value.
        query.setParameter(0, UserId);
        // Returns all stations whose USER equals UserId, as an empty list when there are none.
        return query.list();
    }

}
