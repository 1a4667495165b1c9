/*
 * Reports the current recording state to the cloud: the active recording id (-1 when none) and a
 * snooze value in minutes. doWork returns 200 once the call returns, without reading its reply.
 */
package com.telnonex.applications.serenity.tasks;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.RecordingManager;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.smartbed.flan.dao.CurrentRecording;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class RecordingStatusTask extends MessageTask {


    public RecordingStatusTask(ActivityBase activity) {
        super(activity);
    }

    @Override
    protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        CurrentRecording currentRecord = CurrentRecording.getCurrent();
        // Two sources are read: CurrentRecording.getCurrent supplies the id, and
        // RecordingManager's recording supplies the snooze time.
        CurrentRecording recording = RecordingManager.getCurrentRecording();
        int snoozeMins = 0;
        if (recording != null) {
            Long snoozeSecs = recording.getSnoozeEndTimeSecs();
            if (snoozeSecs != null) {
                // Seconds become minutes by truncating division, so 1799 gives 29. A missing
                // recording or snooze end sends 0.
                snoozeMins = (int) (snoozeSecs / 60);
            }
        }

        getServerClient().sendRecordingStatus(Version.getVersionForServer(), AppPrefs.getMyDeviceId() , currentRecord == null ? -1 : currentRecord.getSleepRecordingId(), snoozeMins);

        return 200;
    }

    @Override
    protected int getMessageType() {
        return 2033;
    }
}
