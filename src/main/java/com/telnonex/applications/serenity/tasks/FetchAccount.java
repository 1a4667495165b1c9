/*
 * Fetches the account from the server on a background task and hands the returned object back as
 * the task result. It can be created from either a screen fragment or an activity, and each form
 * passes a Handler to MessageTask.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.screens.ScreenFragment;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class FetchAccount extends MessageTask
{

	public FetchAccount(ScreenFragment screen, Handler handler) {
		super(screen, handler);
	}
	public FetchAccount(ActivityBase activity, Handler handler)
	{
		super(activity, handler);
	}

    @Override
	protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
			SocketTimeoutException, UnknownHostException, SSLException
	{
		// The server client's return value becomes the task result unchanged.
		return this.getServerClient().getAccount();
	}

    @Override
	protected int getMessageType()
	{
		return 2028;
	}

}
