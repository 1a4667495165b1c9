/*
 * Shows the coach-reminder opt-in as a switch. On stop, if the setting changed and ModeFlags
 * allows it, the new value goes to the server and the preference is saved.
 */
package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.tasks.MessageTask;

public class CoachNotification extends ScreenFragment
{
    private Switch coachSwitch;
    /**
     * The switch state when the view was built. onStop sends only when the switch differs from it.
     */
    private boolean coachingWasEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflateScreen(inflater, container, AppResources.Layouts.coachNotificationScreen);

        coachSwitch = (Switch)view.findViewById(AppResources.Ids.coachSwitch);
        coachingWasEnabled = AppPrefs.isOptinCoachReminder();
        coachSwitch.setChecked(coachingWasEnabled);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        updateStatusView(AppResources.Strings.coachNotificationTitle);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (!ModeFlags.isAllowed())
            return;

        if (coachingWasEnabled != coachSwitch.isChecked())
        {
            // The server call runs on a plain thread and any exception is swallowed, so a failed
            // send is never reported.
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        ActrackClientBase.UserOptIns coaching = new ActrackClientBase.UserOptIns();
                        coaching.coachingMessage = coachSwitch.isChecked();

                        MessageTask.getServerClient().setUserOptIns(coaching);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }.start();
            // The preference is written right after the thread starts. It does not wait for the
            // server call or depend on its outcome.
            AppPrefs.setOptinCoachReminder(coachSwitch.isChecked());
        }
    }
}
