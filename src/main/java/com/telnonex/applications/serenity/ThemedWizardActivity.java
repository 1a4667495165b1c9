/*
 * Launches the wizard from other code. Each helper resets ScreenFlowManager, then passes the
 * starting screen's enum name as "SCREEN" and an argument bundle as "ARGS". The flow mode and
 * station are stored in that bundle under "mode" and "station". When startWithArgs is called from
 * a live WizardActivity, it pushes the new screen onto that wizard instead of starting a new
 * activity. onCreate applies the app theme before the base activity is created.
 */
package com.telnonex.applications.serenity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenFlowManager;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.smartbed.flan.dao.Station;

/**
 * Wizard activity that applies the app theme before it is created. Also
 * provides some utility methods to start the wizard.
 */
public class ThemedWizardActivity extends WizardActivity
{

    public static void startWithStation(Context from, WizardScreen screen, Station station,
            IntroScreenFlow.FlowMode mode)
    {
        startWithMode(from, screen, station, mode, null);
    }

    /**
     * A null bundle is replaced with a new one, and station and mode are added only when they are
     * not null.
     */
    public static void startWithMode(Context from, WizardScreen screen, Station station,
            IntroScreenFlow.FlowMode mode, Bundle bundle)
    {
        if (bundle == null) bundle = new Bundle();
        if (station != null) bundle.putParcelable("station", station);
        if (mode != null)
        {
            bundle.putString("mode", mode.name());
            // in case this is the sob flow, set the sensors all to 0
            if (mode == IntroScreenFlow.FlowMode.SOB) bundle.putInt("sensorsSwitched", 0);
        }
        startWithArgs(from, screen, bundle);
    }

    public static void startWithArgs(Context from, WizardScreen screen, Bundle bundle)
    {
        // Reset the screen flow before starting the wizard.
        ScreenFlowManager.reset();

        Intent intent = new Intent(from, ThemedWizardActivity.class);
        intent.putExtra("SCREEN", screen.name());
        if (bundle != null) intent.putExtra("ARGS", bundle);

        // On a running wizard, just push the screen.
        if (from instanceof WizardActivity)
        {
            WizardActivity w = (WizardActivity) from;
            if (!w.isFinishing())
            {
                ScreenWizardBase ww = screen.createScreen();
                ww.setArguments(bundle);
                w.pushScreen(ww);
                return;
            }
        }

        from.startActivity(intent);
    }

    /**
     * extra must not be null, since the FROM_MENU mode is written into it.
     */
    public static void startFromActivity(Activity from, WizardScreen screen, Bundle extra)
    {
        ScreenFlowManager.reset();

        Intent intent = new Intent(from, ThemedWizardActivity.class);
        intent.putExtra("SCREEN", screen.name());
        extra.putString("mode", IntroScreenFlow.FlowMode.FROM_MENU.name());
        intent.putExtra("ARGS", extra);
        from.startActivity(intent);
    }

    public static void startChooseSide(Activity from, Station station, Bundle extra)
    {
        ScreenFlowManager.reset();
        if (station != null) extra.putParcelable("station", station);

        Intent intent = new Intent(from, ThemedWizardActivity.class);
        intent.putExtra("SCREEN", WizardScreen.CHOOSE_SIDE.name());
        extra.putString("mode", IntroScreenFlow.FlowMode.CHANGE_SIDES.name());
        intent.putExtra("ARGS", extra);
        // Starts the choose-side screen for a result, so the outcome returns to from's
        // onActivityResult with request code 3003.
        from.startActivityForResult(intent, 3003);
    }

    static boolean launching;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // The theme must be applied before super.onCreate so that the views created there use it.
        AppPrefs.applyTheme((Activity) this);
        super.onCreate(savedInstanceState);

    }

}
