/*
 * Shows one bed station: a menu of actions, the station name, hardware and firmware text, and the
 * state of the sensor on each port. On resume it loads the station, registers as a BedManager
 * listener, draws the sensors and menu, and starts a timer. BedManager change callbacks post
 * refreshRunnable to the UI thread. Menu and state-picker taps start dialogs, screens, wizards or
 * background tasks, and the task results return through onMessage, keyed by msg.what and arg1. The
 * "poppingToHome" and "twinBed" argument flags carry state between resumes and into the screens
 * and wizards this one opens.
 */
package com.telnonex.applications.serenity.screens;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.BedManager;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.applications.serenity.tasks.StationRegisterTask;
import com.telnonex.applications.serenity.tasks.StationSelect;
import com.telnonex.applications.serenity.tasks.StationSyncTask;
import com.telnonex.applications.serenity.tasks.StationUnlink;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.widgets.MySmartBedListView;
import com.telnonex.smartbed.flan.BarcodeParserSleepZ;
import com.telnonex.smartbed.flan.BarcodeParserTMonitor;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Sensor;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.widget.ViewPicker;

import java.util.ArrayList;
import java.util.List;

public class MySmartBed extends ScreenFragment implements View.OnClickListener, FragmentMessageHandler.MessageListener, BedManager.ConnectionListener, MySmartBedListView.OnItemClickListener
{
     private MySmartBedListView bedList;
     private TextView nameText;
     private TextView detailText;
     private TextView addressText;
     private TextView leftSensorText;
     private TextView rightSensorText;

     /**
      * The station shown. It is reloaded on every resume, and populateMenu and the sensor refresh
      * dereference it, so they run only after getSetupStatusTimeoutSeconds has found it non-null.
      */
     private Station station;
     /**
      * Copied from station.isActive() by populateMenu. For the kC item, onItemClick uses it to
      * choose between opening MySmartBedAll and goBack.
      */
     private boolean isReady;

     /**
      * Shows view 1 for the single-port twin layout and view 0 for the two-port layout. It is set
      * to -1 in onCreateView until the sensors are known.
      */
     private ViewPicker twinPicker;
     private TextView rightSensorName;
     private TextView leftSensorName;
     private TextView twinLeftName;

     /**
      * Each of these pickers shows one of views 0 to 3, chosen in getSnoreBedControlLearnMoreUrl.
      * onClick reads the current view to decide what a tap starts.
      */
     private ViewPicker leftStatePicker;
     private ViewPicker rightStatePicker;
     private ViewPicker twinStatePicker;

     /**
      * Set when a state-picker tap starts StationSyncTask. onMessage opens the choose-side wizard
      * for message 2003 with arg1 222 only while this is set, and then clears it.
      */
     private boolean wizardPending;

     /**
      * Posted to the UI thread by onChanged. The connection item is updated on every run, but the
      * sensor views are redrawn only while the fragment is resumed.
      */
     private Runnable refreshRunnable = new Runnable()
     {
          @Override
          public void run()
          {
               updateConnectionStatus();
               if (isResumed())
               {
                    getSnoreBedControlLearnMoreUrl();
               }
          }
     };

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
     {
          // Only views and click listeners are set up here; the station data is filled in later,
          // from onResume.
          View v = inflateScreen(inflater, container, Layouts.br);

          nameText = ((TextView)v.findViewById(Ids.oH));
          detailText = ((TextView)v.findViewById(Ids.pp));
          addressText = ((TextView)v.findViewById(Ids.ph));
          leftSensorText = ((TextView)v.findViewById(Ids.oI));
          rightSensorText = ((TextView)v.findViewById(Ids.oJ));

          twinPicker = (ViewPicker)v.findViewById(Ids.T);
          leftSensorName = (TextView)v.findViewById(Ids.kc);
          rightSensorName = (TextView)v.findViewById(Ids.kd);
          twinLeftName = (TextView)v.findViewById(Ids.pY);

          leftStatePicker = ((ViewPicker)v.findViewById(Ids.rg));
          rightStatePicker = ((ViewPicker)v.findViewById(Ids.rh));
          twinStatePicker = ((ViewPicker)v.findViewById(Ids.ri));

          bedList = (MySmartBedListView)v.findViewById(Ids.jF);

          // -1 stays until getSnoreBedControlLearnMoreUrl picks view 0 or 1 from the sensor list.
          twinPicker.setDisplayView(-1);

          leftStatePicker.setOnClickListener(this);
          rightStatePicker.setOnClickListener(this);
          twinStatePicker.setOnClickListener(this);

          initScreen();
          return v;
     }

