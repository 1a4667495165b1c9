/*
 * Explains where the serial number is found, and offers a web page with more detail plus a way
 * back to serial entry. The setup JSON from the "aybInfo" argument is kept so saveNextScreen can
 * set isAdjustableBase to false and hand it on with a NEXT action.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.Webview;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.support.JsonDict;

public class LocatingYourSerialNumber
extends ScreenWizardBase
implements View.OnClickListener
{
	private JsonDict setupInfo;

	public LocatingYourSerialNumber()
	{
		super(WizardScreen.LOCATING_YOUR_SERIAL_NUMBER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflateScreen(inflater, container, AppResources.Layouts.locatingSerialNumber);

		setupInfo = JsonDict.parse(getArguments().getString("aybInfo"));

		v.findViewById(AppResources.Ids.learnMoreButton).setOnClickListener(this);
		v.findViewById(AppResources.Ids.reenterSerialButton).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if( id == AppResources.Ids.learnMoreButton)
		{
			Bundle b = new Bundle();
			 b.putInt("titleresource", AppResources.Strings.serialNumberLocationTitle);
			 // The Webview receives its title as a string resource id under "titleresource". Under
			 // "strings" it gets a one-element array holding the configured learn more URL.
			 b.putStringArray("strings", new String[] {ConfigManager.getSerialLearnMoreUrl()});
			 openScreenWithArgs( new Webview(), b );
		}
		else if( id == AppResources.Ids.reenterSerialButton)
		{
			wizardState.handleAction(IntroScreenFlow.FlowAction.REENTER_SERIAL);
			isSnoreReliefOptIn();
		}
		else
			super.onClick(view);
	}

	@Override
	public void saveNextScreen()
	{
		// Forces isAdjustableBase to false whatever the incoming JSON held. The dict is stored in
		// the arguments before NEXT so the following screen parses the updated value.
		setupInfo.put("isAdjustableBase", false);
		getArguments().putString("aybInfo", setupInfo.toString());
		wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
		advanceScreen();
	}
}
