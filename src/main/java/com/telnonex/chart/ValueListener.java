/*
 * Callback that receives a single float through onValue.
 */
package com.telnonex.chart;

public interface ValueListener {
    void onValue(float value);
}
