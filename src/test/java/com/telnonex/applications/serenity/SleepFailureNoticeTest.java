package com.telnonex.applications.serenity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.telnonex.applications.serenity.screens.RecordingInProgress;
import com.telnonex.applications.serenity.screens.RecordingStartManual;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A recording stopped too early: the stand-in refuses it and the dashboard tells why, with the app's message. */
@RunWith(RobolectricTestRunner.class)
public class SleepFailureNoticeTest {

    @Test
    public void shortRecordingFailureShowsOnTheDashboard() throws Exception {
        AppStart.finishSetup(AppStart.signIn("short" + System.nanoTime() + "@example.test", "pw1234"));
        AppStart.seedNights(3);
        Activity main = AppStart.launch();

        main.findViewById(R.id.record_sleep).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, RecordingStartManual.class)));
        main.findViewById(R.id.cy).performClick();
        assertTrue(AppStart.runUntil(() -> RecordingManager.checkPending() && AppStart.showing(main, RecordingInProgress.class)));
        main.findViewById(R.id.stop_recording_button).performClick();
        // stop anyway, though it is shorter than the minimum
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String tooShort = main.getString(R.string.sleep_failure_too_short);
        assertTrue(AppStart.runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(shown -> {
            TextView text = shown.isShowing() ? shown.findViewById(R.id.failures_text) : null;
            return text != null && text.getText().toString().contains(tooShort);
        })));
    }
}
