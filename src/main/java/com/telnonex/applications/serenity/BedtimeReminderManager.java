package com.telnonex.applications.serenity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.BedtimeReminder;
import com.telnonex.support.AppContext;
import com.telnonex.support.Logger;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

/**
 * Creates a notification to remind the user about a bedtime reminder
 */
public class BedtimeReminderManager extends BroadcastReceiver {
  /**
   * The same action string is used to schedule, cancel and match this alarm in onReceive.
   */
  public static final String bedtimeAction = AppContext.getPackageName() + "BEDTIME_REMINDER";
  private static Logger logger = Logger.forClass(BedtimeReminderManager.class);


  public static void showNotification(Context ctx)
  {
    // Without any station, no reminder is shown.
    if (FSPDatabase.getInstance().getAllStations().isEmpty()) {
      return;
    }
    
    String text = ctx.getResources().getString(AppResources.Strings.bedtimeReminderText);

    TypedArray t = ctx.obtainStyledAttributes(new int[]{AppResources.Attributes2.notificationLargeIcon, AppResources.Attributes2.notificationSmallIcon});
    // Indexes 0 and 1 follow the order of the attributes requested above. The defaults apply when
    // the theme does not set them.
    int largeIcon = t.getResourceId(0, AppResources.DrawableRes.defaultNotificationLargeIcon);
    int smallIcon = t.getResourceId(1, AppResources.DrawableRes.defaultNotificationSmallIcon);
    t.recycle();
    Bitmap largeIconBmp = BitmapFactory.decodeResource(ctx.getResources(), largeIcon);
    
    // Opens main screen and initiates recording
    Intent startIntent = new Intent(ctx, Main.class);
    startIntent.putExtra("OPEN_START_RECORDING", true);
    // CANCEL_CURRENT replaces any earlier intent with request code 0, so the extra is always
    // present.
    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
        startIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    AudioAttributes audioAttributes = new AudioAttributes.Builder()
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
        .build();

    NotificationChannel mChannel = ForegroundServiceManager.getInstance().getChannel(true);
    mChannel.setSound(defaultSoundUri, audioAttributes);

    Notification.Builder builder = new Notification.Builder(ctx, mChannel.getId());
    builder
        .setLargeIcon(largeIconBmp)
        .setSmallIcon(smallIcon)
        .setContentTitle(ctx.getResources().getString(AppResources.Strings.bedtimeReminderTitle))
        .setAutoCancel(true)
        .setVisibility(Notification.VISIBILITY_PUBLIC)
        .setShowWhen(false)
        .setContentIntent(contentIntent)
        .setContentText(text);

    NotificationManager mNotificationManager =
        (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    // A fixed ID makes each reminder replace the previous one rather than stack.
    mNotificationManager.notify(11251820, builder.build());
  }


  public static boolean scheduleAlarm(Context ctx)
  {
    // Cancelling first keeps at most one bedtime alarm pending.
    cancelAlarm(ctx); //cancel old alarm

    BedtimeReminder currReminder = null;

    // A database error is treated the same as having no reminder.
    try {
      currReminder = FSPDatabase.getInstance().getFirstBedtimeReminder();
    }
    catch (SQLiteException e) {
      // Let's assume it simply doesn't exist
    }

    if (currReminder == null || !currReminder.getEnabled())
    {

      return false;
    }

    // A reminder with no repeat days yields 0, which the check below treats as already past, so
    // nothing is scheduled.
    long trigger = computeNextTriggerMillis(currReminder);

    if (trigger < System.currentTimeMillis())
    {
      return false;
    }

    // The request code and intent must match cancelAlarm exactly, or cancelAlarm will not find
    // this alarm.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 254209135,
        new Intent(bedtimeAction, null, ctx, BedtimeReminderManager.class),
        PendingIntent.FLAG_IMMUTABLE);

    // Schedule the next alarm, after which it will reschedule itself again
    AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    // An exact, idle-proof alarm is used only on S and later when the permission is granted.
    // Otherwise the system may deliver the alarm late.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && am.canScheduleExactAlarms()) {
      am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pendingIntent);
    } else {
      am.set(AlarmManager.RTC_WAKEUP, trigger, pendingIntent);
    }
    return true;
  }


  public static void cancelAlarm(Context ctx)
  {
    PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 254209135,
        new Intent(bedtimeAction, null, ctx, BedtimeReminderManager.class),
        PendingIntent.FLAG_IMMUTABLE);
    AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    am.cancel(pendingIntent);
  }


  /**
   * Shows the bedtime reminder and schedules the next one
   */
  @Override
  public void onReceive(Context ctx, Intent i)
  {
    String intentAction = i.getAction();

    // The trigger is computed in local time, so a zone change shifts it.
    if (intentAction.equals(Intent.ACTION_TIMEZONE_CHANGED))
    {
      // A time zone change invalidates our alarm, so
      // we need to reschedule
      scheduleAlarm(ctx);
    } else if (intentAction.equals(bedtimeAction)) {

      // Do not show notification if recording is currently in progress.
      if (!RecordingManager.checkPending()) {
        // Note: this code is called within a broadcast receiver context
        showNotification(ctx);
      }

      //reschedule alarm
      scheduleAlarm(ctx);
    }
  }


  /**
   * Compute the next trigger time, in milliseconds since Jan 1, 1970, for the
   * specified reminder. Returns 0 if the reminder is missing, disabled or has
   * no repeat days.
   */
  private static long computeNextTriggerMillis(BedtimeReminder reminder)
  {
    // Get the reminder's time that the alarm would be triggered
    // (number of minutes from midnight)
    // And for the repeating triggers, the bit set for each day of
    // the week
    int repeatDays;
    int timeMin;

    if (reminder != null &&
        reminder.getEnabled() &&
        (repeatDays = reminder.getRepeatDays()) != 0)
    {
      // Lead time is subtracted from the reminder time. For example, 1380 (23:00) minus 15 gives
      // 1365 (22:45). A lead larger than the reminder time wraps to the previous evening.
      timeMin = reminder.getTimeMinPastMidnight() - reminder.getMinutesBefore();
      timeMin = Math.floorMod(timeMin, 24 * 60);

      // Compute next repeating time
      // Add the number of minutes of the hour to the beginning of the day
      // (today's midnight) to get today's time for the next trigger.
      LocalDateTime nextTime = LocalDateTime.now()
          .truncatedTo(ChronoUnit.DAYS)
          .plusMinutes(timeMin);

      // If the give time has already passed, this will be tomorrow
      if (nextTime.isBefore(LocalDateTime.now()))
      {
        nextTime = nextTime.plusDays(1);
      }

      // getValue() runs from 1 (Monday) to 7 (Sunday).
      int nextDayOfWeekBit = CommonUtils.dayOfWeekBit(nextTime.getDayOfWeek().getValue());
      // Find next day that is included in repeat days
      while ((nextDayOfWeekBit & repeatDays) == 0)
      {
        // Today is not included in the repeat mask, check next day of week
        nextTime = nextTime.plusDays(1);
        nextDayOfWeekBit = CommonUtils.dayOfWeekBit(nextTime.getDayOfWeek().getValue());
      }

      ZonedDateTime zonedDT = nextTime.atZone(ZoneId.systemDefault());
      int offsetSecs = zonedDT.getOffset().getTotalSeconds();


      // Seconds since the epoch are midnight of nextTime's epoch day, plus timeMin minutes, minus
      // the zone offset. For example, timeMin 1350 (22:30) at UTC+1 gives 81000 - 3600 = 77400 s
      // after that midnight, which is 21:30 UTC. This equals nextTime's instant only while timeMin
      // lies in 0..1439.
      return (60 * timeMin + zonedDT.getLong(ChronoField.EPOCH_DAY) * 60 * 60 * 24 - offsetSecs) *
          1000L;
    }
    return 0L;
  }

}
