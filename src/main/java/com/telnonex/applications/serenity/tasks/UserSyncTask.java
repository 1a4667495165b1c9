package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.app.InstallIdStore;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;
import com.telnonex.support.JsonDict;

import java.net.HttpURLConnection;

/**
 * Logs in with the stored credentials, stores the user's profile data and
 * waits for the first pages of the server sync.
 */
public class UserSyncTask extends MessageTask {

    public UserSyncTask(ScreenFragment screen, Handler msgHandler) {
        super(screen, msgHandler);
    }

    @Override
    protected Object doWork(String... unused) throws Exception {
        // A failed login is returned as is and no sync is started.
        ActrackClientBase.Result result = authenticate ();
        if (result == null || !result.isSuccess ())
            return result;
        long curTimeSecs = System.currentTimeMillis() / 1000;
        // The namespaced sync is used only when activation and welcome are both enabled and a
        // namespace is stored.
        if (!AppConfig.SKIP_ACTIVATION && !AppConfig.SKIP_WELCOME && !AppPrefs.getActivationNamespace().isEmpty())
            getServerClient ().postTosConsentInNamespace (Version.getVersionForServer (), true, null, AppPrefs.getActivationNamespace ());
        else
            getServerClient ().postTosConsent (Version.getVersionForServer (), true, null);
        // the session data holds the terms as they were before: the next start-up check fetches them anew
        SessionManager.getInstance(SessionManagerType.ACTRACK).clearSessionData();
        // Wakes the waiting task when the sync completes or once at least REQUIRED_PAGES pages
        // have loaded.
        final boolean[] syncReady = { false };
        ServerSync.SyncListener syncListener = new ServerSync.SyncListener() {
            final static int REQUIRED_PAGES = 2;

            @Override public void onSyncCompleted(boolean hasMorePending) {
                // Notifies the listener object itself, which is the monitor the task waits on.
                synchronized (this) {
                    syncReady[0] = true;
                    this.notify();
                }
            }

            @Override public void onPageLoaded(int count) {
                if (count >= REQUIRED_PAGES) {
                    synchronized (this) {
                        syncReady[0] = true;
                        this.notify();
                    }
                }
            }
        };
        // Registered before the download is enqueued so callbacks from it reach this listener. A
        // notify that fires before wait() starts is recorded, and the wait is then skipped.
        ServerSync.addListener(syncListener);
        ServerSync.enqueueDownloadSleep (true);
        try {
            synchronized (syncListener) {
                // The timeout is given in seconds and converted to ms, e.g. 30 s becomes 30000. A
                // value of 0 waits with no limit. The result is returned whether or not the pages
                // arrived.
                if (!syncReady[0])
                    syncListener.wait (ConfigManager.getLoginMaxWaitSeconds () * 1000);
            }
        } finally {
            // The listener is removed even if the wait is interrupted.
            ServerSync.removeListener (syncListener);
        }
        return result;
    }

    private ActrackClientBase.Result authenticate () throws Exception {
        String email = AppPrefs.getUserEmail ();
        String password = AppPrefs.getUserPassword ();
        String firstName = AppPrefs.getUserFirstName ();
        String lastName = AppPrefs.getUserLastName ();

        // If the login task was cancelled, we just return, the background
        // thread detects the task was cancelled and completes promptly.

        if (this.isCancelled())
            return null;

        // Replaces the application-wide client before any server call below.
        SleepzApplication.setCloudClient (SleepzApplication.createCloudClient (activity, email, password, firstName, lastName,
                InstallIdStore.getUniqueId (activity)));
        getServerClient ().setPushToken (AppPrefs.getMessagingToken ());

        if (this.isCancelled())
            return null;

        ActrackClientBase.Device device = MessageTask.getCurrentDevice ();
        ActrackClientBase.Device[] deviceArray = { device };

        JsonDict session = SessionManager.getInstance(SessionManagerType.ACTRACK).getSessionData();
        // Without session data the login is treated as failed.
        if (session == null)
            throw new Exception ("Couldn't get user session");

        if (!AppConfig.SKIP_ACTIVATION && !AppConfig.SKIP_WELCOME) {
            // A 401 in the session is treated as a missing account only when activation and
            // welcome are enabled.
            if (session.getInt("statusCode", -1) == HttpURLConnection.HTTP_UNAUTHORIZED)
                throw new Exception ("Account not found in current namespace");
        }

        // store terms of service
        AppPrefs.setTosBlockJson(session.getDict("TOS"));
        // check if user is restricted
        AppPrefs.setRestrictedUser(session.getBoolean("restricted", false));

        ActrackClientBase.Result result = null;

        // the device is only associated while idle, otherwise a successful result is faked
        if (!ModeFlags.isIdle ()) {
            // The faked result carries only statusCode 0.
            JsonDict fake = new JsonDict();
            fake.put("statusCode", 0);
            result = new ActrackClientBase.Result(fake);
        } else {
            result = getServerClient ().uploadSession (
                    deviceArray, null, false, false, null, Version.getVersionForServer ());
        }

        // The profile is fetched whatever the outcome of the device association.
        JsonDict profDict = fetchUserProfile();
        AppPrefs.setUserName(profDict.getString("firstName", ""),
                profDict.getString("lastName", ""));
        // A user save is requested when the device locale string differs from the profile's,
        // including when the profile has no locale. For example, "en_US" vs "fr_FR".
        if (!getActivity().getResources().getConfiguration().locale.toString()
                .equals(profDict.getString("locale", ""))) {
            ServerSync.saveUserRemote();
        }

        String externalToken = profDict.getString("externalUserToken", null);
        // The stored external token is left unchanged when the profile has none.
        if (externalToken != null) {
        	AppPrefs.setExternalUserIdToken (externalToken);
        }
        
        // If the result of the login includes a token for this user, we save it.
        if (result != null && result.user != null && result.user.userIdToken != null) {
        	AppPrefs.setUserIdToken (result.user.userIdToken);
        }

        // Device IDs are saved only when association succeeded and returned a device.
        if (result.isSuccess() && result.device != null) {
            saveDeviceIds (result.device);
        }
        
        return result;
    }

    @Override
    protected int getMessageType() {
        return 2019;
    }
}
