/*
 * Logs the user in through a cloud client built with the given password, passing the stored user
 * email as the id. The login reply becomes the task result and is reported to the handler as
 * message type 1996. showError turns failures that mean bad credentials or no authorization into
 * localized messages before the base error handling runs.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.screens.ScreenFragment;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class LoginTask extends MessageTask
{
    private String userName;
    private String password;

    public LoginTask(ScreenFragment screen, SetupScreen setupScreen, String userName, String password, Handler handler)
    {
        super(screen, setupScreen, handler);
        this.userName = userName;
        this.password = password;
    }

    @Override protected Object doWork(String[] details)
            throws EOFException, UnsupportedEncodingException,
                MalformedURLException, SocketException,
                SocketTimeoutException, UnknownHostException,
                SSLException
    {
        String userId = AppPrefs.getUserEmail();

        // A new client is created for each run from the activity and password; whatever login
        // returns is what doInBackground returns.
        return SleepzApplication.createCloudClient(activity,password).login(userId,userName,true);
    }

    @Override protected int getMessageType()
    {
        return 1996;
    }

    @Override protected void showError(String errorDetail, int statusCode, String description)
    {
        String message = errorDetail;
        // Example: status 200 with description "fail0003" matches the case-insensitive check and
        // shows invalidLogin. "FAIL: auth-service" must match exactly, case included.
        if (statusCode == 400 || "FAIL0003".equalsIgnoreCase(description) || "FAIL: auth-service".equals(description))
        {
            message = activity.getString(AppResources.Strings.invalidLogin);
            // Both rewritten branches report status 400, so callers see a 401 as 400 as well.
            statusCode = 400;
        }
        else if (statusCode == 401)
        {
            message = activity.getString(AppResources.Strings.notAuthorized);
            statusCode = 400;
        }

        // Any other status keeps the caller's errorDetail text and status unchanged.
        super.showError(message, statusCode, description);
    }
}
