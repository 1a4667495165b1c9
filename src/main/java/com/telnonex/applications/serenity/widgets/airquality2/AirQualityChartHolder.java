/*
 * Drives the text and visibility of a chart's detail overlay for one environmental sensor. It
 * toggles the details, value and action views, writes the time or time range under the touched
 * point, and writes the reading as a value or as a rating with its icon. The formatting helpers
 * turn a chart x value into a clock time and a short date: formatLineTimeBefore and
 * formatLineTimeAfter find the nearest plain or break entry and scale its x to milliseconds, then
 * formatTime maps that offset onto the recording's wall-clock timestamps through resolveTimestamp.
 * The constructor leaves the public view fields null, and they must be assigned before the
 * visibility and text methods run.
 */
package com.telnonex.applications.serenity.widgets.airquality2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.widgets.ChartOverlay;
import com.telnonex.chart.EntryLine;
import com.telnonex.chart.data.SleepDataProvider;
import com.telnonex.support.TimeTextFormatter;

import java.text.DateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;

public class AirQualityChartHolder extends ChartOverlay {
    public ScreenFragment screen;
    public View detailsView;
    public View emptyView;
    public ImageButton actionButton;
    public View actionView;
    public View actionDivider;
    public TextView valueView;
    public TextView dateView;

    /**
     * Sensor whose unit, rating text and icon setValueText uses, so it must be set before that
     * call.
     */
    public EnvironmentalRatings.SensorType pollutant;

    public AirQualityChartHolder(ScreenFragment screen){
        // The overlay is sized to the full screen width of the host activity.
        super(AppUtils.getScreenWidth(screen.getHostActivity()));
        this.screen = screen;
    }

