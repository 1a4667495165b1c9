/*
 * Bounds an int to [min, max]; clamp(12, 0, 10) gives 10.
 */
package com.telnonex.support;

public final class MathUtils
{
    private static final int[] intScratch = new int[16];
    private static final long[] longScratch = new long[32];

    public static int clamp(int x, int min, int max)
    {
        return Math.max(min, Math.min(max, x));
    }
}
