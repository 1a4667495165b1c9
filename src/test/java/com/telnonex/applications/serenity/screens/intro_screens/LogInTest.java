package com.telnonex.applications.serenity.screens.intro_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.SleepzApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;

/** Log in on a fresh install (no push token) with an account the stand-in already holds. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    @Test
    public void existingAccountLogsInAndReachesMainAfterAWrongPasswordIsRefused() throws Exception {
        AppStart.startStandIns();
        String email = "back" + System.nanoTime() + "@example.test";
        SleepzApplication.createCloudClient(SleepzApplication.getInstance()).createUser(TimeZone.getDefault().getID(), email, "secret123");

        Activity wizard = AppStart.launch();
        ShadowLooper.idleMainLooper();
        assertTrue(AppStart.screenOf(wizard) instanceof Welcome);
        AppStart.screenOf(wizard).getView().findViewById(R.id.bC).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(wizard) instanceof AccountChoose));
        AppStart.screenOf(wizard).getView().findViewById(R.id.loginButton).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(wizard) instanceof AccountLogin));

        // a wrong password: the stand-in refuses it and the screen says so
        signIn(wizard, email, "secret124");
        assertTrue(AppStart.runUntil(() -> AppStart.dialogShown(wizard.getString(R.string.error_unauthorized))));
        assertEquals(false, AppPrefs.isAccountNormal());

        signIn(wizard, email, "secret123");
        Activity shown = AppStart.show(AppStart.startedNext());
        assertTrue(AppStart.describe(wizard), shown instanceof Main);
        assertEquals("secret123", AppPrefs.getUserPassword());
        assertTrue(AppPrefs.isAccountNormal());
    }

    private static void signIn(Activity wizard, String email, String password) {
        ((EditText) AppStart.screenOf(wizard).getView().findViewById(R.id.emailInput)).setText(email);
        ((EditText) AppStart.screenOf(wizard).getView().findViewById(R.id.passwordInput)).setText(password);
        AppStart.screenOf(wizard).getView().findViewById(R.id.signInButton).performClick();
    }
}
