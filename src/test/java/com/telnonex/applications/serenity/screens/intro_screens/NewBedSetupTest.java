package com.telnonex.applications.serenity.screens.intro_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** A signed-in user with no bed sets one up from the launcher, through the wizard's screens with their own buttons. */
@RunWith(RobolectricTestRunner.class)
public class NewBedSetupTest {
    static final String QR = "https://example.test/s?model=STS40&pn=P1&sn=AB2401PART1020000007600";

    @Test
    public void signedInUserSetsUpABedAndEndsOnMain() throws Exception {
        CloudApiClient client = AppStart.signIn("newbed" + System.nanoTime() + "@example.test", "pw1234");
        AppStart.signedUpWithoutBed(client);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        Activity a = AppStart.settle(AppStart.launch());
        a = AppStart.tap(a, R.id.display_picker); // the top bar with no bed: Reprovision, new bed checked
        a = AppStart.tap(a, R.id.next_button);
        a = setUp(a);

        assertTrue(AppStart.describe(a), a instanceof Main);
        assertEquals("HomeNetwork", AppStart.bed().config.get("lan_ssid"));
        Station bed = FSPDatabase.getInstance().getActiveStation();
        assertEquals("Our bed", bed.getName());
        assertEquals(Station.BedSize.King, Station.bedSizeFromCode(((Number) AppStart.cloud().processorState(bed.getSleeptrackerProcessorID()).get("bedSize")).intValue()));
        assertEquals(0, client.fetchStationStatus(Version.getVersionForServer(), bed.getSleeptrackerProcessorID()).getInt("processorState", -1).intValue());
    }

    /** From the permissions overview of a new bed to the end of its setup (see the test above; ReprovisionSecondBedTest). */
    static Activity setUp(Activity a) throws Exception {
        a = AppStart.tap(a, R.id.bC); // permissions overview
        a = AppStart.tap(a, R.id.retailPackageButton); // describe the bed
        a = AppStart.tap(a, R.id.startSetupButton);
        a = AppStart.tap(a, R.id.fixed_base_button);
        ((NumberPicker) a.findViewById(R.id.bed_size_picker)).setValue(3); // King
        a = AppStart.tap(a, R.id.bC); // bed size
        a = AppStart.tap(a, R.id.reviewInstructionsButton);
        a.onBackPressed();
        a = AppStart.tap(AppStart.settle(a), R.id.continueButton);
        for (int i = 0; i < 4; i++) {
            a = AppStart.tap(a, R.id.bC); // milestone, Wi-Fi summary, scan preparation (two)
        }
        ((ScanBarcodeCapture) AppStart.screenOf(a)).barcodeResult(new BarcodeResult(new Result(QR, null, null, BarcodeFormat.QR_CODE), null));
        a = AppStart.tap(AppStart.settle(a), R.id.bC); // install overview
        a = AppStart.tap(a, R.id.yes_button); // join the bed's access point
        AppStart.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        a = AppStart.settle(a);
        AppStart.networkAvailable();
        for (int i = 0; i < 8 && !AppStart.visibleTexts(a).contains("HomeNetwork"); i++) {
            a = AppStart.settle(a); // until the bed's list of home networks shows
        }
        ListView networks = a.findViewById(R.id.iS); // the bed's list of home networks
        for (int i = 0; i < networks.getChildCount(); i++) {
            if (((TextView) networks.getChildAt(i).findViewById(R.id.pq)).getText().toString().equals("HomeNetwork")) {
                networks.getChildAt(i).performClick();
            }
        }
        a = AppStart.settle(a);
        assertTrue(AppStart.visibleTexts(a).stream().noneMatch(t -> t.startsWith("Weak signal"))); // listed at -48 dBm

        ((EditText) a.findViewById(R.id.wifi_password)).setText("wrong");
        a = AppStart.tap(a, R.id.connect_button);
        assertTrue(AppStart.dialogShown(SetupScreen.CONFIG_ALL_GENERAL.formatMessageWithRetry(RuntimeEnvironment.getApplication()
                .getString(AppResources.Strings.flare_code_message), FLANManager.FlareCode.BAD_LAN_KEY.getCode())));
        AppStart.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        a = AppStart.settle(a);
        ((EditText) a.findViewById(R.id.wifi_password)).setText("secret123");
        a = AppStart.tap(a, R.id.connect_button);
        // until the bed has checked in with the cloud (the screen's countdown runs on the looper's clock, its polls on
        // the wall clock, so the looper's clock may not run far ahead here)
        a = AppStart.waitWhile(a, shown -> AppStart.screenOf(shown) instanceof SearchingForBed);
        a = AppStart.tap(a, R.id.bC); // Wi-Fi milestone (firmware up to date)
        a = AppStart.tap(a, R.id.continueButton); // summary, then the check of the bed
        a = AppStart.tap(a, R.id.continue_button); // sensor placement
        a = AppStart.tap(a, R.id.bC); // verification milestone
        a = AppStart.tap(a, R.id.choose_side_continue);
        ((EditText) a.findViewById(R.id.bed_name_input)).setText("Our bed");
        a.findViewById(R.id.share_with_someone_no).performClick();
        a.findViewById(R.id.share_with_pet_no).performClick();
        a = AppStart.tap(a, R.id.bC); // bed and routine
        a = AppStart.tap(a, R.id.skip_button); // no second sleeper
        for (int i = 0; i < 8 && !(a instanceof Main); i++) {
            a = AppStart.settle(a);
        }

        return a;
    }
}
