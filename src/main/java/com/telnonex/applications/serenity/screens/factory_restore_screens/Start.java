/*
 * Opens the factory restore flow. Creating the view replaces wizardState with the FACTORY_RESTORE
 * flow manager and starts it at this screen, then inflates the layout, wires the cancel button and
 * calls putExpectedSsid. Moving on records NEXT and opens pendingScreen; cancel ends the wizard.
 */
package com.telnonex.applications.serenity.screens.factory_restore_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowAction;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowMode;
import com.telnonex.applications.serenity.screens.ScreenFlowManager;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

public class Start extends ScreenWizardBase implements View.OnClickListener {
    public Start() {
        super(WizardScreen.RESTORE_START);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // wizardState is set and started here, before the view exists, so it is ready before any
        // click can reach saveNextScreen, which calls handleAction on it.
        wizardState = ScreenFlowManager.getInstance(FlowMode.FACTORY_RESTORE, true);
        wizardState.start(this, screen);
        View view = inflateScreen(inflater, container, Layouts.restoreStart);
        View cancelButton = view.findViewById(Ids.cancelButton);
        cancelButton.setOnClickListener(this);
        putExpectedSsid();
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == Ids.cancelButton) {
            finishWizard();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void saveNextScreen() {
        wizardState.handleAction(FlowAction.NEXT);
        openWizardScreen(pendingScreen);
    }
}
