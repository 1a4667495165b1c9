/*
 * Shows the user's auto-sleep opt-in as a toggle and sends its final state to the server when the
 * screen stops. The toggle starts from the stored preference. Switching it off by tapping is
 * undone at once and a confirmation dialog is shown, and only that dialog's turn-off button
 * actually clears it. On stop, if ModeFlags allows it, a background task sends the toggle state.
 * Only a successful send writes the local preference and goes back.
 */
package com.telnonex.applications.serenity.screens;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class AutoSleep extends ScreenFragment implements View.OnClickListener
{
    /**
     * This field is set in onCreateView and read later by onStop and the dialog buttons, so those
     * must run only after the view exists.
     */
    private CompoundButton autoSleepToggle;

    @Override
    protected int getInitialIndex()
    {
        return AppResources.Strings.autoSleepTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflateScreen(inflater, container, AppResources.Layouts.autoSleepScreen);

        autoSleepToggle = (CompoundButton)view.findViewById(AppResources.Ids.autoSleepToggle);
        autoSleepToggle.setChecked(AppPrefs.isOptinAutosleepEnabled());
        autoSleepToggle.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // When ModeFlags does not allow it, nothing is sent and the stored preference stays as it
        // was.
        if (!ModeFlags.isAllowed())
            return;

        // suppressDialog keeps the error dialog from appearing while the screen is leaving.
        new ErrorDialogTask<Void>(this)
        {
            @Override
            protected Object doWork(final Void... voidses) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException
            {
                ActrackClientBase.UserOptIns optins = new ActrackClientBase.UserOptIns();
                // Reads the toggle from the worker thread at the moment the task runs.
                optins.autosleepEnabled = autoSleepToggle.isChecked();
                getServerClient().setUserOptIns(optins);
                return 200;
            }

            @Override
            public void onSuccess()
            {
                // The preference is written only after the server call succeeds, so a failed call
                // leaves the old local value.
                AppPrefs.setOptinAutosleepEnabled(autoSleepToggle.isChecked());
                AutoSleep.this.goBack();
            }
        }.suppressDialog().execute();
    }

    /**
     * Builds the turn-off confirmation dialog. Cancel only dismisses it and leaves the toggle on,
     * while turn-off dismisses it and clears the toggle.
     */
    private void getSetupStatusTimeoutSeconds()
    {
        View dialogView = View.inflate(getHostActivity(), AppResources.Layouts.autoSleepDisableDialog, null);
        final Dialog dialog =
            getHostActivity().createAlertBuilder(AppResources.Styles.autoSleepDialog)
                .setCancelable(true)
                .setView(dialogView)
                .show();

        dialogView.findViewById(AppResources.Ids.cancelButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(AppResources.Ids.turnOffButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                autoSleepToggle.setChecked(false);
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == AppResources.Ids.cancelButton)
            goBack();

        // switching off is only done after the user confirms in the dialog
        if (!autoSleepToggle.isChecked())
        {
            autoSleepToggle.setChecked(true);
            getSetupStatusTimeoutSeconds();
        }
        else
        {
            autoSleepToggle.setChecked(true);
        }
    }
}
