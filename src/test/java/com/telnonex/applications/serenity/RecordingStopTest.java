package com.telnonex.applications.serenity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telnonex.applications.serenity.screens.RecordingInProgress;
import com.telnonex.applications.serenity.screens.RecordingStartManual;
import com.telnonex.applications.serenity.screens.RecordingStop;
import com.telnonex.applications.serenity.screens.RecordingSummary;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.CurrentRecording;
import com.telnonex.smartbed.flan.dao.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stopping a night's recording from the main screen: the stand-in holds the finished night and the summary shows. */
@RunWith(RobolectricTestRunner.class)
public class RecordingStopTest {

    @Test
    public void stoppingARecordingFinishesItAndShowsTheSummary() throws Exception {
        stopARecording(false);
    }

    /** Records a night of seven hours and stops it from the stop screen (RecordingStopFlushTest: with the bed down). */
    static void stopARecording(boolean bedOnNetworkButDown) throws Exception {
        String email = "stopper" + System.nanoTime() + "@example.test";
        AppStart.finishSetup(AppStart.signIn(email, "pw1234"));
        Activity main = AppStart.launch();
        main.findViewById(R.id.record_sleep).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, RecordingStartManual.class)));
        main.findViewById(R.id.cy).performClick();
        assertTrue(AppStart.runUntil(() -> RecordingManager.checkPending() && AppStart.showing(main, RecordingInProgress.class)));

        // the night began seven hours ago, on the stand-in and on the phone; a sync that read the stand-in before the
        // move stores its start over the phone's, so the phone's is set again until it holds for five seconds
        long start = RecordingManager.getCurrentRecording().getStartSecs() - 7 * 3600;
        AppStart.cloud().startEarlier(email, 7 * 3600);
        long[] setAt = {0};
        assertTrue(AppStart.runUntil(() -> {
            CurrentRecording current = RecordingManager.getCurrentRecording();
            if (current.getStartSecs() != start) {
                current.setStartSecs(start);
                FSPDatabase.getInstance().saveCurrentRecording(current);
                setAt[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - setAt[0] > 5000;
        }));
        if (bedOnNetworkButDown) {
            // the bed is known at its address on the home network, but does not answer the flush
            Station bed = FSPDatabase.getInstance().getActiveStation();
            bed.setHost(ConfigManager.getProcessorDefaultAddress());
            bed.setIp(ConfigManager.getProcessorDefaultAddress());
            FSPDatabase.getInstance().saveStation(bed);
            AppStart.bed().stop();
        }

        main.findViewById(R.id.stop_recording_button).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, RecordingStop.class)));
        AppStart.show(main);
        try {
            main.findViewById(R.id.stopButton).performClick();
            assertTrue(AppStart.runUntil(() -> AppStart.showing(main, RecordingSummary.class)));
        } finally {
            if (bedOnNetworkButDown) {
                AppStart.restartBed();
            }
        }
        AppStart.show(main);
        assertTrue(AppStart.cloud().recordingsOf(email).toString(),
                AppStart.cloud().recordingsOf(email).stream().anyMatch(r -> r.startsWith("Active ") && !r.endsWith(" 0")));
    }
}