     @Override
     public void onResume()
     {
          super.onResume();
          getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

          // StationUnlink sets this flag before it runs, so a resume during the unlink skips
          // reloading the station. onMessage 2025 with an arg1 other than 222 removes the flag and
          // reloads.
          if (getArguments().getBoolean("poppingToHome", false)) return;
          getSetupStatusTimeoutSeconds();
     }

     private void getSetupStatusTimeoutSeconds()
     {
          // This listener and the BedManager listener below are both cleared again in onPause.
          bedList.setOnItemClickListener(this);

          // isForeground false means MySmartBedAll passed a "stationId" argument. That station is
          // loaded by id and the flag is set, so later resumes follow the station selected in
          // BedManager instead.
          if (!isForeground)
          {
               station = FSPDatabase.getInstance().getStationByStationId(getArguments().getLong("stationId"));
               isForeground = true;
          }
          else
          {
               station = getSelectedStation();
          }
          // With no station, a Dashboard is pushed before any BedManager listener or timer is
          // registered.
          if (station == null)
          {
               pushScreenStacked(new Dashboard());
               return;
          }

          // The listener is added before the first refresh, so changes that arrive after this
          // point are not missed.
          BedManager.addListener(this);
          updateConnectionStatus();
          getDaysBackForSleepLogCoaching();
          populateMenu();

          // Passes 1000 and the Wi-Fi check interval converted from seconds to milliseconds; for
          // example, an interval of 30 becomes 30000.
          scheduleTimer(1000, ConfigManager.getWifiCheckIntervalSeconds() * 1000);
     }

     private void getDaysBackForSleepLogCoaching()
     {
          // Only forwards to the sensor refresh. It is shared by the resume path and by
          // getSetupPollInitialDelaySeconds.
          getSnoreBedControlLearnMoreUrl();
     }

     @Override
     public void onPause()
     {
          super.onPause();
          // Undoes both registrations made in getSetupStatusTimeoutSeconds, so BedManager changes
          // and list taps reach only a resumed screen.
          BedManager.removeListener(this);
          bedList.clearListener();
     }

     @Override
     public void onItemClick(int id)
     {
          ScreenFragment dest = null;
          if (id == Strings.kn)
          {
               // When BedManager already has a selected station, a confirmation naming both that
               // station and this one comes first. Otherwise StationSelect starts at once.
               if (getSelectedStation() != null)
               {
                    createDialogBuilder()
                         .setMessage(getString(Strings.ko, station.getName(), getSelectedStation().getName()))
                         .setNegativeButton(Strings.hp, null)
                         .setPositiveButton(Strings.hD, new DialogInterface.OnClickListener()
                         {
                              @Override
                              public void onClick(DialogInterface dialog, int which)
                              {
                                   isSnoreReliefOptIn();
                              }
                         })
                         .show();
               }
               else
               {
                    isSnoreReliefOptIn();
               }
          }
          else if (id == Strings.kC)
          {
               if (isReady)
               {
                    // With cameFromTopBar false, tapping an online station in MySmartBedAll goes
                    // to goBack instead of opening this screen again.
                    getArguments().putBoolean("cameFromTopBar", false);
                    openScreenWithArgs(new MySmartBedAll(), getArguments());
               }
               else
               {
                    goBack();
               }
          }
          else if (id == Strings.kz)
          {
               createDialogBuilder()
                    .setMessage(Strings.ky)
                    .setNegativeButton(Strings.hp, null)
                    .setPositiveButton(Strings.hD, new DialogInterface.OnClickListener()
                    {
                         @Override
                         public void onClick(DialogInterface dialog, int which)
                         {
                              isSnoreReliefOptIn();
                         }
                    })
                    .show();
          }
          else if (id == Strings.kx)
          {
               openScreenWithArgs(new ConnectionStatus(), getArguments());
          }
          else if (id == Strings.cU)
          {
               openScreenWithArgs(new MySmartBedSetup(), getArguments());
          }
          else if (id == Strings.kj)
          {
               // Uses the station selected in BedManager, which can differ from the station shown.
               ThemedWizardActivity.startWithStation(getHostActivity(), WizardScreen.CHANGE_BED_NETWORK, getSelectedStation(), null);
          }
          else if (id == Strings.kA)
          {
               dest = new MySmartBedTroubleshooting();
          }
          else if (id == Strings.kB)
          {              
               // kB is always in the menu, but the confirmation appears only when
               // ModeFlags.isAllowed() returns true.
               if (!ModeFlags.isAllowed())
               {
                    return;
               }
               createDialogBuilder()
                    .setMessage(Strings.qK)
                    .setPositiveButton(Strings.hx,new DialogInterface.OnClickListener()
                    {
                         @Override
                         public void onClick(DialogInterface dialog, int which)
                         {
                              // Both steps come before the task, so that neither a BedManager
                              // change nor a resume redraws or reloads this station during the
                              // unlink. onMessage cases 2025 and 2029 then act on the result.
                              BedManager.removeListener(MySmartBed.this);
                              getArguments().putBoolean("poppingToHome",true);
                              new StationUnlink(getScreen(), station, getMessageHandler()).execute();
                         }
                    })
                    .setNegativeButton(Strings.dz, null)
                    .show();
          }
          else if (id == Strings.kv)
          {
               // The class is looked up by name. If it is absent or cannot be instantiated, dest
               // stays null and the tap does nothing.
               Class<?> clss = null;
               try
               {
                    clss = Class.forName("com.telnonex.applications.serenity.screens.TurnOffSensors");
               }
               catch (ClassNotFoundException e)
               {
               }
               if (clss != null)
               {
                    try
                    {
                         dest = (ScreenFragment)clss.newInstance();
                    }
                    catch (java.lang.InstantiationException e)
                    {
                    }
                    catch (IllegalAccessException e)
                    {
                    }
               }
          }
          else if (AppConfig.DEBUG)
          {
               Toast.makeText(getHostActivity(), "DEBUG: Not Implemented", Toast.LENGTH_LONG).show();
          }
          if (dest != null)
          {
               openScreen(dest);
          }
     }

