package com.telnonex.applications.serenity.screens.intro_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The activation-code step (the build flags keep it out of the launcher's path, so it is opened as the wizard
 * opens it): unknown and expired codes get the screen's invalid-code dialog, a code the stand-in handed out stores its
 * namespace and moves the wizard on to Welcome.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeTest {

    @Test
    public void onlyAHandedOutCodeActivatesItsNamespace() throws Exception {
        AppStart.startStandIns();
        long now = System.currentTimeMillis() / 1000;
        AppStart.cloud().addActivationCode("SPRING24", "retail-1", now + 3600);
        AppStart.cloud().addActivationCode("WINTER23", "retail-0", now - 3600);
        Activity wizard = AppStart.openWizard(WizardScreen.ACTIVATION_CODE_ENTRY, new Bundle());

        for (String wrong : new String[]{"NOPE", "WINTER23"}) {
            enter(wizard, wrong);
            assertTrue(wrong, AppStart.runUntil(() -> AppStart.dialogShown(wizard.getString(R.string.invalid_code_message))));
            ShadowAlertDialog.reset();
        }
        assertEquals("", AppPrefs.getActivationNamespace());

        enter(wizard, "spring24");
        assertTrue(AppStart.describe(wizard), AppStart.runUntil(() -> AppStart.screenOf(wizard) instanceof Welcome));
        assertEquals("retail-1", AppPrefs.getActivationNamespace());
    }

    private static void enter(Activity wizard, String code) {
        AppStart.screenOf(wizard).getView().findViewById(R.id.enter_code_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.activation_code_input)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
