/*
 * Turns clock times, durations and GMT offsets into localized text using ResourceIds resources
 * read through AppContext's shared context, so AppContext.setContext must run first. Other methods
 * shrink parts of time text in a TextView with RelativeSizeSpan. They share one rule: a percentage
 * resource sets the scale, but when the view's text is above a minimum size and the scaled size
 * would fall below it, the scale is raised to minimum / textSize. applyTimeZoneOffset makes a
 * DateFormat show a fixed UTC offset when it differs from the device's.
 */
package com.telnonex.support;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeTextFormatter {
  public static String formatGmtOffset(int utcOffsetSeconds) {
    // Rounds to the nearest minute before splitting. Example: 19800 gives 330 minutes, so 5 hours
    // and 30 minutes.
    int offsetHours = Math.round(utcOffsetSeconds / 60f) / 60;
    // Negative offsets give negative parts: -19800 gives -5 hours and -30 minutes.
    int offsetMinutes = Math.round(utcOffsetSeconds / 60f) % 60;

    return AppContext.getContext().getString(ResourceIds.TimeFormatIds.gmtOffset, offsetHours, offsetMinutes);
  }

  /**
   * @param minutes minutes since midnight
   * @param _24HourClockFlag if true it will format in 24 hour clock else 12 hours with an AM or PM appended
   * @return a time as a string
   */
  public static String formatClock(int minutes, boolean _24HourClockFlag) {
    // Minutes since midnight split into hours and minutes: 605 gives 10 and 5.
    int hours = minutes / 60;
    minutes = minutes % 60;

    if (_24HourClockFlag) {
      if (minutes < 10) {
        return AppContext.getContext().getString(ResourceIds.TimeFormatIds.hour24Padded, hours, minutes);
      }
      else {
        return AppContext.getContext().getString(ResourceIds.TimeFormatIds.hour24, hours, minutes);
      }
    }

    // 0 becomes 12 AM, 12 stays 12 PM and 13 to 23 become 1 to 11 PM; 785 gives 1 and 5 with
    // pmPadded.
    boolean isAM = hours < 12 ? true : false;
    if (hours == 0) {
      hours = 12;
    }
    else if (hours > 12) {
      hours = hours - 12;
    }

    if (isAM) {
      if (minutes < 10) {
        return AppContext.getContext().getString(ResourceIds.TimeFormatIds.amPadded, hours, minutes);
      }
      return AppContext.getContext().getString(ResourceIds.TimeFormatIds.am, hours, minutes);
    }
    else {
      if (minutes < 10) {
        return AppContext.getContext().getString(ResourceIds.TimeFormatIds.pmPadded, hours, minutes);
      }
      return AppContext.getContext().getString(ResourceIds.TimeFormatIds.pm, hours, minutes);
    }
  }

  /**
   * pass in the number of seconds and return number of hours and minutes, rounded to the nearest minute
   */
  public static String formatHoursMinutes(long seconds) {
    long hours;
    long minutes;

    // Adding 30 rounds to the nearest minute before splitting: 3590 gives 1 hour and 0 minutes,
    // and 5369 gives 1 hour and 29 minutes.
    hours = (seconds + 30) / 3600;
    minutes = (seconds - hours * 3600 + 30) / 60;

    // The int cast only selects the plural form; the long value is the format argument.
    String hoursString = AppContext.getContext().getResources().getQuantityString(ResourceIds.PluralIds.hoursPlural, (int) hours, hours);
    String minutesString = AppContext.getContext().getResources().getQuantityString(ResourceIds.PluralIds.minutesPlural, (int) minutes, minutes);

    // When hours are zero only minutes show, so under 30 seconds gives zero minutes; when minutes
    // are zero only hours show.
    if (hours == 0) {
      return AppContext.getContext().getString(ResourceIds.TimeFormatIds.unitOnly, minutesString);
    }
    if (minutes == 0) {
      return AppContext.getContext().getString(ResourceIds.TimeFormatIds.unitOnly, hoursString);
    }

    return AppContext.getContext().getString(ResourceIds.TimeFormatIds.hoursMinutes, hoursString, minutesString);
  }

  /**
   * pass in the number of seconds and return number of hours, minutes and seconds formatted nicely,
   * leaving out the parts that are zero
   */
  public static String formatDuration(long seconds) {
    long hours;
    long minutes;
    long finalSeconds;

    // Exact split with no rounding: 3725 gives 1 hour, 2 minutes and 5 seconds.
    hours = seconds / 3600;
    seconds = seconds - hours * 3600;
    minutes = seconds / 60;
    finalSeconds = seconds - minutes * 60;

    String hoursString = AppContext.getContext().getResources().getQuantityString(ResourceIds.PluralIds.hoursPlural, (int) hours, hours);
    String minutesString = AppContext.getContext().getResources().getQuantityString(ResourceIds.PluralIds.minutesPlural, (int) minutes, minutes);
    String secondsString = AppContext.getContext().getResources().getQuantityString(ResourceIds.PluralIds.secondsPlural, (int) finalSeconds, finalSeconds);

    StringBuilder returnString = new StringBuilder();

    // Zero parts are left out and spaces go only between shown parts, so 0 seconds yields an empty
    // string.
    if (hours != 0) {
      returnString.append(AppContext.getContext().getString(ResourceIds.TimeFormatIds.unitOnly, hoursString));
      if (minutes != 0 || finalSeconds != 0) {
        returnString.append(" ");
      }
    }
    if (minutes != 0) {
      returnString.append(AppContext.getContext().getString(ResourceIds.TimeFormatIds.unitOnly, minutesString));
      if (finalSeconds != 0) {
        returnString.append(" ");
      }
    }
    if (finalSeconds != 0) {
      returnString.append(AppContext.getContext().getString(ResourceIds.TimeFormatIds.unitOnly, secondsString));
    }

    return returnString.toString();
  }

  /**
   * Converts to a span string
   *
   * @param tv                      TextView
   * @param time                    text
   * @param largeScaledNonNumerics  if true the non-digits use the large scale percentage else the small one
   */
  public static void setScaledText(TextView tv, String time, boolean largeScaledNonNumerics) {
    // Uses the view's current text size, so the minimum-size clamp fits that view.
    tv.setText(scaleNonDigits(time, largeScaledNonNumerics, tv.getTextSize(), tv.getContext()));
  }

  /*
  Will scale all non-digits.
   */
  public static SpannableString scaleNonDigits(String time, boolean largeScaledNonNumerics, float textSize, Context context) {
    SpannableString chars = new SpannableString(time);
    float minTextSize = context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.minTextSize);
    float percentToScale;

    if (largeScaledNonNumerics) {
      percentToScale = 0.01f * (float) context.getResources().getInteger(ResourceIds.IntegerIds.largePercent);
    }
    else {
      percentToScale = 0.01f * (float) context.getResources().getInteger(ResourceIds.IntegerIds.smallPercent);
    }

    // Example: textSize 40 at 0.3 scales to 12; with a minimum of 16 the scale becomes 0.4. Text
    // already at or below the minimum keeps the percentage.
    if (textSize > minTextSize && textSize * percentToScale < minTextSize) {
      percentToScale = minTextSize / textSize;
    }

    for (int i = 0; i < time.length(); i++) {
      // Digits and ':' keep full size; each other character gets its own span.
      if (!Character.isDigit(time.codePointAt(i)) && time.codePointAt(i) != ':') {
        chars.setSpan(new RelativeSizeSpan(percentToScale), i, i + 1, 0);
      }
    }
    return chars;
  }

  /*
  Scales every non-digit character.
   */
  public static void setScaledNonDigits(TextView tv, String time, boolean largeScaledNonNumerics) {
    // [^0-9] also matches ':', unlike scaleNonDigits, so colons shrink here.
    tv.setText(scaleMatches(tv, time, Pattern.compile("([^0-9])"), largeScaledNonNumerics));
  }

  public static CharSequence scaleAmPm(TextView tv, String time) {
    // Matches an optional space with AM or PM, or an optional space with GMT, a sign and one or
    // two digits, and scales them with the small percentage.
    Pattern pattern = Pattern.compile("([ ]?[AP][M])|([ ]?GMT[+-][0-9]{1,2})?");
    return scaleMatches(tv, time, pattern, false);
  }

  /**
   * Scales only the first occurrence of matchOne, and of matchTwo when it is non-null, using the
   * medium percentage and the textSizeLimit dimension. Text at or below that limit is set
   * unscaled.
   */
  public static void scaleSpans(TextView tv, String time, String matchOne, String matchTwo) {
    SpannableString chars = new SpannableString(time);
    float minTextSize;

    float textSize = tv.getTextSize();
    float percentToScale = 0.01f * (float) tv.getContext().getResources().getInteger(ResourceIds.IntegerIds.mediumPercent);
    minTextSize = tv.getContext().getResources().getDimensionPixelSize(ResourceIds.DimenIds.textSizeLimit);

    if (textSize > minTextSize) {
      if (textSize * percentToScale < minTextSize) {
        percentToScale = minTextSize / textSize;
      }

      if (time.contains(matchOne)) {
        int start = time.indexOf(matchOne);
        int end = start + matchOne.length();
        chars.setSpan(new RelativeSizeSpan(percentToScale), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      if (matchTwo != null && time.contains(matchTwo)) {
        int start = time.indexOf(matchTwo);
        int end = start + matchTwo.length();
        chars.setSpan(new RelativeSizeSpan(percentToScale), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      tv.setText(chars);
    }
    else {
      tv.setText(time);
    }

  }

  /*
  Scales the first occurrence of the substring.
   */
  public static void scaleSubstring(TextView tv, String time, String substring, boolean largeScaledSubstring) {
    // Spanned text is set only when the view is above the minimum size and the substring occurs;
    // otherwise the plain string is set.
    SpannableString chars = new SpannableString(time);
    float minTextSize;

    float textSize = tv.getTextSize();
    minTextSize = tv.getContext().getResources().getDimensionPixelSize(ResourceIds.DimenIds.minTextSize);

    float percentToScale;
    if (largeScaledSubstring) {
      percentToScale = 0.01f * (float) tv.getContext().getResources().getInteger(ResourceIds.IntegerIds.largePercent);
    }
    else {
      percentToScale = 0.01f * (float) tv.getContext().getResources().getInteger(ResourceIds.IntegerIds.smallPercent);
    }

    if (textSize > minTextSize) {
      if (textSize * percentToScale < minTextSize) {
        percentToScale = minTextSize / textSize;
      }

      if (time.contains(substring)) {
        int start = time.indexOf(substring);
        int end = start + substring.length();
        chars.setSpan(new RelativeSizeSpan(percentToScale), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(chars);
        return;
      }
    }

    tv.setText(time);
  }


  /**
   * Wraps time in a new SpannableString so scaleMatchesIn can span it.
   */
  public static CharSequence scaleMatches(TextView tv, String time, Pattern pattern, boolean largeScaledSubstring) {
    SpannableString chars = new SpannableString(time);
    return scaleMatchesIn(tv, chars, pattern, largeScaledSubstring);
  }

  /**
   * Adds spans to chars itself and returns that same object; at or below the minimum size it comes
   * back unchanged.
   */
  public static SpannableString scaleMatchesIn(TextView tv, SpannableString chars, Pattern pattern, boolean largeScaledSubstring) {
    Matcher matcher = pattern.matcher(chars);
    float minTextSize;

    float textSize = tv.getTextSize();
    minTextSize = tv.getContext().getResources().getDimensionPixelSize(ResourceIds.DimenIds.minTextSize);

    float percentToScale;
    if (largeScaledSubstring) {
      percentToScale = 0.01f * (float) tv.getContext().getResources().getInteger(ResourceIds.IntegerIds.largePercent);
    }
    else {
      percentToScale = 0.01f * (float) tv.getContext().getResources().getInteger(ResourceIds.IntegerIds.smallPercent);
    }

    if (textSize > minTextSize) {
      if (textSize * percentToScale < minTextSize) {
        percentToScale = minTextSize / textSize;
      }

      // Every match gets its own span, not only the first.
      if (matcher.find()) {
        do {
          chars.setSpan(new RelativeSizeSpan(percentToScale), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        while (matcher.find());
      }
    }
    return chars;
  }

  /**
   * Returns the argument unchanged when utcOffsetSeconds is null or equals the device zone's
   * offset at d, daylight saving included. Otherwise it sets a fixed zone on the passed format
   * itself and returns a wrapper around it.
   */
  public static DateFormat applyTimeZoneOffset(DateFormat shortDateFormat, boolean _24HourArrowsFlag, Integer utcOffsetSeconds, Date d) {
    if (utcOffsetSeconds != null) {
      TimeZone deviceTimeZone = TimeZone.getDefault();
      int deviceTimeZoneOffsetSeconds = deviceTimeZone.getOffset(d.getTime()) / 1000;

      if (deviceTimeZoneOffsetSeconds != utcOffsetSeconds) {
        // The id keeps only whole hours, truncated: 19800 gives " GMT+5" and -12600 gives "
        // GMT-3", the minus coming from %d.
        String timeZoneId = String.format(AppContext.getLocaleOrUs(_24HourArrowsFlag), " GMT%s%d", utcOffsetSeconds < 0 ? "" : "+", utcOffsetSeconds / 3600);
        shortDateFormat.setTimeZone(new SimpleTimeZone(utcOffsetSeconds * 1000, timeZoneId));
        final DateFormat dateFormat = shortDateFormat;
        // The wrapper formats through the adjusted format; parse always returns null.
        shortDateFormat = new DateFormat() {
          public StringBuffer format(Date date, StringBuffer stringBuffer, FieldPosition field) {
            return dateFormat.format(date, stringBuffer, field);
          }

          public Date parse(String string, ParsePosition position) {
            return null;
          }
        };
      }
    }
    return shortDateFormat;
  }

}
