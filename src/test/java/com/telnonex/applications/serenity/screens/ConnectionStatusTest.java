package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** My Smart Bed's connection status: the sleeper registered on the left shows on the left, both connected sides as active. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStatusTest {

    @Test
    public void showsTheConnectedSides() throws Exception {
        Activity main = AppStart.launchWithTwoBeds("status" + System.nanoTime() + "@example.test");
        AppStart.openMySmartBed(main);
        AppStart.tap(main, "kx");  // connection status
        assertTrue(AppStart.showing(main, ConnectionStatus.class));
        List<String> texts = AppStart.visibleTexts(main);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains(main.getString(R.string.sensors_both_active))));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains(main.getString(R.string.sensor_left_named, "Ann"))));
    }
}
