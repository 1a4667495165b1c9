/*
 * Four chart period values, declared from shortest to longest: day, week, month, year.
 */
package com.telnonex.chart.sleep;

public enum ChartPeriod {
  DAY, WEEK, MONTH, YEAR;
}
