package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;
import com.telnonex.smartbed.flan.FSPDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The remote's massage buttons reach the adjustable base on the stand-in, and the remote shows the level the base answers. */
@RunWith(RobolectricTestRunner.class)
public class RemoteMassageTest {

    @Test
    public void massageReachesTheBaseAndShowsItsLevel() throws Exception {
        Activity main = AppStart.launchWithTwoBeds("remote" + System.nanoTime() + "@example.test");
        Map<String, Object> base = AppStart.cloud().processorState(FSPDatabase.getInstance().getActiveStation().getSleeptrackerProcessorID());
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_remote);
        AppStart.settle();

        main.findViewById(R.id.remote_massage_head).performClick();
        assertTrue(AppStart.runUntil(() -> Long.valueOf(210).equals(base.get("lastBedControlCommand"))));
        main.findViewById(R.id.remote_massage_pattern).performClick();
        assertTrue(AppStart.runUntil(() -> Long.valueOf(2).equals(base.get("massagePattern"))));
        assertTrue(AppStart.runUntil(() -> ((CompoundButton) main.findViewById(R.id.massage_level_two)).isChecked()));
        assertEquals(false, ((CompoundButton) main.findViewById(R.id.massage_level_one)).isChecked());

        // a held move button repeats its command; leaving the remote ends the repeat
        main.findViewById(R.id.remote_head_up).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(AppStart.runUntil(() -> Long.valueOf(110).equals(base.get("lastBedControlCommand"))));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_home);
        AppStart.settle();
        base.remove("lastBedControlCommand");
        AppStart.settle();
        assertNull(base.get("lastBedControlCommand"));
    }
}
