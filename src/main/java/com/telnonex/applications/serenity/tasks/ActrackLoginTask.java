/*
 * Logs in to the cloud with a token and returns the client that CloudApiClient.createFromToken
 * builds from a freshly created base client. One constructor also takes a SetupScreen. A 401
 * failure is reported as a token-specific error.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.screens.ScreenFragment;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Login to the cloud, using a token.
 */
public class ActrackLoginTask extends MessageTask {

    private String token;

    public ActrackLoginTask(ScreenFragment caller, String token, Handler completionHandler) {
        super(caller, completionHandler);
        this.token = token;
    }

    public ActrackLoginTask(ScreenFragment caller, SetupScreen activity, String token, Handler completionHandler) {
        super(caller, activity, completionHandler);
        this.token = token;
    }

    @Override
    protected Object doWork(String... unused) throws EOFException, UnsupportedEncodingException, MalformedURLException, 
            SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // A run cancelled before it starts returns null and makes no network call.
        if (isCancelled()) return null;
        return CloudApiClient.createFromToken(token, SleepzApplication.createCloudClient(activity));
    }

    @Override
    protected void showError(String errorMessage, int httpStatus, String httpURL) {
        // A 401 becomes status 400 with a message formatted around the token. Every other status
        // passes through to the base error display unchanged.
        if (httpStatus == 401) {
            errorMessage = activity.getString(Strings.token_login_error, token);
            httpStatus = 400;
        }
        super.showError(errorMessage, httpStatus, httpURL);
    }

    @Override
    protected int getMessageType() {
        return 2007;
    }

}
