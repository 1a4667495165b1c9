/*
 * Runs as a WorkManager worker that carries out one server action per run, chosen by the
 * "syncAction" string in its input data. Static helpers build that input and enqueue it as unique
 * work that waits for a network. The largest path is the sleep download. syncSleep fetches the
 * first page of summaries, then syncPages follows a stored pagination token through the later
 * pages, and syncPage handles each page by writing the current recording, the daily, weekly and
 * monthly summaries, sleep failures and coaching messages into the local database. Static state is
 * shared across worker runs: a three-value sync state that cancelSync can move to stopping, a
 * pending forced-download flag, the retry list of recent sleep failures, and two listener lists
 * that callers register with.
 */
package com.telnonex.applications.serenity;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Environment;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.actrack.Debrief;
import com.telnonex.applications.serenity.connectedapps.FitnessAppWorker;
import com.telnonex.applications.serenity.tasks.MessageTask;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.BedMotionEvents;
import com.telnonex.smartbed.flan.dao.Coaching;
import com.telnonex.smartbed.flan.dao.CurrentRecording;
import com.telnonex.smartbed.flan.dao.DebriefResponses;
import com.telnonex.smartbed.flan.dao.EnvironmentalData;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SleepEvents;
import com.telnonex.smartbed.flan.dao.SleepRecording;
import com.telnonex.smartbed.flan.dao.SleepSlot;
import com.telnonex.smartbed.flan.dao.SleepSpan;
import com.telnonex.smartbed.flan.dao.SnoreReliefEvents;
import com.telnonex.smartbed.flan.dao.User;
import com.telnonex.smartbed.flan.file.data.SummariesPeriod;
import com.telnonex.smartbed.flan.file.maintenance.SummaryFileManager;
import com.telnonex.smartbed.flan.file.objects.JsonSummariesFile;
import com.telnonex.smartbed.flan.file.objects.SummariesFile;
import com.telnonex.support.AppContext;
import com.telnonex.support.JsonDict;
import com.telnonex.support.Logger;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Background worker that exchanges sleep data and account state with the server.
 */
public class ServerSync extends Worker {

    private static final Logger log = Logger.forClass(ServerSync.class);

    /**
     * Parses the server's dayYYYYMMDD strings into LocalDate. Every use then turns the result into
     * UTC midnight in milliseconds as epoch day times 86400000.
     */
    private static final DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * Registered sync listeners. Every read and write synchronizes on this list. Each notifying
     * loop that catches a listener's exception removes that listener through the iterator, so a
     * listener that throws there is dropped after one failure.
     */
    static final ArrayList<SyncListener> listeners = new ArrayList<>();
    /**
     * Recent sleep failures keyed by failureId, in the order they were first stored. Storing a
     * failure again under the same id replaces the value but keeps its place. Entries leave only
     * through reportSleepFailure or clearSleepFailures.
     */
    private static final Map<Long, ActrackClientBase.SleepFailure> sleepFailures = new LinkedHashMap<>();
    /**
     * Values of syncState. Only syncPages moves stopped to running, only cancelSync moves running
     * to stopping, and syncPages puts the state back to stopped when its loop ends.
     */
    private static final int syncStopped = 0, syncRunning = 1, syncStopping = 2;
    /**
     * Shared by all worker instances. It is volatile so that the page loop and the cancel checks
     * in syncPage see a cancelSync made on another thread. Several methods below declare a local
     * named syncState that hides this field, which is why they write ServerSync.syncState.
     */
    private static volatile int syncState = syncStopped;
    /**
     * Set when a forced download is requested while a normal download is enqueued or running. The
     * normal run clears it after its own syncSleep and enqueues the forced download then. A forced
     * run clears it when it finishes.
     */
    private static boolean pendingForceDownload;

    /**
     * Batch buffers for storeSummaries. They are cleared at its start, filled per summary by the
     * store helpers, and written at its end with one replace call per kind. The *ChangedIds lists
     * name the sessions whose rows those replace calls swap for the buffered ones.
     */
    private ArrayList<SleepSlot>      sleepSlots = new ArrayList<>();
    private ArrayList<SleepSpan>      sleepSpans = new ArrayList<>();
    private ArrayList<SleepEvents>    sleepEvents = new ArrayList<>();
    private ArrayList<SnoreReliefEvents> snoreReliefEvents = new ArrayList<>();
    private ArrayList<BedMotionEvents> bedMotionEvents = new ArrayList<>();
    private ArrayList<EnvironmentalData> environmentalData = new ArrayList<>();
    private ArrayList<DebriefResponses> debriefResponses = new ArrayList<>();
    private ArrayList<Long> spanChangedIds = new ArrayList<>();
    private ArrayList<Long> cardioChangedIds = new ArrayList<>();
    private ArrayList<Long> debriefChangedIds = new ArrayList<>();
    private ArrayList<Long> eventChangedIds = new ArrayList<>();
    private ArrayList<Long> snoreChangedIds = new ArrayList<>();
    private ArrayList<Long> bedMotionChangedIds = new ArrayList<>();
    private ArrayList<Long> environmentChangedIds = new ArrayList<>();
    private ArrayList<SleepRecording> recordingsToDelete = new ArrayList<>();
    private ArrayList<SleepRecording> recordingsToUpdate = new ArrayList<>();
    private ArrayList<SleepRecording> recordingsToInsert = new ArrayList<>();

    /**
     * Wall-clock time of the latest first-page download, set just before that page is fetched in
     * syncSleep.
     */
    private long lastSyncMillis;
    /**
     * Sum of the parse times reported by each downloaded page, reset to zero when syncSleep
     * starts.
     */
    private long totalParseTime;

    /**
     * Reads the action and its parameters from the input data and runs the matching private method
     * on this worker's thread. It then handles any trigger notification or ack carried in the same
     * input. Missing input or a missing action fails the work outright.
     */
    @Override
    public Result doWork() {
        Data inputData = getInputData();
        if (inputData == null) {
            return Result.failure();
        }

        String syncAction = inputData.getString("syncAction");
        if (syncAction == null) {
            return Result.failure();
        }

        // Every action waits while ModeFlags.isIdle() is false. Retry asks WorkManager to run the
        // same request again later, with the same input data.
        if (!ModeFlags.isIdle()) {
            return Result.retry();
        }

        // Actions with no case here, such as "triggerNotify" and "triggerAck", do nothing in this
        // switch and reach only the trigger handling below. The trigger keys are read on every
        // run, whatever the action.
        switch (syncAction) {
            case "saveUser":
                saveUserRemoteInternal();
                break;

            case "updateClientDevice":
                uploadClientDevice();
                break;

            case "uploadDebrief":
                // The debrief travels as the JSON text written by enqueueDebriefUpload and is
                // parsed back here. A missing deviceId becomes 0.
                uploadDebrief(new Debrief(JsonDict.parse(inputData.getString("debrief"))), inputData.getLong("deviceId", 0L));
                break;

            case "downloadDebrief":
                downloadDebrief();
                break;

            case "saveUserGoal":
                updateBedtimeReminderInternal();
                break;

            case "deleteSleepEvent":
                deleteSleepEvent(inputData.getLong("deviceId", 0L), inputData.getLong("sleepId", 0L));
                break;

            case "updateBedtimeReminder":
                updateBedtimeReminder();
                break;

            case "updateCoaching":
                updateCoaching();
                break;

            case "updateSensors":
                updateSensors(inputData.getLong("deviceId", 0L), inputData.getLong("sleeptrackerProcessorID", 0L));
                break;

            case "updateSleeptracker":
                updateSleeptracker();
                break;

            case "updateSleepFailure":
                updateSleepDevice(inputData.getLong("deviceId", 0L), inputData.getLong("failureId", 0L));
                break;

            case "uploadEvent":
                // A missing start time falls back to the current time in seconds. A missing end
                // time or offset becomes 0.
                uploadEvent(inputData.getLong("timeGmtSecs", System.currentTimeMillis() / 1000L),
                        inputData.getLong("endTimeGmtSecs", 0L),
                        inputData.getInt("gmtOffsetSecs", 0), inputData.getString("eventType"),
                        inputData.getString("eventDetail"), inputData.getString("recoverTag"),
                        inputData.getLong("deviceId", 0L));
                break;

            // A forced download does not run beside a running normal one; it only sets the flag,
            // and the normal run enqueues the forced download when it ends. Example: downloadSleep
            // is RUNNING, so this run sets the flag and ends with success.
            case "downloadSleepForce":
                if (isRunning("downloadSleep")) {
                    pendingForceDownload = true;
                    break;
                }
                syncSleep(true);
                pendingForceDownload = false;
                break;

            // A normal download is skipped while a forced one runs. After its own sync it hands
            // over any forced request that arrived in the meantime by enqueuing it.
            case "downloadSleep":
                if (!isRunning("downloadSleepForce")) {
                    syncSleep(false);
                    if (pendingForceDownload) {
                        pendingForceDownload = false;
                        enqueueDownloadSleep(true);
                    }
                }
                break;
        }

        // The value must be the exact name of a TriggerType. An unknown name makes valueOf throw,
        // the empty catch swallows it, and no listener hears that trigger.
        String triggerNotify = inputData.getString("triggerNotify");
        if (triggerNotify != null) {
            try {
                TriggerType triggerType = TriggerType.valueOf(triggerNotify);
                switch (triggerType) {
                    // Only a sensor status change has local work to do before the listeners are
                    // told. Every other type goes straight to the listeners.
                    case SENSOR_STATUS_CHANGED:
                        FSPDatabase.getInstance().onSensorStatusChanged();
                        break;
                }
                // A listener that throws ends the loop in notifyTriggerListeners, so the listeners
                // after it miss this trigger.
                notifyTriggerListeners(triggerType, inputData.getStringArray("triggerNotifyArray"));
            }
            catch (Throwable ignore) { }
        }

        String triggerAck = inputData.getString("triggerAck");
        if (triggerAck != null) {
            try {
                // Sent only when getClient succeeds, so no ack goes out while the account is not
                // normal.
                getClient().sendTriggerAck(Version.getVersionForServer(), triggerAck);
            }
            catch (Exception ignore) { }
        }

        // Success is returned for every action, even when its server call failed inside a
        // swallowed exception. WorkManager therefore does not retry those.
        return Result.success();
    }

