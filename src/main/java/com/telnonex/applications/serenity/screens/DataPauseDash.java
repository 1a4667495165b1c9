/*
 * A wizard step for DATA_PAUSE_DASH that shows the signed-in user's email, a data-pause switch, a
 * logout button and a next button. Turning the switch on asks for confirmation; confirming runs an
 * ErrorDialogTask that calls setEnableDataPause on the server, and its onSuccess finishes the
 * wizard. Cancelling or an error turns the switch back off. Logout runs LogoutTask with this
 * screen's message handler, and onMessage reopens the app's appropriate screen when the matching
 * message arrives.
 */
package com.telnonex.applications.serenity.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.applications.serenity.tasks.LogoutTask;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class DataPauseDash extends ScreenWizardBase implements CompoundButton.OnCheckedChangeListener, FragmentMessageHandler.MessageListener {
    private Switch dataPauseSwitch;

    public DataPauseDash() {
        super(WizardScreen.DATA_PAUSE_DASH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = this.inflateScreen(inflater, container, AppResources.Layouts.data_pause_dash);
        v.findViewById(AppResources.Ids.logout_button).setOnClickListener(this);
        v.findViewById(AppResources.Ids.next_button).setOnClickListener(this);
        ((TextView) v.findViewById(AppResources.Ids.user_email_text)).setText(AppPrefs.getUserEmail());
        this.dataPauseSwitch = v.findViewById(AppResources.Ids.data_pause_switch);
        this.dataPauseSwitch.setOnCheckedChangeListener(this);
        return v;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Only switching on prompts. The setChecked(false) calls from cancel or error come back
        // through here with isChecked false, so they do not open the dialog again.
        if (view.getId() == AppResources.Ids.data_pause_switch && isChecked) {
            this.showLogDialog();
        }

    }

    private void showLogDialog() {
        View dlgView = this.getLayoutInflater().inflate(AppResources.Layouts.dialog_text, null);
        ((TextView) dlgView.findViewById(AppResources.Ids.dialog_message_text)).setText(AppResources.Strings.data_pause_confirm_message);
        // The dialog cannot be cancelled, so the user must press one of the two buttons; this
        // makes sure the switch is reset when the action is declined.
        this.createDialogBuilder().setView(dlgView).setPositiveButton(AppResources.Strings.data_pause_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataPauseDash.this.unregisterWifiReceiver();
            }
        }).setNegativeButton(AppResources.Strings.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DataPauseDash.this.dataPauseSwitch.setChecked(false);
            }
        }).setCancelable(false).show();
    }

    private void unregisterWifiReceiver() {
        // The work runs as an ErrorDialogTask tagged with this screen's event tag.
        new ErrorDialogTask<Void>(this, this.screen.eventTag) {
            @Override
            protected Object doWork(Void... v) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
                // The response is stored in the inherited helloResponse field; the call passes the
                // server-facing app version and the station's processor id.
                DataPauseDash.this.helloResponse = this.getServerClient().setEnableDataPause(Version.getVersionForServer(), DataPauseDash.this.getStation().getSleeptrackerProcessorID(), false);
                // Returns the response's statusCode, or -1 when the response is null; getInt is
                // also given -1 as the value to use when the key is absent.
                return DataPauseDash.this.helloResponse != null ? Integer.valueOf(DataPauseDash.this.helloResponse.getInt("statusCode", Integer.valueOf(-1))) : Integer.valueOf(-1);
            }

            @Override
            protected void showError(String msg, int httpCode, String amxCode) {
                super.showError(msg, httpCode, amxCode);
                // Turns the switch back off so it does not stay on after a failed request.
                DataPauseDash.this.dataPauseSwitch.setChecked(false);
                DataPauseDash.this.log.error("SupportReport - AMXServiceTask failed: " + msg);
            }

            @Override
            public void onSuccess() {
                // Success ends the whole wizard here rather than moving to the next step.
                DataPauseDash.this.finishWizard();
            }
        }.execute(new Void[0]);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.Ids.logout_button) {
            (new LogoutTask(this, this.getMessageHandler())).execute(new String[0]);
        } else if (view.getId() == AppResources.Ids.next_button) {
            this.advanceScreen();
        }

    }

    @Override
    public void onMessage(Message msg) {
        // Only the message whose what is 2032 and arg1 is 222 is acted on; all other messages are
        // ignored.
        if (msg.what == 2032 && msg.arg1 == 222) {
            SleepzApplication.openAppropriateScreen(this.getHostActivity());
        }

    }

    @Override
    public boolean isComplete() {
        // Reports the step as complete unconditionally, whatever the switch shows.
        return true;
    }
}
