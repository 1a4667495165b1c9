package com.telnonex.applications.serenity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telnonex.applications.serenity.screens.RecordingInProgress;
import com.telnonex.applications.serenity.screens.RecordingStartManual;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recording a night from the main screen: Record sleep, then start, on a signed-in account with a bed. */
@RunWith(RobolectricTestRunner.class)
public class RecordingStartTest {

    @Test
    public void startingARecordingShowsItInProgress() throws Exception {
        AppStart.finishSetup(AppStart.signIn("recorder" + System.nanoTime() + "@example.test", "pw1234"));
        Activity main = AppStart.launch();

        main.findViewById(R.id.record_sleep).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, RecordingStartManual.class)));
        main.findViewById(R.id.cy).performClick();
        // the start goes to the stand-in cloud server; the app keeps the recording as pending
        assertTrue(AppStart.runUntil(() -> RecordingManager.checkPending() && AppStart.showing(main, RecordingInProgress.class)));
    }
}
