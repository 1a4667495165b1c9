/*
 * Maps an x position on a sleep-stage chart to the bar or event entry found at or nearest to it.
 * findBarEntry does a plain containment scan over the bars. findNearestBar and findNearestEvent
 * reject positions before the first bar's start or past the last bar's end, return an exact hit,
 * and otherwise keep the nearest candidate on each side of x before choosing between a brief-awake
 * or event entry and a bar. Both fall back to findBarEntry when the chart has no brief-awake or
 * event entries. extendAwake merges a run of adjacent awake and off-bed bars into one new awake
 * entry, and midpoint gives the centre used for off-bed distance; all methods are static and share
 * no state.
 */
package com.telnonex.chart.sleep;

import com.telnonex.chart.data.entry.SleepEvent;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.chart.data.entry.SleepInterval;
import com.telnonex.chart.data.entry.SleepStageChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class SleepEntryFinder {

  /**
   * Returns the first bar in list order whose range from its x to x plus its duration contains x,
   * bounds included, so at a shared edge the earlier bar wins; bars without SleepInterval data are
   * skipped, and null means no bar contains x. BBR bars use awakePeriodDinSeconds as their width
   * instead of their own duration.
   */
  public static Entry findBarEntry(float x, long awakePeriodDinSeconds, SleepStageChart chart) {

    if (chart == null || chart.isBarEmpty()) {
      return null;
    }

    List<BarEntry> entries = chart.getBarEntries();
    if (entries == null || entries.isEmpty()) {
      return null;
    }

    for (int i = 0; i < entries.size(); i++) {
      BarEntry e = entries.get(i);
      Object data = e.getData();
      if (!(data instanceof SleepInterval)) {
        continue;
      }
      SleepInterval interval = (SleepInterval) data;

      // A BBR hit is returned as a new BarEntry with a new SleepInterval of the same type and
      // times, not as the entry held in the chart's list.
      if (interval.getType() == SleepEventType.BBR) {
        if (x >= e.getX() && x <= e.getX() + awakePeriodDinSeconds) {
          e = new BarEntry(e.getX(), e.getY(), new SleepInterval(SleepEventType.BBR,
                                                                 interval.getTime(),
                                                                 interval.getEnd()));
          return e;
        }
      } else {

        if (x >= e.getX() && x <= e.getX() + interval.getDuration()) {
          // An awake hit returns the merged span built by extendAwake; every other type returns
          // the stored entry itself.
          return interval.getType() == SleepEventType.AWAKE ? extendAwake(entries, i, e, interval) : e;
        }
      }
    }

    return null;
  }

  // Merges the awake bar with its neighbouring awake and off-bed bars into one awake span.
  private static BarEntry extendAwake(List<BarEntry> entries, int i, BarEntry entry, SleepInterval awake) {
    // The result keeps the hit bar's y, takes x and start time from the earliest merged neighbour
    // and end time from the latest; for off-bed, awake (the hit), awake, then a bar of another
    // type, the span runs from the off-bed start to the second awake's end.
    float startX = entry.getX();
    float startY = entry.getY();
    long startTs = awake.getTime();
    long endTs = awake.getEnd();

    // Walks back while bars are awake or off-bed; the first bar of another type, or without
    // SleepInterval data, ends the run.
    for (int x = (i - 1); x >= 0; x--) {
      Entry e = entries.get(x);
      Object data = e.getData();
      if (!(data instanceof SleepInterval)) {
        break;
      }
      SleepInterval interval = (SleepInterval) data;

      SleepEventType t = interval.getType();
      if (t == SleepEventType.OFF_BED || t == SleepEventType.AWAKE) {
        startX = e.getX();
        startTs = interval.getTime();
      } else {

        break;
      }
    }

    // The forward walk only moves endTs; x is never taken from a later bar.
    for (int x = (i + 1); x < entries.size(); x++) {
      Entry e = entries.get(x);
      Object data = e.getData();

      if (!(data instanceof SleepInterval)) {
        break;
      }

      SleepInterval interval = (SleepInterval) data;

      SleepEventType t = interval.getType();
      if (t == SleepEventType.OFF_BED || t == SleepEventType.AWAKE) {
        endTs = interval.getEnd();
      } else {

        break;
      }
    }

    return new BarEntry(startX,
                        startY,
                        new SleepInterval(SleepEventType.AWAKE, startTs, endTs));
  }

  /**
   * Each list yields one candidate: the entry containing x, or the closer of the last one left of
   * x and the first one right of it. The two candidates are then compared by their nearer edge.
   * Awake bars are judged as merged spans from extendAwake, so the result can be a new entry not
   * held by the chart.
   */
  public static Entry findNearestBar(float x, SleepStageChart chart) {

    if (chart == null || chart.isBarEmpty()) {
      return null;
    }

    List<BarEntry> barEntries = chart.getBarEntries();
    if (barEntries == null || barEntries.isEmpty()) {
      return null;
    }

    // Without brief-awake entries this reduces to a containment lookup, with the chart's awake
    // value as the BBR width.
    List<Entry> briefAwakes = chart.getBriefAwakeEntries();
    if (briefAwakes == null || briefAwakes.isEmpty()) {
      return findBarEntry(x, chart.getAwakeValue(), chart);
    }

    // The end check applies only when the last bar carries a SleepInterval.
    if (x < barEntries.get(0).getX()) {
      return null;
    } else {
      BarEntry last = barEntries.get(barEntries.size() - 1);
      Object data = last.getData();
      if (data instanceof SleepInterval) {
        SleepInterval interval = (SleepInterval) data;

        float lastX = last.getX() + interval.getDuration();
        if (x > lastX) {
          return null;
        }
      }
    }

    Entry closestOffBed = null;
    Entry closestAwake = null;
    SleepEventType type;

    Entry e;
    if (briefAwakes != null && !briefAwakes.isEmpty()) {
      // Leaves closestAwake at the last brief awake before x, unless the next one starts strictly
      // nearer than that one ends: with a previous end at 100 and a next start at 130, x=120 gives
      // 10 against 20 and picks the next, while x=110 gives 20 against 10 and keeps the previous.
      for (int i = 0; i < briefAwakes.size(); i++) {
        e = briefAwakes.get(i);
        Object data = e.getData();
        if (!(data instanceof SleepInterval)) {
          continue;
        }
        SleepInterval interval = (SleepInterval) data;

        if (x >= e.getX() && x <= e.getX() + interval.getDuration()) {
          return e;
        }

        // When x lies before the first brief awake, that entry is the only candidate.
        if (i == 0) {
          if (x - e.getX() < 0) {
            closestAwake = e;
            break;
          }
        } else {
          float distance = x - e.getX();
          if (distance < 0) {
            Object data2 = closestAwake.getData();
            if (!(data2 instanceof SleepInterval)) {
              break;
            }
            SleepInterval interval2 = (SleepInterval) data2;

            float distance2 = x - (closestAwake.getX() + interval2.getDuration());
            if (!(Math.abs(distance) < distance2)) {
              break;
            }

            closestAwake = e;
            break;
          }
        }

        // x is past this entry's end, so it becomes the left-side candidate and the scan goes on.
        closestAwake = e;
      }
    }

    SleepInterval interval;

    // Only awake and off-bed bars compete; the bar-side candidate is kept in closestOffBed even
    // when it is a merged awake span.
    for (int i = 0; i < barEntries.size(); i++) {
      BarEntry e2 = barEntries.get(i);
      Object data = e2.getData();
      if (!(data instanceof SleepInterval)) {
        continue;
      }
      interval = (SleepInterval) data;

      type = interval.getType();
      if (type == SleepEventType.AWAKE || type == SleepEventType.OFF_BED) {
        if (interval.getType() == SleepEventType.OFF_BED) {

          if (x >= e2.getX() && x <= e2.getX() + interval.getDuration()) {
            return e2;
          }

          // Same left/right rule as for brief awakes: the first bar right of x ends the scan, and
          // it replaces the left candidate only when its start is strictly nearer than that
          // candidate's end.
          if (closestOffBed == null) {
            if (x - e2.getX() < 0) {
              closestOffBed = e2;
              break;
            }
          } else {
            Object data2 = closestOffBed.getData();
            if (!(data2 instanceof SleepInterval)) {
              continue;
            }
            SleepInterval interval2 = (SleepInterval) data2;
            if (x - e2.getX() < 0) {
              float distance = Math.abs(x - e2.getX());
              float distance2 = x - (closestOffBed.getX() + interval2.getDuration());
              if (!(distance < distance2)) {
                break;
              }
              closestOffBed = e2;
              break;
            }

          }
          closestOffBed = e2;
        } else {
          // Awake bars are tested as their merged span, so x inside an off-bed bar next to the
          // awake one is also caught here.
          BarEntry tempAwake = extendAwake(barEntries, i, e2, interval);

          Object data2 = tempAwake.getData();
          if (!(data2 instanceof SleepInterval)) {
            continue;
          }
          SleepInterval interval2 = (SleepInterval) data2;

          if (x >= tempAwake.getX() && x <= tempAwake.getX() + interval2.getDuration()) {

            // x inside the awake bar itself returns the merged span; otherwise the following bars
            // whose end precedes the span's end are searched, and one holding x returns itself if
            // off-bed, else the merged span.
            if (x >= e2.getX() && x <= e2.getX() + interval.getDuration()) {
              return interval.getType() == SleepEventType.OFF_BED ? e2 : tempAwake;
            }

            for (; (interval.getEnd() < interval2.getEnd()) && i < barEntries.size(); ) {
              i++;
              e2 = barEntries.get(i);
              data = e2.getData();
              if (!(data instanceof SleepInterval)) {
                continue;
              }

              interval = (SleepInterval) data;

              if (x >= e2.getX() && x <= e2.getX() + interval.getDuration()) {

                return interval.getType() == SleepEventType.OFF_BED ? e2 : tempAwake;
              }
            }

            // If no bar from here to the span's end contains x, the current bar-side candidate is
            // returned without comparing it with the brief-awake one.
            return closestOffBed;
          }

          // Outside its span, the merged awake competes like an off-bed bar, measured from its
          // start when right of x and from the candidate's end when left of it.
          if (closestOffBed == null) {
            if (x - tempAwake.getX() < 0) {
              closestOffBed = tempAwake;
              break;
            }

            closestOffBed = tempAwake;
          } else {
            float tempAwakeX = tempAwake.getX();
            Object data3 = closestOffBed.getData();
            if (data3 instanceof SleepInterval) {
              SleepInterval interval3 = (SleepInterval) data3;

              if (x - tempAwakeX < 0) {
                float distance = Math.abs(x - tempAwakeX);
                float distance2 = x - (closestOffBed.getX() + interval3.getDuration());
                if (!(distance < distance2)) {
                  break;
                }
                closestOffBed = tempAwake;
                break;
              }

              closestOffBed = tempAwake;
            }
          }

          // Skip the bars already covered by the extended awake span.
          for (; (interval.getEnd() < interval2.getEnd()) && i < barEntries.size(); ) {
            // Stops at the last covered bar, so the outer loop's increment moves on to the first
            // bar after the span.
            i++;
            e2 = barEntries.get(i);
            data = e2.getData();
            if (!(data instanceof SleepInterval)) {
              break;
            }
            interval = (SleepInterval) data;

          }

        }
      }
    }

    // Null only when neither list produced a candidate; with one side missing the other wins
    // outright.
    if (closestOffBed == null && closestAwake == null) {
      return null;
    }
    if (closestOffBed == null) {
      return closestAwake;
    }
    if (closestAwake == null) {
      return closestOffBed;
    }
    Object xoz = closestOffBed.getData();
    if (xoz instanceof SleepInterval) {
      SleepInterval yb = (SleepInterval) xoz;
      Object xaz = closestAwake.getData();
      if (xaz instanceof SleepInterval) {
        SleepInterval ya = (SleepInterval) xaz;


        // Each candidate's distance is to its nearer edge and ties go to the brief awake: awake
        // 200 to 210 and off-bed 150 to 180 with x=195 give 5 against 15, so the awake entry is
        // returned.
        return (Math.min(Math.abs(x - closestAwake.getX()), Math.abs(x - (closestAwake.getX() + ya.getDuration()))) <=
                Math.min(Math.abs(x - closestOffBed.getX()),
                         Math.abs(x - (closestOffBed.getX() + yb.getDuration())))) ?
           closestAwake :
           closestOffBed;
      }
    }

    // Reached when either candidate lacks SleepInterval data.
    return null;
  }


  /**
   * Events are compared by their x position and off-bed bars by their midpoint, and an off-bed bar
   * must be strictly nearer to win; awake bars play no part here.
   */
  public static Entry findNearestEvent(float x, SleepStageChart chart) {

    if (chart == null || chart.isBarEmpty()) {
      return null;
    }

    List<BarEntry> barEntries = chart.getBarEntries();
    if (barEntries == null || barEntries.isEmpty()) {
      return null;
    }

    // As in findNearestBar, a chart without events falls back to findBarEntry with the chart's
    // awake value.
    List<Entry> events = chart.getEventEntries();
    if (events == null || events.isEmpty()) {
      return findBarEntry(x, chart.getAwakeValue(), chart);
    }


    if (x < barEntries.get(0).getX()) {
      return null;
    } else {
      BarEntry last = barEntries.get(barEntries.size() - 1);
      Object data = last.getData();
      if (data instanceof SleepInterval) {
        SleepInterval interval = (SleepInterval) data;

        float lastX = last.getX() + interval.getDuration();
        if (x > lastX) {
          return null;
        }
      }
    }

    Entry closestOffBed = null;
    Entry closestEvent = null;

    Entry e;
    Object data;
    for (int i = 0; i < events.size(); i++) {
      e = events.get(i);

      // An exact hit returns at once; the scan below runs through all remaining events but only
      // swaps among those at the same x.
      if (e.getX() == x) {

        // Among events at the same position an alarm is preferred.
        for (; (i < (events.size() - 1)); ) {
          i++;
          Entry next = events.get(i);
          if (next.getX() == x) {
            data = next.getData();
            if (!(data instanceof SleepEvent)) {
              continue;
            }

            SleepEvent nextEvent = (SleepEvent) data;

            data = e.getData();
            if (!(data instanceof SleepEvent)) {
              continue;
            }
            SleepEvent currentEvent = (SleepEvent) data;

            // Moves to the later event unless the current one is an alarm and the later one is
            // not, so an alarm, once reached, is kept and non-alarm ties go to the later event.
            if (!(nextEvent.getType() != SleepEventType.ALARM && currentEvent.getType() == SleepEventType.ALARM)) {
              e = next;
            }

          }
        }
        return e;
      }

      // Keeps the event nearest x; an equal distance on the other side of x goes to the
      // later-listed event, and at the same position the existing candidate stays only when it is
      // an alarm and the new one is not.
      if (closestEvent != null) {

        float distance = Math.abs(x - e.getX());
        float distance2 = Math.abs(x - closestEvent.getX());


        if (distance <= distance2) {

          if (distance == distance2) {

            if (e.getX() == closestEvent.getX()) {
              SleepEvent currentEvent;
              SleepEvent nextEvent;
              data = e.getData();
              if (!(data instanceof SleepEvent)) {
                continue;
              } else {
                currentEvent = (SleepEvent) data;
              }
              data = closestEvent.getData();
              if (!(data instanceof SleepEvent)) {
                continue;
              } else {
                nextEvent = (SleepEvent) data;

                if (!(currentEvent.getType() != SleepEventType.ALARM && nextEvent.getType() == SleepEventType.ALARM)) {
                  closestEvent = e;
                  continue;
                }
              }
              continue;
            }
          }
          closestEvent = e;
        }
      } else {
        closestEvent = e;
      }
    }

    // Same left/right rule as findNearestBar but measured to midpoints; the labelled break ends
    // the whole scan at the first off-bed bar starting right of x.
    type:
    for (BarEntry e2 : barEntries) {
      data = e2.getData();
      if (!(data instanceof SleepInterval)) {
        continue;
      }
      SleepInterval interval = (SleepInterval) data;

      if (interval.getType() == SleepEventType.OFF_BED) {
        float xStartTime = e2.getX();

        float xMed = midpoint(xStartTime, interval.getDuration());
        // A bar whose midpoint equals its start, as with a zero duration, is returned at once
        // whatever x is.
        if (e2.getX() == xMed) {
          return e2;
        }
        if (closestOffBed == null) {
          if (x - e2.getX() < 0) {
            closestOffBed = e2;
            break;
          }

          closestOffBed = e2;
          continue;
        }
        Object xoz = closestOffBed.getData();
        if (!(xoz instanceof SleepInterval)) {
          continue;
        }
        SleepInterval yb = (SleepInterval) xoz;

        if (x - e2.getX() < 0) {
          float distance = Math.abs(x - midpoint(e2.getX(), interval.getDuration()));
          // distance2 is signed, x minus the left candidate's midpoint: x=120 with a left bar from
          // 100 to 110 (midpoint 105) gives 15, so the right bar wins only if its midpoint is
          // nearer than 15.
          float distance2 = x - midpoint(closestOffBed.getX(), yb.getDuration());
          if (!(distance < distance2)) {
            break type;
          }

          closestOffBed = e2;
          break type;
        }

        closestOffBed = e2;
      }
    }

    // closestEvent was set by the first event, so it is never null here.
    if (closestOffBed == null) {
      return closestEvent;
    }
    Object data2 = closestOffBed.getData();
    if (data2 instanceof SleepInterval) {
      SleepInterval yb = (SleepInterval) data2;

      float distance = Math.abs(x - midpoint(closestOffBed.getX(), yb.getDuration()));
      if (closestEvent != null) {

        // Ties go to the event: off-bed 100 to 130 (midpoint 115), an event at 125 and x=120 give
        // 5 against 5, so the event is returned.
        return distance < Math.abs(x - closestEvent.getX()) ? closestOffBed : closestEvent;
      }
    }

    // Reached when the off-bed candidate lacks SleepInterval data.
    return null;
  }

  /**
   * Average of both ends of the span, e.g. x=100 and duration=30 give 115.
   */
  public static float midpoint(float x, float duration) {
    return (x + (x + duration)) / 2f;
  }
}
