/*
 * Converts a time of day, given in seconds since midnight, into seconds for its next occurrence.
 * The count is built from local date and clock fields in the system time zone and shifted on days
 * when the zone's offset changes before noon.
 */
package com.telnonex.applications.serenity.chart;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoField;

public class TimeUtil
{
  /**
   * Accepts 0 to 86400. A time equal to or earlier than now moves to the next day, so 7:00 asked
   * at 8:00 gives tomorrow. The result is epoch day × 86400 plus hour and minute seconds, with no
   * zone offset applied and seconds dropped.
   */
  public static long toEpochTime(int timeSinceMidnight) {
    if (timeSinceMidnight < 0 || timeSinceMidnight > 60 * 60 * 24) {
      throw new IllegalArgumentException("timeSinceMidnight must be within a 24 hour range, timeSinceMidnight:" + timeSinceMidnight);
    }

    int secondsSinceMidnight = LocalDateTime.now().get(ChronoField.SECOND_OF_DAY);
    LocalDateTime lastMidnight = LocalDateTime.now().minusSeconds(secondsSinceMidnight);
    if (secondsSinceMidnight >= timeSinceMidnight) {
      lastMidnight = lastMidnight.plusDays(1);
    }

    LocalDateTime date = lastMidnight.plusSeconds(timeSinceMidnight);

    if (timeSinceMidnight >= (60 * 60 * 2)) {
      if (isDstEndDay(lastMidnight)) {
        date = date.plusHours(1);
      } else if (isDstStartDay(lastMidnight)) {
        // A time from 2:00 to 2:59 on a day the offset rises is set to 1:59.
        if (timeSinceMidnight < (60 * 60 * 3)) {
          date = date.toLocalDate().atStartOfDay().plusHours(1).plusMinutes(59);
        } else {
          date = date.minusHours(1);
        }
      }
    }

    return (date.getLong(ChronoField.EPOCH_DAY) * 60 * 60 * 24) + (date.getHour() * 60 * 60) + (date.getMinute() * 60);
  }

  /**
   * True when the offset at noon exceeds the one at midnight; isDstEndDay tests the reverse.
   */
  public static boolean isDstStartDay(LocalDateTime dateTime) {
    LocalDateTime startTime = dateTime.toLocalDate().atStartOfDay();
    LocalDateTime noonTime = startTime.plusHours(12);
    ZoneId tz = ZoneId.systemDefault();
    ZoneOffset firstOffset = tz.getRules().getOffset(startTime);
    ZoneOffset secondOffset = tz.getRules().getOffset(noonTime);
    return (firstOffset.getTotalSeconds() < secondOffset.getTotalSeconds());
  }

  public static boolean isDstEndDay(LocalDateTime dateTime) {
    LocalDateTime startTime = dateTime.toLocalDate().atStartOfDay();
    LocalDateTime noonTime = startTime.plusHours(12);
    ZoneId tz = ZoneId.systemDefault();
    ZoneOffset midnightOffset = tz.getRules().getOffset(startTime);
    ZoneOffset noonOffset = tz.getRules().getOffset(noonTime);
    return (midnightOffset.getTotalSeconds() > noonOffset.getTotalSeconds());
  }
}
