/*
 * Shows the add-sensor screen, whose next button launches the themed wizard at its sensor review
 * step for the current station in SOB flow mode, and keeps the activity in portrait while the
 * screen is resumed.
 */
package com.telnonex.applications.serenity.screens;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;

public class AddUserAddSensor extends ScreenFragment
{

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View layout = inflateScreen(inflater, container, Layouts.addUserAddSensor);

    layout.findViewById(Ids.nextButton).setOnClickListener(this);

    return layout;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    Activity activity = getActivity();
    // Requested on every resume rather than once, so portrait applies again each time the screen
    // comes back.
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @Override
  protected int getInitialIndex()
  {
    return Strings.addSensorTitle;
  }

  @Override
  public void onClick(View v)
  {
    // Any other clicked view is passed to ScreenFragment's handler.
    if (v.getId() == Ids.nextButton)
    {
      goNext();
    }
    else
    {
      super.onClick(v);
    }
  }

  private void goNext()
  {
    // The added sensor is checked in the sensor review of the SOB flow.
    ThemedWizardActivity.startWithStation(getHostActivity(), WizardScreen.SENSOR_REVIEW, getStation(), IntroScreenFlow.FlowMode.SOB);
  }

}
