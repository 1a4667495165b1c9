/*
 * Fills one row of the analysis list with sleep metrics for a night or period, and sets a
 * comparison icon for each metric against a baseline record. The constructor copies the current
 * and baseline SleepData, reference time, period and slot count from the adapter, and looks up
 * every view. bind() then formats each value and picks a comparison drawable. It stores that
 * drawable and the formatted difference as view tags, and finally draws a three-slice pie from the
 * stage percentages. Taps on the twelve metric tiles are posted through a Handler and open a
 * single metrics dialog that receives this holder, as does a tap on the comparison banner; other
 * taps go back to the SleepAnalysis screen.
 */
package com.telnonex.applications.serenity.screens.analysis.views;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.chart.SleepStatUtils;
import com.telnonex.applications.serenity.screens.AnalysisDialog;
import com.telnonex.applications.serenity.screens.analysis.AnalysisAdapter;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.chart.graphs.PieThreeSlices;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;
import com.telnonex.support.TimeTextFormatter;
import com.telnonex.widget.FontFitTextView;
import com.telnonex.widget.TightTextView;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

public class SleepMetricsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  public TextView totalSleepView;
  public TextView totalSleepLabel;
  public TextView deepSleepView;
  public TextView deepSleepLabel;
  public TextView timeToSleepView;
  public TextView timeToSleepExtraView;
  public TextView efficiencyView;
  public TextView efficiencyLabel;
  public ImageView efficiencyIcon;
  public TextView sleepScoreView;
  public TextView sleepScoreLabel;
  public TextView lightSleepView;
  public TextView lightSleepLabel;
  public TextView wakeUpsView;
  public TextView sleepCountLabel;
  public TextView avgHeartRateView;
  public TextView avgBreathRateView;
  public TightTextView sleepGoalView;
  public TextView sleepGoalLabel;
  public ImageView sleepGoalIcon;
  public TextView remSleepView;
  public TextView remSleepLabel;
  public TextView awakeView;
  public TextView awakeLabel;
  public FontFitTextView remPercentView;
  public FontFitTextView lightPercentView;
  public FontFitTextView deepPercentView;
  public ImageView remPercentIcon;
  public ImageView lightPercentIcon;
  public ImageView deepPercentIcon;

  /**
   * Stage shares of the current record and of the baseline. bind() fills them and updatePieChart()
   * reads them; they stay 0 until bind() runs.
   */
  public int remPercent, lightPercent, deepPercent;
  public int remPercentOther, lightPercentOther, deepPercentOther;

  // When a metric is compared against the baseline
  private final int COMPARE_NEVER = 0;
  /**
   * These match the literal flags that bind() passes to bindMetric. 1 compares only when both
   * values are nonzero and also skips the text of a zero value. 2 compares unless the baseline is
   * -1, 3 always compares, and 0 never does.
   */
  private final int COMPARE_IF_BOTH_SET = 1;
  private final int COMPARE_IF_AVAILABLE = 2;
  private final int COMPARE_ALWAYS = 3;

  // How a metric value is rendered
  private final int FORMAT_DURATION = 0;
  /**
   * Chooses the formatter in bindMetric and formatDifference. Time-of-day values are in seconds,
   * and their difference is formatted the same way as a duration.
   */
  private final int FORMAT_NUMBER = 1;
  private final int FORMAT_TIME_OF_DAY = 2;

  /**
   * Passed to every comparison-colour lookup together with the stat and the two values.
   */
  private Long referenceTime;
  private SleepAnalysis analysis;

  private SleepData sleepData;
  private SleepData compareSleepData;
  private SummaryPeriod period;
  /**
   * Slot count from the adapter, which is only handed on to the metrics dialog.
   */
  private int extra;

  private PieThreeSlices sleepPieChart;
  private TextView weekLabel;
  private TextView monthLabel;
  private TextView yearLabel;

  private TightTextView sleepGoalExtraView;
  private TightTextView efficiencyExtraView;

  /**
   * Receives one message per tile tap, with what set to the tile id. It is bound to the looper of
   * the thread that built the holder, so the message is handled after the click callback returns.
   */
  private Handler clickHandler;
  /**
   * The last tapped metric tile, set just before its message is posted.
   */
  private View pendingView;
  /**
   * The twelve tappable tile ids. Both onClick and the handler test an id against each entry by
   * index, so changing the number of tiles means changing those checks too.
   */
  private int[] metricViewIds = new int[] {
      AppResources.Ids.metric_tile_1,
      AppResources.Ids.metric_tile_2,
      AppResources.Ids.metric_tile_3,
      AppResources.Ids.metric_tile_4,
      AppResources.Ids.metric_tile_5,
      AppResources.Ids.metric_tile_6,
      AppResources.Ids.metric_tile_7,
      AppResources.Ids.metric_tile_8,
      AppResources.Ids.metric_tile_9,
      AppResources.Ids.metric_tile_10,
      AppResources.Ids.metric_tile_11,
      AppResources.Ids.metric_tile_12,
  };

  /**
   * The data references are read once here. If the adapter later assigns new objects to its
   * fields, this holder still binds the old ones.
   */
  public SleepMetricsViewHolder(View itemView, SleepAnalysis analysis, AnalysisAdapter adapter) {
    super(itemView);
    this.analysis = analysis;
    sleepData = adapter.sleepData;
    compareSleepData = adapter.baselineSleepData;
    referenceTime = adapter.timestamp;
    period = adapter.period;
    extra = adapter.slotCount;

    // Header
    weekLabel = (TextView)itemView.findViewById(AppResources.Ids.week_label);
    monthLabel = (TextView)itemView.findViewById(AppResources.Ids.month_label);
    yearLabel = (TextView)itemView.findViewById(AppResources.Ids.year_label);

    // Individual metrics
    totalSleepView = (TextView)itemView.findViewById(AppResources.Ids.total_sleep_value);
    totalSleepLabel = (TextView)itemView.findViewById(AppResources.Ids.total_sleep_label);
    deepSleepView = (TextView)itemView.findViewById(AppResources.Ids.deep_sleep_value);
    deepSleepLabel = (TextView)itemView.findViewById(AppResources.Ids.deep_sleep_label);
    timeToSleepView = (TextView)itemView.findViewById(AppResources.Ids.time_to_sleep_value);
    timeToSleepExtraView = (TextView)itemView.findViewById(AppResources.Ids.time_to_sleep_label);
    efficiencyView = (TextView)itemView.findViewById(AppResources.Ids.efficiency_value);
    efficiencyLabel = (TextView)itemView.findViewById(AppResources.Ids.efficiency_label);
    efficiencyIcon = (ImageView)itemView.findViewById(AppResources.Ids.efficiency_icon);
    efficiencyExtraView = (TightTextView)itemView.findViewById(AppResources.Ids.efficiency_extra);
    sleepScoreView = (TextView)itemView.findViewById(AppResources.Ids.sleep_score_value);
    sleepScoreLabel = (TextView)itemView.findViewById(AppResources.Ids.sleep_score_label);
    lightSleepView = (TextView)itemView.findViewById(AppResources.Ids.light_sleep_value);
    lightSleepLabel = (TextView)itemView.findViewById(AppResources.Ids.light_sleep_label);
    wakeUpsView = (TextView)itemView.findViewById(AppResources.Ids.wake_ups_value);
    sleepCountLabel = (TextView)itemView.findViewById(AppResources.Ids.wake_ups_label);
    avgHeartRateView = (TextView)itemView.findViewById(AppResources.Ids.avg_heart_rate_value);
    sleepGoalView = (TightTextView)itemView.findViewById(AppResources.Ids.sleep_goal_value);
    sleepGoalLabel = (TextView)itemView.findViewById(AppResources.Ids.sleep_goal_label);
    sleepGoalExtraView = (TightTextView) itemView.findViewById(AppResources.Ids.sleep_goal_extra);
    sleepGoalIcon = (ImageView) itemView.findViewById(AppResources.Ids.sleep_goal_icon);
    remSleepView = (TextView)itemView.findViewById(AppResources.Ids.rem_sleep_value);
    remSleepLabel = (TextView)itemView.findViewById(AppResources.Ids.rem_sleep_label);
    awakeView = (TextView)itemView.findViewById(AppResources.Ids.awake_value);
    awakeLabel = (TextView)itemView.findViewById(AppResources.Ids.awake_label);
    avgBreathRateView = (TextView)itemView.findViewById(AppResources.Ids.avg_breath_rate_value);

    remPercentView = (FontFitTextView)itemView.findViewById(AppResources.Ids.rem_percent_value);
    lightPercentView = (FontFitTextView)itemView.findViewById(AppResources.Ids.light_percent_value);
    deepPercentView = (FontFitTextView)itemView.findViewById(AppResources.Ids.deep_percent_value);

    remPercentIcon = (ImageView)itemView.findViewById(AppResources.Ids.rem_percent_icon);
    lightPercentIcon = (ImageView)itemView.findViewById(AppResources.Ids.light_percent_icon);
    deepPercentIcon = (ImageView)itemView.findViewById(AppResources.Ids.deep_percent_icon);

    // Comparison Banner
    itemView.findViewById(AppResources.Ids.comparison_banner).setOnClickListener(this);

    // Pie Chart
    sleepPieChart = (PieThreeSlices)itemView.findViewById(AppResources.Ids.sleep_pie_chart);

    // On click listeners; metric clicks are posted through the handler to open the dialog
    for (int id : metricViewIds) {
      // Every tile and the banner use this holder as their listener, so onClick sorts taps by view
      // id.
      itemView.findViewById(id).setOnClickListener(this);
      clickHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
          // Because the id is checked again, a message whose what is not a tile id is dropped
          // without action. Returning true marks every message as handled.
          int id = msg.what;
          if (id == metricViewIds[0] || id == metricViewIds[1] || id == metricViewIds[2] || id == metricViewIds[3] ||
              id == metricViewIds[4] || id == metricViewIds[5] || id == metricViewIds[6] || id == metricViewIds[7] ||
              id == metricViewIds[8] || id == metricViewIds[9] || id == metricViewIds[10] || id == metricViewIds[11]) {
            openMetricsDialog(id);
          }
          return true;
        }
      });
    }
  }

  /**
   * Both data objects must be non-null, and so must the goal percentage, efficiency and bed time
   * getters' results, because intValue() is called on them. Only the label for the current period
   * is made visible. None is hidden here, so any other period leaves all three as the layout set
   * them.
   */
  public void bind() {
    if (period == SummaryPeriod.WEEK) {
      weekLabel.setVisibility(View.VISIBLE);
    } else if (period == SummaryPeriod.MONTH) {
      monthLabel.setVisibility(View.VISIBLE);
    } else if (period == SummaryPeriod.YEAR) {
      yearLabel.setVisibility(View.VISIBLE);
    }

    // Stage durations use flag 3, so their text is always set and an icon is always chosen, even
    // when a value is zero.
    bindMetric(totalSleepView, null, null, sleepData.getSleepTotal(), compareSleepData.getSleepTotal(), SleepStatUtils.SleepStat.TotalSleep,
        FORMAT_DURATION, 3);

    bindMetric(lightSleepView, null, null, sleepData.getLightTotal(), compareSleepData.getLightTotal(), SleepStatUtils.SleepStat.LightSleep,
        FORMAT_DURATION, 3);

    bindMetric(deepSleepView, null, null, sleepData.getDeepTotal(), compareSleepData.getDeepTotal(), SleepStatUtils.SleepStat.DeepSleep,
        FORMAT_DURATION, 3);

    bindMetric(awakeView, null, null, sleepData.getAwakeTotal(), compareSleepData.getAwakeTotal(), SleepStatUtils.SleepStat.Awake,
        FORMAT_DURATION, 3);

    bindMetric(remSleepView, null, null, sleepData.getRemTotal(), compareSleepData.getRemTotal(), SleepStatUtils.SleepStat.REMSleep,
        FORMAT_DURATION, 3);

    // The casts drop any fraction, so an average of 61.8 is shown and compared as 61.
    bindMetric(avgHeartRateView, null, null, (int)sleepData.getHrAvg(), (int)compareSleepData.getHrAvg(), SleepStatUtils.SleepStat.AvgHR,
        FORMAT_NUMBER, 3);

    // Here breathing rate keeps its rounded float value and uses the float comparison. Otherwise
    // it is shown as a truncated whole number, like heart rate.
    if (ConfigManager.isNotCustomBuild()) {
      bindBreathRate(AppUtils.roundToTenth((float) sleepData.getRrAvg()), AppUtils.roundToTenth((float) compareSleepData.getRrAvg()));
    } else {
      bindMetric(avgBreathRateView, null, null, (int)sleepData.getRrAvg(), (int)compareSleepData.getRrAvg(), SleepStatUtils.SleepStat.AvgBR,
          FORMAT_NUMBER, 3);
    }

    // The current count and the baseline count both come from getAwakeCount().
    bindMetric(wakeUpsView, null, null, sleepData.getAwakeCount(), compareSleepData.getAwakeCount(), SleepStatUtils.SleepStat.WakeUps,
        FORMAT_NUMBER, 3);

    // With flag 1, a zero score leaves the view's existing text. An icon is only chosen when both
    // current and baseline are nonzero, so 0 against 80 gives none.
    bindMetric(sleepScoreView, null, null, sleepData.getSleepScore(), compareSleepData.getSleepScore(),
        SleepStatUtils.SleepStat.SleepScore, FORMAT_NUMBER, 1);

    // These two metrics pass an extra view and an icon, so the comparison drawable goes on the
    // separate icon instead of beside the text.
    bindMetric(sleepGoalView, sleepGoalExtraView, sleepGoalIcon, sleepData.getGoalPercentage().intValue(), compareSleepData.getGoalPercentage().intValue(),
        SleepStatUtils.SleepStat.PercentSleepGoal, FORMAT_NUMBER, 1);

    bindMetric(efficiencyView, efficiencyExtraView, efficiencyIcon, sleepData.getSleepEfficiency().intValue(),
        compareSleepData.getSleepEfficiency().intValue(), SleepStatUtils.SleepStat.PercentEfficiency, FORMAT_NUMBER, 1);

    // For auto-detected sleep, bed time is shown as a time of day instead of a time-to-sleep
    // duration.
    boolean isAuto = sleepData.isAutoSleep(sleepData);
    boolean isCompareAuto = compareSleepData.isAutoSleep(compareSleepData);

    if (isAuto) {
      timeToSleepExtraView.setText(AppResources.Strings.time_to_sleep_auto_label);
      // Time of day is passed in seconds, so start minutes are scaled by 60. For example, 23:30 is
      // 1410 min, or 84600 s, and 22:45 is 81900 s, giving a 2700 s (45 min) difference. The
      // baseline is moved by a day when that brings it closer, so the gap wraps at midnight.
      int bedTime = sleepData.getBedTime().intValue() * 60;
      int compareBedTime = compareSleepData.getBedTime().intValue() * 60;
      // 43200 s is half a day. With bed time 00:30 (1800 s) and baseline 23:30 (84600 s), the gap
      // of 82800 exceeds it. The baseline therefore becomes -1800, and the two differ by 3600 s,
      // which is one hour.
      if (compareBedTime - bedTime > 43200) {
        compareBedTime -= 86400;
      } else if (bedTime - compareBedTime > 43200) {
        compareBedTime += 86400;
      }
      // Flag 2 picks an icon unless the shifted baseline is exactly -1.
      bindMetric(timeToSleepView, null, null, bedTime, compareBedTime,
          SleepStatUtils.SleepStat.TimeToSleep, FORMAT_TIME_OF_DAY, 2);
    } else if (isCompareAuto) {
      // Flag 0 shows the current duration but never picks an icon. resid stays 0, so no drawable
      // is set beside the text.
      bindMetric(timeToSleepView, null, null, sleepData.getTimeToSleepTotal(), compareSleepData.getTimeToSleepTotal(), SleepStatUtils.SleepStat.TimeToSleep,
          FORMAT_DURATION, 0);
    } else {
      bindMetric(timeToSleepView, null, null, sleepData.getTimeToSleepTotal(), compareSleepData.getTimeToSleepTotal(), SleepStatUtils.SleepStat.TimeToSleep,
          FORMAT_DURATION, 3);
    }

    // The plural form follows the current wake-up count, so 1 and 3 can select different wording.
    String quantityString = SleepzApplication.getInstance().getResources().getQuantityString(AppResources.PluralResources.wake_ups, sleepData.getAwakeCount());
    sleepCountLabel.setText(quantityString);

    // These must be set before updatePieChart, which reads the fields.
    remPercent = SleepStatUtils.percentValue(sleepData, SleepStatUtils.SleepStat.RemPercentSleep);
    lightPercent = SleepStatUtils.percentValue(sleepData, SleepStatUtils.SleepStat.LightPercentSleep);
    deepPercent = SleepStatUtils.percentValue(sleepData, SleepStatUtils.SleepStat.DeepPercentSleep);

    remPercentOther = SleepStatUtils.percentValue(compareSleepData, SleepStatUtils.SleepStat.RemPercentSleep);
    lightPercentOther = SleepStatUtils.percentValue(compareSleepData, SleepStatUtils.SleepStat.LightPercentSleep);
    deepPercentOther = SleepStatUtils.percentValue(compareSleepData, SleepStatUtils.SleepStat.DeepPercentSleep);

    bindMetricWithText(remPercentView, remPercentIcon, AppResources.Strings.rem_percent_format, remPercent, remPercentOther,
        SleepStatUtils.SleepStat.RemPercentSleep);

    bindMetricWithText(lightPercentView, lightPercentIcon, AppResources.Strings.light_percent_format, lightPercent, lightPercentOther,
        SleepStatUtils.SleepStat.LightPercentSleep);

    bindMetricWithText(deepPercentView, deepPercentIcon, AppResources.Strings.deep_percent_format, deepPercent, deepPercentOther,
        SleepStatUtils.SleepStat.DeepPercentSleep);

    updatePieChart();
  }

  /**
   * Slices are added in REM, light, deep order, and each is sized by its whole-number percentage.
   */
  private void updatePieChart() {
    ArrayList<PieEntry> slices = new ArrayList<>();
    slices.add(new PieEntry(remPercent));
    slices.add(new PieEntry(lightPercent));
    slices.add(new PieEntry(deepPercent));
    sleepPieChart.setSlices(slices);
  }

  /**
   * Float counterpart of bindMetric for breathing rate. It always sets the text and always picks
   * an icon, with no zero check. The difference goes through roundToTenth again, because
   * subtracting two floats can leave extra digits, and then the unit is appended.
   */
  private void bindBreathRate(float avgBR, float oldAvgBR) {
    avgBreathRateView.setText(String.valueOf(avgBR));
    int resid = SleepStatUtils.comparisonColorFloat(SleepStatUtils.SleepStat.AvgBR, avgBR, oldAvgBR, referenceTime);
    avgBreathRateView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resid, 0);
    avgBreathRateView.setTag(AppResources.Ids.stage_delta, resid);
    String diff = AppUtils.roundToTenth(Math.abs(avgBR - oldAvgBR)) + " " + SleepzApplication.getInstance().getResources().getString(AppResources.Strings.breath_rate_unit);
    avgBreathRateView.setTag(AppResources.Ids.stage_value, diff);
  }

  /**
   * Sets the text, chooses a comparison drawable, and stores the drawable and the formatted
   * difference as tags. They go on iconView when one is given, otherwise beside the text. For
   * example, a sleep score of 85 against 80 with flag 1 gives the text "85", an icon because both
   * values are nonzero, and a difference tag "5".
   */
  private void bindMetric(TextView metricView, TextView extraView, ImageView iconView, int val, int compVal,
                          SleepStatUtils.SleepStat stat, int timeTextFormatter, int infoPresenceFlag) {
    // The text is skipped only for flag 1 with a zero value. An unknown format constant also
    // leaves the text unchanged.
    if (infoPresenceFlag != 1 || val != 0) {
      if (timeTextFormatter == FORMAT_DURATION) {
        metricView.setText(TimeTextFormatter.formatGmtOffset(val));
      } else if (timeTextFormatter == FORMAT_TIME_OF_DAY) {
        TimeTextFormatter.setScaledText(metricView, AppUtils.formatTime(val, analysis.getHostActivity()), false);
      } else if (timeTextFormatter == FORMAT_NUMBER) {
        metricView.setText(String.valueOf(val));
      }
    }

    // Comparison icon only when the flag allows a meaningful comparison with the baseline
    int resid = 0;
    // resid stays 0 when no rule matches, and passing 0 to the compound-drawable setter shows no
    // end drawable.
    if ((infoPresenceFlag == 3) || (infoPresenceFlag == 1 && val != 0 && compVal != 0) ||
        (infoPresenceFlag == 2 && compVal != -1)) {
      resid = SleepStatUtils.comparisonColor(stat, val, compVal, referenceTime);
    }

    // The difference is computed and stored even when no icon was chosen.
    String diff = new StringBuilder().append(formatDifference(val, compVal, timeTextFormatter)).toString();
    // Stats without a case here get no suffix.
    switch (stat) {
      case AvgHR:
        diff += " " + SleepzApplication.getInstance().getResources().getString(AppResources.Strings.heart_rate_unit);
        break;
      case AvgBR:
        diff += " " + SleepzApplication.getInstance().getResources().getString(AppResources.Strings.breath_rate_unit);
        break;
      case PercentEfficiency:
        // The extra view is only ever shown here, never hidden, so a zero value keeps the
        // visibility from the layout. extraView must be non-null for these two stats.
        if (val != 0) {
          extraView.setVisibility(View.VISIBLE);
        }
        diff += SleepzApplication.getInstance().getResources().getString(AppResources.Strings.percent_sign);
        break;
      case PercentSleepGoal:
        if (val != 0) {
          extraView.setVisibility(View.VISIBLE);
        }
        diff += SleepzApplication.getInstance().getResources().getString(AppResources.Strings.percent_sign);
        break;
    }

    if (iconView == null) {
      metricView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resid, 0);
      metricView.setTag(AppResources.Ids.stage_delta, resid);
      metricView.setTag(AppResources.Ids.stage_value, diff);
    } else {
      iconView.setImageResource(resid);
      iconView.setTag(AppResources.Ids.stage_delta, resid);
      iconView.setTag(AppResources.Ids.stage_value, diff);
    }
  }

  /**
   * Always picks an icon. The text view's stage_value tag holds the raw percentage, while the
   * icon's tag holds the difference; 22 against 18 gives "22" and "4".
   */
  private void bindMetricWithText(TextView metricView, ImageView iconView, int format, int valo, int valp,
                                  SleepStatUtils.SleepStat stat) {
    metricView.setText(new StringBuilder().append(analysis.getString(format, valo)).toString());
    int resid = SleepStatUtils.comparisonColor(stat, valo, valp, referenceTime);
    String diff = new StringBuilder().append(formatDifference(valo, valp, FORMAT_NUMBER)).toString();
    metricView.setTag(AppResources.Ids.stage_value, new StringBuilder().append(Integer.toString(valo)).toString());
    iconView.setImageResource(resid);
    iconView.setTag(AppResources.Ids.stage_delta, resid);
    iconView.setTag(AppResources.Ids.stage_value, diff);
  }

  /**
   * Returns only the size of the gap and loses its sign, so 5 against 9 and 9 against 5 both give
   * 4. Time-of-day gaps are formatted as durations.
   */
  private String formatDifference(int valo, int valp, int timeTextFormatter) {
    String diff;
    int abs = Math.abs(valo - valp);
    if (timeTextFormatter == FORMAT_DURATION || timeTextFormatter == FORMAT_TIME_OF_DAY) {
      diff = TimeTextFormatter.formatGmtOffset(abs);
    } else {
      diff = Integer.toString(abs);
    }
    return diff;
  }

  @Override
  public void onClick(View view) {
    if (view == null) {
      return;
    }

    int id = view.getId();
    if ((id == metricViewIds[0] || id == metricViewIds[1] || id == metricViewIds[2] || id == metricViewIds[3] ||
        id == metricViewIds[4] || id == metricViewIds[5] || id == metricViewIds[6] || id == metricViewIds[7] ||
        id == metricViewIds[8] || id == metricViewIds[9] || id == metricViewIds[10] || id == metricViewIds[11])) {
      // The tile is kept and its id is posted as the message's what. The dialog then opens from
      // the handler on a later pass of the looper, not inside this click.
      pendingView = view;
      Message message = Message.obtain(clickHandler, id);
      clickHandler.sendMessage(message);
    } else if (id == AppResources.Ids.comparison_banner) {
      // The banner opens the same dialog directly and passes its own id.
      openMetricsDialog(id);
    } else {
      // Any other view is handed to the screen's own click handling.
      analysis.onClick(view);
    }
  }

  /**
   * Does nothing when a fragment tagged DialogMetrics is already found, so repeated taps don't
   * stack dialogs. Otherwise the new dialog is configured with the clicked id, this holder, the
   * period and the slot count before it is shown.
   */
  private void openMetricsDialog(int id) {
    FragmentManager fragmentManager = analysis.requireActivity().getSupportFragmentManager();
    Fragment fragment = fragmentManager.findFragmentByTag("DialogMetrics");
    if (fragment != null) {
      return;
    }
    AnalysisDialog dialog = new AnalysisDialog();
    dialog.configure(analysis.getHostActivity(), id, this, period, extra);
    dialog.setStyle(1, AppResources.Styles.metrics_dialog);
    dialog.show(fragmentManager, "DialogMetrics");
  }
}
