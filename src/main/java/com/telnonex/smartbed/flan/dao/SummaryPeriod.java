/*
 * Time spans a summary can cover, from a day up to a year.
 */
package com.telnonex.smartbed.flan.dao;

public enum SummaryPeriod {
    DAY,
    WEEK,
    MONTH,
    YEAR
}
