/*
 * Syncs stations with the server, then refreshes the sensor map when the active station is a
 * SLEEPZ or TMONITOR type, and finally applies the default theme. It can start from a screen
 * fragment or an activity with a handler and an optional caller screen. Every path reports HTTP_OK
 * unless an exception escapes.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * Task conducting the station sync/
 */
public class StationSyncTask extends MessageTask {

    public StationSyncTask(ScreenFragment caller) {
        super(caller);
    }

    /**
     * callerScreen is forwarded to the base task with the activity and the handler.
     */
    public StationSyncTask(ActivityBase activity, Handler completionHandler, int callerScreen) {
        super(activity, completionHandler, callerScreen);
    }

    public StationSyncTask(ActivityBase activity, Handler completionHandler) {
        super(activity, completionHandler);
    }

    @Override
    protected int getMessageType() {
        return 2003;
    }

    @Override
    protected Object doWork(String... unused) throws EOFException, UnsupportedEncodingException, MalformedURLException, 
            SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // Syncing first means getActiveStation below reads the data this sync just updated.
        getServerClient().syncStations(Version.getVersionForServer());
        final FSPDatabase db = FSPDatabase.getInstance();
        final Station station = db.getActiveStation();
        // A null active station, or any other station type, skips the sensor map request.
        if (station != null &&
              (station.getType() == Station.StationType.SLEEPZ || station.getType() == Station.StationType.TMONITOR) ) {
            // Update the sensor map of the active station
            getServerClient().getSensorMap(
                    Version.getVersionForServer(),
                    station.getDeviceId(),
                    station.getSleeptrackerProcessorID());
        }

        // Apply the default theme
        AppPrefs.applyDefaultTheme(activity);
        // Nothing is stored through storeResult, so the handler gets only the status.
        return HttpsURLConnection.HTTP_OK;
    }

}
