/*
 * Shows a bed setup summary when entered from the menu, running the hardware-check flow for this
 * screen. onCreateView reads a Station and a JSON string of setup values from the fragment
 * arguments. It fills in the adjustable base row, bed image, description and an optional note, and
 * derives a foundation size from the station when the JSON carries none. onClick turns each button
 * into a flow action, and every path that advances writes setupInfo back to the arguments under
 * "aybInfo" so the next screen parses the same values.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenFlowManager;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;

public class FromMenuSummary
extends ScreenWizardBase
{
	private JsonDict setupInfo;
	private boolean adjustableBase;
	/**
	 * Set to true only when the station's remote serial is non-empty; nothing here resets it to
	 * false.
	 */
	private boolean hasStationInfo;

	public FromMenuSummary()
	{
		super(WizardScreen.FROM_MENU_SUMMARY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflateScreen(inflater, container, AppResources.Layouts.bedSummary);

		// Replaces the inherited wizardState with the hardware-check flow manager and starts it at
		// this screen, so the handleAction calls in onClick act on that flow.
		wizardState = ScreenFlowManager.getInstance(IntroScreenFlow.FlowMode.HARDWARE_CHECK, true);
		wizardState.start(this, screen);

		TextView tv = (TextView)v.findViewById(AppResources.Ids.adjustableBaseLabel);
		TextView description = (TextView)v.findViewById(AppResources.Ids.bedDescription);
		TextView notes = (TextView)v.findViewById(AppResources.Ids.bedNotes);
		ImageView bedGraphic = (ImageView)v.findViewById(AppResources.Ids.bedImage);

		View back = v.findViewById(AppResources.Ids.backButton);
		back.setVisibility(View.VISIBLE);
		v.findViewById(AppResources.Ids.backButton).setOnClickListener(this);
		v.findViewById(AppResources.Ids.continueButton).setOnClickListener(this);
		v.findViewById(AppResources.Ids.reviewInstructionsButton).setOnClickListener(this);
		// When SKIP_WELCOME is set the change bed button is hidden and gets no listener, so its
		// branch in onClick cannot fire.
		if( AppConfig.SKIP_WELCOME )
			v.findViewById(AppResources.Ids.changeBedButton).setVisibility(View.GONE);
		else
			v.findViewById(AppResources.Ids.changeBedButton).setOnClickListener(this);

		// The arguments must hold a non-null Station under "station", since getRemoteSerial is
		// called on it directly.
		Station s = (Station)getArguments().getParcelable("station");
		if( s.getRemoteSerial() != null && !s.getRemoteSerial().isEmpty() )
			hasStationInfo = true;
		storeStationInfo(s);

		setupInfo = JsonDict.parse(getArguments().getString("aybInfo"));
		adjustableBase = setupInfo.getBoolean("isAdjustableBase", false);

		boolean unsync = setupInfo.getBoolean("isUnsync", false);

		if( ConfigManager.isSupportsAdjustableBase())
		{
			if( adjustableBase )
				tv.setText(AppResources.Strings.adjustableBaseYes);
			else
				tv.setText(AppResources.Strings.adjustableBaseNo);
		}
		else
			v.findViewById(AppResources.Ids.adjustableBaseRow).setVisibility(View.GONE);

		int foundation_size = setupInfo.getInt("foundationSize", 0);

		// The station fallback applies only when the JSON has no foundationSize (or holds 0) and
		// the mode is hardware check. For example, bed code 5 with isUnsync true maps to 5, which
		// then shows the note below.
		if( foundation_size == 0 && getMode() == IntroScreenFlow.FlowMode.HARDWARE_CHECK )
			foundation_size = mapFoundationSize(getOrCreateStation().getBedSizeCode(), unsync);

		description.setText(setBedImage(bedGraphic, foundation_size, adjustableBase, unsync));

		if( foundation_size == 5 && unsync )
		{
			notes.setVisibility(View.VISIBLE);
			notes.setText(AppResources.Strings.unsyncFoundationNote);
		}

		return v;
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if( id == AppResources.Ids.reviewInstructionsButton )
		{
			if( AppConfig.SKIP_WELCOME )
			{
				// With SKIP_WELCOME the tutorial activity is looked up by name; if that class
				// cannot be loaded the exception is swallowed and the tap does nothing.
				try {
					Class wearTutorial = Class.forName("com.telnonex.applications.serenity.TutorialActivity");

					Intent tutorial = new Intent(getHostActivity(), wearTutorial);
					tutorial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(tutorial);
				}
				catch( ClassNotFoundException e){}
			}
			else
			{
				getArguments().putString("aybInfo", setupInfo.toString());
				wizardState.handleAction(IntroScreenFlow.FlowAction.REVIEW_BED_SETUP_INSTRUCTIONS);
				advanceScreen();
			}
		}
		else if( id == AppResources.Ids.continueButton )
		{
			// Continue and change bed act only when ModeFlags.isAllowed() returns true; otherwise
			// the tap is ignored.
			if( ModeFlags.isAllowed() )
			{
				getArguments().putString("aybInfo", setupInfo.toString());
				wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
				advanceScreen();
			}
		}
		else if( id == AppResources.Ids.changeBedButton )
		{
			if( ModeFlags.isAllowed() )
			{
				setupInfo = ensureDefaults(setupInfo);
				wizardState.handleAction(IntroScreenFlow.FlowAction.CHANGE_BED_CONFIGURATION);
				getArguments().putString("aybInfo", setupInfo.toString());
				advanceScreen();
			}
		}
		else if( id == AppResources.Ids.backButton )
		{
			getHostActivity().onBackPressed();
		}
		else
			super.onClick(view);
	}

	// Maps the station's bed size code to a foundation size
	private int mapFoundationSize(int bedCode, boolean unsync)
	{
		// Codes 1 and 2 map to themselves. Codes 4 to 6 give 5 when unsync and 4 otherwise, and 7
		// gives 5 either way. Any other code, including 0 and 3, falls through to 3.
		switch( bedCode )
		{
		case 1: return 1;
		case 2: return 2;
		case 4:
		case 5:
		case 6:
			return unsync ? 5 : 4;
		case 7:
			return 5;
		}

		return 3;
	}

}
