/*
 * Explains the permissions a new bed needs. Next only asks for them, and the screen moves on once
 * the wizard reports a screen change while this fragment is resumed. The "startingNewBedSetup"
 * argument decides which of two permission-complete actions is sent.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;

public class NewBedPermissionsOverview extends ScreenWizardBase
									   implements View.OnClickListener
{
	public NewBedPermissionsOverview()
	{
		super(WizardScreen.NEW_BED_PERMISSIONS_OVERVIEW);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		final View rootView = inflateScreen(inflater, container, AppResources.Layouts.newBedPermissionsOverview);
		return rootView;
	}

	@Override
	public void saveNextScreen()
	{
		// Next only requests permissions. The transition is chosen once they are granted, in onScreenChanged.
		requestScanPermissions();
	}

	@Override
	public void onScreenChanged(WizardScreen s)
	{
		SleepzApplication.getInstance().requestLastLocation();
		// The isResumed check stops a callback that arrives while this screen is not in the
		// foreground from advancing the wizard; the last-location request above still runs every
		// time.
		if (isResumed())
		{
			boolean startingNewBedSetup = getArguments().getBoolean("startingNewBedSetup",
																	false);
			IntroScreenFlow.FlowAction transition = startingNewBedSetup ?
					IntroScreenFlow.FlowAction.PERMISSIONS_COMPLETE_NEW_BED :
					IntroScreenFlow.FlowAction.PERMISSIONS_COMPLETE;
			wizardState.handleAction(transition);
			
			advanceScreen();
		}
	}
}
