/*
 * Base fragment for the app's screens. Screen changes run as replace transactions into the R.id.fT
 * container of the host activity's fragment manager, or through WizardActivity.replaceScreen when
 * the host is a wizard. Subclasses also get shared helpers for dialogs, permission checks, date
 * labels and server fetches. The lifecycle callbacks tie the shared state together: onCreate
 * registers an auto-rotate observer, onStart resets analytics timing, onResume adds the ServerSync
 * and NetworkMonitor listeners and updates the drawer, status and tab views, onPause removes both
 * listeners and cancels the screen timer, and onStop sends analytics. Many empty or
 * constant-returning methods are hooks that subclasses override to change what these callbacks do,
 * and several navigation methods do nothing unless the fragment is resumed.
 */
package com.telnonex.applications.serenity.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.BedManager;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.RecordingManager;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.SoundPicker;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.WizardActivity;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.screens.debug.Debug;
import com.telnonex.applications.serenity.screens.debug.DebugLogs;
import com.telnonex.applications.serenity.screens.intro_screens.MattressSize;
import com.telnonex.applications.serenity.screens.intro_screens.RoutineGoalSetup;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;
import com.telnonex.permission.AppPermission;
import com.telnonex.reminder.ChangeType;
import com.telnonex.reminder.ServerException;
import com.telnonex.smartbed.flan.BarcodeParserSleepZ;
import com.telnonex.smartbed.flan.BarcodeParserTMonitor;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Alarm;
import com.telnonex.smartbed.flan.dao.BedtimeReminder;
import com.telnonex.smartbed.flan.dao.Sensor;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.smartbed.flan.dao.User;
import com.telnonex.support.AppContext;
import com.telnonex.support.JsonDict;
import com.telnonex.support.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLException;

/**
 * Base class for all screens.
 * It contains some convenience methods for pushing screens, reading preferences, etc.
 */
