/*
 * Acts as a static front end for the current sleep recording. Start, resume, end and the alarm
 * actions run under one lock, delegate to CurrentRecording, and hand follow-up work to
 * RecordingControlWorker. checkPending gates the alarm methods and refreshState, and it also
 * expires a Pending recording that ran past the maximum sleep duration by deleting it locally and
 * queuing a server delete. Listeners hear only the outcome of refreshState, and a few UI flags
 * kept alongside are cleared by reset.
 */
package com.telnonex.applications.serenity;

import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.CurrentRecording;
import com.telnonex.smartbed.flan.dao.SleepRecording;
import com.telnonex.smartbed.flan.dao.Station;

import java.util.ArrayList;
import java.util.List;

public class RecordingManager {

    private static com.telnonex.support.Logger log = com.telnonex.support.Logger.forClass(RecordingManager.class);
    /**
     * Guards every CurrentRecording change here; Java monitors are reentrant, so these methods can
     * call one another while holding it.
     */
    private static final Object lock = new Object();
    /**
     * Iterated only by refreshState.
     */
    private static List<RecordingListener> listeners = new ArrayList();
    private static boolean recordingUiDone = false;
    private static boolean returnToDashboard = false;
    private static boolean syncPending = false;

    public static void addListener(RecordingListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    public static void removeListener(RecordingListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    public static CurrentRecording.RecordingState getRecordingState() {
        synchronized (lock) {
            CurrentRecording current = CurrentRecording.getCurrent();
            return current == null ? CurrentRecording.RecordingState.UNKNOWN : current.getRecordingState();
        }
    }

    /**
     * Marks the current recording (if any) as ended.
     */
    public static void endRecording() {
        // A normal end moves a pending recording to Processing rather than Deleted.
        endRecording(false);
    }

    /**
     * Initiates a new sleep recording.
     *
     * @param startSecs       The start time in seconds.
     * @param endSecs         The end time in seconds.
     */
    public static void startRecording(long startSecs, long endSecs) {
        synchronized (lock) {
            CurrentRecording.startRecording(startSecs, endSecs);
            notifyRecordingStart(startSecs);
        }
    }

    public static void startRecordingWithAlarm(long startSecs, long endSecs, long sleepRecordingId) {
        synchronized (lock) {
            CurrentRecording.startRecordingWithAlarm(startSecs, endSecs, sleepRecordingId);
            notifyRecordingStart(startSecs);
        }
    }

    /**
     * The start time is stored in milliseconds, the worker is told a recording started, and any
     * bedtime reminder alarm is cancelled.
     */
    private static void notifyRecordingStart(long startSecs) {
        synchronized (lock) {
            AppPrefs.setRecordingStartMs(startSecs * 1000L);
            SleepzApplication.getInstance();
            RecordingControlWorker.enqueueRecordingAction(RecordingControlWorker.recordingStarted);
            BedtimeReminderManager.cancelAlarm(SleepzApplication.getInstance());
        }
    }

    /**
     * Resumes a pending recording.
     */
    public static void resumeRecording() {
        synchronized (lock) {
            SleepzApplication.getInstance();
            RecordingControlWorker.enqueueRecordingAction(RecordingControlWorker.recordingResumed);
        }
    }

    public static void refreshState() {
        synchronized (lock) {
            // One pending check decides both the action taken and the value passed to listeners.
            boolean waitingForUser = checkPending();
            if (waitingForUser) {
                resumeRecording();
            } else {
                endRecording(false);
            }
            // Listeners run under the lock after the resume or end work has been queued.
            for (RecordingListener listener : listeners) {
                listener.onStateChanged(waitingForUser);
            }
        }
    }

    /**
     * Marks the current recording (if any) as ended.
     *
     * @param deleted true if the recording is to be deleted. False otherwise.
     */
    public static void endRecording(boolean deleted) {
        synchronized (lock) {
            SleepzApplication.getInstance();
            CurrentRecording current = CurrentRecording.getCurrent();
            // Only a Pending or AutoPending recording changes state; any other is left alone, yet
            // the stop action and notification cancel below run in every case.
            if (current != null &&
                    (current.getRecordingState() == CurrentRecording.RecordingState.Pending
                            || current.getRecordingState() == CurrentRecording.RecordingState.AutoPending)) {
                if (deleted) {
                    current.setRecordingState(CurrentRecording.RecordingState.Deleted);
                } else {
                    current.setRecordingState(CurrentRecording.RecordingState.Processing);
                }
                FSPDatabase.getInstance().saveCurrentRecording(current);
            }

            RecordingControlWorker.enqueueRecordingAction(RecordingControlWorker.recordingStopped);
            SleepRecordingNotification.cancelNotification(SleepzApplication.getInstance().getApplicationContext());
        }
    }

    public static boolean canFireAlarm() {
        synchronized (lock) {
            if (!checkPending()) {
                return false;
            }
            // Alarm actions apply only to a pending recording; otherwise they return false without
            // touching CurrentRecording.
            return CurrentRecording.fireAlarm();
        }
    }

    public static boolean trySnooze() {
        synchronized (lock) {
            if (!checkPending()) {
                return false;
            }
            // The snooze length comes from preferences, in seconds.
            return CurrentRecording.snooze(AppPrefs.getAlarmSnoozeTimeInSec());
        }
    }

    public static boolean tryCancelAlarm() {
        synchronized (lock) {
            if (!checkPending()) {
                return false;
            }
            return CurrentRecording.cancelPendingAlarm();
        }
    }

    public static boolean tryFinishRecording() {
        synchronized (lock) {
            if (!checkPending()) {
                return false;
            }
            return CurrentRecording.finishRecording();
        }
    }

    /**
     * Returns whether the current recording is still pending. A pending recording that has run
     * longer than the maximum sleep duration is discarded and ended.
     *
     * @return true if the current recording is pending.
     */
    public static boolean checkPending() {
        synchronized (lock) {
            CurrentRecording current = CurrentRecording.getCurrent();
            if (current == null) {
                return false;
            }
            if (current.getRecordingState() != CurrentRecording.RecordingState.Pending &&
                    current.getRecordingState() != CurrentRecording.RecordingState.AutoPending) {
                return false;
            }

            // Only Pending has a time limit; an AutoPending recording is always reported as
            // pending.
            if (current.getRecordingState() == CurrentRecording.RecordingState.Pending) {
                long currentTime = System.currentTimeMillis() / 1000;
                // Elapsed whole minutes since the start. Example: a start 36000 s ago gives 600
                // minutes, which is past a 540-minute maximum.
                long pendingTime = (currentTime - current.getStartSecs()) / 60;
                if (pendingTime > ConfigManager.getMaxSleepDurationMinutes()) {
                    Station station = getActiveStation(false);
                    SleepRecording recording = FSPDatabase.getInstance().
                            getCurrentRecording().getSleepRecording();
                    // The current recording is cleared before the sleep recording is deleted and
                    // before endRecording runs.
                    FSPDatabase.getInstance().clearCurrentRecording();
                    if (recording == null) {
                        // Without a linked sleep recording there is nothing to delete, but the
                        // stop action is still queued.
                        RecordingManager.endRecording(false);
                        return false;
                    }
                    // The delete is keyed on the recording's device id.
                    ServerSync.enqueueSleepEventDelete(recording.getDeviceId(),
                            recording.getSource());
                    FSPDatabase.getInstance().deleteSleepRecording(recording);
                    // The expired recording is reported as not pending, so callers take no alarm
                    // action.
                    RecordingManager.endRecording(false);
                    return false;
                }
                return true;
            }

            return true;
        }
    }

    /**
     * With bedOnly set, a station with a blank IP counts as none; this class only calls it with
     * false.
     */
    private static final Station getActiveStation(boolean bedOnly) {
        final Station bed = FSPDatabase.getInstance().getActiveStation();
        if (!bedOnly) {
            return bed;
        }
        if (bed == null || CommonUtils.isBlank(bed.getIp())) {
            return null;
        }
        return bed;
    }

    /**
     * Whether the current recording has an alarm set.
     */
    public static boolean isAlarmEnabled() {
        synchronized (lock) {
            CurrentRecording current = CurrentRecording.getCurrent();
            // An alarm counts as set whenever its time is non-null, whatever value it holds.
            return current != null && current.getAlarmTimeSecs() != null;
        }
    }

    /**
     * Set when the stop screen has handed the finished recording over (true) or is still
     * finishing it by hand (false).
     */
    public static void setRecordingState(boolean done) {
        recordingUiDone = done;
    }

    /**
     * Set when the user left the recording screen for the dashboard rather than the summary.
     */
    public static void setReturnToDashboard(boolean value) {
        returnToDashboard = value;
    }

    /**
     * Set when a stopped recording could not be matched with the server's sleep data in time.
     */
    public static void setSyncPending(boolean value) {
        syncPending = value;
    }

    /**
     * On sign-out: forgets the flags above.
     */
    public static void reset() {
        synchronized (lock) {
            recordingUiDone = false;
            returnToDashboard = false;
            syncPending = false;
        }
    }

    public static CurrentRecording getCurrentRecording() {
        synchronized (lock) {
            return CurrentRecording.getCurrent();
        }
    }

    public interface RecordingListener {

        void onStateChanged(boolean waitingForUser);

    }

}
