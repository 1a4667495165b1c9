/*
 * Runs the top bar: a ViewPicker that shows station and connection status, plus menu, record,
 * record-sleep, help and vignette controls. Between onResume and onPause it is registered with
 * BedManager, whose onChanged callback reposts updateDisplay to the UI thread, so the picker
 * follows the connection state. Clicks are reported to the registered TopListeners as TopEvents,
 * and most then open a screen. The status tap routes through the picker's current display id, so
 * it depends on updateDisplay having run. The recordingActive flag, set by whichever add method
 * was called last, changes both the picker's visibility and where a status tap leads.
 */
package com.telnonex.applications.serenity.screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.Dimens;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.BedManager;
import com.telnonex.applications.serenity.BedManager.ConnectionListener;
import com.telnonex.applications.serenity.BedManager.ConnectionState;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.widget.ViewPicker;

import java.util.ArrayList;
import java.util.List;

public class FragmentTop extends ScreenFragment implements View.OnClickListener, ConnectionListener
{
    private ImageButton     menuButton;
    private View helpView;
    private ViewPicker displayPicker;
    private View hintView;
    private View recordView;
    /**
     * True after addRecordingListener, false after addListener or removeListener; updateDisplay
     * and getDaysBackForSleepLogCoaching both read it.
     */
    private boolean recordingActive;
    private View extraView;
    private View bannerView;

    /**
     * onChanged posts this through runOnUiThread, so updateDisplay only touches views on the
     * UI thread.
     */
    private Runnable refreshTask =new Runnable()
    {
        @Override
        public void run()
        {
            updateDisplay();
        }
    };

    /**
     * A single optional listener, notified when the menu, record or help view is shown.
     */
    private ViewChangeListener viewChangeListener;

    public interface TopListener
    {
        public void onTopBarAction(TopEvent event);
        public void getEmailReportUrl();
    }

    public enum TopEvent
    {
        STATUS,
        RECORD_SLEEP,
        ADD_BED,
        NAVIGATION
    }

    /**
     * Listeners in registration order; registerListener keeps each instance at most once.
     */
    private List<TopListener> topBarListeners =new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        View       parentView=inflateScreen(inflater,container,Layouts.fragment_top);

        View vignetteView =parentView.findViewById(Ids.vignette);
        vignetteView.setOnClickListener(this);
        // The vignette starts hidden, and tapping it hides it again in onClick.
        vignetteView.setVisibility(View.INVISIBLE);

        hintView=parentView.findViewById(Ids.hint);

        displayPicker=(ViewPicker)parentView.findViewById(Ids.display_picker);
        displayPicker.setOnClickListener(this);

        menuButton=(ImageButton)parentView.findViewById(Ids.menu_button);
        menuButton.setOnClickListener(this);
        parentView.findViewById(Ids.record_sleep).setOnClickListener(this);
        recordView =parentView.findViewById(Ids.record);
        recordView.setOnClickListener(this);
        helpView =parentView.findViewById(Ids.help);
        helpView.setOnClickListener(this);

        bannerView=parentView.findViewById(Ids.banner);
        extraView=parentView.findViewById(Ids.extra);

