/*
 * Opens a flan connection with connect() on the background path and returns the list of wifi
 * access points it reports as the task result; a failure propagates as the thrown exception.
 */
package com.telnonex.applications.serenity.tasks;

import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.smartbed.flan.dao.Station;

public class FetchDeviceInfoTask extends FlanMessageTask {

    public FetchDeviceInfoTask(ScreenFragment screen, Station station, SetupScreen messageFormatter) {
        super(screen, station, messageFormatter);
    }

    @Override
    protected Object doWork(String...params) throws Exception {
        FLANManager fm = connect();
        return fm.listWifiAccessPoints();
    }
    
}
