/*
 * Asks whether a king bed uses two bases or one and records the choice in the "aybInfo" argument
 * JSON as foundationSize and bedType. The bed type follows the isAdjustableBase flag already in
 * that JSON. Two bases lead to the IS_TANDEM action for a follow-up question. One base goes
 * straight to a summary, using the same pre-AP or post-verify choice as SyncdOrUnsyncd.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.view.View;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowAction;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.BedConfigType;
import com.telnonex.applications.serenity.screens.intro_screens.MattressSize;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.support.JsonDict;

public class Tandem extends ScreenWizardBase
{
	private JsonDict aybDict;
	private boolean isPostAp;
	
	public Tandem()
	{
		super(WizardScreen.TANDEM);
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflateScreen(inflater, container, AppResources.Layouts.screen_tandem);

		aybDict = JsonDict.parse(getArguments().getString("aybInfo"));
		isPostAp = aybDict.getBoolean("isPostAp", false);
		if ( isPostAp ) {
			((TextView) layout.findViewById(AppResources.Ids.tandem_title))
			.setText(AppResources.Strings.post_ap_title);
		}
		
		layout.findViewById(AppResources.Ids.tandem_button).setOnClickListener(this);
		layout.findViewById(AppResources.Ids.single_base_button).setOnClickListener(this);

		return layout;
	}

	@Override
	public void onClick(View view) {
		if ( view.getId() == AppResources.Ids.tandem_button ) {
            // foundationSize is stored as the MattressSize code, the numeric form other screens
            // read back with getInt.
            aybDict.put("foundationSize", (Object)MattressSize.KING_TWO_BASES.getCode());
            // isAdjustableBase must already be in aybInfo from earlier screens, and when it is
            // missing the flat type is chosen.
            if (aybDict.getBoolean("isAdjustableBase", false)) {
                aybDict.put("bedType", (Object) BedConfigType.KING_DUAL_BASE_ADJ.name());
            } else {
                aybDict.put("bedType", (BedConfigType.KING_DUAL_BASE_FLAT));
            }

            // Writing the JSON back before the flow acts keeps later screens in step with this
            // choice.
            getArguments().putString("aybInfo", aybDict.toString());
            log.info("AYB - Tandem args Json is: " + JsonDict.parse(getArguments().getString("aybInfo")).toUnlimitedString());
            wizardState.handleAction(FlowAction.IS_TANDEM);
            advanceScreen();
        }
		else if ( view.getId() == AppResources.Ids.single_base_button ) {
            // A single-base king uses the same full, queen and king bed type as those sizes, and
            // only foundationSize tells it apart.
            aybDict.put("foundationSize", (Object)MattressSize.KING_ONE_BASE.getCode());
            if (aybDict.getBoolean("isAdjustableBase", false)) {
                aybDict.put("bedType", (Object) BedConfigType.FULL_QUEEN_KING_ADJ.name());
            } else {
                aybDict.put("bedType", (Object) BedConfigType.FULL_QUEEN_KING_FLAT.name());
            }
            getArguments().putString("aybInfo", aybDict.toString());
            log.info("AYB - Tandem args Json is: " + JsonDict.parse(getArguments().getString("aybInfo")).toUnlimitedString());

            // For example, hardware-check mode with isPostAp false takes POST_VERIFY_SUMMARY, and
            // PRE_AP_SUMMARY needs both checks to pass.
            if ( !isPostAp && getMode() != IntroScreenFlow.FlowMode.HARDWARE_CHECK ) {
				wizardState.handleAction(FlowAction.PRE_AP_SUMMARY);
			} else {
                wizardState.handleAction(FlowAction.POST_VERIFY_SUMMARY);
            }

            advanceScreen();
        }
		else
			super.onClick(view);
	}

}
