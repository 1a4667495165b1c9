package com.telnonex.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.telnonex.chart.data.AxisBounds;
import com.telnonex.chart.data.LineEntryStatistics;
import com.telnonex.chart.graphs.BandedWeek;

import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AxisScalingTest {

    private static final AxisBounds BOUNDS = bounds(null);

    // axis 40..200, good band 50..90, labels every 10
    private static AxisBounds bounds(LineEntryStatistics stats) {
        return new AxisBounds() {
            public float getAxisMin() { return 40; }
            public float getAxisMax() { return 200; }
            public float getGoodMin() { return 50; }
            public float getGoodMax() { return 90; }
            public float getFairMin() { return 90; }
            public float getFairMax() { return 120; }
            public float getPoorMin() { return 120; }
            public float getPoorMax() { return 200; }
            public float getAxisStep() { return 16; }
            public float getLabelStep() { return 10; }
            public float getBaseline() { return 70; }
            public int getGoodColor() { return 1; }
            public int getFairColor() { return 2; }
            public int getPoorColor() { return 3; }
            public boolean isLastNight() { return false; }
            public LineEntryStatistics getStatistics() { return stats; }
            public ArrayList<Long> getStartTimes() { return null; }
            public ArrayList<Long> getEndTimes() { return null; }
            public Integer getTimeZoneOffset() { return 0; }
        };
    }

    private static LineEntryStatistics week(float... values) {
        LineEntryStatistics stats = new LineEntryStatistics();
        for (int day = 0; day < values.length; day++)
            stats.addEntry(new EntryLine(day, values[day]));
        return stats;
    }

    @Test
    public void narrowWeekIsCentredInTheSmallestWindow() {
        // span 15 < 40 (the good band): widened evenly to 40
        assertArrayEquals(new float[]{47.5f, 87.5f},
                AxisScaling.computeYRange(BOUNDS, week(60, 62, 70, 75, 68, 64, 61)), 0.001f);
    }

    @Test
    public void wideWeekIsPaddedSnappedAndClamped() {
        // span 140 padded by 0.1 each side (146, 204), clamped to 200, snapped outward to 10s
        assertArrayEquals(new float[]{40f, 200f},
                AxisScaling.computeYRange(BOUNDS, week(50, 190, 120, 80, 60, 100, 70)), 0.001f);
        assertArrayEquals(new float[]{90f, 170f},
                AxisScaling.computeYRange(BOUNDS, week(100, 110, 160, 130, 120, 140, 150)), 0.001f);
    }

    @Test
    public void weekWithoutReadingsUsesTheDefaultRange() {
        LineEntryStatistics calibrating = new LineEntryStatistics();
        calibrating.addEntry(new EntryLine(0, 80, EntryLine.EntryType.CALIBRATING));
        assertArrayEquals(new float[]{40f, 200f}, AxisScaling.computeYRange(BOUNDS, calibrating), 0f);
        assertArrayEquals(new float[]{40f, 200f}, AxisScaling.computeYRange(BOUNDS, week()), 0f);
    }

    @Test
    public void weekChartRescalesForEachNewWeek() {
        BandedWeek chart = new BandedWeek(RuntimeEnvironment.getApplication(), null);
        LocalDate end = LocalDate.now();
        chart.setBandData(bounds(week(60, 62, 70, 75, 68, 64, 61)), end.minusDays(6), end);
        // the chart is bound again to a week reaching 160
        chart.setBandData(bounds(week(100, 110, 160, 130, 120, 140, 150)), end.minusDays(6), end);
        assertTrue(chart.getAxisLeft().getAxisMaximum() >= 160);
    }
}
