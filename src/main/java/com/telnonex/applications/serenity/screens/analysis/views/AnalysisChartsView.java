/*
 * Builds the sleep-analysis panel for one SleepData record in a given SummaryPeriod. If the period
 * is not a day, or the day has a session id, it binds three charts (bar, line and beam line) and
 * their summary texts. Otherwise it shows a no-data state: processing, recovery pending, or an
 * add-sleep button. The host SleepAnalysis screen drives it. It calls bind to resize and refill
 * the charts, enableInteraction to reveal them with a one-time animation, and stopAnimation to
 * cancel it. Clicks on chart annotations and on buttons go to onClick, which opens artifact
 * dialogs or the sleep-graph HUD, or passes the click back to the screen.
 */
package com.telnonex.applications.serenity.screens.analysis.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.RecordingManager;
import com.telnonex.applications.serenity.chart.SleepChartBuilder;
import com.telnonex.applications.serenity.screens.EditSleep;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.screens.analysis.charts.SleepChartData;
import com.telnonex.applications.serenity.screens.analysis.views.annotations.BarAnnotation;
import com.telnonex.applications.serenity.screens.analysis.views.annotations.BeamLineAnnotation;
import com.telnonex.applications.serenity.screens.analysis.views.annotations.LineAnnotation;
import com.telnonex.applications.serenity.widgets.holder.ChartLayoutHelper;
import com.telnonex.chart.LongPressTouchListener;
import com.telnonex.chart.data.entry.SleepEvent;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.chart.data.entry.SleepInterval;
import com.telnonex.chart.graphs.AnnotatedBar;
import com.telnonex.chart.graphs.AnnotatedBeamLine;
import com.telnonex.chart.graphs.AnnotatedLine;
import com.telnonex.smartbed.flan.dao.CurrentRecording;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;
import com.telnonex.support.AppContext;
import com.telnonex.support.Logger;
import com.telnonex.support.TimeTextFormatter;
import com.github.mikephil.charting.data.Entry;

import java.text.DateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Iterator;

public class AnalysisChartsView extends ChartLayoutHelper implements View.OnClickListener {

    private final SleepChartData analysisData;
    private final View rootView;
    public AnnotatedBar barChart;
    public AnnotatedLine lineChart;
    public AnnotatedBeamLine beamLineChart;
    public View chartsPadding;
    public View temperatureContainer;
    /**
     * Read only by onClick for the selected-type buttons; while it is null, those clicks do
     * nothing.
     */
    public SleepEventType selectedBarEntryType;
    public SleepEventType selectedLineEntryType;
    private View chartContainer;
    private final SummaryPeriod viewMode;
    private final SleepAnalysis analysisScreen;
    private TextView sleepTimeText;
    private TextView wakeTimeText;
    private TextView dateText;
    private View scoreContainer;
    private TextView deepSleepText;
    private TextView lightSleepText;
    private TextView awakeningsText;
    private View remContainer;
    private TextView remText;
    private TextView heartRateText;
    private TextView respirationText;
    /**
     * Created only when the charts are bound, so it stays null in the day-without-session state;
     * enableInteraction checks for a session id before using it.
     */
    private Handler handler;
    private final SleepData sleepData;
    private Logger logger = Logger.forClass(getClass());
    /**
     * Starts true so that enableInteraction schedules the first animation once; after that,
     * further calls do nothing.
     */
    private boolean animatePending = true;

    public AnalysisChartsView(View root, SleepData data, SummaryPeriod viewMode, SleepAnalysis activity,
                              SleepChartData analysisData, boolean animationPending) {
        super(root);
        rootView = root;
        sleepData = data;
        this.viewMode = viewMode;
        this.analysisData = analysisData;
        this.analysisScreen = activity;
        // Charts are built for any week or month view even without a session id; only a day with
        // no session gets the no-data layout.
        if (viewMode != SummaryPeriod.DAY || data.getSessionId() != null) {
            handler = new Handler(Looper.getMainLooper());
            bindChartViews(animationPending);
            bindValues();
        } else {
            configureNoDataState();
        }
    }

