/*
 * Runs one recording or alarm action per WorkManager job, taking the action string from input data
 * under "recordingAction" and reacting in doWork. Actions reach it through enqueueRecordingAction,
 * and AlarmManager alarms aimed at AlarmReceiver carry the same action strings. Recording and
 * alarm state comes from RecordingManager and CurrentRecording, while white-noise settings and the
 * planned stop time live in AppPrefs. Each scheduled alarm is a PendingIntent keyed by action plus
 * request code. The matching cancel method must rebuild exactly that intent and code to remove it.
 * Sound is stopped by enqueuing SoundService.STOP_ACTION through SoundWorker, not by calling the
 * service directly.
 */
package com.telnonex.applications.serenity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Alarm;
import com.telnonex.smartbed.flan.dao.CurrentRecording;
import com.telnonex.support.Logger;
import com.telnonex.support.AppContext;

import java.util.List;

public class RecordingControlWorker extends Worker {

    /**
     * Each action string is prefixed with the package name. doWork compares its input against
     * these, and the alarm intents scheduled below use them as their actions.
     */
    public static final String recordingStarted = AppContext.getPackageName() + ".Recording_Started";
    public static final String recordingResumed = AppContext.getPackageName() + ".Recording_Resumed";
    public static final String recordingStopped = AppContext.getPackageName() + ".Recording_Stopped";
    public static final String recordingStopWhiteNoise = AppContext.getPackageName() + ".Recording_Stop_White_Noise";
    public static final String recordingPlayWhiteNoise = AppContext.getPackageName() + ".Recording_Play_White_Noise";
    public static final String alarmStart = AppContext.getPackageName() + ".Alarm_Start";
    public static final String alarmSnooze = AppContext.getPackageName() + ".Alarm_Snooze";
    public static final String alarmStop = AppContext.getPackageName() + ".Alarm_Stop";
    public static final String alarmPushNotification = AppContext.getPackageName() + ".Alarm_Push_Notification";

    /**
     * Broadcasts sent inside this package after an alarm starts, stops or snoozes, so in-app
     * screens can react; they are not handled by this worker.
     */
    public static final String appAlarmStart = AppContext.getPackageName() + ".App_Alarm_Start";
    public static final String appAlarmStop = AppContext.getPackageName() + ".App_Alarm_Stop";
    public static final String appAlarmSnooze = AppContext.getPackageName() + ".App_Alarm_Snooze";

    private Logger log = Logger.forClass(getClass());

    public RecordingControlWorker(Context context , WorkerParameters workerParams) {
        super(context, workerParams);

    }

