package com.telnonex.applications.serenity.screens.analysis.views;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.chart.SleepChartBuilder;
import com.telnonex.applications.serenity.widgets.holder.ChartLayoutHelper;
import com.telnonex.applications.serenity.screens.AirQualityCurrent;
import com.telnonex.applications.serenity.screens.analysis.AnalysisPagerAdapter;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.chart.data.LineEntryStatistics;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.support.TimeTextFormatter;
import com.telnonex.widget.PageIndicatorView;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Pager of per-night sleep charts built from one SleepData. The four graph series are built once,
 * and the adapter is rebuilt on each refresh.
 */
public class AnalysisPagerHolder extends ChartLayoutHelper implements View.OnClickListener {

    private ViewPager pager;
    private ArrayList<Long> startTimes;
    private ArrayList<Long> endTimes;

    private DateFormat dateFormat;
    private LineEntryStatistics graphFirst;
    private LineEntryStatistics graphSecond;
    private LineEntryStatistics graphThird;
    private LineEntryStatistics graphFourth;
    private AnalysisPagerAdapter pagerAdapter;
    private SleepAnalysis analysis;
    private SleepData sleepData;

    public AnalysisPagerHolder(View view, SleepAnalysis analysis_, SleepData data_) {
        super(view);

        analysis = analysis_;
        sleepData = data_;
        bindViews();
        loadChartData();
        setupPager();
    }

    public void bind() {
        updatePagerHeight();
        setupPager();
    }

    private void updatePagerHeight() {
        ViewGroup.LayoutParams lp = pager.getLayoutParams();
        Resources resources = analysis.getResources();
        final int px_header = resources.getDimensionPixelOffset(AppResources.Dimens.pagerHeaderHeight);
        final int px_middle = resources.getDimensionPixelOffset(AppResources.Dimens.pagerMiddleHeight);
        final int px_footer = resources.getDimensionPixelOffset(AppResources.Dimens.pagerFooterHeight);

        final int px_pager_nav = resources.getDimensionPixelSize(AppResources.Dimens.pagerNavHeight);

        final float r_landscape = analysis.getResources().getFraction(AppResources.Fractions.pagerChartHeight, 1, 1);

        // Fixed header, middle, footer and nav heights, plus a fraction of screen height. For
        // example, 0.4 of 2000 px adds 800 px.
        int total_height = px_header + px_middle + px_footer + px_pager_nav + (int) (r_landscape * AppUtils.getScreenHeight(analysis.getHostActivity()));

        lp.height = total_height;
        pager.setLayoutParams(lp);
    }

    private void setupPager() {
        // Keeps the visible page across the adapter rebuild. false jumps to it without animation.
        final int index = pager == null ? 0 : pager.getCurrentItem();

        pagerAdapter = new AnalysisPagerAdapter(sleepData,
                dateFormat,
                startTimes,
                endTimes,
                graphFirst,
                graphSecond,
                graphThird,
                graphFourth,
                analysis,
                this
        );

        // Keeps up to four pages on each side alive, so their charts are not rebuilt while
        // swiping.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(pagerAdapter);

        pager.setCurrentItem(index, false);
    }

    private void bindViews() {
        itemView.findViewById(AppResources.Ids.airQualityButton).setOnClickListener(this);

        pager = (ViewPager) itemView.findViewById(AppResources.Ids.analysisPager);
        ((PageIndicatorView) itemView.findViewById(AppResources.Ids.pageIndicator)).setViewPager(pager);

        // Sizes the pager before the first adapter is set.
        updatePagerHeight();
    }

    private void loadChartData() {
        dateFormat = TimeTextFormatter.applyTimeZoneOffset(analysis.getHostActivity(), analysis.isAdded(), sleepData.getSleepRecordingStartSecsGmtOffset(), sleepData.getDate());
        startTimes = com.telnonex.chart.sleep.SleepTimeUtils.getStartTimes(sleepData);
        endTimes = com.telnonex.chart.sleep.SleepTimeUtils.getEndTimes(sleepData);

        graphFirst = SleepChartBuilder.buildSleepChart(sleepData, 0, false);
        graphSecond = SleepChartBuilder.buildSleepChart(sleepData, 1, false);
        graphThird = SleepChartBuilder.buildSleepChart(sleepData, 2, false);

        // The flag is true only outside metric countries.
        graphFourth = EnvironmentalRatings.isMetricCountry() ? SleepChartBuilder.buildSleepChart(sleepData, 3, false) : SleepChartBuilder.buildSleepChart(sleepData, 3, true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == AppResources.Ids.airQualityButton) {
            if (NetworkMonitor.getInstance().isConnected()) {

                // Forces portrait before opening the air-quality screen. When offline, a dialog is
                // shown instead.
                analysis.getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                analysis.openScreen(new AirQualityCurrent());
            }
            else {
                analysis.createDialogBuilder().setMessage(AppResources.Strings.noConnectionMessage).setNegativeButton(AppResources.Strings.dismiss, null).show();
            }
        }
        else {
            analysis.onClick(view);
        }
    }
}
