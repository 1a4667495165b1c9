/*
 * Lets the user pick bedtime reminder days and a lead time, held in one BedtimeReminder object.
 * onResume loads the reminder from the "reminderJson" argument, or else from the first reminder in
 * the database, or else creates a default one, and copies it into the day checkboxes and the
 * picker. onPause reads the widgets back into the reminder and saves it into the arguments, so
 * edits survive returning to this screen. onStop then sends the reminder to the server when
 * ModeFlags allows it.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.BedtimeReminder;
import com.telnonex.support.JsonDict;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;

import javax.net.ssl.SSLException;

public class BedtimeReminderSetup extends ScreenWizardBase implements View.OnClickListener
{
    private BedtimeReminder reminder;
    /**
     * Fixed at seven slots. Slot i maps to bit i of the reminder's repeat-day mask, in the order
     * the layout lists its checkbox children.
     */
    final private CompoundButton[] dayCheckBoxes = new CompoundButton[7];
    private NumberPicker wakeTimePicker;

    public BedtimeReminderSetup()
    {
        super( WizardScreen.BEDTIME_REMINDER_SETUP );
    }

    @Override
    protected boolean isDrawSunrise()
    {
        return true;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateScreen(inflater, container, AppResources.Layouts.bedtime_reminder_setup );

        ViewGroup repeatDays = (ViewGroup) view.findViewById( AppResources.Ids.repeat_days );
        int idx = 0;

        // Children that are not compound buttons are skipped, so only the checkboxes fill the
        // slots, in order.
        for ( int i = 0; i < repeatDays.getChildCount(); i++ )
        {
            View child = repeatDays.getChildAt( i );

            if ( child instanceof CompoundButton )
                dayCheckBoxes[idx++] = ( CompoundButton ) child;
        }

        wakeTimePicker = ( NumberPicker ) view.findViewById( AppResources.Ids.reminder_time_picker );
        String[] wheelValues = getResources().getStringArray( AppResources.ArrayIds.reminder_time_labels );

        // The picker position is later used as an index into reminder_time_minutes, so the label
        // and minute arrays are read as matching item for item. The minimum stays at the default
        // of 0.
        wakeTimePicker.setDisplayedValues( wheelValues );
        wakeTimePicker.setMaxValue( wheelValues.length - 1 );
        wakeTimePicker.setWrapSelectorWheel( false );
        
        return view;
    }    
    
    @Override
    public void onResume()
    {
        super.onResume();

        JsonDict reminderDict = getArguments().getParcelable( "reminderJson" );

        // The saved arguments come first, so unsaved edits from an earlier pause beat the database
        // copy.
        reminder = reminderDict != null ? new BedtimeReminder( reminderDict ) : FSPDatabase.getInstance().getFirstBedtimeReminder();

        if ( reminder == null )
        {
            // create a new reminder with the default time

            reminder = new BedtimeReminder().createPrimary( ConfigManager.getDefaultBedtimeMinutes() );
        }

        showLogDialog();
    }

    @Override
    public void onPause()
    {
        if ( reminder != null )
        {
            int i, dayMask = 0, count = 0;

            for ( i = 0; i < dayCheckBoxes.length; i++ )
            {
                if ( dayCheckBoxes[i].isChecked() )
                {
                    // For example, checking only the first and third boxes gives mask 0b101 = 5
                    // and count 2.
                    dayMask |= ( 1 << i );
                    count++;
                }
            }

            // No checked day turns the reminder off, and any checked day turns it back on.
            if ( count == 0 )
                reminder.setEnabled( false );
            if ( count != 0 && !reminder.getEnabled() )
                reminder.setEnabled( true );

            reminder.setRepeatDays( dayMask );

            final int[] minuteValues = getResources().getIntArray( AppResources.ArrayIds.reminder_time_minutes );

            // The clamp keeps the index inside the minutes array even if the picker holds more
            // items.
            i = CommonUtils.clamp( wakeTimePicker.getValue(), 0, minuteValues.length - 1 );
            reminder.setMinutesBefore( minuteValues[i] );

            getArguments().putParcelable( "reminderJson", reminder.toDict() );
        }

        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if ( reminder != null )
        {
            if ( ModeFlags.isAllowed() )
            {
                // Runs only when ModeFlags allows it. The reminder is sent first and then read
                // back from the server, and HTTP_OK is returned as the work result.
                new ErrorDialogTask<BedtimeReminder>( BedtimeReminderSetup.this, SetupScreen.BEDTIME_REMINDER )
                {
                    @Override
                    protected Object doWork( BedtimeReminder... params )
                            throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
                                   SocketTimeoutException, UnknownHostException, SSLException
                    {
                        getServerClient().setBedtimeReminders( Version.getVersionForServer(), params );
                        getServerClient().getBedtimeReminders( Version.getVersionForServer() );
                        return HttpURLConnection.HTTP_OK;
                    }

                    @Override
                    public void onSuccess()
                    {
                        // nothing to do on success
                    }
                }.prepare().execute( reminder );
            }
        }
    }

    private void showLogDialog()
    {
        if ( reminder != null )
        {
            for ( int i = 0; i < dayCheckBoxes.length; i++ )
            {
                if ( ( reminder.getRepeatDays() & ( 1 << i ) ) != 0 )
                    dayCheckBoxes[i].setChecked( true );
                else
                    dayCheckBoxes[i].setChecked( false );
            }

            final int[] minuteValues = getResources().getIntArray( AppResources.ArrayIds.reminder_time_minutes );
            // binarySearch needs minuteValues sorted ascending. A miss returns -(insertion
            // point)-1, so negating and subtracting one gives the insertion point. E.g. 20 in
            // {0,15,30,60} gives index 2.
            int wheelIndex = Arrays.binarySearch( minuteValues, reminder.getMinutesBefore() );

            if ( wheelIndex < 0 )
                wheelIndex = -wheelIndex - 1;
            // A value above every entry clamps to the last slot, e.g. 90 in {0,15,30,60} gives
            // insertion point 4, which becomes index 3.
            if ( wheelIndex >= minuteValues.length )
                wheelIndex = minuteValues.length - 1;

            wakeTimePicker.setValue( wheelIndex );
        }
    }
}
