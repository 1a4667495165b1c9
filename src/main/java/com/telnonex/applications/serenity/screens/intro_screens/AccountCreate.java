/*
 * Collects name, email and a confirmed password for a new account, validates them, and starts a
 * CreateAccountTask whose result returns through onMessage. On pause the name and email fields are
 * copied into static fields, and a recreated view refills from those first, then from AppPrefs.
 * TextWatchers flag a bad email or mismatched passwords while the user types, and showLogDialog
 * runs the full check on submit. Only a valid form with terms accepted reaches
 * unregisterWifiReceiver, which saves name and email and launches the task. On success the
 * password is stored, an auto-sleep opt-in may be sent, and saveNextScreen either redeems an
 * invite token or advances.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.chart.NonBmpInputFilter;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.Webview;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.applications.serenity.tasks.CreateAccountTask;
import com.telnonex.applications.serenity.tasks.UserAssignTask;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLException;
import com.telnonex.applications.serenity.NetworkMonitor;

public class AccountCreate extends ScreenWizardBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, FragmentMessageHandler.MessageListener {
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private CompoundButton termsCheckBox;
    private CompoundButton optInCheckBox;
    /**
     * Static, so the values outlive this fragment instance and are shared by all of them; they
     * stay null until the first onPause.
     */
    private static String savedFirstName;
    private static String savedLastName;
    private static String savedEmail;
    /**
     * formValid and confirmValid are reset and recomputed on each submit in showLogDialog.
     */
    private boolean formValid = false;
    private boolean confirmValid;
    /**
     * Starts false so the password watcher does not flag short passwords until the user has
     * submitted once.
     */
    private boolean validatePasswordLength;
    /**
     * Filled at submit time; the password is held here so onMessage can save it only after the
     * server accepts the account.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String password;


    public AccountCreate() {
        super(WizardScreen.ACCOUNT_CREATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View theView = inflateScreen(inflater, container, AppResources.Layouts.accountCreate);

        firstNameField = theView.findViewById(AppResources.Ids.firstNameInput);
        lastNameField = theView.findViewById(AppResources.Ids.lastNameInput);
        emailField = theView.findViewById(AppResources.Ids.emailInput);
        passwordField = theView.findViewById(AppResources.Ids.passwordInput);
        confirmPasswordField = theView.findViewById(AppResources.Ids.confirmPasswordInput);
        // Both password fields are passed to the same visibility toggle.
        bindPasswordToggle(theView, passwordField, confirmPasswordField);

        // One filter instance is shared by all five fields.
        NonBmpInputFilter inputFilter = new NonBmpInputFilter();
        InputFilter[] filters = {inputFilter};
        firstNameField.setFilters(filters);
        lastNameField.setFilters(filters);
        emailField.setFilters(filters);
        passwordField.setFilters(filters);
        confirmPasswordField.setFilters(filters);

        //Remember any previous entries.
        firstNameField.setText(savedFirstName == null ? AppPrefs.getUserFirstName() : savedFirstName);
        // A null static means no onPause has run yet, so the stored profile value is used; an
        // empty string saved from a cleared field stays empty.
        lastNameField.setText(savedLastName == null ? AppPrefs.getUserLastName() : savedLastName);
        emailField.setText(savedEmail == null ? AppPrefs.getUserEmail() : savedEmail);

        // Both fields get the same stored password, so a prefilled form already passes the match
        // check.
        passwordField.setText(AppPrefs.getUserPassword());
        confirmPasswordField.setText(AppPrefs.getUserPassword());

        // In debug builds, typing "xxx" in any letter case into the first-name field fills the
        // whole form through fillDebugValues.
        if (AppConfig.DEBUG) {
            firstNameField.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    if ("xxx".equalsIgnoreCase(s.toString())) {
                        fillDebugValues();
                    }
                }

            });
        }

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 7) {
                    if (!CommonUtils.isValidEmail(s.toString())) {
                        emailField.setError(getString(AppResources.Strings.invalidEmail));
                    }
                }
            }

        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String pw = s.toString();
                // Before the first submit only the match branch runs. After it, a 7-character
                // password shows the too-short error, and an 8-character one that equals the
                // confirmation clears the confirmation's error.
                if (validatePasswordLength && pw.length() < 8) {
                    passwordField.setError(getString(AppResources.Strings.passwordTooShort));
                } else if (pw.equals(confirmPasswordField.getText().toString())) {
                    confirmPasswordField.setError(null);
                }
            }

        });

        confirmPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //Expect TextView s to be at least 8 characters, otherwise we're still typing
                //and we'll see error on setError.
                if (s.length() >= 8) {
                    // Only a mismatch sets an error here; the password watcher is where a matching
                    // pair clears it.
                    if (!s.toString().equals(passwordField.getText().toString())) {
                        confirmPasswordField.setError(getString(AppResources.Strings.passwordsDoNotMatch));
                    }
                }
            }

        });

        //Fill in defaults
        optInCheckBox = theView.findViewById(AppResources.Ids.receiveEmailsCheckbox);
        // Each box is unchecked before its listener is attached, so this reset does not write the
        // opt-in preference.
        optInCheckBox.setChecked(false);
        optInCheckBox.setOnCheckedChangeListener(this);

        termsCheckBox = theView.findViewById(AppResources.Ids.termsCheckbox);
        termsCheckBox.setChecked(false);
        termsCheckBox.setOnCheckedChangeListener(this);

        // The terms link, the privacy link and the primary button all route to onClick.
        theView.findViewById(AppResources.Ids.termsLink).setOnClickListener(this);
        theView.findViewById(AppResources.Ids.privacyLink).setOnClickListener(this);

        theView.findViewById(AppResources.Ids.primaryButton).setOnClickListener(this);

        return theView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // debug item that invalidates the session token
        menu.add(Menu.NONE, 7900, Menu.NONE, AppResources.Strings.debugInvalidateToken);
    }

    /**
     * Handles the debug item with id 7900 from onCreateContextMenu, but only when the base class
     * did not consume the selection and only in debug builds. It invalidates the session and then
     * resubmits the form.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = super.onContextItemSelected(item);

        if (!ret) {
            int id = item.getItemId();
            if (AppConfig.DEBUG) {
                if (id == 7900) {
                    CreateAccountTask.invalidateSession();
                    showLogDialog();
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Runs every check so that all bad fields show errors at once, then shows a single toast. For
     * example, password "abc" with an empty confirmation sets formValid and confirmValid false,
     * but the confirmation gets no error and the toast asks for required fields. With "abcdefgh"
     * and "abcdefgX", and the other fields valid, the confirmation is marked and the
     * confirm-password toast appears.
     */
    public void showLogDialog() {
        //Set defaults for setError
        formValid = true;
        confirmValid = true;
        // Never reset to false, so from the first submit on the password watcher also enforces the
        // 8-character minimum.
        validatePasswordLength = true;
        // check parameters
        if (firstNameField.getText().toString().trim().length() == 0) {
            formValid = false;
            firstNameField.setError(getString(AppResources.Strings.firstNameRequired));
        }
        if (lastNameField.getText().toString().trim().length() == 0) {
            formValid = false;
            lastNameField.setError(getString(AppResources.Strings.lastNameRequired));
        }
        if (!CommonUtils.isValidEmail(emailField.getText().toString())) {
            formValid = false;
            emailField.setError(getString(AppResources.Strings.invalidEmail));
        }
        String passString = passwordField.getText().toString();
        if (passString.length() < 8) {
            formValid = false;
            passwordField.setError(getString(AppResources.Strings.passwordTooShort));
        }
        String confirmString = confirmPasswordField.getText().toString();
        // An empty confirmation next to a too-short password is left unmarked, since the password
        // error already explains the failure. Any other empty or unequal confirmation is marked as
        // a mismatch.
        if (confirmString.isEmpty() && passString.length() < 8) {
            confirmValid = false;
        } else if (confirmString.isEmpty() || !confirmString.equals(passString)) {
            confirmValid = false;
            confirmPasswordField.setError(getString(AppResources.Strings.passwordsDoNotMatch));
        }

        // The confirm-password toast appears only when everything else passed; the terms check
        // runs only after all fields are valid.
        if (formValid && !confirmValid)
            Toast.makeText(getHostActivity(), getString(AppResources.Strings.confirmPasswordInvalid), Toast.LENGTH_LONG).show();
        else if (!formValid)
            Toast.makeText(getHostActivity(), getString(AppResources.Strings.checkRequiredFields), Toast.LENGTH_LONG).show();
        else if (!termsCheckBox.isChecked())
            Toast.makeText(getHostActivity(), getString(AppResources.Strings.acceptTermsRequired), Toast.LENGTH_LONG).show();
        else
            unregisterWifiReceiver();
    }

    /**
     * Names and email are trimmed but the password is sent exactly as typed. Name and email reach
     * AppPrefs before the request, and the password only on success.
     */
    private void unregisterWifiReceiver() {
        firstName = firstNameField.getText().toString().trim();
        lastName = lastNameField.getText().toString().trim();
        email = emailField.getText().toString().trim();
        password = passwordField.getText().toString();

        AppPrefs.setUserName(firstName, lastName);
        AppPrefs.setUserEmail(email);

        new CreateAccountTask(this, SetupScreen.CREATE_ACCOUNT, firstName, lastName, email, password, getMessageHandler()
        ).execute();
        // The task's result is delivered through getMessageHandler() to onMessage.
        getHostActivity().showProgress();
    }


    /**
     * Sends an opt-in with autosleepEnabled set, in the background with the failure dialog
     * suppressed. THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of queueing
     * behind them on the default serial executor.
     */
    private void onSetupComplete() {
        new ErrorDialogTask<Void>(this, SetupScreen.CREATE_ACCOUNT_ENABLE_AUTO_SLEEP) {
            @Override
            protected Object doWork(Void... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
                ActrackClientBase.UserOptIns opts = new ActrackClientBase.UserOptIns();
                opts.autosleepEnabled = true;
                getServerClient().setUserOptIns(opts);
                // The local flag is set only if setUserOptIns returned without throwing.
                AppPrefs.setOptinAutosleepEnabled(true);
                return 200;
            }

            @Override
            public void onSuccess() {
            }
        }.suppressDialog().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only informs the user; the form stays usable while offline.
        if (!NetworkMonitor.getInstance().isConnected()) {
            showMessage(AppResources.Strings.offlineCreateAccount);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Raw, untrimmed text is saved on every pause so the next onCreateView can restore it.
        savedFirstName = firstNameField.getText().toString();
        savedLastName = lastNameField.getText().toString();
        savedEmail = emailField.getText().toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.Ids.primaryButton) {
            showLogDialog();
        } else if (id == AppResources.Ids.termsLink) {
            // The terms page gets both a title resource and the URL list in its args, while the
            // privacy page gets only the URL list.
            Bundle args = new Bundle();
            args.putInt("titleresource", AppResources.Strings.termsOfUse);
            args.putStringArray("strings", new String[]{ConfigManager.getEulaUrl()});

            openScreenWithArgs(new Webview(), args);
        } else if (id == AppResources.Ids.privacyLink) {
            String[] strings = new String[]{ConfigManager.getPrivacyNoticeUrl()};
            openScreenWithStrings(new Webview(), strings);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int id = button.getId();
        // Only the opt-in box persists its state; the terms box is read directly at submit.
        if (id == AppResources.Ids.receiveEmailsCheckbox) {
            AppPrefs.setUserReceiveEmails(isChecked);
        }
    }

    /**
     * Override Wizard Methods
     **/
    @Override
    public void saveNextScreen() {
        // NEXT is recorded on both paths. With an invite token, UserAssignTask runs and its
        // completion reaches onMessage, which calls advanceScreen.
        String oobeInviteToken = getArguments().getString("inviteToken");
        wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
        if (oobeInviteToken != null) {
            new UserAssignTask(this, SetupScreen.CREATE_ACCOUNT_AFTER_REDEEM_CODE, oobeInviteToken, getMessageHandler()
            ).execute();
        } else {
            advanceScreen();
        }
    }


    /**
     * For example, manufacturer "Maker" with model "Maker Z9" gives "Maker Z9", while model "Z9"
     * gives "MakerZ9", joined without a separator.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return (manufacturer + model);
        }
    }

    private void fillDebugValues() {
        // "MMddhhmm" uses a 12-hour clock, so 3 March at 2:05 pm gives "03030205". With device
        // "Maker Z9" the prefix is "makerz9", giving first name "makerz9first_03030205".
        String user = new SimpleDateFormat("MMddhhmm", Locale.getDefault()).format(new Date());
        String prefix = getDeviceName().replaceAll("\\s+", "").toLowerCase();
        String first = prefix + "first_" + user;
        String last = prefix + "last_" + user;
        String email = prefix + "_" + user + "@testmail.example";
        termsCheckBox.setChecked(true);
        firstNameField.setText(first);
        lastNameField.setText(last);
        emailField.setText(email);
        // The 8-character password passes both the length check and the match check.
        passwordField.setText("password");
        confirmPasswordField.setText("password");
    }

    @Override
    public void onMessage(Message msg) {
        // Only messages with arg1 222 are acted on: what 1993 saves credentials and moves on, and
        // what 1994 simply advances.
        if (msg.arg1 == 222) {
            switch (msg.what) {
                case 1993:
                    // The password is stored only here, after the create request has reported this
                    // result.
                    AppPrefs.setUserPassword(password);
                    AppPrefs.setAccountNormal(true);
                    Analytics.logEvent(AppPrefs.getExternalUserIdToken());
                    // The opt-in runs in the background without being awaited; the screen moves on
                    // whether or not it is sent.
                    if (ConfigManager.isSleepZAutoSleepEnabled()) {
                        onSetupComplete();
                    }
                    if (NetworkMonitor.getInstance().isConnected()) {
                        saveNextScreen();
                    } else {
                        showNoConnection();
                    }
                    break;

                case 1994:
                    advanceScreen();
                    break;
            }
        }
    }
}
