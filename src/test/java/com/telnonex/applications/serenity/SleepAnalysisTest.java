package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnonex.applications.serenity.screens.Dashboard;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

/**
 * The analysis of a signed-in account's seeded nights: opened from the tab, the dashboard card and the log link. Each
 * night is dated by the day it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepAnalysisTest {

    @Test
    public void analysisOpensAndSwitchesPeriods() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the phone keeps the zone the stand-in seeds the nights in
        AppStart.finishSetup(AppStart.signIn("analyst" + System.nanoTime() + "@example.test", "pw1234"));
        AppStart.seedNights(7);
        Activity main = AppStart.launch();
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);

        tabs.setSelectedItemId(R.id.nav_analysis);
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, SleepAnalysis.class)));
        TextView date = main.findViewById(R.id.dateLabel);
        String lastNight = date.getText().toString();
        for (int tab : new int[]{R.id.weekTab, R.id.monthTab, R.id.yearTab, R.id.dayTab}) {
            main.findViewById(tab).performClick();
            AppStart.settle();
        }
        assertEquals(lastNight, date.getText().toString());
        // the night's metric tiles show durations in hours and minutes
        RecyclerView list = main.findViewById(R.id.analysisList);
        boolean durationShown = false;
        for (int i = 0; i < list.getAdapter().getItemCount() && !durationShown; i++) {
            list.scrollToPosition(i);
            AppStart.settle();
            durationShown = AppStart.visibleTexts(main).stream().anyMatch(text -> text.matches("\\d+h \\d\\dm"));
        }
        assertTrue(durationShown);
        // a metric tile opens its stage pages; a Main the system restores closes them, as their data is gone
        main.findViewById(R.id.metric_tile_1).performClick();
        AppStart.settle();
        DialogFragment metrics = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("DialogMetrics");
        assertNotNull(metrics);
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, saved);
        ActivityController<Main> restored = Robolectric.buildActivity(Main.class, main.getIntent()).setup(saved);
        AppStart.settle();
        assertNull(restored.get().getSupportFragmentManager().findFragmentByTag("DialogMetrics"));
        restored.pause().stop().destroy();
        ((FragmentActivity) main).onStateNotSaved(); // back in the first Main, which was never stopped
        metrics.dismiss();
        main.findViewById(R.id.previousButton).performClick();
        AppStart.runUntil(() -> !lastNight.contentEquals(date.getText()));
        String nightBefore = date.getText().toString(); // the night that ended the day before yesterday
        main.findViewById(R.id.nextButton).performClick();
        assertTrue(AppStart.runUntil(() -> lastNight.contentEquals(date.getText())));
        main.findViewById(R.id.weekTab).performClick();
        main.findViewById(R.id.previousButton).performClick();
        AppStart.settle();

        tabs.setSelectedItemId(R.id.nav_home);
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof Dashboard));
        assertEquals("1 day ago", ((TextView) main.findViewById(R.id.date_label)).getText().toString()); // the last night ended yesterday
        main.findViewById(R.id.left_section_card).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof SleepAnalysis));

        ((Main) main).handleDeepLink("log?day=" + LocalDate.now(ZoneOffset.UTC).minusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE));
        AppStart.settle();
        assertEquals(nightBefore, ((TextView) main.findViewById(R.id.dateLabel)).getText().toString());
        ((Main) main).handleDeepLink("log?show=debrief");
        AppStart.settle();
        System.out.println(AppStart.describe(main));
    }
}
