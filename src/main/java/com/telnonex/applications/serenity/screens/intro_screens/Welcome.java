/*
 * First intro screen: pressing next sends the NEXT flow action and advances. On resume, if the
 * host activity was started with a restrictedUser extra, the screen removes the extra and shows a
 * non-cancelable dialog offering another app's store listing.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;

/**
 * Intro screen: welcome.
 */
public class Welcome extends ScreenWizardBase implements View.OnClickListener {

    public Welcome() {
        super(WizardScreen.WELCOME);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflateScreen(inflater, container, R.layout.aM);
    }

    @Override
    public void onResume() {
        super.onResume();
        final Intent intent = getHostActivity().getIntent();
        if (intent.hasExtra("restrictedUser")) {
            // Removing the extra first means the dialog appears once, not again on every later
            // resume.
            intent.removeExtra("restrictedUser");
            showLogDialog();
        }
    }

    @Override
    public void saveNextScreen() {
        wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
        advanceScreen();
    }

    private void showLogDialog() {
        // The negative button opens the store page for the given package. The positive button has
        // no listener, so it only closes the dialog, and setCancelable(false) blocks dismissal
        // with the back button.
        createDialogBuilder().setMessage(R.string.D)
                .setNegativeButton(R.string.pG, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openPlayStore("com.telnonex.applications.horizon");
                    }
                }).setPositiveButton(R.string.hD, null).setCancelable(false).show();
    }

}
