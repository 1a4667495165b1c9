package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.screens.bed_setup_screens.SensorPlacementCheck;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The hardware check passes the adjustable base as registered; with a new bed description (a fixed base) it uploads it under the keys the app reads back; the bed keeps its name. */
@RunWith(RobolectricTestRunner.class)
public class HardwareCheckTest {

    @Test
    public void uploadsTheDescribedBed() throws Exception {
        Activity main = AppStart.launchWithTwoBeds("check" + System.nanoTime() + "@example.test");
        Station station = FSPDatabase.getInstance().getActiveStation();
        station.setFoundationSize(3); // its setup described a queen (foundation size 3) on the adjustable base
        FSPDatabase.getInstance().saveStation(station);
        Map<String, Object> bed = AppStart.cloud().processorState(station.getSleeptrackerProcessorID());
        AppStart.openMySmartBed(main);
        AppStart.tap(main, "cU");  // setup
        AppStart.tap(main, main.getString(R.string.menuHardwareCheck));
        Activity wizard = AppStart.follow(main);
        AppStart.tap(wizard, "Continue");  // the bed as registered: its adjustable base passes
        assertTrue(AppStart.describe(wizard), AppStart.showing(wizard, SensorPlacementCheck.class));
        AppStart.tap(wizard, "Continue");
        AppStart.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        AppStart.settle();

        bed.put("smartCable", "offline");  // the adjustable base was swapped for a fixed one
        AppStart.tap(main, main.getString(R.string.menuHardwareCheck));
        wizard = AppStart.follow(main);
        AppStart.tap(wizard, "Change");
        AppStart.tap(wizard, "Fixed base");
        AppStart.tap(wizard, "Next");      // the bed's size as offered
        AppStart.tap(wizard, "Continue");  // the summary; the bed type is checked
        assertTrue(AppStart.showing(wizard, SensorPlacementCheck.class));
        AppStart.tap(wizard, "Continue");
        AppStart.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        AppStart.settle();

        assertTrue(AppStart.runUntil(() -> Boolean.FALSE.equals(bed.get("baseSmartCableSupported"))));  // registered with an adjustable base
        assertEquals(3L, ((Number) bed.get("foundationSizeCode")).longValue());  // the queen the screen showed
        assertNotNull(bed.get("mattressConfigurationCode"));
        assertEquals(false, bed.get("baseUnsynchronized"));
        assertEquals("Bed2", bed.get("name"));
    }
}