    @Override
    public ForegroundInfo getForegroundInfo() {
        Data inputData = getInputData();
        String action = inputData != null ? inputData.getString("syncAction") : "";
        // Only the two download actions get a data-sync notification; every other action gets
        // null. Both download actions are enqueued through enqueueDownloadWork as expedited work.
        if (action.equals("downloadSleep") || action.equals("downloadSleepForce")) {
            return createForegroundInfo(AppContext.getContext().getString(AppResources.Strings.download_sleep_notification));
        }
        return null;
    }

    public ServerSync(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void addListener(SyncListener listener) {
        synchronized (listeners) {
            // Adding a listener that is already present, judged by equals, does nothing, so it is
            // called once per event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(SyncListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Each of the two download actions is its own unique work name, so a normal request and a
     * forced request can be queued side by side. The "forcedownload" flag is written, but doWork
     * chooses between them by the action name.
     */
    public static void enqueueDownloadSleep(boolean force) {
        Data.Builder builder = new Data.Builder();
        builder.putString("syncAction", force ? "downloadSleepForce" : "downloadSleep")
               .putBoolean("forcedownload", force);
        enqueueDownloadWork(builder.build());
    }

    public static void enqueueDownloadSleep(boolean force, Context context) {
        enqueueDownloadSleep(force);
    }

    /**
     * Enqueued only while the account is normal. The run itself takes the cloud client directly
     * and does not check the account again.
     */
    public static void saveUserRemote() {
        if (AppPrefs.isAccountNormal()) {
            enqueueAction("saveUser");
        }
    }

    public static void saveUserGoalRemote() {
        if (AppPrefs.isAccountNormal()) {
            enqueueAction("saveUserGoal");
        }
    }

    /**
     * No account check here. In the run, getClient throws when the account is not normal and the
     * upload is skipped.
     */
    public static void requestClientDeviceUpdate() {
        enqueueAction("updateClientDevice");
    }

    public static void requestTriggerNotify(String data) {
        // a work of its own action, which doWork passes over to the trigger handling
        enqueueWork(new Data.Builder().putString("syncAction", "triggerNotify").putString("triggerNotify", data).build());
    }

    public static void requestTriggerNotify(String data, Context context) {
        requestTriggerNotify(data);
    }

    /**
     * doWork has no case for this action, so the run only sends the ack.
     */
    public static void requestTriggerAck(String data) {
        enqueueWork(new Data.Builder().putString("syncAction", "triggerAck").putString("triggerAck", data).build());
    }

    public static void enqueueDebriefUpload(Debrief d, long deviceId) {
        // If building the debrief JSON throws, the exception is swallowed and no work is enqueued.
        try {
            Data.Builder builder = new Data.Builder();
            builder.putString("syncAction", "uploadDebrief")
                   .putLong("deviceId", deviceId)
                   .putString("debrief", d.toJson().toJsonString());
            enqueueWork(builder.build());
        }
        catch (Exception ignore) { }
    }

    public static void requestDebriefDownload() {
        enqueueAction("downloadDebrief");
    }

    /**
     * One unique name covers every delete request. Example: asking to delete sleep 7 and then
     * sleep 8 before the first request runs leaves only the request for sleep 7.
     */
    public static void enqueueSleepEventDelete(long deviceID, long sleepID) {
        Data.Builder builder = new Data.Builder();
        builder.putString("syncAction", "deleteSleepEvent")
               .putLong("deviceId", deviceID)
               .putLong("sleepId", sleepID);
        enqueueWork(builder.build());
    }

    public static void enqueueSensorsUpdate(long deviceId, long sleeptrackerProcessorID) {
        Data.Builder builder = new Data.Builder();
        builder.putString("syncAction", "updateSensors")
               .putLong("deviceId", deviceId).putLong("sleeptrackerProcessorID", sleeptrackerProcessorID);
        enqueueWork(builder.build());
    }

    public static void requestSleeptrackerUpdate() {
        enqueueAction("updateSleeptracker");
    }

    public static void requestBedtimeReminderUpdate() {
        enqueueAction("updateBedtimeReminder");
    }

    public static void requestCoachingUpdate() {
        enqueueAction("updateCoaching");
    }

    /**
     * The action name doubles as the unique work name through enqueueWork.
     */
    private static void enqueueAction(String action) {
        enqueueStringParam("syncAction", action);
    }

    private static void enqueueStringParam(String key, String value) {
        Data.Builder builder = new Data.Builder();
        builder.putString(key, value);
        enqueueWork(builder.build());
    }

    /**
     * Work is unique per syncAction name, or per the name given, with KEEP. While a request with
     * the same name is enqueued or running, a new one is dropped along with its input data. Every
     * request waits for a connected network.
     */
    private static void enqueueWork(Data inputData) {
        enqueueWork(inputData, inputData.getString("syncAction"));
    }

    /**
     * Lets a caller choose a unique name other than the action, as reportSleepFailure does for
     * each failure.
     */
    private static void enqueueWork(Data inputData, String uniqueName) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ServerSync.class)
                .setInputData(inputData)
                .setConstraints(constraints)
                .build();

        // The WorkManager instance is taken from the application instance, so these static helpers
        // need no Context.
        WorkManager.getInstance(SleepzApplication.getInstance()).enqueueUniqueWork(
                uniqueName,
                ExistingWorkPolicy.KEEP,
                workRequest
        );
    }

    /**
     * Unlike enqueueWork, this path is expedited, and it falls back to ordinary work when the
     * expedited quota is used up. Where expedited work runs as a foreground service, WorkManager
     * asks getForegroundInfo for its notification.
     */
    private static void enqueueDownloadWork(Data inputData) {
        // A forced request is folded into a pending normal download instead of being queued. The
        // normal run reads pendingForceDownload when it ends and enqueues the forced download
        // then.
        if ("downloadSleepForce".equals(inputData.getString("syncAction"))
                && isDownloadPending("downloadSleep")) {
            pendingForceDownload = true;
            return;
        }
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ServerSync.class)
                .setInputData(inputData)
                .setConstraints(constraints)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build();

        // Unique per action name with KEEP, so a second forced request while one is still pending
        // is dropped here as well.
        WorkManager.getInstance(SleepzApplication.getInstance()).enqueueUniqueWork(
                inputData.getString("syncAction"),
                ExistingWorkPolicy.KEEP,
                workRequest
        );
    }

    /**
     * True while the named unique work waits in the queue or runs. Finished, failed or cancelled
     * entries do not count.
     */
    private static boolean isDownloadPending(String workName) {
        return isEnqueued(workName) || isRunning(workName);
    }

    private static boolean isEnqueued(String workName) {
        return hasWorkInState(workName, WorkInfo.State.ENQUEUED);
    }

    private static boolean isRunning(String workName) {
        return hasWorkInState(workName, WorkInfo.State.RUNNING);
    }

    /**
     * Blocks the calling thread until the work info query completes. An interrupt or a failed
     * query is swallowed and reads as false, so callers proceed as if nothing were pending.
     */
    private static boolean hasWorkInState(String workName, WorkInfo.State state) {
        ListenableFuture<List<WorkInfo>> f = WorkManager.getInstance(SleepzApplication.getInstance()).getWorkInfosForUniqueWork(workName);
        try {
            for (WorkInfo workInfo : f.get()) {
                if (workInfo.getState() == state) {
                    return true;
                }
            }
        }
        catch (ExecutionException | InterruptedException ignore) { }
        return false;
    }

    public static ArrayList<ActrackClientBase.SleepFailure> getSleepFailures() {
        // A copy of the values in insertion order. Changing the returned list does not change the
        // retry list.
        return new ArrayList<>(sleepFailures.values());
    }

    /**
     * An unknown id is ignored. Reporting removes the failure from the map, so retrying the same
     * id twice enqueues the report only once.
     */
    public static void retrySleepFailure(long failureId) {
        ActrackClientBase.SleepFailure failure = sleepFailures.get(failureId);
        if (failure == null) {
            return;
        }
        reportSleepFailure(failure);
    }

    /**
     * Drops every failure from the retry list without reporting it.
     */
    public static void clearSleepFailures() {
        sleepFailures.clear();
    }

    /**
     * Called for a retry the user asks for and for failures older than the seven-day cutoff in
     * storeSleepFailures. The run uploads the device, sends the profile, then calls
     * updateSleepDevice for the failure.
     */
    private static void reportSleepFailure(ActrackClientBase.SleepFailure failure) {
        Data.Builder builder = new Data.Builder();
        builder.putString("syncAction", "updateSleepFailure")
               .putLong("deviceId", failure.deviceId)
               .putLong("failureId", failure.failureId);
        // Unique per failure, so reports of different failures do not replace each other.
        enqueueWork(builder.build(), "updateSleepFailure" + failure.failureId);
        // The failure is removed as soon as its work is enqueued, not when the server call
        // succeeds.
        sleepFailures.remove(failure.failureId);
    }

