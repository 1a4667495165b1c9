/*
 * Downloads the routines from the server for the version string given by Version, keeps them with
 * storeResult and answers 200. If any of the declared network exceptions is thrown, nothing is
 * stored.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class FetchTask extends MessageTask {

    public FetchTask(ScreenFragment screen, Handler msgHandler) {
        super(screen, msgHandler);
    }

    public FetchTask(ScreenFragment screen, SetupScreen messageFormatter, Handler msgHandler) {
        super(screen, messageFormatter, msgHandler);
    }
    
    @Override
    protected Object doWork(String...unused) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // storeResult runs only after fetchRoutines returns, so a thrown exception skips both it
        // and the 200 below.
        storeResult (getServerClient ().fetchRoutines (Version.getVersionForServer ()));
        return 200;
    }

    @Override
    protected int getMessageType() {
        return 2016;
    }
}
