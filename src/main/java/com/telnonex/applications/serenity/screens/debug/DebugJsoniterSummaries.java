/*
 * Debug screen that tests saving, reading, presence checks and deleting JSON summary files through
 * SummaryFileManager, FileStorage and the summary loaders, and writes each step into text views.
 * One button runs four tests in a fixed order: a single-record round trip for user1Id, a
 * three-record batch save and delete for user2Id, a two-user presence and per-user delete check,
 * and a dump of the latest DAY summaries of the signed-in user. Each test builds its report in its
 * own StringBuilder, and showResult pushes the report so far into a view after each check, so the
 * view ends up holding the whole report. When their deletes succeed, the mock-user tests remove
 * everything they create, so user1Id and user2Id start empty on the next run.
 */
package com.telnonex.applications.serenity.screens.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.file.data.BedMotionEvents;
import com.telnonex.smartbed.flan.file.data.SleepEvents;
import com.telnonex.smartbed.flan.file.data.SleepRecordings;
import com.telnonex.smartbed.flan.file.data.SleepSpans;
import com.telnonex.smartbed.flan.file.data.SleepsCardio;
import com.telnonex.smartbed.flan.file.data.SnoreReliefEvents;
import com.telnonex.smartbed.flan.file.data.Summaries;
import com.telnonex.smartbed.flan.file.data.SummariesLazy;
import com.telnonex.smartbed.flan.file.data.SummariesPeriod;
import com.telnonex.smartbed.flan.file.maintenance.SummaryFileManager;
import com.telnonex.smartbed.flan.file.objects.JsonSummariesFile;
import com.telnonex.smartbed.flan.file.objects.LoadedSummariesFile;
import com.telnonex.smartbed.flan.file.objects.SummariesFile;
import com.telnonex.smartbed.flan.file.storage.FileStorage;
import com.telnonex.smartbed.flan.file.summaries.SummariesLoader;
import com.telnonex.support.JsonDict;

import java.util.ArrayList;
import java.util.List;

public class DebugJsoniterSummaries extends ScreenFragment {
    private TextView insertResultView;
    private TextView batchResultView;
    private TextView presenceResultView;
    private TextView summaryTextView;
    private TextView statusView;
    /**
     * Fixed mock user ids shared by the tests: tests 1 and 3 write under user1Id, and tests 2 and
     * 3 write under user2Id, so anything one test leaves behind shows up in the presence lines of
     * the next.
     */
    private final String user1Id = "mockExternalUserId1";
    private final String user2Id = "mockExternalUserId2";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and caches the five views the tests write into; the tests are only
        // called from the button handler below, after these fields are set.
        View view = inflateScreen(inflater, container, AppResources.Layouts.debugJsoniterSummaries);
        insertResultView = (TextView) view.findViewById(AppResources.Ids.test1Result);
        batchResultView = (TextView) view.findViewById(AppResources.Ids.test2Result);
        presenceResultView = (TextView) view.findViewById(AppResources.Ids.test3Result);
        summaryTextView = (TextView) view.findViewById(AppResources.Ids.test4Result);
        statusView = (TextView) view.findViewById(AppResources.Ids.testsStatus);
        view.findViewById(AppResources.Ids.runTestsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The four tests run one after another inside this handler, in the order below;
                // the status view is hidden first and made visible again once the last test
                // returns.
                statusView.setVisibility(View.GONE);
                getSetupStatusTimeoutSeconds();
                getDaysBackForSleepLogCoaching();
                isSnoreReliefOptIn();
                getSnoreBedControlLearnMoreUrl();
                statusView.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }

    /**
     * Builds numRecords DAY records for userId; each record's file id is the loop index as text,
     * and its JSON id is the same index, so for numRecords 3 the ids are "0", "1" and "2". Nothing
     * is saved here, the caller saves the list, and a count of 0 gives an empty list.
     */
    private ArrayList<SummariesFile> createRecords(String userId, int numRecords) {
        ArrayList<SummariesFile> records = new ArrayList<>(numRecords);
        for (int i = 0; i < numRecords; i++) {
            JsonDict json = buildSummaryDict(i);
            SummariesFile intakeRecord = new JsonSummariesFile(userId, Integer.toString(i), SummariesPeriod.DAY, json.toString());
            records.add(intakeRecord);
        }
        return records;
    }

