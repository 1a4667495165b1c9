/*
 * Asks the server client for the active sleeptracker and a sync, using the server version string.
 * The response is kept through storeResult, not returned, so handlers read it from the stored
 * result.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class ActiveSleeptrackerTask extends MessageTask {

    public ActiveSleeptrackerTask(ScreenFragment caller, Handler completionHandler) {
        super(caller, completionHandler);
    }

    @Override
    protected int getMessageType() {
        return 2008;
    }

    @Override
    protected Object doWork(String... unused) throws EOFException, UnsupportedEncodingException, MalformedURLException, 
            SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // The return value is always HTTP_OK; any network exception propagates to the base task
        // instead.
        storeResult(getServerClient().getActiveSleeptrackerAndSync(Version.getVersionForServer()));
        return HttpsURLConnection.HTTP_OK;
    }
}