     public void onScanRequested()
     {
          BedManager.requestRefresh();
     }

     /**
      * Builds the menu as pairs of a string id and 0, in display order. For an active station, on
      * an account with several stations and with SKIP_ACTIVATION set, the items are kC, kx, cU,
      * kA, kB, kv. For an inactive station on a single-station account they are kn, kz, kB.
      */
     protected void populateMenu()
     {
          List<int[]> choices = new ArrayList<int[]>();

          // Refreshed on every build, so onItemClick sees the active flag as of the last menu
          // build.
          isReady = station.isActive();

          if (!isReady)
          {
               choices.add(new int[] { Strings.kn, 0 });
          }

          // kC is added only when the user account holds more than one station.
          if (FSPDatabase.getInstance().getUserAccount().getStations().size() > 1)
          {
             choices.add(new int[] { Strings.kC, 0 });
          }

          if (isReady)
          {
               choices.add(new int[] { Strings.kx, 0 });
          }
          else
          {
               choices.add(new int[] { Strings.kz, 0 });
          }

          if (isReady)
          {
               choices.add(new int[] { Strings.cU, 0 });
               choices.add(new int[] { Strings.kA, 0 });
          }

          choices.add(new int[] { Strings.kB, 0 });

          if (isReady && AppConfig.SKIP_ACTIVATION)
          {
               choices.add(new int[] { Strings.kv, 0 });
          }

          // A connection code of -1, or a failed query, shows the problem state
          boolean connected = false;
          try
          {
               connected = BedManager.currentStatusCode() != -1;
          }
          catch (Exception e1)
          {
          }
          if (connected)
          {
               bedList.setItems(choices, BedManager.getConnectionState());
          }
          else
          {
               bedList.setItems(choices, BedManager.ConnectionState.PROBLEM);
          }
          bedList.hideIcons();

          // The same default text fills both the hardware and the firmware line when the station
          // has no value for them.
          String defHwVers = getString(Strings.d);

          nameText.setText(getString(Strings.kq, station.getName()));

          String hwVersString;
          // Hardware text priority: a non-blank skuModel from the TMonitor barcode parse, then the
          // station hardware version, then the default. SleepZ parsing is tried only when the
          // TMonitor parse throws, not when it returns a blank skuModel.
          if (CommonUtils.isBlank(station.getHardwareVersion()))
          {
               hwVersString = defHwVers;
          }
          else
          {
               hwVersString = station.getHardwareVersion();
          }

          try
          {
               BarcodeParserTMonitor barcode = BarcodeParserTMonitor.parse(station.getBarcode());

               if (!CommonUtils.isBlank(barcode.skuModel))
               {
                    hwVersString = barcode.skuModel;
               }
          }
          catch (Exception e)
          {
               try
               {
                    BarcodeParserSleepZ barcode = BarcodeParserSleepZ.parse(station.getBarcode());

                    if (!CommonUtils.isBlank(barcode.skuModel))
                    {
                         hwVersString = barcode.skuModel;
                    }
               }
               catch (Exception f)
               {
               }
          }
          
          if (AppConfig.DEBUG)
          {
               // Debug builds append the bed size, for example "X(DBG: 2)".
               hwVersString = hwVersString + "(DBG: "+station.getBedSize()+")";
          }
          
          detailText.setText(getString(Strings.kp, hwVersString));

          String fwVersString;
          if (CommonUtils.isBlank(station.getFirmwareVersion()))
          {
               fwVersString = defHwVers;
          }
          else
          {
               fwVersString = station.getFirmwareVersion();
          }
          addressText.setText(getString(Strings.kw, fwVersString));
     }

