package com.telnonex.applications.serenity.screens.intro_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.smartbed.flan.FLANManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bed setup screens' processor tasks (FlanTask and its subclasses) against the stand-in processor in
 * stubs/bed-processor. One test per class: the app keeps its start-up state in statics.
 */
@RunWith(RobolectricTestRunner.class)
public class BedSetupTest {

    private static ScreenWizardBase open(WizardScreen screen) {
        return (ScreenWizardBase) AppStart.screenOf(AppStart.openWizard(screen, new Bundle()));
    }

    @Test
    public void manualConnectReadsTheProcessorOrShowsWhyNot() throws Exception {
        AppStart.signIn("setup" + System.nanoTime() + "@example.test", "pw1234"); // setup comes after the account
        AppPrefs.setAybInfo("{\"isAdjustableBase\":false}"); // and after the bed-base step (Milestone5Verification)
        ScreenWizardBase screen = open(WizardScreen.BED_WIFI_JOIN_MANUAL);
        screen.fetchFspInfo(screen.getOrCreateStation(), SetupScreen.WIFI_CHECK_HELLO_GET_SYS_INFO, false);
        assertTrue(AppStart.runUntil(() -> screen.getArguments().getParcelable("fspinfo") != null));
        FLANManager.FSPInformation info = screen.getArguments().getParcelable("fspinfo");
        assertEquals(AppStart.bed().serial, info.serial);
        assertEquals(AppStart.bed().serial, screen.getOrCreateStation().getSerialNumber());

        // the wizard moved on; a processor that does not answer: the screen's manual-connect failure, with its setup code
        String failure = SetupScreen.MANUAL_CONNECT_FAILURE.formatMessage(
                RuntimeEnvironment.getApplication().getString(AppResources.Strings.manual_connect_failed));
        AppStart.bed().stop();
        try {
            ScreenWizardBase again = open(WizardScreen.BED_WIFI_JOIN_MANUAL);
            again.fetchFspInfo(again.getOrCreateStation(), SetupScreen.WIFI_CHECK_HELLO_GET_SYS_INFO, false);
            assertTrue(AppStart.runUntil(() -> AppStart.dialogShown(failure)));
        } finally {
            AppStart.restartBed();
        }
    }
}
