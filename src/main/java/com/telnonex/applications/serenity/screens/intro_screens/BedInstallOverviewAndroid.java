/*
 * Shows the bed-install overview and, on continue, routes the wizard according to the location
 * permission that counts on the running Android version. Below API 31 (S) fine location is
 * required; from S on, coarse location is enough. For example, API 33 with only coarse granted
 * takes NEXT, while API 30 with only coarse granted takes the no-permission path.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.permission.AppPermission;

public class BedInstallOverviewAndroid extends ScreenWizardBase implements View.OnClickListener
{
	public BedInstallOverviewAndroid()
	{
		super( WizardScreen.BED_INSTALL_OVERVIEW_ANDROID );
	}

	@Override
	protected int isNotCustomBuild()
	{
		return 1;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		super.onCreateView( inflater, container, savedInstanceState );
		return inflateScreen( inflater, container, AppResources.Layouts.bed_install_overview );
	}

	@Override
	public void saveNextScreen()
	{
		// True before Android S; this picks which of the two permissions is checked.
		boolean noFineLocation = Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
		boolean fineLocationReady = noFineLocation && AppPermission.LOCATION_FINE.isGranted();
		boolean coarseLocationReady = !noFineLocation && AppPermission.LOCATION_COARSE.isGranted();
		if( !fineLocationReady && !coarseLocationReady ) {
			// The flag is left in this fragment's arguments for later screens to read when no
			// location permission is available.
			getArguments().putBoolean( "intentionalManualConnect", true );
			wizardState.handleAction( IntroScreenFlow.FlowAction.NO_LOCATION_PERMISSIONS );
		}
		else {
			// Only when permission is present is a last-known location requested before NEXT.
			SleepzApplication.getInstance().requestLastLocation();
			wizardState.handleAction( IntroScreenFlow.FlowAction.NEXT );
		}
		// Runs on both branches after the flow action has been chosen.
		advanceScreen();
	}

	@Override
	protected boolean isEnabled()
	{
		return true;
	}
}
