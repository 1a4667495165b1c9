/*
 * Screen with two buttons: one restarts the firmware update through the wizard state, the other
 * unlinks the current station and restarts the bed flow. For the second, the wizard arguments are
 * cleared, the restartAYBFromFirmwareFail flag is put into them, and then either a StationUnlink
 * task runs, whose success message in onMessage applies RESTART_BED_FLOW, or, with no station,
 * RESTART_BED_FLOW is applied at once.
 */
package com.telnonex.applications.serenity.screens.server_firmware_intro_flow;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.StationUnlink;
import com.telnonex.smartbed.flan.dao.Station;

public class FailTimeOut extends ScreenWizardBase implements FragmentMessageHandler.MessageListener {

    public FailTimeOut() {
        super(WizardScreen.FAIL_TIME_OUT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflateScreen(inflater, container, AppResources.Layouts.fail_time_out);
        // Both buttons route to this fragment's onClick.
        v.findViewById(AppResources.Ids.setup_again_button).setOnClickListener(this);
        v.findViewById(AppResources.Ids.retry_update_button).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.Ids.retry_update_button) {
            wizardState.handleAction(IntroScreenFlow.FlowAction.RESTART_FIRMWARE_UPDATE);
            isSnoreReliefOptIn();
        }
        else if(id == AppResources.Ids.setup_again_button){
            // clearWizardArgs runs before showLogDialog puts its flag into the arguments.
            clearWizardArgs();
            showLogDialog();
        } else {
            // Any other view goes to the base class handler.
            super.onClick(v);
        }
    }

    private void showLogDialog() {
        Station st = getStation();
        getArguments().putBoolean("restartAYBFromFirmwareFail", true);
        // With a station, the bed flow restart waits for the unlink task's success message;
        // without one it happens here straight away.
        if(st != null) {
            new StationUnlink(this, st, getMessageHandler())
                    .suppressDialog()
                    .execute();
        }
        else {
            wizardState.handleAction(IntroScreenFlow.FlowAction.RESTART_BED_FLOW);
            isSnoreReliefOptIn();
        }
    }

    @Override
    public void onMessage(Message message) {
        if(message.what == 2025){
            // the unlink task finished
            if(message.arg1 == 555){

                wizardState.handleAction(IntroScreenFlow.FlowAction.RESTART_BED_FLOW);
                isSnoreReliefOptIn();
            }
        }
    }
}
