package com.telnonex.actrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.telnonex.payload.session.ActrackSessionManager;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;
import com.telnonex.reminder.ServerException;
import com.telnonex.support.JsonDict;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import cloudserver.CloudServer;

/** The cloud client against the stand-in server of stubs/cloud-server. */
@RunWith(RobolectricTestRunner.class)
public class CloudClientTest {
    private static CloudServer server;
    private static ServerConfig config;
    private ActrackClientBase client;
    private String user;

    @Before
    public void signUp() throws Exception {
        if (server == null) {
            server = CloudServer.start(0);
            File plist = File.createTempFile("Config", ".plist");
            String base = "http://127.0.0.1:" + server.getPort() + "/app";
            Files.write(plist.toPath(), ("<plist><dict><key>AuthBaseURL</key><string>" + base + "</string>"
                    + "<key>InitialHelloURL</key><string>" + base + "/v2/sync</string></dict></plist>").getBytes("UTF-8"));
            config = new ServerConfig(plist);
            SessionManager.getInstance(SessionManagerType.ACTRACK).configure(base, "test-client", "1.0");
        }
        client = new ActrackClientBase("PROD", 0, "install-1", null, "Ann", "Lee", 0L, config, "test-client") { };
        user = "u" + System.nanoTime() + "@example.test";
        client.requestRoot("/user/createUser", "1.0", "test", new JsonDict().put("username", user).put("password", "pw"));
        SessionManager.getInstance(SessionManagerType.ACTRACK).setCredentials(user, "pw");
    }

    @Test
    public void requestBodyCarriesWhatTheCallerPassed() throws Exception {
        ActrackClientBase.UserOptIns optIns = new ActrackClientBase.UserOptIns();
        optIns.primary = true;
        optIns.coachingMessage = false;
        assertEquals(0, client.setUserOptIns(optIns).statusCode);

        ActrackClientBase.UserOptIns stored = client.getUserOptIns();
        assertEquals(Boolean.TRUE, stored.primary);
        assertEquals(Boolean.FALSE, stored.coachingMessage);
        assertNull(stored.thirdParty);
    }

    @Test
    public void nonZeroStatusCodeBecomesServerException() throws Exception {
        try {
            client.requestSleeptrackerToken("1.0", "NO-SUCH-CODE");
            fail();
        } catch (IOException e) { // thrown undeclared, as the session client does
            assertEquals(5, ((ServerException) e).getCode());
        }
    }

    @Test
    public void rejectedTokenMakesTheClientSignInAgainAndRepeat() throws Exception {
        SessionManager session = SessionManager.getInstance(SessionManagerType.ACTRACK);
        String first = session.getToken();
        // a second sign-in of the same client replaces the first session on the server
        ActrackSessionManager other = new ActrackSessionManager();
        other.configure(config.getAuthBaseUrl().toExternalForm(), "test-client", "1.0");
        other.setCredentials(user, "pw");
        other.getToken();

        assertEquals(0, client.fetchRoutines("1.0").length);
        assertNotEquals(first, session.getToken());
    }
}
