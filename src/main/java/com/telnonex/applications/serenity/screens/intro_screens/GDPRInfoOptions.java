package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.Webview;

/**
 * Privacy options reached from the consent webview: a link to the privacy notice, and a way back
 * to the webview. The step has no transitions of its own.
 */
public class GDPRInfoOptions extends ScreenWizardBase implements View.OnClickListener {

    public GDPRInfoOptions() {
        super(WizardScreen.GDPR_INFO_OPTIONS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflateScreen(inflater, container, AppResources.Layouts.screen_gdpr_info_options);
        view.findViewById(AppResources.Ids.privacy_notice_link).setOnClickListener(this);
        view.findViewById(AppResources.Ids.go_back_button).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Ids.privacy_notice_link) {
            String [] urls = new String[]{ ConfigManager.getPrivacyNoticeUrl() };
            openScreenWithStrings(new Webview(), urls);
        } else if (v.getId() == AppResources.Ids.go_back_button) {
            goBack();
        } else {
            super.onClick(v);
        }
    }
}
