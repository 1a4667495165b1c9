package com.telnonex.applications.serenity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash's start-up run after the application's own one finds start-up done and sets up nothing twice. */
@RunWith(RobolectricTestRunner.class)
public class StartupTwiceTest {

    @Test
    public void secondStartUpRunLeavesTheSessionAsItIs() throws Exception {
        SleepzApplication app = SleepzApplication.getInstance();
        app.waitForStartup();
        // the splash's worker thread, started while the application's start-up thread had not finished
        app.initServices("splash"); // configuring the session manager again would throw
        assertTrue(app.isStartupDone());
    }
}
