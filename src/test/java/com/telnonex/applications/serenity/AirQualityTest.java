package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnonex.applications.serenity.screens.AirQuality7Day;
import com.telnonex.applications.serenity.screens.AirQualityCurrent;
import com.telnonex.applications.serenity.screens.AirQualityLastNight;
import com.telnonex.applications.serenity.screens.Dashboard;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.support.JsonDict;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bed's air quality: the tab's current readings and the week, and last night from the dashboard card. */
@RunWith(RobolectricTestRunner.class)
public class AirQualityTest {

    @Test
    public void airQualityShowsTheBedsReadings() throws Exception {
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
    }
}
