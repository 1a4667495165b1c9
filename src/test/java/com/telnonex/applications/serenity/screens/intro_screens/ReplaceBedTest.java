package com.telnonex.applications.serenity.screens.intro_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Troubleshooting's replace bed: the disclaimer, the scan (camera granted), the new bed's networks, then the bed replaced. */
@RunWith(RobolectricTestRunner.class)
public class ReplaceBedTest {

    @Test
    public void replaceBedFromTroubleshootingRegistersTheNewBed() throws Exception {
        Activity main = AppStart.launchWithTwoBeds("replace" + System.nanoTime() + "@example.test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Station old = FSPDatabase.getInstance().getActiveStation();
        AppStart.openMySmartBed(main);
        AppStart.tap(main, "kA"); // troubleshooting
        Activity a = AppStart.tap(main, R.id.buttonReplaceBed);
        a = AppStart.tap(a, R.id.bC); // disclaimer
        a = AppStart.tap(a, R.id.bC); // scan preparation (two)
        a = AppStart.tap(a, R.id.bC);
        ((ScanBarcodeCapture) AppStart.screenOf(a)).barcodeResult(new BarcodeResult(new Result(NewBedSetupTest.QR, null, null, BarcodeFormat.QR_CODE), null));
        a = AppStart.tap(AppStart.settle(a), R.id.bC); // install overview
        a = AppStart.tap(a, R.id.yes_button); // join the bed's access point
        AppStart.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppStart.networkAvailable(); // within the 20 s the join waits
        a = AppStart.settle(a);
        ListView networks = a.findViewById(R.id.iS);
        for (int i = 0; i < networks.getChildCount(); i++) {
            if (((TextView) networks.getChildAt(i).findViewById(R.id.pq)).getText().toString().equals("HomeNetwork")) {
                networks.getChildAt(i).performClick();
            }
        }
        a = AppStart.settle(a);
        ((EditText) a.findViewById(R.id.wifi_password)).setText("secret123");
        a = AppStart.tap(a, R.id.connect_button);
        for (int i = 0; i < 8 && AppStart.screenOf(a) instanceof SearchingForBed; i++) {
            a = AppStart.settle(a); // until the bed has checked in, then the replacement is polled for
        }
        assertTrue(AppStart.describe(a), a.isFinishing());

        Map<String, Object> bed = AppStart.cloud().processorState(old.getLastUpdateGmtSecs());
        assertEquals(bed.toString(), AppStart.bed().macAddress, bed.get("macAddress"));
    }
}
