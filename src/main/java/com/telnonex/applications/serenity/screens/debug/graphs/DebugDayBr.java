/*
 * Shows one of five fixture series on an annotated beam line chart, with matching title, value and
 * detail text chosen by the "debugGraphOption" argument. onCreateView builds a ChartContext from a
 * fixed date and the screen width, fixes the chart height and routes long presses through a
 * LongPressTouchListener to a BeamHighlightView. It then picks a SleepChartFixtures series and
 * passes it to setXAxisSettings.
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
import com.telnonex.applications.serenity.screens.analysis.views.annotations.BeamHighlightView;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.data.entry.EventEntryListWrapper;
import com.telnonex.chart.graphs.AnnotatedBeamLine;
import com.telnonex.chart.sleep.SleepChartFixtures;

import java.util.Date;

public class DebugDayBr extends ScreenFragment
{
    private AnnotatedBeamLine beamLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflateScreen(inflater, container, Layouts.debug_day_br);

        // The Date constructor takes years since 1900 and a zero-based month, which the
        // subtractions supply; the time is midnight in the default time zone.
        Date date = new Date(2024 - 1900, 10 - 1, 31, 0, 0, 0);
        ChartContext chartContext = new ChartContext(getResources(), getTimeFormat(), AppUtils.getScreenWidth(getHostActivity()), isAdded(), 0, date);

        TextView title = rootView.findViewById(Ids.graph_title);
        TextView value = rootView.findViewById(Ids.graph_value);
        TextView details = rootView.findViewById(Ids.graph_details);

        beamLine = rootView.findViewById(Ids.beam_line_chart);
        // Writes 300 pixels into the existing layout params instead of replacing them.
        beamLine.getLayoutParams().height = 300;
        BeamHighlightView touchedView = new BeamHighlightView(rootView, chartContext, beamLine, getResources());
        LongPressTouchListener lptl = new LongPressTouchListener(getContext(), touchedView);
        beamLine.setOnTouchListener(lptl);

        // Without arguments option 1 is shown; a value outside 1 to 5 sets neither the texts nor
        // the chart data.
        int type = 1;
        Bundle b = getArguments();
        if (b != null)
        {
            type = b.getInt("debugGraphOption", 1);
        }
        if (type == 1)
        {
            title.setText(getResources().getString(Strings.debug_br_title_1));
            // setText with a resource id looks up the string itself, giving the same result as the
            // getString form used for the title.
            value.setText(Strings.debug_br_value_1);
            details.setText(Strings.debug_br_details_1);
            EventEntryListWrapper beam = SleepChartFixtures.createBrWithEvents();
            beamLine.setXAxisSettings(beam);
        }
        else if (type == 2)
        {
            title.setText(getResources().getString(Strings.debug_br_title_2));
            value.setText(Strings.debug_br_value_2);
            details.setText(Strings.debug_br_details_2);
            EventEntryListWrapper beam = SleepChartFixtures.createHighBrWithEvents();
            beamLine.setXAxisSettings(beam);
        }
        else if (type == 3)
        {
            title.setText(getResources().getString(Strings.debug_br_title_3));
            value.setText(Strings.debug_br_value_3);
            details.setText(Strings.debug_br_details_3);
            EventEntryListWrapper beam = SleepChartFixtures.createLowBrWithEvents();
            beamLine.setXAxisSettings(beam);
        }
        else if (type == 4)
        {
            title.setText(getResources().getString(Strings.debug_br_title_4));
            value.setText(Strings.debug_br_value_4);
            details.setText(Strings.debug_br_details_4);
            // A fixture is first built at time 0 only to read its end time, and the series shown
            // is the one built at that end time.
            EventEntryListWrapper beam = SleepChartFixtures.createBrWithEventsAt(SleepChartFixtures.createBrWithEventsAt(0L).getEndTime());
            beamLine.setXAxisSettings(beam);
        }
        else if (type == 5)
        {
            title.setText(getResources().getString(Strings.debug_br_title_5));
            value.setText(Strings.debug_br_value_5);
            details.setText(Strings.debug_br_details_5);
            // Option 5 uses the same two-step timing with the alternate fixture.
            EventEntryListWrapper beam = SleepChartFixtures.createAlternateBrWithEventsAt(SleepChartFixtures.createAlternateBrWithEventsAt(0L).getEndTime());
            beamLine.setXAxisSettings(beam);
        }

        return rootView;
    }
}
