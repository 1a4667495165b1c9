/*
 * Requests the debrief for one station from the server client and stores it through storeResult
 * for the completion handler.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.screens.ScreenFragment;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class DeviceStatusTask extends MessageTask {

    /**
     * Kept as a long but narrowed to int when the request is built.
     */
    private long stationId;

    public DeviceStatusTask(ScreenFragment caller, long stationId, Handler completionHandler) {
        super(caller, completionHandler);
        this.stationId = stationId;
    }

    @Override
    protected Object doWork(String... unused) throws EOFException, UnsupportedEncodingException, MalformedURLException, 
            SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // The cast truncates, so an id outside the int range reaches the server as a different
        // value.
        int[] deviceIds = new int[] { (int) stationId };
        storeResult(getServerClient().getDebrief(deviceIds));
        // The return value is always HTTP_OK; failures surface only as exceptions.
        return HttpsURLConnection.HTTP_OK;
    }
    
    @Override
    protected int getMessageType() {
        return 2002;
    }

}
