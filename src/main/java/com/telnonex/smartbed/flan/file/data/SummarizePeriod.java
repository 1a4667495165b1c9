/*
 * Maps an integer bucket code to one of the listed summary bucketings, and falls back to UNKNOWN
 * for any other code.
 */
package com.telnonex.smartbed.flan.file.data;

public enum SummarizePeriod {
    UNKNOWN(0),
    DAY_BUCKETS_FOR_WEEK(1),
    WEEK_BUCKETS_FOR_MONTH(2),
    MONTH_BUCKETS_FOR_YEAR(3);

    final int bucketVal;

    SummarizePeriod( int bucketVal ) {
        this.bucketVal = bucketVal;
    }

    /**
     * Scans values() in order, so code 2 yields WEEK_BUCKETS_FOR_MONTH, while code 7 or -1 yields
     * UNKNOWN, as does 0.
     */
    public static SummarizePeriod getPeriodFromCode(int code) {

        for (SummarizePeriod period : SummarizePeriod.values()) {
            if (period.bucketVal == code) return period;
        }

        return UNKNOWN;
    }

    public int getBucketVal() {
        return bucketVal;
    }

}
