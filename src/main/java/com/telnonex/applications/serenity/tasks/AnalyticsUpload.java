/*
 * Collects one analytics upload: callers chain setDeploymentInfo and addEvent to fill a device and
 * app payload and a list of timestamped events, then start the task, and its background doWork
 * sends both in a single uploadData call. Once onTaskStarted sets closed, both builder methods
 * return without changing anything, so data added after the start is dropped.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Build;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.Version;
import com.telnonex.support.JsonDict;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

public class AnalyticsUpload extends MessageTask
{

    /**
     * Set by onTaskStarted and never cleared, so a task instance accepts data only before it
     * starts.
     */
    private boolean closed;
    private JsonDict payload;
    private List<JsonDict> events;

    public AnalyticsUpload(ActivityBase activity)
    {
        super(activity);
        payload = new JsonDict();
        events = new ArrayList<JsonDict>();
    }

    @Override
    protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
            SocketTimeoutException, UnknownHostException, SSLException
    {
        // When AppConfig.SKIP_WELCOME is set nothing is sent, but the method still returns 200.
        if (!AppConfig.SKIP_WELCOME)
        {
            this.getServerClient().uploadData(this.payload, this.events, Version.getVersionForServer());
        }
        return 200;
    }

    public AnalyticsUpload setDeploymentInfo(String deploymentId, String appVersionCode)
    {
        if (!closed)
        {
            this.payload.put("deployment", deploymentId);
            this.payload.put("appVersion", appVersionCode);
            this.payload.put("platform", "Android");
            this.payload.put("platformVersion", Build.VERSION.RELEASE);
            Long deviceID = AppPrefs.getMyDeviceId();
            // A stored id of 0 is sent as a null deviceID, and putUnchecked is the call used for
            // this possibly null value.
            if (deviceID == 0)
            {
                deviceID = null;
            }
            this.payload.putUnchecked("deviceID", deviceID);
            // restricted is true whenever ModeFlags.isIdle() is false.
            this.payload.put("restricted", Boolean.valueOf(! ModeFlags.isIdle()));
            this.payload.put("externalUserIdToken", AppPrefs.getExternalUserIdToken());
        }
        return this;
    }

    public AnalyticsUpload addEvent(String eventKey)
    {
        if (!closed)
        {
            JsonDict dict = new JsonDict();
            dict.put("key", eventKey);
            // Whole seconds, truncated: 12345678 ms gives 12345.
            long utcSec = System.currentTimeMillis() / 1000;
            dict.put("utcSec", Long.valueOf(utcSec));

            this.events.add(dict);
        }
        return this;
    }

    @Override
    protected int getMessageType()
    {
        return 2047;
    }

    @Override
    protected void onTaskStarted()
    {
        // close telemetry to new events
        closed = true;
    }
}
