/*
 * Shows the newest night's sleep summary, built from the latest SleepData in FSPDatabase: a score
 * ring split by deep, light and REM totals, stage rows, heart rate, an optional breathing anomaly
 * index, four environmental ratings, coaching tips and a dialog for server sleep failures.
 * onCreateView binds every view. onResume may hand over to a recording screen; otherwise it calls
 * refreshDisplay, which fills those views and stores lastSleep, previousSleep and comparisonKey.
 * MetricCycler, running from onStart to onStop on uiHandler, then reads that state to fade the
 * metric picker through each metric and highlight the matching ring. RecordingManager and top-bar
 * callbacks, registered in onResume and removed in onPause, either leave the screen for a
 * recording in progress or refresh it.
 */
package com.telnonex.applications.serenity.screens;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telnonex.analytics.Analytics;
import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.RecordingManager;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.StackedProgressRings;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings.Level;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings.Rating;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings.SensorType;
import com.telnonex.applications.serenity.chart.SleepStatUtils;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.widgets.SleepDataList;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Coaching;
import com.telnonex.smartbed.flan.dao.CurrentRecording;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;
import com.telnonex.support.TimeTextFormatter;
import com.telnonex.widget.ViewPicker;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own RecordingListener, top-bar listener and click listener. Click routing is by
 * view id in onClick, so each clickable view set up in onCreateView needs a branch there or it
 * falls through to super.onClick.
 */
