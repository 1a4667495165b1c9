/*
 * Base class for every setup-wizard screen. When isInWizard() is true, opening, replacing and
 * going back are routed to the WizardActivity's own screen stack; otherwise the ScreenFragment
 * behaviour is used. Data for the flow is kept in the fragment's arguments Bundle, which is handed
 * to each next screen, so later screens read what earlier ones stored: the station parcel, the
 * aybInfo JSON, the mode, SSIDs and parsed barcodes. pendingScreen is the target that
 * advanceScreen and replaceWizardScreen open, usually right after an action is passed to the
 * ScreenFlowManager singleton. The class also shows network precondition dialogs, finds and
 * compares bundled firmware, checks sensors through a server hello, and polls for the station
 * before finishing the wizard.
 */
package com.telnonex.applications.serenity.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.SetupReminderManager;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.WifiStayConnectedToSleeptrackerBroadcastReceiver;
import com.telnonex.applications.serenity.WizardActivity;
import com.telnonex.applications.serenity.screens.intro_screens.BedConfigType;
import com.telnonex.applications.serenity.screens.intro_screens.MattressSize;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.applications.serenity.tasks.SensorConfigTask;
import com.telnonex.applications.serenity.tasks.StationWaitTask;
import com.telnonex.permission.AppPermission;
import com.telnonex.smartbed.flan.BarcodeParserSleepZ;
import com.telnonex.smartbed.flan.BarcodeParserTMonitor;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

/**
 * Implements OnClickListener so the shared next button (id bC), wired in onResume, reaches
 * onClick; any other clicked view goes to the superclass.
 */
public class ScreenWizardBase extends ScreenFragment implements View.OnClickListener {

    /**
     * Flag read back by isComplete().
     */
    public boolean isComplete;

    public boolean isBusy;

    public boolean isDirty;

    /**
     * Raised by one on each fetchFspInfo call, before its task starts.
     */
    public int pendingRequests;

    /**
     * The wizard step this fragment shows. It is the switch key in prepareContent and
     * getMarketplacePdfViewerUrl, the value saved in the intro preferences, and the source of the
     * eventTag passed to the network checks and the sensor task.
     */
    public final WizardScreen screen;

    /**
     * initScreen runs only after screen is assigned, so it can rely on the final field.
     */
    public ScreenWizardBase(WizardScreen s)
    {
        screen = s;
        initScreen();

    }

    /**
     * Android recreates fragments through a public no-argument constructor. This one resumes at
     * the step that getStartScreen picks.
     */
    public ScreenWizardBase()
    {
        screen = getStartScreen();
        initScreen();

    }

