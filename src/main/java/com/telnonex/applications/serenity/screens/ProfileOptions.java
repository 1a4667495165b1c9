/*
 * Builds the profile settings menu and sends each selection to another screen. Each item is an int
 * array holding a string resource, an icon attribute and optionally a summary string, with {-1,
 * -1} entries between groups. Selecting the profile entry first fetches the user profile in a
 * background ErrorDialogTask and opens ProfileSetup from its onSuccess; the other entries open
 * their screens directly.
 */
package com.telnonex.applications.serenity.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.RecordingManager;
import com.telnonex.applications.serenity.connectedapps.HealthConnectSync;
import com.telnonex.applications.serenity.screens.intro_screens.ProfileSetup;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.reminder.ServerException;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLException;

public class ProfileOptions extends SettingsScreen
{
    @Override
    protected void buildItems(List<int[]> items)
    {
        items.add(new int[]{  AppResources.Strings.surveyOption, AppResources.Attributes2.surveyIcon });
        items.add(new int[]{ -1,   -1 });
        items.add(new int[]{  AppResources.Strings.accountOption, AppResources.Attributes2.accountIcon });

        // When checkPending returns true, neither the profile entry nor the group after it is
        // added.
        if (!RecordingManager.checkPending()) {
            items.add(new int[]{  AppResources.Strings.profileOption, AppResources.Attributes2.profileIcon });

            Context c = getHostActivity().getApplicationContext();
            // The extra group depends on needsInstallPrompt for the application context; its item
            // carries a third element, the summary string.
            if (HealthConnectSync.needsInstallPrompt(c)) {
                items.add(new int[]{ -1,   -1 });
                items.add(new int[]{  AppResources.Strings.healthConnectOption, AppResources.Attributes2.healthConnectIcon, AppResources.Strings.healthConnectSummary, });
            }

        }
    }

    @Override
    protected int getInitialIndex() { return AppResources.Strings.profileOptionsTitle; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Makes the options menu view from the superclass layout visible on this screen.
        View menu = root.findViewById(AppResources.Ids.optionsMenu);
        menu.setVisibility(View.VISIBLE);
        return root;
    }

    @Override
    public void onItemSelected(int titleId)
    {
        // The profile, survey and Health Connect entries return without action when ModeFlags
        // disallows them; the account entry has no such check.
        if (titleId == AppResources.Strings.profileOption) {
            if (!ModeFlags.isAllowed()) return;

            ErrorDialogTask<Void> task = new ErrorDialogTask<Void>(this) {
                @Override
                protected Object doWork(Void... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException, ServerException {
                    fetchUserProfile();
                    return 200;
                }

                @Override
                public void onSuccess()
                {
                    ProfileOptions.this.openScreen(new ProfileSetup());
                }
            };

            task.execute();
        }
        else if (titleId == AppResources.Strings.surveyOption) {
            if (!ModeFlags.isAllowed()) return;

            openScreen(new SurveyScreen());
        }
        else if (titleId == AppResources.Strings.accountOption) {
            openScreen(new Account());
        }
        else if (titleId == AppResources.Strings.healthConnectOption) {
            if (!ModeFlags.isAllowed()) return;

            openScreen(new ConnectToHealthConnect());
        }
        else {
            // Titles not matched here go to SettingsScreen.
            super.onItemSelected(titleId);
        }
    }
}
