/*
 * Keeps a one-shot setup reminder alive until a device exists, and shows it as a notification when
 * the alarm fires. The state lives in AppPrefs' setup reminder time. A negative value means a
 * reminder should be started on a timer, 0 means none is planned, and a positive value is the
 * planned epoch time in ms. scheduleSetupReminder turns the stored value into the next time
 * through computeNextReminderTime and arms an AlarmManager broadcast back to this receiver.
 * onReceive clears the stored time and posts the notification.
 */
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.support.Logger;
import com.telnonex.support.AppContext;

public class SetupReminderManager extends BroadcastReceiver {

    /**
     * The same action string is used for the scheduled intent, its cancellation and the check in
     * onReceive, so all three must stay identical.
     */
    public static final String setupReminderAction = AppContext.getPackageName() + "SETUP_REMINDER";
    private static Logger log = Logger.forClass(SetupReminderManager.class);

    private static void showSetupReminder(Context context) {
        String notificationText =  context.getResources().getString(R.string.setup_reminder_text);

        // Icon resources come from the current theme, falling back to the bundled drawables when
        // the attributes are not set.
        int[] attrs = {R.attr.notificationAccentColor, R.attr.bmNotificationIconSmall};
        TypedArray ta = context.obtainStyledAttributes(attrs);
        int iconBigId = ta.getResourceId(0, R.drawable.notification_icon_large);
        int iconSmallId = ta.getResourceId(1, R.drawable.notification_icon_small);
        ta.recycle();

        Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), iconBigId);

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the splash screen with
        // request code 0, so tapping opens the app fresh.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        Intent intent = new Intent(context, SplashActivity.class);
        PendingIntent requestIntent = PendingIntent.getActivity(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);

        Uri alarmSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        NotificationChannel notificationChannel = ForegroundServiceManager.getInstance().getChannel(true);
        notificationChannel.setSound(alarmSoundUri, audioAttributes);
        Notification.Builder notificationBuilder = new Notification.Builder(context, notificationChannel.getId());

        notificationBuilder
                .setLargeIcon(bigIcon)
                .setSmallIcon(iconSmallId)
                .setContentTitle(context.getResources().getString(R.string.setup_reminder_title))
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .setContentIntent(requestIntent)
                .setContentText(notificationText);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed notification id makes a repeated reminder replace the previous one instead of
        // stacking.
        notificationManager.notify(11251820, notificationBuilder.build());
    }


    public static boolean scheduleSetupReminder(Context context) {
        System.out.println("schedule setup reminder");

        // The next time is computed before cancelSetupReminder runs, because cancelling resets the
        // stored time to 0 and would lose the timer or expiry state.
        long nextReminderTime = computeNextReminderTime(AppPrefs.getSetupReminderTime());
        System.out.println("schedule setup reminder next time: " + nextReminderTime);

        cancelSetupReminder(context);
        AppPrefs.setSetupReminderTime(nextReminderTime);
        // A result of 0 or less is still stored, but no alarm is armed and false is returned.
        if (nextReminderTime <= 0) {
            return false;
        }

        Intent intent = new Intent(setupReminderAction, null, context, SetupReminderManager.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 185192016, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exact delivery is used only on API 31+ when permitted; otherwise a plain alarm is set,
        // which may be delayed while idle.
        if (Build.VERSION.SDK_INT >= 31 && alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextReminderTime, sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextReminderTime, sender);
        }
        return true;
    }

    public static void cancelSetupReminder(Context context) {
        AppPrefs.setSetupReminderTime(0);

        Intent intent = new Intent(setupReminderAction, null, context, SetupReminderManager.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 185192016, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(setupReminderAction)) {
            // The stored time is cleared before the notification shows, so a later schedule call
            // sees no pending reminder.
            AppPrefs.setSetupReminderTime(0);
            showSetupReminder(context);
        }
    }

    /**
     * Example: with no stations and a stored value of -1, a 30-minute session timeout gives now +
     * 1,800,000 ms. Any station gives 0. A positive time already passed retries in 60,000 ms. A
     * future time or 0 is returned unchanged.
     */
    private static long computeNextReminderTime(long setupReminderTime) {
        boolean hasDevices = !FSPDatabase.getInstance().getAllStations().isEmpty();
        boolean reminderOnTimer = setupReminderTime < 0;
        boolean reminderExpired = setupReminderTime > 0 && System.currentTimeMillis() > setupReminderTime;
        if (!hasDevices && reminderOnTimer) {
            long sessionTimeOut = ConfigManager.getSessionTimeoutMillis();
            return System.currentTimeMillis() + sessionTimeOut;
        } else if (hasDevices) {
            return 0;

        } else if (reminderExpired) {
            // check again in one minute
            return System.currentTimeMillis() + 60000L;
        } else {
            return setupReminderTime;
        }
    }
}
