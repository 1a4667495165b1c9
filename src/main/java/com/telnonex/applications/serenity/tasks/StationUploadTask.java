/*
 * Uploads a bed station's settings to the server, then copies them into the local Station object.
 * It first requests a token with a string built from device, version, time and the user id token.
 * That reply is stored as the task result while 200 is returned. Location comes from the app's
 * last known fix, or 0 when there is none. Ids, timezone and firmware and hardware versions are
 * read from the station and written back unchanged; other fields come from the constructor.
 * Outcomes are reported as message type 2039.
 */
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

public class StationUploadTask extends MessageTask
{
    private Station station;
    private String nickname;
    private String processorSerialNumber;
    private String macAddress;
    private String scannedSerialNumber;
    private boolean adjustableBase;
    private boolean unsynchronized;
    private boolean motorsReversed;
    private String remoteSerial;
    private int mattressConfiguration;
    private int foundationSize;

    /**
     * stationData must not be null, since doWork reads and writes it without a check.
     */
    public StationUploadTask
            (
                ScreenFragment screen,
                Station stationData,
                String nickname,
                String processorSerialNumber,
                String macAddress,
                String scannedSerialNumber,
                boolean adjustableBase,
                boolean unsynchronized,
                boolean motorsReversed,
                int mattressConfiguration,
                int foundationSize,
                String remoteSerial,
                Handler handler
            )
    {
        super(screen, handler);

        this.nickname = nickname;
        this.processorSerialNumber = processorSerialNumber;
        this.macAddress = macAddress;
        this.scannedSerialNumber = scannedSerialNumber;
        this.adjustableBase = adjustableBase;
        this.unsynchronized = unsynchronized;
        this.motorsReversed = motorsReversed;
        this.mattressConfiguration = mattressConfiguration;
        this.foundationSize = foundationSize;
        this.remoteSerial = remoteSerial;
        this.station = stationData;
    }

    @Override protected Object doWork(String[] params)
                throws EOFException, UnsupportedEncodingException,
                MalformedURLException, SocketException,
                SocketTimeoutException, UnknownHostException,
                SSLException
    {
        // currentTimeMillis is part of the string, so each run builds a different value.
        String pw = Build.MANUFACTURER + Build.MODEL + Version.getVersionForServer() + System.currentTimeMillis() + AppPrefs.getUserIdToken();
        // The token reply is stored only after updateStation returns; if that call throws,
        // storeResult is never reached.
        JsonDict result = getServerClient().requestToken(Version.getVersionForServer(), pw);

        double altitude = 0;
        double longitude = 0;
        double latitude = 0;

        // With no fix, all three values stay 0.0 and are sent as-is.
        Location l = SleepzApplication.getInstance().getLastLocation();
        if(l != null)
        {
            altitude = l.getAltitude();
            latitude = l.getLatitude();
            longitude = l.getLongitude();
        }

        // These ids are sent and then written back to the station unchanged.
        long deviceId = station.getDeviceId();
        long sleeptrackerProcessorID = station.getSleeptrackerProcessorID();
        String timezone = station.getTimezone();
        String fw = station.getFirmwareVersion();
        String hw = station.getHardwareVersion();
        // Always sent as an empty string.
        String specialNotificationUrl = "";

        // foundationSize is passed before mattressConfiguration here, the reverse of the
        // constructor's order.
        getServerClient().updateStation
        (
            Version.getVersionForServer(),
            deviceId,
            sleeptrackerProcessorID,
            nickname,
            scannedSerialNumber,
            processorSerialNumber,
            macAddress,
            fw,
            specialNotificationUrl,
            hw,
            altitude,
            latitude,
            longitude,
            timezone,
            adjustableBase,
            unsynchronized,
            motorsReversed,
            foundationSize,
            mattressConfiguration,
            remoteSerial
        );

        // The local station changes only after updateStation returns without throwing, so a failed
        // upload leaves it as it was.
        station.setFoundationSize(foundationSize);
        station.setMattressConfiguration(mattressConfiguration);

        station.setIsAdjustableBase(adjustableBase);
        station.setUnsynchronized(unsynchronized);
        station.setMotorsReversed(motorsReversed);

        station.setDeviceId(deviceId);
        station.setSleeptrackerProcessorID(sleeptrackerProcessorID);

        // The type is set to SLEEPZ whatever it was before.
        station.setType(Station.StationType.SLEEPZ);

        station.setBarcode(scannedSerialNumber);
        station.setSerialNumber(processorSerialNumber);
        station.setRemoteSerial(remoteSerial);

        // A blank nickname keeps the current local name, although it was still sent to the server.
        if (!CommonUtils.isBlank(nickname)) station.setName(nickname);

        // getResult then yields the token JsonDict, which MessageTask passes as the message obj.
        storeResult(result);
        return 200;
    }

    @Override protected int getMessageType()
    {
        return 2039;
    }
}
