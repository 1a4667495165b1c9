package com.telnonex.applications.serenity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.screens.EditDeleteSleepRecording;
import com.telnonex.applications.serenity.screens.EditSleep;
import com.telnonex.applications.serenity.screens.SettingsScreen;
import com.telnonex.applications.serenity.screens.SleepRecordingList;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** Settings -> Sleep recordings (offered for a premium bed): a night is edited, re-analysed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SleepRecordingEditTest {

    @Test
    public void recordingsAreEditedReanalysedAndDeleted() throws Exception {
        CloudApiClient client = AppStart.signIn("editor" + System.nanoTime() + "@example.test", "pw1234");
        AppPrefs.markWizardDone();
        UserProfile profile = FSPDatabase.getInstance().getUserAccount().getUserProfile();
        profile.setBirthYear(1985);
        profile.setBirthMonth(4);
        profile.setBirthDay(12);
        FSPDatabase.getInstance().saveUserProfile(profile);
        client.sendProfile(profile, TimeZone.getDefault().getID());
        // a bed whose premium flag is set
        client.registerSleeptracker("1", client.requestToken("1", "install-1").getString("oauth2Token", (String) null), 1, "Bed",
                "BC1", "", "", 0, 0, 0, TimeZone.getDefault().getID(), 0, null, "STS40", false, false, true, "");
        AppStart.storeRoutine(client);
        AppStart.seedNights(4);
        Activity main = AppStart.launch();
        long night = FSPDatabase.getInstance().getLatestSleepData().getSource();

        // edit: the start an hour later (the end an hour earlier for a start after 23:00), with the screen's time picker
        openNewestRecording(main);
        clickItem(main, "Edit sleep");
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof EditSleep));
        Calendar edited = Calendar.getInstance();
        edited.setTimeInMillis(night(night).getLong("sleepRecordingStartSecs") * 1000);
        String field = edited.get(Calendar.HOUR_OF_DAY) < 23 ? "sleepRecordingStartSecs" : "sleepRecordingStopSecs";
        edited.setTimeInMillis(night(night).getLong(field) * 1000 + (field.contains("Start") ? 3600000 : -3600000));
        edited.set(Calendar.MINUTE, edited.get(Calendar.MINUTE) / 5 * 5); // the picker keeps 5-minute steps
        main.findViewById(field.contains("Start") ? R.id.radio_start : R.id.radio_end).performClick();
        main.findViewById(R.id.button_time).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker time = (TimePicker) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        time.setHour(edited.get(Calendar.HOUR_OF_DAY));
        time.setMinute(edited.get(Calendar.MINUTE));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.runUntil(() -> !picker.isShowing()));
        main.findViewById(R.id.log_sleep_button).performClick();
        // the saved message (not the edit-failed dialog), and the stand-in holds the new time
        assertTrue(AppStart.runUntil(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Edit sleep saved message") != null));
        assertEquals(edited.getTimeInMillis() / 60000 * 60, night(night).getLong(field));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();

        openNewestRecording(main);
        clickItem(main, "Reanalyze sleep");
        // the stand-in analyses it again and the app waits until the new analysis is stored
        assertTrue(AppStart.runUntil(() -> FSPDatabase.getInstance().getLatestSleepData().getSource() == night
                && AppStart.showing(main, EditDeleteSleepRecording.class) && !ShadowDialog.getLatestDialog().isShowing()));

        // delete
        clickItem(main, "Delete sleep");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.runUntil(() -> "Deleted".equals(night(night).optString("status"))));
    }

    private static void openNewestRecording(Activity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof SettingsScreen));
        clickItem(main, "Settings sleep recordings");
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof SleepRecordingList));
        clickItem(main, null);
        assertTrue(AppStart.runUntil(() -> AppStart.screenOf(main) instanceof EditDeleteSleepRecording));
    }

    /** The night as the stand-in holds it. */
    private static JSONObject night(long id) {
        try {
            JSONArray nights = new JSONObject(AppStart.query("{\"command\":\"fetch\",\"dataClass\":\"activities\",\"resultLimitSize\":100}")).getJSONObject("summary")
                    .getJSONObject("sleepsDailySummary").getJSONArray("sleepSummaryDailyDetails");
            for (int i = 0; i < nights.length(); i++) {
                if (nights.getJSONObject(i).getLong("id") == id) {
                    return nights.getJSONObject(i);
                }
            }
            return new JSONObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the row of the shown list whose view holds this text (the list's first row when null). */
    private static void clickItem(Activity activity, String text) {
        android.widget.ListView list = activity.findViewById(R.id.action_list) != null ? activity.findViewById(R.id.action_list) : activity.findViewById(R.id.settings_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text == null || find(row, text) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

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
