/*
 * Serves as the shared base for the app's activities: it runs layout text through global
 * search-and-replace arrays when TextViews are inflated, and hands the same arrays to the
 * LocalizedResources returned by getResources. Key presses go to registered listeners before
 * default handling. A single field tracks the newest dialog, so dismissDialog, setLoading and
 * isDialogShowing all act on it. Deep links enter through handleDeepLink, which checks app state
 * and then opens or pushes a ScreenFragment in the fragment container. runStartupChecks fetches
 * terms and data-pause state on a background thread, then on the UI thread chooses between the
 * consent, privacy and data-pause wizards and analytics reporting.
 */
package com.telnonex.applications.serenity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.MySmartBed;
import com.telnonex.applications.serenity.screens.MySmartBedTroubleshooting;
import com.telnonex.applications.serenity.screens.RecordingStartAutoSleep;
import com.telnonex.applications.serenity.screens.RecordingStartManual;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.screens.SettingsScreen;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.screens.intro_screens.BedTypeAndProfile;
import com.telnonex.applications.serenity.screens.intro_screens.RoutineGoalSetup;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.applications.serenity.tasks.LogoutTask;
import com.telnonex.applications.serenity.tasks.SensorAssignTask;
import com.telnonex.permission.AppPermission;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Sensor;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.smartbed.flan.dao.UserProfile;
import com.telnonex.support.JsonDict;
import com.telnonex.support.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ActivityBase extends FragmentActivity
{
    /**
     * Implemented by parties that want key presses before the activity does; returning true from
     * onKey consumes the key so the activity's default handling is skipped.
     */
    public interface KeyListener
    {
        boolean onKey(final int keyCode, final KeyEvent event);
    }

    /**
     * Set semantics: registering the same listener twice keeps one entry, and listeners are called
     * in no fixed order.
     */
    private Set<KeyListener> keyListeners = new HashSet<KeyListener>();
    protected Logger log;
    private LocalizedResources.TextReplacer translator;
    private LocalizedResources wrappedResources;
    /**
     * Holds the last dialog shown through createAlertBuilder or createThreeButtonDialogBuilder, or
     * created by createProgressDialog; each new one replaces the reference, so dismissDialog only
     * reaches the newest.
     */
    private AlertDialog dialog;
    /**
     * Written by loadDataPauseFlag on the background thread of runStartupChecks and read
     * afterwards in its onPostExecute; false until a config fetch reports otherwise.
     */
    private boolean dataPauseEnabled;

    public ActivityBase()
    {
        log = Logger.forClass(getClass());
        dialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The replacer is built before super.onCreate so onCreateView already has it when views
        // are inflated; with a null translator the TextView branch there would throw.
        final String[] globalSearchStrings = super.getResources().getStringArray(AppResources.ArrayIds.global_search_strings);
        final String[] globalReplaceStrings = super.getResources().getStringArray(AppResources.ArrayIds.global_replace_strings);
        this.translator = LocalizedResources.TextReplacer.getOrCreate(globalSearchStrings, globalReplaceStrings);

        // Only in debug builds with the preference on: a leaked SQLite object or Closeable is
        // logged and then kills the process, so leaks cannot go unnoticed.
        if (AppPrefs.isStrictModeEnabled() && AppConfig.DEBUG)
        {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        // A bare class name in a layout tag gets its framework package: ViewStub becomes
        // android.view.ViewStub, WebView becomes android.webkit.WebView, Button becomes
        // android.widget.Button. Names starting in lowercase are taken as already qualified and
        // pass unchanged.
        if (Character.isUpperCase(name.charAt(0)))
        {
            if (name.startsWith("View")) name = "android.view." + name;
            else if (name.startsWith("Web")) name = "android.webkit." + name;
            else name = "android.widget." + name;
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Stays null when the class cannot be found; returning null lets the inflater fall back to
        // its own lookup.
        View view = null;
        try
        {
            // A null prefix makes createView load the name exactly as built above.
            view = inflater.createView(name, null, attrs);
        }
        catch (ClassNotFoundException e)
        {
            // Do nothing.
        }

        // Text from the layout XML is run through the global replacements once, at inflation; text
        // set later in code is not touched here.
        if (view != null && view instanceof TextView)
        {
            final TextView textView = (TextView) view;
            String stringValue = textView.getText().toString();
            textView.setText(translator.applyReplacements(stringValue));
        }

        return view;
    }

    /**
     * The key listeners are checked first; if none of them consumes the key, the super call handles it.
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean processed = false;
        for (KeyListener l: keyListeners)
        {
            // The |= keeps calling every listener even after one has consumed the key, so each
            // listener sees every press.
            processed |= l.onKey(keyCode, event);
        }
        // if we have processed the key then we don't want to bubble it up to
        // the next level.
        if (processed)
        {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Resources getResources()
    {
        // Built once, on first use, from the base resources' assets, display metrics and
        // configuration.
        if (wrappedResources == null)
        {
            final String[] globalSearchStrings = super.getResources().getStringArray(AppResources.ArrayIds.global_search_strings);
            final String[] globalReplaceStrings = super.getResources().getStringArray(AppResources.ArrayIds.global_replace_strings);
            wrappedResources = new LocalizedResources(super.getResources().getAssets(),
                                                      super.getResources().getDisplayMetrics(),
                                                      super.getResources().getConfiguration(), LocalizedResources.TextReplacer.getOrCreate(globalSearchStrings, globalReplaceStrings));
        }
        // Pointing the delegate at the base resources on every call keeps the wrapper in step with
        // whatever object the superclass currently returns.
        wrappedResources.setDelegate(super.getResources());
        return wrappedResources;
    }

    public void addKeyListener(KeyListener listener)
    {
        if (keyListeners == null)
        {
            keyListeners = new HashSet<KeyListener>();
        }
        else
        {
            keyListeners.add(listener);
        }
    }

    public void removeKeyListener(KeyListener listener)
    {
        if (!keyListeners.isEmpty())
        {
            keyListeners.remove(listener);
        }
    }

    public void hideKeyboard()
    {
        // Only a focused view has a window token to close the soft keyboard against; with nothing
        // focused the call is skipped.
        View focus = getCurrentFocus();
        if (focus != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void onFragmentAttached(ScreenFragment fragment) {}
    public void onFragmentDetached() {}

    public WifiManager getWifiManager()
    {
        // Fetched through the application context so the service handle holds no reference to this
        // activity.
        return (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean hasSession()
    {
        // True when NetworkMonitor reports the local network.
        return NetworkMonitor.getInstance().isLocalNetwork();
    }
    
    public final boolean isWifiConnected()
    {
        final WifiInfo currentNetworkInfo = getWifiManager().getConnectionInfo();
        // All four must hold: connection info exists, the supplicant state is not DISCONNECTED,
        // the link speed is positive and the SSID is non-null.
        return currentNetworkInfo != null
            && currentNetworkInfo.getSupplicantState() != SupplicantState.DISCONNECTED
            && currentNetworkInfo.getLinkSpeed() > 0
            && currentNetworkInfo.getSSID() != null;
    }

    public final String getUserName()
    {
        final String localAddress = NetworkMonitor.getInstance().getLocalAddress();
        // Falls back to the localized no-network text when the monitor has no local address.
        return (localAddress == null)?getString(AppResources.Strings.no_network_name):localAddress;
    }

    public SharedPreferences getPreferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public void refreshCurrentFragment()
    {
    	// Does nothing when the container holds no ScreenFragment; otherwise the current screen
    	// pops back to its home state.
    	if (getCurrentFragment() != null) getCurrentFragment().popToHome(true);
    }

    public final AlertDialog.Builder createAlertBuilder()
    {
        return createAlertBuilder(AppResources.Styles.alert_dialog);
    }

    public final AlertDialog.Builder createAlertBuilder(final int style)
    {
        // The anonymous subclass records every shown dialog in the dialog field so dismissDialog
        // and isDialogShowing can reach it later.
        return new AlertDialog.Builder(this, style)
        {
            @Override
            public AlertDialog show()
            {
                dialog = super.show();
                return dialog;
            }
        };
    }

    public final AlertDialog.Builder createThreeButtonDialogBuilder()
    {
        // Buttons start hidden and the message empty; each button setter below reveals only the
        // buttons actually configured, so a dialog can show one, two or three.
        final View dialogView = View.inflate(this, AppResources.Layouts.three_button_alert, null);
        final TextView textClickableRed = (TextView) dialogView.findViewById(AppResources.Ids.button_negative);
        final TextView textClickableGrey = (TextView) dialogView.findViewById(AppResources.Ids.button_neutral);
        final TextView textClickableBlue = (TextView) dialogView.findViewById(AppResources.Ids.button_positive);
        ((TextView) dialogView.findViewById(AppResources.Ids.dialog_message)).setText("");
        textClickableRed.setVisibility(View.GONE);
        textClickableGrey.setVisibility(View.GONE);
        textClickableBlue.setVisibility(View.GONE);
        // Only the int-resource overloads of the button and message setters are overridden; the
        // CharSequence overloads go to the standard AlertDialog path, not this view.
        return new AlertDialog.Builder(this, AppResources.Styles.three_button_dialog)
        {
            @Override
            public AlertDialog.Builder setNegativeButton(final int textId, final DialogInterface.OnClickListener listener)
            {
                textClickableRed.setText(textId);
                textClickableRed.setVisibility(View.VISIBLE);
                textClickableRed.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Dismissing first means the listener runs after the dialog has closed;
                        // dialog is read at click time from the field set in show.
                        dialog.dismiss();
                        // The listener is called without a null check, so one must be given; this
                        // builder reports which as 0 for negative, 1 for neutral and 2 for
                        // positive.
                        listener.onClick(dialog, 0);
                    }
                });
                return this;
            }

            @Override
            public AlertDialog.Builder setNeutralButton(final int textId, final DialogInterface.OnClickListener listener)
            {
                textClickableGrey.setText(textId);
                textClickableGrey.setVisibility(View.VISIBLE);
                textClickableGrey.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        listener.onClick(dialog, 1);
                    }
                });
                return this;
            }

            @Override
            public AlertDialog.Builder setPositiveButton(final int textId, final DialogInterface.OnClickListener listener)
            {
                textClickableBlue.setText(textId);
                textClickableBlue.setVisibility(View.VISIBLE);
                textClickableBlue.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        listener.onClick(dialog, 2);
                    }
                });
                return this;
            }

            @Override
            public AlertDialog.Builder setMessage(int resId)
            {
                final TextView message = (TextView) dialogView.findViewById(AppResources.Ids.dialog_message);
                message.setText(resId);
                return this;
            }

            @Override
            public AlertDialog show()
            {
                // The custom view is attached only at show time, after the setters have run, so
                // every button configured before show is visible.
                setView(dialogView);
                dialog = super.show();
                // Touches outside the dialog do not cancel it, so closing it takes one of the
                // visible buttons.
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
            }
        };
    }

    public final void dismissDialog()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            // Clearing the reference after dismissing makes a second call a no-op.
            dialog = null;
        }
    }

    public final ProgressDialog createProgressDialog(int style)
    {
        ProgressDialog d = new ProgressDialog(this, style);
        // Recorded before it is shown so dismissDialog and setLoading(false) can close it.
        dialog = d;
        return d;
    }

    /**
     * Shows an indeterminate progress dialog in the default dialog style; dismissDialog closes it.
     */
    public final void showProgress()
    {
        ProgressDialog d = createProgressDialog(AppResources.Styles.defaultDialog);
        d.setIndeterminate(true);
        d.setCancelable(false);
        d.show();
    }

    public final void setLoading(boolean loading)
    {
        if (loading)
        {
            showProgress();
        }
        else
        {
            dismissDialog();
        }
    }

    /**
     * On the bed's local network the cloud server cannot be reached.
     */
    public boolean isServerUnreachable()
    {
        return SleepzApplication.getInstance().isOfflineMode();
    }

    /**
     * Activities that draw gaps in their sleep charts override this.
     */
    public boolean showGaps()
    {
        return false;
    }

    public final boolean isDialogShowing()
    {
        // False both when nothing is tracked and when the tracked dialog was closed some other
        // way, for example by one of its buttons.
        return dialog != null && dialog.isShowing();
    }

    public boolean isAlive()
    {
        final boolean finishing = isFinishing();
        // False once the activity is finishing or already destroyed.
        return !(finishing || isDestroyed());
    }

    public void openWifiSettings()
    {
        Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivity(wifiIntent);
    }

    public void openSettings()
    {
        Intent wifiIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        startActivity(wifiIntent);
    }

    public boolean hasCamera()
    {
        // Requires both a camera and autofocus, so a device with only a fixed-focus camera reports
        // false.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
               getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Starts true so only unrecognised request codes reach the superclass; a 3003 result is
        // consumed even when it is ignored below.
        boolean processed = true;
        switch (requestCode) {
            case 3003: // Assign sensors request
                if (ModeFlags.isAllowed()) {
                    // Only result code 1 carries the chosen sensors; any other code, including the
                    // standard OK and cancel codes, does nothing.
                    if (resultCode == 1) {
                        final Station station = getStation(false);
                        // The extra must hold Sensor objects: copying into a Sensor array fails if
                        // another Parcelable type is present.
                        final List<Parcelable> list = data.getParcelableArrayListExtra("SENSORS_ARRAY");
                        new SensorAssignTask(this, station) {
                            @Override
                            public void onSuccess() {
                                getCurrentFragment().getSetupPollInitialDelaySeconds();
                            }
                        }.execute(list.toArray(new Sensor[list.size()]));
                    }
                }
                break;

            default:
                processed = false;
                break;
        }

        if (!processed) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showMessage(int titleRes, int msgRes, Object... formatParams)
    {
        final AlertDialog.Builder alert = createAlertBuilder();
        // getString fills the message's format placeholders from formatParams; the single dismiss
        // button has no listener, so tapping it only closes the dialog.
        alert
                .setTitle(titleRes)
                .setMessage(getString(msgRes, formatParams))
                .setNegativeButton(AppResources.Strings.dismiss, null)
                .show();
    }

    public ScreenFragment getCurrentFragment()
    {
        // Null when the container is empty; a fragment of another type there would throw on the
        // cast.
        return (ScreenFragment) getSupportFragmentManager().findFragmentById(AppResources.Ids.fragment_container);
    }

    /**
     * @param requireIP if true, selects the station only if the station contains an IP address.
     */
    public final Station getStation(boolean requireIP)
    {
        final Station s = FSPDatabase.getInstance().getActiveStation();

        // Without an IP requirement the active station is returned as is, possibly null.
        if (requireIP == false) {
            return s;

        } else {
            // With the requirement, a station whose IP is blank counts as no station.
            if (s != null && !CommonUtils.isBlank(s.getIp())) return s;
            else return null;
        }
    }

    public final ScreenFragment createRecordingScreen()
    {
        final ScreenFragment ret;

        // The auto-sleep opt-in picks the automatic start screen; otherwise recording starts
        // manually.
        if (AppPrefs.isOptinAutosleepEnabled()) {
            ret = new RecordingStartAutoSleep();
        } else {
            ret = new RecordingStartManual();
        }

        return ret;
    }

    public String extractSleepTrackerParam(String linkUrl) {
        // Only links containing the app path after their first character are parsed, and the
        // result is the trimmed text after the last '='. For a matching link ending in 'id= 42'
        // the result is '42'. With '=' as the last character null is returned; with no '=' at all
        // lastIndexOf gives -1, so the whole trimmed link comes back.
        if (linkUrl.indexOf("product.example/static/app") > 0) {
            int idx = linkUrl.lastIndexOf('=');
            if (idx < linkUrl.length() - 1) {
                return linkUrl.substring(idx + 1).trim();
            }
        }

        return null;
    }

    public boolean handleDeepLink(String linkUrl)
    {
        // Without a current screen nothing can open, so false tells the caller the link went
        // unhandled; every other path returns true.
        ScreenFragment cs = getCurrentFragment();
        if (cs == null) return false;

        Analytics.trackActivity(getString(AppResources.Strings.deep_link_opened));

        // Each check swallows the link by returning true without opening anything: a pending
        // recording, an unfinished setup wizard, an abnormal account or no network all stop here.
        if (RecordingManager.checkPending()) return true;
        if (!AppPrefs.isWizardDone()) return true;
        if (!AppPrefs.isAccountNormal()) return true;
        if (!NetworkMonitor.getInstance().isConnected()) return true;       // We need network before attempting an intent.

        // Log links open the analysis only when at least one day of sleep data exists; otherwise
        // they match no branch and nothing opens.
        long sleepDayCount = FSPDatabase.getInstance().countAllSleepData();
        boolean hasTimeline = sleepDayCount != 0;

        // the screen to open, if any
        ScreenFragment newScreen = null;
        Bundle params = new Bundle();
        Station s = getStation(false);

        // A branch either sets newScreen for the shared open step below, acts directly through
        // another activity or the current screen, or leaves newScreen null when the station it
        // needs is missing.
        if ("mainmenu".equals(linkUrl)) {
            newScreen = new SettingsScreen();
        } else if ("mysmartbed".equals(linkUrl)) {
            if (s != null) {
                // The value is the station's device id, passed under the "stationId" key.
                params.putLong("stationId", s.getDeviceId());
                newScreen = new MySmartBed();
            }
        } else if ("sensortest".equals(linkUrl)) {
            if (s != null) {
                ThemedWizardActivity.startWithStation(this, WizardScreen.SENSOR_REVIEW, s, IntroScreenFlow.FlowMode.SOB);
            }
        } else if ("troubleshoot".equals(linkUrl)) {
            if (s != null) {
                newScreen = new MySmartBedTroubleshooting();
            }
        } else if ("home".equals(linkUrl)) {
            refreshCurrentFragment();
        } else if ("goals".equals(linkUrl)) {
            newScreen = new RoutineGoalSetup();
            cs.getInitialSetupSeconds();
            // return here so the screen is not opened below
            return true;
        } else if ("bedtypeprofile".equals(linkUrl)) {
            if (s != null) {
                newScreen = new BedTypeAndProfile();
            }
        } else if ("adduser".equals(linkUrl)) {
            // Adding a user needs a station of one of the two listed types with at least one
            // sensor.
            if (s != null && (s.getType() == Station.StationType.SLEEPZ ||
                    s.getType() == Station.StationType.TMONITOR) && s.getSensorList().size() >= 1) {
                cs.startAddUserFlow();
            }
        } else if ("changesideofbed".equals(linkUrl)) {
            // Changing side needs more than one sensor on the station.
            if (s != null && s.getSensorList().size() > 1) {
                ThemedWizardActivity.startChooseSide(this, s, new Bundle());
            }
        } else if ("setsleepgoals".equals(linkUrl)) {
            newScreen = new RoutineGoalSetup();
            cs.getInitialSetupSeconds();
            return true;
        } else if (linkUrl != null && linkUrl.startsWith("log") && hasTimeline) {
            // handle log intents

            String param = linkUrl.length() > 4 ? linkUrl.substring(4) : "";
            // param drops the first four characters, 'log' and one separator: for
            // 'log/day=12345678&sleepSummaryID=42&show=debrief' it is
            // 'day=12345678&sleepSummaryID=42&show=debrief'. A bare 'log' or any four-character
            // log link gives an empty param and opens the analysis with no arguments.
            if (param.length() != 0)
            {
                // The param may name a specific day, a specific summary and a section.

                int target = 0;
                long specificSummary = 0;

                target = param.indexOf("day=");
                // In the example 'day=' is at index 0 and the length is at least 12, so show_day
                // becomes '12345678'.
                if (target != -1 && param.length() >= target + 12)
                {
                    // Takes exactly the eight characters after "day=". A shorter value is
                    // ignored.
                    String day = param.substring(target + 4, target + 12);
                    params.putCharSequence("show_day", day);
                }

                target = param.indexOf("sleepSummaryID=");
                if (target != -1)
                {
                    // 15 is the length of 'sleepSummaryID='; the loop then takes the run of digits
                    // that follows, so '42&show=debrief' yields 42.
                    int periodPos = target + 15;
                    int paramLen = param.length();
                    int trailPos = periodPos;
                    while (trailPos < paramLen && Character.isDigit(param.charAt(trailPos))) trailPos++;
                    try
                    {
                        String slength = param.substring(periodPos, trailPos);
                        // An empty digit run, or one too long for a long, throws and leaves 0,
                        // which is still stored under show_summary.
                        specificSummary = Long.parseLong(slength);
                    }
                    catch (NumberFormatException ex)
                    {
                        // keep 0
                    }

                    params.putLong("show_summary", specificSummary);
                }

                target = param.indexOf("show=");
                if (target != -1)
                {
                    // Everything after 'show=' is the section; only a value starting with
                    // 'debrief' maps to section 7, and any other value becomes -1.
                    String section = param.substring(target + 5);
                    int sectionNum = -1;
                    if (section.startsWith("debrief"))
                    {
                        sectionNum = 7;
                    }

                    params.putInt("show_section", sectionNum);
                }
            }

            SleepAnalysis analysis = new SleepAnalysis();
            newScreen = analysis;
        }

        if (newScreen != null)
        {
            // A link to the kind of screen already showing is pushed on top of it; any other
            // screen goes through openScreenWithArgs.
            if (newScreen.getClass().equals(cs.getClass()))
            {
                cs.pushScreenWithArgs(newScreen, params);   
            }
            else
            {
                cs.openScreenWithArgs(newScreen, params);
            }
        }

        return true;
    }

    public final boolean areNotificationsEnabled()
    {
        final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A missing manager is treated as notifications being off.
        if (nm == null) return false;
        return nm.areNotificationsEnabled();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Before Android 13 this only passes the result to super.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // granted ends true only when at least one result came back and every one is
        // PERMISSION_GRANTED; an interrupted request with no results counts as denied.
        if (requestCode == 325) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) granted = false;
            }
            // The index check covers a permissions array longer than the results, and the break
            // means at most one settings screen opens.
            for (int i = 0; i < permissions.length; i++) {
                // Opens the notification settings when POST_NOTIFICATIONS was requested and
                // not granted.
                if (permissions[i].equals(Manifest.permission.POST_NOTIFICATIONS)
                        && (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)) {
                    openNotificationSettings();
                    break;
                }
            }

            final ScreenFragment fragment = getCurrentFragment();
            // The screen hears about success only when all requested permissions were granted.
            if (fragment != null && granted) fragment.onPermissionsGranted();
        }

        // The superclass sees every result on Android 13 and later, whether or not it was handled
        // here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openNotificationSettings()
    {
        startActivity(AppPermission.NOTIFICATIONS.createSettingsIntent());
    }

    public final void showNotificationPrompt(boolean allowSkip)
    {
        // Skips the prompt while a tracked dialog is open, so prompts do not stack.
        if (isDialogShowing()) return;

        final AlertDialog.Builder builder = createAlertBuilder()
                .setTitle(AppResources.Strings.notifications_disabled_title)
                .setMessage(AppResources.Strings.notifications_disabled_message)
                .setNegativeButton(AppResources.Strings.notifications_not_now, null)
                .setPositiveButton(AppResources.Strings.notifications_open_settings, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // On Android 13 and later, denied with no rationale to show means the
                        // system will not ask again, so the screen is asked for FAQ links about
                        // that permission instead of opening settings.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                                AppPermission.NOTIFICATIONS.isDenied() &&
                                !AppPermission.NOTIFICATIONS.shouldShowRationale(ActivityBase.this))
                        {
                            // Android 13 has blocked the request
                            getCurrentFragment().getFaqUrls(AppPermission.NOTIFICATIONS.getPermissions()[0]);
                        }
                        else
                        {
                            openNotificationSettings();
                        }
                    }
                });

        if (allowSkip)
        {
            // The skip option appears only when allowSkip is true; choosing it clears the stored
            // nag setting.
            builder.setNeutralButton(AppResources.Strings.notifications_dont_ask, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    AppPrefs.clearNotificationNag();
                }
            });
        }

        builder.show();
    }

    public void runStartupChecks(final boolean organicDeepLink)
    {
        new AsyncTask<Void, Void, List<Boolean>>()
        {
            @Override
            protected List<Boolean> doInBackground(Void... params)
            {
                // Index 0 holds the consent flag and index 1 the latest-terms flag; each is null
                // when the stored TOS block lacks it.
                List<Boolean> temp = new ArrayList<Boolean>(2);
                // A start that did not come from an organic deep link also fetches the terms
                // status before the data-pause flag, not just after it.
                if (!organicDeepLink)
                {
                    fetchTermsStatus();
                }

                loadDataPauseFlag();
                // This fetch stores the TOS block that is read just below, so it must come before
                // getTosBlockJson.
                fetchTermsStatus();

                JsonDict tosJson = AppPrefs.getTosBlockJson();
                temp.add(tosJson.getBoolean("consent", (Boolean) null));
                temp.add(tosJson.getBoolean("latestTermsAccepted", (Boolean) null));

                return temp;
            }

            @Override
            protected void onPostExecute(List<Boolean> params)
            {
                // Checked in order, first match wins: unknown consent or terms state reports the
                // profile; consent false opens the consent wizard; terms not accepted reports the
                // profile and opens the privacy page; data pause on opens its wizard; otherwise
                // the profile is reported. For example, consent true, terms true and data pause
                // false reach the last branch.
                if (params.get(0) == null || params.get(1) == null)
                {
                    if (AppConfig.DEBUG)
                    {
                        // if online but consent fetch has failed, notify.
                        Toast.makeText(getApplicationContext(), AppResources.Strings.consent_fetch_failed, Toast.LENGTH_SHORT).show();
                    }

                    reportUserProfile();
                }
                else if (!params.get(0))
                {
                    // Analytics is switched off before the consent wizard opens, so nothing is
                    // sent until consent is given.
                    disableAnalytics();
                    ThemedWizardActivity.startWithStation(ActivityBase.this, WizardScreen.GDPR_PROVIDING_CONSENT, getStation(false), null);
                }
                else if (!params.get(1))
                {
                    reportUserProfile();

                    Bundle urlData = new Bundle();
                    urlData.putBoolean("isGDPRPage", true);
                    String[] urls = new String[] { ConfigManager.getGdprPrivacyUrl() };
                    urlData.putStringArray("strings", urls);
                    ThemedWizardActivity.startWithArgs(ActivityBase.this, WizardScreen.PARTIAL_WEBVIEW, urlData);
                }
                else if (dataPauseEnabled)
                {
                    // The wizard screen is looked up by name, so valueOf throws if WizardScreen
                    // has no DATA_PAUSE_DASH constant.
                    ThemedWizardActivity.startWithStation(ActivityBase.this, WizardScreen.valueOf("DATA_PAUSE_DASH"), getStation(false), null);
                }
                else
                {
                    reportUserProfile();
                }
            }
        }.execute((Void) null);
    }

    public void onSignOut()
    {
        // Signed out: the application sends the user to setup.
        SleepzApplication.openAppropriateScreen(this);
    }

    public void retryConnection()
    {
        // The screens check the network when they resume: recreating the activity checks again.
        recreate();
    }

    public void startSleepzTask()
    {
        // Runs the logout task with no arguments; the routing to the appropriate screen happens
        // only in onSuccess.
        new LogoutTask(this)
        {
            @Override
            public void onSuccess()
            {
                // Signed out: the application sends the user to setup.
                SleepzApplication.openAppropriateScreen(ActivityBase.this);
            }
        }.execute(new String[0]);
    }

    public void loadDataPauseFlag()
    {
        JsonDict rjson = null;
        try
        {
            // An exception from the config fetch, like a null result, leaves dataPauseEnabled at
            // its previous value, which starts false.
            rjson = ErrorDialogTask.getServerClient().fetchConfig(Version.getVersionForServer());
        }
        catch (Exception e)
        {
            rjson = null;
        }

        if (rjson != null)
        {
            // A config without the enableDataPause key turns the flag off.
            dataPauseEnabled = rjson.getBoolean("enableDataPause", Boolean.valueOf(false));
        }
    }

    public void reportUserProfile()
    {
        // Only normal accounts are reported; for others analytics stays as it was.
        if (!AppPrefs.isAccountNormal()) return;

        // Analytics is enabled before init and stays enabled even when no API key is configured
        // and init is skipped.
        Analytics.setEnabled(true);

        final UserProfile prof = FSPDatabase.getInstance().getUserAccount().getUserProfile();
        final int birthYear = prof.getBirthYear();
        // The age is the difference of calendar years and ignores the birthday, so before the
        // birthday it is one above the exact age.
        final int age = Calendar.getInstance().get(Calendar.YEAR) - birthYear;
        final int genderCode = prof.getGender();

        Analytics.Gender gender;

        // Gender code 0 maps to male, 1 to female, and any other value to unknown.
        if (genderCode == 0) gender = Analytics.Gender.MALE;
        else if (genderCode == 1) gender = Analytics.Gender.FEMALE;
        else gender = Analytics.Gender.UNKNOWN;

        if (ConfigManager.getApiKey() != null)
        {
            Analytics.init(this, ConfigManager.getApiKey(), Version.getVersionForServer(), age, gender, AppPrefs.getExternalUserIdToken());
        }
    }

    public void disableAnalytics()
    {
        Analytics.setEnabled(false);
    }

    public void fetchTermsStatus()
    {
        JsonDict state = null;
        try
        {
            // Any exception from the session fetch is treated like having no data: the stored TOS
            // block and restricted flag stay unchanged.
            state = SessionManager.getInstance(SessionManagerType.ACTRACK).getSessionData();
        }
        catch (Exception ex)
        {
            state = null;
        }

        if (state != null)
        {
            AppPrefs.setTosBlockJson(state.getDict("TOS"));
            // A session without a restricted entry marks the user as not restricted.
            AppPrefs.setRestrictedUser(state.getBoolean("restricted", Boolean.valueOf(false)).booleanValue());
        }
    }
}
