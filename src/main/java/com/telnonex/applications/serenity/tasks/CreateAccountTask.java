/*
 * Registers a new cloud account for an email and pin, but only when the stored birth date is more
 * than 16 years ago. It creates the user, sets the session credentials and installs a cloud client
 * built from the new account. It then uploads the session or builds a success result, sends the
 * profile and stores the returned tokens and opt-ins. Finally it clears the global cloud client
 * and registers the messaging token. A static flag lets other code make an in-flight registration
 * fail right after the create call.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.app.InstallIdStore;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.fcm.RegistrationWorker;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.support.JsonDict;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

public class CreateAccountTask extends MessageTask {

    private String namespace;
    private String username;
    private String email;
    private String pin;
    /**
     * Static, so it is shared by all instances. invalidateSession sets it, and registerUser
     * consumes and resets it.
     */
    private static boolean sessionInvalidated;

    public CreateAccountTask(ScreenFragment caller, SetupScreen activity, String namespace, String username, String email, String pin, Handler completionHandler) {
        super(caller, activity, completionHandler);
        this.namespace = namespace;
        this.username = username;
        this.email = email;
        this.pin = pin;
    }

    @Override
    protected Object doWork(String... aStrings) throws Exception {

        final FSPDatabase db = FSPDatabase.getInstance();
        Date date = db.getUserAccount().getUserProfile().getBirthDate();
        ZonedDateTime zonedTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
        LocalDate age = zonedTime.toLocalDate();
        // only users older than 16 years are registered
        if (age.plusYears(16L).isBefore(LocalDate.now())) {
            return registerUser();
        }

        // Returned instead of HTTP_OK when the age check fails; no server request is made.
        return 555;
    }

    private Object registerUser() throws Exception {
        // The email preference is read up front and later becomes the third-party opt-in.
        final boolean receiveEmails = AppPrefs.isUserReceiveEmails();
        if (isCancelled()) return null;

        //create user for email and pin/password
        JsonDict response;
        // The namespace-specific create runs only when both config flags are false and an
        // activation namespace is set.
        if (!AppConfig.SKIP_ACTIVATION && !AppConfig.SKIP_WELCOME && !AppPrefs.getActivationNamespace().isEmpty()) {
            response = getServerClient().createUserInNamespace(Version.getVersionForServer(), email, pin, AppPrefs.getActivationNamespace());
        } else {
            response = getServerClient().createUser(Version.getVersionForServer(), email, pin);
        }
        // This is checked after the create call returns, so an invalidation during that request
        // ends here. The flag is cleared first so that the next attempt proceeds.
        if (sessionInvalidated) {
            sessionInvalidated = false;
            throw new RuntimeException(activity.getString(Strings.session_invalidated_error));
        }
        if (isCancelled()) return null;
        // A null response returns null before any credentials or client are set.
        if (response == null) return null;

        String[] credentials = buildCredentials();
        SessionManager.getInstance(SessionManagerType.ACTRACK).setCredentials(credentials);
        response.getString("sessionToken", "");

        //cloud service call
        if (!AppConfig.SKIP_ACTIVATION && !AppConfig.SKIP_WELCOME)
            SleepzApplication.setCloudClient(
                SleepzApplication.createCloudClient(activity, email, pin, namespace, username, InstallIdStore.getUniqueId(activity), Version.getVersionForServer(), AppPrefs.getActivationNamespace()));
        else {
            // Unlike the branch above, this client gets no server version or activation namespace.
            SleepzApplication.setCloudClient(
                    SleepzApplication.createCloudClient(activity, email, pin, namespace, username, InstallIdStore.getUniqueId(activity)));
        }
        getServerClient().setPushToken(AppPrefs.getMessagingToken());

        final ActrackClientBase.Device[] devices = { getCurrentDevice() };
        final ActrackClientBase.Result result2;
        if (ModeFlags.isIdle()) {
            // This is the same idle-mode upload as in login, except that the fourth argument is
            // true.
            result2 = getServerClient().uploadSession(devices, null, false, true, null, Version.getVersionForServer());
        } else {
            // no upload, report a successful status
            JsonDict status = new JsonDict();
            status.put("statusCode", 0);
            result2 = new ActrackClientBase.Result(status);
        }
        getServerClient().sendProfile(FSPDatabase.getInstance().getUserAccount().getUserProfile(), Version.getVersionForServer());

        // A missing external token throws after the upload and profile send have already happened.
        String userToken = response.getString("externalUserToken", (String) null);
        if (userToken == null) throw new Exception("Server not returning external analytics token");
        AppPrefs.setExternalUserIdToken(userToken);

        // The user id token is stored only when the result, its user and the token are all
        // present.
        if (result2 != null && result2.user != null && result2.user.userIdToken != null) {
            AppPrefs.setUserIdToken(result2.user.userIdToken);
        }

        // newly registered user opt-ins
        ActrackClientBase.UserOptIns optIns = new ActrackClientBase.UserOptIns();
        optIns.thirdParty = receiveEmails;
        getServerClient().setUserOptIns(optIns);

        //save device id
        if (result2.device != null) {
            saveDeviceIds(result2.device);
        }

        //reset cloud client
        SleepzApplication.setCloudClient(null);

        // Runs after the cloud client has been cleared, so nothing below depends on it.
        RegistrationWorker.registerCurrentToken();

        return HttpsURLConnection.HTTP_OK;
    }
    
    @Override
    protected void showError(String errorMessage, int httpStatus, String httpURL) {
        // Server codes 1001 and 1002 get sign-up-specific text; other statuses keep the given
        // message.
        if (httpStatus == 1001)
            errorMessage = activity.getString(Strings.sign_up_error_1001); 
        if (httpStatus == 1002)
            errorMessage = activity.getString(Strings.sign_up_error_1002);
        super.showError(errorMessage, httpStatus, httpURL);
    }

    /**
     * Builds [email, pin], or [email, pin, namespace] when an activation namespace is set. The
     * two-element array is copied into a three-element one.
     */
    private String[] buildCredentials() {
        String[] credentials = new String[]{this.email, this.pin};

        if (!AppPrefs.getActivationNamespace().isEmpty()) {
            String[] newCredentials = new String[3];
            System.arraycopy(credentials, 0, newCredentials, 0, 2);
            newCredentials[2] = AppPrefs.getActivationNamespace();
            credentials = newCredentials;
        }

        return credentials;
    }

    /**
     * Makes the next registerUser that reaches its check throw a session-invalidated error.
     */
    public static void invalidateSession() {
        sessionInvalidated = true;
    }

    @Override
    protected int getMessageType() {
        return 1993;
    }

}
