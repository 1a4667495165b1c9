package com.telnonex.applications.serenity.screens.intro_screens;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** Settings' replace bed, as Troubleshooting's: the bed's reprovision token, then the same walk to the replaced bed. */
@RunWith(RobolectricTestRunner.class)
public class ReplaceBedFromSettingsTest {

    @Test
    public void replaceBedFromSettingsRegistersTheNewBed() throws Exception {
        CloudApiClient client = AppStart.signIn("replace" + System.nanoTime() + "@example.test", "pw1234");
        AppStart.finishSetup(client);
        // the account's active bed is a second one of the STS40's type (TMONITOR), whose replacement Settings offers
        client.registerSleeptracker("1", client.requestToken("1", "install-1").getString("oauth2Token", (String) null), 4, "Bed2",
                "BC2", "", AppStart.bed().macAddress, 0, 0, 0, TimeZone.getDefault().getID(), 0, null, "STS40", true, false, false, "");
        Activity main = AppStart.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Station old = FSPDatabase.getInstance().getActiveStation();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        AppStart.settle();
        AppStart.tap(main, main.getString(R.string.settings_replace_bed));
        ReplaceBedTest.replacesTheBed(old);
    }
}
