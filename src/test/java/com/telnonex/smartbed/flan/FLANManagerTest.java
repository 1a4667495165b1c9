package com.telnonex.smartbed.flan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bedprocessor.BedProcessor;

/**
 * FLANManager's rules against the stand-in in stubs/bed-processor: sensors per side, firmware upload. The setup
 * screens' tasks are tested in screens/intro_screens (BedSetupTest, HomeNetworkSetupTest).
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
        try (InputStream crt = RuntimeEnvironment.getApplication().getAssets().open("flan.crt")) {
            fm = new FLANManager("127.0.0.1", crt.readAllBytes());
        }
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

    @Test
    public void uploadsFirmwareWithProgress() throws Exception {
        bed.failsafeMode = true; // a factory restore installs firmware on a processor in fail-safe mode
        File firmware = File.createTempFile("firmware", ".stb");
        Files.write(firmware.toPath(), new byte[10000]);
        final long[] sent = new long[1];
        final int[] result = new int[1];
        final CountDownLatch done = new CountDownLatch(1);
        fm.startFirmwareUpdate(FLANManager.FirmwareType.FULL, firmware.getPath(), "5.2.0",
                new FLANManager.FirmwareUpdateListener() {
                    public void onProgress(long uploadProgressBytes, long uploadLengthBytes) {
                        sent[0] = Math.max(sent[0], uploadProgressBytes);
                    }
                    public void onUpdateComplete(int serverResponse, String message) {
                        result[0] = serverResponse;
                        done.countDown();
                    }
                    public void onUpdateError(Exception error) {
                        done.countDown();
                    }
                });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(200, result[0]);
        assertEquals(10000, sent[0]);
        FLANManager.FSPInformation info = fm.getInformation();
        assertEquals("5.2.0", info.fspVersion);
        assertFalse(info.failSafeMode);
    }
}
