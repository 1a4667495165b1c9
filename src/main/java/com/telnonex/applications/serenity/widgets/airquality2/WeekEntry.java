/*
 * Holds one pollutant's seven-day chart row, the pollutant type and its chart statistics, which
 * WeekViewHolder reads when the row binds.
 */
package com.telnonex.applications.serenity.widgets.airquality2;

import com.telnonex.chart.data.LineEntryStatistics;

public class WeekEntry {

    public enum WeekPollutant {
        CHEMICAL,
        CO2,
        HUMIDITY,
        TEMPERATURE
    }

    private LineEntryStatistics chart;
    private WeekPollutant type;

    public WeekEntry(LineEntryStatistics chart, WeekPollutant type){
        this.chart = chart;
        this.type = type;
    }

    public WeekPollutant getType() {
        return type;
    }

    public LineEntryStatistics getChart() {
        return chart;
    }
}