    /**
     * Finds every chart and text view in rootView and stores them in fields that bindValues,
     * applyChartSizes and applyChartPadding read later. With delayChartSetup set and a session
     * present, it hides the charts so they stay invisible until runFirstAnimation.
     */
    private void bindChartViews(boolean delayChartSetup) {
        rootView.findViewById(AppResources.Ids.chartsLayout).setVisibility(View.VISIBLE);
        barChart = (AnnotatedBar) rootView.findViewById(AppResources.Ids.barChart);
        lineChart = (AnnotatedLine) rootView.findViewById(AppResources.Ids.lineChart);
        beamLineChart = (AnnotatedBeamLine) rootView.findViewById(AppResources.Ids.beamLineChart);

        chartContainer = rootView.findViewById(AppResources.Ids.chartContainer);

        sleepTimeText = (TextView) rootView.findViewById(AppResources.Ids.sleepTimeText);
        wakeTimeText = (TextView) rootView.findViewById(AppResources.Ids.wakeTimeText);
        dateText = (TextView) rootView.findViewById(AppResources.Ids.dateText);
        scoreContainer = rootView.findViewById(AppResources.Ids.scoreContainer);
        deepSleepText = (TextView) rootView.findViewById(AppResources.Ids.deepSleepText);
        lightSleepText = (TextView) rootView.findViewById(AppResources.Ids.lightSleepText);
        awakeningsText = (TextView) rootView.findViewById(AppResources.Ids.awakeningsText);
        remContainer = rootView.findViewById(AppResources.Ids.remContainer);
        remText = (TextView) rootView.findViewById(AppResources.Ids.remText);
        heartRateText = (TextView) rootView.findViewById(AppResources.Ids.heartRateText);
        respirationText = (TextView) rootView.findViewById(AppResources.Ids.respirationText);

        chartsPadding = rootView.findViewById(AppResources.Ids.chartsPadding);
        // With this config flag on, the alternate temperature container is shown and the default
        // one is hidden; whichever one is stored here is later padded by applyChartPadding.
        if (ConfigManager.isShowReviewPopupEnabled()) {
            temperatureContainer = rootView.findViewById(AppResources.Ids.temperatureContainerAlt);
            temperatureContainer.setVisibility(View.VISIBLE);
            View logoView = rootView.findViewById(AppResources.Ids.temperatureContainer);
            logoView.setVisibility(View.GONE);
        } else {
            temperatureContainer = rootView.findViewById(AppResources.Ids.temperatureContainer);
        }

        // Long-press annotation listeners are attached only when a session exists, so a week or
        // month view without a session shows charts that do not respond to long presses.
        if (sleepData.getSessionId() != null) {
            BarAnnotation dataLayer = new BarAnnotation(rootView, analysisData.getOptions(), barChart, analysisScreen, this);
            LongPressTouchListener annotatedBarListener = new LongPressTouchListener(AppContext.getContext(), dataLayer);
            barChart.setOnTouchListener(annotatedBarListener);

            LineAnnotation annotatedLineLayer = new LineAnnotation(rootView, analysisData.getOptions(), lineChart, analysisScreen.getResources(), analysisScreen, this);
            LongPressTouchListener annotatedLineListener = new LongPressTouchListener(AppContext.getContext(), annotatedLineLayer);
            lineChart.setOnTouchListener(annotatedLineListener);

            BeamLineAnnotation beamLine = new BeamLineAnnotation(rootView, analysisData.getOptions(), beamLineChart, analysisScreen.getResources(), analysisScreen, this);
            LongPressTouchListener annotatedBeamLineListener = new LongPressTouchListener(AppContext.getContext(), beamLine);
            beamLineChart.setOnTouchListener(annotatedBeamLineListener);

            // The charts stay INVISIBLE until runFirstAnimation sets them VISIBLE again after
            // animating.
            if (delayChartSetup) {
                barChart.setVisibility(View.INVISIBLE);
                lineChart.setVisibility(View.INVISIBLE);
                beamLineChart.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Shows the processing, recovery-pending or add-sleep state for a day without recorded data.
    private void configureNoDataState() {
        int gapId = AppResources.Ids.noDataLayout;
        rootView.findViewById(gapId).setVisibility(View.VISIBLE);

        // The date is turned into a day count in UTC by integer division of epoch milliseconds.
        // For example, 172800000 / 86400000 = 2, which gives 1970-01-03 and the BASIC_ISO_DATE key
        // "19700103", matched against the date part of each stored entry.
        LocalDate selectedDate = LocalDate.ofEpochDay(sleepData.getDate().getTime() / 86400000);
        String selectedDateKey = selectedDate.format(DateTimeFormatter.BASIC_ISO_DATE);
        boolean recoveryPending = false;
        Iterator<String> recoveryDates = AppPrefs.getPendingRecoverSleeps().iterator();

        // Entries have the form "<date>@<time in ms>".
        while (recoveryDates.hasNext()) {
            // Each entry must contain "@" because parts[1] is read without a length check.
            String pair = recoveryDates.next();
            String[] parts = pair.split("@");

            if (parts[0].equals(selectedDateKey)) {
                recoveryPending = true;
                // a stored time of "0" always counts as pending.
                if ("0".equals(parts[1])) {
                    break;
                }

                // For example, with a stored time of 1000000, a current time of 1400000 is below
                // 1500000, so the entry stays pending; at 1600000 it is cleared.
                long nextPrompt = Long.parseLong(parts[1]);
                // otherwise still pending within 500000 ms of the stored time.
                if (System.currentTimeMillis() < (nextPrompt + 500000)) {
                    break;
                }
                // The flag is cleared and the loop goes on, so a later entry for the same date can
                // still set it again.
                recoveryPending = false;
            }
        }
        LocalDate endDate = LocalDate.ofEpochDay(sleepData.getEndTime() / 86400000);
        String endDateKey = endDate.format(DateTimeFormatter.BASIC_ISO_DATE);
        // isToday compares the end time in the system time zone, while endDateKey above uses the
        // UTC day count.
        boolean isToday = Instant.ofEpochMilli(sleepData.getEndTime()).atZone(ZoneId.systemDefault())
                .toLocalDate().isEqual(LocalDate.now());
        boolean cooking = AppPrefs.getCookingDates().contains(endDateKey)
                || (isToday && RecordingManager.getRecordingState() == CurrentRecording.RecordingState.Processing);

        // Only one state view is shown, in this order: processing, then recovery pending, then the
        // add-sleep button, which is the only one wired to onClick.
        if (cooking) {
            rootView.findViewById(AppResources.Ids.processingView).setVisibility(View.VISIBLE);
        } else if (recoveryPending) {
            rootView.findViewById(AppResources.Ids.recoveryPendingView).setVisibility(View.VISIBLE);
        } else {
            gapId = AppResources.Ids.addMissingSleepButton;
            View addMissingButton = rootView.findViewById(gapId);
            addMissingButton.setVisibility(View.VISIBLE);
            addMissingButton.setOnClickListener(this);
        }

        // The review button gets this click listener in every no-data case.
        int reviewButtonId = AppResources.Ids.reviewButton;
        View previewButton = rootView.findViewById(reviewButtonId);
        previewButton.setOnClickListener(this);
    }

    /**
     * Does nothing in the no-data state, because the chart fields were never bound there.
     * Otherwise it resizes first and then refills values, so that applyChartPadding reads the new
     * layout heights.
     */
    public void bind(float millisPerSecond, float pointsPerSecond, float totalHeightDp) {
        if (viewMode != SummaryPeriod.DAY || sleepData.getSessionId() != null) {
            applyChartSizes(millisPerSecond, pointsPerSecond, totalHeightDp);
            bindValues();
        }
    }

    /**
     * Each chart gets fresh FrameLayout.LayoutParams that keep its current width and take a height
     * from the inherited measureChartHeight. Only the bar chart's call also passes totalHeightDp.
     */
    private void applyChartSizes(float millisPerSecond, float pointsPerSecond, float totalHeightDp) {
        int desiredBarHeightPx = measureChartHeight(millisPerSecond, barChart, pointsPerSecond,
                totalHeightDp);
        FrameLayout.LayoutParams barLayoutParams = new FrameLayout.LayoutParams(barChart.getLayoutParams().width,
                desiredBarHeightPx);
        barChart.setLayoutParams(barLayoutParams);

        int desiredLineHeightPx = measureChartHeight(millisPerSecond, lineChart,
                pointsPerSecond);
        FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(
                lineChart.getLayoutParams().width, desiredLineHeightPx);
        lineChart.setLayoutParams(lineLayoutParams);

        int desiredBeamLineHeightPx = measureChartHeight(millisPerSecond, beamLineChart,
                pointsPerSecond);
        FrameLayout.LayoutParams beamLayoutParams = new FrameLayout.LayoutParams(
                beamLineChart.getLayoutParams().width, desiredBeamLineHeightPx);
        beamLineChart.setLayoutParams(beamLayoutParams);
    }

    public void enableInteraction() {
        if (sleepData.getSessionId() != null && animatePending) {
            animatePending = false;
            // Posting to the main looper runs the animation after the current main-thread message
            // has finished, rather than inside the caller's frame.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runFirstAnimation();
                }
            });
        }
    }

