package com.telnonex.actrack;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.telnonex.payload.session.SessionHttpClient;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;
import com.telnonex.reminder.ChangeType;
import com.telnonex.reminder.HttpException;
import com.telnonex.reminder.ServerException;
import com.telnonex.support.JsonDict;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Base of the cloud client. Posts JsonDict bodies (and the v2 bodies of ActrackRequestWriter)
 * through a SessionHttpClient to the addresses of the ServerConfig. A reply with HTTP status other
 * than 200 becomes HttpException, a non-zero statusCode ServerException; the Result calls report
 * both in the Result instead.
 */
public abstract class ActrackClientBase {

    /**
     * The reply of the first uploadSession of this client; cleared when the push token changes.
     */
    protected Result cachedResult;
    protected final SessionHttpClient sessionClient = new SessionHttpClient();
    protected final ServerConfig serverConfig;
    /**
     * Reads a reply into a Result; onError keeps the HTTP status for the next read.
     */
    protected final SessionHttpClient.ResponseHandler<Result> requestConfig = new ResultHandler();
    /**
     * The install id of this device, sent as its uuid and serial number.
     */
    protected String accessToken;
    protected int apiVersion = 4;
    /**
     * The push token of this device; "" sends none.
     */
    protected String clientId = "";
    protected String displayName;
    protected String firstName;
    protected String lastName;
    protected long userId;
    protected final String host;
    protected final String tag;
    protected final String namespace;

    protected ActrackClientBase(String host, int port, String server, String key, String secret, String agent,
                                long instanceId, OAuthTokenRefresher refresher, String tag) {
        this(host, port, server, key, secret, agent, instanceId, refresher, tag, null, null);
    }

    protected ActrackClientBase(String host, int port, String server, String key, String secret, String agent,
                                long instanceId, OAuthTokenRefresher refresher, String tag, String displayName,
                                String timeZone) {
        this.host = host;
        this.accessToken = server;
        this.firstName = secret;
        this.lastName = agent;
        this.userId = instanceId;
        this.serverConfig = (ServerConfig) refresher;
        this.tag = tag;
        this.displayName = displayName;
        this.namespace = timeZone;
    }

