/*
 * Maps what a background task returns (a cloud Result, a plain status number, a JSON dictionary or
 * an exception) to one HTTP-like status and a detail string. It then either calls the subclass's
 * onSuccess or shows an alert. onResult does the mapping and the switch. showError may add retry
 * wording through the optional SetupScreen. For a normal account on 401 it clears app state and
 * reopens the start screen instead of showing a dialog. fetchUserProfile copies the server profile
 * into the local database for subclasses. getServerClient builds the shared cloud client on first
 * use and throws when the phone is offline.
 */
package com.telnonex.applications.serenity.tasks;

import android.content.DialogInterface;

import com.telnonex.actrack.ActrackClientBase.Result;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.reminder.HttpException;
import com.telnonex.reminder.ServerException;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.UserProfile;
import com.telnonex.support.JsonDict;
import com.telnonex.support.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Turns a task result into a status code and shows an error dialog, or calls {@link #onSuccess()}.
 */
public abstract class ErrorDialogTask<Param> extends ProgressTask<Param> {

    /**
     * Optional; when set, showError passes each message through formatMessageWithRetry. It stays
     * null with the constructors that do not take one.
     */
    protected SetupScreen formatter;

    /**
     * Called from onResult on status 0 or 200, and only when the task was not cancelled.
     */
    public abstract void onSuccess();

    private static Logger log = Logger.forClass(ErrorDialogTask.class);

    public ErrorDialogTask(ScreenFragment screenFragment) {
        super(screenFragment);
    }

    public ErrorDialogTask(ActivityBase activity) {
        super(activity);
    }

    public ErrorDialogTask(ScreenFragment screenFragment, SetupScreen formatter) {
        super(screenFragment);
        this.formatter = formatter;
    }

    public ErrorDialogTask(ActivityBase activity, SetupScreen formatter) {
        super(activity);
        this.formatter = formatter;
    }

    @Override
    protected void onResult(Object result) {
        String message = null;
        String details = activity.getString(R.string.error_generic);

        // Starts as 500, so a null or unrecognized result reaches the default branch with the
        // generic details.
        int status = 500;

        if (result != null) {
            if (result instanceof Result) {
                Result r = ((Result) result);

                // The HTTP code is the starting point; each check below may override it, and later
                // checks win.
                status = r.httpResponseCode;
                details = activity.getString(R.string.error_with_code, r.description, r.internalCode);

                // A result reporting success is set to 200 whatever HTTP code it carried, though
                // the later checks can still change it.
                if (r.isSuccess()) {
                    status = 200;

                } else if (status == 200) {
                    if (r.statusCode != 0) {
                        status = r.statusCode;
                        details = r.internalCode;
                    }
                }

                // Forces 403, which shows the request-failed message unless an internal code below
                // remaps it.
                if (r.isAuthUpdatePassword()) {
                    status = 403;
                }

                // Internal codes override only failing statuses. FAIL0003 becomes 409 if the user
                // exists, else 401. FAIL0004, FAIL0007 and FAIL0008 become 423. FAIL0005 and
                // FAIL0006 become 401.
                if (status != 200 && r.internalCode != null) {
                    if (r.internalCode.contains("FAIL0003") || "FAIL: auth-service".equals(r.internalCode)) {
                        status = r.userExists() ? 409 : 401;
                    } else if (r.internalCode.contains("FAIL0004")) {
                        status = 423;
                    } else if (r.internalCode.contains("FAIL0005") || r.internalCode.contains("FAIL0006")) {
                        status = 401;
                    } else if (r.internalCode.contains("FAIL0007") || r.internalCode.contains("FAIL0008")) {
                        status = 423;
                    }
                }

                // Even a 200 outcome becomes 401 when the internal code is exactly FAILNOTFOUND.
                if (status == 200) {
                    if (r.internalCode != null) {
                        if ("FAILNOTFOUND".equals(r.internalCode)) {
                            status = 401;
                        }
                    }
                }
            } else if (result instanceof Integer) {
                status = (Integer) result;
            } else if (result instanceof JsonDict) {
                // A dictionary without statusCode yields 4417, which matches no case, so it ends
                // in the default branch.
                status = ((JsonDict) result).getInt("statusCode", 4417);
            } else if (result instanceof HttpException) {
                HttpException he = (HttpException) result;
                status = he.getStatusCode();
                details = activity.getString(R.string.error_connection);
            } else if (result instanceof ServerException) {
                ServerException se = (ServerException) result;
                status = se.getCode();
                details = se.getMessage();
                if (CommonUtils.isBlank(details)) {
                    details = Integer.toString(status);
                }
            } else if (result instanceof IOException) {
                if (AppConfig.DEBUG) {
                    details = ((IOException) result).getMessage();
                } else {
                    details = activity.getString(R.string.error_connection);
                }
            } else if (result instanceof Exception) {
                details = ((Exception) result).getMessage();
            }
        }

        // A cancelled task gets neither onSuccess nor a dialog.
        if (!isCancelled()) {
            switch (status) {
                case 0:
                case 200:
                    // Success
                    onSuccess();
                    message = null;
                    break;

                case 503:
                    // Service unavailable.
                    message = activity.getString(R.string.error_service_unavailable);
                    break;

                case 401:
                    message = activity.getString(R.string.error_unauthorized);
                    break;

                case 450:
                case 423:
                    message = activity.getString(R.string.error_account_locked);
                    break;

                case 555:
                    message = activity.getString(R.string.error_code_555);
                    break;

                case 403:
                case 400:
                    message = activity.getString(R.string.error_request_failed);
                    break;

                case 5:
                    message = activity.getString(R.string.error_code_5);
                    break;

                case 6:
                    message = activity.getString(R.string.error_code_6);
                    break;

                case 27:
                    message = activity.getString(R.string.error_code_27);
                    break;

                case 409:
                    // Conflict. Use this code if the request could not be completed
                    // due to a conflict with the current state of the target resource.
                    message = activity.getString(R.string.error_account_exists);
                    break;

                // Unmapped statuses such as 500 or 4417 show the raw details in debug builds;
                // otherwise the message depends on whether the network is up.
                default:
                    if (AppConfig.DEBUG) {
                        message = details;
                    } else {
                        if (NetworkMonitor.getInstance().isConnected()) {
                            message = activity.getString(R.string.error_request_failed);
                        } else {
                            message = activity.getString(R.string.error_no_network);
                        }
                    }
                    break;
            }

            // The success branch leaves message null, so no dialog follows it.
            if (message != null) {
                showError(message, status, details);
            }
        }
    }

    /**
     * Formats the text, then either signs out on a 401 or shows one alert whose OK button uses
     * getDialogListener.
     */
    protected void showError(String message, final int status, String details) {

        if (formatter != null) {
            message = formatter.formatMessageWithRetry(message, status);
        }

        // A 401 on an account flagged normal wipes app state and opens the appropriate screen with
        // no dialog; other accounts get the unauthorized alert.
        if (status == 401) {
            if (AppPrefs.isAccountNormal()) {
                LogoutTask.clearAppState();
                SleepzApplication.openAppropriateScreen(activity);
                return;
            }
        }

        // The alert is skipped only when dialogs are suppressed and the task is not in the
        // background.
        if (!isDialogSuppressed() || isInBackground()) {
            activity.createAlertBuilder().setTitle(getErrorTitle())
                    .setMessage(message)
                    .setNegativeButton(R.string.ok, getDialogListener())
                    .show();
        }
    }

    /**
     * Writes each profile field into the stored profile, using -1 for any field the reply lacks,
     * then saves the profile and returns the raw reply so callers can read more from it.
     */
    protected JsonDict fetchUserProfile() throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException, ServerException {
        JsonDict userInfo = SleepzApplication.getCloudClient().getProfile(Version.getVersionForServer());

        UserProfile profile = FSPDatabase.getInstance().getUserAccount().getUserProfile();
        profile.setBirthDay(userInfo.getInt("birthDayOfMonth", -1));
        profile.setBirthMonth(userInfo.getInt("birthMonth", -1));
        profile.setBirthYear(userInfo.getInt("birthYear", -1));
        profile.setHeightMeters(userInfo.getDouble("heightMeters", -1d));
        profile.setGender(userInfo.getInt("gender", -1));
        profile.setWeightKg(userInfo.getDouble("weightKgs", -1d));

        // The reply holds minutes, and a positive value is stored as seconds: 480 becomes 28800. A
        // missing or non-positive value leaves the stored goal as it was.
        int sleepGoalSecs = userInfo.getInt("sleepGoalMins", -1);

        if (sleepGoalSecs > 0) {
            sleepGoalSecs *= 60;
            profile.setSleepGoalSecs(sleepGoalSecs);
        }

        FSPDatabase.getInstance().saveUserProfile(profile);

        return userInfo;
    }

    /**
     * Subclasses override this to react to the OK button; null gives the button no extra action.
     */
    protected DialogInterface.OnClickListener getDialogListener() {
        return null;
    }

    /**
     * Creates and stores the shared client on first use, even when offline. It then throws an
     * Exception with message "No Network" if there is no connection. Checked throwables leave
     * through sneakyThrow without a throws clause.
     */
    public static CloudApiClient getServerClient() {
        try {
            if (SleepzApplication.getCloudClient() == null) {
                SleepzApplication.setCloudClient(SleepzApplication.createCloudClient(SleepzApplication.getInstance()));
            }

            if (!NetworkMonitor.getInstance().isConnected()) {
                throw new Exception("No Network");
            }

            return SleepzApplication.getCloudClient();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast makes the original throwable be thrown as it is; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