public class Dashboard
   extends
      ScreenFragment
   implements
      RecordingManager.RecordingListener,
      FragmentTop.TopListener,
      View.OnClickListener
{
   /**
    * Created in onCreate and shared by the delayed start in onStart and by MetricCycler;
    * MetricCycler.stop removes every callback and message on it, the delayed start included.
    */
   private Handler                  uiHandler;
   /**
    * True while a failure dialog is open; showSleepFailures returns early while it is set, and
    * each dialog button clears it.
    */
   private boolean                  syncDialogShown;
   /**
    * Baseline from SleepStatUtils.getChangeBaseline, set in refreshDisplay and passed to every
    * comparison colour call there and in MetricCycler, so all icons compare the same pair of
    * nights.
    */
   private Long                     comparisonKey;
   /**
    * The four rating drawables come from resources in onCreateView; clearIconDrawable is read from
    * the clear_icon view and blanks the rating icons that do not match the current level.
    */
   private Drawable                 goodDrawable, midDrawable, badDrawable, unknownDrawable, clearIconDrawable;
   private Animation                fadeInAnimation;
   private Animation                fadeOutAnimation;
   private StackedProgressRings     sleepRings;
   /**
    * Started in onStart, either at once or after a delay, and stopped in onStop.
    */
   private MetricCycler             metricCycler = new MetricCycler();
   private TextView                 headline;
   private TextView                 scoreLabel;
   private TextView                 dateLabel;
   private TextView                 timeAsleepLabel;
   private ViewPicker               metricPicker;
   private TextView                 durationValue;
   private TextView                 sleepScoreValue;
   private ImageView                sleepScoreIcon;
   private ImageView                totalSleepIcon;
   private ImageView                lightSleepIcon;
   private ImageView                deepSleepIcon;
   private ImageView                remSleepIcon;
   private ImageView                sleepGoalIcon;

   private TextView                 heartRateValue;
   private TextView                 heartRateUnit;
   private ImageView                avgHrIcon;
   private ImageView                pulseImage;

   private View                     ringsContainer;
   private View                     summaryButton;
   private View                     chemicalGroup;
   private ImageView                chemicalIconLeft, chemicalIconMid, chemicalIconRight;
   private View                     chemicalNormal;
   private TextView                 chemicalLabel;
   private View                     chemicalAlert;
   private View                     co2Group;
   private ImageView                co2IconLeft, co2IconMid, co2IconRight;
   private TextView                 co2Label;
   private View                     co2Normal;
   private View                     co2Alert;
   private View                     humidityGroup;
   private ImageView                humidityIconLeft, humidityIconMid, humidityIconRight;
   private TextView                 humidityLabel;
   private View                     humidityNormal;
   private View                     humidityAlert;
   private View                     temperatureGroup;
   private ImageView                temperatureIconLeft, temperatureIconMid, temperatureIconRight;
   private TextView                 temperatureLabel;
   private View                     temperatureNormal;
   private View                     temperatureAlert;
   private View                     airQualityCard;
   /**
    * Average readings for lastSleep set by loadEnvironmentalValues; null shows the no-reading
    * state, unless the sensor's calibration status is 1 or 2, which is checked first.
    */
   private Float                    chemicalValue;
   private Float                    co2Value;
   private Float                    humidityValue;
   private View                     leftSectionCard, rightSectionCard;
   private Float                    temperatureValue;
   private View                     processingPanel;
   /**
    * lastSleep and previousSleep are written by refreshDisplay and read later by MetricCycler for
    * the stage comparison icons; previousSleep may be null, and then no comparison icon is
    * changed.
    */
   private SleepData                lastSleep;
   private SleepData                previousSleep;
   /**
    * Static, so every Dashboard instance shares it for the life of the process; once a FirstTime
    * argument of false clears it, it stays false and no later start delays the metric cycling.
    */
   private static boolean           firstTime = true;
   /**
    * Sleep summary id of the first loaded coaching tip, or 0 when there is none; a coaching card
    * click passes it to SleepAnalysis as show_summary.
    */
   private long                     coachingTipId;
   /**
    * Written by refreshDisplay and read by Metric.next. Metric is a static nested enum, so it can
    * reach only a static field here.
    */
   private static boolean           hasBai    = false;

   /**
    * Index of the tip on screen; -1 means none yet, so the next showNextCoachingTip call shows
    * index 0.
    */
   int                              coachingIndex = -1;

   @Override
   public void onStateChanged(boolean _started) {
      // A started recording with ModeFlags ready swaps in the recording screen and skips the
      // refresh; any other state change refreshes the dashboard.
      if(_started && ModeFlags.isReady()) {
         replaceScreen(new RecordingInProgress());
         return;
      }
      // runOnUiThread runs the refresh on the main thread, posting it if the callback arrives on
      // another thread, because refreshDisplay changes views.
      getHostActivity().runOnUiThread(new Runnable() {
         public void run() {
            refreshDisplay();
         }
      });
   }

   @Override
   protected void getSendFeedbackUrl() {
      // resetCoachingTip reaches showNextCoachingTip, which dereferences getView() without a
      // check, so this guard keeps the three calls off a fragment without a view.
      if(isResumed() && getView() != null) {
         resetCoachingTip();
         refreshDisplay();
         showSleepFailures();
      }
   }

   @Override
   public void getSendFeedbackCloseUrl() {
      // The fade animations are loaded in onCreateView only under this same condition, so they
      // exist here; the fade-out ends by starting the repeating fade-in.
      if((AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME)) {
         pulseImage.startAnimation(fadeOutAnimation);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The no-argument Handler binds to the looper of the thread running onCreate, the main
      // thread, so every task posted to it runs where views may be changed.
      uiHandler = new Handler();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View ret = inflateScreen(inflater, container, AppResources.Layouts.dashboard);
      // The coaching card takes clicks only in this configuration; otherwise it is hidden and the
      // two placeholders take its place.
      if(AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME) {
         ret.findViewById(AppResources.Ids.coaching_card).setOnClickListener(this);
      } else {
         ret.findViewById(AppResources.Ids.coaching_card).setVisibility(View.GONE);
         ret.findViewById(AppResources.Ids.coaching_placeholder_top).setVisibility(View.VISIBLE);
         ret.findViewById(AppResources.Ids.coaching_placeholder_bottom).setVisibility(View.VISIBLE);
      }
      ret.findViewById(AppResources.Ids.date_label).setOnClickListener(this);
      ret.findViewById(AppResources.Ids.summary_button).setOnClickListener(this);
      // These three cards are kept as fields because refreshDisplay toggles their visibility in
      // both the processing and normal states.
      airQualityCard = ret.findViewById(AppResources.Ids.air_quality_card);
      airQualityCard.setOnClickListener(this);
      leftSectionCard = ret.findViewById(AppResources.Ids.left_section_card);
      leftSectionCard.setOnClickListener(this);
      rightSectionCard = ret.findViewById(AppResources.Ids.right_section_card);
      rightSectionCard.setOnClickListener(this);

      // The picker is both a click target and the view whose shown child and alpha MetricCycler
      // drives.
      metricPicker = ret.findViewById(AppResources.Ids.metric_picker);
      metricPicker.setOnClickListener(this);
      sleepRings = ret.findViewById(AppResources.Ids.sleep_rings);
      ringsContainer = ret.findViewById(AppResources.Ids.rings_container);
      processingPanel = ret.findViewById(AppResources.Ids.processing_panel);
      headline = (TextView)ret.findViewById(AppResources.Ids.headline);
      summaryButton = ret.findViewById(AppResources.Ids.summary_button);
      scoreLabel = (TextView)ret.findViewById(AppResources.Ids.score_label);
      dateLabel = (TextView)ret.findViewById(AppResources.Ids.date_label);
      timeAsleepLabel = (TextView)ret.findViewById(AppResources.Ids.time_asleep_label);
      heartRateValue = (TextView)ret.findViewById(AppResources.Ids.heart_rate_value);
      sleepScoreValue = (TextView)ret.findViewById(AppResources.Ids.sleep_score_value);
      durationValue = (TextView)ret.findViewById(AppResources.Ids.duration_value);
      pulseImage = (ImageView)ret.findViewById(AppResources.Ids.pulse_image);
      heartRateUnit = (TextView)ret.findViewById(AppResources.Ids.heart_rate_unit);
      avgHrIcon = (ImageView)ret.findViewById(AppResources.Ids.avg_hr_icon);
      sleepGoalIcon = (ImageView)ret.findViewById(AppResources.Ids.sleep_goal_icon);
      sleepScoreIcon = (ImageView)ret.findViewById(AppResources.Ids.sleep_score_icon);
      totalSleepIcon = (ImageView)ret.findViewById(AppResources.Ids.total_sleep_icon);
      lightSleepIcon = (ImageView)ret.findViewById(AppResources.Ids.light_sleep_icon);
      deepSleepIcon = (ImageView)ret.findViewById(AppResources.Ids.deep_sleep_icon);
      remSleepIcon = (ImageView)ret.findViewById(AppResources.Ids.rem_sleep_icon);
      chemicalGroup = ret.findViewById(AppResources.Ids.chemical_group);
      chemicalIconLeft = (ImageView)ret.findViewById(AppResources.Ids.chemical_icon_left);
      chemicalIconMid = (ImageView)ret.findViewById(AppResources.Ids.chemical_icon_mid);
      chemicalIconRight = (ImageView)ret.findViewById(AppResources.Ids.chemical_icon_right);
      chemicalNormal = ret.findViewById(AppResources.Ids.chemical_normal);
      chemicalLabel = (TextView)ret.findViewById(AppResources.Ids.chemical_label);
      chemicalAlert = ret.findViewById(AppResources.Ids.chemical_alert);
      co2Group = ret.findViewById(AppResources.Ids.co2_group);
      co2IconLeft = (ImageView)ret.findViewById(AppResources.Ids.co2_icon_left);
      co2IconMid = (ImageView)ret.findViewById(AppResources.Ids.co2_icon_mid);
      co2IconRight = (ImageView)ret.findViewById(AppResources.Ids.co2_icon_right);
      co2Normal = ret.findViewById(AppResources.Ids.co2_normal);
      co2Label = (TextView)ret.findViewById(AppResources.Ids.co2_label);
      co2Alert = ret.findViewById(AppResources.Ids.co2_alert);
      humidityGroup = ret.findViewById(AppResources.Ids.humidity_group);
      humidityIconMid = (ImageView)ret.findViewById(AppResources.Ids.humidity_icon_mid);
      humidityIconLeft = (ImageView)ret.findViewById(AppResources.Ids.humidity_icon_left);
      humidityIconRight = (ImageView)ret.findViewById(AppResources.Ids.humidity_icon_right);
      humidityNormal = ret.findViewById(AppResources.Ids.humidity_normal);
      humidityLabel = (TextView)ret.findViewById(AppResources.Ids.humidity_label);
      humidityAlert = ret.findViewById(AppResources.Ids.humidity_alert);
      temperatureGroup = ret.findViewById(AppResources.Ids.temperature_group);
      temperatureIconLeft = (ImageView)ret.findViewById(AppResources.Ids.temperature_icon_left);
      temperatureIconMid = (ImageView)ret.findViewById(AppResources.Ids.temperature_icon_mid);
      temperatureIconRight = (ImageView)ret.findViewById(AppResources.Ids.temperature_icon_right);
      temperatureNormal = ret.findViewById(AppResources.Ids.temperature_normal);
      temperatureLabel = (TextView)ret.findViewById(AppResources.Ids.temperature_label);
      temperatureAlert = ret.findViewById(AppResources.Ids.temperature_alert);
      // The clear drawable is taken from a view in the inflated layout, not from a resource id.
      clearIconDrawable = ((ImageView)ret.findViewById(AppResources.Ids.clear_icon)).getDrawable();

      goodDrawable = ContextCompat.getDrawable(getContext(), AppResources.DrawableRes.rating_good);
      midDrawable = ContextCompat.getDrawable(getContext(), AppResources.DrawableRes.rating_mid);
      badDrawable = ContextCompat.getDrawable(getContext(), AppResources.DrawableRes.rating_bad);
      unknownDrawable = ContextCompat.getDrawable(getContext(), AppResources.DrawableRes.rating_unknown);

      // Pulse animations are only created under this condition; every use of them sits behind the
      // same test.
      if((AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME)) {
         fadeInAnimation = AnimationUtils.loadAnimation(getHostActivity(), AppResources.Animations.fade_in);
         fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Restarting the same fade-in from its own end callback makes the pulse repeat until
            // clearAnimation is called, which refreshDisplay does as its last step.
            @Override
            public void onAnimationEnd(Animation animation) {
               pulseImage.clearAnimation();
               pulseImage.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
         });
         fadeOutAnimation = AnimationUtils.loadAnimation(getHostActivity(), AppResources.Animations.fade_out);
         fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // After fading out, control joins the fade-in loop instead of stopping.
            @Override
            public void onAnimationEnd(Animation animation) {
               pulseImage.clearAnimation();
               pulseImage.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
         });
      }

      return ret;
   }

   @Override
   public void onStart() {
      super.onStart();
      if(getArguments() != null) {
         // The FirstTime argument defaults to true, so an absent key keeps the static value; the
         // key is then removed so later starts of this instance ignore it.
         firstTime = firstTime && getArguments().getBoolean("FirstTime", true);
         getArguments().remove("FirstTime");
      }

      // On the first showing the metric cycling starts with a delay
      if(firstTime) {
         // The delayed start is posted on uiHandler, so if onStop runs within the 3500 ms,
         // MetricCycler.stop removes it before it fires.
         uiHandler.postDelayed(new Runnable() {
            public void run() {
               metricCycler.start();
            }
         }, 3500);
      } else {
         metricCycler.start();
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Portrait is requested on every resume, since another screen may have changed the
      // orientation.
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      // The top listener is added before the early returns, so it is registered on every resume
      // path and matched by the removal in onPause.
      FragmentTop top = ((Main)getHostActivity()).getTopFragment();
      top.addListener(this);
      // A pending recording with ModeFlags ready wins over the one-shot start request; both paths
      // return before the refresh and before the RecordingManager listener is added.
      if(RecordingManager.checkPending() && (ModeFlags.isReady())) {
         replaceScreen(new RecordingInProgress());
         return;
      }
      else if(getArguments() != null &&
         getArguments().getBoolean("OPEN_START_RECORDING", false))
      {
         pushScreen(getHostActivity().createRecordingScreen());
         // Removing the flag makes the request one-shot: coming back to this screen later does not
         // push the recording screen again.
         getArguments().remove("OPEN_START_RECORDING");
         return;
      }
      // While a recording is processing or recovering, a sleep download is queued. It is forced
      // only if the last summary query is over 300,000 ms old: six minutes ago gives 360,000 and
      // forces it, two minutes does not.
      if(RecordingManager.getRecordingState() == CurrentRecording.RecordingState.Processing ||
         RecordingManager.getRecordingState() == CurrentRecording.RecordingState.Recovering)
      {
         long lastQueryMs = AppPrefs.getLastServerSummaryTimeMs();
         boolean force = (System.currentTimeMillis() - lastQueryMs) > 5L * 60L * 1000L;
         ServerSync.enqueueDownloadSleep(force);
      }
      // Screen content is filled before the coaching tip advances; showNextCoachingTip runs on
      // each resume, so each return shows the next tip.
      refreshDisplay();
      updateStatusView(0);
      showSleepFailures();
      maybeShowReviewPopup();
      showNextCoachingTip();
      top.updateDisplay();

      // Registered after the first refresh; onPause removes it again.
      RecordingManager.addListener(this);
   }

   private List<Coaching> loadCoachingTips() {
      // An empty or null result sets coachingTipId to 0 and returns null, so callers leave the
      // current tip text as it is.
      List<Coaching> tips = FSPDatabase.getInstance().getLatestCoaching((String)null);
      if(tips == null || tips.size() <= 0) {
         coachingTipId = 0;
         return null;
      }
      // The summary id comes from the first tip only, whichever tip is on screen.
      coachingTipId = tips.get(0).getSleepSummaryId();
      return tips;
   }

   private void showNextCoachingTip() {
      List<Coaching> tips = loadCoachingTips();
      if(tips != null && tips.size() > 0) {
         // The index wraps by modulo: with three tips it runs -1, 0, 1, 2, 0. If the list shrank,
         // the result stays in range, since an index of 4 with two tips gives 5 % 2 = 1.
         coachingIndex = (coachingIndex + 1) % tips.size();
         ((TextView)getView().findViewById(AppResources.Ids.coaching_text)).setText(tips.get(coachingIndex).getBody());
      }
   }

   private void resetCoachingTip() {
      // The index is set to -1 before showNextCoachingTip increments it. The tip shown is then
      // index 0.
      coachingIndex = -1;
      showNextCoachingTip();
   }

   @Override
   public void onPause() {
      // Removal mirrors both registrations made in onResume.
      super.onPause();
      ((Main)getHostActivity()).getTopFragment().removeListener(this);
      RecordingManager.removeListener(this);
   }

   @Override
   public void onStop() {
      super.onStop();
      // Stops the cycler and clears every uiHandler callback, including the delayed start posted
      // in onStart.
      metricCycler.stop();
   }

   /**
    * At most one failure dialog is shown at a time. syncDialogShown blocks further dialogs, and
    * either button clears it; OK first acknowledges every listed failure.
    */
   private void showSleepFailures() {
      final ArrayList<ActrackClientBase.SleepFailure> failures = ServerSync.getSleepFailures();
      // Returning on an empty list also makes sure at least one entry is built, which the trim
      // after the loop relies on.
      if(failures == null || failures.size() == 0) {
         return;
      }
      if(syncDialogShown) {
         return;
      }
      StringBuilder sb = new StringBuilder();
      // Each header uses a short localized date and time in the device's zone.
      DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT, FormatStyle.SHORT);
      for(ActrackClientBase.SleepFailure failure : failures) {
         // Marks where this failure's text begins, so the default branch can drop the header it
         // already appended.
         int entryStart = sb.length();
         // startTimeSecs is in seconds, so it is scaled to milliseconds: 1,500 s becomes 1,500,000
         // ms.
         sb.append(getString(AppResources.Strings.sleep_failure_header, dateTimeFormatter.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(failure.startTimeSecs * 1000L), ZoneId.systemDefault())), " "));
         // Two spellings of the same failure map to one message for both the all-same and the
         // no-data cases.
         switch(failure.description) {
            case "ALL_THE_SAME":
            case "errorAllSame":
               sb.append(getString(AppResources.Strings.sleep_failure_all_same));
               break;
            case "NO_ON_BED":
               sb.append(getString(AppResources.Strings.sleep_failure_not_on_bed));
               break;
            case "MISSING_DATA":
               sb.append(getString(AppResources.Strings.sleep_failure_missing_data));
               break;
            case "NO_DATA":
            case "errorNoData":
               sb.append(getString(AppResources.Strings.sleep_failure_no_data));
               break;
            case "errorOverlap":
               sb.append(getString(AppResources.Strings.sleep_failure_overlap));
               break;
            case "errorTooShort":
               sb.append(getString(AppResources.Strings.sleep_failure_too_short));
               break;
            default:
               // Replace this entry's header with the generic message
               sb.setLength(entryStart);
               String errorDate = dateTimeFormatter.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(failure.startTimeSecs * 1000L), ZoneId.systemDefault()));
               sb.append(getString(AppResources.Strings.sleep_failure_unknown, errorDate));
               // The raw description is appended only when AppConfig.DEBUG is set.
               if(AppConfig.DEBUG) {
                  sb.append(" (Unknown error \"" + failure.description + "\")");
               }
               break;
         }
         // Every entry, known or unknown, ends with the footer and a blank-line separator.
         sb.append(getString(AppResources.Strings.sleep_failure_footer));
         sb.append("\n\n");
      }
      // Drops the final "\n\n"; the list is non-empty here, so at least one separator is present.
      sb.setLength(sb.length() - 2);
      // Not cancelable, so only the two buttons close it, and each clears syncDialogShown, keeping
      // the flag in step with the dialog.
      final Dialog dialog = createDialogBuilder()
         .setView(AppResources.Layouts.sleep_failures_dialog)
         .setCancelable(false)
         .show();
      TextView text = (TextView)dialog.findViewById(AppResources.Ids.failures_text);
      text.setText(sb.toString());
      // Caps the text at 17 lines and makes it scroll, so a long failure list stays inside the
      // dialog.
      text.setMaxLines(17);
      text.setMovementMethod(ScrollingMovementMethod.getInstance());
      text.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
      dialog.findViewById(AppResources.Ids.failures_ok_button).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Retries each failure id from the list captured when the dialog was built, not a
            // freshly fetched one.
            for(ActrackClientBase.SleepFailure failure : failures) {
               ServerSync.retrySleepFailure(failure.failureId);
            }
            syncDialogShown = false;
            dialog.dismiss();
         }
      });
      dialog.findViewById(AppResources.Ids.failures_dismiss_button).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Dismiss drops every stored failure instead of retrying any.
            ServerSync.clearSleepFailures();
            syncDialogShown = false;
            dialog.dismiss();
         }
      });
      // Set only after the dialog exists, so the early return above blocks a second dialog.
      syncDialogShown = true;
   }

   private void maybeShowReviewPopup() {
      // Four gates run in order, and the method returns at the first one that fails: feature
      // enabled, account age, time since the last ask, and recording count.
      if(!ConfigManager.isShowReviewPopupEnabled()) {
         return;
      }
      // The cast covers the difference in seconds, then integer division truncates to whole hours:
      // 90,000 s gives 25 hours and 3,599 s gives 0.
      int _minHours = (int)((System.currentTimeMillis() / 1000L) - AppPrefs.getCreateTimeUtcSecs()) / 3600;
      if(_minHours < ConfigManager.getMinHoursBeforeReviewPopup()) {
         return;
      }
      // Same hour count, measured from the last time the user was asked.
      _minHours = (int)((System.currentTimeMillis() / 1000L) - AppPrefs.getLastReviewAskTimeUtcSecs()) / 3600;
      if(_minHours < ConfigManager.getMinHoursBetweenReviewPopups()) {
         return;
      }
      // The variable is reused to hold the number of active recordings.
      _minHours = (int)FSPDatabase.getInstance().countActiveRecordings();
      if(_minHours < ConfigManager.getMinRecordingsForReviewPopup()) {
         return;
      }
      // The host activity is asked to show the popup only under these flags.
      if((AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME)) {
         ((Main)getHostActivity()).requestReview();
      }
      // Marked as asked whenever every gate passes, even when the flags stop the popup, which
      // restarts the between-popups interval.
      AppPrefs.markReviewAsked();
   }

   private void refreshDisplay() {
      // Does nothing unless resumed. With no recorded data it swaps in FakeDashNoData. A null
      // latest sleep returns and leaves the views as they were.
      if(!isResumed()) {
         return;
      }
      if(!SleepzApplication.hasRecordedData()) {
         replaceScreen(new FakeDashNoData());
         return;
      }
      lastSleep = FSPDatabase.getInstance().getLatestSleepData();
      if(lastSleep == null) {
         return;
      }

      // Environmental values are loaded and rated before the processing check, so the air quality
      // rows are current even while the card is hidden.
      loadEnvironmentalValues();
      updateEnvironmentalRatings();

      View ret = getView();

      // Only Processing shows this panel; every other state, Recovering included, takes the full
      // display path below.
      if(RecordingManager.getRecordingState() == CurrentRecording.RecordingState.Processing) {
         sleepScoreValue.setVisibility(View.GONE);
         metricPicker.setVisibility(View.GONE);
         processingPanel.setVisibility(View.VISIBLE);
         ringsContainer.setVisibility(View.GONE);
         headline.setVisibility(View.VISIBLE);
         scoreLabel.setVisibility(View.INVISIBLE);
         timeAsleepLabel.setVisibility(View.INVISIBLE);
         dateLabel.setVisibility(View.INVISIBLE);
         summaryButton.setVisibility(View.INVISIBLE);
         leftSectionCard.setVisibility(View.INVISIBLE);
         rightSectionCard.setVisibility(View.INVISIBLE);
         airQualityCard.setVisibility(View.INVISIBLE);
         ret.findViewById(AppResources.Ids.coaching_card).setVisibility(View.GONE);
         return;
      }

      sleepScoreValue.setVisibility(View.VISIBLE);
      scoreLabel.setVisibility(View.VISIBLE);
      timeAsleepLabel.setVisibility(View.VISIBLE);
      dateLabel.setVisibility(View.VISIBLE);
      summaryButton.setVisibility(View.VISIBLE);
      metricPicker.setVisibility(View.VISIBLE);
      processingPanel.setVisibility(View.GONE);
      ringsContainer.setVisibility(View.VISIBLE);
      headline.setVisibility(View.GONE);
      leftSectionCard.setVisibility(View.VISIBLE);
      rightSectionCard.setVisibility(View.VISIBLE);
      // With SKIP_WELCOME the air quality card is INVISIBLE, keeping its space in the layout.
      if(AppConfig.SKIP_WELCOME) {
         airQualityCard.setVisibility(View.INVISIBLE);

      } else {
         airQualityCard.setVisibility(View.VISIBLE);
      }
      ret.findViewById(AppResources.Ids.coaching_card).setVisibility(View.VISIBLE);

      // The stage rows show hours and minutes per stage; the first row's value column shows
      // resting heart rate, the others their stage percentage.
      String awakeMins = TimeTextFormatter.formatHoursMinutes(lastSleep.getAwakeTotal());
      String leftMins = TimeTextFormatter.formatHoursMinutes(lastSleep.getDeepTotal());
      String midMins = TimeTextFormatter.formatHoursMinutes(lastSleep.getLightTotal());
      String rightMins = TimeTextFormatter.formatHoursMinutes(lastSleep.getRemTotal());
      int awake = (int) lastSleep.getHrResting();
      int left = SleepStatUtils.percentValue(lastSleep, SleepStatUtils.SleepStat.DeepPercentSleep);
      int mid = SleepStatUtils.percentValue(lastSleep, SleepStatUtils.SleepStat.LightPercentSleep);
      int right = SleepStatUtils.percentValue(lastSleep, SleepStatUtils.SleepStat.RemPercentSleep);

      // The score becomes a ring fraction capped at 1: 85 gives 0.85, and 130 gives 1.0.
      float newScore = Math.min(lastSleep.getSleepScore() / 100f, 1);
      // Weight order deep, light, REM must match ring indices 0, 1 and 2 used by MetricCycler's
      // highlightRing.
      float[] weights = new float[] { lastSleep.getDeepTotal(), lastSleep.getLightTotal(), lastSleep.getRemTotal() };
      sleepRings.setProgressWeights(weights);
      // A refresh with an unchanged score starts no new ring animation.
      if(sleepRings.getProgressTarget() != newScore) {
         sleepRings.animateProgress(newScore);
      }

      // Each row pairs a text id with a value id and lines up by index with texts and values, so
      // adding a row means adding to all three arrays.
      final int[][] ids = {
         {AppResources.Ids.awake_text, AppResources.Ids.awake_value},
         {AppResources.Ids.deep_text, AppResources.Ids.deep_percent},
         {AppResources.Ids.light_text, AppResources.Ids.light_percent},
         {AppResources.Ids.rem_text, AppResources.Ids.rem_percent}
      };
      String[] texts = {
         awakeMins,
         leftMins,
         midMins,
         rightMins
      };
      int[] values = {
         awake,
         left,
         mid,
         right
      };
      for(int i = 0; i < ids.length; i++) {
         TextView text = (TextView)ret.findViewById(ids[i][0]);
         TextView value = (TextView)ret.findViewById(ids[i][1]);
         text.setText(texts[i]);
         // Only the first row uses the heart rate format; the rest use the percent format.
         int format = ((ids[i][0] == AppResources.Ids.awake_text) ? AppResources.Strings.heart_rate_format : AppResources.Strings.percent_format);
         value.setText(String.format(getString(format), values[i]));
      }

      Double bai = lastSleep.getBreathingAnomalyIndex();
      // BAI is shown only when enabled and present and non-negative; the same flag decides whether
      // the metric cycle includes BAI.
      hasBai = ConfigManager.isBaiEnabled()
         && bai != null && bai >= 0;
      if(hasBai) {
         TextView baiText = (TextView)ret.findViewById(AppResources.Ids.bai_value);
         baiText.setText(String.format(getString(AppResources.Strings.bai_value_format), bai));
         if(bai >= 0) {
            TextView baiEvalText = (TextView)ret.findViewById(AppResources.Ids.bai_rating);
            Integer eval = AppResources.Strings.bai_rating_30_plus;
            // The thresholds are applied in turn, each overriding the last: 12 is under 30 and
            // under 15 but not under 5, so under_15 wins; 3 gives under_5; 40 keeps 30_plus.
            if(bai < 30) {
               eval = AppResources.Strings.bai_rating_under_30;
            }
            if(bai < 15) {
               eval = AppResources.Strings.bai_rating_under_15;
            }
            if(bai < 5) {
               eval = AppResources.Strings.bai_rating_under_5;
            }
            String baiEvalTextString = ret.getContext().getString(eval).toUpperCase();
            baiEvalText.setText(baiEvalTextString);

         }
      }

      // durationValue gets the average heart rate, truncated to int.
      durationValue.setText(String.valueOf((int)lastSleep.getHrAvg()));
      int restingHeartRate = (int) lastSleep.getHrResting();
      // A resting rate of 0 counts as no reading: a placeholder is shown and the unit hidden.
      if(restingHeartRate == 0) {
         heartRateValue.setText(getString(AppResources.Strings.no_value));
         heartRateUnit.setVisibility(View.GONE);
      } else {
         heartRateValue.setText(Integer.toString(restingHeartRate));
         heartRateUnit.setVisibility(View.VISIBLE);
      }

      // Find the latest day that has sleep data
      SleepDataList sleepList = new SleepDataList(SummaryPeriod.DAY);
      // Starts at the last day and walks back past entries that are null or lack a session id,
      // stopping at index 0 without checking it: with 7 days and days 6 and 5 empty, last becomes
      // 4.
      int last = sleepList.getCount() - 1;
      while((sleepList.getSleepData(last) == null
         || sleepList.getSleepData(last).getSessionId() == null) && last > 0)
      {
         --last;
      }
      // The previous valid day and the latest session id feed the baseline used by every
      // comparison icon.
      int previous = SleepStatUtils.findPreviousValidIndex(last, sleepList, SummaryPeriod.DAY);
      comparisonKey = SleepStatUtils.getChangeBaseline(previous, last, SummaryPeriod.DAY,
         lastSleep.getSessionId().longValue(), 0, 0);
      previousSleep = sleepList.getSleepData(previous);
      // Without a previous day no comparison icon is touched, so each keeps whatever image it last
      // had.
      if(previousSleep != null) {
         avgHrIcon.setImageResource(SleepStatUtils.comparisonColor(SleepStatUtils.SleepStat.AvgHR,
            (int)lastSleep.getHrAvg(), (int)previousSleep.getHrAvg(), comparisonKey));
         totalSleepIcon.setImageResource(SleepStatUtils.comparisonColorFloat(SleepStatUtils.SleepStat.TotalSleep,
            lastSleep.getSleepTotal(), previousSleep.getSleepTotal(), comparisonKey));
         Integer _sleepGoal = lastSleep.getGoalPercentage();
         // A goal percentage of 0 counts as none and clears the icon.
         if(_sleepGoal != 0) {
            sleepGoalIcon.setImageResource(SleepStatUtils.comparisonColor(SleepStatUtils.SleepStat.PercentSleepGoal,
               _sleepGoal, previousSleep.getGoalPercentage(), comparisonKey));
         } else {
            sleepGoalIcon.setImageResource(0);
         }
         if(hasBai) {
            ImageView baiIcon = (ImageView)ret.findViewById(AppResources.Ids.bai_icon);
            // The BAI icon compares against the previous night's BAI, and is cleared when that
            // value is null.
            if(previousSleep.getBreathingAnomalyIndex() != null) {
               baiIcon.setImageResource(SleepStatUtils.diffColorDouble(false, bai, previousSleep.getBreathingAnomalyIndex(), "%.1f"));
            } else {
               baiIcon.setImageResource(0);
            }
         }
      }

      // The score block further down sets the same value and icon again, together with the label,
      // so that later block decides what is finally shown.
      if(lastSleep.getSleepScore() != 0) {
         sleepScoreValue.setText(String.valueOf(lastSleep.getSleepScore()));
         if(previousSleep != null) {
            sleepScoreIcon.setImageResource(SleepStatUtils.comparisonColor(SleepStatUtils.SleepStat.SleepScore,
               lastSleep.getSleepScore(), previousSleep.getSleepScore(), comparisonKey));
         }
      } else {
         sleepScoreValue.setText(AppResources.Strings.no_value);
         sleepScoreIcon.setImageResource(0);
      }

      // The sleep date is read as a UTC calendar day and compared with today in the device's zone.
      LocalDate date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(lastSleep.getDate().getTime()), ZoneOffset.UTC)
         .toLocalDate();
      if(date.isEqual(LocalDate.now())) {
         String today = getString(AppResources.Strings.today).toUpperCase();
         ((TextView)ret.findViewById(AppResources.Ids.date_label)).setText(today);
      }
      else {
         // Counts whole days: a date two days earlier gives 2, passed as both the plural quantity
         // and the format argument.
         int daysSince = (int)ChronoUnit.DAYS.between(date, LocalDate.now());
         String daysReplace = getResources().getQuantityString(AppResources.PluralResources.days_ago, daysSince, daysSince);
         ((TextView)ret.findViewById(AppResources.Ids.date_label)).setText(daysReplace);
      }

      int _newScore = lastSleep.getSleepScore();
      if(_newScore != 0) {
         // The nested thresholds choose the label: 95 keeps 90_plus; 75 drops to under_90, then
         // under_80, and stops; 45 reaches under_50.
         int scoreId = AppResources.Strings.score_rating_90_plus;
         if(_newScore < 90) {
            scoreId = AppResources.Strings.score_rating_under_90;
            if(_newScore < 80) {
               scoreId = AppResources.Strings.score_rating_under_80;
               if(_newScore < 70) {
                  scoreId = AppResources.Strings.score_rating_under_70;
                  if(_newScore < 50) {
                     scoreId = AppResources.Strings.score_rating_under_50;
                  }
               }
            }
         }
         scoreLabel.setText(scoreId);
         sleepScoreValue.setText(String.valueOf(_newScore));
         if(previousSleep != null) {
            sleepScoreIcon.setImageResource(SleepStatUtils.comparisonColor(SleepStatUtils.SleepStat.SleepScore,
               _newScore, previousSleep.getSleepScore(), comparisonKey));
         }
      } else {
         scoreLabel.setText(AppResources.Strings.no_value);
         sleepScoreValue.setText(AppResources.Strings.no_value);
         sleepScoreIcon.setImageResource(0);
      }

      // Stops the pulse loop once data is on screen.
      pulseImage.clearAnimation();
   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      int _eventLabelId = 0;
      // The analytics label is chosen and tracked before any navigation; ids with no branch below
      // fall through to super.onClick.
      if(id == AppResources.Ids.metric_picker || id == AppResources.Ids.summary_button) {
         _eventLabelId = AppResources.Strings.event_summary;
      } else if(id == AppResources.Ids.left_section_card) {
         _eventLabelId = AppResources.Strings.event_left_section;
      } else if(id == AppResources.Ids.right_section_card) {
         _eventLabelId = AppResources.Strings.event_right_section;
      } else if(id == AppResources.Ids.coaching_card) {
         _eventLabelId = AppResources.Strings.event_coaching;
      } else if(id == AppResources.Ids.air_quality_card) {
         _eventLabelId = AppResources.Strings.event_air_quality;
      } else if(id == AppResources.Ids.date_label) {
         _eventLabelId = AppResources.Strings.event_date;
      }
      trackEvent(_eventLabelId);
      if(id == AppResources.Ids.metric_picker ||
         id == AppResources.Ids.summary_button ||
         id == AppResources.Ids.date_label)
      {
         pushScreen(new SleepAnalysis());
         return;
      }
      if(id == AppResources.Ids.coaching_card) {
         Bundle _args = new Bundle();
         // Opens the analysis at section 6 for the summary of the first coaching tip.
         _args.putLong("show_summary", coachingTipId);
         _args.putInt("show_section", 6);
         pushScreenWithArgs(new SleepAnalysis(), _args);
         return;
      }
      if(id == AppResources.Ids.left_section_card ||
         id == AppResources.Ids.right_section_card)
      {
         Bundle _args = new Bundle();
         // Both section cards open the analysis at section 3.
         _args.putInt("show_section", 3);
         pushScreenWithArgs(new SleepAnalysis(), _args);
         return;
      }
      if(id == AppResources.Ids.air_quality_card) {
         // The air quality screen opens only when online; offline, a dialog with just a close
         // button is shown.
         if(NetworkMonitor.getInstance().isConnected()) {
            pushScreen(new AirQualityLastNight());
            return;
         } else {
            createDialogBuilder().setMessage(AppResources.Strings.air_quality_offline_message)
               .setNegativeButton(AppResources.Strings.close, null)
               .show();
            return;
         }
      }
      super.onClick(view);
   }

   private void trackEvent(int _eventLabelId) {
      // One entry, keyed by the action key string, whose value is the event label string.
      HashMap<String, String> map = new HashMap<String, String>();
      map.put(getString(AppResources.Strings.analytics_key_action), getString(_eventLabelId));
      Analytics.trackActivityWithData(getString(AppResources.Strings.analytics_event_dashboard), map);
   }

   @Override
   public int getContainerId() {
      return AppResources.Ids.dashboard_container;
   }

   @Override
   public void onTopBarAction(FragmentTop.TopEvent _evt) {
      // Only these three top-bar events are tracked; any other is ignored.
      switch(_evt) {
         case ADD_BED:
            trackEvent(AppResources.Strings.event_add_bed);
            break;
         case RECORD_SLEEP:
            trackEvent(AppResources.Strings.event_record_sleep);
            break;
         case STATUS:
            trackEvent(AppResources.Strings.event_status);
            break;
      }
   }

   @Override
   protected boolean getPrivacyNoticeUrl() {
      return true;
   }

   @Override
   protected int getMarketplacePdfViewerUrl() {
      return 0;
   }

   @Override
   public void getEmailReportUrl() {}

   private void applyIconDrawables(ImageView... icons) {
      // Each listed icon gets the clear drawable; the icon left out keeps the colour set by
      // resetEnvironmentalIcons and so marks the level.
      for(ImageView icon : icons) {
         icon.setImageDrawable(clearIconDrawable);
      }
   }

   private void showRating(View label, View group, View alert, View normal) {
      // The rated state: label, icon group and normal view visible, alert hidden.
      label.setVisibility(View.VISIBLE);
      group.setVisibility(View.VISIBLE);
      alert.setVisibility(View.GONE);
      normal.setVisibility(View.VISIBLE);
   }

   private void loadEnvironmentalValues() {
      // Sensor channels 0 to 3 must match the indices each update method passes to
      // getCalibrationStatus.
      chemicalValue = EnvironmentalRatings.averageReading(lastSleep, 0);
      co2Value = EnvironmentalRatings.averageReading(lastSleep, 1);
      humidityValue = EnvironmentalRatings.averageReading(lastSleep, 2);
      // Temperature is converted when the country is not metric; updateTemperature picks the
      // Fahrenheit rating type on the same test, so the two must stay aligned.
      temperatureValue = EnvironmentalRatings.averageReadingConverted(lastSleep, 3, !EnvironmentalRatings.isMetricCountry());
   }

   private void updateEnvironmentalRatings() {
      // The reset must run first: the update methods only blank icons, so without it icons blanked
      // on an earlier night would stay blank.
      resetEnvironmentalIcons();
      updateChemical();
      updateCo2();
      updateHumidity();
      updateTemperature();
   }

   // Every rating row starts fully coloured; the matching level clears the other icons
   private void resetEnvironmentalIcons() {
      chemicalIconRight.setImageDrawable(goodDrawable);
      chemicalIconMid.setImageDrawable(midDrawable);
      chemicalIconLeft.setImageDrawable(badDrawable);

      co2IconRight.setImageDrawable(goodDrawable);
      co2IconMid.setImageDrawable(midDrawable);
      co2IconLeft.setImageDrawable(badDrawable);

      // The humidity row has good on the left and bad in the middle and right; the temperature row
      // has good in the middle and bad on both sides.
      humidityIconLeft.setImageDrawable(goodDrawable);
      humidityIconMid.setImageDrawable(badDrawable);
      humidityIconRight.setImageDrawable(badDrawable);

      temperatureIconMid.setImageDrawable(goodDrawable);
      temperatureIconLeft.setImageDrawable(badDrawable);
      temperatureIconRight.setImageDrawable(badDrawable);
   }

   private void updateChemical() {
      int calibrationStatus = EnvironmentalRatings.getCalibrationStatus(lastSleep, 0);
      // Status 2 shows no reading and status 1 an alert; any other status falls through to the
      // averaged value.
      if(calibrationStatus == 2) {
         showChemicalNoReading();
      }
      else if(calibrationStatus == 1) {
         showChemicalAlert();
      }
      else if(chemicalValue != null) {
         // The average is truncated before rating: 12.9 is rated as 12.
         Rating chemicalRating = EnvironmentalRatings.getRating(SensorType.CHEMICAL, (int)(float)chemicalValue);
         if(chemicalRating.getLevel() != Level.UNKNOWN) {
            Level chemicalLevel = chemicalRating.getLevel();
            chemicalLabel.setText(chemicalRating.getText().toUpperCase());
            showRating(chemicalLabel, chemicalGroup, chemicalAlert, chemicalNormal);
            // LOW leaves the right icon (good), HIGH the left (bad) and MID the middle.
            if(chemicalLevel.equals(Level.LOW)) {
               applyIconDrawables(chemicalIconLeft, chemicalIconMid);
            } else if(chemicalLevel.equals(Level.HIGH)) {
               applyIconDrawables(chemicalIconMid, chemicalIconRight);
            } else if(chemicalLevel.equals(Level.MID)) {
               applyIconDrawables(chemicalIconLeft, chemicalIconRight);
            }
         } else {
            showChemicalNoReading();
         }
      }
      else {
         showChemicalNoReading();
      }
   }

   private void showChemicalAlert() {
      // The alert state hides the label (GONE) and the normal view, showing only the alert.
      chemicalLabel.setVisibility(View.GONE);
      chemicalGroup.setVisibility(View.GONE);
      chemicalAlert.setVisibility(View.VISIBLE);
      chemicalNormal.setVisibility(View.GONE);
   }

   private void showChemicalNoReading() {
      // The label is INVISIBLE, not GONE, so it keeps its space while the normal view shows.
      chemicalLabel.setVisibility(View.INVISIBLE);
      chemicalGroup.setVisibility(View.GONE);
      chemicalAlert.setVisibility(View.GONE);
      chemicalNormal.setVisibility(View.VISIBLE);
   }

   private void updateCo2() {
      int calibrationStatus = EnvironmentalRatings.getCalibrationStatus(lastSleep, 1);
      if(calibrationStatus == 2) {
         showCo2NoReading();
      }
      else if(calibrationStatus == 1) {
         showCo2Alert();
      }
      else if(co2Value != null) {
         Rating co2Rating = EnvironmentalRatings.getRating(SensorType.CO2, (int)(float)co2Value);
         if(co2Rating.getLevel() != Level.UNKNOWN) {
            Level co2Level = co2Rating.getLevel();
            co2Label.setText(co2Rating.getText().toUpperCase());
            showRating(co2Label, co2Group, co2Alert, co2Normal);
            // Same result as the chemical row: LOW leaves right, HIGH leaves left and MID leaves
            // middle; only the argument order differs.
            if(co2Level.equals(Level.LOW)) {
               applyIconDrawables(co2IconLeft, co2IconMid);
            } else if(co2Level.equals(Level.HIGH)) {
               applyIconDrawables(co2IconRight, co2IconMid);
            } else if(co2Level.equals(Level.MID)) {
               applyIconDrawables(co2IconRight, co2IconLeft);
            }
         } else {
            showCo2NoReading();
         }
      }
      else {
         showCo2NoReading();
      }
   }

   private void showCo2Alert() {
      co2Label.setVisibility(View.GONE);
      co2Group.setVisibility(View.GONE);
      co2Alert.setVisibility(View.VISIBLE);
      co2Normal.setVisibility(View.GONE);
   }

   private void showCo2NoReading() {
      co2Label.setVisibility(View.INVISIBLE);
      co2Group.setVisibility(View.GONE);
      co2Alert.setVisibility(View.GONE);
      co2Normal.setVisibility(View.VISIBLE);
   }

   private void updateHumidity() {
      int calibrationStatus = EnvironmentalRatings.getCalibrationStatus(lastSleep, 2);
      if(calibrationStatus == 2) {
         showHumidityNoReading();
      }
      else if(calibrationStatus == 1) {
         showHumidityAlert();
      }
      else if(humidityValue != null) {
         Rating humidityRating = EnvironmentalRatings.getRating(SensorType.HUMIDITY, (int)(float)humidityValue);
         if(humidityRating.getLevel() != Level.UNKNOWN) {
            Level humidityLevel = humidityRating.getLevel();
            String humidityText = humidityRating.getText().toUpperCase();
            humidityLabel.setText(humidityText);
            showRating(humidityLabel, humidityGroup, humidityAlert, humidityNormal);
            // LOW leaves the middle icon (bad), HIGH the right (bad) and MID the left (good).
            if(humidityLevel.equals(Level.LOW)) {
               applyIconDrawables(humidityIconLeft, humidityIconRight);
            } else if(humidityLevel.equals(Level.HIGH)) {
               applyIconDrawables(humidityIconLeft, humidityIconMid);
            } else if(humidityLevel.equals(Level.MID)) {
               applyIconDrawables(humidityIconMid, humidityIconRight);
            }
         } else {
            showHumidityNoReading();
         }
      }
      else {
         showHumidityNoReading();
      }
   }

   private void showHumidityAlert() {
      humidityLabel.setVisibility(View.GONE);
      humidityGroup.setVisibility(View.GONE);
      humidityAlert.setVisibility(View.VISIBLE);
      humidityNormal.setVisibility(View.GONE);
   }

   private void showHumidityNoReading() {
      humidityLabel.setVisibility(View.INVISIBLE);
      humidityGroup.setVisibility(View.GONE);
      humidityAlert.setVisibility(View.GONE);
      humidityNormal.setVisibility(View.VISIBLE);
   }

   private void updateTemperature() {
      int calibrationStatus = EnvironmentalRatings.getCalibrationStatus(lastSleep, 3);
      if(calibrationStatus == 2) {
         showTemperatureNoReading();
      }
      else if(calibrationStatus == 1) {
         showTemperatureAlert();
      }
      else if(temperatureValue != null) {
         // The rating type follows the same isMetricCountry test used when the value was
         // converted.
         Rating temperatureRating = EnvironmentalRatings.getRating(
            EnvironmentalRatings.isMetricCountry() ? SensorType.TEMPERATURE_C : SensorType.TEMPERATURE_F,
            (int)(float)temperatureValue);
         if(temperatureRating.getLevel() != Level.UNKNOWN) {
            Level temperatureLevel = temperatureRating.getLevel();
            temperatureLabel.setText(temperatureRating.getText().toUpperCase());
            showRating(temperatureLabel, temperatureGroup, temperatureAlert, temperatureNormal);
            // MID leaves the middle icon (good), HIGH the right (bad) and LOW the left (bad).
            if(temperatureLevel.equals(Level.MID)) {
               applyIconDrawables(temperatureIconLeft, temperatureIconRight);
            } else if(temperatureLevel.equals(Level.HIGH)) {
               applyIconDrawables(temperatureIconLeft, temperatureIconMid);
            } else if(temperatureLevel.equals(Level.LOW)) {
               applyIconDrawables(temperatureIconRight, temperatureIconMid);
            }
         } else {
            showTemperatureNoReading();
         }
      }
      else {
         showTemperatureNoReading();
      }
   }

   private void showTemperatureAlert() {
      temperatureLabel.setVisibility(View.GONE);
      temperatureGroup.setVisibility(View.GONE);
      temperatureAlert.setVisibility(View.VISIBLE);
      temperatureNormal.setVisibility(View.GONE);
   }

   private void showTemperatureNoReading() {
      temperatureLabel.setVisibility(View.INVISIBLE);
      temperatureGroup.setVisibility(View.GONE);
      temperatureAlert.setVisibility(View.GONE);
      temperatureNormal.setVisibility(View.VISIBLE);
   }

   /**
    * Phases run in a loop: EMPTY, FADE_IN, FULL, FADE_OUT, then EMPTY again.
    */
   private enum CyclePhase {
      FADE_IN, FULL, FADE_OUT, EMPTY;

      private CyclePhase next() {
         switch(this) {
            case EMPTY:
               return FADE_IN;
            case FADE_IN:
               return FULL;
            case FADE_OUT:
               return EMPTY;
            case FULL:
               return FADE_OUT;
         }
         return null;
      }
   }

   /**
    * Metrics run in declaration order; BAI is included only if hasBai is true when REM's next is
    * asked.
    */
   private enum Metric {
      SLEEP_SCORE, TIME_ASLEEP, DEEP, LIGHT, REM, BAI;

      private Metric next() {
         switch(this) {
            case SLEEP_SCORE:
               return TIME_ASLEEP;
            case TIME_ASLEEP:
               return DEEP;
            case DEEP:
               return LIGHT;
            case LIGHT:
               return REM;
            case REM:
               if(hasBai) {
                  return BAI;
               } else {
                  return SLEEP_SCORE;
               }
            case BAI:
               return SLEEP_SCORE;
         }
         return null;
      }
   }

   @Override
   public boolean canHandleBack() {
      return true;
   }

   // Cycles the picker through the metrics, fading each one in and out
   // and highlighting the matching ring
   private class MetricCycler
      implements Animator.AnimatorListener
   {
      /**
       * The most recently started alpha animator; stop cancels it.
       */
      private ObjectAnimator fadeAnimator;
      /**
       * The latest CycleTask created; a newer one cancels it.
       */
      private CycleTask pendingTask;
      private Metric metric = Metric.SLEEP_SCORE;
      /**
       * Starting at FULL makes the first advance fade out the initial view, and the first metric
       * newly shown is TIME_ASLEEP.
       */
      private CyclePhase phase = CyclePhase.FULL;
      /**
       * Checked only at FULL: when false, no next step is scheduled and the loop stops there.
       */
      private boolean started = false;
      /**
       * When positive, FULL reschedules after 10 ms and fades run shorter; once it drops to 0,
       * restartTask is posted after 5000 ms.
       */
      private int cycleCount = 0;

      /**
       * Kept as a single instance so removeCallbacks can drop an earlier posting before it is
       * posted again.
       */
      Runnable restartTask = new Runnable() {
         @Override
         public void run() {
            start();
         }
      };

      /**
       * Tracing from FULL: a 750 ms fade-out, then EMPTY posts an immediate task, then FADE_IN
       * picks the next metric and fades in, then FULL waits 3000 ms and the loop repeats.
       */
      public void start() {
         started = true;
         advanceCycle();
      }

      private void stop() {
         started = false;
         // A null token removes every runnable and message on uiHandler, both pending CycleTasks
         // and restartTask.
         uiHandler.removeCallbacksAndMessages(null);
         if(fadeAnimator != null) {
            // Listeners are removed before cancel because Animator.cancel also ends the animation,
            // and onAnimationEnd would otherwise start the next step.
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
         }
      }

      private void advanceCycle() {
         // Returns when detached from an activity; nothing is rescheduled, so the chain ends.
         if(getActivity() == null) {
            return;
         }
         int ringIndex, viewId, fadeTarget;
         boolean animate, switchToData;
         phase = phase.next();
         switch(phase) {
            case EMPTY:
               animate = false;
               switchToData = false;
               fadeTarget = 0;
               // EMPTY moves on through a task with zero delay, so the next phase runs in a later
               // handler message.
               uiHandler.postDelayed(new CycleTask(), 0L);
               break;
            case FADE_IN:
               switchToData = true;
               fadeTarget = 1;
               animate = true;
               // The metric changes only here, while the picker's alpha is 0, so the switch is not
               // seen.
               metric = metric.next();
               break;
            case FADE_OUT:
               switchToData = false;
               fadeTarget = 0;
               animate = true;
               break;
            case FULL:
               switchToData = false;
               fadeTarget = 0;
               if(cycleCount > 0) {
                  --cycleCount;
                  if(cycleCount > 0) {
                     uiHandler.postDelayed(new CycleTask(), 10);
                     animate = false;
                  }
                  else {
                     uiHandler.removeCallbacks(restartTask);
                     uiHandler.postDelayed(restartTask, 5000);
                     animate = false;
                  }
               }
               else {
                  // When stopped, FULL schedules nothing and the loop ends.
                  if(started) {
                     uiHandler.postDelayed(new CycleTask(), 3000);
                  }
                  animate = false;
               }
               break;
            default:
               animate = false;
               switchToData = false;
               fadeTarget = 0;
               break;
         }
         if(!animate) {
            return;
         }
         // 750 ms by default, 250 ms when cycleCount is 1 and 10 ms when it is above 1.
         long duration = 750;
         if(cycleCount > 1) {
            duration = 10;
         } else if(cycleCount > 0) {
            duration = 250;
         }
         // The stage comparison icons are refreshed on each animated step, but only when both
         // nights are loaded.
         if(lastSleep != null && previousSleep != null) {
            lightSleepIcon.setImageResource(SleepStatUtils.comparisonColor(SleepStatUtils.SleepStat.LightSleep,
               lastSleep.getLightTotal(), previousSleep.getLightTotal(), comparisonKey));
            deepSleepIcon.setImageResource(SleepStatUtils.comparisonColor(SleepStatUtils.SleepStat.DeepSleep,
               lastSleep.getDeepTotal(), previousSleep.getDeepTotal(), comparisonKey));
            remSleepIcon.setImageResource(SleepStatUtils.comparisonColor(SleepStatUtils.SleepStat.REMSleep,
               lastSleep.getRemTotal(), previousSleep.getRemTotal(), comparisonKey));
         }
         switch(metric) {
            case SLEEP_SCORE:
               viewId = AppResources.Ids.metric_sleep_score;
               ringIndex = -1;
               break;
            case TIME_ASLEEP:
               viewId = AppResources.Ids.metric_time_asleep;
               ringIndex = -1;
               break;
            case DEEP:
               viewId = AppResources.Ids.metric_deep;
               ringIndex = 0;
               break;
            case LIGHT:
               viewId = AppResources.Ids.metric_light;
               ringIndex = 1;
               break;
            case REM:
               viewId = AppResources.Ids.metric_rem;
               ringIndex = 2;
               break;
            case BAI:
               viewId = AppResources.Ids.metric_bai;
               ringIndex = -1;
               break;
            default:
               switchToData = false;
               viewId = 0;
               ringIndex = -1;
               break;
         }
         // While fading out, no ring is highlighted.
         if(fadeTarget == 0) {
            ringIndex = -1;
         }
         sleepRings.highlightRing(ringIndex, (int)duration);
         // The shown child is swapped only on fade-in.
         if(switchToData) {
            metricPicker.setDisplayViewId(viewId);
         }
         // Animates alpha from its current value to 1 for a fade-in or to 0 for a fade-out.
         fadeAnimator = ObjectAnimator.ofFloat(metricPicker, "alpha", (fadeTarget != 0) ? 1f : 0f);
         fadeAnimator.setDuration(duration);
         fadeAnimator.start();
         fadeAnimator.addListener(this);
      }

      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
         // Removing the listener makes each animator trigger at most one advance.
         animator.removeListener(this);
         advanceCycle();
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }

      // A newly created task cancels the previously scheduled one
      private class CycleTask
         implements Runnable
      {
         /**
          * Set when a newer CycleTask is created.
          */
         private boolean cancelled;

         public CycleTask() {
            // Creating a task cancels the one still pending, so only the newest scheduled task can
            // advance the cycle.
            if(pendingTask != null) {
               pendingTask.cancel();
            }
            pendingTask = this;
         }

         public void run() {
            // A cancelled task still runs when its delay ends but does nothing: a 3000 ms task
            // replaced by a newer one becomes a no-op.
            if(!cancelled) {
               advanceCycle();
            }
         }

         private void cancel() {
            cancelled = true;
         }
      }
   }
}
