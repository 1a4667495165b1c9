/*
 * Signs in an existing user: it checks the email and a password of at least 8 trimmed characters,
 * writes name and email to AppPrefs, and runs SignInTask, whose result comes back to onMessage
 * through the message handler. On what 2031 with arg1 222 it logs an analytics event and calls
 * RegistrationWorker.registerCurrentToken. If online it then calls saveNextScreen, which either
 * assigns a pending invite with UserAssignTask or finishes the wizard. arg1 555 starts a
 * background read of the session's restricted flag that may show a blocking dialog. The
 * forgot-password button records its flow action and advances.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.chart.NonBmpInputFilter;
import com.telnonex.applications.serenity.fcm.RegistrationWorker;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.SignInTask;
import com.telnonex.applications.serenity.tasks.UserAssignTask;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;

import java.io.IOException;
import com.telnonex.applications.serenity.NetworkMonitor;

public class AccountLogin extends ScreenWizardBase implements View.OnClickListener, FragmentMessageHandler.MessageListener {
    private EditText emailField;
    private EditText passwordField;

    public AccountLogin() {
        super(WizardScreen.ACCOUNT_LOGIN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View theView = inflateScreen(inflater, container, AppResources.Layouts.accountLogin);

        emailField = theView.findViewById(AppResources.Ids.emailInput);
        passwordField = theView.findViewById(AppResources.Ids.passwordInput);
        bindPasswordToggle(theView, passwordField);

        // The email is always prefilled, the stored password only in debug builds.
        emailField.setText(AppPrefs.getUserEmail());
        if (AppConfig.DEBUG) {
            passwordField.setText(AppPrefs.getUserPassword());
        }
        NonBmpInputFilter inputFilter = new NonBmpInputFilter();
        InputFilter[] filters = {inputFilter};
        emailField.setFilters(filters);
        passwordField.setFilters(filters);
        // The keyboard's Done action submits the same way as the sign-in button.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    showLogDialog();
                    return true;
                }
                return false;
            }
        });
        theView.findViewById(AppResources.Ids.signInButton).setOnClickListener(this);
        theView.findViewById(AppResources.Ids.forgotPasswordButton).setOnClickListener(this);

        if (AppConfig.DEBUG) {
            passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        return theView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!NetworkMonitor.getInstance().isConnected()) {
            showMessage(AppResources.Strings.offlineLogin);
        }
    }

    public void showLogDialog() {
        // Both checks always run, so an invalid email and a short password are flagged together.
        boolean b = true;
        // check parameters
        if (!CommonUtils.isValidEmail(emailField.getText().toString())) {
            emailField.setError(getString(AppResources.Strings.invalidEmail));
            b = false;
        }

        // The length is measured after trimming, but the password is sent untrimmed: "  abc   "
        // has 8 characters yet fails, because trimmed it has 3.
        if (passwordField.getText().toString().trim().length() < 8) {
            passwordField.setError(getString(AppResources.Strings.passwordTooShort));
            b = false;
        }
        // The stored first and last name are written back unchanged, and the email is saved even
        // when validation fails.
        String first = AppPrefs.getUserFirstName();
        String last = AppPrefs.getUserLastName();
        String email = emailField.getText().toString().trim();
        String pass = passwordField.getText().toString();

        AppPrefs.setUserName(first, last);
        AppPrefs.setUserEmail(email);

        if (b) {
            new SignInTask(this, email, pass, first, last, getMessageHandler()
            ).execute();
        } else {
            Toast.makeText(getHostActivity(), getString(AppResources.Strings.checkRequiredFields), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id ==
                AppResources.Ids.signInButton) {
            showLogDialog();
        } else if (id == AppResources.Ids.forgotPasswordButton) {
            // The email is kept for the next screen only if valid; the wizard advances either way.
            if (CommonUtils.isValidEmail(emailField.getText().toString())) {
                AppPrefs.setUserEmail(emailField.getText().toString().trim());
            }
            wizardState.handleAction(IntroScreenFlow.FlowAction.FORGOT_PASSWORD);
            advanceScreen();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Override Wizard Methods
     **/

    @Override
    public void saveNextScreen() {
        // The invite is assigned only when both the redeemed and the raw token arguments are
        // present. Loading is switched on before either path.
        String oobeInviteTokenRedeem = getArguments().getString("inviteTokenRedeemed");
        String oobeInvite = getArguments().getString("inviteToken");
        getHostActivity().setLoading(true);
        if (oobeInviteTokenRedeem != null && oobeInvite != null) {
            new UserAssignTask(this, SetupScreen.JOIN_WITH_INVITE_NOT_LOGGED_IN, oobeInvite, getMessageHandler()
            ).execute();
        } else {
            finishWizard();
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 2031:
                // On success without a connection, the wizard is finished right away after the
                // no-connection notice.
                if (msg.arg1 == 222) {
                    Analytics.logEvent(AppPrefs.getExternalUserIdToken());
                    RegistrationWorker.registerCurrentToken();
                    if (NetworkMonitor.getInstance().isConnected()) {
                        saveNextScreen();
                    } else {
                        showNoConnection();
                        finishWizard();
                    }
                } else if (msg.arg1 == 555) {
                    // The session lookup runs off the UI thread, and the dialog is posted back
                    // through the message handler so it is built on that handler's thread.
                    new Thread(() -> {
                        try {
                            SessionManager sessionManager = SessionManager.getInstance(SessionManagerType.ACTRACK);
                            // A missing "restricted" key reads as false, so no dialog is shown.
                            boolean isRestricted = sessionManager.getSessionData().getBoolean("restricted", false);
                            if (isRestricted) {
                                // The dialog cannot be cancelled. Both buttons record BACK and
                                // advance, and the negative button also opens the store page for
                                // another package.
                                getMessageHandler().post(() -> createDialogBuilder().setMessage(AppResources.Strings.accountRestricted)
                                        .setPositiveButton(AppResources.Strings.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                wizardState.handleAction(IntroScreenFlow.FlowAction.BACK);
                                                advanceScreen();
                                            }
                                        }).setNegativeButton(AppResources.Strings.openOtherApp, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                wizardState.handleAction(IntroScreenFlow.FlowAction.BACK);
                                                advanceScreen();
                                                openPlayStore("com.telnonex.applications.horizon");
                                            }
                                        }).setCancelable(false).show());
                            }
                        } catch (Exception e) {
                        }
                    }

                    ).start();
                }
                break;

            case 1994:
                // Finishes the wizard when the invite assignment reports arg1 222; any other arg1
                // leaves the screen as it is.
                if (msg.arg1 == 222) {
                    finishWizard();
                }
                break;
        }
    }
}