    /**
     * Returns a summary JSON object in which only the id varies; the three metric values are
     * fixed, so values read back in test 1 can be compared with 20.0, 50.5 and 33.33.
     */
    private JsonDict buildSummaryDict(int id) {
        JsonDict dict = new JsonDict();
        dict.put("id", (Object) id);
        dict.put("hrvRmssdMean", Double.valueOf(20.0));
        dict.put("hrvSdnnMean", Double.valueOf(50.5));
        dict.put("arousalIndex", Double.valueOf(33.33));
        return dict;
    }

    /**
     * Appends SUCCESS or FAILURE to the shared builder and then replaces the view's text with the
     * whole builder, so a second call for the same view shows both checks, not only the last one.
     */
    private void showResult(StringBuilder resultText, boolean resultCheck, TextView resultFeedback) {
        if (resultCheck) {
            resultText.append("\nSUCCESS\n");
        } else {
            resultText.append("\nFAILURE\n");
        }
        resultFeedback.setText(resultText.toString());
    }

    /**
     * Checks the storage file of every record for userId. With checkInverted true the check passes
     * only if all files exist (used after saving); with false it passes only if none exist (used
     * after deleting). The loop stops at the first record that breaks the expectation, and an
     * empty list passes in both modes.
     */
    private void checkRecordFiles(String userId, StringBuilder resultString, ArrayList<SummariesFile> entityList, TextView fileFeedback, boolean checkInverted) {
        if (checkInverted) {
            boolean resultCheck = true;
            for (SummariesFile next : entityList) {
                boolean isFileExists = FileStorage.exists2(userId, next.getFileNameWithPathFromUserDirectory());
                if (!isFileExists) {
                    resultCheck = false;
                    break;
                }
            }
            showResult(resultString, resultCheck, fileFeedback);
        } else {
            boolean resultCheck = true;
            for (SummariesFile next : entityList) {
                boolean isFileExists = FileStorage.exists2(userId, next.getFileNameWithPathFromUserDirectory());
                if (isFileExists) {
                    resultCheck = false;
                    break;
                }
            }
            showResult(resultString, resultCheck, fileFeedback);
        }
    }

    /**
     * Appends four true/false lines from SummaryFileManager, for the day, week and month checks
     * and the any-summary check, and returns the same builder it was given.
     */
    private StringBuilder appendDataPresence(StringBuilder stringBuilder, String userId) {
        stringBuilder.append("Has day data: ");
        stringBuilder.append(SummaryFileManager.getInstance().isDaySummaryFile(userId));
        stringBuilder.append("\n");
        stringBuilder.append("Has week data: ");
        stringBuilder.append(SummaryFileManager.getInstance().isWeekSummaryFile(userId));
        stringBuilder.append("\n");
        stringBuilder.append("Has month data: ");
        stringBuilder.append(SummaryFileManager.getInstance().isMonthSummaryFile(userId));
        stringBuilder.append("\n");
        boolean hasData = SummaryFileManager.getInstance().isSummaryFile(userId);
        stringBuilder.append("Has any data: ");
        stringBuilder.append(hasData);
        stringBuilder.append("\n");
        return stringBuilder;
    }

