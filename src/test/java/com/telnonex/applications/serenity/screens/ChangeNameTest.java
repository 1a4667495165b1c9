package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.R;
import com.telnonex.support.JsonDict;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * The Account screen (Settings, Profile, Account): the e-mail box shows the account's opt-in and a change reaches the
 * stand-in; a name change reaches the stand-in and the screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeNameTest {

    @Test
    public void emailOptInAndChangedNameAreSavedAndShown() throws Exception {
        CloudApiClient client = AppStart.signIn("name" + System.nanoTime() + "@example.test", "pw123456");
        AppStart.finishSetup(client);
        ActrackClientBase.UserOptIns optIn = new ActrackClientBase.UserOptIns();
        optIn.thirdParty = true; // the e-mail box ticked at sign-up
        client.setUserOptIns(optIn);
        Activity main = AppStart.launch();
        assertTrue(AppStart.describe(main), main instanceof Main);
        // Main's start fetches the account's opt-ins in the background; the user opens Account once they are in
        assertTrue(AppStart.runUntil(AppPrefs::isOptinEmailThirdParty));
        ((ScreenFragment) AppStart.screenOf(main)).openScreen(new Account()); // as ProfileOptions opens it
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof Account));
        assertEquals("Ann Lee", ((TextView) AppStart.screenOf(main).getView().findViewById(R.id.userNameText)).getText().toString());

        // the e-mail box shows the account's opt-in; unticking it reaches the stand-in
        CompoundButton emails = AppStart.screenOf(main).getView().findViewById(R.id.receiveEmailsCheckbox);
        assertTrue(emails.isChecked());
        emails.performClick();
        assertTrue(AppStart.runUntil(() -> {
            try {
                return Boolean.FALSE.equals(client.getUserOptIns().thirdParty);
            } catch (Exception e) {
                return false;
            }
        }));

        AppStart.screenOf(main).getView().findViewById(R.id.changeNameButton).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof ChangeName));
        ((EditText) AppStart.screenOf(main).getView().findViewById(R.id.firstNameField)).setText("Anna");
        ((EditText) AppStart.screenOf(main).getView().findViewById(R.id.lastNameField)).setText("Berg");
        AppStart.screenOf(main).getView().findViewById(R.id.saveButton).performClick();

        assertTrue(AppStart.describe(main), AppStart.runUntil(() -> AppStart.screenOf(main) instanceof Account));
        assertEquals("Anna Berg", ((TextView) AppStart.screenOf(main).getView().findViewById(R.id.userNameText)).getText().toString());
        JsonDict profile = client.getProfile(TimeZone.getDefault().getID());
        assertEquals("Anna Berg", profile.getString("firstName", null) + " " + profile.getString("lastName", null));
    }
}
