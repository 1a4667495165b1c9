package com.telnonex.applications.serenity.screens.factory_restore_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bedprocessor.BedProcessor;

/** Factory restore from its menus: the LED guide's restore opens it; Troubleshooting's runs it on a bed in fail-safe mode. */
@RunWith(RobolectricTestRunner.class)
public class RestoreFromMenuTest {

    @Test
    public void restoreRunsFromTroubleshootingAndTheLedGuide() throws Exception {
        Activity main = AppStart.launchWithTwoBeds("restore" + System.nanoTime() + "@example.test");
        BedProcessor bed = AppStart.bed();
        bed.failsafeMode = true;
        AppStart.openMySmartBed(main);
        AppStart.tap(main, "kA"); // troubleshooting
        main.findViewById(R.id.buttonLed).performClick();
        AppStart.settle();
        main.findViewById(R.id.led_restore).performClick();
        main.findViewById(R.id.next_button).performClick();
        AppStart.settle();
        Activity a = AppStart.tap(main, R.id.restore_button);
        assertTrue(AppStart.describe(a), AppStart.screenOf(a) instanceof Start);
        a.finish();
        main.onBackPressed();
        main.onBackPressed();
        AppStart.settle();

        a = AppStart.tap(main, R.id.buttonRestore);
        a = AppStart.tap(a, R.id.bC); // start
        // the phone joins the bed's network, as the info screen asks: its gateway goes by the bed's network name
        java.lang.reflect.Field gateway = NetworkMonitor.class.getDeclaredField("s_gatewayAddress");
        gateway.setAccessible(true);
        gateway.set(null, "Sleeptracker-" + bed.macAddress.substring(bed.macAddress.length() - 5).toUpperCase() + ".UberFsp");
        a = AppStart.tap(a, R.id.bC); // info
        a = AppStart.settle(a); // the Wi-Fi check asks the bed (fail-safe) and moves on to the restore
        assertTrue(AppStart.describe(a), AppStart.runUntil(() -> !bed.failsafeMode));
        assertEquals(RuntimeEnvironment.getApplication().getAssets().open("firmware_sts40/Firmware_5.1.27_sleeptracker.stb").available(),
                bed.uploadBytesReceived);
    }
}
