/*
 * A wizard screen that offers two ways out. "Done" continues the flow with NEXT. "For now" marks
 * the wizard done, sets the fake-dashboard flag and ends the wizard at once.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;

public class EarlyOut extends ScreenWizardBase implements View.OnClickListener {

    public EarlyOut() {
        super(WizardScreen.EARLY_OUT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        final View view = inflateScreen(inflater, container, AppResources.Layouts.screen_early_out);

        view.findViewById(AppResources.Ids.done).setOnClickListener(this);
        view.findViewById(AppResources.Ids.for_now).setOnClickListener(this);
        
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Ids.for_now) {
            // The fake-dashboard flag is set and the wizard is marked done before finishWizard(), so the
            // intro is treated as finished.
            AppPrefs.setFakeDashFromIntro(true);
            AppPrefs.markWizardDone();
            finishWizard();
        } else if (v.getId() == AppResources.Ids.done) {
            // Recording NEXT in wizardState before advanceScreen lets the flow pick the following
            // screen.
            wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
            advanceScreen();
        } else {
            // Ids other than these two go to the base screen's handling.
            super.onClick(v);
        }
    }



}
