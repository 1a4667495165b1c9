package com.telnonex.applications.serenity.screens.intro_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        main.findViewById(R.id.buttonReplaceBed).performClick();
        replacesTheBed(old);
    }

    /** From the replace start the way in asked for: the wizard the bed's status opens, to the bed replaced. */
    static void replacesTheBed(Station old) throws Exception {
        Intent[] wizard = new Intent[1]; // the wizard the bed's status opens (a Main the app restarts meanwhile is left)
        AppStart.runUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            wizard[0] = next != null && next.getComponent().getClassName().equals(ThemedWizardActivity.class.getName()) ? next : wizard[0];
            return wizard[0] != null;
        });
        Activity a = AppStart.settle(Robolectric.buildActivity(ThemedWizardActivity.class, wizard[0]).setup().get());
        a = AppStart.tap(a, R.id.bC); // disclaimer
        a = AppStart.tap(a, R.id.bC); // scan preparation (two)
        a = AppStart.tap(a, R.id.bC);
        ((ScanBarcodeCapture) AppStart.screenOf(a)).barcodeResult(new BarcodeResult(new Result(NewBedSetupTest.QR, null, null, BarcodeFormat.QR_CODE), null));
        a = AppStart.tap(AppStart.settle(a), R.id.bC); // install overview
        a = AppStart.tap(a, R.id.yes_button); // join the bed's access point
        AppStart.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        a = AppStart.settle(a);
        AppStart.networkAvailable();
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
        for (int i = 0; i < 8 && !(a instanceof Main); i++) {
            a = AppStart.settle(a); // until the bed has checked in, then the replacement is polled for
        }
        assertTrue(AppStart.describe(a), a instanceof Main); // the wizard ended

        Map<String, Object> bed = AppStart.cloud().processorState(old.getSleeptrackerProcessorID());
        assertEquals(bed.toString(), AppStart.bed().macAddress, bed.get("macAddress"));
    }
}
