/*
 * Signs the user out. The background doWork drops the messaging and push tokens, ends the server
 * session when the app is idle, and wipes local data when that succeeds; it then posts a declined
 * terms consent and clears session data. The result is 200 on success and otherwise the failed
 * session Result. clearLocalState does the on-device teardown, stopping background work before the
 * local tables are rebuilt.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.AppConfig;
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

public class SignOut extends MessageTask
{

    public SignOut(ScreenFragment screen, Handler handler)
    {
        super(screen, handler);
    }

    @Override
    protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException
    {
        // Kept so the token can be put back if the session upload fails.
        String storedMessagingToken = AppPrefs.getMessagingToken();
        AppPrefs.setMessagingToken("");
        CloudApiClient client = SleepzApplication.getCloudClient(this.activity);
        client.setPushToken("");

        ActrackClientBase.Device[] sessionId = null;
        boolean sessionInLab = false;
        boolean sessionUseForAutoWake = false;
        ActrackClientBase.NotifySettings sleepPhaseStates = null;
        Object resultObject;
        ActrackClientBase.Result sessionResult;
        // When ModeFlags.isIdle() is false, no request is made; a Result is built locally from a
        // dictionary with statusCode 0, and its isSuccess decides the outcome.
        if (ModeFlags.isIdle())
        {
            sessionResult = client.uploadSession(
                    sessionId, null, sessionInLab, sessionUseForAutoWake,
                    sleepPhaseStates, Version.getVersionForServer());
            resultObject = sessionResult;
        } else
        {
            JsonDict faultDict = new JsonDict();
            faultDict.put("statusCode", Integer.valueOf(0));
            sessionResult = new ActrackClientBase.Result(faultDict);
            resultObject = sessionResult;
        }

        // On failure only the messaging token is restored: the push token stays cleared, and the
        // task result remains the Result object.
        if (sessionResult.isSuccess())
        {
            clearLocalState();
            resultObject = 200;
        } else
        {
            AppPrefs.setMessagingToken(storedMessagingToken);
        }

        long now = System.currentTimeMillis() / 1000;

        // The consent post runs whether or not sign-out succeeded. The namespaced form is used
        // only when activation and welcome are both enabled and an activation namespace is stored.
        if (!AppConfig.SKIP_ACTIVATION && !AppConfig.SKIP_WELCOME && !AppPrefs.getActivationNamespace().isEmpty())
        {
            this.getServerClient().postTosConsentInNamespace(Version.getVersionForServer(), false, null, AppPrefs.getActivationNamespace());
        }
        else
        {
            this.getServerClient().postTosConsent(Version.getVersionForServer(), false, null);
        }

        // Session data and the last summary time are cleared on both paths.
        SessionManager.getInstance(SessionManagerType.ACTRACK).clearSessionData();
        AppPrefs.clearLastServerSummaryTimeMs();

        return resultObject;
    }

    /**
     * Fitness connections, reminders, sound and recording alarms and server sync are stopped,
     * recording is ended and analytics is turned off. Only after all of that are the tables
     * rebuilt and the old databases deleted.
     */
    private static void clearLocalState()
    {
        // stop any data connections
        FitnessAppWorker.requestDisconnect();

        // make sure any pending alarms/recording is cancelled
        BedtimeReminderManager.cancelAlarm(SleepzApplication.getInstance());
        SoundWorker.enqueueAction(SoundService.STOP_ACTION);
        RecordingControlWorker.enqueueRecordingAction(RecordingControlWorker.alarmStop);

        ServerSync.cancelSync();

        RecordingManager.endRecording();
        Analytics.setEnabled(false);

        // drop all local sessions
        FSPDatabase.getInstance().rebuildTables();

        DatabaseCleaner.getInstance().deleteOldDatabases();
    }

    @Override
    protected int getMessageType()
    {
        return 2027;
    }
}
