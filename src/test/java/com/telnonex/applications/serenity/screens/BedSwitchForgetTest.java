package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.telnonex.applications.serenity.AppStart;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My Smart Bed with two beds: switching to the other bed, then forgetting it, reach the stand-in under the bed's processor id. */
@RunWith(RobolectricTestRunner.class)
public class BedSwitchForgetTest {

    @Test
    public void switchesToTheOtherBedAndForgetsIt() throws Exception {
        String email = "switch" + System.nanoTime() + "@example.test";
        Activity main = AppStart.launchWithTwoBeds(email);
        AppStart.openMySmartBed(main);

        AppStart.tap(main, "kC");  // all beds
        AppStart.tap(main, "Bed"); // the bed that is not active
        AppStart.tap(main, "kn");  // use this bed
        AppStart.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppStart.settle();
        Station bed = FSPDatabase.getInstance().getActiveStation();
        assertEquals("Bed", bed.getName());
        assertEquals(bed.getSleeptrackerProcessorID(), AppStart.cloud().activeProcessorOf(email));

        AppStart.openMySmartBed(main);
        AppStart.tap(main, "kB");  // forget this bed
        AppStart.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppStart.settle();
        assertTrue(AppStart.runUntil(() -> FSPDatabase.getInstance().getUserAccount().getStations().size() == 1));
        assertFalse(bed.getSleeptrackerProcessorID().equals(AppStart.cloud().activeProcessorOf(email)));
    }
}
