package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;

/**
 * Wizard screen for PROCESSOR_NOT_FOUND: how to power-cycle the bed processor. Going back retries
 * the step that could not find it; the layout's help button is handled by ScreenFragment. Not the
 * same screen as sensor_check_screens.NoProcessorFound, which SOB_NET_CONNECT uses.
 */
public class ProcessorNotFound extends ScreenWizardBase implements View.OnClickListener {

    public ProcessorNotFound() {
        super(WizardScreen.PROCESSOR_NOT_FOUND);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflateScreen(inflater, container, AppResources.Layouts.processor_not_found);
        rootView.findViewById(AppResources.Ids.go_back_button).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.Ids.go_back_button) {
            goBack();
        } else {
            super.onClick(view);
        }
    }
}
