/*
 * Three radio buttons switch between the current, last-night and weekly air quality views. The
 * holder is placed on either the last-night screen or the weekly screen, and the constructor flag
 * says which, making that view's button the checked default. Tapping the default's own button does
 * nothing. Switching to current, or from last night to weekly, requires a network connection.
 * Without one, the holder shows a dialog and checks the default button again.
 */
package com.telnonex.applications.serenity.widgets.holder;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.screens.AirQualityCurrent;
import com.telnonex.applications.serenity.screens.AirQualityLastNight;
import com.telnonex.applications.serenity.screens.ScreenFragment;

public class ModeSwitchHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private ScreenFragment host;
    /**
     * This flag alone decides which button is the default and which taps are ignored.
     */
    private boolean lastNightDefault;
    private RadioButton defaultButton;
    private RadioButton currentButton;
    private RadioButton weeklyButton;
    private RadioButton lastNightButton;

    public ModeSwitchHolder(View root, ScreenFragment fragment, boolean isLastNightDefault, String title)
    {
        super(root);

        lastNightDefault = isLastNightDefault;
        host = fragment;

        currentButton = (RadioButton)root.findViewById(AppResources.Ids.modeCurrent);
        currentButton.setOnClickListener(this);

        lastNightButton = (RadioButton)root.findViewById(AppResources.Ids.modeLastNight);
        lastNightButton.setOnClickListener(this);

        weeklyButton = (RadioButton)root.findViewById(AppResources.Ids.modeWeekly);
        weeklyButton.setOnClickListener(this);

        defaultButton = isLastNightDefault ? lastNightButton : weeklyButton;

        defaultButton.setChecked(true);

        // The default button is passed alone as the first group, and the other two as the second;
        // each successful switch below repeats this grouping with its own target.
        if(isLastNightDefault)
        {
            CommonUtils.styleRadioButtons(new RadioButton[]{lastNightButton},
                                          new RadioButton[]{currentButton, weeklyButton});
        }
        else
        {
            CommonUtils.styleRadioButtons(new RadioButton[]{weeklyButton},
                                          new RadioButton[]{lastNightButton, currentButton});
        }

        ((TextView)root.findViewById(AppResources.Ids.modeTitle)).setText(title);
    }


    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        if(id == AppResources.Ids.modeCurrent)
        {
            // if there is not network connection when this part is chosen,
            // stay on the default view.

            if(NetworkMonitor.getInstance().isConnected())
            {
                CommonUtils.styleRadioButtons(new RadioButton[]{currentButton},
                                              new RadioButton[]{lastNightButton, weeklyButton});
                // Current is reachable from either screen and replaces the host screen with a new
                // AirQualityCurrent.
                host.replaceScreen(new AirQualityCurrent());
            }
            else
            {
                host.createDialogBuilder().setMessage(AppResources.Strings.noConnection).setNegativeButton(AppResources.Strings.dismiss, null).show();
                // Checking the default again undoes the checked state the tap gave to the current
                // button.
                defaultButton.setChecked(true);
            }
        }
        else if(id == AppResources.Ids.modeLastNight)
        {
            // On the last-night screen this tap is ignored, because that view is already shown.
            if(lastNightDefault == false)
            {
                CommonUtils.styleRadioButtons(new RadioButton[]{lastNightButton},
                                              new RadioButton[]{currentButton, weeklyButton});
                host.replaceScreen(new AirQualityLastNight());
            }
        }
        else if(id == AppResources.Ids.modeWeekly)
        {
            // Weekly only reacts on the last-night screen; on the weekly screen the tap is
            // ignored.
            if(lastNightDefault)
            {
                // if there is not network connection when this part is chosen,
                // stay on the last night view.

                if(NetworkMonitor.getInstance().isConnected())
                {
                    CommonUtils.styleRadioButtons(new RadioButton[]{weeklyButton},
                                                  new RadioButton[]{lastNightButton, currentButton});
                    // Weekly is opened through the host's own method rather than replaceScreen.
                    host.openAirQuality7Day();
                }
                else
                {
                    host.createDialogBuilder().setMessage(AppResources.Strings.noConnection).setNegativeButton(AppResources.Strings.dismiss, null).show();
                    defaultButton.setChecked(true);
                }
            }
        }
    }
}
