package com.telnonex.applications.serenity.screens.intro_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;
import com.telnonex.support.JsonDict;
import com.telnonex.wifi.WifiConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Joining the bed's Wi-Fi by hand: the Wi-Fi list link starts a connect that listens for the network's state. */
@RunWith(RobolectricTestRunner.class)
public class BedWifiJoinManualTest {

    private static long stateListeners() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver.getClass().getName().endsWith("StateChangeReceiver")).count();
    }

    @Test
    public void tappingTheWifiListAgainKeepsOneListener() throws Exception {
        AppStart.signIn("manual" + System.nanoTime() + "@example.test", "pw1234");
        Bundle args = new Bundle();
        args.putParcelable("sleepZCreate", new JsonDict().put("oauth2Token", "processor-token")); // registered already
        WifiConnector.getInstance().setSsid2("Sleeptracker-A1-B2"); // as the express join leaves it
        Activity activity = AppStart.openWizard(WizardScreen.BED_WIFI_JOIN_MANUAL, args);

        activity.findViewById(R.id.show_wifi_list).performClick();
        assertTrue(AppStart.runUntil(() -> stateListeners() == 1));
        activity.findViewById(R.id.show_wifi_list).performClick();
        AppStart.settle();
        assertEquals(1, stateListeners());
    }
}