     /**
      * Runs StationSelect for the station shown. Every confirmation path in onItemClick ends here.
      */
     private void isSnoreReliefOptIn()
     {
          new StationSelect(getScreen(), station, getMessageHandler()).execute();
     }

     @Override
     protected int getInitialIndex()
     {
          return Strings.pp;
     }

     @Override
     public void onChanged()
     {
          // The refresh touches views, so it is posted to the UI thread whichever thread calls
          // onChanged.
          getHostActivity().runOnUiThread(refreshRunnable);
     }

     /**
      * Changes only the state of the kx item. Unlike populateMenu, it does not rebuild the list.
      */
     public void updateConnectionStatus()
     {
          // A connection code of -1, or a failed query, shows the problem state
          boolean connected = false;
          try
          {
               connected = BedManager.currentStatusCode() != -1;
          }
          catch (Exception e)
          {
          }
          if (connected)
          {
               bedList.setItemState(Strings.kx, BedManager.getConnectionState());
          }
          else
          {
               bedList.setItemState(Strings.kx, BedManager.ConnectionState.PROBLEM);
          }
     }

     @Override
     protected boolean getConnectionStatusMaxUploadAgeSecondsIsTrue()
     {
          return true;
     }

     @Override
     public void getSetupPollInitialDelaySeconds()
     {
          // The base behaviour runs first; the sensor views are then redrawn only while the
          // fragment is resumed.
          super.getSetupPollInitialDelaySeconds();
          if (isResumed())
          {
               getDaysBackForSleepLogCoaching();
          }
     }

     /** The station the app is bound to, the one selected in the bed list. */
     private Station getSelectedStation()
     {
          return BedManager.getStation();
     }

     @Override
     public void onStationsSynced()
     {
          // A station sync can change both the active flag and whether kC appears, so the whole
          // menu is rebuilt, but only while the fragment is resumed.
          if (isResumed())
          {
               populateMenu();
          }
     }

     /**
      * Only DISCONNECTED, POWER_FAULT and WRONG_PORT count as faulty; NOT_AVAILABLE and every
      * other status do not. A faulty sensor gets state view 1, and tapping that view opens the
      * sensor review wizard.
      */
     private boolean isSensorFaulty(Sensor.SensorStatus status)
     {
          switch(status)
          {
               case DISCONNECTED:
               case POWER_FAULT:
               case WRONG_PORT:
                    return true;

               default:
                    return false;
          }
     }

     /**
      * The template is km for a left-port sensor and kr otherwise, including for null. The
      * filled-in value is kt for no sensor, ku for a blank display name, ks when the position
      * equals heaviest (callers pass the bed location), and otherwise the display name. For
      * example, a left sensor named "A" at LOC_LEFT gives km with ks.
      */
     private String describeSensor(Sensor sensor, Sensor.SensorLocation heaviest)
    {
         int sensorText = Strings.kr;
         if (sensor != null && sensor.getPositionEnum() == Sensor.SensorLocation.LOC_LEFT)
         {
              sensorText = Strings.km;
         }

         if (sensor == null)
         {
              return getString(sensorText, getString(Strings.kt));
         }
         if (CommonUtils.isBlank(sensor.getDisplayName()))
         {
              return getString(sensorText, getString(Strings.ku));
         }
         if (heaviest != null && sensor.getPositionEnum() == heaviest)
         {
              return getString(sensorText, getString(Strings.ks));
         }
         return getString(sensorText, sensor.getDisplayName());
    }

