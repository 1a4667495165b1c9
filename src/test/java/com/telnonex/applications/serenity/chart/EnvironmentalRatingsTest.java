package com.telnonex.applications.serenity.chart;

import static com.telnonex.applications.serenity.chart.EnvironmentalRatings.*;
import static org.junit.Assert.assertEquals;

import com.telnonex.support.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentalRatingsTest {

    private static RatingColor colorAt(SensorType s, float min, float max) {
        return getRating(s, (min + max) / 2).getColor();
    }

    @Test
    public void chartBandsFollowTheRatings() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        for (SensorType s : SensorType.values())
            assertEquals(s.name(), RatingColor.GREEN, colorAt(s, getGoodMin(s), getGoodMax(s)));
        // lower is better: good, fair, poor upwards
        assertEquals(RatingColor.YELLOW, colorAt(SensorType.CO2, getFairMin(SensorType.CO2), getFairMax(SensorType.CO2)));
        assertEquals(RatingColor.RED, colorAt(SensorType.CO2, getPoorMin(SensorType.CO2), getPoorMax(SensorType.CO2)));
        // two-sided: poor below the good band (too cold), fair above it
        assertEquals(RatingColor.BLUE, colorAt(SensorType.TEMPERATURE_C, getPoorMin(SensorType.TEMPERATURE_C), getPoorMax(SensorType.TEMPERATURE_C)));
        assertEquals(RatingColor.RED, colorAt(SensorType.TEMPERATURE_C, getFairMin(SensorType.TEMPERATURE_C), getFairMax(SensorType.TEMPERATURE_C)));
        assertEquals(30f, getBaseline(SensorType.HUMIDITY), 0f);
    }
}