    /**
     * When detailed, both the details view and the value view are shown. Otherwise the details
     * view still shows if actions are requested, and the value view is hidden with its rating icon
     * cleared, so no stale icon remains.
     */
    public void setDetailsVisible(boolean detailed, boolean showActions){

        if(detailed){
            detailsView.setVisibility(View.VISIBLE);
            valueView.setVisibility(View.VISIBLE);
        } else {
            if(showActions){
                detailsView.setVisibility(View.VISIBLE);
            } else {
                detailsView.setVisibility(View.GONE);
            }

            valueView.setVisibility(View.GONE);

            valueView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

        // Actions are applied last in both cases, so their visibility always follows showActions.
        setActionsVisible(showActions);
    }

    public void setActionsVisible(boolean visible){

        if(visible){
            // The label is clickable only while the action views are visible.
            labelView.setClickable(true);
            actionView.setVisibility(View.VISIBLE);
            actionDivider.setVisibility(View.VISIBLE);
        } else{
            labelView.setClickable(false);
            actionView.setVisibility(View.GONE);
            actionDivider.setVisibility(View.GONE);
        }
    }

    public void showEmptyState(){
        labelView.setVisibility(View.GONE);

        // emptyView may be null, so it is checked before use.
        if(emptyView != null){
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setDateText(long xAxis, int timeOffset, TextView dayOfWeekView){
        // The clock format is shifted by timeOffset for the given instant before formatting.
        DateFormat timeFormat = TimeTextFormatter.applyTimeZoneOffset(screen.getTimeFormat(),
                screen.isAdded(), timeOffset, new Date(xAxis));

        String time = timeFormat.format(new Date(xAxis));

        TimeTextFormatter.setScaledText(dateView, time, false);

        if(dayOfWeekView != null){
            Instant instant = Instant.ofEpochMilli(xAxis);
            // The weekday label comes from the UTC calendar date of xAxis, not from the
            // offset-adjusted time.
            LocalDate dt = ZonedDateTime.ofInstant(instant, ZoneOffset.UTC).toLocalDate();
            String day = screen.formatShortDate(dt, 1, 1);

            dayOfWeekView.setText(day);
        }
    }

    public void setDateRangeText(long startX, long endX, int timeOffset){
        // Both ends of the range share the offset resolved at startX.
        DateFormat timeFormat = TimeTextFormatter.applyTimeZoneOffset(screen.getTimeFormat(),
                screen.isAdded(), timeOffset, new Date(startX));

        String startTime = timeFormat.format(new Date(startX));

        // Get Time
        String endTime = timeFormat.format(new Date(endX));

        // Update time in View
        String dateText = startTime + " - " + endTime;

        TimeTextFormatter.setScaledText(dateView, dateText, false);
    }

    public void setValueText(float yAxis){

        String valueText;
        if(pollutant == EnvironmentalRatings.SensorType.HUMIDITY){
            // Humidity is truncated to a whole percent with the unit appended directly, so 45.7
            // shows as 45 followed by the unit. Other sensors keep the full float and put a space
            // before the unit.
            int percentValue = (int) yAxis;
            valueText = Integer.toString(percentValue) + EnvironmentalRatings.getUnit(pollutant);
        } else {
            valueText = Float.toString(yAxis) + " " + EnvironmentalRatings.getUnit(pollutant);
        }

        // The secondary mode flag chooses the numeric text; otherwise the rating text for the
        // value is shown. The rating icon is set in both cases.
        if(ModeFlags.getSecondaryFlag()){
            valueView.setText(valueText);
        } else {
            valueView.setText(EnvironmentalRatings.getRatingText(pollutant, yAxis));
        }

        int drawable = EnvironmentalRatings.getRatingIcon(pollutant, yAxis);

        valueView.setCompoundDrawablesWithIntrinsicBounds(0,0, drawable, 0);

    }

    /**
     * Provider entries are cast to EntryLine. The search starts one index before xIdx and walks
     * back to the closest DEFAULT or BREAK_BETWEEN_RECORDINGS entry. inHours says whether x is in
     * hours or in seconds, so an x of 90 in seconds becomes 90,000 ms.
     */
    public String formatLineTimeBefore(int xIdx, SleepDataProvider provider, boolean inHours){
        EntryLine line;

        xIdx--;

        while (xIdx >= 0) {

            line = (EntryLine) provider.getEntryForIndex(xIdx);
            // get the nearest entry line of type default or break between recordings
            if (line.type == EntryLine.EntryType.DEFAULT
                    || line.type == EntryLine.EntryType.BREAK_BETWEEN_RECORDINGS) {

                // x is scaled before truncation, so 2.5 hours becomes 9,000,000 ms.
                long time;

                if(inHours) { // hours
                    time = (long) ((double) line.getX() * 3600000);
                } else { // seconds
                    time = (long) ((double) line.getX() * 1000);
                }

                return formatTime(time, provider);
            }

            xIdx--;
        }

        // return start date
        long time;

        // If no such entry lies before xIdx, the first entry's x is used instead.
        if(inHours) { // hours
            time = (long) ((double) provider.getEntryForIndex(0).getX() * 3600000);
        } else { // seconds
            time = (long) ((double) provider.getEntryForIndex(0).getX() * 1000);
        }

        return formatTime(time, provider);
    }

    /**
     * Mirrors formatLineTimeBefore: the search walks forward from xIdx plus one, and the last
     * entry's x is used when no match is found.
     */
    public String formatLineTimeAfter(int xIdx, SleepDataProvider provider, boolean inHours){
        int size = provider.getEntryCount();
        EntryLine line;

        xIdx++;

        while (xIdx < size) {

            line = (EntryLine) provider.getEntryForIndex(xIdx);
            // get the nearest entry line of type default or break between recordings
            if (line.type == EntryLine.EntryType.DEFAULT
                    || line.type == EntryLine.EntryType.BREAK_BETWEEN_RECORDINGS) {

                long time;

                if(inHours) { // hours
                    time = (long) ((double) line.getX() * 3600000);
                } else { // seconds
                    time = (long) ((double) line.getX() * 1000);
                }

                return formatTime(time, provider);
            }

            xIdx++;
        }

        // return end date
        long time;

        if(inHours) { // hours
            time = (long) ((double) provider.getEntryForIndex(size-1).getX() * 3600000);
        } else { // seconds
            time= (long) ((double) provider.getEntryForIndex(size-1).getX() * 1000);
        }

        return formatTime(time, provider);
    }

    /**
     * Turns a millisecond offset into an absolute time, then formats the clock time using the
     * provider's duration in seconds as the zone offset. The UTC calendar date of that time is
     * appended after a space.
     */
    public String formatTime(long xAxis, SleepDataProvider provider){
        long timeMillis = resolveTimestamp(xAxis, provider);

        Instant instant = Instant.ofEpochMilli(timeMillis);

        DateFormat timeFormat = TimeTextFormatter.applyTimeZoneOffset(
                screen.getTimeFormat(),
                screen.isAdded(),
                provider.getDurationMillis() / 1000,
                new Date(timeMillis));
        String timeText = timeFormat.format(new Date(timeMillis));

        LocalDate dt = ZonedDateTime.ofInstant(instant, ZoneOffset.UTC).toLocalDate();
        String dayText = screen.formatShortDate(dt, 1, 1);

        return timeText + " " + dayText;
    }

    /**
     * Maps an offset along the chart to an epoch time. With one recording the result is start plus
     * x. With several recordings, segment i covers chart offsets from total to sleepTotal, and
     * each later segment is pushed back by totalSleep. Example: starts 1000 and 5000, ends 3000
     * and 8000, totalSleep 500, x 2500. Segment 0 covers 0 to 2000, so x misses it and total and
     * sleepTotal both become 2500. Segment 1 then covers 2500 to 5500, giving 5000 + 0 = 5000.
     */
    public long resolveTimestamp(long x, SleepDataProvider provider) {
        long timeMillis = 0;
        ArrayList<Long> startTimes = provider.getStartTimestamps();
        ArrayList<Long> endTimes = provider.getEndTimestamps();
        int totalSleep = provider.getTotalSleepMillis();

        if(startTimes != null && startTimes.size() > 0){
            long start = startTimes.get(0);

            if(startTimes.size() == 1){
                timeMillis = start + x;
            } else if(endTimes != null && endTimes.size() > 0 && startTimes.size() == endTimes.size()) {
                long total = 0;
                long sleepTotal = 0;

                for(int i = 0; i < startTimes.size(); i++){
                    start = startTimes.get(i);

                    long length = endTimes.get(i) - start;
                    sleepTotal += length;

                    if(x >= total && x <= sleepTotal){
                        timeMillis = start + (x - total);
                        break;
                    } else {
                        total += (length + totalSleep);
                        sleepTotal += totalSleep;
                    }
                }
            }
        }

        // The result stays 0 when there are no start times, when end times are missing or differ
        // in count from start times, or when x falls outside every segment.
        return timeMillis;
    }
}
