/*
 * Shows sleep analysis for one summary at a time, by day, week, month or year, as a RecyclerView
 * whose rows come from the items list built for the selected period. onCreateView reads the
 * fragment arguments to choose the period and the starting summary, then refresh loads the
 * selected SleepData and its comparison entry, updates the date label and navigation buttons, and
 * rebuilds the list adapter. Tabs, the previous/next buttons, horizontal flings and the top-bar
 * popup menu all change summaryPosition, period or the scroll section and then call refresh or
 * setPeriod again. Sync callbacks, a background year download and a rotation-aware back handler
 * also trigger reloads, and navigation counts are written by fillAnalyticsParams when the screen
 * stops.
 */
package com.telnonex.applications.serenity.screens.analysis;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.actrack.Debrief;
import com.telnonex.actrack.QIconCache;
import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppResources.Bools;
import com.telnonex.applications.serenity.AppResources.Dimens;
import com.telnonex.applications.serenity.AppResources.Fractions;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Menus;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.chart.SleepStatUtils;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.screens.FragmentTop;
import com.telnonex.applications.serenity.screens.PeriodMenus;
import com.telnonex.applications.serenity.screens.AirQualityCurrent;
import com.telnonex.applications.serenity.screens.SmartCycleAlarm;
import com.telnonex.applications.serenity.screens.analysis.charts.ChartContext;
import com.telnonex.applications.serenity.screens.analysis.charts.ChartLayout;
import com.telnonex.applications.serenity.screens.analysis.charts.ScreenMetrics;
import com.telnonex.applications.serenity.screens.analysis.charts.SleepChartData;
import com.telnonex.applications.serenity.screens.analysis.views.AnalysisChartsHolder;
import com.telnonex.applications.serenity.screens.analysis.views.AnalysisChartsView;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.applications.serenity.widgets.SleepDataList;
import com.telnonex.applications.serenity.widgets.holder.CategorizedItem;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Coaching;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SleepRecording;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;
import com.telnonex.smartbed.flan.file.data.Summaries;
import com.telnonex.smartbed.flan.file.data.SummariesPeriod;
import com.telnonex.smartbed.flan.file.summaries.SummariesLoader;
import com.google.android.material.appbar.AppBarLayout;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * Acts as its own listener for clicks, popup menus, list touches, fragment messages and top-bar
 * events; each is registered explicitly in this class, and the top-bar ones only while the
 * fragment is resumed.
 */
