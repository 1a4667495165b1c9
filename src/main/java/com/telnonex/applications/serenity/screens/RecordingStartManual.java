/*
 * Manual variant of the pre-recording alarm screen with the repeat-days row hidden; on pause it
 * hands the host's volume keys back to the default stream.
 */
package com.telnonex.applications.serenity.screens;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;

public class RecordingStartManual extends RecordingStart
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflateScreen(inflater, container, Layouts.recordingStartManual);
        // Hidden before super runs, so the parent still finds the view and sets its text and
        // alpha, but it never shows.
        rootView.findViewById(Ids.alarmRepeatDays).setVisibility(View.GONE);

        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getHostActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }
}
