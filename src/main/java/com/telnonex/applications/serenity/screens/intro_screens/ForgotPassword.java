/*
 * A wizard screen that asks for an email address to send a password reset to. The field is
 * prefilled with the stored email. Send validates the text and runs ActrackLoginTask with this
 * screen's message handler. When message 2007 arrives with arg1 222, the trimmed email is stored,
 * the screen goes back and a confirmation dialog names the address.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.chart.NonBmpInputFilter;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.ActrackLoginTask;

public class ForgotPassword extends ScreenWizardBase implements View.OnClickListener, FragmentMessageHandler.MessageListener {

    private EditText emailText;


    public ForgotPassword() {
        super(WizardScreen.FORGOT_PASSWORD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflateScreen(inflater, container, AppResources.Layouts.screen_forgot_password);

        InputFilter[] inputFilters = new InputFilter[] {
                new NonBmpInputFilter()
        };

        emailText = (EditText) view.findViewById(AppResources.Ids.email);
        
        view.findViewById(AppResources.Ids.send_button).setOnClickListener(this);



        // setFilters replaces any input filters the layout set on the field, leaving only this
        // one.
        emailText.setFilters(inputFilters);

        emailText.setText(AppPrefs.getUserEmail());
        
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Invalid text only puts an error on the field and starts no task. Validation runs on the
     * untrimmed text, while the trimmed text is what gets sent.
     */
    private void showLogDialog() {

        if (!CommonUtils.isValidEmail(emailText.getText().toString())) {
            emailText.setError(getString(AppResources.Strings.invalid_email));
        } else {

            new ActrackLoginTask(this, emailText.getText().toString().trim(), getMessageHandler()).execute(new String[0]);

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Ids.send_button) {
            showLogDialog();
        } else {
            super.onClick(v);
        }
    }





    @Override
    public void onMessage(Message msg) {
        if (msg.what == 2007 && msg.arg1 == 222) {

            // The email is saved only after the success message, so a failed request keeps the
            // earlier stored address.
            AppPrefs.setUserEmail(emailText.getText().toString().trim());

            goBack();
            // The dialog is built after goBack and still reads the address from this screen's
            // field.
            createDialogBuilder()
                    .setTitle(AppResources.Strings.password_reset_title)
                    .setMessage(getString(AppResources.Strings.password_reset_sent, emailText.getText().toString().trim()))
                    .setNegativeButton(AppResources.Strings.dialog_ok, null)
                    .show();


        }
    }


}
