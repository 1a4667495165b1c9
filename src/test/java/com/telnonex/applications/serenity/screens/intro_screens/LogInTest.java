package com.telnonex.applications.serenity.screens.intro_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnonex.actrack.CloudApiClient;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.screens.SettingsScreen;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;
import com.telnonex.support.JsonDict;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;

/**
 * Log in on a fresh install (no push token) with an account the stand-in already holds, after quick add refused a wrong
 * invitation code and took a right one; a profile change after it keeps the account's names.
 */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    @Test
    public void existingAccountLogsInAfterAWrongPasswordIsRefusedAndAWeightChangeKeepsItsNames() throws Exception {
        AppStart.startStandIns();
        String email = "back" + System.nanoTime() + "@example.test";
        // the account as its first phone left it: made, and its names sent with the profile
        CloudApiClient first = SleepzApplication.createCloudClient(SleepzApplication.getInstance(), email, "secret123", "Ann", "Lee", "install-0");
        first.createUser(TimeZone.getDefault().getID(), email, "secret123");
        SessionManager.getInstance(SessionManagerType.ACTRACK).setCredentials(email, "secret123");
        first.sendProfile(null, TimeZone.getDefault().getID());
        // the code the owner of a bed got to share it, on the owner's phone (this one holds no account)
        first.createUser(TimeZone.getDefault().getID(), "owner" + email, "secret123");
        SessionManager.getInstance(SessionManagerType.ACTRACK).setCredentials("owner" + email, "secret123");
        long bed = first.registerSleeptracker("1", "", 1, "Bed", "BC1", "", "", 0, 0, 0, TimeZone.getDefault().getID(), 0, null,
                "STS40", false, false, false, "").getLong("sleeptrackerProcessorID", null);
        String code = first.fetchStation("1", bed).getString("invitationToken", (String) null);
        SessionManager.getInstance(SessionManagerType.ACTRACK).setCredentials(null, null);

        Activity wizard = AppStart.launch();
        ShadowLooper.idleMainLooper();
        assertTrue(AppStart.screenOf(wizard) instanceof Welcome);
        AppStart.screenOf(wizard).getView().findViewById(R.id.bC).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(wizard) instanceof AccountChoose));
        // quick add: a wrong invitation code is refused, the right one leads to the invite's sign-in
        AppStart.screenOf(wizard).getView().findViewById(R.id.quickAddButton).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(wizard) instanceof RedeemCode));
        redeem(wizard, "WRONGCODE123");
        assertTrue(AppStart.runUntil(() -> AppStart.dialogShown(SetupScreen.REDEEM_INVITE.formatMessageWithRetry(wizard.getString(R.string.error_code_5), 5))));
        AppStart.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        redeem(wizard, code);
        assertTrue(AppStart.runUntil(() -> AppStart.visibleTexts(wizard).contains(wizard.getString(R.string.inviteAccountTitle))));
        AppStart.screenOf(wizard).getView().findViewById(R.id.loginButton).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(wizard) instanceof AccountLogin));

        // a wrong password: the stand-in refuses it and the screen says so
        signIn(wizard, email, "secret124");
        assertTrue(AppStart.runUntil(() -> AppStart.dialogShown(wizard.getString(R.string.error_unauthorized))));
        assertEquals(false, AppPrefs.isAccountNormal());

        signIn(wizard, email, "secret123");
        Activity main = AppStart.show(AppStart.startedNext());
        assertTrue(AppStart.describe(wizard), main instanceof Main);
        assertEquals("secret123", AppPrefs.getUserPassword());
        assertTrue(AppPrefs.isAccountNormal());

        // Settings, Profile, Profile: the weight row's dialog, 72 typed, Done; the account keeps its names
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, SettingsScreen.class)));
        AppStart.tapRow(main, R.string.settings_profile);
        AppStart.tapRow(main, R.string.profileOption);
        assertTrue(AppStart.describe(main), AppStart.runUntil(() -> AppStart.screenOf(main) instanceof ProfileSetup));
        AppStart.screenOf(main).getView().findViewById(R.id.weightRow).performClick();
        AlertDialog weight = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) weight.findViewById(R.id.weight_value)).setText("72");
        weight.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.runUntil(() -> profile(first).getDouble("weightKgs", 0) > 30));
        // shown with one decimal
        assertTrue(AppStart.visibleTexts(main).toString(), AppStart.visibleTexts(main).contains("72.0 lb"));
        JsonDict profile = profile(first);
        assertEquals("Ann Lee", profile.getString("firstName", null) + " " + profile.getString("lastName", null));
    }

    private static JsonDict profile(CloudApiClient client) {
        try {
            return client.getProfile(TimeZone.getDefault().getID());
        } catch (Exception e) {
            return new JsonDict();
        }
    }

    private static void redeem(Activity wizard, String code) {
        int[] parts = {R.id.codePart1, R.id.codePart2, R.id.codePart3};
        for (int i = 0; i < 3; i++) {
            ((EditText) AppStart.screenOf(wizard).getView().findViewById(parts[i])).setText(code.substring(4 * i, 4 * i + 4));
        }
        AppStart.screenOf(wizard).getView().findViewById(R.id.redeemButton).performClick();
    }

    private static void signIn(Activity wizard, String email, String password) {
        ((EditText) AppStart.screenOf(wizard).getView().findViewById(R.id.emailInput)).setText(email);
        ((EditText) AppStart.screenOf(wizard).getView().findViewById(R.id.passwordInput)).setText(password);
        AppStart.screenOf(wizard).getView().findViewById(R.id.signInButton).performClick();
    }
}
