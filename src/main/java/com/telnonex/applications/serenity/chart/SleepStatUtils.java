/*
 * Helpers for the sleep summary screens that compare a session or period against an earlier one.
 * findPreviousValidIndex picks the earlier entry to compare with, and getChangeBaseline decides
 * whether a baseline exists. comparisonColor and its variants turn the sign of a difference,
 * together with whether higher is better for the stat, into an arrow drawable id. bindDelta then
 * shows that arrow with a text made of a sign, the stat label and a plural session count.
 * Throughout, an arrow id of 0 means there is no comparison.
 */
package com.telnonex.applications.serenity.chart;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.widgets.SleepDataList;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;

//---------------------------------------------------------------------------
public class SleepStatUtils {

  /**
   * Walks back from index - 1 to 0 and returns the first entry with a session id; weekly, monthly
   * and yearly entries must also have more than 2, 14 or 182 days with data. If none qualifies, or
   * index is 0 or less, index itself is returned, which lets getChangeBaseline see that nothing
   * earlier was found.
   */
  public static int findPreviousValidIndex(int index, SleepDataList summaryData, SummaryPeriod period) {
    int startIndex = index;

    for (int i = startIndex; i > 0; i--) {
      index--;
      if (summaryData.getSleepData(index).getSessionId() != null) {
        if (period == SummaryPeriod.DAY) {
          return index;
        } else {
          // Any other non-DAY period keeps a minimum of 0, so it needs at least one day with data.
          int minCount = 0;
          switch (period) {
            case WEEK:
              minCount = 2;
              break;
            case MONTH:
              minCount = 14;
              break;
            case YEAR:
              minCount = 182;
              break;
          }

          if (summaryData.getSleepData(index).getDaysWithData() > minCount) {
            return index;
          }
        }
      }
    }

    return startIndex;
  }

  /**
   * Returns the baseline only when the two indexes differ and both session counts meet the
   * period's minimum of 3, 15 or 183. These minimums match the more than 2, 14 or 182 days that
   * findPreviousValidIndex requires, and DAY has no minimum. A null result turns the arrow off in
   * comparisonColor.
   */
  public static Long getChangeBaseline(int index, int initialIndex, SummaryPeriod period, long baseline, int numSessions, int initialSessions) {
    // No baseline if index equals the initial index
    if (index == initialIndex) {
      return null;
    }

    // No baseline if Week summary and less than 3 sessions
    if (period == SummaryPeriod.WEEK && (numSessions < 3 || initialSessions < 3)) {
      return null;
    }

    // No baseline if Month summary and less than 15 sessions
    if (period == SummaryPeriod.MONTH && (numSessions < 15 || initialSessions < 15)) {
      return null;
    }

    // No baseline if Year summary and less than 183 sessions
    if (period == SummaryPeriod.YEAR && (numSessions < 183 || initialSessions < 183)) {
      return null;
    }

    return baseline;
  }

  public enum SleepStat {
    TotalSleep, SleepScore, WeekdaySleepScore, WeekendSleepScore, PercentSleepGoal,
    DeepSleep, LightSleep, REMSleep, TimeToSleep, WakeUps,
    Awake, PercentEfficiency, AvgHR, AvgBR, BedTime,
    LightPercentSleep, RemPercentSleep, DeepPercentSleep, AwakePercent
  }

  //---------------------------------------------------------------------------
  public static int comparisonColor(SleepStat sleepStat, int value1, int value2, Long baseline) {
    // Returns an arrow drawable id, or 0 when there is no baseline or the stat has no better
    // direction; bindDelta hides the delta text on 0.
    if (baseline == null)
      return 0;
    final Boolean higherBetter = isHigherBetter(sleepStat);
    if (higherBetter == null)
      return 0;
    else
      return diffColorInt(higherBetter, value1, value2);
  }

