/*
 * Lets the user pick a start and end for one sleep, then either changes the times of a stored
 * recording or asks the server to recover a new one over that span. onCreateView seeds both
 * calendars from the "recording" argument or from a date plus saved preferences. The date and time
 * dialogs change whichever calendar the radio group selects, checkBounds clamps and validates the
 * pair, and getSetupStatusTimeoutSeconds redraws the text. Submitting starts SleepDataTask or
 * RecoverSleepTask with this fragment's message handler, and onMessage routes their results. After
 * a successful edit a background task waits for a server download and then compares the stored
 * times with the edited ones.
 */
package com.telnonex.applications.serenity.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.tasks.FlanTask;
import com.telnonex.applications.serenity.tasks.RecoverSleepTask;
import com.telnonex.applications.serenity.tasks.SleepDataTask;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.SleepRecording;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.AppContext;
import com.telnonex.support.TimeTextFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditSleep extends ScreenFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, FragmentMessageHandler.MessageListener
{
    /**
     * The two instants being edited. Every dialog, check and submit reads them, and the shown
     * duration is end minus start in milliseconds.
     */
    private Calendar            startCalendar = Calendar.getInstance();
    private Calendar            endCalendar = Calendar.getInstance();
    private TextView            startTimeText;
    private TextView            startDateText;
    private TextView            durationText;
    private RadioGroup          editChoiceGroup;
    private TextView            warningText;
    private TextView            statusText;
    private View                recordedView;
    private View                emptyView;

    /**
     * Clamp limits, set only for an existing recording in onCreateView. The defaults of 0 and
     * Long.MAX_VALUE mean checkBounds never clamps a new sleep.
     */
    private long                minStart = 0;
    private long                maxEnd = Long.MAX_VALUE;
    private SleepRecording      recording;
    /**
     * Cleared by checkBounds when a rule fails, and then submitting only shows a toast. It starts
     * true, so submitting before any dialog is confirmed skips validation.
     */
    private boolean             validRange = true;
    /**
     * When true, checkBounds leaves the start and end free to move past the recording's own times.
     */
    private boolean keepBounds = false;

    // EDIT SLEEP RECORDING MEMBERS..
    private ServerSync.SyncListener    syncListener;
    /**
     * Original times come from the recording and edited times from the calendars at submit, all in
     * ms. isNotCustomBuild compares the stored recording against both pairs.
     */
    private long originalStart;
    private long originalEnd;
    private long editedStart;
    private long editedEnd;
    /**
     * Written by the sync listener on the sync thread while holding the listener's monitor, and
     * read by the waiting task. Once true, it stays true for the life of this fragment.
     */
    private boolean                    syncDone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        initScreen();
        View view = inflateScreen(inflater, container, AppResources.Layouts.edit_sleep);
        editChoiceGroup = (RadioGroup) view.findViewById(AppResources.Ids.edit_choice_group);
        statusText = (TextView) view.findViewById(AppResources.Ids.status_text);
        startDateText = (TextView) view.findViewById(AppResources.Ids.date_text);
        startTimeText = (TextView) view.findViewById(AppResources.Ids.time_text);
        durationText = (TextView) view.findViewById(AppResources.Ids.duration_text);
        warningText = (TextView) view.findViewById(AppResources.Ids.warning_text);
        emptyView = view.findViewById(AppResources.Ids.empty_view);
        recordedView = view.findViewById(AppResources.Ids.recorded_view);
        view.findViewById(AppResources.Ids.learn_more_button).setOnClickListener(this);
        if (ModeFlags.isAllowed()) {
            view.findViewById(AppResources.Ids.retrieve_sleep_button).setOnClickListener(this);
            view.findViewById(AppResources.Ids.log_sleep_button).setOnClickListener(this);
        }
        editChoiceGroup.setOnCheckedChangeListener(this);
        view.findViewById(AppResources.Ids.button_time).setOnClickListener(this);
        view.findViewById(AppResources.Ids.button_date).setOnClickListener(this);

        // Any positive "dameMS" value selects new-sleep mode even when a recording is passed. The
        // recording is still kept for the title and the recorded-view check.
        recording = getArguments() != null ? (SleepRecording) getArguments().getParcelable("recording") : null;
        long dateMillis = getArguments().getLong("dameMS", 0L);
        if (dateMillis <= 0 && recording != null) {
            // Existing recording: start from its times and keep edits within them
            startCalendar.setTimeInMillis(recording.getStartSecs() * 1000L);
            endCalendar.setTimeInMillis(recording.getStopSecs() * 1000L);
            minStart = recording.getStartSecs() * 1000L;
            maxEnd = recording.getStopSecs() * 1000L;
            // The station behind the recording's device id decides below whether the edit may move
            // past the recorded span.
            Station station = FSPDatabase.getInstance().getStationByStationId(recording.getDeviceId());
            boolean monitorStation = station != null
                    && (station.getType() == Station.StationType.SLEEPZ || station.getType() == Station.StationType.TMONITOR);
            // Oldest allowed start: now minus the configured number of days at 86,400,000 ms per
            // day. For example, 7 days reaches back 604,800,000 ms.
            long createdLimit = System.currentTimeMillis() - ConfigManager.getDaysBackForSleepLogAddSleep() * 86400000L;
            // Bounds stay open only when the station is SLEEPZ or TMONITOR, the server config
            // allows expanding, and the recording started after that cutoff.
            keepBounds = monitorStation && ConfigManager.isServerAllowsExpandingSleep()
                    && recording.getStartSecs() * 1000L > createdLimit;
            return view;
        }

        // New sleep: start on the day before the given date and end on that date, and the times of
        // day are filled in below.
        Date date = new Date(dateMillis);
        startCalendar.setTime(date);
        startCalendar.add(Calendar.DAY_OF_YEAR, -1);
        endCalendar.setTime(date);
        // End as minutes past midnight and duration in minutes, stored by the last submit. A value
        // of -1 means nothing is stored.
        int savedEnd = AppPrefs.getEditSleepEnd();
        int savedDuration = AppPrefs.getEditSleepDuration();
        if (savedEnd != -1 && savedDuration != -1) {
            // The start is derived from the end, which replaces the day set above. For example,
            // savedEnd 450 gives 07:30, and a duration of 480 puts the start at 23:30 the previous
            // evening.
            CommonUtils.setTime(endCalendar, savedEnd / 60, savedEnd % 60, 0);
            startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
            startCalendar.add(Calendar.MINUTE, -savedDuration);
        } else {
            // Default span of 23:00 on the previous day to 07:00, which is 8 hours.
            CommonUtils.setTime(startCalendar, 23, 0, 0);
            CommonUtils.setTime(endCalendar, 7, 0, 0);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Locks portrait and then redraws from the current calendars, so the text is correct every
        // time the screen returns.
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSetupStatusTimeoutSeconds();
    }

    /**
     * Redraws status, date, time and duration. It is called on resume, after each confirmed dialog
     * and on each radio change, and the recorded view appears only when the recording has a
     * database id.
     */
    private void getSetupStatusTimeoutSeconds()
    {
        if (recording != null && recording.getId() != null)
        {
            recordedView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            statusText.setText(AppResources.Strings.edit_sleep_status_recorded);
        }
        else
        {
            recordedView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            statusText.setText(AppResources.Strings.edit_sleep_status_new);
        }

        // Start and end share one pair of date and time views, and the checked radio decides which
        // calendar fills them. With neither radio checked, the old text stays.
        if (editChoiceGroup.getCheckedRadioButtonId() == AppResources.Ids.radio_start) bindDateViews(startCalendar, startDateText, startTimeText);
        else if (editChoiceGroup.getCheckedRadioButtonId() == AppResources.Ids.radio_end) bindDateViews(endCalendar, startDateText, startTimeText);

        // For example, 23:00 to 07:00 the next morning is 28,800,000 ms, which shows as 480
        // minutes. A zero or negative span shows the "none" string.
        long diffMillis = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
        if (diffMillis > 0)
        {
            int diffMins = (int) (diffMillis / (60 * 1000));
            durationText.setText(getResources().getString(AppResources.Strings.edit_sleep_duration, CommonUtils.formatMinutes(diffMins)));
        }
        else
        {
            durationText.setText(getResources().getString(AppResources.Strings.edit_sleep_duration, getResources().getString(AppResources.Strings.edit_sleep_duration_none)));
        }
    }

    /**
     * The time uses getTimeFormat. The date reads "today" when it falls on the current day,
     * otherwise it uses the locale's best day, month and year pattern.
     */
    private void bindDateViews(Calendar dateToBind, TextView dateView, TextView timeView)
    {
        TimeTextFormatter.setScaledText(timeView, getTimeFormat().format(dateToBind.getTime()), false);
        if (CommonUtils.isSameDay(dateToBind.getTime(), new Date()))
        {
            dateView.setText(AppResources.Strings.today);
        }
        else
        {
            SimpleDateFormat formatter = new SimpleDateFormat(DateFormat.getBestDateTimePattern(AppContext.getLocaleOrUs(isAdded()), "dMyyyy"));
            dateView.setText(formatter.format(dateToBind.getTime()));
        }
    }

    @Override
    public void onClick(View view)
    {
        final int viewId = view.getId();
        if (viewId == AppResources.Ids.button_time)
        {
            // Only a checked radio_start selects the start calendar. Otherwise, including when
            // nothing is checked, the end calendar is edited.
            final Calendar calendar = (editChoiceGroup.getCheckedRadioButtonId() == AppResources.Ids.radio_start)
                    ? startCalendar
                    : endCalendar;
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            final TimePicker timePicker = new TimePicker(getHostActivity());
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() { // round to 5 minute intervals only
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    int newMinute;
                    // Remainders of 0–1 round down and 2–4 round up. For example, 12 becomes 10
                    // and 13 becomes 15, while 58 becomes 60 and wraps to 0 without advancing the
                    // hour.
                    int offset = minute % 5;
                    if (offset < 2) newMinute = minute - offset;
                    else {
                        newMinute = minute + (5 - offset);
                        if (newMinute == 60) newMinute = 0;
                    }
                    // The listener is detached so that setMinute does not call this method again,
                    // then reattached for the next change.
                    view.setOnTimeChangedListener(null);
                    view.setMinute(newMinute);
                    view.setOnTimeChangedListener(this);
                }
            });
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
            timePicker.setIs24HourView(is24HourFormat());
            createDialogBuilder()
                    .setTitle(AppResources.Strings.edit_sleep_time_title)
                    .setView(timePicker)
                    .setNegativeButton(AppResources.Strings.cancel, null)
                    .setPositiveButton(AppResources.Strings.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Only the hour and minute change and the day is kept, so an earlier
                            // end time can fall before the start. checkBounds then reports it.
                            CommonUtils.setTime(calendar, timePicker.getHour(), timePicker.getMinute(), 0);
                            // The check runs before the redraw so that clamped values are what the
                            // user sees.
                            checkBounds(calendar==startCalendar);
                            getSetupStatusTimeoutSeconds();
                        }
                    }).show();
        }
        else if (viewId == AppResources.Ids.button_date)
        {
            final Calendar calendar = (editChoiceGroup.getCheckedRadioButtonId() == AppResources.Ids.radio_start)
                    ? startCalendar
                    : endCalendar;
            final DatePicker datePicker = new DatePicker(getHostActivity());
            // Calendar.MONTH and DatePicker both count months from zero, so the value passes
            // straight through.
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
            datePicker.setCalendarViewShown(false);
            createDialogBuilder()
                    .setTitle(AppResources.Strings.edit_sleep_date_title)
                    .setView(datePicker)
                    .setNegativeButton(AppResources.Strings.date_picker_cancel, null)
                    .setPositiveButton(AppResources.Strings.date_picker_ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Only the date changes, and the time of day is kept.
                            CommonUtils.setDate(calendar, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                            checkBounds(calendar==startCalendar);
                            getSetupStatusTimeoutSeconds();
                        }
                    }).show();
        }
        else if (viewId == AppResources.Ids.learn_more_button)
        {
            goBack();
        }
        else if (viewId == AppResources.Ids.retrieve_sleep_button || viewId == AppResources.Ids.log_sleep_button)
        {
            Analytics.trackActivity(getString(AppResources.Strings.analytics_edit_sleep));
            getDaysBackForSleepLogCoaching();
        }
    }

    /**
     * Submit: a toast for an invalid range or no network, otherwise an edit for a recording with
     * an id or a recovery for anything else, followed by saving the span as the next default.
     */
    private void getDaysBackForSleepLogCoaching() {
        if (!validRange) {
            Toast.makeText(getHostActivity(), getString(AppResources.Strings.edit_sleep_too_short, ConfigManager.getMinSleepDurationMinutes()), Toast.LENGTH_LONG).show();
        } else if (NetworkMonitor.getInstance().isConnected()) {
            if (recording != null && recording.getId() != null) {
                // Existing recording, edit the start and end times
                isSnoreReliefOptIn();
            } else {
                // No recording, try to recover
                recoverRecording();
            }

            // The prefs are saved right after the task starts, whatever its outcome. For example,
            // an end of 07:30 is stored as 450.
            int edited_end_time_min =  endCalendar.get(Calendar.HOUR_OF_DAY)*60 + endCalendar.get(Calendar.MINUTE);
            int diff_start = (int) (startCalendar.getTimeInMillis() / 1000);
            int diff_end = (int) (endCalendar.getTimeInMillis() / 1000);
            if (diff_end - diff_start > 24*60*60) { diff_start += 24*60*60; }  // if the end time is more than 24 hrs after start, compute duration accordingly
            // For example, 23:00 to 07:00 gives 28,800 s, which is 480 minutes. A 25-hour span of
            // 90,000 s first has 86,400 s added to the start, leaving 3,600 s, which is 60
            // minutes.
            int edited_duration_min =  (diff_end - diff_start) / 60;

            AppPrefs.setEditSleepEnd(edited_end_time_min);
            AppPrefs.setEditSleepDuration(edited_duration_min);
        } else  {
            Toast toast = Toast.makeText(getHostActivity(), AppResources.Strings.no_connection, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    // EDIT SLEEP RECORDING SUPPORT METHODS.....

    private void isSnoreReliefOptIn() {
        if (recording == null) return;

        originalStart = recording.getStartSecs() * 1000;  // convert seconds to ms
        originalEnd = recording.getStopSecs() * 1000;    // convert seconds to ms

        editedStart = startCalendar.getTimeInMillis();
        editedEnd = endCalendar.getTimeInMillis();

        // Both callbacks lock the listener object itself, which is the same monitor the download
        // task waits on. onSyncFinished sets syncDone and wakes the waiter, while onSyncCompleted
        // only wakes it, and only when its flag is true.
        syncListener = new ServerSync.SyncListener()
        {
            @Override
            public void onSyncFinished() {
                synchronized (this) { syncDone = true; this.notify(); };
            }
            @Override
            public void onSyncCompleted(boolean fragment) { synchronized (this) { if (fragment) { this.notify(); } } }
        };

        // The edited times are passed in seconds and the original times in milliseconds.
        SleepDataTask sleepDataTask =
                new SleepDataTask(this,
                        recording.getSource(), editedStart /1000, editedEnd /1000,
                        originalStart, originalEnd, getMessageHandler());
        sleepDataTask.execute();
    }

    /**
     * Returns false when the stored recording already holds the edited times or differs from the
     * original times. It returns true when the stored times still equal the originals or when no
     * recording is found, and onSuccess treats true as a failed edit.
     */
    private boolean isNotCustomBuild() {
        SleepRecording sleepRecording = FSPDatabase.getInstance().getSleepRecording(this.recording.getId().longValue());
        if (sleepRecording != null) {
            // stored times are in seconds, the compared times in ms
            long start = sleepRecording.getStartSecs() * 1000;
            long end = sleepRecording.getStopSecs() * 1000;

            if (start == editedStart && end == editedEnd) return false;
            if (start != originalStart) return false;
            if (end != originalEnd) return false;

            return true;
        }
        return true;
    }

    /**
     * Downloads sleep data in the background, waits up to 10 s for the listener, then checks on
     * the main thread whether the edit was stored and shows the matching dialog.
     */
    private void getRemoteInfoIconUrl()
    {
        FlanTask<Void> fetchTask = new FlanTask<Void>(this, null) {
            @Override
            protected String getErrorTitle() {
                return getString(AppResources.Strings.sync_sleep_failed);
            }

            @Override
            protected Object doWork(Void... params) throws InterruptedException {
                // The listener is registered before the download is queued so that a fast finish
                // still reaches it. The finally block removes it even if the wait is interrupted.
                ServerSync.addListener(syncListener);
                try {
                ServerSync.enqueueDownloadSleep(true);
                synchronized (syncListener) {
                    // Returns on notify or after 10,000 ms, and the two cases are not told apart
                    // here. A notify before the wait starts is recorded, and the wait is skipped.
                    if (!syncDone) syncListener.wait(10000); // Wait for up to 10 seconds
                }
                } finally {
                ServerSync.removeListener(syncListener);
                }
                if (!syncDone) {
                    // When the sync has not finished, this flag is left in the arguments for
                    // whoever reads them later.
                    getArguments().putBoolean("triggerDelayedRefresh", true);
                }
                return 200;

            }

            @Override
            protected void onSuccess() {
                // True means the stored times still match the originals, so a failure dialog is
                // shown and the screen goes back.
                if (isNotCustomBuild()) {
                    createDialogBuilder()
                            .setTitle(AppResources.Strings.edit_failed_title).setMessage(AppResources.Strings.edit_failed_message)
                            .setNegativeButton(AppResources.Strings.ok, null)
                            .show();

                    goBack();

                } else {
                    // The success dialog cannot be cancelled, so its OK button is the only way
                    // onward.
                    View vi = inflateInfoRow(getString(AppResources.Strings.edit_sleep_title), getString(AppResources.Strings.edit_sleep_saved_message));

                    final Dialog dialog = getHostActivity().createAlertBuilder(AppResources.Styles.alert_dialog).setCancelable(false)
                            .setView(vi)
                            .show();

                    vi.findViewById(AppResources.Ids.dialog_ok_button).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The key defaults to true, which opens SettingsScreen, while false
                            // opens SleepAnalysis. Removing the key makes the choice apply once.
                            boolean dismissEditSleep = getArguments().getBoolean("popToMenuAfterEdit", true);
                            getArguments().remove("popToMenuAfterEdit");
                            if (dismissEditSleep) {
                                pushScreenStacked(new SettingsScreen());
                            } else {
                                pushScreenStacked(new SleepAnalysis());
                            }

                        }
                    });
                }
            }
        };
        fetchTask.execute();
    }


    /**
     * Recovery needs a station. Times are sent in seconds, and the time zone offset is taken at
     * the new end time and divided by 1000.
     */
    private void recoverRecording() {
        long lastSeen = getStationLastSeen();
        if (lastSeen == 0) {
            Toast.makeText(getHostActivity(), getHostActivity().getString(AppResources.Strings.no_station), Toast.LENGTH_LONG).show();
        } else {
            long startMillis = startCalendar.getTimeInMillis() / 1000;
            long endMillis = endCalendar.getTimeInMillis() / 1000;
            int tzOffset = AppUtils.getTimeZoneOffset(endMillis*1000) / 1000; // get time zone associated with new end time for recovered sleep, not now
            RecoverSleepTask recoverSleep = new RecoverSleepTask(this, startMillis, endMillis, tzOffset, lastSeen, getMessageHandler());
            // prepare() is called on the task before execute().
            recoverSleep.prepare().execute();
        }
    }

    /**
     * Returns the station's device id, or 0 when getStation returns null.
     */
    private long getStationLastSeen() {
        Station station = getStation();
        if (station != null) {
            return station.getDeviceId();
        }
        // 0 means no station, which recoverRecording treats as "never seen".
        return 0;
    }

    /**
     * Shown when onMessage receives 2021 with arg1 111.
     */
    private void isNotCustomBuildAlert() {
        createDialogBuilder()
                .setTitle(AppResources.Strings.recover_sleep_failed_title).setMessage(AppResources.Strings.recover_sleep_failed_message)
                .setNegativeButton(AppResources.Strings.ok, null)
                .show();
    }

    /**
     * First clamps to the recording's span unless keepBounds is set, then checks the rules in
     * order and shows the first that fails. For example, with a 180-minute minimum, 23:00 to 01:00
     * is 2 hours and gets the too-short warning.
     */
    private void checkBounds(boolean isStart) {
        ActivityBase activity = getHostActivity();
        long minDurationMillis = ((long) ConfigManager.getMinSleepDurationMinutes()) * 60 * 1000;
        long maxDurationMillis = ((long) ConfigManager.getMaxSleepDurationMinutes()) * 60 * 1000;
        long createdLimit = (System.currentTimeMillis() - ConfigManager.getDaysBackForSleepLogAddSleep() * 24L * 3600 * 1000); // Convert from days to milliseconds when comparing with java date

        SimpleDateFormat sdf = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "Mdhma"));
        String buff;
        if (!keepBounds) {
            if (startCalendar.getTimeInMillis() < minStart) {
                startCalendar.setTimeInMillis(minStart);
                buff = getString(AppResources.Strings.edit_sleep_start_clamped, sdf.format(minStart));
                Toast.makeText(activity, buff, Toast.LENGTH_LONG).show();
            }
            if (endCalendar.getTimeInMillis() > maxEnd) {
                endCalendar.setTimeInMillis(maxEnd);
                buff = getString(AppResources.Strings.edit_sleep_end_clamped, sdf.format(maxEnd));
                Toast.makeText(activity, buff, Toast.LENGTH_LONG).show();
            }
        }

        // The range is assumed invalid, and only the final else branch sets it back to true.
        validRange = false;
        // The too-old rule applies only to a new sleep, since for a recording the clamp bounds
        // apply.
        if (recording == null && startCalendar.getTimeInMillis() < createdLimit) {
            warningText.setText(AppResources.Strings.edit_sleep_too_old);
        } else if (startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
            warningText.setText(getString(AppResources.Strings.edit_sleep_start_after_end, ConfigManager.getMinSleepDurationMinutes()));
        } else if (startCalendar.getTimeInMillis() > (endCalendar.getTimeInMillis() - minDurationMillis)) {
            warningText.setText(getString(AppResources.Strings.edit_sleep_too_short, ConfigManager.getMinSleepDurationMinutes()));
        } else if (startCalendar.getTimeInMillis() < (endCalendar.getTimeInMillis() - maxDurationMillis))  {
            // Hours are passed as the maximum in minutes divided by 60 with integer division. For
            // example, 1,470 gives 24.
            if (ConfigManager.getMaxSleepDurationMinutes() % 60 == 0)
                warningText.setText(getString(AppResources.Strings.edit_sleep_too_long, ConfigManager.getMaxSleepDurationMinutes()/60));
            else
                warningText.setText(getString(AppResources.Strings.edit_sleep_too_long, ConfigManager.getMaxSleepDurationMinutes()/60));
        } else if (endCalendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
            warningText.setText(AppResources.Strings.edit_sleep_end_in_future);
        } else {
            validRange = true;
        }
        // Duration and warning share the spot, so exactly one of them is visible.
        if (validRange) {
            durationText.setVisibility(View.VISIBLE);
            warningText.setVisibility(View.INVISIBLE);
        } else {
            durationText.setVisibility(View.INVISIBLE);
            warningText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Rebinds the shared date and time views to the newly selected calendar.
        getSetupStatusTimeoutSeconds();
    }

    @Override
    protected int getInitialIndex()
    {
        // The title is chosen by whether a recording argument exists, even when a positive date
        // selected new-sleep mode.
        return recording != null ? AppResources.Strings.edit_sleep_title : AppResources.Strings.add_sleep_title;
    }

    /**
     * For 2021 with arg1 222, the ActrackClientBase.Result id and the current calendars open
     * RecordingSummary, while 111 shows the recovery-failed alert. For 2001 with 222, the
     * sync-and-verify step starts, and other codes and arg1 values are ignored.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 2021: {
                if (msg.arg1 == 222) {
                    ActrackClientBase.Result result = (ActrackClientBase.Result) msg.obj;
                    Bundle args = new Bundle();
                    args.putLong("RECORDING_START", startCalendar.getTimeInMillis());
                    args.putLong("RECORDING_END", endCalendar.getTimeInMillis());
                    args.putLong("RECORDING_ID", result.sleepRecordingId);
                    pushScreenWithArgs(new RecordingSummary(), args);
                } else if (msg.arg1 == 111) {
                    isNotCustomBuildAlert();
                }
                break;
            }
            case 2001: {
                if (msg.arg1 == 222) {
                    getRemoteInfoIconUrl();
                }
                break;
            }
        }
    }
}
