/*
 * Requests device information for a device id through a cloud client created for the given account
 * name. A 401 failure is shown as a server login error.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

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

public class ServerRequestTask extends MessageTask {

    private String accountName;
    private String deviceId;

    public ServerRequestTask(ScreenFragment caller, SetupScreen activity, String accountName, String deviceId, Handler completionHandler) {
        super(caller, activity, completionHandler);
        this.accountName = accountName;
        this.deviceId = deviceId;
    }

    @Override
    protected Object doWork(String... unused) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // The client is built for this request only and is not installed application-wide.
        return SleepzApplication.createCloudClient(activity, accountName).getDeviceInfo(deviceId);
    }
    
    @Override
    protected void showError(String errorMessage, int httpStatus, String httpURL) {
        // A 401 becomes status 400 with the login error text; other statuses pass through
        // unchanged.
        if (httpStatus == 401) {
            errorMessage = activity.getString(Strings.server_login_error);
            httpStatus = 400;
        }
        super.showError(errorMessage, httpStatus, httpURL);
    }
    
    @Override
    protected int getMessageType() {
        return 1998;
    }

}
