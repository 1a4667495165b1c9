package com.telnonex.applications.serenity.screens.intro_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.support.JsonDict;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;

/** Sign-up on a fresh install (no push token): Welcome, create, profile, account, as a new user goes through it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void newUserSignsUpAndReachesTheRoutineStep() throws Exception {
        Activity wizard = AppStart.launch();
        click(wizard, Welcome.class, R.id.bC);
        click(wizard, AccountChoose.class, R.id.primaryButton);

        // the profile: a birthday from the date dialog, consent, continue
        click(wizard, ProfileSetup.class, R.id.birthdayRow);
        AlertDialog birthday = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) birthday.findViewById(R.id.datePicker)).updateDate(1980, 5, 15);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((CompoundButton) AppStart.screenOf(wizard).getView().findViewById(R.id.consentSwitch)).setChecked(true);
        click(wizard, ProfileSetup.class, R.id.continueButton);

        // the account: a mismatched confirmation is refused as the screen says, then the account is made
        assertTrue(AppStart.describe(wizard), AppStart.runUntil(() -> AppStart.screenOf(wizard) instanceof AccountCreate));
        String email = "new" + System.nanoTime() + "@example.test";
        type(wizard, R.id.firstNameInput, "Ann");
        type(wizard, R.id.lastNameInput, "Lee");
        type(wizard, R.id.emailInput, email);
        type(wizard, R.id.passwordInput, "secret123");
        type(wizard, R.id.confirmPasswordInput, "secret124");
        ((CompoundButton) AppStart.screenOf(wizard).getView().findViewById(R.id.termsCheckbox)).setChecked(true);
        ((CompoundButton) AppStart.screenOf(wizard).getView().findViewById(R.id.receiveEmailsCheckbox)).setChecked(true);
        click(wizard, AccountCreate.class, R.id.primaryButton);
        EditText confirm = AppStart.screenOf(wizard).getView().findViewById(R.id.confirmPasswordInput);
        assertEquals(wizard.getString(R.string.passwordsDoNotMatch), String.valueOf(confirm.getError()));
        assertTrue(AppStart.screenOf(wizard) instanceof AccountCreate);

        type(wizard, R.id.confirmPasswordInput, "secret123");
        click(wizard, AccountCreate.class, R.id.primaryButton);
        assertTrue(AppStart.describe(wizard), AppStart.runUntil(() -> AppStart.screenOf(wizard) instanceof RoutineGoalSetup));
        AppStart.show(wizard);

        // the stand-in holds the account, its profile and its opt-ins
        CloudApiClient client = SleepzApplication.createCloudClient(wizard);
        JsonDict profile = client.getProfile(TimeZone.getDefault().getID());
        assertEquals("Ann Lee 1980-6-15", profile.getString("firstName", null) + " " + profile.getString("lastName", null) + " "
                + profile.getInt("birthYear", 0) + "-" + profile.getInt("birthMonth", 0) + "-" + profile.getInt("birthDayOfMonth", 0));
        ActrackClientBase.UserOptIns optIns = client.getUserOptIns();
        assertEquals(Boolean.TRUE, optIns.thirdParty);
    }

    private static void click(Activity wizard, Class<?> screen, int id) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        assertTrue(AppStart.describe(wizard), AppStart.runUntil(() -> screen.isInstance(AppStart.screenOf(wizard))));
        AppStart.screenOf(wizard).getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity wizard, int id, String text) {
        ((EditText) AppStart.screenOf(wizard).getView().findViewById(id)).setText(text);
    }
}
