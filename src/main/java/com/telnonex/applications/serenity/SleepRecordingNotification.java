/*
 * Builds, posts and cancels the single ongoing notification shown while a sleep recording runs or
 * background sound plays, and all three use the fixed id 11211812. buildNotification reads
 * recording state from RecordingManager and sound state from SoundService and AppPrefs. It picks
 * one of three layouts (firing alarm, active recording, sound only), then posts and returns the
 * result. When neither a recording nor sound is active, it cancels the notification and returns
 * null. Its buttons send broadcasts to AlarmReceiver. A static slot lets one part of the app leave
 * a message string for another to take once.
 */
package com.telnonex.applications.serenity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telnonex.smartbed.flan.dao.CurrentRecording;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

public class SleepRecordingNotification {

    /**
     * A single-slot mailbox: setPendingMessage overwrites any earlier value, and
     * takePendingMessage hands it out once and clears it.
     */
    private static String pendingMessage = null;

    public static void cancelNotification(Context context) {
        cancelNotificationById(context, 11211812);
    }

    /**
     * Returns null in two cases: a pending recording whose record can't be fetched, or no
     * recording and no sound playing. In both cases it first cancels the posted notification, so
     * callers must handle null.
     */
    public static Notification buildNotification(Context context) {
        Context appContext = SleepzApplication.getInstance();
        Intent mainIntent = new Intent(appContext, Main.class);
        Intent stopIntent = new Intent(RecordingControlWorker.alarmStop, null, appContext, AlarmReceiver.class);
        Intent snoozeIntent = new Intent(RecordingControlWorker.alarmSnooze, null, appContext, AlarmReceiver.class);
        Intent stopSoundIntent = new Intent(RecordingControlWorker.recordingStopWhiteNoise, null, appContext, AlarmReceiver.class);
        Intent playSoundIntent = new Intent(RecordingControlWorker.recordingPlayWhiteNoise, null, appContext, AlarmReceiver.class);

        Intent showIntent = new Intent(appContext, Main.class);
        showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_CANCEL_CURRENT replaces the earlier activity PendingIntent on each build. The
        // broadcast PendingIntents all share request code 0, so only their intent actions tell
        // them apart.
        PendingIntent piMain = PendingIntent.getActivity(appContext, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent piStop = PendingIntent.getBroadcast(appContext, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent piSnooze = PendingIntent.getBroadcast(appContext, 0, snoozeIntent, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent piStopSound = PendingIntent.getBroadcast(appContext, 0, stopSoundIntent, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent piPlaySound = PendingIntent.getBroadcast(appContext, 0, playSoundIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Action stopMainAction = new Notification.Action(0, appContext.getString(R.string.notification_action_stop), piStop);
        Notification.Action stopAbAction = new Notification.Action(0, appContext.getString(R.string.notification_action_end), piStop);
        Notification.Action snoozeAction = new Notification.Action(0, appContext.getString(R.string.notification_action_snooze), piSnooze);
        Notification.Action stopSoundAction = new Notification.Action(0, appContext.getString(R.string.notification_action_stop_sound), piStopSound);
        Notification.Action playSoundAction = new Notification.Action(0, appContext.getString(R.string.notification_action_play_sound), piPlaySound);

        Bitmap bm = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.notification_large_icon);

        // setWhen(0) together with setShowWhen(false) hides the timestamp. Ongoing with no
        // auto-cancel keeps the notification posted when the user taps it.
        Notification.Builder builder = new Notification.Builder(appContext, ForegroundServiceManager.getInstance().getChannel(false).getId())
                .setWhen(0)
                .setPriority(Notification.PRIORITY_MAX)
                .setLargeIcon(bm)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setAutoCancel(false)
                .setOngoing(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .setContentIntent(piMain);

        String title;
        String summary;
        Notification.InboxStyle style = new Notification.InboxStyle();
        // A pending recording takes precedence: when checkPending is true, the sound-only branch
        // is never reached, even if sound is playing.
        if (RecordingManager.checkPending()) {
            CurrentRecording currentRecording = RecordingManager.getCurrentRecording();
            // checkPending reported a recording, but its record is missing, so there is nothing to
            // show.
            if (currentRecording == null) {
                cancelNotificationById(appContext, 11211812);
                return null;
            }

            // While the alarm fires, the notification switches to the alarm category with Stop and
            // Snooze buttons, and no sound button is added.
            if (currentRecording.getAlarmState() == CurrentRecording.AlarmState.FIRING) {
                title = appContext.getString(R.string.notification_title_alarm);
                summary = appContext.getString(R.string.notification_text_alarm);
                style.addLine(appContext.getString(R.string.notification_text_alarm));
                builder.setContentIntent(piMain)
                        .setCategory(Notification.CATEGORY_ALARM)
                        .setPriority(4)
                        .addAction(stopMainAction)
                        .addAction(snoozeAction);
            } else {
                title = appContext.getString(R.string.notification_title_recording);
                summary = appContext.getString(R.string.notification_text_recording);
                style.addLine(appContext.getString(R.string.notification_text_recording));

                // alarmTime is in milliseconds. It stays 0 and invalid for any state other than
                // PENDING or SNOOZING, and a null seconds value also gives 0. Example: a PENDING
                // alarm of 1,700,000,000 s becomes 1,700,000,000,000 ms.
                long alarmTime = 0;
                boolean alarmTimeValid = false;
                switch (currentRecording.getAlarmState()) {
                    case PENDING:
                        alarmTime = ((currentRecording.getAlarmTimeSecs() != null) ? currentRecording.getAlarmTimeSecs() : 0) * 1000L;
                        alarmTimeValid = true;
                        break;
                    case SNOOZING:
                        alarmTime = ((currentRecording.getSnoozeEndTimeSecs() != null) ? currentRecording.getSnoozeEndTimeSecs() : 0) * 1000L;
                        alarmTimeValid = true;
                        break;
                }

                Instant instant = Instant.ofEpochMilli(alarmTime);
                OffsetDateTime triggerDate = OffsetDateTime.ofInstant(instant, ZoneOffset.systemDefault());
                // The time line is added only for a valid time still in the future, so a 0 from a
                // null value, or an alarm already passed, shows no line. The time is printed in
                // short localized form in the system default zone.
                if (alarmTimeValid && alarmTime > System.currentTimeMillis()) {
                    style.addLine(appContext.getString(R.string.notification_line_alarm_time,
                            triggerDate.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))
                    ));
                }

                String soundName = CommonUtils.toLocalizedName(AppPrefs.getWhiteNoiseName());
                // Entry 0 of sound_names is treated as the "no sound" name. The sound line and a
                // Play or Stop button appear only for another, non-empty name.
                String none = appContext.getResources().getStringArray(R.array.sound_names)[0];
                if (soundName != null && !soundName.isEmpty() && !soundName.equals(none)) {
                    style.addLine(appContext.getString(R.string.notification_line_sound, soundName));
                    // Shows Stop Sound while SoundService reports playback, and Play Sound
                    // otherwise, including when no SoundService instance exists.
                    if (SoundService.getInstance() != null && SoundService.getInstance().isPlayingOfType()) {
                        builder.addAction(stopSoundAction);
                    } else {
                        builder.addAction(playSoundAction);
                    }
                }
            }
        } else if (SoundService.getInstance() != null && SoundService.getInstance().isPlayingOfType()) {
            // Sound plays without a recording: the notification shows the sound title and the
            // chosen sound's name, with only a Stop Sound button.
            Object[] args = {CommonUtils.toLocalizedName(AppPrefs.getWhiteNoiseName())};
            title = appContext.getString(R.string.notification_title_sound);
            summary = appContext.getString(R.string.notification_text_recording);
            style.addLine(appContext.getString(R.string.notification_text_recording));
            style.addLine(appContext.getString(R.string.notification_line_sound, args));

            builder.addAction(stopSoundAction);
        } else {
            cancelNotificationById(appContext, 11211812);
            return null;
        }

        builder.setStyle(style)
                .setContentText(summary)
                .setContentTitle(title);
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();

        notification.flags |= 4;
        // The notification is posted here and also returned, so the caller receives the object
        // already shown under the fixed id.
        notificationManager.notify(11211812, notification);
        return notification;
    }

    private static void cancelNotificationById(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    /**
     * Returns the stored message, or null if there is none, and clears the slot so that a second
     * call returns null.
     */
    public static String takePendingMessage() {
        String result = pendingMessage;
        pendingMessage = null;
        return result;
    }

    public static void setPendingMessage(String message) {
        pendingMessage = message;
    }
}
