package com.telnonex.applications.serenity.screens.sensor_check_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

/**
 * Wizard screen for SOB_DIAGRAM: the sensor placement diagram. The go-back link returns to the
 * step that opened it; the step has no transitions of its own.
 */
public class Diagram extends ScreenWizardBase implements View.OnClickListener {
    public Diagram() {
        super(WizardScreen.SOB_DIAGRAM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflateScreen(inflater, container, AppResources.Layouts.sob_diagram);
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
