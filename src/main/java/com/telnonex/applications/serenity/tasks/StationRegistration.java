/*
 * Registers a scanned station with the server and fills the local Station with the outcome. doWork
 * requests an oauth2 token, gathers the last known location and time zone, derives the product
 * code, brand and secondary id from the barcode, maps the station type string to a type and a
 * number, and reads the stored base settings. It then calls registerSleeptracker and copies the
 * returned ids and settings onto the Station. storeResult keeps the token response, not the
 * registration reply.
 */
package com.telnonex.applications.serenity.tasks;

import android.location.Location;
import android.os.Build;
import android.os.Handler;

import com.telnonex.app.InstallIdStore;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.BarcodeParserSleepZ;
import com.telnonex.smartbed.flan.BarcodeParserTMonitor;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.TimeZone;

import javax.net.ssl.SSLException;

public class StationRegistration extends MessageTask
{
	private Station station;
	private String name;
	private String label;
	private String pairingCode;
	private String barcode;
	private String stationType;
	
	public StationRegistration(ScreenFragment screen, Station station, SetupScreen setup, String name, String label, String pairingCode, String barcode, String stationType, Handler handler)
	{
		super(screen, setup, handler);
		this.name = name;
		this.label = label;
		this.pairingCode = pairingCode;
		this.barcode = barcode;
		this.stationType = stationType;
		this.station = station;
	}

    @Override
	protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
			SocketTimeoutException, UnknownHostException, SSLException
	{
		// The instance string joins manufacturer, model, server version, current millis and
		// install id, so repeated calls produce different strings.
		String instance = Build.MANUFACTURER + Build.MODEL + Version.getVersionForServer() + System.currentTimeMillis() + InstallIdStore.getUniqueId(activity);
		JsonDict response = this.getServerClient().requestToken(Version.getVersionForServer(), instance);

		Location location = SleepzApplication.getInstance().getLastLocation();
		TimeZone tz = TimeZone.getDefault();
		double latitude = 0;
		double longitude = 0;
		double altitude = 0;
		// With no last location, latitude, longitude and altitude are all sent as 0.
		if (location != null)
		{
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			altitude = location.getAltitude();
		}

    	// null when the response has no oauth2Token.
    	String oauth2Token = response.getString("oauth2Token", (String)null);
    	// Brand starts from the station's brand ID, or 0 if that is null; a brand code found
    	// in the barcode overrides it.
    	long brand = (station.getBrandID() != null ? station.getBrandID() : 0);
    	String secondaryId = null;
		// These defaults stay when neither barcode parser accepts the code: product STS40, the
		// brand computed above, and no secondary id.
		String productCode = "STS40";
        try
        {
            // The TMonitor format is tried first. Any exception falls through to the SleepZ
            // parser, and if that also fails, the defaults stay.
            BarcodeParserTMonitor parser = BarcodeParserTMonitor.parse(barcode);
            if (parser.skuModel != null)
            {
                productCode = parser.skuModel;
            }
            if (parser.skuPartSerialNo != null)
            {
                // The loop has no break, so when several entries share the sku part, the last
                // one's productId wins.
                for (ConfigManager.BrandInfo info : ConfigManager.getAllBrandInfo())
                {
                    if (parser.skuPartSerialNo.equalsIgnoreCase(info.skuPart))
                    {
                        brand = info.productId;
                    }
                }
            }
            // A product id of 0 or below leaves secondaryId null.
            if (parser.skuProductId > 0)
            {
                secondaryId = String.valueOf(parser.skuProductId);
            }
        }
        catch (Exception e)
        {
            // not tmonitor device
            try
            {
                // try sleepz devices
                BarcodeParserSleepZ parser = BarcodeParserSleepZ.parse(barcode);
                if (parser.skuModel != null)
                {
                    productCode = parser.skuModel;
                }
                if (parser.skuPartSerialNo != null)
                {
                    for(ConfigManager.BrandInfo info : ConfigManager.getAllBrandInfo())
                    {
                        if (parser.skuPartSerialNo.equalsIgnoreCase(info.skuPart))
                        {
                            brand = info.productId;
                        }
                    }
                }
                if (parser.skuProductId > 0)
                {
                    secondaryId = String.valueOf(parser.skuProductId);
                }
            }
            catch (Exception e2)
            {

            }
        }

    	Station.StationType type = Station.StationType.TMONITOR;
    	int typeOrdinal = 1;
    	
    	// A null stationType keeps TMONITOR with 1, "sts40" in any letter case gives TMONITOR with
    	// 4, and any other string gives SLEEPZ with 1. For example, "STS40" sends 4 and "abc"
    	// sends 1.
    	if (stationType != null)
    	{
    		if (stationType.equalsIgnoreCase("sts40"))
    		{
    			type = Station.StationType.TMONITOR;
    			typeOrdinal = 4;
    		}
    		else
    		{
    			type = Station.StationType.SLEEPZ;
    			typeOrdinal = 1;
    		}
    	}

		String aybData = AppPrefs.getAybInfo();
		// Missing keys fall back to false, an empty serial and null sizes.
		JsonDict ayb = JsonDict.parse(aybData);

        boolean adjustableBase = ayb.getBoolean("isAdjustableBase", false);
        boolean isUnsync = ayb.getBoolean("isUnsync", false);
        boolean hasMotorsReversed = ayb.getBoolean("hasMotorsReversed", false);
        String remoteSerialNumber = ayb.getString("remoteSerialNumber","");

		// brand is narrowed to int here.
		JsonDict registration = this.getServerClient().registerSleeptracker(Version.getVersionForServer(), oauth2Token, typeOrdinal, name, barcode, label, pairingCode, latitude, longitude, altitude, tz.getID(), (int)brand, secondaryId, productCode ,adjustableBase, isUnsync, hasMotorsReversed,remoteSerialNumber);

		// Both stay null when the keys are absent and are copied to the station as null.
		Integer foundationSize = ayb.getInt("foundationSize", (Integer)null);
		Integer mattressSize = ayb.getInt("mattressConfig", (Integer)null);

		station.setFoundationSize(foundationSize);
		station.setMattressConfiguration(mattressSize);
       	station.setIsAdjustableBase(adjustableBase);
        station.setUnsynchronized(isUnsync);
        station.setMotorsReversed(hasMotorsReversed);

		// Both ids read as -1 when the reply lacks them.
		long stationId = registration.getLong("sleeptrackerID", Long.valueOf(-1));
		Long processorId = registration.getLong("sleeptrackerProcessorID", Long.valueOf(-1));

        station.setStationId(stationId);
        station.setDeviceId(stationId); // the DEVICE_ID column, as CloudApiClient.parseStation keeps it
        station.setSleeptrackerProcessorID(processorId);
       	station.setType(type);
        station.setBarcode(barcode);
        station.setSerialNumber(label);
        station.setRemoteSerial(remoteSerialNumber);

       	// A blank name leaves the station's existing name in place.
       	if (!CommonUtils.isBlank(this.name))
       	{
       		station.setName(this.name);
       	}

		storeResult(response);

		return 200;
	}

    @Override
	protected int getMessageType()
	{
		return 2023;
	}

}
