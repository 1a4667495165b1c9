package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.BedtimeReminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

/** A reboot, an app update and a time-zone change arm the bedtime reminder again; a reminder just after midnight rings the evening before. */
@RunWith(RobolectricTestRunner.class)
public class ReArmTest {

    @Test
    public void bootUpdateAndTimeZoneChangeReArmTheBedtimeReminder() throws Exception {
        AppStart.signIn("sleeper" + System.nanoTime() + "@example.test", "pw1234");
        SleepzApplication.getInstance().waitForStartup();
        FSPDatabase.getInstance().saveBedtimeReminder(new BedtimeReminder(null, 1, "Bedtime", 22 * 60 + 30, 15, 0x7f, true));

        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED, Intent.ACTION_TIMEZONE_CHANGED}) {
            BedtimeReminderManager.cancelAlarm(RuntimeEnvironment.getApplication());
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
            assertTrue(action, AppStart.runUntil(ReArmTest::bedtimeArmed));
        }

        // 00:10 with a 15-minute lead rings at 23:55, which is still ahead
        BedtimeReminder reminder = FSPDatabase.getInstance().getFirstBedtimeReminder();
        reminder.setTimeMinPastMidnight(10);
        FSPDatabase.getInstance().saveBedtimeReminder(reminder);
        assertTrue(BedtimeReminderManager.scheduleAlarm(RuntimeEnvironment.getApplication()));
        long trigger = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime;
        assertTrue(trigger > System.currentTimeMillis());
        assertEquals(55, LocalDateTime.ofInstant(Instant.ofEpochMilli(trigger), ZoneId.systemDefault()).getMinute());
    }

    private static boolean bedtimeArmed() {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            if (scheduled.operation != null
                    && BedtimeReminderManager.bedtimeAction.equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }
}
