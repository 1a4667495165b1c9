package com.telnonex.applications.serenity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.smartbed.flan.dao.UserProfile;

import bedprocessor.BedProcessor;
import cloudserver.CloudServer;

/**
 * Plays the host's part in starting the app under Robolectric: runs the stand-in cloud server and bed
 * processor on 127.0.0.1 (at the addresses Config.plist names), launches the manifest's launcher activity,
 * lets the looper and the app's background work run, and follows each activity the app starts.
 */
public final class AppStart {
    private static CloudServer cloud;
    private static BedProcessor bed;

    private AppStart() {
    }

    public static synchronized void startStandIns() throws Exception {
        if (cloud == null) {
            cloud = CloudServer.start(8480);
            bed = BedProcessor.start();
        }
    }

    /**
     * Makes an account on the stand-in cloud server, with the terms consented to, and stores what the app's
     * sign-in leaves behind: the account in the prefs and the session's credentials (no push token: a fresh
     * install has none). Returns the app's client for the account.
     */
    public static CloudApiClient signIn(String email, String password) throws Exception {
        startStandIns();
        CloudApiClient client = SleepzApplication.createCloudClient(SleepzApplication.getInstance(), email, password, "Ann", "Lee", "install-1");
        client.createUser(TimeZone.getDefault().getID(), email, password);
        AppPrefs.setUserEmail(email);
        AppPrefs.setUserPassword(password);
        AppPrefs.setUserName("Ann", "Lee");
        AppPrefs.setAccountNormal(true);
        SessionManager.getInstance(SessionManagerType.ACTRACK).setCredentials(email, password);
        client.postTosConsent(TimeZone.getDefault().getID(), true, null);
        return client;
    }

