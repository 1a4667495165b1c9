package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;
import com.telnonex.smartbed.flan.FSPDatabase;

import org.junit.Test;
import java.util.Map;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bed's time zone from My Smart Bed's setup reaches the stand-in, the bed keeping its name. */
@RunWith(RobolectricTestRunner.class)
public class ProcessorTimezoneTest {

    @Test
    public void setsTheBedsTimeZone() throws Exception {
        Activity main = AppStart.launchWithTwoBeds("zone" + System.nanoTime() + "@example.test");
        long processor = FSPDatabase.getInstance().getActiveStation().getSleeptrackerProcessorID();
        AppStart.openMySmartBed(main);
        AppStart.tap(main, "cU");  // setup
        AppStart.tap(main, main.getString(R.string.menuTimezone));
        AppStart.tap(main, "Tokyo");
        AppStart.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);  // the dialog's OK
        AppStart.settle();
        Map<String, Object> bed = AppStart.cloud().processorState(processor);
        assertTrue(AppStart.runUntil(() -> "Asia/Tokyo".equals(bed.get("timeZone"))));
        assertEquals("Bed2", bed.get("name"));
    }
}
