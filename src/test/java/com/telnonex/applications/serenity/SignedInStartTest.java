package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.SleepData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** A start after sign-in: the launcher downloads the account's nights and bed and leads to the main screen and its analysis. */
@RunWith(RobolectricTestRunner.class)
public class SignedInStartTest {

    @Test
    public void signedInUserWithNightsReachesTheMainScreen() throws Exception {
        CloudApiClient client = AppStart.signIn("sleeper" + System.nanoTime() + "@example.test", "pw1234");
        AppStart.finishSetup(client);
        assertEquals(200, seedNights(SessionManager.getInstance(SessionManagerType.ACTRACK).getToken(), 7));

        Activity shown = AppStart.show(AppStart.launch());

        assertTrue(shown.getClass().getName(), shown instanceof Main);
        assertEquals("Ann Lee", AppPrefs.getUserFirstName() + " " + AppPrefs.getUserLastName()); // the names fetched at sign-in
        List<SleepData> nights = FSPDatabase.getInstance().queryActiveSleepData(); // a night per seeded day
        assertEquals(7, nights.size());
        FSPDatabase.closeQueryList(nights);
        assertEquals("Bed", FSPDatabase.getInstance().getActiveStation().getName());

        // the analysis tab shows the downloaded nights
        ((BottomNavigationView) shown.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_analysis);
        assertTrue(AppStart.runUntil(() -> AppStart.showing(shown, SleepAnalysis.class)));
    }

    /**
     * The server's seeding request (the one ActrackRequestWriter writes): a night for each of the days before
     * yesterday (a night of yesterday may still be going on; the server makes none that ends in the future).
     */
    private static int seedNights(String token, int days) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8480/app/v2/query").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "Bearer " + token);
        post.setRequestProperty("Content-Type", "application/json");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        post.getOutputStream().write(("{\"command\":\"update\",\"dataClass\":\"debugraresleeps\",\"randomSeed\":7,"
                + "\"deleteOldData\":false,\"startDayYYYYMMDD\":\"" + today.minusDays(days + 1).format(DateTimeFormatter.BASIC_ISO_DATE)
                + "\",\"endDayYYYYMMDD\":\"" + today.minusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE) + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        return post.getResponseCode();
    }
}
