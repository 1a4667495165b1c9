package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TimePicker;

import com.telnonex.applications.serenity.screens.RecordingStartManual;
import com.telnonex.applications.serenity.screens.SmartCycleAlarm;
import com.telnonex.smartbed.flan.FSPDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** On a first visit to the recording start, with no alarm saved, the edit button leads to setting one up; the next visit keeps the alarm set. */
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

        main.findViewById(R.id.bU).performClick(); // the alarm's time: 16:36
        TimePicker picker = (TimePicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        picker.setHour(16);
        picker.setMinute(36);
        AppStart.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppStart.settle();
        AppStart.back(main);
        AppStart.back(main);
        AppStart.settle();

        // the next visit downloads the schedule again and keeps the alarm set
        main.findViewById(R.id.record_sleep).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, RecordingStartManual.class)));
        AppStart.settle();
        assertEquals(16 * 3600 + 36 * 60, (int) FSPDatabase.getInstance().getUserAccount().getAlarms().get(0).getTimeSinceMidnightSecs());
    }
}
