/*
 * Asks whether the user has an adjustable bed or a retail package, starts a fresh setup dict for
 * either choice and sends the matching flow action. Each choice replaces any earlier aybInfo in
 * the arguments. The screen also counts as complete while the arguments carry
 * restartAYBFromFirmwareFail, a flag it clears in onStop.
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
import com.telnonex.support.JsonDict;

public class RetailPackageOrExpress
extends ScreenWizardBase
{
	public RetailPackageOrExpress()
	{
		super(WizardScreen.RETAIL_PACKAGE_OR_EXPRESS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflateScreen(inflater, container, AppResources.Layouts.retailPackageOrExpress);

		v.findViewById(AppResources.Ids.adjustableBedButton).setOnClickListener(this);
		v.findViewById(AppResources.Ids.retailPackageButton).setOnClickListener(this);

		return v;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Removing the flag here means that once this screen stops, isComplete depends only on the
		// base class.
		getArguments().remove("restartAYBFromFirmwareFail");
	}

	@Override
	public void onClick(View view)
	{
		if( view.getId() == AppResources.Ids.adjustableBedButton )
		{
			// The adjustable bed route records three keys. The retail route below records only
			// tookPreInstallRoute as false, so later reads of isAdjustableBase and isPostAp fall
			// back to the defaults the readers pass.
			JsonDict retail = new JsonDict();
			retail.put("tookPreInstallRoute", true);
			retail.put("isAdjustableBase", true);
			retail.put("isPostAp", false);
			getArguments().putString("aybInfo", retail.toString());
			// The stored string is parsed back and logged in full, showing exactly what the next
			// screen will read.
			log.info("AYB - RetailPackageOrExpress args Json is: " + JsonDict.parse(getArguments().getString("aybInfo")).toUnlimitedString());
			wizardState.handleAction(IntroScreenFlow.FlowAction.HAS_ADJUSTABLE_BED);
			advanceScreen();
		}
		else if( view.getId() == AppResources.Ids.retailPackageButton)
		{
			JsonDict retail = new JsonDict();
			retail.put("tookPreInstallRoute", false);
			getArguments().putString("aybInfo", retail.toString());
			log.info("AYB - RetailPackageOrExpress args Json is: " + JsonDict.parse(getArguments().getString("aybInfo")).toUnlimitedString());
			wizardState.handleAction(IntroScreenFlow.FlowAction.HAS_RETAIL_PACKAGE);
			advanceScreen();
		}
		else
			super.onClick(view);
	}

	@Override
	public boolean isComplete()
	{
		if( super.isComplete() )
			return true;
		return getArguments().getBoolean("restartAYBFromFirmwareFail", false);
	}

	@Override
	protected boolean isEnabled()
	{
		return true;
	}
}
