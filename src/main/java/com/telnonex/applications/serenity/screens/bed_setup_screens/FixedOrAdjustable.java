/*
 * Wizard screen that asks whether the bed has an adjustable or a fixed base. It parses the aybInfo
 * argument and switches the title when isPostAp is set. Either button writes isAdjustableBase back
 * into the arguments, logs the JSON, reports HAS_ADJUSTABLE_BASE or HAS_FIXED_BASE to the wizard
 * state and advances. The screen counts as complete in hardware check mode or when bed info is
 * saved in AppPrefs.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.support.JsonDict;

public
class FixedOrAdjustable extends ScreenWizardBase {

    /**
     * Parsed in onCreateView. The click handlers edit it, so they assume the view was created.
     */
    private JsonDict infoDict;

    public FixedOrAdjustable() {
        super(WizardScreen.FIXED_OR_ADJUSTABLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflateScreen(inflater, container, AppResources.Layouts.fixed_or_adjustable);
        // see if we were supplied partial args entered from a previous screen
        this.infoDict = JsonDict.parse(this.getArguments().getString("aybInfo"));
        boolean postAp = infoDict.getBoolean("isPostAp", false);

        if (postAp) {
            TextView tv = (TextView)v.findViewById(AppResources.Ids.fixed_or_adjustable_title);
            tv.setText(AppResources.Strings.post_ap_title);
        }

        v.findViewById(AppResources.Ids.adjustable_base_button).setOnClickListener(this);
        v.findViewById(AppResources.Ids.fixed_base_button).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View sender) {
        if (sender.getId() == AppResources.Ids.adjustable_base_button) {
            // The dict is written back into the arguments so later screens can read the choice.
            // The reparse below only feeds the log line and shadows the field.
            infoDict.put("isAdjustableBase", true);
            getArguments().putString("aybInfo", infoDict.toString());
            JsonDict infoDict = JsonDict.parse(this.getArguments().getString("aybInfo"));
            log.info("AYB - FixedOrAdjustable args Json is: " + infoDict.toUnlimitedString());
            IntroScreenFlow.FlowAction action = IntroScreenFlow.FlowAction.HAS_ADJUSTABLE_BASE;
            wizardState.handleAction(action);
            advanceScreen();
        }
        else if (sender.getId() == AppResources.Ids.fixed_base_button) {
            infoDict.put("isAdjustableBase", false);
            // A fixed base also has remoteSerialNumber emptied in the saved info.
            infoDict.put("remoteSerialNumber","");
            getArguments().putString("aybInfo", infoDict.toString());
            JsonDict infoDict = JsonDict.parse(this.getArguments().getString("aybInfo"));
            log.info("AYB - FixedOrAdjustable args Json is: " + infoDict.toUnlimitedString());
            IntroScreenFlow.FlowAction action = IntroScreenFlow.FlowAction.HAS_FIXED_BASE;
            wizardState.handleAction(action);
            advanceScreen();
        }
        else {
            super.onClick(sender);
        }
    }

    @Override
    public boolean isComplete() {
        if (super.isComplete()) return true;
        else {
            IntroScreenFlow.FlowMode mode = this.getMode();
            // A null mode falls through to the AppPrefs check.
            if (mode != null && mode ==  IntroScreenFlow.FlowMode.HARDWARE_CHECK) return true;
            else return AppPrefs.hasAybInfo();
        }
    }
}