    public String getSessionToken() throws EOFException, UnsupportedEncodingException, MalformedURLException,
            SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        return SessionManager.getInstance(SessionManagerType.ACTRACK).getToken();
    }

    // ---------------------------------------------------------------- addresses

    private String authBase() {
        return serverConfig.getAuthBaseUrl().toExternalForm();
    }

    /**
     * The auth base, or {root}/namespace/{ns}/app when the client has a namespace.
     */
    private String apiBase() {
        String base = authBase();
        if (namespace == null || namespace.isEmpty())
            return base;
        String root = base.endsWith("/app") ? base.substring(0, base.length() - 4) : base;
        return root + "/namespace/" + namespace + "/app";
    }

    // ---------------------------------------------------------------- request helpers

    protected JsonDict request(String path, String clientVersion, String idTag, JsonDict body)
            throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        return requestUrl(apiBase() + path, clientVersion, idTag, body);
    }

    protected JsonDict requestRoot(String path, String clientVersion, String idTag, JsonDict body)
            throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        return requestUrl(authBase() + path, clientVersion, idTag, body);
    }

    protected JsonDict requestWithFlag(String path, String clientVersion, String idTag, boolean details,
                                       JsonDict body) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        return requestUrl(apiBase() + path + "?details=" + details, clientVersion, idTag, body);
    }

    protected JsonDict requestBuckets(String path, String clientVersion, String idTag, JsonDict body)
            throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        return request(path, clientVersion, idTag, body);
    }

    /**
     * Posts body plus clientVersion and id to an absolute URL and returns the reply.
     */
    protected JsonDict requestUrl(String url, String clientVersion, String idTag, final JsonDict body)
            throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        body.put("clientVersion", clientVersion).put("id", idTag);
        return sessionClient.post(new URL(url), new SessionHttpClient.RequestBody() {
            @Override
            public void write(JsonWriter writer) throws IOException {
                body.writeJson(writer);
            }

            @Override
            public Map<String, List<String>> getHeaders() {
                return null;
            }
        }, new DictHandler());
    }

    /**
     * Reads a reply dict; HTTP status other than 200 throws HttpException, a non-zero statusCode
     * ServerException (both reach the caller undeclared, through SessionHttpClient).
     */
    private static class DictHandler implements SessionHttpClient.ResponseHandler<JsonDict> {
        private int httpCode = HttpURLConnection.HTTP_OK;

        @Override
        public void onError(int statusCode) {
            httpCode = statusCode;
        }

        @Override
        public JsonDict read(JsonReader reader) throws IOException {
            if (httpCode != HttpURLConnection.HTTP_OK)
                throw new HttpException(httpCode);
            JsonDict reply = JsonDict.readDict(reader);
            int statusCode = reply.getInt("statusCode", 0);
            if (statusCode != 0)
                throw new ServerException(statusCode, reply.getString("statusMessage", ""));
            return reply;
        }
    }

    private interface BodyWriter {
        void write(JsonWriter j) throws IOException;
    }

    /**
     * Posts a v2 body to {api}/v2/{endpoint} and returns the reply as a Result.
     */
    private Result postV2(String endpoint, final BodyWriter body) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return postV2(endpoint, body, new ResultHandler());
    }

    private <T> T postV2(String endpoint, final BodyWriter body, SessionHttpClient.ResponseHandler<T> handler)
            throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        return sessionClient.post(new URL(apiBase() + "/v2/" + endpoint), new SessionHttpClient.RequestBody() {
            @Override
            public void write(JsonWriter writer) throws IOException {
                body.write(writer);
            }

            @Override
            public Map<String, List<String>> getHeaders() {
                return null;
            }
        }, handler);
    }

    private static class ResultHandler implements SessionHttpClient.ResponseHandler<Result> {
        private int httpCode = HttpURLConnection.HTTP_OK;

        @Override
        public void onError(int statusCode) {
            httpCode = statusCode;
        }

        @Override
        public Result read(JsonReader reader) throws IOException {
            JsonDict reply;
            try {
                reply = JsonDict.readDict(reader);
            } catch (IOException | IllegalStateException e) {
                reply = new JsonDict().put("statusCode", -1).put("statusMessage", String.valueOf(e));
            }
            Result result = new Result(reply);
            result.httpResponseCode = httpCode;
            httpCode = HttpURLConnection.HTTP_OK;
            return result;
        }
    }

    // ---------------------------------------------------------------- client-side state

    public void setPushToken(String token) {
        clientId = token;
        cachedResult = null;
    }

    /**
     * The web account page, from the AccountURL setting; null when there is none.
     */
    public URL getAccountUrl() {
        String url = serverConfig.findString("AccountURL");
        try {
            return url == null ? null : new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- account

    /**
     * Deletes the signed-in account and all its data.
     */
    public JsonDict logout(String clientVersion) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        return request("/user/deleteAccount", clientVersion, "TEST_ANDROID_deleteAccount", new JsonDict());
    }

    /**
     * Asks the server to send a password-reset e-mail to email.
     */
    public static JsonDict createFromToken(String email, ActrackClientBase client) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return client.requestRoot("/user/sendResetPasswordEmail", ActrackRequestWriter.clientVersion,
                "TEST_ANDROID_sendResetPasswordEmail", new JsonDict().put("email", email));
    }

    /**
     * Sets a new password for the signed-in user (the server knows the user from the session).
     */
    public Result getDeviceInfo(final String newPassword) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        return postV2("user/changePassword", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeAccountCredentials(j, null, newPassword, false);
            }
        });
    }

    /**
     * Changes the sign-in name from oldUserName to userName.
     */
    public Result login(final String oldUserName, final String userName, final boolean changeToNamed)
            throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        return postV2("user/changeUserName", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeUserNameChange(j, oldUserName, userName, changeToNamed);
            }
        });
    }

    /**
     * Acknowledges a server notification.
     */
    public JsonDict sendTriggerAck(String clientVersion, String ackToken) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return request("/notification/ack", clientVersion, "TEST_ANDROID_notificationAck",
                new JsonDict().put("ackToken", ackToken));
    }

    // ---------------------------------------------------------------- processors

    public void renameStation(String clientVersion, Long processorId, String name, Integer bedSize)
            throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        request("/processor/update", clientVersion, "TEST_ANDROID_renameProcessor", new JsonDict()
                .put("sleeptrackerProcessorID", processorId).put("name", name).put("bedSize", bedSize));
    }

    public void updateStation(String clientVersion, long sleeptrackerId, long processorId, String name,
                              String scannedSerialNumber, String processorSerialNumber, String macAddress, String firmwareVersion,
                              String specialNotificationUrl, String hardwareVersion, double altitude,
                              double latitude, double longitude, String timeZone, boolean baseSmartCableSupported, boolean baseUnsynchronized,
                              boolean baseMotorsReversed, int foundationSizeCode, int mattressConfigurationCode, String powerBaseSerialNumber) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        request("/processor/update", clientVersion, "TEST_ANDROID_updateProcessor", new JsonDict()
                .put("sleeptrackerID", sleeptrackerId).put("sleeptrackerProcessorID", processorId)
                .put("name", name).put("scannedSerialNumber", scannedSerialNumber).put("processorSerialNumber", processorSerialNumber)
                .put("macAddress", macAddress).put("processorVersionFirmware", firmwareVersion)
                .put("specialNotificationUrl", specialNotificationUrl)
                .put("processorVersionHardware", hardwareVersion).put("altitude", altitude)
                .put("latitude", latitude).put("longitude", longitude).put("timeZone", timeZone)
                .put("baseSmartCableSupported", baseSmartCableSupported).put("baseUnsynchronized", baseUnsynchronized).put("baseMotorsReversed", baseMotorsReversed)
                .put("foundationSizeCode", foundationSizeCode).put("mattressConfigurationCode", mattressConfigurationCode).put("powerBaseSerialNumber", powerBaseSerialNumber));
    }

    public JsonDict registerSleeptracker(String clientVersion, String oauth2Token, int type, String name,
                                         String barcode, String label, String pairingCode, double latitude,
                                         double longitude, double altitude, String timeZone, int brandID,
                                         String secondaryId, String productCode, boolean adjustableBase,
                                         boolean baseUnsynchronized, boolean baseMotorsReversed,
                                         String remoteSerialNumber) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return request("/processor/register", clientVersion, "TEST_ANDROID_registerProcessor", new JsonDict()
                .put("oauth2Token", oauth2Token).put("type", type).put("name", name).put("barcode", barcode)
                .put("label", label).put("pairingCode", pairingCode).put("latitude", latitude)
                .put("longitude", longitude).put("altitude", altitude).put("timeZone", timeZone)
                .put("brandID", brandID).put("secondaryId", secondaryId).put("productCode", productCode)
                .put("adjustableBase", adjustableBase).put("baseUnsynchronized", baseUnsynchronized)
                .put("baseMotorsReversed", baseMotorsReversed).put("remoteSerialNumber", remoteSerialNumber));
    }

    public JsonDict requestToken(String clientVersion, String instance) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return request("/processor/requestToken", clientVersion, "TEST_ANDROID_requestProcessorToken",
                new JsonDict().put("instance", instance));
    }

    public JsonDict fetchStationInfo(String clientVersion, long processorId) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return request("/processor/requestToken", clientVersion, "TEST_ANDROID_requestProcessorToken",
                new JsonDict().put("sleeptrackerProcessorID", processorId));
    }

    public JsonDict fetchStationStatus(String clientVersion, long processorId) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return request("/processor/getStatus", clientVersion, "TEST_ANDROID_processorStatus",
                new JsonDict().put("sleeptrackerProcessorID", processorId));
    }

    public JsonDict getStationDetails(String clientVersion, Long processorId) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return request("/processor/firmwareStatus", clientVersion, "TEST_ANDROID_processorFirmwareStatus",
                new JsonDict().put("sleeptrackerProcessorID", processorId));
    }

    /**
     * Creates an invitation to share the processor; the reply carries invitationToken.
     */
    public JsonDict fetchStation(String clientVersion, long processorId) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return request("/processor/createInvite", clientVersion, "TEST_ANDROID_createInvite",
                new JsonDict().put("sleeptrackerProcessorID", processorId));
    }

    public JsonDict requestSleeptrackerToken(String clientVersion, String code) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return request("/user/lookupInvite", clientVersion, "TEST_ANDROID_lookupInvite",
                new JsonDict().put("code", code));
    }

    public void assignUser(String clientVersion, String inviteToken) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        request("/user/redeemToken", clientVersion, "TEST_ANDROID_redeemToken",
                new JsonDict().put("inviteToken", inviteToken));
    }

    // ---------------------------------------------------------------- sleep routines

    public IoTRoutine[] fetchRoutines(String clientVersion) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        JsonDict reply = request("/settings/getSleepRoutines", clientVersion, "TEST_ANDROID_getSleepRoutines",
                new JsonDict());
        List<JsonDict> list = reply.getDictList("sleepRoutineList");
        if (list == null)
            return new IoTRoutine[0];
        IoTRoutine[] routines = new IoTRoutine[list.size()];
        for (int i = 0; i < routines.length; i++)
            routines[i] = new IoTRoutine(list.get(i));
        return routines;
    }

    public void setIoTRoutines(String clientVersion, IoTRoutine[] routines) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        List<JsonDict> list = new ArrayList<>();
        for (IoTRoutine routine : routines)
            list.add(routine.toDict());
        request("/settings/setSleepRoutines", clientVersion, "TEST_ANDROID_setSleepRoutines",
                new JsonDict().put("sleepRoutineList", list));
    }

    // ---------------------------------------------------------------- survey, debrief, opt-ins

    public Survey reset() throws EOFException, UnsupportedEncodingException, MalformedURLException,
            SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        return new Survey(postV2("query", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeSurveyQuestionFetch(j);
            }
        }, new DictHandler()));
    }

    public Result submitSurvey(final List<JsonDict> responses) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        return postV2("query", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeSurveyResponsesUpdate(j, responses);
            }
        });
    }

    public Debrief getDebrief(final int... sleepRecordingIds) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        return new Debrief(postV2("query", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeDebriefQuestionFetch(j, sleepRecordingIds);
            }
        }, new DictHandler()));
    }

    public Result uploadDebrief(final Debrief debrief, final long deviceId) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return postV2("query", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeDebriefResponseUpdateAlt(j, debrief, deviceId);
            }
        });
    }

    public UserOptIns getUserOptIns() throws EOFException, UnsupportedEncodingException, MalformedURLException,
            SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        return new UserOptIns(postV2("query", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeOptInFetch(j);
            }
        }, new DictHandler()));
    }

    public Result setUserOptIns(final UserOptIns optIns) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        return postV2("query", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeOptInUpdate(j, optIns.primary, optIns.thirdParty, optIns.sendPremium,
                        optIns.bedtimeReminder, optIns.coachingMessage, optIns.autosleepEnabled);
            }
        });
    }

    public Result sendSleepGoal(final String id, final int sleepGoalMins) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return postV2("query", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeSleepGoalUpdate(j, id, sleepGoalMins);
            }
        });
    }

    /**
     * Asks the server to e-mail the sleep report.
     */
    public Result getAccount() throws EOFException, UnsupportedEncodingException, MalformedURLException,
            SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        return postV2("query", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeEmailGenerate(j);
            }
        });
    }

    // ---------------------------------------------------------------- recordings and sleep data

    private Result postEvent(final long timeGmtSecs, final long endTimeGmtSecs, final int gmtOffset,
                             final String eventType, final String eventDetail, final long deviceId,
                             final long alarmTimeGmtSecs, final long alarmWindowSecs, final long sleepRecordingId)
            throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        return postV2("event", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeEvent(j, timeGmtSecs, endTimeGmtSecs, gmtOffset, eventType, eventDetail,
                        deviceId, 0L, alarmTimeGmtSecs, alarmWindowSecs, sleepRecordingId);
            }
        });
    }

    public Result sendEvent(long timeGmtSecs, long endTimeGmtSecs, int gmtOffset, String eventType,
                            String eventDetail, long deviceId) throws EOFException, UnsupportedEncodingException,
            MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        return postEvent(timeGmtSecs, endTimeGmtSecs, gmtOffset, eventType, eventDetail, deviceId, 0L, 0L, 0L);
    }

    /**
     * Starts a recording at startSecs; the reply carries its sleepRecordingId.
     */
    public Result setAlarmTime(long startSecs, int gmtOffset, long deviceId) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return postEvent(startSecs, 0L, gmtOffset, "start_recording", null, deviceId, 0L, 0L, 0L);
    }

    /**
     * Starts a recording at startSecs with a smart alarm at alarmSecs and its window.
     */
    public Result setAlarmTimeRange(long startSecs, int gmtOffset, long alarmSecs, long windowSecs, long deviceId)
            throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        return postEvent(startSecs, 0L, gmtOffset, "start_recording", null, deviceId, alarmSecs, windowSecs, 0L);
    }

    /**
     * Stops the recording recordingId at stopSecs.
     */
    public Result stopRecording(long stopSecs, int gmtOffset, long deviceId, long recordingId) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return postEvent(stopSecs, 0L, gmtOffset, "stop_recording", null, deviceId, 0L, 0L, recordingId);
    }

    /**
     * Moves the recording recordingId to the edited start and stop times.
     */
    public Result getSleepData(final long recordingId, final long startSecs, final long endSecs)
            throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        return postV2("query", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeSleepRecordingUpdate(j, -1L, recordingId, startSecs, endSecs);
            }
        });
    }

    public Result deleteSleep(final long recordingId, final long deviceId) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return postV2("query", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeSleepRecordingDelete(j, -1L, recordingId, deviceId);
            }
        });
    }

    public Result updateSleepDevice(final long deviceId, final long failureId) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        return postV2("query", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeSleepFailureUpdate(j, deviceId, deviceId, failureId);
            }
        });
    }

    public Result downloadSleepSummaries(final long startSecs, final long endSecs, final long modAfterSecs,
                                         final int pageSize, final String pageToken, final boolean newestToOldest)
            throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        return postV2("query", new BodyWriter() {
            @Override
            public void write(JsonWriter j) throws IOException {
                ActrackRequestWriter.writeSleepsFetch(j, startSecs, endSecs, modAfterSecs, pageSize, pageToken,
                        newestToOldest);
            }
        });
    }

    public ReanalyzeSleepResult reanalyzeSleep(String clientVersion, long sleepSummaryId) throws EOFException,
            UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
            UnknownHostException, SSLException {
        JsonDict reply = request("/sleep/reanalyze", clientVersion, "TEST_ANDROID_reanalyzeSleep",
                new JsonDict().put("sleepSummaryID", sleepSummaryId));
        ReanalyzeSleepResult result = new ReanalyzeSleepResult();
        result.status = ReanalyzeSleepStatus.valueOf(reply.getString("status", "Failure"));
        return result;
    }

    public void sendRecordingHeartbeat(String clientVersion, long deviceId, long recordingId, String message)
            throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        request("/recording/heartbeat", clientVersion, "TEST_ANDROID_recordingHeartbeat", new JsonDict()
                .put("deviceId", deviceId).put("sleepRecordingId", recordingId).put("message", message));
    }

    public void sendRecordingStatus(String clientVersion, long deviceId, long recordingId, int snoozeMins)
            throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException {
        request("/recording/status", clientVersion, "TEST_ANDROID_recordingStatus", new JsonDict()
                .put("deviceId", deviceId).put("sleepRecordingId", recordingId).put("snoozeMins", snoozeMins));
    }

    // ---------------------------------------------------------------- reply types

    /**
     * Copies the dict entries named like the public scalar fields of target (int, long, double,
     * boolean, their boxes and String) into those fields.
     */
    static void fill(Object target, JsonDict dict) {
        for (Field field : target.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !dict.containsKey(field.getName()))
                continue;
            String key = field.getName();
            Class<?> type = field.getType();
            try {
                if (type == int.class || type == Integer.class)
                    field.set(target, dict.getInt(key, null));
                else if (type == long.class || type == Long.class)
                    field.set(target, dict.getLong(key, null));
                else if (type == double.class || type == Double.class)
                    field.set(target, dict.getDouble(key, 0));
                else if (type == boolean.class || type == Boolean.class)
                    field.set(target, dict.getBoolean(key, null));
                else if (type == String.class)
                    field.set(target, dict.getString(key, null));
            } catch (IllegalAccessException | IllegalArgumentException | NullPointerException ignored) {
                // a null or mistyped value leaves the field as it was
            }
        }
    }

    public interface OAuthTokenRefresher {
    }

    public static class Result {
        public int httpResponseCode = HttpURLConnection.HTTP_OK;
        public int statusCode;
        public String description;
        public String internalCode = "";
        public JsonDict json;
        public Device[] device;
        public ClientUser user;
        public SyncSummary summary;
        public String paginationToken;
        public long currentServerTime;
        public long parseTime;
        public long sleepRecordingId;

        public Result(JsonDict json) {
            this.json = json;
            parseTime = System.currentTimeMillis();
            statusCode = json.getInt("statusCode", 0);
            description = json.getString("statusMessage", "");
            internalCode = json.getString("internalCode", "");
            paginationToken = json.getString("paginationToken", null);
            currentServerTime = json.getLong("currentServerTimeMs", 0L);
            sleepRecordingId = json.getLong("sleepRecordingId", 0L);
            List<JsonDict> devices = json.getDictList("clientDevices");
            if (devices != null) {
                device = new Device[devices.size()];
                for (int i = 0; i < device.length; i++) {
                    device[i] = new Device(null, null, null, null);
                    fill(device[i], devices.get(i));
                }
            }
            if (json.getDict("clientUser") != null) {
                user = new ClientUser();
                fill(user, json.getDict("clientUser"));
            }
            if (json.getDict("summary") != null)
                summary = new SyncSummary(json.getDict("summary"));
        }

        public boolean isSuccess() {
            return httpResponseCode == HttpURLConnection.HTTP_OK && statusCode == 0;
        }

        public boolean isAuthFailed() {
            return httpResponseCode == 401 || httpResponseCode == 419;
        }

        /**
         * The server asks the user to set a new password before going on.
         */
        public boolean isAuthUpdatePassword() {
            return json.getBoolean("passwordUpdateRequired", false);
        }

        /**
         * The account to be created exists already.
         */
        public boolean userExists() {
            return statusCode == 1001;
        }
    }

    public static class ClientUser {
        public String userIdToken;
    }

    private static <T> List<JsonDict> listOf(JsonDict dict, String key) {
        List<JsonDict> list = dict == null ? null : dict.getDictList(key);
        return list == null ? new ArrayList<JsonDict>() : list;
    }

    public static class SyncSummary {
        public CurrentSleepRecording currentSleepRecording;
        public SleepSummary[] sleepDailySummaries;
        public SleepSummary[] sleepWeeklySummaries;
        public SleepSummary[] sleepMonthlySummaries;
        public SleepFailure[] sleepFailures;
        public CoachingMessage[] coachingMessages;

        SyncSummary(JsonDict dict) {
            if (dict.getDict("currentSleepRecording") != null) {
                currentSleepRecording = new CurrentSleepRecording();
                fill(currentSleepRecording, dict.getDict("currentSleepRecording"));
            }
            sleepDailySummaries = summaries(listOf(dict.getDict("sleepsDailySummary"), "sleepSummaryDailyDetails"));
            sleepWeeklySummaries = summaries(listOf(dict.getDict("sleepsWeeklySummary"), "sleepSummaryWeeklyDetails"));
            sleepMonthlySummaries = summaries(listOf(dict.getDict("sleepsMonthlySummary"), "sleepSummaryMonthlyDetails"));
            List<JsonDict> failures = listOf(dict, "sleepFailures");
            sleepFailures = new SleepFailure[failures.size()];
            for (int i = 0; i < sleepFailures.length; i++) {
                sleepFailures[i] = new SleepFailure();
                fill(sleepFailures[i], failures.get(i));
            }
            List<JsonDict> messages = listOf(dict, "coachingMessages");
            coachingMessages = new CoachingMessage[messages.size()];
            for (int i = 0; i < coachingMessages.length; i++) {
                coachingMessages[i] = new CoachingMessage();
                fill(coachingMessages[i], messages.get(i));
            }
        }

        private static SleepSummary[] summaries(List<JsonDict> list) {
            SleepSummary[] summaries = new SleepSummary[list.size()];
            for (int i = 0; i < summaries.length; i++)
                summaries[i] = new SleepSummary(list.get(i));
            return summaries;
        }
    }

    public static class Device {
        public long deviceId;
        public String manufacturer;
        public String model;
        public String serialNumber;
        public String barcode;
        public String token;
        public String tokenScope;
        public String tokenSecret;
        public String status;
        public String hardwareVersion;
        public String softwareVersion;
        public String providerId;
        public String uuid;
        public long priority;

        public Device(String manufacturer, String model, String serialNumber, String softwareVersion) {
            this.manufacturer = manufacturer;
            this.model = model;
            this.serialNumber = serialNumber;
            this.uuid = serialNumber;
            this.softwareVersion = softwareVersion;
        }
    }

    public static class NotifySettings {
    }

    public static class UserOptIns {
        public Boolean primary;
        public Boolean thirdParty;
        public Boolean sendPremium;
        public Boolean bedtimeReminder;
        public Boolean coachingMessage;
        public Boolean autosleepEnabled;

        public UserOptIns() {
        }

        UserOptIns(JsonDict dict) {
            primary = flag(dict, "primaryOptInFlag");
            thirdParty = flag(dict, "thirdPartyOptInFlag");
            sendPremium = flag(dict, "sendPremiumEmailFlag");
            bedtimeReminder = flag(dict, "bedtimeRemindersFlag");
            coachingMessage = flag(dict, "coachingMessagesFlag");
            autosleepEnabled = flag(dict, "autosleepEnabled");
        }

        private static Boolean flag(JsonDict dict, String key) {
            String value = dict.getString(key, null);
            return value == null ? null : "T".equals(value);
        }
    }

    public static class SleepFailure {
        public long failureId;
        public long deviceId;
        public long startTimeSecs;
        public long timeSecs;
        public String description;
    }

    public static class IoTRoutine {
        public long sleepRoutineID;
        public String sleepRoutineLabel;
        public int sleepRoutineBedtimeMinPastMidnight;
        public int sleepRoutineBedtimeWindowMin;
        public int sleepRoutineRisetimeMinPastMidnight;
        public int sleepRoutineRisetimeWindowMin;
        public int repeatDays;
        public Boolean shareWithSomeone;
        public Boolean shareWithPet;
        public boolean enabled;
        public ChangeType action = ChangeType.NO_CHANGE;

        public IoTRoutine(JsonDict dict) {
            fill(this, dict);
            action = ChangeType.values()[dict.getInt("action", 0)];
        }

        public IoTRoutine(String label, int bedtimeMin, int bedtimeWindowMin, int risetimeMin, int risetimeWindowMin,
                          int repeatDays, Boolean shareWithSomeone, Boolean shareWithPet, boolean enabled) {
            this.sleepRoutineLabel = label;
            this.sleepRoutineBedtimeMinPastMidnight = bedtimeMin;
            this.sleepRoutineBedtimeWindowMin = bedtimeWindowMin;
            this.sleepRoutineRisetimeMinPastMidnight = risetimeMin;
            this.sleepRoutineRisetimeWindowMin = risetimeWindowMin;
            this.repeatDays = repeatDays;
            this.shareWithSomeone = shareWithSomeone;
            this.shareWithPet = shareWithPet;
            this.enabled = enabled;
            this.action = ChangeType.NEW;
        }

        public JsonDict toDict() {
            return new JsonDict().put("sleepRoutineID", sleepRoutineID).put("sleepRoutineLabel", sleepRoutineLabel)
                    .put("sleepRoutineBedtimeMinPastMidnight", sleepRoutineBedtimeMinPastMidnight)
                    .put("sleepRoutineBedtimeWindowMin", sleepRoutineBedtimeWindowMin)
                    .put("sleepRoutineRisetimeMinPastMidnight", sleepRoutineRisetimeMinPastMidnight)
                    .put("sleepRoutineRisetimeWindowMin", sleepRoutineRisetimeWindowMin)
                    .put("repeatDays", repeatDays).put("shareWithSomeone", shareWithSomeone)
                    .put("shareWithPet", shareWithPet).put("enabled", enabled).put("action", action.ordinal());
        }
    }

    public static class IoTMattressBrand {
        public long mattressBrandID;
        public String mattressBrandName;
    }

    public static class SleepSummary {
        public long id;
        public String dayYYYYMMDD;
        public String status;
        public long sleepRecordingStartSecs, sleepRecordingStopSecs;
        public Long deviceId, sleeptrackerProcessorID;
        public Integer recordingReason;
        public int awakeAvgSecs, awakeMaxSecs, awakeMinSecs, awakeTotalSecs, deepAvgSecs, deepMaxSecs, deepMinSecs,
                deepTotalSecs, inBedAvgSecs, inBedMaxSecs, inBedMinSecs, inBedTotalSecs, lightAvgSecs, lightMaxSecs,
                lightMinSecs, lightTotalSecs, remAvgSecs, remMaxSecs, remMinSecs, remTotalSecs, sleepAvgSecs,
                sleepMaxSecs, sleepMinSecs, sleepTotalSecs, timeToSleepAvgSecs, timeToSleepMaxSecs,
                timeToSleepMinSecs, timeToSleepTotalSecs, daysWithData, sleepPeriodDays, sleepScore, awakeCount;
        public double hrAvg, hrResting, rrAvg, rrResting;
        public Integer sleepEfficiencyPercent, sleepEfficiencyPercentAvg, sleepEfficiencyPercentMin,
                sleepEfficiencyPercentMax, deepSleepPercentage, deepSleepPercentageAvg, deepSleepPercentageMin,
                deepSleepPercentageMax, awakeCountAvg, awakeCountMin, awakeCountMax, sleepScoreAvg, sleepScoreMin,
                sleepScoreMax, goalSleepMinutes, goalPercentage, goalPercentageAvg, goalPercentageMin,
                goalPercentageMax, sleepRecordingStartSecsGmtOffset, firstAsleepTimeSinceMidnightMinsAvg, bedTime,
                riseTime, bedTimeRange, riseTimeRange;
        public Double breathingAnomalyIndex;
        public SleepsSpan[] sleepsSpans;
        public SleepsCardio[] sleepsCardios;
        public SleepEvent[] sleepsEvents;
        public SnoreReliefEvent[] snoreReliefEvents;
        public BedMotionEvent[] bedMotionEvents;
        public EnvironmentData[] environmentalData;
        public SleepsRecording[] sleepsRecordings;
        public Debrief debriefResponse;

        SleepSummary(JsonDict dict) {
            fill(this, dict);
            List<JsonDict> list = listOf(dict, "sleepsSpans");
            sleepsSpans = new SleepsSpan[list.size()];
            for (int i = 0; i < sleepsSpans.length; i++)
                fill(sleepsSpans[i] = new SleepsSpan(), list.get(i));
            list = listOf(dict, "sleepsCardios");
            sleepsCardios = new SleepsCardio[list.size()];
            for (int i = 0; i < sleepsCardios.length; i++)
                fill(sleepsCardios[i] = new SleepsCardio(), list.get(i));
            list = listOf(dict, "sleepEvents");
            sleepsEvents = new SleepEvent[list.size()];
            for (int i = 0; i < sleepsEvents.length; i++) {
                fill(sleepsEvents[i] = new SleepEvent(), list.get(i));
                sleepsEvents[i].eventStartTime = list.get(i).getLong("eventStartTimeUtcSecs", 0L);
            }
            list = listOf(dict, "snoreReliefEvents");
            snoreReliefEvents = new SnoreReliefEvent[list.size()];
            for (int i = 0; i < snoreReliefEvents.length; i++)
                fill(snoreReliefEvents[i] = new SnoreReliefEvent(), list.get(i));
            list = listOf(dict, "bedMotionEvents");
            bedMotionEvents = new BedMotionEvent[list.size()];
            for (int i = 0; i < bedMotionEvents.length; i++)
                fill(bedMotionEvents[i] = new BedMotionEvent(), list.get(i));
            list = listOf(dict, "environmentalData");
            environmentalData = new EnvironmentData[list.size()];
            for (int i = 0; i < environmentalData.length; i++)
                fill(environmentalData[i] = new EnvironmentData(), list.get(i));
            list = listOf(dict, "sleepRecordings");
            sleepsRecordings = new SleepsRecording[list.size()];
            for (int i = 0; i < sleepsRecordings.length; i++)
                sleepsRecordings[i] = new SleepsRecording(list.get(i));
            if (dict.getDict("debriefResponse") != null)
                debriefResponse = new Debrief(dict.getDict("debriefResponse"));
        }
    }

    public static class SleepsSpan {
        public long startTimeGmtSecs, durationSecs;
        public int sleepType;
    }

    public static class SleepsCardio {
        public long startTimeGmtSecs, durationSecs;
        public double heartRate, respirationRate;
    }

    public static class SleepEvent {
        public int eventType;
        public long eventStartTime;
        public int eventDurationSecs;
        public double eventStrength;
    }

    public static class SnoreReliefEvent {
        public String snoreReliefType, tiltMode;
        public long timeGMTSecs, triggeringEventTimeGMTSecs, triggeringEventSnoreGMTSecs, triggeringEventIntenseGMTSecs;
        public boolean triggeredByAny, triggeredByIntense;
    }

    public static class BedMotionEvent {
        public int processorID, unitNumber, motorUnitNumber, durationSecs, endVibratorFeet, endVibratorHead, curAngle,
                pulseCount;
        public long startTimeEpochSecs;
        public String movementActuator, movementMassage, position;
    }

    public static class EnvironmentData {
        public long timestamp;
        public int type;
        public String value;
    }

    public static class SleepsRecording {
        public long id, deviceId;
        public int reason, startSecs, stopSecs;
        public String status;

        SleepsRecording(JsonDict dict) {
            id = dict.getLong("sleepRecordingId", 0L);
            deviceId = dict.getLong("deviceId", 0L);
            reason = dict.getInt("recordingReason", 0);
            startSecs = dict.getInt("sleepRecordingStartSecs", 0);
            stopSecs = dict.getInt("sleepRecordingStopSecs", 0);
            status = dict.getString("status", null);
        }
    }

    public static class CoachingMessage implements Comparable<CoachingMessage> {
        public long sleepSummaryId;
        public String messageTemplateId, title, body, url, type, category;
        public Long displayAfterTimeSecs;

        /**
         * Orders by summary, then by the time the message may be shown.
         */
        @Override
        public int compareTo(CoachingMessage other) {
            int c = Long.compare(sleepSummaryId, other.sleepSummaryId);
            if (c != 0)
                return c;
            long a = displayAfterTimeSecs == null ? 0 : displayAfterTimeSecs;
            long b = other.displayAfterTimeSecs == null ? 0 : other.displayAfterTimeSecs;
            return Long.compare(a, b);
        }
    }

    public static class CurrentSleepRecording {
        public long id, startSecs, alarmSecs;
        public String status;
        public Integer alarmWindowMin;
        public int alarmStatus;
    }

    public static class ReanalyzeSleepResult {
        public ReanalyzeSleepStatus status;
    }

    public enum ReanalyzeSleepStatus {
        Success, Failure, Recordings_Are_Ergo, Same_Sleep_Engine
    }
}
