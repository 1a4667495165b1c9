/*
 * Collects a power base serial number, checks it with the server and routes the wizard according
 * to the answer. Submitting runs showLogDialog, whose background lookup stores the server reply in
 * lookupResult. Its onSuccess derives recognized, supported and foundationSizeCode from that
 * reply, and unregisterWifiReceiver then picks the flow action. A supported serial is saved with
 * settings restored. A recognized but unsupported serial is saved without them. An unknown serial
 * first asks the user to confirm. The no-serial button stores the placeholder "dummy_serial",
 * which is shown as an empty field when the screen is created again.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowAction;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.support.JsonDict;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class SerialNumberEntry extends ScreenWizardBase
{
    private EditText serialNumberField;
    /**
     * Stays 0 until a lookup reports a supported base, and is only overwritten in that case.
     */
    private int foundationSizeCode;
    private JsonDict aybArgs;
    /**
     * Set by onSuccess and read by unregisterWifiReceiver, so both flags describe the most recent
     * successful lookup.
     */
    private boolean recognized;
    private boolean supported;
    private boolean serialChecked = false;
    private JsonDict  powerBaseInfo;
    /**
     * Written by doWork and read in onSuccess, which calls getDict on it directly.
     */
    private JsonDict  lookupResult;
    private boolean isPostAp;

    private TextWatcher serialTextWatcher = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Only debug builds replace a typed two-letter code, matched case-insensitively, with
            // the matching test serial from resources.
            if (AppConfig.DEBUG)
            {

                // allow the test serial CODE to facilitate easier and faster testing
                if ("QQ".equalsIgnoreCase(s.toString()))
                {
                    serialNumberField.setText(AppResources.Strings.test_serial_qq);
                }
                else
                {
                    if ("XX".equalsIgnoreCase(s.toString()))
                    {
                        serialNumberField.setText(AppResources.Strings.test_serial_xx);
                    }
                    else
                    {
                        if ("TT".equalsIgnoreCase(s.toString()))
                        {
                            serialNumberField.setText(AppResources.Strings.test_serial_tt);
                        }
                        else
                        {
                            if ("KK".equalsIgnoreCase(s.toString()))
                            {
                                serialNumberField.setText(AppResources.Strings.test_serial_kk);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
        {
        }

        @Override
        public void afterTextChanged(Editable arg0)
        {
        }
    };

    public SerialNumberEntry()
    {
        super(WizardScreen.SERIAL_NUMBER_ENTRY);
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
                             android.os.Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflateScreen(inflater, container, AppResources.Layouts.screen_serial_number_entry);

        serialNumberField = (EditText) layout.findViewById(AppResources.Ids.serial_number_field);
        serialNumberField.addTextChangedListener(serialTextWatcher);
        layout.findViewById(AppResources.Ids.back_button).setOnClickListener(this);
        layout.findViewById(AppResources.Ids.no_serial_button).setOnClickListener(this);

        aybArgs = JsonDict.parse(getArguments().getString("aybInfo"));
        isPostAp = aybArgs.getBoolean("isPostAp", false);

        // A serial saved earlier is shown again, but the no-serial placeholder is shown as an
        // empty field.
        if (!aybArgs.getString("remoteSerialNumber", "").isEmpty())
        {
            String serial =  aybArgs.getString("remoteSerialNumber", "");
            if(serial.equals("dummy_serial"))
                serial = "";
            serialNumberField.setText(serial);
        }

        return layout;
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == AppResources.Ids.no_serial_button)
        {
            // The placeholder marks that no serial was given. foundationSizeCode is still 0 here
            // unless an earlier lookup set it.
            aybArgs.put("remoteSerialNumber", (Object) "dummy_serial");
            fillBedInfo(foundationSizeCode, false, aybArgs);
            log.info("AYB - SerialEntry args Json is: " + JsonDict.parse(getArguments().getString("aybInfo")).toUnlimitedString());
            wizardState.handleAction(FlowAction.NO_SERIAL);
            advanceScreen();
        }
        else if (view.getId() == AppResources.Ids.back_button)
        {
			getHostActivity().onBackPressed();
        }
        else
        {
            super.onClick(view);
        }
    }

    @Override
    public void saveNextScreen()
    {
        // Moving to the next screen only starts the serial check. The screen changes later, once
        // the lookup result has been handled.
        showLogDialog();
    }


    private void showLogDialog()
    {
        // A blank or all-space entry never reaches the server and only shows an error on the
        // field.
        if (serialNumberField.getText().toString().trim().length() > 0)
        {
            new ErrorDialogTask<Void>(this, screen.eventTag)
            {

                @Override
                @SuppressWarnings("boxing")
                protected Object doWork(Void... params) throws EOFException, UnsupportedEncodingException,
                        MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException,
                    SSLException
                {
                    // The serial is sent uppercased and trimmed, the same form saveSerialNumber
                    // stores.
                    SerialNumberEntry.this.lookupResult = getServerClient()
                            .validatePowerBaseSerialNumber(Version.getVersionForServer(),serialNumberField.getText().toString().toUpperCase().trim());
                    // Returns the reply's statusCode, or -1 when there is no reply or no
                    // statusCode key.
                    int statusCode = -1;

                    if ( SerialNumberEntry.this.lookupResult != null ) {
                        statusCode = SerialNumberEntry.this.lookupResult.getInt("statusCode", -1);
                    }

                    return statusCode;
                }

                @Override
                protected void showError(String text, int debugCode, String debugMessage)
                {
                    super.showError(text, debugCode, debugMessage);
                    log.error("SupportReport - AMXServiceTask failed: " + text);
                }

                @Override
                public void onSuccess()
                {

                    // A reply without a "powerBase" dict counts as unrecognized. One whose
                    // "supported" flag is missing counts as recognized but unsupported.
                    powerBaseInfo = lookupResult.getDict("powerBase");
                    supported = false;
                    if (powerBaseInfo != null)
                    {
                        recognized = true;
                        supported = powerBaseInfo.getBoolean("supported", false);
                        if (supported)
                            foundationSizeCode = powerBaseInfo.getInt("foundationSizeCode", 0);

                    }
                    else
                        recognized = false;

                    log.info("onSuccess: recognized and supported: " + recognized + ", " + supported);

                    unregisterWifiReceiver();

                }
            }.execute();
        }
        else
        {
            serialNumberField.setError(getString(AppResources.Strings.serial_number_required));
        }
    }


    private void unregisterWifiReceiver()
    {
            // Supported comes first, so a supported base never reaches the recognized branch.
            if (supported)
            {
                saveSerialNumber(true);
                // Size codes 0 and 1 send the flow to size selection. Otherwise the mode decides,
                // with hardware check taking precedence over isPostAp. For example, size code 4
                // outside hardware check with isPostAp false gives
                // SERIAL_NUMBER_SUPPORTED_HAVE_SIZE_PRE_AP.
                if (foundationSizeCode == 1 || foundationSizeCode == 0)
                {
                    wizardState.handleAction(FlowAction.SERIAL_NUMBER_SUPPORTED_NEED_SIZE);
                }
                else
                {
                    if (getMode() == IntroScreenFlow.FlowMode.HARDWARE_CHECK)
                    {
                        wizardState.handleAction(FlowAction.SERIAL_NUMBER_SUPPORTED_HAVE_SIZE_FROM_MENU);
                    }
                    else if (isPostAp)
                    {
                        wizardState.handleAction(FlowAction.SERIAL_NUMBER_SUPPORTED_HAVE_SIZE_POST_AP);
                    }
                    else
                    {
                        wizardState.handleAction(FlowAction.SERIAL_NUMBER_SUPPORTED_HAVE_SIZE_PRE_AP);
                    }
                }

                advanceScreen();
            }
            else if (recognized)
            {
                saveSerialNumber(false);
                wizardState.handleAction(FlowAction.SERIAL_NUMBER_RECOGNIZED_NOT_SUPPORTED);
                advanceScreen();
            }
            else
            {
                // Neither recognized nor supported: the user must confirm before the serial is
                // saved.
                onSetupComplete();
            }
    }

    /**
     * Stores the uppercased, trimmed serial in aybArgs and hands it to fillBedInfo. The log line
     * reads the "aybInfo" argument back rather than aybArgs.
     */
    private void saveSerialNumber(boolean shouldRestoreSettings)
    {
        aybArgs.put("remoteSerialNumber", (Object) serialNumberField.getText().toString()
                .toUpperCase().trim());
        fillBedInfo(foundationSizeCode, shouldRestoreSettings, aybArgs);
        log.info("AYB - SerialEntry args Json is: " + JsonDict.parse(getArguments().getString("aybInfo")).toUnlimitedString());
    }

    private void onSetupComplete()
    {
        createDialogBuilder().setTitle(AppResources.Strings.serial_not_recognized_title)
                .setMessage(AppResources.Strings.serial_not_recognized_message)
                .setPositiveButton(AppResources.Strings.serial_not_recognized_continue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                aybArgs.put("remoteSerialNumber", (Object) serialNumberField.getText().toString().toUpperCase().trim());

                                saveSerialNumber(false);
                                wizardState.handleAction( FlowAction.SERIAL_NUMBER_NOT_RECOGNIZED );
                                advanceScreen();
                            }
                        })
                .setNegativeButton(AppResources.Strings.serial_not_recognized_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel only closes the dialog, leaving the user on this screen
                                // to correct the serial.
                                dialog.dismiss();
                            }
                        })
                .show();

    }

}
