package com.telnonex.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.telnonex.chart.data.StageDrawableDataSet;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.chart.data.entry.SleepInterval;
import com.telnonex.chart.data.entry.SleepStageChart;
import com.telnonex.chart.renderer.SleepBarRenderer;
import com.telnonex.chart.sleep.DurationUnit;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SleepStageChartTest {

    private static SleepStageChart night() {
        SleepStageChart chart = new SleepStageChart(600000, DurationUnit.MILLISECONDS);
        chart.addSleepStage(new SleepInterval(SleepEventType.LIGHT, 0, 1000));
        chart.addSleepStage(new SleepInterval(SleepEventType.DEEP, 1000, 3000));
        chart.addSleepStage(new SleepInterval(SleepEventType.REM, 4000, 5000));
        chart.addSleepStage(new SleepInterval(SleepEventType.AWAKE, 4500, 6000));
        chart.addSleepStage(new SleepInterval(SleepEventType.DEEP, 5000, 5500));
        return chart;
    }

    @Test
    public void stagesBecomeBarsWithGapsAndTrimmedOverlaps() {
        List<BarEntry> bars = night().getBarEntries();
        // stage heights: light 8, deep 6, gap 0 (no interval), REM 10, awake 12; the DEEP after it is covered
        float[][] expected = {{0, 8}, {1000, 6}, {3000, 0}, {4000, 10}, {5000, 12}};
        assertEquals(expected.length, bars.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], bars.get(i).getX(), 0f);
            assertEquals(expected[i][1], bars.get(i).getY(), 0f);
        }
        assertEquals(null, bars.get(2).getData());
        SleepInterval awake = (SleepInterval) bars.get(4).getData();
        assertEquals(5000, awake.getTime());
        assertEquals(6000, awake.getEnd());
    }

    @Test
    public void touchFindsTheStageBarUnderIt() {
        SleepStageChart stages = night();
        CombinedChart chart = new CombinedChart(RuntimeEnvironment.getApplication(), null);
        BarData bars = new BarData();
        bars.addDataSet(new StageDrawableDataSet(stages, ""));
        CombinedData data = new CombinedData();
        data.setData(bars);
        chart.setData(data);
        chart.layout(0, 0, 600, 300);
        SleepBarRenderer renderer = new SleepBarRenderer(chart, chart.getAnimator(), chart.getViewPortHandler(), 0);

        float px = (float) chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(2000, 0).x;
        Entry hit = renderer.createEntry(px, SleepBarRenderer.DisplayMode.NORMAL);
        assertSame(stages.getBarEntries().get(1), hit);
        assertEquals(SleepEventType.DEEP, ((SleepInterval) hit.getData()).getType());
    }
}
