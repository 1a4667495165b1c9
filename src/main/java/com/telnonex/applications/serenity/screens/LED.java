/*
 * Shows LED help. Without a recognised "led" argument it offers a radio chooser, and the chosen
 * option opens a new LED instance whose argument selects one help layout. Each help layout wires
 * its own button: done goes back, the offline layout leads to ConnectionStatus (or to a done
 * button inside the wizard), and the restore layout starts a StationStatusTask. onMessage then
 * launches the restore wizard with the station and a returned status.
 */
package com.telnonex.applications.serenity.screens;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.FragmentMessageHandler.MessageListener;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.StationStatusTask;
import com.telnonex.applications.serenity.widgets.FPFlexRadioGroup;
import com.telnonex.support.JsonDict;

public class LED extends ScreenWizardBase implements MessageListener
{
    /**
     * Set only when the chooser layout is inflated; help layouts leave it unset, and only the
     * chooser's next button reads it.
     */
    private FPFlexRadioGroup ledGroup;

    @Override
    protected int getInitialIndex()
    {
        return Strings.led_title;
    }

    public LED()
    {
        // Passes WizardScreen.LED_GUIDE to the wizard base.
        super(WizardScreen.LED_GUIDE);
    }

    /*
     * Bundle arguments:
     * led: id of the chosen LED option. Any other value shows the
     * chooser; with -1 its next button starts disabled.
     * After a screen has been shown the argument is set to -2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        View		parentView=null;
        int         led;

        super.onCreateView(inflater, container, savedInstanceState);
        // Missing arguments are replaced with an empty Bundle so that both the "led" read and the
        // later write work, and a missing key reads as -1.
        if( getArguments()==null )
            setArguments(new Bundle());
        led=getArguments().getInt("led",-1);
        if( led==Ids.led_solid )
        {
            parentView=inflateScreen(inflater,container,Layouts.led_solid_help);
            parentView.findViewById(Ids.done_button).setOnClickListener(this);
        }
        else if( led==Ids.led_flashing )
        {
            parentView=inflateScreen(inflater,container,Layouts.led_flashing_help);
            parentView.findViewById(Ids.done_button).setOnClickListener(this);
        }
        else if( led==Ids.led_offline )
        {
            parentView=inflateScreen(inflater,container,Layouts.led_offline_help);
            if( isInWizard() )
            {
                Button      mainButton;
                TextView        messageView;

                parentView.findViewById(Ids.connection_status_button).setVisibility(View.GONE);
                mainButton = (Button) parentView.findViewById(Ids.done_button);
                messageView=(TextView)parentView.findViewById(Ids.message);
                mainButton.setVisibility(View.VISIBLE);
                mainButton.setOnClickListener(this);
                messageView.setText(Strings.led_wizard_message);
            }
            else
                parentView.findViewById(Ids.connection_status_button).setOnClickListener(this);
        }
        else if( led==Ids.led_pulsing )
        {
            parentView=inflateScreen(inflater,container,Layouts.led_pulsing_help);
            parentView.findViewById(Ids.done_button).setOnClickListener(this);
        }
        else if( led==Ids.led_restore )
        {
            parentView=inflateScreen(inflater,container,Layouts.led_restore_help);
            parentView.findViewById(Ids.restore_button).setOnClickListener(this);
        }
        else if( led==Ids.led_off )
        {
            parentView=inflateScreen(inflater,container,Layouts.led_off_help);
            parentView.findViewById(Ids.done_button).setOnClickListener(this);
        }

        // IMPORTANT - change argument to reflect display of whichever screen
        getArguments().putInt("led",-2);

        // After the -2 overwrite, a later view rebuild of this instance falls through to the
        // chooser. For example, led_solid first shows its help, but a rebuild reads -2 and shows
        // the chooser with next enabled, because only -1 disables it.
        if( parentView==null )
        {
            parentView=inflateScreen(inflater, container, isInWizard() ? Layouts.led_choose_wizard : Layouts.led_choose);
            ledGroup=(FPFlexRadioGroup)parentView.findViewById(Ids.led_group);
            final View nextButton=parentView.findViewById(Ids.next_button);
            nextButton.setOnClickListener(this);
            // A fresh chooser starts with next disabled, and the listener enables it on any
            // selection.
            if( led==-1 )
                nextButton.setEnabled(false);
            ledGroup.setOnCheckedChangeListener(new FPFlexRadioGroup.CheckedChangeListener()
            {
                public void onButtonSelected( FPFlexRadioGroup group, CompoundButton button )
                {
                    nextButton.setEnabled(true);
                }
            });
        }
        AppPrefs.setAccountNormal(true);

        return(parentView);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Resets the stored intro last screen each time this screen pauses.
        AppPrefs.setIntroLastScreen("");
    }

    @Override
    public void onClick(View v)
    {
        Bundle          args=new Bundle();

        if( v.getId()== Ids.next_button)
        {
            // The checked id becomes the new screen's "led" argument, so each help page runs in
            // its own LED instance opened on top of this one.
            args.putInt("led",ledGroup.getCheckedButtonId());
            openScreenWithArgs(new LED(), args);
        }
        else if( v.getId()==Ids.done_button )
            goBack();
        else if( v.getId()==Ids.connection_status_button )
            openScreen(new ConnectionStatus());
        else if( v.getId()==Ids.restore_button )
        {
            // Restore runs only when ModeFlags allows it; otherwise the tap is ignored. The task
            // receives the station and this screen's message handler.
            if( ModeFlags.isAllowed() ) {
                new StationStatusTask(this, getStation(), getMessageHandler()).execute();
            }
        }
        else
            super.onClick(v);
    }

    @Override
    public void onMessage(Message msg)
    {
        // Only a message that matches both codes is acted on, and its obj must be a JsonDict. That
        // status and the station, created if absent, are handed to the wizard, which starts at
        // RESTORE_START; other messages are ignored.
        if( msg.what==2012 &&
            msg.arg1==222 )
        {
            JsonDict            status;
            Bundle          args;

            status=(JsonDict)msg.obj;
            args=new Bundle();
            args.putParcelable("station",getOrCreateStation());
            args.putParcelable("sleepZCreate",status);
            ThemedWizardActivity.startWithArgs((Context) getHostActivity(), WizardScreen.RESTORE_START, args);
        }
    }
}
