package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Deleting the account from the Account screen needs the confirmation box ticked, then the dialog's confirm. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    @Test
    public void deletingNeedsTheBoxThenRemovesTheAccount() throws Exception {
        String email = "gone" + System.nanoTime() + "@example.test";
        CloudApiClient client = AppStart.signIn(email, "pw123456");
        AppStart.finishSetup(client);
        Activity main = AppStart.launch();
        assertTrue(AppStart.describe(main), main instanceof Main);
        ((ScreenFragment) AppStart.screenOf(main)).openScreen(new Account()); // as ProfileOptions opens it
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof Account));
        AppStart.screenOf(main).getView().findViewById(R.id.deleteAccountButton).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof DeleteAccount));

        View delete = AppStart.screenOf(main).getView().findViewById(R.id.delete_button);
        assertFalse(delete.isEnabled());
        AppStart.screenOf(main).getView().findViewById(R.id.confirm_checkbox).performClick();
        assertTrue(delete.isEnabled());
        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.delete_account_dialog_message), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.runUntil(() -> sessionStatus(email, "pw123456") == 401));
    }

    /** The HTTP status of a session the stand-in opens for the account (401: no such account). */
    private static int sessionStatus(String email, String password) {
        try {
            HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8480/app/user/session").openConnection();
            post.setDoOutput(true);
            post.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((email + ":" + password).getBytes(StandardCharsets.UTF_8)));
            post.getOutputStream().write("{\"clientID\":\"test\"}".getBytes(StandardCharsets.UTF_8));
            return post.getResponseCode();
        } catch (Exception e) {
            return -1;
        }
    }
}
