/*
 * Installs a new application-wide cloud client and, in idle mode, uploads the current device
 * session. It then returns the result of deleteSleep for two ids. doWork passes fromTime and
 * toTime as those ids. The static method can be called without creating a task.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class SessionDataTask extends MessageTask {
    private long fromTime, toTime;
    /**
     * The constructor stores these in thousands, so 90 becomes 90000.
     */
    private long fromMillis, toMillis;

    public SessionDataTask(ScreenFragment caller, long fromTime, long toTime, long fromMillis, long toMillis, Handler completionHandler) {
        super(caller, completionHandler);
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.fromMillis = fromMillis * 1000L;
        this.toMillis = toMillis * 1000L;
    }

    @Override
    protected Object doWork(String... unused) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // fromTime and toTime are passed in the bedId and sessionId positions.
        return SessionDataTask.fetchSessionData(fromTime, toTime, getActivity());
    }

    public static ActrackClientBase.Result fetchSessionData(long bedId, long sessionId, ActivityBase activity) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // Each call replaces the global cloud client before using it.
        SleepzApplication.setCloudClient(SleepzApplication.createCloudClient(activity));
        if (ModeFlags.isIdle()) SleepzApplication.getCloudClient().uploadSession(new ActrackClientBase.Device[]{ MessageTask.getCurrentDevice() }, null, false, false, null, Version.getVersionForServer());
        // The client used here is the one installed two lines above.
        return SleepzApplication.getCloudClient().deleteSleep(bedId, sessionId);
    }

    @Override
    protected int getMessageType() {
        return 2000;
    }
}
