/*
 * Installs a new application-wide cloud client and, in idle mode, uploads the current device
 * session. It then requests sleep data for one sleep id between a start and an end value. The
 * fetched result is returned directly.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.ActrackClientBase;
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

public class SleepDataTask extends MessageTask {
    /**
     * sleepId, start and end are passed unchanged to getSleepData.
     */
    private long sleepId;
    private long startTimeSecs, endTimeSecs;
    private long winOffset, sensorWindow;

    public SleepDataTask(ScreenFragment caller, long sleepId, long start, long end, long winOffset, long sensorWindow, Handler completionHandler) {
        super(caller, completionHandler);
        this.sleepId = sleepId;
        this.startTimeSecs = start;
        this.endTimeSecs = end;
        this.winOffset = winOffset;
        this.sensorWindow = sensorWindow;
    }

    @Override
    protected Object doWork(String... unused) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // Each run replaces the global cloud client, so the upload and fetch below use this
        // instance.
        SleepzApplication.setCloudClient(SleepzApplication.createCloudClient(activity));
        // The session upload happens only in idle mode and comes before the fetch.
        if (ModeFlags.isIdle()) SleepzApplication.getCloudClient().uploadSession(new ActrackClientBase.Device[]{ MessageTask.getCurrentDevice() }, null, false, false, null, Version.getVersionForServer());
        return SleepzApplication.getCloudClient().getSleepData(sleepId, startTimeSecs, endTimeSecs);
    }

    @Override
    protected int getMessageType() {
        return 2001;
    }
}