  //---------------------------------------------------------------------------
  public static int comparisonColorFloat(SleepStat sleepStat, float value1, float value2, Long baseline) {
    // Works like comparisonColor but compares floats exactly, so any nonzero difference, however
    // small, shows an up or down arrow.
    if (baseline == null)
      return 0;
    final Boolean higherBetter = isHigherBetter(sleepStat);
    if (higherBetter == null)
      return 0;
    else
      return diffColorFloat(higherBetter, value1, value2);
  }


  //---------------------------------------------------------------------------
  private static Boolean isHigherBetter(SleepStat sleepStat) {
    // Every current SleepStat has a case here, so the null default applies only to a constant
    // added without one. LightSleep counts as higher-better while LightPercentSleep counts as
    // lower-better.
    final Boolean higherBetter;
    switch (sleepStat) {
      case DeepSleep:
      case SleepScore:
      case WeekdaySleepScore:
      case WeekendSleepScore:
      case PercentSleepGoal:
      case LightSleep:
      case REMSleep:
      case RemPercentSleep:
      case DeepPercentSleep:
      case PercentEfficiency:
      case TotalSleep:
        higherBetter = true;
        break;
      case LightPercentSleep:
      case BedTime:
      case TimeToSleep:
      case WakeUps:
      case Awake:
      case AvgBR:
      case AvgHR:
      case AwakePercent:
        higherBetter = false;
        break;
      default:
        higherBetter = null;
    }
    return higherBetter;
  }

  //---------------------------------------------------------------------------
  public static int percentValue(final SleepData sleepData, final SleepStat stat) {
    if (sleepData == null)
      return 0;

    // Percentages are taken of REM plus light plus deep time only, so awake time is excluded; with
    // none of that time, the result is 0.
    float totalTime = sleepData.getRemTotal() + sleepData.getLightTotal() + sleepData.getDeepTotal();
    if (totalTime == 0)
      return 0;
    switch (stat) {
      case DeepPercentSleep:
        return Math.round((sleepData.getDeepTotal() * 100L) / totalTime);
      case RemPercentSleep:
        return Math.round((sleepData.getRemTotal() * 100L) / totalTime);
      case LightPercentSleep:
        // Light is 100 minus the rounded REM and deep shares, so the three add to 100. With 1 unit
        // of each, REM and deep round to 33 and light gets 34.
        return 100 - Math.round((sleepData.getRemTotal() * 100L) / totalTime) - Math.round((sleepData.getDeepTotal() * 100L) / totalTime);
      default:
        return 0;
    }
  }

  //---------------------------------------------------------------------------
  private static int diffColorInt(final boolean higherBetter, int value1, int value2) {
    // A positive difference gives an up arrow, marked good or bad by higherBetter, and a negative
    // one gives the matching down arrow.
    switch (value1 - value2) {
      case 0:
        return AppResources.DrawableRes.arrow_neutral; // neutral arrow
      default:
        if (value1 - value2 > 0)
          return higherBetter ? AppResources.DrawableRes.arrow_up_good : AppResources.DrawableRes.arrow_up_bad; // better / worse
        else
          return higherBetter ? AppResources.DrawableRes.arrow_down_bad : AppResources.DrawableRes.arrow_down_good; // worse / better
    }
  }

  //---------------------------------------------------------------------------
  private static int diffColorFloat(final boolean higherBetter, float value1, float value2) {
    float diff = value1 - value2;
    if (diff == 0.0f)
      return AppResources.DrawableRes.arrow_neutral; // neutral arrow
    if (diff > 0)
      return higherBetter ? AppResources.DrawableRes.arrow_up_good : AppResources.DrawableRes.arrow_up_bad; // better / worse
    else
      return higherBetter ? AppResources.DrawableRes.arrow_down_bad : AppResources.DrawableRes.arrow_down_good; // worse / better
  }

