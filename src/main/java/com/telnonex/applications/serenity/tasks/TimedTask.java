/*
 * Flushes rare data on the connected station and reports the outcome as a Message whose what is
 * 2006.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.dao.Station;

public class TimedTask extends FlanMessageTask {
    private static final int MSG_TIMED_TASK = 2006;

    /**
     * Kept only so the handler can read it back through getSessionId; doWork does not use it.
     */
    private long sessionId;
    public TimedTask(ScreenFragment screenFragment, Station station, long sessionId, Handler completionHandler) {
        super(screenFragment, station, completionHandler);
        this.sessionId = sessionId;
    }

    @Override
    protected Object doWork(String... strings) throws Exception {
        // The task result is null, so the success message carries no object.
        connect().flushRareData();
        return null;
    }

    @Override
    protected int getMessageWhat() {
        return MSG_TIMED_TASK;
    }

    public long getSessionId() {
            return sessionId;
        }
}