public abstract class ScreenFragment extends Fragment
        implements View.OnClickListener, NetworkMonitor.ConnectionListener
{
    public static boolean enabled = true;
    /** Set by MySmartBedAll when it hands a station to MySmartBed; MySmartBed reads it on entry. */
    protected static boolean isForeground = false;

    // debug context menu item ids
    private static final int CONTEXT_VIEW = 4096;
    private static final int CONTEXT_CLEAR_LOGS = 4097;
    private static final int CONTEXT_EMAIL_LOGS = 4098;
    private static final int CONTEXT_ARGS = 4100;
    private static final int CONTEXT_HIDE_OPTIONAL = 4101;
    private static final int CONTEXT_ENABLE_OPTIONAL = 4102;
    private static final int CONTEXT_ABOUT = 4200;

    // request code used for all permission requests of the screens
    private static final int PERMISSION_REQUEST_CODE = 325;

    // status value that shows the refresh spinner
    private static final int STATUS_REFRESHING = -111;

    /**
     * Bed layouts returned by mapBedType. Fixed beds collapse both king variants into FIXED_KING,
     * while adjustable king beds are split by base count and, for two bases, by whether they move
     * in sync.
     */
    public enum BedType
    {
        UNKNOWN,
        ADJUSTABLE_TWIN,
        ADJUSTABLE_FULL,
        ADJUSTABLE_QUEEN,
        ADJUSTABLE_KING_1_BASE,
        ADJUSTABLE_KING_2_BASE_SYNC,
        ADJUSTABLE_KING_2_BASE_UNSYNC,
        FIXED_TWIN,
        FIXED_FULL,
        FIXED_QUEEN,
        FIXED_KING,
    };

    /**
     * No-connection dialog built once by getSetupWifiStillConnectingDelaySecondsDialog and shown
     * again on later disconnects instead of being rebuilt; onConnected dismisses it.
     */
    private Dialog dialog = null;
    /**
     * Runs timerTask on the Timer's own background thread. scheduleTimer creates at most one task
     * at a time and getSetupWifiStillConnectingDelaySeconds cancels it, which onPause does.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask = null;
    /**
     * Watches the system auto-rotate setting. Registered through resolver in onCreate and
     * unregistered in onDestroy when both fields are set.
     */
    private ContentObserver rotationObserver;
    private ContentResolver resolver;
    /**
     * Wall-clock milliseconds of the latest onStart; fillAnalyticsParams reports the rounded time
     * elapsed since then.
     */
    private long startTime;
    /**
     * False until the first onStop finishes. fillAnalyticsParams runs before this is set, so the
     * first report of a screen carries the R.string.bI value and any later report the R.string.ce
     * value.
     */
    private boolean stopped;
    /**
     * Static, so one flag for every screen. It is set as soon as a no-connection dialog is
     * requested and checked by onResume and onDisconnected, so a second screen does not open
     * another dialog on top.
     */
    static boolean dialogShown;
    /**
     * Recorded by inflateScreen. Layouts inflated any other way leave 0, and the debug dialog then
     * shows its fallback name.
     */
    private int layoutResId;

    protected Logger log = Logger.forClass(this.getClass());

    /**
     * Bridges ServerSync callbacks to screen hooks: each callback posts its hook to the view's
     * message queue so the hook runs on the UI thread. Sleep data maps to getSendFeedbackUrl, sync
     * end to getMinRecordingsForReviewPopup, coaching to getSendFeedbackCloseUrl and sensors to
     * getSetupPollInitialDelaySeconds. It is added in onResume and removed in onPause, and getView
     * must still return a view when a callback arrives.
     */
    private ServerSync.SyncListener serverSyncListener = new ServerSync.SyncListener()
    {
        @Override public void onSleepDataChanged()
        {
            getView().post(new Runnable()
            {
                @Override public void run()
                {
                    getSendFeedbackUrl();
                }
            });
        }

        @Override public void onSyncFinished()
        {
            getView().post(new Runnable()
            {
                @Override public void run()
                {
                    getMinRecordingsForReviewPopup();
                }
            });
        }

        @Override public void onCoachingUpdated()
        {
            getView().post(new Runnable()
            {
                @Override public void run()
                {
                    getSendFeedbackCloseUrl();
                }
            });
        }

        @Override public void onSensorsUpdated()
        {
            getView().post(new Runnable()
            {
                @Override public void run()
                {
                    getSetupPollInitialDelaySeconds();
                }
            });
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Wizard screens navigate through WizardActivity.replaceScreen rather than the fragment back
     * stack; pushScreenWithArgs branches on this.
     */
    public final boolean isInWizard()
    {
        return this.getHostActivity() instanceof WizardActivity;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // In debug builds, screens whose simple class name does not start with Fragment get the
        // debug context menu. It is registered on ListView or RecyclerView direct children of the
        // root, which are not searched deeper, and on the root itself unless the root is an
        // EditText.
        if( AppConfig.DEBUG && !this.getClass().getSimpleName().startsWith("Fragment") )
        {
            View v = getView();
            if (v instanceof ViewGroup)
            {
                ViewGroup vg = (ViewGroup) v;
                for (int idx = 0; idx < vg.getChildCount(); idx++)
                {
                    View view = vg.getChildAt(idx);
                    if (view instanceof ListView || view instanceof RecyclerView)
                        registerForContextMenu(view);
                }
            }

            if( !(v instanceof EditText) )
                registerForContextMenu(v);
        }
        // Parameters from an earlier visible period are dropped and the clock restarted, so each
        // onStop reports only the latest start-to-stop span.
        analyticsParams.clear();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // top level fragments are not reported
        if (!(this instanceof FragmentTop) && !(this instanceof FragmentBottom) )
        {
            // FragmentTop and FragmentBottom are skipped. Every other screen fills its parameters
            // and sends them under the event name from R.string.cl each time it stops; subclasses
            // can add entries to analyticsParams before this.
            fillAnalyticsParams();
            Analytics.sendInBatches(getString(R.string.cl), this.analyticsParams);
        }
        this.stopped = true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // The same menu is built for every registered view. CONTEXT_ARGS is added only when the
        // fragment has at least one argument, and exactly one of the two mode items follows.
        menu.add(0, CONTEXT_VIEW, 0, R.string.eV);
        menu.add(0, CONTEXT_ABOUT, 0, R.string.eL);

        if (getArguments() != null && getArguments().keySet().size() > 0)
            menu.add(0, CONTEXT_ARGS, 0, R.string.eU);

        menu.add(0, CONTEXT_CLEAR_LOGS, 0, R.string.eI);
        menu.add(0, CONTEXT_EMAIL_LOGS, 0, R.string.eK);

        // Exactly one mode item is added: hide while the primary flag is set, otherwise enable,
        // with text that depends on whether the user is restricted.
        if (ModeFlags.getPrimaryFlag())
            menu.add(0, CONTEXT_HIDE_OPTIONAL, 0, R.string.eJ);
        else if (AppPrefs.isRestrictedUser())
            menu.add(0, CONTEXT_ENABLE_OPTIONAL, 0, R.string.eO);
        else
            menu.add(0, CONTEXT_ENABLE_OPTIONAL, 0, R.string.eP);
    }

    /**
     * Subclasses should inflate through here so layoutResId can be matched back to a layout name
     * by the debug view dialog. The root is not attached to the container here, because the
     * fragment manager adds it.
     */
    protected View inflateScreen(LayoutInflater inflater, ViewGroup container, int resId)
    {
        this.layoutResId = resId;
        View root = inflater.inflate(resId, container, false);

        return root;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean isConsumed = false;

        // Screens whose simple class name starts with Fragment did not register a context menu in
        // onStart, so they return false and leave the selection to other handlers.
        if( this.getClass().getSimpleName().startsWith("Fragment") )
            return false;

        // Items are handled only in debug builds; otherwise nothing is consumed. The two mode
        // items flip ModeFlags' primary flag, which onCreateContextMenu reads the next time the
        // menu is built, so the menu then offers the opposite action.
        if( AppConfig.DEBUG )
        {
            int id = item.getItemId();
            if (id == CONTEXT_VIEW)
            {
                isConsumed = true;
                getSetupStatusTimeoutSeconds();
            }
            else if (id == CONTEXT_CLEAR_LOGS)
            {
                isConsumed = true;
                showClearLogsDialog();

            }
            else if (id == CONTEXT_EMAIL_LOGS)
            {
                isConsumed = true;
                Debug.sendLogFile(getHostActivity());
            }
            else if (id == CONTEXT_ARGS)
            {
                isConsumed = true;
                showArguments();
            }
            else if (id == CONTEXT_HIDE_OPTIONAL)
            {
                isConsumed = true;
                ModeFlags.setPrimaryFlag(false);
            }
            else if (id == CONTEXT_ENABLE_OPTIONAL)
            {
                isConsumed = true;
                ModeFlags.setPrimaryFlag(true);
            }
            else if (id == CONTEXT_ABOUT)
            {
                isConsumed = true;
                showAppInfo();
            }

        }

        return isConsumed;
    }

    /**
     * The log is cleared only from the positive button; the negative button just dismisses.
     */
    protected void showClearLogsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getHostActivity());
        builder.setTitle(this.getString(R.string.ez));
        builder.setMessage(this.getString(R.string.eA));
        builder.setPositiveButton(this.getString(R.string.hx), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                DebugLogs.clearLog();
            }
        });

        builder.setNegativeButton(this.getString(R.string.hs), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Finds the name of the layout this screen inflated by scanning the generated R.layout fields
     * for one whose int value equals layoutResId, then shows it with the screen class name and
     * brand name in one dialog.
     */
    private void getSetupStatusTimeoutSeconds()
    {
        Field[] fields = R.layout.class.getFields();
        String layoutName = this.getString(R.string.gl);
        for (Field field : fields)
        {
            try
            {
                // Each field is read as a static int. An id of 0 matches no generated layout id,
                // so the R.string.gl fallback name stays, and a field that cannot be read is
                // skipped.
                if (field.getInt(null) == this.layoutResId)
                {
                    layoutName = field.getName();
                    break;
                }
            }
            catch (Exception e)
            {
                // ignore
            }
        }

        String brand = getBrandName();

        this.createDialogBuilder().setTitle(R.string.fL).setMessage(getString(R.string.fK, layoutName, this.getClass().getSimpleName(), brand))
                .setNegativeButton(R.string.hD, null).show();
    }

    private void showAppInfo()
    {
        // The flow text depends only on AppConfig.SKIP_ACTIVATION. The environment name is shown
        // in lower case, followed by the R.string.eR text and the version string.
        String flowType = AppConfig.SKIP_ACTIVATION ? this.getString(R.string.eH) : this.getString(R.string.eG);

        AlertDialog.Builder builder = this.createDialogBuilder().setTitle(R.string.eL).setMessage
                (getString(R.string.eF, flowType,
                        ConfigManager.getEnvironment().toString().toLowerCase(),
                        getString(R.string.eR),
                        Version.getVersionString())).setNegativeButton(R.string.hD, null);

        builder.show();
    }

    private void showArguments()
    {
        this.createDialogBuilder().setTitle(R.string.eg).setMessage(describeArguments()).setNegativeButton(R.string.hD, null)
                .show();
    }

    /**
     * The text shown is the argument Bundle's own toString form; with no arguments the result is
     * an empty string.
     */
    protected String describeArguments()
    {
        StringBuilder sb = new StringBuilder();

        if (getArguments() != null)
        {

            Bundle bundle = getArguments();
            for (String key : bundle.keySet())
                sb.append(new StringBuilder().append(key).append("=").append(Objects.toString(bundle.get(key))));

            sb = new StringBuilder(bundle.toString());
        }

        return sb.toString();
    }

    /**
     * Cleared in onStart, filled by fillAnalyticsParams and sent in onStop. It is protected so
     * subclasses can add their own entries in between; the initial capacity is 10.
     */
    protected HashMap<String, String> analyticsParams = new HashMap<>(10);

    /**
     * Puts four entries: class name, stopped state, elapsed time since onStart and a fixed value.
     * Keys and values come from string resources, so changing those strings changes what analytics
     * receives.
     */
    protected void fillAnalyticsParams()
    {
        analyticsParams.put(this.getString(R.string.aK), this.getClass().getSimpleName());
        analyticsParams.put(this.getString(R.string.aJ), (this.stopped ? this.getString(R.string.ce) : this.getString(R.string.bI)) );
        analyticsParams.put(this.getString(R.string.aI), Analytics.roundedElapsed(this.startTime));
        analyticsParams.put(this.getString(R.string.aB), this.getString(R.string.bS));
    }

    /**
     * Switches the three status views in the host activity by the status value. A positive value
     * is a string id shown as an error; 0 shows the report view; STATUS_REFRESHING shows only the
     * spinner; any other negative hides all three. Views missing from the activity's layout are
     * skipped, so a screen without them ignores the call.
     */
    protected void updateStatusView(int errorStringId)
    {
        TextView tv = (TextView)this.getHostActivity().findViewById(R.id.ox);
        View reportView = this.getHostActivity().findViewById(R.id.ow);
        View spinner = this.getHostActivity().findViewById(R.id.ov);

        if (errorStringId > 0)
        {
            if (tv != null)
            {
                tv.setText(this.getString(errorStringId));
                tv.setVisibility(View.VISIBLE);
            }
            if (reportView != null)
            {
                reportView.setVisibility(View.GONE);
            }
            if (spinner != null)
            {
                spinner.setVisibility(View.GONE);
            }
        }
        else if (errorStringId == 0)
        {
            if (tv != null)
            {
                tv.setVisibility(View.GONE);
            }
            if (reportView != null)
            {
                reportView.setVisibility(View.VISIBLE);
            }
            if (spinner != null)
            {
                spinner.setVisibility(View.GONE);
            }
        }
        else if (errorStringId == STATUS_REFRESHING)
        {
            if (tv != null)
            {
                tv.setVisibility(View.GONE);
            }
            if (reportView != null)
            {
                reportView.setVisibility(View.GONE);
            }
            if (spinner != null)
            {
                spinner.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (tv != null)
            {
                tv.setVisibility(View.GONE);
            }
            if (reportView != null)
            {
                reportView.setVisibility(View.GONE);
            }
            if (spinner != null)
            {
                spinner.setVisibility(View.GONE);
            }
        }

    }

    protected SharedPreferences getAppPreferences()
    {
        return this.getHostActivity().getPreferences();
    }

    /**
     * Both hooks default to false. A screen that returns true from either is not regular, so
     * onResume skips the status and attach steps and the rotation observer ignores changes.
     */
    private boolean isRegularScreen()
    {
        return !getGdprPrivacyUrl() && !getPrivacyNoticeUrl();
    }

    /**
     * On Android 13+, we need the permission for media, in particular for the picking of ringtones.
     * Call this method to check if the permission has already been granted, and ask for it if not.
     *
     * @return false if the permission is not granted yet
     */
    protected boolean checkAudioPermission()
    {
        // Returns false right after showing the explanation dialog. The grant, if any, arrives
        // later through the activity's permission callback with the shared request code, so a
        // caller must try again after that. Below API 33 this is always true.
        boolean result = true;
        if( Build.VERSION.SDK_INT >= 33 && this.getHostActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            if( Build.VERSION.SDK_INT >= 33 )
            {
                this.createDialogBuilder().
                        setTitle(R.string.oY).
                        setMessage(R.string.oZ).
                        setNegativeButton(R.string.dz, null).
                        setPositiveButton(R.string.hD, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String[] permissionStrings = {Manifest.permission.READ_MEDIA_AUDIO};
                                getHostActivity().requestPermissions(permissionStrings, PERMISSION_REQUEST_CODE);
                            }
                        }).
                        show();
            }

            result = false;
        }

        return result;
    }

    private String[] getScanPermissions()
    {
        // Scanning needs the camera and a location permission. Below Android S the fine location
        // permission is requested, from S on the coarse one.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S )
        {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        }
        else
        {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
    }

    protected final boolean needsScanPermissions()
    {
        AppPermission.CAMERA.isDenied();

        // True as soon as one scan permission is not granted; false only when all are granted.
        for(String perm : getScanPermissions())
        {
            if (this.getHostActivity().checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * True when any entry is not granted; an empty array gives false.
     */
    protected final boolean hasMissingPermissions(String[] permissions)
    {
        for (String perm : permissions)
        {
            if (this.getHostActivity().checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * When everything is already granted, onPermissionsGranted runs synchronously here. Otherwise
     * the request goes to the activity with the shared request code and this method returns at
     * once.
     */
    protected final void requestScanPermissions()
    {
        if(hasMissingPermissions(getScanPermissions()))
        {
            this.getHostActivity().requestPermissions(getScanPermissions(), PERMISSION_REQUEST_CODE);
        }

        else //already have them
            onPermissionsGranted();
    }

    /**
     * Same check-then-request pattern as requestScanPermissions, for one permission:
     * onPermissionsGranted runs at once when it is already granted.
     */
    public final void getFaqUrls(String permission)
    {
        String[] permissionStrings = {permission};
        if(this.getHostActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
        {
            this.getHostActivity().requestPermissions(permissionStrings, PERMISSION_REQUEST_CODE);
        }

        else //already have them
            onPermissionsGranted();
    }


    /**
     * Default does nothing. Subclasses override it to continue the step that needed the
     * permissions.
     */
    public void onPermissionsGranted()
    {
        // overridable by sub-class
    }

    /**
     * Opens ExternalSongList with the sound type stored by its enum constant name under soundType.
     */
    public void openSongList(SoundPicker.SoundType type)
    {
        Bundle args = new Bundle();
        args.putString("soundType", type.name());
        openScreenWithArgs(new ExternalSongList(), args);
    }

    public final AlertDialog.Builder createDialogBuilder()
    {
        // Dialogs are built by the host activity, so this needs an activity that was attached at
        // least once.
        return this.getHostActivity().createAlertBuilder();
    }

    /** A dialog with a title, a message and an OK button. */
    public void showInfoDialog(String title, String message)
    {
        this.createDialogBuilder().setTitle(title).setMessage(message).setNegativeButton(android.R.string.ok, null).show();
    }

    /** A dialog with the given message and an OK button. */
    public void showMessage(int msgResId)
    {
        this.createDialogBuilder().setMessage(msgResId).setPositiveButton(android.R.string.ok, null).show();
    }

    /** The fragment should dismiss its alert dialogs. */
    public final void dismissDialogs()
    {
        // Nothing happens unless the fragment is resumed; the activity's dismissDialog does the
        // work.
        if( this.isResumed() )
        {
            this.getHostActivity().dismissDialog();
        }
    }

    public final boolean isProgressShown()
    {
        return this.getHostActivity().isDialogShowing();
    }

    public final ScreenFragment getScreen()
    {
        return this;
    }

    public boolean showGaps()
    {
        return this.getHostActivity().showGaps();
    }

    /**
     * Labels each value with the formatter, or with String.valueOf when fmtr is null, and starts
     * at the index of the value nearest initialValue. Example: values {10, 20, 30} with
     * initialValue 22 give differences 12, 2 and 8, so the picker starts at index 1. On a tie the
     * earlier index wins because the comparison is strict.
     */
    public NumberPicker buildPickerFromValues(int[] values, int initialValue, NumberPicker.Formatter fmtr)
    {
        int numVals = values.length;
        String[] valStrings = new String[numVals];
        int initialIdx = 0;
        int minDiff = Integer.MAX_VALUE;
        for(int i = 0; i < numVals; i++ )
        {
            valStrings[i] = (null == fmtr ? String.valueOf(values[i]) : fmtr.format(values[i]));

            int diff = Math.abs(values[i] - initialValue);
            if( diff < minDiff )
            {
                initialIdx = i;
                minDiff = diff;
            }
        }

        NumberPicker picker = buildPicker(valStrings, initialIdx);

        return picker;
    }

    /**
     * Build a Number picker.
     * Does not wrap around.
     * Does not allow for keyboard entry.
     */
    public NumberPicker buildPicker(String[] values, int initialValue)
    {
        // The picker works on indices 0 to length-1 with the strings as labels, so getValue
        // returns an index, not a value. FOCUS_BLOCK_DESCENDANTS keeps the inner text field from
        // taking focus, which is what blocks keyboard entry. values must not be empty, since the
        // maximum would become -1.
        NumberPicker picker = new NumberPicker(getHostActivity());

        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMaxValue(values.length-1);
        picker.setMinValue(0);

        picker.setValue(initialValue);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);

        return picker;
    }


    /**
     * initialValue is an index into the string array, not a value from it.
     */
    public NumberPicker buildPickerFromResource(int id, int initialValue)
    {
        String[] values = getResources().getStringArray(id);
        NumberPicker candidate = buildPicker(values, initialValue);
        return candidate;
    }

    /**
     * Called by onClick when the poll button is pressed, the bed is connected and the poll wait
     * has passed. Default does nothing.
     */
    protected void onExpired()
    {
        // overridable by sub-class
    }

    /**
     * Pushes with an empty Bundle; see pushScreenWithArgs.
     */
    public void pushScreen(ScreenFragment target)
    {
        Bundle args = new Bundle();
        pushScreenWithArgs(target, args);
    }

    /** Push the fragment onto the stack, so that it can be popped using [BACK]. */
    public void pushScreenWithArgs(ScreenFragment target, Bundle args)
    {
        // In a wizard the target must be a ScreenWizardBase, because it is cast before
        // WizardActivity replaces the screen. Outside a wizard the target's arguments are set and
        // the screen replaces the R.id.fT container. This method does not check isResumed.
        if( this.isInWizard() )
            ((WizardActivity)this.getHostActivity()).replaceScreen(((ScreenWizardBase)target), args);
        else
        {
            FragmentManager fragmentManager = this.getHostActivity().getSupportFragmentManager();
            target.setArguments(args);
            // With an empty back stack the replace adds no entry. Otherwise one entry is popped
            // and a new one added, so this path leaves the depth unchanged. Example: depth 0 stays
            // 0; depth 1 becomes pop then push, so it stays 1 and BACK returns to the screen below
            // the popped one.
            final boolean haveTopFragment = getMinHoursBeforeReviewPopup();
            if( !haveTopFragment )
                fragmentManager.popBackStack();

            androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fT, target);
            // removeFragments gets the same transaction and container, so whatever it queues
            // commits together with the replace.
            AppUtils.removeFragments(fragmentManager, ft, R.id.fT);

            if( !haveTopFragment )
                ft.addToBackStack(target.getClass().getSimpleName());

            ft.commit();
        }
    }

    /** Pop all views back to the top level, home. */
    public void popToHome(boolean immediate)
    {
        // Resumed only. This screen's arguments are marked with poppingToHome before every back
        // stack entry is popped, and an empty transaction is committed afterwards.
        if( this.isResumed() )
        {
            if( this.getArguments() != null )
                this.getArguments().putBoolean("poppingToHome", true);

            FragmentManager fragmentManager = this.getHostActivity().getSupportFragmentManager();
            this.popBackStack(fragmentManager, immediate);
            fragmentManager.beginTransaction().commit();
        }
    }

    private void popBackStack(FragmentManager fragmentManager, boolean immediate)
    {
        // Pops once per entry counted at the start, so the whole stack goes. With immediate false
        // the pops are queued for the main thread; with true each finishes before the next. A null
        // manager does nothing.
        if( null != fragmentManager )
        {
            int count = fragmentManager.getBackStackEntryCount();
            if( this.getArguments() != null )
                this.getArguments().putBoolean("poppingToHome", true);

            for( int i = 0;  i < count;  i++ )
            {
                if( immediate )
                    fragmentManager.popBackStackImmediate();
                else
                    fragmentManager.popBackStack();
            }
        }
    }

    /** Replace the whole stack with the given screen. */
    public void replaceScreen(ScreenFragment target)
    {
        this.replaceScreenWithArgs(target, new Bundle());
    }

    public void replaceScreenWithArgs(ScreenFragment target, Bundle args)
    {
        this.swapScreen(target, args, false);
    }

    /** use sparingly! */
    public void swapScreen(ScreenFragment target, Bundle args, boolean immediate)
    {
        // Resumed only. The stack is emptied and the target replaces the container without a back
        // stack entry, so BACK afterwards does not return to any earlier screen through this
        // transaction.
        if( this.isResumed() )
        {
            if( this.getArguments() != null )
                this.getArguments().putBoolean("poppingToHome", true);

            FragmentManager fragmentManager = this.getHostActivity().getSupportFragmentManager();
            target.setArguments(args);
            this.popBackStack(fragmentManager, immediate);

            androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fT, target);
            AppUtils.removeFragments(fragmentManager, ft, R.id.fT);
            ft.commit();
        }
    }

    /** Pop the whole stack, then push the fragment onto it. */
    public void pushScreenStacked(ScreenFragment target)
    {
        this.pushScreenStackedWithArgs(target, new Bundle());
    }

    /** Pop the whole stack, then push the fragment onto it. */
    public void pushScreenStackedWithArgs(ScreenFragment target, Bundle args)
    {
        // Resumed only. Unlike swapScreen the pops are always queued, then the target replaces the
        // container with one back stack entry named after its class. The queued pops and the
        // commit go through the same fragment manager queue in order.
        if( this.isResumed() )
        {
            FragmentManager fragmentManager = this.getHostActivity().getSupportFragmentManager();
            target.setArguments(args);
            this.popBackStack(fragmentManager, false);
            androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fT, target);
            AppUtils.removeFragments(fragmentManager, ft, R.id.fT);
            ft.addToBackStack(target.getClass().getSimpleName());
            ft.commit();
        }
    }

    public void openScreen(ScreenFragment target)
    {
        // Opens with an empty Bundle and a tag taken from the target's class name; see
        // openScreenTagged.
        this.openScreenTagged(target, new Bundle(), null);
    }

    public void openScreenWithArgs(ScreenFragment target, Bundle args)
    {
        this.openScreenTagged(target, args, null);
    }

    public void openStationScreen(ScreenFragment screen, Station station)
    {
        // The station goes into this screen's own argument Bundle, which is created if missing,
        // and that same Bundle becomes the target's arguments, so the target also gets every key
        // this screen already had.
        Bundle args = this.getArguments();
        if( args == null )
        {
            args = new Bundle();
            this.setArguments(args);
        }

        args.putParcelable("station", station);

        this.openScreenTagged(screen, args, null);
    }

    public void openScreenWithStrings(ScreenFragment target, String... urls)
    {
        // The new Bundle also replaces this screen's own arguments. The urls are stored under
        // strings for the target.
        Bundle args = new Bundle();
        this.setArguments(args);
        args.putStringArray("strings", urls);
        this.openScreenTagged(target, args, null);
    }

    public void openScreenTagged(ScreenFragment target, Bundle args, String tag)
    {
        ActivityBase activity;

        // Resumed only. The target's hooks are checked before anything else: a target that needs a
        // connection opens the no-connection dialog while offline, and one that needs
        // notifications opens the activity's prompt while they are off. In both cases the screen
        // does not open.
        if( this.isResumed() )
        {
            // the screen needs a connection
            if( target.getConnectionStatusGuide() && !NetworkMonitor.getInstance().isConnected() )
            {
                showNoConnection();
                return;
            }

            // the screen needs notifications
            if( target.isDrawSunrise() && !this.getHostActivity().areNotificationsEnabled() )
            {
                this.getHostActivity().showNotificationPrompt(false);
                return;
            }

            // When the current fragment is SleepAnalysis and the device is in landscape, Main's
            // top fragment is shown and its bottom fragment replaced before the next screen opens.
            if( this.getSleepEnvironmentUrl() instanceof SleepAnalysis && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
            {
                activity = this.getHostActivity();
                if( activity instanceof Main )
                {
                    ((Main) activity).showTopFragment();
                    ((Main) activity).replaceBottomFragment();
                }
            }

            // A null args keeps whatever arguments the target already had.
            if (args != null)
            {
                target.setArguments(args);
            }

            // The tag names the back stack entry; without one the target's simple class name is
            // used.
            String tagUsed = (null == tag) ? target.getClass().getSimpleName() : tag;

            FragmentManager fragmentManager = this.getHostActivity().getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fT, target);
            AppUtils.removeFragments(fragmentManager, ft, R.id.fT);
            ft.addToBackStack(tagUsed);
            ft.commit();
        }
    }

    public void goBack()
    {
        this.popScreen();
    }

    /** if there are further members in the stack, pop one off, otherwise finish the activity */
    public final void popScreen()
    {
        // Resumed only. A null fragment manager does nothing.
        if( this.isResumed() )
        {
            final FragmentManager fragmentManager = this.getHostActivity().getSupportFragmentManager();
            if( null != fragmentManager )
            {
                // With an empty back stack the activity finishes. Otherwise the top entry is
                // popped synchronously and, if a pop happened, an empty transaction is committed.
                if( fragmentManager.getBackStackEntryCount() == 0 )
                    this.getHostActivity().finish();
                else if( fragmentManager.popBackStackImmediate() )
                    fragmentManager.beginTransaction().commit();
            }
        }
    }

    /**
     * Returns the activity's current fragment, which openScreenTagged and the rotation observer
     * test for SleepAnalysis.
     */
    public ScreenFragment getSleepEnvironmentUrl()
    {
        return this.getHostActivity().getCurrentFragment();
    }

    public void openSupport()
    {
        openSupportForm((Bundle)null);
    }

    /**
     * Builds the arguments for a Webview that loads the feedback URL. Top-level entries hold the
     * title, the URL under strings, the redirect URL and copies of contextBundle's strings. A
     * nested extrabundle carries device, user and, when a station exists, base and sensor details.
     * Both branches at the end open the same Webview with the same arguments.
     */
    public void openSupportForm(Bundle contextBundle)
    {
        Station station = this.getStation();

        JsonDict dict = new JsonDict();
        Bundle intentExtras = new Bundle();
        if( contextBundle != null)
        {
            for (String key : contextBundle.keySet())
            {
                // Only String values are copied. A key whose value is not a String yields null
                // from getString and is skipped.
                String value = contextBundle.getString(key);
                if( null != value )
                {
                    try
                    {
                        dict.put(key, (Object) value);
                        intentExtras.putString(key, value);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Starts the nested extras with app version and device fields; the user fields follow
        // below.
        Bundle extras = isTrue();
        intentExtras.putBundle("extrabundle", extras);

        intentExtras.putInt("titleresource", R.string.hT);
        intentExtras.putStringArray("strings", new String[]{ConfigManager.getSendFeedbackUrl()});
        // now extras
        extras.putString("userName", AppPrefs.getUserEmail());
        extras.putString("email", AppPrefs.getUserEmail());
        extras.putString("name", AppPrefs.getUserFirstName() + " " + AppPrefs.getUserLastName());
        // One of three app keys chosen by the two AppConfig flags, with SKIP_ACTIVATION taking
        // priority over SKIP_WELCOME.
        extras.putString("appKey", AppConfig.SKIP_ACTIVATION ? "appTSI" : (AppConfig.SKIP_WELCOME ? "SleepZ" : "appRex"));
        extras.putString("userIDToken", AppPrefs.getUserIdToken());
        intentExtras.putString("redirectCompletion", ConfigManager.getSendFeedbackCloseUrl());

        // Station fields are added only when non-blank, except barCode and baseName, which are put
        // as they are.
        if( station != null )
        {
            extras.putString("barCode", station.getBarcode());
            extras.putString("baseName", station.getName());
            String intentExtra = station.getBarcode();
            if(!CommonUtils.isBlank(intentExtra)) extras.putString("baseSerialNo",intentExtra);
            intentExtra = station.getFirmwareVersion();
            if(!CommonUtils.isBlank(intentExtra)) extras.putString("baseFirmwareVersion",intentExtra);
            intentExtra = station.getHardwareVersion();
            if(!CommonUtils.isBlank(intentExtra)) extras.putString("baseHardwareVersion",intentExtra);
            intentExtra = station.getBarcode();
            // The model comes from the BarcodeParserTMonitor parser, or from BarcodeParserSleepZ
            // if that one throws. When both throw or yield a blank model, a fixed unknown-model
            // string is stored instead.
            if(!CommonUtils.isBlank(intentExtra))
            {
                String baseModel = null;
                try
                {
                    baseModel = BarcodeParserTMonitor.parse(intentExtra).skuModel;
                }
                catch(Exception ex)
                {
                    try
                    {
                        baseModel = BarcodeParserSleepZ.parse(station.getBarcode()).skuModel;
                    }
                    catch(Exception exz) { }
                }
                if(!CommonUtils.isBlank(baseModel))
                    extras.putString("baseModel",baseModel);
                else
                    extras.putString("baseModel","SleepZ_Unknown");
            }

            // Bed position 1 selects sensor2; any other position, including null, selects sensor1.
            extras.putString("sensorForCurrentUser", station.getBedPosition()!=null && station.getBedPosition().intValue()==1 ? "sensor2" : "sensor1" );
            List<Sensor> sensors = station.getSensorList();
            for (Sensor sensor : sensors)
            {
                // Keys are prefixed sensor1 for position ordinal 0 and sensor2 otherwise. A blank
                // display name and a user id of 0 both become Not Available.
                String prefix = ( sensor.getPositionEnum().ordinal() == 0 ) ? "sensor1" : "sensor2";
                extras.putString(prefix+"Active", sensor.getStatusEnum() == Sensor.SensorStatus.ACTIVE ? "YES" : "NO");
                extras.putString(prefix+"UserFirstName", CommonUtils.isBlank(sensor.getDisplayName())? "Not Available" : sensor.getDisplayName());
                extras.putString(prefix+"UserID", (sensor.getUserId().longValue() == 0L )? "Not Available" : Long.toString(sensor.getUserId().longValue()));
            }
            this.openScreenWithArgs(new Webview(),intentExtras);
        }
        else
        {
            this.openScreenWithArgs(new Webview(),intentExtras);
        }
    }

    /**
     * Online only; offline it shows a dialog and opens nothing. args must not be null. The tag,
     * when given, is stored as a true flag, and the email report URL goes under strings.
     */
    public void openEmailReport(Bundle args, String tag)
    {
        if( NetworkMonitor.getInstance().isConnected() )
        {
            Analytics.trackActivity(this.getString(R.string.cj));

            if (tag != null)
            {
                args.putBoolean(tag, true);
            }
            args.putStringArray("strings", new String[]{ConfigManager.getEmailReportUrl()});
            try
            {
                // If the session token cannot be read, the IOException is swallowed and the
                // Webview opens without a token entry.
                String sessionToken = SessionManager.getInstance(SessionManagerType.ACTRACK).getToken();
                args.putString("token", sessionToken);
            } catch (IOException e)
            {
                // the report opens without a token
            }
            args.putBoolean("useEmailReportScaling", true);
            args.putInt("titleresource", R.string.lK);

            this.openScreenWithArgs(new Webview(), args);
        }
        else
        {
            this.createDialogBuilder()
            .setMessage(R.string.ia)
            .setNegativeButton(R.string.hD, null)
            .show();
        }
    }

    /**
     * Device and app version fields for the support form. phoneHW joins brand and model with an
     * underscore, and phoneOS puts the SDK level in parentheses after the release name.
     */
    private Bundle isTrue()
    {
        Bundle b = new Bundle();
        b.putString("appVersion",Version.getVersionString());
        b.putString("appSvnRevision", "5dc3ddcc82");
        b.putString("phoneHW", android.os.Build.BRAND+"_"+android.os.Build.MODEL);
        b.putString("phoneOS", android.os.Build.VERSION.RELEASE+"("+String.valueOf(android.os.Build.VERSION.SDK_INT)+")");
        return b;
    }

    /**
     * Fetches the snore relief settings from the server through an ErrorDialogTask and opens
     * SnoreRelief only after the fetch succeeds.
     */
    public void openSnoreRelief()
    {
        new ErrorDialogTask<Void>(this)
        {
            Boolean tilt;
            Boolean vibration;

            @Override protected Object doWork(Void... arg0)
                    throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException
            {
                CloudApiClient.SnoreReliefSettings overview = getServerClient().getSnoreRelief(Version.getVersionForServer());
                tilt = overview.tilt;
                vibration = overview.vibration;
                return 200;
            }

            @Override public void onSuccess()
            {
                // The activity is locked to portrait before the screen opens.
                this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                Bundle args = new Bundle();
                // Each key is set only when the server gave a value; a null leaves the key absent.
                if (tilt != null)
                {
                    args.putBoolean("snoreRelief", tilt);
                }
                if (vibration != null)
                {
                    args.putBoolean("snorePulse", vibration);
                }
                ScreenFragment.this.openScreenWithArgs(new SnoreRelief(), args);
            }
        }.execute();
    }

    public void addUser()
    {

    }


    /**
     * Builds a label for one day. The idx/total suffix from R.string.hL appears only when total is
     * greater than 1. Today uses the R.string.hH text, a date in the current year a full weekday
     * with month and day, and an older or later year an abbreviated weekday with the year. trim
     * removes the trailing space when the suffix is empty.
     */
    public String formatDayLabel(LocalDate date, int total, int idx)
    {
        String text = total > 1 ? this.getString(R.string.hL, idx, total) : "";
        String day;

        LocalDate today = LocalDate.now();
        if( today.isEqual(date) )
        {
            day = this.getString(R.string.hH);
        }
        else
        {
            DateTimeFormatter formatter;
            int thisYear = LocalDate.now().getYear();
            if( date.getYear() == thisYear )
            {
                formatter = DateTimeFormatter.ofPattern("EEEE, MMM d");
            }
            else
            {
                formatter = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy");
            }
            day = (date.format(formatter));
        }

        String label = day + " " + text;

        return label.trim();
    }

    /**
     * Month and day only, never a year; same index suffix rule as formatDayLabel.
     */
    public String formatShortDate(LocalDate date, int total, int idx)
    {
        String text = total > 1 ? this.getString(R.string.hL, idx, total) : "";
        String day;

        DateTimeFormatter formatter;

        formatter = DateTimeFormatter.ofPattern("MMM d");
        day = (date.format(formatter));

        String label = day + " " + text;

        return label.trim();
    }

    /**
     * Labels a seven-day span from date to date plus six days, joined with a hyphen. A year is
     * added only where needed: none when both ends fall in the current year, only on the end when
     * both share another year, and on both ends when the span crosses a year boundary.
     */
    public String formatWeekRange(LocalDate date, int total, int idx)
    {
        String text = total > 1 ? this.getString(R.string.hL, idx, total) : "";

        int thisYear = LocalDate.now().getYear();
        int bYear = date.getYear();
        int bMonth = date.getMonthValue();

        // the week ends six days after its first day
        LocalDate endDate = date.plusDays(6);

        int nYear = endDate.getYear();
        int nMonth = endDate.getMonthValue();

        String begin;
        String end;

        DateTimeFormatter beginFormatter;
        DateTimeFormatter endFormatter;

        if( bYear == thisYear && nYear == thisYear )
        {

            // the week is this year
            beginFormatter = DateTimeFormatter.ofPattern("MMM d");
            endFormatter = beginFormatter;

        }
        else if( bYear == nYear )
        {
            // both dates are same year
            beginFormatter = DateTimeFormatter.ofPattern("MMM d");
            endFormatter = DateTimeFormatter.ofPattern("MMM d, yyyy");

        }
        else
        {
            beginFormatter = DateTimeFormatter.ofPattern("MMM d, yyyy");
            endFormatter = DateTimeFormatter.ofPattern("MMM d, yyyy");
        }

        begin = (date.format(beginFormatter));
        end = (endDate.format(endFormatter));

        String label = begin + "-" + end + " " + text;

        return label.trim();
    }

    /**
     * Full month name, with the year added when it is not the current year.
     */
    public String formatMonthLabel(LocalDate date, int total, int idx)
    {
        String text = total > 1 ? this.getString(R.string.hL, idx, total) : "";

        DateTimeFormatter formatter;

        int thisYear = LocalDate.now().getYear();

        if( date.getYear() == thisYear )
            formatter = DateTimeFormatter.ofPattern("MMMM");
        else
            formatter = DateTimeFormatter.ofPattern("MMMM yyyy");

        String day = (date.format(formatter));
        String label = day + " " + text;
        return label.trim();
    }

    /**
     * Four-digit year, plus the usual index suffix when total is greater than 1.
     */
    public String formatYearLabel(LocalDate date, int total, int idx)
    {
        String text = total > 1 ? this.getString(R.string.hL, idx, total) : "";

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy");
        String day = (date.format(formatter));

        String label = day + " " + text;
        return label.trim();
    }

    /**
     * Applies the stored show-password preference to every field: a null transformation shows
     * plain text, PasswordTransformationMethod masks it.
     */
    private void applyPasswordVisibility(final EditText[] pwords)
    {
        for( EditText pword : pwords )
        {
            if( AppPrefs.isShowPw() )
            {
                pword.setTransformationMethod(null);
            }
            else
            {
                pword.setTransformationMethod(new PasswordTransformationMethod());
            }

            // The cursor is moved to the end of the text after the change, so typing continues at
            // the end.
            int length = pword.getText().length();
            pword.setSelection(length, length);
        }
    }

    /**
     * Applies the preference immediately, then, if the layout has the R.id.cX toggle, keeps it in
     * sync. A change saves the new preference and reapplies it to the same fields.
     */
    protected void bindPasswordToggle(View rootView, final EditText... pwords)
    {
        this.applyPasswordVisibility(pwords);

        CompoundButton cb = (CompoundButton) rootView.findViewById(R.id.cX);
        if( cb != null)
        {
            cb.setChecked(AppPrefs.isShowPw());
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    AppPrefs.setShowPw(isChecked);
                    ScreenFragment.this.applyPasswordVisibility(pwords);
                }
            });
        }
    }

    /**
     * Default false; subclasses return true when they handle BACK themselves.
     */
    public boolean canHandleBack()
    {
        return false;
    }

    /** Called on the UI thread each time the screen timer fires. */
    protected void isRecordingEnabled()
    {
        // overridable by sub-class
    }

    /**
     * delay and interval are milliseconds. A second call while a task exists does nothing, so the
     * first schedule wins until getSetupWifiStillConnectingDelaySeconds cancels it.
     */
    protected final void scheduleTimer(int delay, int interval)
    {
        if( null == this.timerTask )
        {
            // run the timer hook on the UI thread
            final Runnable uiUpdate = new Runnable()
            {
                @Override
                public void run()
                {
                    ScreenFragment.this.isRecordingEnabled();
                }
            };
            timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // The Timer runs on its own thread, so the hook is handed to the UI thread
                    // through the last known activity from getHostActivity.
                    ScreenFragment.this.getHostActivity().runOnUiThread(uiUpdate);
                }
            };
            timer.schedule(timerTask, delay, interval);
        }
    }

    protected void scheduleRetry()
    {
        // Fires the timer hook after one second and then every second until cancelled.
        this.scheduleTimer(1000, 1000);
    }

    /** True while the screen timer is scheduled, so a retry is already on its way. */
    protected final boolean isConnectionPending()
    {
        return null != this.timerTask;
    }

    /**
     * Cancels and clears the screen timer so scheduleTimer can start a new one; calling it with no
     * timer does nothing. onPause calls it.
     */
    protected void getSetupWifiStillConnectingDelaySeconds()
    {
        if( null != this.timerTask )
        {
            this.timerTask.cancel();
            this.timerTask = null;
        }
    }

    protected void getSendFeedbackUrl()
    {
        // overridable by sub-class
    }

    protected void getSendFeedbackCloseUrl()
    {
        // overridable by sub-class
    }

    /**
     * Controls the drawer button in onResume. 1 shows it and hides the left nav indicator, any
     * other non-negative value makes it invisible, and a negative value leaves both views
     * untouched.
     */
    protected int getMarketplacePdfViewerUrl()
    {
        return 1;
    }

    /**
     * False hides the left nav indicator in onResume.
     */
    protected boolean hasSidebar()
    {
        return true;
    }

    /**
     * True shows the contact-us button and wires it when the screen is not in a wizard.
     */
    protected boolean getConnectionStatusGuideIsTrue()
    {
        return false;
    }

    /**
     * True, like getGdprPrivacyUrl, makes the screen non-regular; see isRegularScreen.
     */
    protected boolean getPrivacyNoticeUrl()
    {
        return false;
    }

    protected boolean getGdprPrivacyUrl()
    {
        return false;
    }

    /**
     * Walks the view tree recursively and sets this fragment as click listener on every Button
     * leaf, which includes CompoundButton subclasses. Other views are left alone.
     */
    public void attachClickListeners(View rootView)
    {
        if( rootView instanceof ViewGroup )
        {
            int numChildren = ((ViewGroup)rootView).getChildCount();
            for( int i = 0; i < numChildren; i++ )
            {
                View child = ((ViewGroup)rootView).getChildAt(i);
                this.attachClickListeners(child);
            }
        }
        else if( rootView instanceof Button )
        {
            rootView.setOnClickListener(this);
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // The rotation observer is registered here, so the host activity must already be attached
        // when onCreate runs.
        this.getConnectionStatusGuideObserver();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters only when onCreate got as far as setting both fields.
        if( null != resolver && null != rotationObserver)
            resolver.unregisterContentObserver(rotationObserver);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The ServerSync listener is added on every resume and removed in onPause.
        ServerSync.addListener(this.serverSyncListener);

        ConfigManager.refreshConfigIfStale();

        View drawerButton = this.getHostActivity().findViewById(R.id.D);
        // The drawer button is handled only when the hook returns a non-negative value and the
        // activity has the button.
        if( this.getMarketplacePdfViewerUrl() >= 0 && drawerButton != null )
        {
            drawerButton.setVisibility(getMarketplacePdfViewerUrl() == 1 ? View.VISIBLE : View.INVISIBLE);

            View leftNavIndicator = this.getHostActivity().findViewById(R.id.hC);

            if( leftNavIndicator != null )
            {
                // The indicator is hidden while a recording is pending and the mode is ready, when
                // the drawer value is 1, or when the screen has no sidebar; otherwise it is shown.
                if( (RecordingManager.checkPending() && ModeFlags.isReady()) ||
                    getMarketplacePdfViewerUrl() == 1 ||
                    !this.hasSidebar())
                {
                    leftNavIndicator.setVisibility(View.INVISIBLE);
                }
                else
                {
                    leftNavIndicator.setVisibility(View.VISIBLE);
                }
            }
        }

        // Regular screens reset the status views with getInitialIndex and tell the activity this
        // fragment is now attached.
        if( this.isRegularScreen() )
        {
            this.updateStatusView(this.getInitialIndex());

            if(this.getHostActivity() != null){
                this.getHostActivity().onFragmentAttached(this);
            }
        }

        // getView must not be null here. In a wizard the contact-us button keeps its layout
        // visibility and only gets the listener; outside a wizard the
        // getConnectionStatusGuideIsTrue hook decides between showing it with a listener and
        // hiding it.
        View contactUsButton = this.getView().findViewById(R.id.aE);
        if( null != contactUsButton )
        {
            if( this.isInWizard() )
            {
                contactUsButton.setOnClickListener(this);
            }
            else if( this.getConnectionStatusGuideIsTrue() )
            {
                contactUsButton.setVisibility(View.VISIBLE);
                contactUsButton.setOnClickListener(this);
            }
            else
            {
                contactUsButton.setVisibility(View.GONE);
            }
        }

        // Only screens whose hook returns true register for connection changes. They show the
        // no-connection dialog at once when offline or when the activity reports the server
        // unreachable, unless some screen already requested one.
        if( this.getConnectionStatusMaxUploadAgeSecondsIsTrue() )
        {
            NetworkMonitor.getInstance().addListener(this);
            if( !NetworkMonitor.getInstance().isConnected() || this.getHostActivity().isServerUnreachable() )
            {
                // show the dialog if it is not already shown
                if(!ScreenFragment.dialogShown)
                {
                    this.getSetupWifiStillConnectingDelaySecondsDialog();
                }
            }
        }

        this.updateTabs();
    }

    /**
     * Creates the rotation observer on a Handler of the calling thread and registers it for the
     * auto-rotate setting only.
     */
    private void getConnectionStatusGuideObserver()
    {
        rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Non-regular screens ignore setting changes and keep their orientation.
                if( !ScreenFragment.this.isRegularScreen() )
                    return;

                // SleepAnalysis follows the setting: a value of 1 frees the orientation, anything
                // else, including a missing setting read as 0, keeps portrait. Every other screen
                // is forced to portrait.
                if( ScreenFragment.this.getSleepEnvironmentUrl() instanceof SleepAnalysis )
                {
                    // follow the auto-rotate setting
                    int rotation = Settings.System.getInt(getHostActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    getHostActivity().setRequestedOrientation((rotation == 1) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else
                {
                    // Force portrait
                    getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }
        };

        // notifyForDescendants is false, so only the exact settings URI triggers onChange.
        resolver = getHostActivity().getContentResolver();
        //register to watch a content url
        Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);

        resolver.registerContentObserver(
                uri, false, rotationObserver);
    }

    /**
     * Status passed to updateStatusView in onResume.
     */
    protected int getInitialIndex()
    {
        // 0 shows the report view. Subclasses may return an error string id, STATUS_REFRESHING or
        // another negative value, as handled by updateStatusView.
        return 0;
    }

    private void updateTabs()
    {
        // Screens whose simple class name starts with Fragment are skipped. Others select their
        // container id in Main's bottom menu, and hosts other than Main are left alone.
        if( !this.getClass().getSimpleName().startsWith("Fragment") )
        {
            ActivityBase activity = this.getHostActivity();
            if( activity instanceof Main )
            {
                ((Main) activity).getBottomFragment().selectMenuItem(this.getContainerId());
            }
        }
    }

    @Override
    public void onConnected()
    {
        // Only this screen's dialog is dismissed. dialogShown stays set, so onResume and
        // onDisconnected still will not request another dialog.
        if( null != this.dialog )
            this.dialog.dismiss();
    }

    @Override
    public void onDisconnected()
    {
        // A new dialog is requested only when this screen has none showing and no screen has
        // requested one.
        if( ((null == this.dialog) || !this.dialog.isShowing()) && !dialogShown )
        {
            this.getSetupWifiStillConnectingDelaySecondsDialog();
        }
    }

    private void getSetupWifiStillConnectingDelaySecondsDialog()
    {
        // The flag is set before posting, so a second call made before the posted run still sees
        // it set.
        dialogShown = true;

        this.getHostActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A dialog built earlier is shown again rather than rebuilt. It cannot be
                // cancelled by touch or BACK: the negative button closes it, the positive one
                // opens the activity's settings.
                if( ScreenFragment.this.dialog != null )
                {
                    ScreenFragment.this.dialog.show();
                }
                else
                {
                    ScreenFragment.this.dialog = ScreenFragment.this.createDialogBuilder()
                            .setCancelable(false)
                            .setMessage(R.string.ih)
                            .setNegativeButton(R.string.hD, null)
                            .setPositiveButton(R.string.ht, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface d, int w)
                                {
                                    ScreenFragment.this.getHostActivity().openSettings();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * True makes onResume register this screen with NetworkMonitor and check the connection; see
     * onResume.
     */
    protected boolean getConnectionStatusMaxUploadAgeSecondsIsTrue()
    {
        return false;
    }

    @Override
    public void onPause()
    {
        // Reverses onResume: the NetworkMonitor listener and the ServerSync listener are removed,
        // the screen timer is cancelled and the keyboard hidden. The current time is then stored
        // as the last activity time in SleepzApplication.
        super.onPause();

        NetworkMonitor.getInstance().removeListener(this);
        this.getSetupWifiStillConnectingDelaySeconds();

        ServerSync.removeListener(this.serverSyncListener);

        this.getHostActivity().hideKeyboard();

        SleepzApplication.setLastActivityTime(System.currentTimeMillis());
    }

    public boolean isSupported()
    {
        return true;
    }

    /** Help button hook: opens the help pages unless a screen offers its own. */
    protected void prepareContent()
    {
        this.showHelp();
    }

    /**
     * Before the wizard is done, the local FAQ asset opens. Afterwards, when online, the support
     * URL opens followed by the FAQ asset; offline, only the Wi-Fi troubleshooting asset opens.
     * Every case uses a Webview with the URLs under strings.
     */
    protected void showHelp()
    {
        if( !AppPrefs.isWizardDone() ) {
            String url = getAssetUrl("sleeptracker-faq-export.html");
            String[] urls = new String[] { url };
            this.openScreenWithStrings(new Webview(), urls);
        }
        else {
            if( NetworkMonitor.getInstance().isConnected() )
            {
                String[] urls = new String[] { ConfigManager.getSupportUrl(), getAssetUrl("sleeptracker-faq-export.html") };
                this.openScreenWithStrings(new Webview(), urls);
            }
            else
            {
                String[] urls = new String[] { getAssetUrl("WifiTroubleshootingHelp.html") };
                this.openScreenWithStrings(new Webview(), urls);
            }
        }
    }

    public String getAssetUrl(String assetName)
    {
        // Returns the locale-specific path of the asset, resolved by CommonUtils against the host
        // activity.
        return CommonUtils.getLocalizedAssetPath(this.getHostActivity(), assetName);
    }

    public void showNoConnection()
    {
        // Cannot be cancelled by touch or BACK. The negative button closes it, and the positive
        // one opens the activity's Wi-Fi settings.
        this.createDialogBuilder().setCancelable(false).
            setTitle(R.string.hR).
            setMessage(R.string.hQ).
            setNegativeButton(R.string.hD, null).
            setPositiveButton(R.string.ht, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int w)
                {
                    ScreenFragment.this.getHostActivity().openWifiSettings();
                }
            })
            .show();
    }


    /**
     * Same as showNoConnection without the negative button, so the settings button is the
     * only way to close it.
     */
    public void getDefaultRisetimeMinutes()
    {
        this.createDialogBuilder().setCancelable(false).
            setTitle(R.string.hR).
            setMessage(R.string.hQ).
            setPositiveButton(R.string.ht, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int w)
                {
                    ScreenFragment.this.getHostActivity().openWifiSettings();
                }
            })
            .show();
    }

    protected float getDisabledAlpha()
    {
        // Clamps the integer resource to 0..100 and scales it to a fraction. Example: 40 gives
        // 0.4, and 150 is clamped to 100 and gives 1.0.
        return CommonUtils.clamp(Integer.valueOf(this.getResources().getInteger(R.integer.a)), Integer.valueOf(0), Integer.valueOf(100)).intValue() * 0.01F;
    }

    /**
     * Null unless initScreen ran on a screen that is a MessageListener.
     */
    protected Handler getMessageHandler()
    {
        return this.handler;
    }

    private Handler handler;

    /** Creates the message handler of screens that listen for messages. */
    protected void initScreen()
    {
        // Only screens implementing FragmentMessageHandler.MessageListener get a handler;
        // getMessageHandler stays null for the rest. The handler is bound to the calling thread's
        // looper.
        if( this instanceof FragmentMessageHandler.MessageListener )
        {
            this.handler = new Handler(new FragmentMessageHandler(this));
        }
    }

    /**
     * Runs on the UI thread after ServerSync reports that a sync finished.
     */
    protected void getMinRecordingsForReviewPopup()
    {
        // overridable by subclasses that need to react to sync changes
    }

    /**
     * True makes openScreenTagged refuse to open this screen while notifications are disabled,
     * showing the activity's prompt instead.
     */
    protected boolean isDrawSunrise()
    {
        return false;
    }

    /** returns the last known activity once the fragment has been attached */
    public final ActivityBase getHostActivity()
    {
        // The last non-null activity is cached, so calls after detach return the old activity;
        // before the first attach the result is null.
        FragmentActivity a = super.getActivity();
        if( null != a )
        {
            this.activity = ((ActivityBase)a);
        }
        return this.activity;
    }

    private ActivityBase activity = null;

    /**
     * True when the back stack is empty. pushScreenWithArgs uses this to decide whether to pop and
     * add an entry.
     */
    public boolean getMinHoursBeforeReviewPopup()
    {
        FragmentManager fragmentManager = this.getHostActivity().getSupportFragmentManager();
        boolean result = (null != fragmentManager) && (0 == fragmentManager.getBackStackEntryCount());
        return result;
    }

    public int getContainerId()
    {
        // The menu item that updateTabs selects in Main's bottom fragment; subclasses override it
        // to highlight another item.
        return R.id.iW;
    }

    @Override
    public void onClick(View view)
    {
        // Handles buttons shared by many layouts. A link view carries its target in its tag: a
        // link the activity can turn into an action is handled as a deep link, and any other link
        // opens in a Webview. The contact-us button goes through prepareContent.
        int viewId = view.getId();
        if( viewId == R.id.aQ )
        {
            String linkText = (String) view.getTag();
            if( null != linkText )
            {
                String action = this.getHostActivity().extractSleepTrackerParam(linkText);
                if (null != action)
                {
                    this.getHostActivity().handleDeepLink(action);
                }
                else // a plain link, e.g. a website
                {
                    this.openScreenWithStrings(new Webview(), new String[] {linkText});
                }
            }
        }
        else if( viewId == R.id.aE )
        {
            this.prepareContent();
        }

        // The poll button needs a station. It shows the disconnected dialog when the bed is
        // offline, a wait dialog during the first minute after the recording start, and otherwise
        // calls onExpired.
        if ( viewId == R.id.cy )
        {
            if (this.getStation() == null) {
                return;
            }
            // Polls are allowed at most once per 60000 ms after the stored recording start time.
            long pollAllowedTime = AppPrefs.getRecordingStartMs() + 60000L;
            if( !BedManager.isConnected() )
            {
                // The pattern is the locale's best layout for month, day, year, hour and minute.
                String fmt = DateFormat.getBestDateTimePattern(AppContext.getLocaleOrUs(isAdded()), "MMddyyyyhhmm");

                long lastUpdateTime = BedManager.getSlotMillis();
                // A last update time at or below this threshold is shown as the R.string.d
                // fallback text rather than formatted.
                String formattedTime = lastUpdateTime > 1262304000000L ? (new SimpleDateFormat(fmt)).format(new Date(lastUpdateTime)) : this.getString(R.string.d);

                this.createDialogBuilder().
                        setTitle(R.string.px).
                        setMessage(this.getString(R.string.pw, formattedTime)).
                        setNegativeButton(R.string.hp, null).
                        setPositiveButton(R.string.py, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ScreenFragment.this.openScreen(new ConnectionStatus());
                            }
                        })
                        .show();
            }
            else if( System.currentTimeMillis() < pollAllowedTime )
            {
                // The remaining wait is passed in whole seconds. Example: clicking 45000 ms after
                // the recording start leaves 15000 ms, so 15 is formatted.
                String pollWaitTimeStr = CommonUtils.formatDuration((pollAllowedTime - System.currentTimeMillis()) / 1000L);
                this.createDialogBuilder().
                        setTitle(R.string.pB).
                        setMessage(this.getString(R.string.pA, pollWaitTimeStr))
                        .setPositiveButton(R.string.hr, null)
                        .show();
            }
            else
            {
                this.onExpired();
            }
        }
        else if (viewId == R.id.ec)
        {
            // Starts the themed wizard at the menu summary entry in hardware check mode, with the
            // current station.
            ThemedWizardActivity.startWithStation(getHostActivity(), WizardScreen.FROM_MENU_SUMMARY, this.getStation(), IntroScreenFlow.FlowMode.HARDWARE_CHECK);
        }
        else if (viewId == R.id.b)
        {
            // Opens the support URL in a Webview titled with R.string.dc.
            Bundle args = new Bundle();
            args.putInt("titleresource", R.string.dc);
            args.putStringArray("strings", new String[]{ConfigManager.getSupportUrl()});
            this.openScreenWithArgs(new Webview(), args);
        }
    }

    public final Station requireStation(boolean warn)
    {
        // Passes true to the activity's getStation, unlike getStation here, which passes false.
        // When warn is set and no station comes back, open dialogs are dismissed first so the
        // warning is not stacked on them.
        Station active = this.getHostActivity().getStation(true);
        if( null == active && warn )
        {
            this.dismissDialogs();
            this.createDialogBuilder().
                    setTitle(R.string.hm).
                    setMessage(R.string.hl).
                    setNegativeButton(R.string.hD, null).
                    show();
        }
        return active;
    }

    public final boolean is24HourFormat()
    {
        return AppUtils.uses24HourClock((Context) this.getHostActivity());
    }

    public final java.text.DateFormat getTimeFormat()
    {
        return DateFormat.getTimeFormat(this.getHostActivity());
    }

    protected final Station getStation()
    {
        return this.getHostActivity().getStation(false);
    }


    protected final String getFormattedString(int resId, Object... formatArgs)
    {
        String result = this.getHostActivity().getString(resId, formatArgs);
        return result;
    }

    /**
     * Formats a time range as [startTime] to [endTime].
     * @param endSeconds - end time in seconds of the day
     * @param duration - duration in seconds
     */
    protected final String formatTimeRange(int messageId, int endSeconds, int duration)
    {
        // Builds both times on today's Calendar and formats them with the user's time format.
        // Example: endSeconds 27000 and duration 1800 give an end of 450 minutes, 7:30, and a
        // start of 420 minutes, 7:00. A start before midnight gives a negative hour, which the
        // lenient Calendar rolls into the previous day: endSeconds 3600 with duration 7200 gives
        // -60 minutes, hour -1, minute 0, so 23:00.
        String endTimeStr;
        java.text.DateFormat format = this.getTimeFormat();

        Calendar c = Calendar.getInstance();
        int endMinutes = endSeconds/60;
        int endHours = endMinutes/60;
        c.set(Calendar.HOUR_OF_DAY, endHours);
        c.set(Calendar.MINUTE, endMinutes-(endHours*60));
        Date endDate = c.getTime();
        endTimeStr = format.format(endDate);
        String startTimeStr;
        int startMinutes = (endSeconds-duration)/60;
        int startHours = startMinutes/60;
        c.set(Calendar.MINUTE, startMinutes - (startHours*60) );
        c.set(Calendar.HOUR_OF_DAY, startHours);
        Date startDate = c.getTime();
        startTimeStr = format.format(startDate);

        return this.getFormattedString(messageId, startTimeStr, endTimeStr);
    }

    /**
     * Formats a timestamp relative to now.
     * @param inputTime - time in milliseconds
     */
    protected String formatRelativeTime(long inputTime)
    {
        String outputTime = "";
        Object[] formatArgs = new Object[1];

        // A 0 timestamp means no time, and the empty string is returned.
        if( inputTime == 0 ) return outputTime;

        Calendar c = Calendar.getInstance();
        Date then = new Date(inputTime);

        // same day as ten minutes from now
        c.add(Calendar.MINUTE, 10);
        // The reference moves ten minutes ahead of now before the same-day test, so a time shortly
        // before midnight compares against the next day. Same day uses R.string.dJ and one day
        // earlier R.string.dK, both with an h:mm a time.
        if( CommonUtils.isSameDay(c.getTime(), then) )
        {
            formatArgs[0] = (new SimpleDateFormat("h:mm a")).format(then);
            outputTime = this.getResources().getString(R.string.dJ, formatArgs);
        }
        else
        {
            // one day earlier
            c.add(Calendar.DAY_OF_YEAR, -1);
            if( CommonUtils.isSameDay(c.getTime(), then) )
            {
                formatArgs[0] = (new SimpleDateFormat("h:mm a")).format(then);
                outputTime = this.getResources().getString(R.string.dK, formatArgs);
            }
            else
            {
                // within the five days before that
                c.add(Calendar.DAY_OF_YEAR, -5);
                // The reference now sits six days before the shifted now. Anything after it shows
                // the weekday name; anything older shows month and day. Both use R.string.dI.
                if( then.compareTo(c.getTime()) > 0 )
                {
                    formatArgs[0] = (new SimpleDateFormat("EEEE")).format(then);
                    outputTime = this.getResources().getString(R.string.dI, formatArgs);
                }
                else
                {
                    formatArgs[0] = (new SimpleDateFormat("MMMM d")).format(then);
                    outputTime = this.getResources().getString(R.string.dI, formatArgs);
                }
            }
        }

        return outputTime;
    }

    public final String getBrandName() {
        TypedValue tv = new TypedValue();
        String name = "";
        // The brand comes from the theme attribute R.attr.a; when it is missing or blank a fixed
        // default name is used.
        if(this.getHostActivity().getTheme().resolveAttribute(R.attr.a, tv, true))
        {
            name = tv.string.toString();
        }

        if(CommonUtils.isBlank(name))
        {
            name = "sleeptracker";
        }
        return name;
    }

    /**
     * Opens a Webview with the manual URLs that ConfigManager returns for the brand name.
     */
    public void isDrawManualTiltEvents()
    {
        String name = this.getBrandName();

        Bundle bundle = new Bundle();
        bundle.putInt("titleresource", R.string.jT);
        bundle.putStringArray("strings", ConfigManager.getManualUrls(name));
        this.openScreenWithArgs(new Webview(), bundle);
    }

    protected void isDrawAutoTiltEvents()
    {
        // Shows the R.layout.cO view as a long, centered toast.
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.cO, null);
        Toast toast = new Toast(this.getHostActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    protected View inflateInfoRow(String label, String value)
    {
        // Each row is a new R.layout.J inflation with the label and value set; the caller adds it
        // to a parent.
        View infoRow = View.inflate(this.getHostActivity(), R.layout.J, null);

        TextView labelView = (TextView)(infoRow.findViewById(R.id.or));
        labelView.setText(label);

        TextView valueView = (TextView)(infoRow.findViewById(R.id.iX));
        valueView.setText(value);
        return infoRow;
    }

    public void openSmartCycleAlarm()
    {
        // The alarm schedule fetch must succeed before SmartCycleAlarm opens. Its result is not
        // passed to the screen; a failure goes to ErrorDialogTask's error handling.
        new ErrorDialogTask<Void>(this)
        {
            @Override
            protected Object doWork(Void... arg0) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
                    UnknownHostException, SSLException
            {
                getServerClient().getAlarmSchedule(Version.getVersionForServer());
                return 200;
            }

            @Override
            public void onSuccess()
            {
                ScreenFragment.this.openScreen(new SmartCycleAlarm());
            }
        }.execute();
    }

    public void getInitialSetupSeconds() {

        // Loads the user's routines and first bedtime reminder, then opens RoutineGoalSetup with
        // them as dictionaries. Keys are left out when there is no routine or no reminder.
        new ErrorDialogTask<Void>(this)
        {
            ActrackClientBase.IoTRoutine routine = null;
            // Read from the database when the task object is created, on the calling thread, not
            // in doWork.
            BedtimeReminder reminder = FSPDatabase.getInstance().getFirstBedtimeReminder();

            @Override
            protected Object doWork(Void... arg0) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
                    UnknownHostException, SSLException, ServerException
            {

                this.fetchUserProfile();

                ActrackClientBase.IoTRoutine[] routines = getServerClient().fetchRoutines(Version.getVersionForServer());

                if (!CommonUtils.isEmptyArray(routines)) {

                    // Only the first routine is kept. With three routines, entries 1 and 2 are
                    // marked DELETE and sent in one call, then entry 0 is marked UPDATE for the
                    // setup screen to save later.
                    if (routines.length > 1) {
                        // delete all but the first one
                        for (int i = 1; i < routines.length; i++) {
                            routines[i].action = ChangeType.DELETE;
                        }
                        getServerClient().setIoTRoutines(Version.getVersionForServer(), routines);
                    }

                    this.routine = routines[0];
                    this.routine.action = ChangeType.UPDATE;
                }

                return 200;
            }

            @Override
            public void onSuccess() {
                Bundle args = new Bundle();

                if (this.routine != null) {
                    args.putParcelable("routineJson", this.routine.toDict());
                }
                if (this.reminder != null) {
                    args.putParcelable("reminderJson", this.reminder.toDict());
                }

                ScreenFragment.this.openScreenWithArgs(new RoutineGoalSetup(), args);
            }


        }.execute();
    }

    /**
     * Picks the add-user path from the station's sensors. Nothing happens without a station.
     */
    public void startAddUserFlow() {

        Station station = this.getStation();
        if (station == null) { return; }

        // The sensor list is reset before reading, so the loop sees a fresh list.
        station.resetSensorList();

        List<Sensor> sensors = station.getSensorList();

        Sensor.SensorLocation activePosition = Sensor.SensorLocation.fromIndex(this.getStation().getBedPosition());
        String nameOfUserToReplace = "???";
        long sensorToRemove = -1;
        int activeSensors = 0;
        int userCount = 0;

        // Check for active sensors
        for( Sensor sensor : sensors )
        {

            if( sensor.getStatusEnum() == Sensor.SensorStatus.ACTIVE )
            {
                activeSensors++;

                // Can't replace the active sensor
                if( activePosition != sensor.getPositionEnum() )
                {
                    // The last active sensor that is not at the current bed position becomes the
                    // one to replace.
                    sensorToRemove = sensor.getId();
                    nameOfUserToReplace = sensor.getDisplayName();
                }
            }

            // Users are counted by a positive user id, independent of sensor status.
            if( sensor.getUserId() > 0 ) {
                userCount++;
            }
        }

        // Two active sensors with fewer than two users offers an invitation. One active sensor
        // opens AddUserAddSensor. Otherwise, if a replaceable sensor was found, the replace flow
        // starts with its name, id and the station. With no active sensor none is found and a
        // message is shown.
        if( activeSensors == 2 && userCount < 2 )
        {
            Bundle args = new Bundle();
            args.putBoolean("hideFirstText", true);
            ThemedWizardActivity.startWithArgs(getHostActivity(), WizardScreen.INVITE_USER_OFFER, args);
        }
        // If there is only 1 sensor
        else if( activeSensors == 1 )
        {
            // Show the add user and add sensor flow
            this.openScreen(new AddUserAddSensor());
        }
        else if( sensorToRemove >= 0 )
        {
            // Replace the sensor that is not in the active position
            Bundle args = new Bundle();
            args.putString("usertoreplace",nameOfUserToReplace);
            args.putParcelable("station", station);
            args.putLong("sensortoremove", sensorToRemove);
            ThemedWizardActivity.startWithArgs(getHostActivity(), WizardScreen.REPLACE_USER_EXPLANATION, args);
        }
        else {
            this.getHostActivity().showMessage(R.string.lF, R.string.J);
        }

    }

    /**
     * KING_ONE_BASE and KING_TWO_BASES both map to FIXED_KING without adjustment.
     * baseAdjustableSync matters only for two adjustable bases. Any other size maps to UNKNOWN,
     * and a null size throws NullPointerException in the switch.
     */
    public BedType mapBedType(MattressSize mattressSize, boolean hasBaseAdjustment, boolean baseAdjustableSync)
    {

        switch( mattressSize )
        {
            case TWIN:
                return hasBaseAdjustment ? BedType.ADJUSTABLE_TWIN : BedType.FIXED_TWIN;
            case FULL:
                return hasBaseAdjustment ? BedType.ADJUSTABLE_FULL : BedType.FIXED_FULL;
            case QUEEN:
                return hasBaseAdjustment ? BedType.ADJUSTABLE_QUEEN : BedType.FIXED_QUEEN;
            case KING_ONE_BASE:
                return hasBaseAdjustment ? BedType.ADJUSTABLE_KING_1_BASE : BedType.FIXED_KING;
            case KING_TWO_BASES:
                if( hasBaseAdjustment )
                    return baseAdjustableSync ? BedType.ADJUSTABLE_KING_2_BASE_SYNC : BedType.ADJUSTABLE_KING_2_BASE_UNSYNC;
                else
                    return BedType.FIXED_KING;
            default:
                return BedType.UNKNOWN;
        }
    }

    public void showTips()
    {
        // Only one tips dialog at a time: an existing fragment tagged DialogTips in the parent
        // fragment manager stops a second one. Showing it marks the quick tips as seen.
        FragmentManager fragmentManager = getParentFragmentManager();
        if( fragmentManager.findFragmentByTag("DialogTips") != null )
            return;

        DialogTips tips = new DialogTips();
        tips.setStyle(1, R.style.i);
        tips.setParentScreen(this);
        tips.show(fragmentManager, "DialogTips");
        AppPrefs.setHasSeenQuickTips(true);
    }

    public void showSleepGraphHud(SleepEventType eventType)
    {
        // Like showTips, a fragment already tagged SleepGraphHudDialog stops a second one; this
        // one uses the activity's fragment manager.
        FragmentManager fragmentManager = this.getHostActivity().getSupportFragmentManager();
        if( fragmentManager.findFragmentByTag("SleepGraphHudDialog") != null )
            return;

        SleepGraphHudDialog hud = new SleepGraphHudDialog();
        hud.init(this, eventType);
        hud.setStyle(1, R.style.i);
        hud.show(fragmentManager, "SleepGraphHudDialog");
    }

    /** Adds one hidden view per tag to the group. */
    public void addHiddenTaggedViews(ViewGroup group, String... tags)
    {
        for( String tag : tags )
        {
            // Each view is a new R.layout.bk inflation, added before it is tagged, and starts
            // GONE.
            View view = View.inflate(this.getHostActivity(), R.layout.bk, null);
            group.addView(view);
            view.setTag(tag);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Searches direct children only and returns the first whose tag equals the given one, or null.
     * The tag argument must not be null.
     */
    public View findViewByTag(ViewGroup group, String tag)
    {
        for( int i = 0; i < group.getChildCount(); i++ )
        {
            View child = group.getChildAt(i);
            if( child.getTag() != null && tag.equals(child.getTag()) )
                return child;
        }
        return null;
    }

    public void openAirQuality7Day()
    {
        // Fetches hourly environment data for the active station over the seven days ending at the
        // end of today, then pushes AirQuality7Day with the result under jsonDictAq7Day.
        new ErrorDialogTask<Void>(this)
        {
            private JsonDict airQuality;

            @Override
            protected Object doWork(Void... arg0) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException,
                    UnknownHostException, SSLException
            {
                String version = Version.getVersionForServer();
                // An active station must exist; its processor id selects the data.
                long stationId = FSPDatabase.getInstance().getActiveStation().getSleeptrackerProcessorID();
                // the end of today as UTC epoch seconds
                long endSeconds = LocalDate.now().atStartOfDay().plusDays(1L).with(LocalTime.MIDNIGHT)
                        .atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneId.of("UTC")).toEpochSecond();
                // seven days in one-hour steps
                this.airQuality = getServerClient().getEnvironmentSensorData(version, Long.valueOf(stationId), Long.valueOf(endSeconds - 604800L),
                        Long.valueOf(endSeconds), Long.valueOf(3600L));
                return 200;
            }

            @Override
            public void onSuccess()
            {
                Bundle args = new Bundle();
                args.putParcelable("jsonDictAq7Day", this.airQuality);
                ScreenFragment.this.pushScreenWithArgs(new AirQuality7Day(), args);
            }

            @Override
            public void showError(String error, int code, String args)
            {
                // The Bundle created here is not used; the push below carries no data.
                new Bundle().putParcelable("jsonDictAq7Day", null);
                // On failure the screen still opens through pushScreen, with empty
                // arguments and so without jsonDictAq7Day.
                ScreenFragment.this.pushScreen(new AirQuality7Day());
            }
        }.execute();
    }

    protected void showSupportPrompt(String firstArg, String secondArg)
    {
        // Custom layout dialog, cancelable by touch and BACK, with the two arguments filled into
        // the R.string.cH message. One button dismisses; the other opens the support form and then
        // dismisses.
        AlertDialog.Builder builder = this.getHostActivity().createAlertBuilder(R.style.g);
        builder.setCancelable(true);
        builder.setView(R.layout.K);
        final Dialog prompt = builder.show();
        ((TextView) prompt.findViewById(R.id.kg)).setText(getString(R.string.cH, firstArg, secondArg));
        prompt.findViewById(R.id.bZ).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                prompt.dismiss();
            }
        });
        prompt.findViewById(R.id.ca).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ScreenFragment.this.openSupport();
                prompt.dismiss();
            }
        });
    }

    public void showContactSupportDialog()
    {
        // Custom layout dialog that makes the R.id.dL button visible and pads R.id.iU by R.dimen.m
        // on all sides. R.id.eo dismisses and then opens support; R.id.dL only dismisses.
        AlertDialog.Builder builder = this.getHostActivity().createAlertBuilder(R.style.g);
        builder.setCancelable(true);
        builder.setView(R.layout.af);
        final Dialog prompt = builder.show();
        prompt.findViewById(R.id.dL).setVisibility(View.VISIBLE);
        int padding = getResources().getDimensionPixelSize(R.dimen.m);
        prompt.findViewById(R.id.iU).setPadding(padding, padding, padding, padding);
        prompt.findViewById(R.id.eo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                prompt.dismiss();
                ScreenFragment.this.openSupport();
            }
        });
        prompt.findViewById(R.id.dL).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                prompt.dismiss();
            }
        });
    }

    public void setupHelpLinks(View rootView)
    {
        // R.id.ec is hidden for a known station of a type other than TMONITOR; with no station it
        // stays and gets this fragment's listener. R.id.b is wired in every case, and onClick
        // handles both.
        rootView.findViewById(R.id.js).setVisibility(View.VISIBLE);
        Station station = this.getStation();
        if( station != null && station.getType() != Station.StationType.TMONITOR )
        {
            rootView.findViewById(R.id.ec).setVisibility(View.GONE);
        }
        else
        {
            rootView.findViewById(R.id.ec).setOnClickListener(this);
        }
        rootView.findViewById(R.id.b).setOnClickListener(this);
    }

    public void showMinimalHelp(View rootView)
    {
        // Shows the help block but hides three of its rows, so all four ids must exist in
        // rootView.
        rootView.findViewById(R.id.js).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.qK).setVisibility(View.GONE);
        rootView.findViewById(R.id.qL).setVisibility(View.GONE);
        rootView.findViewById(R.id.ke).setVisibility(View.GONE);
    }

    public void openPlayStore(String packageName)
    {
        // A null package name does nothing. Otherwise a market details URI is opened, restricted
        // to the store app's package.
        if( packageName != null )
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        }
    }

    /**
     * Returns the user's first alarm, or a new default alarm when there are none, and records
     * which case it was in AppPrefs.setFirstAlarm. The user account must exist. A first alarm with
     * a longer window is shortened in place, so 7200 becomes 5400; nothing is saved here.
     */
    protected Alarm isSendFlushToSleepZ()
    {
        User user = FSPDatabase.getInstance().getUserAccount();
        List<Alarm> alarms = user.getAlarms();

        Alarm alarm;

        if( alarms == null || alarms.isEmpty() )
        {
            AppPrefs.setFirstAlarm(true);
            alarm = buildDefaultAlarm(user);
        }
        else
        {
            AppPrefs.setFirstAlarm(false);
            alarm = alarms.get(0);

            // the wake window is limited to 90 minutes
            if( alarm.getWindowSecs() > 5400 )
            {
                alarm.setWindowSecs(5400);
            }

        }

        return alarm;
    }

    public Alarm buildDefaultAlarm(User user)
    {
        Alarm alarm = new Alarm();
        alarm.setTag("alarm0");
        // 7:00 AM
        alarm.setTimeSinceMidnightSecs(7*60*60);

        // A stored old window of 0 or less gives 30 minutes; otherwise the stored window is
        // reused. The alarm starts disabled.
        if( AppPrefs.getAlarmOldWindow() <= 0 )
            alarm.setWindowSecs(30*60);
        else
            alarm.setWindowSecs(AppPrefs.getAlarmOldWindow());

        alarm.setEnabled(false);
        alarm.setUser(user.getUserId().longValue());
        // Every bit of the low byte is set in the days mask.
        alarm.setDaysMask(0xff);

        return alarm;
    }

    public void getSetupPollInitialDelaySeconds()
    {
        // Called on the UI thread when ServerSync reports updated sensors; it asks BedManager to
        // refresh with false.
        BedManager.refresh(false);
    }

    /** Called by Main on the current screen after the stations were synced. */
    public void onStationsSynced()
    {
        // overridable by sub-class
    }

    /** Screens that need a connection return true. */
    protected boolean getConnectionStatusGuide()
    {
        // Checked on the target by openScreenTagged before any transaction; true blocks opening
        // while offline.
        return false;
    }
}
