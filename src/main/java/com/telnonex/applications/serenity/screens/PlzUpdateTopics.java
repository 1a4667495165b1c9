/*
 * Wires the two buttons of the plzUpdateTopics layout to this fragment; clicks on any other view
 * id are left to the superclass's onClick.
 */
package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;

/**
 * Two-button prompt. Primary passes a new SurveyScreen to pushScreen; secondary closes the
 * prompt.
 */
public class PlzUpdateTopics extends ScreenFragment
{
    // ====================================================
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View rootView = inflateScreen( inflater, container, Layouts.plzUpdateTopics );

        // These are the only two views given this fragment as their listener here.
        rootView.findViewById( Ids.buttonSecondary ).setOnClickListener( this );
        rootView.findViewById( Ids.buttonPrimary ).setOnClickListener( this );

        return rootView;
    }

    // ====================================================
    @Override
    public void onClick( View v )
    {
        if( v.getId() == Ids.buttonPrimary )
            pushScreen( new SurveyScreen() );
        else if( v.getId() == Ids.buttonSecondary )
            goBack();
        else
            super.onClick( v );
    }
}
