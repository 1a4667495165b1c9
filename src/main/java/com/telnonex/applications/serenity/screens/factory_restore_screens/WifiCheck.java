/*
 * Checks on each resume that the phone is on the bed's network before a restore. With a session,
 * it compares the expected SSID argument against the host's user name and either blocks with a
 * wrong-network dialog or clears the station host and requests system information. Without a
 * session but with a connection, it fills the status text with a bed network name built from a
 * barcode's MAC suffix. Moving on records FAILSAFE_RESTORE_NEEDED, after a confirmation unless the
 * fspinfo argument is in failsafe mode.
 */
package com.telnonex.applications.serenity.screens.factory_restore_screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowAction;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.smartbed.flan.BarcodeParserSleepZ;
import com.telnonex.smartbed.flan.BarcodeParserTMonitor;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.smartbed.flan.dao.Station;

public class WifiCheck extends ScreenWizardBase implements View.OnClickListener {

    public WifiCheck() {
        super(WizardScreen.RESTORE_WIFI_CHECK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateScreen(inflater, container, Layouts.wifiCheck);
        View wifi = view.findViewById(Ids.wifiSettingsButton);
        wifi.setOnClickListener(this);
        View foundBed = view.findViewById(Ids.processorNotFoundButton);
        foundBed.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final View view = getView();
        final String expectedSsid;
        final String actualSsid;
        String barcode = null;

        if (getHostActivity().hasSession()) {
            expectedSsid = getArguments().getString("expectedSSID");
            actualSsid = getHostActivity().getUserName();
            // A blank expected SSID skips the check; otherwise the names must match ignoring case,
            // so "BedNet" and "bednet" pass.
            if (!CommonUtils.isBlank(expectedSsid) && !expectedSsid.equalsIgnoreCase(actualSsid)) {
                String message = screen.eventTag.formatMessage(getFormattedString(Strings.wrongNetworkMessage, actualSsid, expectedSsid));
                // The dialog cannot be dismissed, so the user must cancel the wizard or open Wi-Fi
                // settings; coming back to this screen calls onResume and runs the check again.
                createDialogBuilder()
                        .setTitle(Strings.errorTitle)
                        .setMessage(message)
                        .setNegativeButton(Strings.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishWizard();
                            }
                        })
                        .setPositiveButton(Strings.wifiSettings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getHostActivity().openWifiSettings();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                setSmartbedSsid(getHostActivity().getUserName());
                Station station = getOrCreateStation();
                station.setHost((String) null);
                fetchFspInfo(station, SetupScreen.WIFI_CHECK_HELLO_GET_SYS_INFO_2, false);
            }
        } else if (NetworkMonitor.getInstance().isConnected()) {
            TextView oldStatus = (TextView) view.findViewById(Ids.statusText);
            if (oldStatus != null) {
                try {
                    // The SleepZ parser is tried only if the TMonitor lookup throws. A null parser
                    // or a null suffix leaves barcode null and the status text unchanged.
                    BarcodeParserTMonitor inst = getTMonitorParser();
                    if (inst != null)
                        barcode = inst.getMacSuffixLabel();
                } catch (Exception e) {
                    BarcodeParserSleepZ inst = getSleepZParser();
                    if (inst != null)
                        barcode = inst.getMacSuffixLabel();
                }
                if (barcode != null) {
                    oldStatus.setText(getString(Strings.bedNetworkInstructions, getString(Strings.bedNetworkName, barcode)));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Ids.wifiSettingsButton) {
            getHostActivity().openWifiSettings();
        } else if (v.getId() == Ids.processorNotFoundButton) {
            wizardState.handleAction(FlowAction.PROCESSOR_NOT_FOUND);
            openWizardScreen(pendingScreen);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void saveNextScreen() {
        FLANManager.FSPInformation info = (FLANManager.FSPInformation) getArguments().getParcelable("fspinfo");
        // Both branches record the same action; failsafe mode only skips the confirmation.
        if (info.failSafeMode) {
            wizardState.handleAction(FlowAction.FAILSAFE_RESTORE_NEEDED);
            openWizardScreen(pendingScreen);
        } else {
            // The confirmation has only an OK button and cannot be dismissed, so it ends only by
            // moving on.
            createDialogBuilder()
                    .setTitle(Strings.restoreConfirmTitle)
                    .setMessage(Strings.restoreConfirmMessage)
                    .setPositiveButton(Strings.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            wizardState.handleAction(FlowAction.FAILSAFE_RESTORE_NEEDED);
                            openWizardScreen(pendingScreen);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }
}
