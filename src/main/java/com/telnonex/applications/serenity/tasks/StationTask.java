/*
 * Requests station details for one station by its sleeptracker processor id and stores them
 * through storeResult for the completion handler.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.dao.Station;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class StationTask extends MessageTask {

    /**
     * Must be non-null when doWork runs, because its processor id is read there.
     */
    private Station station;

    public StationTask(ScreenFragment caller, Station station, Handler completionHandler) {
        super(caller, completionHandler);
        this.station = station;
    }

    @Override
    protected Object doWork(String... unused) throws EOFException, UnsupportedEncodingException, MalformedURLException, 
            SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // The payload goes to storeResult; the return value is always HTTP_OK.
        storeResult(getServerClient().getStationDetails(Version.getVersionForServer(), station.getSleeptrackerProcessorID()));
        return HttpsURLConnection.HTTP_OK;
    }
    
    @Override
    protected int getMessageType() {
        return 1999;
    }

}
