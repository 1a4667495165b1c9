package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.telnonex.applications.serenity.screens.RecordingStartManual;
import com.telnonex.applications.serenity.screens.SmartCycleAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On a first visit to the recording start, with no alarm saved, the edit button leads to setting one up. */
@RunWith(RobolectricTestRunner.class)
public class FirstAlarmTest {

    @Test
    public void firstVisitOffersToSetUpTheAlarm() throws Exception {
        AppStart.finishSetup(AppStart.signIn("first" + System.nanoTime() + "@example.test", "pw1234"));
        Activity main = AppStart.launch();
        main.findViewById(R.id.record_sleep).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, RecordingStartManual.class)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.noAlarmMessage).getVisibility());

        main.findViewById(R.id.alarmEdit).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, SmartCycleAlarm.class)));
    }
}
