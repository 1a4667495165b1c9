package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;
import com.telnonex.smartbed.flan.FSPDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Turning the sensors off pauses the bed's data on the stand-in and opens the data-pause screen, which turns them on again. */
@RunWith(RobolectricTestRunner.class)
public class TurnOffSensorsTest {

    @Test
    public void pausesAndResumesTheBedsData() throws Exception {
        Activity main = AppStart.launchWithTwoBeds("pause" + System.nanoTime() + "@example.test");
        long processor = FSPDatabase.getInstance().getActiveStation().getSleeptrackerProcessorID();
        AppStart.openMySmartBed(main);
        AppStart.tap(main, "kv");  // turn off sensors

        main.findViewById(R.id.sensorsSwitch).performClick();
        AppStart.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppStart.settle();
        assertEquals(true, AppStart.cloud().processorState(processor).get("dataPaused"));

        Activity pause = AppStart.follow(main);
        assertTrue(AppStart.showing(pause, DataPauseDash.class));
        pause.findViewById(R.id.data_pause_switch).performClick();
        AppStart.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppStart.settle();
        assertEquals(false, AppStart.cloud().processorState(processor).get("dataPaused"));
    }
}
