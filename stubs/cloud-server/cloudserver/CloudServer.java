// Stand-in for the cloud API the app talks to (the real service can't be had here). A small HTTP
// server on 127.0.0.1 that keeps accounts, sessions, processors, settings, recordings and nights in
// memory and answers every endpoint the app's cloud client calls from that state.
// Start: java stubs/cloud-server/cloudserver/CloudServer.java <port>   (see README, "Stand-ins").
package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CloudServer {

    /** Thrown by a handler to answer with an HTTP status or an envelope error. */
    static final class Reply extends RuntimeException {
        final int http, statusCode;
        final String internalCode;

        Reply(int http, int statusCode, String message, String internalCode) {
            super(message);
            this.http = http;
            this.statusCode = statusCode;
            this.internalCode = internalCode;
        }
    }

    static Reply fail(int statusCode, String message) {
        return new Reply(200, statusCode, message, "");
    }

    static Reply failCode(int statusCode, String internalCode, String message) {
        return new Reply(200, statusCode, message, internalCode);
    }

    static final long TOKEN_LIFETIME_SECS = 24 * 3600;
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    static final class Session {
        final String token, email, clientId;
        final long expiresSecs;

        Session(String token, String email, String clientId, long expiresSecs) {
            this.token = token;
            this.email = email;
            this.clientId = clientId;
            this.expiresSecs = expiresSecs;
        }
    }

    static final class User {
        String email, password, namespace;
        final long id;
        final String externalUserToken;
        boolean tosConsent;
        /** The version of the terms this user last consented to (0: none). */
        int acceptedTerms;
        final Map<String, Object> profile = new LinkedHashMap<>();
        final Map<String, Object> optIns = new LinkedHashMap<>();
        final Map<String, Object> snoreRelief = new LinkedHashMap<>();
        final List<Map<String, Object>> reminders = new ArrayList<>();
        final List<Map<String, Object>> alarms = new ArrayList<>();
        final List<Map<String, Object>> routines = new ArrayList<>();
        final List<Long> processors = new ArrayList<>();
        Long activeProcessor;
        final Map<String, Object> surveyAnswers = new LinkedHashMap<>();
        final List<Map<String, Object>> sentEmails = new ArrayList<>();
        final List<Map<String, Object>> challenges = new ArrayList<>();
        final List<Map<String, Object>> failures = new ArrayList<>();
        final List<Object> analytics = new ArrayList<>();
        final List<Object> acks = new ArrayList<>();

        User(long id, String email, String password, String namespace, String externalUserToken) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.namespace = namespace;
            this.externalUserToken = externalUserToken;
        }
    }

    static final class Recording {
        final long id, deviceId;
        final String email;
        long start, stop, alarmSecs, modified;
        int gmtOffset, reason, alarmWindowMin, snoozeMins;
        String status, lastHeartbeat;
        final Map<Long, Map<String, Object>> debrief = new LinkedHashMap<>();

        Recording(long id, String email, long deviceId, long start) {
            this.id = id;
            this.email = email;
            this.deviceId = deviceId;
            this.start = start;
        }
    }

    final HttpServer server;
    final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Long> deviceIds = new HashMap<>();
    final Map<Long, Map<String, Object>> devices = new HashMap<>();
    final Map<Long, Map<String, Object>> processors = new HashMap<>();
    final Map<Long, List<Map<String, Object>>> sensorMaps = new HashMap<>();
    final Map<String, Long> invitesByCode = new HashMap<>();
    final Map<String, Long> invitesByToken = new HashMap<>();
    final Map<Long, Recording> recordings = new LinkedHashMap<>();
    /** Activation codes handed out (addActivationCode): the namespace each opens and when it expires. */
    final Map<String, Map<String, Object>> activationCodes = new HashMap<>();
    long nextId = 1000;
    /** The version of the current terms of service; publishTerms makes a new one. */
    int termsVersion = 1;

    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.createContext("/web/", this::page);
        server.createContext("/download/", this::download);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        CloudServer s = start(Integer.parseInt(args[0]));
        System.out.println("cloud stand-in listening on 127.0.0.1:" + s.getPort());
    }

    /** Starts a server on 127.0.0.1 at port (0 picks a free port). */
    public static CloudServer start(int port) throws IOException {
        CloudServer s = new CloudServer(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    long newId() {
        return ++nextId;
    }

    String newToken(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++)
            b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ------------------------------------------------------------------ transport

    void handle(HttpExchange ex) throws IOException {
        Map<String, Object> reply;
        int http = 200;
        try {
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
                in = new GZIPInputStream(in);
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Object parsed = text.isBlank() ? new LinkedHashMap<>() : new Json(text).value();
            @SuppressWarnings("unchecked")
            Map<String, Object> body = parsed instanceof Map ? (Map<String, Object>) parsed : new LinkedHashMap<>();
            String path = ex.getRequestURI().getPath();
            String namespace = null;
            int ns = path.indexOf("/namespace/");
            if (ns >= 0) {
                int end = path.indexOf('/', ns + 11);
                namespace = path.substring(ns + 11, end);
                path = path.substring(end);
            }
            if (path.startsWith("/app/"))
                path = path.substring(4);
            synchronized (this) {
                reply = route(path, namespace, body, ex.getRequestHeaders().getFirst("Authorization"));
            }
            reply.putIfAbsent("statusCode", 0);
            reply.putIfAbsent("statusMessage", "OK");
            reply.putIfAbsent("internalCode", "");
        } catch (Reply r) {
            http = r.http;
            reply = new LinkedHashMap<>();
            reply.put("statusCode", r.statusCode);
            reply.put("statusMessage", r.getMessage());
            reply.put("internalCode", r.internalCode);
        } catch (RuntimeException e) {
            http = 400;
            reply = new LinkedHashMap<>();
            reply.put("statusCode", 400);
            reply.put("statusMessage", "Bad request: " + e);
            reply.put("internalCode", "");
        }
        byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(http, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    User bearer(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer "))
            throw new Reply(401, 401, "Not signed in", "");
        Session s = sessions.get(authorization.substring(7));
        if (s == null || s.expiresSecs < now() || !users.containsKey(s.email))
            throw new Reply(401, 401, "Unknown or expired token", "");
        return users.get(s.email);
    }

    Map<String, Object> route(String path, String namespace, Map<String, Object> b, String auth) {
        switch (path) {
            case "/user/session": return session(namespace, b, auth);
            case "/user/createUser": return createUser(namespace, b);
            case "/validateActivationCode": return validateActivationCode(b);
            case "/user/sendResetPasswordEmail": return resetPassword(b);
            case "/user/redeemToken": return redeemToken(b, auth);
            case "/processor/checkIn": return checkIn(b, auth);
            case "/user/lookupInvite": return lookupInvite(b);
            default: break;
        }
        User u = bearer(auth);
        switch (path) {
            case "/user/tosConsent": return tosConsent(u, b);
            case "/user/getProfile": return getProfile(u);
            case "/user/updateProfile": return updateProfile(u, b);
            case "/user/deleteAccount": return deleteAccount(u);
            case "/v2/user/changePassword": return changePassword(u, b);
            case "/v2/user/changeUserName": return changeUserName(u, b);
            case "/v2/sync": return sync(u, b);
            case "/analytics/events": u.analytics.add(b.get("events")); return ok();
            case "/notification/ack": u.acks.add(b.get("ackToken")); return ok();
            case "/processor/getByType": return getByType(u, b);
            case "/processor/getActiveSleeptracker": return getActive(u);
            case "/processor/getConfig": return processorConfig(u);
            case "/processor/setActiveSleeptracker": return setActive(u, b);
            case "/processor/getSensorMap": return getSensorMap(u, b);
            case "/processor/updateSensorMap": return updateSensorMap(u, b);
            case "/processor/remove": return removeProcessor(u, b);
            case "/processor/update": return updateProcessor(u, b);
            case "/processor/register": return register(u, b);
            case "/processor/requestToken": return requestToken(u, b);
            case "/processor/getStatus": return processorStatus(u, b);
            case "/processor/firmwareStatus": return firmwareStatus(u, b);
            case "/processor/createInvite": return createInvite(u, b);
            case "/processor/command/hello": return hello(u, b);
            case "/processor/command/detectControllers": processor(u, b).put("controllersDetectedGMTSecs", now()); return ok();
            case "/processor/command/setSmartCableSwitch": processor(u, b).put("baseUnsynchronized", !bool(b, "synchronized")); return ok();
            case "/processor/validatePowerBaseSerialNumber": return validatePowerBase(b);
            case "/processor/setEnableDataPause": processor(u, b).put("dataPaused", bool(b, "enableDataPause")); return ok();
            case "/processor/adjustableBaseControls": return baseControls(u, b);
            case "/processor/latestEnvironmentSensorData": return latestEnvironment(u, b);
            case "/processor/environmentSensorData": return environmentBuckets(u, b);
            case "/settings/getSnoreRelief": return new LinkedHashMap<>(defaults(u.snoreRelief, "snoreReliefTilt", false, "snoreReliefVibration", false));
            case "/settings/setSnoreRelief": u.snoreRelief.put("snoreReliefTilt", bool(b, "snoreReliefTilt")); u.snoreRelief.put("snoreReliefVibration", bool(b, "snoreReliefVibration")); return ok();
            case "/settings/getBedtimeReminders": return listReply("bedtimeReminderList", u.reminders);
            case "/settings/setBedtimeReminders": applyChanges(u.reminders, list(b, "bedtimeReminderList"), "bedtimeReminderID"); return ok();
            case "/settings/getAlarmSchedule": u.alarms.sort(Comparator.comparing((Map<String, Object> a) -> -lng(a, "alarmID"))); return listReply("alarmScheduleList", u.alarms); // the alarm last set (the app sends each as new) first: the app keeps the first
            case "/settings/setAlarmSchedule": applyChanges(u.alarms, list(b, "alarmScheduleList"), "alarmID"); return ok();
            case "/settings/getSleepRoutines": return listReply("sleepRoutineList", u.routines);
            case "/settings/setSleepRoutines": applyChanges(u.routines, list(b, "sleepRoutineList"), "sleepRoutineID"); return ok();
            case "/coaching/bySleepSummaryIDs": return coachingBySummaries(u, b);
            case "/user/coaching/challengeList": return challengeList(u);
            case "/user/coaching/challengeStart": return challengeStart(u, b);
            case "/sleep/summarize": return summarize(u, b);
            case "/sleep/reanalyze": return reanalyze(u, b);
            case "/recording/heartbeat": return heartbeat(u, b);
            case "/recording/status": return recordingStatus(u, b);
            case "/v2/event": return event(u, b);
            case "/v2/query": return query(u, b);
            default: throw new Reply(404, 404, "No such endpoint: " + path, "");
        }
    }

    // ------------------------------------------------------------------ accounts

    Map<String, Object> session(String namespace, Map<String, Object> b, String auth) {
        if (auth == null || !auth.startsWith("Basic "))
            throw new Reply(401, 401, "Basic authorization required", "");
        String pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        User u = users.get(pair.substring(0, colon));
        if (u == null || !u.password.equals(pair.substring(colon + 1)))
            throw new Reply(401, 401, "Wrong user name or password", "FAIL0003");
        Map<String, Object> r = ok();
        if (namespace != null && !namespace.equals(u.namespace)) {
            // signed in, but the account belongs to another namespace
            r.put("statusCode", 401);
            r.put("statusMessage", "Account not in namespace " + namespace);
            return r;
        }
        String clientId = str(b, "clientID");
        // a new session of the same client replaces the older one
        sessions.values().removeIf(s -> s.email.equals(u.email) && String.valueOf(s.clientId).equals(String.valueOf(clientId)));
        Session s = new Session(newToken(32), u.email, clientId, now() + TOKEN_LIFETIME_SECS);
        sessions.put(s.token, s);
        r.put("token", s.token);
        r.put("expirationTimeSecs", s.expiresSecs);
        r.put("restricted", false);
        Map<String, Object> tos = new LinkedHashMap<>();
        tos.put("consent", u.tosConsent);
        tos.put("latestTermsAccepted", u.acceptedTerms == termsVersion);
        r.put("TOS", tos);
        return r;
    }

    Map<String, Object> tosConsent(User u, Map<String, Object> b) {
        u.tosConsent = bool(b, "TOSConsent");
        if (u.tosConsent)
            u.acceptedTerms = termsVersion;
        return ok();
    }

    /** Publishes new terms of service: every account has then to accept them again. */
    public synchronized void publishTerms() {
        termsVersion++;
    }

    Map<String, Object> createUser(String namespace, Map<String, Object> b) {
        String name = str(b, "username"), password = str(b, "password");
        if (name == null || name.isEmpty() || password == null || password.isEmpty())
            throw fail(1002, "User name and password are required");
        if (users.containsKey(name))
            throw fail(1001, "User exists");
        User u = new User(newId(), name, password, namespace, newToken(24));
        users.put(name, u);
        Map<String, Object> r = ok();
        r.put("externalUserToken", u.externalUserToken);
        return r;
    }

    Map<String, Object> validateActivationCode(Map<String, Object> b) {
        String code = str(b, "activationCode");
        if (code == null || code.trim().isEmpty())
            throw fail(5, "Activation code missing");
        Map<String, Object> issued = activationCodes.get(code.trim().toUpperCase());
        if (issued == null)
            throw fail(3, "Unknown activation code");
        if ((Long) issued.get("expiresSecs") < now())
            throw fail(4, "Activation code expired");
        Map<String, Object> r = ok();
        r.put("namespace", issued.get("namespace"));
        return r;
    }

    /** Hands out an activation code that opens the namespace until expiresSecs (epoch seconds). */
    public synchronized void addActivationCode(String code, String namespace, long expiresSecs) {
        Map<String, Object> issued = new LinkedHashMap<>();
        issued.put("namespace", namespace);
        issued.put("expiresSecs", expiresSecs);
        activationCodes.put(code.toUpperCase(), issued);
    }

    Map<String, Object> resetPassword(Map<String, Object> b) {
        User u = users.get(str(b, "email"));
        if (u == null)
            throw failCode(6, "FAILNOTFOUND", "No such account");
        Map<String, Object> mail = new LinkedHashMap<>();
        mail.put("kind", "resetPassword");
        mail.put("timeSecs", now());
        u.sentEmails.add(mail);
        return ok();
    }

    Map<String, Object> getProfile(User u) {
        Map<String, Object> r = ok();
        r.put("firstName", u.profile.getOrDefault("firstName", ""));
        r.put("lastName", u.profile.getOrDefault("lastName", ""));
        r.put("locale", u.profile.getOrDefault("locale", ""));
        r.put("externalUserToken", u.externalUserToken);
        for (String key : new String[]{"birthDayOfMonth", "birthMonth", "birthYear", "heightMeters", "gender", "weightKgs", "sleepGoalMins"})
            r.put(key, u.profile.getOrDefault(key, -1));
        return r;
    }

    Map<String, Object> updateProfile(User u, Map<String, Object> b) {
        for (Map.Entry<String, Object> e : b.entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("clientVersion"))
                u.profile.put(e.getKey(), e.getValue());
        }
        return ok();
    }

    Map<String, Object> deleteAccount(User u) {
        users.remove(u.email);
        sessions.values().removeIf(s -> s.email.equals(u.email));
        recordings.values().removeIf(r -> r.email.equals(u.email));
        for (Long id : u.processors) {
            Map<String, Object> p = processors.get(id);
            if (p != null && u.email.equals(p.get("owner")))
                p.put("owner", null);
        }
        return ok();
    }

    Map<String, Object> changePassword(User u, Map<String, Object> b) {
        String name = str(b, "userName"), password = str(b, "password");
        if (name != null && !name.equals(u.email))
            throw failCode(1, "FAIL0003", "Not the signed-in user");
        if (password == null || password.isEmpty())
            throw fail(1002, "Password missing");
        u.password = password;
        return ok();
    }

    Map<String, Object> changeUserName(User u, Map<String, Object> b) {
        String old = str(b, "oldUserName"), name = str(b, "userName");
        if (old != null && !old.equals(u.email))
            throw failCode(1, "FAIL0003", "Invalid login");
        if (name == null || name.isEmpty() || users.containsKey(name))
            throw failCode(1001, "FAIL0003", "User name taken");
        users.remove(u.email);
        for (Session s : new ArrayList<>(sessions.values())) {
            if (s.email.equals(u.email))
                sessions.put(s.token, new Session(s.token, name, s.clientId, s.expiresSecs));
        }
        for (Recording r : new ArrayList<>(recordings.values())) {
            if (r.email.equals(u.email)) {
                Recording moved = new Recording(r.id, name, r.deviceId, r.start);
                moved.stop = r.stop; moved.status = r.status; moved.gmtOffset = r.gmtOffset; moved.reason = r.reason;
                moved.alarmSecs = r.alarmSecs; moved.alarmWindowMin = r.alarmWindowMin; moved.modified = now();
                moved.debrief.putAll(r.debrief);
                recordings.put(r.id, moved);
            }
        }
        u.email = name;
        users.put(name, u);
        return ok();
    }

    Map<String, Object> sync(User u, Map<String, Object> b) {
        for (Map<String, Object> d : list(b, "clientDevices")) {
            String uuid = str(d, "uuid");
            if (uuid == null)
                continue;
            Long id = deviceIds.get(uuid);
            if (id == null) {
                id = newId();
                deviceIds.put(uuid, id);
            }
            Map<String, Object> stored = devices.computeIfAbsent(id, k -> new LinkedHashMap<>());
            stored.putAll(d);
            stored.put("deviceId", id);
            stored.put("owner", u.email);
            stored.remove("isInitiatingDevice");
        }
        List<Object> mine = new ArrayList<>();
        for (Map<String, Object> d : devices.values()) {
            if (u.email.equals(d.get("owner")))
                mine.add(d);
        }
        Map<String, Object> r = ok();
        r.put("clientDevices", mine);
        if (b.containsKey("clientUser")) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("userIdToken", u.externalUserToken);
            r.put("clientUser", user);
        }
        return r;
    }

    // ------------------------------------------------------------------ processors

    Map<String, Object> processor(User u, Map<String, Object> b) {
        Long id = lng(b, "sleeptrackerProcessorID");
        if (id == null || !u.processors.contains(id) || !processors.containsKey(id))
            throw fail(1, "Processor not linked to this user");
        return processors.get(id);
    }

    Map<String, Object> stationDict(Map<String, Object> p, User u) {
        Map<String, Object> d = new LinkedHashMap<>(p);
        d.remove("owner");
        d.put("active", p.get("sleeptrackerProcessorID").equals(u.activeProcessor));
        return d;
    }

    Map<String, Object> getByType(User u, Map<String, Object> b) {
        List<Object> types = b.get("types") instanceof List ? (List<Object>) b.get("types") : null;
        List<Object> out = new ArrayList<>();
        for (Long id : u.processors) {
            Map<String, Object> p = processors.get(id);
            if (p != null && (types == null || types.contains(p.get("type")) || types.contains(((Long) p.get("type")).intValue())))
                out.add(stationDict(p, u));
        }
        Map<String, Object> r = ok();
        r.put("deviceList", out);
        return r;
    }

    Map<String, Object> getActive(User u) {
        if (u.activeProcessor == null || !processors.containsKey(u.activeProcessor))
            throw fail(1, "No active sleeptracker");
        Map<String, Object> r = ok();
        r.putAll(stationDict(processors.get(u.activeProcessor), u));
        return r;
    }

    Map<String, Object> processorConfig(User u) {
        Map<String, Object> r = ok();
        Map<String, Object> p = u.activeProcessor == null ? null : processors.get(u.activeProcessor);
        r.put("enableDataPause", p != null && Boolean.TRUE.equals(p.get("dataPaused")));
        return r;
    }

    Map<String, Object> setActive(User u, Map<String, Object> b) {
        Map<String, Object> p = processor(u, b);
        u.activeProcessor = lng(p, "sleeptrackerProcessorID");
        Map<String, Object> r = ok();
        r.putAll(stationDict(p, u));
        return r;
    }

    Map<String, Object> getSensorMap(User u, Map<String, Object> b) {
        Map<String, Object> p = processor(u, b);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : sensorMaps.get(lng(p, "sleeptrackerProcessorID"))) {
            Map<String, Object> e = new LinkedHashMap<>(s);
            e.put("self", Long.valueOf(u.id).equals(lng(s, "userID")));
            out.add(e);
        }
        Map<String, Object> r = ok();
        r.put("sensorMap", out);
        return r;
    }

    Map<String, Object> updateSensorMap(User u, Map<String, Object> b) {
        Map<String, Object> p = processor(u, b);
        List<Map<String, Object>> map = sensorMaps.get(lng(p, "sleeptrackerProcessorID"));
        for (Map<String, Object> change : list(b, "sensorMap")) {
            for (Map<String, Object> s : map) {
                if (s.get("unitNumber").equals(lng(change, "unitNumber"))) {
                    s.putAll(change);
                }
            }
        }
        return ok();
    }

    Map<String, Object> removeProcessor(User u, Map<String, Object> b) {
        Map<String, Object> p = processor(u, b);
        Long id = lng(p, "sleeptrackerProcessorID");
        Long sensor = lng(b, "sensorID");
        for (Map<String, Object> s : sensorMaps.get(id)) {
            if (Long.valueOf(u.id).equals(lng(s, "userID")) && (sensor == null || sensor.equals(lng(s, "sensorID")))) {
                s.put("userID", 0);
                s.put("userFirstName", "");
            }
        }
        u.processors.remove(id);
        if (id.equals(u.activeProcessor))
            u.activeProcessor = null;
        return ok();
    }

    Map<String, Object> updateProcessor(User u, Map<String, Object> b) {
        Map<String, Object> p = processor(u, b);
        for (Map.Entry<String, Object> e : b.entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("clientVersion") && e.getValue() != null)
                p.put(e.getKey(), e.getValue());
        }
        // one size for the bed: the setup's foundation size is its bed size as the app reads it back (Station.BedSize2;
        // a king on two bases, 5, is a split king, 6: FromMenuSummary.mapFoundationSize maps them back)
        if (b.get("foundationSizeCode") != null)
            p.put("bedSize", lng(b, "foundationSizeCode") == 5 ? 6L : lng(b, "foundationSizeCode"));
        return ok();
    }

    Map<String, Object> register(User u, Map<String, Object> b) {
        long id = newId(), sleeptrackerId = newId();
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("sleeptrackerID", sleeptrackerId);
        p.put("deviceID", sleeptrackerId);
        p.put("sleeptrackerProcessorID", id);
        p.put("type", lng(b, "type", 1L));
        p.put("name", b.getOrDefault("name", "Bed"));
        p.put("scannedSerialNumber", b.get("barcode"));
        p.put("barcode", b.get("barcode"));
        p.put("processorSerialNumber", b.get("remoteSerialNumber"));
        p.put("macAddress", b.get("pairingCode")); // the app registers the bed's MAC (its hello's macAddress) as pairing code
        p.put("timeZone", b.get("timeZone"));
        p.put("brandID", b.getOrDefault("brandID", 0));
        p.put("bedSize", 0);
        p.put("health", 0);
        p.put("baseSmartCableSupported", bool(b, "adjustableBase"));
        p.put("baseUnsynchronized", bool(b, "baseUnsynchronized"));
        p.put("baseMotorsReversed", bool(b, "baseMotorsReversed"));
        p.put("processorCreateTimeGMTSecs", now());
        p.put("lastDataSlotGMTSecs", 0);
        p.put("lastRareSleepSlotGMTSecs", 0);
        p.put("processorState", 0);
        p.put("statusLastUpdateGMTSecs", now());
        p.put("owner", u.email);
        p.put("oauth2Token", b.get("oauth2Token"));
        processors.put(id, p);
        List<Map<String, Object>> map = new ArrayList<>();
        for (int unit = 0; unit <= 2; unit++) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("sensorID", newId());
            s.put("unitNumber", (long) unit);
            // units as the app numbers them (Sensor.SensorLocation): 0 left, 1 right, 2 whole bed; the
            // registering user sleeps on the left side until the app assigns the sides
            s.put("userID", unit == 0 ? u.id : 0L);
            s.put("sensorStatus", 0);
            s.put("userFirstName", unit == 0 ? u.profile.getOrDefault("firstName", "") : "");
            s.put("isEntireBed", unit == 2);
            map.add(s);
        }
        sensorMaps.put(id, map);
        u.processors.add(id);
        u.activeProcessor = id;
        Map<String, Object> r = ok();
        r.put("sleeptrackerID", sleeptrackerId);
        r.put("sleeptrackerProcessorID", id);
        return r;
    }

    Map<String, Object> requestToken(User u, Map<String, Object> b) {
        Map<String, Object> target = b.containsKey("sleeptrackerProcessorID") ? processor(u, b) : null;
        String token = newToken(40), refresh = newToken(40);
        // in GMT seconds like the server's other times: the app drops a held token response only when this exceeds
        // the clock in milliseconds (BedWifiJoinExpress, BedWifiJoinManual), which a seconds value never does
        long expiry = now() + TOKEN_LIFETIME_SECS;
        if (target != null) {
            target.put("oauth2Token", token);
            target.put("statusLastUpdateGMTSecs", now());
        }
        Map<String, Object> r = ok();
        r.put("oauth2Token", token);
        r.put("oauth2Refresh", refresh);
        r.put("tokenExpiration", expiry);
        r.put("statusLastUpdateGMTSecs", target == null ? now() : target.get("statusLastUpdateGMTSecs"));
        return r;
    }

    Map<String, Object> processorStatus(User u, Map<String, Object> b) {
        Map<String, Object> p = processor(u, b);
        Map<String, Object> r = ok();
        r.put("processorState", p.get("processorState"));
        r.put("statusLastUpdateGMTSecs", p.get("statusLastUpdateGMTSecs"));
        return r;
    }

    Map<String, Object> firmwareStatus(User u, Map<String, Object> b) {
        Map<String, Object> p = processor(u, b);
        Map<String, Object> r = ok();
        Object latest = p.get("availableFirmware");
        r.put("updateRequired", latest != null && !latest.equals(p.get("processorVersionFirmware")));
        return r;
    }

    Map<String, Object> createInvite(User u, Map<String, Object> b) {
        Long id = lng(processor(u, b), "sleeptrackerProcessorID");
        String code = newToken(12), token = newToken(32);
        invitesByCode.put(code, id);
        invitesByToken.put(token, id);
        processors.get(id).put("inviteToken", token);
        Map<String, Object> r = ok();
        r.put("invitationToken", code);
        return r;
    }

    Map<String, Object> lookupInvite(Map<String, Object> b) {
        Long id = invitesByCode.get(str(b, "code"));
        if (id == null)
            throw fail(5, "Unknown invitation code");
        Map<String, Object> r = ok();
        r.put("sleeptrackerToken", processors.get(id).get("inviteToken"));
        return r;
    }

    Map<String, Object> redeemToken(Map<String, Object> b, String auth) {
        Long id = invitesByToken.get(str(b, "inviteToken"));
        if (id == null || !processors.containsKey(id))
            throw fail(5, "Unknown invitation");
        if (auth != null && auth.startsWith("Bearer ")) {
            User u = bearer(auth);
            if (u.processors.contains(id))
                throw fail(24, "Processor already shared with this user");
            u.processors.add(id);
            if (u.activeProcessor == null)
                u.activeProcessor = id;
        }
        return ok();
    }

    Map<String, Object> hello(User u, Map<String, Object> b) {
        Map<String, Object> p = processor(u, b);
        List<Map<String, Object>> map = sensorMaps.get(lng(p, "sleeptrackerProcessorID"));
        Map<String, Object> hello = new LinkedHashMap<>();
        List<Object> features = new ArrayList<>();
        features.add("sleepz");
        hello.put("productFeatures", features);
        hello.put("skusensorCount", map.size() - 1);
        hello.put("leftSensor", p.getOrDefault("leftSensor", sensorStatus(map, 0)));
        hello.put("rightSensor", p.getOrDefault("rightSensor", sensorStatus(map, 1)));
        Map<String, Object> wifi = new LinkedHashMap<>();
        wifi.put("RSSI", p.getOrDefault("lastWiFiRSSI", -50));
        wifi.put("SSIDBase64", p.getOrDefault("wifiSSIDBase64", Base64.getEncoder().encodeToString(String.valueOf(p.getOrDefault("name", "")).getBytes(StandardCharsets.UTF_8))));
        hello.put("wifi", wifi);
        Map<String, Object> motor = new LinkedHashMap<>();
        // a registered adjustable base has its smart cable online, a fixed one none (a test may unplug it: "smartCable")
        motor.put("connectionStatus", p.getOrDefault("smartCable", Boolean.TRUE.equals(p.get("baseSmartCableSupported")) ? "online" : "offline"));
        // a capabilities entry for each control box behind an online cable, as the app counts them (a dual king, foundation size 5, has two)
        motor.put("capabilities", java.util.Collections.nCopies("online".equals(motor.get("connectionStatus")) ? (lng(p, "foundationSizeCode", 0L) == 5 ? 2 : 1) : 0, Map.of()));
        hello.put("motorMeta", motor);
        p.put("statusLastUpdateGMTSecs", now());
        Map<String, Object> r = ok();
        r.put("helloData", hello);
        return r;
    }

    // the hello's sensor statuses by the sensor map's status code (the app's Sensor.SensorStatus order)
    static final String[] SENSOR_STATUSES = {"connected", "disconnected", "not_available", "power_fault", "wrong_port", "unknown"};

    static Map<String, Object> sensorStatus(List<Map<String, Object>> map, int unit) {
        Map<String, Object> s = new LinkedHashMap<>();
        Object status = "disconnected";
        for (Map<String, Object> e : map) {
            if (Long.valueOf(unit).equals(lng(e, "unitNumber")))
                status = SENSOR_STATUSES[(int) Math.min(Math.max(lng(e, "sensorStatus", 5L), 0), 5)];
        }
        s.put("status", status);
        return s;
    }

    Map<String, Object> validatePowerBase(Map<String, Object> b) {
        String serial = str(b, "powerBaseSerialNumber");
        Map<String, Object> r = ok();
        if (serial != null && serial.matches("[A-Za-z0-9-]{6,}")) {
            Map<String, Object> base = new LinkedHashMap<>();
            base.put("supported", true);
            // the size code is the serial's last digit (0 when it ends in a letter)
            char last = serial.charAt(serial.length() - 1);
            base.put("foundationSizeCode", Character.isDigit(last) ? last - '0' : 0);
            r.put("powerBase", base);
        }
        return r;
    }

    Map<String, Object> baseControls(User u, Map<String, Object> b) {
        Map<String, Object> p = u.activeProcessor == null ? null : processors.get(u.activeProcessor);
        if (p == null)
            throw fail(1, "No active sleeptracker");
        // every command is carried out; requestStatus asks for the base's state in the answer as well
        long command = lng(b, "bedControlCommand", 0L);
        p.put("lastBedControlCommand", command);
        p.put("massageAdjustment", b.get("massageAdjustment"));
        long pattern = lng(p, "massagePattern", 0L);
        if (command == 210 || command == 211 || command == 200)       // massage head / foot / on
            pattern = Math.max(pattern, 1);
        else if (command == 226)                                         // next massage pattern: 1, 2, 3, off
            pattern = (pattern + 1) % 4;
        else if (command == 201 || command == 30 || command == 31)       // massage off, stop massagers, stop all
            pattern = 0;
        p.put("massagePattern", pattern);
        Map<String, Object> r = ok();
        r.put("bedControlCommand", p.get("lastBedControlCommand"));
        r.put("massageAdjustment", p.get("massageAdjustment"));
        if (bool(b, "requestStatus")) {
            Map<String, Object> snapshot = new LinkedHashMap<>();
            snapshot.put("side", 0);
            snapshot.put("massagePattern", pattern);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("snapshots", List.of(snapshot));
            r.put("body", body);
        }
        return r;
    }

    // air quality: each processor has one reading every 5 minutes, derived from its id and the time
    static double reading(long processorId, String kind, long t) {
        double day = Math.sin((t % 86400) / 86400.0 * 2 * Math.PI);
        double wobble = ((processorId * 31 + t / 300) % 7) / 7.0;
        switch (kind) {
            case "degreesCelsius": return 20 + 2 * day + wobble;
            case "humidityPercentage": return 45 + 10 * day + 3 * wobble;
            case "co2Ppm": return 600 + 300 * day + 50 * wobble;
            default: return 150 + 100 * day + 20 * wobble;
        }
    }

    static final String[] AIR = {"degreesCelsius", "humidityPercentage", "co2Ppm", "vocPpb"};

    Map<String, Object> latestEnvironment(User u, Map<String, Object> b) {
        long id = lng(processor(u, b), "sleeptrackerProcessorID");
        long t = now() / 300 * 300;
        Map<String, Object> r = ok();
        for (String kind : AIR) {
            Map<String, Object> e = new LinkedHashMap<>();
            double v = reading(id, kind, t);
            e.put("value", Math.round(v * 10) / 10.0);
            e.put("status", "valid");
            e.put("lastUpdatedGMTSecs", t);
            r.put(kind, e);
        }
        return r;
    }

    Map<String, Object> environmentBuckets(User u, Map<String, Object> b) {
        long id = lng(processor(u, b), "sleeptrackerProcessorID");
        long start = lng(b, "startTimeUTCSecs"), end = lng(b, "endTimeUTCSecs"), size = Math.max(300, lng(b, "bucketSizeSecs"));
        Map<String, Object> r = ok();
        for (String kind : AIR) {
            List<Object> values = new ArrayList<>();
            for (long t0 = start; t0 < end; t0 += size) {
                double sum = 0;
                int n = 0;
                for (long t = (t0 + 299) / 300 * 300; t < Math.min(end, t0 + size); t += 300, n++)
                    sum += reading(id, kind, t);
                values.add(n == 0 ? "" : String.valueOf(Math.round(sum / n * 10) / 10.0));
            }
            r.put(kind, values);
        }
        return r;
    }

    // ------------------------------------------------------------------ settings

    /** Applies a list whose entries carry action 0 no change, 1 new, 2 update, 3 delete. */
    void applyChanges(List<Map<String, Object>> stored, List<Map<String, Object>> changes, String idKey) {
        for (Map<String, Object> c : changes) {
            int action = (int) (long) lng(c, "action", 0L);
            Long id = lng(c, idKey);
            if (action == 1 || (action != 3 && (id == null || id <= 0))) {
                Map<String, Object> e = new LinkedHashMap<>(c);
                e.put(idKey, newId());
                e.put("action", 0);
                stored.add(e);
                continue;
            }
            for (Iterator<Map<String, Object>> it = stored.iterator(); it.hasNext(); ) {
                Map<String, Object> e = it.next();
                if (!e.get(idKey).equals(id))
                    continue;
                if (action == 3) {
                    it.remove();
                } else if (action == 2) {
                    e.putAll(c);
                    e.put("action", 0);
                }
            }
        }
    }

    static Map<String, Object> listReply(String key, List<Map<String, Object>> list) {
        Map<String, Object> r = ok();
        r.put(key, new ArrayList<>(list));
        return r;
    }

    // ------------------------------------------------------------------ coaching

    Map<String, Object> coachingMessage(Map<String, Object> summary, User u) {
        long sleep = lng(summary, "sleepTotalSecs", 0L), deep = lng(summary, "deepTotalSecs", 0L);
        long goal = lng(u.profile, "sleepGoalMins", 480L) * 60;
        Map<String, Object> m = new LinkedHashMap<>();
        if (sleep < goal) {
            m.put("messageTitle", "Short night");
            m.put("messageBody", "You slept " + sleep / 60 + " of your " + goal / 60 + " goal minutes. Try going to bed " + (goal - sleep) / 60 + " minutes earlier.");
            m.put("messageType", "1");
        } else if (deep * 5 < sleep) {
            m.put("messageTitle", "Little deep sleep");
            m.put("messageBody", "Deep sleep was " + deep * 100 / Math.max(1, sleep) + "% of your night. A cooler, darker room helps.");
            m.put("messageType", "2");
        } else {
            m.put("messageTitle", "Goal reached");
            m.put("messageBody", "You slept " + sleep / 60 + " minutes and met your goal.");
            m.put("messageType", "0");
        }
        m.put("url", "");
        return m;
    }

    Map<String, Object> coachingBySummaries(User u, Map<String, Object> b) {
        List<Object> out = new ArrayList<>();
        Object ids = b.get("sleepSummaryIDs");
        if (ids instanceof List) {
            for (Object id : (List<Object>) ids) {
                Recording rec = recordings.get(((Number) id).longValue());
                if (rec == null || !rec.email.equals(u.email) || rec.stop == 0)
                    continue;
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("sleepSummaryID", rec.id);
                List<Object> msgs = new ArrayList<>();
                msgs.add(coachingMessage(night(rec, u), u));
                e.put("coachingMessage", msgs);
                out.add(e);
            }
        }
        Map<String, Object> r = ok();
        r.put("coachingMessages", out);
        return r;
    }

    static final String[][] CHALLENGES = {
            {"C1", "Same bedtime for a week", "7"},
            {"C2", "No screens an hour before bed", "5"},
            {"C3", "Seven hours of sleep", "7"},
    };

    Map<String, Object> challengeList(User u) {
        if (u.challenges.isEmpty()) {
            for (String[] c : CHALLENGES) {
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("challengeID", c[0]);
                e.put("challengeTitle", c[1]);
                e.put("challengeDurationDays", c[2]);
                e.put("challengeMessageType", "challenge");
                e.put("challengeStatus", "available");
                e.put("challengeStatusTimestampSecs", 0);
                e.put("messageType", "challenge");
                e.put("coachingMessageTemplateId", "T" + c[0]);
                e.put("title", c[1]);
                e.put("body", c[1] + " for " + c[2] + " days.");
                e.put("url", "");
                e.put("category", "habits");
                e.put("metatdata", "");
                u.challenges.add(e);
            }
        }
        return listReply("challengeList", u.challenges);
    }

    Map<String, Object> challengeStart(User u, Map<String, Object> b) {
        challengeList(u);
        for (Map<String, Object> c : u.challenges) {
            if (c.get("challengeID").equals(str(b, "challengeID"))) {
                c.put("challengeStatus", "started");
                c.put("challengeStatusTimestampSecs", now());
                c.put("deviceID", b.get("deviceID"));
                return ok();
            }
        }
        throw fail(1, "No such challenge");
    }

    // ------------------------------------------------------------------ recordings and nights

    Map<String, Object> heartbeat(User u, Map<String, Object> b) {
        Recording r = recording(u, lng(b, "sleepRecordingId"));
        r.lastHeartbeat = str(b, "message");
        return ok();
    }

    Map<String, Object> recordingStatus(User u, Map<String, Object> b) {
        Recording r = recording(u, lng(b, "sleepRecordingId"));
        r.snoozeMins = (int) (long) lng(b, "snoozeMins", 0L);
        return ok();
    }

    Recording recording(User u, Long id) {
        Recording r = id == null ? null : recordings.get(id);
        if (r == null || !r.email.equals(u.email))
            throw failCode(1, "FAILNOTFOUND", "No such recording");
        return r;
    }

    Recording current(User u) {
        for (Recording r : recordings.values()) {
            if (r.email.equals(u.email) && "Pending".equals(r.status))
                return r;
        }
        return null;
    }

    static final long MIN_SLEEP_SECS = 30 * 60, MAX_SLEEP_SECS = 20 * 3600;

    /** Refuses a finished recording that is too short, too long, in the future or overlapping. */
    void validate(User u, long id, long start, long stop) {
        if (stop > now() + 60)
            throw failCode(1, "STOPINFUTURE", "Recording ends in the future");
        if (stop - start < MIN_SLEEP_SECS)
            throw failCode(1, "SHORTPERIOD", "Recording too short");
        if (stop - start > MAX_SLEEP_SECS)
            throw failCode(1, "LONGPERIOD", "Recording too long");
        for (Recording r : recordings.values()) {
            if (r.id != id && r.email.equals(u.email) && !"Pending".equals(r.status)
                    && !"Deleted".equals(r.status) && r.stop > start && r.start < stop)
                throw failCode(1, "OVERLAPS", "Overlaps recording " + r.id);
        }
    }

    Map<String, Object> event(User u, Map<String, Object> b) {
        String type = str(b, "eventType");
        long time = lng(b, "timeGmtSecs", 0L);
        long deviceId = lng(b, "deviceId", 0L);
        int offset = (int) (long) lng(b, "gmtOffsetToDeviceLocal", 0L);
        Map<String, Object> r = ok();
        if ("start_recording".equals(type)) {
            Recording old = current(u);
            if (old != null) {
                try {
                    finish(u, old, time);
                } catch (Reply tooShort) {
                    // the unfinished recording was too short and is dropped
                }
            }
            Recording rec = new Recording(newId(), u.email, deviceId, time);
            rec.status = "Pending";
            rec.gmtOffset = offset;
            rec.reason = 1;
            rec.alarmSecs = lng(b, "alarmTimeGmtSecs", 0L);
            rec.alarmWindowMin = (int) (long) lng(b, "alarmWindowMins", 0L);
            rec.modified = now();
            recordings.put(rec.id, rec);
            r.put("sleepRecordingId", rec.id);
        } else if ("stop_recording".equals(type)) {
            Long id = lng(b, "sleepRecordingId");
            Recording rec = id != null ? recording(u, id) : current(u);
            if (rec == null || !"Pending".equals(rec.status))
                throw failCode(1, "FAILNOTFOUND", "No recording in progress");
            finish(u, rec, time);
            r.put("sleepRecordingId", rec.id);
        } else if ("recover_sleep".equals(type)) {
            long end = lng(b, "endTimeGmtSecs", 0L);
            if (time > now())
                throw failCode(1, "TOOFARFUTURE", "Start in the future");
            if (time < now() - 7 * 86400)
                throw failCode(1, "TOOFARBACK", "Start too far back");
            Recording rec = new Recording(newId(), u.email, deviceId, time);
            validate(u, rec.id, time, end);
            rec.stop = end;
            rec.status = "Active";
            rec.gmtOffset = offset;
            rec.reason = 3;
            rec.modified = now();
            recordings.put(rec.id, rec);
            r.put("sleepRecordingId", rec.id);
        } else {
            Map<String, Object> e = new LinkedHashMap<>(b);
            u.analytics.add(e);
        }
        return r;
    }

    void finish(User u, Recording rec, long stop) {
        rec.stop = stop;
        rec.modified = now();
        if (stop - rec.start < MIN_SLEEP_SECS) {
            rec.status = "Deleted";
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("failureId", newId());
            f.put("deviceId", rec.deviceId);
            f.put("startTimeSecs", rec.start);
            f.put("timeSecs", stop);
            f.put("description", "errorTooShort");
            u.failures.add(f);
            throw failCode(1, "SHORTPERIOD", "Recording shorter than " + MIN_SLEEP_SECS / 60 + " minutes");
        }
        rec.status = "Active";
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> query(User u, Map<String, Object> b) {
        String command = str(b, "command"), dataClass = str(b, "dataClass");
        String key = command + "/" + dataClass + (b.containsKey("dataSubClass") ? "/" + str(b, "dataSubClass") : "");
        switch (key) {
            case "fetch/activities": return fetchActivities(u, b);
            case "update/sleeprecording": {
                Recording rec = recording(u, lng(b, "sleepRecordingId"));
                long start = lng(b, "sleepRecordingStartSecs"), stop = lng(b, "sleepRecordingStopSecs");
                validate(u, rec.id, start, stop);
                rec.start = start;
                rec.stop = stop;
                rec.status = "Active";
                rec.modified = now();
                return ok();
            }
            case "delete/sleeprecording": {
                Recording rec = recording(u, lng(b, "sleepRecordingId"));
                rec.status = "Deleted";
                rec.modified = now();
                return ok();
            }
            case "update/sleepfailure": {
                for (Map<String, Object> f : u.failures) {
                    if (f.get("failureId").equals(lng(b, "sleepFailureId")))
                        f.put("reported", true);
                }
                return ok();
            }
            case "update/debugraresleeps": return seedNights(u, b);
            case "fetch/surveyquestion": return surveyQuestions(u);
            case "update/surveyquestion": {
                for (Map<String, Object> a : list(b, "surveyResponses"))
                    u.surveyAnswers.put(String.valueOf(a.get("surveyQuestionId")), a.containsKey("userResponse") ? a.get("userResponse") : a.get("response"));
                return ok();
            }
            case "fetch/debriefquestion": return debriefQuestions(u, b);
            case "update/debriefquestion/response": {
                for (Map<String, Object> a : list(b, "debriefResponses")) {
                    Long id = lng(a, "sleepRecordingId");
                    if (id == null)
                        id = lng(a, "sleepRecordingsSummaryId");
                    Recording rec = recording(u, id);
                    rec.debrief.put(lng(a, "debriefQuestionId"), a);
                    rec.modified = now();
                }
                return ok();
            }
            case "fetch/useroptin": {
                Map<String, Object> r = ok();
                r.putAll(u.optIns);
                return r;
            }
            case "update/useroptin": {
                for (String f : new String[]{"primaryOptInFlag", "thirdPartyOptInFlag", "sendPremiumEmailFlag", "bedtimeRemindersFlag", "coachingMessagesFlag", "autosleepEnabled"}) {
                    if (b.containsKey(f))
                        u.optIns.put(f, b.get(f));
                }
                return ok();
            }
            case "update/usersleepgoal":
                u.profile.put("sleepGoalMins", b.get("sleepGoalMins"));
                return ok();
            case "generate/email": {
                Map<String, Object> mail = new LinkedHashMap<>();
                mail.put("kind", "sleepReport");
                mail.put("nights", nights(u, 0).size());
                mail.put("timeSecs", now());
                u.sentEmails.add(mail);
                return ok();
            }
            default: throw fail(400, "Unknown query " + key);
        }
    }

    static final String[][] SURVEY = {
            {"1", "Do you snore?"},
            {"2", "Do you wake up rested?"},
            {"3", "Do you drink coffee after noon?"},
    };

    Map<String, Object> surveyQuestions(User u) {
        List<Object> qs = new ArrayList<>();
        for (String[] q : SURVEY) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("surveyQuestionId", Long.parseLong(q[0]));
            e.put("question", q[1]);
            e.put("userResponse", bool(u.surveyAnswers, q[0]));
            qs.add(e);
        }
        Map<String, Object> r = ok();
        r.put("surveyQuestions", qs);
        return r;
    }

    static final Object[][] DEBRIEF = {
            {1, "Did you drink alcohol before bed?", "multiplechoice", new String[]{"Yes", "No"}},
            {2, "How rested do you feel?", "multiplechoice", new String[]{"Tired", "OK", "Rested"}},
    };

    Map<String, Object> debriefQuestions(User u, Map<String, Object> b) {
        Recording rec = null;
        Object ids = b.get("sleepRecordingIds");
        if (ids instanceof List && !((List<Object>) ids).isEmpty()) {
            Recording found = recordings.get(((Number) ((List<Object>) ids).get(0)).longValue());
            if (found != null && found.email.equals(u.email))
                rec = found;
        }
        Map<String, Object> r = ok();
        r.putAll(debriefFor(rec));
        return r;
    }

    static Map<String, Object> debriefFor(Recording rec) {
        List<Object> qs = new ArrayList<>();
        for (Object[] q : DEBRIEF) {
            long qid = (Integer) q[0];
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("debriefQuestionId", qid);
            e.put("question", q[1]);
            e.put("responseType", q[2]);
            Map<String, Object> answer = rec == null ? null : rec.debrief.get(qid);
            e.put("userResponseId", answer == null ? -1 : answer.getOrDefault("userResponseId", -1));
            List<Object> responses = new ArrayList<>();
            String[] texts = (String[]) q[3];
            for (int i = 0; i < texts.length; i++) {
                Map<String, Object> resp = new LinkedHashMap<>();
                resp.put("responseId", qid * 10 + i);
                resp.put("responseText", texts[i]);
                resp.put("shortText", texts[i]);
                resp.put("responseIcon", "");
                responses.add(resp);
            }
            e.put("responses", responses);
            qs.add(e);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("debriefQuestions", qs);
        return d;
    }

    /** Stores the nights the app's seeding request asks for, from its random seed and day range. */
    Map<String, Object> seedNights(User u, Map<String, Object> b) {
        Random rnd = new Random(lng(b, "randomSeed", 0L));
        LocalDate day = LocalDate.parse(str(b, "startDayYYYYMMDD"), DAY);
        LocalDate end = LocalDate.parse(str(b, "endDayYYYYMMDD"), DAY);
        if (bool(b, "deleteOldData"))
            recordings.values().removeIf(r -> r.email.equals(u.email));
        int count = 0;
        for (; !day.isAfter(end); day = day.plusDays(1)) {
            long start = day.atStartOfDay(ZoneOffset.UTC).toEpochSecond() + 21 * 3600 + rnd.nextInt(3 * 3600);
            long stop = start + 5 * 3600 + rnd.nextInt(4 * 3600);
            if (stop > now())
                break;
            Recording rec = new Recording(newId(), u.email, 0, start);
            rec.stop = stop;
            rec.status = "Active";
            rec.reason = 0;
            rec.modified = now();
            recordings.put(rec.id, rec);
            count++;
        }
        Map<String, Object> r = ok();
        r.put("nightsCreated", count);
        return r;
    }

    List<Recording> nights(User u, long modAfter) {
        List<Recording> out = new ArrayList<>();
        for (Recording r : recordings.values()) {
            if (r.email.equals(u.email) && r.stop > 0 && r.modified > modAfter)
                out.add(r);
        }
        out.sort(Comparator.comparingLong(r -> r.start));
        return out;
    }

    static String dayOf(long secs, int gmtOffset) {
        return Instant.ofEpochSecond(secs + gmtOffset).atZone(ZoneOffset.UTC).toLocalDate().format(DAY);
    }

    /**
     * The night of one recording: 15 minutes (at most a tenth of the night) to fall asleep, then
     * 90-minute cycles of light, deep, light and REM sleep with a brief awakening at each cycle's
     * end; deep sleep shrinks and REM grows through the night.
     */
    Map<String, Object> night(Recording rec, User u) {
        long start = rec.start, stop = rec.stop, length = stop - start;
        long toSleep = Math.min(15 * 60, length / 10);
        List<Object> spans = new ArrayList<>(), cardios = new ArrayList<>(), events = new ArrayList<>();
        long[] totals = new long[5];
        long t = start;
        spans.add(span(1, t, toSleep, rec.gmtOffset));
        totals[1] += toSleep;
        t += toSleep;
        int cycle = 0, awakenings = 0;
        while (t < stop) {
            long deep = Math.max(5 * 60, (30 - 6 * cycle) * 60), rem = Math.min(40 * 60, (10 + 8 * cycle) * 60);
            long light1 = 25 * 60, light2 = Math.max(0, 90 * 60 - deep - rem - light1 - 3 * 60);
            long[][] parts = {{2, light1}, {3, deep}, {2, light2}, {4, rem}, {1, 3 * 60}};
            for (long[] p : parts) {
                long d = Math.min(p[1], stop - t);
                if (d <= 0)
                    break;
                spans.add(span((int) p[0], t, d, rec.gmtOffset));
                totals[(int) p[0]] += d;
                if (p[0] == 1) {
                    awakenings++;
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("eventType", 3);
                    e.put("eventStartTimeUtcSecs", t);
                    e.put("eventDurationSecs", d);
                    e.put("eventStrength", 1.0);
                    events.add(e);
                }
                t += d;
            }
            cycle++;
        }
        for (long c = start; c < stop; c += 1800) {
            Map<String, Object> e = new LinkedHashMap<>();
            long d = Math.min(1800, stop - c);
            double phase = (double) (c - start) / length;
            e.put("startTimeGmtSecs", c);
            e.put("durationSecs", d);
            e.put("gmtOffset", rec.gmtOffset);
            e.put("heartRate", Math.round((62 - 6 * Math.sin(Math.PI * phase)) * 10) / 10.0);
            e.put("respirationRate", Math.round((15 - 2 * Math.sin(Math.PI * phase)) * 10) / 10.0);
            cardios.add(e);
        }
        if (rec.alarmSecs > 0) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("eventType", 105);
            e.put("eventStartTimeUtcSecs", rec.alarmSecs);
            e.put("eventDurationSecs", 0);
            e.put("eventStrength", 0.0);
            events.add(e);
        }
        long asleep = totals[2] + totals[3] + totals[4], awake = totals[1];
        long goal = lng(u.profile, "sleepGoalMins", 480L) * 60;
        int efficiency = (int) (asleep * 100 / Math.max(1, length));
        int goalPct = (int) (asleep * 100 / Math.max(1, goal));
        int score = (int) Math.max(0, Math.min(100, 0.6 * Math.min(100, goalPct) + 0.4 * efficiency));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", rec.id);
        d.put("dayYYYYMMDD", dayOf(stop, rec.gmtOffset)); // a night is the day it ends, as the app reads it
        d.put("status", "Deleted".equals(rec.status) ? "Deleted" : "Active");
        d.put("sleepRecordingStartSecs", start);
        d.put("sleepRecordingStopSecs", stop);
        d.put("sleepRecordingStartSecsGmtOffset", rec.gmtOffset);
        d.put("deviceId", rec.deviceId);
        d.put("sleeptrackerProcessorID", u.activeProcessor == null ? 0 : u.activeProcessor);
        d.put("recordingReason", rec.reason);
        d.put("sleepScore", score);
        d.put("awakeCount", awakenings);
        String[] names = {null, "awake", "light", "deep", "rem"};
        for (int s = 1; s <= 4; s++)
            stat(d, names[s], totals[s]);
        stat(d, "inBed", length);
        stat(d, "sleep", asleep);
        stat(d, "timeToSleep", toSleep);
        d.put("daysWithData", 1);
        d.put("sleepPeriodDays", 1);
        d.put("hrAvg", 59.0);
        d.put("hrResting", 53.0);
        d.put("rrAvg", 14.0);
        d.put("rrResting", 13.0);
        d.put("sleepEfficiencyPercent", efficiency);
        d.put("deepSleepPercentage", (int) (totals[3] * 100 / Math.max(1, asleep)));
        d.put("goalSleepMinutes", goal / 60);
        d.put("goalPercentage", goalPct);
        long localStart = ((start + rec.gmtOffset) % 86400 + 86400) % 86400;
        d.put("bedTime", (int) (localStart / 60));
        d.put("riseTime", (int) (((stop + rec.gmtOffset) % 86400 + 86400) % 86400 / 60));
        d.put("firstAsleepTimeSinceMidnightMinsAvg", (int) (((localStart + toSleep) % 86400) / 60));
        // one night's times spread over nothing; its averages, minimums and maximums are its own values
        d.put("bedTimeRange", 0);
        d.put("riseTimeRange", 0);
        for (String s : new String[]{"sleepScore", "awakeCount", "goalPercentage", "sleepEfficiencyPercent", "deepSleepPercentage"})
            for (String k : new String[]{"Avg", "Min", "Max"})
                d.put(s + k, d.get(s));
        // breathing anomalies per hour: the half-hour respiration readings outside 10-24 breaths a minute
        long anomalies = cardios.stream().filter(c -> {
            double rr = (Double) ((Map<String, Object>) c).get("respirationRate");
            return rr < 10 || rr > 24;
        }).count();
        d.put("breathingAnomalyIndex", Math.round(anomalies * 36000.0 / Math.max(1, length)) / 10.0);
        d.put("sleepsSpans", spans);
        d.put("sleepsCardios", cardios);
        d.put("sleepEvents", events);
        d.put("snoreReliefEvents", new ArrayList<>());
        d.put("bedMotionEvents", new ArrayList<>());
        List<Object> env = new ArrayList<>();
        if (u.activeProcessor != null) {
            // the app's types: 0 chemicals (VOC), 1 CO2, 2 humidity, 3 temperature
            String[] kinds = {"vocPpb", "co2Ppm", "humidityPercentage", "degreesCelsius"};
            for (long e = start / 3600 * 3600 + 3600; e < stop; e += 3600) {
                for (int type = 0; type < kinds.length; type++) {
                    Map<String, Object> x = new LinkedHashMap<>();
                    x.put("timestamp", e);
                    x.put("type", type);
                    x.put("value", String.valueOf(Math.round(reading(u.activeProcessor, kinds[type], e) * 10) / 10.0));
                    env.add(x);
                }
            }
        }
        d.put("environmentalData", env);
        List<Object> recs = new ArrayList<>();
        Map<String, Object> x = new LinkedHashMap<>();
        x.put("sleepRecordingId", rec.id);
        x.put("deviceId", rec.deviceId);
        x.put("recordingReason", rec.reason);
        x.put("sleepRecordingStartSecs", start);
        x.put("sleepRecordingStopSecs", stop);
        x.put("status", rec.status);
        recs.add(x);
        d.put("sleepRecordings", recs);
        if (!rec.debrief.isEmpty())
            d.put("debriefResponse", debriefFor(rec));
        return d;
    }

    static Map<String, Object> span(int type, long start, long duration, int gmtOffset) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("sleepType", type);
        s.put("startTimeGmtSecs", start);
        s.put("durationSecs", duration);
        s.put("gmtOffset", gmtOffset);
        return s;
    }

    static void stat(Map<String, Object> d, String name, long total) {
        d.put(name + "AvgSecs", total);
        d.put(name + "MaxSecs", total);
        d.put(name + "MinSecs", total);
        d.put(name + "TotalSecs", total);
    }

    /** Averages, minimums, maximums and totals of the active nights of one week or month. */
    static Map<String, Object> aggregate(String day, List<Map<String, Object>> nights, long idBase) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", idBase);
        a.put("dayYYYYMMDD", day);
        a.put("status", "Active");
        int n = nights.size();
        a.put("daysWithData", n);
        a.put("sleepPeriodDays", n);
        for (String s : new String[]{"awake", "light", "deep", "rem", "inBed", "sleep", "timeToSleep"}) {
            long sum = 0, min = Long.MAX_VALUE, max = 0;
            for (Map<String, Object> d : nights) {
                long v = ((Number) d.get(s + "TotalSecs")).longValue();
                sum += v;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            a.put(s + "TotalSecs", sum);
            a.put(s + "AvgSecs", sum / n);
            a.put(s + "MinSecs", min);
            a.put(s + "MaxSecs", max);
        }
        for (String s : new String[]{"sleepScore", "awakeCount", "goalPercentage", "sleepEfficiencyPercent", "deepSleepPercentage"}) {
            long sum = 0, min = Long.MAX_VALUE, max = 0;
            for (Map<String, Object> d : nights) {
                long v = ((Number) d.get(s)).longValue();
                sum += v;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            a.put(s + "Avg", sum / n);
            a.put(s + "Min", min);
            a.put(s + "Max", max);
        }
        for (String s : new String[]{"sleepScore", "awakeCount", "goalPercentage", "sleepEfficiencyPercent", "deepSleepPercentage"})
            a.put(s, a.get(s + "Avg"));
        double hr = 0, rr = 0, hrResting = 0, rrResting = 0, bai = 0;
        long firstAsleep = 0;
        for (Map<String, Object> d : nights) {
            hr += ((Number) d.get("hrAvg")).doubleValue();
            rr += ((Number) d.get("rrAvg")).doubleValue();
            hrResting += ((Number) d.get("hrResting")).doubleValue();
            rrResting += ((Number) d.get("rrResting")).doubleValue();
            bai += ((Number) d.get("breathingAnomalyIndex")).doubleValue();
            firstAsleep += ((Number) d.get("firstAsleepTimeSinceMidnightMinsAvg")).longValue();
        }
        a.put("hrAvg", hr / n);
        a.put("rrAvg", rr / n);
        a.put("hrResting", hrResting / n);
        a.put("rrResting", rrResting / n);
        a.put("breathingAnomalyIndex", Math.round(bai * 10 / n) / 10.0);
        a.put("firstAsleepTimeSinceMidnightMinsAvg", firstAsleep / n);
        // bed and rise times: the average and the spread of the nights' times, counted from noon to noon
        for (String s : new String[]{"bedTime", "riseTime"}) {
            long sum = 0, min = Long.MAX_VALUE, max = Long.MIN_VALUE;
            for (Map<String, Object> d : nights) {
                long v = ((Number) d.get(s)).longValue();
                v = v >= 12 * 60 ? v - 24 * 60 : v;
                sum += v;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            a.put(s, (int) ((sum / n + 24 * 60) % (24 * 60)));
            a.put(s + "Range", (int) (max - min));
        }
        Map<String, Object> first = nights.get(0), last = nights.get(n - 1);
        a.put("sleepRecordingStartSecs", first.get("sleepRecordingStartSecs"));
        a.put("sleepRecordingStopSecs", last.get("sleepRecordingStopSecs"));
        a.put("sleepRecordingStartSecsGmtOffset", first.get("sleepRecordingStartSecsGmtOffset"));
        a.put("goalSleepMinutes", last.get("goalSleepMinutes"));
        a.put("deviceId", last.get("deviceId"));
        a.put("sleeptrackerProcessorID", last.get("sleeptrackerProcessorID"));
        a.put("recordingReason", last.get("recordingReason"));
        return a;
    }

    Map<String, Object> fetchActivities(User u, Map<String, Object> b) {
        long modAfter = lng(b, "modAfterGmtSecs", 0L);
        int pageSize = (int) (long) lng(b, "resultLimitSize", 20L);
        int offset = b.get("paginationToken") == null ? 0 : Integer.parseInt(str(b, "paginationToken"));
        boolean newestFirst = bool(b, "newestToOldest");
        List<Recording> changed = nights(u, modAfter);
        if (newestFirst)
            java.util.Collections.reverse(changed);
        List<Object> daily = new ArrayList<>();
        for (int i = offset; i < Math.min(changed.size(), offset + pageSize); i++)
            daily.add(night(changed.get(i), u));
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("sleepsDailySummary", Map.of("sleepSummaryDailyDetails", daily));
        List<Object> weekly = new ArrayList<>(), monthly = new ArrayList<>();
        if (offset == 0) {
            Map<String, List<Map<String, Object>>> weeks = new java.util.TreeMap<>(), months = new java.util.TreeMap<>();
            for (Recording r : nights(u, 0)) {
                if ("Deleted".equals(r.status))
                    continue;
                Map<String, Object> d = night(r, u);
                LocalDate day = LocalDate.parse((String) d.get("dayYYYYMMDD"), DAY);
                weeks.computeIfAbsent(day.minusDays(day.getDayOfWeek().getValue() % 7).format(DAY), k -> new ArrayList<>()).add(d);
                months.computeIfAbsent(day.withDayOfMonth(1).format(DAY), k -> new ArrayList<>()).add(d);
            }
            for (Map.Entry<String, List<Map<String, Object>>> e : weeks.entrySet())
                weekly.add(aggregate(e.getKey(), e.getValue(), Long.parseLong(e.getKey()) * 10 + 1));
            for (Map.Entry<String, List<Map<String, Object>>> e : months.entrySet())
                monthly.add(aggregate(e.getKey(), e.getValue(), Long.parseLong(e.getKey()) * 10 + 2));
        }
        summary.put("sleepsWeeklySummary", Map.of("sleepSummaryWeeklyDetails", weekly));
        summary.put("sleepsMonthlySummary", Map.of("sleepSummaryMonthlyDetails", monthly));
        Recording cur = current(u);
        if (cur != null) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", cur.id);
            c.put("startSecs", cur.start);
            c.put("status", cur.status);
            c.put("alarmSecs", cur.alarmSecs);
            c.put("alarmWindowMin", cur.alarmWindowMin);
            c.put("alarmStatus", cur.alarmSecs > 0 ? (cur.snoozeMins > 0 ? 2 : 1) : 0);
            summary.put("currentSleepRecording", c);
        }
        List<Object> failures = new ArrayList<>();
        for (Map<String, Object> f : u.failures) {
            if (!Boolean.TRUE.equals(f.get("reported")))
                failures.add(f);
        }
        summary.put("sleepFailures", failures);
        List<Object> coaching = new ArrayList<>();
        for (Object o : daily) {
            Map<String, Object> d = (Map<String, Object>) o;
            if ("Deleted".equals(d.get("status")))
                continue;
            Recording r = recordings.get(((Number) d.get("id")).longValue());
            Map<String, Object> m = coachingMessage(d, u);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("sleepSummaryId", r.id);
            c.put("messageTemplateId", "M" + m.get("messageType"));
            c.put("displayAfterTimeSecs", r.stop);
            c.put("title", m.get("messageTitle"));
            c.put("body", m.get("messageBody"));
            c.put("url", "");
            c.put("type", Map.of("0", "stat", "1", "tip", "2", "aggregate-stat").get(m.get("messageType"))); // the summary path stores the type as sent
            c.put("category", "sleep");
            coaching.add(c);
        }
        summary.put("coachingMessages", coaching);
        Map<String, Object> r = ok();
        r.put("summary", summary);
        r.put("currentServerTimeMs", System.currentTimeMillis());
        if (offset + pageSize < changed.size())
            r.put("paginationToken", String.valueOf(offset + pageSize));
        return r;
    }

    Map<String, Object> summarize(User u, Map<String, Object> b) {
        String from = str(b, "startDayYYYYMMDD"), to = str(b, "endDayYYYYMMDD");
        int bucket = (int) (long) lng(b, "bucketPeriod", 1L);
        List<Map<String, Object>> inRange = new ArrayList<>();
        for (Recording r : nights(u, 0)) {
            Map<String, Object> d = night(r, u);
            String day = (String) d.get("dayYYYYMMDD");
            if (!"Deleted".equals(r.status) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0)
                inRange.add(d);
        }
        Map<String, Object> r = ok();
        r.put("summary", bucketSummary(from, to, inRange));
        List<Object> buckets = new ArrayList<>();
        LocalDate start = LocalDate.parse(from, DAY), end = LocalDate.parse(to, DAY);
        while (!start.isAfter(end)) {
            LocalDate next = bucket >= 3 ? start.plusMonths(1).withDayOfMonth(1) : bucket == 2 ? start.plusWeeks(1) : start.plusDays(1);
            String s = start.format(DAY), e = next.minusDays(1).isAfter(end) ? to : next.minusDays(1).format(DAY);
            List<Map<String, Object>> in = new ArrayList<>();
            for (Map<String, Object> d : inRange) {
                String day = (String) d.get("dayYYYYMMDD");
                if (day.compareTo(s) >= 0 && day.compareTo(e) <= 0)
                    in.add(d);
            }
            buckets.add(bucketSummary(s, e, in));
            start = next;
        }
        r.put("buckets", buckets);
        return r;
    }

    static Map<String, Object> bucketSummary(String from, String to, List<Map<String, Object>> nights) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("startDayYYYYMMDD", from);
        s.put("endDayYYYYMMDD", to);
        int n = nights.size();
        s.put("daysWithData", n);
        s.put("sleepPeriodDays", (int) ChronoUnit.DAYS.between(LocalDate.parse(from, DAY), LocalDate.parse(to, DAY)) + 1);
        String[][] map = {{"sleepScoreAvg", "sleepScore"}, {"totalSleepSecsAvg", "sleepTotalSecs"}, {"inBedSecsAvg", "inBedTotalSecs"},
                {"lightSleepSecsAvg", "lightTotalSecs"}, {"deepSleepSecsAvg", "deepTotalSecs"}, {"remSleepSecsAvg", "remTotalSecs"},
                {"totalAwakeSecsAvg", "awakeTotalSecs"}, {"wakeupsAvg", "awakeCount"}, {"timeToSleepAvg", "timeToSleepTotalSecs"},
                {"firstAsleepTimeSinceMidnightMinsAvg", "firstAsleepTimeSinceMidnightMinsAvg"}, {"hrAvg", "hrAvg"}, {"rrAvg", "rrAvg"},
                {"sleepEfficiencyPercentageAvg", "sleepEfficiencyPercent"}, {"sleepGoalPercentageAvg", "goalPercentage"}};
        for (String[] m : map) {
            double sum = 0;
            for (Map<String, Object> d : nights)
                sum += ((Number) d.get(m[1])).doubleValue();
            s.put(m[0], n == 0 ? 0 : sum / n);
        }
        s.put("outOfBedSecsAvg", 0);
        s.put("outOfBedCountAvg", 0);
        double sleep = ((Number) s.get("totalSleepSecsAvg")).doubleValue();
        s.put("lightSleepRatioAvg", sleep == 0 ? 0 : ((Number) s.get("lightSleepSecsAvg")).doubleValue() / sleep);
        s.put("deepSleepRatioAvg", sleep == 0 ? 0 : ((Number) s.get("deepSleepSecsAvg")).doubleValue() / sleep);
        s.put("remSleepRatioAvg", sleep == 0 ? 0 : ((Number) s.get("remSleepSecsAvg")).doubleValue() / sleep);
        return s;
    }

    Map<String, Object> reanalyze(User u, Map<String, Object> b) {
        Recording rec = recordings.get(lng(b, "sleepSummaryID", 0L));
        Map<String, Object> r = ok();
        if (rec == null || !rec.email.equals(u.email) || rec.stop == 0 || "Deleted".equals(rec.status)) {
            r.put("status", "Failure");
        } else {
            rec.modified = now();
            r.put("status", "Success");
        }
        return r;
    }

    // ------------------------------------------------------------------ web site and downloads

    /**
     * The settings file this server hands out at /download/Config.plist: the one the build ships
     * (read from the working directory, the project's root), until publishConfig puts another.
     */
    byte[] config = readConfig(Path.of("src/main/assets/Config.plist"));

    /** The placeholder icons of the icon zip (/download/icons.zip): name, width, height, grey level. */
    static final Object[][] ICONS = {
            {"placeholder1.png", 64, 64, 96},
            {"placeholder2.png", 128, 64, 160},
    };

    static byte[] readConfig(Path file) {
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            return null;
        }
    }

    /** Hands out another settings file from now on (e.g. one of a newer ConfigFileVersion). */
    public synchronized void publishConfig(String plist) {
        config = plist.getBytes(StandardCharsets.UTF_8);
    }

    /** The vendor's web pages that the held settings file names (/web/NAME): a plain page titled NAME, showing the query. */
    void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring("/web/".length());
        if (!namedInConfig(path)) {
            send(ex, 404, "text/plain", ("No such page: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        String html = "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1><p>"
                + (query == null ? "" : query.replace("&", "&amp;")) + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The vendor's download host: the settings file and the icon zip. */
    void download(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] file;
        synchronized (this) {
            file = path.equals("/download/Config.plist") ? config : path.equals("/download/icons.zip") ? iconZip() : null;
        }
        if (file == null)
            send(ex, 404, "text/plain", ("No such file: " + path).getBytes(StandardCharsets.UTF_8));
        else
            send(ex, 200, path.endsWith(".zip") ? "application/zip" : "application/xml", file);
    }

    synchronized boolean namedInConfig(String path) {
        if (config == null)
            return false;
        Matcher m = Pattern.compile("<string>https?://[^/<]*(/[^?<]*)[^<]*</string>").matcher(new String(config, StandardCharsets.UTF_8));
        while (m.find()) {
            if (m.group(1).equals(path))
                return true;
        }
        return false;
    }

    static void send(HttpExchange ex, int http, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The icons as a zip of stored entries with a fixed local time, so that its bytes (and MD5) are the same in every time zone. */
    static byte[] iconZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Object[] icon : ICONS) {
                byte[] png = png((Integer) icon[1], (Integer) icon[2], (Integer) icon[3]);
                ZipEntry e = new ZipEntry((String) icon[0]);
                CRC32 crc = new CRC32();
                crc.update(png);
                e.setMethod(ZipEntry.STORED);
                e.setSize(png.length);
                e.setCompressedSize(png.length);
                e.setCrc(crc.getValue());
                e.setTimeLocal(java.time.LocalDateTime.of(2000, 1, 1, 0, 0));
                zip.putNextEntry(e);
                zip.write(png);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A plain grey PNG (8-bit RGBA), its image data in stored (uncompressed) deflate blocks. */
    static byte[] png(int width, int height, int grey) throws IOException {
        byte[] raw = new byte[height * (1 + width * 4)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++, i += 4) {
                raw[i] = raw[i + 1] = raw[i + 2] = (byte) grey;
                raw[i + 3] = (byte) 255;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        z.write(0x78);
        z.write(0x01);
        for (int off = 0; off < raw.length; off += 65535) {
            int len = Math.min(65535, raw.length - off);
            z.write(off + len >= raw.length ? 1 : 0);
            z.write(len & 0xff);
            z.write(len >> 8);
            z.write(~len & 0xff);
            z.write((~len >> 8) & 0xff);
            z.write(raw, off, len);
        }
        Adler32 adler = new Adler32();
        adler.update(raw);
        writeInt(z, (int) adler.getValue());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.write(new byte[]{8, 6, 0, 0, 0}); // 8 bits, RGBA, deflate, no filter method, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("statusCode", 0);
        r.put("statusMessage", "OK");
        r.put("internalCode", "");
        return r;
    }

    static Map<String, Object> defaults(Map<String, Object> m, Object... kv) {
        for (int i = 0; i < kv.length; i += 2)
            m.putIfAbsent((String) kv[i], kv[i + 1]);
        Map<String, Object> r = ok();
        r.putAll(m);
        return r;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : v.toString();
    }

    static Long lng(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof Number)
            return ((Number) v).longValue();
        if (v instanceof String && !((String) v).isEmpty())
            return Long.parseLong((String) v);
        return null;
    }

    static Long lng(Map<String, Object> m, String key, Long def) {
        Long v = lng(m, key);
        return v == null ? def : v;
    }

    static boolean bool(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Boolean ? (Boolean) v : "true".equals(String.valueOf(v)) || "T".equals(v);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        List<Map<String, Object>> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object o : (List<Object>) v) {
                if (o instanceof Map)
                    out.add((Map<String, Object>) o);
            }
        }
        return out;
    }

    /** Minimal JSON reader and writer: objects, arrays, strings, numbers (Long or Double), booleans, null. */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    skip();
                    String k = (String) value();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    skip();
                    if (s.charAt(i++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    skip();
                    if (s.charAt(i++) == ']') return l;
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while (s.charAt(i) != '"') {
                    char ch = s.charAt(i++);
                    if (ch == '\\') {
                        char e = s.charAt(i++);
                        switch (e) {
                            case 'n': b.append('\n'); break;
                            case 't': b.append('\t'); break;
                            case 'r': b.append('\r'); break;
                            case 'b': b.append('\b'); break;
                            case 'f': b.append('\f'); break;
                            case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                            default: b.append(e);
                        }
                    } else {
                        b.append(ch);
                    }
                }
                i++;
                return b.toString();
            }
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
                i++;
            String num = s.substring(start, i);
            if (num.matches("-?\\d+"))
                return Long.parseLong(num);
            return Double.parseDouble(num);
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        @SuppressWarnings("unchecked")
        static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<Object>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(o, b);
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }

    // ------------------------------------------------------------------ for the harness

    /** Moves the account's recording in progress back by secs, as if it had started that much earlier. */
    public synchronized void startEarlier(String email, long secs) {
        Recording r = current(users.get(email));
        r.start -= secs;
        r.modified = now();
    }

    /** The account's recordings, each as "status start stop". */
    public synchronized List<String> recordingsOf(String email) {
        List<String> out = new ArrayList<>();
        for (Recording r : recordings.values()) {
            if (r.email.equals(email))
                out.add(r.status + " " + r.start + " " + r.stop);
        }
        return out;
    }

    /** The notification ack tokens the account's app sent. */
    public synchronized List<Object> acksOf(String email) {
        return new ArrayList<>(users.get(email).acks);
    }

    /**
     * A processor on its home network checks in with the token it was configured with (config/all's oauth_token,
     * the token the registration named): its state, firmware and Wi-Fi, which the app's hello reads back
     * (sensors as the processor sees them).
     */
    @SuppressWarnings("unchecked")
    Map<String, Object> checkIn(Map<String, Object> b, String auth) {
        Map<String, Object> p = null;
        for (Map<String, Object> candidate : processors.values()) {
            if (auth != null && auth.equals("Bearer " + candidate.get("oauth2Token")))
                p = candidate;
        }
        if (p == null)
            throw new Reply(401, 401, "Unknown processor token", "");
        Map<String, Object> wifi = b.get("wifi") instanceof Map ? (Map<String, Object>) b.get("wifi") : new LinkedHashMap<>();
        p.put("processorState", Boolean.TRUE.equals(b.get("FailsafeMode")) ? 2 : 0);
        p.put("processorVersionFirmware", b.get("FSPVersion"));
        p.put("macAddress", b.get("macAddress"));
        p.put("lastWiFiRSSI", wifi.get("RSSI"));
        p.put("wifiSSIDBase64", wifi.get("SSIDBase64"));
        for (String side : new String[] {"leftSensor", "rightSensor"}) {
            if (b.get(side) != null)
                p.put(side, b.get(side));
        }
        p.put("statusLastUpdateGMTSecs", now());
        return ok();
    }

    /** What the server keeps for a processor, and its sensor map (tests read them). */
    public Map<String, Object> processorState(long id) {
        return processors.get(id);
    }

    public List<Map<String, Object>> sensorMapOf(long id) {
        return sensorMaps.get(id);
    }

    public Long activeProcessorOf(String email) {
        return users.get(email).activeProcessor;
    }
}
