/*
 * Makes two requests for one station, its info and then its status. It copies the status timestamp
 * into the info response and stores that combined dictionary as the result. The three constructors
 * differ only in what they pass to MessageTask: a setup screen, nothing extra, or an explicit
 * message type.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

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

public class StationStatusTask extends MessageTask
{
  private Station station;

  public StationStatusTask(ScreenFragment screenFragment, Station station,
                           com.telnonex.applications.serenity.SetupScreen setupScreen,
                           Handler handler)
  {
    super(screenFragment, setupScreen, handler);
    this.station = station;
  }

  public StationStatusTask(ScreenFragment screenFragment,
                           Station station,
                           Handler handler)
  {
    super(screenFragment, handler);
    this.station = station;
  }

  public StationStatusTask(ScreenFragment screenFragment,
                           Station station,
                           Handler handler, int messageType)
  {
    super(screenFragment, handler, messageType);
    this.station = station;
  }

  @Override
  protected Object doWork(String... strings) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException
  {
    // take the status time stamp from the status call and insert it into the regular response
    JsonDict responseDict = getServerClient().fetchStationInfo(Version.getVersionForServer(), station.getSleeptrackerProcessorID().longValue());
    // Both requests must succeed; an exception from either ends doWork before storeResult, so
    // nothing is stored.
    JsonDict stationStatus = getServerClient().fetchStationStatus(Version.getVersionForServer(), station.getSleeptrackerProcessorID().longValue());

    // Only this one timestamp key is taken from the status response, read with -1L as the fallback
    // and put into the info response.
    responseDict.put("statusLastUpdateGMTSecs", (Object) stationStatus.getLong("statusLastUpdateGMTSecs", Long.valueOf(-1L)));

    storeResult(responseDict);
    return 200;
  }

  @Override
  protected int getMessageType()
  {
    return 2012;
  }

  /**
   * Returns the station passed at construction, whose ID both requests used.
   */
  public Station getStation()
  {
    return station;
  }
}
