/*
 * Refreshes the sleep routines and bedtime reminders from the server and saves the first routine's
 * bed and rise times in AppPrefs. While the migrate flag is set, a routine with time windows is
 * turned into fixed times by moving each time to the middle of its window. The result is then sent
 * back together with a default bedtime reminder. The stored result starts as null and becomes the
 * routine only when both of its times are non-negative.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.Version;
import com.telnonex.reminder.ChangeType;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.BedtimeReminder;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class BedtimeRoutineTask extends MessageTask
{
  public BedtimeRoutineTask(ActivityBase activityBase, Handler handler)
  {
    super(activityBase, handler);
  }

  @Override
  protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException
  {
    // get the routines.  only the first one is used.
    ActrackClientBase.IoTRoutine[] routines = getServerClient().fetchRoutines(Version.getVersionForServer());

    getServerClient().getBedtimeReminders(Version.getVersionForServer());

    storeResult( null );

    // The sleep goal is held in seconds; integer division means a goal under 60 seconds counts as
    // unset and ends the task early.
    int modeTotalMin = FSPDatabase.getInstance().getUserAccount().getUserProfile().getSleepGoalSecs() / 60 ;
    if (modeTotalMin == 0) { return 200; }

    if ((routines == null) || (routines.length == 0))
    {
      return 200;
    }

    ActrackClientBase.IoTRoutine routine = routines[0];

    int newSimpleBedtime = routine.sleepRoutineBedtimeMinPastMidnight;
    int newSimpleRisetime = routine.sleepRoutineRisetimeMinPastMidnight;

    if ((newSimpleRisetime >= 0) && (newSimpleBedtime >= 0))
    {
      storeResult(routine);

      // both windows zeroed out: nothing left to migrate
      if ((routine.sleepRoutineBedtimeWindowMin == 0) && (routine.sleepRoutineRisetimeWindowMin == 0))
      {
        AppPrefs.clearMigrateRoutine();
      }

      if (AppPrefs.isMigrateRoutine())
      {
        if (routine.sleepRoutineBedtimeWindowMin > 0)
        {
          // Worked example: bedtime 1380 with a 120-minute window becomes 1380 + 60 = 1440,
          // wrapped to 0; a risetime of 420 with a 60-minute window becomes 450.
          newSimpleBedtime += routine.sleepRoutineBedtimeWindowMin / 2;
          newSimpleBedtime = newSimpleBedtime % 1440;
        }

        if (routine.sleepRoutineRisetimeWindowMin > 0)
        {
          newSimpleRisetime += routine.sleepRoutineRisetimeWindowMin / 2;
          newSimpleRisetime = newSimpleRisetime % 1440;
        }

        BedtimeReminder defaultReminder = FSPDatabase.getInstance().getFirstBedtimeReminder();

        // create a default reminder if none is stored
        if (defaultReminder == null)
        {
          defaultReminder = new BedtimeReminder();
          defaultReminder.setReminderId(-1L);
          defaultReminder.setLabel("Primary");
          defaultReminder.setRepeatDays(127);
        }

        defaultReminder.setTimeMinPastMidnight(newSimpleBedtime);
        defaultReminder.setMinutesBefore(15);

        routine.sleepRoutineBedtimeMinPastMidnight = newSimpleBedtime;
        routine.sleepRoutineRisetimeMinPastMidnight = newSimpleRisetime;
        // With both windows zeroed, a routine later fetched back in this form makes the window
        // check above clear the migrate flag.
        routine.sleepRoutineBedtimeWindowMin = 0;
        routine.sleepRoutineRisetimeWindowMin = 0;
        routine.action = ChangeType.UPDATE;

        getServerClient().setIoTRoutines(Version.getVersionForServer(), new ActrackClientBase.IoTRoutine[] { routine } );
        getServerClient().setBedtimeReminders(Version.getVersionForServer(), new BedtimeReminder[]{defaultReminder});

        // The routine is uploaded before the reminder, and reminders are read back only after both
        // uploads.
        getServerClient().getBedtimeReminders(Version.getVersionForServer());

        AppPrefs.clearMigrateRoutine();
      }
    }

    // When either time was negative, migration is skipped and these are the routine's raw values,
    // negative ones included.
    AppPrefs.setRoutineTimes(newSimpleBedtime, newSimpleRisetime);

    // 1440 (midnight) is stored as 0
    newSimpleBedtime = routine.sleepRoutineBedtimeMinPastMidnight;
    newSimpleRisetime = routine.sleepRoutineRisetimeMinPastMidnight;
    // Migrated times are already below 1440 after the modulo, so only an unmigrated routine can
    // bring 1440 here.
    if (newSimpleBedtime == 1440) { newSimpleBedtime = 0; }
    if (newSimpleRisetime == 1440) { newSimpleRisetime = 0; }

    AppPrefs.setSimpleRoutineTimes(newSimpleBedtime, newSimpleRisetime);

    return 200;
  }

  @Override
  protected int getMessageType()
  {
    return 2013;
  }
}
