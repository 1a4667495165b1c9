/*
 * Debug sub-screen for the fitness-app connection. Each entry calls one static FitnessAppWorker
 * request, except the Health Connect entry, which opens the ConnectToHealthConnect screen. IDs
 * that match no branch are ignored, because onItemSelected does not call the base class.
 */
package com.telnonex.applications.serenity.screens.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.connectedapps.FitnessAppWorker;
import com.telnonex.applications.serenity.screens.ConnectToHealthConnect;
import com.telnonex.applications.serenity.screens.SettingsScreen;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DebugFitnessApp extends SettingsScreen {

    @Override
    protected void buildItems( List<int[]> list )
	{
        list.add( new int[] { AppResources.Strings.debug_fitness_write_last_month, 0 } );
		list.add( new int[] { AppResources.Strings.debug_fitness_write_most_recent, 0 } );

        // The {-1,-1} entry has no string resource, so it matches no branch in onItemSelected.
        list.add( new int[]{ -1,-1 } );

        list.add( new int[]{ AppResources.Strings.debug_fitness_connect_health_connect, 0 } );
        list.add( new int[]{ AppResources.Strings.debug_fitness_disconnect, 0 }  );

        list.add( new int[] { AppResources.Strings.debug_fitness_delete_sleep_data, 0 } );
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // showArrows is set before the base class builds the view. The null check keeps a null
        // view from the base class from causing a crash here.
        showArrows = true;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if ( view != null ) {
            view.findViewById(AppResources.Ids.debug_indicator).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
	public void onItemSelected( int moduleID )
	{
        if ( moduleID  == AppResources.Strings.debug_fitness_connect_health_connect ) {
            openScreen( new ConnectToHealthConnect() );
        } else if ( moduleID  == AppResources.Strings.debug_fitness_disconnect ) {
            FitnessAppWorker.requestDisconnect();
        } else if ( moduleID == AppResources.Strings.debug_fitness_write_last_month ) {

            FitnessAppWorker.requestLastMonthWrite();

        } else if ( moduleID == AppResources.Strings.debug_fitness_write_most_recent ) {

            FitnessAppWorker.requestMostRecentWrite();

        } else if ( moduleID == AppResources.Strings.debug_fitness_delete_sleep_data ) {

            // Requests deletion of the last 30 days of sleep data, measured from now. Both values
            // are epoch milliseconds, so the UTC calendar does not change them.
            final Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone("UTC") );

            final var now = new Date( calendar.getTimeInMillis() );
            // The (long) cast makes the product long arithmetic. 30*24*60*60*1000 is
            // 2,592,000,000, which is above the int maximum of 2,147,483,647 and would overflow in
            // int.
            final var lastMonth = new Date( calendar.getTimeInMillis() - (long)30 * 24 * 60 * 60 * 1000 );
            FitnessAppWorker.requestSleepDataDeletion( lastMonth.getTime(), now.getTime() );

        }
	}

}
