/*
 * Changes the account password and offers a reset email. Save and forgot-password both require a
 * reachable network first. Save checks that the new password is at least 8 characters and that the
 * second field matches the password stored when the view was built, then sends both through a
 * ServerRequestTask in CHANGE_PASSWORD mode. Replies come through onMessage. Message 1998/222
 * stores the new password and session credentials, marks the account normal, clears the cloud
 * client and goes back. Message 2007/222 shows a reset-email-sent dialog.
 */
package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.chart.NonBmpInputFilter;
import com.telnonex.applications.serenity.tasks.ActrackLoginTask;
import com.telnonex.applications.serenity.tasks.ServerRequestTask;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;

public class ChangePassword extends ScreenFragment implements View.OnClickListener, FragmentMessageHandler.MessageListener
{
    private CompoundButton showPasswordToggle;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    /**
     * This is read once in onCreateView, so it is the stored password from when the screen was
     * opened.
     */
    private String currentPassword;
    private String newPassword;
    private String confirmedPassword;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        currentPassword = AppPrefs.getUserPassword();
        View view = inflateScreen(inflater, container, AppResources.Layouts.changePasswordScreen);
        
        newPasswordField = (EditText)view.findViewById(AppResources.Ids.newPasswordField);
        // This field is looked up by the current-password id and is checked against the stored
        // password, not against the new one.
        confirmPasswordField = (EditText)view.findViewById(AppResources.Ids.currentPasswordField);
    
        view.findViewById(AppResources.Ids.saveButton).setOnClickListener(this);
    
        InputFilter[] filters = {new NonBmpInputFilter()};
        newPasswordField.setFilters(filters);
        confirmPasswordField.setFilters(filters);
        
        view.findViewById(AppResources.Ids.forgotPasswordButton).setOnClickListener(this);
        
        // The visibility toggle is bound to both fields and then checked right away, so the screen
        // opens with that toggle on.
        bindPasswordToggle(view, new EditText[] {newPasswordField, confirmPasswordField});
        
        showPasswordToggle = (CompoundButton)view.findViewById(AppResources.Ids.showPasswordToggle);
        showPasswordToggle.setChecked(true);
        
        initScreen();
        
        return view;
    }
    
    @Override
    public void onDestroyView()
    {
        // Unchecks the toggle as the view is torn down. The null check covers a view that was
        // never fully created.
        if (showPasswordToggle != null)
            showPasswordToggle.setChecked(false);
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        updateStatusView(AppResources.Strings.changePasswordTitle);
    }
    
    private void getSetupStatusTimeoutSeconds()
    {
        String passwordText = newPasswordField.getText().toString();
        String confirmText = confirmPasswordField.getText().toString();
        
        boolean valid = true;
        // Example: a new password "abc1234" has 7 characters, so this error is set and no request
        // is sent, even if the current password is right.
        if (passwordText.length() < 8)
        {
            newPasswordField.setError(getString(AppResources.Strings.passwordTooShort));
            valid = false;
        }
        // An incorrect current password sets its own error. The request is sent only when this
        // check and the length check both pass.
        if (!confirmText.equals(currentPassword))
            confirmPasswordField.setError(getString(AppResources.Strings.passwordIncorrect));
        else if (valid)
        {
            newPassword = newPasswordField.getText().toString();
            confirmedPassword = confirmPasswordField.getText().toString();
        
            // The task receives the current password first and the new one second.
            new ServerRequestTask(this, SetupScreen.CHANGE_PASSWORD, confirmedPassword, newPassword, getMessageHandler()).execute();
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == AppResources.Ids.saveButton)
        {
            if (NetworkMonitor.getInstance().isConnectedAndReachable())
                getSetupStatusTimeoutSeconds();
            else
                createDialogBuilder().setMessage(AppResources.Strings.noNetwork).setNegativeButton(AppResources.Strings.ok, null).show();
        }
        else if (view.getId() == AppResources.Ids.forgotPasswordButton)
        {
            if (NetworkMonitor.getInstance().isConnectedAndReachable())
            {
                // The reset request always uses the stored email, never anything typed on this
                // screen.
                new ActrackLoginTask(this, SetupScreen.FORGOT_PASSWORD, AppPrefs.getUserEmail(), getMessageHandler()).execute();
            }
            else
            {
                createDialogBuilder().setMessage(AppResources.Strings.noNetwork).setNegativeButton(AppResources.Strings.ok, null).show();
            }
        }
    }

    @Override
    public void onMessage(final Message message)
    {
        // A 1998 message with any arg1 other than 222 is ignored, and the screen stays open.
        if (message.what == 1998)
        {
            if (message.arg1 == 222)
            {
                // The session credentials are updated before the stored password, and the cloud
                // client is cleared afterwards.
                SessionManager.getInstance(SessionManagerType.ACTRACK).setCredentials(AppPrefs.getUserEmail(), newPassword);

                isDrawAutoTiltEvents();

                AppPrefs.setUserPassword(newPassword);
                AppPrefs.setAccountNormal(true);

                SleepzApplication.setCloudClient((CloudApiClient) null);
                goBack();

            }
        }
        else if ((message.what == 2007) && (message.arg1 == 222))
        {
            // The stored email is passed as the format argument of the reset message.
            Object[] args = {AppPrefs.getUserEmail()};
            createDialogBuilder().setTitle(AppResources.Strings.resetEmailSentTitle)
                .setMessage(getString(AppResources.Strings.resetEmailSentMessage, args))
                .setNegativeButton(AppResources.Strings.ok, null)
                .show();
        }
    }
}
