package com.telnonex.applications.serenity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnonex.applications.serenity.fcm.RegistrationWorker;
import com.telnonex.support.AppContext;
import com.telnonex.support.Logger;

import java.io.File;

/**
 * Broadcast receiver run after the app package has been replaced.
 */
public class PackageReplacedReceiver extends BroadcastReceiver
{
  private static Logger logger = Logger.forClass(PackageReplacedReceiver.class);

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Nothing runs without a context and an intent.
    if (context != null && intent != null)
    {
      // Remove log file (if any)
      File fileToRemove = new File(AppContext.getContext().getFilesDir(), "sleepz.log");
      if (fileToRemove.exists()) {
        fileToRemove.delete();
      }

      // Re-register the token during a package update.
      RegistrationWorker.registerCurrentToken();

      // Reschedule bedtime alarm
      BedtimeReminderManager.scheduleAlarm(context);

      // Reschedule setup reminder
      SetupReminderManager.scheduleSetupReminder(context);
    }
  }


}
