/*
 * Fills the settings list and reacts to the entry the user picks. Bedtime routine runs an
 * ErrorDialogTask that fetches routines from the server and trims them to one. It then opens
 * RoutineGoalSetup with that routine and the first local bedtime reminder. System notifications
 * opens the platform's per-app notification settings for this package.
 */
package com.telnonex.applications.serenity.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources.Attributes2;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.intro_screens.RoutineGoalSetup;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.reminder.ChangeType;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.BedtimeReminder;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLException;

public class NotificationsSettings extends SettingsScreen
{
    @Override
    protected void buildItems( List<int[]> items )
    {
        // Each row is {string id, icon attribute}. Coach notifications is added only when
        // SKIP_ACTIVATION or SKIP_WELCOME is set.
        items.add( new int[] { Strings.menuBedtimeRoutine, Attributes2.bedtimeRoutineIcon } );
        if( AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME )
            items.add( new int[] { Strings.menuCoachNotifications, Attributes2.coachIcon } );
        items.add( new int[] { Strings.menuSystemNotifications, Attributes2.notificationsIcon } );
    }

    @Override
    protected int getInitialIndex()
    {
        return Strings.notificationsTitle;
    }

    // ====================================================
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle bundle )
    {
        View root = super.onCreateView( inflater, container, bundle );

        // SettingsScreen builds the view, and this screen then makes the notifications header
        // visible.
        root.findViewById( Ids.notificationsHeader ).setVisibility( View.VISIBLE );
        return root;
    }

    // ====================================================
    @Override
    public void onItemSelected( int text )
    {
        if( text == Strings.menuCoachNotifications )
            openScreen( new CoachNotification() );
        else if( text == Strings.menuBedtimeRoutine )
        {
            new ErrorDialogTask<Void>( this )
            {
                ActrackClientBase.IoTRoutine routine;
                BedtimeReminder              reminder;

                {
                    routine = null;
                    // This instance initializer reads the local reminder when the task is created,
                    // on the calling thread, before doWork runs.
                    reminder = FSPDatabase.getInstance().getFirstBedtimeReminder();
                }

                @Override
                protected Object doWork( Void... params )
                    throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException
                {
                    // The exceptions named in the throws clause are not caught here.
                    ActrackClientBase.IoTRoutine[] reminders = getServerClient().fetchRoutines( Version.getVersionForServer() );

                    if( !CommonUtils.isEmptyArray( reminders ) )
                    {
                        // keep only the last routine, the earlier ones are deleted on the server

                        if( reminders.length > 1 )
                        {
                            // With three routines, indices 0 and 1 are marked DELETE and the whole
                            // array is sent in one setIoTRoutines call, with the last entry's
                            // action left as fetched. Index 2 then becomes the routine, marked
                            // UPDATE. A single routine skips the server call.
                            for( int r = 0; r < reminders.length - 1; r ++ )
                                reminders[r].action = ChangeType.DELETE;
                            getServerClient().setIoTRoutines( Version.getVersionForServer(), reminders );
                        }

                        routine = reminders[reminders.length - 1];
                        routine.action = ChangeType.UPDATE;
                    }

                    // The return value is always 200; routine stays null when the server returns
                    // no routines.
                    return 200;
                }

                @Override
                public void onSuccess()
                {
                    Bundle b = new Bundle();

                    // Each extra is left out when its value is null, so RoutineGoalSetup can
                    // receive an empty bundle.
                    if( routine != null )
                        b.putParcelable( "routineJson", routine.toDict() );
                    if( reminder != null )
                        b.putParcelable("reminderJson", reminder.toDict());

                    openScreenWithArgs(new RoutineGoalSetup(), b);
                }
            }.execute();
        }
        else if( text == Strings.menuSystemNotifications )
        {
            // The platform's action and extra names are written as literal strings; the extra
            // carries this app's package name.
            Intent i = new Intent( "android.settings.APP_NOTIFICATION_SETTINGS" );
            i.putExtra( "android.provider.extra.APP_PACKAGE", getHostActivity().getPackageName() );
            startActivity( i );
        }
        else
            super.onItemSelected( text );
    }
}
