/*
 * Sends a recover_sleep event for a time span, mode and session to the cloud service and stores
 * the server's response; in idle mode the current device is uploaded first. Server error details
 * are turned into specific user messages, and overlap or already-matched errors make the task
 * silent instead of showing a dialog.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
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

public class RecoverSleepTask extends MessageTask {

    private ScreenFragment screen;
    private long                startTime;
    private long                endTime;
    private int                 mode;
    private long                sessionId;   

    public RecoverSleepTask(ScreenFragment screen, long startTime, long endTime, int mode, long sessionId, Handler msgHandler) {
        super(screen, msgHandler);
        this.startTime = startTime;
        this.endTime = endTime;
        this.mode = mode;
        this.sessionId = sessionId;
        this.screen = screen;
    }

	@Override
    protected Object doWork(String...params) throws EOFException,
                                                 UnsupportedEncodingException, MalformedURLException, SocketException,
                                                 SocketTimeoutException, UnknownHostException, SSLException {
		// Replaces the shared cloud client with one obtained for this activity before either call
		// below uses it.
		SleepzApplication.setCloudClient(SleepzApplication.getCloudClient(activity));
        // The upload runs only in idle mode and always before sendEvent; if it throws, no event is
        // sent.
        if (ModeFlags.isIdle()) {
            SleepzApplication.getCloudClient().uploadSession (new ActrackClientBase.Device[] { MessageTask.getCurrentDevice() },
                    null, false, false, null, Version.getVersionForServer ());
        }
        Object response = SleepzApplication.getCloudClient().sendEvent (startTime, endTime, mode, "recover_sleep", null, sessionId);
        storeResult(response);
        return 200;
    }

    @Override
    public void showError(String errorUserMessage, int errorCode, String errorDetail) {
        // errorDetail must not be null, since a switch on a null String throws
        // NullPointerException. Details not listed keep the message that was passed in.
        switch (errorDetail) {
            case "ALREADYMATCHED":
            case "OVERLAPS":
                makeSilent();
                return;
            case "TOOFARFUTURE":
            case "STOPINFUTURE":
                errorUserMessage = screen.getString(AppResources.Strings.recoverTooFarFuture);
                break;
            case "TOOFARBACK":
                errorUserMessage = screen.getString(AppResources.Strings.recoverTooFarBack);
                break;
            case "TOOSHORT":
            case "SHORTPERIOD":
                // A too-short span with endTime below startTime, for example 1000 to 900, is
                // reported as an end-before-start error instead of as too short.
                if (endTime < startTime) {
                    errorUserMessage = screen.getString(AppResources.Strings.recoverEndBeforeStart);
                } else {
                    errorUserMessage = screen.getString(AppResources.Strings.recoverTooShort,
                            ConfigManager.getMinSleepDurationMinutes());
                }
                break;
            case "LONGPERIOD":
                errorUserMessage = screen.getString(AppResources.Strings.recoverLongPeriod);
                break;
        }
    	// Reached only by the cases that did not return early, but a task made silent elsewhere
    	// still shows no dialog.
    	if (!isSilent()) {
    		super.showError(errorUserMessage, errorCode, errorDetail);
    	}
    }

    @Override
    protected int getMessageType() {
        return 2021;
    }
}
