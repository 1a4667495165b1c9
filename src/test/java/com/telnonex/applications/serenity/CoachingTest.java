package com.telnonex.applications.serenity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnonex.applications.serenity.screens.Dashboard;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Coaching;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** The dashboard's coaching card shows the stand-in's coaching for a night and opens that night's analysis. */
@RunWith(RobolectricTestRunner.class)
public class CoachingTest {

    @Test
    public void coachingOpensFromItsCard() throws Exception {
        AppStart.finishSetup(AppStart.signIn("coached" + System.nanoTime() + "@example.test", "pw1234"));
        AppStart.seedNights(3);
        Activity main = AppStart.launch();

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_home);
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof Dashboard));
        List<String> tips = FSPDatabase.getInstance().getLatestCoaching((String) null).stream().map(Coaching::getBody).collect(Collectors.toList());
        assertFalse(tips.isEmpty());
        assertTrue(AppStart.runUntil(() -> tips.contains(((TextView) main.findViewById(R.id.coaching_text)).getText().toString())));
        main.findViewById(R.id.coaching_card).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, SleepAnalysis.class)));
    }
}
