/*
 * Asks the server client to reset, stores the response through storeResult, and reports HTTP_OK to
 * the completion handler.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class ResetTask extends MessageTask {

    public ResetTask(com.telnonex.applications.serenity.screens.ScreenFragment caller, Handler completionHandler) {
        super(caller, completionHandler);
    }

    @Override
    protected Object doWork(String... unused) throws EOFException, UnsupportedEncodingException, MalformedURLException, 
            SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // The payload goes to storeResult; exceptions, not the return value, signal failure.
        storeResult(getServerClient().reset());
        return HttpsURLConnection.HTTP_OK;
    }

    @Override
    protected int getMessageType() {
        return 2005;
    }
}
