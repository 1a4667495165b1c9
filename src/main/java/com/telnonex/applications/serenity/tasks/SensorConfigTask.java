/*
 * Connects to the flan, sets the client's retry count and timeouts, then fetches the processor's
 * information as the task result.
 */
package com.telnonex.applications.serenity.tasks;

import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.smartbed.flan.dao.Station;

public class SensorConfigTask extends FlanMessageTask {

    private int retryCount;
    private int timeoutMillis;

    public SensorConfigTask(ScreenFragment screen, Station station, SetupScreen messageFormatter) {
        super(screen, station, messageFormatter);
        // Defaults to 6 retries and a 5000 ms timeout.
        this.timeoutMillis = 5000;
        this.retryCount = 6;
    }

    public SensorConfigTask(ScreenFragment screen, Station station, int timeoutMillis, int retryCount) {
        super(screen, station);
        this.timeoutMillis = timeoutMillis;
        this.retryCount = retryCount;
    }

    @Override
    protected Object doWork(String...unused) throws Exception {
        FLANManager fm = connect ();
		// Must run after connect and before getInformation so that the query uses these limits;
		// the one timeoutMillis value serves as both the connect and the read timeout.
		fm.getClient ().setMaxRetries(retryCount).setConnectTimeout(timeoutMillis).setReadTimeout(timeoutMillis);
		return FlanTask.getInformation(fm, getStation());
    }
}