    /**
     * Test 1: saves one DAY record with id "1234" for user1Id, checks that its file exists, reads
     * it back two ways, deletes it and checks that the file is gone. Both checks report into
     * insertResultView, so the view ends with the full report.
     */
    private void getSetupStatusTimeoutSeconds() {
        JsonDict json = buildSummaryDict(0);
        JsonSummariesFile intakeRecord = new JsonSummariesFile(user1Id, "1234", SummariesPeriod.DAY, json.toString());
        // Initialize check string
        StringBuilder resultSB = new StringBuilder();
        resultSB.append("Starting Test 1... \n");
        // Insert Data
        SummaryFileManager.getInstance().saveFile(intakeRecord);
        // Presence lines are printed after the save and again after the delete, so the two blocks
        // show how the record changed the per-period state.
        appendDataPresence(resultSB, user1Id);
        // Perform Check
        resultSB.append("Insertion: ");
        boolean fileExistCheck = FileStorage.exists2(user1Id, intakeRecord.getFileNameWithPathFromUserDirectory());
        showResult(resultSB, fileExistCheck, insertResultView);
        // A fresh LoadedSummariesFile with the same user, id and period reads the data from
        // storage instead of using the in-memory record; the printed values should match
        // buildSummaryDict(0).
        Summaries entity = new LoadedSummariesFile(user1Id, "1234", SummariesPeriod.DAY).readSummaries();
        if (entity != null) {
            resultSB.append(" summaries:");
            resultSB.append("\n    id=");
            resultSB.append(entity.id);
            resultSB.append("\n    hrvRmssdMean=");
            resultSB.append(entity.hrvRmssdMean);
            resultSB.append("\n    hrvSdnnMean=");
            resultSB.append(entity.hrvSdnnMean);
            resultSB.append("\n    arousalIndex=");
            resultSB.append(entity.arousalIndex);
        } else {
            resultSB.append("summaries was null, so cannot read contents...");
        }
        resultSB.append('\n');
        // The lazy reader is called on the saved record itself; the ppi fields it prints are not
        // in the saved JSON, so they show whatever the lazy object returns for keys that are
        // absent.
        SummariesLazy lazy = intakeRecord.readSummariesLazy();
        if (lazy != null) {
            resultSB.append(" summariesLazy:");
            resultSB.append("\n    id=");
            resultSB.append(lazy.getId());
            resultSB.append("\n    hrvRmssdMean=");
            resultSB.append(lazy.getHrvRmssdMean());
            resultSB.append("\n    hrvSdnnMean=");
            resultSB.append(lazy.getHrvSdnnMean());
            resultSB.append("\n    arousalIndex=");
            resultSB.append(lazy.getArousalIndex());
            resultSB.append("\n    ppi=");
            resultSB.append(lazy.getPpi());
            resultSB.append("\n    ppiMessageType=");
            resultSB.append(lazy.getMessageType());
            resultSB.append("\n    ppiRangeMin=");
            resultSB.append(lazy.getRangeMin());
            resultSB.append("\n    ppiRangeMax=");
            resultSB.append(lazy.getRangeMax());
            resultSB.append("\n    ppiLookbackCalendarDays=");
            resultSB.append(lazy.getLookbackCalendarDays());
        } else {
            resultSB.append("summariesLazy was null, so cannot read contents...");
        }
        resultSB.append('\n');
        // Perform Cleanup
        SummaryFileManager.getInstance().deleteFile(intakeRecord);
        appendDataPresence(resultSB, user1Id);
        // Perform Check
        resultSB.append("Deletion: ");
        fileExistCheck = FileStorage.exists2(user1Id, intakeRecord.getFileNameWithPathFromUserDirectory());
        // The result is negated because success here means the file no longer exists.
        showResult(resultSB, !fileExistCheck, insertResultView);
    }

    /**
     * Test 2: saves three records for user2Id in one batch call, checks that every file exists,
     * deletes them in one batch call and checks that none remain.
     */
    private void getDaysBackForSleepLogCoaching() {
        // This test should only allow complete insertion and complete deletion (no mixed results).
        // Initialize check string
        StringBuilder resultSB = new StringBuilder();
        resultSB.append("Starting Test 2... \n");
        // Build and Insert Data
        ArrayList<SummariesFile> records = createRecords(user2Id, 3);
        SummaryFileManager.getInstance().saveFiles(records);
        appendDataPresence(resultSB, user2Id);
        // Perform Check
        resultSB.append("Insertion: ");
        // true selects the all-files-exist check after the batch save.
        checkRecordFiles(user2Id, resultSB, records, batchResultView, true);
        // Perform Cleanup
        SummaryFileManager.getInstance().deleteFiles(records);
        appendDataPresence(resultSB, user2Id);
        // Perform Check
        resultSB.append("Deletion: ");
        // false selects the no-file-exists check after the batch delete.
        checkRecordFiles(user2Id, resultSB, records, batchResultView, false);
    }

