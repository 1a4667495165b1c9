package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telnonex.applications.serenity.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A start while the bed's data is paused on the server goes to the data-pause screen (the start-up checks). */
@RunWith(RobolectricTestRunner.class)
public class DataPauseAtStartTest {

    @Test
    public void aPausedBedOpensItsPauseScreen() throws Exception {
        String email = "paused" + System.nanoTime() + "@example.test";
        AppStart.finishSetup(AppStart.signIn(email, "pw1234"));
        AppStart.cloud().processorState(AppStart.cloud().activeProcessorOf(email)).put("dataPaused", true);
        Activity shown = AppStart.launch();  // Main's start-up checks open it
        assertTrue(AppStart.describe(shown), AppStart.showing(shown, DataPauseDash.class));
    }
}
