/*
 * Keeps a server session that is fetched by posting client details with HTTP Basic credentials,
 * and reuses it until its expiration time passes. configure must run once before any request, and
 * applyExtras can set a namespace that changes the request path. loadSessionData and loadToken
 * check the cached sessionData and call the inherited refreshSession when it is missing or
 * expired. authenticate builds the URL, posts the body, and replaces sessionData with the parsed
 * reply, throwing HttpException or ServerException when the reply is rejected.
 */
package com.telnonex.payload.session;

import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.telnonex.reminder.HttpException;
import com.telnonex.reminder.ServerException;
import com.telnonex.support.JsonDict;
import com.telnonex.support.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

public class ActrackSessionManager extends SessionManager {

    private String baseUrl;
    private String clientId;
    private String clientVersion;
    private String namespace;

    private SessionHttpClient httpClient;

    private Logger logger;

    public ActrackSessionManager() {
        logger = Logger.forClass(getClass());
    }

    @Override
    public void configure(String... dynamicConfig) {
        Logger.setGlobalLevel(Logger.LogLevel.LOG_LEVEL_VERBOSE);
        if (initialized)
            throw new IllegalStateException("You can not initialize the session manager more than once");
        // Needs at least three values, read by position: base URL, client id, then client version.
        if (dynamicConfig.length < 3)
            throw new IllegalArgumentException("Need at least 1 configuration argument");

        baseUrl = dynamicConfig[0];
        clientId = dynamicConfig[1];
        clientVersion = dynamicConfig[2];

        httpClient = new SessionHttpClient();
        httpClient.setGzipRequest(false);

        initialized = true;
    }

    @Override
    protected void applyExtras(String... args) {
        // Only the first extra argument is read; with no arguments, any namespace set earlier is
        // kept.
        if (args.length >= 1) {
            namespace = args[0];
        }
    }

    @Override
    protected JsonDict loadSessionData() throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {

        if (sessionData != null) {
            // A missing expirationTimeSecs reads as 0, which is always in the past, so the session
            // is refreshed; the expiry is compared in whole seconds since the epoch.
            int expireTime = sessionData.getInt("expirationTimeSecs", 0);
            if (expireTime < System.currentTimeMillis() / 1000) {
                refreshSession();
            }
        } else {
            refreshSession(); // Real session request
        }

        return sessionData;
    }

    @Override
    protected String loadToken() throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // The token is refreshed when there is no session, when the session has no token, or when
        // it has expired; otherwise the cached token is returned without a request.
        final JsonDict currentSession = sessionData;
        if (currentSession == null) {
            // Trigger a real session load
            refreshSession();
        } else {
            final String token = sessionData.getString("token", null);
            if (token == null) {
                // Trigger a real session load
                refreshSession();
            } else {
                int expireTime = sessionData.getInt("expirationTimeSecs", 0);
                if (expireTime < System.currentTimeMillis() / 1000) {
                    refreshSession();
                } else {
                    return token;
                }
            }
        }
        // Reached only after a refresh; it returns the new token, or null if no session was
        // stored.
        return (sessionData != null) ? sessionData.getString("token", null) : null;
    }

    @Override
    protected void authenticate() throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // Builds the Basic header value from UTF-8 "username:password", Base64-encoded with
        // NO_WRAP so the header holds no line breaks.
        final String auth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);

        String getSessionUrl = baseUrl;
        // With a namespace, a base ending in "app" loses that suffix and the namespace segment
        // takes its place, so "B/app" with namespace "n" gives "B/namespace/n/app/user/session"; a
        // base "B" gives the same result. Without a namespace the result is "B/user/session".
        if (namespace != null && !namespace.isEmpty()) {
            if ( getSessionUrl.endsWith("app")) {
                getSessionUrl = getSessionUrl.substring(0, getSessionUrl.lastIndexOf("app"));
            }else {
                getSessionUrl = baseUrl + "/";
            }
            getSessionUrl += "namespace/" + namespace + "/app";
        }
        getSessionUrl += "/user/session";

        final URL url = new URL(getSessionUrl);
        final JsonDict body = new JsonDict();
        body.put("clientID", clientId);
        body.put("clientVersion", clientVersion);
        body.put("id", "Android: getNewSession");


        // The old session is cleared first, so if the post throws, sessionData stays null and the
        // next load requests a new session.
        sessionData = null;
        sessionData = httpClient.postAuthorized(url, auth, new SessionHttpClient.RequestBody() {
            @Override
            public void write(JsonWriter writer) throws IOException {
                body.writeJson(writer);
            }

            @Override
            public Map<String, List<String>> getHeaders() {
                return null;
            }
        }, new SessionHttpClient.ResponseHandler<JsonDict>() {
            // Starts as OK, and onError overwrites it; parseResponse rejects any recorded code
            // other than 200 before it reads the body.
            int statusCode = 200;

            @Override
            public JsonDict read(JsonReader reader) throws IOException {
                return parseResponse(reader);
            }

            @Override
            public void onError(int statusCode) {
                this.statusCode = statusCode;
            }

            public JsonDict parseResponse(JsonReader reader) throws IOException {
                if (this.statusCode != HttpURLConnection.HTTP_OK)
                    throw new HttpException(statusCode);
                final JsonDict json = JsonDict.readDict(reader);

                // The body must report statusCode 0. A missing field reads as -1 and is rejected
                // as a ServerException with the server's message or "No Message".
                int scCode = json.getInt("statusCode", -1);

                if (scCode != 0) {
                    throw new ServerException(scCode, json.getString("statusMessage", "No Message"));
                }

                return json;
            }
        });
    }
}
