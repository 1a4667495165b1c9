package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.screens.intro_screens.ChooseSide;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Choose side from My Smart Bed's setup opens on the bed it is about, the sleeper on the side the stand-in's sensor map gives; the side chosen reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChooseSideTest {

    @Test
    public void opensOnTheBedWithItsSleepersSide() throws Exception {
        Activity main = AppStart.launchWithTwoBeds("side" + System.nanoTime() + "@example.test");
        long processor = FSPDatabase.getInstance().getActiveStation().getSleeptrackerProcessorID();
        AppStart.openMySmartBed(main);
        AppStart.tap(main, "cU");  // setup
        AppStart.tap(main, main.getString(R.string.menuChooseSide));
        Activity wizard = AppStart.follow(main);
        assertTrue(AppStart.showing(wizard, ChooseSide.class));

        // the bed the screen is about, with its sleeper on the left side where the registration put her
        assertEquals("Ann", ((TextView) wizard.findViewById(R.id.left_sensor_status)).getText().toString());
        assertEquals("", ((TextView) wizard.findViewById(R.id.right_sensor_status)).getText().toString());
        Station bed = AppStart.screenOf(wizard).getArguments().getParcelable("station");
        assertEquals(processor, bed.getSleeptrackerProcessorID().longValue());

        // she moves to the right side and goes back: the stand-in's sensor map has her on the right
        wizard.findViewById(R.id.right_side_option).performClick();
        wizard.findViewById(R.id.choose_side_back).performClick();
        assertTrue(wizard.isFinishing());
        shadowOf(main).receiveResult(wizard.getIntent(), shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        assertTrue(AppStart.runUntil(() -> "Ann".equals(AppStart.cloud().sensorMapOf(processor).get(1).get("userFirstName"))));
        assertEquals("", AppStart.cloud().sensorMapOf(processor).get(0).get("userFirstName"));
    }
}
