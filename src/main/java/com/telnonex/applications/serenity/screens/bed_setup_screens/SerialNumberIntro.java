/*
 * Asks whether the bed has a fixed base or continues toward serial number entry. The fixed-base
 * button clears the adjustable flag and the remote serial in the "aybInfo" argument JSON and takes
 * the HAS_FIXED_BASE path. The next action takes the NEXT path and leaves the JSON unchanged.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.view.View;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowAction;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.support.JsonDict;

public class SerialNumberIntro extends ScreenWizardBase
{
	private JsonDict aybDict;

	
	public SerialNumberIntro()
	{
		super(WizardScreen.SERIAL_NUMBER_INTRO);
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflateScreen(inflater, container, AppResources.Layouts.screen_serial_number_intro);

		aybDict = JsonDict.parse(getArguments().getString("aybInfo"));
		
		layout.findViewById(AppResources.Ids.fixed_base_button).setOnClickListener(this);
		
		return layout;
	}

	@Override
	public void onClick(View view)
	{


        if (view.getId() == AppResources.Ids.fixed_base_button)
        {
            // Both keys are written back into the "aybInfo" argument before the flow advances, so
            // later screens that parse it see a fixed base with no serial.
            aybDict.put("isAdjustableBase", (Object)false);
            aybDict.put("remoteSerialNumber", (Object)"");
            getArguments().putString("aybInfo", aybDict.toString());
            log.info("AYB - SerialNumberIntro args Json is: " + JsonDict.parse(getArguments().getString("aybInfo")).toUnlimitedString());
            wizardState.handleAction(FlowAction.HAS_FIXED_BASE);
            advanceScreen();
        }
        else
            super.onClick(view);
	}

    @Override
    public void saveNextScreen()
    {
        // Leaves aybInfo as it is and lets the flow choose the screen that follows NEXT.
        wizardState.handleAction(FlowAction.NEXT);
        advanceScreen();
    }
}
