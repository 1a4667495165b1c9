/*
 * Sends the full list of given sensors to the server as the station's sensor map, keyed by the
 * station's device id and processor id.
 */
package com.telnonex.applications.serenity.tasks;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.dao.Sensor;
import com.telnonex.smartbed.flan.dao.Station;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Assigns the given sensors to the station on the server.
 *
 * The task returns 200 when the server call succeeds and cannot be cancelled.
 */
public abstract class SensorAssignTask extends ErrorDialogTask<Sensor> {

    /**
     * Must be non-null and have a non-null processor id, because doWork dereferences both.
     */
    final Station station;

    public SensorAssignTask(ActivityBase activityBase, Station station) {
        super(activityBase);
        this.station = station;
    }
    
    public SensorAssignTask(ScreenFragment screen, Station station, SetupScreen messageFormatter) {
        super(screen, messageFormatter);
        this.station = station;
    }

    /**
     * Returns 200 only after updateSensorMap returns; its failures propagate as the declared
     * exceptions.
     */
    @Override protected Object doWork(Sensor... params) throws EOFException,
                                         UnsupportedEncodingException, MalformedURLException, SocketException,
                                         SocketTimeoutException, UnknownHostException, SSLException {
        int sensors = params.length;
       	// longValue unboxes the processor id, so a null id fails with NullPointerException before
       	// any request is made. All params go in a single call, and an empty array is sent as is.
       	getServerClient ().updateSensorMap (Version.getVersionForServer (), station.getDeviceId(),
               		station.getSleeptrackerProcessorID ().longValue(), params);
        return 200;
    }
    
    @Override
    protected boolean isCancelable () {
        return false;
    }

    @Override
    protected String getErrorTitle() {
        return "Assigning User";
    }
}