        return(parentView);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registration lasts only while resumed, so onChanged does not reach a paused fragment;
        // the direct updateDisplay call catches up on any change missed while paused.
        BedManager.addListener(this);
        updateDisplay();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        BedManager.removeListener(this);
    }

    /**
     * Picks the picker's display view by priority. No station wins over everything, then a lost
     * network shows the problem view, and only with a network does the BedManager state decide.
     * CONNECTED and DISCONNECTED share one view, and any other state leaves the current view in
     * place.
     */
    public void updateDisplay()
    {
        if (getStation() ==null)
        {
            displayPicker.setDisplayViewId(Ids.display_no_station);
            return;
        }

        if( NetworkMonitor.getInstance().isConnected() )
        {
            ConnectionState state = BedManager.getConnectionState();
            switch (state)
            {
                case NONE:
                    displayPicker.setDisplayViewId(Ids.display_none);
                    break;
                case PROBLEM:
                    displayPicker.setDisplayViewId(Ids.display_problem);
                    break;
                case CONNECTED:
                case DISCONNECTED:
                    displayPicker.setDisplayViewId(Ids.display_connected);
                    break;
                default:
                    break;
            }
            // While recording, the picker is shown only for PROBLEM; for example, CONNECTED hides
            // the picker and the hint during a recording. With no network this step is skipped, so
            // visibility stays as it was.
            if( recordingActive )
                setPickerVisible(state == ConnectionState.PROBLEM);
        }
        else
            displayPicker.setDisplayViewId(Ids.display_problem);
    }

    /**
     * Unlike updateDisplay, a lost network does not count here. It returns true only with a
     * station, a live network and the PROBLEM state.
     */
    public boolean hasProblem()
    {
        if (getStation() ==null)
            return(false);
        return NetworkMonitor.getInstance().isConnected()
                && BedManager.getConnectionState() == ConnectionState.PROBLEM;
    }

    @Override
    public void onClick(View view)
    {
        int id=view.getId();

        if (id == Ids.vignette)
            view.setVisibility(View.INVISIBLE);
        else if (id == Ids.record_sleep)
        {
            // Listeners hear RECORD_SLEEP before the station check, so they are told even when the
            // no-station dialog is shown instead.
            for( TopListener listener: topBarListeners )
                listener.onTopBarAction(TopEvent.RECORD_SLEEP);
            if( getStation()==null )
            {
                createDialogBuilder().setTitle(Strings.no_station_title)
                        .setMessage(Strings.no_station_message)
                        .setNegativeButton(Strings.cancel, null)
                        .setPositiveButton(Strings.set_up, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The positive button leads to station setup, and cancel only
                                // dismisses the dialog.
                                openScreen(new SettingsReprovision());
                            }
                        })
                        .show();
            }
            else
            {
                openScreen( getHostActivity().createRecordingScreen() );
            }
        }
        else if (id == Ids.display_picker)
        {
            if( !NetworkMonitor.getInstance().isConnected() )
            {
                showNoConnection();
            }
            else
            {
                // While a device update is in progress, navigation waits for it behind a progress
                // message instead of running at once.
                if (AppPrefs.isUpdatingDevices())
                {
                    // Wait until the device update has finished before opening the status screen
                    new ErrorDialogTask<Void>(this)
                    {
                        @Override
                        protected void onTaskStarted()
                        {
                            setProgressMessage(FragmentTop.this.getFormattedString(Strings.updating_devices), 0, 0);
                        }
                        @Override
                        protected Object doWork(Void... params) throws InterruptedException
                        {
                            // Polls every 500 ms until the update flag clears or isResumed() turns
                            // false. wait needs the monitor of this task, hence the synchronized
                            // block.
                            while (AppPrefs.isUpdatingDevices() && isResumed())
                            {
                                synchronized (this)
                                {
                                    wait(500);
                                }
                            }
                            return 200;
                        }
                        @Override
                        public void onSuccess()
                        {
                            // The loop can also end because the fragment left the resumed state,
                            // so navigation is skipped unless it is still resumed.
                            if (isResumed())
                                getDaysBackForSleepLogCoaching();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    getDaysBackForSleepLogCoaching();
                }
            }
        }
        else if( id==Ids.record )
        {
            // Each listener gets getEmailReportUrl, and nothing else happens on this tap.
            for( TopListener l: topBarListeners )
            {
                l.getEmailReportUrl();
            }
        }
        else if( id==Ids.menu_button )
        {
            getSetupStatusTimeoutSeconds();
        }
        else if( id==Ids.help )
        {
            openScreenWithStrings(new Webview(), new String[]{ConfigManager.getRemoteInfoIconUrl()});
        }
    }

    public void setMenuSelected(boolean selected)
    {
        menuButton.setSelected(selected);
    }

    /**
     * Marks the menu button selected and sends NAVIGATION to every listener; the selection stays
     * until setMenuSelected(false) is called.
     */
    private void getSetupStatusTimeoutSeconds()
    {
        setMenuSelected(true);
        for( TopListener listener: topBarListeners )
            listener.onTopBarAction(TopEvent.NAVIGATION);
    }

    /**
     * Branches on the id the picker currently shows, not on a fresh station lookup, so the outcome
     * follows the last updateDisplay.
     */
    private void getDaysBackForSleepLogCoaching()
    {
        if( displayPicker.getDisplayViewId()==Ids.display_no_station )
        {
            // When no station is shown and ModeFlags does not allow it, the tap does nothing.
            if( ModeFlags.isAllowed() )
            {
                //open my bed if you have a bed already otherwise wizard for adding a bed
                //check the database for stations
                if(FSPDatabase.getInstance().getAllStations().size() == 0) {   //No devices
                    // An empty station database sends ADD_BED and opens setup. Otherwise the
                    // all-beds screen opens with cameFromTopBar set.
                    for (TopListener lis : topBarListeners)
                        lis.onTopBarAction(TopEvent.ADD_BED);
                    openScreen(new SettingsReprovision());
                }
                else
                {
                    Bundle args = new Bundle();
                    args.putBoolean("cameFromTopBar",true);
                    openScreenWithArgs(new MySmartBedAll(), args);
                }
            }
        }
        else
        {
            // STATUS goes out first. A recording then opens ConnectionStatus with
            // recordingInProgress; otherwise the current station's bed screen opens, keyed by its
            // device id, or the all-beds screen opens when getStation() returns null.
            for( TopListener listener: topBarListeners )
                listener.onTopBarAction(TopEvent.STATUS);

            if( recordingActive )
            {
                Bundle args=new Bundle();
                args.putBoolean("recordingInProgress", true);
                openScreenWithArgs(new ConnectionStatus(), args);
            }
            else
            {
                //open the bed of the current station, or all beds if there is none
                Bundle args=new Bundle();
                Station local = getStation();
                if (local != null)
                {
                    args.putLong("stationId", local.getDeviceId());
                    openScreenWithArgs(new MySmartBed(), args);
                }
                else
                {
                    args.putBoolean("cameFromTopBar",true);
                    openScreenWithArgs(new MySmartBedAll(), args);
                }
            }
        }
    }

    @Override
    public void onChanged()
    {
        // The refresh is posted to the UI thread in case the callback arrives on another thread.
        // With no host activity, for example once detached, the change is dropped.
        Activity act=getHostActivity();
        if( act!=null )
            act.runOnUiThread(refreshTask);
    }

    /**
     * The null check covers calls made before onCreateView, where hintView is set in the same
     * pass. A hidden picker keeps its space (INVISIBLE), while the hint is removed from the layout
     * (GONE).
     */
    public void setPickerVisible( boolean visibility )
    {
        if( displayPicker!=null )
        {
            displayPicker.setVisibility( visibility?View.VISIBLE:View.INVISIBLE );
            hintView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The view-change listener is told first, even when menuButton is null. The hint is hidden
     * whether the menu is shown or hidden.
     */
    public void setMenuVisible( boolean visibility )
    {
        if( viewChangeListener!=null )
            viewChangeListener.onViewChanged();
        if( menuButton != null )
        {
            menuButton.setVisibility( visibility?View.VISIBLE:View.GONE );
            hintView.setVisibility(View.GONE);
        }
    }

    public void addListener( TopListener listener )
    {
        // The most recent registration decides recordingActive; for example,
        // addRecordingListener(a) then addListener(b) leaves it false while both stay registered.
        recordingActive=false;
        registerListener(listener);
    }

    public void addRecordingListener( TopListener listener )
    {
        recordingActive=true;
        registerListener(listener);
    }

    private void registerListener( TopListener listener )
    {
        if( !topBarListeners.contains(listener) )
            topBarListeners.add(listener);
    }

    public void removeListener( TopListener listener )
    {
        // Clears recordingActive no matter which listener is removed, even if others remain.
        recordingActive=false;
        topBarListeners.remove(listener);
    }

    public void setRecordVisible( boolean visible )
    {
        // Only showing notifies the view-change listener, and hiding keeps the layout space
        // through INVISIBLE.
        if( visible )
        {
            recordView.setVisibility(View.VISIBLE);
            if( viewChangeListener!=null )
                viewChangeListener.onViewChanged();
        }
        else
            recordView.setVisibility(View.INVISIBLE);
    }

    public void setHelpVisible( boolean visible )
    {
        // Follows the same rule as setRecordVisible: only showing notifies the view-change
        // listener.
        if( visible )
        {
            helpView.setVisibility(View.VISIBLE);
            if( viewChangeListener!=null )
                viewChangeListener.onViewChanged();
        }
        else
            helpView.setVisibility(View.INVISIBLE);
    }

    public void setBannerVisible( boolean visible )
    {
        if( bannerView!=null )
            bannerView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged(newConfig);
        // Re-reads top_bar_height for the new configuration and applies it to the top fragment
        // that Main reports, which need not be this instance. The host activity must be a Main, or
        // the cast throws ClassCastException, and a root view that is not a RelativeLayout is left
        // alone.
        FragmentTop topFrag=((Main)getHostActivity()).getTopFragment();
        if( topFrag!=null )
        {
            View topView = topFrag.getView();
            if( topView!=null && topView instanceof RelativeLayout )
            {
                RelativeLayout topBar=(RelativeLayout)topView;
                ViewGroup.LayoutParams topLP=topBar.getLayoutParams();
                topLP.height = getResources().getDimensionPixelSize(Dimens.top_bar_height);
                topBar.setLayoutParams(topLP);
            }
        }
    }

    public void setViewChangeListener( ViewChangeListener listener )
    {
        // Only one listener is held at a time, and a new one replaces the old without notice.
        if( viewChangeListener!=listener )
            viewChangeListener=listener;
    }

    public void clearViewChangeListener( ViewChangeListener listener )
    {
        // Clears only when the caller passes the current listener, so a stale owner cannot remove
        // one set later.
        if( viewChangeListener==listener )
            viewChangeListener=null;
    }

    @Override
    protected int getMarketplacePdfViewerUrl()
    {
        return -1;
    }

    @Override
    protected boolean getGdprPrivacyUrl()
    {
        return true;
    }

    public interface ViewChangeListener
    {
        public void onViewChanged();
    }
}
