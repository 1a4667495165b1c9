/*
 * Wizard screen where the user edits height, weight, birthday and sex, and grants or withdraws
 * data consent, before moving on. The profile is loaded from FSPDatabase when the view is built.
 * Clicks on the sex, height, weight and birthday rows open a popup menu or a picker dialog, and
 * each result goes through saveProfile, which saves locally, redraws the rows through
 * showLogDialog and syncs to the server. The readyForInput flag blocks further clicks while a
 * dialog is open, and each dialog's dismiss listener sets it again. Continue runs onSetupComplete,
 * which checks consent and birthday; saveNextScreen then reports age and sex to analytics and
 * either finishes the wizard or advances the flow.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.LockedTimeZoneDateFormat;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.Webview;
import com.telnonex.applications.serenity.tasks.SignOut;
import com.telnonex.applications.serenity.widgets.HeightPicker;
import com.telnonex.applications.serenity.widgets.WeightInputView;
import com.telnonex.analytics.Analytics;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.UserProfile;
import com.telnonex.support.AppContext;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ProfileSetup extends ScreenWizardBase
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        PopupMenu.OnMenuItemClickListener,
        FragmentMessageHandler.MessageListener {

    private TextView weightText;
    private TextView heightText;
    private TextView birthdayText;
    private TextView sexText;
    /**
     * Starts checked only when AppPrefs.isAccountNormal(). Turning it off on such an account opens
     * the consent-withdrawal dialog.
     */
    private CompoundButton consentCheckBox;
    /**
     * Gate for onClick. It is cleared when a click is handled and set again by onResume, by each
     * dialog's dismiss listener, or straight after actions that open no dialog.
     */
    private boolean readyForInput;
    /**
     * Read once from the fragment arguments. When true, saveNextScreen finishes the wizard instead
     * of advancing the flow, and isComplete returns it.
     */
    private boolean skipBirthdayPrompt;
    private Button saveButton;
    /**
     * Profile edited in place by the menu and dialog handlers and written to the database by
     * saveProfile.
     */
    private UserProfile userProfile;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public ProfileSetup() {
        super(WizardScreen.PROFILE_SETUP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateScreen(inflater, container, AppResources.Layouts.profileSetup);

        // weightText is bound to the height value view and heightText to the weight value view.
        // showLogDialog and the row handlers use this same pairing, so any change must keep them
        // consistent.
        weightText = (TextView) view.findViewById(AppResources.Ids.heightValue);
        heightText = (TextView) view.findViewById(AppResources.Ids.weightValue);
        birthdayText = (TextView) view.findViewById(AppResources.Ids.birthdayValue);
        sexText = (TextView) view.findViewById(AppResources.Ids.sexValue);
        saveButton = (Button) view.findViewById(AppResources.Ids.continueButton);
        saveButton.setOnClickListener(this);

        consentCheckBox = (CompoundButton) view.findViewById(AppResources.Ids.consentSwitch);
        // The state is set before the listener is attached, so the initial value never opens the
        // withdrawal dialog.
        consentCheckBox.setChecked(AppPrefs.isAccountNormal());
        consentCheckBox.setOnCheckedChangeListener(this);

        view.findViewById(AppResources.Ids.sexRow).setOnClickListener(this);
        view.findViewById(AppResources.Ids.heightRow).setOnClickListener(this);
        view.findViewById(AppResources.Ids.weightRow).setOnClickListener(this);
        view.findViewById(AppResources.Ids.birthdayRow).setOnClickListener(this);
        view.findViewById(AppResources.Ids.dataUsageLink).setOnClickListener(this);

        // The button stays disabled until showLogDialog runs from onResume; both branches of its
        // birthday check enable it.
        saveButton.setEnabled(false);
        view.findViewById(AppResources.Ids.profileFields).setVisibility(View.VISIBLE);

        userProfile = FSPDatabase.getInstance().getUserAccount().getUserProfile();

        // Non-restricted users get the alternate intro text. Restricted users keep whatever text
        // the layout defines.
        if (!AppPrefs.isRestrictedUser()) {
            TextView tv = (TextView) view.findViewById(AppResources.Ids.profileIntro);
            tv.setText(AppResources.Strings.profileIntroText);
        }

        if (getArguments() != null) {
            skipBirthdayPrompt = getArguments().getBoolean("the user got through setting up without setting a birthday", false);
            // The key is removed after it is read, so a later onCreateView with the same arguments
            // reads the default false.
            getArguments().remove("the user got through setting up without setting a birthday");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows each time the screen returns to the foreground. Reopening input here
        // also clears the gate left closed by the data-usage link.
        showLogDialog();
        readyForInput = true;
    }

    private void onSetupComplete() {
        // A birth year at or below 1900 counts as no birthday, because showLogDialog stores 1900
        // as the not-set marker. If both consent and birthday are missing, one dialog shows both
        // messages separated by a blank line.
        if (!consentCheckBox.isChecked() && userProfile.getBirthYear() <= 1900) {
            buildSleeptrackerSsid(getString(AppResources.Strings.consentRequired) + "\n\n" + getString(AppResources.Strings.birthdayRequired));
        } else if (!consentCheckBox.isChecked()) {
            buildSleeptrackerSsid(getString(AppResources.Strings.consentRequired));
        } else if (userProfile.getBirthYear() <= 1900) {
            buildSleeptrackerSsid(getString(AppResources.Strings.birthdayRequired));
        } else {
            // Implausible values are reset to the -1.0 not-set marker before moving on. For
            // example, 0.25 m becomes -1.0 and 1.75 m is kept; for weight, 12 kg becomes -1.0.
            if (userProfile.getHeightMeters() < 0.30)
                userProfile.setHeightMeters(-1.0);

            if (userProfile.getWeightKg() < 13.6)
                userProfile.setWeightKg(-1.0);

            saveNextScreen();
        }
    }

    /**
     * Redraws all four value rows from userProfile and enables the save button. It is called on
     * resume, after each save and when a picker dialog is cancelled.
     */
    public void showLogDialog() {
        // A height under 0.30 m, which includes the -1.0 marker, shows as not set; otherwise
        // AppUtils formats it.
        if (userProfile.getHeightMeters() < 0.30)
            weightText.setText(AppResources.Strings.notSet);
        else
            weightText.setText(AppUtils.formatHeight(userProfile.getHeightMeters()));

        if (userProfile.getWeightKg() < 13.6)
            heightText.setText(AppResources.Strings.notSet);
        else
            heightText.setText(AppUtils.formatWeight(userProfile.getWeightKg()));

        Calendar calendar = Calendar.getInstance();
        // The calendar is pinned to GMT, and the formatter below is given the same zone, so the
        // stored year, month and day print as that same calendar date whatever the device time
        // zone.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (userProfile.getBirthYear() >= 1900 && userProfile.getBirthMonth() >= 1 && userProfile.getBirthDay() >= 1) {

            // Stored months are 1-based and Calendar months are 0-based, so a stored 7 becomes 6
            // (July).
            calendar.set(userProfile.getBirthYear(),
                    userProfile.getBirthMonth() - 1,
                    userProfile.getBirthDay());
        }
        else {
            calendar.set(1900, 1, 1);
        }

        // Any year at or below 1900 is normalised to 1900 on the in-memory profile and shown as
        // not set.
        if (userProfile.getBirthYear() <= 1900) {
            userProfile.setBirthYear(1900);

            birthdayText.setText(AppResources.Strings.notSet);
            saveButton.setEnabled(true);
        }
        else {
            // The locale's best pattern for month, day and year is used; in a US locale, 4 July
            // 1985 prints as "Jul 4, 1985".
            LockedTimeZoneDateFormat formatter = new LockedTimeZoneDateFormat(DateFormat.getBestDateTimePattern(
                    AppContext.getLocaleOrUs(isAdded()), "MMMdyyyy"));
            formatter.setTimeZone(calendar.getTimeZone());
            birthdayText.setText(formatter.format(calendar.getTime()));
            saveButton.setEnabled(true);
        }

        // Codes 0, 1, 2 and -1 map to male, female, other and not set. Any other value leaves the
        // previous text in place.
        if (userProfile.getGender() == 0)
            sexText.setText(AppResources.Strings.sexMale);
        else if (userProfile.getGender() == 1)
            sexText.setText(AppResources.Strings.sexFemale);
        else if (userProfile.getGender() == 2)
            sexText.setText(AppResources.Strings.sexOther);
        else if (userProfile.getGender() == -1)
            sexText.setText(AppResources.Strings.notSet);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a normal account turning the switch off prompts. Turning it on, or any change on
        // another account type, does nothing here.
        if (buttonView.getId() == AppResources.Ids.consentSwitch
                && AppPrefs.isAccountNormal()
                && !isChecked) {
            unregisterWifiReceiver();
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks while a dialog from an earlier click is still open.
        if (!readyForInput) return;

        readyForInput = false;

        int id = view.getId();
        // The popup menu returns at once, so input is reopened immediately; onMenuItemClick saves
        // and redraws separately when an item is picked.
        if (id == AppResources.Ids.sexRow) {
            showSexMenu(view);
            readyForInput = true;
            showLogDialog();
        }
        else if (id == AppResources.Ids.heightRow) {
            // The height row opens showWeightDialog, which holds the height picker, and the weight
            // row opens showHeightDialog, which holds the weight input. The gate stays closed
            // until that dialog is dismissed.
            showWeightDialog();
        }
        else if (id == AppResources.Ids.weightRow) {
            showHeightDialog();
        }
        else if (id == AppResources.Ids.birthdayRow) {
            showBirthdayDialog();
        }
        else if (id == AppResources.Ids.dataUsageLink) {
            // The gate is left closed here; onResume reopens it when the screen comes back.
            String[] args = {ConfigManager.getWhatWeCollectUrl()};
            openScreenWithStrings(new Webview(), args);
        }
        else if (id == AppResources.Ids.continueButton) {
            // The validation messages do not touch the gate, so it is reopened right away.
            onSetupComplete();
            readyForInput = true;
        } else {
            super.onClick(view);
            readyForInput = true;
        }

    }

    @Override
    public boolean isBusy() {
        return false;
    }

    public void unregisterWifiReceiver() {
        // The withdrawal dialog appears only when no progress indicator is shown; otherwise the
        // switch is left off. Cancelling re-checks the switch, which reaches onCheckedChanged with
        // isChecked true and so does not reopen the dialog.
        if (!isProgressShown()) {
            createDialogBuilder()
                    .setTitle(AppResources.Strings.withdrawConsentTitle)
                    .setMessage(AppResources.Strings.withdrawConsentMessage)
                    .setPositiveButton(AppResources.Strings.withdrawConsentConfirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            submitToServer();
                        }
                    })
                    .setNegativeButton(AppResources.Strings.withdrawConsentCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            consentCheckBox.setChecked(true);
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            readyForInput = true;
                        }
                    })
                    .show();
        }
    }

    private void submitToServer() {
        new SignOut(this, getMessageHandler()).execute();
        // The host's onSignOut is called straight after the SignOut task is started; task results
        // come back through the message handler.
        getHostActivity().onSignOut();
    }

    public void showSexMenu(View vw)
    {
        PopupMenu mnu = new PopupMenu(getHostActivity(), vw, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mnu.setOnMenuItemClickListener(this);
        mnu.inflate(AppResources.Menus.sexOptions);
        mnu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // The codes -1, 1 and 0 match those read in showLogDialog. An unrecognised item returns
        // false, so the menu reports it as not handled.
        if (item.getItemId() == AppResources.Ids.sexUnspecified)
        {
            userProfile.setGender(-1);
            saveProfile();
            showLogDialog();
        }
        else if (item.getItemId() == AppResources.Ids.sexFemale)
        {
            userProfile.setGender(1);
            saveProfile();
            showLogDialog();
        }
        else if (item.getItemId() == AppResources.Ids.sexMale)
        {
            userProfile.setGender(0);
            saveProfile();
            showLogDialog();
        } else {
            return false;
        }
        return true;
    }

    private void showWeightDialog() {

        final HeightPicker heightPicker = new HeightPicker(getHostActivity());

        AlertDialog.Builder aD = createDialogBuilder()
                .setTitle(AppResources.Strings.heightTitle)
                .setView(heightPicker.getRootView())
                .setPositiveButton(AppResources.Strings.dialogDone, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The picker returns centimetres. Under 30 cm is stored as -1.0; otherwise
                        // the value is converted to metres, so 175 becomes 1.75.
                        if (heightPicker.getCentimeters() < 30) {
                            userProfile.setHeightMeters(-1.0);
                        }
                        else {
                            userProfile.setHeightMeters(heightPicker.getCentimeters() * 0.01);
                        }

                        saveProfile();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(AppResources.Strings.dialogCancel, new DialogInterface.OnClickListener() {
                    // Cancel only redraws the rows. The dismiss listener still runs and reopens
                    // the gate.
                    public void onClick(DialogInterface dialog, int whichButton){
                        showLogDialog();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        readyForInput = true;
                    }
                })
                .setCancelable(false);

        aD.show();
    }

    private void showHeightDialog() {

        final WeightInputView height = new WeightInputView(getHostActivity());

        AlertDialog.Builder aD = createDialogBuilder()
                .setTitle(AppResources.Strings.weightTitle)
                .setView(height.getRootView())
                .setPositiveButton(AppResources.Strings.dialogDone, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // A weight under 13.6 kg is stored as -1.0; a value such as 70.5 kg is
                        // stored as entered.
                        if (height.getKilograms() < 13.6)
                            userProfile.setWeightKg(-1.0);
                        else
                            userProfile.setWeightKg(height.getKilograms());
                        saveProfile();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(AppResources.Strings.dialogCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                        showLogDialog();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        readyForInput = true;
                    }
                })
                .setCancelable(false);

        aD.show();
    }
    private void showBirthdayDialog() {

        DatePicker dp = (DatePicker) inflateScreen(LayoutInflater.from(getHostActivity()), null, AppResources.Layouts.datePickerDialog)
                .findViewById(AppResources.Ids.datePicker);

        int year = userProfile.getBirthYear();
        int month = userProfile.getBirthMonth();
        int day = userProfile.getBirthDay();

        // The stored date is preselected only when the year is after 1900 and both month and day
        // are set, with the month converted to 0-based. Otherwise the picker moves 40 years back
        // from the year it shows, to January 1.
        if (year > 1900 && month >= 1 && day >= 1)
            dp.updateDate(year, month -1, day);
        else {
            Calendar previousDate = Calendar.getInstance();
            dp.updateDate(dp.getYear() - 40, 0, 1);
        }


        final DatePicker datePicker = dp;

        // Unrestricted users must be at least 16 years old
        Calendar minAge = Calendar.getInstance();
        if (!AppPrefs.isRestrictedUser()) {
            minAge.set(Calendar.YEAR, minAge.get(Calendar.YEAR) - 16);
        }
        // The latest selectable date is now minus 16 years for unrestricted users; for restricted
        // users it is the current moment.
        datePicker.setMaxDate(minAge.getTimeInMillis());

        // Earliest selectable birthday
        minAge.set(1903, 0,2);
        datePicker.setMinDate(minAge.getTimeInMillis());

        // Created from the current time, so set(year, month, day) below keeps today's time of day
        // and the default time zone in the saved birth date.
        final Calendar finalDate = Calendar.getInstance();

        AlertDialog.Builder aD = createDialogBuilder()
                .setTitle(AppResources.Strings.birthdayTitle)
                .setView(dp)
                .setPositiveButton(AppResources.Strings.dialogDone, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        userProfile.setBirthYear(datePicker.getYear());
                        // The picker month is 0-based and is stored 1-based, matching the
                        // conversion in showLogDialog.
                        userProfile.setBirthMonth(datePicker.getMonth() + 1);
                        userProfile.setBirthDay(datePicker.getDayOfMonth());
                        finalDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        userProfile.setBirthDate(finalDate.getTime());
                        saveProfile();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(AppResources.Strings.dialogCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                        showLogDialog();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        readyForInput = true;
                    }
                })
                .setCancelable(false);

        aD.show();
    }

    /**
     * Shows msg in a plain alert whose single OK handler does nothing, so the button just closes
     * the dialog.
     */
    private void buildSleeptrackerSsid(String msg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(getString(AppResources.Strings.dialogOk),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    }
                });
        dialogBuilder.show();
    }

    @Override
    protected int getInitialIndex() {
        return -1;
    }

    /**
     * Order: write to the local database, redraw the rows, then start the server sync.
     */
    private void saveProfile() {
        FSPDatabase.getInstance().saveUserProfile(userProfile);
        showLogDialog();
        ServerSync.saveUserRemote();
    }

    @Override
    public void saveNextScreen() {

        // The profile is read again from the database here rather than taken from the userProfile
        // field.
        UserProfile profile = FSPDatabase.getInstance().getUserAccount().getUserProfile();
        Date birthdate = profile.getBirthDate();

        // Elapsed milliseconds are divided by a 365-day year and truncated. For example, 30 years
        // including about 7 leap days gives 10957 days, and 10957 / 365 is about 30.02, so the
        // result is 30.
        int ageInYears = (int) ((System.currentTimeMillis() - birthdate.getTime()) / (1000L * 60 * 60 * 24 * 365 ));

        // Map the sex identifier to the analytics representation.
        int rawGenderValue = profile.getGender();
        // Code 0 maps to MALE and 1 to FEMALE; every other code, including 2 and -1, maps to
        // UNKNOWN.
        Analytics.Gender myGender = rawGenderValue == 0 ?  Analytics.Gender.MALE :
                        rawGenderValue == 1 ? Analytics.Gender.FEMALE : Analytics.Gender.UNKNOWN;
        Analytics.setUserDetails(myGender, ageInYears);

        if (skipBirthdayPrompt) {
            // The flag is cleared before finishing, so a repeated call advances the flow normally.
            skipBirthdayPrompt = false;
            finishWizard();
        }
        else {
            wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
            advanceScreen();
        }
    }

    @Override
    public boolean isComplete() {
        return skipBirthdayPrompt;
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 2027 && msg.arg1 == 222) {
            // When the message matches both codes, the wizard activity is started at the GDPR
            // consent screen with the current station.
            ThemedWizardActivity.startWithStation(this.getHostActivity(), WizardScreen.GDPR_PROVIDING_CONSENT, getOrCreateStation(), null);
        }
    }
}
