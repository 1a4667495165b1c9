/*
 * Holds one pollutant's last-night chart row: the pollutant, its chart statistics and the sleep
 * session. The session may be null, in which case LastNightViewHolder charts a placeholder window.
 */
package com.telnonex.applications.serenity.widgets.airquality2;

import com.telnonex.chart.data.LineEntryStatistics;
import com.telnonex.smartbed.flan.dao.SleepData;

public class NightEntry {

    public enum NightPollutant {
        CHEMICAL,
        CO2,
        HUMIDITY,
        TEMPURATURE
    }

    private SleepData sleepData;
    private NightPollutant type;
    private LineEntryStatistics chart;

    public NightEntry(NightPollutant type, SleepData sleepData, LineEntryStatistics chart){
        this.type = type;
        this.sleepData = sleepData;
        this.chart = chart;
    }

    public NightPollutant getType() {
        return type;
    }

    public SleepData getSleepData() {
        return sleepData;
    }

    public LineEntryStatistics getChart() {
        return chart;
    }
}
