/*
 * Units that TimeSpan.getDurationIn can report in, declared from coarsest to finest.
 */
package com.telnonex.chart.sleep;

public enum DurationUnit {
  MINUTES, SECONDS, MILLISECONDS
}
