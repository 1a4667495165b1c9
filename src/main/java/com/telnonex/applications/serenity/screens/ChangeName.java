/*
 * Edits the user's first and last name, starting from the stored values. Save trims both names and
 * then picks one of three paths: a dialog if either is empty, a plain return if neither changed,
 * or an AccountLoginTask that sends the stored email and password along with the new names. A
 * success message with what 1997 and arg1 222 stores the names, refreshes the FSPDatabase user
 * account, starts a background station sync and goes back.
 */
package com.telnonex.applications.serenity.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.chart.NonBmpInputFilter;
import com.telnonex.applications.serenity.tasks.AccountLoginTask;
import com.telnonex.applications.serenity.tasks.StationSyncTask;
import com.telnonex.smartbed.flan.FSPDatabase;

public class ChangeName extends ScreenFragment implements TextWatcher, View.OnClickListener, FragmentMessageHandler.MessageListener
{
    private EditText firstNameField;
    private EditText lastNameField;
    /**
     * These hold the trimmed names from the moment save is tapped until the success message
     * arrives.
     */
    private String pendingFirstName;
    private String pendingLastName;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflateScreen(inflater, container, AppResources.Layouts.changeNameScreen);
        
        firstNameField = (EditText)view.findViewById(AppResources.Ids.firstNameField);
        lastNameField = (EditText)view.findViewById(AppResources.Ids.lastNameField);
        
        InputFilter[] filters = {new NonBmpInputFilter()};
        
        firstNameField.setText(AppPrefs.getUserFirstName());
        firstNameField.setFilters(filters);
    
        lastNameField.setText(AppPrefs.getUserLastName());
        lastNameField.setFilters(filters);
    
        view.findViewById(AppResources.Ids.saveButton).setOnClickListener(this);
        
        // The fragment is registered as a TextWatcher, but all three watcher callbacks are empty,
        // so typing triggers nothing.
        firstNameField.addTextChangedListener(this);
        lastNameField.addTextChangedListener(this);
        
        initScreen();
        
        return view;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        updateStatusView(AppResources.Strings.changeNameTitle);
    }
    
    @Override
    public void onClick(View view)
    {
        if (view.getId() == AppResources.Ids.saveButton)
        {
            pendingFirstName = firstNameField.getText().toString().trim();
            pendingLastName = lastNameField.getText().toString().trim();
            
            // A name made only of spaces trims to empty and is rejected here. The dialog's OK
            // button only dismisses it.
            if ((pendingFirstName.length() == 0) || (pendingLastName.length() == 0))
            {
                createDialogBuilder().setMessage(AppResources.Strings.nameRequired)
                    .setPositiveButton(AppResources.Strings.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                    .show();
            }
            else if (pendingFirstName.equals(AppPrefs.getUserFirstName()) && pendingLastName.equals(AppPrefs.getUserLastName()))
            {
                goBack();
            }
            else
            {
                new AccountLoginTask(this, AppPrefs.getUserEmail(), AppPrefs.getUserPassword(), pendingFirstName, pendingLastName, getMessageHandler()).execute();
            }
        }
    }
    
    @Override
    public void onMessage(final Message message)
    {
        // Only what 1997 together with arg1 222 counts as success. Any other message leaves the
        // names unsaved.
        if ((message.what == 1997) && (message.arg1 == 222))
        {
            isDrawAutoTiltEvents();
            
            // The names are written before the account refresh, which runs right after.
            AppPrefs.setUserName(pendingFirstName, pendingLastName);
            FSPDatabase.getInstance().getUserAccount().refresh();
            
            // The sync is started before goBack and runs with its dialog suppressed, so it carries
            // on after the screen closes.
            getSetupStatusTimeoutSeconds();
            goBack();
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    private void getSetupStatusTimeoutSeconds()
    {
        new StationSyncTask(this).suppressDialog().execute();
    }
}