    /**
     * Every action that goes through here does nothing while the account is not normal, because
     * each caller catches the exception.
     */
    private CloudApiClient getClient() throws Exception {
        if (!AppPrefs.isAccountNormal()) {
            throw new Exception("Not logged in");
        }
        return SleepzApplication.getCloudClient(SleepzApplication.getInstance());
    }

    private synchronized void syncSleep(final boolean forceDownload) {
        totalParseTime = 0;
        final SyncState syncState;
        try {
            // getClient throws when the account is not normal. The outer catch then ends the run
            // without telling any listener.
            syncState = new SyncState(getClient());
            long lastSyncTime = AppPrefs.getLastServerSummaryTimeMs();

            // The first page is fetched when forced, or when the last recorded server summary time
            // is one hour (3600000 ms) or more before the start of this sync. Otherwise only a
            // stored pagination token is followed. Example: a gap of 1800000 ms without force goes
            // straight to syncPages.
            if (forceDownload || syncState.startedAt - lastSyncTime >= 3600000L) {

                synchronized (listeners) {
                    Iterator<SyncListener> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        try { iterator.next().onSyncStarted(true); } catch (Exception ex) {
                            ex.printStackTrace();
                            iterator.remove();
                        }
                    }
                }

                try {
                    // Comparing the newest sleep date before and after the first page decides
                    // whether sleep data changed; newly stored sleep failures count as a change
                    // too. The fitness write and onSleepDataChanged run only in that case.
                    Date beforeSleep = FSPDatabase.getInstance().getLatestSleepDate();
                    int failuresBefore = sleepFailures.size();
                    lastSyncMillis = System.currentTimeMillis();

                    // syncState.page starts at 1, so this call also stores the current recording.
                    // When the server returns a token, the call advances the page and saves that
                    // token.
                    syncPage(syncState);
                    Date afterSleep = FSPDatabase.getInstance().getLatestSleepDate();
                    synchronized (listeners) {
                        Iterator<SyncListener> iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            try { iterator.next().onSyncFinished(); } catch (Exception ex) {
                                ex.printStackTrace();
                                iterator.remove();
                            }
                        }
                    }

                    // Example: beforeSleep null and afterSleep set means the first sleep has just
                    // arrived, so listeners are told. Equal dates with no new failures tell no
                    // one.
                    if (afterSleep != null || sleepFailures.size() > failuresBefore) {
                        if (afterSleep == null || beforeSleep == null || (beforeSleep.compareTo(afterSleep) != 0) || sleepFailures.size() > failuresBefore) {
                            synchronized (listeners) {
                                FitnessAppWorker.requestMostRecentWrite();
                                listeners.iterator();
                                Iterator<SyncListener> iterator = listeners.iterator();
                                while (iterator.hasNext()) {
                                    try { iterator.next().onSleepDataChanged(); } catch (Exception ex) {
                                        ex.printStackTrace();
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }

                    if (syncState.pageToken != null) {
                        AppPrefs.setPaginationToken(syncState.pageToken);
                    }

                    // Follows any remaining pages with a new SyncState that starts at page 2.
                    syncPages();
                }
                catch (Exception ex) {
                    // Any exception from the first page, including the Cancelled exception thrown
                    // by syncPage, tells every listener the sync failed. syncPages is then not
                    // reached.
                    synchronized (listeners) {
                        for (SyncListener listener : listeners) {
                            listener.onSyncFailed(true);
                        }
                    }
                }

            } else {
                // Within the hour, a download only resumes an interrupted page chain. With no
                // stored token it does nothing.
                syncPages();
            }
        } catch (Exception ex) {
        }
    }

    private void syncPages() {
        // A quick check without the lock, repeated inside it. Only one thread can move the state
        // to running, and a second call made while pages are loading returns at once.
        if (ServerSync.syncState != syncStopped) {
            return;
        }
        String paginationToken = AppPrefs.getPaginationToken();
        if (paginationToken != null) {
            synchronized (ServerSync.class) {
                if (ServerSync.syncState != syncStopped) {
                    return;
                }
                ServerSync.syncState = syncRunning;
            }

            try {
                CloudApiClient client = getClient();
                // A new SyncState also takes a new startedAt, which becomes the upper time bound
                // sent for these pages.
                SyncState syncState = new SyncState(client);
                syncState.client = getClient();
                syncState.pageToken = paginationToken;
                // A stored token always points past the first page.
                syncState.page = 2;
                // The loop also stops when cancelSync moves the state to stopping, when a page
                // returns no token, or when the account stops being normal.
                while (ServerSync.syncState == syncRunning && syncState.pageToken != null &&
                        AppPrefs.isAccountNormal()) {

                    ActrackClientBase.Result res = syncPage(syncState);
                    // An auth failure gets one retry with a newly obtained client. A second
                    // failure, or any other failure, ends the loop and keeps the stored token for
                    // a later run.
                    if (res.isAuthFailed()) {
                        syncState.client = getClient();
                        res = syncPage(syncState);
                        if (!res.isSuccess()) {
                            break;
                        }
                    }
                    else if (!res.isSuccess()) {
                        break;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after any exit from the loop, including a Cancelled exception, so a later
            // sync can start again.
            ServerSync.syncState = syncStopped;
            // Wakes any thread waiting on this worker instance's monitor.
            synchronized (this) {
                notifyAll();
            }
        }
    }

    private synchronized ActrackClientBase.Result syncPage(SyncState syncState) throws Exception {
        // Asks for summaries between the fixed start time and this sync's start, both in seconds.
        // It also sends the last server summary time and the configured chunk size, and the page
        // token continues where the previous page ended.
        ActrackClientBase.Result r = syncState.client.downloadSleepSummaries(syncState.startTime,
                syncState.startedAt / 1000L, AppPrefs.getLastServerSummaryTimeMs() / 1000L,
                ConfigManager.getDownloadSleepChunkSize(), syncState.pageToken, true);
        totalParseTime += r.parseTime;

        if (r.isSuccess() && r.summary != null) {

            // check to see if we've been cancelled.
            if (syncStopping == ServerSync.syncState) {
                throw new Exception("Cancelled");
            }

            // Page 1 always writes the current recording, so a null recording there clears the
            // local one. Later pages change it only when they carry a recording.
            if ((syncState.page == 1) || (r.summary.currentSleepRecording != null)) {
                storeCurrentRecording(r.summary.currentSleepRecording);
            }

            // check to see if we've been cancelled.
            if (syncStopping == ServerSync.syncState) {
                throw new Exception("Cancelled");
            }

            if (r.summary.sleepDailySummaries != null) {
                try {
                    ActrackClientBase.SleepSummary[] sleepDailySummaries = r.summary.sleepDailySummaries;
                    // Existing daily rows are looked up by server sleep id, in one query for the
                    // whole page.
                    Long[] sleepIdArray = new Long[sleepDailySummaries.length];
                    for (int i = 0; i < sleepIdArray.length; ++i) {
                        sleepIdArray[i] = new Long(sleepDailySummaries[i].id);
                    }
                    List<SleepData> sleepDatas = FSPDatabase.getInstance().getSleepDataByIds(sleepIdArray);
                    // Only this daily call's result is kept. When it reports a pending recording,
                    // the chain state records it.
                    if (storeSummaries(sleepDailySummaries, sleepDatas, 5, r.json)) {
                        syncState.foundPending = true;
                    }
                } catch (Exception ex) {
                    // A failure while storing one kind of summary is printed and the page moves on
                    // to the next kind, so the token still advances past that page.
                    ex.printStackTrace();
                }
            }

            // check to see if we've been cancelled.
            if (syncStopping == ServerSync.syncState) {
                throw new Exception("Cancelled");
            }

            if (r.summary.sleepWeeklySummaries != null) {
                try {
                    ActrackClientBase.SleepSummary[] sleepWeeklySummaries = r.summary.sleepWeeklySummaries;
                    Long[] datesUTCs = new Long[sleepWeeklySummaries.length];
                    for (int i = 0; i < datesUTCs.length; ++i) {
                        LocalDate localDate = LocalDate.from(dayFormat.parse(sleepWeeklySummaries[i].dayYYYYMMDD));
                        // Weekly and monthly rows are keyed by UTC midnight of their day. Example:
                        // a day at epoch day 2 gives 2 * 86400000 = 172800000.
                        datesUTCs[i] = new Long(localDate.atStartOfDay( ZoneOffset.UTC).getLong(ChronoField.EPOCH_DAY) * 86400000L);
                    }
                    List<SleepData> sleepDatas = FSPDatabase.getInstance().getWeeklySleepData(datesUTCs);
                    storeSummaries(r.summary.sleepWeeklySummaries, sleepDatas, 4, r.json);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // check to see if we've been cancelled.
            if (syncStopping == ServerSync.syncState) {
                throw new Exception("Cancelled");
            }

            if (r.summary.sleepMonthlySummaries != null) {
                try {
                    ActrackClientBase.SleepSummary[] sleepMonthlySummaries = r.summary.sleepMonthlySummaries;
                    Long[] datesUTCs = new Long[sleepMonthlySummaries.length];
                    for (int i = 0; i < datesUTCs.length; ++i) {
                        LocalDate localDate = LocalDate.from(dayFormat.parse(sleepMonthlySummaries[i].dayYYYYMMDD));
                        datesUTCs[i] = new Long(localDate.atStartOfDay( ZoneOffset.UTC).getLong(ChronoField.EPOCH_DAY) * 86400000L);
                    }
                    List<SleepData> sleepDatas = FSPDatabase.getInstance().getMonthlySleepData(datesUTCs);
                    storeSummaries(r.summary.sleepMonthlySummaries, sleepDatas, 2, r.json);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // check to see if we've been cancelled.
            if (syncStopping == ServerSync.syncState) {
                throw new Exception("Cancelled");
            }

            if (r.summary.sleepFailures != null) {
                storeSleepFailures(r.summary.sleepFailures);
            }

            // check to see if we've been cancelled.
            if (syncStopping == ServerSync.syncState) {
                throw new Exception("Cancelled");
            }

            // Coaching is stored as soon as it arrives with the page, outside the batch that
            // storeSummaries writes.
            if (r.summary.coachingMessages != null && r.summary.coachingMessages.length > 0) {
                ActrackClientBase.CoachingMessage[] incoming = r.summary.coachingMessages;
                // Sorted in place by the message class's own ordering before conversion.
                Arrays.sort(incoming);

                ArrayList<Coaching> coachingList = new ArrayList<>();
                User user = FSPDatabase.getInstance().getUserAccount();
                for (ActrackClientBase.CoachingMessage incomingCoaching : incoming) {
                    // A template id that does not parse as a number is stored as 0.
                    Long templateId = 0L;
                    long sleepSummaryId = incomingCoaching.sleepSummaryId;
                    try { templateId = Long.parseLong(incomingCoaching.messageTemplateId); } catch (Exception ignored) { }

                    coachingList.add(new Coaching(null, incomingCoaching.displayAfterTimeSecs, incomingCoaching.title, incomingCoaching.body, incomingCoaching.url,
                            incomingCoaching.type, incomingCoaching.category, templateId, sleepSummaryId, user.getUserId()));
                }
                FSPDatabase.getInstance().insertCoaching(coachingList);

                synchronized (listeners) {
                    Iterator<SyncListener> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        try { iterator.next().onCoachingUpdated(); } catch (Exception e) {
                            e.printStackTrace();
                            iterator.remove();
                        }
                    }
                }
            }

            // Saved after each successful page, so an interrupted chain resumes at the next page
            // on a later run. A null token clears the stored one.
            AppPrefs.setPaginationToken(r.paginationToken);
            syncState.pageToken = r.paginationToken;

            if (syncState.pageToken != null) {
                // Listeners get the number of the page just stored, and then page moves on.
                // Example: after page 1 they receive onPageLoaded(1) and page becomes 2.
                int loadedPage = syncState.page++;
                synchronized (listeners) {
                    Iterator<SyncListener> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        try {
                            iterator.next().onPageLoaded(loadedPage);
                        } catch (Exception ex) {
                            iterator.remove();
                        }
                    }
                }
            }
            else {
                // The last page. The server's current time becomes the new baseline for the
                // one-hour check in syncSleep and for the time argument of the next download.
                FitnessAppWorker.requestLastMonthWrite();
                requestCoachingUpdate();
                AppPrefs.setLastServerSummaryTimeMs(r.currentServerTime);
                synchronized (listeners) {
                    Iterator<SyncListener> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        try { iterator.next().onSyncCompleted(true); } catch (Exception ex) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        else {
            // A failed request leaves the token and the page unchanged. Callers read the returned
            // Result to decide whether to stop.
            synchronized (listeners) {
                for (SyncListener listener : listeners) {
                    listener.onSyncFailed(true);
                }
            }
        }
        return r;
    }

    // type: 5 = daily, 4 = weekly, 2 = monthly summaries
    private boolean storeSummaries(ActrackClientBase.SleepSummary[] incoming, List<SleepData> existing, int type, JsonDict incomingJs) {
        // Locks this worker so the shared batch buffers are not filled by two calls at once.
        synchronized (ServerSync.this) {
            spanChangedIds.clear();
            cardioChangedIds.clear();
            debriefChangedIds.clear();
            eventChangedIds.clear();
            snoreChangedIds.clear();
            bedMotionChangedIds.clear();
            environmentChangedIds.clear();
            sleepSpans.clear();
            sleepSlots.clear();
            sleepEvents.clear();
            bedMotionEvents.clear();
            snoreReliefEvents.clear();
            environmentalData.clear();
            debriefResponses.clear();
            recordingsToDelete.clear();
            recordingsToUpdate.clear();
            recordingsToInsert.clear();
            boolean foundPending = false;

            for (ActrackClientBase.SleepSummary sleepSummary : incoming) {
                // Each summary's day string is parsed here. A malformed one throws out of the
                // loop, and the caller's catch drops the rest of that kind, including the rows
                // already buffered.
                LocalDate localDate = LocalDate.from(dayFormat.parse(sleepSummary.dayYYYYMMDD));
                SleepData sleepData = null;

                // Monthly rows match by date and a getUserMonths() of 1. A match also adds its
                // year to the prefs list of years to download.
                if (type == 2) {
                    for (SleepData candidate : existing) {
                        if (candidate.getDate().getTime() == (localDate.atStartOfDay(ZoneOffset.UTC).getLong(ChronoField.EPOCH_DAY) * 86400000L) && candidate.getUserMonths() == 1) {
                            sleepData = candidate;

                            AppPrefs.addYearToDownload(Integer.toString(LocalDate.ofEpochDay(sleepData.getDate().getTime()/86400000L).getYear()));
                            break;
                        }
                    }
                    if (sleepData == null) {
                        sleepData = new SleepData();
                    }
                }
                else if (type == 4) {
                    for (SleepData candidate : existing) {
                        if (candidate.getDate().getTime() == (localDate.atStartOfDay(ZoneOffset.UTC).getLong(ChronoField.EPOCH_DAY) * 86400000L) && candidate.getUserWeeks() == 1) {
                            sleepData = candidate;
                            break;
                        }
                    }
                    if (sleepData == null) {
                        sleepData = new SleepData();
                    }
                }
                else if (type == 5) {
                    // Daily rows match by the server id held in source. A summary with no match
                    // gets a new SleepData.
                    long sleepId = sleepSummary.id;
                    for (SleepData candidate : existing) {
                        if (candidate.getSource() == sleepSummary.id) {
                            sleepData = candidate;
                            break;
                        }
                    }
                    if (sleepData == null) {
                        sleepData = new SleepData();
                    }
                }

                // A deleted summary removes the local row only when that row matches by id or by
                // date and has a session id. Nothing of a deleted summary is stored.
                if (sleepSummary.status.equals("Deleted")) {
                    if (sleepSummary.id == sleepData.getSource() || (localDate != null && sleepData.getDate() != null && localDate.isEqual(LocalDate.ofEpochDay(sleepData.getDate().getTime()/86400000L)))) {
                        if (sleepData.getSessionId() != null) {
                            // For a daily sleep less than 30 days old, the fitness app is asked to
                            // remove the range from the first span's start to the last span's end
                            // before the local row is deleted.
                            if (type == 5 && isRecent(sleepData)) {
                                List<SleepSpan> spans = sleepData.getSpans();
                                if (!spans.isEmpty()) {
                                    FitnessAppWorker.requestSleepDataDeletion(spans.get(0).getStartTime(), spans.get(spans.size() - 1).getEndTime());
                                }
                            }

                            FSPDatabase.getInstance().deleteSleepData(sleepData);
                            if (type == 5) {
                                // delete file
                                SummaryFileManager.getInstance().deleteFile(new SummariesFile(AppPrefs.getExternalUserIdToken(), Long.toString(sleepData.getSource()), SummariesPeriod.DAY));
                            }
                        }
                    }
                    continue;
                }

                // Server seconds become milliseconds for the stored start and end times.
                long sleepStartDateUTC = sleepSummary.sleepRecordingStartSecs * 1000L;
                long sleepEndDateUTC = sleepSummary.sleepRecordingStopSecs * 1000L;

                sleepData.setSource(sleepSummary.id);
                sleepData.setAwakeAvg(sleepSummary.awakeAvgSecs);
                sleepData.setAwakeMax(sleepSummary.awakeMaxSecs);
                sleepData.setAwakeMin(sleepSummary.awakeMinSecs);
                sleepData.setAwakeTotal(sleepSummary.awakeTotalSecs);
                sleepData.setDaysWithData(sleepSummary.daysWithData);
                sleepData.setDeepAvg(sleepSummary.deepAvgSecs);
                sleepData.setDeepMax(sleepSummary.deepMaxSecs);
                sleepData.setDeepMin(sleepSummary.deepMinSecs);
                sleepData.setDeepTotal(sleepSummary.deepTotalSecs);
                sleepData.setHrAvg(sleepSummary.hrAvg);
                sleepData.setHrResting(sleepSummary.hrResting);
                sleepData.setInBedAvg(sleepSummary.inBedAvgSecs);
                sleepData.setInBedMax(sleepSummary.inBedMaxSecs);
                sleepData.setInBedMin(sleepSummary.inBedMinSecs);
                sleepData.setInBedTotal(sleepSummary.inBedTotalSecs);
                sleepData.setLightAvg(sleepSummary.lightAvgSecs);
                sleepData.setLightMax(sleepSummary.lightMaxSecs);
                sleepData.setLightMin(sleepSummary.lightMinSecs);
                sleepData.setLightTotal(sleepSummary.lightTotalSecs);
                sleepData.setRemAvg(sleepSummary.remAvgSecs);
                sleepData.setRemMax(sleepSummary.remMaxSecs);
                sleepData.setRemMin(sleepSummary.remMinSecs);
                sleepData.setRemTotal(sleepSummary.remTotalSecs);
                sleepData.setRrAvg(sleepSummary.rrAvg);
                sleepData.setRrResting(sleepSummary.rrResting);
                sleepData.setSleepAvg(sleepSummary.sleepAvgSecs);
                sleepData.setSleepMax(sleepSummary.sleepMaxSecs);
                sleepData.setSleepMin(sleepSummary.sleepMinSecs);
                sleepData.setSleepPeriodDays(sleepSummary.sleepPeriodDays);
                sleepData.setSleepTotal(sleepSummary.sleepTotalSecs);

                // The date is stored as UTC midnight of the summary's day.
                sleepData.setDate(new Date(localDate.atStartOfDay(ZoneOffset.UTC).getLong(ChronoField.EPOCH_DAY) * 86400000L));
                sleepData.setTimeToSleepAvg(sleepSummary.timeToSleepAvgSecs);
                sleepData.setTimeToSleepMax(sleepSummary.timeToSleepMaxSecs);
                sleepData.setTimeToSleepMin(sleepSummary.timeToSleepMinSecs);
                sleepData.setTimeToSleepTotal(sleepSummary.timeToSleepTotalSecs);

                sleepData.setStartTime(sleepStartDateUTC);
                sleepData.setEndTime(sleepEndDateUTC);
                sleepData.setAwakeCount(sleepSummary.awakeCount);
                sleepData.setSleepScore(sleepSummary.sleepScore);
                sleepData.setDeviceId(sleepSummary.deviceId);
                sleepData.setSleeptrackerProcessorID(sleepSummary.sleeptrackerProcessorID);
                sleepData.setStatus(sleepSummary.status);

                sleepData.setRecordingReason(sleepSummary.recordingReason);
                sleepData.setSleepEfficiency(sleepSummary.sleepEfficiencyPercent);
                sleepData.setSleepEfficiencyAvg(sleepSummary.sleepEfficiencyPercentAvg);
                sleepData.setSleepEfficiencyMin(sleepSummary.sleepEfficiencyPercentMin);
                sleepData.setSleepEfficiencyMax(sleepSummary.sleepEfficiencyPercentMax);
                sleepData.setDeepSleepPercentage(sleepSummary.deepSleepPercentage);
                sleepData.setDeepSleepPercentageAvg(sleepSummary.deepSleepPercentageAvg);
                sleepData.setDeepSleepPercentageMin(sleepSummary.deepSleepPercentageMin);
                sleepData.setDeepSleepPercentageMax(sleepSummary.deepSleepPercentageMax);
                sleepData.setAwakeCountAvg(sleepSummary.awakeCountAvg);
                sleepData.setAwakeCountMin(sleepSummary.awakeCountMin);
                sleepData.setAwakeCountMax(sleepSummary.awakeCountMax);
                sleepData.setSleepScoreAvg(sleepSummary.sleepScoreAvg);
                sleepData.setSleepScoreMin(sleepSummary.sleepScoreMin);
                sleepData.setSleepScoreMax(sleepSummary.sleepScoreMax);
                sleepData.setGoalSleepMinutes(sleepSummary.goalSleepMinutes);
                sleepData.setGoalPercentage(sleepSummary.goalPercentage);
                sleepData.setGoalPercentageAvg(sleepSummary.goalPercentageAvg);
                sleepData.setGoalPercentageMin(sleepSummary.goalPercentageMin);
                sleepData.setGoalPercentageMax(sleepSummary.goalPercentageMax);
                sleepData.setSleepRecordingStartSecsGmtOffset(sleepSummary.sleepRecordingStartSecsGmtOffset);
                sleepData.setFirstAsleepTimeSinceMidnightMinsAvg(sleepSummary.firstAsleepTimeSinceMidnightMinsAvg);
                sleepData.setBedTime(sleepSummary.bedTime);
                sleepData.setRiseTime(sleepSummary.riseTime);
                sleepData.setBedTimeRange(sleepSummary.bedTimeRange);
                sleepData.setRiseTimeRange(sleepSummary.riseTimeRange);
                sleepData.setBreathingAnomalyIndex(sleepSummary.breathingAnomalyIndex);

                // The user id goes into the column for this summary's period, the same column that
                // the monthly and weekly matching above reads.
                switch (type) {
                    case 5:
                        sleepData.setUserDays(FSPDatabase.getInstance().getUserAccount().getUserId());
                        break;
                    case 4:
                        sleepData.setUserWeeks(FSPDatabase.getInstance().getUserAccount().getUserId());
                        break;
                    case 2:
                        sleepData.setUserMonths(FSPDatabase.getInstance().getUserAccount().getUserId());
                        break;
                }

                // For an existing recent daily sleep, the old span range is read from the database
                // copy, and the fitness app is asked to delete that range before the row is
                // overwritten.
                if (type == 5) {
                    if (sleepData.getSessionId() != null) {
                        if (isRecent(sleepData)) {
                            for (SleepData oldData : FSPDatabase.getInstance().getSleepDataByIds(new Object[]{sleepData.getSource()})) {
                                List<SleepSpan> oldSpans = oldData.getSpans();
                                if (!oldSpans.isEmpty()) {
                                    FitnessAppWorker.requestSleepDataDeletion(oldSpans.get(0).getStartTime(), oldSpans.get(oldSpans.size() - 1).getEndTime());
                                }
                            }
                        }
                    }
                }

                // Saved before the child rows are gathered, which are keyed by getSessionId().
                FSPDatabase.getInstance().saveSleepData(sleepData);
                // Daily summaries also keep their raw JSON detail in a file named by the sleep id.
                // When no detail with that id is found, an empty JsonDict is written.
                if (type == 5) {
                    String path = Long.toString(sleepData.getSource());
                    JsonDict prop = findDailyDetail(incomingJs, sleepData.getSource());
                    SummaryFileManager.getInstance().saveFile(new JsonSummariesFile(AppPrefs.getExternalUserIdToken(), path, SummariesPeriod.DAY, prop.toJsonString()));
                }

                // These calls only buffer rows. Nothing reaches the database until the replace
                // calls after the loop.
                storeSpans(sleepData, sleepSummary.sleepsSpans);
                storeCardios(sleepData, sleepSummary.sleepsCardios);
                queueDebrief(sleepData, sleepSummary.debriefResponse);
                storeSleepEvents(sleepData, sleepSummary.sleepsEvents);
                storeSnoreEvents(sleepData, sleepSummary.snoreReliefEvents);
                storeBedMotionEvents(sleepData, sleepSummary.bedMotionEvents);
                storeEnvironmentData(sleepData.getSource(), sleepSummary.environmentalData);

                if ((type == 5) && storeRecordings(sleepData, sleepSummary.sleepsRecordings)) {
                    foundPending = true;
                }

                // A sleep with status Active clears the cooking date of the UTC day on which its
                // end time falls.
                if ("Active".equals(sleepData.getStatus())) {
                    if (AppPrefs.getCookingDates().size() > 0) {
                        LocalDate completed = LocalDate.ofEpochDay(sleepData.getEndTime() / 86400000L);
                        AppPrefs.removeCookingDate(completed.format(DateTimeFormatter.BASIC_ISO_DATE));
                    }
                }
            }

            // One write per kind for the whole page, each replacing only the sessions listed in
            // its changed-id list.
            FSPDatabase.getInstance().replaceSleepSpans(sleepSpans, spanChangedIds);
            FSPDatabase.getInstance().replaceSleepSlots(sleepSlots, cardioChangedIds);
            FSPDatabase.getInstance().replaceDebriefResponses(debriefResponses, debriefChangedIds);
            FSPDatabase.getInstance().replaceSleepEvents(sleepEvents, eventChangedIds);
            FSPDatabase.getInstance().replaceSnoreReliefEvents(snoreReliefEvents, snoreChangedIds);
            FSPDatabase.getInstance().replaceBedMotionEvents(bedMotionEvents, bedMotionChangedIds);
            FSPDatabase.getInstance().replaceEnvironmentalData(environmentalData, environmentChangedIds);
            FSPDatabase.getInstance().saveSleepRecordings(recordingsToInsert, recordingsToUpdate, recordingsToDelete);

            if (type == 2) {
                FSPDatabase.getInstance().getUserAccount().resetSleepDataSecond();
            }
            else if (type == 4) {
                FSPDatabase.getInstance().getUserAccount().resetSleepDataThird();
            }
            else if (type == 5) {
                FSPDatabase.getInstance().getUserAccount().resetSleepData();
            }
            // True only when a daily recording in this call is pending. Weekly and monthly calls
            // always return false.
            return foundPending;
        }
    }

    /**
     * Searches summary.sleepsDailySummary.sleepSummaryDailyDetails for the entry whose id matches.
     * A missing level, or an id of -1, yields an empty JsonDict and never null.
     */
    private JsonDict findDailyDetail(JsonDict data, long id) {
        if (data != null && id != -1) {
            JsonDict summary = data.getDict("summary");
            if (summary != null) {
                JsonDict dailyResponses = summary.getDict("sleepsDailySummary");
                if (dailyResponses != null) {
                    for (JsonDict prop : dailyResponses.getDictList("sleepSummaryDailyDetails")) {
                        if (prop != null && prop.getLong("id", -1L) == id) {
                            return prop;
                        }
                    }
                }
            }
        }

        return new JsonDict();
    }

    /**
     * Thirty days is 2592000000 ms, measured from the stored UTC midnight date. A null SleepData
     * or a null date counts as not recent.
     */
    private boolean isRecent(SleepData sleepData) {
        if ((sleepData != null) && (sleepData.getDate() != null)) {
            long date = sleepData.getDate().getTime();
            long diff = System.currentTimeMillis() - date;
            return (diff < 2592000000L);
        }

        return false;
    }

    /**
     * Keeps each id once, using a linear scan, so a session touched twice in one page is replaced
     * only once.
     */
    private void addUniqueId(Long id, ArrayList<Long> list) {
        if (!list.contains(id)) {
            list.add(id);
        }
    }

    private void addUniqueRecording(ArrayList<SleepRecording> list, SleepRecording recording) {
        if (!list.contains(recording)) {
            list.add(recording);
        }
    }

    private boolean storeRecordings(SleepData sleepData, ActrackClientBase.SleepsRecording[] incoming) {
        if (incoming == null) {
            return false;
        }
        boolean foundPending = false;
        // Each server recording is classified on its own. The three recording buffers are written
        // by storeSummaries after all summaries are processed.
        for (ActrackClientBase.SleepsRecording recording : incoming) {
            sleepData.resetRecordings();
            Long exId = null;
            SleepRecording exRecording = null;
            // The local recording is matched by the server id held in source.
            for (SleepRecording rec : sleepData.getRecordings()) {
                if (rec.getSource() == recording.id) {
                    exRecording = rec;
                    exId = rec.getId();
                    break;
                }
            }

            switch (recording.status) {
                case "Pending":
                    // A pending recording older than the maximum sleep duration is deleted on the
                    // server instead of stored. Example: started 600 minutes ago with a maximum of
                    // 480, deltaMins is 600 and a delete request is enqueued.
                    long deltaSecs = System.currentTimeMillis() / 1000 - recording.startSecs;
                    long deltaMins = (deltaSecs / 60);
                    if (deltaMins > ConfigManager.getMaxSleepDurationMinutes()) {
                        enqueueSleepEventDelete(recording.deviceId, recording.id);
                    } else {
                        foundPending = true;
                        SleepRecording sleepRecording = new SleepRecording(exId, recording.id, recording.deviceId,
                                recording.reason, recording.startSecs, recording.stopSecs, recording.status,
                                sleepData.getUserDays(), sleepData.getSessionId());
                        // Update when the recording exists on this row or anywhere in the
                        // database, insert otherwise. A recording first seen under another sleep
                        // is therefore not inserted a second time.
                        if (exId != null || FSPDatabase.getInstance().hasRecording(sleepRecording.getSource())) {
                            addUniqueRecording(recordingsToUpdate, sleepRecording);
                        } else {
                            addUniqueRecording(recordingsToInsert, sleepRecording);
                        }
                    }
                    break;

                case "Deleted":
                    // A deleted recording with no local copy needs no action.
                    if (exRecording != null) {
                        addUniqueRecording(recordingsToDelete, exRecording);
                    }
                    break;

                // Any other status is stored like a pending recording, but without the age check
                // and without setting foundPending.
                default:
                    SleepRecording sleepRecording = new SleepRecording(exId, recording.id, recording.deviceId,
                            recording.reason, recording.startSecs, recording.stopSecs, recording.status,
                            sleepData.getUserDays(), sleepData.getSessionId());
                    if (exId != null || FSPDatabase.getInstance().hasRecording(sleepRecording.getSource())) {
                        addUniqueRecording(recordingsToUpdate, sleepRecording);
                    } else {
                        addUniqueRecording(recordingsToInsert, sleepRecording);
                    }
                break;
            }
        }
        return foundPending;
    }

    private void storeSpans(SleepData sleepData, ActrackClientBase.SleepsSpan[] incoming) {
        if (incoming == null) {
            return;
        }
        // Spans are compared by position. A different count, or any index whose start, end or type
        // differs, marks the whole session for replacement. Example: a span starting at 100 s for
        // 30 s matches a stored span from 100000 ms to 130000 ms.
        boolean modified = (sleepData.getSpans().size() != incoming.length);
        if (!modified) {
            for (int i = 0; i < incoming.length; ++i) {
                SleepSpan existing = sleepData.getSpans().get(i);
                ActrackClientBase.SleepsSpan s = incoming[i];
                if ((existing.getEndTime() != (s.startTimeGmtSecs + s.durationSecs) * 1000L)
                        || (existing.getType() != s.sleepType)
                        || (existing.getStartTime() != (s.startTimeGmtSecs * 1000L))) {
                    modified = true;
                    break;
                }
            }
        }
        if (modified) {
            addUniqueId(sleepData.getSessionId(), spanChangedIds);
            for (ActrackClientBase.SleepsSpan s : incoming) {
                sleepSpans.add(new SleepSpan(null, (s.startTimeGmtSecs + s.durationSecs) * 1000L, s.sleepType, (s.startTimeGmtSecs * 1000L), sleepData.getSessionId()));
            }
            sleepData.resetSpans();
        }
    }

    private void storeCardios(SleepData sleepData, ActrackClientBase.SleepsCardio[] incoming) {
        if (incoming == null) {
            return;
        }
        // Same positional rule as storeSpans, comparing the start, end, heart rate and respiration
        // rate of each slot.
        boolean modified = sleepData.getSlots().size() != incoming.length;
        if (!modified) {
            for (int i = 0; i < incoming.length; ++i) {
                SleepSlot existing = sleepData.getSlots().get(i);
                ActrackClientBase.SleepsCardio updated = incoming[i];
                if (existing.getEndTimeGmtMS() != (updated.startTimeGmtSecs + updated.durationSecs) * 1000L
                        || existing.getHr() != updated.heartRate
                        || existing.getRr() != updated.respirationRate
                        || existing.getStartTimeGmtMS() != updated.startTimeGmtSecs * 1000L) {
                    modified = true;
                    break;
                }
            }
        }
        if (modified) {
            addUniqueId(sleepData.getSessionId(), cardioChangedIds);
            for (ActrackClientBase.SleepsCardio updated : incoming) {
                sleepSlots.add(new SleepSlot(null, (updated.startTimeGmtSecs + updated.durationSecs) * 1000L, updated.heartRate, updated.respirationRate, updated.startTimeGmtSecs * 1000L, sleepData.getSessionId()));
            }
            sleepData.resetSlots();
        }
    }

    private void storeSleepEvents(SleepData sleepData, ActrackClientBase.SleepEvent[] incoming) {
        if (incoming == null) {
            return;
        }
        // Existing events come from the database rather than the SleepData, and are compared by
        // index on type, start, duration and strength.
        List<SleepEvents> existing = FSPDatabase.getInstance().getSleepEvents(sleepData.getSessionId());
        boolean modified = existing.size() != incoming.length;
        if (!modified) {
            for (int i = 0; i < incoming.length; ++i) {
                SleepEvents e = existing.get(i);
                ActrackClientBase.SleepEvent b = incoming[i];
                if ((e.getEventType() != b.eventType)
                        || (e.getEventStartTimeUtc() != b.eventStartTime)
                        || (e.getEventDurationSecs() != b.eventDurationSecs)
                        || (e.getEventStrength() != b.eventStrength)) {
                    modified = true;
                    break;
                }
            }
        }
        if (modified) {
            addUniqueId(sleepData.getSessionId(), eventChangedIds);
            for (ActrackClientBase.SleepEvent b : incoming) {
                SleepEvents ev = new SleepEvents(null, sleepData.getSessionId(), b.eventType, b.eventStartTime, b.eventDurationSecs, b.eventStrength);
                // An event equal to one already buffered in this page is not added again.
                if (!sleepEvents.contains(ev)) {
                    sleepEvents.add(ev);
                }
            }
        }
    }

    private void storeSnoreEvents(SleepData sleepData, ActrackClientBase.SnoreReliefEvent[] incoming) {
        if (incoming == null) {
            return;
        }
        List<SnoreReliefEvents> existing = FSPDatabase.getInstance().getSnoreReliefEvents(sleepData.getSessionId());
        boolean modified = existing.size() != incoming.length;
        if (!modified) {
            for (int i = 0; i < incoming.length; ++i) {
                SnoreReliefEvents e = existing.get(i);
                ActrackClientBase.SnoreReliefEvent b = incoming[i];
                // Only each event's time is compared, so the stored rows are rewritten only when
                // the counts or the times differ.
                if ((e.getTimeGmtSecs() != b.timeGMTSecs)) {
                    modified = true;
                    break;
                }
            }
        }
        if (modified) {
            addUniqueId(sleepData.getSessionId(), snoreChangedIds);
            for (ActrackClientBase.SnoreReliefEvent b : incoming) {
                SnoreReliefEvents ev = new SnoreReliefEvents(null, sleepData.getSessionId(), b.snoreReliefType, b.timeGMTSecs, b.tiltMode, b.triggeringEventTimeGMTSecs, b.triggeringEventSnoreGMTSecs, b.triggeringEventIntenseGMTSecs, b.triggeredByAny, b.triggeredByIntense);
                if (!snoreReliefEvents.contains(ev)) {
                    snoreReliefEvents.add(ev);
                }
            }
        }
    }

    private void storeBedMotionEvents(SleepData sleepData, ActrackClientBase.BedMotionEvent[] incoming) {
        if (incoming == null) {
            return;
        }
        List<BedMotionEvents> existing = FSPDatabase.getInstance().getBedMotionEvents(sleepData.getSessionId());
        boolean modified = existing.size() != incoming.length;
        if (!modified) {
            for (int i = 0; i < incoming.length; ++i) {
                BedMotionEvents e = existing.get(i);
                ActrackClientBase.BedMotionEvent b = incoming[i];
                // Only start times are compared, by index.
                if ((e.getStartTimeEpochSecs() != b.startTimeEpochSecs)) {
                    modified = true;
                    break;
                }
            }
        }
        if (modified) {
            addUniqueId(sleepData.getSessionId(), bedMotionChangedIds);
            for (ActrackClientBase.BedMotionEvent b : incoming) {
                BedMotionEvents ev = new BedMotionEvents(null, sleepData.getSessionId(), b.processorID, b.unitNumber, b.motorUnitNumber, b.startTimeEpochSecs, b.durationSecs, b.endVibratorFeet, b.endVibratorHead, b.movementActuator, b.movementMassage, b.position, b.curAngle, b.pulseCount);
                if (!bedMotionEvents.contains(ev)) {
                    bedMotionEvents.add(ev);
                }
            }
        }
    }

    private void storeEnvironmentData(long sleepId, ActrackClientBase.EnvironmentData[] incoming) {
        if (incoming == null) {
            return;
        }
        // Environmental rows are keyed by the server sleep id passed in, not by the session id
        // that the other kinds use.
        List<EnvironmentalData> existing = FSPDatabase.getInstance().getEnvironmentalDataForSession(sleepId);
        boolean modified = existing.size() != incoming.length;
        if (!modified) {
            for (int i = 0; i < incoming.length; ++i) {
                EnvironmentalData e = existing.get(i);
                ActrackClientBase.EnvironmentData b = incoming[i];
                // Timestamp, type and value must all match at the same index for the set to count
                // as unchanged.
                if ((e.getTimestamp() != b.timestamp) || (e.getType() != b.type) || (!e.getValue().equals(b.value))) {
                    modified = true;
                    break;
                }
            }
        }
        if (modified) {
            addUniqueId(sleepId, environmentChangedIds);
            for (ActrackClientBase.EnvironmentData b : incoming) {
                EnvironmentalData ev = new EnvironmentalData(null, sleepId, b.timestamp, b.value, b.type);
                if (!environmentalData.contains(ev)) {
                    environmentalData.add(ev);
                }
            }
        }
    }

    private void storeCurrentRecording(ActrackClientBase.CurrentSleepRecording incoming) {
        // No recording, or a negative id, means none is in progress. The local recording is
        // cleared and the recording state is refreshed.
        if (incoming == null || incoming.id < 0) {
            FSPDatabase.getInstance().clearCurrentRecording();
            RecordingManager.refreshState();
        }
        else {
            CurrentRecording existing = FSPDatabase.getInstance().getCurrentRecording();
            if (null == existing) {
                existing = new CurrentRecording();

                // an alarm still in the future is pending for this recording
                if (incoming.alarmSecs*1000L > System.currentTimeMillis()) {
                    existing.setAlarmState(CurrentRecording.AlarmState.PENDING);
                }
                else {
                    existing.setAlarmState(CurrentRecording.AlarmState.NONE_SET);
                }
            }
            else { // existing recording, assure same record or within one minute of same start time
                // A stored recording without an id compares as -1. The stored row is kept, with
                // its alarm state, when the id matches or the start times are within 60 s.
                // Example: a stored start of 1000 s and an incoming start of 1055 s differ by 55,
                // so the row is reused even under a new id.
                boolean sameRecordId = (existing.getSleepRecordingId() == null ? -1 : existing.getSleepRecordingId()) == incoming.id;
                boolean sameStartTime = (Math.abs(existing.getStartSecs() - incoming.startSecs) <= 60);

                if (!sameRecordId && !sameStartTime) {
                    existing = new CurrentRecording();

                    // an alarm still in the future is pending for this recording
                    if (incoming.alarmSecs*1000L > System.currentTimeMillis()) {
                        existing.setAlarmState(CurrentRecording.AlarmState.PENDING);
                    }
                    else {
                        existing.setAlarmState(CurrentRecording.AlarmState.NONE_SET);
                    }
                }
            }

            // The server's id, start, status and alarm settings overwrite the row, whichever
            // branch produced it.
            existing.setSleepRecordingId(Long.valueOf(incoming.id));
            existing.setStartSecs(incoming.startSecs);
            existing.setStatus(incoming.status);
            existing.setAlarmTimeSecs(Long.valueOf(incoming.alarmSecs));
            existing.setAlarmWindowMinutes(incoming.alarmWindowMin);

            FSPDatabase.getInstance().saveCurrentRecording(existing);

            // Refreshed after the save, so the refresh reads the new row.
            RecordingManager.refreshState();

            // a finished alarm stops the alarm and cancels any pending alarm start
            if (CurrentRecording.AlarmState.fromCode(incoming.alarmStatus) == CurrentRecording.AlarmState.FINISHED) {
                SleepzApplication.getInstance();
                RecordingControlWorker.enqueueRecordingAction(RecordingControlWorker.alarmStop);
                RecordingControlWorker.cancelAlarmStart();
            }
        }
    }

    private void storeSleepFailures(ActrackClientBase.SleepFailure[] incoming) {
        // Seven days is 604800 seconds. Failures newer than that are kept for the user to retry;
        // older ones are reported at once and never kept.
        long cutoff = System.currentTimeMillis() / 1000 - 7 * 24 * 60 * 60;
        for (ActrackClientBase.SleepFailure failure : incoming) {
            // Clears the cooking dates for the UTC day on which the failed sleep started and the
            // day after. Example: startTimeSecs 90000 is epoch day 1, and (90000 + 86400) / 86400
            // gives day 2.
            LocalDate startDate = LocalDate.ofEpochDay(failure.startTimeSecs / 86400);
            AppPrefs.removeCookingDate(startDate.format(DateTimeFormatter.BASIC_ISO_DATE));
            LocalDate endDate = LocalDate.ofEpochDay((failure.startTimeSecs + 86400) / 86400);
            AppPrefs.removeCookingDate(endDate.format(DateTimeFormatter.BASIC_ISO_DATE));
            if (failure.timeSecs > cutoff) {
                sleepFailures.put(failure.failureId, failure);
            }
            else {
                reportSleepFailure(failure);
            }
        }
    }

    /**
     * Writes one debrief straight to the database for one session, replacing its responses;
     * queueDebrief builds the same rows but buffers them for storeSummaries. A blank note adds no
     * note row, and a question with no selected response adds nothing.
     */
    public static void storeDebrief(SleepData sleepData, Debrief d) {
        if (d == null) {
            return;
        }
        List<DebriefResponses> debriefResponses = new ArrayList<>();
        if (!CommonUtils.isBlank(d.getNote())) {
            DebriefResponses note = DebriefResponses.createNotes(null, d.getNote(),
                    sleepData.getSessionId());
            debriefResponses.add(note);
        }

        for (Debrief.DebriefQuestion q : d.getQuestions()) {
            Debrief.DebriefResponse r = q.getSelectedResponse();
            if (r != null) {
                debriefResponses.add(new DebriefResponses(null,
                                                          r.getIcon(),
                                                          r.getText(),
                                                          sleepData.getSessionId()));
            }
        }

        ArrayList<Long> debriefChangedIds = new ArrayList<>();
        debriefChangedIds.add(sleepData.getSessionId());
        FSPDatabase.getInstance().replaceDebriefResponses(debriefResponses, debriefChangedIds);
    }

    private void queueDebrief(SleepData sleepData, Debrief debrief) {
        if (debrief == null) {
            return;
        }

        if (!CommonUtils.isBlank(debrief.getNote())) {
            DebriefResponses notes = DebriefResponses.createNotes(null, debrief.getNote(),
                    sleepData.getSessionId());
            debriefResponses.add(notes);
        }

        for (Debrief.DebriefQuestion question : debrief.getQuestions()) {
            Debrief.DebriefResponse response = question.getSelectedResponse();
            if (response != null) {
                debriefResponses.add(new DebriefResponses(null,
                                                          response.getIcon(),
                                                          response.getText(),
                                                          sleepData.getSessionId()));
            }
        }

        // The session is marked as changed even when no rows were buffered for it.
        addUniqueId(sleepData.getSessionId(), debriefChangedIds);
    }

    private void uploadClientDevice() {
        try {
            ActrackClientBase.Result r;
            // When ModeFlags.isIdle() is false, no upload is made and r wraps an empty JsonDict.
            // Device ids are saved only from a successful result that carries a device.
            if (ModeFlags.isIdle()) {
                r = getClient().uploadSession(new ActrackClientBase.Device[] {MessageTask.getCurrentDevice()},
                        null, false, false, null, Version.getVersionForServer());
            } else {
                JsonDict js = new JsonDict();
                r = new ActrackClientBase.Result(js);
            }
            if (r.isSuccess() && r.device != null) {
                MessageTask.saveDeviceIds(r.device);
            }
        }
        catch (Exception ignore) { }
    }

    private void saveUserRemoteInternal() {
        try {
            // Takes the client directly, without getClient's account check. saveUserRemote checks
            // the account before it enqueues this action.
            CloudApiClient client = SleepzApplication.getCloudClient(SleepzApplication.getInstance());

            ActrackClientBase.Result r;
            if (ModeFlags.isIdle()) {
                String version = Version.getVersionForServer();
                r = client.uploadSession(new ActrackClientBase.Device[] {MessageTask.getCurrentDevice()},
                        null, false, false, null, version);
            } else {
                JsonDict js = new JsonDict();
                r = new ActrackClientBase.Result(js);
            }
            if (r.isSuccess() && r.device != null) {
                MessageTask.saveDeviceIds(r.device);
            }

            User u = FSPDatabase.getInstance().getUserAccount();
            // The profile is sent whether or not the device upload reported success. An exception
            // from either step ends the method.
            client.sendProfile(u.getUserProfile(), Version.getVersionForServer());
        }
        catch (Exception ignore) { }
    }

    /**
     * The goal is stored in seconds and sent in minutes: 27000 s is sent as 450.
     */
    private void updateBedtimeReminderInternal() {
        try {
            User user = FSPDatabase.getInstance().getUserAccount();
            int idealSleepMinutes = user.getUserProfile().getSleepGoalSecs();
            CloudApiClient client = SleepzApplication.getCloudClient(SleepzApplication.getInstance());
            // Integer division drops any remainder, so 27030 s is also sent as 450.
            client.sendSleepGoal(AppPrefs.getUserIdToken(), idealSleepMinutes / 60);
        }
        catch (Exception ignore) { }
    }

    private void uploadEvent(long timeGmtSecs, long endTimeGmtSecs, int gmtOffsetSecs,  String eventType, String eventDetail, String recoverTag, long deviceID) {
        try {
            // The event is sent first. The pending recovery list is rebuilt afterwards whether or
            // not the send succeeded.
            ActrackClientBase.Result r = getClient().sendEvent(timeGmtSecs, endTimeGmtSecs, gmtOffsetSecs, eventType, eventDetail, deviceID);
            Set<String> prevRecoveries = new HashSet<>();
            // Entries have the form tag@millis, and the tag is read as a yyyyMMdd date. An entry
            // is kept only when its date is no more than five days back. A malformed entry throws,
            // and the stored list is then left unchanged.
            for (String multi : AppPrefs.getPendingRecoverSleeps()) {
                String single[] = multi.split("@");
                long startShifted = Long.parseLong(single[1]) + 300000;
                if (startShifted < System.currentTimeMillis()) {
                    continue;   // it started more than 5 minutes ago
                }
                LocalDate date = LocalDate.from(DateTimeFormatter.BASIC_ISO_DATE.parse(single[0]));
                if (date.compareTo(LocalDate.now().minusDays(5)) < 0) {
                    continue;
                }
                prevRecoveries.add(multi);
            }
            // A successful send that carries a recovery tag adds that tag, stamped with the
            // current time.
            if (r.isSuccess() && recoverTag != null) {
                prevRecoveries.add(recoverTag + "@" + System.currentTimeMillis());
            }
            AppPrefs.setPendingRecoverSleeps(prevRecoveries);
        }
        catch (Exception ignore) { }
    }

    private void updateSleepDevice(long deviceId, long failureId) {
        try {
            CloudApiClient client = getClient();
            ActrackClientBase.Result r;
            if (ModeFlags.isIdle()) {
                String version = Version.getVersionForServer();
                r = client.uploadSession(new ActrackClientBase.Device[] {MessageTask.getCurrentDevice()},
                        null, false, false, null, version);
            } else {
                JsonDict js = new JsonDict();
                r = new ActrackClientBase.Result(js);
            }
            if (r.isSuccess() && r.device != null) {
                MessageTask.saveDeviceIds(r.device);
            }

            User u = FSPDatabase.getInstance().getUserAccount();
            client.sendProfile(u.getUserProfile(), Version.getVersionForServer());
            // Runs last, so a device upload or profile send that throws skips the failure report.
            client.updateSleepDevice(deviceId, failureId);
        }
        catch (Exception ignore) { }
    }

    private void deleteSleepEvent(long deviceID, long sleepID) {
        try {
            if (ModeFlags.isIdle()) {
                getClient().uploadSession(new ActrackClientBase.Device[] {MessageTask.getCurrentDevice()},
                        null, false, false, null, Version.getVersionForServer());
            }

            // The local sleep is deleted only after the server confirms the delete. On failure the
            // local row stays.
            if (SleepzApplication.getCloudClient(SleepzApplication.getInstance()).deleteSleep(sleepID, deviceID).isSuccess()) {
                FSPDatabase.getInstance().deleteSleep(sleepID);
            }
        }
        catch (Exception ignore) { }
    }

    private void updateSensors(long deviceId, long sleeptrackerProcessorID) {
        try {
            getClient().getSensorMap(Version.getVersionForServer(), deviceId, sleeptrackerProcessorID);

            // Listeners are told only when the sensor map request does not throw.
            synchronized (listeners) {
                for (SyncListener listener : listeners) {
                    listener.onSensorsUpdated();
                }
            }
        }
        catch (Exception ignore) { }
    }

    private void updateSleeptracker() {
        try { getClient().updateActiveSleeptracker(Version.getVersionForServer()); } catch (Exception ignore) { }
    }

    private void uploadDebrief(Debrief debrief, long sleeptrackerDeviceID) {
        // Any failure, including an account that is not normal, is swallowed, and the work is
        // still reported as a success.
        try { getClient().uploadDebrief(debrief, sleeptrackerDeviceID); } catch (Exception ignore) { }
    }

    private void downloadDebrief() {
        try {
            Debrief debrief = getClient().getDebrief(new int[0]);
            // The latest debrief is kept in prefs.
            AppPrefs.setLatestDebrief(debrief);

            // Debug builds also write its text to debrief.txt in external storage. A write error
            // is printed and does not stop the method.
            if (AppConfig.DEBUG) {
                try (InputStream stream = new ByteArrayInputStream(debrief.getData().toUnlimitedString().getBytes())) {
                    CommonUtils.saveStream(stream, new File(Environment.getExternalStorageDirectory(), "debrief.txt"));
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ignore) { }
    }

    private void updateBedtimeReminder() {
        try {
            getClient().getBedtimeReminders(Version.getVersionForServer());
            // The alarm is scheduled only after the reminders request returns without throwing.
            BedtimeReminderManager.scheduleAlarm(SleepzApplication.getInstance());
        }
        catch (Exception ignore) { }
    }

    private void updateCoaching() {
        int daysBack = ConfigManager.getDaysBackForSleepLogCoaching();
        List<Long> recentIds = FSPDatabase.getInstance().getRecentSleepIds(daysBack);

        // With no sleeps in the configured window, the server is not asked and listeners are not
        // told.
        if (recentIds != null && recentIds.size() > 0) {
            try {
                getClient().updateCoaching(Version.getVersionForServer(), recentIds);

                synchronized (listeners) {
                    Iterator<SyncListener> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        try {
                            iterator.next().onCoachingUpdated();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            iterator.remove();
                        }
                    }
                }
            } catch (Exception ignore) { }
        }
    }

    private ForegroundInfo createForegroundInfo(String txt) {
        int NOTIFICATION_ID = 23151811;
        // The notification is built through the foreground service manager and tied to this work's
        // id, and the foreground info declares the data-sync service type.
        Notification notification = ForegroundServiceManager.getInstance().buildActionNotification(txt, getId());
        return new ForegroundInfo(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    /**
     * Every callback has an empty default, so a listener overrides only what it needs. The boolean
     * passed to onSyncStarted, onSyncFailed and onSyncCompleted is true at every call in this
     * class.
     */
    public abstract static class SyncListener {
        public void onSyncStarted(boolean fromNewServerData) {  }
        public void onPageLoaded(int pageCount) { }
        public void onSyncFinished() { }
        public void onSleepDataChanged() { }
        public void onSyncFailed(boolean fromAPI) { }
        public void onCoachingUpdated() { }
        public void onSyncCompleted(boolean fromNewServerData) { }
        public void onSensorsUpdated() { }
    }

    /**
     * State of one page chain. syncSleep builds one for page 1, and syncPages builds another that
     * starts at page 2.
     */
    private static class SyncState {
        /**
         * Set when the object is created. It is sent as the upper time bound and used for the
         * one-hour check.
         */
        final long startedAt = System.currentTimeMillis();
        final long startTime = 1262304000L; // 2010-01-01T00:00:00Z in seconds
        String pageToken = null;
        /**
         * Set when a page's daily summaries include a pending recording.
         */
        boolean foundPending = false;
        int page = 1;
        /**
         * Not final, because syncPages swaps in a new client after an auth failure.
         */
        ActrackClientBase client;

        SyncState(ActrackClientBase client) {
            this.client = client;
        }

        @Override
        public String toString() {
            return String.format("page=%d,now=%s,startTime=%s,pageToken=%s,foundPending=%s",
                    page, new Date(startedAt), new Date(startTime), pageToken, foundPending);
        }
    }

    /**
     * params carries the "triggerNotifyArray" input value. requestTriggerNotify sets only
     * "triggerNotify".
     */
    public interface TriggerListener {
        void onTrigger(TriggerType triggerType, String... params);
    }

    /**
     * Names must match the text passed to requestTriggerNotify exactly, because doWork resolves it
     * with valueOf.
     */
    public enum TriggerType {
        PROCESSOR_READY,
        FIRMWARE_UPDATE_START,
        PROCESSOR_STATE_CHANGED,
        SENSOR_STATUS_CHANGED,
        TRIGGER_ALARM,
        BEGIN_SLEEP,
        SUBSCRIPTION_CHANGE,
        NEW_SLEEP,
        FIRST_SLEEP,
        NEW_COACHING
    }

    /**
     * Guarded by synchronizing on the list itself.
     */
    private static final List<TriggerListener> triggerListeners = new ArrayList<>();

    public static final void addTriggerListener(TriggerListener listener) {
        synchronized (triggerListeners) {
            if (!triggerListeners.contains(listener)) {
                triggerListeners.add(listener);
            }
        }
    }

    public static final void removeTriggerListener(TriggerListener listener) {
        synchronized (triggerListeners) {
            triggerListeners.remove(listener);
        }
    }

    /**
     * Listeners run in registration order while the lock is held. One that throws ends the loop.
     */
    private static void notifyTriggerListeners(TriggerType triggerType, String... params) {
        synchronized (triggerListeners) {
            for (TriggerListener listener : triggerListeners) {
                listener.onTrigger(triggerType, params);
            }
        }
    }

    public static void cancelSync() {
        synchronized (ServerSync.class) {
            // Only a running page chain moves to stopping. syncPage then throws Cancelled at its
            // next check, and syncPages resets the state to stopped.
            if (syncState == syncRunning) {
                syncState = syncStopping;
            }
        }
        // cancelAllWork cancels every WorkManager request of the app, not only those of this
        // class, including queued uploads and pending failure reports.
        WorkManager.getInstance(SleepzApplication.getInstance()).cancelAllWork();
    }
}
