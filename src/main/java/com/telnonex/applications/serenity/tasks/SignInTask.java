/*
 * Signs a user in with an account name and token. It installs a new shared cloud client, checks
 * the session, uploads this device when idle, refreshes the profile and names, and on success
 * saves device ids and marks the account normal. Built from a screen, doWork then waits up to a
 * configured number of seconds for sleep data from ServerSync; built from an activity, it returns
 * at once. Session-check failures are thrown, while a ServerException from the profile fetch only
 * resets the stored birth date.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.ActrackClientBase.Device;
import com.telnonex.app.InstallIdStore;
import com.telnonex.actrack.ActrackClientBase.Result;
import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.ServerSync.SyncListener;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;
import com.telnonex.reminder.HttpException;
import com.telnonex.reminder.ServerException;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.UserProfile;
import com.telnonex.support.JsonDict;

import java.util.Locale;

public class SignInTask extends MessageTask {

    private String accountName;
    private String accountToken;
    private String namespace;
    private String serialNumber;
    /**
     * True only with the screen constructor.
     */
    private boolean waitForServerSync;

    public SignInTask(ScreenFragment screen, String accountName, String accountToken, String namespace, String serialNumber, Handler messageHandler) {
        super(screen, messageHandler);
        this.accountName = accountName;
        this.accountToken = accountToken;
        this.namespace = namespace;
        this.serialNumber = serialNumber;
        waitForServerSync = true;
    }

    public SignInTask(ActivityBase activity, String accountName, String accountToken, String namespace, String serialNumber, Handler messageHandler) {
        super(activity, messageHandler);
        this.accountName = accountName;
        this.accountToken = accountToken;
        this.namespace = namespace;
        this.serialNumber = serialNumber;
        waitForServerSync = false;
    }

    @Override
    protected Object doWork(String... params) throws Exception {
        Result result = signIn();
        if (result != null && result.isSuccess()) {
            if (waitForServerSync) {
                // A one-element array lets the anonymous listener set the flag. Every read and
                // write happens while holding the listener's monitor.
                final boolean[] syncReady = { false };
                SyncListener syncListener = new SyncListener() {
                    @Override
                    public void onPageLoaded(int numResultsLastPage) {
                        // A page of two or more results is enough to stop waiting. A single result
                        // keeps the wait going until sync completes or the time runs out.
                        if (numResultsLastPage >= 2) {
                            synchronized (this) {
                                syncReady[0] = true;
                                notify();
                            }
                        }
                    }

                    @Override
                    public void onSyncCompleted(boolean fullSync) {
                        synchronized (this) {
                            syncReady[0] = true;
                            notify();
                        }
                    }
                };

                // The listener is registered before the download is queued so no callback from
                // that download is missed; a notify before the wait starts is recorded, and the
                // wait is then skipped.
                ServerSync.addListener(syncListener);
                ServerSync.enqueueDownloadSleep(true);

                try {
                    // The wait ends on the first notify or after the configured seconds times 1000
                    // ms, so 30 gives 30000 ms. Either way the sign-in result is returned.
                    synchronized (syncListener) {
                        if (!syncReady[0])
                            syncListener.wait(ConfigManager.getLoginMaxWaitSeconds() * 1000);//ms
                    }
                } finally {
                    // Removing the listener in finally keeps it from outliving this task even if
                    // the wait is interrupted.
                    ServerSync.removeListener(syncListener);
                }
            }
        }
        return result;
    }

    /**
     * set Request, send device info, fetch user profile
     *
     * @throws Exception
     */
    private Result signIn() throws Exception {
        // A cancel before any network work returns null, which doWork passes back unchanged.
        if (isCancelled()) {
            return null;
        }

        //set request
        SleepzApplication.setCloudClient(SleepzApplication.createCloudClient(activity, accountName, accountToken, namespace, serialNumber, InstallIdStore.getUniqueId(activity)));
        // getServerClient returns the client just installed, or throws if the phone is offline.
        getServerClient().setPushToken(AppPrefs.getMessagingToken());

        if (isCancelled()) {
            return null;
        }
        Result result;
        // The device list holds only this phone.
        Device[] mydevices = {getCurrentDevice()};

        SessionManager sessionManager = SessionManager.getInstance(SessionManagerType.ACTRACK );
        sessionManager.setCredentials(buildCredentials());

        JsonDict userSessionData = null;
        try {
            userSessionData = sessionManager.getSessionData();
        } catch (HttpException httpError) {
            // On 401, the name and token are cleared and blank credentials are stored before the
            // error is rethrown, so the session manager no longer holds the rejected ones.
            if (httpError.getStatusCode() == 401) {
                accountToken = null;
                accountName = null;
                sessionManager.setCredentials(buildCredentials());
            }
            throw httpError;
        }

        if (userSessionData == null) {
            throw new Exception("Couldn't get user session");
        }

        // A restricted session aborts sign-in with an exception that has no message.
        if (userSessionData.getBoolean("restricted", false)) {
            throw new Exception();
        }
        // The namespace check runs only when neither activation nor welcome is skipped.
        if (!AppConfig.SKIP_ACTIVATION && !AppConfig.SKIP_WELCOME) {
            int status = userSessionData.getInt("statusCode", -1);
            if (status == 401) {
                throw new Exception("Account not found in current namespace");
            }
        }

        AppPrefs.setTosBlockJson(userSessionData.getDict("TOS"));
        AppPrefs.setRestrictedUser(userSessionData.getBoolean("restricted", false));

        // When not idle, no upload is made, and a Result built from statusCode 0 is used instead.
        if (ModeFlags.isIdle()) {
            result = getServerClient().uploadSession(mydevices, null, false, false, null, Version.getVersionForServer());
        } else {
            JsonDict json = new JsonDict();
            json.put("statusCode", 0);
            result = new Result(json);
        }
        try {
            JsonDict userInfo = fetchUserProfile();

            final String first = userInfo.getString("firstName", "");
            final String last = userInfo.getString("lastName", "");
            AppPrefs.setUserName(first, last);
            // the client was built with the names the phone held (none on a new phone): it carries the account's from here on
            SleepzApplication.setCloudClient(SleepzApplication.createCloudClient(activity, accountName, accountToken, first, last, InstallIdStore.getUniqueId(activity)));
            getServerClient().setPushToken(AppPrefs.getMessagingToken());

            //Check to see if we need to update the locale on the server
            Locale applicationLocale = getActivity().getResources().getConfiguration().locale;
            String preferredLocaleString = userInfo.getString("locale", "");

            // Any difference triggers a remote user save, including a locale missing on the
            // server: en_US against an empty string.
            if (!applicationLocale.toString().equals(preferredLocaleString)) {
                ServerSync.saveUserRemote();
            }


            String extUserIdToken = userInfo.getString("externalUserToken", null);
            if (extUserIdToken != null) {
                AppPrefs.setExternalUserIdToken(extUserIdToken);
            }

            if (result != null && result.user != null && result.user.userIdToken != null) {
                AppPrefs.setUserIdToken(result.user.userIdToken);
            }
        } catch (ServerException se) {
            UserProfile userProfile = FSPDatabase.getInstance().getUserAccount().getUserProfile();
            userProfile.setBirthDay(0);
            userProfile.setBirthMonth(0);
            userProfile.setBirthYear(0);
            FSPDatabase.getInstance().saveUserProfile(userProfile);
        }

        // Device ids, the token and the normal-account flag are stored only for a successful
        // result.
        if (result.isSuccess() && result.device != null) {
            saveDeviceIds(result.device);
        }
        if (result.isSuccess()) {
            // accountToken is nulled only on the 401 path, which throws, so here it still holds
            // the token given to the constructor.
            AppPrefs.setUserPassword(accountToken);
            AppPrefs.setAccountNormal(true);
        }

        return result;
    }

    /**
     * Returns name and token, adding the stored activation namespace as a third entry when there
     * is one: {name, token} becomes {name, token, namespace}.
     */
    private String[] buildCredentials() {
        String[] credentials = {accountName, accountToken};

        //Append the namespace id if it exists
        if (!AppPrefs.getActivationNamespace().isEmpty()) {
            String[] newCredentials = new String[3];
            System.arraycopy(credentials, 0, newCredentials, 0, 2);
            newCredentials[2] = AppPrefs.getActivationNamespace();
            credentials = newCredentials;
        }

        return credentials;
    }

    @Override
    protected int getMessageType() {
        return 2031;
    }
}
