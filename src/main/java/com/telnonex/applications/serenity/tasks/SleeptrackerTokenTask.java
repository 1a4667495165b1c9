/*
 * Requests a sleeptracker token for one account from the server and keeps the token string as the
 * task's stored result.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.support.JsonDict;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class SleeptrackerTokenTask extends MessageTask {

    String accountId;

    public SleeptrackerTokenTask(ScreenFragment screen, SetupScreen messageFormatter, String accountId, Handler msgHandler) {
        super(screen, messageFormatter, msgHandler);
        this.accountId =  accountId;
    }

    @Override protected Object doWork(String...params) throws EOFException,
                                                   UnsupportedEncodingException, MalformedURLException, SocketException,
                                                   SocketTimeoutException, UnknownHostException, SSLException {
        // accountId is passed as given, together with the version string from Version; failures
        // propagate as the declared exceptions and nothing is stored.
        JsonDict response = getServerClient ().requestSleeptrackerToken (Version.getVersionForServer (), accountId);
        // A response without the sleeptrackerToken key stores null, yet the task still answers
        // 200, so callers need to check the stored value.
        String token = response.getString ("sleeptrackerToken", null);
        storeResult (token);
        return 200;
    }

    @Override
    protected int getMessageType() {
        return 2022;
    }
}
