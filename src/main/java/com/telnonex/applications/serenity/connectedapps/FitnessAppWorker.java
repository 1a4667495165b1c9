/*
 * Runs connected-app sleep data actions as WorkManager background jobs. Each static request method
 * enqueues a one-time request for this worker. Its input Data carries an action ID under a single
 * key, plus a time range for deletions. doWork later reads the action back and dispatches to the
 * matching HealthConnectKt call. A job fails without acting when its input or action is missing or
 * ModeFlags disallows it.
 */
package com.telnonex.applications.serenity.connectedapps;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.support.Logger;

public class FitnessAppWorker extends Worker {

    private static Logger log = Logger.forClass(FitnessAppWorker.class);

    /**
     * Keys and action values shared by the enqueue methods and doWork. Both sides must use the
     * same strings, or doWork matches no action and succeeds without doing anything.
     */
    private static final String DATA_TAG_WORK_ACTION = "WORK_ACTION";
    private static final String ACTION_ID_WRITE_SLEEP_DATA_LAST_MONTH = "WRITE_SLEEP_DATA_LAST_MONTH";
    private static final String ACTION_ID_WRITE_SLEEP_DATA_MOST_RECENT = "WRITE_SLEEP_DATA_MOST_RECENT";
    private static final String ACTION_ID_DELETE_SLEEP_DATA = "DELETE_SLEEP_DATA";
    private static final String ACTION_ID_DISCONNECT = "DISCONNECT";
    private static final String ACTION_SLEEP_DELETE_START_TIME_MS = "DELETE_SLEEP_START_TIME_MS";
    private static final String ACTION_SLEEP_DELETE_END_TIME_MS = "DELETE_SLEEP_END_TIME_MS";


    /**
     * No constraints are set, so WorkManager may run the job once it is able to. Each call
     * enqueues a separate request, so repeated calls repeat the push.
     */
    private static void enqueueLastMonthWrite() {
        final Data.Builder builder = new Data.Builder();
        builder.putString(FitnessAppWorker.DATA_TAG_WORK_ACTION, FitnessAppWorker.ACTION_ID_WRITE_SLEEP_DATA_LAST_MONTH);

        OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(FitnessAppWorker.class);
        WorkRequest request = workBuilder
                .setInputData(builder.build())
                .build();
        WorkManager.getInstance(SleepzApplication.getInstance())
                .enqueue(request);

    }

    private static void enqueueMostRecentWrite() {
        final Data.Builder builder = new Data.Builder();
        builder.putString(FitnessAppWorker.DATA_TAG_WORK_ACTION, FitnessAppWorker.ACTION_ID_WRITE_SLEEP_DATA_MOST_RECENT);

        OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(FitnessAppWorker.class);
        WorkRequest request = workBuilder
                .setInputData(builder.build())
                .build();
        WorkManager.getInstance(SleepzApplication.getInstance())
                .enqueue(request);
    }

    /**
     * Start and end are epoch milliseconds stored as longs. doWork skips the delete if either
     * reads back as 0.
     */
    private static void enqueueSleepDataDeletion(long startTimeMs, long endTimeMs) {
        final Data.Builder builder = new Data.Builder();
        builder.putString(FitnessAppWorker.DATA_TAG_WORK_ACTION, FitnessAppWorker.ACTION_ID_DELETE_SLEEP_DATA);
        builder.putLong(FitnessAppWorker.ACTION_SLEEP_DELETE_START_TIME_MS, startTimeMs);
        builder.putLong(FitnessAppWorker.ACTION_SLEEP_DELETE_END_TIME_MS, endTimeMs);

        OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(FitnessAppWorker.class);
        WorkRequest request = workBuilder
                .setInputData(builder.build())
                .build();
        WorkManager.getInstance(SleepzApplication.getInstance())
                .enqueue(request);
    }

    /**
     * Public entry points delegate to the private enqueue methods; none of them wait for the work
     * to run.
     */
    public static void requestLastMonthWrite() {
        FitnessAppWorker.enqueueLastMonthWrite();
    }

    public static void requestMostRecentWrite() {
        FitnessAppWorker.enqueueMostRecentWrite();
    }

    public static void requestSleepDataDeletion(long startTimeMs, long endTimeMs) {
        FitnessAppWorker.enqueueSleepDataDeletion(startTimeMs, endTimeMs);
    }

    /**
     * Builds the request inline with the same single-key input as the other actions.
     */
    public static void requestDisconnect() {

        final Data.Builder builder = new Data.Builder();
        builder.putString(FitnessAppWorker.DATA_TAG_WORK_ACTION, FitnessAppWorker.ACTION_ID_DISCONNECT);

        OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(FitnessAppWorker.class);
        WorkRequest request = workBuilder
                .setInputData(builder.build())
                .build();

        WorkManager.getInstance(SleepzApplication.getInstance())
                .enqueue(request);
    }

    public FitnessAppWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Calls waitForStartup before reading any input. Missing input or action, or
     * ModeFlags.isAllowed() being false, returns failure. Otherwise at most one HealthConnectKt
     * call runs, and success is returned after it, including for an unrecognised action or a
     * skipped delete.
     */
    @Override
    public ListenableWorker.Result doWork() {
        SleepzApplication.getInstance().waitForStartup();

        final Data inputData = getInputData();
        if(inputData == null || !ModeFlags.isAllowed()){
            return ListenableWorker.Result.failure();
        }

        String action = inputData.getString(FitnessAppWorker.DATA_TAG_WORK_ACTION);
        if(action == null){
            return ListenableWorker.Result.failure();
        }

        if(FitnessAppWorker.ACTION_ID_WRITE_SLEEP_DATA_LAST_MONTH.equals(action)) {
            HealthConnectKt.pushSleep2(getApplicationContext());

        } else if(FitnessAppWorker.ACTION_ID_WRITE_SLEEP_DATA_MOST_RECENT.equals(action)) {
            HealthConnectKt.pushMostRecentSleep2(getApplicationContext());

        } else if(FitnessAppWorker.ACTION_ID_DELETE_SLEEP_DATA.equals(action)) {
            // A missing key reads as 0, and a 0 bound is treated as no range.
            long start = inputData.getLong(FitnessAppWorker.ACTION_SLEEP_DELETE_START_TIME_MS, 0L);
            long end = inputData.getLong(FitnessAppWorker.ACTION_SLEEP_DELETE_END_TIME_MS, 0L);
            if (start != 0 && end != 0) {
                HealthConnectKt.deleteSleep2(start, end, getApplicationContext());
            }

        } else if(FitnessAppWorker.ACTION_ID_DISCONNECT.equals(action)) {
            HealthConnectKt.revokePermissions2(getApplicationContext());
        }

        return ListenableWorker.Result.success();
    }

}
