package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.tasks.LogoutTask;
import com.telnonex.applications.serenity.tasks.UserAssignTask;
import com.telnonex.applications.serenity.tasks.UserSyncTask;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.Webview;

/**
 * Consent screen. Leaving it needs both boxes ticked. Declining logs the user out, and consent
 * already stored skips the screen on resume.
 */
public class GDPRProvidingConsent extends ScreenWizardBase
                                implements View.OnClickListener,
                                           FragmentMessageHandler.MessageListener {
    private boolean dismissed;
    private CompoundButton termsCheckbox;
    private CompoundButton privacyCheckbox;
    
    public GDPRProvidingConsent () {
        super(WizardScreen.GDPR_PROVIDING_CONSENT);
    }
    
    @Override
    public void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflateScreen(inflater, container, R.layout.gdpr_providing_consent);
        
        // Both boxes start unticked every time the view is built, so consent has to be given again
        // after the view is recreated.
        termsCheckbox = (CompoundButton)v.findViewById(R.id.terms_checkbox);
        termsCheckbox.setChecked(false);
        
        privacyCheckbox = (CompoundButton)v.findViewById(R.id.privacy_checkbox);
        privacyCheckbox.setChecked(false);
        
        // Button Listeners for the TOS Links
        v.findViewById(R.id.eula_link).setOnClickListener(this);
        v.findViewById(R.id.privacy_link).setOnClickListener(this);
        
        // Button Listener for the privacy notice link
        v.findViewById(R.id.privacy_notice_link).setOnClickListener(this);
    
        
        // Button Listener for the decline button
        v.findViewById(R.id.do_not_agree_button).setOnClickListener(this);
        
        // Button Listener for the continue button
        v.findViewById(R.id.more_options_button).setOnClickListener(this);
        
        return v;
    }
    
    /**
     * Returns true only when both boxes are ticked. Terms are checked first, so at most one toast
     * shows per tap: a long one for terms, a short one for privacy.
     */
    private boolean showLogDialog() {
        boolean checkboxesChecked = false;
        
        if (!termsCheckbox.isChecked()){
            Toast.makeText(getHostActivity(), getString(R.string.terms_not_accepted), Toast.LENGTH_LONG).show();
        }
        else if (!privacyCheckbox.isChecked()){
            Toast.makeText(getHostActivity(), getString(R.string.privacy_not_accepted), Toast.LENGTH_SHORT).show();
        }
        else{
            checkboxesChecked = true;
        }
        
        return checkboxesChecked;
    }
    
    @Override
    public void onResume () {
        super.onResume();
        // The terms status is fetched off the main thread, then the stored flag is read. A block
        // with no "consent" key counts as consent given and skips the screen.
        new AsyncTask<Void, Void, Boolean>() {
    
            @Override
            protected Boolean doInBackground(final Void... params) {
                getHostActivity().fetchTermsStatus();
                return AppPrefs.getTosBlockJson().getBoolean("consent", Boolean.TRUE);
            }
    
            @Override
            public void onPostExecute(final Boolean isStored) {
                // Runs on the main thread after the fetch, possibly once the screen is no longer
                // resumed. saveNextScreen guards that case.
                if (isStored) {
                    saveNextScreen();
                }
            }
        }.execute((Void) null);
    }
    
    @Override
    public void onClick (final View view) {
        final int id = view.getId();
        if (id == R.id.eula_link) {
            final Bundle args = new Bundle();
            args.putInt("titleresource", R.string.eula_title);
            args.putStringArray("strings", new String[]{ConfigManager.getEulaUrl()});
            openScreenWithArgs(new Webview(), args);
        } else if (id == R.id.privacy_link) {
            final Bundle args = new Bundle();
            args.putInt("titleresource", R.string.privacy_title);
            args.putStringArray("strings", new String[]{ConfigManager.getPrivacyNoticeUrl()});
            openScreenWithArgs(new Webview(), args);
        } else if (id == R.id.privacy_notice_link) {
            // Privacy Notice
            final String[] urls = new String[1];
            urls[0] = ConfigManager.getPrivacyNoticeUrl();
            openScreenWithStrings(new Webview(), urls);
        } else if (id == R.id.do_not_agree_button) {
            createDialogBuilder().
                setTitle(R.string.decline_title).
                setMessage(R.string.decline_message).
                setNegativeButton(R.string.cancel, null).
                setPositiveButton(R.string.decline_confirm,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick (final DialogInterface dialog, final int which) {
                                          // The logout task starts before analytics is disabled.
                                          // Both happen only on the confirm button; cancel just
                                          // closes the dialog.
                                          new LogoutTask(GDPRProvidingConsent.this, getMessageHandler()).execute();
                                          getHostActivity().disableAnalytics();
                                      }
                                  }).
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss (final DialogInterface dialog) {
                        // Set on every dismissal, whether by cancel, confirm or touching outside.
                        dismissed = true;
                    }
                }).
                show();
        } else if (id == R.id.more_options_button) {
            if (showLogDialog()) {
                // The sync task runs only after both boxes pass the check. The profile report is
                // sent right away and does not wait for the sync.
                new UserSyncTask(this, getMessageHandler()).execute();
                getHostActivity().reportUserProfile();
            }
        } else {
            super.onClick(view);
        }
    }
    
    @Override
    public void saveNextScreen () {
        final String inviteTokenRedeemed = getArguments().getString("inviteTokenRedeemed");
        final String inviteToken = getArguments().getString("inviteToken");
        // Both invite arguments must be present to take the invite path. Having only one of them
        // falls through to a plain proceed.
        if ((inviteTokenRedeemed != null) && (inviteToken != null)) {
            new UserAssignTask(this, SetupScreen.JOIN_WITH_INVITE_NOT_LOGGED_IN, inviteToken, getMessageHandler()).execute();
        } else if (isResumed()) {
            finishWizard();
        }
    }
    
    @Override
    public boolean isComplete () {
        return true;
    }
    
    @Override
    public void onMessage (final Message msg) {
        // Each case acts only when arg1 is 222. Other values and other message codes are ignored.
        switch (msg.what) {
            
            case 1994:
                if (msg.arg1 == 222) {
                    finishWizard();
                }
                
                break;
            case 2032:
                if (msg.arg1 == 222) {
                    SleepzApplication.openAppropriateScreen(getHostActivity());
                }
                
                break;
            case 2019:
                if (msg.arg1 == 222) {
                    saveNextScreen();
                }
                break;
        }
    }
}