    /**
     * The null checks allow this to be called in a week or month view, where the charts are bound,
     * and the session check skips the case with no session.
     */
    public void stopAnimation() {
        if (sleepData.getSessionId() != null) {
            if (barChart != null) {
                barChart.cancelAnimation();
            }
            if (lineChart != null) {
                lineChart.cancelAnimation();
            }
            if (beamLineChart != null) {
                beamLineChart.cancelAnimation();
            }
        }
    }

    /**
     * Animates each chart's highlight and makes it visible again, which undoes the INVISIBLE state
     * that bindChartViews sets when setup is delayed.
     */
    public void runFirstAnimation() {
        if (sleepData.getSessionId() != null) {
            if (barChart != null) {
                barChart.animateHighlight();
                barChart.setVisibility(View.VISIBLE);
            }
            if (lineChart != null) {
                lineChart.animateHighlight();
                lineChart.setVisibility(View.VISIBLE);
            }
            if (beamLineChart != null) {
                beamLineChart.animateHighlight();
                beamLineChart.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A sleep can be added only in day view when no session exists. The screen's argument
        // bundle is reused if present, and the day's date in milliseconds is put under the key
        // "dameMS" for EditSleep.
        if (id == AppResources.Ids.addMissingSleepButton) {
            if (viewMode == SummaryPeriod.DAY) {
                if (sleepData != null && sleepData.getSessionId() == null) {
                    Bundle date = analysisScreen.getArguments();
                    if (date == null) {
                        date = new Bundle();
                    }
                    date.putLong("dameMS", sleepData.getDate().getTime());
                    analysisScreen.openScreenWithArgs(new EditSleep(), date);
                }
            }
        } else if (id == AppResources.Ids.reviewButton) {
            analysisScreen.getDaysBackForSleepLogCoaching();
        } else if (id == AppResources.Ids.barArtifactButton) {
            // Each artifact button reads the highlighted entry of its own chart and opens the
            // dialog only when that entry's data is a SleepInterval whose type is an artifact;
            // anything else is ignored.
            Entry entry = barChart.getHighlightEntry();
            if (entry != null) {
                Object data = entry.getData();
                if (data instanceof SleepInterval) {
                    SleepInterval ds = (SleepInterval) data;
                    if (SleepEventType.isArtifact(ds.getType())) {
                        showEntryDialog(ds);
                    }
                }
            }
        } else if (id == AppResources.Ids.lineArtifactButton || id == AppResources.Ids.lineArtifactText) {
            Entry entry = lineChart.getHighlightEntry();
            if (entry != null) {
                Object data = entry.getData();
                if (data instanceof SleepInterval) {
                    SleepInterval ds = (SleepInterval) data;
                    if (SleepEventType.isArtifact(ds.getType())) {
                        showEntryDialog(ds);
                    }
                }
            }
        } else if (id == AppResources.Ids.beamArtifactButton || id == AppResources.Ids.beamArtifactText) {
            Entry entry = beamLineChart.getHighlightEntry();
            if (entry != null) {
                Object data = entry.getData();
                if (data instanceof SleepInterval) {
                    SleepInterval ds = (SleepInterval) data;
                    if (SleepEventType.isArtifact(ds.getType())) {
                        showEntryDialog(ds);
                    }
                }
            }
        } else if (id == AppResources.Ids.barEntryTypeButton) {
            SleepEventType clickedType = barChart.getHighlightEntryType();
            if (clickedType != null) {
                analysisScreen.showSleepGraphHud(clickedType);
            }
        } else if (id == AppResources.Ids.barEntryButton) {
            // Unlike the artifact buttons, this one also handles non-artifact events by opening
            // the HUD for their type. An artifact opens the dialog only when it is a
            // SleepInterval.
            Entry entry = barChart.getHighlightEntry();
            if (entry != null) {
                Object data = entry.getData();
                if (data instanceof SleepEvent) {
                    SleepEvent ds = (SleepEvent) data;
                    if (SleepEventType.isArtifact(ds.getType())) {
                        if (ds instanceof SleepInterval) {
                            showEntryDialog((SleepInterval) ds);
                        }
                    } else {
                        analysisScreen.showSleepGraphHud(ds.getType());
                    }
                }
            }
        } else if (id == AppResources.Ids.selectedBarTypeButton) {
            SleepEventType type = selectedBarEntryType;
            if (type != null) {
                analysisScreen.showSleepGraphHud(type);
            }
        } else if (id == AppResources.Ids.selectedLineTypeButton) {
            SleepEventType type = selectedLineEntryType;
            if (type != null) {
                analysisScreen.showSleepGraphHud(type);
            }
        } else {
            // Any id not handled here, including ones this class never registered, goes to the
            // screen's own onClick.
            analysisScreen.onClick(view);
        }
    }

    /**
     * Shows a cancelable dialog that describes an artifact interval with its start and end times.
     * Unknown types fall back to a generic message that takes no arguments.
     */
    private void showEntryDialog(SleepInterval interval) {
        if (interval == null) {
            return;
        }

        AlertDialog.Builder builder = analysisScreen.getHostActivity().createAlertBuilder(AppResources.Styles.dialogTheme);
        builder.setCancelable(true);
        builder.setView(AppResources.Layouts.artifactDialog);

        // The dialog is shown before its views are looked up, because findViewById on the Dialog
        // finds the inflated layout only after show().
        final Dialog dialog = builder.show();
        TextView contentView = (TextView) dialog.findViewById(AppResources.Ids.dialogMessage);

        // One formatter, built from the chart options and the interval's start time, formats both
        // the start and the end, so both use the offset chosen for the start.
        DateFormat timeFormat = TimeTextFormatter.applyTimeZoneOffset(analysisData.getOptions().getDateFormat(),
                analysisData.getOptions().isCompact(), analysisData.getOptions().getColumnCount(),
                new Date(interval.getTime()));

        String startTime = timeFormat.format(new Date(interval.getTime()));
        String endTime = timeFormat.format(new Date(interval.getEnd()));
        String stringId;
        switch (interval.getType()) {
            case MISSING_DATA:
                stringId = analysisScreen.getString(AppResources.Strings.missingDataMessage, startTime,endTime);
                contentView.setText(stringId);
                break;
            case BED_MOTION:
                stringId = analysisScreen.getString(AppResources.Strings.bedMotionMessage, startTime,endTime);
                contentView.setText(stringId);
                break;
            case BED_MASSAGER:
                stringId = analysisScreen.getString(AppResources.Strings.bedMassagerMessage, startTime,endTime);
                contentView.setText(stringId);
                break;
            case BAD_DATA:
                stringId = analysisScreen.getString(AppResources.Strings.badDataMessage, startTime,endTime);
                contentView.setText(stringId);
                break;
            case BAD_ANGLE:
                stringId = analysisScreen.getString(AppResources.Strings.badAngleMessage, startTime,endTime);
                contentView.setText(stringId);
                break;
            case NOT_DETECTED:
                stringId = analysisScreen.getString(AppResources.Strings.notDetectedMessage, startTime,endTime);
                contentView.setText(stringId);
                break;
            default:
                contentView.setText(AppResources.Strings.artifactMessage);
                break;
        }

        dialog.findViewById(AppResources.Ids.dialogCloseButton).setOnClickListener((View v) -> dialog.dismiss());

        // The review button starts the same coaching flow as the no-data review button and then
        // closes the dialog.
        dialog.findViewById(AppResources.Ids.dialogReviewButton).setOnClickListener((View v) -> {
            analysisScreen.getDaysBackForSleepLogCoaching();
            dialog.dismiss();
        });
    }

    /**
     * Stores the key on the host screen rather than in this view.
     */
    public void setSourceName(String selectedDateKey) {
        analysisScreen.selectedDateKey = selectedDateKey;
    }

    /**
     * Null labels leave the current text of the view unchanged.
     */
    private void setTextIfPresent(String value, TextView target) {
        if (value != null) {
            TimeTextFormatter.setScaledText(target, value, true);
        }
    }

    /**
     * The order matters: text and chart data are set first, then padding is derived from the bar
     * chart's offsets and current layout height. In the constructor this runs before any resize
     * from bind, so it uses the initial layout heights.
     */
    private void bindValues() {
        setTextIfPresent(analysisData.getStartLabel(), sleepTimeText);
        setTextIfPresent(analysisData.getEndLabel(), wakeTimeText);
        setTextIfPresent(analysisData.getHeartStartLabel(), deepSleepText);
        setTextIfPresent(analysisData.getHeartEndLabel(), lightSleepText);
        setTextIfPresent(analysisData.getRespirationStartLabel(), remText);
        setTextIfPresent(analysisData.getRespirationEndLabel(), heartRateText);

        String awakeningCount = String.valueOf(sleepData.getAwakeCount());
        String awakeningsLabel = analysisScreen.getString(AppResources.Strings.awakeningsCount, awakeningCount);
        TimeTextFormatter.scaleSubstring(awakeningsText, awakeningsLabel, analysisScreen.getString(AppResources.Strings.awakeningsSuffix), true);

        // By default the average is cut to an int, for example 14.7 becomes "14". When
        // isNotCustomBuild is true, it is passed through AppUtils.roundToTenth instead.
        String respirationRate = String.valueOf((int) sleepData.getRrAvg());
        if (ConfigManager.isNotCustomBuild()) {
            respirationRate = String.valueOf(AppUtils.roundToTenth((float) sleepData.getRrAvg()));
        }
        String respirationLabel = analysisScreen.getString(AppResources.Strings.respirationRate, respirationRate);
        TimeTextFormatter.scaleSubstring(respirationText, respirationLabel, analysisScreen.getString(AppResources.Strings.respirationSuffix), true);

        dateText.setText(analysisScreen.getString(AppResources.Strings.sleepDuration, TimeTextFormatter.formatHoursMinutes(sleepData.getSleepTotal())));
        barChart.setDataSource(analysisData.getEventTimeline());
        lineChart.setDataSource(analysisData.getHeartSeries());
        beamLineChart.setXAxisSettings(analysisData.getRespirationSeries());

        applyChartPadding();
    }

    /**
     * Left and right padding come from the bar chart's offsets, so the containers line up with its
     * plot area. Top padding is the layout height minus the bottom offset; for example, a height
     * of 300 px with a bottom offset of 40 gives 260.
     */
    private void applyChartPadding() {
        int startOffset = (int) barChart.getOffsetLeft();
        int endOffset = (int) barChart.getOffsetRight();
        int headerHeight = barChart.getLayoutParams().height - (int) barChart.getOffsetBottom();
        chartContainer.setPadding(startOffset, headerHeight, endOffset, 0);
        chartsPadding.setPadding(startOffset, 0, endOffset, 0);
        SleepChartBuilder.alignChartPadding(lineChart, scoreContainer, temperatureContainer);
        SleepChartBuilder.alignChartPadding(beamLineChart, remContainer, null);
    }

    /**
     * Writes straight into the host screen's timestamp field.
     */
    public void setTimestamp(long ts) {
        analysisScreen.timestamp = ts;
    }

    /**
     * Adds to the screen's viewedEvents collection, so registrations accumulate on the screen, not
     * in this view.
     */
    public void addListener(SleepAnalysis.AnalysisEvent analysisEvent) {
        analysisScreen.viewedEvents.add(analysisEvent);
    }
}
