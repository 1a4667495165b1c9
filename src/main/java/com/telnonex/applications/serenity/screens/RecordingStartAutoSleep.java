/*
 * Auto-sleep variant of the pre-recording alarm screen: it inflates its own layout, adds the info
 * button, then lets the parent wire the rest. If auto-sleep opt-in is off when it resumes, it
 * pushes the host's recording screen instead.
 */
package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;

public class RecordingStartAutoSleep extends RecordingStart
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Assigned before super runs, because the parent looks views up in rootView.
        rootView = inflateScreen(inflater, container, Layouts.recordingStartAutoSleep);
        rootView.findViewById(Ids.infoButton).setOnClickListener(this);
        rootView.findViewById(Ids.alarmEdit).setOnClickListener(this);
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (! AppPrefs.isOptinAutosleepEnabled())
        {
            pushScreen(getHostActivity().createRecordingScreen());
        }
    }

}
