/*
 * Shows the app version and build, the bed station's name and, in debug builds, the environment,
 * the processor ID and a device info block that can be sent by email. onCreateView fills the fixed
 * labels once. onStart takes a snapshot of BedManager's connection state, draws the status and
 * registers as a listener until onStop. Each change reported to onChanged is posted to the view's
 * thread, where updateConnectionStatus rewrites the status label and, in debug builds, reruns a
 * server request that fills infoText. The EULA, privacy and open-source buttons open Webview
 * screens.
 */
package com.telnonex.applications.serenity.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.BedManager;
import com.telnonex.applications.serenity.BedManager.ConnectionListener;
import com.telnonex.applications.serenity.BedManager.ConnectionState;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.smartbed.flan.dao.Sensor;
import com.telnonex.smartbed.flan.dao.Sensor.SensorLocation;
import com.telnonex.smartbed.flan.dao.Sensor.SensorStatus;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class About extends ScreenFragment implements View.OnClickListener, ConnectionListener
{
  TextView versionText;
  TextView buildText;
  TextView idText;
  /**
   * Written only by getDaysBackForSleepLogCoaching, which is reached only in debug builds; the
   * email body reads the text back.
   */
  TextView infoText;
  /**
   * environmentText and processorIdText are looked up only in debug builds and stay null
   * otherwise.
   */
  TextView environmentText;
  TextView processorIdText;
  TextView connectionText;
  TextView stationNameText;
  /**
   * Last connection state seen; onChanged redraws the label only when BedManager reports a state
   * different from this one.
   */
  ConnectionState connectionState;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v = inflateScreen(inflater, container, Layouts.about);

    versionText = (TextView) v.findViewById(Ids.versionLabel);
    buildText = (TextView) v.findViewById(Ids.buildLabel);
    idText = (TextView) v.findViewById(Ids.idLabel);
    infoText = (TextView) v.findViewById(Ids.infoLabel);
    connectionText = (TextView) v.findViewById(Ids.connectionLabel);
    stationNameText = (TextView) v.findViewById(Ids.stationNameLabel);

    Station s = getStation();
    // Without a station the name label shows the literal "not connected" text rather than a string
    // resource.
    String stationNameStr = s != null ? s.getName() : "not connected";
    stationNameText.setText(stationNameStr);
    
    if (AppConfig.DEBUG)
    {
      environmentText = (TextView) v.findViewById(Ids.environmentLabel);
      processorIdText = (TextView) v.findViewById(Ids.processorIdLabel);

      View environmentLine = v.findViewById(Ids.environmentLine);
      environmentLine.setOnClickListener(this);
      environmentLine.setVisibility(View.VISIBLE);
      v.findViewById(Ids.debugInfo).setVisibility(View.VISIBLE);
      // The environment name is the application's label resource, lowercased.
      String env = getContext().getString(getContext().getApplicationInfo().labelRes).toLowerCase();
      environmentText.setText("Environment: " + env);

      String procIdString = "not connected";
      if (s != null)
      {
        // The boxed processor ID is unboxed directly, so a station present here is expected to
        // carry one.
        long proc = s.getSleeptrackerProcessorID().longValue();
        procIdString = Long.toString(proc);
      }
      processorIdText.setText("Sleeptracker processor ID: " + procIdString);
    }

    v.findViewById(Ids.eulaButton).setOnClickListener(this);
    v.findViewById(Ids.privacyButton).setOnClickListener(this);
    v.findViewById(Ids.openSourceButton).setOnClickListener(this);

    versionText.setText(Version.getVersionString());
    // The build label is a fixed literal, while the id label shows ConfigManager's app version
    // string.
    buildText.setText("5dc3ddcc82");
    idText.setText(ConfigManager.getAppVersionString());

    return v;
  }

  @Override
  public void onStart()
  {
    super.onStart();

    // This snapshot is taken before the listener is registered, so onChanged has a state
    // to compare against.
    this.connectionState = BedManager.getConnectionState();
    // updateConnectionStatus reads BedManager again rather than this field; in debug builds it
    // also starts the info request.
    updateConnectionStatus();

    BedManager.addListener(this);
  }

  @Override
  protected int getInitialIndex()
  {
    return Strings.aboutTitle;
  }

  @Override
  public void onStop()
  {
    // Pairs with addListener in onStart, so change callbacks arrive only while the screen is
    // started.
    BedManager.removeListener(this);
    super.onStop();
  }

  /**
   * Called from onStart and onChanged, so in debug builds every detected connection change sends a
   * fresh hello request to the server.
   */
  private void updateConnectionStatus()
  {
    if (AppConfig.DEBUG)
    {
      getDaysBackForSleepLogCoaching();
    }

    // CONNECTED shows the connected string; DISCONNECTED, NONE and PROBLEM all show disconnected;
    // any other state leaves the label unchanged.
    switch (BedManager.getConnectionState())
    {
    case CONNECTED:
      connectionText.setText(Strings.statusConnected);
      break;
    case DISCONNECTED:
    case NONE:
    case PROBLEM:
      connectionText.setText(Strings.statusDisconnected);
      break;
    default:
      break;
    }
  }

  /**
   * With a station, calls the server's sayHello with the server version string, the user ID and
   * the processor ID. On success it builds label/value lines, separated by two tabs, from the
   * station and from the reply's helloData dictionary. Without a station, or when the task reports
   * an error, infoText shows infoUnavailable.
   */
  private void getDaysBackForSleepLogCoaching()
  {
    final StringBuilder sb = new StringBuilder();
    final String unknown = getActivity().getString(Strings.unknownValue);
    final Activity activity = getActivity();
    // The station, activity, builder and unknown string are captured in finals because the
    // anonymous task uses them later in its callbacks.
    final Station s = getHostActivity().getStation(false);
    if (s != null)
    {
      new ErrorDialogTask<Void>(this)
      {
        JsonDict lastResult = new JsonDict();

        @Override
        protected Object doWork(Void... params) throws EOFException, UnsupportedEncodingException, MalformedURLException,
            SocketException, SocketTimeoutException, UnknownHostException, SSLException
        {
          lastResult = getServerClient().sayHello(
              Version.getVersionForServer(),
              s.getUserId(), s.getSleeptrackerProcessorID().longValue());
          // The task result is the reply's statusCode, or -1 when the reply is null or lacks the
          // key; for example, a reply holding statusCode 200 yields 200.
          return Integer.valueOf(lastResult != null ? lastResult.getInt("statusCode", Integer.valueOf(-1)).intValue() : -1);
        }

        @Override
        public void onSuccess()
        {
          String data;
          // Each helloData value falls back to the unknown string; for example, a reply without a
          // Serial key prints the unknownValue text after the serial label.
          final JsonDict result = lastResult.getDict("helloData");
          // The mattress brand line is written only when the station has one, and it is followed
          // by a blank line.
          data = s.getMattressBrandName();
          if (data != null)
          {
            sb.append("\t\t");
            sb.append(data);
            sb.append("\n\n");
          }
          data = activity.getString(Strings.softwareVersionLabel);
          sb.append(data);
          sb.append("\t\t");
          data = s.getFirmwareVersion();
          if (data == null)
            data = unknown;
          sb.append(data);

          data = activity.getString(Strings.sleepTrackerOsLabel);
          sb.append('\n');
          sb.append(data);
          data = result.getString("SleepTrackerOS", unknown);
          sb.append("\t\t");
          sb.append(data);

          data = activity.getString(Strings.fsosLabel);
          sb.append('\n');
          sb.append(data);
          data = result.getString("FSOS", unknown);
          sb.append("\t\t");
          sb.append(data);

          data = activity.getString(Strings.hardwareLabel);
          sb.append('\n');
          sb.append(data);
          data = result.getString("Hardware", unknown);
          sb.append("\t\t");
          sb.append(data);

          data = activity.getString(Strings.firmwareVersionLabel);
          sb.append('\n');
          sb.append(data);
          data = s.getFirmwareVersion() != null ? s.getFirmwareVersion() : unknown;
          sb.append("\t\t");
          sb.append(data);

          data = activity.getString(Strings.serialLabel);
          sb.append('\n');
          sb.append(data);
          data = result.getString("Serial", unknown);
          sb.append("\t\t");
          sb.append(data);
          sb.append("\n");

          data = activity.getString(Strings.userIdLabel);
          sb.append(data);
          data = String.valueOf(s.getUserId());
          sb.append("\t\t");
          sb.append(data);
          sb.append("\n\n");

          data = activity.getString(Strings.sensorsHeader);
          sb.append(data).append('\n');

          // a sensor on neither side keeps the label used before it
          String location = activity.getString(Strings.userIdLabel);

          // Only ACTIVE sensors are listed, one line each in the form location, two tabs, sensor
          // ID.
          for (Sensor sensor : s.getSensorList())
          {
            if (sensor.getStatusEnum() == SensorStatus.ACTIVE)
            {
              if (sensor.getPositionEnum() == SensorLocation.LOC_LEFT)
              {
                location = activity.getString(Strings.leftSensorLabel);
              }
              else if (sensor.getPositionEnum() == SensorLocation.LOC_RIGHT)
              {
                location = activity.getString(Strings.rightSensorLabel);
              }

              // The null default keeps a missing sensor ID null, so isBlank treats it like an
              // empty one and the line prints the unknown string.
              data = java.util.Objects.toString(sensor.getSensorId(), null);
              if (CommonUtils.isBlank(data))
              {
                data = unknown;
              }

              sb.append(location);
              sb.append("\t\t");
              sb.append(data);

              sb.append('\n');
            }
          }

          infoText.setText(sb.toString());
        }

        @Override
        protected void showError(String msg, int code, String details)
        {
          // Any reported task error replaces the info text with infoUnavailable; msg, code and
          // details are not shown.
          String data = activity.getString(Strings.infoUnavailable);
          infoText.setText(data);
        }
      }.prepare().execute();
    }
    else
    {
      String data = activity.getString(Strings.infoUnavailable);
      infoText.setText(data);
    }
  }

  /**
   * The environment line delivers clicks here only in debug builds, because only there does
   * onCreateView attach this listener to it.
   */
  @Override
  public void onClick(View v)
  {
    int id = v.getId();
    if (id == Ids.environmentLine)
    {
      isSnoreReliefOptIn();
    }

    if (id == Ids.eulaButton)
    {
      // The EULA and open-source screens pass a title resource and a one-element URL array under
      // "titleresource" and "strings"; the privacy screen passes only the URL, through
      // openScreenWithStrings.
      Bundle args = new Bundle();
      args.putInt("titleresource", Strings.eulaTitle);
      args.putStringArray("strings", new String[]
        { ConfigManager.getEulaUrl() });

      Webview webView = new Webview();
      openScreenWithArgs(webView, args);
    }

    if (id == Ids.privacyButton)
    {
      String intro = ConfigManager.getPrivacyNoticeUrl();
      openScreenWithStrings(new Webview(), new String[]
        { intro });
    }

    if (id == Ids.openSourceButton)
    {
      Bundle args = new Bundle();
      args.putInt("titleresource", Strings.openSourceTitle);
      // The open-source notice is a bundled asset, addressed through getAssetUrl.
      String intro = getAssetUrl("OpenSourceNoticesAndroid.txt");
      args.putStringArray("strings", new String[]
        { intro });

      Webview webView = new Webview();
      openScreenWithArgs(webView, args);
    }
  }

  /**
   * Composes an email from the version, build and info labels as shown on screen, placed between
   * the emailInfoHeader and emailFooter strings, and offers it through a chooser. The mailto URI
   * has no recipient.
   */
  private void isSnoreReliefOptIn()
  {
    Intent i = new Intent(Intent.ACTION_SENDTO);
    i.setType("text/plain");
    StringBuilder sb = new StringBuilder();
    sb.append(versionText.getText());
    sb.append('\n');
    sb.append(buildText.getText());
    sb.append("\n\n");
    sb.append(getHostActivity().getString(Strings.emailInfoHeader));
    sb.append(infoText.getText());
    sb.append("\n\n");
    sb.append(getHostActivity().getString(Strings.emailFooter));

    // The subject and body are URI-encoded so that the newlines and tabs of the info block survive
    // in the mailto query.
    i.setData(Uri.parse("mailto:?subject=" + Uri.encode("My FSP Device Information") + "&body=" + Uri.encode(sb.toString())));
    startActivity(Intent.createChooser(i, "Send mail..."));
  }

  @Override
  public void onChanged()
  {
    // The comparison and the label update are posted to the view's queue, so they run on the UI
    // thread whatever thread calls onChanged.
    getView().post(new Runnable()
    {
      @Override
      public void run()
      {
        // Any change of state updates the field and the label.
        if (BedManager.getConnectionState() != connectionState)
        {
          connectionState = BedManager.getConnectionState();
          updateConnectionStatus();
        }
      }
    });
  }

}
