/*
 * Records whether a two-base bed moves in sync by writing "isUnsync" into the "aybInfo" argument
 * JSON, then moves to a summary screen. Both buttons save the flag first and then share
 * proceedToSummary. That method picks the pre-AP or post-verify summary from the isPostAp flag and
 * the flow mode. In post-AP mode the title is replaced with the post-AP title.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.view.View;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowAction;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.support.JsonDict;

public class SyncdOrUnsyncd extends ScreenWizardBase {
    private boolean isPostAp;
    private JsonDict aybDict;

    public SyncdOrUnsyncd() {
        super(WizardScreen.SYNCD_OR_UNSYNCD);
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater,
                             android.view.ViewGroup container,
                             android.os.Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflateScreen(inflater, container, AppResources.Layouts.screen_syncd_or_unsyncd);

        // Parsed once per view creation. Each button edits this copy and writes it back as a
        // string, so the argument always holds the latest choice.
        aybDict = JsonDict.parse(getArguments().getString("aybInfo"));
        isPostAp = aybDict.getBoolean("isPostAp", false);
        if (isPostAp) {
            ((TextView) layout.findViewById(AppResources.Ids.syncd_title))
                    .setText(AppResources.Strings.post_ap_title);
        }
        layout.findViewById(AppResources.Ids.synced_button).setOnClickListener(this);
        layout.findViewById(AppResources.Ids.unsynced_button).setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == AppResources.Ids.synced_button) {
            aybDict.put("isUnsync", (Object) false);
            // The flag must be saved into the arguments before advancing, because later screens
            // read bed settings from "aybInfo".
            getArguments().putString("aybInfo", aybDict.toString());
            log.info("AYB - SyncedOrUnsynd args Json is: " + JsonDict.parse(getArguments().getString("aybInfo")).toUnlimitedString());
            proceedToSummary(isPostAp);
        }
        else if (view.getId() == AppResources.Ids.unsynced_button)
        {
            aybDict.put("isUnsync",  (Object)true);
            getArguments().putString("aybInfo", aybDict.toString());
            log.info("AYB - SyncedOrUnsynd args Json is: " + JsonDict.parse(getArguments().getString("aybInfo")).toUnlimitedString());
            proceedToSummary(isPostAp);
        }
        else
            super.onClick(view);
    }

    private void proceedToSummary(boolean isPostAp)
    {
        // The pre-AP summary is used only when both isPostAp is false and the mode is not hardware
        // check. For example, hardware-check mode with isPostAp false still goes to
        // POST_VERIFY_SUMMARY.
        if (!isPostAp && getMode() != IntroScreenFlow.FlowMode.HARDWARE_CHECK) {
            wizardState.handleAction(FlowAction.PRE_AP_SUMMARY);
        } else {
            wizardState.handleAction(FlowAction.POST_VERIFY_SUMMARY);
        }

        advanceScreen();
    }
}
