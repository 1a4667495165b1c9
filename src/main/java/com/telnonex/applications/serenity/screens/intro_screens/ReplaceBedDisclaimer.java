/*
 * Wizard screen that starts the bed-replacement flow and shows a disclaimer naming the current
 * station. onCreateView replaces wizardState with the REPLACE_BED flow manager and starts it at
 * this screen, so later handleAction calls follow that flow. On continue, the station's name and
 * bed size code are copied into the fragment arguments and the station is persisted, or an empty
 * JSON object is stored under aybInfo when there is no station; then the flow advances.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenFlowManager;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;

public class ReplaceBedDisclaimer extends ScreenWizardBase implements
        View.OnClickListener {

    public ReplaceBedDisclaimer() {
        super(WizardScreen.REPLACE_BED_DISCLAIMER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragView = inflateScreen(inflater, container, AppResources.Layouts.replaceBedDisclaimer);

        // Replaces any flow state set by the base class, so NEXT in saveNextScreen is resolved by
        // the REPLACE_BED flow.
        wizardState = ScreenFlowManager.getInstance(IntroScreenFlow.FlowMode.REPLACE_BED,
                true);
        wizardState.start(this, screen);
        TextView disclaimer = (TextView) fragView.findViewById(AppResources.Ids.disclaimerText);
        // The station's display name is passed into the disclaimer's format string.
        disclaimer.setText(getString(AppResources.Strings.replaceBedDisclaimer, getOrCreateStation().getDisplayName()));
        return fragView;
    }

    @Override
    public void saveNextScreen() {
        // The arguments are filled before handleAction and advanceScreen run, so the values are in
        // place when the flow moves on.
        showLogDialog();
        wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
        advanceScreen();
    }

    private void showLogDialog() {
        Station station = getStation();

        if (station != null) {
            getArguments().putString("bedDisplayName", station.getName());
            getArguments().putInt("mattressSize", station.getBedSizeCode());
            persistStation();

            if (AppConfig.DEBUG)
                JsonDict.parse(getArguments().getString("aybInfo"));

        }

        else {
            // With no station, aybInfo holds an empty JSON object string instead of station
            // details.
            getArguments().putString("aybInfo", new JsonDict().toString());
        }
    }
}