     /**
      * With an empty sensor list it starts StationRegisterTask and returns without drawing;
      * onMessage 2014 with arg1 222 calls this method again. Otherwise it picks the port sensors,
      * the bed location and the layout, then sets the names and state views.
      */
     private final void getSnoreBedControlLearnMoreUrl()
     {
          if (station.getSensorList().size() == 0)
          {
               new StationRegisterTask(this, station, SetupScreen.GET_SENSOR_MAP_SLEEPZ, getMessageHandler()).execute();
               return;
          }

          List<Sensor> sensorList = station.getSensorList();

          Sensor lportSensor = null;
          Sensor rportSensor = null;

          boolean isTwin = false;
          // If several sensors report the same port, the last one in the list is used.
          for (Sensor sensor : sensorList)
          {
               if (sensor.getPositionEnum() == Sensor.SensorLocation.LOC_RIGHT)
               {
                    rportSensor = sensor;
               }
               if (sensor.getPositionEnum() == Sensor.SensorLocation.LOC_LEFT)
               {
                    lportSensor = sensor;
               }
          }

          // Twin bed mode when the right port sensor is unavailable or on the wrong port
          if (rportSensor != null && (rportSensor.getStatusEnum() == Sensor.SensorStatus.NOT_AVAILABLE || rportSensor.getStatusEnum() == Sensor.SensorStatus.WRONG_PORT))
          {
               rportSensor = null;
               isTwin = true;
               // This flag is set to true here and cleared when the two-port layout is shown. It
               // travels with the arguments passed on to other screens and wizards.
               getArguments().putBoolean("twinBed", true);
          }

          // If the bed position maps to nothing or OTHER, the location falls back to the first
          // sensor with a user id above 0. It can still end up null or OTHER, in which case no
          // sensor gets ks or state view 0.
          Sensor.SensorLocation loc = Sensor.SensorLocation.fromIndex(station.getBedPosition());
          if (loc == null || loc == Sensor.SensorLocation.OTHER)
          {
               for (Sensor sensor : sensorList)
               {
                    if (sensor.getUserId() > 0)
                    {
                         loc = sensor.getPositionEnum();
                         break;
                    }
               }
          }

          // Both labels are built before the layout is chosen. In twin mode rportSensor has been
          // nulled, so the right label gets kr with kt.
          String rightSensorString = describeSensor(rportSensor, loc);
          String leftSensorString = describeSensor(lportSensor, loc);

          leftSensorText.setText(leftSensorString);
          rightSensorText.setText(rightSensorString);
          
          if (isTwin)
          {
               // The twin layout shows only the left sensor, with view 1 if it is faulty and 3
               // otherwise. twinStatePicker is left as it was when there is no left sensor.
               twinPicker.setDisplayView(1);
               if (lportSensor != null)
               {
                    String disp = lportSensor.getDisplayName();
                    twinLeftName.setText(disp);
                    if(isSensorFaulty(lportSensor.getStatusEnum()))
                    {
                         twinStatePicker.setDisplayView(1);
                    }
                    else
                    {
                         twinStatePicker.setDisplayView(3);
                    }
               }
          }
          else
          {
               twinPicker.setDisplayView(0);
               getArguments().remove("twinBed");
               if (lportSensor != null)
               {
                    String disp = lportSensor.getDisplayName();
                    leftSensorName.setText(disp);
                    if(AppConfig.DEBUG)
                    {
                         TextView tv = (TextView)getView().findViewById(Ids.hn);
                         if(tv != null)
                         {
                              tv.setVisibility(View.VISIBLE);
                              tv.setText("User ID: "+lportSensor.getUserId());
                         }
                    }
                    // State view per port: 1 if faulty, else 0 when this port is the bed location,
                    // else 2 for a blank name in builds with SKIP_ACTIVATION or SKIP_WELCOME (with
                    // ku as the name), else 3. The right port below follows the same order with
                    // LOC_RIGHT; for example, a non-faulty right sensor named "B" with loc
                    // LOC_LEFT gets 3.
                    if(isSensorFaulty(lportSensor.getStatusEnum()))
                    {
                         leftStatePicker.setDisplayView(1);
                    }
                    else if (loc == Sensor.SensorLocation.LOC_LEFT)
                    {
                         leftStatePicker.setDisplayView(0);
                    }
                    else if (CommonUtils.isBlank(disp) && (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME))
                    {
                         leftStatePicker.setDisplayView(2);
                         leftSensorName.setText(getContext().getString(Strings.ku));
                    }
                    else
                    {
                         leftStatePicker.setDisplayView(3);
                    }
               }
               if (rportSensor != null)
               {
                    String disp = rportSensor.getDisplayName();
                    rightSensorName.setText(disp);
                    if(AppConfig.DEBUG)
                    {
                         TextView tv = (TextView)getView().findViewById(Ids.ho);
                         if(tv != null)
                         {
                              tv.setVisibility(View.VISIBLE);
                              tv.setText("User ID: "+rportSensor.getUserId());
                         }
                    }
                    if(isSensorFaulty(rportSensor.getStatusEnum()))
                    {
                         rightStatePicker.setDisplayView(1);
                    }
                    else if (loc == Sensor.SensorLocation.LOC_RIGHT)
                    {
                         rightStatePicker.setDisplayView(0);
                    }
                    else if (CommonUtils.isBlank(disp) && (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME))
                    {
                         rightStatePicker.setDisplayView(2);
                         rightSensorName.setText(getContext().getString(Strings.ku));
                    }
                    else
                    {
                         rightStatePicker.setDisplayView(3);
                    }
               }
          }
     }

