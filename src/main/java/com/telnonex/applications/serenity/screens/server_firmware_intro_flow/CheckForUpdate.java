/*
 * Screen of the intro wizard that, once the network is connected, waits five seconds, runs a
 * background StationTask and then moves the wizard on according to the messages arriving on its
 * message handler. onResume starts the countdown, or uses the base class retry when offline; the
 * countdown's finish starts the task, and onMessage stores the update flag and picks the next flow
 * action. checkStarted and updateTimer are shared between the lifecycle callbacks and the timer,
 * so only one countdown is pending and a resume while the task is out does not start another.
 */
package com.telnonex.applications.serenity.screens.server_firmware_intro_flow;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.StationTask;
import com.telnonex.support.JsonDict;
import com.telnonex.applications.serenity.NetworkMonitor;

public class CheckForUpdate extends ScreenWizardBase implements FragmentMessageHandler.MessageListener {

    /**
     * Set from the arg1 222 message and read when the 555 message arrives; it is false until a 222
     * message says otherwise, so a 555 with no earlier 222 leads to NEXT.
     */
    private boolean updateRequired;

    /**
     * The pending countdown, or null when none is running; onPause and showLogDialog cancel it and
     * its onFinish clears it.
     */
    private CountDownTimer updateTimer;

    /**
     * True from the moment the countdown finishes until the task's onResult runs; while it is
     * true, onResume returns without starting another check.
     */
    private boolean checkStarted;

    public CheckForUpdate() {
        super(WizardScreen.CHECK_FOR_UPDATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflateScreen(inflater, container, AppResources.Layouts.check_for_update);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(checkStarted) {
            return;
        }
        // When offline, scheduleRetry from the base class is used instead of starting the
        // countdown.
        if(NetworkMonitor.getInstance().isConnected()) {
            showLogDialog();
        }
        else {
            scheduleRetry();
        }
    }

    @Override
    public void onPause() {
        // A pause before the five seconds pass drops the check; checkStarted is still false then,
        // so the next onResume starts a fresh countdown.
        if(updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        super.onPause();
    }

    private void showLogDialog() {
        // Waits 5000 ms, with no work on each 1000 ms tick, then runs the station task once. The
        // timer is kept so that pausing the screen cancels it.
        if(updateTimer != null) {
            // Only one countdown may be pending, so any earlier one is cancelled first.
            updateTimer.cancel();
        }
        CountDownTimer up = new CountDownTimer(5000, 1000) {
            @Override
            public void onFinish() {
                // The field is cleared before the task starts so onPause does not cancel a
                // finished timer, and checkStarted is set so a resume while the task is out
                // returns early.
                updateTimer = null;
                checkStarted = true;
                unregisterWifiReceiver();
            }
            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        updateTimer = up;
        up.start();
    }


    @Override
    public boolean isComplete(){
        return true;
    }

    private void unregisterWifiReceiver(){
        // Runs a StationTask for the station from getOrCreateStation in the background with its
        // dialog suppressed; it is given getMessageHandler, the handler whose messages this screen
        // reads in onMessage.
        new StationTask(this, getOrCreateStation(), getMessageHandler()){
            @Override
            protected void onResult(Object result) {
                // A reply dropped while paused lets the next resume check again.
                checkStarted = false;
                super.onResult(result);
            }
            @Override
            protected DialogInterface.OnClickListener getDialogListener() {
                // If a dialog is shown through this listener, any button ends the wizard.
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CheckForUpdate.this.finishWizard();
                    }
                };
            }
        }
        .suppressDialog()
        .runInBackground()
        .execute();
    }


    @Override
    public void onMessage(Message message) {
        if(message.what == 1999){
            // 222 carries the update status, 555 and 444 report the task's success and failure
            if(message.arg1 == 222){

                JsonDict dict = (JsonDict) message.obj;
                // Boolean.FALSE is passed as the fallback for the updateRequired key.
                updateRequired = dict.getBoolean("updateRequired", Boolean.FALSE);
            } else if (message.arg1 == 555) {
                // Both branches clear isBusy, apply one flow action and then call
                // isSnoreReliefOptIn; which action is chosen depends only on the last 222 status
                // seen.
                isBusy = false;
                if (updateRequired) {
                    wizardState.handleAction(IntroScreenFlow.FlowAction.FIRMWARE_UPDATE_AVAILABLE_OR_IN_PROGRESS);
                    isSnoreReliefOptIn();
                } else {
                    wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
                    isSnoreReliefOptIn();
                }
            }
            else if(message.arg1 == 444){
                finishWizard();
            }
        }

    }

    @Override
    protected boolean isEnabled() {
        return true;
    }
}
