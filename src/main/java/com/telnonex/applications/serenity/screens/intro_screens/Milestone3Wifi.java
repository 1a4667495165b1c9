/*
 * Third milestone screen: after showing stage 3 it asks for device info and uses the reply to
 * choose the next wizard branch. onCreateView loads the stored setup info into wifiSettings, first
 * saving the station's JSON and setting preInstalledRoute when a station exists and nothing is
 * stored. saveNextScreen starts a DataFetchTask, and onMessage copies the serial number and
 * foundation size into wifiSettings and calls fillBedInfo. It then picks NEXT,
 * SERIAL_NUMBER_NEEDED, SETUP_INFO_NEEDED or NO_SETUP_INFO_NEEDED from ConfigManager, isDirty,
 * isAdjustableBase and needsSetupInfo.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.chart.StageHighlighter;
import com.telnonex.applications.serenity.tasks.DataFetchTask;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.support.JsonDict;

public class Milestone3Wifi extends ScreenWizardBase
                            implements FragmentMessageHandler.MessageListener {
    /**
     * Set only when this screen saved the station's JSON itself; it changes which test
     * needsSetupInfo applies.
     */
    private boolean preInstalledRoute;
    private JsonDict wifiSettings;
    private StageHighlighter stepHelper;

    public Milestone3Wifi () {super(WizardScreen.MILESTONE_3_WIFI);}
    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflateScreen(inflater, container, R.layout.milestone);

        stepHelper = new StageHighlighter(getHostActivity(), v, 3);
        stepHelper.refresh();
    
        // Without stored setup info, take it from the existing station
        if (getStation() != null) {
            if (AppPrefs.getAybInfo() == null) {
                saveStationJson(getStation());
                preInstalledRoute = true;
            }
        }
        wifiSettings = JsonDict.parse(AppPrefs.getAybInfo());
        // Sets isPostAp on the in-memory settings, which later go to fillBedInfo along with the
        // other values.
        wifiSettings.put("isPostAp", true);
        return v;
    }
    
    @Override
    public void onPause () {
        super.onPause();
        stepHelper.cancelAnimation();
    }
    
    @Override
    public void onStop () {
        super.onStop();
        stepHelper.cancelPendingAnimation();
    }

    /**
     * Always reports complete and, below, enabled; there is no input on this screen to check.
     */
    @Override
    public boolean isComplete () {
        return true;
    }
    
    @Override
    protected boolean isEnabled () {
        return true;
    }

    @Override
    public void saveNextScreen () {
        //request the device info before proceeding
        new DataFetchTask(this, screen.eventTag, getMessageHandler()).execute();
    }
    
    // True when the known foundation size lets the setup info step be skipped
    private boolean needsSetupInfo () {
        final int foundationSize = wifiSettings.getInt("foundationSize", 0);
        // With preInstalledRoute false the result is true unless tookPreInstallRoute is set and
        // the size is 0 or 1, so tookPreInstallRoute true with size 0 gives false. With
        // preInstalledRoute true it is true only for size 0 or 1, so size 2 gives false. A true
        // result leads to NO_SETUP_INFO_NEEDED.
        return !preInstalledRoute ? !(wifiSettings.getBoolean("tookPreInstallRoute", false) &&
                                      ((foundationSize == 1) || (foundationSize == 0))) :
               ((foundationSize == 1) || (foundationSize == 0));
    }
    
    @Override
    protected void fillAnalyticsParams () {
        super.fillAnalyticsParams();
        analyticsParams.put(getString(R.string.analytics_screen_key), getString(R.string.milestone_wifi));
    }
    
    @Override
    public void onMessage (final Message msg) {
        switch (msg.what) {
            case 2044:
                // Only this reply code and arg1 value are handled; for any other message the
                // screen keeps waiting.
                if (msg.arg1 == 222) {
                    final JsonDict deviceInfo = (JsonDict)msg.obj;
                    final String serial = deviceInfo.getString("powerBaseSerialNumber", "");
                    // An empty or missing serial leaves isDirty and the stored foundation size
                    // unchanged, but the empty serial is still recorded below.
                    if (!serial.isEmpty()) {
                        isDirty = true;
                        wifiSettings.put("foundationSize", deviceInfo.getInt("foundationSizeCode", 0));
                    }
                    wifiSettings.put("remoteSerialNumber", deviceInfo.getString("powerBaseSerialNumber", ""));
                    // Bed info comes from the size and adjustable-base flag now held in
                    // wifiSettings, so a size just read from the device replaces the stored one.
                    fillBedInfo(wifiSettings.getInt("foundationSize", 0), wifiSettings.getBoolean("isAdjustableBase", false),
                        wifiSettings);
                    // When ConfigManager.isTrue() is false the device info is only recorded and
                    // the wizard takes the plain NEXT step.
                    if(ConfigManager.isTrue()) {
                        // An adjustable base with isDirty still unset, meaning no serial came
                        // back, goes to the serial number screen; otherwise needsSetupInfo picks
                        // between the two setup info branches.
                        if (isDirty || !wifiSettings.getBoolean("isAdjustableBase", false)) {
                            if (needsSetupInfo()) {
                                wizardState.handleAction(IntroScreenFlow.FlowAction.NO_SETUP_INFO_NEEDED);
                                advanceScreen();
                            } else {
                                wizardState.handleAction(IntroScreenFlow.FlowAction.SETUP_INFO_NEEDED);
                                advanceScreen();
                            }
                        } else {
                            wizardState.handleAction(IntroScreenFlow.FlowAction.SERIAL_NUMBER_NEEDED);
                            advanceScreen();
                        }
                    }
                    else{
                        wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
                        advanceScreen();
                    }
                }
                break;
            
        }
    }
    
}
