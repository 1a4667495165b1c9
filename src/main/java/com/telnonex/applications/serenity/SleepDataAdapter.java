/*
 * Adapts SleepData records into rows that show a short day label and the total sleep time. Rows
 * are recycled through a ViewHolder stored in each view's tag, and day formatting is delegated to
 * the ScreenFragment passed in.
 */
package com.telnonex.applications.serenity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.support.TimeTextFormatter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;

public class SleepDataAdapter extends ArrayAdapter<SleepData> {
    private LayoutInflater inflater;
    private ScreenFragment dateFormatter;

    public SleepDataAdapter(ActivityBase context, ArrayList<SleepData> dates, ScreenFragment formatter) {
        super(context, 0, dates);
        inflater = LayoutInflater.from(context);
        dateFormatter = formatter;
    }

    /**
     * Kept as the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        private TextView dateView;
        private TextView durationView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        SleepData data = getItem(position);
        View retv = convertView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            retv = inflater.inflate(R.layout.item_sleep_data, null);
            viewHolder.dateView = (TextView) retv.findViewById(R.id.item_title);
            viewHolder.durationView = (TextView) retv.findViewById(R.id.smart_bed_duration);
            retv.setTag(viewHolder);
        } else {
            // Only rows inflated above carry this tag, so a recycled convertView must come from
            // this adapter.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The millisecond timestamp is cut to whole seconds and read in UTC. The label therefore
        // shows the UTC calendar day, which can differ from the local day near midnight.
        LocalDateTime dt = LocalDateTime.ofEpochSecond(data.getDate().getTime() / 1000L, 0, ZoneOffset.UTC);
        LocalDate date = dt.toLocalDate();
        viewHolder.dateView.setText(dateFormatter.formatDayLabel(date, Calendar.SHORT, Calendar.SHORT));

        // format duration
        String format = TimeTextFormatter.formatHoursMinutes(data.getSleepTotal());
        viewHolder.durationView.setText(format);

        return retv;
    }
}
