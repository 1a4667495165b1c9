/*
 * Sends one heartbeat to the cloud for this phone. It carries the current sleep recording id (-1
 * when none) and the pending notification message. The call's reply is not read: doWork returns
 * 200 whenever the call returns, and exceptions from it propagate.
 */
package com.telnonex.applications.serenity.tasks;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.SleepRecordingNotification;
import com.telnonex.applications.serenity.Version;
import com.telnonex.smartbed.flan.dao.CurrentRecording;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class RecordingHeartbeatTask extends MessageTask {

    public RecordingHeartbeatTask(ActivityBase activity) {
        super(activity);
    }

    @Override
    protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        CurrentRecording currentRecord = CurrentRecording.getCurrent();

        // A missing current recording is sent as id -1 rather than skipping the heartbeat.
        getServerClient().sendRecordingHeartbeat(Version.getVersionForServer(), AppPrefs.getMyDeviceId(), currentRecord == null ? -1 : currentRecord.getSleepRecordingId(), SleepRecordingNotification.takePendingMessage());

        return 200;
    }

    @Override
    protected int getMessageType() {
        return 2035;
    }
}
