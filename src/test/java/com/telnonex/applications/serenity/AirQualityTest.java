package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.screens.AirQuality7Day;
import com.telnonex.applications.serenity.screens.AirQualityCurrent;
import com.telnonex.applications.serenity.screens.AirQualityLastNight;
import com.telnonex.applications.serenity.screens.Dashboard;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.widgets.airquality2.AirQualityChartHolder;
import com.telnonex.applications.serenity.widgets.airquality2.BandedChartData;
import com.telnonex.chart.data.LineEntryStatistics;
import com.telnonex.chart.data.SleepDataSet;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.support.JsonDict;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bed's air quality: the tab's current readings and the week, and last night from the dashboard card. */
@RunWith(RobolectricTestRunner.class)
public class AirQualityTest {

    @Test
    public void airQualityShowsTheBedsReadings() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the phone keeps the zone the stand-in seeds the nights in
        AppStart.finishSetup(AppStart.signIn("breather" + System.nanoTime() + "@example.test", "pw1234"));
        AppStart.seedNights(3);
        Activity main = AppStart.launch();
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);

        tabs.setSelectedItemId(R.id.nav_air_quality);
        // a rating for each of the bed's four current readings
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof AirQualityCurrent
                && AppStart.visibleTexts(main).stream().filter(text -> text.startsWith("Rating ")).count() == 4));
        main.findViewById(R.id.tab_history).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof AirQuality7Day));
        // below Main's top bar the week's list has the height to lay out its rows
        assertTrue(((RecyclerView) main.findViewById(R.id.airQualityList)).getChildCount() > 0);
        // the week's hourly readings, for each kind
        JsonDict week = AppStart.screenOf(main).getArguments().getParcelable("jsonDictAq7Day");
        for (String kind : new String[]{"vocPpb", "co2Ppm", "humidityPercentage", "degreesCelsius"}) {
            assertEquals(168, week.getStringList(kind).stream().filter(value -> !value.isEmpty()).count());
        }

        tabs.setSelectedItemId(R.id.nav_home);
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof Dashboard));
        main.findViewById(R.id.air_quality_card).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof AirQualityLastNight));
        // last night's readings, stored for each of the chart's kinds
        long lastNight = FSPDatabase.getInstance().getLatestSleepData().getSource();
        for (int type = 0; type < 4; type++) {
            assertFalse(FSPDatabase.getInstance().getEnvironmentalData(lastNight, type).isEmpty());
        }
        // a chart line of an 8-hour night reads its times in the night's offset, here the phone's
        long start = System.currentTimeMillis() - 8 * 3600_000L;
        SleepDataSet line = new SleepDataSet(new ArrayList<>(), "");
        line.configure(1f, 0, 10f, new BandedChartData(EnvironmentalRatings.SensorType.CO2, new LineEntryStatistics(),
                new ArrayList<>(List.of(start)), new ArrayList<>(List.of(start + 8 * 3600_000L)), true,
                FSPDatabase.getInstance().getLatestSleepData().getSleepRecordingStartSecsGmtOffset()), false, 1f);
        String time = new AirQualityChartHolder((ScreenFragment) AppStart.screenOf(main)).formatTime(0, line);
        String phoneTime = android.text.format.DateFormat.getTimeFormat(main).format(new Date(start));
        assertTrue(time, time.startsWith(phoneTime + " "));
    }
}
