/*
 * Calls setAlarmSchedule on the server client with the server-facing version string, on the worker
 * thread that ProgressTask starts. The only constructor passes no handler, so MessageTask sends no
 * handler messages of type 2037.
 */
package com.telnonex.applications.serenity.tasks;

import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class AlarmScheduleTask extends MessageTask
{
    /**
     * No handler is set here, so reporting goes only through the base error path, which stays
     * quiet when the task is silent.
     */
    public AlarmScheduleTask(ScreenFragment screen)
    {
        super(screen);
    }

    /**
     * setAlarmSchedule returns nothing. 200 is returned whenever the call does not throw, and
     * a thrown exception becomes the task result instead.
     */
    @Override protected Object doWork(String... details)
                throws EOFException, UnsupportedEncodingException,
                MalformedURLException, SocketException,
                SocketTimeoutException, UnknownHostException,
                SSLException
    {
        getServerClient().setAlarmSchedule(Version.getVersionForServer());
        return 200;
    }

    @Override protected int getMessageType()
    {
        return 2037;
    }
}
