/*
 * Shows a bed setup summary and keeps the continue button disabled until the user has opened the
 * setup instructions. onCreateView fills the summary from the "aybInfo" argument, and onClick sets
 * returnedFromTutorial when instructions are opened. onResume then enables or disables continue
 * based on that flag. Continuing stores the dict in AppPrefs and removes it from the arguments,
 * unlike the other summary screens, which hand it on through the arguments.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.support.JsonDict;

public class PreApSummary
extends ScreenWizardBase
{
	/**
	 * False on each new instance, so continue starts disabled. The review instructions button sets
	 * it to true in both of its branches.
	 */
	private boolean returnedFromTutorial;
	private JsonDict setupInfo;
	private Button continueButton;

	public PreApSummary()
	{
		super(WizardScreen.PRE_AP_SUMMARY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflateScreen(inflater, container, AppResources.Layouts.bedSummary);

		TextView tv = (TextView)v.findViewById(AppResources.Ids.adjustableBaseLabel);
		TextView description = (TextView)v.findViewById(AppResources.Ids.bedDescription);
		ImageView bedGraphic = (ImageView)v.findViewById(AppResources.Ids.bedImage);

		// No click listener is attached to continue here; onResume attaches one only after the
		// instructions were opened.
		continueButton = (Button)v.findViewById(AppResources.Ids.continueButton);
		continueButton.setText(AppResources.Strings.summaryContinueLabel);
		v.findViewById(AppResources.Ids.reviewInstructionsButton).setOnClickListener(this);
		if( AppConfig.SKIP_WELCOME )
			v.findViewById(AppResources.Ids.changeBedButton).setVisibility(View.GONE);
		else
			v.findViewById(AppResources.Ids.changeBedButton).setOnClickListener(this);

		setupInfo = JsonDict.parse(getArguments().getString("aybInfo"));
		boolean adjustable_base = setupInfo.getBoolean("isAdjustableBase", false);
		boolean unsync = setupInfo.getBoolean("isUnsync", false);

		if( ConfigManager.isSupportsAdjustableBase())
		{
			if( adjustable_base )
				tv.setText(AppResources.Strings.adjustableBaseYes);
			else
				tv.setText(AppResources.Strings.adjustableBaseNo);
		}
		else
			v.findViewById(AppResources.Ids.adjustableBaseRow).setVisibility(View.GONE);

		int foundation_size = setupInfo.getInt("foundationSize", 0);
		description.setText(setBedImage(bedGraphic, foundation_size, adjustable_base, unsync));

		// Only the note's visibility is set in this screen.
		if( foundation_size == 5 && unsync )
		{
			v.findViewById(AppResources.Ids.bedNotes).setVisibility(View.VISIBLE);
		}
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// On the first resume the button is not clickable, has no listener and shows
		// getDisabledAlpha(). On the next resume after a review tap it gets full alpha and this
		// fragment as its listener.
		if( !returnedFromTutorial )
		{
			continueButton.setClickable(false);
			continueButton.setAlpha(getDisabledAlpha());
		}
		else
		{
			// the instructions have been opened -- allow the user to proceed through the flow
			continueButton.setClickable(true);
			continueButton.setOnClickListener(this);
			continueButton.setAlpha(1f);
		}
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if( id == AppResources.Ids.reviewInstructionsButton )
		{
			if( AppConfig.SKIP_WELCOME )
			{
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
			// This is set even when the tutorial class fails to load, so continue is enabled at
			// the next resume whether or not anything opened.
			returnedFromTutorial = true;
		}
		else if( id == AppResources.Ids.continueButton )
		{
			// The dict is saved to AppPrefs and then dropped from the arguments. PostApSummary
			// reads this AppPrefs copy when its own argument parses to null.
			AppPrefs.setAybInfo(setupInfo.toString());
			getArguments().remove("aybInfo");
			wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
			advanceScreen();
		}
		else if( id == AppResources.Ids.changeBedButton )
		{
			setupInfo = ensureDefaults(setupInfo);
			getArguments().putString("aybInfo", setupInfo.toString());
			wizardState.handleAction(IntroScreenFlow.FlowAction.START_RETAIL_PACKAGE_SETUP);
			advanceScreen();
		}
		else
			super.onClick(view);
	}
}
