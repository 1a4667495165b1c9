/*
 * Client for a bed sleep tracker's cloud service. Nearly every public method builds a JsonDict
 * body and sends it to a server path through the inherited request helpers (request, requestRoot,
 * requestUrl, requestWithFlag, requestBuckets). Many methods then merge the response into the
 * local FSPDatabase as stations, sensors, coaching messages, bedtime reminders, alarms or sleep
 * summaries. The private parseStation helper turns a processor dictionary into a Station, reusing
 * any stored row with the same station ID, and every station-syncing method relies on it.
 * uploadSession and uploadData instead stream their bodies through sessionClient, writing JSON
 * only when the HTTP layer asks for it.
 */
package com.telnonex.actrack;

import android.util.JsonWriter;

import com.telnonex.reminder.ChangeType;
import com.telnonex.reminder.ServerException;
import com.telnonex.payload.session.SessionHttpClient;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Alarm;
import com.telnonex.smartbed.flan.dao.BedtimeReminder;
import com.telnonex.smartbed.flan.dao.Coaching;
import com.telnonex.smartbed.flan.dao.Sensor;
import com.telnonex.smartbed.flan.dao.SleepBucket;
import com.telnonex.smartbed.flan.dao.SleepSummary;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.smartbed.flan.dao.UserProfile;
import com.telnonex.support.AppContext;
import com.telnonex.support.JsonDict;
import com.telnonex.support.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLException;

/**
 * Extends ActrackClientBase, which supplies the connection settings and the request helpers, plus
 * the sessionClient, serverConfig, requestConfig, cachedResult and identity fields that the
 * methods here read.
 */
public class CloudApiClient extends ActrackClientBase {

    private static Logger log = Logger.forClass(CloudApiClient.class);

    @Deprecated
    public static int PROTOCOL_VERSION = 2;

    @Deprecated
    public static int API_LEVEL = 4;

    /**
     * The database handed to the constructor. Some methods write through FSPDatabase.getInstance()
     * instead, so both are expected to reach the same store.
     */
    private final FSPDatabase database;
    /**
     * Incremented on every uploadSession call, including calls answered from cachedResult. It is
     * package-private, so other classes in this package can read it.
     */
    int callCount = 0;

    /**
     * Passes all connection and identity settings to the base class and keeps the database
     * reference for the station and sensor updates below.
     */
    public CloudApiClient(String host, final int port, final String server, FSPDatabase database,
                          String key, String secret, String agent, long instanceId,
                          OAuthTokenRefresher oAuthTokenRefresher, String tag) {
        super(host, port, server, key, secret, agent, instanceId, oAuthTokenRefresher, tag);
        this.database = database;
    }

    /**
     * Same as the constructor above, but also forwards a display name and a time zone to the base
     * class.
     */
    public CloudApiClient(String host, final int port, final String server, FSPDatabase database,
                          String key, String secret, String agent, long instanceId,
                          OAuthTokenRefresher oAuthTokenRefresher, String tag, String displayName, String timeZone) {
        super(host, port, server, key, secret, agent, instanceId, oAuthTokenRefresher, tag, displayName,
                timeZone);
        this.database = database;
    }

