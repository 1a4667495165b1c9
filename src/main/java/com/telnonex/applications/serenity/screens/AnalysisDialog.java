/*
 * Shows sleep stage information in a paged dialog for a summary period and a night index. The host
 * calls configure first. onCreateView then builds a StageInfoPagerAdapter from those values, links
 * the page indicator to the pager and opens on the page the adapter maps to the chosen stage.
 */
package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.analysis.views.SleepMetricsViewHolder;
import com.telnonex.applications.serenity.widgets.airquality.StageInfoPagerAdapter;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;
import com.telnonex.widget.PageIndicatorView;

public class AnalysisDialog extends DialogFragment {
    private ActivityBase activity;
    private int stage;
    private SleepMetricsViewHolder metricsHolder;
    private SummaryPeriod period;
    private int nightIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A dialog that the system recreates has lost configure's fields, so it closes.
        if (activity == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View v = View.inflate(getActivity(), AppResources.Layouts.analysis_dialog, null);

        ViewPager view = (ViewPager)v.findViewById(AppResources.Ids.view_pager);
        PageIndicatorView indicator = (PageIndicatorView)v.findViewById(AppResources.Ids.page_indicator);
        indicator.setViewPager(view);
        StageInfoPagerAdapter adapter =
            new StageInfoPagerAdapter(activity, this, period, metricsHolder, nightIndex);
        // A limit of 15 keeps up to fifteen pages on each side of the current one built, so
        // swiping does not recreate the stage pages.
        view.setOffscreenPageLimit(15);
        view.setAdapter(adapter);
        // The stage is not a page position. The adapter's findRowIndex turns it into one, so
        // setAdapter must come before this call.
        view.setCurrentItem(adapter.findRowIndex(stage), false);
        v.findViewById(AppResources.Ids.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls dismiss directly, which has the same effect as dismissDialog.
                dismiss();
            }
        });

        return v;
    }

    public void dismissDialog (){
        dismiss();
    }

    /**
     * The index argument is stored as nightIndex. All five values are read only when the view is
     * created.
     */
    public void configure(ActivityBase hostActivity, int stage,
                          SleepMetricsViewHolder metricsHolder, SummaryPeriod period, int index) {
        this.metricsHolder = metricsHolder;
        this.activity = hostActivity;
        this.stage = stage;
        this.period = period;
        this.nightIndex = index;
    }
}
