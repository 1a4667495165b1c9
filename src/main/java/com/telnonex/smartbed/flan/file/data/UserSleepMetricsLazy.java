/*
 * Reads the five ppi keys matching UserSleepMetrics' fields straight from a jsoniter Any on every
 * getter call. Nothing is cached, so each call repeats the key lookup and conversion.
 */
package com.telnonex.smartbed.flan.file.data;

import com.jsoniter.any.Any;

public class UserSleepMetricsLazy {

    private final Any any;

    public UserSleepMetricsLazy(Any rawBlock) {
        this.any = rawBlock;
    }

    public double getPpi() { return any.get("ppi").toDouble(); }
    public int getMessageType() { return any.get("ppiMessageType").toInt(); }
    public double getRangeMax() { return any.get("ppiRangeMax").toDouble(); }
    public double getRangeMin() { return any.get("ppiRangeMin").toDouble(); }
    public int getLookbackCalendarDays() { return any.get("ppiLookbackCalendarDays").toInt(); }

}
