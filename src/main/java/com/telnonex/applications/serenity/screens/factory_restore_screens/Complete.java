/*
 * Shows the end of a factory restore as a countdown. The first time the view is built, it stores a
 * start time in the fragment arguments. Each resume then starts a once-per-second UI task that
 * turns the elapsed seconds into progress against a configured maximum. Leaving the screen records
 * an action in the shared flow state, chosen by whether the station has a barcode, and opens the
 * screen the flow then holds in pendingScreen.
 */
package com.telnonex.applications.serenity.screens.factory_restore_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowAction;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.smartbed.flan.dao.Station;

public class Complete extends ScreenWizardBase implements View.OnClickListener {
    public Complete() {
        super(WizardScreen.RESTORE_COMPLETE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateScreen(inflater, container, Layouts.restoreComplete);
        // Recorded the first time the view is built, so a recreated view keeps the countdown
        // running.
        if (!getArguments().containsKey("progress_start_time_ms")) {
            getArguments().putLong("progress_start_time_ms", System.currentTimeMillis());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final View rootView = getView();
        // Runs on the UI thread and reposts itself, so each tick recomputes from the stored start
        // time rather than counting calls. A tick that finds the fragment no longer resumed
        // returns without reposting, which ends the chain until the next onResume starts a new
        // one.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (!isResumed()) {
                    return;
                }
                ProgressBar progressBar = (ProgressBar) rootView.findViewById(Ids.progressBar);
                TextView textView = (TextView) rootView.findViewById(Ids.progressText);
                long start = getArguments().getLong("progress_start_time_ms",
                        System.currentTimeMillis());
                // Integer division drops partial seconds, so 2,999 ms counts as 2. With a
                // configured maximum of 10 minutes, max is 600, and after 125 s the bar shows 125
                // of 600 while the text shows 475 seconds remaining.
                int progressSecs =
                        (int) ((System.currentTimeMillis() - start) / 1000);
                int max = ConfigManager.getSleepZFirmwareUpdateMaxTimeLeftMinutes() * 60;
                if (progressBar != null) {
                    progressBar.setMax(max);
                    progressBar.setProgress(progressSecs);
                }
                // Once elapsed time reaches max, no further tick is posted, so the finished text
                // stays.
                if (progressSecs < max) {
                    if (textView != null) {
                        textView.setText(getString(Strings.timeRemaining,
                                CommonUtils.formatDuration(max - progressSecs)));
                    }
                    rootView.postDelayed(this, 1000L);
                }
                else {
                    if (textView != null) {
                        textView.setText(Strings.restoreFinished);
                    }
                }
            }
        });
    }

    @Override
    public void saveNextScreen() {
        Station station = getOrCreateStation();
        finishWizard();
        // Both branches finish the wizard and then open pendingScreen; only the recorded action
        // differs, taking the barcode-needed path when the station has none.
        if (station.getBarcode() != null) {
            wizardState.handleAction(FlowAction.CONNECT_BED_AFTER_RESTORE);
            openWizardScreen(pendingScreen);
        } else {
            wizardState.handleAction(FlowAction.CONNECT_BED_AFTER_RESTORE_BARCODE_NEEDED);
            openWizardScreen(pendingScreen);
        }
    }

    @Override
    public boolean isComplete() {
        return true;
    }
}
