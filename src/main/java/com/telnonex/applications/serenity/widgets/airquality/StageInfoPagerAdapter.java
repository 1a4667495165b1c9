/*
 * Supplies ViewPager pages that explain each sleep metric, copying the value, label and delta
 * already bound into a SleepMetricsViewHolder rather than recomputing them. Page position indexes
 * both stageRows and a matching case in instantiateItem, so the two must stay in the same order.
 * The row's second or third column supplies the explanatory text, depending on whether the metric
 * shows alternative units or no value. SleepStatUtils.bindDelta draws the delta indicator using
 * the period and night index given at construction. Clicks on the sleep score link or the goal
 * action dismiss the dialog and open a help web page or the goal setup screen.
 */
package com.telnonex.applications.serenity.widgets.airquality;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.chart.SleepStatUtils;
import com.telnonex.applications.serenity.screens.AnalysisDialog;
import com.telnonex.applications.serenity.screens.Webview;
import com.telnonex.applications.serenity.screens.analysis.views.SleepMetricsViewHolder;
import com.telnonex.applications.serenity.screens.intro_screens.RoutineGoalSetup;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;
import com.telnonex.widget.FontFitTextView;
import com.telnonex.widget.TightTextView;

public class StageInfoPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private ActivityBase activity;
    private AnalysisDialog dialog;
    private SummaryPeriod period;
    private SleepMetricsViewHolder analysisView;
    /**
     * period and nightIndex are only forwarded to SleepStatUtils.bindDelta.
     */
    private int nightIndex;

    public StageInfoPagerAdapter(ActivityBase activity, AnalysisDialog dialog, SummaryPeriod period,
                                 SleepMetricsViewHolder analysisView, int nightIndex) {
        this.activity = activity;
        this.dialog = dialog;
        this.period = period;
        this.analysisView = analysisView;
        this.nightIndex = nightIndex;
    }

    // row id, description, description used for alternative units
    private int[][] stageRows = {{Ids.total_sleep_row, Strings.total_sleep_desc, 0},
            {Ids.sleep_score_row, Strings.sleep_score_desc, Strings.no_value_desc},
            {Ids.sleep_goal_row, Strings.sleep_goal_desc, Strings.no_value_desc},
            {Ids.deep_sleep_row, Strings.deep_sleep_desc, 0},
            {Ids.light_sleep_row, Strings.light_sleep_desc, 0},
            {Ids.rem_sleep_row, Strings.rem_sleep_desc, 0},
            {Ids.time_to_sleep_row, Strings.time_to_sleep_desc, Strings.time_to_sleep_alt_desc},
            {Ids.wake_ups_row, Strings.wake_ups_desc, 0},
            {Ids.awake_row, Strings.awake_desc, 0},
            {Ids.efficiency_row, Strings.efficiency_desc, Strings.no_value_desc},
            {Ids.heart_rate_row, Strings.heart_rate_desc, 0},
            {Ids.breath_rate_row, Strings.breath_rate_desc, 0},
            {Ids.stage_percent_row, Strings.rem_percent_desc, 0},
            {Ids.stage_percent_row, Strings.light_percent_desc, 0},
            {Ids.stage_percent_row, Strings.deep_percent_desc, 0}

    };

    /**
     * Returns the first page whose row id matches. The last three rows share the stage percent row
     * id, so that id always maps to position 12, the REM percent page, and an unknown id falls
     * back to position 0.
     */
    public int findRowIndex(int row) {
        for (int i = 0; i < stageRows.length; i++) {
            if (stageRows[i][0] == row) {
                return i;
            }
        }

        return 0;
    }


    @Override
    public int getCount() {
        // Always 15 pages, one per stageRows entry; positions 0 to 14 each have a case in
        // instantiateItem.
        return stageRows.length;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Defaults are empty texts and no units, which hides the units view, plus the standard
        // description unless a case sets altUnits.
        String stdText = "";
        String altText = "";
        String units = null;
        String delta = "";
        int deltaValue = 0;
        boolean altUnits = false;

        LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(Layouts.stage_info_page, collection, false);

        // Without a metrics holder the page is returned as inflated, with nothing filled in.
        if (analysisView == null) {
            return layout;
        }

        TextView stage = (TextView) layout.findViewById(Ids.stage_value);
        TightTextView stageUnits = (TightTextView) layout.findViewById(Ids.stage_units);
        TextView stageDesc = (TextView) layout.findViewById(Ids.stage_desc);
        FontFitTextView stageDelta = (FontFitTextView) layout.findViewById(Ids.stage_delta);
        TextView stageRemediation = (TextView) layout.findViewById(Ids.stage_remediation);

        // Every case reads the delta amount from an Integer tag under stage_delta and the delta
        // text from a tag under stage_value on its source view. These tags must be present, since
        // unboxing a missing Integer or calling toString on a missing tag throws.
        switch (position) {
            case 0:
                stdText = analysisView.totalSleepView.getText().toString();
                altText = analysisView.totalSleepLabel.getText().toString();
                deltaValue = (Integer) analysisView.totalSleepView.getTag(Ids.stage_delta);
                delta = analysisView.totalSleepView.getTag(Ids.stage_value).toString();
                break;

            case 1:
                stdText = analysisView.sleepScoreView.getText().toString();
                altText = analysisView.sleepScoreLabel.getText().toString();
                deltaValue = (Integer) analysisView.sleepScoreView.getTag(Ids.stage_delta);
                delta = analysisView.sleepScoreView.getTag(Ids.stage_value).toString();
                // altUnits is set when the score shows the no-value text, which selects
                // no_value_desc from the row's third column.
                altUnits = stdText.equals(activity.getResources().getString(Strings.no_value));

                // Only this page wires the more-info link and only the goal page wires the action,
                // which is how onClick tells the two apart.
                View moreInfoLink = layout.findViewById(Ids.stage_link);
                moreInfoLink.setOnClickListener(this);
                moreInfoLink.setVisibility(View.VISIBLE);
                break;


            case 2:
                stdText = analysisView.sleepGoalView.getText().toString();
                altText = analysisView.sleepGoalLabel.getText().toString();
                units = activity.getResources().getString(Strings.percent_units);
                // The goal and efficiency pages take their delta tags from the icon views instead
                // of the value views.
                deltaValue = (Integer) analysisView.sleepGoalIcon.getTag(Ids.stage_delta);
                delta = analysisView.sleepGoalIcon.getTag(Ids.stage_value).toString();
                altUnits = stdText.equals(activity.getResources().getString(Strings.no_value));

                // setup goal action
                TextView action = (TextView) layout.findViewById(Ids.stage_action);
                action.setText(activity.getResources().getString(Strings.set_goal));
                action.setOnClickListener(this);
                action.setVisibility(View.VISIBLE);
                break;


            case 3:
                stdText = analysisView.deepSleepView.getText().toString();
                altText = analysisView.deepSleepLabel.getText().toString();
                deltaValue = (Integer) analysisView.deepSleepView.getTag(Ids.stage_delta);
                delta = analysisView.deepSleepView.getTag(Ids.stage_value).toString();
                break;

            case 4:
                stdText = analysisView.lightSleepView.getText().toString();
                altText = analysisView.lightSleepLabel.getText().toString();
                deltaValue = (Integer) analysisView.lightSleepView.getTag(Ids.stage_delta);
                delta = analysisView.lightSleepView.getTag(Ids.stage_value).toString();
                break;

            case 5:
                stdText = analysisView.remSleepView.getText().toString();
                altText = analysisView.remSleepLabel.getText().toString();
                deltaValue = (Integer) analysisView.remSleepView.getTag(Ids.stage_delta);
                delta = analysisView.remSleepView.getTag(Ids.stage_value).toString();
                break;

            case 6:
                stdText = analysisView.timeToSleepView.getText().toString();
                altText = analysisView.timeToSleepExtraView.getText().toString();
                deltaValue = (Integer) analysisView.timeToSleepView.getTag(Ids.stage_delta);
                delta = analysisView.timeToSleepView.getTag(Ids.stage_value).toString();

                // When the extra label equals the alternative time-to-sleep label, a value longer
                // than five characters is split. The last two characters become the units and the
                // last three are dropped from the value, so a seven-character text "abcd ef" shows
                // "abcd" with units "ef". Shorter values stay whole with the units hidden, but
                // altUnits is still set.
                if (altText.equals(activity.getResources().getString(Strings.time_to_sleep_alt_label))) {
                    // split the trailing two-character suffix off the value
                    if (stdText.length() > 5) {
                        units = stdText.substring((stdText.length() - 2), stdText.length());
                        stdText = stdText.substring(0, stdText.length() - 3);
                    }
                    altUnits = true;
                }
                break;

            case 7:
                stdText = analysisView.wakeUpsView.getText().toString();
                altText = analysisView.sleepCountLabel.getText().toString();
                deltaValue = (Integer) analysisView.wakeUpsView.getTag(Ids.stage_delta);
                delta = analysisView.wakeUpsView.getTag(Ids.stage_value).toString();
                break;

            case 8:
                stdText = analysisView.awakeView.getText().toString();
                altText = analysisView.awakeLabel.getText().toString();
                deltaValue = (Integer) analysisView.awakeView.getTag(Ids.stage_delta);
                delta = analysisView.awakeView.getTag(Ids.stage_value).toString();
                break;

            case 9:
                stdText = analysisView.efficiencyView.getText().toString();
                altText = analysisView.efficiencyLabel.getText().toString();
                units = activity.getResources().getString(Strings.percent_units);
                deltaValue = (Integer) analysisView.efficiencyIcon.getTag(Ids.stage_delta);
                delta = analysisView.efficiencyIcon.getTag(Ids.stage_value).toString();
                // Unlike the score and goal pages, this check compares the label text, not the
                // value, with the no-value string.
                altUnits = altText.equals(activity.getResources().getString(Strings.no_value));
                break;

            case 10:
                stdText = analysisView.avgHeartRateView.getText().toString();
                // The heart and breath rate pages use fixed label and units strings rather than
                // labels from the holder.
                altText = activity.getResources().getString(Strings.heart_rate_label);
                units = activity.getResources().getString(Strings.heart_rate_units);
                deltaValue = (Integer) analysisView.avgHeartRateView.getTag(Ids.stage_delta);
                delta = analysisView.avgHeartRateView.getTag(Ids.stage_value).toString();
                break;

            case 11:
                stdText = analysisView.avgBreathRateView.getText().toString();
                altText = activity.getResources().getString(Strings.breath_rate_label);
                units = activity.getResources().getString(Strings.breath_rate_units);
                deltaValue = (Integer) analysisView.avgBreathRateView.getTag(Ids.stage_delta);
                delta = analysisView.avgBreathRateView.getTag(Ids.stage_value).toString();
                break;

            case 12:
                // The percent pages read their value from a tag on the percent view rather than
                // from its text, and that tag must hold a String for the cast.
                stdText = (String) analysisView.remPercentView.getTag(Ids.stage_value);
                units = activity.getResources().getString(Strings.percent_units);
                altText = activity.getResources().getString(Strings.rem_percent_label);
                deltaValue = (Integer) analysisView.remPercentIcon.getTag(Ids.stage_delta);
                delta = analysisView.remPercentIcon.getTag(Ids.stage_value).toString();
                break;

            case 13:
                stdText = (String) analysisView.lightPercentView.getTag(Ids.stage_value);
                units = activity.getResources().getString(Strings.percent_units);
                altText = activity.getResources().getString(Strings.light_percent_label);
                deltaValue = (Integer) analysisView.lightPercentIcon.getTag(Ids.stage_delta);
                delta = analysisView.lightPercentIcon.getTag(Ids.stage_value).toString();
                break;

            case 14:
                stdText = (String) analysisView.deepPercentView.getTag(Ids.stage_value);
                units = activity.getResources().getString(Strings.percent_units);
                altText = activity.getResources().getString(Strings.deep_percent_label);
                deltaValue = (Integer) analysisView.deepPercentIcon.getTag(Ids.stage_delta);
                delta = analysisView.deepPercentIcon.getTag(Ids.stage_value).toString();
                break;

            // Not reached while getCount matches the case list; it would leave the empty defaults.
            default:
                break;
        }
        stage.setText(stdText);
        // A null units value hides the units view entirely; otherwise the units string is shown as
        // it is.
        if (units == null) {
            stageUnits.setVisibility(View.GONE);
        } else {
            stageUnits.setText(units);
        }

        stageDesc.setText(altText);

        // substitute to actual units description
        if (!altUnits) {
            stageRemediation.setText(stageRows[position][1]);
        } else {
            // Only positions 1, 2, 6 and 9 can set altUnits, and each of those rows has a non-zero
            // third column; the other rows hold 0 there.
            stageRemediation.setText(stageRows[position][2]);
        }
        ImageView icon = (ImageView) layout.findViewById(Ids.stage_delta_icon);
        // Receives the raw delta, its text, the delta view and its icon, plus period, activity and
        // nightIndex.
        SleepStatUtils.bindDelta(deltaValue, delta, stageDelta, icon, period, activity, nightIndex);

        // The page view is both added here and returned as the key, matching the identity check in
        // isViewFromObject.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View view) {
        int cmd = view.getId();
        // The dialog is dismissed for any click, before the id is checked.
        dialog.dismissDialog();

        if (cmd == Ids.stage_link) {
            Bundle args = new Bundle();
            // The web view screen receives its title as a resource id under "titleresource" and
            // the help URL as a one-element array under "strings".
            args.putInt("titleresource", Strings.sleep_score_help_title);
            args.putStringArray("strings", new String[]{ConfigManager.getSleepScoreHelpUrl()});
            activity.getCurrentFragment().openScreenWithArgs(new Webview(), args);
        } else if (cmd == Ids.stage_action) {
            // A landscape activity is switched to portrait before the goal setup screen opens.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            activity.getCurrentFragment().openScreen(new RoutineGoalSetup());
        }
    }
}
