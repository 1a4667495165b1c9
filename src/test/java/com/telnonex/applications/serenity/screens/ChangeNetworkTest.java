package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.smartbed.flan.FLANManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Troubleshooting's change network joins the active bed's access point and moves the bed to a home network from its list. */
@RunWith(RobolectricTestRunner.class)
public class ChangeNetworkTest {

    @Test
    public void movesTheBedToAnotherNetwork() throws Exception {
        Activity main = AppStart.launchWithTwoBeds("network" + System.nanoTime() + "@example.test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        AppStart.openMySmartBed(main);
        AppStart.tap(main, "kA");  // troubleshooting
        main.findViewById(R.id.buttonChangeNetwork).performClick();
        Activity wizard = AppStart.follow(main);
        AppStart.tap(wizard, "Next");  // a reprovision token for the bed
        AppStart.tap(wizard, "Yes");   // join the access point named after the bed's MAC
        AppStart.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppStart.settle();
        AppStart.networkAvailable();
        assertTrue(AppStart.runUntil(() -> wizard.findViewById(R.id.iS) != null && ((ListView) wizard.findViewById(R.id.iS)).getChildCount() > 0));
        ListView networks = wizard.findViewById(R.id.iS); // the bed's list of home networks
        for (int i = 0; i < networks.getChildCount(); i++) {
            if (((TextView) networks.getChildAt(i).findViewById(R.id.pq)).getText().toString().equals("HomeNetwork")) {
                networks.getChildAt(i).performClick();
            }
        }
        AppStart.settle();

        ((EditText) wizard.findViewById(R.id.wifi_password)).setText("wrong");
        AppStart.tap(wizard, "Connect");
        assertTrue(AppStart.dialogShown(SetupScreen.CONFIG_ALL_GENERAL.formatMessageWithRetry(RuntimeEnvironment.getApplication()
                .getString(AppResources.Strings.flare_code_message), FLANManager.FlareCode.BAD_LAN_KEY.getCode())));
        AppStart.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        AppStart.settle();
        ((EditText) wizard.findViewById(R.id.wifi_password)).setText("secret123");
        AppStart.tap(wizard, "Connect");
        String done = wizard.getString(AppResources.Strings.update_network_message);
        assertTrue(AppStart.runUntil(() -> AppStart.dialogShown(done))); // the bed checked in from the new network
        AppStart.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(AppStart.runUntil(wizard::isFinishing)); // the wizard ends, back on Troubleshooting
        assertEquals("HomeNetwork", AppStart.bed().config.get("lan_ssid"));
        assertTrue(AppStart.showing(main, MySmartBedTroubleshooting.class));
    }
}
