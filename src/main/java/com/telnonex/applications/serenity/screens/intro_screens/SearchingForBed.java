/*
 * Pushes the home network settings and account tokens to a bed, then waits until the cloud reports
 * the bed's processor state before moving the setup wizard on. onResume starts a push through
 * configureSleepZ, which runs a FlanTask in the background. A success, or a push that gets no
 * response, sets configDone and starts a ProcessorPollThread that polls the station status until
 * it sees a fresh state or times out. Failures go through showError, onFlareCode, onError or
 * handleConnectionTimeout, which show dialogs, retry, or send a wizard action. A countdown timer
 * drives the progress bar and keeps remainingMillis, which caps both the push timeout and the
 * polling timeout; error counters shared by these paths are sent to analytics by
 * reportConfigResult.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.ServerSync.TriggerListener;
import com.telnonex.applications.serenity.ServerSync.TriggerType;
import com.telnonex.applications.serenity.SetupReminderManager;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowAction;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowMode;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.FlanTask;
import com.telnonex.wifi.WifiConnector;
import com.telnonex.crypto.AesCipher;
import com.telnonex.smartbed.flan.BarcodeParserSleepZ;
import com.telnonex.smartbed.flan.BarcodeParserTMonitor;
import com.telnonex.smartbed.flan.FLANManager.FLANTime;
import com.telnonex.smartbed.flan.FLANManager.FSPInformation;
import com.telnonex.smartbed.flan.FLANManager.FlareCode;
import com.telnonex.smartbed.flan.FLANManager.FlareException;
import com.telnonex.smartbed.flan.FLANManager.SleepZConfig;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.AppContext;
import com.telnonex.support.JsonDict;
import com.telnonex.support.Logger;
import com.telnonex.support.Logger.LogLevel;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;

public class SearchingForBed extends ScreenWizardBase implements View.OnClickListener {
    /**
     * Raised after each connected timeout dialog and each BAD_LAN_NO_IP error. On a bed marked
     * isBusy, the flow takes the update path only when this value equals
     * ConfigManager.getConfigRetryFailureCount().
     */
    private int attemptCount = 1;
    /**
     * The first UnknownHostException from polling only restarts polling; the second and any later
     * one show the timeout dialog.
     */
    private int unknownHostCount = 0;
    
    /**
     * Set in onResume before a push and cleared in the task's onResult, so a resume during a push
     * does not start a second one.
     */
    private boolean configStarted;
    /**
     * Set when the push succeeds or ends without a response; after that, onResume only restarts
     * polling.
     */
    private boolean configDone;
    /**
     * Time left on the current countdown, written on each tick. It stays 0 until the first tick
     * runs.
     */
    private int remainingMillis;
    private CountDownTimer countDownTimer;
    private ProcessorPollThread pollThread;

    /**
     * Makes sure the error counters are zeroed and the analytics page is tracked only on the first
     * push of this screen instance, so counts build up across retries.
     */
    private boolean countersReset;

    /**
     * Per-code error counters raised in showError and summed in reportConfigResult.
     * BAD_LAN_GATEWAY and BAD_LAN_NO_IP are reported together under one key.
     */
    private int joinErrorCount;
    private int noIpErrorCount;
    private int gatewayErrorCount;
    private int badKeyErrorCount;
    private int badSsidErrorCount;
    private int noFcsErrorCount;
    private int busyErrorCount;
    private int otherErrorCount;
    /**
     * Cached from the arguments in onResume so that the delayed retry in onError can push the same
     * values again.
     */
    String password;
    String wifiSsid;
    String wifiSecurity;

    private ProgressBar progressBar;

    public SearchingForBed()
    {
        super(WizardScreen.SEARCHING_FOR_BED);
        Logger.setGlobalLevel(LogLevel.LOG_LEVEL_VERBOSE);
    }

    /**
     * Inflates the layout, shows the target network name, decides isBusy from the bed's model and
     * firmware, and starts the countdown.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflateScreen(inflater, container, Layouts.searching_for_bed);
        ((TextView)view.findViewById(Ids.searching_for_bed_network_text)).setText(getString(Strings.searching_for_bed_network, getArguments().getString("wifi_connect_ssid")));

        isBusy = false;
        final FSPInformation fspInfo = getArguments().getParcelable("fspinfo");
        String fwVersion = null;
        // The product model selects which firmware asset index is read. Any other model leaves
        // fwVersion null, and null is still passed to isFirmwareUpgradeNeeded.
        if("sts20".equalsIgnoreCase(fspInfo.productModel))
        {
            fwVersion = extractFirmwareVersion(findFirmwareAsset(2), 2);
        }
        else if("sts40".equalsIgnoreCase(fspInfo.productModel))
        {
            fwVersion = extractFirmwareVersion(findFirmwareAsset(1), 1);
        }
        // isBusy later selects the update-available wizard actions in onError,
        // handleConnectionTimeout and the BAD_LAN_NO_IP case.
        isBusy = isFirmwareUpgradeNeeded(fspInfo, fwVersion);
        
        progressBar = (ProgressBar)view.findViewById(Ids.searching_for_bed_progress);
        progressBar.setProgress(0);
        progressBar.setScaleY(3f);

        // Starts the 360 s countdown, as described inside that method.
        unregisterWifiReceiver();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The push starts once per attempt. If it already finished, a resume only restarts status
        // polling when it is not already running.
        if (!configStarted && !configDone)
        {
            this.password = getArguments().getString("password");
            this.wifiSsid = getArguments().getString("wifi_connect_ssid");
            this.wifiSecurity = getArguments().getString("wifi_connect_security");
            configStarted = true;
            this.progressBar.setProgress(0);
            this.progressBar.setScaleY(3f);
            // Restarts the 360 s countdown, so every push attempt started from a resume gets the
            // full window.
            unregisterWifiReceiver();
            // The push timeout is the remaining countdown time capped at 90 s. For example,
            // 300,000 ms left gives 90,000, and 45,000 ms left gives 45,000.
            configureSleepZ(this.wifiSsid, this.wifiSecurity, this.password, Math.min(90 * 1000, remainingMillis));
        }
        else if (configDone && (pollThread == null || !pollThread.isAlive()))
        {
            startProcessorPolling();
        }
    }

    /**
     * Shows a dialog that cannot be dismissed. With a formatter the message includes the flare
     * code through formatMessageWithRetry; without one it is only the resource string. OK always
     * leads to showLogDialog.
     */
    @Override
    public void onFlareCode(final SetupScreen formatter, final int resid, final FlareCode code)
    {
        super.onFlareCode(formatter, resid, code);
        if(formatter != null)
        {
            createDialogBuilder()
            .setTitle(Strings.error_title)
            .setMessage(formatter.formatMessageWithRetry(getString(resid),code.getCode()))
            .setCancelable(false)
            .setNegativeButton(Strings.ok,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    showLogDialog();
                }
            }).show();
        }
        else
        {
            createDialogBuilder()
            .setTitle(Strings.error_title)
            .setMessage(resid)
            .setCancelable(false)
            .setNegativeButton(Strings.ok,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    showLogDialog();
                }
            }).show();
        }
    }

    /**
     * Retries the push while more than 10 s of the countdown remain. Otherwise it gives up: either
     * it takes the update path or it shows an error dialog. With exactly 10,000 ms left, the test
     * fails and it gives up.
     */
    @Override
    public void onError(final SetupScreen formatter, final Exception ex)
    {
        super.onError(formatter, ex);
        
        //if time left is > 10 sec then redo wifi joins
        if (remainingMillis > 10*1000)
        {
            // Pushes the config again after 10 s, scheduled on the main looper. A screen that is no
            // longer resumed skips it; its next onResume pushes again.
            int delay = 10 * 1000;
            // Posting to the main looper keeps the retry on the UI thread, even when onError is
            // reached from a background callback.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isResumed())
                        configureSleepZ(wifiSsid, wifiSecurity, password, Math.min(90 * 1000, remainingMillis));
                }
            }, delay);
        }
        else
        {
            // A bed that is still reachable through the session and needs an update skips the
            // error dialog and goes straight to the update path.
            if(getHostActivity().hasSession() && isBusy)
            {
                wizardState.handleAction(FlowAction.CONFIG_ALL_TIMEOUT_CONNECTED_TO_BED_UPDATE_AVAILABLE);
                advanceScreen();
            }
            else
            {
                final String message;
                // Debug builds show the raw exception text; other builds show the generic config
                // error string.
                if (AppConfig.DEBUG)
                {
                    message = formatter != null ? formatter.formatMessage(ex.getMessage()) : ex.getMessage();
                }
                else
                {
                    message = formatter != null ? formatter.formatMessage(getString(Strings.config_error_message)) : getString(Strings.config_error_message);
                }
    
                createDialogBuilder()
                .setTitle(Strings.error_title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(Strings.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        showLogDialog();
                    }
                }).show();
            }
        }
    }

    /**
     * Maps the previousWifiScreen argument (1, 2 or 3) to the matching failure action. Any other
     * value, including 0 when the key is missing, sends no action.
     */
    private void showLogDialog()
    {
        switch (getArguments().getInt("previousWifiScreen"))
        {
            case 1:
            {
                wizardState.handleAction(FlowAction.CONFIG_ALL_FAIL);
                isSnoreReliefOptIn();
            }
            break;
            case 2:
            {
                wizardState.handleAction(FlowAction.CONFIG_ALL_FAIL_OTHER_WIFI);
                isSnoreReliefOptIn();
            }
            break;
            case 3:
            {
                wizardState.handleAction(FlowAction.CONFIG_ALL_FAIL_NO_PASSWORD);
                isSnoreReliefOptIn();
            }
            break;
        }
    }

    private void unregisterWifiReceiver()
    {
        // Starts the 360 s setup countdown that drives the progress bar and remainingMillis.
        // remainingMillis caps both the config push timeout and the status polling timeout. A new
        // call cancels the previous timer and replaces countDownTimer.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        // onTick shows elapsed time as a percentage. For example, 270,000 ms left gives (90,000 *
        // 100) / 360,000 = 25.
        countDownTimer = new CountDownTimer(360000, 1000) {

            @Override
            public void onTick(final long timeLeft)
            {   
                int i = (int) (((360000 - timeLeft) * 100) / 360000);
                // If the push finished with more than 120 s left, the bar jumps to 66 and the
                // shorter 120 s timer takes over. If it finished later, this timer simply runs
                // out, and remainingMillis is not written on the tick that switches timers.
                if(configDone && timeLeft > 120000) //if configuration done, move to the last part of the progress bar
                {
                    progressBar.setProgress(66, true);
                    cancel();
                    onSetupComplete();
                }
                else
                {
                    remainingMillis = (int) timeLeft;
                    progressBar.setProgress(i);
                }
            }

            @Override
            public void onFinish()
            {
                progressBar.setProgress(100);
            }
        }.start();
    }

    /**
     * Replaces countDownTimer with a 120 s timer that fills the bar from 66. After 60 s elapsed,
     * (60,000 * 100) / 360,000 = 16 gives 82. At the end, 33 gives 99, and onFinish sets 100. From
     * here on, remainingMillis is at most 120,000, which also caps the polling timeout.
     */
    private void onSetupComplete()
    {
        countDownTimer = new CountDownTimer(120000, 1000) {

            @Override
            public void onTick(final long timeLeft)
            {   
                int i = (int) (((120000 - timeLeft) * 100) / 360000);
                remainingMillis = (int) timeLeft;
                progressBar.setProgress(i + 66);
            }

            @Override
            public void onFinish()
            {
                progressBar.setProgress(100);
            }
        }.start();
    }

    /**
     * Creates a new thread on each call and overwrites the reference. onResume checks isAlive on
     * that reference before starting another one.
     */
    private void startProcessorPolling()
    {
        pollThread = new ProcessorPollThread();
        pollThread.start();
    }

    /**
     * Does nothing while the screen is not resumed. For sts40 beds it recomputes isBusy against
     * the server's minimum firmware version before choosing the dialog.
     */
    private void handleConnectionTimeout(final Exception ex)
    {
        if (!isResumed())
            return;

        FSPInformation fspInfo = getArguments().getParcelable("fspinfo");
        if("sts40".equalsIgnoreCase(fspInfo.productModel))
        {
            isBusy = isFirmwareUpgradeNeeded(fspInfo, ConfigManager.getMinFirmwareVersion());
        }
        
        // A live session to the bed gets the connected timeout message; otherwise the disconnected
        // message and its own button text are shown.
        if (getHostActivity().hasSession()) {
            createDialogBuilder().setTitle(Strings.error_title)
            .setMessage(SetupScreen.CONFIG_ALL_TIMEOUT_CONNECTED.formatMessage(getHostActivity().getString(Strings.timeout_connected_message)))
            .setCancelable(false)
            .setNegativeButton(Strings.ok, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(final DialogInterface dialog, final int which) 
                {
                    if(isBusy && attemptCount == ConfigManager.getConfigRetryFailureCount())
                    {
                        wizardState.handleAction(FlowAction.CONFIG_ALL_TIMEOUT_CONNECTED_TO_BED_UPDATE_AVAILABLE);
                    }
                    else
                    {
                        wizardState.handleAction(FlowAction.CONFIG_ALL_TIMEOUT_CONNECTED_TO_BED);
                    }
                    advanceScreen();
                }
            }).show();
            // Raised after show() returns but before the user taps, so the click handler sees the
            // new count. With a retry failure count of 3 and attemptCount 2 on entry, the tap sees
            // 3 and an isBusy bed takes the update action.
            attemptCount++;
        } else {
            createDialogBuilder().setTitle(Strings.error_title)
            .setMessage(SetupScreen.CONFIG_ALL_TIMEOUT_DISCONNECTED.formatMessage(getHostActivity().getString(Strings.timeout_disconnected_message)))
            .setCancelable(false)
            .setNegativeButton(Strings.timeout_disconnected_button, new DialogInterface.OnClickListener()
            {   
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if(isBusy)
                    {
                        wizardState.handleAction(FlowAction.CONFIG_ALL_TIMEOUT_NOT_CONNECTED_TO_BED_UPDATE_AVAILABLE);
                    }
                    else
                    {
                        wizardState.handleAction(FlowAction.CONFIG_ALL_TIMEOUT_NOT_CONNECTED_TO_BED);
                    }
                    advanceScreen();
                }
            }).show();
        }
    }

    /**
     * Builds a SleepZConfig from the screen arguments, stored device info, barcode data and the
     * local clock, then runs the push in a background FlanTask with the given timeout in
     * milliseconds.
     */
    private void configureSleepZ(final String ssid, final String encryptType, final String password,
            final int timeout)
    {
        final Station station = getOrCreateStation();
        final JsonDict sleepZCreate = getArguments().getParcelable("sleepZCreate");
        // Without the sleepZCreate arguments there are no OAuth tokens, so nothing is pushed; only
        // debug builds tell the user.
        if (sleepZCreate == null)
        {
            if (AppConfig.DEBUG)
            {
                createDialogBuilder()
                .setTitle(Strings.error_title)
                .setMessage("DEBUG: Fatal internal error, please go back and try again")
                .setNegativeButton(Strings.ok, null)
                .show();
            }
            return;
        }

        final SleepZConfig config = new SleepZConfig();
        config.lanEncryptionType = encryptType;
        config.lanKey = password.trim();
        config.lanSSID = ssid;
        config.oathToken = sleepZCreate.getString("oauth2Token",(String) null);
        config.oathTokenRefresh = sleepZCreate.getString("oauth2Refresh",(String) null);
        // Marks a replacement bed only when both MAC addresses are present and differ; a missing
        // MAC on either side leaves the flag false.
        if (getArguments().getBoolean("sleepZReplacementBed", false))
        {
            final FSPInformation fspInfo = getArguments().getParcelable("fspinfo");
            if (fspInfo != null && !CommonUtils.isBlank(fspInfo.macAddress) && !CommonUtils.isBlank(station.getMacAddress()))
            {
                if (!fspInfo.macAddress.equals(station.getMacAddress()))
                {
                    config.replacementBed = true;
                }
            }
        }
        // If the stored info parses but has no isUnsync key, isUnsynchronized keeps its default.
        if (getArguments().getBoolean("isSplitKing"))
        {
            config.isSplitKing = true;
            JsonDict device = JsonDict.parse(AppPrefs.getAybInfo());
            if (device != null)
            {
                // isUnsynchronized is taken from the stored info only when it carries an isUnsync
                // value. If the stored info does not parse, the station's unsynchronized flag is used.
                if (device.getBoolean("isUnsync", (Boolean) null) != null)
                {
                    config.isUnsynchronized = device.getBoolean("isUnsync", false);
                }
            } else
            {
                config.isUnsynchronized = getOrCreateStation().getUnsynchronized();
            }
        }
        config.serverConfigURL = ConfigManager.getSleepZConfigUrl();
        config.serverEnvironment = "";
        // The T-Monitor parser is tried first. The SleepZ parser is used only if that call throws;
        // a null from either parser leaves the SKU fields unset.
        BarcodeParserTMonitor tmon;
        try
        {
            tmon = getTMonitorParser();
            if (tmon != null)
            {
                config.skuModel = tmon.skuModel;
                config.skuPart = tmon.skuPartNo;
                config.skuSerial = tmon.skuSerial;
            }
        }
        catch (final Exception ex)
        {
            BarcodeParserSleepZ szbp = getSleepZParser();
            if (szbp != null)
            {
                config.skuModel = szbp.skuModel;
                config.skuPart = szbp.skuPartNo;
                config.skuSerial = szbp.skuSerial;
            }
        }
        config.skuSensorCount = 1;

        // If the timezone table cannot be read, the time fields keep their defaults and the push
        // goes ahead anyway.
        try
        {
            final FLANTime now = loadTimezone(getHostActivity());
            config.timeGMTSecs = now.timeGmtSecs;
            config.timeZone = now.timeZone;
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }

        config.countryCode = AppContext.getLocale().getCountry();

        // isComplete is set while the task runs and cleared in onResult along with configStarted,
        // so a later resume can start a new push.
        new FlanTask<SleepZConfig>(this, null, SetupScreen.CONFIG_ALL_GENERAL) {

            @Override
            protected void onTaskStarted() {
                super.onTaskStarted();
                isComplete = true;
            };
            
            @Override
            protected void showError(final Exception ex)
            {
                // LAN flare codes get a flare-code dialog. BUSY, other flare codes and other
                // exceptions go to onError, which retries while time remains.
                if (ex instanceof FlareException)
                {
                    final FlareException fe = (FlareException) ex;
                    // LAN errors are shown with their flare code, the rest goes through the general error handling
                    boolean showFlareCode = false;
                    switch (fe.code)
                    {
                        case BAD_LAN_JOIN:
                            joinErrorCount++;
                            showFlareCode = true;
                            break;
                        case BAD_LAN_GATEWAY:
                            gatewayErrorCount++;
                            showFlareCode = true;
                            break;
                        case BAD_LAN_KEY:
                            badKeyErrorCount++;
                            showFlareCode = true;
                            break;
                        case BAD_LAN_SSID:
                            badSsidErrorCount++;
                            showFlareCode = true;
                            break;
                        // When the update screen is opened, the break leaves the switch with
                        // showFlareCode false, so the else branch below still calls onError and
                        // reports the result.
                        case BAD_LAN_NO_IP:
                        {
                            noIpErrorCount++;
                            attemptCount++;
                            // after the configured number of attempts on a bed that needs an update, offer the packaged firmware update
                            if(getActivity().hasSession() && isBusy && attemptCount == ConfigManager.getConfigRetryFailureCount())
                            {
                                showMimicFailDebug();
                                SearchingForBed.this.openWizardScreen(WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT);    
                                break;
                            }
                            showFlareCode = true;
                        }
                        break;
                        case BAD_LAN_NO_FCS:
                            noFcsErrorCount++;
                            showFlareCode = true;
                            break;
                        // BUSY only counts and retries through onError; it is not reported as a
                        // config result.
                        case BUSY:
                            busyErrorCount++;
                            break;
                        // Unknown codes get the task's default error handling and then also go
                        // through onError and the report below.
                        default:
                        {
                            otherErrorCount++;
                            super.showError(ex);
                        }
                        break;
                    }
                    if (showFlareCode)
                    {
                        if (messageFormatter != null)
                        {
                            onFlareCode(messageFormatter, Strings.flare_code_message, fe.code);
                        }
                        else
                        {
                            onFlareCode(null, Strings.flare_code_message, fe.code);
                        }
                    }
                    else
                    {
                        onError(messageFormatter, ex);
                        if(fe.code != FlareCode.BUSY)
                        {
                            reportConfigResult(Strings.config_result_flare_error, fe.code.name());
                        }
                    }
                }
                else if (ex instanceof SocketException)
                {
                    finishWithoutResponse();
                }
                else
                {
                    // Without a session to the bed, a generic failure is also handled as no
                    // response and moves on to polling.
                    if(getActivity().hasSession())
                    {
                        reportConfigResult(Strings.config_result_error, null);
                        onError(messageFormatter, ex);
                    }
                    else
                    {
                        finishWithoutResponse();
                    }
                }
            }

            @Override
            protected String getErrorTitle()
            {
                return getActivity().getString(Strings.config_error_title);
            }

            // Runs on the background thread. It returns null when cancelled; otherwise it returns
            // the bed's response to pushConfig, which is bounded by the timeout passed to
            // configureSleepZ.
            @Override
            protected Object doWork(final SleepZConfig... params) throws Exception {
                if (!isCancelled())
                {
                    if(!countersReset)
                    {
                        badKeyErrorCount = 0;
                        badSsidErrorCount = 0;
                        gatewayErrorCount = 0;
                        noFcsErrorCount = 0;
                        joinErrorCount = 0;
                        noIpErrorCount = 0;
                        busyErrorCount = 0;
                        otherErrorCount = 0;

                        Analytics.trackPage(getString(Strings.analytics_wifi_config));
                        countersReset = true;
                    }
                    return connect().pushConfig(params[0], timeout);
                }
                else
                {
                    return null;
                }
            }

            // Saves the password encrypted under the network name, stores the bed's reply in the
            // arguments, points the station at the current gateway address, and marks the wizard
            // done. It then disconnects from the bed's network and starts polling.
            @Override
            protected void onSuccess()
            {
                reportConfigResult(Strings.config_result_success, null);
                final JsonDict wifiResponse = (JsonDict)this.getResult();
                AesCipher enc;
                try
                {
                    enc = new AesCipher();
                    // An encryption failure is only printed; the rest of the success path still
                    // runs.
                    getAppPreferences().edit().putString(ssid, enc.encryptToHex(password)).apply();
                }
                catch (final Exception ex)
                {
                    ex.printStackTrace();
                }
                getArguments().putParcelable("sleepZWifiResponse", wifiResponse);
                final String host = NetworkMonitor.getInstance().getGatewayAddress();
                station.setHost(host);
                station.setIp(host);
                AppPrefs.markWizardDone();
                SearchingForBed.this.configDone = true;
                WifiConnector.getInstance().disconnect();
                startProcessorPolling();
            }

            @Override
            protected void onResult(final Object result)
            {
                super.onResult(result);
                isComplete = false;
                configStarted = false;
            }

            // Reports the no-response result and continues exactly like a success, without the
            // bed's reply or the station host update.
            private void finishWithoutResponse()
            {
                reportConfigResult(Strings.config_result_no_response, null);
                SearchingForBed.this.configDone = true;
                WifiConnector.getInstance().disconnect();
                startProcessorPolling();
            }

            @Override
            protected boolean isCancelable()
            {
                return false;
            }
        }.suppressDialog().runInBackground().execute(config);
    }

    /**
     * Waits for the phone to get back online, then polls the cloud for the station status until
     * the processor reports a state newer than the stored baseline. It runs off the UI thread and
     * posts any UI work through runOnUiThread.
     */
    public class ProcessorPollThread extends Thread
    {
        @Override
        public void run()
        {
            int statsUpdateErrorCount = 0;
            boolean done1 = false;
            try
            {
                // wait until the phone has left the bed's network and is back online
                while (getHostActivity().hasSession() || !NetworkMonitor.getInstance().isConnected())
                {
                    Thread.sleep(1000);
                    if (statsUpdateErrorCount > 40)
                    {
                        break;
                    }
                    if (statsUpdateErrorCount % 10 == 0)
                    {
                    }
                    statsUpdateErrorCount++;
                }
            } catch (Exception e) 
            {
                // An interrupt here calls handleConnectionTimeout, and the code still goes on to
                // polling.
                handleConnectionTimeout(e);
            }
            final long pollStartTime = System.currentTimeMillis();
            final TriggerListener listener = new TriggerListener()
            {
                @Override
                public void onTrigger(final TriggerType type, final String... args)
                {
                    switch (type)
                    {
                        case PROCESSOR_READY:
                        case PROCESSOR_STATE_CHANGED:
                            // this is the listener object, the same monitor the waits below use,
                            // so a processor trigger cuts the current wait short.
                            synchronized (this)
                            {
                                notify();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            ServerSync.addTriggerListener(listener);

            try
            {
                if (ConfigManager.getSetupPollInitialDelaySeconds() > 0)
                {
                    synchronized (listener)
                    {
                        // The wait must hold the listener's monitor. It returns after the delay or
                        // earlier when a trigger arrives.
                        listener.wait(ConfigManager.getSetupPollInitialDelaySeconds() * 1000);
                    }
                }

                final JsonDict sleepZCreate = getArguments().getParcelable("sleepZCreate");
                // A status counts only if its timestamp is newer than the one captured when the
                // bed was created; -1 accepts any positive timestamp.
                long lastUpdateGmt = -1;
                if (sleepZCreate != null)
                {
                    lastUpdateGmt = sleepZCreate.getLong("statusLastUpdateGMTSecs",-1L);
                }
                while (!done1)
                {
                    final JsonDict status = SleepzApplication.getCloudClient(SleepzApplication.getInstance()).fetchStationStatus(Version.getVersionForServer(), getOrCreateStation()
                            .getSleeptrackerProcessorID().longValue());
                    final int sleepStatus = status.getInt("processorState", -1);
                    final long updateGmt = status.getLong("statusLastUpdateGMTSecs",-1L);
                    // Only processor states 0 and 1 with a newer timestamp end polling; any other
                    // state keeps polling.
                    if (sleepStatus == 0 || sleepStatus == 1)
                    {
                        if (lastUpdateGmt < updateGmt)
                        {
                            // when sleepz status is available on server, cancel reminder.
                            SetupReminderManager.cancelSetupReminder(getHostActivity());
                            getHostActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    saveNextScreen();
                                }
                            });
                            done1 = true;
                        }
                    }
                    // The limit is the smaller of the configured status timeout and the time left
                    // on the countdown. For example, a 600 s limit with 100,000 ms left throws
                    // after 100 s of polling.
                    if (!done1 && System.currentTimeMillis() - pollStartTime > Math.min(ConfigManager.getSetupStatusTimeoutSeconds() * 1000, remainingMillis))
                    {
                        throw new Exception("catastrophic_timeout");
                    }
                    if (!done1 && ConfigManager.getSetupPollIntervalSeconds() > 0)
                    {
                        synchronized (listener)
                        {
                            listener.wait(ConfigManager.getSetupPollIntervalSeconds() * 1000);
                        }
                    }
                }
            }
    
            catch (final UnknownHostException e) {
                unknownHostCount++;
                if(unknownHostCount > 1)
                {
                    getHostActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        handleConnectionTimeout(e);
                        }
                    });
                }
                else
                {
                    getHostActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            startProcessorPolling();
                        }
                    });    
                }    
            }
            catch (final Exception ex)
            {
                getHostActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handleConnectionTimeout(ex);
                    }
                });
            }
            finally
            {
                // Runs on every exit path, so no listener stays registered with ServerSync.
                ServerSync.removeTriggerListener(listener);
            }
        }
    }

    /**
     * Looks up the device's Java time zone ID in a bundled properties table and falls back to the
     * America/Los_Angeles entry. The offset is the current UTC offset in seconds, including
     * daylight time; UTC−8 gives −28800.
     */
    private static FLANTime loadTimezone(final Context context) throws IOException {
        final Properties prop = new Properties();
        final InputStream stream = context.getAssets().open("timezone_table.properties");
        try {
            prop.load(stream);
        } finally {
            stream.close();
        }
        final long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        final long time = System.currentTimeMillis() / 1000;
        String zone = prop.getProperty(TimeZone.getDefault().getID());
        if (zone == null || zone.length() == 0)
        {
            zone = prop.getProperty("America/Los_Angeles");
        }
        final FLANTime timeZone = new FLANTime(offset, time, zone);
        prop.clear();
        System.gc();
        return timeZone;
    }

    /**
     * Sends two analytics events. The first has the result and only the non-zero counters, plus a
     * total that includes BUSY errors; the second has the shared Wi-Fi event data plus desc, which
     * may be null.
     */
    public void reportConfigResult(final int trackingId, final String desc)
    {
        int totalErrors = joinErrorCount + noIpErrorCount + gatewayErrorCount + badKeyErrorCount + badSsidErrorCount + noFcsErrorCount + busyErrorCount + otherErrorCount;
        final HashMap<String, String> eventDataMap = new HashMap<String, String>();
        eventDataMap.put(getString(Strings.analytics_key_result), getString(trackingId));
        if(joinErrorCount != 0)
        {
            eventDataMap.put(getString(Strings.analytics_key_join_errors), Integer.toString(joinErrorCount));
        }
        if(gatewayErrorCount != 0 || noIpErrorCount != 0)
        {
            eventDataMap.put(getString(Strings.analytics_key_gateway_errors), Integer.toString(gatewayErrorCount + noIpErrorCount));
        }
        if(badKeyErrorCount != 0)
        {
            eventDataMap.put(getString(Strings.analytics_key_bad_key_errors), Integer.toString(badKeyErrorCount));
        }
        if(badSsidErrorCount != 0)
        {
            eventDataMap.put(getString(Strings.analytics_key_bad_ssid_errors), Integer.toString(badSsidErrorCount));
        }
        if(noFcsErrorCount != 0)
        {
            eventDataMap.put(getString(Strings.analytics_key_no_fcs_errors), Integer.toString(noFcsErrorCount));
        }
        if(busyErrorCount != 0)
        {
            eventDataMap.put(getString(Strings.analytics_key_busy_errors), Integer.toString(busyErrorCount));
        }
        if(otherErrorCount != 0)
        {
            eventDataMap.put(getString(Strings.analytics_key_other_errors), Integer.toString(otherErrorCount));
        }
        eventDataMap.put(getString(Strings.analytics_key_total_errors), Integer.toString(totalErrors));
        Analytics.trackEventWithData(getString(Strings.analytics_wifi_config), eventDataMap);
        final FSPInformation fspInfo = getArguments().getParcelable("fspinfo");
        final HashMap<String, String> eventDataMap2 = SelectHomeWifi.buildWifiEventData();
        eventDataMap2.put(getString(Strings.analytics_key_description), desc);
        Analytics.trackEventWithData(getString(Strings.analytics_wifi_setup), eventDataMap2);
    }

    /**
     * Reached from the polling thread through runOnUiThread. In UPDATE_NETWORK mode it shows a
     * confirmation only while the screen is resumed and finishes the wizard on OK; otherwise it
     * records success and advances.
     */
    @Override
    public void saveNextScreen()
    {
        // Stops the countdown so that no later tick can move the progress bar or change
        // remainingMillis after the screen succeeds.
        countDownTimer.cancel();
        if (getMode() == FlowMode.UPDATE_NETWORK)
        {
            if(isResumed())
            {
                getHostActivity().runOnUiThread(new Runnable() 
                {

                    @Override
                    public void run() 
                    {
                        createDialogBuilder()
                        .setTitle(Strings.update_network_title)
                        .setMessage(Strings.update_network_message)
                        .setNegativeButton(Strings.ok, new DialogInterface.OnClickListener()
                        {   
                            @Override
                            public void onClick(final DialogInterface dialog, final int which)
                            {
                                finishWizard();
                            }
                        })
                        .setCancelable(false)
                        .show();
                    }
                });

            }
        }
        else
        {
            wizardState.handleAction(FlowAction.CONFIG_ALL_SUCCESS);
            advanceScreen();
        }
    }

    /**
     * Always true, whatever the push or polling state.
     */
    @Override
    public boolean isComplete()
    {
        return true;
    }
}