     @Override
     public void onClick(View v)
     {
          // For the left and right pickers, view 1 starts the sensor review wizard and view 2 the
          // invite-user wizard with this screen's arguments. Any other view starts StationSyncTask
          // and sets wizardPending so that onMessage can open the choose-side wizard.
          if (v.getId() == Ids.rg || v.getId() == Ids.rh)
          {
               if (v instanceof ViewPicker)
               {
                    ViewPicker vp = (ViewPicker)v;

                    if(vp.getDisplayView() == 1)
                    {
                         ThemedWizardActivity.startWithStation(getHostActivity(), WizardScreen.SENSOR_REVIEW, getSelectedStation(), IntroScreenFlow.FlowMode.SOB);
                    }
                    else if(vp.getDisplayView() == 2)
                    {
                         ThemedWizardActivity.startWithArgs(getHostActivity(), WizardScreen.INVITE_USER_OFFER, getArguments());
                    }
                    else
                    {
                         wizardPending = true;
                         new StationSyncTask(getHostActivity(), getMessageHandler(), 6).execute();
                    }
               }
          }
          else if (v.getId() == Ids.ri && v instanceof ViewPicker)
          {
               ViewPicker vp = (ViewPicker)v;
               // The twin picker reacts only in view 1; taps on its other views are ignored.
               if (vp.getDisplayView() == 1)
               {
                    ThemedWizardActivity.startWithStation(getHostActivity(), WizardScreen.SENSOR_REVIEW, getSelectedStation(), IntroScreenFlow.FlowMode.SOB);
               }
          }
     }

     @Override
     public void onMessage(Message msg)
     {
          // Each case acts only when arg1 is 222, except 2025, which also handles every other arg1
          // value.
          switch(msg.what)
          {
               // Opens the choose-side wizard only if a picker tap set wizardPending, and clears
               // the flag first so that a repeated 2003 message opens nothing.
               case 2003:
                    if (msg.arg1 == 222)
                    {
                         if(wizardPending)
                         {
                              wizardPending = false;
                              ThemedWizardActivity.startChooseSide(getHostActivity(), station, getArguments());
                         }
                    }
               break;
               case 2014:
                    if (msg.arg1 == 222)
                    {
                         getSnoreBedControlLearnMoreUrl();
                    }
               break;
               // With 222, a non-cancelable dialog is shown whose only button goes back. Any other
               // arg1 drops poppingToHome and reloads as on resume, which re-adds the BedManager
               // listener removed before the unlink.
               case 2025:
                    if (msg.arg1 == 222)
                    {
                         createDialogBuilder()
                              .setCancelable(false)
                              .setMessage(Strings.kk)
                              .setNeutralButton(Strings.hD, new DialogInterface.OnClickListener()
                              {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which)
                                   {
                                        goBack();
                                   }
                              })
                              .show();
                    }
                    else
                    {
                         getArguments().remove("poppingToHome");
                         getSetupStatusTimeoutSeconds();
                    }
               break;
               case 2029:
                    if (msg.arg1 == 222)
                    {
                         popToHome(true);
                    }
               break;
          }
     }
}
