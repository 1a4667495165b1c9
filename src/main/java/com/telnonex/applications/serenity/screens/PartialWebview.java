/*
 * A Webview used as the PARTIAL_WEBVIEW wizard step, with links and two buttons around it. When
 * "isGDPRPage" is true, the info text, the options, terms and privacy links and the consent view
 * are made visible. Terms and privacy open a plain Webview, and options advances the wizard
 * through wizardState. The primary button runs UserSyncTask and the secondary button runs SignOut.
 * onMessage handles three codes: 1994 finishes the wizard, 2019 reports the profile and calls
 * saveNextScreen, and 2027 disables analytics and records consent before advancing.
 */
package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.SignOut;
import com.telnonex.applications.serenity.tasks.UserAssignTask;
import com.telnonex.applications.serenity.tasks.UserSyncTask;

public class PartialWebview
    extends Webview
        implements FragmentMessageHandler.MessageListener
{
    public PartialWebview()
    {
        super( WizardScreen.PARTIAL_WEBVIEW );
    }

    // ====================================================
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        TextView infoView;
        TextView optionsURL;
        TextView termsURL;
        TextView privacyURL;
        Button   signoutPartial;
        Button   reloadBtn;
        View     consentView;

        rootView = inflateScreen( inflater, container, Layouts.partialWebview );

        infoView = (TextView)rootView.findViewById( Ids.gdprInfo );
        optionsURL = (TextView)rootView.findViewById( Ids.gdprOptions );
        termsURL = (TextView)rootView.findViewById( Ids.gdprTerms );
        privacyURL = (TextView)rootView.findViewById( Ids.gdprPrivacy );
        signoutPartial = (Button)rootView.findViewById( Ids.buttonSecondary );
        reloadBtn = (Button)rootView.findViewById( Ids.buttonPrimary );
        consentView = rootView.findViewById(Ids.gdprConsent);
        // Listeners are set whether or not the GDPR views are shown.
        optionsURL.setOnClickListener( this );
        privacyURL.setOnClickListener( this );
        termsURL.setOnClickListener( this );
        reloadBtn.setOnClickListener( this );
        signoutPartial.setOnClickListener( this );

        // getArguments() is dereferenced here directly. A missing key leaves the GDPR views with
        // the visibility the layout gives them.
        if( getArguments().getBoolean("isGDPRPage", false ) )
        {
            infoView.setVisibility(View.VISIBLE);
            optionsURL.setVisibility(View.VISIBLE);
            termsURL.setVisibility( View.VISIBLE );
            privacyURL.setVisibility(View.VISIBLE);
            consentView.setVisibility( View.VISIBLE );
        }

        // The superclass result is discarded, and the rootView assigned above is returned instead.
        super.onCreateView( inflater, container, savedInstanceState );
        return rootView;
    }

    // ====================================================
    @Override
    public void onClick( View v )
    {
        int id = v.getId();

        if( id == Ids.gdprOptions )
        {
            // handleAction runs before advanceScreen; onMessage uses the same pair for consent.
            wizardState.handleAction( IntroScreenFlow.FlowAction.GDPR_INFO_OPTIONS );
            advanceScreen();
        }

        else if( id == Ids.gdprTerms )
        {
            Bundle args = new Bundle();

            args.putInt( "titleresource", Strings.termsTitle );
            // Terms and privacy each open a plain Webview with a one-URL array from ConfigManager.
            args.putStringArray( "strings", new String[] { ConfigManager.getEulaUrl() } );
            openScreenWithArgs( new Webview(), args );
        }

        else if( id == Ids.gdprPrivacy )
        {
            Bundle args = new Bundle();

            args.putInt( "titleresource", Strings.privacyTitle );
            args.putStringArray( "strings", new String[] { ConfigManager.getPrivacyNoticeUrl() } );
            openScreenWithArgs( new Webview(), args );
        }

        else if( id == Ids.buttonSecondary )
            new SignOut( this, getMessageHandler() ).execute();

        else if( id == Ids.buttonPrimary )
            new UserSyncTask(this, getMessageHandler()).execute();

        else
            super.onClick( v );
    }

    // ====================================================
    @Override
    public void saveNextScreen()
    {
        // With both invite keys present, the invite is assigned first. Otherwise finishWizard runs only
        // while the screen is resumed, and is skipped if a reply lands after a pause.
        Bundle  args          = getArguments();
        String  redeemed      = args.getString( "inviteTokenRedeemed" );
        String  invite        = args.getString( "inviteToken" );

        if( redeemed != null && invite != null )
            new UserAssignTask( this, SetupScreen.JOIN_WITH_INVITE_NOT_LOGGED_IN, invite, getMessageHandler() ).execute();
        else if( isResumed() )
            finishWizard();
    }

    // ====================================================
    // FragmentMessageHandler.MessageListener
    // ====================================================
    @Override
    public void onMessage(Message message)
    {
        // For every code, arg1 values other than 222 are ignored and nothing is shown.
        switch( message.what )
        {
            case 1994:
            {
                // The wizard finishes only while the screen is resumed, the same condition as
                // saveNextScreen's direct path.
                if( message.arg1 == 222 && isResumed() )
                    finishWizard();
                break;
            }

            case 2019:
            {
                if( message.arg1 == 222 )
                {
                    // The profile is reported before saveNextScreen, which may start
                    // UserAssignTask.
                    getHostActivity().reportUserProfile();
                    saveNextScreen();
                }
                break;
            }

            case 2027:
            {
                if( message.arg1 == 222 )
                {
                    getHostActivity().disableAnalytics();
                    wizardState.handleAction( IntroScreenFlow.FlowAction.GDPR_PROVIDING_CONSENT );
                    advanceScreen();
                }
                break;
            }
        }
    }
}
