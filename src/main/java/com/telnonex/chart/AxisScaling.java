/*
 * Computes a y-axis range for a line chart from entry statistics and AxisBounds. computeYRange
 * gives the base range. computeOffsetRange takes that result as yRange, measures the view port's
 * content rect and pads the range so the extreme values keep a pixel margin from the edges. Both
 * return a new array ordered bottom, top. When the statistics are null, empty, calibrating only or
 * have no default entries, computeYRange falls back to the bounds' defaults and computeOffsetRange
 * to yRange.
 */
package com.telnonex.chart;

import android.graphics.RectF;

import com.telnonex.chart.data.AxisBounds;
import com.telnonex.chart.data.LineEntryStatistics;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class AxisScaling {

    public static float[] computeYRange(AxisBounds bounds, LineEntryStatistics stats) {
        if (stats == null || stats.getEntries().isEmpty() || stats.isCalibratingOnly() || stats.hasNoDefaultEntries()) {
            return new float[]{bounds.getDefaultMin(), bounds.getDefaultMax()};
        }

        float maxValue = stats.getMaxX();
        float minValue = stats.getMinX();
        float dataRange = maxValue - minValue;

        float minWindowPercentage = bounds.getMinWindowPercentage();
        float maxValueLimit = bounds.getMaxValueLimit();
        float minValueLimit = bounds.getMinValueLimit();
        float totalRange = maxValueLimit - minValueLimit;
        float requiredRange = totalRange * minWindowPercentage;

        // Example: limits 0 and 200 with minWindowPercentage 0.25 give requiredRange 50. Data from
        // 90 to 110 span 20, so halfDiff is 15 and the result is 75 to 125 before clamping to the
        // lower and upper limits.
        if (dataRange <= requiredRange) {
            // data fits in the minimum window: center it
            float halfDiff = (requiredRange - dataRange) / 2.0f;
            float topBound = maxValue + halfDiff;
            topBound = Math.min(topBound, bounds.getUpperLimit());
            float bottomBound = minValue - halfDiff;
            bottomBound = Math.max(bottomBound, bounds.getLowerLimit());
            return new float[]{bottomBound, topBound};
        }

        float topBound = maxValue + dataRange * bounds.getTopPaddingFactor();
        topBound = Math.min(topBound, bounds.getUpperLimit());
        float bottomBound = minValue - dataRange * bounds.getBottomPaddingFactor();
        bottomBound = Math.max(bottomBound, bounds.getLowerLimit());

        float inset = bounds.getInset();
        // Raises the top to at least minValueLimit plus inset times totalRange, and lowers the
        // bottom to at most maxValueLimit minus the same amount. With limits 0 and 200 and inset
        // 0.1, these marks are 20 and 180.
        if (inset > 0) {
            float keepWithinMax = maxValueLimit - totalRange * inset;
            float keepWithinMin = minValueLimit + totalRange * inset;
            topBound = Math.max(topBound, keepWithinMin);
            bottomBound = Math.min(bottomBound, keepWithinMax);
        }

        float granLabels = bounds.getGranularity();
        if (granLabels > 0) {
            // Snaps outward to multiples of the granularity: top 123 and bottom 77 with
            // granularity 10 become 130 and 70, and are then clamped to the limits again.
            float newTopBound = (float) Math.ceil(topBound / granLabels) * granLabels;
            float newBottomBound = (float) Math.floor(bottomBound / granLabels) * granLabels;
            newTopBound = Math.min(bounds.getUpperLimit(), newTopBound);
            newBottomBound = Math.max(bounds.getLowerLimit(), newBottomBound);
            topBound = newTopBound;
            bottomBound = newBottomBound;
        }

        return new float[]{bottomBound, topBound};
    }

    /**
     * Padding is only ever added, never removed, so the result always contains yRange.
     */
    public static float[] computeOffsetRange(float[] yRange, ViewPortHandler viewPort, LineEntryStatistics stats, float maxSpanPixels, AxisBounds bounds) {

        if (stats == null || stats.getEntries().isEmpty() || stats.isCalibratingOnly() || stats.hasNoDefaultEntries()) {
            return new float[]{yRange[0], yRange[1]};
        }

        float maxValue = stats.getMaxX();
        float minValue = stats.getMinX();
        float dataRange = maxValue - minValue;

        float minWindowPercentage = bounds.getMinWindowPercentage();
        float maxValueLimit = bounds.getMaxValueLimit();
        float minValueLimit = bounds.getMinValueLimit();
        float totalRange = maxValueLimit - minValueLimit;
        float requiredRange = totalRange * minWindowPercentage;

        // Same test as the centring branch of computeYRange; those ranges get no padding.
        if (dataRange <= requiredRange) {
            return new float[]{yRange[0], yRange[1]};
        }

        RectF rect = viewPort.getContentRect();
        float height = Math.abs(rect.top - rect.bottom);
        // A zero height would divide by zero in scaleFactor, so no padding is attempted.
        if (height == 0.0f) {
            return new float[]{yRange[0], yRange[1]};
        }

        float heightToView = height;
        float pixelsPerRange = Math.abs(yRange[1] - yRange[0]);
        // Ratio of the visible value span to the view height, used to turn distances one
        // way and paddings back.
        float scaleFactor = pixelsPerRange / heightToView;
        // Example: yRange 60 to 140 over a 400 px rect gives scaleFactor 0.2 per pixel, and a
        // maxValue of 135 lies 25 px below the top. With maxSpanPixels 80 the minimum is 40 px, so
        // topPadding is 15 px times 0.2, which is 3, and the top becomes 143.
        float maxValueDistance = Math.abs(yRange[1] - maxValue) / scaleFactor;
        float minValueDistance = Math.abs(minValue - yRange[0]) / scaleFactor;

        float minPaddingPixels = maxSpanPixels / 2.0f;
        float topPadding = 0;
        if (minPaddingPixels > maxValueDistance) {
            topPadding = (minPaddingPixels - maxValueDistance) * scaleFactor;
        }
        float maxValue2 = yRange[1] + topPadding;
        float bottomPadding = 0;
        if (minPaddingPixels > minValueDistance) {
            bottomPadding = (minPaddingPixels - minValueDistance) * scaleFactor;
        }
        float minValue2 = yRange[0] - bottomPadding;
        return new float[]{minValue2, maxValue2};
    }



}
