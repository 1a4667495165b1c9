/*
 * Requests one station's details from the server by its processor ID and stores the response as
 * the task result.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.SetupScreen;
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

public class StationFetchTask extends MessageTask
{
  /**
   * Set once in the constructor; only its processor ID is read.
   */
  private Station station;



  public StationFetchTask(ScreenFragment screenFragment,
                          Station station,
                          SetupScreen setupScreen,
                          Handler handler)
  {
    super(screenFragment, setupScreen, handler);
    this.station = station;
  }

  @Override
  protected Object doWork(String... strings)   throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException
  {
    // longValue unboxes the ID, so a station whose ID is null throws before any request is sent.
    JsonDict responseDict = getServerClient().fetchStation(Version.getVersionForServer(), station.getSleeptrackerProcessorID().longValue());
    storeResult(responseDict);
    return 200;
  }

  @Override
  protected int getMessageType()
  {
    return 2011;
  }
}
