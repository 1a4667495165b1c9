/*
 * Screen that waits out a firmware update: on the first connected resume it starts a background
 * StationTask and a ten-minute progress countdown, then keeps polling through the messages that
 * come back. Each 555 message schedules connectionPoller five seconds later; the poller moves on
 * with NEXT when the last 222 status said no update is required, or runs the StationTask again,
 * which keeps the cycle going. If the countdown runs out first, FIRMWARE_TIMEOUT is applied
 * instead. pendingStart, updateRequired and updateTimer are shared between onResume, the poller,
 * the timer and onMessage.
 */
package com.telnonex.applications.serenity.screens.server_firmware_intro_flow;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.StationTask;
import com.telnonex.support.JsonDict;

public class UpdateProgress extends ScreenWizardBase implements FragmentMessageHandler.MessageListener {

    /**
     * True until a connected onResume starts the task and the timer; the poller sets it back to
     * true when it finds the network down, so a later resume starts both again.
     */
    private boolean pendingStart = true;
    /**
     * Last updateRequired value from a 222 message; false until one arrives.
     */
    private boolean updateRequired;
    private ProgressBar progressBar;
    private CountDownTimer updateTimer;


    public UpdateProgress() {
        super(WizardScreen.UPDATE_PROGRESS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflateScreen(inflater, container, AppResources.Layouts.update_progress);
        progressBar = (ProgressBar) root.findViewById(AppResources.Ids.update_progress_bar);
        progressBar.setProgress(0);
        progressBar.setScaleY(3f);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingStart) {
            if(NetworkMonitor.getInstance().isConnected()) {
                pendingStart = false;
                unregisterWifiReceiver();
                // Task and countdown start together; the countdown runs on its own clock whatever
                // the task replies.
                onSetupComplete();
            }
            else {
                pendingStart = true;
                // scheduleRetry is skipped while a connection attempt is already pending, so
                // retries are not stacked.
                if (!isConnectionPending()) {
                    scheduleRetry();
                }
            }
        }
    }

    @Override
    public boolean isComplete(){
        return true;
    }

    private void showLogDialog() {
        // The poller is posted on the fragment's message handler and runs five seconds after the
        // 555 message.
        getMessageHandler().postDelayed(connectionPoller, 5000);
    }

    Runnable connectionPoller = new Runnable()
    {
        @Override
        public void run()
        {
            // A run while the screen is not resumed does nothing and does not post itself again.
            if (isResumed()) {
                if (NetworkMonitor.getInstance().isConnected()) {
                    if (!updateRequired) {
                        // The timer is cancelled before leaving so it cannot apply
                        // FIRMWARE_TIMEOUT after NEXT.
                        if (updateTimer != null) {
                            updateTimer.cancel();
                        }
                        wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
                        advanceScreen();
                    }
                    else {
                        // Update still required: the task runs again, and its next 555 reply posts
                        // this poller once more.
                        unregisterWifiReceiver();
                    }
                } else {
                    pendingStart = true;
                    if (!isConnectionPending()) {
                        scheduleRetry();
                    }
                }
            }
        }
    };

    private void unregisterWifiReceiver(){
        // Background StationTask with its dialog suppressed; any button on a dialog shown through
        // its listener ends the wizard.
        new StationTask(this, getOrCreateStation(), getMessageHandler()){
            @Override
            protected DialogInterface.OnClickListener getDialogListener() {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateProgress.this.finishWizard();
                    }
                };
            }
        }
        .suppressDialog()
        .runInBackground()
        .execute();
    }


    private void onSetupComplete() {

        // Fixed timeout of 600000 ms (10 minutes), ticking every second. When it runs out,
        // FIRMWARE_TIMEOUT is applied. The timer is kept, so a restart, the move to the next
        // screen or the screen's destruction cancels it.
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        CountDownTimer up = new CountDownTimer(600000, 1000) {
            public void onFinish() {
                progressBar.setProgress(100);

                wizardState.handleAction(IntroScreenFlow.FlowAction.FIRMWARE_TIMEOUT);
                advanceScreen();
            }
            public void onTick(long millisUntilFinished) {
                long passedTimeInM = 600000 - millisUntilFinished;
                // Example: with 450000 ms left, 150000 ms have passed and 150000 * 100 / 600000 =
                // 25 percent. The cast applies only to the product, which peaks at 60000000 and
                // fits in an int, so the division is integer division.
                int percent = (int) (passedTimeInM * 100) / 600000;
                progressBar.setProgress(percent);
            }
        };
        updateTimer = up;
        up.start();
    }

    @Override
    public void onDestroy() {
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        super.onDestroy();
    }


    @Override
    public void onMessage(Message message) {
        if(message.what == 1999){
            // 222 carries the update status, 555 and 444 report the task's success and failure
            if(message.arg1 == 222){

                JsonDict dict = (JsonDict) message.obj;
                updateRequired = dict.getBoolean("updateRequired", Boolean.FALSE);
            } else if (message.arg1 == 555) {
                // Each successful task reply schedules exactly one poll.
                showLogDialog();
            }
            else if(message.arg1 == 444){
                finishWizard();
            }
        }
    }
}
