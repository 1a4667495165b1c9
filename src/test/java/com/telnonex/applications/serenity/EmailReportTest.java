package com.telnonex.applications.serenity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnonex.applications.serenity.screens.PremiumEmailReport;
import com.telnonex.applications.serenity.screens.SettingsScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings -> the e-mail sleep report: "send now" has the stand-in send the report. */
@RunWith(RobolectricTestRunner.class)
public class EmailReportTest {

    @Test
    public void emailReportSends() throws Exception {
        AppStart.finishSetup(AppStart.signIn("reader" + System.nanoTime() + "@example.test", "pw1234"));
        AppStart.seedNights(3);
        Activity main = AppStart.launch();

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof SettingsScreen));
        ListView list = main.findViewById(R.id.settings_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Integer.valueOf(R.string.settings_premium_email_report).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof PremiumEmailReport));
        main.findViewById(R.id.buttonSendPremium).performClick();
        // the stand-in generated the report and the app says so
        assertTrue(AppStart.runUntil(() -> AppStart.dialogShown(main.getString(R.string.premiumEmailSuccessMessage))));
    }
}
