/*
 * Immutable span between two timestamps in one unit, converted to another unit on request.
 */
package com.telnonex.chart.data.entry;

import com.telnonex.chart.sleep.DurationUnit;

public class TimeSpan {
    private final long start, end;
    private final DurationUnit unit;

    public TimeSpan(long start, long end, DurationUnit unit) {
        this.start = start;
        this.end = end;
        this.unit = unit;
    }

    /**
     * Converts end minus start between milliseconds, seconds and minutes; any other source or
     * target unit yields 0. Narrowing uses integer division, which truncates toward zero: 1999 ms
     * gives 1 second, 119 seconds gives 1 minute, and -90 seconds gives -1 minute. Widening
     * multiplies, so 2 minutes gives 120000 ms.
     */
    public long getDurationIn(DurationUnit destUnit) {
        // The sign carries through, so a span whose end precedes its start converts to a negative
        // value.
        long result = this.end - this.start;
        switch (destUnit) {
            case MILLISECONDS:
                switch (unit) {
                    case MILLISECONDS:
                        break;
                    case SECONDS:
                        result *= 1000;
                        break;
                    case MINUTES:
                        result *= 60000;
                        break;
                    default:
                        return 0;
                }
                break;
            case SECONDS:
                switch (unit) {
                    case MILLISECONDS:
                        result /= 1000;
                        break;
                    case SECONDS:
                        break;
                    case MINUTES:
                        result *= 60;
                        break;
                    default:
                        return 0;
                }
                break;
            case MINUTES:
                switch (unit) {
                    case MILLISECONDS:
                        result /= 60000;
                        break;
                    case SECONDS:
                        result /= 60;
                        break;
                    case MINUTES:
                        break;
                    default:
                        return 0;
                }
                break;
            default:
                return 0;
        }

        return result;
    }
}
