/*
 * Shows the setup menu for the station whose "stationId" argument is looked up in FSPDatabase by
 * getSetupStatusTimeoutSeconds. addMenuItems builds the rows and ChoiceAdapter renders them. A tap
 * passes the row's string id to handleMenuItem, which starts a wizard activity, opens the timezone
 * screen, or starts a background task whose reply arrives in onMessage. The choose side item sets
 * m_launchHardwareCheck before it starts StationSyncTask, so only a 2003 message that follows it
 * starts the choose side wizard. Each onResume checks again for a missing station and for an empty
 * bed name.
 */
package com.telnonex.applications.serenity.screens;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.ChoiceAdapter;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.applications.serenity.screens.intro_screens.BedTypeAndProfile;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.FetchTask;
import com.telnonex.applications.serenity.tasks.StationSyncTask;
import com.telnonex.reminder.ChangeType;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;

import java.util.ArrayList;
import java.util.List;

public class MySmartBedSetup extends ScreenFragment
    implements AdapterView.OnItemClickListener, FragmentMessageHandler.MessageListener
{
    /**
     * Built in onCreateView and read by onItemClick to turn a tapped position back into the value
     * that handleMenuItem compares.
     */
    private ChoiceAdapter adapter;
    /**
     * Obtained in onCreateView from each row's second value, then recycled and cleared in
     * onDestroyView, so a recreated view obtains a fresh array.
     */
    private TypedArray    styles                 = null;
    /**
     * Set only by the choose side item and cleared by the first 2003 message after it, so 2003
     * messages at other times start nothing.
     */
    private boolean       m_launchHardwareCheck  = false;

    // ====================================================
    protected void addMenuItems( List<int[]> list )
    {
        // Each row is {string id, style attribute, subtitle flag}. With an active station, a bed
        // that is not twin and SKIP_WELCOME off, five rows are added: setup check, bed type,
        // hardware check, choose side and timezone. A twin bed drops choose side, and an inactive
        // or missing station leaves the list empty.
        boolean   twinBed     = false;
        Station   station     = getSetupStatusTimeoutSeconds();

        // With no arguments at all, the bed is treated as not twin.
        if( getArguments() != null)
            twinBed = getArguments().getBoolean( "twinBed", false );

        if( station != null && station.isActive() )
        {
            station.getType();
            list.add( new int[] { Strings.menuSetupCheck, 0, 0 } );
            list.add( new int[] { Strings.menuBedTypeAndProfile, 0, 0 } );
            if( !AppConfig.SKIP_WELCOME )
                list.add( new int[] { Strings.menuHardwareCheck, 0, 0 } );
            if( !twinBed )
                list.add( new int[] { Strings.menuChooseSide, 0, 0 } );
            // a third value of 1 shows the station's timezone as subtitle
            list.add( new int[] { Strings.menuTimezone, 0, 1 } );
        }
    }

    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View          rootView           = inflateScreen( inflater, container, Layouts.mySmartBedSetup );
        ListView      list               = (ListView)rootView.findViewById( Ids.setupList );
        // The 3 is only an initial capacity; addMenuItems can add up to five rows.
        List<int[]>   menu               = new ArrayList(3);
        ArrayList<String> subtitles        ;
        ArrayList<Integer> images        ;

        addMenuItems( menu );

        images   = new ArrayList<>();
        // ini gathers each row's second value for obtainStyledAttributes, while images gathers the
        // string ids that ChoiceAdapter shows.
        int[] ini = new int[menu.size()];
        subtitles = new ArrayList<>( menu.size() );
        for( int index = 0; index < menu.size(); index++ )
        {
            images.add( menu.get( index )[0] );
            ini[index] = menu.get( index )[1];
            if( menu.get( index )[2] == 1 )
            {
                // The station is looked up again here, and underscores become spaces, so
                // "America/New_York" shows as "America/New York". A null timezone adds an empty
                // subtitle, which keeps subtitles the same length as images.
                String timezone = getSetupStatusTimeoutSeconds().getTimezone();
                if( timezone != null )
                    subtitles.add( timezone.replaceAll("_", " ") );
                else
                    subtitles.add( "" );
            }
            else
            {
                subtitles.add( "" );
            }
        }

        styles  = getHostActivity().obtainStyledAttributes( ini );
        adapter = new ChoiceAdapter( getHostActivity(), images, styles, subtitles, true );
        list.setAdapter( adapter );
        list.setOnItemClickListener( this );

        // A missing station is reported by onResume, which pops to home.
        initScreen();
        return rootView;
    }

    // ====================================================
    @Override
    public void onDestroyView()
    {
        // The null check, together with clearing the field, means a second onDestroyView does not
        // recycle the same array twice.
        if( styles != null )
        {
            styles.recycle();
            styles = null;
        }
        super.onDestroyView();
    }

    // ====================================================
    @Override
    public void onResume()
    {
        super.onResume();
        // The station is read afresh on every resume, and if it is gone the dialog's OK button
        // pops back to home.
        if( getSetupStatusTimeoutSeconds() == null )
        {
            createDialogBuilder()
                    .setTitle( Strings.alertTitle )
                    .setMessage( Strings.stationMissingMessage )
                    .setPositiveButton( Strings.buttonOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            popToHome(true);
                        }
                    })
                    .show();
        }

        // This dialog appears only before the wizard is done. OK clears the flag so the prompt
        // does not return on the next resume, and setCancelable(false) leaves OK as the only way
        // out.
        if( AppPrefs.isBedNameEmpty() && !AppPrefs.isWizardDone() )
        {
            createDialogBuilder()
                    .setTitle( Strings.alertTitle )
                    .setMessage( Strings.bedNameEmptyMessage )
                    .setCancelable( false )
                    .setPositiveButton( Strings.buttonOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppPrefs.setBedNameEmpty( false );
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    // ====================================================
    @Override
    public void onStop()
    {
        super.onStop();
    }

    // ====================================================
    @Override
    protected int getInitialIndex()
    {
        return Strings.mySmartBedSetupTitle;
    }

    // ====================================================
    protected void handleMenuItem( int menu )
    {
        // An id with no matching branch shows a toast only when AppConfig.DEBUG is set; otherwise
        // the tap does nothing.
        if( menu == Strings.menuSetupCheck )
            runSetupCheck();

        else if( menu == Strings.menuBedTypeAndProfile )
        {
            // onMessage's 2016 branch reads an IoTRoutine array from the reply and opens
            // BedTypeAndProfile.
            if (getStation() != null)
                new FetchTask( this, getMessageHandler() ).execute();
        }

        else if( menu == Strings.menuChooseSide )
        {
            // The flag is set before the task starts, so a 2003 message that arrives afterwards
            // starts the choose side wizard.
            m_launchHardwareCheck = true;
            new StationSyncTask(getHostActivity(), getMessageHandler(), 6).execute();
        }

        else if( menu == Strings.menuTimezone )
        {
            Station station = getStation();
            if( station != null )
                openStationScreen( new ProcessorTimezoneChange(), station );
        }
        else if( menu == Strings.menuHardwareCheck )
        {
            ThemedWizardActivity.startWithStation( getHostActivity(), WizardScreen.FROM_MENU_SUMMARY, getStation(), IntroScreenFlow.FlowMode.HARDWARE_CHECK );
        }
        else if( AppConfig.DEBUG )
            Toast.makeText( getHostActivity(), "DEBUG: Not Implemented", Toast.LENGTH_LONG ).show();
    }

    // ====================================================
    private void runSetupCheck()
    {
        // The setup check is the sensor review of the SOB flow for this station.
        ThemedWizardActivity.startWithStation( getHostActivity(), WizardScreen.SENSOR_REVIEW, getStation(), IntroScreenFlow.FlowMode.SOB );
    }

    // ====================================================
    @Override
    final public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
        // handleMenuItem compares this value with the same Strings ids that were handed to the
        // adapter as images.
        handleMenuItem( (int)adapter.getItem( position ) );
    }

    // ====================================================
    private Station getSetupStatusTimeoutSeconds()
    {
        // If the stationId key is absent, getLong returns 0. The lookup may return null, and every
        // caller that reads the station's fields checks for that.
        long stationId = getArguments().getLong("stationId");

        return FSPDatabase.getInstance().getStationByStationId(stationId);
    }

    // ====================================================
    // MessageListener
    // ====================================================
    @Override
    public void onMessage(Message message)
    {
        // Only code 2016 with arg1 222 is acted on; in that case obj is read as an IoTRoutine
        // array.
        if( message.what == 2016 )
        {
            if( message.arg1 == 222 )
            {
                ActrackClientBase.IoTRoutine[] reminders = (ActrackClientBase.IoTRoutine[])message.obj;

                ActrackClientBase.IoTRoutine routine;

                // With no routines, a default named "Primary" is built from ConfigManager's
                // bedtime and risetime minutes. Otherwise the first routine is reused and marked
                // UPDATE.
                if( CommonUtils.isEmptyArray( reminders ) )
                {
                    routine = new ActrackClientBase.IoTRoutine("Primary", ConfigManager.getDefaultBedtimeMinutes(), 60, ConfigManager.getDefaultRisetimeMinutes(), 60, 127, false, false, true);
                }
                else
                {
                    routine = reminders[0];
                    routine.action = ChangeType.UPDATE;
                }

                // BedTypeAndProfile receives the routine as a dictionary under "routineJson" and
                // the station under "station".
                Bundle bundle = new Bundle();
                bundle.putParcelable( "routineJson", routine.toDict() );
                bundle.putParcelable( "station", getStation() );

                openScreenWithArgs( new BedTypeAndProfile(), bundle );
            }
        }
        else if( message.what == 2003 && m_launchHardwareCheck )
        {
            // The flag is cleared before the wizard starts, so a later 2003 message does nothing
            // until choose side is tapped again.
            m_launchHardwareCheck = false;

            ThemedWizardActivity.startChooseSide( getHostActivity(), getSetupStatusTimeoutSeconds(), getArguments() );
        }
    }
}
