/*
 * Shows the invitation token delivered in the fragment arguments and lets the user copy and share
 * it. onCreateView reads the "sleepZInvite" JsonDict, splits its token into dash-separated groups
 * and puts it in the code field. onClick copies that field's text to the clipboard and builds an
 * email from the same arguments, holding the invitation URL, the code and an expiry date. Other
 * clicks go to the wizard base class, and moving on polls for the active bed.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.support.JsonDict;

public class InviteUserCode extends ScreenWizardBase
                          implements View.OnClickListener {
    public InviteUserCode () {super(WizardScreen.INVITE_USER_CODE);}
    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflateScreen(inflater, container, R.layout.invite_user_code);
        
        // Supply the user with the invitation code
        final JsonDict inviteBundle = getArguments().getParcelable("sleepZInvite");
        final String invitationCodeKey = "invitationToken";
        if ((inviteBundle != null) && (inviteBundle.containsKey(invitationCodeKey)))
        {
            // A missing token gives an empty builder, so the text field is left blank and no
            // dashes are inserted.
            final StringBuilder formattedCode = new StringBuilder(inviteBundle.getString(invitationCodeKey, ""));
            if (formattedCode.length() != 0) {
                // Dashes go in from the right so the first insert does not shift the second
                // position: a twelve-character token ABCDEFGHIJKL becomes ABCDEFGH-IJKL, then
                // ABCD-EFGH-IJKL. A non-empty token needs at least eight characters, since
                // StringBuilder.insert throws past the current length.
                formattedCode.insert(8, '-');
                formattedCode.insert(4, '-');
            }
            ((EditText)v.findViewById(R.id.user_code_text)).setText(formattedCode.toString());
            final long tokenExpiration = inviteBundle.getLong("tokenExpirationGMTSecs", 0L);
        }
        v.findViewById(R.id.copy_user_code_button).setOnClickListener(this);
        return v;
    }
    
    @Override
    public void onClick (final View view) {
        final View v = getView();
        if (view.getId() == R.id.copy_user_code_button) {
            Analytics.trackActivity(getString(R.string.copy_user_code_event));
            // One week, 7 × 86400 = 604800 seconds, used only when the bundle has no expiry of its
            // own.
            final long expirationWindowSeconds = 7L * 86400L;
            final EditText userCodeTV = (EditText)v.findViewById(R.id.user_code_text);
            final ClipboardManager clipboard = (ClipboardManager)getHostActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The shared code is whatever the field holds at click time, so it carries the dashes
            // added in onCreateView.
            final String userCode = userCodeTV.getText().toString();
            final ClipData clip = ClipData.newPlainText("Invite User Code", userCode);
            clipboard.setPrimaryClip(clip);
            final JsonDict inviteBundle = getArguments().getParcelable("sleepZInvite");
            // Read under the key InviteUserOffer stores the built link under; an absent bundle or
            // key puts an empty URL in the email.
            final String inviteUrl = ( (inviteBundle!= null) ? inviteBundle.getString(InviteUserOffer.invitationUrlKey(), ""): "");
            final long defaultExpiration = (System.currentTimeMillis()/1000L) + expirationWindowSeconds;
            // Epoch seconds, as the division of currentTimeMillis by 1000 shows, so
            // CommonUtils.formatDate receives seconds, not milliseconds.
            final long tokenExpirationEpochSeconds = (inviteBundle != null) ? inviteBundle.getLong("tokenExpirationGMTSecs", defaultExpiration) : defaultExpiration;
            final String inviteEmailBody = getString(R.string.invite_email_body, inviteUrl, userCode, CommonUtils.formatDate(tokenExpirationEpochSeconds));
            final String inviteEmailSubject = getString(R.string.invite_email_subject);
            final String inviteEmailTitle = getString(R.string.invite_email_title);
            shareInvite(inviteEmailSubject, inviteEmailBody, inviteEmailTitle);
            ((Button)v.findViewById(R.id.more_options_button)).setText(R.string.more_options);
        } else {
            super.onClick(view);
        }
    }
    
    @Override
    public void saveNextScreen () {
        // Moving on from this screen polls for the active bed rather than sending a wizard action.
        pollForActiveBed();
    }
    
    /**
     * Sends an ACTION_SEND intent through a chooser with no title, so the user picks the app each
     * time; subject, body and title travel as standard extras.
     */
    private void shareInvite (final String emailSubject, final String emailBody, final String emailTitle) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822"); // Send it to email applications
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        intent.putExtra(Intent.EXTRA_TITLE, emailTitle);
        startActivity(Intent.createChooser(intent, null));
    }
}
