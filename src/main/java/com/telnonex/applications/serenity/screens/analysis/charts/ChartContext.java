/*
 * Carries fixed chart display settings: SleepChartData reads the date format, compact flag, column
 * count and date from it to build its time labels, and density is available through its getter.
 */
package com.telnonex.applications.serenity.screens.analysis.charts;

import android.content.res.Resources;

import java.text.DateFormat;
import java.util.Date;

public final class ChartContext {
    private final Resources resources;
    private final DateFormat dateFormat;
    private final float density;
    private final boolean compact;
    private final int columnCount;
    private final Date date;

    /**
     * Stores each argument as given, without checks; the Date is kept by reference, so changing it
     * later changes what getDate returns.
     */
    public ChartContext(Resources resources, DateFormat dateFormat,
                        float density, boolean compact, int columnCount, Date date) {
        this.resources = resources;
        this.dateFormat = dateFormat;
        this.density = density;
        this.compact = compact;
        this.columnCount = columnCount;
        this.date = date;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public float getDensity() {
        return density;
    }

    public boolean isCompact() {
        return compact;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public Date getDate() {
        return date;
    }
}
