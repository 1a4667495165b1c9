package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.screens.sensor_check_screens.ConnectBothSensors;
import com.telnonex.applications.serenity.screens.sensor_check_screens.Review;
import com.telnonex.applications.serenity.screens.sensor_check_screens.UnplugYourSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Troubleshooting's sensor check asks the bed (through the cloud's hello) and goes on to the sensors, not to "no network". */
@RunWith(RobolectricTestRunner.class)
public class SensorCheckTest {

    @Test
    public void helloAnsweredLeadsToTheSensors() throws Exception {
        AppStart.finishSetup(AppStart.signIn("check" + System.nanoTime() + "@example.test", "pw1234"));
        Activity main = AppStart.launch();
        AppStart.openMySmartBed(main);
        AppStart.tap(main, "kA");  // troubleshooting
        main.findViewById(R.id.buttonSensorReview).performClick();
        Activity wizard = AppStart.follow(main);
        assertTrue(AppStart.showing(wizard, Review.class));
        wizard.findViewById(R.id.bC).performClick();  // next
        assertTrue(AppStart.describe(wizard), AppStart.runUntil(() -> AppStart.showing(wizard, ConnectBothSensors.class)
                || AppStart.showing(wizard, UnplugYourSide.class)));
    }
}
