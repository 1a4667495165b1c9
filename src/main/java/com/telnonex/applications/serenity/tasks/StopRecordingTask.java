/*
 * Tells the cloud service a recording has stopped for one session and device. With a recording
 * time other than -1 it calls stopRecording; otherwise it sends a stop_recording event. Both calls
 * include the default zone's current UTC offset in seconds. The client's reply is returned as the
 * task result.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.dao.CurrentRecording;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.TimeZone;

import javax.net.ssl.SSLException;

public class StopRecordingTask extends MessageTask {

    private long sessionId;
    private long recordingTime;
    /**
     * Set only by the constructor that takes a recording; otherwise null.
     */
    private CurrentRecording recording;
    private long deviceId;

    public StopRecordingTask(ScreenFragment screenFragment, long sessionId, long deviceId, long recordingTime, Handler messageHandler) {
        super(screenFragment, messageHandler);
        this.sessionId = sessionId;
        this.deviceId = deviceId;
        this.recordingTime = recordingTime;
        this.recording = null;
    }

    public StopRecordingTask(ScreenFragment screenFragment, long sessionId, long deviceId, CurrentRecording recording, Handler messageHandler) {
        super(screenFragment, messageHandler);
        this.sessionId = sessionId;
        this.deviceId = deviceId;
        // The recording's id serves as the recording time, so a recording whose id is -1 takes the
        // event path in doWork.
        this.recordingTime = recording.getSleepRecordingId();
        this.recording = recording;
    }

    @Override
    protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // Offset from UTC now, including daylight saving, in seconds; UTC-05:00 gives -18000.
        int dstSecs = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;

        // -1 marks an unknown recording time: a task built with recordingTime -1 sends the
        // stop_recording event instead of calling stopRecording.
        if (recordingTime != -1) {
            return SleepzApplication.createCloudClient(activity).stopRecording(sessionId, dstSecs, deviceId, recordingTime);
        } else {
            return SleepzApplication.createCloudClient(activity).sendEvent(sessionId, 0, dstSecs, "stop_recording", null, deviceId);
        }
    }

    @Override
    protected int getMessageType() {
        return 2036;
    }

    public long getRecordingId() {
        return sessionId;
    }

    public CurrentRecording getRecording() {
        return recording;
    }
}