    /**
     * Test 3: checks that the presence queries and deleteSummaries work per user. It saves one
     * record for user1Id and five for user2Id, deletes user1Id's summaries and checks that user2Id
     * still has data, then deletes user2Id's summaries and checks that neither user has any. All
     * four results go to presenceResultView.
     */
    private void isSnoreReliefOptIn() {
        // Initialize check string
        StringBuilder resultSB = new StringBuilder();
        resultSB.append("Starting Test 3... \n");
        // Insert Data - User 1
        JsonDict json1 = buildSummaryDict(3);
        SummariesFile intakeRecord1 = new JsonSummariesFile(user1Id, "345", SummariesPeriod.DAY, json1.toString());
        SummaryFileManager.getInstance().saveFile(intakeRecord1);
        // Perform Check
        appendDataPresence(resultSB, user1Id);
        resultSB.append("Insertion (User 1 has day data): ");
        // The day check is enough for user 1 because the record saved just above is a DAY record.
        showResult(resultSB, SummaryFileManager.getInstance().isDaySummaryFile(user1Id), presenceResultView);
        // Insert Data - User 2
        ArrayList<SummariesFile> records = createRecords(user2Id, 5);
        SummaryFileManager.getInstance().saveFiles(records);
        // Perform Check
        appendDataPresence(resultSB, user2Id);
        resultSB.append("Insertion (User 2 has day data): ");
        // The any-summary check is used for user 2; the five records from createRecords are all
        // DAY records, and their ids "0" to "4" overlap the ids test 2 used and deleted.
        showResult(resultSB, SummaryFileManager.getInstance().isSummaryFile(user2Id), presenceResultView);
        // Perform Cleanup
        SummaryFileManager.getInstance().deleteSummaries(user1Id);
        // Perform Check
        appendDataPresence(resultSB, user1Id);
        resultSB.append("Deletion (User 1 has no day data\nbut User 2 still has day data): ");
        // Both halves must hold: user 1 now has nothing, while user 2's data survived the delete
        // of user 1.
        boolean check = !SummaryFileManager.getInstance().isSummaryFile(user1Id) && SummaryFileManager.getInstance().isSummaryFile(user2Id);
        showResult(resultSB, check, presenceResultView);
        // Perform Cleanup
        SummaryFileManager.getInstance().deleteSummaries(user2Id);
        // Perform Check
        appendDataPresence(resultSB, user2Id);
        resultSB.append("Deletion of all data: ");
        check = !SummaryFileManager.getInstance().isSummaryFile(user1Id) && !SummaryFileManager.getInstance().isSummaryFile(user2Id);
        showResult(resultSB, check, presenceResultView);
    }