    @Override
    public Result doWork() {
        // The checks below are separate ifs, not else-ifs, so recordingStarted runs both the
        // white-noise block and the resume block.
        Data inputData = getInputData();
        if (inputData == null) {
            return Result.failure();
        }
        String action = inputData.getString("recordingAction");
        if (action == null) {
           return Result.failure();
        }
        Context context = SleepzApplication.getInstance();
        // Preferences and server config are loaded here because the worker may run in a fresh
        // process after an alarm wakes the app.
        AppPrefs.init(context);

        if (SleepzApplication.getServerConfig() == null) {
            ConfigManager.loadConfig(context);
        }

        boolean recording = RecordingManager.checkPending();
        CurrentRecording currentRecording = RecordingManager.getCurrentRecording();

        if (recordingStarted.equals(action)) {
            if (AppPrefs.isWhiteNoisePlayInRecording()) {
                startRecordingTimer(context);
            }
        }

        // Re-arms the pending or snoozed alarm from the stored recording, for example after a
        // restart. Times are stored in seconds: 1,700,000,000 s becomes 1,700,000,000,000 ms. A
        // null time becomes 0, which is never in the future, so nothing is scheduled.
        if (recordingResumed.equals(action) || recordingStarted.equals(action)) {
            if (recording) {
                switch (currentRecording.getAlarmState()) {
                    case PENDING:
                        long alarmTime = currentRecording.getAlarmTimeSecs() == null ? 0 : currentRecording.getAlarmTimeSecs();
                        alarmTime = alarmTime * 1000;
                        if (alarmTime > System.currentTimeMillis()) {
                            scheduleAlarmStart(alarmTime);
                        }
                        break;
                    case SNOOZING:
                        long snoozeTime = currentRecording.getSnoozeEndTimeSecs() == null ? 0 : currentRecording.getSnoozeEndTimeSecs();
                        snoozeTime = snoozeTime * 1000;
                        if (snoozeTime > System.currentTimeMillis()) {
                            scheduleAlarmSnooze(snoozeTime);
                        }
                        break;
                }
                SleepRecordingNotification.buildNotification(context);
            }
        }

        if (recordingStopWhiteNoise.equals(action)) {
            stopWhiteNoise();
            SleepRecordingNotification.buildNotification(context);
        }

        if (recordingPlayWhiteNoise.equals(action)) {
            playWhiteNoise();
            SleepRecordingNotification.buildNotification(context);
        }

        boolean cancelAlarm = false;
        // A push notification may only trigger the alarm while the recording's alarm is still
        // PENDING; otherwise it is treated as cancelled and skips the next block.
        if (alarmPushNotification.equals(action)) {
            if (!recording || currentRecording.getAlarmState() != CurrentRecording.AlarmState.PENDING) {
                cancelAlarm = true;
            }
        }

        if (alarmStart.equals(action) || (cancelAlarm == false && alarmPushNotification.equals(action))) {
            // the alarm only fires while a recording has a pending or snoozing alarm
            if (!recording || currentRecording == null
                    || currentRecording.getAlarmState() != CurrentRecording.AlarmState.PENDING
                    && currentRecording.getAlarmState() != CurrentRecording.AlarmState.SNOOZING) {
                cancelAlarm = true;
            }
            // Runs even when the alarm is cancelled, so a queued snooze wake-up cannot fire again
            // after this.
            cancelAlarmSnooze();
            // Without the recording foreground service the alarm does not sound; a sounding alarm
            // is FIRING, so it can be snoozed or stopped.
            if (!RecordingManager.canFireAlarm()) {
                cancelAlarm = true;
            }
            if (ModeFlags.isReady() && !cancelAlarm) {
                Uri sound = AppPrefs.getAlarmSoundUri();
                // Only the first alarm in the account decides whether phone audio plays; it plays
                // for 30 * 1000 ms, so 30 seconds.
                List<Alarm> alarms = FSPDatabase.getInstance().getUserAccount().getAlarms();
                if (!alarms.isEmpty()) {
                    Alarm alarm = alarms.get(0);
                    if (alarm.isAlarmPhoneAudioEnabledFlag()) {
                        SoundService.playSoundForSeconds(context, sound, -1, 30 * 1000);
                    }
                }
                // Sends alarmStop automatically after 900 s (15 minutes) if the user does not act.
                scheduleStopAlarm(900L);
                SleepRecordingNotification.buildNotification(context);

                // The lock-screen alarm activity is started directly only below API 29 (Q). Later
                // versions restrict starting activities from the background.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                    Intent lockedAlarmIntent = new Intent(context, LockedAlarmActivity.class);
                    lockedAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(lockedAlarmIntent);
                }
                Intent intent = new Intent(appAlarmStart);
                intent.setPackage(AppContext.getPackageName());
                context.sendBroadcast(intent);
            }
        }

        if (alarmSnooze.equals(action)) {
            if (recording) {
                // Snooze applies only to a snoozing or firing alarm. stopAll silences it and drops
                // any pending start or auto-stop before trySnooze is attempted.
                if (currentRecording.getAlarmState() == CurrentRecording.AlarmState.SNOOZING || currentRecording.getAlarmState() == CurrentRecording.AlarmState.FIRING) {
                    cancelAlarmSnooze();

                    stopAll(context);
                    if (RecordingManager.trySnooze()) {
                        long end = 0;
                        // The snooze end is read only after trySnooze returns true; a null value
                        // is treated as 0.
                        if (currentRecording.getSnoozeEndTimeSecs() != null) {
                            end = currentRecording.getSnoozeEndTimeSecs();
                        }

                        scheduleAlarmSnooze(end * 1000);
                        Intent intent = new Intent(appAlarmSnooze);
                        intent.setPackage(AppContext.getPackageName());
                        context.sendBroadcast(intent);
                    }
                    SleepRecordingNotification.buildNotification(context);
                }
            }
        }

