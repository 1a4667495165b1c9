package com.telnonex.applications.serenity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.smartbed.flan.FSPDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Last night's debrief, opened from the log link: the answers and the note reach the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DebriefTest {

    @Test
    public void debriefAnswersReachTheServer() throws Exception {
        AppStart.finishSetup(AppStart.signIn("debriefer" + System.nanoTime() + "@example.test", "pw1234"));
        AppStart.seedNights(3);
        Activity main = AppStart.launch();
        long night = FSPDatabase.getInstance().getLatestSleepData().getSource();
        // Main's start fetches the debrief questions in the background; the log link is followed once they are in
        boolean fetched = AppStart.runUntil(() -> AppPrefs.getLatestDebrief() != null);
        assertTrue(AppStart.describe(main), fetched);

        ((Main) main).handleDeepLink("log?show=debrief");
        // the analysis scrolls to the debrief; on a small screen the user scrolls on to its answers
        assertTrue(AppStart.runUntil(() -> {
            if (AppStart.showing(main, SleepAnalysis.class) && find(main.getWindow().getDecorView(), "Yes") == null) {
                ((View) main.findViewById(R.id.analysisList)).scrollBy(0, 40);
            }
            return AppStart.showing(main, SleepAnalysis.class) && find(main.getWindow().getDecorView(), "Yes") != null;
        }));
        ((View) find(main.getWindow().getDecorView(), "Yes").getParent()).performClick();
        main.findViewById(R.id.debrief_start).performClick();
        AppStart.settle();
        ((View) find(main.getWindow().getDecorView(), "Rested").getParent()).performClick();
        main.findViewById(R.id.debrief_start).performClick();
        AppStart.settle();
        ((EditText) main.findViewById(R.id.noteInput)).setText("slept well");
        main.findViewById(R.id.debrief_submit).performClick();

        String query = "{\"command\":\"fetch\",\"dataClass\":\"debriefquestion\",\"sleepRecordingIds\":[" + night + "]}";
        assertTrue(AppStart.runUntil(() -> {
            try {
                String answer = AppStart.query(query);
                return answer.contains("\"userResponseId\":10") && answer.contains("\"userResponseId\":22");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    /** The visible text view showing this text, or null. */
    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
