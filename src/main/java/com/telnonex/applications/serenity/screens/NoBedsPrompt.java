/*
 * Shows a prompt whose continue button swaps it for Dashboard. Each start records through
 * SleepzApplication that the prompt has been shown, and each resume locks the activity to
 * portrait.
 */
package com.telnonex.applications.serenity.screens;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.SleepzApplication;

public class NoBedsPrompt extends ScreenFragment
{
	// ====================================================
	@Override
	public void onResume() {
		super.onResume();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// ====================================================
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = inflateScreen( inflater, container, Layouts.noBedsPrompt );
		rootView.findViewById(Ids.buttonContinue).setOnClickListener(this);
		return rootView;
	}

	// ====================================================
	@Override
	public void onStart()
	{
		super.onStart();
		// The flag is set on every start, not only the first, so it holds even when the screen is
		// recreated.
		SleepzApplication.setNoBedsPromptShown( true );
	}

	// ====================================================
	@Override
	public void onClick(View v) {
		// super.onClick runs first for every click, including continue.
		super.onClick(v);

		if (v.getId() == Ids.buttonContinue)
		{
			replaceScreen(new Dashboard());
			goBack();
		}
	}
}