        if (alarmStop.equals(action)) {

            // Stopping is unconditional: it tries to cancel the alarm in the recording, silences
            // sound and cancels all scheduled start and stop alarms.
            RecordingManager.tryCancelAlarm();
            stopAll(context);
            SleepRecordingNotification.buildNotification(context);

            Intent intent = new Intent(appAlarmStop);
            intent.setPackage(AppContext.getPackageName());
            context.sendBroadcast(intent);

        }

        if (recordingStopped.equals(action)) {
            cancelAlarmSnooze();
            // Passes the stored stop time so the white-noise alarm is cancelled only if it still
            // lies in the future.
            cancelWhiteNoiseStop(AppPrefs.getWhiteNoiseStopTimeMs());
            stopAll(context);
            SleepRecordingNotification.cancelNotification(context);

            SoundWorker.enqueueAction(SoundService.STOP_ACTION);
        }

        return Result.success();
    }

    @Override
    public ForegroundInfo getForegroundInfo() {
        // Below API 31, expedited WorkManager work runs as a foreground service and needs this
        // notification; on 31 and above the default implementation is used.
        if (Build.VERSION.SDK_INT < 31) {
            return new ForegroundInfo(191521144, ForegroundServiceManager.getInstance().createNotification());
        } else {
            return super.getForegroundInfo();
        }
    }

    /**
     * Encodes the action under the same "recordingAction" key that doWork reads. If the expedited
     * quota is used up, the request runs as ordinary work instead of being rejected.
     */
    public static void enqueueRecordingAction(String recordingAction) {
        Data.Builder data = new Data.Builder();
        data.putString("recordingAction", recordingAction);

        WorkRequest recordingControlWorkRequest =
                new OneTimeWorkRequest.Builder(RecordingControlWorker.class)
                    .setInputData(data.build())
                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .build();

        WorkManager.getInstance(SleepzApplication.getInstance()).enqueue(recordingControlWorkRequest);
    }

    /**
     * Cancels the pending alarm start, stops playback and removes the auto-stop alarm; it leaves
     * the snooze alarm and white-noise stop alarm alone.
     */
    private void stopAll(Context context) {
        AppPrefs.init(context);
        cancelAlarmStart();
        stopSound(context);
        cancelStopAlarm();
    }

    private void stopSound(Context context) {
        SoundWorker.enqueueAction(SoundService.STOP_ACTION);
    }

    /**
     * Any earlier stop alarm is cancelled first, so at most one auto-stop is pending. Example: 900
     * s gives now + 900,000 ms.
     */
    private void scheduleStopAlarm(long secsFromNow) {
        cancelStopAlarm();
        long startTime = System.currentTimeMillis() + (secsFromNow * 1000);
        Context context = SleepzApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(alarmStop, null, context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 112118130, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exact alarms are used only on API 31+ when the app may schedule them. Otherwise, and on
        // all older versions, an inexact alarm that may still fire in idle mode is set.
        if (Build.VERSION.SDK_INT >= 31 && alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
        }
    }

    private void cancelStopAlarm() {
        Context context = SleepzApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(alarmStop, null, context, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 112118130, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        // Cancelling the PendingIntent itself too, not only the alarm, invalidates it for any
        // other holder.
        sender.cancel();
    }

    /**
     * Always returns true. Uses request code 11211813, which keeps it apart from the snooze alarm
     * even though both deliver the alarmStart action.
     */
    public static boolean scheduleAlarmStart(long alarmStartMs) {
        Context context = SleepzApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(alarmStart, null, context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 11211813, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= 31 && alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmStartMs, pendingIntent);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmStartMs, pendingIntent);
        }
        return true;
    }

    public static void cancelAlarmStart() {
        Context context = SleepzApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(alarmStart, null, context, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 11211813, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        sender.cancel();
    }

    /**
     * Uses plain set, so unlike the alarm schedules this stop may be deferred while the device is
     * idle. Always returns true.
     */
    public static boolean scheduleWhiteNoiseStop(long timeMs) {
        Context context = SleepzApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(recordingStopWhiteNoise, null, context, AlarmReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2389205, intent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeMs, pendingIntent);
        return true;
    }

    public static void cancelWhiteNoiseStop(long timeMs) {
        Context context = SleepzApplication.getInstance().getApplicationContext();
        // A stop time already in the past means the alarm has fired or was never set in the
        // future, so nothing is cancelled.
        if (timeMs < System.currentTimeMillis()) {
            return;
        }
        Intent intent = new Intent(recordingStopWhiteNoise, null, context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2389205, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Delivers alarmStart, like scheduleAlarmStart, but with its own request code. A snooze
     * wake-up and an original alarm can therefore be pending together and cancelled separately.
     */
    public static boolean scheduleAlarmSnooze(long alarmStartMs) {
        Context context = SleepzApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(alarmStart, null, context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1914215245, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= 31 && alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmStartMs, pendingIntent);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmStartMs, pendingIntent);
        }

        return true;
    }

    /**
     * Must match scheduleAlarmSnooze's action, component and request code exactly, or the snooze
     * alarm is not found.
     */
    public static void cancelAlarmSnooze() {
        Context context = SleepzApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(alarmStart, null, context, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 1914215245, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        sender.cancel();
    }

    private void playWhiteNoise() {
        Context context = getApplicationContext();
        Uri whiteNoiseUri = AppPrefs.getWhiteNoiseUri();
        SoundService.playPreview(context, whiteNoiseUri, -1);
    }

    private void stopWhiteNoise() {
        SoundWorker.enqueueAction(SoundService.STOP_ACTION);
   }

    /**
     * Starts white noise at recording start and plans when it stops, storing that stop time in
     * AppPrefs for later cancellation. Nothing happens if no white-noise sound is chosen.
     */
    private void startRecordingTimer(Context context) {
        AppPrefs.init(context);

        Uri whiteNoiseUri = AppPrefs.getWhiteNoiseUri();
        if (whiteNoiseUri == null) {
            return;
        }

        int whiteNoiseDurationType = AppPrefs.getWhiteNoiseDurationType();
        int whiteNoiseDurationSecs = -1;

        // Type 0 gives 5400 s. Type 1 uses the fixed duration, and 0 there means no white noise at
        // all. Type 2 adds 2700 s to the after-asleep duration: 600 gives 3300 s. Any other type
        // leaves -1.
        switch (whiteNoiseDurationType) {
            case 0:
                whiteNoiseDurationSecs = 5400; // 90 mins
                break;
            case 1:
                whiteNoiseDurationSecs = AppPrefs.getWhiteNoiseFixedDuration();
                if (whiteNoiseDurationSecs == 0) {
                    return;
                }
                break;
            case 2:
                whiteNoiseDurationSecs = AppPrefs.getWhiteNoiseAfterAsleepDuration() + 2700;
                break;
        }
        long now = System.currentTimeMillis();
        long illegalTimeMs = now + (whiteNoiseDurationSecs * 1000L);
        AppPrefs.setWhiteNoiseStopTimeMs(System.currentTimeMillis() + (whiteNoiseDurationSecs * 1000L));


        // A positive duration schedules the stop alarm, for example 5400 s gives now + 5,400,000
        // ms. With -1 no stop is scheduled but playback still starts.
        if (whiteNoiseDurationSecs > 0) {
            scheduleWhiteNoiseStop(illegalTimeMs);
        }
        if (whiteNoiseDurationSecs != 0) {
            SoundService.playPreview(context, AppPrefs.getWhiteNoiseUri(), -1);
        }
    }

}
