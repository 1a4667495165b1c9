/*
 * Shows air quality readings in a paged dialog with a page indicator and a close button. The host
 * must call configure before the view is built, because onCreateView passes every stored value to
 * AirQualityPagerAdapter along with the host activity, this dialog and whether the device uses
 * metric units. The dialog opens on the page named by the stored page id.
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
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.widgets.airquality.AirQualityPagerAdapter;
import com.telnonex.widget.PageIndicatorView;

public class AirQualityDialog extends DialogFragment {

    private AirQualityCurrent airQuality;
    /**
     * These fields only hold the values given to configure until onCreateView passes them to the
     * adapter.
     */
    private int initialPage, startValue, endValue, minValue, maxValue, averageValue;
    private ActivityBase activity;
    private boolean showDetails, showTrends, showComparison, showSummary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A dialog that the system recreates has lost configure's fields, so it closes.
        if (activity == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View v = View.inflate(getActivity(), AppResources.Layouts.air_quality_dialog, null);
        boolean isMetric = EnvironmentalRatings.isMetricCountry();
        ViewPager view = (ViewPager) v.findViewById(AppResources.Ids.view_pager);
        PageIndicatorView indicator = (PageIndicatorView) v.findViewById(AppResources.Ids.page_indicator);
        // The indicator is linked to the pager before the adapter is set.
        indicator.setViewPager(view);
        view.setAdapter(new AirQualityPagerAdapter(activity, getContext(), this, airQuality, isMetric, startValue,
                endValue, minValue, maxValue, averageValue, showDetails, showTrends, showComparison, showSummary));
        // Keeps up to four pages on each side of the current one alive, so swiping between pages
        // does not rebuild them.
        view.setOffscreenPageLimit(4);
        // The page id is 1-based, so an id of 1 opens page index 0. Passing false jumps straight
        // to that page without scrolling to it.
        view.setCurrentItem(initialPage - 1, false);
        v.findViewById(AppResources.Ids.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        return v;
    }

    /**
     * A public wrapper around dismiss. The dialog passes itself to the adapter, so anything
     * holding that reference can call this to close it.
     */
    public void dismissDialog() {
        dismiss();
    }

    /**
     * Must run before the dialog is shown. If activity is still null when onCreateView runs, the
     * dialog closes at once.
     */
    public void configure(ActivityBase hostActivity, AirQualityCurrent airQuality, int initialPageId, int startValue,
                          int endValue, int minValue, int maxValue, int averageValue, boolean showDetails,
                          boolean showTrends, boolean showComparison, boolean showSummary) {
        this.activity = hostActivity;
        this.airQuality = airQuality;
        this.initialPage = initialPageId;
        this.startValue = startValue;
        this.endValue = endValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.averageValue = averageValue;
        this.showDetails = showDetails;
        this.showTrends = showTrends;
        this.showComparison = showComparison;
        this.showSummary = showSummary;
    }
}