public class SleepAnalysis
extends ScreenFragment
implements View.OnClickListener,
PopupMenu.OnDismissListener,
PopupMenu.OnMenuItemClickListener,
RecyclerView.OnItemTouchListener,
FragmentMessageHandler.MessageListener,
FragmentTop.TopListener,
FragmentTop.ViewChangeListener {
    public AppBarLayout appBar;
    public View nextButton;
    public View previousButton;
    public TextView dateLabel;
    /**
     * Index of the summary chosen as the starting point, or -1 while none is chosen;
     * summaryPosition is the entry actually on screen, and their difference is what the per-period
     * ChangeCounters record.
     */
    public int summaryIndex = -1;
    public int summaryPosition = 0;
    /**
     * When true, the next onStop skips analytics once and resets this flag.
     */
    public boolean suppressStop;
    /**
     * Number of back-stack entries popToTab pops; while non-zero, tab selection skips reloading
     * and loadYearRange does nothing.
     */
    public int numToPopOffStack;
    /**
     * Set by the back callback after it requests portrait, so onConfigurationChanged performs the
     * back navigation once the rotation has arrived.
     */
    private boolean popAfterRotate;
    /**
     * Set by the sync page and data callbacks and cleared when a sync completes; the year download
     * only calls AppPrefs.addYearToDownload when this is false.
     */
    private boolean syncCompleted;
    /**
     * Distance between currentSleep and compareSleep in units of the period, computed by
     * computeDateRange and reset to 0 at the start of each bindAdapter.
     */
    public int intervalCount;
    public SleepData currentSleep;
    public SleepData compareSleep;
    /**
     * Session id of currentSleep, then replaced through SleepStatUtils.getChangeBaseline; stays
     * null when the entry has no session.
     */
    public Long pairKey;
    public LocalDate startDate;
    public LocalDate endDate;
    public LocalDate compareStart;
    public LocalDate compareEnd;
    public String rangeTitle;
    public SleepDataList sleepSummaries;
    public String shareSubject;
    public String shareBody;
    private int selectedTabId;
    public int currentTabId;
    public int defaultTabId = Ids.dayTab;
    /**
     * Forces switchPeriod to reload even when the requested period equals the current one; set by
     * onResume when a tab id arrived through the arguments.
     */
    public boolean pendingTabSelect;
    private View rootView;
    private RadioButton dayButton;
    private RadioButton weekButton;
    private RadioButton monthButton;
    private RadioButton yearButton;
    private Handler messageHandler;
    public SummaryPeriod period;
    public boolean showWeek;
    public boolean showMonth;
    public boolean showYear;
    private LinearLayout contentLayout;
    public float fraction;
    /**
     * Analysis events seen during this fragment's life; fillAnalyticsParams turns them into the
     * period and inspection parameters.
     */
    public HashSet<AnalysisEvent> viewedEvents = new HashSet<>();
    public ChangeCounter dayClicks = new ChangeCounter();
    public ChangeCounter weekClicks = new ChangeCounter();
    public ChangeCounter monthClicks = new ChangeCounter();
    public ChangeCounter yearClicks = new ChangeCounter();
    public List<Coaching> coachingList;
    public String selectedDateKey;
    /**
     * Row list for the adapter: each section adds a CategorizedItem heading followed by an Integer
     * marker, with marker 0 always first and 9 as an optional spacer.
     */
    public ArrayList<Object> items = new ArrayList<>(15);
    private PopupMenu popupMenu;
    private boolean coachingVisible;
    /**
     * Either a section number from the show_section argument or, after saveScrollPosition, an
     * adapter position; -1 when nothing is pending, and bindAdapter consumes it.
     */
    public int sectionToShow;
    /**
     * Pixel top of the first visible row saved by saveScrollPosition; when not -1, bindAdapter
     * jumps straight to sectionToShow with this offset instead of smooth scrolling.
     */
    private int offsetToScroll = -1;
    private GestureDetectorCompat mGestureDetector;
    public long timestamp;
    /**
     * Each callback posts its work to rootView so the flag change and reload run on the view's UI
     * thread; onPageLoaded, onCoachingUpdated and onSyncCompleted pass false to refreshIfToday,
     * which then reloads nothing, and only onSleepDataChanged passes true.
     */
    public ServerSync.SyncListener syncListener = new ServerSync.SyncListener(){

        @Override
        public void onPageLoaded(int page) {
            SleepAnalysis.this.rootView.post(new Runnable(){

                @Override
                public void run() {
                    SleepAnalysis.this.syncCompleted = true;
                    SleepAnalysis.this.refreshIfToday(false);
                }
            });
        }

        @Override
        public void onSleepDataChanged() {
            SleepAnalysis.this.rootView.post(new Runnable(){

                @Override
                public void run() {
                    SleepAnalysis.this.syncCompleted = true;
                    SleepAnalysis.this.refreshIfToday(true);
                }
            });
        }

        @Override
        public void onCoachingUpdated() {
            SleepAnalysis.this.rootView.post(new Runnable(){

                @Override
                public void run() {
                    SleepAnalysis.this.refreshIfToday(false);
                }
            });
        }

        @Override
        public void onSyncCompleted(boolean success) {
            SleepAnalysis.this.rootView.post(new Runnable(){

                @Override
                public void run() {
                    // Cleared here so a year download finishing after the sync calls
                    // AppPrefs.addYearToDownload in its onSuccess.
                    SleepAnalysis.this.syncCompleted = false;
                    SleepAnalysis.this.refreshIfToday(false);
                }
            });
        }
    };
    private RecyclerView reportAdapter;
    /**
     * Cache handed to the adapter; when an icon finishes loading, the drawable is set on the
     * ImageView it was requested for.
     */
    public QIconCache<ImageView> imageCache = new QIconCache<ImageView>(){

        @Override
        protected void onIconLoaded(ImageView imageView, Drawable drawable) {
            imageView.setImageDrawable(drawable);
        }
    };
    /**
     * Messages sent to this handler go to FragmentMessageHandler, which is built with this
     * fragment as its listener; getRemoteInfoIconUrl hands the handler out.
     */
    private final Handler messageDispatcher = new Handler(new FragmentMessageHandler(this));
    private final OnBackPressedCallback backCallback;

    public SleepAnalysis() {
        // Created disabled; onConfigurationChanged enables it only in phone landscape, so back
        // there first requests portrait (orientation 1 is SCREEN_ORIENTATION_PORTRAIT) instead of
        // leaving the screen.
        this.backCallback = new OnBackPressedCallback(false){

            @Override
            public void handleOnBackPressed() {
                if (SleepAnalysis.this.isPhoneLandscape(SleepAnalysis.this.getResources().getConfiguration().orientation)) {
                    SleepAnalysis.this.getHostActivity().setRequestedOrientation(1);
                    popAfterRotate = true;
                }
                // Removing the callback lets the later onBackPressed from onConfigurationChanged
                // reach normal back handling; once removed it stays out of the dispatcher until
                // onCreateView adds it again, and setEnabled does not re-register it.
                this.remove();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = this.inflateScreen(inflater, container, Layouts.sleepAnalysis);
        this.reportAdapter = (RecyclerView)this.rootView.findViewById(Ids.analysisList);
        this.contentLayout = (LinearLayout)this.rootView.findViewById(Ids.contentLayout);
        this.appBar = (AppBarLayout)this.rootView.findViewById(Ids.appBar);
        // The calls below depend on their order: appBar must be found before applyRotationSetting
        // hides or shows it, initHeaderMode sets period before initSummaries builds the
        // SleepDataList for it, and selectInitialSummary searches that list. The report list and
        // nav buttons must be bound before refresh, which reads both.
        this.showPageTitles();
        this.applyRotationSetting();
        this.initHeaderMode();
        this.initFraction();
        this.initCounters();
        this.initSummaries();
        this.selectInitialSummary();
        // Tab clicks post a message carrying the tab id as what; handling it here runs selectTab
        // after the click handler has returned.
        this.messageHandler = new Handler(new Handler.Callback(){

            @Override
            public boolean handleMessage(Message msg) {
                SleepAnalysis.this.selectTab(msg.what);
                return true;
            }
        });
        this.bindTabButtons();
        this.bindNavButtons();
        this.setupReportList();
        this.refresh(true);
        // Registered against the host activity's lifecycle; onDestroyView removes it again.
        this.requireActivity().getOnBackPressedDispatcher().addCallback(this.getHostActivity(), this.backCallback);
        return this.rootView;
    }

    private void setupReportList() {
        // Declares that adapter changes do not alter the RecyclerView's own size, so it can skip
        // relaying out itself on content changes.
        this.reportAdapter.setHasFixedSize(true);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)this.reportAdapter.getLayoutParams();
        // Lets the list scroll beneath the AppBarLayout inside the CoordinatorLayout;
        // onConfigurationChanged drops this behavior in phone landscape and restores it otherwise.
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior(this.reportAdapter.getContext(), null));
        this.mGestureDetector = new GestureDetectorCompat(this.getHostActivity(), new FlingListener());
        // Fling navigation is attached only outside phone landscape, matching what
        // onConfigurationChanged does on later rotations.
        if (this.isPhoneLandscape(this.getHostActivity().getResources().getConfiguration().orientation)) {
            this.reportAdapter.removeOnItemTouchListener(this);
        } else {
            this.reportAdapter.addOnItemTouchListener(this);
        }
    }

    private boolean isPhoneLandscape(int orientation) {
        // Configuration.ORIENTATION_LANDSCAPE is 2; tablets never count as phone landscape, so
        // they keep the app bar, the top and bottom chrome and the normal back behavior.
        return !this.getResources().getBoolean(Bools.isTablet) && orientation == 2;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateStatusView(-111);
        ServerSync.addListener(this.syncListener);
        // The one-time download request is removed from the arguments so a later resume does not
        // queue it again.
        if (this.getArguments() != null && this.getArguments().getBoolean("triggerDelayedRefresh", false)) {
            ServerSync.enqueueDownloadSleep(true);
            this.getArguments().remove("triggerDelayedRefresh");
        }
        // Quick tips appear only until they are marked seen and only when the database holds more
        // than one active sleep record.
        if (!AppPrefs.hasSeenQuickTips()) {
            long count = FSPDatabase.getInstance().countActiveSleepData();
            if (count > 1L) {
                this.showTips();
            }
        }
        // Top-bar listeners are added here and removed in onPause, so top-bar events reach this
        // screen only while it is resumed.
        if (this.getHostActivity() instanceof Main) {
            FragmentTop top = ((Main)this.getHostActivity()).getTopFragment();
            top.addListener(this);
            top.setViewChangeListener(this);
        }
        // selectedTabId was read from the arguments in onStart; with no pending pops it is applied
        // once, with pendingTabSelect making switchPeriod reload even if the period is unchanged,
        // and then cleared.
        if (this.numToPopOffStack == 0 && this.selectedTabId != 0) {
            this.getArguments().remove("selected tab ID");
            this.pendingTabSelect = true;
            this.selectTab(this.selectedTabId);
            this.selectedTabId = 0;
        } else {
            // Otherwise an unset index falls back to the newest usable summary, and the top-bar
            // menu visibility is refreshed for the current entry.
            if (this.summaryIndex == -1) {
                this.selectLatestSummary();
            }
            this.getSetupStatusTimeoutSeconds();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Menu ids 7168, 7169 and 7180 are matched again in onContextItemSelected; the summary-ids
        // entry is offered only in the day view.
        if (ModeFlags.isSecondaryActive()) {
            menu.add(0, 7168, 0, Strings.disableSecondaryMode);
        } else {
            menu.add(0, 7169, 0, Strings.enableSecondaryMode);
        }
        if (this.period != null && this.period == SummaryPeriod.DAY) {
            menu.add(0, 7180, 0, Strings.showSummaryIds);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = super.onContextItemSelected(item);
        // These items act only when AppConfig.DEBUG is set; otherwise, and for unknown ids, the
        // superclass result is returned unchanged. Known ids set result to true so the selection
        // counts as consumed.
        if (!result) {
            int itemID = item.getItemId();
            if (AppConfig.DEBUG) {
                if (itemID == 7168) {
                    ModeFlags.setSecondaryFlag(false);
                } else if (itemID == 7169) {
                    ModeFlags.setSecondaryFlag(true);
                } else if (itemID == 7180) {
                    StringBuilder sb = new StringBuilder(64);
                    // Lists the summary source id, then one line per recording with its source and
                    // device id, and shows the text in a dialog with a single OK button.
                    sb.append("Summary ID:\n   ").append(this.currentSleep.getSource()).append("\n\nRecordingIDs:\n");
                    for (SleepRecording recording : this.currentSleep.getRecordings()) {
                        sb.append(" id: ").append(recording.getSource()).append(" deviceId: ").append(recording.getDeviceId()).append('\n');
                    }
                    AlertDialog.Builder builder = this.getHostActivity().createAlertBuilder();
                    builder.setMessage(sb.toString());
                    builder.setPositiveButton(this.getString(Strings.ok), new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    return result;
                }
                result = true;
            }
        }
        return result;
    }

    private void showPageTitles() {
        // Both share fields start as the analysis title and are passed to showInfoDialog by the
        // info buttons.
        this.shareSubject = this.getString(Strings.sleepAnalysisTitle);
        this.shareBody = this.getString(Strings.sleepAnalysisTitle);
        // Reads show_section before the first refresh so bindAdapter can scroll there right away.
        this.readSectionArg();
    }

    private void initHeaderMode() {
        // Precedence: a true boolean show_week, show_month or show_year argument wins and is
        // cleared with clearArguments; then the showWeek, showMonth and showYear fields; then a
        // show_month string, the form selectInitialSummary parses; otherwise DAY. Arguments
        // holding only a show_month string give MONTH and leave that string for
        // selectInitialSummary.
        if (this.getArguments() != null && this.getArguments().getBoolean("show_week", false)) {
            this.clearArguments("show_week");
            this.period = SummaryPeriod.WEEK;
        } else if (this.getArguments() != null && this.getArguments().getBoolean("show_month", false)) {
            this.clearArguments("show_month");
            this.period = SummaryPeriod.MONTH;
        } else if (this.getArguments() != null && this.getArguments().getBoolean("show_year", false)) {
            this.clearArguments("show_year");
            this.period = SummaryPeriod.YEAR;
        } else if (this.showWeek) {
            this.period = SummaryPeriod.WEEK;
        } else if (this.showMonth) {
            this.period = SummaryPeriod.MONTH;
        } else if (this.showYear) {
            this.period = SummaryPeriod.YEAR;
        } else if (this.getArguments() != null && this.getArguments().getString("show_month", null) != null) {
            this.period = SummaryPeriod.MONTH;
        } else {
            this.period = SummaryPeriod.DAY;
        }
    }

    private void applyRotationSetting() {
        // Reads the system auto-rotate switch with 0 as default; when it is on, 10
        // (SCREEN_ORIENTATION_FULL_SENSOR) lets the screen follow the sensor in every direction.
        int rotation = Settings.System.getInt(this.getHostActivity().getContentResolver(), "accelerometer_rotation", 0);
        if (rotation == 1) {
            this.getHostActivity().setRequestedOrientation(10);
        }
        if (this.isPhoneLandscape(this.getHostActivity().getResources().getConfiguration().orientation)) {
            // 8 is View.GONE and 0 is View.VISIBLE; the app bar is hidden only in phone landscape,
            // matching hideChrome.
            this.appBar.setVisibility(8);
        } else {
            this.appBar.setVisibility(0);
        }
    }

    private void initFraction() {
        // With base and parent base 1, getFraction returns the resource fraction as a plain float;
        // it is reread on each configuration change so the value for the new configuration is
        // used.
        this.fraction = this.getResources().getFraction(Fractions.chartFraction, 1, 1);
    }

    private void initCounters() {
        // Fresh counters for each created view, so the navigation counts that fillAnalyticsParams
        // reports start at zero.
        this.dayClicks = new ChangeCounter();
        this.weekClicks = new ChangeCounter();
        this.monthClicks = new ChangeCounter();
        this.yearClicks = new ChangeCounter();
    }

    private void initSummaries() {
        // The list is built for the period chosen by initHeaderMode; setPeriod replaces it
        // whenever the period changes.
        this.sleepSummaries = new SleepDataList(this.period);
    }

    private void selectInitialSummary() {
        // Picks summaryIndex in order: a show_summary id, then a show_day date, then a show_month
        // month, then the newest day record from the database, then the last list entry. Each
        // argument consulted is removed as it is read, so a later call from setPeriod does not
        // apply it again. When summaryIndex is already set, for example by selectLatestSummary,
        // the search is skipped and the index is only copied into summaryPosition.
        if (this.getArguments() != null) {
            long summaryId = this.getArguments().getLong("show_summary", -1L);
            this.getArguments().remove("show_summary");
            if (summaryId != -1L) {
                this.summaryIndex = this.findSummaryIndex(summaryId);
            }
            if (this.summaryIndex == -1) {
                String showDay = this.getArguments().getString("show_day", null);
                this.getArguments().remove("show_day");
                int quoteOffset = 0;
                // show_day is read as yyyyMMdd digits; if the string contains a double quote
                // anywhere, the digits are taken from index 1, so a quoted value parses the same
                // as a bare one.
                if (showDay != null && showDay.length() >= 8) {
                    if (showDay.indexOf("\"") != -1) {
                        quoteOffset = 1;
                    }
                    try {
                        int year = Integer.parseInt(showDay.substring(quoteOffset, quoteOffset + 4));
                        int month = Integer.parseInt(showDay.substring(quoteOffset + 4, quoteOffset + 6));
                        int day = Integer.parseInt(showDay.substring(quoteOffset + 6, quoteOffset + 8));
                        this.summaryIndex = this.findDayIndex(year, month, day);
                    }
                    catch (NumberFormatException e) {
                        // malformed date argument: the default selection below applies
                    }
                } else {
                    // show_month is consulted only when show_day is missing or shorter than 8
                    // characters; it is read as yyyyMM digits with the same quote handling.
                    String showMonth = this.getArguments().getString("show_month", null);
                    this.getArguments().remove("show_month");
                    if (showMonth != null && showMonth.length() >= 6) {
                        if (showMonth.indexOf("\"") != -1) {
                            quoteOffset = 1;
                        }
                        try {
                            int year = Integer.parseInt(showMonth.substring(quoteOffset, quoteOffset + 4));
                            int month = Integer.parseInt(showMonth.substring(quoteOffset + 4, quoteOffset + 6));
                            this.summaryIndex = this.findMonthIndex(year, month);
                        }
                        catch (NumberFormatException e) {
                            // malformed month argument: the default selection below applies
                        }
                    }
                }
                if (this.summaryIndex == -1) {
                    // Only the day period looks up the newest sleep record, and it is located in
                    // the list by its source id.
                    if (this.period == SummaryPeriod.DAY) {
                        SleepData lastSleep = FSPDatabase.getInstance().getLatestSleepData();
                        if (lastSleep != null) {
                            this.summaryIndex = this.findSummaryIndex(lastSleep.getSource());
                        }
                    }
                    if (this.summaryIndex == -1) {
                        // With an empty list this leaves -1, which summaryPosition then also
                        // takes.
                        this.summaryIndex = this.sleepSummaries.getCount() - 1;
                    }
                }
            }
            // When arguments exist, summaryPosition restarts at the chosen index, so navigation
            // distances are counted from here.
            this.summaryPosition = this.summaryIndex;
        }
    }

    private void readSectionArg() {
        if (this.getArguments() != null) {
            // -1 means there is no section to scroll to.
            this.sectionToShow = this.getArguments().getInt("show_section", -1);
            this.getArguments().remove("show_section");
        }
    }

    private void loadSummaries() {
        // With an empty or missing list nothing is loaded, and currentSleep and compareSleep keep
        // their previous values. If the entry at summaryPosition or its comparison is null, the
        // method returns early and leaves the later fields as they were.
        if (this.sleepSummaries != null && this.sleepSummaries.getCount() != 0) {
            this.currentSleep = this.sleepSummaries.getSleepData(this.summaryPosition);
            if (this.currentSleep == null) {
                return;
            }
            // The comparison entry is the previous valid index that SleepStatUtils chooses for
            // this period, not simply summaryPosition - 1.
            int previousIndex = SleepStatUtils.findPreviousValidIndex(this.summaryPosition, this.sleepSummaries, this.period);
            this.compareSleep = this.sleepSummaries.getSleepData(previousIndex);
            if (this.compareSleep == null) {
                return;
            }
            this.pairKey = this.currentSleep.getSessionId();
            if (this.pairKey != null) {
                // pairKey starts as the session id and is replaced by the baseline SleepStatUtils
                // derives from both indexes, the period and each entry's days with data.
                this.pairKey = SleepStatUtils.getChangeBaseline(previousIndex, this.summaryPosition, this.period, this.pairKey, this.currentSleep.getDaysWithData(), this.compareSleep.getDaysWithData());
            }
        }
    }

    private void computeDateRange() {
        // Both ranges start at their entry's date read as a UTC calendar date; each case then sets
        // the end one period after the start.
        this.endDate = this.startDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(this.currentSleep.getDate().getTime()), ZoneOffset.UTC).toLocalDate();
        this.compareEnd = this.compareStart = ZonedDateTime.ofInstant(Instant.ofEpochMilli(this.compareSleep.getDate().getTime()), ZoneOffset.UTC).toLocalDate();
        LocalDate startDate = this.startDate;
        switch (this.period) {
            case DAY: {
                // Whole days between the two entries, rounded down: 86400000 ms is one day, so a
                // gap of three days and five hours gives 3.
                this.intervalCount = (int)((this.currentSleep.getDate().getTime() - this.compareSleep.getDate().getTime()) / 86400000L);
                this.endDate = this.endDate.plusDays(1L);
                this.compareEnd = this.compareStart.plusDays(1L);
                // rangeTitle is set only for DAY and MONTH, both with formatMonthLabel; for WEEK
                // and YEAR it keeps whatever value it had.
                this.rangeTitle = this.formatMonthLabel(startDate, 1, 1);
                break;
            }
            case WEEK: {
                // 604800000 ms is one week, so a gap of 20 days gives 2.
                this.intervalCount = (int)((this.currentSleep.getDate().getTime() - this.compareSleep.getDate().getTime()) / 604800000L);
                this.endDate = this.endDate.plusWeeks(1L);
                this.compareEnd = this.compareStart.plusWeeks(1L);
                break;
            }
            case MONTH: {
                // Calendar.getInstance uses the device time zone, unlike the UTC dates above;
                // field 2 is Calendar.MONTH, running 0 to 11.
                Calendar cal = Calendar.getInstance();
                cal.setTime(this.currentSleep.getDate());
                Calendar compCal = Calendar.getInstance();
                compCal.setTime(this.compareSleep.getDate());
                this.intervalCount = cal.get(2) - compCal.get(2);
                // Wraps the month difference into 0 to 11 and ignores years: comparing February
                // (1) with November (10) gives -9, raised to 3.
                while (this.intervalCount < 0) {
                    this.intervalCount += 12;
                }
                this.rangeTitle = this.formatMonthLabel(startDate, 1, 1);
                this.endDate = this.endDate.plusMonths(1L);
                this.compareEnd = this.compareStart.plusMonths(1L);
                break;
            }
            case YEAR: {
                Calendar cal = Calendar.getInstance();
                cal.setTime(this.currentSleep.getDate());
                Calendar compCal = Calendar.getInstance();
                compCal.setTime(this.compareSleep.getDate());
                // Field 1 is Calendar.YEAR, so this is the difference of calendar years.
                this.intervalCount = cal.get(1) - compCal.get(1);
                this.endDate = this.endDate.plusYears(1L);
                this.compareEnd = this.compareStart.plusYears(1L);
                break;
            }
            default: {
                break;
            }
        }
    }

    private void refresh(boolean fillView) {
        // Order matters: loadSummaries sets currentSleep, which updateDateLabel formats and
        // bindAdapter requires.
        this.loadSummaries();
        this.updateDateLabel();
        this.bindAdapter(fillView);
    }

    private void bindAdapter(boolean fillView) {
        // Reset first so a screen without both entries reports 0.
        this.intervalCount = 0;
        if (this.currentSleep == null || this.compareSleep == null) {
            return;
        }
        this.computeDateRange();
        this.buildItems(this.period);
        ScreenMetrics metrics = new ScreenMetrics(this.getHostActivity());
        ChartLayout layout = new ChartLayout(this.period, this.getResources());
        SleepChartData chartData = null;
        // Day charts need a session id. The report is loaded under the same summary key that
        // getSource returns; otherwise chartData stays null.
        if (this.period == SummaryPeriod.DAY && this.currentSleep.getSessionId() != null) {
            ChartContext chartContext = new ChartContext(this.getResources(), this.getTimeFormat(), AppUtils.getScreenWidth(this.getHostActivity()), this.isAdded(), this.currentSleep.getSleepRecordingStartSecsGmtOffset(), this.currentSleep.getDate());
            // The day report is loaded under the external user id token, with the summary's source
            // id as its name.
            Summaries dailyReport = SummariesLoader.loadByName(AppPrefs.getExternalUserIdToken(), Long.toString(this.currentSleep.getSource()), SummariesPeriod.DAY);
            chartData = new SleepChartData(this.currentSleep, dailyReport, chartContext);
        }
        // A new adapter, item animator and layout manager are installed on every refresh, which
        // resets the scroll position; the saved section and offset below restore it.
        AnalysisAdapter adapter = new AnalysisAdapter(this, chartData, metrics, layout, this.imageCache, fillView);
        this.reportAdapter.setAdapter(adapter);
        AnalysisItemAnimator itemAnimator = new AnalysisItemAnimator();
        // With change animations off, notifyItemChanged from onMessage and rebindVisibleRange
        // redraws rows in place without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        this.reportAdapter.setItemAnimator(itemAnimator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        this.reportAdapter.setLayoutManager(layoutManager);
        if (this.sectionToShow != -1) {
            // A saved pixel offset means the value came from saveScrollPosition and is an adapter
            // position, so the list jumps there at once; otherwise it is a section from the
            // arguments and scrollToSection maps it and smooth-scrolls. Both values are consumed
            // here.
            if (this.offsetToScroll != -1) {
                layoutManager.scrollToPositionWithOffset(this.sectionToShow, this.offsetToScroll);
                this.offsetToScroll = -1;
            } else {
                this.scrollToSection(this.sectionToShow);
            }
            this.sectionToShow = -1;
        }
    }

    public void buildItems(SummaryPeriod period) {
        // Rows are rebuilt from scratch on each refresh, with marker 0 always first. For example,
        // WEEK with both AppConfig skip flags off yields 0, metrics heading, 3, schedule heading,
        // 4 and 8, six rows, because the report heading needs one of those flags.
        this.items.clear();
        Resources res = SleepzApplication.getInstance().getResources();
        this.addHeaderItem();
        switch (period) {
            case DAY: {
                // A day entry without a session id shows only the header row.
                if (this.currentSleep.getSessionId() != null) {
                    // The spacer is added exactly when hasBioData is true; scrollToSection and
                    // onMessage pass hasBioData to PeriodMenus so their positions account for it.
                    if (this.hasBioData()) {
                        this.addSpacerItem();
                    }
                    this.addEnvironmentItem(res);
                    this.addMetricsItem(res);
                    this.addScheduleItem(res);
                    this.addScoreItem(res);
                    // Coaching and insights appear only when one of the AppConfig skip flags is
                    // set; the same test in addReportItem controls the report heading.
                    if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME) {
                        this.addCoachingItem(res);
                        this.addInsightsItem(res);
                    }
                    this.addReportItem(res);
                }
                return;
            }
            case WEEK: {
                this.addMetricsItem(res);
                this.addScheduleItem(res);
                this.addReportItem(res);
                return;
            }
            case MONTH: {
                this.addMetricsItem(res);
                this.addScheduleItem(res);
                this.addScoreItem(res);
                this.addReportItem(res);
                return;
            }
            case YEAR: {
                this.addMetricsItem(res);
                this.addReportItem(res);
                return;
            }
            default: {
                return;
            }
        }
    }

    private boolean hasBioData() {
        // Requires both the recording setting and a breathing anomaly index on the current entry.
        return ConfigManager.isRecordingEnabled() && this.currentSleep.getBreathingAnomalyIndex() != null;
    }

    private void addHeaderItem() {
        this.items.add(0);
    }

    private void addSpacerItem() {
        this.items.add(9);
    }

    private void addEnvironmentItem(Resources res) {
        // The environment section is left out entirely when SKIP_WELCOME is set.
        if (!AppConfig.SKIP_WELCOME) {
            this.items.add(new CategorizedItem(res.getString(Strings.bedroomEnvironment), CategorizedItem.Topic.BEDROOM_ENVIRONMENT));
            this.items.add(2);
        }
    }

    private void addMetricsItem(Resources res) {
        this.items.add(new CategorizedItem(res.getString(Strings.sleepMetrics), CategorizedItem.Topic.SLEEP_METRICS));
        this.items.add(3);
    }

    private void addScheduleItem(Resources res) {
        // Only the month view uses the monthly schedule title.
        String title = this.period == SummaryPeriod.MONTH ? res.getString(Strings.monthlySleepSchedule) : res.getString(Strings.sleepSchedule);
        this.items.add(new CategorizedItem(title, CategorizedItem.Topic.SLEEP_SCHEDULE));
        this.items.add(4);
    }

    private void addScoreItem(Resources res) {
        this.items.add(new CategorizedItem(res.getString(Strings.sleepScoreAnalysis), CategorizedItem.Topic.SLEEP_SCORE_ANALYSIS));
        this.items.add(5);
    }

    private void addCoachingItem(Resources res) {
        // No coaching for this entry hides the section and sets coachingVisible false, which the
        // popup menu and section scrolling both read.
        this.coachingList = FSPDatabase.getInstance().getCoachings(this.currentSleep.getSource());
        if (this.coachingList == null || this.coachingList.size() == 0) {
            this.coachingVisible = false;
            return;
        }
        int recentDayCount = ConfigManager.getDaysBackForSleepLogCoaching();
        int noSleepRecordDays = 0;
        // Counts, among the last recentDayCount list entries, those whose source is 0; steps that
        // would reach before the start of the list are skipped.
        for (int i1 = 1; i1 <= recentDayCount; ++i1) {
            SleepData recentSleep = this.sleepSummaries.getCount() - i1 >= 0 ? this.sleepSummaries.getSleepData(this.sleepSummaries.getCount() - i1) : null;
            if (recentSleep == null || recentSleep.getSource() != 0L) continue;
            ++noSleepRecordDays;
        }
        // Coaching shows only for the newest entries: with 30 entries, 3 days back and one of
        // those with source 0, the limit is 30 - 1 - 3 - 1 = 25, so positions 26 to 29 show it.
        if (this.summaryPosition > this.sleepSummaries.getCount() - 1 - ConfigManager.getDaysBackForSleepLogCoaching() - noSleepRecordDays) {
            this.items.add(new CategorizedItem(res.getString(Strings.coaching), CategorizedItem.Topic.COACHING));
            this.items.add(6);
            this.coachingVisible = true;
        } else {
            this.coachingVisible = false;
        }
    }

    private void addInsightsItem(Resources res) {
        this.items.add(new CategorizedItem(res.getString(Strings.behavioralInsights), CategorizedItem.Topic.BEHAVIORAL_INSIGHTS));
        this.items.add(7);
    }

    private void addReportItem(Resources res) {
        if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME) {
            // Report marker 8 is added in every case; only its heading depends on the skip flags.
            this.items.add(new CategorizedItem(res.getString(Strings.sleepReport), CategorizedItem.Topic.SLEEP_REPORT));
        }
        this.items.add(8);
    }

    private int findSummaryIndex(long source) {
        // Searches from the newest entry backwards and returns the highest index whose source
        // matches, or -1 when the list is null or nothing matches.
        if (this.sleepSummaries != null) {
            for (int i1 = this.sleepSummaries.getCount() - 1; i1 >= 0; --i1) {
                if (this.sleepSummaries.getSleepData(i1).getSource() != source) continue;
                return i1;
            }
        }
        return -1;
    }

    private int findDayIndex(int year, int month, int day) {
        if (this.sleepSummaries != null) {
            for (int i1 = this.sleepSummaries.getCount() - 1; i1 >= 0; --i1) {
                // End time in ms divided by one day gives the UTC epoch day, so the match is
                // against the UTC calendar date of the entry's end.
                LocalDate localDate = LocalDate.ofEpochDay(this.sleepSummaries.getSleepData(i1).getEndTime() / 86400000L);
                if (localDate.getYear() != year || localDate.getMonthValue() != month || localDate.getDayOfMonth() != day) continue;
                return i1;
            }
        }
        return -1;
    }

    private int findMonthIndex(int year, int month) {
        // Returns the month's ordinal counted from the oldest month in the list: it starts at the
        // number of month changes and steps down at each change while walking from the newest
        // entry. With entries in months A, A, B, C from oldest to newest, countMonths gives 2, so
        // C returns 2, B returns 1 and A returns 0.
        int numberOfMonth = this.countMonths();
        LocalDate localDate = null;
        int i1 = 0;
        if (this.sleepSummaries != null) {
            int count = this.sleepSummaries.getCount();
            // Starting the comparison from the newest entry means the first step never counts as a
            // change.
            localDate = LocalDate.ofEpochDay(this.sleepSummaries.getSleepData(count - 1).getEndTime() / 86400000L);
            int previousYear = localDate.getYear();
            int previousMonth = localDate.getMonthValue();
            while (i1 < count) {
                int currentYear;
                int currentMonth;
                localDate = LocalDate.ofEpochDay(this.sleepSummaries.getSleepData(count - 1 - i1).getEndTime() / 86400000L);
                currentYear = localDate.getYear();
                currentMonth = localDate.getMonthValue();
                if (previousMonth != currentMonth || previousYear != currentYear) {
                    --numberOfMonth;
                }
                if (currentYear == year && currentMonth == month) {
                    return numberOfMonth;
                }
                previousYear = currentYear;
                previousMonth = currentMonth;
                ++i1;
            }
        }
        return -1;
    }

    private int countMonths() {
        // Counts how often the year-month changes between neighbouring entries, which is the
        // number of distinct months minus one when entries are in date order: months A, A, B, C
        // give 2.
        int count = 0;
        LocalDate localDate = null;
        if (this.sleepSummaries != null) {
            int n = this.sleepSummaries.getCount();
            localDate = LocalDate.ofEpochDay(this.sleepSummaries.getSleepData(n - 1).getEndTime() / 86400000L);
            int previousYear = localDate.getYear();
            int previousMonth = localDate.getMonthValue();
            for (int i1 = 0; i1 < n; ++i1) {
                int currentYear;
                int currentMonth;
                localDate = LocalDate.ofEpochDay(this.sleepSummaries.getSleepData(n - 1 - i1).getEndTime() / 86400000L);
                currentYear = localDate.getYear();
                if (previousMonth != (currentMonth = localDate.getMonthValue()) || previousYear != currentYear) {
                    ++count;
                }
                previousYear = currentYear;
                previousMonth = currentMonth;
            }
        }
        return count;
    }

    @Override
    public void onStop() {
        // Analytics are filled only on a normal stop: not while pops are pending and not when
        // suppressStop asks to skip this one stop.
        if (this.numToPopOffStack == 0 && !this.suppressStop) {
            this.fillAnalyticsParams();
        } else {
            this.suppressStop = false;
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on every start and cleared from the arguments by onResume after it is applied; the
        // pop count, by contrast, is removed here at once so it applies to one start only.
        this.selectedTabId = this.getArguments().getInt("selected tab ID", 0);
        int numToPop = this.getArguments().getInt("num_to_pop_off_frag_stack", -1);
        if (numToPop != -1) {
            this.numToPopOffStack = numToPop;
            this.getArguments().remove("num_to_pop_off_frag_stack");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.releaseAdapter();
        // Adapter data and cached icons are released with the view, and the back callback is
        // removed so it cannot act once the view is gone.
        this.imageCache.clearCache();
        this.backCallback.remove();
        System.gc();
    }

    private void selectLatestSummary() {
        this.summaryIndex = this.sleepSummaries.getCount() - 1;
        if (this.period == SummaryPeriod.DAY) {
            // For DAY the newest entry with a session id is chosen, stopping at index 0 even if
            // that one has none; on an empty list the index is -1.
            while (this.summaryIndex > 0 && this.sleepSummaries.getSleepData(this.summaryIndex).getSessionId() == null) {
                --this.summaryIndex;
            }
        }
    }

    public void setPeriod(SummaryPeriod setSummaryPeriod, boolean selectLastPeriod) {
        this.period = setSummaryPeriod;
        // The old list's data is released before a new list is created for the new period.
        this.releaseAdapter();
        this.sleepSummaries = new SleepDataList(setSummaryPeriod);
        // Choosing the latest first means selectInitialSummary sees a set index and just copies it
        // into summaryPosition; without this, its search through arguments and defaults runs.
        if (selectLastPeriod) {
            this.selectLatestSummary();
        }
        this.selectInitialSummary();
        // fillView follows selectLastPeriod.
        this.refresh(selectLastPeriod);
        // Casts the host to Main; the top-bar menu is shown again after each period change.
        FragmentTop topFragment = ((Main)this.getHostActivity()).getTopFragment();
        if (topFragment != null) {
            topFragment.setMenuVisible(true);
        }
    }

    private void clearArguments(String key) {
        // Removes the given key together with several fixed entries, so later reads of these
        // arguments find nothing.
        if (this.getArguments() != null) {
            this.getArguments().remove(key);
            this.getArguments().remove("strings");
            this.getArguments().remove("username");
            this.getArguments().remove("password");
            this.getArguments().remove("titleresource");
        }
    }

    public void getSetupStatusTimeoutSeconds() {
        if (this.getHostActivity() instanceof Main) {
            FragmentTop topFragment = ((Main)this.getHostActivity()).getTopFragment();
            if (this.currentSleep != null) {
                // The top-bar menu is offered only for an entry with a session id; nothing changes
                // when currentSleep is null.
                topFragment.setMenuVisible(this.currentSleep.getSessionId() != null);
            }
        }
    }

    @Override
    public void onTopBarAction(FragmentTop.TopEvent event) {
        // Opens the period menu only for the navigation event, only after onViewChanged built the
        // popup and only for an entry with a session id; item visibility is refreshed first
        // because coachingVisible can change on each refresh.
        if (this.currentSleep != null && this.popupMenu != null && this.currentSleep.getSessionId() != null && event == FragmentTop.TopEvent.NAVIGATION) {
            PeriodMenus.updateMenuVisibility(this.period, this.popupMenu.getMenu(), this.coachingVisible);
            this.popupMenu.show();
        }
    }

    @Override
    public void onViewChanged() {
        if (((Main)this.getHostActivity()).getTopFragment() != null) {
            View topFragmentView = ((Main)this.getHostActivity()).getTopFragment().getView();
            // 85 is Gravity.BOTTOM | Gravity.RIGHT (80 + 5); the popup gets the menu of the period
            // current at this call.
            this.popupMenu = new PopupMenu(this.getHostActivity(), topFragmentView, 85);
            switch (this.period) {
                case DAY: {
                    this.popupMenu.inflate(Menus.dayMenu);
                    break;
                }
                case WEEK: {
                    this.popupMenu.inflate(Menus.weekMenu);
                    break;
                }
                case MONTH: {
                    this.popupMenu.inflate(Menus.monthMenu);
                    break;
                }
                case YEAR: {
                    this.popupMenu.inflate(Menus.yearMenu);
                    break;
                }
                default: {
                    break;
                }
            }
            this.popupMenu.setOnMenuItemClickListener((PopupMenu.OnMenuItemClickListener)this);
            this.popupMenu.setOnDismissListener((PopupMenu.OnDismissListener)this);
        }
    }

    private void stopAnimations() {
        // Only holders currently bound on screen are found; other positions return null and are
        // skipped.
        RecyclerView.Adapter adapter = this.reportAdapter.getAdapter();
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            for (int i1 = 0; i1 < itemCount; ++i1) {
                RecyclerView.ViewHolder holder = this.reportAdapter.findViewHolderForAdapterPosition(i1);
                if (holder != null) {
                    if (holder instanceof AnalysisChartsHolder) {
                        ((AnalysisChartsHolder)holder).stopAnimation();
                    }
                    if (holder instanceof AnalysisChartsView) {
                        ((AnalysisChartsView)holder).stopAnimation();
                    }
                }
            }
        }
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        // Ignores dismissals of other popups; for this one it clears the top bar's selected state.
        if (menu == this.popupMenu) {
            ((Main)this.getHostActivity()).getTopFragment().setMenuSelected(false);
            this.popupMenu.dismiss();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The item id is mapped to a section, which scrollToSection maps to a list position;
        // returning true marks the click handled.
        this.scrollToSection(PeriodMenus.sectionForMenuItem(item.getItemId()));
        return true;
    }

    public void scrollToSection(int section) {
        // The list position for a section depends on the period and on whether the coaching and
        // spacer rows are present, so both flags are passed.
        int position = PeriodMenus.pageIndex(section, this.period, this.coachingVisible, this.hasBioData());
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(this.getHostActivity()){

            // snap the target item to the start of the list
            @Override
            protected int getVerticalSnapPreference() {
                return -1;
            }
        };
        scroller.setTargetPosition(position);
        RecyclerView view = this.reportAdapter;
        if (view != null) {
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.startSmoothScroll(scroller);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reverses the registrations made in onResume and hides the top-bar menu.
        if (this.getHostActivity() instanceof Main) {
            FragmentTop top = ((Main)this.getHostActivity()).getTopFragment();
            top.removeListener(this);
            top.clearViewChangeListener(this);
            top.setMenuVisible(false);
        }
        ServerSync.removeListener(this.syncListener);
    }

    private synchronized void releaseAdapter() {
        // Only a non-empty list is released and nulled; an empty one stays in place.
        if (this.sleepSummaries != null && !this.sleepSummaries.isEmpty()) {
            this.sleepSummaries.releaseData();
            this.sleepSummaries = null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Info buttons open the title dialog; tab clicks are logged and sent to messageHandler so
        // selectTab runs after this handler returns.
        if (id == Ids.infoButton || id == Ids.headerInfoButton) {
            this.showInfoDialog(this.shareSubject, this.shareBody);
        } else if (id == Ids.dayTab || id == Ids.weekTab || id == Ids.monthTab || id == Ids.yearTab) {
            Analytics.trackActivity(this.getTabLabel(id));
            Message msg = Message.obtain(this.messageHandler, id);
            this.messageHandler.sendMessage(msg);
        }
        // Next moves to a newer entry and previous to an older one; every other view, including
        // the info buttons and tabs above, is then also passed to super.onClick.
        if (view.getId() == Ids.nextButton) {
            this.getSnoreBedControlLearnMoreUrl();
        } else if (view.getId() == Ids.previousButton) {
            this.isSnoreReliefOptIn();
        } else {
            super.onClick(view);
        }
    }

    private String getTabLabel(int id) {
        if (id == Ids.dayTab) {
            return this.getString(Strings.dayTabLabel);
        }
        if (id == Ids.weekTab) {
            return this.getString(Strings.weekTabLabel);
        }
        if (id == Ids.monthTab) {
            return this.getString(Strings.monthTabLabel);
        }
        // Any id other than the first three gives the year label.
        return this.getString(Strings.yearTabLabel);
    }

    public void getDaysBackForSleepLogCoaching() {
        // Opens the support form with the analysis feedback topic; with a session id it also sends
        // the summary source and the recording source ids, and without one it opens plain support.
        if (this.currentSleep == null) {
            Bundle bundle = new Bundle();
            bundle.putString("topic", "Sleep Analysis Feedback");
            this.openSupportForm(bundle);
        } else if (this.currentSleep.getSessionId() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("topic", "Sleep Analysis Feedback");
            bundle.putString("summary_id", Long.toString(this.currentSleep.getSource()));
            StringBuilder recordingIds = new StringBuilder();
            for (SleepRecording recording : this.currentSleep.getRecordings()) {
                recordingIds.append(',').append(Long.toString(recording.getSource()));
            }
            if (recordingIds.length() != 0) {
                // Each id was prefixed with a comma, so dropping the first character leaves a
                // plain list: ids 5 and 9 give ",5,9" and then "5,9".
                recordingIds.deleteCharAt(0);
            }
            bundle.putString("recording_ids", recordingIds.toString());
            this.openSupportForm(bundle);
        } else {
            this.openSupport();
        }
    }

    public void isSnoreReliefOptIn() {
        // Moves one entry back, never below 0; animations are stopped when leaving the newest
        // entry.
        if (this.summaryPosition == this.sleepSummaries.getCount() - 1) {
            this.stopAnimations();
        }
        if (this.summaryPosition > 0) {
            --this.summaryPosition;
        }
        if (this.period == SummaryPeriod.DAY) {
            // Records how far back from the chosen starting index the view now is: with
            // summaryIndex 10 and position 7 the counter sees 3.
            this.dayClicks.record(this.summaryIndex - this.summaryPosition);
        } else if (this.period == SummaryPeriod.WEEK) {
            this.weekClicks.record(this.summaryIndex - this.summaryPosition);
        } else if (this.period == SummaryPeriod.MONTH) {
            this.monthClicks.record(this.summaryIndex - this.summaryPosition);
        } else if (this.period == SummaryPeriod.YEAR) {
            this.yearClicks.record(this.summaryIndex - this.summaryPosition);
        }
        // The scroll position is saved before refresh because refresh installs a new layout
        // manager.
        this.saveScrollPosition();
        this.refresh(false);
    }

    public void getSnoreBedControlLearnMoreUrl() {
        // Moves one entry forward, never past the last; no click count is recorded in this
        // direction.
        if (this.summaryPosition < this.sleepSummaries.getCount() - 1) {
            ++this.summaryPosition;
        }
        this.saveScrollPosition();
        this.refresh(false);
    }

    /**
     * A tap on an environment chart opens the air-quality screen in portrait, like the
     * air-quality button of the pager card.
     */
    public void onChartTapped() {
        this.getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.openScreen(new AirQualityCurrent());
    }

    /**
     * "Plan sleep" on a day entry opens the smart alarm screen.
     */
    public void openAlarmPlanner() {
        this.openScreen(new SmartCycleAlarm());
    }

    private void saveScrollPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager)this.reportAdapter.getLayoutManager();
        if (layoutManager != null) {
            // Stores the first visible adapter position and its top edge in pixels, which is
            // negative when the row is partly scrolled off; bindAdapter restores both with
            // scrollToPositionWithOffset.
            this.sectionToShow = layoutManager.findFirstVisibleItemPosition();
            View view = layoutManager.findViewByPosition(this.sectionToShow);
            this.offsetToScroll = view != null ? view.getTop() : 0;
        }
    }

    public void refreshIfToday(boolean processed) {
        // Reloads only when processed is true and the latest wake date falls on today; the period
        // stays and the newest entry is selected.
        if (processed && CommonUtils.isSameDay(new Date(), FSPDatabase.getInstance().getLatestWakeDate())) {
            this.setPeriod(this.period, true);
        }
    }

    public void popToTab(int selectedTabId) {
        // Nothing happens without pending pops; otherwise the tab id is stored under "selected tab
        // ID", the key onStart reads, and that many back-stack entries are popped.
        if (this.numToPopOffStack == 0 || this.getArguments() == null) {
            return;
        }
        this.getArguments().putInt("selected tab ID", selectedTabId);
        int i1 = 0;
        while (i1 < this.numToPopOffStack) {
            this.getHostActivity().getSupportFragmentManager().popBackStack();
            ++i1;
        }
    }

    public Handler getRemoteInfoIconUrl() {
        return this.messageDispatcher;
    }

    @Override
    public void onMessage(Message msg) {
        // Handles only this one message kind: the debrief in obj is stored first, then, when a
        // list and adapter exist, the row at the page index for section 7 plus one is redrawn.
        if (msg.what == 2002 && msg.arg1 == 222) {
            AppPrefs.setLatestDebrief((Debrief)msg.obj);
            if (this.reportAdapter == null) {
                return;
            }
            AnalysisAdapter adapter = (AnalysisAdapter)this.reportAdapter.getAdapter();
            if (adapter == null) {
                return;
            }
            int visibleOffset = 1;
            int index = PeriodMenus.pageIndex(7, this.period, this.coachingVisible, this.hasBioData());
            adapter.notifyItemChanged(index + visibleOffset);
        }
    }

    private void bindTabButtons() {
        this.dayButton = (RadioButton)this.rootView.findViewById(Ids.dayTab);
        this.dayButton.setOnClickListener((View.OnClickListener)this);
        this.weekButton = (RadioButton)this.rootView.findViewById(Ids.weekTab);
        this.weekButton.setOnClickListener((View.OnClickListener)this);
        this.monthButton = (RadioButton)this.rootView.findViewById(Ids.monthTab);
        this.monthButton.setOnClickListener((View.OnClickListener)this);
        this.yearButton = (RadioButton)this.rootView.findViewById(Ids.yearTab);
        this.yearButton.setOnClickListener((View.OnClickListener)this);
        // Checks the tab of the period chosen by initHeaderMode.
        this.checkTabButton(this.period);
    }

    public void selectTab(int tabId) {
        // Ids that are not one of the four tabs are ignored.
        if (tabId == Ids.dayTab) {
            this.switchPeriod(SummaryPeriod.DAY, tabId);
        } else if (tabId == Ids.weekTab) {
            this.switchPeriod(SummaryPeriod.WEEK, tabId);
        } else if (tabId == Ids.monthTab) {
            this.switchPeriod(SummaryPeriod.MONTH, tabId);
        } else if (tabId == Ids.yearTab) {
            this.switchPeriod(SummaryPeriod.YEAR, tabId);
        }
    }

    private void checkTabButton(SummaryPeriod period) {
        // Collects the checked and unchecked buttons for CommonUtils.styleRadioButtons; for an
        // unmatched period both arrays hold only nulls.
        RadioButton[] mChecked = new RadioButton[1];
        RadioButton[] mUnchecked = new RadioButton[3];
        switch (period) {
            case DAY: {
                this.dayButton.setChecked(true);
                mChecked[0] = this.dayButton;
                mUnchecked[0] = this.weekButton;
                mUnchecked[1] = this.monthButton;
                mUnchecked[2] = this.yearButton;
                break;
            }
            case WEEK: {
                this.weekButton.setChecked(true);
                mChecked[0] = this.weekButton;
                mUnchecked[0] = this.dayButton;
                mUnchecked[1] = this.monthButton;
                mUnchecked[2] = this.yearButton;
                break;
            }
            case MONTH: {
                this.monthButton.setChecked(true);
                mChecked[0] = this.monthButton;
                mUnchecked[0] = this.dayButton;
                mUnchecked[1] = this.weekButton;
                mUnchecked[2] = this.yearButton;
                break;
            }
            case YEAR: {
                this.yearButton.setChecked(true);
                mChecked[0] = this.yearButton;
                mUnchecked[0] = this.dayButton;
                mUnchecked[1] = this.monthButton;
                mUnchecked[2] = this.weekButton;
                break;
            }
            default: {
                break;
            }
        }
        CommonUtils.styleRadioButtons(mChecked, mUnchecked);
    }

    private void switchPeriod(SummaryPeriod period, int tabId) {
        // The year view is refused offline when no sleep summaries are stored locally; the dialog
        // then returns to the earlier tab and nothing else changes here.
        if (period == SummaryPeriod.YEAR && !NetworkMonitor.getInstance().isConnected() && FSPDatabase.getInstance().querySleepSummaries().size() == 0) {
            this.showNoDataDialog();
            return;
        }
        this.checkTabButton(period);
        this.currentTabId = tabId;
        // Viewing week, month or year is recorded for fillAnalyticsParams, which reports -1 page
        // counts for periods never viewed.
        if (period == SummaryPeriod.WEEK) {
            this.viewedEvents.add(AnalysisEvent.WeeksViewed);
        }
        if (period == SummaryPeriod.MONTH) {
            this.viewedEvents.add(AnalysisEvent.MonthsViewed);
        }
        if (period == SummaryPeriod.YEAR) {
            this.viewedEvents.add(AnalysisEvent.YearsViewed);
        }
        // Day, week and month reload here only when no pops are pending and either the period
        // changes or a tab selection is pending; the year view is loaded separately below.
        if (this.numToPopOffStack == 0 && period != SummaryPeriod.YEAR && (this.period != period || this.pendingTabSelect)) {
            this.setPeriod(period, true);
            this.pendingTabSelect = false;
        }
        this.popToTab(tabId);
        if (period == SummaryPeriod.YEAR) {
            // Offline, the locally stored summaries are shown; online, loadYearRange decides what
            // to download first.
            if (!NetworkMonitor.getInstance().isConnected()) {
                this.setPeriod(SummaryPeriod.YEAR, true);
            } else {
                this.loadYearRange();
            }
        }
    }

    private void showNoDataDialog() {
        AlertDialog.Builder builder = this.getHostActivity().createAlertBuilder();
        builder.setMessage(this.getString(Strings.noYearData));
        // Not cancelable, so the OK handler always runs and restores a tab.
        builder.setCancelable(false);
        builder.setPositiveButton(this.getString(Strings.ok), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // currentTabId still holds the tab that was current before the year attempt,
                // because switchPeriod returned before updating it; before any tab was selected it
                // is 0 and the default tab is used. Clicking that tab selects it again, and then
                // currentTabId falls back to the default tab.
                int tabId = SleepAnalysis.this.currentTabId != 0 ? SleepAnalysis.this.currentTabId : SleepAnalysis.this.defaultTabId;
                SleepAnalysis.this.rootView.findViewById(tabId).performClick();
                SleepAnalysis.this.currentTabId = SleepAnalysis.this.defaultTabId;
            }
        });
        builder.create().show();
    }

    private void loadYearRange() {
        // Skipped while pops are pending.
        if (this.numToPopOffStack != 0) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
        // endYear is the current year and startYear the year of the latest sleep date, both as
        // four-digit numbers from the "yyyy" format.
        int endYear = Integer.parseInt(yearFormatter.format(cal.getTime()));
        int startYear = Integer.parseInt(yearFormatter.format(FSPDatabase.getInstance().getLatestSleepDate()));
        // No stored summaries: download every year from startYear to endYear. Pending years:
        // delete them locally and download the whole range from smallest to largest, so pending
        // years Y and Y - 2 also fetch Y - 1. Otherwise the stored data is shown directly.
        if (FSPDatabase.getInstance().querySleepSummaries().size() == 0) {
            this.fetchSummaries(true, startYear, startYear, endYear);
        } else if (AppPrefs.getYearsToDownload().size() > 0) {
            ArrayList<Integer> yearsToDownload = new ArrayList<Integer>(AppPrefs.getYearsToDownload());
            FSPDatabase.getInstance().deleteSleepSummaries(yearsToDownload);
            int minYear = yearsToDownload.get(0).intValue();
            int maxYear = yearsToDownload.get(0).intValue();
            for (Integer year : yearsToDownload) {
                minYear = Math.min(minYear, year);
                maxYear = Math.max(maxYear, year);
            }
            this.fetchSummaries(true, minYear, minYear, maxYear);
        } else {
            this.setPeriod(SummaryPeriod.YEAR, true);
        }
    }

    private void fetchSummaries(boolean refreshPeriods, int yearToDownload, int startYear, int endYear) {
        ErrorDialogTask<Void> activationTask = new ErrorDialogTask<Void>(this){

            @Override
            protected Object doWork(Void ... voids) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
                // Dates are yyyyMMdd numbers: year * 10000 + 101 puts 0101 after the year and +
                // 1231 puts 1231 after it, while year * 100 + 1 has only six digits. Every call in
                // this class passes refreshPeriods true and yearToDownload equal to startYear.
                String startDate = refreshPeriods ? Integer.toString(yearToDownload * 10000 + 101) : Integer.toString(yearToDownload * 100 + 1);
                String endDate = Integer.toString(startYear * 10000 + 1231);
                int year = startYear;
                // One request per year from startYear to endYear inclusive, with the last argument
                // true for every year but the final one. After each request both dates move to the
                // next full year, so startYear S and endYear S + 1 make two requests.
                while (year <= endYear) {
                    this.getServerClient().getSleepSummary(Version.getVersionForServer(), startDate, endDate, 3, year != endYear);
                    year++;
                    int yearBase = year * 10000;
                    startDate = Integer.toString(yearBase + 101);
                    endDate = Integer.toString(yearBase + 1231);
                }
                // The result is 200 once every request has returned without throwing.
                return 200;
            }

            @Override
            public void onSuccess() {
                // The AppPrefs call runs only when no sync has set syncCompleted; the year view is
                // shown afterwards either way.
                if (!syncCompleted) {
                    AppPrefs.addYearToDownload("clear");
                }
                SleepAnalysis.this.setPeriod(SummaryPeriod.YEAR, true);
            }

            @Override
            protected void showError(String tag, int errorCode, String message) {
                String errorMessage;
                // Only error code 13 gets a message, the no-connection text; any other code leaves
                // it empty, and then no dialog appears.
                if (errorCode == 13) {
                    errorMessage = SleepAnalysis.this.getString(Strings.noConnection);
                } else {
                    errorMessage = "";
                }
                // Stored summaries are shown despite the error; otherwise a dialog appears only
                // while resumed and with a message, and its OK checks the default tab again.
                if (FSPDatabase.getInstance().querySleepSummaries().size() > 0) {
                    SleepAnalysis.this.setPeriod(SummaryPeriod.YEAR, true);
                } else if (SleepAnalysis.this.isResumed() && !errorMessage.isEmpty()) {
                    this.activity.createAlertBuilder().setTitle(getErrorTitle()).setMessage(errorMessage).setCancelable(false).setNegativeButton(Strings.ok, new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ((RadioButton)SleepAnalysis.this.rootView.findViewById(SleepAnalysis.this.defaultTabId)).setChecked(true);
                            SleepAnalysis.this.currentTabId = SleepAnalysis.this.defaultTabId;
                        }
                    }).show();
                }
            }
        };
        activationTask.execute(new Void[0]);
    }

    private void bindNavButtons() {
        // refresh enables and disables these buttons, so they must be bound before the first
        // refresh in onCreateView.
        this.nextButton = this.rootView.findViewById(Ids.nextButton);
        this.nextButton.setOnClickListener((View.OnClickListener)this);
        this.previousButton = this.rootView.findViewById(Ids.previousButton);
        this.previousButton.setOnClickListener((View.OnClickListener)this);
        this.dateLabel = (TextView)this.rootView.findViewById(Ids.dateLabel);
    }

    /**
     * Without currentSleep only the buttons are updated. Next is disabled at the last entry and previous at the first, so a
     * single entry disables both.
     */
    private void updateDateLabel() {
        if (this.summaryPosition == this.sleepSummaries.getCount() - 1) {
            this.nextButton.setEnabled(false);
        } else {
            this.nextButton.setEnabled(true);
        }
        if (this.summaryPosition == 0) {
            this.previousButton.setEnabled(false);
        } else {
            this.previousButton.setEnabled(true);
        }
        if (this.currentSleep == null) {
            return;
        }
        switch (this.period) {
            case DAY: {
                // The day label uses the entry's end time in seconds through
                // CommonUtils.toLocalDate2 and shows "today" when that date equals the device's
                // current date; the other periods use the entry date read as UTC.
                LocalDate currentDate = CommonUtils.toLocalDate2(this.currentSleep.getEndTime() / 1000L);
                if (currentDate.isEqual(LocalDate.now())) {
                    this.dateLabel.setText(Strings.today);
                    break;
                }
                this.dateLabel.setText((CharSequence)this.formatDayLabel(currentDate, 1, 1));
                break;
            }
            case WEEK: {
                LocalDate currentDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(this.currentSleep.getDate().getTime()), ZoneOffset.UTC).toLocalDate();
                this.dateLabel.setText((CharSequence)this.formatWeekRange(currentDate, 1, 1));
                break;
            }
            case MONTH: {
                LocalDate currentDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(this.currentSleep.getDate().getTime()), ZoneOffset.UTC).toLocalDate();
                this.dateLabel.setText((CharSequence)this.formatMonthLabel(currentDate, 1, 1));
                break;
            }
            case YEAR: {
                LocalDate currentDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(this.currentSleep.getDate().getTime()), ZoneOffset.UTC).toLocalDate();
                this.dateLabel.setText((CharSequence)this.formatYearLabel(currentDate, 1, 1));
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void fillAnalyticsParams() {
        super.fillAnalyticsParams();
        HashMap<String, String> surveyMap = this.analyticsParams;
        // The day page count is always reported; the other periods report -1 unless their view was
        // recorded in viewedEvents.
        surveyMap.put(this.getString(Strings.dayPagesKey), Integer.toString(this.dayClicks.getCount()));
        if (this.viewedEvents.contains(AnalysisEvent.WeeksViewed)) {
            surveyMap.put(this.getString(Strings.weekPagesKey), Integer.toString(this.weekClicks.getCount()));
        } else {
            surveyMap.put(this.getString(Strings.weekPagesKey), Integer.toString(-1));
        }
        if (this.viewedEvents.contains(AnalysisEvent.MonthsViewed)) {
            surveyMap.put(this.getString(Strings.monthPagesKey), Integer.toString(this.monthClicks.getCount()));
        } else {
            surveyMap.put(this.getString(Strings.monthPagesKey), Integer.toString(-1));
        }
        if (this.viewedEvents.contains(AnalysisEvent.YearsViewed)) {
            surveyMap.put(this.getString(Strings.yearPagesKey), Integer.toString(this.yearClicks.getCount()));
        } else {
            surveyMap.put(this.getString(Strings.yearPagesKey), Integer.toString(-1));
        }
        // For each period the inspection value is both, sleep only, bio only or none, depending on
        // which of its two events were recorded.
        if (this.viewedEvents.contains(AnalysisEvent.DaySleepInspection) && this.viewedEvents.contains(AnalysisEvent.DayBioInspection)) {
            surveyMap.put(this.getString(Strings.dayInspectionKey), this.getString(Strings.inspectionBoth));
        } else if (this.viewedEvents.contains(AnalysisEvent.DaySleepInspection)) {
            surveyMap.put(this.getString(Strings.dayInspectionKey), this.getString(Strings.inspectionSleep));
        } else if (this.viewedEvents.contains(AnalysisEvent.DayBioInspection)) {
            surveyMap.put(this.getString(Strings.dayInspectionKey), this.getString(Strings.inspectionBio));
        } else {
            surveyMap.put(this.getString(Strings.dayInspectionKey), this.getString(Strings.inspectionNone));
        }
        if (this.viewedEvents.contains(AnalysisEvent.WeekSleepInspection) && this.viewedEvents.contains(AnalysisEvent.WeekBioInspection)) {
            surveyMap.put(this.getString(Strings.weekInspectionKey), this.getString(Strings.inspectionBoth));
        } else if (this.viewedEvents.contains(AnalysisEvent.WeekSleepInspection)) {
            surveyMap.put(this.getString(Strings.weekInspectionKey), this.getString(Strings.inspectionSleep));
        } else if (this.viewedEvents.contains(AnalysisEvent.WeekBioInspection)) {
            surveyMap.put(this.getString(Strings.weekInspectionKey), this.getString(Strings.inspectionBio));
        } else {
            surveyMap.put(this.getString(Strings.weekInspectionKey), this.getString(Strings.inspectionNone));
        }
        if (this.viewedEvents.contains(AnalysisEvent.MonthSleepInspection) && this.viewedEvents.contains(AnalysisEvent.MonthBioInspection)) {
            surveyMap.put(this.getString(Strings.monthInspectionKey), this.getString(Strings.inspectionBoth));
        } else if (this.viewedEvents.contains(AnalysisEvent.MonthSleepInspection)) {
            surveyMap.put(this.getString(Strings.monthInspectionKey), this.getString(Strings.inspectionSleep));
        } else if (this.viewedEvents.contains(AnalysisEvent.MonthBioInspection)) {
            surveyMap.put(this.getString(Strings.monthInspectionKey), this.getString(Strings.inspectionBio));
        } else {
            surveyMap.put(this.getString(Strings.monthInspectionKey), this.getString(Strings.inspectionNone));
        }
        if (this.viewedEvents.contains(AnalysisEvent.YearSleepInspection) && this.viewedEvents.contains(AnalysisEvent.YearBioInspection)) {
            surveyMap.put(this.getString(Strings.yearInspectionKey), this.getString(Strings.inspectionBoth));
        } else if (this.viewedEvents.contains(AnalysisEvent.YearSleepInspection)) {
            surveyMap.put(this.getString(Strings.yearInspectionKey), this.getString(Strings.inspectionSleep));
        } else if (this.viewedEvents.contains(AnalysisEvent.YearBioInspection)) {
            surveyMap.put(this.getString(Strings.yearInspectionKey), this.getString(Strings.inspectionBio));
        } else {
            surveyMap.put(this.getString(Strings.yearInspectionKey), this.getString(Strings.inspectionNone));
        }
        if (this.viewedEvents.contains(AnalysisEvent.LandscapeInspection)) {
            surveyMap.put(this.getString(Strings.landscapeKey), this.getString(Strings.answerYes));
        } else {
            surveyMap.put(this.getString(Strings.landscapeKey), this.getString(Strings.answerNo));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fraction and the visible rows are refreshed so charts redraw for the new
        // configuration.
        this.initFraction();
        this.rebindVisibleRange();
        // Phone landscape hides the chrome, detaches the list from the app bar scroll behavior,
        // turns off fling navigation and enables the back callback; portrait and tablets reverse
        // each step.
        if (this.isPhoneLandscape(newConfig.orientation)) {
            this.hideChrome();
            ((CoordinatorLayout.LayoutParams)this.reportAdapter.getLayoutParams()).setBehavior(null);
            this.reportAdapter.removeOnItemTouchListener(this);
            this.backCallback.setEnabled(true);
        } else {
            this.showChrome();
            ((CoordinatorLayout.LayoutParams)this.reportAdapter.getLayoutParams()).setBehavior(new AppBarLayout.ScrollingViewBehavior(this.reportAdapter.getContext(), null));
            this.reportAdapter.addOnItemTouchListener(this);
            this.backCallback.setEnabled(false);
        }
        // Padding is reread because the dimension resources resolve for the new configuration.
        this.contentLayout.setPadding(0, (int)this.getResources().getDimension(Dimens.contentPaddingTop), 0, (int)this.getResources().getDimension(Dimens.contentPaddingBottom));
        // Completes the back press started by backCallback: the rotation to portrait has arrived,
        // so normal back navigation runs now.
        if (this.popAfterRotate) {
            this.popAfterRotate = false;
            ((Main)this.getHostActivity()).onBackPressed();
        }
    }

    private void rebindVisibleRange() {
        LinearLayoutManager layoutManager = (LinearLayoutManager)this.reportAdapter.getLayoutManager();
        if (layoutManager != null) {
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            AnalysisAdapter adapter = (AnalysisAdapter)this.reportAdapter.getAdapter();
            if (adapter != null && firstVisibleItemPosition != RecyclerView.NO_POSITION) {
                // Redraws only the rows on screen: visible positions 2 to 5 give a count of 4.
                adapter.notifyItemRangeChanged(firstVisibleItemPosition, lastVisibleItemPosition - firstVisibleItemPosition + 1);
            }
        }
    }

    private void hideChrome() {
        ActivityBase activity = this.getHostActivity();
        if (activity instanceof Main) {
            Main main = (Main)activity;
            // Only a Main host has top and bottom fragments to hide; the app bar is hidden in all
            // cases.
            main.hideTopFragment();
            main.hideBottomFragment();
        }
        this.appBar.setVisibility(8);
    }

    private void showChrome() {
        ActivityBase activity = this.getHostActivity();
        if (activity instanceof Main) {
            Main main = (Main)activity;
            main.showTopFragment();
            // The bottom fragment is replaced rather than shown again.
            main.replaceBottomFragment();
        }
        this.appBar.setVisibility(0);
    }

    @Override
    public int getContainerId() {
        return Ids.container;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Feeds every touch to the fling detector and returns false, so the list keeps handling
        // its own scrolling and taps.
        this.mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void getEmailReportUrl() {
    }

    /**
     * Events recorded in viewedEvents and read back by fillAnalyticsParams.
     */
    public static enum AnalysisEvent {
        YearsViewed,
        MonthsViewed,
        WeeksViewed,
        DayBioInspection,
        DaySleepInspection,
        WeekBioInspection,
        WeekSleepInspection,
        MonthBioInspection,
        MonthSleepInspection,
        YearBioInspection,
        YearSleepInspection,
        LandscapeInspection;

    }

    /**
     * Counts steps in which a recorded value falls below both the previous value and every earlier
     * value; the first value only sets the baseline. Recording 3, 1, 2, 0 counts at 1 and at 0,
     * for a total of 2.
     */
    public static class ChangeCounter {
        private int count = 0;
        /**
         * Integer.MAX_VALUE marks that no value has been recorded yet.
         */
        private int minValue = Integer.MAX_VALUE;
        private int lastValue = Integer.MAX_VALUE;

        public void record(int value) {
            if (this.lastValue != Integer.MAX_VALUE && this.lastValue > value && value < this.minValue) {
                ++this.count;
            }
            this.minValue = Math.min(this.minValue, value);
            this.lastValue = value;
        }

        private int getCount() {
            return this.count;
        }
    }

    private class FlingListener
    extends GestureDetector.SimpleOnGestureListener {
        private FlingListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float sXDistance = e1.getX();
            float eXDistance = e2.getX();
            // A fling counts only when its horizontal travel exceeds 300 pixels: right to left
            // moves to the next entry, left to right to the previous. The result is true either
            // way.
            if (Math.abs(sXDistance - eXDistance) > 300.0f) {
                if (sXDistance > eXDistance) {
                    SleepAnalysis.this.getSnoreBedControlLearnMoreUrl();
                } else if (sXDistance < eXDistance) {
                    SleepAnalysis.this.isSnoreReliefOptIn();
                }
            }
            return true;
        }
    }

}
