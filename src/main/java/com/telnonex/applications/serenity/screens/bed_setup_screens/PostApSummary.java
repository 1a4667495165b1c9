/*
 * Shows a bed setup summary from the "aybInfo" argument or, if parsing that gives null, from the
 * string kept in AppPrefs. It marks the dict with isPostAp and fills the adjustable base row, bed
 * image, description and an optional note. Each button is routed to a flow action, and the dict is
 * written back to the arguments before advancing. Unlike FromMenuSummary it derives no foundation
 * size from a station.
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
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.support.JsonDict;

public class PostApSummary
extends ScreenWizardBase
{
	private JsonDict setupInfo;

	public PostApSummary()
	{
		super(WizardScreen.POST_AP_SUMMARY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflateScreen(inflater, container, AppResources.Layouts.bedSummary);

		TextView tv = (TextView)v.findViewById(AppResources.Ids.adjustableBaseLabel);
		TextView description = (TextView)v.findViewById(AppResources.Ids.bedDescription);
		TextView notes = (TextView)v.findViewById(AppResources.Ids.bedNotes);
		ImageView bedGraphic = (ImageView)v.findViewById(AppResources.Ids.bedImage);

		v.findViewById(AppResources.Ids.continueButton).setOnClickListener(this);
		v.findViewById(AppResources.Ids.reviewInstructionsButton).setOnClickListener(this);
		if( AppConfig.SKIP_WELCOME )
			v.findViewById(AppResources.Ids.changeBedButton).setVisibility(View.GONE);
		else
			v.findViewById(AppResources.Ids.changeBedButton).setOnClickListener(this);

		setupInfo = JsonDict.parse(getArguments().getString("aybInfo"));
		// PreApSummary stores this AppPrefs string when its continue button is pressed, and it
		// also removes aybInfo from the arguments at that point.
		if( setupInfo == null )
			setupInfo = JsonDict.parse(AppPrefs.getAybInfo());

		// The isPostAp flag stays in the local dict until a button writes setupInfo back to the
		// arguments.
		setupInfo.put("isPostAp", true);

		// In any mode other than hardware check, the default title is replaced with the bed setup
		// summary string.
		if( getMode() != IntroScreenFlow.FlowMode.HARDWARE_CHECK )
		{
			TextView t = (TextView) v.findViewById(AppResources.Ids.summaryTitle);
			t.setText(AppResources.Strings.bedSetupSummaryTitle);
		}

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

		// A missing foundationSize reaches setBedImage as 0, because no station fallback is
		// applied here. The note appears only for size 5 with isUnsync true.
		int foundation_size = setupInfo.getInt("foundationSize", 0);
		description.setText(setBedImage(bedGraphic, foundation_size, adjustable_base, unsync));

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
				try {
					// If the tutorial class cannot be loaded the exception is swallowed, and
					// nothing opens.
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
			getArguments().putString("aybInfo", setupInfo.toString());
			wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
			advanceScreen();
		}
		else if( id == AppResources.Ids.changeBedButton )
		{
			// Change bed sends START_RETAIL_PACKAGE_SETUP rather than CHANGE_BED_CONFIGURATION.
			// Unlike in FromMenuSummary, neither this nor continue is gated by ModeFlags.
			setupInfo = ensureDefaults(setupInfo);
			getArguments().putString("aybInfo", setupInfo.toString());
			wizardState.handleAction(IntroScreenFlow.FlowAction.START_RETAIL_PACKAGE_SETUP);
			advanceScreen();
		}
		else
			super.onClick(view);
	}

	@Override
	public boolean isComplete()
	{
		// This screen reports itself complete unconditionally.
		return true;
	}
}
