/*
 * Extends the week detail panel so that label and action button clicks go to the seven-day screen.
 * Each range the panel reports is copied into that screen's startLabel and endLabel.
 */
package com.telnonex.applications.serenity.widgets.airquality2;

import android.view.View;

import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.screens.AirQuality7Day;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.chart.graphs.BandedWeek;

public class WeekTouchHolder extends BandedWeekDetailPanel {
    private AirQuality7Day weekScreen;

    public WeekTouchHolder(View view, ScreenFragment screen, BandedWeek chart,
                           EnvironmentalRatings.SensorType sensor, AirQuality7Day weekScreen){
        super(view, screen, chart, sensor);

        this.weekScreen = weekScreen;
        // The seven-day screen itself serves as the click listener.
        labelView.setOnClickListener(weekScreen);
        actionButton.setOnClickListener(weekScreen);
    }

    @Override
    protected void onRangeChanged(String startTime, String endTime) {
        weekScreen.startLabel = startTime;
        weekScreen.endLabel = endTime;
    }
}
