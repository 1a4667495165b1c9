package com.telnonex.applications.serenity.screens.intro_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.FlanTask;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.support.JsonDict;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SearchingForBed pushes the home network to the processor (stubs/bed-processor) through its FlanTask. */
@RunWith(RobolectricTestRunner.class)
public class HomeNetworkSetupTest {

    private static Bundle joining(String password) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putParcelable("fspinfo", FlanTask.getInformation(FlanTask.createManager(app, null), null));
        args.putParcelable("sleepZCreate", new JsonDict().put("oauth2Token", "processor-token")); // the registration's answer
        args.putString("wifi_connect_ssid", "HomeNetwork");
        args.putString("wifi_connect_security", "WPA2");
        args.putString("password", password);
        return args;
    }

    @Test
    public void pushesTheHomeNetworkOrShowsTheFlareCode() throws Exception {
        AppStart.signIn("home" + System.nanoTime() + "@example.test", "pw1234");
        // a wrong Wi-Fi password: the processor refuses it, the screen shows its flare code
        String refused = SetupScreen.CONFIG_ALL_GENERAL.formatMessageWithRetry(RuntimeEnvironment.getApplication()
                .getString(AppResources.Strings.flare_code_message), FLANManager.FlareCode.BAD_LAN_KEY.getCode());
        AppStart.openWizard(WizardScreen.SEARCHING_FOR_BED, joining("wrong"));
        assertTrue(AppStart.runUntil(() -> AppStart.dialogShown(refused)));

        ScreenWizardBase screen = (ScreenWizardBase) AppStart.screenOf(AppStart.openWizard(WizardScreen.SEARCHING_FOR_BED, joining("secret123")));
        assertTrue(AppStart.runUntil(() -> screen.getArguments().getParcelable("sleepZWifiResponse") != null));
        assertTrue(AppPrefs.isWizardDone());
        // the processor's state read back: joined to the home network
        FLANManager.FSPInformation info = FlanTask.getInformation(FlanTask.createManager(RuntimeEnvironment.getApplication(), null), null);
        assertEquals("HomeNetwork", info.getDict().getString("lan_ssid", null));
        assertTrue(info.networkConnectivity);
    }
}
