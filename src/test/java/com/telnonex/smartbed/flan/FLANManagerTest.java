package com.telnonex.smartbed.flan;

import static org.junit.Assert.assertEquals;

import com.telnonex.applications.serenity.tasks.FlanTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bedprocessor.BedProcessor;

/**
 * FLANManager's sensor count per side, against the stand-in in stubs/bed-processor. The screens' tasks are tested
 * with their screens (BedSetupTest, HomeNetworkSetupTest, FactoryRestoreTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FLANManagerTest {
    private static BedProcessor bed;
    private FLANManager fm;

    @BeforeClass
    public static void startBed() throws Exception {
        bed = BedProcessor.start();
    }

    @AfterClass
    public static void stopBed() {
        bed.stop();
    }

    @Before
    public void connect() throws Exception {
        fm = FlanTask.createManager(RuntimeEnvironment.getApplication(), null); // the app's setting and certificate
    }

    @Test
    public void countsConnectedSensorsPerSide() throws Exception {
        bed.leftSensor = "connected";
        bed.rightSensor = "connected";
        assertEquals(2, fm.getInformation().getNumConnectedSensors());
        bed.rightSensor = null;
        assertEquals(1, fm.getInformation().getNumConnectedSensors());
        // on this product the right side only counts together with the left one
        bed.leftSensor = "disconnected";
        bed.rightSensor = "connected";
        FLANManager.FSPInformation info = fm.getInformation();
        assertEquals(0, info.getNumConnectedSensors());
        assertEquals(1, info.getNumConnectedSensors(false));
        bed.leftSensor = "connected";
    }
}
