/*
 * Shows which user will be replaced, asks for two confirmations, and only after both starts a
 * StationSync task for the replace-user setup with the sensor ID from the arguments. The fragment
 * arguments carry the shared state: "usertoreplace" fills the explanation text and both dialog
 * messages, and "sensortoremove" goes to the task. The task receives this fragment's message
 * handler, and onMessage moves the wizard on only when a message with the expected what and arg1
 * values arrives. Cancelling either dialog pops the screen instead of advancing.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.StationSync;

public class ReplaceUserExplanation extends ScreenWizardBase implements View.OnClickListener, FragmentMessageHandler.MessageListener {
	public ReplaceUserExplanation() {
		super(WizardScreen.REPLACE_USER_EXPLANATION);
	}

	// - ScreenWizardBase ------------------------------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater LI, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(LI, container, savedInstanceState);
		View v = inflateScreen(LI, container, AppResources.Layouts.replace_user_explanation);
		TextView txt = (TextView) v.findViewById(AppResources.Ids.replace_user_text);
		// The user name from the arguments is passed as the format argument of the explanation
		// string.
		txt.setText(getString(AppResources.Strings.replace_user_explanation_text, getArguments().getString("usertoreplace")));
		v.findViewById(AppResources.Ids.replace_user_button).setOnClickListener(this);
		return v;
	}

	// - View.OnClickListener -------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.Ids.replace_user_button) {
			// Declared final so the nested dialog listeners can read it; the same name fills both
			// the first and the final confirmation message.
			final String userToReplace = getArguments().getString("usertoreplace");
			createDialogBuilder()
				.setMessage(getString(AppResources.Strings.replace_user_confirm, userToReplace))
				.setNegativeButton(AppResources.Strings.replace_user_cancel_button, new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
				   	   popScreen();
				   }
				})
				.setPositiveButton(AppResources.Strings.replace_user_confirm_button, new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
					   // The final confirmation is built only after the first one is accepted, so
					   // starting the replacement takes two positive taps.
					   createDialogBuilder()
						   .setMessage(getString(AppResources.Strings.replace_user_final_confirm, userToReplace))
						   .setNegativeButton(AppResources.Strings.replace_user_cancel_button, new DialogInterface.OnClickListener() {
							   @Override
							   public void onClick(DialogInterface dialog, int which) {
							   	   popScreen();
							   }
						   })
						   .setPositiveButton(AppResources.Strings.replace_user_final_confirm_button, new DialogInterface.OnClickListener() {
							   @Override
							   public void onClick(DialogInterface dialog, int which) {
								   // Bundle.getLong gives 0 when sensortoremove is absent. Nothing
								   // advances the wizard here; advancing waits for onMessage.
								   new StationSync(ReplaceUserExplanation.this, getOrCreateStation(),
									   SetupScreen.REPLACE_USER_SLEEPZ,
									   getArguments().getLong("sensortoremove"),
									   getMessageHandler())
									   .execute();
							   }
						   })
						   .show();
				   }
				})
				.show();
		}
		else
			super.onClick(v);
		}

	/**
	 * onMessage calls this once the matching message arrives, not the replace button.
	 */
	@Override
	public void saveNextScreen() {
		// Advances the flow first, then calls advanceScreen. The other screens in
		// this flow use the same order.
		wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
		advanceScreen();
	}

	// - FragmentMessageHandler.MessageListener -------------------------------------------------------------------------------------

	@Override
	public void onMessage(Message msg) {
		// continue once the replace-user task reports completion
		if (msg.what == 2026 && msg.arg1 == 222)
			saveNextScreen();
	}
}