    /**
     * The default step depends on the build flags: WELCOME when either skip flag is set, else
     * ACTIVATION_CODE_ENTRY. A step name saved by onResume then overrides the default. A null or
     * unknown saved name makes valueOf throw, and the empty catch keeps the default. For example,
     * a saved "WELCOME" wins over ACTIVATION_CODE_ENTRY, while a saved "NOPE" leaves the default
     * in place.
     */
    public static WizardScreen getStartScreen() {

        WizardScreen firstScreen = WizardScreen.WELCOME;
        if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME) {
            firstScreen = WizardScreen.WELCOME;
        }
        else {
            firstScreen = WizardScreen.ACTIVATION_CODE_ENTRY;
        }
        try {
            firstScreen = WizardScreen.valueOf(AppPrefs.getIntroLastScreen());
        }
        catch (Exception e) {
        }
        return firstScreen;
    }

    /**
     * Target for advanceScreen, isSnoreReliefOptIn and every outcome of checkSensorConnections. It
     * is set through setPendingScreen. When it is null, advanceScreen does nothing, because of the
     * null check in openWizardScreen.
     */
    public WizardScreen pendingScreen;

    /**
     * Assigned in onCreateView, so it is null before the view is created; showLogDialog allows for
     * that.
     */
    public ScreenFlowManager wizardState;

    /**
     * Non-null only while registered. isSupportsAdjustableBase and unregisterWifiReceiver both
     * test it, so repeated calls to either one are harmless.
     */
    private WifiStayConnectedToSleeptrackerBroadcastReceiver wifiReceiver = null;

    /**
     * Builds the fragment for s and gives it this screen's arguments Bundle, so the flow keys
     * stored by earlier steps reach the next one. A null s is ignored.
     */
    protected void openWizardScreen(WizardScreen s)
    {
        if (s == null) {
            return;
        }
        openScreenWithArgs(s.createScreen(), getArguments());
    }

    /**
     * Unlike openWizardScreen, this has no null check. In wizard mode the WizardActivity replaces
     * the top of its stack.
     */
    protected void replaceWizardScreen(WizardScreen s)
    {
        if (isInWizard()) {
            ((WizardActivity) getHostActivity()).replaceScreen(s.createScreen(), getArguments());
            return;
        }
        // Outside the wizard the ScreenFragment replace is used, with the same shared arguments.
        replaceScreenWithArgs(s.createScreen(), getArguments());
    }

    /**
     * Pushes pendingScreen through openWizardScreen. In wizard mode nothing happens unless this
     * fragment is resumed, because of the check in openScreenWithArgs.
     */
    public void advanceScreen()
    {
        openWizardScreen(pendingScreen);
    }

    /**
     * Swaps the current screen for pendingScreen in place, instead of pushing it on top.
     */
    public void isSnoreReliefOptIn()
    {
        replaceWizardScreen(pendingScreen);
    }

    /**
     * The cast means that in wizard mode sf must be a ScreenWizardBase. Unlike the two overloads
     * below, this push has no isResumed check.
     */
    @Override
    public void openScreen(ScreenFragment sf) {
        if (!isInWizard()) {
            super.openScreen(sf);
            return;
        }
        // Wizard screens call getArguments() without null checks (onCreateView,
        // getOrCreateStation), so each pushed screen is given at least an empty Bundle.
        if (sf.getArguments() == null) {
            sf.setArguments(new Bundle());
        }

        ((WizardActivity) getHostActivity()).pushScreen((ScreenWizardBase) sf);
    }

    @Override
    public void openScreenWithArgs(ScreenFragment sf, Bundle args) {

        if (!isInWizard()) {
            super.openScreenWithArgs(sf, args);
            return;
        }
        // While this screen is not resumed, the request is dropped rather than queued, so a task
        // that finishes in the background does not push a screen.
        if (!isResumed()) {
            return;
        }

        // With null args, sf keeps whatever arguments it already had.
        if (args != null) {
            sf.setArguments(args);
        }

        ((WizardActivity) getHostActivity()).pushScreen((ScreenWizardBase) sf);
    }

    @Override
    public void openScreenWithStrings(ScreenFragment sf, String... strings) {

        if (!isInWizard()) {
            super.openScreenWithStrings(sf, strings);
            return;
        }

        if (!isResumed()) {
            return;
        }

        // A fresh Bundle holds only the "strings" array, so none of the shared flow keys are
        // passed to sf. prepareContent uses this to give a Webview its URLs.
        Bundle args = new Bundle();
        args.putStringArray("strings", strings);
        sf.setArguments(args);
        ((WizardActivity) getHostActivity()).pushScreen((ScreenWizardBase) sf);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getArguments().isEmpty();

        // The flow manager is a singleton. Starting it with this fragment and its screen ties the
        // manager to the screen now being shown.
        wizardState = ScreenFlowManager.getInstance();

        wizardState.start(this, screen);
        return getView();
    }

    /**
     * Each resume forces portrait orientation and wires the next button. Outside the wizard the
     * button is hidden with INVISIBLE, which keeps its layout space. The step name is saved as the
     * last intro screen only when isEnabled() is true. The default is false, so only subclasses
     * that override isEnabled record progress for getStartScreen to read on the next launch.
     */
    @Override
    public void onResume() {
        super.onResume();
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View root = getView();
        if (null != root) {
            View next = root.findViewById(AppResources.Ids.bC);
            if (null != next) {
                if (isInWizard()) {
                    next.setOnClickListener(this);
                } else {
                    next.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (isEnabled()) {
            AppPrefs.setIntroLastScreen(screen.name());
        }
    }

    /**
     * Pairs with isSupportsAdjustableBase, so the wifi receiver lives only while the screen is
     * started. After a restart, isSupportsAdjustableBase must be called again.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterWifiReceiver();
    }

    /** Back for a screen whose canHandleBack returns true; by default the wizard's goBack. */
    public void handleBack() {
        goBack();
    }

    /**
     * In wizard mode back does not pop a screen here. It hands control to the activity's
     * openNotificationSettings.
     */
    @Override
    public void goBack() {
        if (!isInWizard()) {
            super.goBack();
            return;
        }

        ((WizardActivity) getHostActivity()).openNotificationSettings();


    }

    /**
     * Writes INTRO_NEXT_SCREEN only while this screen is not resumed; while it is resumed the call
     * does nothing. apply() updates the preferences in memory at once and writes them to disk
     * asynchronously.
     */
    public void saveNextScreen() {
        if (!isResumed()) {
            SharedPreferences prefs = getAppPreferences();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("INTRO_NEXT_SCREEN", screen.name());
            edit.apply();
        }
    }

    /**
     * Final, so subclasses cannot change it. For ROUTINE_GOAL_SETUP it opens a Webview whose
     * "strings" array holds the remote goals-help URL first and the bundled FAQ page second. Every
     * other step defers to the superclass.
     */
    @Override
    protected final void prepareContent()
    {
        switch(screen) {
            case ROUTINE_GOAL_SETUP:
                String urls[] = new String[2];

                urls[0] = ConfigManager.getSleepTrackerGoalsHelpUrl();
                urls[1] = getAssetUrl("sleeptracker-faq-export.html");

                Webview webView = new Webview();
                openScreenWithStrings(webView, urls);
                break;
            default:
                super.prepareContent();
                break;
        }
    }

    /**
     * Only clears the in-progress flag, so isBusy() reports false afterwards.
     */
    public void getRemoteInfoIconUrl()
    {
        setInProgress(false);
    }

    /**
     * GDPR_PROVIDING_CONSENT returns 0; every other step uses the superclass value.
     */
    @Override
    protected int getMarketplacePdfViewerUrl() {
        switch (screen) {
            case GDPR_PROVIDING_CONSENT:
                return 0;
            default:
                return super.getMarketplacePdfViewerUrl();
        }
    }

    /**
     * The next button acts only if checkWifiRequirements passes; on failure that method has
     * already shown its dialog. On SOB_NET_DISCONNECTED, goBack runs before saveNextScreen. The
     * other steps just call saveNextScreen.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == AppResources.Ids.bC) {
            if (this.checkWifiRequirements(screen.eventTag)) {
                if (screen == WizardScreen.SOB_NET_DISCONNECTED) {
                    this.goBack();
                }
                this.saveNextScreen();
            }
        }
        else {
            super.onClick(v);
        }
    }

    /**
     * Item 6144 is added in every build, but onContextItemSelected acts on it only in DEBUG
     * builds.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, 6144, Menu.NONE, AppResources.Strings.eX);
    }

    /**
     * The superclass gets the first chance at the item. In DEBUG builds, 6144 opens the
     * screen-history dialog, and 6145 and 6146 are consumed with no action. In other builds this
     * method returns only what the superclass returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = super.onContextItemSelected(item);

        if (result) {
            return result;
        }

        int id = item.getItemId();

        if (AppConfig.DEBUG) {
            if (id == 6144) {
                this.showLogDialog();
                result = true;
            }
            else if (id == 6145 || id == 6146) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Lists the flow manager's screen names one per line. For example, ["WELCOME",
     * "ACTIVATION_CODE_ENTRY"] gives "WELCOME\nACTIVATION_CODE_ENTRY\n". Before onCreateView the
     * list is empty, so the message is blank. The single button has a null listener, so it only
     * dismisses the dialog.
     */
    private void showLogDialog()
    {
        List<String> logs = null;
        if (this.wizardState != null) {
            logs = wizardState.getScreenNames();
        }
        else {
            logs = new ArrayList<String>();
        }
        StringBuilder builder = new StringBuilder();
        for (String log : logs) {
            builder.append(log);
            builder.append('\n');
        }

        AlertDialog.Builder dialog = createDialogBuilder();

        dialog.setTitle(AppResources.Strings.fT);
        dialog.setMessage(builder.toString());
        dialog.setNegativeButton(AppResources.Strings.hD, null);

        dialog.show();
    }

    /**
     * Registers a receiver for supplicant state changes on the host activity. The null guard means
     * repeated calls register it only once until onStop clears it. From TIRAMISU on, the overload
     * that takes an export flag is used, because earlier releases do not have it.
     */
    protected void isSupportsAdjustableBase()
    {
        if (wifiReceiver == null) {
            final IntentFilter filters = new IntentFilter();
            filters.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            wifiReceiver = new WifiStayConnectedToSleeptrackerBroadcastReceiver(getHostActivity());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                getHostActivity().registerReceiver(wifiReceiver, filters);
            } else {
                getHostActivity().registerReceiver(wifiReceiver, filters, Context.RECEIVER_EXPORTED);
            }
        }
    }

    /**
     * cancelReconnect runs before unregistering the receiver. The field is nulled afterwards, so
     * isSupportsAdjustableBase can register again and a second call here does nothing.
     */
    private void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            wifiReceiver.cancelReconnect();
            getHostActivity().unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    /**
     * The requirement mode comes from isNotCustomBuild(): 1 needs NetworkMonitor to report a
     * connection, 2 needs a host session, and 3 needs either one. 0 and any other value pass at
     * once. On failure a dialog is shown whose positive button opens the wifi settings, and false
     * is returned; the caller must not proceed. For example, with mode 3, no session but a mobile
     * connection, the check passes.
     */
    public boolean checkWifiRequirements(SetupScreen ss)
    {
        switch (isNotCustomBuild()) {
            case 1:
                // Mobile OR wifi - point at internet connection
                if (!NetworkMonitor.getInstance().isConnected())
                {
                    createDialogBuilder()
                            .setTitle(AppResources.Strings.qU)
                            .setMessage(ss.formatMessage(getString(AppResources.Strings.qS)))
                            .setNegativeButton(AppResources.Strings.hD, null)
                            .setPositiveButton(AppResources.Strings.ht, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getHostActivity().openWifiSettings();
                                }
                            })
                            .show();
                    return false;
                }
                break;
            case 2:
                // WIFI ONLY - Point at sleeptracker
                if (!getHostActivity().hasSession())
                {
                    createDialogBuilder()
                            .setTitle(AppResources.Strings.qU)
                            .setMessage(ss.formatMessage(getString(AppResources.Strings.qT, getSmartbedSsid())))
                            .setNegativeButton(AppResources.Strings.hD, null)
                            .setPositiveButton(AppResources.Strings.ht, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getHostActivity().openWifiSettings();
                                }
                            })
                            .show();
                    return false;
                }
                break;
            case 3:
                // WIFI OR MOBILE - Point at sleeptracker or internet connection
                if (!getHostActivity().hasSession() && !NetworkMonitor.getInstance().isConnected())
                {
                    createDialogBuilder()
                            .setTitle(AppResources.Strings.qU)
                            .setMessage(ss.formatMessage(getString(AppResources.Strings.qR)))
                            .setNegativeButton(AppResources.Strings.hD, null)
                            .setPositiveButton(AppResources.Strings.ht, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getHostActivity().openWifiSettings();
                                }
                            })
                            .show();
                    return false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Returns 0, so checkWifiRequirements skips every check unless a subclass returns 1, 2 or 3.
     */
    protected int isNotCustomBuild()
    {
        return 0;
    }

    /**
     * Hook that handleFspInformation calls when the product is not recognised; it does nothing
     * here.
     */
    public void onSetupSkipped() {
    }

    /**
     * Acts only in wizard mode. The inviteToken extra is removed from the activity's intent before
     * the wizard exits. The flow manager is reset only after exitWizard.
     */
    protected void finishWizard()
    {
        if (isInWizard()) {
            Intent toDash = getHostActivity().getIntent();
            toDash.removeExtra("inviteToken");

            ((WizardActivity) getHostActivity()).exitWizard();

            ScreenFlowManager.reset();

        }
    }

    /** A screen asks to end the wizard; by default the wizard finishes. */
    public void onFinishRequested()
    {
        finishWizard();
    }

    /**
     * The station id is its name (StationWaitTask waits for a synced station of that name), or null
     * when that is blank. Only message 2020 with arg1
     * 222 completes setup; all other messages are ignored.
     */
    protected void pollForActiveBed()
    {
        String stationId = null;

        Station station = getOrCreateStation();
        if (station != null && !CommonUtils.isBlank(station.getName())) {
            stationId = station.getName();
        }

        // The handler wraps a FragmentMessageHandler tied to this fragment. Messages from the wait
        // task are delivered through it.
        Handler handler = new Handler(new FragmentMessageHandler(this, new FragmentMessageHandler.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                switch (msg.what) {
                    case 2020:
                        switch (msg.arg1) {
                            case 222:
                                onSetupComplete();
                                break;
                        }
                        break;
                }
            }
        }));
        new StationWaitTask(this, SetupScreen.POLL_FOR_ACTIVE_AND_ASSIGN_IF_NECESSARY, stationId, handler).execute();
    }

    /**
     * When resumed, the user is saved to the server, the completion flags are set and the setup
     * reminder is cancelled, all before finishWizard. When not resumed, none of these steps run;
     * only the step name is recorded under INTRO_COMPLETE_SCREEN.
     */
    private void onSetupComplete()
    {
        if (isResumed()) {
            ServerSync.saveUserRemote();
            AppPrefs.setFakeDashFromIntro(true);
            AppPrefs.markWizardDone();
            SetupReminderManager.cancelSetupReminder(getHostActivity());
            finishWizard();
        }
        else {
            SharedPreferences prefs = getAppPreferences();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("INTRO_COMPLETE_SCREEN", screen.name());
            edit.apply();
        }
    }

    /**
     * Does nothing while a progress dialog is shown. The positive button, which opens
     * REDEEM_INVITE, exists only when a skip flag is set. The neutral button asks for
     * confirmation: yes sends NEXT to the flow manager and advances to pendingScreen, and no
     * reopens this same dialog. The negative button finishes the wizard. The dialog cannot be
     * cancelled, so a button must be chosen.
     */
    protected void showInviteDialog()
    {
        final ScreenFlowManager state = ScreenFlowManager.getInstance();

        if (isProgressShown()) {
            return;
        }

        AlertDialog.Builder threeButton = getHostActivity().createThreeButtonDialogBuilder();
        threeButton.setTitle(AppResources.Strings.lD);
        threeButton.setMessage(AppResources.Strings.jJ);
        if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME) {
            threeButton.setPositiveButton(AppResources.Strings.jK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openWizardScreen(WizardScreen.REDEEM_INVITE);
                }
            });
        }
        threeButton.setNeutralButton(AppResources.Strings.jL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createDialogBuilder()
                        .setTitle(AppResources.Strings.lD)
                        .setMessage(AppResources.Strings.jI)
                        .setPositiveButton(AppResources.Strings.hn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                state.handleAction(IntroScreenFlow.FlowAction.NEXT);
                                advanceScreen();
                            }
                        })
                        .setNegativeButton(AppResources.Strings.hp, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showInviteDialog();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
        threeButton.setNegativeButton(AppResources.Strings.hp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWizard();
            }
        });
        threeButton.setCancelable(false);
        threeButton.show();
    }

    /**
     * The station is cached under "station" in the shared arguments. On the first call outside the
     * wizard it comes from requireStation(false); inside the wizard a new blank Station is
     * created. It is then stored, so later calls and following screens get that same entry.
     */
    public final Station getOrCreateStation()
    {
        Station result = (Station) getArguments().getParcelable("station");
        if (result == null) {
            if (!isInWizard()) {
                result = requireStation(false);
            }
            else {
                result = new Station();
            }
            getArguments().putParcelable("station", result);
        }
        return result;
    }

    /**
     * Rebuilds the station from the "aybInfo" JSON that storeStationInfo or fillBedInfo left in
     * the arguments.
     */
    protected void restoreStationSettings()
    {
        Station station = getOrCreateStation();
        JsonDict aybInfoDict = JsonDict.parse(getArguments().getString("aybInfo"));
        applyStationSettings(station, aybInfoDict);
    }

    /**
     * Reverses storeStationInfo and saveStationJson: mattressConfig goes to mattressConfiguration,
     * isUnsync to unsynchronized, hasMotorsReversed to motorsReversed, remoteSerialNumber to
     * remoteSerial, and the other keys to the fields of their names. A key renamed in one of these
     * methods must be renamed in all three.
     */
    protected void applyStationSettings(Station station, JsonDict aybInfoDict)
    {
        station.setFoundationSize(aybInfoDict.getInt("foundationSize", (Integer) null));
        station.setMattressConfiguration(aybInfoDict.getInt("mattressConfig", (Integer) null));
        station.setIsAdjustableBase(aybInfoDict.getBoolean("isAdjustableBase", (Boolean) null));
        station.setUnsynchronized(aybInfoDict.getBoolean("isUnsync", (Boolean) null));
        station.setMotorsReversed(aybInfoDict.getBoolean("hasMotorsReversed", (Boolean) null));
        station.setRemoteSerial(aybInfoDict.getString("remoteSerialNumber", ""));

        // Stores the updated station back under "station", so getOrCreateStation on later screens
        // returns it.
        getArguments().putParcelable("station", station);
    }

    /**
     * Saves the current station's settings into the arguments' "aybInfo", not into AppPrefs.
     */
    protected void persistStation()
    {
        storeStationInfo(getOrCreateStation());
    }

    /**
     * Builds the same JSON as storeStationInfo but saves it through AppPrefs.setAybInfo. bedType
     * is derived from the foundation size and the adjustable flag, and is UNKNOWN when
     * fromSizeAndAdjustable returns null. applyStationSettings does not read bedType back.
     */
    protected void saveStationJson(Station station)
    {
        JsonDict infoJson = new JsonDict();

        BedConfigType bedConfigType = BedConfigType.fromSizeAndAdjustable(station.getFoundationSize(), station.getIsAdjustableBase());
        if (bedConfigType != null) {
            infoJson.put("bedType", bedConfigType.name());
        }
        else {
            infoJson.put("bedType", BedConfigType.UNKNOWN.name());
        }

        infoJson.put("foundationSize", station.getFoundationSize());

        infoJson.put("mattressConfig", station.getMattressConfiguration());

        infoJson.put("isAdjustableBase", station.getIsAdjustableBase());

        infoJson.put("isUnsync", station.getUnsynchronized());

        infoJson.put("hasMotorsReversed", station.getMotorsReversed());

        infoJson.put("remoteSerialNumber", station.getRemoteSerial());

        AppPrefs.setAybInfo(infoJson.toString());
    }

    /**
     * Same JSON as saveStationJson, written to the arguments under "aybInfo", where
     * restoreStationSettings reads it.
     */
    public void storeStationInfo(Station station)
    {
        JsonDict infoJson = new JsonDict();

        BedConfigType bedConfigType = BedConfigType.fromSizeAndAdjustable(station.getFoundationSize(), station.getIsAdjustableBase());
        if (bedConfigType != null) {
            infoJson.put("bedType", bedConfigType.name());
        }
        else {
            infoJson.put("bedType", BedConfigType.UNKNOWN.name());
        }

        infoJson.put("foundationSize", station.getFoundationSize());

        infoJson.put("mattressConfig", station.getMattressConfiguration());

        infoJson.put("isAdjustableBase", station.getIsAdjustableBase());

        infoJson.put("isUnsync", station.getUnsynchronized());

        infoJson.put("hasMotorsReversed", station.getMotorsReversed());

        infoJson.put("remoteSerialNumber", station.getRemoteSerial());

        getArguments().putString("aybInfo", infoJson.toString());
    }

    /**
     * Stored as the int 1 or 0, not as a boolean, so readers of "sensorsSwitched" must use getInt.
     * checkSensorConnections sets it to 1 when it finds the sensors swapped.
     */
    protected void setSensorsSwitched(boolean whetherSwitched)
    {
        int flag = 0;
        if (whetherSwitched) {
            flag = 0x1;
        }
        getArguments().putInt("sensorsSwitched", flag);
    }

    /**
     * Changes the caller's aybData and always writes it to "aybInfo", replacing the previous
     * value. bedType codes 1 to 4 map to TWIN, FULL, QUEEN and KING_ONE_BASE, each with
     * mattressConfig 1. Code 1 gets TWIN_ADJ or TWIN_FLAT; codes 2 to 4 get FULL_QUEEN_KING_ADJ or
     * FULL_QUEEN_KING_FLAT. For example, (3, true) gives foundationSize QUEEN's code and
     * FULL_QUEEN_KING_ADJ. Any other code adds only isAdjustableBase.
     */
    public void fillBedInfo(int bedType, boolean isAdjustable, JsonDict aybData)
    {
        aybData.put("isAdjustableBase", isAdjustable);

        if (bedType == 4) {
            aybData.put("mattressConfig", 1);
            aybData.put("foundationSize", MattressSize.KING_ONE_BASE.getCode());
            if (isAdjustable) {
                aybData.put("bedType", BedConfigType.FULL_QUEEN_KING_ADJ.name());
            }
            else {
                aybData.put("bedType", BedConfigType.FULL_QUEEN_KING_FLAT.name());
            }
        }
        else if (bedType == 3) {
            aybData.put("mattressConfig", 1);
            aybData.put("foundationSize", MattressSize.QUEEN.getCode());
            if (isAdjustable) {
                aybData.put("bedType", BedConfigType.FULL_QUEEN_KING_ADJ.name());
            }
            else {
                aybData.put("bedType", BedConfigType.FULL_QUEEN_KING_FLAT.name());
            }
        }
        else if (bedType == 2) {
            aybData.put("mattressConfig", 1);
            aybData.put("foundationSize", MattressSize.FULL.getCode());
            if (isAdjustable) {
                aybData.put("bedType", BedConfigType.FULL_QUEEN_KING_ADJ.name());
            }
            else {
                aybData.put("bedType", BedConfigType.FULL_QUEEN_KING_FLAT.name());
            }
        }
        else if (bedType == 1) {
            aybData.put("mattressConfig", 1);
            aybData.put("foundationSize", MattressSize.TWIN.getCode());
            if (isAdjustable) {
                aybData.put("bedType", BedConfigType.TWIN_ADJ.name());
            }
            else {
                aybData.put("bedType", BedConfigType.TWIN_FLAT.name());
            }
        }

        getArguments().putString("aybInfo", aybData.toString());
    }

    /**
     * Below API 31 the fine location permission decides the analytics value; from 31 on the coarse
     * one does. One event is tracked, with a single key whose value is cf or bS. onScreenChanged
     * then runs 500 ms later through the root view's queue, so the view must exist when this is
     * called.
     */
    @Override
    public void onPermissionsGranted() {
        HashMap<String, String> map = new HashMap<>();
        boolean enabled;
        if (android.os.Build.VERSION.SDK_INT < 31) {
            enabled = AppPermission.LOCATION_FINE.isGranted();
        } else {
            enabled = AppPermission.LOCATION_COARSE.isGranted();
        }
        map.put(getString(AppResources.Strings.aC), getString((enabled ? AppResources.Strings.cf : AppResources.Strings.bS)));
        Analytics.trackActivityWithData(getString(AppResources.Strings.cg), map);
        View root = getView();
        root.postDelayed(() -> {
            onScreenChanged(screen);
        }, 500);
    }

    /**
     * Type 2 looks in firmware_sts20 for a name starting with "SleeptrackerZOS" and ending in
     * ".stb". If none matches, it falls through to the type 1 search of firmware_sts40 for
     * "Firmware*.stb". The first match's bare file name is returned. Other types return null. If
     * listing the assets throws, an error dialog is shown whose button goes back, and null is
     * returned.
     */
    protected String findFirmwareAsset(int type)
    {
        try {
            switch (type) {
                case 2:
                    for (String value : getHostActivity().getAssets().list("firmware_sts20")) {
                        if (value.startsWith("SleeptrackerZOS") && value.endsWith(".stb")) {
                            if (AppConfig.DEBUG) {
                                Toast.makeText(getHostActivity(), "DEBUG:" + value, Toast.LENGTH_LONG).show();
                            }
                            return value;
                        }
                    }
                    // no matching sts20 image: go on searching the sts40 firmware
                case 1:
                    for (String value : getHostActivity().getAssets().list("firmware_sts40")) {
                        if (value.startsWith("Firmware") && value.endsWith(".stb")) {
                            if (AppConfig.DEBUG) {
                                Toast.makeText(getHostActivity(), "DEBUG:" + value, Toast.LENGTH_LONG).show();
                            }
                            return value;
                        }
                    }
                    return null;
                default:
                    return null;
            }
        }
        catch (Exception e) {
            createDialogBuilder()
                    .setTitle(AppResources.Strings.lF)
                    .setMessage(SetupScreen.GET_BUNDLED_SLEEPZ_FIRMWARE.formatMessage(getString(AppResources.Strings.jB) + e.getMessage()))
                    .setNegativeButton(AppResources.Strings.hD, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goBack();
                        }
                    })
                    .show();

        }
        return null;
    }

    public boolean isFirmwareUpgradeNeeded(FLANManager.FSPInformation fspInfo, String fwAsset)
    {
        boolean upgradeFirmware = false;
        if (fspInfo != null && !"???".equals(fspInfo.fspVersion)) {
            String[] currentVersion = fspInfo.fspVersion.split("[.]", 3);
            int currentMaj = Integer.parseInt(currentVersion[0]);
            int currentMin = Integer.parseInt(currentVersion[1]);
            int currentRev = Integer.parseInt(currentVersion[2]);

            String[] compareVersion = fwAsset.split("[.]", 3);
            int compareMaj = Integer.parseInt(compareVersion[0]);
            int compareMin = Integer.parseInt(compareVersion[1]);
            int compareRev = Integer.parseInt(compareVersion[2]);

            if (compareMaj > currentMaj) {
                upgradeFirmware = true;
            }
            else if (compareMaj == currentMaj) {
                if (compareMin > currentMin) {
                    upgradeFirmware = true;
                }
                else if (compareMin == currentMin) {
                    if (compareRev > currentRev) {
                        upgradeFirmware = true;
                    }
                }
            }
        }
        else {
            if (AppConfig.DEBUG) {
                Toast.makeText(getContext(), "Unable to read firmware version", Toast.LENGTH_SHORT).show();
            }
        }
        return upgradeFirmware;
    }

    /**
     * Type 2 matches "_v" up to the shortest following ".stb", where the dot matches any
     * character. For example, "X_v1.2.3.stb" gives "1.2.3". With no match it falls through to the
     * type 1 pattern, so "Firmware_2.0.1_sleeptracker.stb" gives "2.0.1". Other types, or no match
     * at all, return null.
     */
    public String extractFirmwareVersion(String fileName, int type)
    {
        Matcher m;
        switch (type) {
            case 2:
                m = Pattern.compile("_v(.*?).stb").matcher(fileName);
                if (m.find()) {
                    return m.group(1);
                }
                // no match: try the sts40 file name pattern
            case 1:
                m = Pattern.compile("Firmware_(.*?)_sleeptracker").matcher(fileName);
                if (m.find()) {
                    return m.group(1);
                }
                break;
        }
        return null;
    }

    /**
     * Shows its toast only in firmware test mode.
     */
    public void showMimicFailDebug()
    {
        if (AppPrefs.isFirmwareTestMode()) {
            Toast.makeText(getHostActivity(), "DEBUG: MIMICKING CONFIG-ALL FAIL", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the SSID derived from the station's MAC under "expectedSSID".
     */
    protected void putExpectedSsid()
    {
        getArguments().putString("expectedSSID", buildSleeptrackerSsid(getStation().getMacAddress()));
    }



    /**
     * A MAC longer than three characters gives "Sleeptracker-" plus its last five characters in
     * upper case. For example, "aa:bb:cc:dd:ee:ff" gives "Sleeptracker-EE:FF", the same form
     * handleFspInformation builds. Shorter input returns "XX-YY" without the prefix.
     */
    private String buildSleeptrackerSsid(String mac)
    {
        String result = "XX-YY";
        if (mac.length() > 3) {
            String suffix = mac.substring(mac.length() - 5);
            result = "Sleeptracker-" + suffix.substring(0, 2).toUpperCase() + suffix.substring(2).toUpperCase();
        }
        return result;
    }

    /**
     * Returns the placeholder until setSmartbedSsid stores a value; the case-2 network dialog
     * shows it.
     */
    protected String getSmartbedSsid()
    {
        String ssid = getArguments().getString("smartbedssid");
        if (ssid == null) {
            ssid = "Sleeptracker-XX-YY";
        }
        return ssid;
    }

    protected void setSmartbedSsid(String ssid)
    {
        getArguments().putString("smartbedssid", ssid);
    }

    /**
     * The parse result is cached under "sleepZSerial". The serial comes from the "barcode"
     * argument, or else from the station's barcode. A parse failure is swallowed and nothing is
     * cached, so null is returned and the parse is tried again on the next call. getTMonitorParser
     * uses the same key, so only one parser kind is cached per flow.
     */
    protected BarcodeParserSleepZ getSleepZParser()
    {
        BarcodeParserSleepZ parser = (BarcodeParserSleepZ) getArguments().getParcelable("sleepZSerial");
        if (parser == null) {
            String serial = getArguments().getString("barcode");
            if (serial == null) {
                serial = getOrCreateStation().getBarcode();
            }
            try {
                parser = BarcodeParserSleepZ.parse(serial);
                getArguments().putParcelable("sleepZSerial", parser);
            }
            catch (Exception e) {
            }
        }
        return parser;
    }

    /**
     * Same caching as getSleepZParser, under the shared "sleepZSerial" key.
     */
    protected BarcodeParserTMonitor getTMonitorParser()
    {
        BarcodeParserTMonitor parser = (BarcodeParserTMonitor) getArguments().getParcelable("sleepZSerial");
        if (parser == null) {
            String serial = getArguments().getString("barcode");
            if (serial == null) {
                serial = getOrCreateStation().getBarcode();
            }
            try {
                parser = BarcodeParserTMonitor.parse(serial);
                getArguments().putParcelable("sleepZSerial", parser);
            }
            catch (Exception e) {
            }
        }
        return parser;
    }

    /**
     * An unset mode means NORMAL; a stored name that is not in the enum makes valueOf throw.
     */
    public IntroScreenFlow.FlowMode getMode()
    {
        String modeS = getArguments().getString("mode");
        if (modeS == null) {
            return IntroScreenFlow.FlowMode.NORMAL;
        }
        return IntroScreenFlow.FlowMode.valueOf(modeS);
    }

    /**
     * Returns NORMAL when setMode has never run.
     */
    protected IntroScreenFlow.FlowMode getPreviousMode() {
        String modeS = getArguments().getString("modePrev");
        if (modeS == null) {
            return IntroScreenFlow.FlowMode.NORMAL;
        }
        return IntroScreenFlow.FlowMode.valueOf(modeS);
    }

    /**
     * Saves the current mode as "modePrev" before storing the new one. For example, with no mode
     * set, setMode(X) gives modePrev NORMAL and mode X; a later setMode(Y) gives modePrev X.
     */
    public void setMode(IntroScreenFlow.FlowMode mode) {
        getArguments().putString("modePrev", getMode().name());
        getArguments().putString("mode", mode.name());
    }

    /**
     * The task's own error display is replaced by onError, which is empty here, so subclasses
     * decide how failures appear. suppressDialog must be called before execute. On success the
     * result is cast to FSPInformation and handed, with the captured station, to
     * handleFspInformation.
     */
    public void fetchFspInfo(final Station station, SetupScreen setupScreen, boolean suppressDialog) {
        ++pendingRequests;
        SensorConfigTask task = new SensorConfigTask(this, null, setupScreen) {
            @Override
            protected void onSuccess() {
                FLANManager.FSPInformation result = (FLANManager.FSPInformation) getResult();

                handleFspInformation(station, result);
            }

            @Override
            protected void showError(Exception e) {
                onError(setupScreen, e);
            }
        };

        if (suppressDialog) {
            task.suppressDialog();
        }

        task.execute();
    }

    /**
     * Stores the info under "fspinfo" and keeps its MAC. A product counts as SleepZ when its model
     * is sts20, or when it is not failsafe, is neither sts20 nor sts40, and lists the "sleepz"
     * feature. A recognised non-failsafe unit gets its serial copied, its host cleared and its
     * SSID built from the MAC from index 12. For example, "AA:BB:CC:DD:EE:FF" gives
     * "Sleeptracker-EE:FF". A recognised failsafe unit only calls saveNextScreen. Anything else
     * dismisses the progress dialog and calls onSetupSkipped.
     */
    protected void handleFspInformation(Station station, FLANManager.FSPInformation result) {
        getArguments().putParcelable("fspinfo", result);
        macAddress = result.macAddress;
        boolean isSts40 = "sts40".equalsIgnoreCase(result.productModel);
        boolean isSts20 = "sts20".equalsIgnoreCase(result.productModel);
        boolean isFailSafe = "Failsafe".equalsIgnoreCase(result.operatingMode) || result.failSafeMode;
        boolean isSleepZ = false;
        isSleepZ = (!isFailSafe && !isSts20 && !isSts40 && result.productFeatures.contains("sleepz")) || isSts20;
        if (isSts40 || isSleepZ) {
            if (!isFailSafe) {
                station.setSerialNumber(result.serial);
                setSmartbedSsid("Sleeptracker-" + macAddress.substring(12).toUpperCase());
                station.setHost(null);
                saveNextScreen();
            } else {
                saveNextScreen();
            }
        } else {
            if (isProgressShown()) {
                dismissDialogs();
            }
            onSetupSkipped();
        }
    }

    /**
     * Empty hook for flare codes; subclasses override it.
     */
    public void onFlareCode(SetupScreen errorScreen, int suppressFlags, FLANManager.FlareCode flareCode)
    {
    }

    /**
     * Empty hook; fetchFspInfo sends its task errors here.
     */
    public void onError(SetupScreen errorScreen, Exception e)
    {
    }

    /**
     * On the worker thread, the server hello response is stored in helloResponse, and a missing
     * sensor status counts as "disconnected". unplugged means the station's own side is
     * disconnected. sensorState is 1 when exactly one sensor is connected, 2 when both are, and
     * otherwise 0, which also covers the case of not being resumed. For example, with a LOC_LEFT
     * station, left disconnected and right connected, the result is CORRECT_SENSOR_UNPLUGGED. With
     * left connected and right disconnected, it is SENSORS_SWAPPED. Every outcome then replaces
     * this screen with pendingScreen.
     */
    public void checkSensorConnections() {
        new ErrorDialogTask<Void>(this, screen.eventTag) {
            boolean unplugged = false;
            int sensorState = 0;

            @Override
            protected Object doWork(Void... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
                helloResponse = getServerClient().sayHello(Version.getVersionForServer(), getStation().getDeviceId(), getStation().getSleeptrackerProcessorID().longValue());

                String sensorOne = helloResponse.getDict("helloData").getDict("leftSensor").getString("status", "disconnected");
                String sensorTwo = helloResponse.getDict("helloData").getDict("rightSensor").getString("status", "disconnected");

                Station station = getOrCreateStation();
                switch (station.getSensorKind()) {
                    case LOC_LEFT:
                        if (sensorOne.equalsIgnoreCase("disconnected")) {
                            unplugged = true;
                        }
                        break;
                    case LOC_RIGHT:
                        if (sensorTwo.equalsIgnoreCase("disconnected")) {
                            unplugged = true;
                        }
                        break;
                    default:
                        break;
                }

                if (isResumed()) {
                    if (sensorTwo.equalsIgnoreCase("connected") && sensorOne.equalsIgnoreCase("disconnected")) {
                        sensorState = 1;
                    }
                    else if (sensorTwo.equalsIgnoreCase("disconnected") && sensorOne.equalsIgnoreCase("connected")) {
                        sensorState = 1;
                    }
                    else if (sensorTwo.equalsIgnoreCase("connected") && sensorOne.equalsIgnoreCase("connected")) {
                        sensorState = 2;
                    }
                }
                // The task's result is the hello statusCode, or -1 when that key is absent.
                return helloResponse.getInt("statusCode", -1);
            }

            @Override
            public void onSuccess() {
                ScreenFlowManager state = ScreenFlowManager.getInstance();
                if (unplugged && sensorState == 1) {
                    state.handleAction(IntroScreenFlow.FlowAction.CORRECT_SENSOR_UNPLUGGED);
                    replaceWizardScreen(pendingScreen);
                }
                else if (sensorState == 2) {
                    state.handleAction(IntroScreenFlow.FlowAction.BOTH_SENSORS_PLUGGED_IN);
                    replaceWizardScreen(pendingScreen);
                }
                else if (sensorState == 0) {
                    state.handleAction(IntroScreenFlow.FlowAction.BOTH_SENSORS_NOT_PLUGGED_IN);
                    replaceWizardScreen(pendingScreen);
                }
                else {
                    setSensorsSwitched(true);

                    state.handleAction(IntroScreenFlow.FlowAction.SENSORS_SWAPPED);
                    replaceWizardScreen(pendingScreen);
                }
            }
        }.execute();
    }

    /**
     * Sets the bed drawable and returns its label. Count 1 has its own drawable pair. Counts 2 to
     * 4 share the a/J pair but have different labels. Count 5 picks its drawable by adjustable
     * rather than by sensorOne. Any other count returns an empty label, with a DEBUG-only
     * placeholder image.
     */
    public String setBedImage(ImageView image, int count, boolean sensorOne, boolean adjustable) {
        switch (count) {
            case 1:
                if (sensorOne) {
                    image.setImageResource(AppResources.DrawableRes.d);
                }
                else {
                    image.setImageResource(AppResources.DrawableRes.K);
                }
                return getString(AppResources.Strings.dj);
            case 2:
                if (sensorOne) {
                    image.setImageResource(AppResources.DrawableRes.a);
                }
                else {
                    image.setImageResource(AppResources.DrawableRes.J);
                }
                return getString(AppResources.Strings.df);
            case 3:
                if (sensorOne) {
                    image.setImageResource(AppResources.DrawableRes.a);
                }
                else {
                    image.setImageResource(AppResources.DrawableRes.J);
                }
                return getString(AppResources.Strings.dh);
            case 4:
                if (sensorOne) {
                    image.setImageResource(AppResources.DrawableRes.a);
                }
                else {
                    image.setImageResource(AppResources.DrawableRes.J);
                }
                return getString(AppResources.Strings.dg);
            case 5:
                if (adjustable) {
                    image.setImageResource(AppResources.DrawableRes.c);
                }
                else {
                    image.setImageResource(AppResources.DrawableRes.b);
                }
                return getString(AppResources.Strings.di);
            default:
                if (AppConfig.DEBUG) {
                    image.setImageResource(AppResources.DrawableRes.ak);
                }
                else {
                    if (sensorOne) {
                        image.setImageResource(AppResources.DrawableRes.a);
                    }
                    else {
                        image.setImageResource(AppResources.DrawableRes.J);
                    }
                }
                return "";
        }
    }

    /**
     * Changes the caller's aybData in place and returns it. Only foundationSize (default 3),
     * isPostAp (default false) and remoteSerialNumber (default "") survive; every other key is
     * cleared. For example, {foundationSize: 5, bedType: "X"} becomes {foundationSize: 5,
     * isPostAp: false, remoteSerialNumber: ""}.
     */
    public JsonDict ensureDefaults(JsonDict aybData) {
        int foundationSize = 3;
        boolean isPostAp = false;
        String remoteSerialNumber = "";
        foundationSize = aybData.getInt("foundationSize", 3);
        isPostAp = aybData.getBoolean("isPostAp", false);
        remoteSerialNumber = aybData.getString("remoteSerialNumber", "");
        aybData.clear();
        aybData.put("foundationSize", foundationSize);
        aybData.put("isPostAp", isPostAp);
        aybData.put("remoteSerialNumber", remoteSerialNumber);
        return aybData;
    }

    /**
     * Removes the flow keys from the shared arguments; keys not listed here survive. A new flow
     * key stored elsewhere must be added to this list to be cleared.
     */
    public void clearWizardArgs()
    {
        Bundle results = getArguments();
        results.remove("aybInfo");
        results.remove("station");
        results.remove("stationId");
        results.remove("twinBed");
        results.remove("fspinfo");
        results.remove("barcode");
        results.remove("sensorCount");
        results.remove("mode");
        results.remove("modePrev");
        results.remove("sleepZCreate");
        results.remove("sleepZUpdate");
        results.remove("sleepZSerial");
        results.remove("sleepZWifiResponse");
        results.remove("sleepZReplacementBed");
        results.remove("smartbedssid");
        results.remove("internetssid");
        results.remove("expectedSSID");
        results.remove("sensorsSwitched");
        results.remove("SENSORS_ARRAY");
        results.remove("wifi_connect_ssid");
        results.remove("wifi_connect_security");
        results.remove("wifi_connect_signal");
        results.remove("isSplitKing");
        results.remove("missingSensors");
        results.remove("missingSmartCable");
        results.remove("missingControlBoxes");
        results.remove("sensorsDetected");
        results.remove("smartCableDetected");
        results.remove("controlBoxesDetected");
        results.remove("impossibleConfiguration");
        results.remove("invalidConfigurationText");
        results.remove("bedDisplayName");
        results.remove("mattressSize");
        results.remove("previousWifiScreen");
    }

    /**
     * Adds the aB parameter for INITIAL_INTRO_FLOW or NORMAL mode; NORMAL also covers a mode that
     * was never set.
     */
    @Override
    protected void fillAnalyticsParams() {
        super.fillAnalyticsParams();
        IntroScreenFlow.FlowMode flowMode = getMode();
        if ((flowMode == IntroScreenFlow.FlowMode.INITIAL_INTRO_FLOW || flowMode == IntroScreenFlow.FlowMode.NORMAL)) {
            analyticsParams.put(getString(AppResources.Strings.aB), getString(AppResources.Strings.cf));
        }
    }

    /**
     * MAC from the last handleFspInformation call.
     */
    private String macAddress;

    /**
     * Backing flag for isBusy(); cleared by getRemoteInfoIconUrl.
     */
    private boolean inProgress;

    /**
     * Empty until checkSensorConnections replaces it with the server's hello response.
     */
    public JsonDict helloResponse = new JsonDict();

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    /**
     * Default false, which turns off the last-screen saving in onResume.
     */
    protected boolean isEnabled() {
        return false;
    }

    /**
     * Reports inProgress; the public field of the same name is separate.
     */
    public boolean isBusy() {
        return inProgress;
    }


    public void setPendingScreen(WizardScreen pendingScreen) {
        this.pendingScreen = pendingScreen;
    }

    /**
     * Empty hook that onPermissionsGranted calls 500 ms after tracking its analytics event.
     */
    public void onScreenChanged(WizardScreen s) {
    }

    public boolean isComplete() {
        return isComplete;
    }

    @Override
    protected int getInitialIndex() {
        return -1;
    }
}
