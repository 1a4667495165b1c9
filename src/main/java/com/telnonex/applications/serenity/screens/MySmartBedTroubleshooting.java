/*
 * Shows troubleshooting actions for the current station as buttons that open screens, start wizard
 * flows or run StationStatusTask. Restore and replace bed each start the task with their own tag,
 * 2345 and 1234, and keep it in the task field. onMessage matches a reply by that tag in arg2 and
 * reads the station back from the same task before it starts the wizard. Restore, replace bed and
 * change network are wired only when ModeFlags allows. Every station type except TMONITOR and
 * SLEEPZ has those three sections hidden.
 */
package com.telnonex.applications.serenity.screens;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.StationStatusTask;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;

public class MySmartBedTroubleshooting
    extends ScreenFragment
    implements FragmentMessageHandler.MessageListener
{
    /**
     * Holds the most recently started StationStatusTask so that onMessage can read its station;
     * each new tap replaces it.
     */
    private StationStatusTask task;

    // ====================================================
    @Override
    protected int getInitialIndex()
    {
        return Strings.troubleshootingTitle;
    }

    // ====================================================
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        Station.StationType type;
        Station             station;

        initScreen();
        View rootView = inflateScreen( inflater, container, Layouts.mySmartBedTroubleshooting );

        // Without ModeFlags permission these three buttons get no listener, so tapping them does
        // nothing.
        if( ModeFlags.isAllowed() )
        {
            bindClick( rootView, Ids.buttonRestore );
            bindClick( rootView, Ids.buttonReplaceBed );
            bindClick( rootView, Ids.buttonChangeNetwork );
        }
        bindClick( rootView, Ids.buttonSensorReview );
        bindClick( rootView, Ids.buttonLed );
        bindClick( rootView, Ids.buttonRecheck );
        bindClick( rootView, Ids.buttonFaq );
        bindClick( rootView, Ids.buttonManual );

        station = getStation();
        // A null station is treated as UNKNOWN and so takes the default branch, which hides the
        // restore, replace bed and change network sections.
        type = (station != null)?station.getType(): Station.StationType.UNKNOWN;
        switch( type )
        {
            case TMONITOR:
            case SLEEPZ:
            {
                // do nothing
                break;
            }

            default:
            {
                hideTmonitorViews( rootView );
                hideOtherViews( rootView );
                break;
            }
        }

        return rootView;
    }

    // ==================================================================
    private void hideTmonitorViews( View v )
    {
        // Hides the header, divider and button of the restore section together, so no empty
        // section is left.
        v.findViewById(Ids.restoreHeader).setVisibility(View.GONE);
        v.findViewById(Ids.restoreDivider).setVisibility(View.GONE);
        v.findViewById(Ids.buttonRestore).setVisibility(View.GONE);
    }

    // ==================================================================
    private void hideOtherViews( View v )
    {
        v.findViewById( Ids.replaceBedHeader ).setVisibility( View.GONE );
        v.findViewById( Ids.replaceBedDivider ).setVisibility( View.GONE );
        v.findViewById( Ids.buttonReplaceBed ).setVisibility( View.GONE );
        v.findViewById( Ids.changeNetworkHeader ).setVisibility( View.GONE );
        v.findViewById( Ids.changeNetworkDivider ).setVisibility( View.GONE );
        v.findViewById( Ids.buttonChangeNetwork ).setVisibility( View.GONE );
    }

    // ====================================================
    @Override
    public void onClick( View v )
    {
        if( v.getId() == Ids.buttonLed )
            openScreen( new LED() );

        else if( v.getId() == Ids.buttonRestore )
        {
            // onMessage recognises 2345 in arg2 as the reply to this restore request, as distinct
            // from the replace bed reply tagged 1234.
            task = new StationStatusTask(this, getStation(), getMessageHandler(), 2345);
            task.execute();
        }

        else if( v.getId() == Ids.buttonReplaceBed )
        {
            task = new StationStatusTask( this, getStation(), getMessageHandler(), 1234 );
            task.execute();
        }

        else if( v.getId() == Ids.buttonRecheck )
            startRecheck();

        else if( v.getId() == Ids.buttonChangeNetwork )
            ThemedWizardActivity.startWithStation( getHostActivity(), WizardScreen.CHANGE_BED_NETWORK, getStation(), null );

        else if( v.getId() == Ids.buttonFaq )
        {
            Bundle args = new Bundle();
            args.putInt("titleresource", Strings.faqTitle);
            Station station = getStation();
            // SLEEPZ and TMONITOR stations use the "sleeptracker" FAQ list; any other type, or no
            // station, uses the list for the brand name.
            if( station != null && ( station.getType() == Station.StationType.SLEEPZ || station.getType() == Station.StationType.TMONITOR ) )
                args.putStringArray("strings", ConfigManager.getFaqUrls("sleeptracker"));
            else
                args.putStringArray( "strings", ConfigManager.getFaqUrls( getBrandName() ) );
            openScreenWithArgs( new Webview(), args );
        }

        else if( v.getId() == Ids.buttonManual )
        {
            Bundle args = new Bundle();
            args.putInt( "titleresource", Strings.manualTitle );
            // The manual list always comes from the brand name, whatever the station type.
            args.putStringArray( "strings", ConfigManager.getManualUrls( getBrandName() ));
            openScreenWithArgs( new Webview(), args );
        }

        else if( v.getId() == Ids.buttonSensorReview )
        {
            // Logs the page view, then starts the same sensor review flow that the setup menu's
            // setup check starts.
            Analytics.trackPage( getString( Strings.analyticsSensorReview ) );
            ThemedWizardActivity.startWithStation( getHostActivity(), WizardScreen.SENSOR_REVIEW, getStation(), IntroScreenFlow.FlowMode.SOB );
        }
        else
            super.onClick( v );
    }

    // ====================================================
    @Override
    public void onResume()
    {
        super.onResume();
        getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
    }

    // ====================================================
    private void bindClick( View rootView, int id )
    {
        // Views missing from the layout are skipped, so a layout without one of these buttons
        // causes no error.
        View view = rootView.findViewById( id );
        if( view != null )
            view.setOnClickListener( this );
    }

    // ====================================================
    // MessageListener
    /** The recheck runs the hardware check, like the setup menu's hardware check item. */
    private void startRecheck()
    {
        ThemedWizardActivity.startWithStation( getHostActivity(), WizardScreen.FROM_MENU_SUMMARY, getStation(), IntroScreenFlow.FlowMode.HARDWARE_CHECK );
    }

    // ====================================================
    @Override
    public void onMessage(Message msg)
    {
        // Only code 2012 is handled. Within it, arg2 selects the request, and arg1 must be 222
        // before the JsonDict in obj is used.
        if( msg.what == 2012 )
        {
            if( msg.arg2 == 1234 )
            {
                if( msg.arg1 == 222 )
                {
                    JsonDict  json   = (JsonDict)msg.obj;
                    Bundle    args   = new Bundle();

                    args.putParcelable( "station", task.getStation() );
                    args.putParcelable( "sleepZCreate", json );
                    args.putBoolean( "sleepZReplacementBed", true );

                    // goBack runs first, so this screen is left before the replace bed disclaimer
                    // wizard starts.
                    goBack();

                    ThemedWizardActivity.startWithArgs( getHostActivity(), WizardScreen.REPLACE_BED_DISCLAIMER, args );
                }
            }

            // Restore keeps this screen in place and passes no replacement flag to the wizard.
            if( msg.arg2 == 2345 && msg.arg1 == 222 )
            {
                JsonDict json = (JsonDict)msg.obj;
                Bundle   args = new Bundle();

                args.putParcelable( "station", task.getStation() );
                args.putParcelable( "sleepZCreate", json );

                ThemedWizardActivity.startWithArgs( getHostActivity(), WizardScreen.RESTORE_START, args );
            }
        }
    }
}
