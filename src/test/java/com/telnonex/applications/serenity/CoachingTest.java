package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnonex.applications.serenity.screens.Dashboard;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Coaching;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** The dashboard's coaching card shows the stand-in's coaching for a night and opens that night's analysis; the coaching reminder's
 * notification prompt keeps a "don't ask". */
@RunWith(RobolectricTestRunner.class)
public class CoachingTest {

    @Test
    public void coachingOpensFromItsCard() throws Exception {
        AppStart.finishSetup(AppStart.signIn("coached" + System.nanoTime() + "@example.test", "pw1234"));
        AppStart.seedNights(2);
        // a night of an earlier day added last: its coaching is the newest, but it is not the newest night
        String day = java.time.LocalDate.now(java.time.ZoneOffset.UTC).minusDays(4).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        AppStart.query("{\"command\":\"update\",\"dataClass\":\"debugraresleeps\",\"startDayYYYYMMDD\":\"" + day + "\",\"endDayYYYYMMDD\":\"" + day + "\"}");
        // coaching reminders on, the device's notifications for the app off: the start asks to turn them on
        AppPrefs.setOptinCoachReminder(true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        String prompt = RuntimeEnvironment.getApplication().getString(R.string.notifications_disabled_message);
        Activity main = AppStart.launch();
        assertTrue(AppStart.runUntil(() -> AppStart.dialogShown(prompt)));
        AppStart.pressDialogButton(DialogInterface.BUTTON_NEUTRAL); // don't ask

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_home);
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof Dashboard));
        List<Coaching> coaching = FSPDatabase.getInstance().getLatestCoaching((String) null);
        List<String> tips = coaching.stream().map(Coaching::getBody).collect(Collectors.toList());
        assertFalse(tips.isEmpty());
        assertTrue(AppStart.runUntil(() -> tips.contains(((TextView) main.findViewById(R.id.coaching_text)).getText().toString())));
        main.findViewById(R.id.coaching_card).performClick();
        assertTrue(AppStart.runUntil(() -> AppStart.showing(main, SleepAnalysis.class)));
        // the analysis opens on the tip's night, with the night's coaching in the types its coaching section shows
        SleepAnalysis analysis = (SleepAnalysis) ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream().filter(SleepAnalysis.class::isInstance).findFirst().get();
        assertEquals((long) coaching.get(0).getSleepSummaryId(), analysis.currentSleep.getSource());
        assertEquals("tip", analysis.coachingList.get(0).getType());
        // the analysis scrolls to its coaching section, which shows the night's coaching
        assertTrue(AppStart.runUntil(() -> analysis.coachingList.stream().anyMatch(c -> AppStart.visibleTexts(main).contains(c.getBody()))));

        // the main screen made anew (as on the next start) keeps the "don't ask"
        main.recreate();
        AppStart.settle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(android.R.id.message) != null
                && prompt.contentEquals(((TextView) d.findViewById(android.R.id.message)).getText())).count());
    }
}
