/*
 * Base class for the chart highlight cards. It keeps the SleepAnalysis screen they write selection
 * state into, the footer view a card may swap with, and shortcuts to the screen's string
 * resources.
 */
package com.telnonex.applications.serenity.screens.analysis.views.annotations;

import android.view.View;

import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.widgets.ChartOverlay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SleepAnalysisCard extends ChartOverlay {

    public SleepAnalysis analysis;

    protected View placeholderView;

    public SleepAnalysisCard(SleepAnalysis analysis) {
        // ChartOverlay is built with the host activity's screen width.
        super(AppUtils.getScreenWidth(analysis.getHostActivity()));
        this.analysis = analysis;
    }

    // Turns a "MMM\nyyyy" chart label into a "yyyyMM" key on the analysis screen.
    public void setMonthFromLabel(String monthLabel) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("MMM\nyyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMM");

        // The pattern uses the default locale's month names. On a parse failure the trace is
        // printed and selectedDateKey keeps its previous value.
        try {
            Date date = inputFormat.parse(monthLabel);
            analysis.selectedDateKey = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both overloads read strings through the analysis screen; the second passes anchor as a
     * format argument.
     */
    public String getText(int id) {
        return analysis.getString(id);
    }

    public String getText(int id, String anchor) {
        return analysis.getString(id, anchor);
    }

}
