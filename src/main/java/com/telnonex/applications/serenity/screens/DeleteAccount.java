/*
 * Lets the user delete the account once a confirmation checkbox is ticked. The checkbox enables or
 * disables the delete button, and the button's click handler is attached and acted on only when
 * ModeFlags allows it. A click opens a confirmation dialog whose positive button runs
 * ServerLogoutTask with this screen's message handler; onMessage then reopens the app's
 * appropriate screen when the matching message arrives.
 */
package com.telnonex.applications.serenity.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.tasks.ServerLogoutTask;

public class DeleteAccount extends ScreenFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, FragmentMessageHandler.MessageListener {
    private View deleteButton;

    public DeleteAccount() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = this.inflateScreen(inflater, container, AppResources.Layouts.delete_account);
        this.deleteButton = v.findViewById(AppResources.Ids.delete_button);
        // Without the flag the button gets no listener, so even an enabled button does nothing
        // when tapped.
        if (ModeFlags.isAllowed()) {
            this.deleteButton.setOnClickListener(this);
        }

        ((CompoundButton) v.findViewById(AppResources.Ids.confirm_checkbox)).setOnCheckedChangeListener(this);
        this.initScreen();
        return v;
    }

    @Override
    protected int getInitialIndex() {
        return AppResources.Strings.delete_account_title;
    }

    @Override
    public void onClick(View v) {
        // The flag is checked again here, so if it is turned off after the screen is built, no
        // dialog opens.
        if (v.getId() == AppResources.Ids.delete_button && ModeFlags.isAllowed()) {
            this.createDialogBuilder().setTitle(AppResources.Strings.delete_account_dialog_title).setMessage(AppResources.Strings.delete_account_dialog_message)
                    .setPositiveButton(AppResources.Strings.delete_account_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            (new ServerLogoutTask(DeleteAccount.this, DeleteAccount.this.getMessageHandler())).execute(new String[0]);
                        }
                    }).setNegativeButton(AppResources.Strings.cancel, new DialogInterface.OnClickListener() {
                // The negative button does no work of its own; the alert dialog dismisses itself
                // when any of its buttons is pressed.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == AppResources.Ids.confirm_checkbox) {
            this.deleteButton.setEnabled(isChecked);
        }

    }

    @Override
    public void onMessage(Message msg) {
        // Only the message whose what is 2048 and arg1 is 222 is acted on; all other messages are
        // ignored.
        if (msg.what == 2048 && msg.arg1 == 222) {
            SleepzApplication.openAppropriateScreen(this.getHostActivity());
        }

    }
}
