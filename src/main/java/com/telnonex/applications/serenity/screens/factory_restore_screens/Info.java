/*
 * Shows the restore information layout and wires no buttons of its own. Moving on records NEXT in
 * the shared flow state and opens the screen the flow then holds in pendingScreen.
 */
package com.telnonex.applications.serenity.screens.factory_restore_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowAction;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

public class Info extends ScreenWizardBase implements View.OnClickListener {
    public Info() {
        super(WizardScreen.RESTORE_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflateScreen(inflater, container, Layouts.restoreInfo);
    }

    @Override
    public void saveNextScreen() {
        wizardState.handleAction(FlowAction.NEXT);
        openWizardScreen(pendingScreen);
    }
}
