/*
 * Sleep interval with a boolean flag; every trimmed or split copy EventEntryListWrapper makes
 * keeps the same flag.
 */
package com.telnonex.chart.data.entry;

public class FlaggedSleepInterval extends SleepInterval {

    private final boolean flagged;

    public FlaggedSleepInterval(SleepEventType type, long start, long end, boolean flagged) {
        super(type, start, end);
        this.flagged = flagged;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
