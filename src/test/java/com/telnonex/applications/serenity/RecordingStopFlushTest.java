package com.telnonex.applications.serenity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stop flushes the bed first; a bed that does not answer still has its recording stopped and summed up. */
@RunWith(RobolectricTestRunner.class)
public class RecordingStopFlushTest {

    @Test
    public void aBedThatCannotBeFlushedStillHasItsRecordingStopped() throws Exception {
        RecordingStopTest.stopARecording(true);
    }
}
