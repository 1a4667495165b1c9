package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Troubleshooting's LED guide: each LED choice opens its help. */
@RunWith(RobolectricTestRunner.class)
public class LedGuideTest {

    @Test
    public void eachChoiceOpensItsHelp() throws Exception {
        Activity main = AppStart.launchWithTwoBeds("led" + System.nanoTime() + "@example.test");
        AppStart.openMySmartBed(main);
        AppStart.tap(main, "kA");  // troubleshooting
        main.findViewById(R.id.buttonLed).performClick();
        AppStart.settle();
        // each choice's help and the button that help holds
        int[][] helps = {{R.id.led_solid, R.id.done_button}, {R.id.led_flashing, R.id.done_button},
                {R.id.led_offline, R.id.connection_status_button}, {R.id.led_pulsing, R.id.done_button},
                {R.id.led_restore, R.id.restore_button}, {R.id.led_off, R.id.done_button}};
        for (int[] help : helps) {
            main.findViewById(help[0]).performClick();
            main.findViewById(R.id.next_button).performClick();
            AppStart.settle();
            assertNull(main.findViewById(R.id.led_group));
            assertNotNull(AppStart.describe(main), main.findViewById(help[1]));
            main.onBackPressed();
            AppStart.settle();
        }
    }
}
