/*
 * Lists every station in the local database in one of two modes, which
 * getDaysBackForSleepLogCoaching toggles. In clickable mode a tap returns to or opens MySmartBed;
 * in single-select mode a selection shows the remove button, and also the connect button for an
 * inactive station. The connect button runs StationSelect, the remove button runs StationUnlink
 * after a confirmation, and both results arrive in onMessage. The top-fragment listener is
 * registered only while the screen is resumed and only when the host is Main.
 */
package com.telnonex.applications.serenity.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.tasks.StationSelect;
import com.telnonex.applications.serenity.tasks.StationUnlink;
import com.telnonex.applications.serenity.widgets.AllBedListView;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;

import java.util.List;

public class MySmartBedAll extends ScreenFragment implements View.OnClickListener, FragmentMessageHandler.MessageListener, FragmentTop.TopListener, AllBedListView.ItemSelectionListener
{
     private AllBedListView bedList;
     private Button connectButton;
     private Button removeButton;
     /**
      * False means the list is clickable, true means single-select. The flag and the list type
      * always change together.
      */
     private boolean multiSelect = false;
     private Station selectedStation = null;
     /**
      * Active flag of the station last acted on by a button. The 2025 result dialog uses it to
      * choose between popToHome and a list reload.
      */
     private boolean selectedIsRemote;

