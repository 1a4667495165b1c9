package com.telnonex.applications.serenity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.telnonex.applications.serenity.screens.RecordingInProgress;
import com.telnonex.applications.serenity.screens.RecordingStartManual;
import com.telnonex.applications.serenity.screens.WhiteNoise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** White noise from Settings: the shown sound previews, and plays when a recording starts. */
@RunWith(RobolectricTestRunner.class)
public class WhiteNoiseTest {

    @Test
    public void shownSoundPreviewsAndPlaysDuringARecording() throws Exception {
        AppStart.finishSetup(AppStart.signIn("noise" + System.nanoTime() + "@example.test", "pw1234"));
        Activity main = AppStart.launch();
        main.findViewById(R.id.nav_settings).performClick();
        assertTrue(AppStart.runUntil(() -> main.findViewById(R.id.settings_list) != null));
        ListView list = main.findViewById(R.id.settings_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Integer.valueOf(R.string.settings_white_noise).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, WhiteNoise.class)));
        AppStart.show(main);
        // the sound shown is the one kept
        Uri shown = AppPrefs.getWhiteNoiseUri();
        assertNotNull(shown);

        main.findViewById(R.id.play_toggle).performClick();
        assertTrue(played(shown));

        main.findViewById(R.id.play_in_recording_switch).performClick();
        assertTrue(AppPrefs.isWhiteNoisePlayInRecording());
        main.onBackPressed();
        main.findViewById(R.id.nav_home).performClick();
        assertTrue(AppStart.runUntil(() -> main.findViewById(R.id.record_sleep) != null));
        main.findViewById(R.id.record_sleep).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, RecordingStartManual.class)));
        main.findViewById(R.id.cy).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, RecordingInProgress.class)));
        assertTrue(played(shown));
    }

    /** Whether the sound service is asked to play this sound (the sound worker queues behind the app's other work). */
    private static boolean played(Uri sound) throws InterruptedException {
        boolean[] seen = {false};
        for (int i = 0; i < 3 && !seen[0]; i++) {
            AppStart.runUntil(() -> {
                for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                    seen[0] |= SoundService.PLAY_ACTION.equals(started.getAction()) && sound.equals(started.getParcelableExtra("SoundURI"));
                }
                return seen[0];
            });
        }
        return seen[0];
    }
}
