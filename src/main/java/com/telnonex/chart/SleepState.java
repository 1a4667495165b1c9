/*
 * Four states that EntryBar keeps in its state field.
 */
package com.telnonex.chart;

public enum SleepState {
    DEFAULT,
    OFF_BED,
    MISSING_SLEEP,
    BREAK
}
