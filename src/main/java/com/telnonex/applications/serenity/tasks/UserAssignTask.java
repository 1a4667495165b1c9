/*
 * Assigns a user id on the server, then syncs the stations. Any server error message is replaced
 * with one of two fixed user messages.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.AppResources;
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

public class UserAssignTask extends MessageTask {

	private String userId;

    public UserAssignTask(ScreenFragment screen, SetupScreen messageFormatter, String userId, Handler msgHandler) {
        super(screen, messageFormatter, msgHandler);
        this.userId = userId;
    }

    @Override
    protected Object doWork(String...unused) throws EOFException, UnsupportedEncodingException,
                                                 MalformedURLException, SocketException,
                                                 SocketTimeoutException, UnknownHostException, SSLException {
        getServerClient ().assignUser (Version.getVersionForServer (), userId);
        // Runs only after assignUser returns, so a failed assignment skips the sync.
        getServerClient ().syncStations (Version.getVersionForServer ());
        return 200;
    }

    @Override
    protected void showError(String msg, int errorCode, String errorDetail) {
        String assignError;
        // Error codes 5 and 24 get the specific message and every other code gets the generic one;
        // the incoming msg is discarded.
        if (errorCode == 5 || errorCode == 24)
            assignError = activity.getString (AppResources.Strings.assignErrorSpecific);
        else
            assignError = activity.getString (AppResources.Strings.assignErrorGeneric);
        // The code passed on is always 400 whatever errorCode arrived, so for example 24 becomes
        // 400.
        super.showError(assignError, 400, errorDetail);
    }

    @Override
    protected int getMessageType() {
        return 1994;
    }
}
