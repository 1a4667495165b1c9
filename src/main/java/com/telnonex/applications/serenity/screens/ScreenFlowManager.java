package com.telnonex.applications.serenity.screens;

import java.util.ArrayList;
import java.util.List;

import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.support.Logger;

public class ScreenFlowManager {

    private static Logger logger = Logger.forClass(ScreenFlowManager.class);
    private static ScreenFlowManager instance;

    private IntroScreenFlow              materials;
    private IntroScreenFlow.ScreenStep[] groups;
    private IntroScreenFlow.ScreenStep   currentGroup;

    private ScreenWizardBase wizard;
    private WizardScreen         currentScreen;
    private ArrayList<String> screenNames;


    private ScreenFlowManager(IntroScreenFlow.FlowMode mode) {

        materials = loadMaterials();
        applyMode(mode);

    }

    /**
     * When force is true, any existing instance is replaced by one built for the given mode, and
     * the recorded screen names start empty.
     */
    public static ScreenFlowManager getInstance(IntroScreenFlow.FlowMode mode, boolean force) {

        if (null == instance || force) {

            instance = new ScreenFlowManager(mode);
            instance.screenNames = new ArrayList<String>();

        }

        return instance;

    }

    /**
     * Returns the existing instance whatever its mode. A new instance uses NORMAL.
     */
    public static ScreenFlowManager getInstance() {

        if (null == instance) {

            instance = new ScreenFlowManager(IntroScreenFlow.FlowMode.NORMAL);
            instance.screenNames = new ArrayList<String>();

        }

        return instance;

    }

    protected void applyMode(IntroScreenFlow.FlowMode mode) {
        groups = materials.stepsFor(mode);
    }

    /**
     * The class is chosen by name: ScreenFlowTable, the one step table there is. Returns null if
     * the class is absent or cannot be instantiated.
     */
    private IntroScreenFlow loadMaterials() {

        Class<?> candidate = null;
        try {
            candidate = Class.forName("com.telnonex.applications.serenity.screens.ScreenFlowTable");
        } catch (ClassNotFoundException ignored) {}


        IntroScreenFlow mats = null;
        if (null != candidate) {
            try {
                mats = (IntroScreenFlow) candidate.newInstance();
            } catch (IllegalAccessException | InstantiationException ignored) {}
        }
        return mats;
    }

    /**
     * Every transition matching the action sets its target as the wizard's pending screen, which
     * the caller then opens. Once transitions exist, the method
     * returns even if none matched, so dispatchAction runs only for a null action, step or
     * transitions.
     */
    public synchronized void handleAction(IntroScreenFlow.FlowAction action) {

        // Check if action defined in transition - change screen if it is
        if (null != action && null != currentGroup && null != currentGroup.transitions) {
            for (IntroScreenFlow.StepTransition t: currentGroup.transitions) {
                if (t.action == action) {
                    wizard.setPendingScreen(t.target);
                }
            }
            return;
        }

        dispatchAction(action, currentGroup);

    }

    /**
     * Records the first screen's name and selects its step.
     */
    public void start(ScreenWizardBase wizard, WizardScreen first) {

        this.wizard        = wizard;
        this.currentScreen = first;
        screenNames.add(this.currentScreen.name());
        selectGroup(currentScreen, groups);

    }

    /**
     * The last matching step wins. currentGroup stays null when no step holds this screen.
     */
    private void selectGroup(WizardScreen s, IntroScreenFlow.ScreenStep[] gs) {

        currentGroup = null;
        for (IntroScreenFlow.ScreenStep g: gs) {
            if (g.screen == s) {
                currentGroup = g;
            }
        }

    }

    private void dispatchAction(IntroScreenFlow.FlowAction action, IntroScreenFlow.ScreenStep currentGroup) {

        if (null != currentGroup) {
            IntroScreenFlow.StepTransition[] transitions = currentGroup.transitions;
        }

    }

    public static void reset() {
        instance = null;
    }

    public List<String> getScreenNames() {
        return screenNames;
    }
}
