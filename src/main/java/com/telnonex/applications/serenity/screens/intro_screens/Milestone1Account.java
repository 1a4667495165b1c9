/*
 * First milestone screen of the intro wizard, showing stage 1 of the milestone layout through a
 * StageHighlighter. Moving on sends NEXT to the wizard state. In builds that skip activation or
 * welcome, a join-bed button is also shown, which sends JOIN_EXISTING_BED instead. Highlight
 * animations are stopped when the screen pauses or stops.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.chart.StageHighlighter;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;

public class Milestone1Account extends ScreenWizardBase {
    /**
     * Created in onCreateView; onPause and onStop use it without a null check, so they rely on the
     * view having been built.
     */
    private StageHighlighter stepHelper;

    public Milestone1Account () {super(WizardScreen.MILESTONE_1_ACCOUNT);}
    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflateScreen(inflater, container, R.layout.milestone);

        // Without either flag the separator, label and bed-code button keep their layout
        // visibility and get no click listener.
        if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME) {
            v.findViewById(R.id.join_bed_separator).setVisibility(View.VISIBLE);
            v.findViewById(R.id.join_bed_label).setVisibility(View.VISIBLE);
            final View setupUsingBedCodeButton = v.findViewById(R.id.setup_using_bed_code_button);
    
            setupUsingBedCodeButton.setOnClickListener(this);
        }
        
        stepHelper = new StageHighlighter(getHostActivity(), v, 1);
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
    public void onClick (final View view) {
        if (view.getId() == R.id.setup_using_bed_code_button) {
            // Sets the wizard branch before advanceScreen, which then follows the
            // join-existing-bed path instead of the NEXT path.
            wizardState.handleAction(IntroScreenFlow.FlowAction.JOIN_EXISTING_BED);
            advanceScreen();
        } else {
            super.onClick(view);
        }
    }
    
    @Override
    protected void fillAnalyticsParams () {
        super.fillAnalyticsParams();
        // Adds this screen's name under the analytics screen key on top of the base parameters.
        analyticsParams.put(getString(R.string.analytics_screen_key), getString(R.string.milestone_account));
    }
    
}