  //---------------------------------------------------------------------------
  public static int diffColorDouble(final boolean higherBetter, double value1, double value2, String format) {
    String val1, val2;
    double v1, v2;

    // Both values are formatted and parsed back, so differences hidden at the displayed precision
    // count as equal. With "%.1f", 7.04 and 6.96 both become 7.0 and give the neutral arrow.
    val1 = String.format(format, value1);
    val2 = String.format(format, value2);

    try {
      v1 = Double.parseDouble(val1);
      v2 = Double.parseDouble(val2);
    } catch (NumberFormatException e) {
      // If the formatted text can't be parsed, for instance when the default locale writes a
      // decimal comma, 0 is returned and the delta is treated as absent.
      return 0;
    }

    int result;
    double diff = v1 - v2;
    if (diff == 0.0) {
      result = AppResources.DrawableRes.arrow_neutral; // neutral arrow
    } else if (diff > 0) {
      result = higherBetter ? AppResources.DrawableRes.arrow_up_good : AppResources.DrawableRes.arrow_up_bad; // better / worse
    } else {
      result = higherBetter ? AppResources.DrawableRes.arrow_down_bad : AppResources.DrawableRes.arrow_down_good; // worse / better
    }

    return result;
  }


  //---------------------------------------------------------------------------
  public static void bindDelta(int arrowResourceId, String statLabelText, TextView deltaText,
                               ImageView deltaImage, SummaryPeriod summaryPeriod, ActivityBase mActivity, int numberOfSessions) {
    // A zero id hides the text but leaves deltaImage as it was.
    if (arrowResourceId != 0) {
      int upArrowGood = AppResources.DrawableRes.arrow_up_good;
      int upArrowBad = AppResources.DrawableRes.arrow_up_bad;
      int downArrowGood = AppResources.DrawableRes.arrow_down_good;
      int downArrowBad = AppResources.DrawableRes.arrow_down_bad;
      int neutralArrow = AppResources.DrawableRes.arrow_neutral;

      Drawable mDrawable = mActivity.getDrawable(arrowResourceId);

      deltaImage.setImageDrawable(mDrawable);

      StringBuilder stringBuilder = new StringBuilder();
      // The sign follows the arrow's direction, not whether the change is good or bad. The neutral
      // arrow, and any unrecognized id, gets the delta_neutral string instead.
      if (arrowResourceId == upArrowGood || arrowResourceId == upArrowBad) {
        stringBuilder.append("+");
      } else if (arrowResourceId == downArrowGood || arrowResourceId == downArrowBad) {
        stringBuilder.append("-");
      } else {
        stringBuilder.append(mActivity.getString(AppResources.Strings.delta_neutral)).append(" ");
      }

      // Every id except the neutral arrow also gets the stat label, so the text reads as the sign,
      // then the label, then the period's session count.
      if (arrowResourceId != neutralArrow) {
        stringBuilder.append(statLabelText).append(" ");
      }

      // numberOfSessions both selects the plural form and fills the string's placeholder, and a
      // period with no case adds nothing.
      switch (summaryPeriod) {
        case WEEK:
          stringBuilder.append(mActivity.getResources().getQuantityString(AppResources.PluralResources.week_sessions, numberOfSessions, numberOfSessions));
          break;
        case MONTH:
          stringBuilder.append(mActivity.getResources().getQuantityString(AppResources.PluralResources.month_sessions, numberOfSessions, numberOfSessions));
          break;
        case YEAR:
          stringBuilder.append(mActivity.getResources().getQuantityString(AppResources.PluralResources.year_sessions, numberOfSessions, numberOfSessions));
          break;
        case DAY:
          stringBuilder.append(mActivity.getResources().getQuantityString(AppResources.PluralResources.day_sessions, numberOfSessions, numberOfSessions));
          break;
      }

      deltaText.setText(stringBuilder.toString());
      deltaText.setVisibility(View.VISIBLE);
    } else {
      deltaText.setVisibility(View.GONE);
    }
  }
}
