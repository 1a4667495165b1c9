/*
 * Represents one bed station with its device, bed and mattress attributes. Most attributes are
 * nullable wrappers, so an unknown value stays null. The integer codes in type and bedSizeCode
 * become the StationType and BedSize enums by ordinal position, falling back to UNKNOWN or
 * Unspecified. The sensor list is a to-many relation loaded on first use through the DaoSession
 * given to attachDaoSession and cleared by resetSensorList; both sensor-counting methods go
 * through that load. The Parcel methods carry the stored fields but not the session, the DAO or
 * the sensor list, so a copy read from a Parcel starts detached.
 */
package com.telnonex.smartbed.flan.dao;

import de.greenrobot.dao.DaoException;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Station implements Parcelable {

    /**
     * Boxed row key, null while the station has no stored row. getSensorList passes it as the
     * station whose sensors are queried.
     */
    private Long stationId;
    private String serialNumber;
    private String name;
    private String host;
    private String ip;
    private String barcode;
    /**
     * needsNameUpdate, deviceId, type and userId are primitives, so each always has a value: false
     * or 0 unless set.
     */
    private boolean needsNameUpdate;
    private long deviceId;
    private Long insertTimeGMTSecs;
    /**
     * Stores the ordinal of a StationType. setType and getType convert between code and enum.
     * setTypeCode stores any int unchecked; a value such as 42 is then reported by getType as
     * UNKNOWN.
     */
    private int type;
    private Long lastActiveTimeGMTSecs;
    /**
     * Nullable. isActive reads null as false, while getActive returns the raw value.
     */
    private Boolean active;
    private Long lastDataSlotGMTSecs;
    private String macAddress;
    private Integer health;
    /**
     * Raw index that getSensorKind hands to Sensor.SensorLocation.fromIndex.
     */
    private Integer bedPosition;
    private String firmwareVersion;
    private String hardwareVersion;
    /**
     * Holds a BedSize ordinal. getBedSize maps a null or out-of-range code to Unspecified.
     */
    private Integer bedSizeCode;
    private Integer brandID;
    private String packageID;
    private String modelID;
    private Integer mattressBrandID;
    private Integer mattressAgeYearPurchased;
    private String mattressBrandName;
    private String timezone;
    private Integer rssi;
    private Boolean signalGood;
    private Integer signalStrength;
    private Long sleeptrackerProcessorID;
    private Boolean isAdjustableBase;
    private Integer foundationSize;
    private Integer mattressConfiguration;
    private Boolean unsynchronized;
    private Boolean motorsReversed;
    private String remoteSerial;
    private long userId;

    /**
     * transient keeps the session and the DAO out of Java serialization. attachDaoSession always
     * sets both together.
     */
    private transient StationDao stationDao;
    /**
     * Null means the list has not been loaded. getSensorList fills it lazily, and resetSensorList
     * clears it so the next call queries again. It is not written to a Parcel.
     */
    private List<Sensor> sensorList;
    private transient DaoSession daoSession;

    public Station() {
    }

    public Station(Long stationId, String serialNumber, String name, String host, String ip, String barcode, boolean needsNameUpdate, long deviceId, Long insertTimeGMTSecs, int type, Long lastActiveTimeGMTSecs, Boolean active, Long lastDataSlotGMTSecs, String macAddress, Integer health, Integer bedPosition, String firmwareVersion, String hardwareVersion, Integer bedSizeCode, Integer brandID, String packageID, String modelID, Integer mattressBrandID, Integer mattressAgeYearPurchased, String mattressBrandName, String timezone, Integer rssi, Boolean signalGood, Integer signalStrength, Long sleeptrackerProcessorID, Boolean isAdjustableBase, Integer foundationSize, Integer mattressConfiguration, Boolean unsynchronized, Boolean motorsReversed, String remoteSerial, long userId) {
        this.stationId = stationId;
        this.serialNumber = serialNumber;
        this.name = name;
        this.host = host;
        this.ip = ip;
        this.barcode = barcode;
        this.needsNameUpdate = needsNameUpdate;
        this.deviceId = deviceId;
        this.insertTimeGMTSecs = insertTimeGMTSecs;
        this.type = type;
        this.lastActiveTimeGMTSecs = lastActiveTimeGMTSecs;
        this.active = active;
        this.lastDataSlotGMTSecs = lastDataSlotGMTSecs;
        this.macAddress = macAddress;
        this.health = health;
        this.bedPosition = bedPosition;
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.bedSizeCode = bedSizeCode;
        this.brandID = brandID;
        this.packageID = packageID;
        this.modelID = modelID;
        this.mattressBrandID = mattressBrandID;
        this.mattressAgeYearPurchased = mattressAgeYearPurchased;
        this.mattressBrandName = mattressBrandName;
        this.timezone = timezone;
        this.rssi = rssi;
        this.signalGood = signalGood;
        this.signalStrength = signalStrength;
        this.sleeptrackerProcessorID = sleeptrackerProcessorID;
        this.isAdjustableBase = isAdjustableBase;
        this.foundationSize = foundationSize;
        this.mattressConfiguration = mattressConfiguration;
        this.unsynchronized = unsynchronized;
        this.motorsReversed = motorsReversed;
        this.remoteSerial = remoteSerial;
        this.userId = userId;
    }

    /**
     * Passing null detaches the entity: both daoSession and stationDao become null. After that,
     * getSensorList throws unless the list was already loaded.
     */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        stationDao = daoSession != null ? daoSession.getStationDao() : null;
    }

    /**
     * Double-checked lazy load. The query runs outside the lock, so two threads can both query;
     * only the first result is stored, and the later one is dropped.
     */
    public List<Sensor> getSensorList() {
        if(sensorList == null) {
            // An already loaded list is returned even without a session. The session is needed
            // only when the list has to be queried.
            if(daoSession == null) throw new DaoException("Entity is detached from DAO context");

            SensorDao targetDao = daoSession.getSensorDao();
            // stationId can still be null for a station without a row, and it is passed to the
            // query unchanged.
            List<Sensor> sensorListNew = targetDao.queryStationSensors(stationId);
            // The second null check stops this thread from overwriting a list that another thread
            // stored while this one was querying.
            synchronized (this) {
                if(sensorList == null) {
                    sensorList = sensorListNew;
                }
            }
        }
        return sensorList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSensorList() {
        sensorList = null;
    }

    @Override
    public String toString() {
        // Null fields are left out, and serialNumber is printed under the label "id", not stationId.
        // Example: host "bed1" and name "Main", others null, give "host :bed1 name :Main " with a
        // trailing space.
        StringBuffer sb = new StringBuffer();
        if (host != null) {
            sb.append("host :" + host + " ");
        }

        if (ip != null) {
            sb.append("ip :" + ip + " ");
        }

        if (name != null) {
            sb.append("name :" + name + " ");
        }

        if (serialNumber != null) {
            sb.append("id :" + serialNumber + " ");
        }

        return sb.toString();
    }

    /**
     * Fallback chain: name if set. Otherwise serialNumber, or deviceId as text when
     * serialNumber is null, followed by ip in parentheses, or host when ip is null. Example: name
     * and serialNumber null, deviceId 1500, ip null, host "bed1" gives "1500(bed1)".
     */
    public String getDisplayName() {
        if (getName() != null)
            return getName();
        else {
            String str = getSerialNumber();
            if( str == null) {
                // deviceId is a primitive, so this fallback always yields digits, for example "0"
                // for an id that was never set.
                str = String.valueOf(getDeviceId());
            }

            // ip is preferred over host inside the parentheses. When both are null, nothing is
            // appended; serialNumber "A1" alone gives "A1".
            if (getIp() != null)
                str += "(" + getIp() + ")";
            else if (getHost() != null)
                str += "(" + getHost() + ")";

            return str;
        }
    }

    /**
     * A null type is stored as UNKNOWN's ordinal, 0. A code written through this method is
     * therefore always a valid index.
     */
    public void setType(StationType type) {
        if (type == null) {
            this.type = StationType.UNKNOWN.ordinal();
        } else
            this.type = type.ordinal();
    }

    /**
     * Reads through the stored int code, so a code set through setTypeCode outside 0 to 6 comes
     * back as UNKNOWN.
     */
    public StationType getType() {
        return typeFromCode(getTypeCode());
    }

    /**
     * The catch covers both a null code, whose unboxing throws, and an index outside values(). For
     * example, 3 gives LUXOR, while 7 or -1 give UNKNOWN.
     */
    public static StationType typeFromCode(Integer code) {
        try {
            return StationType.values()[code];
        } catch (Exception e) {
            return StationType.UNKNOWN;
        }
    }

    /**
     * A null bedSizeCode falls back to Unspecified through the catch in bedSizeFromCode.
     */
    public BedSize getBedSize() {
        return bedSizeFromCode(getBedSizeCode());
    }

    /**
     * Same ordinal lookup as typeFromCode: 3 gives Queen, while 8, -1 or null give Unspecified.
     */
    public static BedSize bedSizeFromCode(Integer code) {
        try {
            return BedSize.values()[code];
        } catch (Exception e) {
            return BedSize.Unspecified;
        }
    }

    /**
     * A null active flag counts as inactive.
     */
    public boolean isActive() {
        return active == null ? false : active;
    }

    /**
     * Loads the sensor list if needed, so on first use it requires an attached session. It counts
     * only sensors whose status is ACTIVE.
     */
    public int countActiveSensors() {
        int num = 0;
        for (Sensor sensor : getSensorList()) {
            if (sensor.getStatusEnum() == Sensor.SensorStatus.ACTIVE)
                num++;
        }

        return num;
    }

    /**
     * Counts every sensor except those whose status is NOT_AVAILABLE. For the same list, each
     * ACTIVE sensor is counted here too, so the result is never below countActiveSensors.
     */
    public int countAvailableSensors() {
        int num = 0;
        for (Sensor sensor : getSensorList()) {
            if (sensor.getStatusEnum() != Sensor.SensorStatus.NOT_AVAILABLE)
                num++;
        }

        return num;
    }

    /**
     * bedPosition is passed as the raw Integer and may be null.
     */
    public Sensor.SensorLocation getSensorKind() {
        return Sensor.SensorLocation.fromIndex(bedPosition);
    }

        /**
         * Each constant's ordinal matches the number in its trailing comment; Tomorrow is 4.
         */
        public static enum Manufacturer {
            Unknown,        // 0
            Beautyrest,     // 1
            Serta,          // 2
            Sleeptracker,   // 3
            Tomorrow
        }

        /**
         * The codes stored in type are these ordinals. Reordering or inserting constants changes
         * the meaning of codes already stored or parceled, whereas adding only at the end keeps
         * existing codes valid.
         */
        public static enum StationType {
            UNKNOWN,        // 0, also used for null or invalid codes
            SLEEPZ,         // 1
            ERGOZ,          // 2
            LUXOR,          // 3
            TMONITOR,       // 4
            NON_CONSUMER,   // 5
            TMONITOR_BLE;   // 6
        }

        /**
         * bedSizeCode holds these ordinals under the same ordering rule as StationType.
         * Unspecified is 0 and is also the result for invalid codes.
         */
        public static enum BedSize {
            Unspecified,
            Twin,
            Full,
            Queen,
            King,
            CalKing,
            SplitKing,
            NonTouchingTwins
        }

    public Long getStationId() {
        return this.stationId;
    }

    public void setStationId(Long stationId) {
        this.stationId = stationId;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getBarcode() {
        return this.barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public boolean getNeedsNameUpdate() {
        return this.needsNameUpdate;
    }

    public long getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getInsertTimeGMTSecs() {
        return this.insertTimeGMTSecs;
    }

    public void setInsertTimeGMTSecs(Long insertTimeGMTSecs) {
        this.insertTimeGMTSecs = insertTimeGMTSecs;
    }

    /**
     * Raw stored code; getType gives the enum view of it.
     */
    public int getTypeCode() {
        return this.type;
    }

    /**
     * Stores the int without checking it, unlike setType.
     */
    public void setTypeCode(int type) {
        this.type = type;
    }

    public Long getLastActiveTimeGMTSecs() {
        return this.lastActiveTimeGMTSecs;
    }

    public void setLastActiveTimeGMTSecs(Long lastActiveTimeGMTSecs) {
        this.lastActiveTimeGMTSecs = lastActiveTimeGMTSecs;
    }

    /**
     * Returns the raw nullable value, unlike isActive.
     */
    public Boolean getActive() {
        return this.active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Long getLastDataSlotGMTSecs() {
        return this.lastDataSlotGMTSecs;
    }

    public void setLastDataSlotGMTSecs(Long lastDataSlotGMTSecs) {
        this.lastDataSlotGMTSecs = lastDataSlotGMTSecs;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Integer getHealth() {
        return this.health;
    }

    public void setHealth(Integer health) {
        this.health = health;
    }

    public Integer getBedPosition() {
        return this.bedPosition;
    }

    public void setBedPosition(Integer bedPosition) {
        this.bedPosition = bedPosition;
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return this.hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public Integer getBedSizeCode() {
        return this.bedSizeCode;
    }

    public void setBedSizeCode(Integer bedSizeCode) {
        this.bedSizeCode = bedSizeCode;
    }

    public Integer getBrandID() {
        return this.brandID;
    }

    public void setBrandID(Integer brandID) {
        this.brandID = brandID;
    }

    public String getPackageID() {
        return this.packageID;
    }

    public void setPackageID(String packageID) {
        this.packageID = packageID;
    }

    public String getModelID() {
        return this.modelID;
    }

    public void setModelID(String modelID) {
        this.modelID = modelID;
    }

    public Integer getMattressBrandID() {
        return this.mattressBrandID;
    }

    public void setMattressBrandID(Integer mattressBrandID) {
        this.mattressBrandID = mattressBrandID;
    }

    public Integer getMattressAgeYearPurchased() {
        return this.mattressAgeYearPurchased;
    }

    public void setMattressAgeYearPurchased(Integer mattressAgeYearPurchased) {
        this.mattressAgeYearPurchased = mattressAgeYearPurchased;
    }

    public String getMattressBrandName() {
        return this.mattressBrandName;
    }

    public void setMattressBrandName(String mattressBrandName) {
        this.mattressBrandName = mattressBrandName;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Integer getRssi() {
        return this.rssi;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public Boolean getSignalGood() {
        return this.signalGood;
    }

    public void setSignalGood(Boolean signalGood) {
        this.signalGood = signalGood;
    }

    public Integer getSignalStrength() {
        return this.signalStrength;
    }

    public void setSignalStrength(Integer signalStrength) {
        this.signalStrength = signalStrength;
    }

    public Long getSleeptrackerProcessorID() {
        return this.sleeptrackerProcessorID;
    }

    public void setSleeptrackerProcessorID(Long sleeptrackerProcessorID) {
        this.sleeptrackerProcessorID = sleeptrackerProcessorID;
    }

    public Boolean getIsAdjustableBase() {
        return this.isAdjustableBase;
    }

    public void setIsAdjustableBase(Boolean isAdjustableBase) {
        this.isAdjustableBase = isAdjustableBase;
    }

    public Integer getFoundationSize() {
        return this.foundationSize;
    }

    public void setFoundationSize(Integer foundationSize) {
        this.foundationSize = foundationSize;
    }

    public Integer getMattressConfiguration() {
        return this.mattressConfiguration;
    }

    public void setMattressConfiguration(Integer mattressConfiguration) {
        this.mattressConfiguration = mattressConfiguration;
    }

    public Boolean getUnsynchronized() {
        return this.unsynchronized;
    }

    public void setUnsynchronized(Boolean unsynchronized) {
        this.unsynchronized = unsynchronized;
    }

    public Boolean getMotorsReversed() {
        return this.motorsReversed;
    }

    public void setMotorsReversed(Boolean motorsReversed) {
        this.motorsReversed = motorsReversed;
    }

    public String getRemoteSerial() {
        return this.remoteSerial;
    }

    public void setRemoteSerial(String remoteSerial) {
        this.remoteSerial = remoteSerial;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in declaration order. Each nullable number or Boolean gets a presence
     * byte: 0 for null, or 1 followed by the value. Strings go through writeString, which carries
     * null itself. The Parcel constructor must mirror this sequence exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (stationId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(stationId);
        }
        dest.writeString(serialNumber);
        dest.writeString(name);
        dest.writeString(host);
        dest.writeString(ip);
        dest.writeString(barcode);
        // needsNameUpdate is primitive, so it is a single byte with no presence marker.
        dest.writeByte((byte) (needsNameUpdate ? 1 : 0));
        dest.writeLong(deviceId);
        if (insertTimeGMTSecs == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(insertTimeGMTSecs);
        }
        // type is a primitive int, so it is written directly without a marker.
        dest.writeInt(type);
        if (lastActiveTimeGMTSecs == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(lastActiveTimeGMTSecs);
        }
        // A set Boolean takes two bytes: the marker 1, then 1 or 0 for the value. For example,
        // active false writes 1 then 0, while a null active writes only 0.
        if (active == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeByte((byte) (active ? 1 : 0));
        }
        if (lastDataSlotGMTSecs == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(lastDataSlotGMTSecs);
        }
        dest.writeString(macAddress);
        if (health == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(health);
        }
        if (bedPosition == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(bedPosition);
        }
        dest.writeString(firmwareVersion);
        dest.writeString(hardwareVersion);
        if (bedSizeCode == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(bedSizeCode);
        }
        if (brandID == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(brandID);
        }
        dest.writeString(packageID);
        dest.writeString(modelID);
        if (mattressBrandID == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(mattressBrandID);
        }
        if (mattressAgeYearPurchased == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(mattressAgeYearPurchased);
        }
        dest.writeString(mattressBrandName);
        dest.writeString(timezone);
        if (rssi == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(rssi);
        }
        if (signalGood == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeByte((byte) (signalGood ? 1 : 0));
        }
        if (signalStrength == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(signalStrength);
        }
        if (sleeptrackerProcessorID == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(sleeptrackerProcessorID);
        }
        if (isAdjustableBase == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeByte((byte) (isAdjustableBase ? 1 : 0));
        }
        if (foundationSize == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(foundationSize);
        }
        if (mattressConfiguration == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(mattressConfiguration);
        }
        if (unsynchronized == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeByte((byte) (unsynchronized ? 1 : 0));
        }
        if (motorsReversed == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeByte((byte) (motorsReversed ? 1 : 0));
        }
        // remoteSerial and userId come last. Any field added later must be written here and read
        // at the matching point at the end of the Parcel constructor.
        dest.writeString(remoteSerial);
        dest.writeLong(userId);
    }

    /**
     * Forwards createFromParcel and newArray to readStation and newStations. A Station built this
     * way has no session attached.
     */
    public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>() {
        public Station readStation(Parcel in) {
            return new Station(in);
        }

        public Station[] newStations(int size) {
            return new Station[size];
        }

        @Override
        public Station createFromParcel(Parcel source) {
            return readStation(source);
        }

        @Override
        public Station[] newArray(int size) {
            return newStations(size);
        }
    };

    /**
     * Reads back in writeToParcel's order, checking each presence byte before reading a value, so
     * a field written as null keeps its default null. daoSession, stationDao and sensorList are
     * not parceled and start as null, so attachDaoSession must be called before getSensorList can
     * query.
     */
    private Station(Parcel in) {
        if (in.readByte() != 0) {
            this.stationId = in.readLong();
        }
        this.serialNumber = in.readString();
        this.name = in.readString();
        this.host = in.readString();
        this.ip = in.readString();
        this.barcode = in.readString();
        this.needsNameUpdate = in.readByte() != 0;
        this.deviceId = in.readLong();
        if (in.readByte() != 0) {
            this.insertTimeGMTSecs = in.readLong();
        }
        this.type = in.readInt();
        if (in.readByte() != 0) {
            this.lastActiveTimeGMTSecs = in.readLong();
        }
        if (in.readByte() != 0) {
            // This second byte is the Boolean value itself; the byte before it only said that a
            // value was present.
            this.active = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.lastDataSlotGMTSecs = in.readLong();
        }
        this.macAddress = in.readString();
        if (in.readByte() != 0) {
            this.health = in.readInt();
        }
        if (in.readByte() != 0) {
            this.bedPosition = in.readInt();
        }
        this.firmwareVersion = in.readString();
        this.hardwareVersion = in.readString();
        if (in.readByte() != 0) {
            this.bedSizeCode = in.readInt();
        }
        if (in.readByte() != 0) {
            this.brandID = in.readInt();
        }
        this.packageID = in.readString();
        this.modelID = in.readString();
        if (in.readByte() != 0) {
            this.mattressBrandID = in.readInt();
        }
        if (in.readByte() != 0) {
            this.mattressAgeYearPurchased = in.readInt();
        }
        this.mattressBrandName = in.readString();
        this.timezone = in.readString();
        if (in.readByte() != 0) {
            this.rssi = in.readInt();
        }
        if (in.readByte() != 0) {
            this.signalGood = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.signalStrength = in.readInt();
        }
        if (in.readByte() != 0) {
            this.sleeptrackerProcessorID = in.readLong();
        }
        if (in.readByte() != 0) {
            this.isAdjustableBase = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.foundationSize = in.readInt();
        }
        if (in.readByte() != 0) {
            this.mattressConfiguration = in.readInt();
        }
        if (in.readByte() != 0) {
            this.unsynchronized = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.motorsReversed = in.readByte() != 0;
        }
        this.remoteSerial = in.readString();
        this.userId = in.readLong();
    }

    public void setNeedsNameUpdate(boolean needsNameUpdate) {
        this.needsNameUpdate = needsNameUpdate;
    }
}