     @Override
     protected int getInitialIndex()
     {
          return Strings.ki;
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
     {
          // Arguments are created if missing, because onItemClick reads "cameFromTopBar" from them
          // and writes "stationId" to them.
          initScreen();
          if (getArguments() == null)
          {
               setArguments(new Bundle());
          }

          View v = inflateScreen(inflater, container, Layouts.cV);

          bedList = (AllBedListView)v.findViewById(Ids.iR);
          connectButton = (Button)v.findViewById(Ids.C);
          removeButton = (Button)v.findViewById(Ids.B);

          connectButton.setOnClickListener(this);
          removeButton.setOnClickListener(this);

          bedList.setListType(AllBedListView.ListType.ITEM_CLICKABLE);

          return v;
     }

     @Override
     public void onResume()
     {
          super.onResume();
          // Reloading on each resume also hides both buttons, so no stale selection keeps them
          // visible.
          getSetupStatusTimeoutSeconds();
          bedList.setOnItemClickListener(this);

          if (getHostActivity() instanceof Main)
          {
               FragmentTop top = ((Main)getHostActivity()).getTopFragment();

               // Paired with the removal in onPause, so top-bar events reach this screen only
               // while it is resumed.
               top.addListener(this);
               top.setRecordVisible(true);
          }
     }

     @Override
     public void onPause()
     {
          super.onPause();
          bedList.clearListener();

          if (getHostActivity() instanceof Main)
          {
               FragmentTop top = ((Main)getHostActivity()).getTopFragment();
               top.removeListener(this);
               top.setRecordVisible(false);
          }
     }

     private void getSetupStatusTimeoutSeconds()
     {
          List<Station> bedList_all = FSPDatabase.getInstance().getAllStations();
          bedList.setItemViews(bedList_all);

          removeButton.setVisibility(View.GONE);
          connectButton.setVisibility(View.GONE);
     }

     private void getDaysBackForSleepLogCoaching()
     {
          // Leaving select mode clears the list selection, passing false, and forgets
          // selectedStation before the list switches back to clickable.
          multiSelect = !multiSelect;
          if (multiSelect)
          {
               bedList.setListType(AllBedListView.ListType.ITEM_SINGLE_SELECT);
          }
          else
          {
               bedList.clearSelection(false);
               selectedStation = null;
               bedList.setListType(AllBedListView.ListType.ITEM_CLICKABLE);
          }
     }

     @Override
     public void onItemClick(Station station)
     {
          Bundle args = getArguments();
          // An online station that was not reached from the top bar goes back.
          // Any other station is passed as "stationId" with isForeground false, which makes
          // MySmartBed load it from that id instead of from the selected station.
          if (!getArguments().getBoolean("cameFromTopBar", false) && station.getActive())
          {
               isForeground = true;
               goBack();
          }
          else
          {
               // The device id is stored under "stationId", which MySmartBed passes to
               // getStationByStationId.
               args.putLong("stationId", station.getDeviceId());
               isForeground = false;
               openScreenWithArgs(new MySmartBed(), args);
          }
     }

     @Override
     public void onItemSelected(Station station)
     {
          selectedStation = station;
          // The remove button shows for any selection; the connect button shows only for an
          // inactive station.
          removeButton.setVisibility(View.VISIBLE);

          if (!station.getActive())
          {
               connectButton.setVisibility(View.VISIBLE);
          }
          else
          {
               connectButton.setVisibility(View.GONE);
          }
     }

     @Override
     public void onItemDeselected(Station station)
     {
          // Only deselecting the remembered station hides the buttons; deselecting any other
          // station changes nothing.
          if (station.equals(selectedStation))
          {
               selectedStation = null;
               removeButton.setVisibility(View.GONE);
               connectButton.setVisibility(View.GONE);
          }
     }

     @Override
     public void onSelectionCleared()
     {
          selectedStation = null;
          removeButton.setVisibility(View.GONE);
          connectButton.setVisibility(View.GONE);
     }

     @Override
     public void onClick(View v)
     {
          super.onClick(v);
          // Acts on the first device the list reports as selected, not on selectedStation. With no
          // selection the click is ignored.
          List<Station> devs = bedList.getDevicesSelected();

          if (devs == null || devs.isEmpty())
          {
               return;
          }

          final Station selected = devs.get(0);

          // Recorded before either action, so the later result dialog knows whether the station
          // was active.
          selectedIsRemote = selected.getActive();
          if (v.getId() == Ids.C)
          {
               // Connect station
               new StationSelect(getScreen(), selected, getMessageHandler()).execute();
          }
          else if (v.getId() == Ids.B)
          {
               // Forget station
               createDialogBuilder()
                    .setMessage(Strings.qK)
                    .setPositiveButton(Strings.hx,new DialogInterface.OnClickListener()
                    {
                         @Override
                         public void onClick(DialogInterface arg0, int arg1)
                         {
                              new StationUnlink(getScreen(), selected, getMessageHandler()).execute();
                         }
                    })
                    .setNegativeButton(Strings.dz, new DialogInterface.OnClickListener()
                    {
                         @Override
                         public void onClick(DialogInterface arg0, int arg1)
                         {
                              return;
                         }
                    })
                    .show();
          }
     }

     @Override
     public void getEmailReportUrl()
     {
          getDaysBackForSleepLogCoaching();
     }

     @Override
     public void onMessage(Message msg)
     {
          switch(msg.what)
          {
               // A non-cancelable dialog whose button pops to home if the handled station was
               // active, and otherwise reloads the list and hides the buttons.
               case 2025:
                    if (msg.arg1 == 222)
                    {
                         createDialogBuilder()
                              .setCancelable(false)
                              .setMessage(Strings.kk)
                              .setNeutralButton(Strings.hD, new DialogInterface.OnClickListener()
                              {
                                   @Override
                                   public void onClick(DialogInterface arg0, int arg1)
                                   {
                                        if (selectedIsRemote)
                                        {
                                             popToHome(true);
                                        }
                                        else
                                        {
                                             getSetupStatusTimeoutSeconds();
                                        }
                                   }
                              })
                              .show();
                    }
               break;
               case 2029:
                    // 2029 with arg1 222 pops back to home; other arg1 values are ignored.
                    if (msg.arg1 == 222)
                    {
                         popToHome(true);
                    }
               break;
          }
     }

     @Override
     public void onTopBarAction(FragmentTop.TopEvent action)
     {
     }
}
