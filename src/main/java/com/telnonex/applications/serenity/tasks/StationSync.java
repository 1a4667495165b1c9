/*
 * Detaches a sleeptracker id from the station on the server, then requests the station's sensor
 * map. A server error with code 1 from the removal is tolerated, so the sensor map request still
 * runs.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.reminder.ServerException;
import com.telnonex.smartbed.flan.dao.Station;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class StationSync extends MessageTask
{
	private Station station;
	private long stationId;
	
	public StationSync(ScreenFragment screen, Station station, SetupScreen setup, long stationId, Handler handler)
	{
		super(screen, setup, handler);

		this.stationId = stationId;
		this.station = station;
	}

    @Override
	protected Object doWork(String... params) throws ServerException,
            EOFException, UnsupportedEncodingException, MalformedURLException,
            SocketException, SocketTimeoutException, UnknownHostException,
            SSLException
	{
		try
		{
			this.getServerClient().removeSleeptracker(Version.getVersionForServer(), station.getSleeptrackerProcessorID(), Long.valueOf(stationId));
		}
		catch (ServerException ex)
		{
			// Only code 1 is swallowed; any other ServerException ends the task before
			// getSensorMap is called.
			if (ex.getCode() != 1)
			{
				throw ex;
			}
		}

		// The returned map is not kept, and the task result is 200.
		this.getServerClient().getSensorMap(Version.getVersionForServer(), station.getDeviceId(), station.getSleeptrackerProcessorID());

		return 200;
	}

    @Override
	protected int getMessageType()
	{
		return 2026;
	}

}
