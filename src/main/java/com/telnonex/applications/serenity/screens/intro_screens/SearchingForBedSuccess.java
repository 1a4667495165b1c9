/*
 * Shows the success screen naming the network from the wifi_connect_ssid argument, then advances
 * on its own about two seconds after resuming. For a replacement bed, saveNextScreen starts a
 * StationRename task with the bed name and size from the arguments and calls pollForActiveBed.
 * Otherwise it reports CONFIG_ALL_SUCCESS and advances, to MILESTONE_3_WIFI unless another screen
 * is pending. onMessage then stores that same name and size on the local station record.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.StationRename;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;

/**
 * Post-Setup: Searching for bed success.
 */
public class SearchingForBedSuccess extends ScreenWizardBase implements View.OnClickListener, FragmentMessageHandler.MessageListener {

    /**
     * Copied from the arguments by showLogDialog and read by onMessage, so they hold null and 0
     * until showLogDialog has run.
     */
    private String bedName;
    private int mattressSize;

    /**
     * Rechecks isResumed because the delayed post can still fire after the screen is paused, when
     * it must not advance.
     */
    private final Runnable advanceRunnable = new Runnable() {
        public void run() {
            if (isResumed()) {
                saveNextScreen();
            }
        }
    };

    public SearchingForBedSuccess() {
        super(WizardScreen.SEARCHING_FOR_BED_SUCCESS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View vw = inflateScreen(inflater, container, R.layout.aK);
        TextView textView = (TextView) vw.findViewById(R.id.oL);
        textView.setText(getString(R.string.jz, this.getArguments().getString("wifi_connect_ssid")));

        return vw;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing first keeps repeated resumes from queuing a second advance.
        getView().removeCallbacks(advanceRunnable);
        getView().postDelayed(advanceRunnable, 2000);
    }

    @Override
    public void saveNextScreen() {

        if (this.getArguments().getBoolean("sleepZReplacementBed", false)) {
            showLogDialog();
            pollForActiveBed();
        } else {
            wizardState.handleAction(IntroScreenFlow.FlowAction.CONFIG_ALL_SUCCESS);
            advanceScreen();
        }
    }

    @Override
    public void advanceScreen() {
        // default the next screen to the 3-wifi milestone
        if (pendingScreen == null) {
            pendingScreen = WizardScreen.MILESTONE_3_WIFI;
        }
        super.advanceScreen();
    }

    /**
     * Post-setup stations can be named and sized now that they are configured.
     */
    private void showLogDialog() {
        bedName = getArguments().getString("bedDisplayName");
        mattressSize = getArguments().getInt("mattressSize");
        Station newStation;
        if (!getArguments().getBoolean("sleepZReplacementBed")) {
            newStation = getOrCreateStation();
            applyStationSettings(newStation, JsonDict.parse(AppPrefs.getAybInfo()));
        }
        new StationRename(this, getOrCreateStation(), SetupScreen.PROCESSOR_SET_NAME_AND_SIZE, bedName, mattressSize, getMessageHandler()).execute();
    }

    @Override
    public void onMessage(Message msg) {
        // Only a message with what 2030 and arg1 222 saves the name and size kept by showLogDialog
        // to the database; all other messages are ignored.
        if (msg.what == 2030) {
            if (msg.arg1 == 222) {
                Station station = getOrCreateStation();
                station.setName(bedName);
                station.setBedSizeCode(mattressSize);
                FSPDatabase.getInstance().saveStation(station);
            }
        }
    }

    @Override
    public boolean isComplete() {
        // Reports the screen complete unconditionally.
        return true;
    }

}
