package com.telnonex.smartbed.flan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnonex.smartbed.flan.dao.SleepRecording;
import com.telnonex.smartbed.flan.dao.SleepSummary;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.smartbed.flan.file.data.Summaries;
import com.telnonex.smartbed.flan.file.data.SummariesLazy;
import com.telnonex.smartbed.flan.file.data.SummariesPeriod;
import com.telnonex.smartbed.flan.file.maintenance.SummaryFileManager;
import com.telnonex.smartbed.flan.file.objects.JsonSummariesFile;
import com.telnonex.smartbed.flan.file.objects.LoadedSummariesFile;
import com.telnonex.smartbed.flan.file.summaries.SummariesLoader;
import com.telnonex.support.AppContext;
import com.telnonex.support.JsonDict;

import de.greenrobot.dao.query.LazyList;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** The local store: greenDAO tables through FSPDatabase, and the day summaries files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // without the app's start-up thread, which opens the same database
public class FSPDatabaseTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppContext.setContext(context);
        // each test opens its own database file through a fresh FSPDatabase
        Field instance = FSPDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void savesAndReadsBackStationsSummariesAndRecordings() {
        FSPDatabase db = FSPDatabase.getInstance();

        Station station = new Station();
        station.setSerialNumber("SN1");
        station.setName("Bedroom");
        station.setDeviceId(4711L);
        db.saveStation(station);
        Station again = new Station();
        again.setSerialNumber("SN1");
        again.setName("Bedroom renamed");
        again.setDeviceId(4711L);
        db.saveStation(again); // same device: updates the stored row
        assertEquals(1, db.getAllStations().size());
        assertEquals("Bedroom renamed", db.getStationByStationId(4711L).getName());
        assertEquals(db.getUserAccount().getUserId().longValue(), db.getStationByStationId(4711L).getUserId());

        db.saveSleepSummary(summary(70));
        db.saveSleepSummary(summary(82)); // keyed by year-of-summary: replaces the first
        LazyList<SleepSummary> summaries = db.querySleepSummaries();
        assertEquals(1, summaries.size());
        assertEquals(82, summaries.get(0).getSleepScoreAvg());
        FSPDatabase.closeQueryList(summaries);

        SleepRecording active = new SleepRecording(900L, 7001L, 2L, 0, 1000, 2000, "Active", null, 55L);
        SleepRecording done = new SleepRecording(901L, 7002L, 2L, 0, 3000, 4000, "Done", null, 55L);
        db.saveSleepRecordings(List.of(active, done), Collections.emptyList(), Collections.emptyList());
        assertTrue(db.hasRecording(7001L)); // by the server's recording id
        assertEquals(1, db.countActiveRecordings());
        assertEquals(4000, db.getSleepRecording(901L).getStopSecs());
        db.saveSleepRecordings(Collections.emptyList(), Collections.emptyList(), List.of(active));
        assertFalse(db.hasRecording(7001L));
        assertEquals(901L, db.getLatestRecording().getId().longValue());
    }

    private static SleepSummary summary(int score) {
        SleepSummary s = new SleepSummary(new JsonDict().put("startDayYYYYMMDD", "20241209")
                .put("endDayYYYYMMDD", "20241215").put("sleepScoreAvg", score));
        s.setSummaryType("week");
        s.setYearOfSummary(202450);
        return s;
    }

    @Test
    public void upgradeAddsTheColumnsOfLaterVersions() {
        // an ALARM table as schema version 1008 wrote it
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(FSPDatabase.getDatabaseFile(), null);
        old.execSQL("CREATE TABLE \"ALARM\" (\"_id\" INTEGER PRIMARY KEY ,\"ALARM_ALERT\" TEXT,\"ENABLED\" INTEGER NOT NULL ,"
                + "\"TIME_SINCE_MIDNIGHT_SECS\" INTEGER NOT NULL ,\"SNOOZE_ALERT\" TEXT,\"SNOOZE_SECS\" INTEGER NOT NULL ,\"TAG\" TEXT,"
                + "\"WINDOW_SECS\" INTEGER NOT NULL ,\"DAYS_MASK\" INTEGER NOT NULL ,\"USER\" INTEGER NOT NULL );");
        old.execSQL("INSERT INTO ALARM (ALARM_ALERT, ENABLED, TIME_SINCE_MIDNIGHT_SECS, SNOOZE_SECS, WINDOW_SECS, DAYS_MASK, USER) VALUES ('a', 1, 25200, 300, 1800, 127, 1)");
        old.setVersion(1008);
        old.close();

        FSPDatabase.getInstance().getUserAccount();

        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(FSPDatabase.getDatabaseFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1044, upgraded.getVersion());
        Cursor c = upgraded.rawQuery("SELECT ALARM_ID, VOLUME, SOUND, ALARM_PHONE_AUDIO_ENABLED_FLAG, TIME_SINCE_MIDNIGHT_SECS FROM ALARM", null);
        assertTrue(c.moveToFirst());
        assertTrue(c.isNull(0));
        assertEquals(25200, c.getInt(4));
        c.close();
        upgraded.close();
    }

    @Test
    public void loadsADaySummariesFile() {
        String json = "{\"id\":77,\"sleepRecordings\":[{\"sleepRecordingId\":5,\"recordingReason\":1,"
                + "\"sleepRecordingStartSecs\":100,\"sleepRecordingStopSecs\":200,\"deviceId\":9,\"status\":\"Active\"}],"
                + "\"hrvRmssdMean\":41.5}";
        SummaryFileManager.getInstance().saveFile(new JsonSummariesFile("user1", "77", SummariesPeriod.DAY, json));

        Summaries day = SummariesLoader.loadByName("user1", "77", SummariesPeriod.DAY);
        assertEquals(77L, day.id);
        assertEquals(5L, day.sleepRecordings.get(0).sleepRecordingId);
        assertEquals(200, day.sleepRecordings.get(0).sleepRecordingStopSecs);

        SummariesLazy lazy = new LoadedSummariesFile("user1", "77", SummariesPeriod.DAY).readSummariesLazy();
        assertEquals(77L, lazy.getId());
        assertEquals(41.5f, lazy.getHrvRmssdMean(), 0.001f);
        assertNull(lazy.getArousalIndex()); // missing key reads as absent, not as 0
        assertNull(SummariesLoader.loadByName("user1", "78", SummariesPeriod.DAY));
    }
}
