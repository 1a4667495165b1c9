/*
 * Polls the server for about a minute at most until a station is live. With a name given, it waits
 * for that station and makes it active if needed; with no name, it waits for any active station.
 * Each round syncs with the server, checks the local FSP database, then waits about ten seconds in
 * one-second pieces.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.reminder.ServerException;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;

public class StationWaitTask extends MessageTask {

    private String stationId;

    public StationWaitTask(ScreenFragment screen, SetupScreen messageFormatter, String stationId, Handler msgHandler) {
        super(screen, messageFormatter, msgHandler);
        this.stationId = stationId;
    }

    @Override
    protected Object doWork(String... unused) throws Exception {
        long startTimeMillis = System.currentTimeMillis ();
        // Wait for a station to become live
        // Poll every few seconds until the station is discovered or a timeout occurs
        while (!isCancelled ()) {
            // Check timeout, if we hit the timeout, we stop waiting and return an error
            long elapsedMillis = System.currentTimeMillis () - startTimeMillis;
            // Elapsed time is truncated to whole seconds and must exceed 60, so at 60.9 s polling
            // continues; the timeout exception comes at the first check at or after 61 s.
            int elapsedSeconds = (int)(elapsedMillis / 1000);
            int timeoutSecs = 60;
            if (elapsedSeconds > timeoutSecs)
                throw new Exception (activity.getString (AppResources.Strings.stationWaitTimeout));
            if (stationId != null) {
                getServerClient ().syncStations (Version.getVersionForServer ());
                Station station = FSPDatabase.getInstance().getStationByName(stationId);
                // A found station that is not active is set active on the server before the loop
                // ends.
                if (station != null) {
                	if (!station.isActive ()) {
                		getServerClient ().setActiveSleeptracker (Version.getVersionForServer (), station.getDeviceId(),
                				station.getSleeptrackerProcessorID ().longValue());
                	}
                    break;
                }
            } else {
            	try {
	            	getServerClient ().updateActiveSleeptracker (Version.getVersionForServer ());
            	} catch (ServerException e) {
            		// Code 1 is ignored and polling goes on; any other server error ends the task.
            		if (e.getCode () == 1) {
            			// nothing to do for code 1
            		} else {
            			throw e;
            		}
                }
                Station station = FSPDatabase.getInstance().getActiveStation();
                if (station != null)
                    break;
            }
            // Sleep in 1-second pieces to respond to cancels quickly
            for (int i = 0; i < 10 && !this.isCancelled (); i += 1) {
                synchronized (this) {
                    this.wait (1000);
                }
            }
        }
        // Reached both when a station is found and when the loop stops through cancellation; in
        // either case the task answers 200.
        AppPrefs.applyDefaultTheme(activity);
        return 200;
    }

    @Override
    protected int getMessageType() {
        return 2020;
    }
}
