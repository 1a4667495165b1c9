/*
 * Makes a station the active one. doWork tells the server which station is active, queues a sensor
 * update for SleepZ and TMonitor types, binds the station in BedManager, applies the theme and
 * notifies the activity.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.BedManager;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.dao.Station;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class StationSelect extends MessageTask
{
	private Station station;
	
	public StationSelect(ScreenFragment screen, Station station, Handler handler)
	{
		super(screen, handler);
		this.station = station;
	}

	@Override
	protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
			SocketTimeoutException, UnknownHostException, SSLException
	{		
        applyStation(station);
		return 200;
	}
    
    /**
     * A null station skips both server steps but still passes null to BedManager.bind, reapplies
     * the theme and calls onFragmentDetached.
     */
    private void applyStation(Station station) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
			SocketTimeoutException, UnknownHostException, SSLException
	{
		if (station != null)
		{
			this.getServerClient().setActiveSleeptracker(Version.getVersionForServer(), station.getDeviceId(), station.getSleeptrackerProcessorID());
            // Other station types become active on the server without a sensor update being
            // queued.
            if (station.getType() == Station.StationType.SLEEPZ || station.getType() == Station.StationType.TMONITOR)
            {
                ServerSync.enqueueSensorsUpdate(station.getDeviceId(), station.getSleeptrackerProcessorID());
            }
		}
		
        BedManager.bind(station);
		AppPrefs.applyTheme(activity);
		
		// This runs inside doWork, after the server call has returned.
		this.getActivity().onFragmentDetached();
	}

	@Override
	protected int getMessageType()
	{
		return 2029;
	}
	
}
