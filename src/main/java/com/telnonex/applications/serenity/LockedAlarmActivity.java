/*
 * Full-screen alarm screen shown over the lock screen while a recording's alarm fires or snoozes.
 * onCreate sets up the window and the stop and snooze buttons. onResume reads the current
 * recording's alarm state and either returns to the main screen, resumes a snooze countdown or
 * shows the firing view, and it polls every two seconds to close once no recording is pending.
 * Between onStart and onStop a receiver listens for stop, snooze and start broadcasts, so the
 * screen follows actions taken from notification buttons. The countdown timer is shared state and
 * is cancelled before every replacement and on pause.
 */
package com.telnonex.applications.serenity;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.tasks.RecordingStatusTask;
import com.telnonex.applications.serenity.tasks.RecordingHeartbeatTask;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Alarm;
import com.telnonex.smartbed.flan.dao.CurrentRecording;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Activity that is shown when an alarm triggers on a locked device.
 */

public class LockedAlarmActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Non-null only while a snooze countdown exists. Every path that replaces or drops it calls
     * cancelCountdown first, so an old timer cannot keep writing to the view.
     */
    private AlarmCountdownTimer countdownTimer;
    private TextView countdownView;
    /**
     * Created eagerly and reused across start and stop cycles; onStart recreates it only if it is
     * null.
     */
    private RecordingEventReceiver resultReceiver = new RecordingEventReceiver();


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so the views inflated later use it.
        AppPrefs.applyTheme(this);

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // These let the activity appear on top of the lock screen and wake the display. The
        // keyguard is asked to dismiss so the buttons can be reached.
        setShowWhenLocked (true);
        setTurnScreenOn(true);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardManager.requestDismissKeyguard(this, null);

        setContentView(AppResources.Layouts.lockedAlarmActivity);

        View b = findViewById(AppResources.Ids.alarmStopButton);
        b.setOnClickListener(this);
        b = findViewById(AppResources.Ids.alarmSnoozeButton);
        b.setOnClickListener(this);

        // If the alarm does not allow snooze, hide the snooze button
        List<Alarm> alarms = FSPDatabase.getInstance().getUserAccount().getAlarms();
        // Only the first alarm of the account decides whether snooze is offered. The snooze button
        // is hidden when that alarm's bed vibration flag is set.
        Alarm alarm = alarms.get(0);
        boolean canSnooze = !alarm.isAlarmBedVibrationEnabledFlag();
        if (!canSnooze) {
            findViewById(AppResources.Ids.alarmSnoozeButton).setVisibility(View.GONE);
        }

        countdownView = findViewById(AppResources.Ids.snoozeCountdownText);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Add a periodic check for a situation whwere an alarm is being dismissed by a
        // notification button, but the app is not brought to the foreground.
        // onResume will be called after the user taps the notification, so the UI
        // can be dismissed "manually"
        countdownView.post(new Runnable() {
            @Override
            public void run() {
                if (!isAlive()) {
                    return;
                }

                if (!RecordingManager.checkPending()) {
                    // There is no recording . Finish the alarm
                    Intent musicStopIntent = new Intent(RecordingControlWorker.alarmStop, null, LockedAlarmActivity.this,
                            RecordingControlWorker.class);
                    musicStopIntent.setPackage(getPackageName());
                    ForegroundServiceManager.startServiceSafely(musicStopIntent);
                    finish();
                }
                else {
                    countdownView.postDelayed(this, 2000);
                }
            }
        });

        CurrentRecording currRecording = RecordingManager.getCurrentRecording();
        // A missing recording is treated as NONE_SET, so the SNOOZING branch below only runs with
        // a non-null recording.
        CurrentRecording.AlarmState state = (currRecording != null)? currRecording.getAlarmState():
                CurrentRecording.AlarmState.NONE_SET;

        switch(state) {
        // Only a firing or snoozing alarm keeps this screen open. The other states start the main
        // screen, clearing activities above it, and finish this one.
        case NONE_SET:
        case FINISHED:
        case PENDING:
            // Don't show the alarm activity - return to the main screen
            Intent intent = new Intent(this, Main.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        case SNOOZING:
            // In the snoozing mode, a countdown timer needs to be shown
            // first cancel the timer, then restart it.
            if (countdownTimer != null)
            {
                countdownTimer.cancelCountdown();
                countdownTimer = null;
            }
            countdownView.setVisibility(View.VISIBLE);

            // Resume countdown timer
            long snoozeTimeMillis = currRecording.getSnoozeEndTimeSecs() == null ? 0L : currRecording.getSnoozeEndTimeSecs().longValue() * 1000;
            long timeMillis = snoozeTimeMillis - System.currentTimeMillis();

            countdownTimer = new AlarmCountdownTimer(timeMillis);
            countdownTimer.start();
            break;
        case FIRING:
            countdownView.setVisibility(View.GONE);
            findViewById(AppResources.Ids.alarmSnoozeButton).setEnabled(true);
            break;
        default:
            break;
        }

        // The physical volume buttons should control the alarm not the ring volume
        setVolumeControlStream(AudioManager.STREAM_ALARM);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unbind volume buttons and destroy active timer
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        // The timer is dropped on pause so it stops updating a hidden view; onResume rebuilds it
        // from the stored snooze end time.
        if (countdownTimer != null) {
            countdownTimer.cancelCountdown();
            countdownTimer = null;
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        if (resultReceiver == null) {
            resultReceiver = new RecordingEventReceiver();
        }

        // Register a broadcast receiver
        IntentFilter filter = new IntentFilter(RecordingControlWorker.appAlarmStop);
        filter.addAction(RecordingControlWorker.appAlarmSnooze);
        filter.addAction(RecordingControlWorker.appAlarmStart);

        // From API 33 the registration states whether the receiver is exported.
        // RECEIVER_NOT_EXPORTED keeps it from receiving broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT < 33) {
            registerReceiver(resultReceiver, filter);
        } else {
            registerReceiver(resultReceiver, filter, RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering a receiver that is not registered throws, so that failure is ignored.
        try {
            unregisterReceiver(resultReceiver);
        }
        catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == AppResources.Ids.alarmStopButton) {
            // Stop enqueues the stop action, runs a RecordingHeartbeatTask, and then leaves for
            // the main screen, which also cancels any countdown.
            RecordingControlWorker.enqueueRecordingAction(RecordingControlWorker.alarmStop);
            openNotificationSettings();
            returnToMain();
        }
        else if (id == AppResources.Ids.alarmSnoozeButton) {
            Analytics.trackActivity(getString(AppResources.Strings.alarmSnoozeEvent));
            // The screen stays open after snooze. The countdown is started by the receiver when
            // appAlarmSnooze arrives, not here.
            RecordingControlWorker.enqueueRecordingAction(RecordingControlWorker.alarmSnooze);
            skipRecording();
        }
    }

    private void openNotificationSettings() {

        RecordingHeartbeatTask task = new RecordingHeartbeatTask(LockedAlarmActivity.this);
        task.prepare().execute(new String[0]);

    }

    private void skipRecording() {

        RecordingStatusTask task = new RecordingStatusTask(LockedAlarmActivity.this);
        task.prepare().execute(new String[0]);
    }

    private void returnToMain() {
        Intent mainActivity = new Intent(this, Main.class);
        startActivity(mainActivity);
        if (countdownTimer != null) {
            countdownTimer.cancelCountdown();
            countdownTimer = null;
        }
        finish();
    }

    private void startSnoozeCountdown() {
        // Any existing timer is cancelled before a new one replaces it.
        if (countdownTimer != null) {
            countdownTimer.cancelCountdown();
            countdownTimer = null;
        }

        // A fixed label is shown at once so the view is not blank before the first tick replaces
        // it with the real remaining time.
        String timerStr = String.format("%d:%02d", 9, 0);
        String smsg = getString(AppResources.Strings.snoozeCountdownFormat, timerStr);
        countdownView.setText(smsg);

        countdownView.setVisibility(View.VISIBLE);
        CurrentRecording currRecording = RecordingManager.getCurrentRecording();
        // The remaining time comes from the stored end time, as in onResume, so both paths count
        // toward the same moment.
        long snoozeTimeMillis = currRecording.getSnoozeEndTimeSecs() == null ? 0L : currRecording.getSnoozeEndTimeSecs() * 1000;
        long timeMillis = snoozeTimeMillis - System.currentTimeMillis();
        countdownTimer = new AlarmCountdownTimer(timeMillis);
        countdownTimer.start();
    }

    @Override
    public void onBackPressed()
    {
        // Do nothing - the back button is ignored while the alarm is shown
    }

    private class AlarmCountdownTimer extends CountDownTimer {

        /**
         * A value of -1 marks a cancelled timer. onTick and onFinish check it, so callbacks that
         * arrive after cancellation leave the view alone.
         */
        long remainingMillis = 0;

        public AlarmCountdownTimer(long startTime) {
            super(startTime, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // This shares the lock with cancelCountdown, so a tick cannot run partway through a
            // cancellation.
            synchronized (this) {
                if (remainingMillis == -1) {
                    return; // ignore
                }

                remainingMillis = millisUntilFinished;

                // Splits the remaining time into minutes and leftover seconds. For example, 125000
                // ms gives 2 minutes and 125 - 120 = 5 seconds, shown as 2:05.
                String timerStr = String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                String smsg = getString(AppResources.Strings.snoozeCountdownFormat, timerStr);
                countdownView.setText(smsg);

                if (remainingMillis != -1) {
                    // Snooze stays disabled while the countdown runs. The start broadcast or the
                    // FIRING state enables it again.
                    findViewById(AppResources.Ids.alarmSnoozeButton).setEnabled(false);
                }
            }
        }

        @Override
        public void onFinish() {
            if(remainingMillis != -1) {
                String timerStr = String.format("%d:%02d", 0, 0);
                String smsg = getString(AppResources.Strings.snoozeCountdownFormat, timerStr);
                countdownView.setText(smsg);
            }
        }

        public void cancelCountdown() {
            synchronized (this) {
                // The marker is set before cancel() so any tick already queued sees it and
                // returns.
                remainingMillis = -1;
                cancel();
            }
        }
    }

    private class RecordingEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            if (intent.getAction().equals(RecordingControlWorker.appAlarmStop)) {
                // If the stop alarm notification button was clicked, this screen should be finished.
                returnToMain();
            }
            else if (intent.getAction().equals(RecordingControlWorker.appAlarmSnooze)) {
                startSnoozeCountdown();
            }
            else if (intent.getAction().equals(RecordingControlWorker.appAlarmStart)) {
                // On alarm start the countdown is hidden but keeps its space in the layout, and
                // snooze becomes available again.
                countdownView.setVisibility(View.INVISIBLE);
                findViewById(AppResources.Ids.alarmSnoozeButton).setEnabled(true);
            }
        }
    }

}
