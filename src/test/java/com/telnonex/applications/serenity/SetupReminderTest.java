package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.telnonex.applications.serenity.screens.intro_screens.EarlyOut;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Finish setup later (EARLY_OUT): the app starts without a bed, and the setup reminder fires and shows its notification. */
@RunWith(RobolectricTestRunner.class)
public class SetupReminderTest {

    @Test
    public void earlyOutLeavesAReminderThatShowsItsNotification() throws Exception {
        AppStart.signedUpWithoutBed(AppStart.signIn("later" + System.nanoTime() + "@example.test", "pw1234"));
        AppStart.launch(); // the launcher starts the reminder's timer: no bed yet
        Activity main = AppStart.openWizard(WizardScreen.EARLY_OUT, new Bundle()); // setup offers to finish later
        assertTrue(AppStart.describe(main), AppStart.showing(main, EarlyOut.class));
        main = AppStart.tap(main, R.id.for_now); // later
        assertTrue(AppStart.describe(main), main instanceof Main);

        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(alarms).getScheduledAlarms().stream()
                .filter(alarm -> SetupReminderManager.setupReminderAction.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                .findFirst().orElse(null);
        assertNotNull(reminder);
        reminder.operation.send(); // the alarm goes off
        AppStart.settle(main);
        Notification shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(11251820);
        assertNotNull(shown);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setup_reminder_title), shadowOf(shown).getContentTitle().toString());
    }
}
