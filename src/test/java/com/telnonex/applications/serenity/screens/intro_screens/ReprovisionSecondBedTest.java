package com.telnonex.applications.serenity.screens.intro_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.R;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A signed-in user with a bed adds a second one: Settings, Reprovision, new bed, then the setup (NewBedSetupTest.setUp). */
@RunWith(RobolectricTestRunner.class)
public class ReprovisionSecondBedTest {

    @Test
    public void reprovisionAddsASecondBed() throws Exception {
        AppStart.finishSetup(AppStart.signIn("secondbed" + System.nanoTime() + "@example.test", "pw1234"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity a = AppStart.settle(AppStart.launch());
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        AppStart.settle();
        AppStart.tapRow(a, R.string.settings_reprovision);
        a = AppStart.tap(a, R.id.next_button); // new bed, checked above the stored bed
        a = NewBedSetupTest.setUp(a);

        assertTrue(AppStart.describe(a), a instanceof Main);
        assertEquals(2, FSPDatabase.getInstance().getStationsByType(Station.StationType.SLEEPZ).size());
        Station bed = FSPDatabase.getInstance().getActiveStation();
        assertEquals("Our bed", bed.getName());
        assertEquals(0, AppStart.cloud().processorState(bed.getSleeptrackerProcessorID()).get("processorState"));
    }
}
