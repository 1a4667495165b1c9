/*
 * Offers to invite a second user during the intro wizard and fetches the invitation when the user
 * accepts. Tapping invite starts a StationFetchTask for the current or a new station. Its reply
 * comes back through onMessage, which adds a link built from the token, stores the result in the
 * fragment arguments under "sleepZInvite" and moves the wizard on with ADD_SECOND_USER. Skip, or
 * invite when ModeFlags disallows it, polls for the active bed instead, and when opened from the
 * menu the screen swaps the skip button for a back button.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.tasks.StationFetchTask;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;

public class InviteUserOffer extends ScreenWizardBase
                           implements View.OnClickListener,
                                      FragmentMessageHandler.MessageListener {
    
    public InviteUserOffer () {super(WizardScreen.INVITE_USER_OFFER);}
    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflateScreen(inflater, container, R.layout.invite_user_offer);
        final Bundle args = getArguments();
        // The flag lives in the fragment arguments and onStop removes it, so the first subtitle
        // stays hidden only for the first view built after the flag is set.
        if (args.getBoolean("hideFirstText")) {
            final View firstTextView = v.findViewById(R.id.subtitle1);
            firstTextView.setVisibility(View.GONE);
        }
        v.findViewById(R.id.skip_button).setOnClickListener(this);
        v.findViewById(R.id.invite_button).setOnClickListener(this);

        if (getMode() == IntroScreenFlow.FlowMode.FROM_MENU) {
            v.findViewById(R.id.back_nav_button).setOnClickListener(this);
            v.findViewById(R.id.back_nav_button).setVisibility(View.VISIBLE);
            v.findViewById(R.id.skip_button).setVisibility(View.GONE);
        }
        return v;
    }
    
    /**
     * Shared key under which onMessage stores the built invitation link and InviteUserCode reads
     * it back.
     */
    public static String invitationUrlKey() {return "local_invitationURL";}
    @Override
    public void onStop () {
        super.onStop();
        getArguments().remove("hideFirstText");
    }
    
    @Override
    public void onClick (final View view) {
        if (view.getId() == R.id.skip_button) {
            pollForActiveBed();
        } else if (view.getId() == R.id.invite_button) {
            if (!ModeFlags.isAllowed()) {
                pollForActiveBed();
            } else {
                final Station activeStation = getStation();
                // Falls back to getOrCreateStation when no station is active, so the fetch is
                // started with a station even before one exists.
                final Station station = (activeStation!= null) ? activeStation : getOrCreateStation();
                // The result reaches onMessage asynchronously through the message handler; nothing
                // advances the wizard here.
                new StationFetchTask(this, station, SetupScreen.GET_INVITE_SLEEPZ, getMessageHandler()).execute();
            }
        } else if (view.getId() == R.id.back_nav_button) {
            getHostActivity().onBackPressed();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void saveNextScreen () {

        wizardState.handleAction(IntroScreenFlow.FlowAction.ADD_SECOND_USER);
        advanceScreen();
    }
    
    @Override
    public void onMessage (final Message msg) {
        switch (msg.what) {
            case 2011:
                // Only the reply with this code and arg1 value moves on; any other message is
                // ignored and the screen stays put.
                if (msg.arg1 == 222) {
                    final JsonDict inviteBundle = (JsonDict)msg.obj;
                    if ((inviteBundle != null) && (inviteBundle.containsKey("invitationToken")))
                    {
                        final String inviteToken = inviteBundle.getString("invitationToken", "");
                        // The token is first formatted into a path string, then that path is
                        // joined with the server host and deep-link path into the full link;
                        // despite the variable names, both values are parts of the invitation URL,
                        // not email fields.
                        final String emailBody = getHostActivity().getString(R.string.invite_token_path, inviteToken);
                        final String emailSubject =getHostActivity().getString(R.string.invite_url, AppConfig.SERVER_HOST+AppConfig.DEEPLINK_PATH, emailBody);
                        inviteBundle.put(invitationUrlKey(), emailSubject);
                        
                    }
                    // Stored even when null or tokenless, so the next screen gets whatever the
                    // fetch returned and uses its own empty defaults.
                    getArguments().putParcelable("sleepZInvite", inviteBundle);
                    saveNextScreen();
                }
                
                break;
            
        }
    }
}
