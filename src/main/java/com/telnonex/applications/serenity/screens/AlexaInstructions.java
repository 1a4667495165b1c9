/*
 * Shows an instructions screen whose one button opens a configured learn-more URL through an
 * ACTION_VIEW intent, which the system hands to an app that can view it.
 */
package com.telnonex.applications.serenity.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;

/**
 * Alexa instructions.
 *
 */

public class AlexaInstructions extends ScreenFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = inflateScreen(inflater, container, AppResources.Layouts.fragment_alexa_instructions);
        View button = superView.findViewById(AppResources.Ids.alexa_learn_more);
        button.setOnClickListener(this);
        return superView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Ids.alexa_learn_more) {
            // The URL is read from ConfigManager on each tap and parsed unchanged into the
            // intent's data.
            String urlString = ConfigManager.getAlexaLearnMoreUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlString));
            this.startActivity(intent);
        }
    }

	@Override
	protected int getInitialIndex() {
		// Returns the screen title's string resource id as the initial index.
		return AppResources.Strings.alexa_title;
	}

}