    /**
     * Sends the initial hello request to the server and returns its Result. The headers map is
     * written into the JSON body by SyncRequestBuilder, not sent as HTTP headers.
     */
    public Result uploadSession(final Device[] devices,
                                final Map<String, String> headers, final boolean isFirstConnect,
                                final boolean updateActiveSleepTracker,
                                final NotifySettings notifySettings, final String createCauseCode) throws
            EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        callCount++;
        // The post runs only while cachedResult is null. Once a Result is stored, every later call
        // returns that same object without a network call, whatever devices or flags it is given.
        if (cachedResult == null) {
            cachedResult = sessionClient.post(serverConfig.getInitialHelloUrl(), new SessionHttpClient.RequestBody() {
                @Override
                public Map<String, List<String>> getHeaders() {
                    // No extra HTTP headers are supplied for this body.
                    return null;
                }

                // Runs when sessionClient serializes the body, so the database contents, devices
                // and token values are read at send time, not when uploadSession is entered.
                @Override public void write(final JsonWriter writer) throws IOException {
                    SyncRequestBuilder.writeSyncRequest(writer, accessToken, apiVersion, clientId, headers,
                            displayName, firstName, lastName, userId, database, devices, isFirstConnect,
                            updateActiveSleepTracker, serverConfig.getProviderId(), notifySettings,
                            createCauseCode);
                }
            }, requestConfig);
        }
        return cachedResult;
    }

    /**
     * Builds the profile update body. Display, first and last names are sent only when they are
     * non-null, and the birth, body and sleep-goal fields only when a profile is given.
     */
    public void sendProfile(UserProfile profile, String timeZoneId) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        JsonDict params = new JsonDict();
        if (displayName != null) {
            params.put("displayName", displayName);
        }
        if (firstName != null) {
            params.put("firstName", firstName);
        }
        if (lastName != null) {
            params.put("lastName", lastName);
        }
        if (profile != null) {
            params.put("birthDayOfMonth", profile.getBirthDay());
            params.put("birthMonth", profile.getBirthMonth());
            params.put("birthYear", profile.getBirthYear());
            params.put("heightMeters", profile.getHeightMeters());
            params.put("gender", profile.getGender());
            params.put("weightKgs", profile.getWeightKg());
            // The profile holds its sleep goal in seconds; the server gets whole minutes by
            // integer division. For example, 27000 s gives 450 and 27059 s also gives 450.
            params.put("sleepGoalMins", profile.getSleepGoalSecs() / 60);
        }
        // Locale and timezone are sent on every call, even with a null profile. The timezone is
        // the device default zone's ID, separate from the timeZoneId argument passed to request.
        params.put("locale", AppContext.getLocale().toString());
        params.put("timezone", TimeZone.getDefault().getID());
        // The response is discarded; a failure reaches the caller only through the declared
        // exceptions.
        request("/user/updateProfile", timeZoneId, "TEST_ANDROID_updateUserProfile", params);
    }

    public JsonDict getProfile(String timeZoneId) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        // Sends an empty body and returns the server's dictionary unchanged, with no database
        // write.
        return request("/user/getProfile", timeZoneId, "TEST_ANDROID_getUserProfile", new JsonDict());
    }

    /**
     * Synchronized, so two station syncs on the same client cannot interleave their saves.
     */
    public synchronized void syncStations(String timeZoneId) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        // Requests processors of the four type codes listed and expects them under "deviceList".
        JsonDict resultObject = request("/processor/getByType", timeZoneId, "TEST_ANDROID_cloudIoTDevicesGetByType", new JsonDict()
                .put("types", Arrays.asList(new Integer[]{1, 2, 4, 6})));

        List<JsonDict> devices = resultObject.getDictList("deviceList");
        List<Station> stations = new ArrayList<>();
        for (JsonDict device : devices) {
            // Passing false means a device whose "active" key is missing is stored as inactive.
            Station station = parseStation(device, false);
            if (station != null) {
                stations.add(station);
            }
        }
        // Only dictionaries that parseStation accepted become stations, but addProcessors receives
        // every raw dictionary, including those rejected for lacking both IDs.
        FSPDatabase.getInstance().saveStations(stations);
        FSPDatabase.getInstance().addProcessors(devices);
    }

    /**
     * Fetches the active sleeptracker and makes it the active station in the database. Unlike
     * getActiveSleeptrackerAndSync, it returns nothing and declares ServerException.
     */
    public void updateActiveSleeptracker(String timeZoneId) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException, ServerException {
        JsonDict sleepTracker = request("/processor/getActiveSleeptracker", timeZoneId,
                "TEST_ANDROID_cloudIoTProcessorUpdateActive", new JsonDict());

        // The old active station is demoted before the response is parsed. If the server returns
        // that same station, parseStation loads the saved row again and the second save makes it
        // active per the response, so the last write wins.
        Station oldActiveStation = database.getActiveStation();
        if (oldActiveStation != null) {
            oldActiveStation.setActive(false);
            database.saveStation(oldActiveStation);
        }

        // Passing true makes the returned tracker active when the response has no "active" key.
        Station station = parseStation(sleepTracker, true);
        if (station != null) {
            database.saveStation(station);
        }
        // The raw dictionary is stored as a processor record with the flag set to true, whether or
        // not parseStation produced a station.
        database.addProcessor(sleepTracker, true);
    }

    /**
     * Same demote, parse and save sequence as updateActiveSleeptracker under a different request
     * tag, but it also hands the raw server dictionary back to the caller.
     */
    public JsonDict getActiveSleeptrackerAndSync(String timeZoneId) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        JsonDict sleepTracker = request("/processor/getActiveSleeptracker", timeZoneId,
                "TEST_ANDROID_cloudIoTProcessorGetActive", new JsonDict());
        Station oldActiveStation = database.getActiveStation();
        if (oldActiveStation != null) {
            oldActiveStation.setActive(false);
            database.saveStation(oldActiveStation);
        }

        Station station = parseStation(sleepTracker, true);
        if (station != null) {
            database.saveStation(station);
        }
        database.addProcessor(sleepTracker, true);
        return sleepTracker;
    }

    /**
     * Only sleeptrackerProcessorID goes into the request body; the response is returned without
     * touching the database.
     */
    public JsonDict sayHello(final String timeZoneId, long sleeptrackerId, long sleeptrackerProcessorID) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        return request("/processor/command/hello", timeZoneId,
                "TEST_ANDROID_cloudIoTProcessorSimpleHello", new JsonDict().
                        put("sleeptrackerProcessorID", sleeptrackerProcessorID));
    }

    /**
     * Sends a controller-detection command for one processor and returns the raw response.
     */
    public JsonDict detectControllers(final String timeZoneId, long sleeptrackerProcessorID) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        return request("/processor/command/detectControllers", timeZoneId,
                "TEST_ANDROID_cloudIoTProcessorDetectControllers", new JsonDict().
                        put("sleeptrackerProcessorID", sleeptrackerProcessorID));
    }

    /**
     * The cable flag travels under the key "synchronized", not a key named after the cable.
     */
    public JsonDict setSmartCableSwitch(final String timeZoneId, long sleeptrackerProcessorID, boolean cableIsAttached) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        return request("/processor/command/setSmartCableSwitch", timeZoneId,
                "TEST_ANDROID_cloudIoTProcessorSetSmartCableSwitch", new JsonDict().
                        put("sleeptrackerProcessorID", sleeptrackerProcessorID).
                        put("synchronized", cableIsAttached));
    }

    /**
     * Asks the server to check a power base serial number. No processor ID is sent, and the result
     * is returned unparsed.
     */
    public JsonDict validatePowerBaseSerialNumber(final String timeZoneId,
                                               String powerBaseSerialNumber) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        return request("/processor/validatePowerBaseSerialNumber", timeZoneId,
                "TEST_ANDROID_cloudIoTProcessorValidateSerialNumber", new JsonDict().
                        put("powerBaseSerialNumber", powerBaseSerialNumber));
    }

    /**
     * Changes the data-pause flag on the server only; the locally stored station is not updated,
     * so callers must re-sync to see the change.
     */
    public JsonDict setEnableDataPause(final String timeZoneId, long sleeptrackerProcessorID,
                                       boolean enableDataPause) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        return request("/processor/setEnableDataPause", timeZoneId,
                "TEST_ANDROID_cloudIoTProcessorSetEnableDataPause", new JsonDict().
                        put("sleeptrackerProcessorID", sleeptrackerProcessorID).put("enableDataPause",
                        enableDataPause));
    }

    /**
     * Fetches the same endpoint as updateActiveSleeptracker but leaves the database untouched.
     */
    public JsonDict fetchActiveSleeptracker(String timeZoneId) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        return request("/processor/getActiveSleeptracker", timeZoneId,
                "TEST_ANDROID_cloudIoTProcessorGetActive", new JsonDict());
    }

    /**
     * The active sleeptracker's settings; "enableDataPause" tells whether its data is paused.
     */
    public JsonDict fetchConfig(String timeZoneId) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        // Sends an empty body and returns the response unchanged.
        return request("/processor/getConfig", timeZoneId,
                "TEST_ANDROID_cloudIoTProcessorGetConfig", new JsonDict());
    }

    /**
     * Fetches coaching for the given summary IDs and replaces or adds them locally. The response
     * nests a "coachingMessage" list inside each entry of "coachingMessages", and the nested lists
     * are flattened into one list here.
     */
    public void updateCoaching(String timeZoneId, List<Long> sleepSessionMasterIds) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        JsonDict resultsmap = request("/coaching/bySleepSummaryIDs", timeZoneId, "TEST_ANDROID_updateCoachingFromList", new JsonDict().put("sleepSummaryIDs", sleepSessionMasterIds));
        List<JsonDict> results = resultsmap.getDictList("coachingMessages");
        List<Coaching> coachingList = new ArrayList<>();

        for (JsonDict result : results) {
            // An entry with no sleepSummaryID yields 0.
            long coachingMasterID = result.getLong("sleepSummaryID", Long.valueOf(0));
            List<JsonDict> coachingMessages = result.getDictList("coachingMessage");
            for (JsonDict coachingDict : coachingMessages) {
                Coaching coaching = new Coaching(coachingDict);
                // Every message in one group receives the same value, the group's sleepSummaryID.
                coaching.setDisplayAfterTimeSecs(coachingMasterID);
                coachingList.add(coaching);
            }
        }
        // All coaching messages are saved in one call after the whole response is walked, so a
        // parse failure partway saves none.
        FSPDatabase.getInstance().saveCoachings(coachingList);
    }

    /**
     * Goes through requestRoot rather than request and returns the server's reply as is.
     */
    public JsonDict createUser(final String timeZoneId, String userName, String password) throws
            EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        return requestRoot("/user/createUser", timeZoneId, "TEST_ANDROID_getCreateUser",
                new JsonDict().put("username", userName).put("password", password));
    }

    public JsonDict createUserInNamespace(final String timeZoneId, String userName, String password,
                                          String urlPrefix) throws
            EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        // The URL is plain concatenation. A prefix "abc" becomes "abc/app/user/createUser", and a
        // prefix ending in "/" produces a double slash.
        return requestUrl(urlPrefix + "/app/user/createUser", timeZoneId,
                "TEST_ANDROID_getCreateUserNamespace",
                new JsonDict().put("username", userName).put("password", password));
    }

    public JsonDict postTosConsent(final String timeZoneId, boolean consent, String tosVersion) throws
            EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        // The body carries only the boolean under "TOSConsent".
        return requestRoot("/user/tosConsent", timeZoneId, "TEST_ANDROID_getTosConsent",
                new JsonDict().put("TOSConsent", consent));
    }

    public JsonDict postTosConsentInNamespace(final String timeZoneId, boolean consent, String version,
                                              String urlBase) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        // Builds the full URL from urlBase like createUserInNamespace, and reuses the tag of
        // postTosConsent.
        return requestUrl(urlBase + "/app/user/tosConsent", timeZoneId,
                "TEST_ANDROID_getTosConsent",
                new JsonDict().put("TOSConsent", consent));
    }

    public JsonDict validateActivationCode(final String timeZoneId, String activationCode) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        // Uses requestRoot, like the user-creation calls, and sends only the activation code.
        return requestRoot("/validateActivationCode", timeZoneId,
                "TEST_ANDROID_validateStudyID", new JsonDict().put("activationCode", activationCode));
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the client that created it.
     */
    public class SnoreReliefSettings {
        public boolean tilt;
        public boolean vibration;

        public SnoreReliefSettings(JsonDict jsonDict) {
            // Missing keys read as false, so an empty response means both relief options are off.
            tilt = jsonDict.getBoolean("snoreReliefTilt", false);
            vibration = jsonDict.getBoolean("snoreReliefVibration", false);
        }
    }

    public SnoreReliefSettings getSnoreRelief(String timeZoneId) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        // Parses the reply directly into SnoreReliefSettings, which reads the same two keys that
        // setSnoreRelief writes.
        return new SnoreReliefSettings(request("/settings/getSnoreRelief", timeZoneId,
                "TEST_ANDROID_getSnoreRelief", new JsonDict()));
    }

    public void setSnoreRelief(String timeZoneId, boolean tilt, boolean vibration) throws
            EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        // Both flags are always sent together; there is no way to change one without restating the
        // other.
        request("/settings/setSnoreRelief", timeZoneId, "TEST_ANDROID_setSnoreRelief",
                new JsonDict().put("snoreReliefTilt", tilt).put("snoreReliefVibration", vibration));
    }


    @Deprecated
    public void getSleepSummary(String timeZoneId, String start, String end, int bucketSize,
                                boolean details) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        // Start and end are YYYYMMDD strings; details is passed to requestWithFlag and bucketSize
        // is sent as "bucketPeriod".
        JsonDict summaries = requestWithFlag("/sleep/summarize", timeZoneId,
                "TEST_ANDROID_sleepDataSummaryBucket", details, new JsonDict().put("startDayYYYYMMDD",
                        start).put("endDayYYYYMMDD", end).put("bucketPeriod", bucketSize));
        saveSleepSummary(summaries, start, bucketSize);
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    private void saveSleepSummary(final JsonDict summaries, String start, int bucketSize) {
        JsonDict summaryDict = summaries.getDict("summary");
        if (summaryDict == null) {
        } else {
            int year = -1;
            if (bucketSize == 3) {
                // Only for bucket size 3 is the year derived. Integer division by 10000 drops the
                // MMDD digits of the start string; a non-numeric start throws
                // NumberFormatException. Other sizes keep year at -1.
                year = Integer.parseInt(start) / 10000;
            }
            com.telnonex.smartbed.flan.dao.SleepSummary summary = new com.telnonex.smartbed.flan.dao.SleepSummary(summaryDict);
            summary.setYearOfSummary(year);
            // The type is "YEAR" for every bucket size, not only size 3.
            summary.setSummaryType("YEAR");
            if (summary.getTotalSleepSecsAvg() != 0) { // Don't save an all-zero summary
                FSPDatabase.getInstance().saveSleepSummary(summary);
            }
            // Buckets are saved even when the summary itself was skipped for having a zero
            // average.
            List<JsonDict> bucketList = summaries.getDictList("buckets");
            List<SleepBucket> buckets = new ArrayList<>();
            for (JsonDict bucketDict : bucketList) {
                SleepBucket bucket = new SleepBucket(bucketDict);
                bucket.setBucketType(bucketSize);
                bucket.setYearOfBucket(year);
                buckets.add(bucket);
            }
            FSPDatabase.getInstance().saveSleepBuckets(buckets);
        }
    }

    /**
     * Makes a tracker active on the server, then updates the database. Unlike
     * updateActiveSleeptracker, the old active station is demoted only when it is a different
     * station.
     */
    public void setActiveSleeptracker(final String timeZoneId, long sensorID, long sleeptrackerProcessorID)
            throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        JsonDict sleeper = request("/processor/setActiveSleeptracker", timeZoneId,
                "TEST_ANDROID_cloudIoTProcessorSetActive", new JsonDict()
                        .put("sleeptrackerID", sensorID)
                        .put("sleeptrackerProcessorID", sleeptrackerProcessorID));
        final Station currentStation = database.getActiveStation();
        // ERGOZ stations are compared by station ID against sensorID; all others by processor ID.
        // So a second call for the already active station does not demote and re-save it first.
        if (currentStation != null && currentStation.getType() == Station.StationType.ERGOZ) {
            if (currentStation != null) {
                if (currentStation.getStationId() != sensorID) {
                    currentStation.setActive(false);
                    database.saveStation(currentStation);
                }
            }
        } else {
            if (currentStation != null) {
                if (currentStation.getSleeptrackerProcessorID() != sleeptrackerProcessorID) {
                    currentStation.setActive(false);
                    database.saveStation(currentStation);
                }
            }
        }

        // The reply is parsed with true, so the station comes out active unless the server says
        // otherwise.
        Station station = parseStation(sleeper, true);
        if (station != null) {
            database.saveStation(station);
        }
    }

    /**
     * Merges a processor dictionary into a Station and returns it unsaved. It returns null only
     * when both IDs are negative or missing, and updates the stored row when one exists.
     */
    private Station parseStation(JsonDict sleepTracker, boolean makeOffline) {
        // "deviceID" wins; "sleeptrackerID" is read only as its fallback, and -1 means neither is
        // present.
        long stationID = sleepTracker.getLong("deviceID", sleepTracker.getLong("sleeptrackerID", -1L));
        long sleepTrackerProcessorID = sleepTracker.getLong("sleeptrackerProcessorID", -1L);

        // A dictionary with only {"sleeptrackerProcessorID": 7} passes this check with stationID
        // -1 and goes on to look up station -1.
        if (sleepTrackerProcessorID < 0 && stationID < 0) {
            return null;
        }

        // A new Station is built only when no stored row matches. An existing row keeps its stored
        // processor ID, since the lines below never overwrite it.
        Station station = database.getStationByStationId(stationID);
        if (station == null) {
            station = new Station();
            station.setStationId(stationID);
            station.setDeviceId(stationID); // the DEVICE_ID column the lookup above reads
            station.setSleeptrackerProcessorID(sleepTrackerProcessorID);
        }

        // Non-ERGOZ stations always take the server's name. An ERGOZ station takes it only while
        // its own name is null or empty, so a name set locally survives later syncs.
        if (station.getType() != Station.StationType.ERGOZ || station.getName() == null || station.getName().isEmpty()) {
            String name = sleepTracker.getString("name", station.getName());

            if (name != null && !name.isEmpty()) {
                station.setName(name);
            }
        }
        // The type is set from the response each time, falling back to UNKNOWN's ordinal when
        // absent.
        station.setTypeCode(sleepTracker.getInt("type", Station.StationType.UNKNOWN.ordinal()));
        // The makeOffline argument is the default when "active" is missing: true for
        // single-tracker calls, false for syncStations.
        station.setActive(sleepTracker.getBoolean("active", makeOffline));
        if (station.isActive()) {
            station.setLastActiveTimeGMTSecs(System.currentTimeMillis());
        }
        // Missing MAC, hardware and firmware values are stored as empty strings, overwriting
        // earlier values.
        station.setMacAddress(sleepTracker.getString("macAddress", ""));
        station.setHardwareVersion(sleepTracker.getString("processorVersionHardware", ""));
        station.setFirmwareVersion(sleepTracker.getString("processorVersionFirmware", ""));
        // Prefers "lastDataSlotGMTSecs", then "lastRareSleepSlotGMTSecs", then -1.
        station.setLastDataSlotGMTSecs(sleepTracker.getLong("lastDataSlotGMTSecs", sleepTracker.getLong("lastRareSleepSlotGMTSecs", -1L)));
        // Prefers the scanned serial, then "barcode", then the value already stored.
        station.setBarcode(sleepTracker.getString("scannedSerialNumber", sleepTracker.getString("barcode", station.getBarcode())));
        // Keeps the stored serial when the server sends none. When neither has one, a fixed
        // placeholder text is stored.
        station.setSerialNumber(sleepTracker.getString("processorSerialNumber", station.getSerialNumber() == null? "Covering for null serial" : station.getSerialNumber()));
        // Health falls back to the stored value, or -1 when that is null too.
        station.setHealth(sleepTracker.getInt("health", station.getHealth() == null? -1 : station.getHealth()));

        // Bed size, unlike brand, is not preserved: a missing key resets it to Unspecified.
        station.setBedSizeCode(sleepTracker.getInt("bedSize", Station.BedSize.Unspecified.ordinal()));
        // The stored brand ID is kept as the default so a response without "brandID" does not
        // erase it.
        int manufacturer = station.getBrandID() != null ? station.getBrandID() : Station.Manufacturer.Unknown.ordinal();
        station.setBrandID(sleepTracker.getInt("brandID", manufacturer));
        // These fields default to null, so a response that omits them clears whatever was stored.
        station.setPackageID(sleepTracker.getString("packageID", (String) null));
        station.setModelID(sleepTracker.getString("modelID", (String) null));
        station.setMattressBrandID(sleepTracker.getInt("mattressBrandID", (Integer) null));
        station.setMattressAgeYearPurchased(sleepTracker.getInt("mattressAgeYearPurchased", (Integer) null));
        station.setMattressBrandName(sleepTracker.getString("mattressBrandName", (String) null));
        station.setTimezone(sleepTracker.getString("timeZone", (String) null));
        // A missing RSSI reads as -80, while a missing signal strength below reads as 0.
        station.setRssi(sleepTracker.getInt("lastWiFiRSSI", Integer.valueOf(-80)));
        station.setSignalGood(sleepTracker.getBoolean("wifiSignalGood", false));
        station.setSignalStrength(sleepTracker.getInt("lastWiFiSignal", 0));
        station.setInsertTimeGMTSecs(sleepTracker.getLong("processorCreateTimeGMTSecs", (Long) null));
        station.setIsAdjustableBase(sleepTracker.getBoolean("baseSmartCableSupported", (Boolean) null));
        // Foundation size and mattress configuration fall back to 0 when absent.
        station.setFoundationSize(sleepTracker.getInt("foundationSizeCode", 0));
        station.setMattressConfiguration(sleepTracker.getInt("mattressConfigurationCode", 0));
        station.setUnsynchronized(sleepTracker.getBoolean("baseUnsynchronized", (Boolean) null));
        station.setMotorsReversed(sleepTracker.getBoolean("baseMotorsReversed", (Boolean) null));
        station.setRemoteSerial(sleepTracker.getString("powerBaseSerialNumber", (String) null));

        // The caller decides whether to save; parseStation never writes to the database itself.
        return station;
    }

    /**
     * Fetches the sensor layout for a processor (remoteId) and stores it under the local station
     * (stationID). When no local station matches, the response is read but nothing is stored.
     */
    public synchronized void getSensorMap(final String timeZoneId, long stationID, long remoteId)
            throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        JsonDict response = request("/processor/getSensorMap", timeZoneId,
                "TEST_ANDROID_cloudIoTDevicesGetSensorMap", new JsonDict().put(
                        "sleeptrackerProcessorID", remoteId));
        Station station = database.getStationByStationId(stationID);
        if (station != null) {
            List<JsonDict> sensors = response.getDictList("sensorMap");
            // The array is sized to the list, and c fills it in order, so it never holds null
            // slots.
            Sensor utilizedSensors[] = new Sensor[sensors.size()];
            int c = 0;
            for (JsonDict sensorJson : sensors) {
                Sensor sensor = new Sensor();
                utilizedSensors[c++] = sensor;
                sensor.setSensorId(sensorJson.getLong("sensorID", -1L));
                sensor.setPosition(sensorJson.getInt("unitNumber", -1));
                sensor.setUserId(sensorJson.getLong("userID", -1L));
                sensor.setStatus(sensorJson.getInt("sensorStatus", -1));
                sensor.setDisplayName(sensorJson.getString("userFirstName", (String) null));
                // Sensors are linked by the local station ID, not by the processor ID used in the
                // request.
                sensor.setStation(station.getStationId());
                sensor.setEntireBed(sensorJson.getBoolean("isEntireBed", false));
                // The sensor flagged "self" sets the station's bed position, and the station is
                // saved right away inside the loop.
                if (sensorJson.getBoolean("self", false)) {
                    station.setBedPosition(sensor.getPosition());
                    database.saveStation(station);
                }
            }
            // The whole array is handed to saveSensors in one call after the loop.
            FSPDatabase.getInstance().saveSensors(station, utilizedSensors);
        }
    }

    /**
     * Sends the given sensors as the processor's new map, then stores the same objects locally.
     */
    public synchronized void updateSensorMap(final String timeZoneId, long stationID,
                                             long stationProcessorId, Sensor ...
                                                     activeSensors)
            throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        List<JsonDict> jsonDicts = new ArrayList<>();
        for (Sensor activeSensor : activeSensors) {
            JsonDict jsonDict = new JsonDict()
                    .put("unitNumber", activeSensor.getPosition())
                    .put("userID", activeSensor.getUserId())
                    .put("sensorID", activeSensor.getSensorId())
                    .put("sensorStatus", activeSensor.getStatus())
                    .put("userFirstName", activeSensor.getDisplayName());
            // Only the sensor at position 0 carries "isEntireBed"; other positions omit the key.
            if (activeSensor.getPosition() == 0) {
                jsonDict.put("isEntireBed", activeSensor.isEntireBed());
            }
            jsonDicts.add(jsonDict);
        }
        request("/processor/updateSensorMap",
                timeZoneId,
                "TEST_ANDROID_cloudIoTDevicesUpdateSensorMap", new JsonDict()
                        .put("sleeptrackerProcessorID", stationProcessorId)
                        .put("sensorMap", jsonDicts));
        // The local save happens only after request returns, so an exception leaves the stored
        // sensors unchanged.
        Station currentStation = FSPDatabase.getInstance().getStationByStationId(stationID);
        if (currentStation != null) {
            FSPDatabase.getInstance().saveSensors(currentStation, activeSensors);
        }
    }

    /**
     * Applies the server's list of bedtime reminder changes to the database, one entry at a time.
     */
    public synchronized void getBedtimeReminders(final String timeZoneId) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {

        JsonDict response = request("/settings/getBedtimeReminders", timeZoneId,
                "TEST_ANDROID_cloudIoTSettingsGetBedtimeReminder",
                new JsonDict());
        final List<JsonDict> reminders = response.getDictList("bedtimeReminderList");

        for (JsonDict remindValues : reminders) {
            long id = remindValues.getLong("bedtimeReminderID", -1L);
            // "action" is an index into ChangeType.values(), defaulting to NO_CHANGE. A number
            // outside that range throws ArrayIndexOutOfBoundsException and stops the loop, leaving
            // earlier entries applied.
            ChangeType changeType = ChangeType.values()[remindValues.getInt("action", ChangeType.NO_CHANGE.ordinal())];
            BedtimeReminder reminder = null;
            // An ID of -1 or less is never looked up, so such an entry always builds a fresh
            // reminder.
            if (id > -1L) {
                reminder = FSPDatabase.getInstance().getBedtimeReminder(id);
            }
            if (reminder == null) {
                // A DELETE for a reminder not stored locally has nothing to remove and is skipped.
                if (changeType == ChangeType.DELETE) {
                    continue;
                }
                reminder = new BedtimeReminder();
            }
            // Every field is overwritten from the response. A missing key resets the field to its
            // default, even on a reminder that already existed.
            reminder.setReminderId(remindValues.getLong("bedtimeReminderID", -1L));
            reminder.setLabel(remindValues.getString("bedtimeReminderLabel", ""));
            reminder.setTimeMinPastMidnight(remindValues.getInt("bedtimeReminderTimeMinPastMidnight", 0));
            reminder.setMinutesBefore(remindValues.getInt("bedtimeReminderMinutesBefore", 0));
            reminder.setRepeatDays(remindValues.getInt("repeatDays", 0));
            reminder.setEnabled(remindValues.getBoolean("enabled", false));
            switch (changeType) {
                case NEW:
                case UPDATE:
                case NO_CHANGE:
                    // NEW, UPDATE and NO_CHANGE all save. For example, an entry with ID 5 that
                    // already exists and action UPDATE overwrites reminder 5 in place.
                    FSPDatabase.getInstance().saveBedtimeReminder(reminder);
                    break;
                case DELETE:
                    FSPDatabase.getInstance().deleteBedtimeReminder(reminder);
                    break;
            }
        }
    }

    /**
     * Sends the reminder objects as a list under "bedtimeReminderList" and ignores the reply. The
     * local database is not updated here.
     */
    public synchronized void setBedtimeReminders(final String timeZoneId, BedtimeReminder ... bedtimeReminder)
            throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        request("/settings/setBedtimeReminders", timeZoneId,
                "TEST_ANDROID_cloudIoTSettingsSetBedtimeReminder", new JsonDict()
                        .put("bedtimeReminderList", Arrays.asList(bedtimeReminder)));
    }

    public JsonDict removeSleeptracker(final String timeZoneId, long processorId, Long sensorId) throws
            EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException, ServerException {
        // sensorId is a boxed Long and may be null. The local database is not changed by this
        // call.
        return request("/processor/remove",
                timeZoneId,
                "TEST_ANDROID_cloudIoTDevicesRemove",
                new JsonDict()
                        .put("sleeptrackerProcessorID", processorId).
                        put("sensorID", sensorId));
    }

    /**
     * Only customBrand[0] is used, as "name"; null brand or year values are left out of both the
     * request and the local update.
     */
    public void setMattressDetails(final String timeZoneId, long sensorID, long processorId,
                                   Integer selectedBrandId, Integer selectedYear,
                                   String... customBrand) throws
            EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        JsonDict dict = new JsonDict();
        dict.put("sleeptrackerProcessorID", processorId);

        if (customBrand.length != 0) {
            dict.put("name", customBrand[0]);
        }

        if (selectedBrandId != null) {
            dict.put("mattressBrandID", selectedBrandId);
        }

        if (selectedYear != null) {
            dict.put("mattressAgeYearPurchased", selectedYear);
        }
        request("/processor/update",
                timeZoneId,
                "TEST_ANDROID_cloudIoTProcessorSetMattressDetails", dict);

        // The local station is found by processor ID, and it is saved even when both optional
        // values were null.
        Station station = database.getStationByRemoteId(processorId);
        if (station != null) {
            if (selectedYear != null) {
                station.setMattressAgeYearPurchased(selectedYear);
            }
            if (selectedBrandId != null) {
                station.setMattressBrandID(selectedBrandId);
            }
            database.saveStation(station);
        }
    }

    /**
     * Keeps only the first alarm of the server's schedule: it is saved locally for the current
     * user, and any further entries are sent back to the server as deletions.
     */
    public void getAlarmSchedule(final String timeZoneId) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {

        JsonDict response = request("/settings/getAlarmSchedule",
                timeZoneId,
                "TEST_ANDROID_cloudIoTSettingsGetAlarmSchedule",
                new JsonDict());
        final List<JsonDict> schedule = response.getDictList("alarmScheduleList");
        List<Alarm> alarmList = new ArrayList<>();
        Alarm[] alarmsToBeDeleted = null;
        // getUserAccount() is dereferenced directly, so a user account must exist before this
        // runs.
        long userId = FSPDatabase.getInstance().getUserAccount().getUserId();
        int size = schedule.size();
        if (size > 0) {
            Alarm alarmMaster = new Alarm(schedule.get(0));
            // With a one-entry schedule the array has length 0, and the inner branch below does
            // not run.
            alarmsToBeDeleted = new Alarm[size - 1];
            alarmMaster.setUser(userId);
            alarmList.add(alarmMaster);
            FSPDatabase.getInstance().saveAlarms(alarmList);
            if (size > 1) {
                for (int ii = 1; ii < size; ii++) {
                    alarmsToBeDeleted[ii - 1] = new Alarm(schedule.get(ii));
                }
                // The extra alarms are deleted only on the server; they are never written locally.
                deleteAlarms(timeZoneId, alarmsToBeDeleted);
            }
        }
    }

    /**
     * resetAlarms runs before the list is read, so whatever it changes on the account is included
     * in what is sent.
     */
    public void setAlarmSchedule(final String timeZoneId) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        FSPDatabase.getInstance().getUserAccount().resetAlarms();
        request("/settings/setAlarmSchedule",
                timeZoneId,
                "TEST_ANDROID_cloudIoTSettingsSetAlarmSchedule",
                new JsonDict()
                        .put("alarmScheduleList", FSPDatabase.getInstance().getUserAccount().getAlarmScheduleList()));
    }

    /**
     * Sends each alarm marked DELETE to the same endpoint that setAlarmSchedule uses.
     */
    public void deleteAlarms(final String timeZoneId, Alarm ... alarm) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        List<JsonDict> removals = new ArrayList<>();
        for (int ii = 0; ii < alarm.length; ii++) {
            // The loop stops at the first null, not just skipping it. [a, null, b] sends only a,
            // and an empty call sends an empty list.
            if (alarm[ii] == null) {
                break;
            }
            removals.add(alarm[ii].toJson(ChangeType.DELETE));
        }
        request("/settings/setAlarmSchedule",
                timeZoneId,
                "TEST_ANDROID_cloudIoTSettingsDeleteAlarmFromSchedule",
                new JsonDict().put("alarmScheduleList", removals));
    }

    /**
     * Posts events to the analytics URL on every call, with no caching, unlike uploadSession.
     */
    public Result uploadData(final JsonDict payload, final List<JsonDict> events,
                             final String guid) throws
            EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        return sessionClient.post(serverConfig.getAnalyticsUrl(), new SessionHttpClient.RequestBody() {
            @Override
            public Map<String, List<String>> getHeaders() {
                return null;
            }

            @Override public void write(final JsonWriter writer) throws IOException {
                // The session token is fetched when the body is written, not when uploadData is
                // called.
                SyncRequestBuilder.writeEventsRequest(writer, payload, events, guid, getSessionToken());
            }
        }, requestConfig);
    }

    /**
     * Immutable view of one challenge entry. Missing strings become "", and a missing timestamp
     * becomes 0.
     */
    public static class ChallengeInfo {
        public final String challengeTitle;
        public final String challengeID;
        public final String challengeDurationDays;
        public final String challengeMessageType;
        public final String challengeStatus;
        public final long challengeStatusTimestampSecs;
        public final String messageType;
        public final String coachingMessageTemplateId;
        public final String title;
        public final String body;
        public final String url;
        public final String category;
        public final String metadata;

        /**
         * Package-private, so only code in this package can build instances; getCoachingChallenges
         * creates them from the server list.
         */
        ChallengeInfo(JsonDict dict) {
            challengeTitle = dict.getString("challengeTitle", "");
            challengeID = dict.getString("challengeID", "");
            challengeDurationDays = dict.getString("challengeDurationDays", "");
            challengeMessageType = dict.getString("challengeMessageType", "");
            challengeStatus = dict.getString("challengeStatus", "");
            challengeStatusTimestampSecs = dict.getLong("challengeStatusTimestampSecs", 0L);
            messageType = dict.getString("messageType", "");
            coachingMessageTemplateId = dict.getString("coachingMessageTemplateId", "");
            title = dict.getString("title", "");
            body = dict.getString("body", "");
            url = dict.getString("url", "");
            category = dict.getString("category", "");
            metadata = dict.getString("metatdata", "");
        }
    }

    /**
     * @return the list of user challenges from the cloud.
     */
    public List<ChallengeInfo> getCoachingChallenges(String timeZoneId) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        JsonDict resultDictionary = request("/user/coaching/challengeList", timeZoneId,
                "TEST_ANDROID_cloudIoTcoachingChallengeList", new JsonDict());
        // Builds one ChallengeInfo per entry, in the order the server lists them.
        List<JsonDict> jsonList = resultDictionary.getDictList("challengeList");
        List<ChallengeInfo> challengeInfos = new ArrayList<>();
        for (JsonDict challengeDict : jsonList) {
            challengeInfos.add(new ChallengeInfo(challengeDict));
        }
        return challengeInfos;
    }

    /**
     * Sends a challengeID to the coaching service so it can start a challenge.
     *
     * @param challengeID ID string of a challenge returned from a call to getCoachingChallenges()
     */
    public void startChallenge(final String timeZoneId, String challengeID, long remoteID) throws EOFException,
            UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        // The remoteID argument is sent under the key "deviceID".
        request("/user/coaching/challengeStart", timeZoneId,
                "TEST_ANDROID_cloudIoTcoachingChallengeStart",
                new JsonDict().put("challengeID", challengeID).put("deviceID", remoteID));
    }

    /**
     * Controls an adjustable bed.
     *
     * @param command one of ControlCommand
     * @param massageIntensity intensity conditional on command
     * @param isPhysical request fields for state
     * @return the server's response
     */
    public JsonDict adjustableBaseControls(final String timeZoneId, int command, int massageIntensity, boolean isPhysical) throws
            EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        // command is a raw int. Callers pass ControlCommand.getCode(), since the enum's ordinal
        // differs from its code. massageAdjustment is sent with every command, including those
        // that ignore it.
        return request("/processor/adjustableBaseControls", timeZoneId,
                "TEST_ANDROID_adjustableBaseControls",
                new JsonDict()
                .put("bedControlCommand", command)
                .put("massageAdjustment", massageIntensity)
                .put("requestStatus", isPhysical));
    }

    public JsonDict getLatestEnvironmentData(final String timeZoneId, final Long remoteId) throws
            EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        // remoteId is a boxed Long, so a null value can be placed in the body.
        return request("/processor/latestEnvironmentSensorData", timeZoneId,
                "TEST_ANDROID_environmentalData", new JsonDict().put("sleeptrackerProcessorID", remoteId));
    }

    public JsonDict getEnvironmentSensorData(final String timeZoneId, final Long remoteId,
                                             final Long start, final Long end, final Long bucketSizeSecs) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException,
            SSLException {
        // Goes through requestBuckets. The start and end bounds are UTC seconds, and the bucket
        // width is in seconds.
        return requestBuckets("/processor/environmentSensorData", timeZoneId,
                "TEST_ANDROID_environmentalDataBuckets", new JsonDict()
                        .put("sleeptrackerProcessorID", remoteId)
                        .put("startTimeUTCSecs", start)
                        .put("endTimeUTCSecs", end)
                        .put("bucketSizeSecs", bucketSizeSecs));
    }


    /**
     * The enumeration of possible control commands for the adjustable bed controller, whose
     * codes are passed as the 'command' parameter of adjustableBaseControls().
     */
    public enum ControlCommand {

        /// Position the bed to ZERO-G.
        ZERO_G(0),
        /// Stop all bed motion.
        STOP_ALL(1),
        /// Flatten the bed.
        FLAT(2),
        /// Move the bed to the TV Position.
        TV_POSITION(3),
        /// Move the bed to the Anti-Snore Position.
        ANTI_SNORE(4),
        /// Move the bed to a user's favorite position.
        USER_FAVORITE(6),
        /// Move the bed to a user's 2nd favorite position.
        USER_FAVORITE_2(9),
        /// Send the bed into the first wind down preset position.
        START_WIND_DOWN_1(21),
        /// Send the bed into the second wind down preset position.
        START_WIND_DOWN_2(22),
        /// Turn off all massage capabilities.
        STOP_MASSAGERS(30),

        /// Turn off massage and stop bed recline.
        STOP_EVERYTHING(31),

        /// Raise the bed's head.
        HEAD_UP(100),
        /// Increase the bed's head by a fixed increment.
        HEAD_UP_INCREMENT(110),
        /// Lower the bed's head
        HEAD_DOWN(101),
        /// Decrease the bed's head by a fixed increment.
        HEAD_DOWN_INCREMENT(111),
        /// Stop the bed's head motion.
        HEAD_STOP(107),

        /// Raise the bed's foot
        FOOT_UP(102),
        /// Increase the bed's foot by a fixed increment.
        FOOT_UP_INCREMENT(112),
        /// Lower the bed's foot.
        FOOT_DOWN(103),
        /// Decrease the bed's foot by a fixed increment
        FOOT_DOWN_INCREMENT(113),
        /// Stop the bed's foot's motion
        FOOT_STOP(108),

        /// Raise the bed's lumbar.
        LUMBAR_UP(104),
        /// Increase the bed's lumbar a fixed increment.
        LUMBAR_UP_INCREMENT(114),
        /// Lower the bed's lumbar.
        LUMBAR_DOWN(105),
        /// Decrease the bed's lumbar by a fixed increment.
        LUMBAR_DOWN_INCREMENT(115),
        /// Stop the bed's lumbar motion
        LUMBAR_STOP(106),

        /// Raise the head tilt
        HEAD_TILT_UP(120),
        /// Increase the head tilt by a fixed increment
        HEAD_TILT_UP_INCREMENT(123),
        /// Lower the head tilt
        HEAD_TILT_DOWN(121),
        /// Decrease the head tilt by a fixed increment
        HEAD_TILT_DOWN_INCREMENT(124),
        /// Stop the head tilt's motion
        HEAD_TILT_STOP(122),

        /// Turn the bed's massage on.
        MASSAGE_ON(200),
        /// Turn the bed's massage off
        MASSAGE_OFF(201),
        /// Turn the bed's massage on to just the head massager.
        MASSAGE_HEAD(210),
        /// Turn the bed's massage on to just the foot massager.
        MASSAGE_FOOT(211),
        /// Run the massager at 28Hz.
        HZ_MASSAGE_28(212),
        /// Run the massager at 40Hz.
        HZ_MASSAGE_40(213),

        /// Turn the bed's massage on and off.
        TOGGLE_MASSAGE(225),

        /// 'Step' the current pattern to the next step.
        MASSAGE_PATTERN_STEP(226),

        /// Toggle the bed's safety lights.
        TOGGLE_SAFETY_LIGHTS(230),
        /// Toggle the bed's timer.
        TOGGLE_TIMER(231),

        /// Start speaker volume sync.
        START_SPEAKER_SYNC(240),
        /// Stop speaker volume sync.
        STOP_SPEAKER_SYNC(241),
        /// Toggle speaker volume sync.
        TOGGLE_SPEAKER_SYNC(242),

        /// Program the preset positions.
        PROGRAM_TV_POSITION(300),
        /**
         * The programming codes are declared out of numeric order (304 before 302 and 303), and
         * 301 is unused. The wire value always comes from code.
         */
        PROGRAM_FAVORITE(304),
        PROGRAM_ANTI_SNORE(302),
        PROGRAM_ZERO_G(303),
        PROGRAM_FAVORITE_2(305),

        /// Request the latest bed status without commanding any movement.
        REQUEST_STATUS(500),

        /**
         * The two highest codes sit well apart from the bed-control ranges above.
         */
        DEBUG_SNORE_1(10001),
        DEBUG_SNORE_2(10002);

        /**
         * The value sent to the server. It does not follow declaration order, so ordinal() must
         * never stand in for it.
         */
        final int code;

        private ControlCommand(int code) {
            this.code = code;
        }

        /**
         * Supplies the integer that adjustableBaseControls takes as its command argument.
         */
        public int getCode() {
            return code;
        }
    }
}
