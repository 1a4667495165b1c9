/*
 * Starts the update-network flow for a bed that is already set up. When the view is created, the
 * screen switches itself into UPDATE_NETWORK mode and starts a new flow manager at this screen.
 * The LED-guide button branches to the guide. Moving forward records whether the foundation is
 * split king and starts a status task for a reprovision token. The token arrives in onMessage,
 * where it is stored under "sleepZCreate", the same key BedWifiJoinManual reads, and only then
 * does the flow advance.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowAction;
import com.telnonex.applications.serenity.screens.ScreenFlowManager;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.StationStatusTask;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;

public class ChangeBedNetwork extends ScreenWizardBase implements View.OnClickListener, FragmentMessageHandler.MessageListener
{
    public ChangeBedNetwork()
    {
        super(WizardScreen.CHANGE_BED_NETWORK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflateScreen(inflater, container, AppResources.Layouts.change_bed_network);

        // UPDATE_NETWORK
        setMode( IntroScreenFlow.FlowMode.UPDATE_NETWORK );
        // The flow state is replaced here, so later actions on this screen follow the
        // update-network flow.
        wizardState = ScreenFlowManager.getInstance(IntroScreenFlow.FlowMode.UPDATE_NETWORK, true);
        wizardState.start(this, screen);

        putExpectedSsid();

        View guideButton = view.findViewById(AppResources.Ids.led_guide_button);
        guideButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == AppResources.Ids.led_guide_button)
        {
            wizardState.handleAction(FlowAction.SHOW_LED_GUIDE);
            advanceScreen();
        }
        else
            super.onClick(view);
    }

    @Override
    public void saveNextScreen()
    {
        Station currentStation = getOrCreateStation();
        // A foundation size of 5 marks a split king, so size 5 stores true and any other size
        // stores false.
        boolean isSplitKing = ( currentStation.getFoundationSize().intValue() == 5 );

        getArguments().putBoolean( "isSplitKing", isSplitKing );

        // Advancing is deferred until the token message arrives.
        new StationStatusTask( this, currentStation, SetupScreen.GET_REPROVISION_TOKEN_SLEEPZ, getMessageHandler() ).execute();
    }

    @Override
    public void onMessage( Message message )
    {
        switch ( message.what )
        {
            case 2012:

                // Only a 222 result stores the token and advances. Any other result leaves the
                // screen where it is.
                if ( message.arg1 == 222 )
                {
                    JsonDict bedToken = ( JsonDict ) message.obj;

                    getArguments().putParcelable("sleepZCreate", bedToken);
                    wizardState.handleAction(FlowAction.NEXT);
                    advanceScreen();
                }
                break;
        }
    }
}
