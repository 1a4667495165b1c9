package com.telnonex.smartbed.flan.dao;

import de.greenrobot.dao.DaoException;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable station record with a lazily loaded sensor list. The session fields are transient,
 * and neither they nor sensorList are written to a parcel. A Station rebuilt from a Parcel needs
 * attachDaoSession before getSensorList can load.
 */
public class Station implements Parcelable {

    private Long stationId;
    private String externalId;
    private String name;
    private String host;
    private String ip;
    private String serialNumber;
    private boolean enabled;
    private long lastSeenGmtSecs;
    private Long lastSyncGmtSecs;
    private int type;
    private Long groupId;
    private Boolean online;
    private Long zoneId;
    private String macAddress;
    private Integer port;
    private Integer sensorTypeCode;
    private String firmwareVersion;
    private String hardwareVersion;
    private Integer bedSizeCode;
    private Integer sleepPosition;
    private String locationName;
    private String roomName;
    private Integer minHeight;
    private Integer maxHeight;
    private String description;
    private String timezone;
    private Integer sensitivity;
    private Boolean calibrated;
    private Integer batteryLevel;
    private Long lastUpdateGmtSecs;
    private Boolean armed;
    private Integer alarmCount;
    private Integer errorCount;
    private Boolean monitoring;
    private Boolean autoSync;
    private String notes;
    private long createdGmtSecs;

    private transient StationDao stationDao;
    /**
     * null means the list has not been loaded yet.
     */
    private List<Sensor> sensorList;
    private transient DaoSession daoSession;

    public Station() {
    }

    public Station(Long stationId, String externalId, String name, String host, String ip, String serialNumber, boolean enabled, long lastSeenGmtSecs, Long lastSyncGmtSecs, int type, Long groupId, Boolean online, Long zoneId, String macAddress, Integer port, Integer sensorTypeCode, String firmwareVersion, String hardwareVersion, Integer bedSizeCode, Integer sleepPosition, String locationName, String roomName, Integer minHeight, Integer maxHeight, String description, String timezone, Integer sensitivity, Boolean calibrated, Integer batteryLevel, Long lastUpdateGmtSecs, Boolean armed, Integer alarmCount, Integer errorCount, Boolean monitoring, Boolean autoSync, String notes, long createdGmtSecs) {
        this.stationId = stationId;
        this.externalId = externalId;
        this.name = name;
        this.host = host;
        this.ip = ip;
        this.serialNumber = serialNumber;
        this.enabled = enabled;
        this.lastSeenGmtSecs = lastSeenGmtSecs;
        this.lastSyncGmtSecs = lastSyncGmtSecs;
        this.type = type;
        this.groupId = groupId;
        this.online = online;
        this.zoneId = zoneId;
        this.macAddress = macAddress;
        this.port = port;
        this.sensorTypeCode = sensorTypeCode;
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.bedSizeCode = bedSizeCode;
        this.sleepPosition = sleepPosition;
        this.locationName = locationName;
        this.roomName = roomName;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.description = description;
        this.timezone = timezone;
        this.sensitivity = sensitivity;
        this.calibrated = calibrated;
        this.batteryLevel = batteryLevel;
        this.lastUpdateGmtSecs = lastUpdateGmtSecs;
        this.armed = armed;
        this.alarmCount = alarmCount;
        this.errorCount = errorCount;
        this.monitoring = monitoring;
        this.autoSync = autoSync;
        this.notes = notes;
        this.createdGmtSecs = createdGmtSecs;
    }

