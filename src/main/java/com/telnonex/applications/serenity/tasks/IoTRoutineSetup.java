/*
 * Extends the routine upload with mattress setup. doWork first records the serial as the station's
 * mattress details, then sends the routine through the parent class. onSuccess then renames the
 * local station to that serial and saves it.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.SetupScreen;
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

import javax.net.ssl.SSLException;

public class IoTRoutineSetup extends IoTRoutineRequest
{
	private int sizeCode;
	private int profileCode;
	private String serial;
	private ActrackClientBase.IoTMattressBrand[] brands;
	private Station station;
	
	public IoTRoutineSetup(ScreenFragment screen, Station station, SetupScreen setup, int sizeCode, int profileCode, ActrackClientBase.IoTMattressBrand[] brands, String serial, ActrackClientBase.IoTRoutine routine, Handler handler)
	{
		super(screen, routine, setup, handler);
		this.sizeCode = sizeCode;
		this.profileCode = profileCode;
		this.brands = brands;
		this.serial = serial;
		this.station = station;
	}

    @Override
	protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
			SocketTimeoutException, UnknownHostException, SSLException
	{
		// Mattress details go first, so if this call throws, the routine is never sent. Only the
		// serial is passed, wrapped in a one-element array, with null in the two arguments before
		// it.
		this.getServerClient().setMattressDetails(Version.getVersionForServer(), station.getDeviceId(), station.getSleeptrackerProcessorID(), null, null, new String[] { serial } );
		super.doWork(params);
		return 200;
	}
	
    @Override
	public void onSuccess()
	{
    	// The station is renamed and saved locally only after both server calls have succeeded,
    	// and before the inherited success handling runs.
    	station.setName(serial);
        FSPDatabase.getInstance().saveStation(station);
    	super.onSuccess();
		
	}

    @Override
	protected int getMessageType()
	{
		return 2046;
	}
}