    /**
     * Test 4: loads the latest DAY summaries for the user id token from AppPrefs, not for a mock
     * user, and prints the first entry of each list, skipping lists that are empty. Nothing is
     * saved or deleted here, so the output depends on data already on the device.
     */
    private void getSnoreBedControlLearnMoreUrl() {
        StringBuilder resultSB = new StringBuilder("Starting Test 4... \n");
        Summaries summaries = SummariesLoader.loadLatest(AppPrefs.getExternalUserIdToken(), SummariesPeriod.DAY);
        // A null result means no summaries were returned for that user and period, and only this
        // message is shown.
        if (summaries == null) {
            resultSB.append("no summaries exist\n");
        } else {
            resultSB.append("source id=");
            resultSB.append(summaries.id);
            resultSB.append("\nSPANS:\n");
            // Each section header is printed even when its list is empty, so an empty list shows
            // as a header with nothing under it.
            List<SleepSpans> spans = summaries.sleepsSpans;
            if (!spans.isEmpty()) {
                SleepSpans ss = spans.get(0);
                resultSB.append("\n    type=");
                resultSB.append(ss.sleepType);
                resultSB.append("\n    durationSecs=");
                resultSB.append(ss.durationSecs);
                resultSB.append("\n    startTimeGmtSecs=");
                resultSB.append(ss.startTimeGmtSecs);
                resultSB.append("\n    gmtOffset=");
                resultSB.append(ss.gmtOffset);
                resultSB.append("\n");
            }
            resultSB.append("\n\nSLOTS:\n");
            List<SleepsCardio> slots = summaries.sleepsCardios;
            if (!slots.isEmpty()) {
                SleepsCardio slot = slots.get(0);
                resultSB.append("\n    startTimeGmtSecs=");
                resultSB.append(slot.startTimeGmtSecs);
                resultSB.append("\n    durationSecs=");
                resultSB.append(slot.durationSecs);
                resultSB.append("\n    gmtOffset=");
                resultSB.append(slot.gmtOffset);
                resultSB.append("\n    hr=");
                resultSB.append(slot.heartRate);
                resultSB.append("\n    br=");
                resultSB.append(slot.respirationRate);
                resultSB.append("\n");
            }
            resultSB.append("\n\nSLEEP RECORDINGS:\n");
            List<SleepRecordings> records = summaries.sleepRecordings;
            if (!records.isEmpty()) {
                SleepRecordings rec = records.get(0);
                resultSB.append("\n    status=");
                resultSB.append(rec.status);
                resultSB.append("\n    id=");
                resultSB.append(rec.sleepRecordingId);
                resultSB.append("\n    deviceId=");
                resultSB.append(rec.deviceId);
                resultSB.append("\n    sleepRecordingStartSecs=");
                resultSB.append(rec.sleepRecordingStartSecs);
                resultSB.append("\n    sleepRecordingStopSecs=");
                resultSB.append(rec.sleepRecordingStopSecs);
                resultSB.append("\n    recordingReason=");
                resultSB.append(rec.recordingReason);
            }
            resultSB.append("\n\nSLEEP EVENTS:\n");
            List<SleepEvents> events = summaries.sleepEvents;
            if (!events.isEmpty()) {
                SleepEvents ev = events.get(0);
                resultSB.append("\n    eventDurationSecs=");
                resultSB.append(ev.eventDurationSecs);
                resultSB.append("\n    eventType=");
                resultSB.append(ev.eventType);
                resultSB.append("\n    eventStrength=");
                resultSB.append(ev.eventStrength);
                resultSB.append("\n    eventStartTimeUtcSecs=");
                resultSB.append(ev.eventStartTimeUtcSecs);
            }
            resultSB.append("\n\nBED MOTION EVENTS:\n");
            List<BedMotionEvents> bedMotionEvents = summaries.bedMotionEvents;
            if (!bedMotionEvents.isEmpty()) {
                BedMotionEvents ev = bedMotionEvents.get(0);
                resultSB.append("\n    startTimeEpochSecs=");
                resultSB.append(ev.startTimeEpochSecs);
            }
            resultSB.append("\n\nSNORE RELIEF EVENTS:\n");
            List<SnoreReliefEvents> sreEvents = summaries.snoreReliefEvents;
            if (!sreEvents.isEmpty()) {
                SnoreReliefEvents ev = sreEvents.get(0);
                resultSB.append("\n    timeGMTSecs=");
                resultSB.append(ev.timeGMTSecs);
                resultSB.append("\n    triggeringEventIntenseGMTSecs=");
                resultSB.append(ev.triggeringEventIntenseGMTSecs);
                resultSB.append("\n    triggeringEventSnoreGMTSecs=");
                resultSB.append(ev.triggeringEventSnoreGMTSecs);
                resultSB.append("\n    triggeringEventTimeGMTSecs=");
                resultSB.append(ev.triggeringEventTimeGMTSecs);
                resultSB.append("\n    snoreReliefType=");
                resultSB.append(ev.snoreReliefType);
                resultSB.append("\n    targetAngle=");
                resultSB.append(ev.targetAngle);
                resultSB.append("\n    tiltMode=");
                resultSB.append(ev.tiltMode);
                resultSB.append("\n    triggeredByAny=");
                resultSB.append(ev.triggeredByAny);
                resultSB.append("\n    triggeredByIntense=");
                resultSB.append(ev.triggeredByIntense);
            }
        }
        // Unlike the other tests, this one sets the text once at the end, because it makes no
        // SUCCESS or FAILURE check.
        summaryTextView.setText(resultSB.toString());
    }
}
