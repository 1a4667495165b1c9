/*
 * Screen shown before the barcode scan that moves on with NEXT only once camera permission is
 * granted. Without permission, a non-cancellable dialog offers to skip the scan with
 * BYPASS_SCAN_CODE or to open camera permission settings through AppPermission. When the arguments
 * mark a replacement bed, the screen first swaps wizardState for the replace-bed flow and starts
 * it here.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenFlowManager;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.permission.AppPermission;

public class ScanBarcodePrepare extends ScreenWizardBase implements View.OnClickListener {
	public ScanBarcodePrepare() {
		super(WizardScreen.SCAN_BARCODE_PREPARE);
	}

	// - ScreenWizardBase -------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater LI, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(LI, container, savedInstanceState);
		View v = inflateScreen(LI, container, AppResources.Layouts.scan_barcode_prepare);

		// when replacing a bed, switch to the replace-bed setup flow
		if (getArguments() != null && getArguments().getBoolean("sleepZReplacementBed"))
		{
			// getBoolean defaults to false, so missing arguments or a missing key keep the current
			// flow. Starting the new flow at this screen makes later handleAction calls move
			// through the replace-bed steps.
			wizardState = ScreenFlowManager.getInstance(IntroScreenFlow.FlowMode.REPLACE_BED, true);
			wizardState.start(this, screen);
		}
		return v;
	}

	@Override
	public void saveNextScreen() {
		if(AppPermission.CAMERA.isGranted())
		{
		    wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
		    advanceScreen();
		}
		else
		{
		    createDialogBuilder()
			    .setTitle(AppResources.Strings.camera_permission_title)
			    .setMessage(AppResources.Strings.camera_permission_message)
			    .setNegativeButton(AppResources.Strings.camera_permission_skip, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				    wizardState.handleAction(IntroScreenFlow.FlowAction.BYPASS_SCAN_CODE);
				    advanceScreen();
				}
			    })
			    .setPositiveButton(AppResources.Strings.camera_permission_settings, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				    // Only the settings intent is started and no flow action runs, so the wizard
				    // stays on this screen until saveNextScreen is called again.
				    startActivity(AppPermission.CAMERA.createSettingsIntent());
				}
			    })
			    .setCancelable(false)
			    .show();
		}
	}

	@Override
	protected boolean isEnabled()
	{
		// Always reports this screen as enabled.
		return true;
	}
}
