/*
 * Introduces retail package setup with one button that sends START_RETAIL_PACKAGE_SETUP to the
 * wizard flow and advances; any other click goes to the base class handler.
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

public class RetailPackageIntro
extends ScreenWizardBase
{

	public RetailPackageIntro()
	{
		super(WizardScreen.RETAIL_PACKAGE_INTRO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflateScreen(inflater, container, AppResources.Layouts.retailPackageIntro);

		v.findViewById(AppResources.Ids.startSetupButton).setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View view)
	{
		if( view.getId() == AppResources.Ids.startSetupButton)
		{
			// Unlike the summary screens, nothing is written to the arguments here, so any
			// existing aybInfo string is left untouched.
			wizardState.handleAction(IntroScreenFlow.FlowAction.START_RETAIL_PACKAGE_SETUP);
			advanceScreen();
		}
		else
			super.onClick(view);
	}
}
