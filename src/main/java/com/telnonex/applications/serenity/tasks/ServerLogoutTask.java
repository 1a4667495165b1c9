/*
 * Logs out on the server and, on success, clears the local app state before the base success
 * handling runs. The logout cannot be cancelled.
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

import javax.net.ssl.SSLException;

public class ServerLogoutTask extends MessageTask {

    public ServerLogoutTask(ScreenFragment caller, Handler completionHandler) {
        super(caller, completionHandler);
    }

    @Override
    protected Object doWork(String... unused) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // The logout result itself becomes the task result.
        return getServerClient().logout(Version.getVersionForServer());
    }

    @Override
    public void onSuccess() {
        // State is cleared before super.onSuccess, so handlers run against the cleared state.
        LogoutTask.clearAppState();
        super.onSuccess();
    }

    @Override
    protected boolean isCancelable() {
        return false;
    }

    @Override
    protected int getMessageType() {
        return 2048;
    }

}