    /**
     * What the rest of the setup leaves for a signed-in account: the wizard done, a profile with a birthday, a bed
     * registered to the account (the setup's StationRegistration) and the account's opt-ins fetched.
     */
    public static void finishSetup(CloudApiClient client) throws Exception {
        AppPrefs.markWizardDone();
        UserProfile profile = FSPDatabase.getInstance().getUserAccount().getUserProfile();
        profile.setBirthYear(1985);
        profile.setBirthMonth(4);
        profile.setBirthDay(12);
        FSPDatabase.getInstance().saveUserProfile(profile);
        client.sendProfile(profile, TimeZone.getDefault().getID());
        client.registerSleeptracker("1", client.requestToken("1", "install-1").getString("oauth2Token", (String) null), 1, "Bed",
                "BC1", "", "", 0, 0, 0, TimeZone.getDefault().getID(), 0, null, "STS40", false, false, false, "");
        // the bed is reached where a real setup leaves it: host and ip, the bed stand-in's address
        client.syncStations("1");
        Station bed = FSPDatabase.getInstance().getStationByName("Bed");
        bed.setHost(ConfigManager.getProcessorDefaultAddress());
        bed.setIp(ConfigManager.getProcessorDefaultAddress());
        FSPDatabase.getInstance().saveStation(bed);
        storeRoutine(client);
        // the setup's screens applied the theme its station sync chose (a theme first chosen on a later start raises
        // THEME_NEEDS_UPDATE, and Main skips its first sync when it starts with that raised)
        AppPrefs.applyDefaultTheme(null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove(AppPrefs.PrefKey.THEME_NEEDS_UPDATE.name()).apply();
        // an earlier start of Main fetched the account's opt-ins (auto-sleep counts as on until then; these accounts
        // have it off)
        AppPrefs.setOptinAutosleepEnabled(false);
    }

    /**
     * The sleep routine the setup's routine screen leaves on the account (without one, Main's start opens that screen
     * over whatever the user does next). Its bedtime is half a day away, so at whatever hour a test runs, Main starts
     * on Home and not on the bedtime screen it opens from two hours before bedtime.
     */
    public static void storeRoutine(CloudApiClient client) throws Exception {
        int bedtime = (java.time.LocalTime.now().toSecondOfDay() / 60 + 12 * 60) % 1440;
        int risetime = (bedtime + 8 * 60) % 1440;
        client.setIoTRoutines(Version.getVersionForServer(), new ActrackClientBase.IoTRoutine[]{new ActrackClientBase.IoTRoutine("Primary",
                bedtime, 0, risetime, 0, 127, null, null, true)});
        // an earlier start of Main stored its times (BedtimeRoutineTask); until then the sleep window is 18:00 to 03:00
        AppPrefs.setRoutineTimes(bedtime, risetime);
    }

    /** The stand-in bed processor the harness runs. */
    public static BedProcessor bed() {
        return bed;
    }

    /** Starts the bed processor again after a test stopped it. */
    public static synchronized void restartBed() throws Exception {
        bed = BedProcessor.start();
    }

    /**
     * Lets the looper and the app's background work run until the condition holds (at most 20 s). What the looper
     * already holds runs first (a screen a tap opened replaces the one shown before it counts).
     */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        idleFrames(250);
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idleFrames(250);
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Lets the main looper's clock run on by this much a frame at a time, as a device's display draws. */
    private static void idleFrames(long millis) {
        for (long frame = 0; frame < millis; frame += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Opens a wizard screen with the intent ThemedWizardActivity.startWithArgs writes; returns the activity. */
    public static Activity openWizard(WizardScreen screen, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemedWizardActivity.class)
                .putExtra("SCREEN", screen.name()).putExtra("ARGS", args);
        return Robolectric.buildActivity(ThemedWizardActivity.class, intent).setup().get();
    }

    /** Whether the app showed a dialog with this message. */
    public static boolean dialogShown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (text != null && message.contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }

    /** Launches SplashActivity and follows the activities it starts; returns the one left showing. */
    public static Activity launch() throws Exception {
        startStandIns();
        // frames come as the clock moves on, not on each request: the home screen's coaching pulse starts itself anew on
        // every end, and with a frame on each request the looper would never be idle
        ShadowChoreographer.setPaused(true);
        // the device's network: a connected, validated Wi-Fi, as the app's queued sync work requires
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // a device names the app's process after its package (WorkManager runs work only in that process)
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        // the start-up provider the manifest declares (androidx.startup) runs WorkManager's initializer
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(WorkManagerInitializer.class);
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        Activity current = shown.get();
        for (int hop = 0; hop < 4; hop++) {
            Intent next = null;
            for (int i = 0; i < 400 && next == null; i++) {
                idleFrames(250);
                Thread.sleep(50); // the app's background threads and workers run meanwhile
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // the one left goes behind the new one, as on a device (a Main left resumed keeps its screens listening to the sync)
            shown.pause().stop();
            shown = Robolectric.buildActivity(target, next).setup();
            current = shown.get();
        }
        for (int i = 0; i < 20; i++) {
            idleFrames(250);
            Thread.sleep(10);
        }
        return current;
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** The screen (fragment) shown in the activity's container, or null. */
    public static Fragment screenOf(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** Whether a screen of this class is among the activity's fragments (shown or stacked under a dialog). */
    public static boolean showing(Activity activity, Class<?> screen) {
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().stream().anyMatch(screen::isInstance);
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** With -Dstart.print=true, prints what the activity shows. */
    public static Activity show(Activity shown) {
        if (Boolean.getBoolean("start.print")) {
            System.out.println(describe(shown));
        }
        return shown;
    }

    public static String describe(Activity activity) {
        Fragment screen = screenOf(activity);
        return "activity: " + activity.getClass().getSimpleName() + "\nscreen: "
                + (screen == null ? "-" : screen.getClass().getSimpleName()) + "\ntexts: " + visibleTexts(activity);
    }

    /** The stand-in cloud server the harness runs. */
    public static CloudServer cloud() {
        return cloud;
    }

    /** Taps the row that holds this string on the shown list screen (Settings, Help, Smart home ...), as a user would. */
    public static void tapRow(Activity activity, int stringId) {
        ListView list = listHolding(activity, stringId);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (Integer.valueOf(stringId).equals(list.getAdapter().getItem(position))) {
                shadowOf(list).performItemClick(position);
            }
        }
        idleFrames(250);
    }

    /** The list of the shown screen that has a row holding this string, or null. */
    public static ListView listHolding(Activity activity, int stringId) {
        return listHolding(screenOf(activity).getView(), stringId);
    }

    private static ListView listHolding(View view, int stringId) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            for (int position = 0; position < ((ListView) view).getAdapter().getCount(); position++) {
                if (Integer.valueOf(stringId).equals(((ListView) view).getAdapter().getItem(position))) {
                    return (ListView) view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listHolding(((ViewGroup) view).getChildAt(i), stringId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A signed-in start with two beds: "Bed" (finishSetup) and "Bed2" with an adjustable base, registered last and so
     * the account's active bed. Returns the main screen.
     */
    public static Activity launchWithTwoBeds(String email) throws Exception {
        CloudApiClient client = signIn(email, "pw1234");
        finishSetup(client);
        client.registerSleeptracker("1", client.requestToken("1", "install-1").getString("oauth2Token", (String) null), 1, "Bed2",
                "BC2", "", bed.macAddress, 0, 0, 0, TimeZone.getDefault().getID(), 0, null, "STS40", true, false, false, "");
        return launch();
    }

    /** Settings, then My Smart Bed, as the user opens it from the main screen. */
    public static void openMySmartBed(Activity main) throws Exception {
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.nav_settings);
        settle();
        tap(main, main.getString(R.string.settings_my_smart_bed));
    }

    /**
     * The server's seeding request (the one ActrackRequestWriter writes) for the signed-in account: a night for
     * each of the days before yesterday. Returns the answer's text.
     */
    public static String seedNights(int days) throws Exception {
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
        return query("{\"command\":\"update\",\"dataClass\":\"debugraresleeps\",\"randomSeed\":7,"
                + "\"deleteOldData\":false,\"startDayYYYYMMDD\":\"" + today.minusDays(days + 1).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
                + "\",\"endDayYYYYMMDD\":\"" + today.minusDays(2).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + "\"}");
    }

    /** Sends a query to the stand-in cloud server as the signed-in account; returns the answer's text. */
    public static String query(String body) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8480/app/v2/query").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "Bearer " + SessionManager.getInstance(SessionManagerType.ACTRACK).getToken());
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new String(post.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Lets the looper and the app's background work run for a few seconds. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            idleFrames(250);
            Thread.sleep(50);
        }
    }

    /** Taps the shown item or view with this text: a list's item through its list, else the view that takes the click. */
    public static void tap(Activity activity, String text) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        android.widget.AdapterView<?> list = listHolding(root, text);
        if (list != null) {
            int position = listPosition;
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        } else {
            View view = withText(root, text);
            if (view == null) {
                throw new AssertionError("no \"" + text + "\" in " + describe(activity));
            }
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        settle();
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The address the shown web page screen loaded into its WebView (null when no web page is shown). */
    public static String loadedPage(Activity activity) {
        idleFrames(250);
        View page = screenOf(activity).getView() == null ? null : screenOf(activity).getView().findViewById(R.id.webview);
        return page instanceof WebView ? shadowOf((WebView) page).getLastLoadedUrl() : null;
    }

    /** Goes back one screen, as the device's back key does. */
    public static void back(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().popBackStackImmediate();
        idleFrames(250);
    }

    /** The title of the page at this address, as the stand-in serves it (null unless it answers the page). */
    public static String pageTitle(String address) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(address).openConnection();
        if (get.getResponseCode() != 200) {
            return null;
        }
        String page = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>"));
    }

    /** Waits for the next activity the app starts, starts it as the system would and returns it (null if none). */
    public static Activity startedNext() throws Exception {
        if (!runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null)) {
            return null;
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        idleFrames(250);
        return shown.get(); // the activity a recreate made in its first frames
    }

    /** Lets the app run for a few seconds, following each activity it starts; returns the one left showing. */
    public static Activity settle(Activity current) throws Exception {
        for (int i = 0; i < 40; i++) {
            idleFrames(250);
            Thread.sleep(20);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(target, next).setup().get();
                i = 0;
            }
        }
        return show(current);
    }

    /**
     * Lets the app run about as fast as real time while the condition holds (at most 80 s), as a device does while
     * it waits for other machines; then settles (see settle).
     */
    public static Activity waitWhile(Activity current, Predicate<Activity> condition) throws Exception {
        for (int i = 0; i < 400 && condition.test(current) && shadowOf(current).peekNextStartedActivity() == null; i++) {
            idleFrames(250);
            Thread.sleep(200);
        }
        return settle(current);
    }

    /**
     * Clicks the view with this id as the user would, once it shows (the app's work may still be bringing its screen),
     * then lets the app run (see settle).
     */
    public static Activity tap(Activity current, int id) throws Exception {
        for (int i = 0; i < 8 && current.findViewById(id) == null; i++) {
            current = settle(current);
        }
        current.findViewById(id).performClick();
        return settle(current);
    }

    /** Clicks a button (DialogInterface.BUTTON_...) of the dialog shown last. */
    public static void pressDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
    }

    /** The Wi-Fi network the app asked for is up: Android calls onAvailable on the registered network callbacks. */
    public static void networkAvailable() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
    }

    /** What sign-up leaves before any bed: the wizard done and a profile with a birthday, also on the stand-in. */
    public static void signedUpWithoutBed(CloudApiClient client) throws Exception {
        AppPrefs.markWizardDone();
        UserProfile profile = FSPDatabase.getInstance().getUserAccount().getUserProfile();
        profile.setBirthYear(1985);
        profile.setBirthMonth(4);
        profile.setBirthDay(12);
        FSPDatabase.getInstance().saveUserProfile(profile);
        client.sendProfile(profile, TimeZone.getDefault().getID());
    }

    private static int listPosition;

    private static android.widget.AdapterView<?> listHolding(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) view).getAdapter() != null) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (withText(list.getAdapter().getView(i, null, list), text) != null) {
                    listPosition = i;
                    return list;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.AdapterView<?> found = listHolding(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The activity the given one started (built and shown), or the given one when it started none. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return activity;
        }
        Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        settle();
        return started;
    }

    /**
     * Activity.recreate as Robolectric runs it (posted to the main looper), with frames on each request while it runs:
     * Robolectric hands the window focus to the new window's ViewRootImpl, which only a frame makes.
     */
    @Implements(Activity.class)
    public static class FramedRecreate extends ShadowActivity {
        @Implementation
        protected void recreate() {
            Handler main = new Handler(Looper.getMainLooper());
            main.post(() -> {
                ShadowChoreographer.setPaused(false);
                ShadowSystemClock.advanceBy(ShadowChoreographer.getFrameDelay()); // the frame a paused choreographer waits for
            });
            super.recreate();
            main.post(() -> ShadowChoreographer.setPaused(true));
        }
    }
}
