/*
 * Wizard screen where the user picks a brand experience from a radio group. saveNextScreen accepts
 * only the generic choice: it records the unknown manufacturer on the station and advances the
 * flow. With any other selection, or none, it shows a toast asking for a choice and stays on the
 * screen.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.widgets.FPFlexRadioGroup;
import com.telnonex.smartbed.flan.dao.Station;

public class ReleaseThemeChooser extends ScreenWizardBase implements View.OnClickListener{

    public ReleaseThemeChooser() {super(WizardScreen.RELEASE_THEME_CHOOSER);}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflateScreen(inflater, container, AppResources.Layouts.releaseThemeChooser);
    }

    @Override
    public void saveNextScreen() {

        // The group is looked up through getView(), so saveNextScreen relies on the fragment's
        // view still existing.
        FPFlexRadioGroup rg = (FPFlexRadioGroup) getView().findViewById(AppResources.Ids.themeGroup);
        if(rg.getCheckedButtonId() == AppResources.Ids.themeGeneric) {
            // Stores the ordinal of Station.Manufacturer.Unknown on the station through
            // setBrandID.
            getOrCreateStation().setBrandID(Integer.valueOf(Station.Manufacturer.Unknown.ordinal()));
            wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
            advanceScreen();
        } else {
            Toast.makeText(getHostActivity(),"Please choose a brand experience",Toast.LENGTH_LONG).show();
        }
    }
}
