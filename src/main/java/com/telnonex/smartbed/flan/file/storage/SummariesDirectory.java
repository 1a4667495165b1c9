/*
 * Maps each summaries period to its folder, relative to the user's db directory.
 */
package com.telnonex.smartbed.flan.file.storage;

import com.telnonex.smartbed.flan.file.data.SummariesPeriod;

import java.io.File;

public class SummariesDirectory
{
    /**
     * Trailing separators let callers append a file name directly.
     */
    private final static String DAY_DIR = "sleepSummaries" + File.separator + "day" + File.separator;
    private final static String WEEK_DIR = "sleepSummaries" + File.separator + "week" + File.separator;
    private final static String MONTH_DIR = "sleepSummaries" + File.separator + "month" + File.separator;
    private final static String UNKNOWN_DIR = "sleepSummaries" + File.separator + "unknown" + File.separator;

    public static String getDirectoryFor(SummariesPeriod period)
    {
        // A null period throws NullPointerException here; UNKNOWN has no case and falls to the
        // unknown folder.
        switch (period) {
            case DAY:
                return DAY_DIR;
            case WEEK:
                return WEEK_DIR;
            case MONTH:
                return MONTH_DIR;
        }
        return UNKNOWN_DIR;
    }
}
