/*
 * Switches a station's smart cable on the server by processor id and returns the reply's
 * statusCode as the task result. The two constructors differ only in whether a Handler is passed.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.SetupScreen;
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

public class StationStatus extends MessageTask
{
	private Station station;
	private boolean enabled;
	
	public StationStatus(ScreenFragment screen, Station station, SetupScreen setup, boolean enabled, Handler handler)
	{
		super(screen, setup, handler);
		this.station = station;
        this.enabled = enabled;
	}
    public StationStatus(ScreenFragment screen, Station station, SetupScreen setup, boolean enabled)
    {
        super(screen, setup);
        this.station = station;
        this.enabled = enabled;
    }

    @Override
	protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
			SocketTimeoutException, UnknownHostException, SSLException
	{
		// The flag sent is the inverse of enabled, so enabled true sends false. A reply without
		// statusCode yields -1.
		return this.getServerClient().setSmartCableSwitch(Version.getVersionForServer(), station.getSleeptrackerProcessorID(), !enabled).getInt("statusCode", Integer.valueOf(-1));
	}
	
    @Override
	public void onSuccess()
	{
		// Only forwards to the inherited onSuccess.
		super.onSuccess();
	}

    @Override
	protected int getMessageType()
	{
		return 2043;
	}
}
