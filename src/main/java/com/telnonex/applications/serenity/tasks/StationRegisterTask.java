/*
 * Asks the server for the sensor map of one station, identified by its device id and processor id,
 * then clears the station's local sensor list.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.dao.Station;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class StationRegisterTask extends MessageTask {

    /**
     * resetSensorList is called on the Station object the caller passed in.
     */
    private Station station;

    public StationRegisterTask(ActivityBase activity, Station station, Handler msgHandler) {
        super(activity, msgHandler);
        this.station = station;
    }

    public StationRegisterTask(ScreenFragment screen, Station station, SetupScreen messageFormatter, Handler msgHandler) {
        super (screen, messageFormatter, msgHandler);
        this.station = station;
    }

    @Override
    protected Object doWork(String...params) throws EOFException,
                                         UnsupportedEncodingException, MalformedURLException, SocketException,
                                         SocketTimeoutException, UnknownHostException, SSLException {
        // The returned map is not kept here. The station and its processor id must be non-null,
        // because longValue unboxes the id.
        getServerClient ().getSensorMap (Version.getVersionForServer (), station.getDeviceId(),
                station.getSleeptrackerProcessorID().longValue());
        // Runs only after getSensorMap returns, so a failed request leaves the local sensor list
        // unchanged.
        station.resetSensorList ();
        return 200;
    }

    @Override
    protected int getMessageType() {
        return 2014;
    }
}
