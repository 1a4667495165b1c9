/*
 * Sends an adjustable-base control change to the server: the source code, mode and on/off state
 * given at construction go to adjustableBaseControls, and storeResult keeps its reply. Success
 * triggers nothing here, and errors reach the user only in debug builds.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class FetchStation extends MessageTask
{
	private boolean enabled;
	private int mode;
	private CloudApiClient.ControlCommand source;

	/**
	 * This is the code actually sent. The first two constructors take it from the command's
	 * getCode; the third receives it directly and leaves source null.
	 */
	private int sourceId;

	public FetchStation(ScreenFragment screen, CloudApiClient.ControlCommand controlSource,int controlMode, boolean state)
	{
		super(screen);
		source = controlSource;
		sourceId = controlSource.getCode();
		enabled = state;
		mode = controlMode;
	}

	public FetchStation(ScreenFragment screenFragment, CloudApiClient.ControlCommand controlSource, int controlMode,
						boolean state, Handler stationHandler) {
		super(screenFragment,stationHandler);
		source = controlSource;
		sourceId = controlSource.getCode();
		enabled = state;
		mode = controlMode;
	}

	public FetchStation(ScreenFragment screen, int controlSource,int controlMode, boolean state)
	{
		super(screen);
		source = null;
		sourceId = controlSource;
		enabled = state;
		mode = controlMode;
	}


	/**
	 * Empty override, so the inherited onSuccess is replaced by one that does nothing.
	 */
	@Override
	public void onSuccess()
	{
	}

    @Override
    protected Object doWork(String... params) throws EOFException,
            UnsupportedEncodingException, MalformedURLException,
            SocketException, SocketTimeoutException, UnknownHostException,
            SSLException
    {
        storeResult(this.getServerClient().adjustableBaseControls(Version.getVersionForServer(), sourceId, mode, enabled));
    	// Returns 200 once the call completes; the reply itself can only be reached through
    	// storeResult.
    	return 200;
	}

    @Override
    protected void showError(String operation, int httpCode, String errorMsg)
    {
        // Outside AppConfig.DEBUG a failure is dropped without showing anything.
        if (AppConfig.DEBUG)
        {
            super.showError(operation, httpCode, errorMsg);                    
        }
    }

    @Override
	protected int getMessageType()
	{
		return 2024;
	}

}
