/*
 * Wizard screen that shows the update explanation text and, when the base class saves the next
 * screen, applies NEXT to the wizard state and advances.
 */
package com.telnonex.applications.serenity.screens.server_firmware_intro_flow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

public class UpdateExplanation extends ScreenWizardBase {

    private TextView explanationText;

    public UpdateExplanation() {
        super(WizardScreen.UPDATE_EXPLANATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflateScreen(inflater, container, AppResources.Layouts.update_explanation);
        explanationText = (TextView) root.findViewById(AppResources.Ids.explanation_text);
        explanationText.setText(AppResources.Strings.update_explanation_text);
        return root;
    }

    @Override
    public void saveNextScreen() {
        // The base class work runs first; only then is NEXT applied and advanceScreen called.
        super.saveNextScreen();
        wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
        advanceScreen();
    }

}
