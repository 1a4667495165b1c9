package com.telnonex.applications.serenity.screens.intro_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.screens.PartialWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.TimeZone;

/**
 * The start-up consent check against the stand-in's terms state: consent missing opens the consent screen, giving
 * it reaches the stand-in and Main, which opens it no more when resumed; new terms open the terms page, accepting
 * them reaches the stand-in; withdrawing consent from the profile reaches the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void consentIsGivenTheUpdateAcceptedAndConsentWithdrawn() throws Exception {
        String email = "terms" + System.nanoTime() + "@example.test";
        CloudApiClient client = AppStart.signIn(email, "pw123456");
        AppStart.finishSetup(client);
        client.postTosConsent(TimeZone.getDefault().getID(), false, null); // withdrawn on another device

        // consent missing: the consent screen; continuing without the boxes is refused as the screen says
        Activity consent = launchTo(GDPRProvidingConsent.class);
        consent.findViewById(R.id.more_options_button).performClick();
        assertEquals(consent.getString(R.string.terms_not_accepted), ShadowToast.getTextOfLatestToast());
        ((CompoundButton) consent.findViewById(R.id.terms_checkbox)).setChecked(true);
        ((CompoundButton) consent.findViewById(R.id.privacy_checkbox)).setChecked(true);
        consent.findViewById(R.id.more_options_button).performClick();
        assertTrue(AppStart.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertEquals("\"TOS\":{\"consent\":true,\"latestTermsAccepted\":true}", terms(email, "pw123456"));
        // Main's start-up check, and again when Main is resumed, opens no consent screen
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, next).setup();
        AppStart.settle();
        assertFalse(consentStarted());
        main.pause().resume();
        AppStart.settle();
        assertFalse(consentStarted());
        main.pause().stop();

        // new terms: the terms page at the next start; accepting them reaches the stand-in
        AppStart.cloud().publishTerms();
        assertEquals("\"TOS\":{\"consent\":true,\"latestTermsAccepted\":false}", terms(email, "pw123456"));
        Activity update = launchTo(PartialWebview.class);
        update.findViewById(R.id.buttonPrimary).performClick();
        assertTrue(AppStart.startedNext() instanceof Main);
        assertEquals("\"TOS\":{\"consent\":true,\"latestTermsAccepted\":true}", terms(email, "pw123456"));

        // withdrawn from the profile: the switch, then the confirmation
        Activity profile = AppStart.openWizard(WizardScreen.PROFILE_SETUP, new Bundle());
        ((CompoundButton) profile.findViewById(R.id.consentSwitch)).setChecked(false);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.runUntil(() -> {
            try {
                return terms(email, "pw123456").contains("\"consent\":false");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /**
     * Launches the app and follows the activities it starts until one shows the screen. The splash and Main both run
     * the start-up check, so the screen is started twice (and Main again); a device stacks these starts, which this
     * drops so that what the user's answer starts comes next.
     */
    private static Activity launchTo(Class<?> screen) throws Exception {
        dropStarts();
        Activity shown = AppStart.launch();
        while (shown != null && !AppStart.showing(shown, screen)) {
            shown = AppStart.startedNext();
        }
        assertTrue(screen.getSimpleName(), shown != null);
        AppStart.settle();
        dropStarts();
        return shown;
    }

    /** Whether the consent screen was started since the last look (the other starts are dropped). */
    private static boolean consentStarted() {
        boolean started = false;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started |= WizardScreen.GDPR_PROVIDING_CONSENT.name().equals(next.getStringExtra("SCREEN"));
        }
        return started;
    }

    private static void dropStarts() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // started before the user answers
        }
    }

    /** The terms block of a session the stand-in opens for the account. */
    private static String terms(String email, String password) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8480/app/user/session").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((email + ":" + password).getBytes(StandardCharsets.UTF_8)));
        post.getOutputStream().write("{\"clientID\":\"test\"}".getBytes(StandardCharsets.UTF_8));
        String reply = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return reply.substring(reply.indexOf("\"TOS\""), reply.indexOf('}', reply.indexOf("\"TOS\"")) + 1);
    }
}
