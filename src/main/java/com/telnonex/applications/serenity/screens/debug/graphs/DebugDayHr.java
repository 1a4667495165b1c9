/*
 * Shows one of five fixture series on an annotated line chart, with a matching title chosen by the
 * "debugGraphOption" argument. It builds a ChartContext for a fixed date, sets a fixed chart
 * height and routes long presses to a LineHighlightView before supplying the series with
 * setDataSource.
 */
package com.telnonex.applications.serenity.screens.debug.graphs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.screens.analysis.charts.ChartContext;
import com.telnonex.applications.serenity.screens.analysis.views.annotations.LineHighlightView;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.graphs.AnnotatedLine;
import com.telnonex.chart.sleep.SleepChartFixtures;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DebugDayHr extends ScreenFragment
{
    private AnnotatedLine line;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflateScreen(inflater, container, Layouts.debug_day_hr);

        // GregorianCalendar takes the Calendar month constant directly, so no year or month
        // offsets are needed; the time is midnight in the default time zone.
        Date date = new GregorianCalendar(2024, Calendar.OCTOBER, 31, 0, 0, 0).getTime();
        ChartContext chartContext = new ChartContext(getResources(), getTimeFormat(), AppUtils.getScreenWidth(getHostActivity()), isAdded(), 0, date);

        TextView title = rootView.findViewById(Ids.graph_title);

        line = rootView.findViewById(Ids.line_chart);
        // Writes 300 pixels into the existing layout params.
        line.getLayoutParams().height = 300;
        LineHighlightView touchedView = new LineHighlightView(rootView, chartContext, line, getResources());
        LongPressTouchListener lptl = new LongPressTouchListener(getContext(), touchedView);
        line.setOnTouchListener(lptl);

        // Defaults to option 1; values outside 1 to 5 set neither a title nor data.
        int type = 1;
        Bundle b = getArguments();
        if (b != null)
        {
            type = b.getInt("debugGraphOption", 1);
        }
        if (type == 1)
        {
            title.setText(getResources().getString(Strings.debug_hr_title_1));
            line.setDataSource(SleepChartFixtures.createHeartRateNight());
        }
        else if (type == 2)
        {
            title.setText(getResources().getString(Strings.debug_hr_title_2));
            line.setDataSource(SleepChartFixtures.createHighHeartRateNight());
        }
        else if (type == 3)
        {
            title.setText(getResources().getString(Strings.debug_hr_title_3));
            line.setDataSource(SleepChartFixtures.createLowHeartRateNight());
        }
        else if (type == 4)
        {
            title.setText(getResources().getString(Strings.debug_hr_title_4));
            // A night built at time 0 supplies only its end time, and the chart shows the night
            // built at that time.
            long endTime = SleepChartFixtures.createHeartRateNightAt(0L).getEndTime();
            line.setDataSource(SleepChartFixtures.createHeartRateNightAt(endTime));
        }
        else if (type == 5)
        {
            title.setText(getResources().getString(Strings.debug_hr_title_5));
            // Option 5 uses the breathing fixture from SleepChartFixtures with the same two-step
            // timing, under the fifth heart-rate title.
            long endTime = SleepChartFixtures.createBreathingNightAt(0L).getEndTime();
            line.setDataSource(SleepChartFixtures.createBreathingNightAt(endTime));
        }

        return rootView;
    }
}
