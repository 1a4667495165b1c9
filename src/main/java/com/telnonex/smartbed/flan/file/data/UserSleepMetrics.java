/*
 * Mutable holder for five ppi values, with public fields and no checks.
 */
package com.telnonex.smartbed.flan.file.data;

public class UserSleepMetrics {

    public double ppiRangeMin;
    public double ppiRangeMax;
    public double ppi;
    public int ppiMessageType;
    public int ppiLookbackCalendarDays;

}
