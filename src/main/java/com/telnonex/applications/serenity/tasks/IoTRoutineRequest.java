/*
 * Uploads a single IoT routine to the server in the background, wrapping it in a one-element array
 * for setIoTRoutines. IoTRoutineSetup extends this class and reuses this doWork after its own
 * server call.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class IoTRoutineRequest extends MessageTask
{
	private ActrackClientBase.IoTRoutine routine;
	
	public IoTRoutineRequest(ScreenFragment screen, ActrackClientBase.IoTRoutine routine, SetupScreen setup, Handler handler)
	{
		super(screen, setup, handler);
		this.routine = routine;
	}

    @Override
	protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
			SocketTimeoutException, UnknownHostException, SSLException
	{
		// IoTRoutineSetup calls this through super.doWork, after its mattress-details call has
		// returned.
		this.getServerClient().setIoTRoutines(Version.getVersionForServer(), new ActrackClientBase.IoTRoutine[] { routine });
		return 200;
	}

    @Override
	protected int getMessageType()
	{
		return 2045;
	}
}
