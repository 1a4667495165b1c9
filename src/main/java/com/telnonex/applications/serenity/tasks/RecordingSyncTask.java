/*
 * Stops a sleep recording on the server. For a known recording it then fetches the session data
 * and waits up to 10 s for a sleep download sync to move the recording out of Pending. With no
 * recording it sends a generic stop_recording event instead. The worker thread and the ServerSync
 * callbacks share synced through the listener object's monitor; on timeout the recording is marked
 * sync-pending. Handled paths return 200 and others return the server Result, reported as message
 * type 2042.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.RecordingManager;
import com.telnonex.applications.serenity.ServerSync;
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

public class RecordingSyncTask extends MessageTask
{
    CurrentRecording recording = null;
    long deviceId;
    boolean synced = false;
    long startTime;

    public RecordingSyncTask(ScreenFragment screen, CurrentRecording recording, long deviceId, Handler handler)
    {
        super(screen, handler);
        this.recording = recording;
        // Start time is in epoch seconds; with no recording the current time is used.
        startTime  = recording != null ? recording.getStartSecs() : System.currentTimeMillis() / 1000;
        this.deviceId = deviceId;
    }

    private final ServerSync.SyncListener syncListener = new ServerSync.SyncListener()
    {
        @Override public void onSyncFinished()
        {
            // Inside the anonymous class, this is the listener object, the same monitor that
            // doWork waits on.
            synchronized (this)
            {
                if (isSyncComplete())
                {
                    synced = true;
                    notify();
                }
            }
        }

        @Override public void onSyncCompleted(boolean success)
        {
            synchronized (this)
            {
                if (success)
                {
                    // A successful sync that leaves the state Pending still wakes the waiter, but
                    // synced stays false, so doWork marks the sync pending.
                    synced = isSyncComplete();
                    notify();
                }
            }
        }
    };

    private boolean isSyncComplete()
    {
        return RecordingManager.getRecordingState() != CurrentRecording.RecordingState.Pending;
    }

    @Override protected Object doWork(String[] details)
            throws EOFException, UnsupportedEncodingException,
                InterruptedException, MalformedURLException,
                SocketException, SocketTimeoutException,
                UnknownHostException, SSLException
    {
        // The stop time is always start plus 60 s, not the current time; for example, start 1000
        // gives 1060.
        long stopTime = startTime + 60;
        // The local UTC offset in seconds at this moment; for example, UTC+2 gives 7200.
        int ta = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        ActrackClientBase.Result result;

        if(recording != null)
        {
            result = SleepzApplication.getCloudClient(activity).stopRecording(stopTime, ta, deviceId, recording.getSleepRecordingId());
        }
        else
        {
            result = SleepzApplication.getCloudClient(activity).sendEvent(stopTime, 0L, ta, "stop_recording", null, deviceId);
        }

        boolean success;
        // A SHORTPERIOD failure is treated as success. Without a recording it returns 200 at once;
        // with one it skips the session fetch and goes to the sync wait.
        if (!result.isSuccess() && result.internalCode.equals("SHORTPERIOD"))
        {
            if (recording == null) return 200;
            success = true;
        }
        else if (result.isSuccess() && recording != null)
        {
            result = SessionDataTask.fetchSessionData(recording.getSleepRecordingId(), deviceId, getActivity());
            success = result.isSuccess();
        }
        else
        {
            success = result.isSuccess();
        }

        if (success && recording != null)
        {
            // The listener is registered before the download is queued, so a fast finish is still
            // heard.
            ServerSync.addListener(syncListener);
            ServerSync.enqueueDownloadSleep(true);
            synchronized (syncListener)
            {
                // Checking synced inside the monitor skips the wait when the callback already ran;
                // the wait lasts at most 10 s.
                if (!synced) syncListener.wait(10000);
            }
            ServerSync.removeListener(syncListener);
            if (!synced) RecordingManager.setSyncPending(true);
            return 200;
        }

        // This is reached on failure, or on success with no recording, and returns the Result
        // object itself.
        return result;
    }

    @Override protected int getMessageType()
    {
        return 2042;
    }
}
