/*
 * A wizard screen that shows privacy information with two actions. The notice link opens the
 * configured privacy notice URL in a Webview. Revoke consent runs RefreshTask with this screen's
 * message handler. When message 2015 arrives with arg1 222, the screen reads the consent flag from
 * the stored terms block and goes back.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.Webview;
import com.telnonex.applications.serenity.tasks.RefreshTask;

public class GDPRInfo extends ScreenWizardBase
        implements View.OnClickListener,
        FragmentMessageHandler.MessageListener {

    public GDPRInfo() {
        super(WizardScreen.GDPR_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflateScreen(inflater, container, AppResources.Layouts.screen_gdpr_info);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        View view = getView();

        // Listeners are attached in onResume rather than in onCreateView, so they are set again on
        // every resume; getView() is non-null here because the view already exists.
        view.findViewById(AppResources.Ids.privacy_notice_link).setOnClickListener(this);

        view.findViewById(AppResources.Ids.revoke_consent).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Ids.privacy_notice_link) {

            String [] urls = new String[]{ ConfigManager.getPrivacyNoticeUrl() };
            openScreenWithStrings(new Webview(), urls);

        } else if (v.getId() == AppResources.Ids.revoke_consent) {
            // The task gets no arguments; its outcome returns only through onMessage.
            new RefreshTask(this, getMessageHandler()).execute(new String[0]);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 2015 && msg.arg1 == 222) {
            AppPrefs.getTosBlockJson().getBoolean("consent", Boolean.valueOf(false)).booleanValue();
            // The screen goes back only after the success message; other messages leave it open.
            goBack();
        }
    }
}
