/*
 * Signs in to the cloud with a namespace, username, password and region as a background message
 * task. doWork passes the stored fields to login. login installs a new application-wide cloud
 * client and registers the push token on it. It then reads the ACTRACK session data and saves the
 * terms-of-service block and the restricted flag. Next it either uploads the session or builds a
 * success result, sends the profile, and marks the account as normal only when the result
 * succeeds. Cancellation is checked between network steps, and a cancelled run returns null.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.app.InstallIdStore;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.support.JsonDict;

/**
 * Login to the cloud, using a username and password.
 */
public class AccountLoginTask extends MessageTask {

    /**
     * Credentials captured at construction and handed unchanged to login on the worker thread.
     */
    private String namespace;
    private String username;
    private String password;
    private String region;

    public AccountLoginTask(ScreenFragment caller, String namespace, String username, String password, String region, Handler completionHandler) {
        super(caller, completionHandler);
        this.namespace = namespace;
        this.username = username;
        this.password = password;
        this.region = region;
    }

    @Override
    protected Object doWork(String... unused) throws Exception {
        return login(namespace, username, password, region);
    }

    /**
     * Throws when no session data exists or, unless activation or welcome is skipped, when the
     * session reports status 401.
     */
    private ActrackClientBase.Result login(String namespace, String userName, String password, String region)
            throws Exception {
        SleepzApplication.createCloudClient(activity);
        if (isCancelled()) return null;
        // The client is installed globally, so the later SleepzApplication.getCloudClient() call
        // sees this instance.
        SleepzApplication.setCloudClient(
                SleepzApplication.createCloudClient(activity, namespace, userName, password, region, InstallIdStore.getUniqueId(activity)));
        getServerClient().setPushToken(AppPrefs.getMessagingToken());
        if (isCancelled()) return null;

        ActrackClientBase.Device dev = getCurrentDevice();
        final ActrackClientBase.Device[] devices = { dev };

        // A null session aborts before any preference is written.
        JsonDict session = SessionManager.getInstance(SessionManagerType.ACTRACK).getSessionData();
        if (session == null) throw new Exception("Couldn't get user session");

        if (!AppConfig.SKIP_ACTIVATION && !AppConfig.SKIP_WELCOME && session.getInt("statusCode", -1) == 401)
            throw new Exception("Account not found in current namespace");

        // These preferences are saved before the upload, so they persist even if the upload later
        // fails.
        AppPrefs.setTosBlockJson(session.getDict("TOS"));
        AppPrefs.setRestrictedUser(session.getBoolean("restricted", false));

        ActrackClientBase.Result result;
        // Only in idle mode is the single current device uploaded; otherwise no network call is
        // made here.
        if (ModeFlags.isIdle()) {
            result = getServerClient().uploadSession(devices, null, false, false, null, Version.getVersionForServer());
        } else {
            // no upload, report a successful status
            JsonDict status = new JsonDict();
            status.put("statusCode", 0);
            result = new ActrackClientBase.Result(status);
        }

        CloudApiClient cloud = SleepzApplication.getCloudClient();
        // The profile is sent whether or not the upload succeeded.
        if(cloud != null) {
            cloud.sendProfile(FSPDatabase.getInstance().getUserAccount().getUserProfile(), Version.getVersionForServer());
        }

        // A failed result leaves the stored account preferences untouched but is still returned to
        // the caller.
        if (result.isSuccess()) {
            AppPrefs.setUserPassword(userName);
            AppPrefs.setAccountNormal(true);
        }
        
        return result;
    }

    @Override
    protected int getMessageType() {
        return 1997;
    }

}
