/*
 * Drives a failsafe recovery. Building the view picks a bundled firmware image from the app
 * assets, based on the OS version in the "fspinfo" argument, and flashes it with a
 * FirmwareUpdateTask. When the flash succeeds, a second task polls once per second for the network
 * to return; on reconnect the screen records RESTORE_COMPLETE and advances. Both tasks suppress
 * their own dialogs and route progress through updateDialog into showProgress. Failures show
 * dialogs whose retry buttons rerun the step that failed.
 */
package com.telnonex.applications.serenity.screens.factory_restore_screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowAction;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.FirmwareUpdateTask;
import com.telnonex.applications.serenity.tasks.FlanTask;
import com.telnonex.smartbed.flan.FLANManager;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FailsafeRecoveryProgress extends ScreenWizardBase {
    /**
     * Both views are assigned in onCreateView before any task that calls showProgress or writes
     * the status text is started.
     */
    private ProgressBar progressBar;
    private TextView statusText;

    public FailsafeRecoveryProgress() {
        super(WizardScreen.RESTORE_PROGRESS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateScreen(inflater, container, Layouts.restoreProgress);
        View cancelButton = view.findViewById(Ids.cancelButton);
        cancelButton.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(Ids.progressBar);
        statusText = (TextView) view.findViewById(Ids.progressText);
        // Starts the recovery as soon as the view exists, with the cancel listener and both
        // progress views already in place, so the flash begins without further input.
        unregisterWifiReceiver();
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == Ids.cancelButton) {
            finishWizard();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Waits about two minutes for the network to come back after the flash, then either advances
     * or offers retry or a setup restart; retry calls this method again and starts a fresh wait.
     */
    private void showLogDialog() {
        statusText.setText(Strings.waitingForConnection);
        new FlanTask<Void>(this, null) {
            @Override
            protected Object doWork(Void... params) throws InterruptedException {
                int progress = 0;
                // The loop sleeps before checking the counter. With no connection it reports
                // progress 0 through 120 of 120 and breaks on the 122nd sleep, when progress is
                // 121. It also stops as soon as the task is cancelled or NetworkMonitor reports a
                // connection.
                while (!(isCancelled() || NetworkMonitor.getInstance().isConnected())) {
                    Thread.sleep(1000);
                    if (progress > 120) {
                        break;
                    }
                    setProgressMessage(getActivity().getString(Strings.waitingForConnectionProgress),
                            120, progress);
                    progress += 1;
                }
                return null;
            }

            @Override
            protected void onSuccess() {
                // doWork returns the same null on timeout, cancel and reconnect, so connectivity
                // is checked again here to tell them apart.
                if (NetworkMonitor.getInstance().isConnected()) {
                    saveNextScreen();
                } else {
                    showError(new Exception("Network did not reconnect"));
                }
            }

            @Override
            protected void showError(Exception ex) {
                ex.printStackTrace();
                createDialogBuilder()
                        .setTitle(Strings.errorTitle)
                        .setMessage(Strings.reconnectFailedMessage)
                        .setNegativeButton(Strings.restartSetup, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onSetupComplete();
                            }
                        })
                        .setPositiveButton(Strings.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showLogDialog();
                            }
                        })
                        .show();
            }

            @Override
            protected void updateDialog(String message, int max, int progress) {
                showProgress(message, max, progress);
            }
        }.suppressDialog().execute();
    }

    /**
     * Picks the recovery firmware asset and starts a FULL firmware update with it. The retry
     * button in the update's error dialog calls this method again, which lists the assets anew
     * before flashing.
     */
    private void unregisterWifiReceiver() {
        FLANManager.FSPInformation fspinfo = ((FLANManager.FSPInformation) getArguments().getParcelable("fspinfo"));
        boolean isSTS20 = false;
        boolean isSTS40 = false;
        // An OS version starting with "5" selects the firmware_sts40 folder and files named
        // Firmware*.stb; any other version selects firmware_sts20 and SleeptrackerZOS*.stb.
        if (fspinfo != null && fspinfo.fSOSVersion.startsWith("5")) {
            isSTS40 = true;
        } else {
            // every version other than 5.x is recovered with the STS20 firmware
            fspinfo.fSOSVersion.startsWith("1");
            isSTS20 = true;
        }
        String firmwareAssertFileName = null;
        try {
            if (isSTS20) {
                String[] list = getHostActivity().getAssets().list("firmware_sts20");
                // A name must contain at least digits, a dot and two more digits, such as 1.23,
                // where the group takes 1.2 and the trailing digits take 3. Every matching name
                // overwrites the choice, so the last one in listing order is used.
                Pattern stb = Pattern.compile("([0-9]+\\.[0-9]+){1,2}[0-9]+");
                for (String s : list) {
                    if (s.startsWith("SleeptrackerZOS") && s.endsWith(".stb")) {
                        Matcher matcher = stb.matcher(s);
                        if (matcher.find()) {
                            matcher.group();
                            firmwareAssertFileName = "firmware_sts20" + File.separator + s;
                        }
                    }
                }
            } else if (isSTS40) {
                String[] list = getHostActivity().getAssets().list("firmware_sts40");
                Pattern stb = Pattern.compile("([0-9]+\\.[0-9]+){1,2}[0-9]+");
                for (String s : list) {
                    if (s.startsWith("Firmware") && s.endsWith(".stb")) {
                        Matcher matcher = stb.matcher(s);
                        if (matcher.find()) {
                            matcher.group();
                            firmwareAssertFileName = "firmware_sts40" + File.separator + s;
                        }
                    }
                }
            } else {
                throw new Exception("FAILED TO FIND ANY RECOVERY STB FILES");
            }
            // A folder with no matching file leaves the name null and is reported through the same
            // fatal dialog as a failed listing.
            if (firmwareAssertFileName == null) {
                throw new Exception("FAILED TO FIND ANY RECOVERY STB FILES");
            }
            if (AppConfig.DEBUG) {
                // Debug builds show the chosen asset path, which is the path handed to the update
                // task below.
                Toast.makeText(getHostActivity(), "DEBUG:" + firmwareAssertFileName, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            // After showing this alert the method returns, so the update task below does not run.
            createDialogBuilder()
                    .setTitle("FATAL ERROR")
                    .setMessage("UNABLED TO LIST ASSETS\n" + ex.getMessage())
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWizard();
                        }
                    }).show();
            return;
        }

        new FirmwareUpdateTask(this, null, FLANManager.FirmwareType.FULL) {
            @Override
            protected void onSuccess() {
                showLogDialog();
            }

            @Override
            public void showError(Exception ex) {
                String message = "";
                // Release builds pass an empty string, so the formatted message carries no
                // exception text.
                if (AppConfig.DEBUG) {
                    message = ex.getMessage();
                }
                createDialogBuilder().setTitle(Strings.firmwareUpdateFailedTitle)
                        .setMessage(getString(Strings.firmwareUpdateFailedMessage, message))
                        .setPositiveButton(Strings.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry reruns the whole asset selection and update, not only the
                                // flash.
                                unregisterWifiReceiver();
                            }
                        }).show();
            }

            @Override
            protected void updateDialog(String message, int max, int progress) {
                showProgress(message, max, progress);
            }
        }.suppressDialog().execute(firmwareAssertFileName, "0");
    }

    private void showProgress(String message, int max, int progress) {
        statusText.setText(message);
        // A max of zero or less switches the bar to indeterminate mode. Otherwise progress is
        // shown as a fraction of max, for example 30 of 120 from the reconnect wait.
        if (max <= 0) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setMax(max);
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void saveNextScreen() {
        finishWizard();
        wizardState.handleAction(FlowAction.RESTORE_COMPLETE);
        advanceScreen();
    }

    private void onSetupComplete() {
        // For a normal account, the host activity finishes and RESTART_SETUP is recorded before
        // pendingScreen is read and passed, with the station, to a new wizard activity. Any other
        // account state just recreates the host activity.
        if (AppPrefs.isAccountNormal()) {
            getHostActivity().finish();
            wizardState.handleAction(FlowAction.RESTART_SETUP);
            ThemedWizardActivity.startWithStation(getHostActivity(),
                    pendingScreen, getOrCreateStation(), null);
        } else {
            getHostActivity().recreate();
        }
    }

    @Override
    public boolean isComplete() {
        return true;
    }
}
