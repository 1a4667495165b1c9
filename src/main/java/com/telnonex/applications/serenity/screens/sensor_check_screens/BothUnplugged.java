/*
 * Shows the both-unplugged step of the sensor check; its action button is handled by onClick here,
 * any other view goes to ScreenWizardBase.onClick, and saveNextScreen defers to
 * checkSensorConnections().
 */
package com.telnonex.applications.serenity.screens.sensor_check_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

import java.util.HashMap;

/**
 * Sensor-check step for WizardScreen.SOB_BOTH_UNPLUGGED, tagged SetupScreen.SOB_BOTH_UNPLUGGED.
 * The action button logs an analytics event and then calls finishWizard().
 */
public class BothUnplugged extends ScreenWizardBase implements View.OnClickListener
{
    
    public BothUnplugged() {
        super(WizardScreen.SOB_BOTH_UNPLUGGED);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Called for its side effects only; its returned view is ignored in favor of the inflated
        // both_unplugged layout.
        super.onCreateView(inflater, container, savedInstanceState);
        
        View v = inflateScreen(inflater, container, Layouts.both_unplugged);
        
        v.findViewById(Ids.action_button).setOnClickListener(this);
        
        return v;
    }
    
    
    @Override
    public void onClick(View view) {
        
        if (view.getId() == Ids.action_button) {
            
            HashMap<String, String> data = new HashMap<String, String>();
            // A single-entry map built from the same Strings.analytics_* resources as the other
            // sensor screens, so neither its name nor its data tells this event apart from theirs.
            data.put(getString(Strings.analytics_param_name), getString(Strings.analytics_param_value));
            Analytics.trackEventWithData(getString(Strings.analytics_event_name), data);
            
            // Tracking happens first, so the event is recorded before the wizard is finished.
            finishWizard();
            
        } else {
            
            super.onClick(view);
        }
    }
    
    
    @Override
    public void saveNextScreen() {
        this.checkSensorConnections();
    }
    
}
