/*
 * Boots the app process and keeps process-wide state, mostly in static fields, that other classes
 * read and write through the static getters and setters. onCreate records the version, sets up the
 * context, preferences and logging, then starts a background thread that runs initServices.
 * initServices opens or repairs the database, configures the ACTRACK session manager, applies any
 * pending data reset and sets startupDone under stateLock, which waitForStartup blocks on.
 * openAppropriateScreen sends a launching activity to the alarm, main or wizard screen based on
 * stored preferences and the current recording. The other static members build and cache the cloud
 * client and report alarm, Wi-Fi and account state.
 */
package com.telnonex.applications.serenity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.telnonex.analytics.Analytics;
import com.telnonex.actrack.ActrackRequestWriter;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.actrack.QIconCache;
import com.telnonex.actrack.ServerConfig;
import com.telnonex.app.AppEnvironment;
import com.telnonex.app.InstallIdStore;
import com.telnonex.applications.serenity.tasks.LogoutTask;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;
import com.telnonex.permission.AppPermission;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.CurrentRecording;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.smartbed.flan.dao.UserProfile;
import com.telnonex.smartbed.flan.file.maintenance.DatabaseCleaner;
import com.telnonex.support.AppContext;
import com.telnonex.support.Logger;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class SleepzApplication extends Application {

    private static Logger log = Logger.forClass(SleepzApplication.class);
    /**
     * Returned by both getServerConfig overloads; it stays null until setServerConfig is called,
     * and initServices dereferences it right after ConfigManager.loadConfig.
     */
    private static ServerConfig serverConfig = null;
    private static CloudApiClient cloudClient = null;
    private static boolean serverReady = false;
    /**
     * Set only by the data-reset branch of initServices; isAlarmReady also requires a signed-in
     * user, and resetAlarmReady clears it.
     */
    private static boolean alarmReady = false;
    private static SleepzApplication instance;

    private static long sessionStartMs;
    private static long lastActivityTime;
    private static boolean noBedsPromptShown = false;
    /**
     * Kept in memory only, so it is false again after every process restart until
     * markInitialDownloadDone runs.
     */
    private static boolean initialDownloadDone = false;

    private boolean initStarted = false;
    /**
     * Guarded by stateLock: initServices sets it, stopServices clears it, and waitForStartup waits
     * for it to become true.
     */
    private boolean startupDone;
    private ScheduledThreadPoolExecutor executor;
    /**
     * Written by requestLastLocation from the last known fix, or later by LocationUpdater when a
     * live fix arrives; it may stay null.
     */
    private Location lastLocation;
    private LocationUpdater locationListener = new LocationUpdater();
    /**
     * Monitor that serialises initServices and stopServices and that waitForStartup waits on;
     * every change to startupDone is followed by notifyAll on it.
     */
    private final Object stateLock = new Object();
    private LocalizedResources localizedResources;

    /**
     * One-shot listener: it keeps the first usable fix and then unregisters itself, so attach must
     * be called with the manager before updates are requested.
     */
    class LocationUpdater implements LocationListener {

        private LocationManager locationManager;

        @Override
        public void onLocationChanged(Location location) {
            // A fix at latitude 0 and longitude 0 is ignored and the listener stays registered;
            // for example (0, 0) is skipped, while (0, 12.5) is kept.
            if (location != null && (location.getLatitude() != 0.0f || location.getLongitude() != 0.0f)) {
                locationManager.removeUpdates(locationListener);
                lastLocation = location;
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        void attach(LocationManager locMan) {
            locationManager = locMan;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so getInstance, used by isOnHomeWifi and others, returns this
        // object for the rest of the process.
        instance = this;

        registerActivityLifecycleCallbacks(ForegroundServiceManager.getInstance());

        // Get package info at startup.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup throws, the exception is swallowed and Version.init is
            // skipped.
            Version.init(packageInfo.packageName, packageInfo.versionName, Integer.toString(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
        }

        // Has to follow Version.init, because the server version string is read from it.
        ActrackRequestWriter.clientVersion = Version.getVersionForServer();

        AppContext.setContext(this);
        // AppContext and AppPrefs are set up before the start-up thread below, which reads
        // preferences inside initServices.
        AppPrefs.init(this);

        // Set up the logger from the config file
        Logger.loadConfigFile(new File(Environment.getExternalStorageDirectory(), "sleepz.properties"));
        //noinspection SpellCheckingInspection
        Logger.printRaw("sleepz.log");

        // Database and config work runs off the main thread so onCreate can return; callers that
        // need it finished use waitForStartup.
        new Thread() {
            @Override
            public void run() {
                initServices("startup");
            }
        }.start();

        String userIdentity = getString(AppResources.Strings.analytics_user_identity);
        // A new random session id is made on every process start, while the user identity comes
        // from a string resource.
        String sessionId = UUID.randomUUID().toString();
        Analytics.setUser(userIdentity, sessionId);
    }

    @Override
    public Resources getResources() {
        // The wrapper is built once from the base resources' assets, metrics, configuration and
        // the two replacement arrays.
        if (localizedResources == null) {
            // text and htmlText replacements are done in the LocalizedResources
            String[] textReplacements = super.getResources().getStringArray(AppResources.ArrayIds.text_replacements);
            String[] htmlTextReplacements = super.getResources().getStringArray(AppResources.ArrayIds.html_text_replacements);
            localizedResources = new LocalizedResources(
                    super.getResources().getAssets(),
                    super.getResources().getDisplayMetrics(),
                    super.getResources().getConfiguration(),
                    LocalizedResources.TextReplacer.getOrCreate(textReplacements, htmlTextReplacements));
        }
        // Each call points the cached wrapper at the current base Resources before returning it.
        localizedResources.setDelegate(super.getResources());
        return localizedResources;
    }

    /*
     * Initialise the database and other services.  Runs on a background thread during app startup
     */
    public void initServices(String fromWhere) {

        // The whole start-up sequence runs under the lock, so a second caller waits for the first
        // to finish and then returns at the check below.
        synchronized (stateLock) {
            // A second caller (the splash, while the start-up thread held the lock) finds start-up
            // done and leaves it as it is.
            if (startupDone) {
                return;
            }
            // outside debug builds, a database that cannot be opened is deleted and the app state cleared
            if (!AppConfig.DEBUG) {
                try {
                    // Only opens the database here, so a file that cannot be opened is caught
                    // before any of the steps below use it.
                    FSPDatabase.getInstance();
                } catch (Throwable t) {
                    t.printStackTrace();
                    FSPDatabase.getDatabaseFile().delete();
                    LogoutTask.clearAppState();
                }
            }

            // Has to run before the next line, which dereferences serverConfig.
            ConfigManager.loadConfig(this);

            String authApiUrl = serverConfig.getAuthBaseUrl().toExternalForm();
            SessionManager sessionManager = SessionManager.getInstance(SessionManagerType.ACTRACK);
            // ACTRACK sessions are configured with the auth URL, the client id (picked by
            // SKIP_ACTIVATION) and the server version string.
            String clientId = getClientId();
            String versionName = Version.getVersionForServer();
            sessionManager.configure(authApiUrl, clientId, versionName);
            // Null when no email or password is stored, and then the session manager receives no
            // credentials.
            String[] credentials = getCredentials();
            if (credentials != null) {
                sessionManager.setCredentials(credentials);
            }

            try {
                // Clears the stored IP of every station in the account and saves it, so no address
                // from an earlier run is kept.
                for (Station station : FSPDatabase.getInstance().getUserAccount().getStations()) {
                    station.setIp((String) null);
                    FSPDatabase.getInstance().saveStation(station);
                }
            } catch (SQLiteException e) {
                //corrupt database, try a fresh start
                FSPDatabase.getInstance().rebuildTables();
                // The SQLiteException path rebuilds the tables, deletes old database files and
                // clears the resettable preference keys.
                DatabaseCleaner.getInstance().deleteOldDatabases();
                AppPrefs.clearResettableKeys();
            }

            // Two-thread pool, created on each successful start-up.
            executor = new ScheduledThreadPoolExecutor(2);
            if (AppConfig.DEBUG) {
                walkAssets("");
            }

            // A signed-in user gets a sleep-data download queued on each start-up.
            if (AppPrefs.isLoggedIn()) {
                ServerSync.enqueueDownloadSleep(false);
            }

            // The pending flag is simply cleared unless a reset is pending and a user is signed
            // in; only that combination rebuilds the tables, deletes old databases and sets
            // alarmReady.
            if (!AppPrefs.isDataResetPending() || !AppPrefs.isLoggedIn()) {
                AppPrefs.clearDataResetPending();
            } else {
                FSPDatabase.getInstance().rebuildTables();
                DatabaseCleaner.getInstance().deleteOldDatabases();
                AppPrefs.markDataReset();
                alarmReady = true;
            }

            NetworkMonitor.configure("Sleeptracker", "UberFsp");

            // startupDone is set and waiters are notified before the icon resize, but they only
            // resume after this block releases the lock.
            startupDone = true;
            stateLock.notifyAll();

            QIconCache.resizeIcons(false);
        }

    }

    /**
     * Returns {email, password}, or {email, password, namespace} when an activation namespace is
     * stored; returns null only when both email and password are empty.
     */
    private String[] getCredentials() {

        String[] credentials;
        String userEmail = AppPrefs.getUserEmail();
        String userPass = AppPrefs.getUserPassword();
        if (userEmail.isEmpty() && userPass.isEmpty()) {
            credentials = null;
        } else {
            credentials = new String[] { AppPrefs.getUserEmail(), AppPrefs.getUserPassword() };
            // A third slot is added for the namespace, so the result has either two or three
            // elements.
            if (!AppPrefs.getActivationNamespace().isEmpty()) {
                String[] newArray = new String[3];
                System.arraycopy(credentials, 0, newArray, 0, 2);
                credentials = newArray;
                credentials[2] = AppPrefs.getActivationNamespace();
            }
        }
        return credentials;
    }

    // Recursively walks the asset folders (entries without a dot in their name)
    private void walkAssets(String path) {

        try {
            String[] assetList = this.getAssets().list(path);
            for (String content : assetList) {
                // Only entries with no dot are recursed into; at the root the child path is just
                // the name, for example "fonts", and deeper it becomes "fonts/sub".
                if (content.indexOf('.') < 0) {
                    if (path.length() > 0) {
                        walkAssets(path + "/" + content);
                    } else {
                        walkAssets(content);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void stopServices(String reason) {

        synchronized (stateLock) {
            // Clearing the flag under the lock means a later waitForStartup blocks until
            // initServices completes again.
            startupDone = false;
            stateLock.notifyAll();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        stopServices("app onTerminate");
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void requestLastLocation() {

        try {
            // On API 31 and later the coarse-location permission is checked, and before that the
            // fine one; if it is denied the method returns without doing anything.
            @SuppressWarnings("ConstantConditions")
            boolean noPermission = Build.VERSION.SDK_INT < 31 ? AppPermission.LOCATION_FINE.isDenied() : AppPermission.LOCATION_COARSE.isDenied();
            if (noPermission) return;

            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // A cached network fix is used when there is one; otherwise live network updates are
            // requested.
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastLocation == null) {
                locationListener.attach(locationManager);
                // Zero minimum time and distance, so the first fix is delivered as soon as it is
                // available; LocationUpdater then removes the registration.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }
        } catch (Exception e) {
            // Don't care if it doesn't work
        }
    }

    public void waitForStartup() {
        synchronized (stateLock) {
            // The loop re-checks the flag after every wake-up, and an interrupt is ignored, so
            // this method returns only once startupDone is true.
            while (!startupDone) {
                try {
                    stateLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public static void openAppropriateScreen(Activity activity) {

        // Both extras are passed on to whichever screen is opened, except for the alarm screen and
        // the intro shortcut to Main.
        String inviteToken = activity.getIntent().getStringExtra("inviteToken");
        String deeplink = activity.getIntent().getStringExtra("deeplink");

        CurrentRecording currentRecording = RecordingManager.getCurrentRecording();


        // The main and alarm screens require both a finished wizard and a signed-in user; any
        // other state goes to the wizard branch.
        if (AppPrefs.isWizardDone() && AppPrefs.isLoggedIn()) {
            // The alarm screen is chosen only when mode flags are ready, the alarm is enabled and
            // the current recording's alarm is firing or snoozing.
            if (ModeFlags.isReady() && RecordingManager.isAlarmEnabled() &&
                    (currentRecording.getAlarmState() == CurrentRecording.AlarmState.FIRING ||
                            currentRecording.getAlarmState() == CurrentRecording.AlarmState.SNOOZING)
            ) {
                // the alarm is firing or snoozing -> show the alarm firing screen
                Intent intent = new Intent(activity, LockedAlarmActivity.class);
                // Starts the alarm screen in a new task and clears the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);

            } else {
                // go to main app
                Intent intent = new Intent(activity, Main.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (inviteToken != null) {
                    intent.putExtra("inviteToken", inviteToken);
                }
                if (deeplink != null) {
                    intent.putExtra("deeplink", deeplink);
                }

                UserProfile currentSession = FSPDatabase.getInstance().getUserAccount().getUserProfile();
                // A birth date counts as unset when the year is 1900 or earlier or the month or
                // day is 0 or below; for example 1900/5/3 adds the extra, while 1985/5/3 does not.
                if (currentSession.getBirthYear() <= 1900 || currentSession.getBirthMonth() <= 0 || currentSession.getBirthDay() <= 0) {
                    intent.putExtra("the user got through setting up without setting a birthday", true);
                }

                activity.startActivity(intent);
            }

        } else {
            // go to the setup wizard
            Intent intent = new Intent(activity, WizardActivity.class);

            if (inviteToken != null) {
                intent.putExtra("inviteToken", inviteToken);
            }
            if (deeplink != null) {
                intent.putExtra("deeplink", deeplink);
            }

            try {
                SessionManager sessionManager = SessionManager.getInstance(SessionManagerType.ACTRACK);
                // A restricted session marks the wizard intent; any failure while reading session
                // data is ignored and leaves the intent unmarked.
                if (sessionManager.getSessionData().getBoolean("restricted", false)) {

                    intent.putExtra("restrictedUser", true);
                }
            } catch (Exception ignored) {
            }

            String intro = AppPrefs.getIntroLastScreen();
            // An intro screen stored as an empty string, for a signed-in user, opens Main directly
            // with no extras instead of the wizard.
            activity.startActivity(intro != null && intro.equals("") && AppPrefs.isLoggedIn()
                    ? new Intent(activity, Main.class) : intent);
        }
        // The launching activity is finished in every branch once the next screen is started.
        activity.finish();
    }


    private static String getClientId() {
        // The SKIP_ACTIVATION build setting decides which of the two client ids is sent to the
        // auth server and to cloud clients.
        return AppConfig.SKIP_ACTIVATION ? "sleeptracker-android-tsi" : "sleeptracker-android-ssb";
    }

    public static CloudApiClient createCloudClient(Context context) {
        // Uses the stored email, password and names, plus this install's unique id as the device
        // id.
        return createCloudClient(context, AppPrefs.getUserEmail(), AppPrefs.getUserPassword(), AppPrefs.getUserFirstName(), AppPrefs.getUserLastName(), InstallIdStore.getUniqueId(context));
    }

    public static CloudApiClient createCloudClient(Context context, String password) {
        return createCloudClient(context, AppPrefs.getUserEmail(), password, AppPrefs.getUserFirstName(), AppPrefs.getUserLastName(), InstallIdStore.getUniqueId(context));
    }

    public static CloudApiClient createCloudClient(Context context, String username, String password, String firstName, String lastName, String deviceId) {

        // When activation or welcome is skipped, the client is built without a version and
        // namespace; otherwise it gets the server version string and the stored activation
        // namespace.
        if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME) {
            return new CloudApiClient(AppEnvironment.from(context), 0, deviceId,
                    FSPDatabase.getInstance(), null, firstName, lastName, 0L, getServerConfig(context), getClientId());
        } else {
            return new CloudApiClient(AppEnvironment.from(context), 0, deviceId,
                    FSPDatabase.getInstance(), null, firstName, lastName, 0L, getServerConfig(context), getClientId(), Version.getVersionForServer(), AppPrefs.getActivationNamespace());
        }

    }

    public static CloudApiClient createCloudClient(Context context, String username, String password, String firstName, String lastName, String deviceId,
                                                   String clientVersion, String clientNamespace) {

        // Like the six-argument form, but the caller supplies the client version and namespace.
        return new CloudApiClient(AppEnvironment.from(context), 0, deviceId,
                FSPDatabase.getInstance(), null, firstName, lastName, 0L, getServerConfig(context), getClientId(), clientVersion, clientNamespace);
    }

    public static boolean hasRecordedData() {
        // True only when there is at least one active sleep data record and at least one active
        // recording.
        return FSPDatabase.getInstance().countActiveSleepData() > 0 && FSPDatabase.getInstance().countActiveRecordings() > 0;
    }

    public static boolean isAlarmReady() {
        // A data reset counts as ready only while a user is still signed in.
        return alarmReady && AppPrefs.isLoggedIn();
    }

    public static void resetAlarmReady() {
        // Also clears the pending-reset preference, so the next start-up does not rebuild the
        // tables again.
        alarmReady = false;
        AppPrefs.clearDataResetPending();
    }

    public static boolean isOnHomeWifi() {
        Context context = SleepzApplication.getInstance().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The connection must be fully associated, with a non-null SSID and a link speed above 0,
        // and the SSID must have a prefix that CommonUtils.hasKnownPrefix accepts.
        return wifiInfo != null &&
                wifiInfo.getSupplicantState() == SupplicantState.COMPLETED &&
                wifiInfo.getSSID() != null && wifiInfo.getLinkSpeed() > 0 &&
                CommonUtils.hasKnownPrefix(wifiInfo.getSSID());
    }

    public static ServerConfig getServerConfig(Context context) {
        // Returns the static field; the context argument is not used.
        return serverConfig;
    }

    public static SleepzApplication getInstance() {
        return instance;
    }

    public static void setSessionStartMs(long sessionStartMs) {
        SleepzApplication.sessionStartMs = sessionStartMs;
    }

    public static void setCloudClient(CloudApiClient cloudClient) {
        SleepzApplication.cloudClient = cloudClient;
    }

    public static void setServerConfig(ServerConfig serverConfig) {
        SleepzApplication.serverConfig = serverConfig;
    }

    public static void setServerReady(boolean serverReady) {
        SleepzApplication.serverReady = serverReady;
    }

    static ServerConfig getServerConfig() {
        return serverConfig;
    }

    public static CloudApiClient getCloudClient() {
        return cloudClient;
    }

    /**
     * The shared cloud client; one is created from the stored account on first use.
     */
    public static CloudApiClient getCloudClient(Context context) {
        CloudApiClient client = cloudClient;
        if (client == null) {
            client = createCloudClient(context);
            // The new client is stored, so later calls to either getCloudClient overload return
            // the same instance.
            setCloudClient(client);
        }
        return client;
    }

    /**
     * True while a signed-in user has not yet downloaded the sleep data: the splash screen then
     * waits for the first download before it opens the main screen. A fresh install (nobody
     * signed in) needs none and goes straight to the setup wizard.
     */
    public static boolean needsInitialDownload() {
        return AppPrefs.isLoggedIn() && !initialDownloadDone && !AppPrefs.isStartupCompleted();
    }

    public static void markInitialDownloadDone() {
        // Together with AppPrefs.isStartupCompleted, this makes needsInitialDownload return false
        // for the rest of the process.
        initialDownloadDone = true;
    }

    public static long getLastActiveTime() {
        return lastActivityTime;
    }

    public static void setLastActivityTime(long timeMs) {
        lastActivityTime = timeMs;
    }

    public static boolean isBedPromptSuppressed() {
        return noBedsPromptShown;
    }

    public static void setNoBedsPromptShown(boolean shown) {
        noBedsPromptShown = shown;
    }

    /**
     * The active bed's premium flag, which the station keeps in its motors-reversed field.
     */
    public static boolean isPremium() {
        Station station = FSPDatabase.getInstance().getActiveStation();
        return station != null && Boolean.TRUE.equals(station.getMotorsReversed());
    }

    /**
     * While the phone is on the bed processor's own network there is no way to the internet.
     */
    public boolean isOfflineMode() {
        return NetworkMonitor.getInstance().isLocalNetwork();
    }

    /**
     * Cloud checks need a signed-in account.
     */
    public boolean isSyncDisabled() {
        return !AppPrefs.isLoggedIn();
    }

    public static boolean isServerReady() {
        return serverReady;
    }

    public static long getSessionStartMs() {
        return sessionStartMs;
    }

    public boolean isStartupDone() {
        return startupDone;
    }
}
