/*
 * Wizard screen that shows the adjustable base intro. Its continue button copies the aybInfo
 * argument into AppPrefs, removes it from the arguments, reports HAS_ADJUSTABLE_BED to the wizard
 * state and advances. Clicks on any other view go to the base class.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

public
class AdjustableBaseIntro extends ScreenWizardBase {

    public AdjustableBaseIntro() {
        super(WizardScreen.ADJUSTABLE_BED_INTRO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateScreen(inflater, container, AppResources.Layouts.adjustable_base_intro);
        view.findViewById(AppResources.Ids.adjustable_base_continue).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View sender) {
        IntroScreenFlow.FlowAction action;
        if (sender.getId() == AppResources.Ids.adjustable_base_continue) {
            // The value is read before it is removed, so AppPrefs keeps the only copy. If the key
            // is absent, getString returns null and that null is what setAybInfo receives.
            AppPrefs.setAybInfo(getArguments().getString("aybInfo"));
            getArguments().remove("aybInfo");
            log.info("AYB - ayb removed from args");
            action = IntroScreenFlow.FlowAction.HAS_ADJUSTABLE_BED;
            // The wizard state gets the action before advanceScreen is called.
            wizardState.handleAction(action);
            advanceScreen();
        } else {
            super.onClick(sender);
        }
    }
}
