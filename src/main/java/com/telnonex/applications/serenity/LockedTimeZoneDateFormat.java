package com.telnonex.applications.serenity;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * A SimpleDateFormat whose setTimeZone changes only the calendar's zone.
 */
public class LockedTimeZoneDateFormat extends SimpleDateFormat {

    public LockedTimeZoneDateFormat(final String  pattern) {
        super(pattern);
    }

    /**
     * Sets the time zone on the underlying calendar only.
     *
     * @param timezone the time zone for the calendar
     */
    @Override
    public void setTimeZone(final TimeZone timezone) {
        calendar.setTimeZone(timezone);
    }
}
