/*
 * Lets the user replace the account email after entering it twice. Save validates both fields.
 * When they pass, a LoginTask runs in CHANGE_EMAIL mode with the new address and the stored
 * password, and it reports back through the fragment message handler. A success message with what
 * 1996 and arg1 222 updates the session credentials and the stored email, clears the cloud client,
 * and leaves the screen.
 */
package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.chart.NonBmpInputFilter;
import com.telnonex.applications.serenity.tasks.LoginTask;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;

public class ChangeEmail extends ScreenFragment implements View.OnClickListener, FragmentMessageHandler.MessageListener
{
    private EditText newEmailField;
    private EditText confirmEmailField;
    /**
     * Holds the trimmed address between sending the request and receiving the success message in
     * onMessage.
     */
    private String pendingEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflateScreen(inflater, container, AppResources.Layouts.changeEmailScreen);
        
        newEmailField = (EditText)view.findViewById(AppResources.Ids.newEmailField);
        confirmEmailField = (EditText)view.findViewById(AppResources.Ids.confirmEmailField);
        
        view.findViewById(AppResources.Ids.saveButton).setOnClickListener(this);
        
        // Both fields share one filter array holding a NonBmpInputFilter.
        InputFilter[] filters = {new NonBmpInputFilter()};
        newEmailField.setFilters(filters);
        confirmEmailField.setFilters(filters);
        
        initScreen();
        
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        updateStatusView(AppResources.Strings.changeEmailTitle);
    }

    private void getSetupStatusTimeoutSeconds()
    {
        String emailText = newEmailField.getText().toString();
        String confirmText = confirmEmailField.getText().toString();
        
        boolean valid = true;
        // Rejects a malformed address, and also one equal to the email already stored, because
        // that would not be a change.
        if (!CommonUtils.isValidEmail(emailText) || emailText.equals(AppPrefs.getUserEmail()))
        {
            newEmailField.setError(getString(AppResources.Strings.invalidEmail));
            valid = false;
        }
        // A mismatch error is shown even when the first field already failed, so both errors can
        // appear at once. The request starts only when both checks pass.
        if (!emailText.equals(confirmText))
            confirmEmailField.setError(getString(AppResources.Strings.emailMismatch));
        else if (valid)
        {
            // The stored value is trimmed, but the checks above compare the raw field text.
            pendingEmail = newEmailField.getText().toString().trim();

            new LoginTask(this, SetupScreen.CHANGE_EMAIL, pendingEmail, AppPrefs.getUserPassword(), getMessageHandler()).execute();
        }
    }
    
    @Override
    public void onClick(View view)
    {
        if (view.getId() == AppResources.Ids.saveButton)
            getSetupStatusTimeoutSeconds();
        else
            super.onClick(view);
    }

    @Override
    public void onMessage(final Message message)
    {
        // Messages with any other what or arg1 value are ignored, so the screen stays open.
        if ((message.what == 1996) && (message.arg1 == 222))
        {
            SessionManager.getInstance(SessionManagerType.ACTRACK).setCredentials(pendingEmail, AppPrefs.getUserPassword());
    
            isDrawAutoTiltEvents();
    
            AppPrefs.setUserEmail(pendingEmail);
            // Clears the cached cloud client after the email changes.
            SleepzApplication.setCloudClient((CloudApiClient)null);

            goBack();
        }
    }
}
