/*
 * Second milestone screen, showing stage 2 with the screen marked in progress and always enabled.
 * Moving on sends NEXT to the wizard state. getRemoteInfoIconUrl hands the stored setup info to
 * the fragment arguments, clears the stored copy, records which intro screen to return to after
 * device set up and opens notification settings in the host activity.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.WizardActivity;
import com.telnonex.applications.serenity.chart.StageHighlighter;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.support.JsonDict;

public class Milestone2Configure extends ScreenWizardBase {
    private StageHighlighter stepHelper;

    public Milestone2Configure () {super(WizardScreen.MILESTONE_2_CONFIGURE);}
    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflateScreen(inflater, container, R.layout.milestone);
        // Marks the screen as in progress from the moment its view is built.
        setInProgress(true);
        
        stepHelper = new StageHighlighter(getHostActivity(), v, 2);
        stepHelper.refresh();
        return v;
    }
    
    @Override
    public void onPause () {
        super.onPause();
        stepHelper.cancelAnimation();
    }
    
    @Override
    public void onStop () {
        super.onStop();
        stepHelper.cancelPendingAnimation();
    }
    
    @Override
    public void saveNextScreen () {
        wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
        advanceScreen();
    }
    
    @Override
    protected boolean isEnabled () {
        return true;
    }
    
    /**
     * The host activity must be a WizardActivity, since it is cast to one to open notification
     * settings; any other host throws ClassCastException.
     */
    @Override
    public void getRemoteInfoIconUrl () {
        super.getRemoteInfoIconUrl();
        // Parsed before the stored copy is cleared below, so after this call the arguments hold
        // the setup info as a string under "aybInfo".
        JsonDict json = JsonDict.parse(AppPrefs.getAybInfo());
        getArguments().putString("aybInfo", json.toString());
    
        AppPrefs.setAybInfo(null);
    
        // Pick the intro screen to return to after device set up
        if (AppConfig.SKIP_ACTIVATION) {
            // Stored as a screen name string; the choice depends only on
            // AppConfig.SKIP_ACTIVATION.
            AppPrefs.setIntroLastScreen("RETAIL_PACKAGE_OR_EXPRESS");
        }
        else {
            AppPrefs.setIntroLastScreen("BED_SIZE");
        }
    
        ((WizardActivity)getHostActivity()).openNotificationSettings();
    
    }
    
    @Override
    protected void fillAnalyticsParams () {
        super.fillAnalyticsParams();
        analyticsParams.put(getString(R.string.analytics_screen_key), getString(R.string.milestone_configure));
    }
    
}
