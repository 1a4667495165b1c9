package com.telnonex.support;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fixed ids in ResourceIds reach their string, plurals, integer and dimen resources. */
@RunWith(RobolectricTestRunner.class)
public class TimeTextFormatterTest {
    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void formatsWithThePinnedStringsAndPlurals() {
        assertEquals("12:45 PM", TimeTextFormatter.formatClock(765, false));
        assertEquals("9:05 AM", TimeTextFormatter.formatClock(545, false));
        assertEquals("9:05", TimeTextFormatter.formatClock(545, true));
        assertEquals("5h 30m", TimeTextFormatter.formatGmtOffset(19800));
        assertEquals("1 hour", TimeTextFormatter.formatHoursMinutes(3570));
        assertEquals("2 hours 30 minutes", TimeTextFormatter.formatHoursMinutes(9000));
        assertEquals("1 hour 2 minutes 5 seconds", TimeTextFormatter.formatDuration(3725));
    }

    @Test
    public void scalesNonDigitsByThePinnedPercent() {
        SpannableString text = TimeTextFormatter.scaleNonDigits("9:05 PM", false, 100f, RuntimeEnvironment.getApplication());
        RelativeSizeSpan[] spans = text.getSpans(0, text.length(), RelativeSizeSpan.class);
        assertEquals(3, spans.length);
        assertEquals(0.5f, spans[0].getSizeChange(), 0.001f);
    }
}
