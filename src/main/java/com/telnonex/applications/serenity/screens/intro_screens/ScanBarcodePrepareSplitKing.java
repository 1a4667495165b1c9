/*
 * Screen shown before the scan, with its own layout. It swaps in the replace-bed flow the same way
 * when the arguments mark a replacement bed, but it advances with NEXT without any camera
 * permission check.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenFlowManager;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;

public class ScanBarcodePrepareSplitKing extends ScreenWizardBase implements View.OnClickListener {
	public ScanBarcodePrepareSplitKing() {
		super(WizardScreen.SCAN_BARCODE_PREPARE_SPLIT_KING);
	}

	// - ScreenWizardBase -------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater LI, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(LI, container, savedInstanceState);
		View v = inflateScreen(LI, container, AppResources.Layouts.scan_barcode_prepare_split_king);


		// when replacing a bed, switch to the replace-bed setup flow
		if (getArguments() != null && getArguments().getBoolean("sleepZReplacementBed"))
		{
			// Replaces the flow held by wizardState and starts it at this screen, so the NEXT sent
			// from saveNextScreen is handled by the replace-bed flow.
			wizardState = ScreenFlowManager.getInstance(IntroScreenFlow.FlowMode.REPLACE_BED, true);
			wizardState.start(this, screen);
		}
		return v;
	}

	@Override
	public void saveNextScreen() {
		wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
		advanceScreen();
	}
}
