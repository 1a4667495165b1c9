// Stand-in for the MPAndroidChart chart library, written from this project's calls only (not the library's source).
package com.github.mikephil.charting.formatter;

import java.util.Collection;

/** Label = values[round(x)], or "" outside the array. */
public class IndexAxisValueFormatter extends ValueFormatter {
    private String[] mValues = new String[] {};

    public IndexAxisValueFormatter(String[] values) {
        if (values != null)
            mValues = values;
    }

    public IndexAxisValueFormatter(Collection<String> values) {
        if (values != null)
            mValues = values.toArray(new String[0]);
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= mValues.length)
            return "";
        return mValues[index];
    }
}
