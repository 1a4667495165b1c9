/*
 * Fourth milestone screen: it shows stage 4, asks for device info as soon as its view is built and
 * chooses the next wizard branch when the user moves on. The DataFetchTask reply, handled in
 * onMessage, sets isDirty and the foundation size only when the device returns a serial number.
 * saveNextScreen then reads wifiSettings, loaded from stored setup info in onCreateView, to pick
 * SERIAL_NUMBER_NEEDED, SETUP_INFO_NEEDED or NO_SETUP_INFO_NEEDED.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.chart.StageHighlighter;
import com.telnonex.applications.serenity.tasks.DataFetchTask;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.support.JsonDict;

public class Milestone4Firmware extends ScreenWizardBase
                          implements FragmentMessageHandler.MessageListener {
    private boolean preInstalledRoute;
    private JsonDict wifiSettings;
    private StageHighlighter stepHelper;

    public Milestone4Firmware () {super(WizardScreen.MILESTONE_4_FIRMWARE);}
    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflateScreen(inflater, container, R.layout.milestone);
    
        stepHelper = new StageHighlighter(getHostActivity(), v, 4);
        stepHelper.refresh();
        // The fetch starts on every view creation, so its reply can arrive before the user moves
        // on; if it has not, saveNextScreen decides on the stored settings alone.
        new DataFetchTask(this, screen.eventTag, getMessageHandler()).execute();
    
        // Without stored setup info, take it from the existing station
        if (getStation() != null) {
            if (AppPrefs.getAybInfo() == null) {
                saveStationJson(getStation());
                // Records that the settings came from the station, which makes needsSetupInfo test
                // only the foundation size.
                preInstalledRoute = true;
            }
        }
        wifiSettings = JsonDict.parse(AppPrefs.getAybInfo());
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
        // Same routing as the wifi milestone but with no ConfigManager check: an adjustable base
        // with isDirty unset, meaning no device serial, goes to the serial number screen.
        if (!isDirty && wifiSettings.getBoolean("isAdjustableBase", false)) {
            wizardState.handleAction(IntroScreenFlow.FlowAction.SERIAL_NUMBER_NEEDED);
            advanceScreen();
        } else {
            if (needsSetupInfo()) {
                wizardState.handleAction(IntroScreenFlow.FlowAction.NO_SETUP_INFO_NEEDED);
                advanceScreen();
            } else {
                wizardState.handleAction(IntroScreenFlow.FlowAction.SETUP_INFO_NEEDED);
                advanceScreen();
            }
        }
    }
    
    // True when the known foundation size lets the setup info step be skipped
    private boolean needsSetupInfo () {
        final int foundationSize = wifiSettings.getInt("foundationSize", 0);
        // Example: preInstalledRoute true with foundationSize 3 gives false, so SETUP_INFO_NEEDED;
        // preInstalledRoute false with tookPreInstallRoute false gives true for any size.
        return !preInstalledRoute ? !(wifiSettings.getBoolean("tookPreInstallRoute", false) &&
                                      ((foundationSize == 1) || (foundationSize == 0))) :
               ((foundationSize == 1) || (foundationSize == 0));
    }
    
    @Override
    protected void fillAnalyticsParams () {
        super.fillAnalyticsParams();
        analyticsParams.put(getString(R.string.analytics_screen_key), getString(R.string.milestone_firmware));
    }
    
    @Override
    public void onMessage (final Message msg) {
        switch (msg.what) {
            case 2044:
                if (msg.arg1 == 222) {
                    final JsonDict deviceInfo = (JsonDict)msg.obj;
                    final String serial = deviceInfo.getString("powerBaseSerialNumber", "");
                    // A missing serial leaves wifiSettings as loaded; unlike the wifi milestone,
                    // this reply neither records the serial number nor calls fillBedInfo.
                    if (!serial.isEmpty()) {
                        isDirty = true;
                        wifiSettings.put("foundationSize", deviceInfo.getInt("foundationSizeCode", 0));
                    }
                }
                break;
            
        }
    }
    
}
