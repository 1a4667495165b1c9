package com.telnonex.applications.serenity.screens.factory_restore_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.FlanTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bedprocessor.BedProcessor;

/** The factory restore installs the packaged firmware on a processor in fail-safe mode (stubs/bed-processor). */
@RunWith(RobolectricTestRunner.class)
public class FactoryRestoreTest {

    @Test
    public void installsThePackagedFirmwareAndWaitsForTheNetwork() throws Exception {
        AppStart.startStandIns();
        BedProcessor bed = AppStart.bed();
        bed.failsafeMode = true;
        bed.fspVersion = "5.0.1";
        Context app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putParcelable("fspinfo", FlanTask.getInformation(FlanTask.createManager(app, null), null));
        Activity wizard = AppStart.openWizard(WizardScreen.RESTORE_PROGRESS, args);

        assertTrue(AppStart.runUntil(() -> !bed.failsafeMode));
        long packaged = app.getAssets().open("firmware_sts40/Firmware_5.1.27_sleeptracker.stb").available();
        assertEquals(packaged, bed.uploadBytesReceived);
        // once the network is back, the wizard moves on to the restore's last screen
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(wizard) instanceof Complete));
    }
}
