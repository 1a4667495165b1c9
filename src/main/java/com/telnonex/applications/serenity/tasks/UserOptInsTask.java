/*
 * Fetches the user's opt-in settings from the server and writes each of the six into AppPrefs,
 * with a missing value taken as false. Both constructors pass no handler, so MessageTask sends no
 * messages of type 2038. 200 is returned when the fetch does not throw.
 */
package com.telnonex.applications.serenity.tasks;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.screens.ScreenFragment;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class UserOptInsTask extends MessageTask
{
    public UserOptInsTask(ScreenFragment parent)
    {
        super(parent);
    }

    public UserOptInsTask(ActivityBase parent)
    {
        super(parent);
    }

    @Override protected Object doWork(String... details)
                throws EOFException, UnsupportedEncodingException,
                MalformedURLException, SocketException,
                SocketTimeoutException, UnknownHostException,
                SSLException
    {
        // If the fetch throws, no preference is written and the exception becomes the task result.
        ActrackClientBase.UserOptIns optIns = getServerClient().getUserOptIns();

        // Each field is a Boolean that may be null. A null primary, for example, writes false
        // instead of failing on unboxing.
        AppPrefs.setOptinEmailPrimary(optIns.primary == null ? false : optIns.primary);
        AppPrefs.setOptinEmailThirdParty(optIns.thirdParty == null ? false : optIns.thirdParty);
        AppPrefs.setOptinEmailSendPremium(optIns.sendPremium == null ? false : optIns.sendPremium);
        AppPrefs.setOptinBedtimeReminder(optIns.bedtimeReminder == null ? false : optIns.bedtimeReminder);
        AppPrefs.setOptinCoachReminder(optIns.coachingMessage == null ? false : optIns.coachingMessage);
        AppPrefs.setOptinAutosleepEnabled(optIns.autosleepEnabled == null ? false : optIns.autosleepEnabled);

        return 200;
    }

    @Override public void onSuccess()
    {
        // Making sure nothing is done here except that the parent handler
        // is notified.
        super.onSuccess();
    }

    @Override protected int getMessageType()
    {
        return 2038;
    }
}
