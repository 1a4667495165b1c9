/*
 * Shows the intro wizard's first account screen, with create-account and login buttons, plus a
 * quick-add button when AppConfig.SKIP_ACTIVATION or AppConfig.SKIP_WELCOME is set. onResume reads
 * the fragment arguments: a redeemed invite token relabels the screen, and an unredeemed one jumps
 * to the invite-redeem screen. Each click on the three buttons first checks connectivity and
 * whether the current gateway looks like the sensor's own network. The click goes on to
 * handleButtonClick, which records a flow action on wizardState and then calls advanceScreen, when
 * the device is online and off that network, or when the sensor probe fails.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.SensorConfigTask;

public class AccountChoose extends ScreenWizardBase implements View.OnClickListener {
    /**
     * Kept from onCreateView so onResume can swap the title and button text for the invite case.
     */
    private TextView titleView;
    private Button actionButton;

    public AccountChoose() {
        super(WizardScreen.ACCOUNT_CHOOSE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View theView = inflateScreen(inflater, container, AppResources.Layouts.accountChoose);
        titleView = theView.findViewById(AppResources.Ids.titleText);
        actionButton = theView.findViewById(AppResources.Ids.primaryButton);

        // The primary and login buttons always get this listener; the quick-add button gets it
        // only in the branch below.
        theView.findViewById(AppResources.Ids.primaryButton).setOnClickListener(this);
        theView.findViewById(AppResources.Ids.loginButton).setOnClickListener(this);

        // When neither flag is set, the quick-add button gets no listener and its separator,
        // separator text and caption are hidden; INVISIBLE keeps their layout space.
        if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME) {
            theView.findViewById(AppResources.Ids.quickAddButton).setOnClickListener(this);
        } else {
            theView.findViewById(AppResources.Ids.quickAddSeparator).setVisibility(View.INVISIBLE);
            theView.findViewById(AppResources.Ids.quickAddSeparatorText).setVisibility(View.INVISIBLE);
            theView.findViewById(AppResources.Ids.quickAddCaption).setVisibility(View.INVISIBLE);
        }

        return theView;
    }

    @Override
    public void onResume() {
        super.onResume();
        View theView = getView();
        // getArguments() is dereferenced without a null check, so this screen must be opened with
        // an arguments Bundle.
        String oobeInviteTokenRedeem = getArguments().getString("inviteTokenRedeemed");
        String oobeInviteToken = getArguments().getString("inviteToken");

        // A redeemed token wins over an unredeemed one: with both keys present the screen is
        // relabelled and no jump happens. GONE collapses the hidden views' space.
        if (oobeInviteTokenRedeem != null) {
            theView.findViewById(AppResources.Ids.quickAddSeparator).setVisibility(View.GONE);
            theView.findViewById(AppResources.Ids.subtitleText).setVisibility(View.GONE);
            theView.findViewById(AppResources.Ids.quickAddButton).setVisibility(View.GONE);
            theView.findViewById(AppResources.Ids.quickAddDescription).setVisibility(View.GONE);
            titleView.setText(AppResources.Strings.inviteAccountTitle);
            actionButton.setText(AppResources.Strings.inviteAccountButton);
        } else if (oobeInviteToken != null) {
            openWizardScreen(WizardScreen.REDEEM_INVITE);
        }
    }

    @Override
    public void onClick(View view) {
        // A null gateway counts as not on the sensor network. Otherwise it matches when it equals
        // ConfigManager.getProcessorDefaultAddress() or contains the fixed marker text.
        boolean networkNonAvailable = !NetworkMonitor.getInstance().isConnected();
        String gatewayAddress = NetworkMonitor.getInstance().getGatewayAddress();
        //check to see if its connected to the sleep tracker network
        boolean sleeptracker = (gatewayAddress != null && (gatewayAddress.equals(ConfigManager.getProcessorDefaultAddress()) || gatewayAddress.contains("Sleeptracker")));

        // Only these three buttons go through the network checks; any other view is passed to the
        // base class.
        if (view.getId() == AppResources.Ids.primaryButton || view.getId() == AppResources.Ids.quickAddButton || view.getId() == AppResources.Ids.loginButton) {
            if (networkNonAvailable) {
                showOfflineDialog();
            } else if (sleeptracker) {
                // On the sensor network a SensorConfigTask probes the sensor. If the probe
                // succeeds, the user only sees a dialog and the wizard does not move. If it fails,
                // the error is reported and the click goes ahead as if off that network.
                new SensorConfigTask(this, null, 1000, 1) {
                    @Override
                    protected void onSuccess() {
                        showErrorDialog();
                    }

                    @Override
                    protected void showError(Exception ex) {
                        onError(screen.eventTag, ex);
                        handleButtonClick(view);
                    }
                }.execute();
            } else {
                handleButtonClick(view);
            }
        } else {
            super.onClick(view);
        }
    }

    /**
     * Maps the clicked button to its flow action: primary leads to ACCOUNT_CREATE, quick-add to
     * QUICK_ADD, and login to ACCOUNT_LOGIN.
     */
    private void handleButtonClick(View view) {
        if (view.getId() == AppResources.Ids.primaryButton)
            showLogDialog();
        else if (view.getId() == AppResources.Ids.quickAddButton)
            onSetupComplete();
        else if (view.getId() == AppResources.Ids.loginButton)
            unregisterWifiReceiver();
    }

    private void showLogDialog() {
        // Writes the INITIAL_INTRO_FLOW mode into this screen's argument Bundle before recording
        // the create action.
        getArguments().putString("mode", IntroScreenFlow.FlowMode.INITIAL_INTRO_FLOW.name());
        wizardState.handleAction(IntroScreenFlow.FlowAction.ACCOUNT_CREATE);
        advanceScreen();
    }

    private void unregisterWifiReceiver() {
        // Records ACCOUNT_LOGIN and advances; each action method calls handleAction before
        // advanceScreen.
        wizardState.handleAction(IntroScreenFlow.FlowAction.ACCOUNT_LOGIN);
        advanceScreen();
    }

    private void onSetupComplete() {
        wizardState.handleAction(IntroScreenFlow.FlowAction.QUICK_ADD);
        advanceScreen();
    }

    /**
     * A message dialog with one OK button and no listener; closing it leaves the screen where it
     * is.
     */
    private void showOfflineDialog() {
        createDialogBuilder()
                .setMessage(AppResources.Strings.noNetworkConnection)
                .setNegativeButton(AppResources.Strings.ok, null)
                .show();
    }

    /**
     * Shown when the sensor answered the probe, meaning the device is on the sensor's network.
     */
    private void showErrorDialog() {
        createDialogBuilder()
                .setMessage(AppResources.Strings.connectedToSensorNetwork)
                .setNegativeButton(AppResources.Strings.ok, null)
                .show();
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected boolean getPrivacyNoticeUrl() {
        return true;
    }
}
