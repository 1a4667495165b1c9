/*
 * Wizard screen where the user enters a 12-character invite code split across three 4-character
 * fields, with focus moving forward between fields and a paste that fills all three. Pressing
 * redeem joins the fields and starts SleeptrackerTokenTask. Its result arrives through onMessage,
 * which stores the token in the arguments and calls saveNextScreen. For a normal account that runs
 * UserAssignTask and finishes the wizard from its dialog; otherwise it marks the token redeemed
 * and advances the flow. The pasteArmed flag is shared by all three text watchers and cleared by
 * the paste handler.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.SleeptrackerTokenTask;
import com.telnonex.applications.serenity.tasks.UserAssignTask;

public class RedeemCode extends ScreenWizardBase implements TextWatcher,
        View.OnClickListener, FragmentMessageHandler.MessageListener {

    private EditText firstCodePart;
    private EditText secondCodePart;
    private EditText thirdCodePart;
    private Button redeemButton;
    private boolean codeChecked = false;
    /**
     * Set when an edit is about to insert exactly 4 characters. It tells afterTextChanged to check
     * the clipboard for a full code.
     */
    private boolean pasteArmed = false;

    private final TextWatcher firstPartWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // after is the number of characters replacing the old text, so only a 4-character
            // insertion arms the paste check.
            if (after == 4) {
                pasteArmed = true;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Moves focus to the second field once the first holds 4 characters.
            if (firstCodePart.getText().length() == 4)
                secondCodePart.requestFocus();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (pasteArmed) {
                showLogDialog();
            }
        }
    };

    private final TextWatcher secondPartWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){
            if (after == 4) {
                pasteArmed = true;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Moves focus to the third field once the second holds 4 characters.
            if (secondCodePart.getText().length() == 4) {
                thirdCodePart.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (pasteArmed) {
                showLogDialog();
            }
        }
    };

    public RedeemCode() {
        super(WizardScreen.REDEEM_INVITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateScreen(inflater, container, AppResources.Layouts.redeemCode);

        firstCodePart = (EditText) view.findViewById(AppResources.Ids.codePart1);
        secondCodePart = (EditText) view.findViewById(AppResources.Ids.codePart2);
        thirdCodePart = (EditText) view.findViewById(AppResources.Ids.codePart3);
        redeemButton = (Button) view.findViewById(AppResources.Ids.redeemButton);

        Bundle arguments = getArguments();

        String str = "";
        if (arguments != null) {
            str = (String) arguments.getCharSequence("inviteToken", "");
        }
        // Only a token of exactly 12 characters is split; for example, "ABCDEFGHIJKL" fills
        // "ABCD", "EFGH" and "IJKL". Any other length leaves the fields empty.
        if (str.length() == 12) {
            firstCodePart.setText(str.substring(0, 4));
            secondCodePart.setText(str.substring(4, 8));
            thirdCodePart.setText(str.substring(8, 12));
        }

        // The watchers are attached after the prefill, so the setText calls above trigger neither
        // focus moves nor paste checks.
        firstCodePart.addTextChangedListener(firstPartWatcher);
        secondCodePart.addTextChangedListener(secondPartWatcher);
        thirdCodePart.addTextChangedListener(this);

        redeemButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The notice is shown for non-restricted users each time the screen resumes.
        if (!AppPrefs.isRestrictedUser())
            showMessage(AppResources.Strings.redeemCodeNotice);
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
        // Uses the same arming rule as the first two fields.
        if (i2 == 4) {
            pasteArmed = true;
        }
    }

    @Override
    public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable edtbl) {
        if (pasteArmed) {
            showLogDialog();
        }
    }

    @Override
    public void onClick(View vw) {

        if (vw.getId() == AppResources.Ids.redeemButton)
            unregisterWifiReceiver();
        else
            super.onClick(vw);
    }

    /**
     * Reads the clipboard's first item and disarms the paste flag. The fields change only when the
     * text holds exactly 12 characters once all dashes are removed.
     */
    private void showLogDialog() {
        ClipboardManager cm = (ClipboardManager) getHostActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData.Item clipboardItem = cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0) : null;

        pasteArmed = false;

        // Split a pasted 12-character code (dashes removed) across the three fields
        if (clipboardItem != null && clipboardItem.getText() != null) {
            StringBuilder sb = new StringBuilder(clipboardItem.getText());
            // Deletes dashes one at a time until none remain; for example, "ABCD-EFGH-IJKL"
            // becomes "ABCDEFGHIJKL".
            while (true) {
                int i = sb.indexOf("-");
                if (i == -1)
                    break;
                sb.deleteCharAt(i);
            }
            if (sb.length() == 12) {
                // The watchers are removed while the fields are rewritten, so these setText calls
                // do not re-arm pasteArmed, move focus or start a nested clipboard read. They are
                // attached again afterwards.
                firstCodePart.removeTextChangedListener(firstPartWatcher);
                secondCodePart.removeTextChangedListener(secondPartWatcher);
                thirdCodePart.removeTextChangedListener(this);
                firstCodePart.setText(sb.substring(0, 4));
                secondCodePart.setText(sb.substring(4, 8));
                thirdCodePart.setText(sb.substring(8));
                firstCodePart.addTextChangedListener(firstPartWatcher);
                secondCodePart.addTextChangedListener(secondPartWatcher);
                thirdCodePart.addTextChangedListener(this);
            }
        }
    }

    private void unregisterWifiReceiver() {

        // Token.

        StringBuilder value = new StringBuilder(12);
        value.append(firstCodePart.getText().toString());
        value.append(secondCodePart.getText().toString());
        value.append(thirdCodePart.getText().toString());
        // The task starts only when the joined text has 12 characters. Otherwise each field
        // shorter than 4 gets an error; for example, "ABCD", "EF" and "IJKL" make 10 characters
        // and only the second field is marked.
        if (value.length() == 12) {
            new SleeptrackerTokenTask(RedeemCode.this, SetupScreen.REDEEM_INVITE, value.toString(),
                    getMessageHandler()).execute();
        } else {

            // Error.

            if (firstCodePart.length() < 4) {
                firstCodePart.setError(getString(AppResources.Strings.codeIncomplete));
            }

            if (secondCodePart.length() < 4) {
                secondCodePart.setError(getString(AppResources.Strings.codeIncomplete));
            }

            if (thirdCodePart.length() < 4) {
                thirdCodePart.setError(getString(AppResources.Strings.codeIncomplete));
            }

        }
    }

    @Override
    public void saveNextScreen() {
        // A normal account assigns the bed with the stored token, and clicking the task's dialog
        // finishes the wizard. Other accounts only mark the token as redeemed in the arguments and
        // move to the next screen.
        if (AppPrefs.isAccountNormal()) {
            new UserAssignTask(RedeemCode.this,
                    SetupScreen.JOIN_WITH_INVITE_LOGGED_IN, getArguments().getString("inviteToken"), getMessageHandler()) {
                @Override
                protected DialogInterface.OnClickListener getDialogListener() {
                    return new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            RedeemCode.this.finishWizard();
                        }
                    };
                }
            }.execute();
        }

        else {
            getArguments().putString("inviteTokenRedeemed", "inviteTokenRedeemed");
            wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
            advanceScreen();
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {

            case 2022:
                // The token from msg.obj is stored before saveNextScreen, because that method
                // reads it back from the arguments for UserAssignTask.
                if (msg.arg1 == 222) {
                    String token = (String) msg.obj;
                    getArguments().putString("inviteToken", token);
                    saveNextScreen();
                }
                break;
            case 1994:
                // When arg1 matches, this message code starts pollForActiveBed instead of
                // advancing.
                if (msg.arg1 == 222) {
                    pollForActiveBed();
                }
                break;
        }

    }

}
