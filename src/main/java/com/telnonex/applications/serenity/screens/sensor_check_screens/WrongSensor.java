/*
 * Screen shown when the wrong sensor is unplugged. Its back button returns through goBack, other
 * clicks go to the base handler, and continuing always sends BOTH_SENSORS_PLUGGED_IN without any
 * network or server check.
 */
package com.telnonex.applications.serenity.screens.sensor_check_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

public class WrongSensor extends ScreenWizardBase implements View.OnClickListener {
    public WrongSensor() {
        super(WizardScreen.SOB_WRONG_SENSOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflateScreen(inflater, container, AppResources.Layouts.sob_wrong_sensor);
        View correctLink = rootView.findViewById(AppResources.Ids.go_back_button);
        correctLink.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only go_back_button is handled here; every other view falls through to super.onClick.
        if (view.getId() == AppResources.Ids.go_back_button) {
            goBack();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void saveNextScreen() {

        // No sensor status is consulted here. The action is sent and pendingScreen is shown on
        // every call, unlike the server-checked paths in the other sensor-check screens.
        wizardState.handleAction(IntroScreenFlow.FlowAction.BOTH_SENSORS_PLUGGED_IN);
        replaceWizardScreen(pendingScreen);
    }
}
