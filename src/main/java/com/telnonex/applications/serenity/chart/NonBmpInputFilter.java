/*
 * Strips characters above U+FFFF (surrogate pairs) from text entering an Android field, following
 * the InputFilter contract where returning null accepts the inserted text unchanged. A styled
 * source is edited in a SpannableStringBuilder copy so its spans survive, while a plain source is
 * rebuilt code point by code point.
 */
package com.telnonex.applications.serenity.chart;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Removes code points outside the Basic Multilingual Plane and invalid code points.
 */
public class NonBmpInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
        // Null or empty input has nothing to strip and is passed back as is.
        if (source == null || source.length() == 0) {
            return source;
        }

        String filtered = source.toString();
        int len = filtered.length();
        StringBuilder sb = new StringBuilder(len);

        if (source instanceof Spanned) {
            SpannableStringBuilder nSource = new SpannableStringBuilder(source);
            int i = sourceStart;
            // A deletion shifts the rest of nSource down, so sourceStart stays put and sourceEnd
            // shrinks, while i keeps indexing the unedited string. For "a😀b" over 0 to 4, the
            // two-char emoji at 1 is deleted and sourceEnd drops to 2. Then "b", read at i = 3, is
            // kept.
            while (sourceStart < sourceEnd) {
                int codepoint = filtered.codePointAt(i);
                int charCount = Character.charCount(codepoint);
                if (codepoint > "\uffff".codePointAt(0) || !Character.isValidCodePoint(codepoint)) {
                    nSource.delete(sourceStart, sourceStart + charCount);
                    sourceEnd -= charCount;
                    i += charCount;
                } else {
                    i += charCount;
                    sourceStart += charCount;
                }
            }
            // Null is returned when nothing was removed, so the framework keeps the original text.
            if (!nSource.toString().equals(source.toString())) {
                return nSource;
            } else {
                return null;
            }
        } else {
            for (int i = sourceStart; i < sourceEnd;) {
                int codepoint = filtered.codePointAt(i);
                int charCount = Character.charCount(codepoint);
                if (codepoint <= "\uffff".codePointAt(0) && Character.isValidCodePoint(codepoint)) {
                    sb.appendCodePoint(codepoint);
                }
                i += charCount;
            }

            if (filtered.equals(sb.toString())) {
                return null;
            }
            return sb;
        }
    }
}
