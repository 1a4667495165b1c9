/*
 * Removes a station from the server. On success it deletes the station's local sensor map and, if
 * it was the active station, makes the first stored station active, or none when the list is
 * empty. A failure during that switch shows an error and skips the inherited success handling.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.BedManager;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.reminder.ServerException;
import com.telnonex.support.Logger;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLException;

public class StationUnlink extends MessageTask
{
	private Station station;
	private static Logger log = Logger.forClass(StationUnlink.class);
	
	public StationUnlink(ScreenFragment screen, Station station, Handler handler)
	{
		super(screen, handler);
		this.station = station;
	}
	
    @Override
	protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
			SocketTimeoutException, UnknownHostException, SSLException, ServerException
	{
		// Unlike StationSync, no sleeptracker id is passed, and the server's reply becomes the
		// task result.
		return this.getServerClient().removeSleeptracker(Version.getVersionForServer(), station.getSleeptrackerProcessorID(), null);
	}

    @Override
	public void onSuccess()
	{
        // remove local sensor map
        FSPDatabase.getInstance().getUserAccount().deleteSensors(station.getStationId());

        // send next stationId in the list, or none
        if (station.isActive())
        {
            // Index 0 of getAllStations is chosen, so the order of that list decides which station
            // becomes active.
            List<Station> stations = FSPDatabase.getInstance().getAllStations();
            try
            {
                if ((stations.size() > 0))
                {
                    applyStation(stations.get(0));
                }
                else
                {
                    // With no stations left, null is applied: there is no server call, but
                    // BedManager and the theme are still updated.
                    applyStation(null);
                }

            }
            catch (Exception e)
            {
                // The switch failed, so the task reports an error instead of success.
                showError(activity.getString(R.string.error_request_failed), -1, e.getMessage());
                return;
            }
        }
		super.onSuccess();
	}
    
    /**
     * Same steps as StationSelect.applyStation: the server call and sensor update happen only for
     * a non-null station, followed by binding, theme and onFragmentDetached.
     */
    private void applyStation(Station station) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
			SocketTimeoutException, UnknownHostException, SSLException
	{
		if (station != null)
		{
			this.getServerClient().setActiveSleeptracker(Version.getVersionForServer(), station.getDeviceId(), station.getSleeptrackerProcessorID());
            if (station.getType() == Station.StationType.SLEEPZ || station.getType() == Station.StationType.TMONITOR)
            {
                ServerSync.enqueueSensorsUpdate(station.getDeviceId(), station.getSleeptrackerProcessorID());
            }
		}
		
        BedManager.bind(station);
		AppPrefs.applyTheme(activity);
		
		this.getActivity().onFragmentDetached();
	}
     
    @Override
	protected int getMessageType()
	{
		return 2025;
	}

}
