package com.telnonex.smartbed.flan.file.data;

import com.a.b.a_2;

/**
 * Nothing is cached. Each getter reads its ppi key from the wrapped block on every call.
 */
public class UserSleepMetricsLazy {

    private final a_2 any;

    public UserSleepMetricsLazy(a_2 rawBlock) {
        this.any = rawBlock;
    }

    public double getPpi() { return any.b("ppi").h(); }
    public int getMessageType() { return any.b("ppiMessageType").e(); }
    public double getRangeMax() { return any.b("ppiRangeMax").h(); }
    public double getRangeMin() { return any.b("ppiRangeMin").h(); }
    public int getLookbackCalendarDays() { return any.b("ppiLookbackCalendarDays").e(); }

}
