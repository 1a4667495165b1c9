/*
 * Signs the user out. doWork disconnects fitness apps, blanks the push token, and asks the server
 * to end the session when idle. On success it wipes local state through clearAppState and returns
 * 200; on failure it restores the saved messaging token and returns the server Result.
 * clearAppState is static, so other code, such as the 401 handling in ErrorDialogTask, can run the
 * same wipe without a task.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.ActrackClientBase.Result;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.BedtimeReminderManager;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.RecordingControlWorker;
import com.telnonex.applications.serenity.RecordingManager;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.SoundService;
import com.telnonex.applications.serenity.SoundWorker;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.connectedapps.FitnessAppWorker;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.file.maintenance.DatabaseCleaner;
import com.telnonex.support.JsonDict;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class LogoutTask extends MessageTask {

    public LogoutTask(ScreenFragment screenFragment, Handler handler) {
        super(screenFragment, handler);
    }

    public LogoutTask(ActivityBase activity) {
        super(activity);
    }

    @Override
    protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {

        FitnessAppWorker.requestDisconnect();

        // The old token is kept so it can be put back if the server call fails.
        String messagingToken = AppPrefs.getMessagingToken();
        AppPrefs.setMessagingToken("");

        CloudApiClient currentClient = SleepzApplication.createCloudClient(activity);
        Result result;
        currentClient.setPushToken("");
        // When not idle, no upload is made, and a Result built from a dictionary holding
        // statusCode 0 is used instead.
        if (ModeFlags.isIdle()) {
            result = currentClient.uploadSession(null, null, false, false, null, Version.getVersionForServer());
        } else {
            JsonDict json = new JsonDict();
            json.put("statusCode", 0);
            result = new Result(json);
        }
        if (result.isSuccess()) {
            clearAppState();
            return 200;
        } else {
            // Restoring the token on failure leaves the device registered for pushes as before the
            // attempt.
            AppPrefs.setMessagingToken(messagingToken);
            return result;
        }
    }

    /**
     * Stops background work first (bedtime reminder, shared client, sounds, recording alarm, sync,
     * recording state, analytics). It then rebuilds the database tables, deletes old databases,
     * clears resettable preferences and blanks the session credentials.
     */
    public static void clearAppState() {
        BedtimeReminderManager.cancelAlarm(SleepzApplication.getInstance());

        // With the shared client null, the next getServerClient call builds a new one.
        SleepzApplication.setCloudClient(null);

        SoundWorker.enqueueAction(SoundService.STOP_ACTION);

        RecordingControlWorker.enqueueRecordingAction(RecordingControlWorker.alarmStop);

        ServerSync.cancelSync();

        RecordingManager.reset();

        Analytics.setEnabled(false);

        //Clear Database
        FSPDatabase.getInstance().rebuildTables();
        DatabaseCleaner.getInstance().deleteOldDatabases();

        //Clear Preferences
        AppPrefs.clearResettableKeys();

        //Reset credentials
        SessionManager.getInstance(SessionManagerType.ACTRACK).setCredentials("","","");
    }

    @Override
    protected boolean isCancelable() {
        return false;
    }

    @Override
    protected int getMessageType() {
        return 2032;
    }
}
