/*
 * Stand-in for the smart bed's processor, the device the app reaches on the local network through
 * com.telnonex.smartbed.flan.FLANManager. It is not the device's software: a small HTTPS server on
 * 127.0.0.1:7600 that answers the commands FLANManager sends from the state it keeps:
 *   GET  hello                                            information block (versions, serial, sensors per side...)
 *   GET  wifi/list                                        access points it sees ("wifi_survey")
 *   POST config/all                                       home network, time, registration; later answers reflect it;
 *                                                         then it checks in with the cloud at the server_config_url it got
 *   POST command/flush/rare_data
 *   POST config/firmware/install|update/<ver>/<size>/<md5>, config/package/update/<size>/<md5>   uploads
 * Its server certificate is made at start with the JDK's keytool and signed by the stand-in CA held below
 * (CA_P12); the app loads that CA's certificate as the asset flan.crt.
 *
 * From tests: BedProcessor bed = BedProcessor.start(); ... bed.stop();
 * From the command line, in the project root: java stubs/bed-processor/bedprocessor/BedProcessor.java
 */
package bedprocessor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BedProcessor {
    public static final int PORT = 7600;
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final Pattern UPLOAD = Pattern.compile(
            "config/(firmware/(install|update)/([^/]+)|package/update)/(\\d+)/([0-9a-fA-F]{32})");
    private static SSLContext sslContext;
    /**
     * The stand-in CA (PKCS12, alias "ca", password "standin"); its certificate is the app's asset flan.crt.
     * Made once with: keytool -genkeypair -alias ca -keyalg EC -groupname secp256r1 -ext bc:c -validity 36500
     *   -dname "CN=Bed processor stand-in CA" -storetype PKCS12 -keystore ca.p12
     */
    private static final String CA_P12 = ""
            + "MIIEGAIBAzCCA8IGCSqGSIb3DQEHAaCCA7MEggOvMIIDqzCCASIGCSqGSIb3DQEHAaCCARMEggEPMIIBCzCCAQcGCyqGSIb3DQEM"
            + "CgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBTICCrXQK1Uznp3Q5h3dfv1LnbcAAICJxACASAwDAYIKoZI"
            + "hvcNAgkFADAdBglghkgBZQMEASoEEFjeYrmmlaM5v4qSdOGbT1EEUJFuTlnA/a/rNbKimW28+wbkjvZmDzuHQE+nq7hZsX5ClUTU"
            + "wuzDAEbKXQBfZ6kjrh1zXa5XL2h5ZOcajtLz4Ni24vUG4XgCPlGAg8CNQR0aMTgwEwYJKoZIhvcNAQkUMQYeBABjAGEwIQYJKoZI"
            + "hvcNAQkVMRQEElRpbWUgMTc5NzM2NDk2MTk5NDCCAoEGCSqGSIb3DQEHBqCCAnIwggJuAgEAMIICZwYJKoZIhvcNAQcBMGYGCSqG"
            + "SIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBR3y95uh5tuvxG7OEfhZJVdrIAP2QICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgB"
            + "ZQMEASoEENbf+dqt5bHNdvGiGc9r9J2AggHwef+IcUcZHQeo55VSWjTBIGV7KP0tul3Ot/tgiKA+9E1kP3ufDDh/aVmPc5k714yg"
            + "JAZdPCtWz5lk+vk6pDIgr0d0kHB12mwrVLUbZeCzb8emdLYVl48d8rXjzORbef07L/Dskl5jQQ1oKEq96sdABmIZrBWcphPp2cpS"
            + "1cDwPVIJY0XRvFD6aXqtln2e3SsLmladgN4lojMK1cuJABmY6+w1O4BQB722IbUHdwBQBnN8wdpChaqXqQ71knKQC2ktQFb4PJ8f"
            + "jowM08xL2xOxCTDWWMTdFePaKPXI5RLmU+7PI3PVYtLIgAJlCDtLXq7Y4IIT9AwHFCqVBSJVjDaRhQQOuxH88skWcp3r6jSl8oEc"
            + "vh+bLb1+61RgAP065H9LJYk8fe+lCoWQdKbOxbR+1wU0y5H/jFrNjZjWZiuoaMpi+8USjVJNbCjUUZIEDitbwvL4HWAfpmRmzf3j"
            + "3eb99aIG1IOY2UKHkJS50W+yh8I3twsTnAl8Uqk7gc/YEEnndNXXGEywe6DEnVOhqQ4nQfSFjcJiafRWoXykOX44QGticEK8Atqb"
            + "Eq4VqmFdl/J3W27LzBX0oXnJ0BXYLzupJc9ZSx00pFw1xiJfGWXzfvwLSkgSqkaxvEf/oV0UAZsFSpwzl7ADdmwBE36F/5jvPTBN"
            + "MDEwDQYJYIZIAWUDBAIBBQAEIGv80wIcdVnhoKzh7hYJYATn0m/AgxQ2w2SZoyGLdNOuBBQtu12p76ixwkLRBZbVGWc8W5bw2AIC"
            + "JxA=";

    /** Sensor states per side: "connected", "disconnected", or null for none plugged in. */
    public volatile String leftSensor = "connected";
    public volatile String rightSensor = "connected";
    public volatile String fspVersion = "5.1.27";
    public volatile String serial = "STANDIN0001";
    public volatile String macAddress = "02-00-00-00-76-00";
    public volatile String productModel = "sts40";
    public volatile boolean failsafeMode = false;
    /** Access points it sees, each with the password it accepts (null for an open network). */
    public final List<AccessPoint> accessPoints = new ArrayList<>();
    /** The last configuration pushed with config/all (the Wi-Fi key and tokens are not kept). */
    public final Map<String, Object> config = new LinkedHashMap<>();
    public volatile int rareDataFlushes;
    public volatile long uploadBytesReceived;
    public volatile long uploadBytesTotal;
    public volatile String packageMd5;

    private HttpsServer server;

    public static final class AccessPoint {
        final String ssid, bssid, security, password;
        final int signal, channel;

        public AccessPoint(String ssid, int signal, String security, String password) {
            this.ssid = ssid;
            this.signal = signal;
            this.security = security;
            this.password = password;
            this.bssid = String.format("02:00:00:00:00:%02x", ssid.hashCode() & 0xff);
            this.channel = 6;
        }

        /** The signal as the processor lists it: a quality from 0 to 100 (-90 dBm and below 0, -80 dBm 24, -50 dBm and above 100). */
        int quality() {
            return signal >= -80 ? Math.min(100, 24 + (signal + 80) * 26 / 10) : Math.max(0, (signal + 90) * 26 / 10);
        }
    }

    public static BedProcessor start() throws Exception {
        BedProcessor bed = new BedProcessor();
        bed.accessPoints.add(new AccessPoint("HomeNetwork", -48, "WPA2", "secret123"));
        bed.accessPoints.add(new AccessPoint("Neighbour", -80, "WPA2", "other"));
        bed.accessPoints.add(new AccessPoint("Cafe", -70, "none", null));
        bed.server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        bed.server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        bed.server.createContext("/", bed::handle);
        bed.server.start();
        return bed;
    }

    public void stop() {
        server.stop(0);
    }

    /** Generates this run's server key and certificate (for 127.0.0.1 / localhost), signed by the stand-in CA. */
    private static synchronized SSLContext sslContext() throws Exception {
        if (sslContext != null) {
            return sslContext;
        }
        File dir = Files.createTempDirectory("bed-processor").toFile();
        String ca = new File(dir, "ca.p12").getPath();
        Files.write(new File(ca).toPath(), Base64.getMimeDecoder().decode(CA_P12));
        String ks = new File(dir, "server.p12").getPath();
        String csr = new File(dir, "server.csr").getPath();
        String crt = new File(dir, "server.crt").getPath();
        String caCrt = new File(dir, "ca.crt").getPath();
        String pw = new String(PASSWORD);
        keytool("-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=127.0.0.1", "-validity", "2", "-keystore", ks, "-storetype", "PKCS12", "-storepass", pw);
        keytool("-certreq", "-alias", "server", "-keystore", ks, "-storepass", pw, "-file", csr);
        keytool("-gencert", "-alias", "ca", "-keystore", ca, "-storepass", pw, "-infile", csr, "-outfile", crt,
                "-ext", "san=ip:127.0.0.1,dns:localhost", "-validity", "2", "-rfc");
        keytool("-exportcert", "-alias", "ca", "-keystore", ca, "-storepass", pw, "-file", caCrt, "-rfc");
        keytool("-importcert", "-alias", "ca", "-keystore", ks, "-storepass", pw, "-file", caCrt, "-noprompt");
        keytool("-importcert", "-alias", "server", "-keystore", ks, "-storepass", pw, "-file", crt);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            keyStore.load(in, PASSWORD);
        }
        // the JDK's own TLS, also where tests (Robolectric) put another provider first
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        // Under Robolectric Conscrypt comes first, and the JDK's TLS then cannot set up its EC groups:
        // set them up once without it
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider("Conscrypt");
        }
        try {
            context.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
        return sslContext = context;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + ": " + output);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String command = exchange.getRequestURI().getPath().substring(1);
        String method = exchange.getRequestMethod();
        Matcher upload = UPLOAD.matcher(command);
        try {
            if (method.equals("GET") && command.equals("hello")) {
                reply(exchange, 200, hello());
            } else if (method.equals("GET") && command.equals("wifi/list")) {
                reply(exchange, 200, wifiList());
            } else if (method.equals("POST") && command.equals("config/all")) {
                reply(exchange, 200, configAll(Json.parse(body(exchange))));
            } else if (method.equals("POST") && command.equals("command/flush/rare_data")) {
                body(exchange);
                rareDataFlushes++;
                reply(exchange, 200, Map.of("response", 200));
            } else if (method.equals("POST") && upload.matches()) {
                reply(exchange, 200, upload(exchange, upload.group(2), upload.group(3),
                        Long.parseLong(upload.group(4)), upload.group(5)));
            } else {
                reply(exchange, 404, Map.of("response", 404, "error", "unknown command " + command));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, Map.of("response", 400, "error", String.valueOf(e.getMessage())));
        }
    }

    private synchronized Map<String, Object> hello() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("FSPVersion", fspVersion);
        info.put("FSOSVersion", fspVersion);
        info.put("SleepTrackerOS", fspVersion);
        info.put("Hardware", "stand-in");
        info.put("Serial", serial);
        info.put("macAddress", macAddress);
        info.put("SystemType", "processor");
        info.put("SensorBoardFirmware", 1);
        info.put("product", "sleeptracker");
        info.put("productModel", productModel);
        info.put("productFeatures", List.of());
        info.put("environment", "production");
        info.put("FailsafeMode", failsafeMode);
        info.put("OperatingMode", failsafeMode ? "Failsafe" : "Normal");
        info.put("NetworkConnectivity", config.containsKey("lan_ssid"));
        info.put("ServerConnectivity", config.containsKey("server_config_url") && config.get("registered") != null);
        if (leftSensor != null) {
            info.put("leftSensor", Map.of("status", leftSensor));
        }
        if (rightSensor != null) {
            info.put("rightSensor", Map.of("status", rightSensor));
        }
        info.putAll(config);
        return info;
    }

    private synchronized Map<String, Object> wifiList() {
        List<Object> survey = new ArrayList<>();
        for (AccessPoint ap : accessPoints) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("SSID", ap.ssid);
            entry.put("BSSID", ap.bssid);
            entry.put("Signal", ap.quality());
            entry.put("Channel", ap.channel);
            entry.put("Mode", "Master");
            entry.put("Security", ap.security);
            survey.add(entry);
        }
        return Map.of("wifi_survey", survey);
    }

    /** Joins the home network named in the config (the access point must be seen and the key match). */
    private synchronized Map<String, Object> configAll(Map<String, Object> pushed) {
        String ssid = decode(pushed.get("lan_ssid_b64"));
        String key = decode(pushed.get("lan_key_b64"));
        AccessPoint target = null;
        for (AccessPoint ap : accessPoints) {
            if (ap.ssid.equals(ssid)) {
                target = ap;
            }
        }
        if (ssid == null || ssid.isEmpty()) {
            return flare(-6001, "missing network name");
        } else if (target == null) {
            return flare(-6004, "network " + ssid + " not found");
        } else if (target.password != null && !target.password.equals(key)) {
            return flare(-6000, "wrong key for " + ssid);
        }
        config.clear();
        config.put("lan_ssid", ssid);
        for (String name : new String[] {"lan_encryption_type", "server_config_url", "time_gmt_secs", "tz_setting",
                "country_code", "sku_model_string", "sku_part_string", "sku_sensor_count", "sku_serial_string",
                "replacement_bed", "smart_cable_unsynchronized"}) {
            if (pushed.get(name) != null) {
                config.put(name, pushed.get(name));
            }
        }
        if (pushed.get("oauth_token") != null) {
            config.put("registered", true);
        }
        if (pushed.get("server_config_url") != null && pushed.get("oauth_token") != null) {
            checkIn((String) pushed.get("server_config_url"), (String) pushed.get("oauth_token"), target);
        }
        return Map.of("success", true);
    }

    private static Map<String, Object> flare(int code, String message) {
        return Map.of("success", false, "errorInfo", Map.of("flareCode", code, "message", message));
    }

    private static String decode(Object b64) {
        return b64 == null ? null : new String(Base64.getDecoder().decode((String) b64), StandardCharsets.UTF_8);
    }

    /** Takes an upload, counting the bytes as they come; a firmware one that matches size and MD5 becomes the version. */
    private Map<String, Object> upload(HttpExchange exchange, String install, String version, long size, String md5)
            throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        uploadBytesTotal = size;
        uploadBytesReceived = 0;
        byte[] buffer = new byte[4096];
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(buffer)) >= 0; ) {
                digest.update(buffer, 0, n);
                uploadBytesReceived += n;
            }
        }
        String received = String.format("%032x", new BigInteger(1, digest.digest()));
        if (uploadBytesReceived != size || !received.equalsIgnoreCase(md5)) {
            return Map.of("response", 400, "error", "size or md5 mismatch");
        }
        synchronized (this) {
            if (install != null) {
                fspVersion = version;
                failsafeMode = false;
            } else {
                packageMd5 = received;
            }
        }
        return Map.of("response", 200);
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void reply(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Just enough JSON for the requests and answers above. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> parse(String text) {
            Object value = new Json(text).value();
            if (!(value instanceof Map)) {
                throw new IllegalArgumentException("expected a JSON object");
            }
            return (Map<String, Object>) value;
        }

        private Object value() {
            skip();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                while (!next('}')) {
                    next(',');
                    skip();
                    String name = (String) value();
                    next(':');
                    map.put(name, value());
                }
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                while (!next(']')) {
                    next(',');
                    list.add(value());
                }
                return list;
            } else if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (pos++; text.charAt(pos) != '"'; pos++) {
                    char ch = text.charAt(pos);
                    if (ch == '\\') {
                        ch = text.charAt(++pos);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
                            pos += 4;
                        } else {
                            ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch;
                        }
                    }
                    b.append(ch);
                }
                pos++;
                return b.toString();
            }
            int start = pos;
            while (pos < text.length() && ",}] \n\r\t".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            String word = text.substring(start, pos);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            } else if (word.equals("null")) {
                return null;
            } else if (word.matches("-?\\d+")) {
                return Long.valueOf(word);
            }
            return Double.valueOf(word);
        }

        private boolean next(char c) {
            skip();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    b.append(b.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return b.append('}').toString();
            } else if (value instanceof List) {
                StringBuilder b = new StringBuilder("[");
                for (Object o : (List<?>) value) {
                    b.append(b.length() > 1 ? "," : "").append(write(o));
                }
                return b.append(']').toString();
            } else if (value instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                return b.append('"').toString();
            }
            return String.valueOf(value);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("bed processor stand-in on https://127.0.0.1:" + PORT + "/ (Ctrl-C stops it)");
    }

    /**
     * Once on the home network (a moment after config/all answers), checks in with the cloud at the server address
     * the configuration named, with the configuration's token: its hello block and the Wi-Fi it joined.
     */
    private void checkIn(String url, String token, AccessPoint joined) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(1000);
                Map<String, Object> body = new LinkedHashMap<>(hello());
                body.put("wifi", Map.of("RSSI", joined.signal, "SSIDBase64",
                        Base64.getEncoder().encodeToString(joined.ssid.getBytes(StandardCharsets.UTF_8))));
                java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                post.setDoOutput(true);
                post.setRequestProperty("Authorization", "Bearer " + token);
                post.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = post.getOutputStream()) {
                    out.write(Json.write(body).getBytes(StandardCharsets.UTF_8));
                }
                post.getResponseCode();
            } catch (Exception e) {
                // no cloud reachable: the processor stays unchecked-in
            }
        }, "bed-processor-check-in");
        thread.setDaemon(true);
        thread.start();
    }
}
