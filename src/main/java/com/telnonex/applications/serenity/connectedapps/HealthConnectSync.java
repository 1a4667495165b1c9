/*
 * Sends stored sleep sessions to Health Connect. The sync methods load either the latest session
 * or the distinct sessions from the last thirty days from FSPDatabase. buildSleepRecords converts
 * them into SleepSessionRecord objects with per-span stages and UTC offsets. Non-empty results go
 * to HealthConnectKt.insertRecords2. Sessions that fail hasInvalidSpans are left out. Helper
 * methods check the Health Connect SDK status and open its settings screen.
 */
package com.telnonex.applications.serenity.connectedapps;

import android.content.Context;
import android.content.Intent;

import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.permission.HealthPermission;
import androidx.health.connect.client.records.SleepSessionRecord;
import androidx.health.connect.client.records.metadata.DataOrigin;
import androidx.health.connect.client.records.metadata.Device;
import androidx.health.connect.client.records.metadata.Metadata;

import kotlin.collections.SetsKt;
import kotlin.jvm.JvmClassMappingKt;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.sleep.SleepState;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SleepSpan;
import com.telnonex.support.Logger;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class HealthConnectSync {

    /**
     * A single permission: write access to sleep session records, built through Kotlin interop
     * because the API takes a KClass.
     */
    public static final Set<String> requiredPermissions = SetsKt.setOf(HealthPermission.getWritePermission(JvmClassMappingKt.getKotlinClass(SleepSessionRecord.class)));

    private static Logger log = Logger.forClass(HealthConnectSync.class);

    /**
     * Opens the Health Connect settings screen when Health Connect is available.
     */
    public static void launchHealthConnectSettings(final Context hostContext) {
        // Does nothing rather than start an activity that is not available.
        if (! isHealthConnectReady(hostContext)) {
            return;
        }

        Intent intent = new Intent(HealthConnectClient.getHealthConnectSettingsAction());

        // if you are calling startActivity from a non-activity context, you need:
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        hostContext.startActivity(intent);
    }

    /**
     * Determine if Health Connect is available.
     */
    public static boolean isHealthConnectReady(final Context context) {
        // Only one exact getSdkStatus value counts as ready; every other status returns false.
        return HealthConnectClient.getSdkStatus(context) == 3;
    }

    /**
     * Return true when we should keep asking the user if they want Health
     * Connect installed.
     */
    public static boolean needsInstallPrompt(final Context hostContext) {
        // When neither config flag is set this always returns false; otherwise it prompts unless
        // getSdkStatus returns 1.
        if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME) {
            return HealthConnectClient.getSdkStatus(hostContext) != 1;
        }

        return false;
    }

    public static String getHealthPackageName() {
        return "com.google.android.apps.healthdata";
    }



    /**
     * Wraps the latest session in a one-element list so it shares the conversion path. Nothing is
     * written when there is no session or it yields no valid record.
     */
    public static void syncLatestSleep(Context context) {

        final List<SleepData> sleepData = new ArrayList<>(1);
        final SleepData sessionDetail = FSPDatabase.getInstance().getLatestSleepData();
        if (sessionDetail == null) {
            return;
        }
        sleepData.add(sessionDetail);

        List<SleepSessionRecord> records = buildSleepRecords(context, sleepData);
        if (records == null || records.isEmpty()) {
            return;
        }
        HealthConnectKt.insertRecords2(records, context);
    }

    /**
     * The window ends now and starts 30 x 24 hours earlier, 2,592,000,000 ms before.
     */
    public static void syncLastMonth(Context context) {

        long nowMs = nowMillis();
        final java.util.Date end = new java.util.Date(nowMs);
        final java.util.Date start = new java.util.Date(thirtyDaysBefore(nowMs));

        final List<SleepData> sleepData = FSPDatabase.getInstance().getDistinctSleepDataBetween(start, end);
        List<SleepSessionRecord> records = buildSleepRecords(context, sleepData);
        if (records == null || records.isEmpty()) {
            return;
        }
        HealthConnectKt.insertRecords2(records, context);

    }

    /**
     * Builds sleep session records from the sleep data, with times and offsets in UTC.
     */
    private static List<SleepSessionRecord> buildSleepRecords(Context context, List<SleepData> sleepData) {
        final List<SleepSessionRecord> result;

        result = new ArrayList<>();
        // Null or empty input returns null rather than an empty list; both callers treat either as
        // nothing to write.
        if (sleepData == null || sleepData.isEmpty()) {
            return null;
        }

        ZoneOffset offset;

        Instant startTime = null, endTime = null;
        String payloadDateStart;

        // Each session yields at most one record; sessions with no spans or with inconsistent
        // spans are skipped.
        for (SleepData sessionData : sleepData) {

            // check time range
            List<SleepSpan> spans = sessionData.getSpans();
            if (spans.isEmpty()) {
                continue;
            }

            long currentStart, currentEnd;

            // Session bounds come from the first span's start and the last span's end, so spans
            // are expected in time order.
            currentStart = spans.get(0).getStartTime();
            currentEnd = spans.get(spans.size() -1).getEndTime();
            if (hasInvalidSpans(currentStart, currentEnd, sessionData.getSessionId(), spans)) {
                continue;
            }

            // valid data
            List<SleepSessionRecord.Stage> recordSpanList = new ArrayList<>();
            SleepState state;
            // Each span becomes a stage with a fixed code for its SleepState.
            // BREAK_BETWEEN_RECORDINGS spans are left out, which leaves a gap in the stages, and
            // states not listed get code 0.
            for (SleepSpan span : spans) {

                state = SleepState.fromCode(span.getType());

                // convert to instant to avoid zone errors
                startTime = Instant.ofEpochMilli(span.getStartTime());
                endTime = Instant.ofEpochMilli(span.getEndTime());

                switch (state) {
                    case AWAKE:
                        recordSpanList.add(new SleepSessionRecord.Stage(startTime, endTime, 7));

                        break;
                    case LIGHT:
                        recordSpanList.add(new SleepSessionRecord.Stage(startTime, endTime, 4));
                        break;
                    case DEEP:
                        recordSpanList.add(new SleepSessionRecord.Stage(startTime, endTime, 5));
                        break;
                    case REM:
                        recordSpanList.add(new SleepSessionRecord.Stage(startTime, endTime, 6));
                        break;
                    case OFF_BED:
                        recordSpanList.add(new SleepSessionRecord.Stage(startTime, endTime, 3));
                        break;
                    case BREAK_BETWEEN_RECORDINGS:
                        // skip this segment
                        break;
                    default:
                        recordSpanList.add(new SleepSessionRecord.Stage(startTime, endTime, 0));
                        break;
                }
            }


            // the session spans from the first span's start to the last span's end, in UTC
            startTime = Instant.ofEpochMilli(currentStart);
            // Both ends of the session use the UTC offset, matching the zone-free instants.
            offset = ZoneOffset.UTC;
            endTime = Instant.ofEpochMilli(currentEnd);

            payloadDateStart = startTime.toString();
            new DataOrigin(context.getPackageName());
            Instant.now();

            // Built from the session's start and end instants in ISO form, so the same session
            // always produces the same ID.
            final String fpClientId = startTime + "-" + endTime;

            // The title and notes are empty strings. The metadata marks the record as
            // auto-recorded, with the given device, the client ID and version 0.
            final SleepSessionRecord record = new SleepSessionRecord(startTime, offset, endTime, offset,
                Metadata.autoRecorded(
                    new Device(0, "Example Devices", "Sleeptracker-AI\u00ae"),
                    fpClientId,
                    0L
                ),
                "",
                "",
                recordSpanList
            );

            result.add(record);
        }

        return result;
    }

    /**
     * A session is rejected when its end is not after its start, or a non-break span has end <=
     * start (break spans may be empty or reversed). It is also rejected when consecutive spans
     * overlap (touching is allowed) or the first or last span lies outside the bounds. Example:
     * spans 100-200 and 190-300 overlap by 10 ms, so the session is rejected.
     */
    private static boolean hasInvalidSpans(long currentStart, long currentEnd, long sessionId, List<SleepSpan> spans) {

        if (currentEnd <= currentStart) {
            return true;
        }

        for (SleepSpan span : spans) {
            if (span.getEndTime() <= span.getStartTime()
                    && SleepState.fromCode(span.getType()) != SleepState.BREAK_BETWEEN_RECORDINGS) {
                return true;
            }
        }

        for (int i = 0; i <spans.size() -1; i++) {
            if (spans.get(i).getEndTime() > spans.get(i+1).getStartTime()) {
                return true;
            }
        }

        if (spans.get(0).getStartTime() < currentStart) {
            return true;
        }
        if (spans.get(spans.size() -1).getEndTime() > currentEnd)  {
            return true;
        }

        return false;
    }

    /**
     * Epoch milliseconds do not depend on the calendar's zone, so this is the current time
     * whatever zone is used.
     */
    private static long nowMillis() {

        final Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return now.getTimeInMillis();
    }

    /**
     * 30 x 24 x 60 x 60 x 1000 = 2,592,000,000, which is above the int maximum, so the 30L keeps
     * the product in long arithmetic.
     */
    private static long thirtyDaysBefore(long nowMs) {
        return nowMs - (30L * 24 * 60 * 60 * 1000);
    }

}
