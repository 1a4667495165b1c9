package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.screens.SettingsScreen;
import com.telnonex.applications.serenity.screens.Webview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings' rows that lead to the vendor's pages: Snore relief is listed, Smart home's Alexa "More" opens its page in
 * the browser, the e-mail report and the account page open the pages the config names.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @Test
    public void settingsRowsOpenTheConfiguredPages() throws Exception {
        AppStart.finishSetup(AppStart.signIn("settings" + System.nanoTime() + "@example.test", "pw1234"));
        Activity main = AppStart.launch();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, SettingsScreen.class)));
        assertNotNull(AppStart.listHolding(main, Strings.snore_relief));

        AppStart.tapRow(main, Strings.settings_smart_home);
        AppStart.tapRow(main, Strings.smart_home_alexa);
        AppStart.screenOf(main).getView().findViewById(Ids.alexa_learn_more).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("alexa", AppStart.pageTitle(browser.getDataString()));
        AppStart.back(main);
        AppStart.back(main);

        AppStart.tapRow(main, Strings.settings_premium_email_report);
        AppStart.tap(main, Ids.buttonEmailReport);
        assertEquals("email-report", AppStart.pageTitle(AppStart.loadedPage(main)));
        AppStart.back(main);
        AppStart.back(main);

        AppStart.tapRow(main, Strings.settings_profile);
        AppStart.tapRow(main, Strings.accountOption);
        AppStart.screenOf(main).getView().findViewById(Ids.accountWebButton).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof Webview));
        assertEquals("account", AppStart.pageTitle(AppStart.loadedPage(main)));
    }
}