    /**
     * Passing null detaches both references. getSensorList then throws until a session is attached
     * again, unless the list is already cached.
     */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        stationDao = daoSession != null ? daoSession.getStationDao() : null;
    }

    public List<Sensor> getSensorList() {
        // The query runs outside the lock, so two threads may both query. The synchronized
        // re-check keeps whichever result is stored first, and each caller returns the stored
        // field.
        if(sensorList == null) {
            // A detached entity with no cached list cannot load one.
            if(daoSession == null) throw new DaoException("Entity is detached from DAO context");

            SensorDao targetDao = daoSession.getSensorDao();
            List<Sensor> sensorListNew = targetDao.queryStationSensors(stationId);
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
        // The next getSensorList queries again, so it needs an attached session.
        sensorList = null;
    }

    @Override
    public String toString() {
        // Null fields are left out, and externalId is printed under the label "id", not stationId.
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

        if (externalId != null) {
            sb.append("id :" + externalId + " ");
        }

        return sb.toString();
    }

    /**
     * Fallback chain: name if set. Otherwise externalId, or lastSeenGmtSecs as text when
     * externalId is null, followed by ip in parentheses, or host when ip is null. Example: name
     * and externalId null, lastSeenGmtSecs 1500, ip null, host "bed1" gives "1500(bed1)".
     */
    public String getDisplayName() {
        if (getName() != null)
            return getName();
        else {
            String str = getExternalId();
            if( str == null) {
                str = String.valueOf(getLastSeenGmtSecs());
            }

            if (getIp() != null)
                str += "(" + getIp() + ")";
            else if (getHost() != null)
                str += "(" + getHost() + ")";

            return str;
        }
    }

    /**
     * Stores the enum ordinal, so reordering or inserting StationType constants changes what
     * stored codes mean. null is stored as UNKNOWN, code 0.
     */
    public void setType(StationType type) {
        if (type == null) {
            this.type = StationType.UNKNOWN.ordinal();
        } else
            this.type = type.ordinal();
    }

    public StationType getType() {
        return typeFromCode(getTypeCode());
    }

    /**
     * A null code fails on unboxing and an out-of-range code fails on indexing. Both are caught
     * and give UNKNOWN. With 7 constants, code 7 or -1 gives UNKNOWN.
     */
    public static StationType typeFromCode(Integer code) {
        try {
            return StationType.values()[code];
        } catch (Exception e) {
            return StationType.UNKNOWN;
        }
    }

    public BedSize2 getBedSize() {
        return bedSizeFromCode(getBedSizeCode());
    }

    /**
     * Same rule as typeFromCode: null or anything outside 0..7 gives Unspecified, e.g. code 8.
     */
    public static BedSize2 bedSizeFromCode(Integer code) {
        try {
            return BedSize2.values()[code];
        } catch (Exception e) {
            return BedSize2.Unspecified;
        }
    }

    /**
     * A null online flag counts as offline.
     */
    public boolean isOnline() {
        return online == null ? false : online;
    }

    /**
     * Loads the sensor list if needed, so it throws on a detached Station with no cached list.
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
     * Counts every sensor whose status is anything other than NOT_AVAILABLE, so active sensors are
     * included.
     */
    public int countAvailableSensors() {
        int num = 0;
        for (Sensor sensor : getSensorList()) {
            if (sensor.getStatusEnum() != Sensor.SensorStatus.NOT_AVAILABLE)
                num++;
        }

        return num;
    }

    public Sensor.SensorLocation getSensorKind() {
        return Sensor.SensorLocation.fromIndex(sensorTypeCode);
    }

        public static enum Manufacturer {
            Unknown,        // 0
            Beautyrest,     // 1
            Serta,          // 2
            Sleeptracker,   // 3
            Tomorrow
        }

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
         * bedSizeFromCode maps codes by position, 0 Unspecified through 7 NonTouchingTwins, so
         * this order must stay stable.
         */
        public static enum BedSize2 {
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

    public String getExternalId() {
        return this.externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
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

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public long getLastSeenGmtSecs() {
        return this.lastSeenGmtSecs;
    }

    public void setLastSeenGmtSecs(long lastSeenGmtSecs) {
        this.lastSeenGmtSecs = lastSeenGmtSecs;
    }

    public Long getLastSyncGmtSecs() {
        return this.lastSyncGmtSecs;
    }

    public void setLastSyncGmtSecs(Long lastSyncGmtSecs) {
        this.lastSyncGmtSecs = lastSyncGmtSecs;
    }

    /**
     * Raw stored code. Unlike getType, it is not range-checked.
     */
    public int getTypeCode() {
        return this.type;
    }

    /**
     * Accepts any int. getType maps values outside the enum to UNKNOWN.
     */
    public void setTypeCode(int type) {
        this.type = type;
    }

    public Long getGroupId() {
        return this.groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Boolean getOnline() {
        return this.online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public Long getZoneId() {
        return this.zoneId;
    }

    public void setZoneId(Long zoneId) {
        this.zoneId = zoneId;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Integer getPort() {
        return this.port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Integer getSensorTypeCode() {
        return this.sensorTypeCode;
    }

    public void setSensorTypeCode(Integer sensorTypeCode) {
        this.sensorTypeCode = sensorTypeCode;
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

    public Integer getSleepPosition() {
        return this.sleepPosition;
    }

    public void setSleepPosition(Integer sleepPosition) {
        this.sleepPosition = sleepPosition;
    }

    public String getLocationName() {
        return this.locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getRoomName() {
        return this.roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public Integer getMinHeight() {
        return this.minHeight;
    }

    public void setMinHeight(Integer minHeight) {
        this.minHeight = minHeight;
    }

    public Integer getMaxHeight() {
        return this.maxHeight;
    }

    public void setMaxHeight(Integer maxHeight) {
        this.maxHeight = maxHeight;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Integer getSensitivity() {
        return this.sensitivity;
    }

    public void setSensitivity(Integer sensitivity) {
        this.sensitivity = sensitivity;
    }

    public Boolean getCalibrated() {
        return this.calibrated;
    }

    public void setCalibrated(Boolean calibrated) {
        this.calibrated = calibrated;
    }

    public Integer getBatteryLevel() {
        return this.batteryLevel;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public Long getLastUpdateGmtSecs() {
        return this.lastUpdateGmtSecs;
    }

    public void setLastUpdateGmtSecs(Long lastUpdateGmtSecs) {
        this.lastUpdateGmtSecs = lastUpdateGmtSecs;
    }

    public Boolean getArmed() {
        return this.armed;
    }

    public void setArmed(Boolean armed) {
        this.armed = armed;
    }

    public Integer getAlarmCount() {
        return this.alarmCount;
    }

    public void setAlarmCount(Integer alarmCount) {
        this.alarmCount = alarmCount;
    }

    public Integer getErrorCount() {
        return this.errorCount;
    }

    public void setErrorCount(Integer errorCount) {
        this.errorCount = errorCount;
    }

    public Boolean getMonitoring() {
        return this.monitoring;
    }

    public void setMonitoring(Boolean monitoring) {
        this.monitoring = monitoring;
    }

    public Boolean getAutoSync() {
        return this.autoSync;
    }

    public void setAutoSync(Boolean autoSync) {
        this.autoSync = autoSync;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getCreatedGmtSecs() {
        return this.createdGmtSecs;
    }

    public void setCreatedGmtSecs(long createdGmtSecs) {
        this.createdGmtSecs = createdGmtSecs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every nullable field is preceded by a presence byte: 1 followed by the value, or 0 with
        // nothing after it. Nullable Booleans therefore take two bytes. Strings go through
        // writeString, which carries null itself. The Parcel constructor must read the same
        // sequence.
        if (stationId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(stationId);
        }
        dest.writeString(externalId);
        dest.writeString(name);
        dest.writeString(host);
        dest.writeString(ip);
        dest.writeString(serialNumber);
        // enabled is primitive, so it is a single byte with no presence marker.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeLong(lastSeenGmtSecs);
        if (lastSyncGmtSecs == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(lastSyncGmtSecs);
        }
        // type is written as its raw code, not through the enum.
        dest.writeInt(type);
        if (groupId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(groupId);
        }
        if (online == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeByte((byte) (online ? 1 : 0));
        }
        if (zoneId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(zoneId);
        }
        dest.writeString(macAddress);
        if (port == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(port);
        }
        if (sensorTypeCode == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(sensorTypeCode);
        }
        dest.writeString(firmwareVersion);
        dest.writeString(hardwareVersion);
        if (bedSizeCode == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(bedSizeCode);
        }
        if (sleepPosition == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(sleepPosition);
        }
        dest.writeString(locationName);
        dest.writeString(roomName);
        if (minHeight == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(minHeight);
        }
        if (maxHeight == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(maxHeight);
        }
        dest.writeString(description);
        dest.writeString(timezone);
        if (sensitivity == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(sensitivity);
        }
        if (calibrated == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeByte((byte) (calibrated ? 1 : 0));
        }
        if (batteryLevel == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(batteryLevel);
        }
        if (lastUpdateGmtSecs == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(lastUpdateGmtSecs);
        }
        if (armed == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeByte((byte) (armed ? 1 : 0));
        }
        if (alarmCount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(alarmCount);
        }
        if (errorCount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(errorCount);
        }
        if (monitoring == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeByte((byte) (monitoring ? 1 : 0));
        }
        if (autoSync == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeByte((byte) (autoSync ? 1 : 0));
        }
        dest.writeString(notes);
        dest.writeLong(createdGmtSecs);
    }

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
     * Reads in writeToParcel order, and fields whose presence byte is 0 stay null. sensorList and
     * the session references are not restored.
     */
    private Station(Parcel in) {
        if (in.readByte() != 0) {
            this.stationId = in.readLong();
        }
        this.externalId = in.readString();
        this.name = in.readString();
        this.host = in.readString();
        this.ip = in.readString();
        this.serialNumber = in.readString();
        this.enabled = in.readByte() != 0;
        this.lastSeenGmtSecs = in.readLong();
        if (in.readByte() != 0) {
            this.lastSyncGmtSecs = in.readLong();
        }
        this.type = in.readInt();
        if (in.readByte() != 0) {
            this.groupId = in.readLong();
        }
        if (in.readByte() != 0) {
            // Two bytes here: presence, then value.
            this.online = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.zoneId = in.readLong();
        }
        this.macAddress = in.readString();
        if (in.readByte() != 0) {
            this.port = in.readInt();
        }
        if (in.readByte() != 0) {
            this.sensorTypeCode = in.readInt();
        }
        this.firmwareVersion = in.readString();
        this.hardwareVersion = in.readString();
        if (in.readByte() != 0) {
            this.bedSizeCode = in.readInt();
        }
        if (in.readByte() != 0) {
            this.sleepPosition = in.readInt();
        }
        this.locationName = in.readString();
        this.roomName = in.readString();
        if (in.readByte() != 0) {
            this.minHeight = in.readInt();
        }
        if (in.readByte() != 0) {
            this.maxHeight = in.readInt();
        }
        this.description = in.readString();
        this.timezone = in.readString();
        if (in.readByte() != 0) {
            this.sensitivity = in.readInt();
        }
        if (in.readByte() != 0) {
            this.calibrated = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.batteryLevel = in.readInt();
        }
        if (in.readByte() != 0) {
            this.lastUpdateGmtSecs = in.readLong();
        }
        if (in.readByte() != 0) {
            this.armed = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.alarmCount = in.readInt();
        }
        if (in.readByte() != 0) {
            this.errorCount = in.readInt();
        }
        if (in.readByte() != 0) {
            this.monitoring = in.readByte() != 0;
        }
        if (in.readByte() != 0) {
            this.autoSync = in.readByte() != 0;
        }
        this.notes = in.readString();
        this.createdGmtSecs = in.readLong();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
