package com.telnonex.applications.serenity.screens.bed_setup_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import com.telnonex.applications.serenity.AppStart;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A split king (two adjustable bases) takes only the king size: the dialog's OK sets it and the setup goes on. */
@RunWith(RobolectricTestRunner.class)
public class BedSizeTest {

    @Test
    public void aSplitKingAskedForTheOtherSizeTakesKingOnOk() throws Exception {
        AppStart.signIn("splitking" + System.nanoTime() + "@example.test", "pw1234");
        Bundle args = new Bundle();
        args.putString("aybInfo", "{\"foundationSize\":1,\"isAdjustableBase\":true}");
        Activity a = AppStart.openWizard(WizardScreen.BED_SIZE, args);
        NumberPicker sizes = a.findViewById(R.id.bed_size_picker);
        sizes.setValue(0);
        a.findViewById(R.id.bC).performClick();
        AppStart.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        a = AppStart.settle(a);

        assertEquals(1, sizes.getValue());
        assertFalse(AppStart.describe(a), AppStart.screenOf(a) instanceof BedSize);
    }
}
