package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;

import com.telnonex.applications.serenity.screens.RecordingInProgress;
import com.telnonex.applications.serenity.screens.RecordingStartManual;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Alarm;
import com.telnonex.smartbed.flan.dao.CurrentRecording;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/** The smart alarm of a recording rings, snooze re-arms it, stop ends it (from the notification's buttons). */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void alarmRingsSnoozesAndStops() throws Exception {
        AppStart.finishSetup(AppStart.signIn("waker" + System.nanoTime() + "@example.test", "pw1234"));
        // the alarm an earlier visit to the alarm screen left, switched off, two hours from now
        Alarm alarm = new Alarm();
        alarm.setTag("alarm0");
        alarm.setTimeSinceMidnightSecs((LocalTime.now().toSecondOfDay() + 2 * 3600) % 86400);
        alarm.setWindowSecs(1800);
        alarm.setDaysMask(0xff);
        alarm.setAlarmPhoneAudioEnabledFlag(true);
        alarm.setUser(FSPDatabase.getInstance().getUserAccount().getUserId());
        FSPDatabase.getInstance().getUserAccount().saveAlarm(alarm);
        Activity main = AppStart.launch();

        main.findViewById(R.id.record_sleep).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, RecordingStartManual.class)));
        main.findViewById(R.id.alarmSwitch).performClick();
        main.findViewById(R.id.cy).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, RecordingInProgress.class) && alarmStart() != null));
        assertEquals(CurrentRecording.AlarmState.PENDING, RecordingManager.getCurrentRecording().getAlarmState());

        // the alarm goes off: it is FIRING and its notification offers Stop and Snooze
        alarmStart().send();
        assertTrue(AppStart.runUntil(() -> RecordingManager.getCurrentRecording().getAlarmState() == CurrentRecording.AlarmState.FIRING));
        assertTrue(AppStart.runUntil(() -> actions().size() == 2));
        assertEquals(List.of("Notification action stop", "Notification action snooze"), new ArrayList<>(actions().keySet()));

        // snooze: the alarm sleeps and is armed again
        actions().get("Notification action snooze").send();
        assertTrue(AppStart.runUntil(() -> RecordingManager.getCurrentRecording().getAlarmState() == CurrentRecording.AlarmState.SNOOZING
                && alarmStart() != null));

        // it rings again and stop ends it: nothing is armed any more
        alarmStart().send();
        assertTrue(AppStart.runUntil(() -> RecordingManager.getCurrentRecording().getAlarmState() == CurrentRecording.AlarmState.FIRING));
        assertTrue(AppStart.runUntil(() -> actions().size() == 2));
        actions().get("Notification action stop").send();
        assertTrue(AppStart.runUntil(() -> alarmStart() == null && stopAlarm() == null));
    }

    /** The broadcast armed to start the alarm (first ring or after a snooze), or null. */
    private static PendingIntent alarmStart() {
        return armed(RecordingControlWorker.alarmStart);
    }

    private static PendingIntent stopAlarm() {
        return armed(RecordingControlWorker.alarmStop);
    }

    private static PendingIntent armed(String action) {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            if (scheduled.operation != null && action.equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                return scheduled.operation;
            }
        }
        return null;
    }

    /** The recording notification's buttons by title. */
    private static java.util.Map<String, PendingIntent> actions() {
        java.util.Map<String, PendingIntent> actions = new java.util.LinkedHashMap<>();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(11211812);
        if (notification != null && notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                actions.put(action.title.toString(), action.actionIntent);
            }
        }
        return actions;
    }
}
