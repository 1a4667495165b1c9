/*
 * Introduces an update of firmware bundled with the app and, on Next, puts the wizard into
 * firmware-update mode along a path chosen by connection state. An active bed session takes the
 * connected path. Without one, network connectivity takes the not-connected path and sets
 * "intentionalManualConnect" in the arguments for the following screens. The Wi-Fi requirement is
 * checked as soon as the view is built.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;

/**
 *<p><b>Description:</b> Introductory screen for a packaged firmware update
 *</p>
 *<p><b>Extends:</b> {@link ScreenWizardBase}</p>
 */
public class PackagedFirmwareUpdateAbout extends ScreenWizardBase
		                                 implements View.OnClickListener
{
	public PackagedFirmwareUpdateAbout()
	{
		super(WizardScreen.PACKAGED_FIRMWARE_UPDATE_ABOUT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflateScreen(inflater, container, AppResources.Layouts.packagedFirmwareUpdateAbout);
		checkWifiRequirements(SetupScreen.FIRMWARE_UPDATE_NO_CONNECTION2);
		return rootView;
	}

	@Override
	public void saveNextScreen()
	{
		//Manually check if we're connected
		if (getHostActivity().hasSession())
		{
			setMode(IntroScreenFlow.FlowMode.FIRMWARE_UPDATE);
			wizardState.handleAction(IntroScreenFlow.FlowAction.BEGIN_FIRMWARE_UPDATE_CONNECTED_TO_BED);
		}
		else if (NetworkMonitor.getInstance().isConnected())
		{
			setMode(IntroScreenFlow.FlowMode.FIRMWARE_UPDATE);
			getArguments().putBoolean("intentionalManualConnect", true);
			wizardState.handleAction(IntroScreenFlow.FlowAction.BEGIN_FIRMWARE_UPDATE_NOT_CONNECTED_TO_BED);
		}
		
		// advanceScreen runs even when neither check passes, and in that case no mode or action
		// was set here.
		advanceScreen();
	}

	@Override
	protected int isNotCustomBuild()
	{
		return 3;
	}
	

	@Override
	public boolean isComplete()
	{
		return true;
	}
}
