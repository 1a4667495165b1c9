package com.telnonex.applications.serenity.tasks;

import android.location.Location;
import android.os.Build;
import android.os.Handler;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Registers the device, sends the station settings to the server, then copies them onto the local
 * Station.
 */
public class StationUploadTask extends MessageTask
{
    private Station station;
    private String nickname;
    private String label;
    private String comment;
    private String tag;
    private boolean notify;
    private boolean autoSync;
    private boolean premium;
    private String stationUrl;
    private int quality;
    private int duration;

    public StationUploadTask
            (
                ScreenFragment screen,
                Station stationData,
                String nickname,
                String label,
                String comment,
                String tag,
                boolean notify,
                boolean autoSync,
                boolean premium,
                int quality,
                int duration,
                String stationUrl,
                Handler handler
            )
    {
        super(screen, handler);

        this.nickname = nickname;
        this.label = label;
        this.comment = comment;
        this.tag = tag;
        this.notify = notify;
        this.autoSync = autoSync;
        this.premium = premium;
        this.quality = quality;
        this.duration = duration;
        this.stationUrl = stationUrl;
        this.station = stationData;
    }

    @Override protected Object doWork(String[] params)
                throws EOFException, UnsupportedEncodingException,
                MalformedURLException, SocketException,
                SocketTimeoutException, UnknownHostException,
                SSLException
    {
        // Includes the current time in milliseconds, so each run builds a different value.
        String pw = Build.MANUFACTURER + Build.MODEL + Version.getVersionForServer() + System.currentTimeMillis() + AppPrefs.getUserIdToken();
        // This response becomes the task result at the end, but only if updateStation does not
        // throw.
        JsonDict result = getServerClient().requestToken(Version.getVersionForServer(), pw);

        // Position defaults to 0, 0, 0 when no last location is known.
        double altitude = 0;
        double longitude = 0;
        double latitude = 0;

        Location l = SleepzApplication.getInstance().getLastLocation();
        if(l != null)
        {
            altitude = l.getAltitude();
            latitude = l.getLatitude();
            longitude = l.getLongitude();
        }

        // These timestamps are sent and then written back to the station unchanged.
        long lastSeenGmtSecs = station.getLastSeenGmtSecs();
        long lastUpdateGmtSecs = station.getLastUpdateGmtSecs();
        String timezone = station.getTimezone();
        String fw = station.getFirmwareVersion();
        String hw = station.getHardwareVersion();
        String specialNotificationUrl = "";

        getServerClient().updateStation
        (
            Version.getVersionForServer(),
            lastSeenGmtSecs,
            lastUpdateGmtSecs,
            nickname,
            tag,
            label,
            comment,
            fw,
            specialNotificationUrl,
            hw,
            altitude,
            latitude,
            longitude,
            timezone,
            notify,
            autoSync,
            premium,
            duration,
            quality,
            stationUrl
        );

        // The settings are kept in these Station fields: duration in alarm count, quality in error
        // count, notify in armed, autoSync in monitoring, premium in auto sync, tag in serial
        // number, label in external id, and stationUrl in notes. Readers must use the same
        // mapping.
        station.setAlarmCount(duration);
        station.setErrorCount(quality);

        station.setArmed(notify);
        station.setMonitoring(autoSync);
        station.setAutoSync(premium);

        station.setLastSeenGmtSecs(lastSeenGmtSecs);
        station.setLastUpdateGmtSecs(lastUpdateGmtSecs);

        station.setType(Station.StationType.SLEEPZ);

        station.setSerialNumber(tag);
        station.setExternalId(label);
        station.setNotes(stationUrl);

        // A blank nickname keeps the station's existing name.
        if (!CommonUtils.isBlank(nickname)) station.setName(nickname);

        // Stored so that the Handler message's obj carries the registration response.
        storeResult(result);
        return 200;
    }

    @Override protected int getMessageType()
    {
        return 2039;
    }
}
