package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;

import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.fcm.MyFirebaseMessagingService;
import com.telnonex.applications.serenity.screens.sensor_check_screens.Review;
import com.telnonex.applications.serenity.screens.sensor_check_screens.SensorsOk;
import com.telnonex.applications.serenity.screens.sensor_check_screens.UnplugYourSide;
import com.telnonex.smartbed.flan.FSPDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Troubleshooting's sensor check asks the bed (through the cloud's hello) and goes on to the sensors, not to "no network";
 * with the user's sensor unplugged and put back in, "sensors OK" ends the check (by the bed's push, and by its poll).
 */
@RunWith(RobolectricTestRunner.class)
public class SensorCheckTest {

    @Test
    public void helloAnsweredLeadsToTheSensorsAndBothBackInEndTheCheck() throws Exception {
        AppStart.finishSetup(AppStart.signIn("check" + System.nanoTime() + "@example.test", "pw1234"));
        Activity main = AppStart.launch();
        AppStart.openMySmartBed(main);
        AppStart.tap(main, "kA");  // troubleshooting
        pause(main);  // the wizard goes in front of Main, which then stops listening to the sync's triggers, as on a device
        Map<String, Object> cloudSide = AppStart.cloud().processorState(FSPDatabase.getInstance().getActiveStation().getSleeptrackerProcessorID());
        Activity wizard = sensorsOk(main, cloudSide);
        // the bed has both back in before the cloud does: its SENSOR_STATUS_CHANGED push ends the check
        Bundle push = new Bundle();
        push.putString("message", "{\"event\":{\"reason\":\"SENSOR_STATUS_CHANGED\"}}");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        assertTrue(AppStart.describe(wizard), AppStart.runUntil(wizard::isFinishing));
        pause(wizard);  // the ended wizard leaves the screen

        cloudSide.remove("leftSensor");
        Activity again = sensorsOk(main, cloudSide);
        cloudSide.remove("leftSensor");  // back in: the poll sees it
        assertTrue(AppStart.describe(again), AppStart.runUntil(again::isFinishing));
    }

    private static void pause(Activity activity) {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity));
    }

    /** From Troubleshooting, with both sensors in, to "sensors OK" once the user's (left) sensor is unplugged. */
    private static Activity sensorsOk(Activity main, Map<String, Object> cloudSide) throws Exception {
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.buttonSensorReview).performClick();
        Activity wizard = AppStart.follow(main);
        assertTrue(AppStart.showing(wizard, Review.class));
        wizard.findViewById(R.id.bC).performClick();  // next
        assertTrue(AppStart.describe(wizard), AppStart.runUntil(() -> AppStart.showing(wizard, UnplugYourSide.class)));
        cloudSide.put("leftSensor", Map.of("status", "disconnected"));
        wizard.findViewById(R.id.bC).performClick();
        assertTrue(AppStart.describe(wizard), AppStart.runUntil(() -> AppStart.showing(wizard, SensorsOk.class)));
        return wizard;
    }
}
