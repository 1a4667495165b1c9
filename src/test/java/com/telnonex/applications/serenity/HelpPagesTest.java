package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.screens.About;
import com.telnonex.applications.serenity.screens.MySmartBedTroubleshooting;
import com.telnonex.applications.serenity.screens.SettingsScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

/** Help's rows (its support row is the feedback form), Troubleshooting's FAQ and manual and About's documents open the pages the config names. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    @Test
    public void helpTroubleshootingAndAboutOpenTheirPages() throws Exception {
        CloudApiClient client = AppStart.signIn("reader" + System.nanoTime() + "@example.test", "pw1234");
        AppStart.finishSetup(client);
        // the token a sign-in keeps from the server's answer (the stand-in gives the account's external token)
        String userToken = client.getProfile(TimeZone.getDefault().getID()).getString("externalUserToken", (String) null);
        AppPrefs.setUserIdToken(userToken);
        Activity main = AppStart.launch();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, SettingsScreen.class)));
        AppStart.tapRow(main, Strings.settings_help);

        AppStart.tapRow(main, Strings.help_faq);
        assertEquals("faq", AppStart.pageTitle(AppStart.loadedPage(main)));
        AppStart.back(main);
        AppStart.tapRow(main, Strings.help_manual);
        assertEquals("manual", AppStart.pageTitle(AppStart.loadedPage(main)));
        AppStart.back(main);
        // Support opens the feedback form, with the user's token and the app's version in its query
        AppStart.tapRow(main, Strings.help_support);
        String form = AppStart.loadedPage(main);
        assertEquals("feedback", AppStart.pageTitle(form));
        assertTrue(form, form.contains("userIDToken=" + userToken) && form.contains("appVersion=1.0"));
        AppStart.back(main);

        AppStart.tapRow(main, Strings.help_troubleshooting);
        assertTrue(AppStart.showing(main, MySmartBedTroubleshooting.class));
        AppStart.tap(main, Ids.buttonFaq);
        assertEquals("faq", AppStart.pageTitle(AppStart.loadedPage(main)));
        AppStart.back(main);
        AppStart.tap(main, Ids.buttonManual);
        assertEquals("manual", AppStart.pageTitle(AppStart.loadedPage(main)));
        AppStart.back(main);
        AppStart.back(main);

        AppStart.tapRow(main, Strings.about);
        assertTrue(AppStart.showing(main, About.class));
        AppStart.tap(main, Ids.eulaButton);
        assertEquals("eula", AppStart.pageTitle(AppStart.loadedPage(main)));
        AppStart.back(main);
        AppStart.tap(main, Ids.privacyButton);
        assertEquals("privacy-notice", AppStart.pageTitle(AppStart.loadedPage(main)));
        AppStart.back(main);
        AppStart.tap(main, Ids.openSourceButton);
        assertEquals("file:///android_asset/help/OpenSourceNoticesAndroid.txt", AppStart.loadedPage(main));
        try (InputStream notices = RuntimeEnvironment.getApplication().getAssets().open("help/OpenSourceNoticesAndroid.txt")) {
            assertTrue(new String(notices.readAllBytes(), StandardCharsets.UTF_8).contains("de.greenrobot:greendao:2.1.0"));
        }
    }
}
