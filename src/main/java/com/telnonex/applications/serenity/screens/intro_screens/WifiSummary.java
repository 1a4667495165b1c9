/*
 * Shows a fixed summary layout that is always enabled; moving on sends the NEXT flow action to the
 * wizard state and advances to whatever screen the flow selects.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;

public class WifiSummary extends ScreenWizardBase {

	public WifiSummary() {
		super(WizardScreen.WIFI_SUMMARY);
	}



	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflateScreen(inflater, container, R.layout.aP);
	}

	@Override
	protected boolean isEnabled() {
		return true;
	}

	@Override
	public void saveNextScreen() {
		wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
		advanceScreen();
	}
}
