/*
 * On device boot, restores what the app had scheduled before the restart. It initialises
 * preferences and loads configuration if none is held, re-arms or ends the alarm of any pending
 * recording, rebuilds the recording notification, re-registers the messaging token, and
 * reschedules the bedtime and setup reminders.
 */
package com.telnonex.applications.serenity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnonex.applications.serenity.fcm.RegistrationWorker;
import com.telnonex.smartbed.flan.dao.CurrentRecording;
import com.telnonex.support.Logger;

/**
 * Broadcast receiver for system reboot events.
 */

public class BootReceiver extends BroadcastReceiver
{

  private Logger logger = Logger.forClass(this.getClass());

  @Override
  public void onReceive(Context ctx, Intent i)
  {
    if (i.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
    {
      AppPrefs.init(ctx);
      if (SleepzApplication.getServerConfig() == null)
      {
        // Load configuration from assets if needed
        ConfigManager.loadConfig(ctx);
      }

      if (RecordingManager.checkPending())
      {
        CurrentRecording currRecording = RecordingManager.getCurrentRecording();
        if (currRecording != null)
        {
          // The stored alarm time is multiplied by 1000 so it can be compared with milliseconds.
          // For example, 5000 becomes 5000000. A null time becomes 0, which is always in the past,
          // so that recording is ended.
          long maxAlarmTimeMillis = (currRecording.getMaxAlarmTime() == null ? 0 : currRecording
              .getMaxAlarmTime()) * 1000L;
          CurrentRecording.AlarmState alarmState = currRecording.getAlarmState();
          // Only a pending or snoozing alarm is re-armed or ended here. Any other state leaves the
          // recording untouched before the notification is rebuilt.
          switch (alarmState)
          {
            case PENDING:
            case SNOOZING:
              if (maxAlarmTimeMillis > System.currentTimeMillis())
              {
                RecordingControlWorker.scheduleAlarmStart(maxAlarmTimeMillis);
              } else
              {
                // Recording was scheduled, but the alarm already triggered.
                RecordingManager.endRecording();
              }
              break;
            default:
              break;
          }
        }

        // Start the recording notification.
        SleepRecordingNotification.buildNotification(ctx);

      }

      // Register the FCM Token in case it changed
      RegistrationWorker.registerCurrentToken();

      BedtimeReminderManager.scheduleAlarm(ctx);

      SetupReminderManager.scheduleSetupReminder(ctx);
    }
  }

}
