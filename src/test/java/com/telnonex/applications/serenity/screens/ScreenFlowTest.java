package com.telnonex.applications.serenity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowAction;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wizard's flow engine over ScreenFlowTable, as a wizard screen hands it its actions. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFlowTest {
    @Test
    public void actionsFromAScreenPickTheNextScreen() {
        ScreenWizardBase wizard = WizardScreen.ACCOUNT_CHOOSE.createScreen();
        ScreenFlowManager flow = ScreenFlowManager.getInstance(IntroScreenFlow.FlowMode.NORMAL, true);
        flow.start(wizard, WizardScreen.ACCOUNT_CHOOSE);

        flow.handleAction(FlowAction.ACCOUNT_LOGIN);
        assertEquals(WizardScreen.ACCOUNT_LOGIN, wizard.pendingScreen);
        flow.handleAction(FlowAction.BACK);
        assertEquals(WizardScreen.WELCOME, wizard.pendingScreen);

        // no transition for this action from this screen: nothing is opened
        wizard.pendingScreen = null;
        flow.handleAction(FlowAction.NEXT);
        assertNull(wizard.pendingScreen);
    }
}
