/*
 * Turns sleep data into durations: getStartTimes and getEndTimes build millisecond start and stop
 * lists from a SleepData's recordings, of the shape the deprecated sumIntervalDuration pairs by
 * index, and sumSegmentDuration sums TimeSpan durations in a chosen unit; both sums return 5% of
 * the total.
 */
package com.telnonex.chart.sleep;

import com.telnonex.chart.data.entry.TimeSpan;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SleepRecording;

import java.util.ArrayList;
import java.util.List;

public class SleepTimeUtils {

  /**
   * Returns 0 unless both lists have the same size; each difference is divided by 1000 and
   * truncated, the total is scaled by 0.05 and truncated, e.g. one 3,600,000 interval gives 3600,
   * then 180 seconds or 3 minutes.
   */
  @Deprecated
  public static int sumIntervalDuration(ArrayList<Long> starts, ArrayList<Long> stops, boolean asSeconds) {
    int numOfIntervals = 0;
    long timeDifference;
    int sleepTime = 0;

    if (starts.isEmpty() && stops.isEmpty()) {
      return 0;
    }

    if (starts.size() == stops.size()) {
      numOfIntervals = starts.size();
    }

    long totalDuration = 0;
    for (int i = 0; i < numOfIntervals; i++) {
      timeDifference = (stops.get(i) - starts.get(i)) / 1000;
      totalDuration = (totalDuration + timeDifference);
    }
    double chartIntervalSize = 0.05;
    sleepTime = (int) (totalDuration * chartIntervalSize);
    if (asSeconds == true) {
      return sleepTime;
    } else {
      int sleepTimeMin = sleepTime / 60;
      return sleepTimeMin;
    }
  }

  /**
   * Multiplying before the long division truncates only once at the end, so a total of 90 gives 4.
   */
  public static long sumSegmentDuration(List<TimeSpan> spans, DurationUnit unit) {
    long totalDuration = 0;

    for (TimeSpan timeSpan : spans) {
      totalDuration += timeSpan.getDurationIn(unit);
    }

    // Scaled to 5% of the summed duration.
    return totalDuration * 5 / 100;
  }

  public static ArrayList<Long> getStartTimes(SleepData sleepData) {

    ArrayList<Long> startTimes = new ArrayList<>();

    // Recordings are reset before being read; getEndTimes does the same.
    sleepData.resetRecordings();
    List<SleepRecording> recordings = sleepData.getRecordings();
    for (int i = 0; i < recordings.size(); i++) {

      long startMs = recordings.get(i).getStartSecs() * 1000L;

      if (i == 0) {
        startTimes.add(startMs);

      } else {
        long lastStartMs = recordings.get(i - 1).getStartSecs() * 1000L;
        // Compared with the previous recording, not the last kept one: starts of 30, 10 and 20
        // seconds keep 30000 and 20000. Start and stop lists are filtered separately, so their
        // sizes can differ.
        if (startMs > lastStartMs) {
          startTimes.add(startMs);
        }
      }
    }

    return startTimes;
  }

  public static ArrayList<Long> getEndTimes(SleepData sleepData) {
    ArrayList<Long> stopTimes = new ArrayList<>();

    sleepData.resetRecordings();
    List<SleepRecording> recordings = sleepData.getRecordings();
    for (int i = 0; i < recordings.size(); i++) {

      long stopMs = recordings.get(i).getStopSecs() * 1000L;

      if (i == 0) {
        stopTimes.add(stopMs);

      } else {
        long lastStopMs = recordings.get(i - 1).getStopSecs() * 1000L;
        if (stopMs > lastStopMs) {
          stopTimes.add(stopMs);
        }
      }
    }

    return stopTimes;
  }
}
