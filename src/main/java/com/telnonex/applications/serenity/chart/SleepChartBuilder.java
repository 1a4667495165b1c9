/*
 * Turns sensor readings into entries for the Cartesian graph. buildEntries plots a plain list of
 * value strings by index. buildSleepChart loads a source's environmental points from FSPDatabase
 * and passes them, with recording start and end times from SleepTimeUtils, to buildEnvChart.
 * buildEnvChart lays several recordings end to end on one x axis, with break markers between them.
 * Both builders draw "calibrating", "invalid" and null readings as placeholder entries at a
 * fallback height that the findNext helpers look up ahead. alignChartPadding lines up legend and
 * axis label views with a chart's plot offsets.
 */
package com.telnonex.applications.serenity.chart;

import android.view.View;

import com.telnonex.chart.EntryLine;
import com.telnonex.chart.data.LineEntryStatistics;
import com.telnonex.chart.graphs.Cartesian;
import com.telnonex.chart.sleep.SleepTimeUtils;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.EnvironmentalData;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.support.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SleepChartBuilder {
    private static final Logger log = Logger.forClass(SleepChartBuilder.class);

    /**
     * Each list index becomes the x value. Numeric strings give DEFAULT entries, converted to
     * Fahrenheit when asked. "calibrating" gives CALIBRATING, and null or "invalid" gives GAP,
     * both drawn at lastValue. Any other non-numeric string makes Float.parseFloat throw
     * NumberFormatException.
     */
    public static LineEntryStatistics buildEntries(List<String> sleepData, boolean useFahrenheit) {
        LineEntryStatistics stats = new LineEntryStatistics();
        if (!sleepData.isEmpty()) {
            // Float.MIN_VALUE marks that no valid value has been found yet
            float lastValue = Float.MIN_VALUE;
            for (int i = 0; i < sleepData.size(); i++) {
                String xyValue = sleepData.get(i);
                float f = 0;
                if (xyValue != null && !xyValue.equals("calibrating") && !xyValue.equals("invalid")) {
                    f = Float.parseFloat(xyValue);
                    if (useFahrenheit) {
                        f = EnvironmentalRatings.celsiusToFahrenheit(f);
                    }
                    // lastValue is set only while still unset, so it keeps the first numeric value
                    // of the series and every later placeholder uses that same height.
                    if (lastValue == Float.MIN_VALUE) {
                        lastValue = f;
                    }
                    EntryLine data = new EntryLine(i, f, EntryLine.EntryType.DEFAULT);
                    stats.addEntry(data);
                } else if (xyValue != null && xyValue.equals("calibrating")) {
                    // With no numeric value seen yet, the height comes from the first numeric
                    // value at or after i; if none exists, the entry stays at 0.
                    if (lastValue == Float.MIN_VALUE) {
                        lastValue = findNextValue(i, sleepData, useFahrenheit);
                    }
                    if (lastValue != Float.MIN_VALUE) {
                        f = lastValue;
                    }
                    EntryLine data = new EntryLine(i, f, EntryLine.EntryType.CALIBRATING);
                    stats.addEntry(data);
                } else {
                    // A gap falls back to -1 rather than 0 when the series has no numeric value at
                    // all.
                    f = -1;
                    if (lastValue == Float.MIN_VALUE) {
                        lastValue = findNextValue(i, sleepData, useFahrenheit);
                    }
                    if (lastValue != Float.MIN_VALUE) {
                        f = lastValue;
                    }
                    EntryLine data = new EntryLine(i, f, EntryLine.EntryType.GAP);
                    stats.addEntry(data);
                }
            }
        }
        return stats;
    }


    /**
     * Scans forward from index inclusive for the first numeric reading, converted as in the main
     * loop, and returns the Float.MIN_VALUE marker when none remains.
     */
    private static float findNextValue(int index, List<String> sleepData, boolean useFahrenheit) {
        while (index < sleepData.size()) {
            String next = sleepData.get(index);
            if (next != null && !next.equals("calibrating") && !next.equals("invalid")) {
                float f = Float.parseFloat(next);
                if (useFahrenheit) {
                    f = EnvironmentalRatings.celsiusToFahrenheit(f);
                }
                return f;
            }
            index++;
        }
        return Float.MIN_VALUE;
    }


    /**
     * Does the same forward scan as findNextValue, over the string values of environmental points.
     */
    private static float findNextEnvValue(boolean useFahrenheit, int index, List<EnvironmentalData> pts) {
        while (index < pts.size()) {
            String next = pts.get(index).getValue();
            if (next != null && !next.equals("calibrating") && !next.equals("invalid")) {
                return useFahrenheit ? EnvironmentalRatings.celsiusToFahrenheit(Float.parseFloat(next)) : Float.parseFloat(next);
            }
            index++;
        }
        return Float.MIN_VALUE;
    }

    /**
     *
     * @param sleepData Sleep data used to build environmental graph
     * @param daysBack  How many days back to retrieve environmental data
     * @param useFahrenheit  If true, convert temperature data to Fahrenheit
     * @return LineEntryStatistics used by Cartesian graph
     */
    public static LineEntryStatistics buildSleepChart(SleepData sleepData, int daysBack, boolean useFahrenheit) {
        // Environmental points are fetched for the sleep data's source over daysBack days, while
        // the recording boundaries come from the same SleepData.
        long source = sleepData.getSource();
        List<EnvironmentalData> pts = FSPDatabase.getInstance().getEnvironmentalData(source, daysBack);
        final ArrayList<Long> startTimes = SleepTimeUtils.getStartTimes(sleepData);
        final ArrayList<Long> endTimes = SleepTimeUtils.getEndTimes(sleepData);
        return buildEnvChart(pts, startTimes, endTimes, useFahrenheit);
    }

    /**
     * Build LineEntryStatistics from EnvironmentalData points
     * @param pts  EnvironmentalData points to build Cartesian graph
     * @param startTimes  Start timestamps
     * @param endTimes  End timestamps
     * @param useFahrenheit  If true, convert temperature data to Fahrenheit
     * @return LineEntryStatistics used by Cartesian graph
     */
    public static LineEntryStatistics buildEnvChart(List<EnvironmentalData> pts,
                                                    ArrayList<Long> startTimes,
                                                    ArrayList<Long> endTimes,
                                                    boolean useFahrenheit) {
        LineEntryStatistics stats = new LineEntryStatistics();
        // Without at least one recording window and one point there is nothing to place, so an
        // empty statistics object is returned.
        if (startTimes == null || startTimes.isEmpty() || endTimes == null || endTimes.isEmpty() || pts == null || pts.isEmpty()) {
            return stats;
        }

        float lastValue = Float.MIN_VALUE;
        int currentRecordingNumber = 0;

        // Recording times are divided by 1000 so they compare directly with point timestamps.
        // currentStartTime stays at the first recording's start for the whole pass.
        long currentEndTime = endTimes.get(currentRecordingNumber) / 1000;
        long currentStartTime = startTimes.get(currentRecordingNumber) / 1000;
        // totalOtherDuration sums the time between recordings that is cut out of the x axis.
        long totalOtherDuration = 0;
        // This value is used as the x-axis width reserved for each break between recordings.
        long numberOfBreaks = SleepTimeUtils.sumIntervalDuration(startTimes, endTimes, true);
        long nextStartTime = currentStartTime;
        long lastEndTime = 0;

        for (int i = 0; i < pts.size(); i++) {
            EnvironmentalData envPt = pts.get(i);
            String values = envPt.getValue();
            float f = 0;
            long ts = envPt.getTimestamp();
            // Points before the current recording's start are skipped, including those in the gap
            // before the next recording.
            if (ts < nextStartTime) {
                continue;
            }

            if (ts > currentEndTime) {
                // Past the current recording: add break markers and re-handle this point in the next recording
                if ((currentRecordingNumber + 1) < startTimes.size() && (currentRecordingNumber + 1) < endTimes.size()) {
                    // The markers are drawn at the first numeric value, looked up ahead if needed,
                    // or at 0 if the data has none.
                    if (lastValue == Float.MIN_VALUE) {
                        lastValue = findNextEnvValue(useFahrenheit, i, pts);
                    }
                    if (lastValue != Float.MIN_VALUE) {
                        f = lastValue;
                    } else {
                        f = 0;
                    }
                    float glyphY = f;
                    // Take starts 1000 and 5000, ends 3000 and 8000 (after dividing by 1000) and a
                    // break width of 100. The break is drawn at x = 2000, 2050 and 2100, and
                    // totalOtherDuration becomes 2000. A point at 5000 then lands at 5000 - 1000 -
                    // 2000 + 100 = 2100, on the right-hand marker.
                    float glyphX = currentEndTime - currentStartTime - totalOtherDuration + currentRecordingNumber * numberOfBreaks;
                    EntryLine data = new EntryLine(glyphX, glyphY, EntryLine.EntryType.BREAK_BETWEEN_RECORDINGS);
                    stats.addEntry(data);
                    data = new EntryLine(glyphX + ((float) numberOfBreaks) / 2.0f, glyphY, EntryLine.EntryType.GAP_FOR_BBR);
                    stats.addEntry(data);
                    lastEndTime = currentEndTime;
                    data = new EntryLine(glyphX + (float) numberOfBreaks, glyphY, EntryLine.EntryType.BREAK_BETWEEN_RECORDINGS);
                    stats.addEntry(data);
                    nextStartTime = startTimes.get(currentRecordingNumber + 1) / 1000;
                    totalOtherDuration += (nextStartTime - lastEndTime);
                    currentEndTime = endTimes.get(currentRecordingNumber + 1) / 1000;
                    currentRecordingNumber++;
                    // Stepping i back makes the loop test the same point against the new
                    // recording's window.
                    i--;
                } else {
                    // A point past the last recording's end is not plotted, and only the counter
                    // advances.
                    currentRecordingNumber++;
                }
            } else {
                // x is the time since the first recording's start, minus the cut-out gaps, plus
                // one break width per earlier recording.
                float glyphX = ts - currentStartTime - totalOtherDuration + currentRecordingNumber * numberOfBreaks;
                if (values != null && !values.equals("calibrating") && !values.equals("invalid")) {
                    f = Float.parseFloat(values);
                    if (useFahrenheit) {
                        f = EnvironmentalRatings.celsiusToFahrenheit(f);
                    }
                    if (lastValue == Float.MIN_VALUE) {
                        lastValue = f;
                    }
                    EntryLine data = new EntryLine(glyphX, f, EntryLine.EntryType.DEFAULT);
                    stats.addEntry(data);
                } else if (values != null && values.equals("calibrating")) {
                    if (lastValue == Float.MIN_VALUE) {
                        lastValue = findNextEnvValue(useFahrenheit, i, pts);
                    }
                    if (lastValue != Float.MIN_VALUE) {
                        f = lastValue;
                    }
                    EntryLine data = new EntryLine(glyphX, f, EntryLine.EntryType.CALIBRATING);
                    stats.addEntry(data);
                } else {
                    f = -1;
                    if (lastValue == Float.MIN_VALUE) {
                        lastValue = findNextEnvValue(useFahrenheit, i, pts);
                    }
                    if (lastValue != Float.MIN_VALUE) {
                        f = lastValue;
                    }
                    EntryLine data = new EntryLine(glyphX, f, EntryLine.EntryType.GAP);
                    stats.addEntry(data);
                }
            }
        }

        return stats;
    }


    /**
     * Aligns the legend and X axis label views with the chart offsets and pads the chart by the axis offset.
     *
     * @param chart Chart View whose padding rendering is being changed.
     * @param legend View for the legend.
     * @param xaxislabels View for the row of X Axis labels.
     */

    public static void alignChartPadding(Cartesian chart, View legend, View xaxislabels) {
        int offset = (int) chart.getXAxis().getAxisLineWidth();
        int leftPadding = (int) chart.getOffsetLeft() - offset;
        int rightPadding = (int) chart.getOffsetRight() - offset;

        if (legend != null) {
            // The top padding is the chart's layout height less its bottom offset, plus the axis
            // line width, which is the plot area's bottom edge measured from the chart's top. This
            // requires the chart to have layout params.
            legend.setPadding(leftPadding, chart.getLayoutParams().height - (int) chart.getOffsetBottom() + offset, rightPadding, 0);
        }
        if (xaxislabels != null) {
            xaxislabels.setPadding(leftPadding, 0, rightPadding, 0);
        }

        // Only the chart's horizontal padding is set, to the axis line width, which is why the
        // other views subtract that width from the chart offsets.
        chart.setPadding(offset, 0, offset, 0);
    }
}
