/*
 * Manages the link to Health Connect from its settings screen. Every resume shows any queued
 * message, then reads whether Health Connect is ready and shows either the connect button, which
 * opens the store page for the health package, or the disconnect button, which opens Health
 * Connect settings. When connected, a background thread calls HealthConnectKt.onResume2 with
 * callbacks that show or hide the help link. Tapping help, when online, requests a last-month
 * write through FitnessAppWorker and explains the sync in an info dialog.
 */
package com.telnonex.applications.serenity.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.connectedapps.FitnessAppWorker;
import com.telnonex.applications.serenity.connectedapps.HealthConnectKt;
import com.telnonex.applications.serenity.connectedapps.HealthConnectSync;

public class ConnectToHealthConnect extends ScreenFragment implements View.OnClickListener
{
    /**
     * Together with messagePending, this keeps a message raised while the screen was not resumed
     * so it can be shown on the next resume.
     */
    private String pendingMessage;
    private boolean messagePending;
    private View connectButton;
    private View disconnectButton;
    private TextView helpLink;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateScreen(inflater, container, AppResources.Layouts.connectToHealthConnectScreen);
        connectButton = view.findViewById(AppResources.Ids.connectButton);
        helpLink = (TextView) view.findViewById(AppResources.Ids.helpLink);
        disconnectButton = view.findViewById(AppResources.Ids.disconnectButton);

        view.findViewById(AppResources.Ids.privacyNoticeLink).setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getSetupStatusTimeoutSeconds();
    }

    private void getSetupStatusTimeoutSeconds()
    {
        if (messagePending)
        {
            showMessage(pendingMessage);
            messagePending = false;
            // The queue is reset after showing, so each queued message is shown once.
            pendingMessage = "";
        }

        boolean connected = HealthConnectSync.isHealthConnectReady(getHostActivity().getApplicationContext());

        connectButton.setVisibility(connected ? View.GONE : View.VISIBLE);
        // The hidden button also loses its click listener, so only the visible one responds.
        connectButton.setOnClickListener(connected ? null : this);

        disconnectButton.setVisibility(connected ? View.VISIBLE : View.GONE);
        disconnectButton.setOnClickListener(connected ? this : null);

        if (connected)
        {
            // onResume2 runs off the main thread. The callbacks it receives change the help link's
            // visibility and its listener.
            new Thread(() -> {
                Runnable showCallback = () -> setHelpVisible(true);
                Runnable hideCallback = () -> setHelpVisible(false);
                HealthConnectKt.onResume2(getHostActivity().getApplicationContext(), showCallback, hideCallback);
            }).start();
        }
    }

    private void setHelpVisible(boolean visible)
    {
        // INVISIBLE keeps the link's space in the layout when it is hidden, unlike the GONE used
        // for the buttons.
        helpLink.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        helpLink.setOnClickListener(visible ? this : null);
    }

    @Override
    public void onClick(View v)
    {
        final int viewId = v.getId();

        if (viewId == AppResources.Ids.privacyNoticeLink)
        {
            String[] args = new String[]{ConfigManager.getPrivacyNoticeUrl()};
            openScreenWithStrings(new Webview(), args);
        }
        else if (viewId == AppResources.Ids.helpLink)
        {
            getDaysBackForSleepLogCoaching();
        }
        else if (viewId == AppResources.Ids.disconnectButton)
        {
            HealthConnectSync.launchHealthConnectSettings(getHostActivity().getApplicationContext());
        }
        else if (viewId == AppResources.Ids.connectButton)
        {
            openPlayStore(HealthConnectSync.getHealthPackageName());
        }
        else
        {
            // Any other view id falls through to the base fragment's click handling.
            super.onClick(v);
        }
    }

    // shows the message now, or keeps it until the screen is resumed
    private void showMessage(String message)
    {
        // Builds a cancelable dialog holding only the message text.
        if (isResumed())
        {
            AlertDialog.Builder builder = createDialogBuilder();
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.show();
        }
        else
        {
            messagePending = true;
            pendingMessage = message;
        }
    }

    private void getDaysBackForSleepLogCoaching()
    {
        // Offline, nothing is requested and the no-connection notice is shown instead.
        if (NetworkMonitor.getInstance().isConnected())
        {
            FitnessAppWorker.requestLastMonthWrite();
            isSnoreReliefOptIn();
        }
        else
        {
            showNoConnection();
        }
    }

    private void isSnoreReliefOptIn()
    {
        // Shows the sync title and message in an info row. Its close button is the only listener
        // attached, and it dismisses the dialog.
        View dialogView = inflateInfoRow(getString(AppResources.Strings.healthConnectSyncTitle), getString(AppResources.Strings.healthConnectSyncMessage));
        final Dialog dialog =
                getHostActivity().createAlertBuilder(AppResources.Styles.infoDialog)
                        .setCancelable(true)
                        .setView(dialogView)
                        .show();
        dialogView.findViewById(AppResources.Ids.infoDialogClose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected int getInitialIndex()
    {
        return AppResources.Strings.healthConnectTitle;
    }
}
