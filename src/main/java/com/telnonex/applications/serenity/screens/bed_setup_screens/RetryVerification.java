/*
 * Shows the retry verification layout without attaching listeners of its own. It reports itself
 * complete unconditionally and, when saveNextScreen is called, moves on with a NEXT action without
 * touching the arguments.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

public class RetryVerification
extends ScreenWizardBase
{
	public RetryVerification()
	{
		super(WizardScreen.RETRY_VERIFICATION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		return inflateScreen(inflater, container, AppResources.Layouts.retryVerification);
	}

	@Override
	public void saveNextScreen()
	{
		// The action is sent before advanceScreen, the same order every screen in this package
		// uses.
		wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
		advanceScreen();
	}

	@Override
	public boolean isComplete()
	{
		return true;
	}
}
