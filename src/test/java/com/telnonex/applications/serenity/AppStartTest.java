package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.TimeZone;

import com.telnonex.applications.serenity.screens.ScreenWizardBase;

import com.telnonex.actrack.CloudApiClient;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start from its launcher, as the manifest joins it (README: "Start the app").
 * With -Dstart.print=true each test prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallReachesTheWizardsFirstScreen() throws Exception {
        Activity shown = AppStart.show(AppStart.launch());
        assertTrue(shown.getClass().getName(), shown instanceof WizardActivity);
        assertEquals(ScreenWizardBase.getStartScreen().createScreen().getClass(), AppStart.screenOf(shown).getClass());
    }
}
