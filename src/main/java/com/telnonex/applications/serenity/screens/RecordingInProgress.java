/*
 * Runs the screen shown while a sleep recording is in progress. It shows the elapsed time, the
 * time left until the alarm window opens, the alarm time and window, and a row of animated meters,
 * and it lets the user stop the recording. onCreateView builds updateHandler and finds the views.
 * onResume registers listeners and a broadcast receiver and starts three self-rescheduling
 * runnables on updateHandler, and onPause and onStop undo that. Stopping takes one of three paths:
 * an auto-pending recording is stopped through StopRecordingTask and leads to RecordingSummary, a
 * recording shorter than the minimum asks before submitting, and any other recording opens
 * RecordingStop. RecordingManager state changes, task messages in onMessage and alarm broadcasts
 * then move the user to the dashboard, the summary or LockedAlarmActivity.
 */
package com.telnonex.applications.serenity.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.BedManager;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.LockedAlarmActivity;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.RecordingControlWorker;
import com.telnonex.applications.serenity.RecordingManager;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.SoundService;
import com.telnonex.applications.serenity.tasks.AlarmRingtoneTask;
import com.telnonex.applications.serenity.tasks.RecordingHeartbeatTask;
import com.telnonex.applications.serenity.tasks.RecordingSyncTask;
import com.telnonex.applications.serenity.tasks.StopRecordingTask;
import com.telnonex.smartbed.flan.dao.CurrentRecording;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.TimeTextFormatter;
import com.telnonex.widget.StatusMeterView;

import java.text.DateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Screen shown while a sleep recording is in progress.
 */
public class RecordingInProgress extends ScreenFragment implements View.OnClickListener, FragmentMessageHandler.MessageListener, BedManager.ConnectionListener, RecordingManager.RecordingListener,FragmentTop.TopListener
{
    private final int kind;
    TextView startTimeLabel;
    TextView elapsedText;
    TextView pendingLabel;
    TextView remainingText;
    TextView statusText;
    TextView topIndicator;
    /**
     * Holds one meter per child of the status_meters group, filled in onCreateView and animated by
     * meterUpdater.
     */
    StatusMeterView  meters[];
    View rootView;
    /**
     * Holds the wall-clock milliseconds at which the user stopped an auto-pending recording;
     * openSummary later receives it as the recording end.
     */
    private long recordingStartMillis;
    /**
     * Set only in onClick's auto-pending branch, so that onStateChanged opens the summary for
     * pendingRecording instead of the dashboard.
     */
    private boolean awaitingAutoRecording;
    private CurrentRecording pendingRecording;
    /**
     * Kept so that onMessage can read the stopped recording back from the task when code 2036
     * arrives.
     */
    private StopRecordingTask stopTask;
    /**
     * Stays null outside the onResume to onPause span, because onPause unregisters it and clears
     * the field.
     */
    private RecordingReceiver receiver = null;
    private Handler updateHandler;
    private static boolean volumeWarningShown;

    public RecordingInProgress()
    {
        this.kind = 1;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Built on the thread running onCreateView, so everything posted to updateHandler runs there.
        // The callback pops this screen only for messages whose arg1 is 1, and it reports every
        // message as handled.
        updateHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    RecordingInProgress.this.popScreen();
                }
                return true;
            }
        });
        rootView = inflateScreen( inflater,  container, AppResources.Layouts.recording_in_progress);
        rootView.findViewById(AppResources.Ids.stop_recording_button).setOnClickListener( this);
        startTimeLabel = (TextView)rootView.findViewById( AppResources.Ids.recording_start_time);
        elapsedText = (TextView)rootView.findViewById( AppResources.Ids.recording_elapsed_time);
        pendingLabel = (TextView)rootView.findViewById( AppResources.Ids.alarm_window_text);
        remainingText = (TextView)rootView.findViewById( AppResources.Ids.recording_remaining_time);
        statusText = (TextView)rootView.findViewById( AppResources.Ids.alarm_time_text);
        topIndicator = (TextView)rootView.findViewById(AppResources.Ids.top_problem_indicator);

        // create the meter grid
        ViewGroup parent = (ViewGroup)rootView.findViewById( AppResources.Ids.status_meters);
        // The array size comes from the layout's child count, and every child must be a
        // StatusMeterView or the cast throws.
        meters = new StatusMeterView[parent.getChildCount()];
        for( int i=0; i<meters.length; i++)
            meters[i] = (StatusMeterView)parent.getChildAt(i);

        initScreen();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Portrait is requested again on every resume, not just once at creation.
        getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // With poppingToHome set, the method returns before any listener, receiver or runnable is
        // set up, so the screen stays inert while it is being left.
        if( getArguments() != null && getArguments().getBoolean( "poppingToHome", false))
            return;

        FragmentTop topFragment = ((Main)getHostActivity()).getTopFragment();
        topFragment.addRecordingListener( (FragmentTop.TopListener) this);
        BedManager.addListener( this);

        topFragment.updateDisplay();
        setIndicatorVisible(topFragment.hasProblem());

        RecordingManager.addListener( this);

        ServerSync.enqueueDownloadSleep( true);
        boolean userSignaling = false;
        Bundle bundle = getArguments();
        // This reads the same key that KEY_FINISHED names; onClick and the debug menu item set it
        // before opening RecordingStop.
        if( bundle != null)
            userSignaling = bundle.getBoolean( "user finished recording", false);

        // With no pending recording, the dashboard is shown unless the user has just finished the
        // recording themselves. Either way the method returns before the receiver and the update
        // runnables start.
        if( RecordingManager.checkPending() == false)
        {
            if( !userSignaling)
                showDashboard();
            return;
        }

        CurrentRecording rec = RecordingManager.getCurrentRecording();
        // A firing or snoozing alarm hands control to LockedAlarmActivity. This screen is then
        // popped through updateHandler instead of being set up.
        switch( rec.getAlarmState())
        {
            case FIRING:
            case SNOOZING:
            {
                Intent intent = new Intent( getHostActivity(), LockedAlarmActivity.class);
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity( intent);
                // Message.obtain(handler, what, arg1, arg2) sets arg1 to 1, which the callback above
                // checks.
                Message message = Message.obtain( updateHandler, 1, 1, 0);
                // The pop runs 10 ms later through the handler callback, not directly inside
                // onResume.
                updateHandler.sendMessageDelayed( message, 10);
                return;
            }
        }

        // Makes the hardware volume keys adjust the alarm stream while this screen is resumed;
        // onPause restores the default.
        getHostActivity().setVolumeControlStream(AudioManager.STREAM_ALARM);

        if( receiver == null)
            receiver = new RecordingReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(SoundService.GET_INFO_ACTION);
        filter.addAction(RecordingControlWorker.appAlarmStart);
        // From API 33 the receiver is registered as not exported, so only broadcasts from this
        // app's own package reach it.
        if (Build.VERSION.SDK_INT < 33)
            getHostActivity().registerReceiver(receiver, filter);
        else
            getHostActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // Fills the alarm time and window labels once before the repeating updates start.
        getDaysBackForSleepLogCoaching();
        updateHandler.post( meterUpdater);
        updateHandler.post( elapsedUpdater);
        updateHandler.post( autoPendingChecker);
    }

    /**
     * Animates the meters every 100 ms. Each meter follows a sine wave shifted by a phase offset,
     * plus a small random jitter.
     */
    Runnable meterUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if( RecordingInProgress.this.getHostActivity() != null && meters != null)
            {
                for( int i = 0; i<meters.length; i++)
                {
                    // The angle in degrees is milliseconds/10 plus (120*i)/length, using integer
                    // division. One full cycle therefore takes 3600 ms, and with 4 meters the
                    // offsets are 0, 30, 60 and 90 degrees.
                    double s =  Math.sin( ( System.currentTimeMillis()/10 + (120*i)/meters.length) * Math.PI/180);
                    final int index = i;
                    RecordingInProgress.this.getHostActivity().runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The value stays within 0.1 to 1.0. For example, s = -1 gives 0.1
                            // plus up to 0.1 of jitter, and s = 1 gives 0.9 plus up to 0.1.
                            meters[index].setMeterValue( (float)(0.8 * (s/2+.5) + Math.random()*0.1) + 0.1f);
                        }
                    });
                }
            }

            // It reposts even while detached; only removeCallbacks in onPause or onStop ends the
            // loop.
            updateHandler.postDelayed( this, 100);
        }
    };

    /**
     * Refreshes the elapsed and remaining times once a second on the UI thread.
     */
    Runnable elapsedUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            Activity act = RecordingInProgress.this.getHostActivity();
            if( act != null)
            {
                act.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getSetupStatusTimeoutSeconds();
                    }
                });
            }
            updateHandler.postDelayed( this, 1000);
        }
    };

    /**
     * Waits for a station, checking every 250 ms. Once a station exists, it runs a single UI check
     * that shows the auto-pending notice when autosleep opt-in is on and the current recording is
     * AutoPending. Nothing here hides the notice again.
     */
    Runnable autoPendingChecker = new Runnable()
    {
        @Override
        public void run()
        {
            Station station = getStation();
            if( RecordingInProgress.this.getHostActivity() != null && station != null)
            {
                RecordingInProgress.this.getHostActivity().runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if( AppPrefs.isOptinAutosleepEnabled())
                        {
                            CurrentRecording current = CurrentRecording.getCurrent();
                            if( current != null)
                            {
                                if( CurrentRecording.RecordingState.AutoPending == current.getRecordingState())
                                    rootView.findViewById( AppResources.Ids.auto_pending_notice).setVisibility( View.VISIBLE);
                            }
                        }
                    }
                });
            }
            // The runnable reposts only while no station exists, so after the first run with a
            // station it stops by itself.
            if( station == null)
                updateHandler.postDelayed( this, 250);
        }
    };

    private static final String KEY_FINISHED = "user finished recording";

    @Override
    public void onStart()
    {
        super.onStart();

        if( RecordingManager.checkPending() == false)
            return;

        RecordingManager.refreshState();

        CurrentRecording rec = RecordingManager.getCurrentRecording();

        // The value is the alarm stream volume as a fraction of its maximum. For example, 1 of 7
        // gives about 0.14, which is below 0.25 and can trigger the warning, while 3 of 7 gives
        // about 0.43, which cannot.
        float vol = isSnoreReliefOptIn();
        // volumeWarningShown is static, so the low-volume warning appears at most once while the process
        // lives. It needs all of these: the alarm is pending, the alarm stream is below a quarter
        // of its maximum, and the nag preference is still on.
        if( !volumeWarningShown && rec.getAlarmState() == CurrentRecording.AlarmState.PENDING && vol < 0.25 && AppPrefs.isAlarmNotificationNag())
        {
            AlertDialog dialog = createDialogBuilder()
                    .setTitle( AppResources.Strings.low_alarm_volume_title)
                    .setMessage( AppResources.Strings.low_alarm_volume_message)
                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialogInterface, int i)
                        {

                        }
                    })
                    .setNegativeButton( AppResources.Strings.dont_show_again, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialogInterface, int i)
                        {
                            // Clearing the nag preference makes the isAlarmNotificationNag
                            // condition fail on later starts, even after the process restarts.
                            AppPrefs.clearAlarmNotificationNag();
                        }
                    })
                    .create();
            dialog.setVolumeControlStream(AudioManager.STREAM_ALARM);
            dialog.show();
            volumeWarningShown = true;
        }

        // serviceWaiter is started here, in onStart, rather than in onResume. onStop removes it
        // again.
        updateHandler.post( serviceWaiter);
    }

    /**
     * Starts AlarmRingtoneTask on the UI thread once a host activity exists, and polls every 10 ms
     * until then. After the task is started it does not repost.
     */
    Runnable serviceWaiter = new Runnable()
    {
        @Override
        public void run()
        {
            if( getHostActivity() != null)
            {
                getHostActivity().runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        new AlarmRingtoneTask( RecordingInProgress.this, getMessageHandler()).execute();
                    }
                });
            }
            else
                updateHandler.postDelayed( this, 10);
        }
    };

    @Override
    public void onStop()
    {
        super.onStop();
        // onStop also removes serviceWaiter, which onPause leaves running.
        updateHandler.removeCallbacks( meterUpdater);
        updateHandler.removeCallbacks( elapsedUpdater);
        updateHandler.removeCallbacks( autoPendingChecker);
        updateHandler.removeCallbacks( serviceWaiter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The id 7800 is the one onContextItemSelected matches.
        menu.add( Menu.NONE, 7800, Menu.NONE, AppResources.Strings.finish_recording);
    }

    @Override
    public boolean onContextItemSelected( MenuItem item)
    {
        // The base class gets the first chance at the item, and 7800 is checked only if it
        // declines.
        boolean result = super.onContextItemSelected( item);
        if( !result)
        {
            int itemId = item.getItemId();
            // The item acts only in debug builds; otherwise the result stays as the base class
            // returned it.
            if( AppConfig.DEBUG && itemId == 7800)
            {
                Bundle bundle = getArguments();
                if( bundle == null)
                {
                    bundle = new Bundle();
                    setArguments( bundle);
                }
                // Setting the finished flag in the arguments stops a later onResume from
                // redirecting to the dashboard when no recording is pending.
                bundle.putBoolean( KEY_FINISHED, true);
                openScreenWithArgs( new RecordingStop(), bundle);
                result = true;
            }
        }
        return result;
    }

    /**
     * Updates the elapsed and remaining texts. Elapsed runs from the recording start; remaining
     * runs up to the alarm time minus the alarm window, floored at zero.
     */
    private void getSetupStatusTimeoutSeconds()
    {
        // getString needs an attached fragment, so updates are skipped once the fragment is
        // detached.
        if( !isAdded())
            return;

        CurrentRecording mockAlarm = RecordingManager.getCurrentRecording();
        if( mockAlarm == null)
            return;
        long nowSecs = Instant.now().getEpochSecond();
        long startSecs = mockAlarm.getStartSecs();
        // For an auto-pending recording with a known time on bed, elapsed time counts from that
        // time instead of the start time.
        if( mockAlarm.getRecordingState() == CurrentRecording.RecordingState.AutoPending && mockAlarm.getTimeOnBedGmtSecs() != null)
            startSecs = mockAlarm.getTimeOnBedGmtSecs();

        long remainingSecs;
        // A missing alarm time becomes 0, which is always in the past, so remaining is clamped to
        // 0.
        long alarmGmtSecs = (mockAlarm.getAlarmTimeSecs() == null? 0L : mockAlarm.getAlarmTimeSecs().longValue());
        long windowSecs = 60L * (mockAlarm.getAlarmWindowMinutes() == null? 0L : mockAlarm.getAlarmWindowMinutes().intValue());

        // Example: an alarm 7500 s ahead with a 30-minute window gives 7500 - 1800 = 5700 s
        // remaining, shown as 1 h 35 min.
        if( alarmGmtSecs - windowSecs < nowSecs)
            remainingSecs = 0L;
        else
            remainingSecs = (alarmGmtSecs - windowSecs - nowSecs);

        // Example: 5000 s since the start gives 83 minutes, shown as 1 h 23 min.
        long elapsedMinutes = (nowSecs - startSecs) / 60L;
        long elapsedHours = elapsedMinutes / 60L;
        elapsedMinutes %= 60L;
        elapsedText.setText( getString( AppResources.Strings.hours_minutes_format, elapsedHours, elapsedMinutes));

        long remainingHours = remainingSecs / 3600L;
        remainingSecs -= (3600L * remainingHours);
        long remainingMinutes = remainingSecs / 60L;
        remainingSecs -= (remainingMinutes * 60L);
        // Under one minute, the same hours-minutes format is filled with minutes and seconds
        // instead. For example, 45 s left shows as 0 and 45.
        if( remainingHours > 0L || remainingMinutes > 0)
            remainingText.setText( getString( AppResources.Strings.hours_minutes_format, remainingHours, remainingMinutes));
        else
            remainingText.setText( getString( AppResources.Strings.hours_minutes_format, remainingMinutes, remainingSecs));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ((Main)getHostActivity()).getTopFragment().removeListener( (FragmentTop.TopListener) this);
        BedManager.removeListener(this);
        RecordingManager.removeListener( this);
        // The null check keeps the receiver from being unregistered twice, for example after an
        // early return from onResume left it unregistered.
        if( this.receiver != null)
        {
            getHostActivity().unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        getHostActivity().setVolumeControlStream( AudioManager.USE_DEFAULT_STREAM_TYPE); // back to the default stream
        // serviceWaiter is deliberately not removed here; onStop removes it.
        updateHandler.removeCallbacks( meterUpdater);
        updateHandler.removeCallbacks( elapsedUpdater);
        updateHandler.removeCallbacks( autoPendingChecker);
    }

    @Override
    public void onClick( View view)
    {
        if( view.getId() == AppResources.Ids.stop_recording_button)
        {
            // Example: a 120-minute minimum becomes 120 * 60 * 1000 = 7,200,000 ms.
            int minSleepMinutes = ConfigManager.getMinSleepDurationMinutes();
            long minSleepDuration = minSleepMinutes * 60 * 1000L;

            CurrentRecording rec = RecordingManager.getCurrentRecording();
            Bundle bundle = getArguments();
            // The finished flag is stored before branching, so it is set on every path, including
            // the dialog path and the case where rec is null.
            if( bundle == null)
            {
                bundle = new Bundle();
                setArguments( bundle);
            }
            bundle.putBoolean( KEY_FINISHED, true);
            if( rec != null)
            {
                // A recording that is still auto-pending is stopped at once, with the current time
                // as its end. The task reports back through onMessage code 2036.
                // awaitingAutoRecording makes onStateChanged open the summary rather than the
                // dashboard.
                if( rec.getRecordingState() == CurrentRecording.RecordingState.AutoPending)
                {
                    awaitingAutoRecording = true;
                    pendingRecording = rec;
                    recordingStartMillis = System.currentTimeMillis();
                    Station station = getStation();
                    long deviceId = (station != null? station.getDeviceId() : 0L);
                    stopTask = new StopRecordingTask( this, recordingStartMillis/1000L, deviceId, rec, getMessageHandler());
                    stopTask.execute();
                }
                else if( rec.getStartSecs() * 1000L + minSleepDuration > System.currentTimeMillis())
                {
                    int hours = minSleepMinutes / 60;
                    int minutes = minSleepMinutes % 60;
                    String message;
                    // Example: 45 minutes uses the minutes-only text, 60 uses the hours-only text,
                    // and 90 uses the hours-and-minutes text with 1 and 30.
                    if( hours == 0)
                        message = getString( AppResources.Strings.min_duration_minutes, minutes);
                    else if( minutes == 0)
                        message = getString( AppResources.Strings.min_duration_hours, hours);
                    else
                        message = getString( AppResources.Strings.min_duration_hours_minutes, hours, minutes);
                    createDialogBuilder().setTitle( getString( AppResources.Strings.recording_too_short_title))
                            .setMessage( message)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick( DialogInterface arg0, int arg1)
                                {
                                    // Yes submits the short recording through RecordingSyncTask
                                    // and records a yes answer in analytics.
                                    submitRecording( rec);

                                    HashMap<String,String>  data = new HashMap<String,String>();
                                    data.put( RecordingInProgress.this.getString( AppResources.Strings.analytics_param_prompt), RecordingInProgress.this.getString( AppResources.Strings.analytics_value_yes));
                                    data.put( RecordingInProgress.this.getString( AppResources.Strings.analytics_param_answer), RecordingInProgress.this.getString( AppResources.Strings.analytics_value_yes));
                                    Analytics.trackActivityWithData( RecordingInProgress.this.getString( AppResources.Strings.analytics_event_short_recording), data);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // No only logs the answer; the recording keeps running and the
                                    // screen stays.
                                    HashMap<String,String> data = new HashMap<String,String>();
                                    data.put( RecordingInProgress.this.getString( AppResources.Strings.analytics_param_prompt), RecordingInProgress.this.getString( AppResources.Strings.analytics_value_yes));
                                    data.put( RecordingInProgress.this.getString( AppResources.Strings.analytics_param_answer), getString( AppResources.Strings.analytics_value_no));
                                    Analytics.trackActivityWithData( getString( AppResources.Strings.analytics_event_short_recording), data);
                                }
                            })
                            .show();
                }
                else
                {
                    // A recording at or past the minimum goes to RecordingStop with the finished
                    // flag in its arguments.
                    openScreenWithArgs( new RecordingStop(), bundle);
                }
            }
        }
    }

    /**
     * Fills the alarm labels. statusText gets the alarm's local hour and minute, and the window
     * label appears only for a pending alarm with a window. Other alarm states replace the texts
     * with fixed strings.
     */
    private void getDaysBackForSleepLogCoaching()
    {
        CurrentRecording alarm = RecordingManager.getCurrentRecording();
        if( alarm == null)
            return;

        long alarmGmtSecs = (alarm.getAlarmTimeSecs() == null? 0L : alarm.getAlarmTimeSecs().longValue());

        // A null alarm time becomes epoch 0, which is then shown in the local time zone.
        ZonedDateTime aligned = ZonedDateTime.ofInstant( Instant.ofEpochMilli( alarmGmtSecs*1000L), ZoneId.systemDefault());
        DateFormat timeFormat = getTimeFormat();
        // Only the hour and minute are copied into today's calendar, so getTimeFormat formats a
        // clock time, not the alarm's date.
        Calendar cal = Calendar.getInstance();
        cal.set( Calendar.HOUR_OF_DAY, aligned.getHour());
        cal.set( Calendar.MINUTE, aligned.getMinute());
        String startTimeString = timeFormat.format( cal.getTime());
        // The window label is hidden by default and shown again only in the PENDING branch.
        pendingLabel.setVisibility( View.INVISIBLE);
        TimeTextFormatter.setScaledText(statusText, startTimeString, false);
        switch( alarm.getAlarmState())
        {
            case NONE_SET:
                statusText.setText( getString( AppResources.Strings.no_alarm_set));
                remainingText.setText( AppResources.Strings.no_time_remaining);
                break;

            case PENDING:
                // Example: a 07:00 alarm with a 30-minute window passes alarmSeconds 25200 and
                // windowSeconds 1800 to formatTimeRange.
                int windowSeconds = (alarm.getAlarmWindowMinutes() != null? alarm.getAlarmWindowMinutes().intValue() * 60 : 0 );
                int alarmSeconds = aligned.get( ChronoField.SECOND_OF_DAY);
                if( windowSeconds > 0)
                {
                    pendingLabel.setVisibility(View.VISIBLE);
                    TimeTextFormatter.setScaledText( pendingLabel, formatTimeRange( AppResources.Strings.alarm_window_format, alarmSeconds, windowSeconds), false);
                }
                break;

            // A finished alarm shows the no-time-remaining text whether or not it fired.
            case FINISHED:
                long firedGmtSecs = (alarm.getFiredAlarmTimeSecs() == null? 0L : alarm.getFiredAlarmTimeSecs().longValue());
                if( firedGmtSecs > 0L)
                    remainingText.setText( AppResources.Strings.no_time_remaining);
                else
                    remainingText.setText( AppResources.Strings.no_time_remaining);
                break;

            case CANCELED:
                remainingText.setText( AppResources.Strings.no_time_remaining);
                break;

            default:
                break;
        }
    }


    /**
     * Sends the recording even though it is shorter than the minimum, and gives the task updateHandler.
     */
    public void submitRecording( CurrentRecording recording)
    {
        Station station = getStation();
        long lastSuccessGmtSecs = (station != null? station.getDeviceId() : 0L);
        // The task gets updateHandler, so any message it sends there with arg1 of 1 pops this
        // screen.
        new RecordingSyncTask( this, recording, lastSuccessGmtSecs, updateHandler).execute();
    }

    public void showDashboard()
    {
        // Records that the flow returns to the dashboard. FakeDashNoData replaces the real
        // Dashboard until recorded data exists.
        RecordingManager.setReturnToDashboard( true);
        Bundle bundle = new Bundle();
        bundle.putBoolean( "FirstTime", false);
        ScreenFragment nextPage;
        if( !SleepzApplication.hasRecordedData())
            nextPage = new FakeDashNoData();
        else
            nextPage = new Dashboard();
        replaceScreenWithArgs( nextPage, bundle);
    }

    /**
     * Opens RecordingSummary, passing the start in milliseconds, the given end time, the recording
     * id and the station's device id, or 0 when there is no station.
     */
    private void openSummary( CurrentRecording recording, long lastSuccessGmtSecs)
    {
        RecordingManager.setReturnToDashboard( false);
        Bundle bundle = new Bundle();
        bundle.putLong           ( "RECORDING_START",recording.getStartSecs() * 1000L);
        // Callers pass recordingStartMillis here, which is the moment the user stopped an
        // auto-pending recording.
        bundle.putLong           ( "RECORDING_END", lastSuccessGmtSecs);
        bundle.putLong           ( "RECORDING_ID", recording.getSleepRecordingId());
        Station station = getStation();
        bundle.putLong           ( "DEVICE_ID", station != null? station.getDeviceId() : 0L);
        bundle.putBoolean    ( "MANUAL_RECORDING", true);
        swapScreen( new RecordingSummary(), bundle, true);
    }

    @Override
    public void onStateChanged( boolean isRecording)
    {
        // When recording ends, the screen leads to the summary for a stop the user issued on an
        // auto-pending recording, and to the dashboard otherwise.
        if( !isRecording)
        {
            if( this.awaitingAutoRecording)
                openSummary( pendingRecording, recordingStartMillis);
            else
                showDashboard();
        }
        else
        {
            // While still recording, the alarm labels are refreshed on updateHandler, and only if the
            // fragment is still attached.
            updateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        getDaysBackForSleepLogCoaching();
                }
            });
        }
    }

    @Override
    public boolean canHandleBack()
    {
        return true;
    }

    @Override
    protected int getInitialIndex()
    {
        return 0;
    }

    @Override
    public int getContainerId()
    {
        return AppResources.Ids.recording_in_progress_container;
    }

    @Override
    protected int getMarketplacePdfViewerUrl()
    {
        return -111;
    }

    @Override
    public void getEmailReportUrl()
    {
    }

    /**
     * Returns the alarm stream volume as a fraction of its maximum. Any exception, such as a
     * missing host activity, leaves the 0.5 default, which never triggers the low-volume warning.
     */
    private float isSnoreReliefOptIn()
    {
        float vol = 0.5f;
        try
        {
            AudioManager audoManager =  (AudioManager)getHostActivity().getSystemService( Context.AUDIO_SERVICE);
            int streamVolume = audoManager.getStreamVolume( AudioManager.STREAM_ALARM);
            vol = (float)streamVolume/ (float)audoManager.getStreamMaxVolume( AudioManager.STREAM_ALARM);
        }
        catch( Exception e)
        {
        }

        return vol;
    }

    @Override
    public void onChanged()
    {
        // The work is handed to the UI thread because the indicator is a view. When the fragment
        // has no activity, the change is dropped.
        Activity activity = getActivity();
        if( activity != null)
            activity.runOnUiThread( topStateApplier);
    }

    Runnable topStateApplier = new Runnable()
    {
        @Override
        public void run()
        {
            FragmentTop topFragment = ((Main)getHostActivity()).getTopFragment();
            RecordingInProgress.this.setIndicatorVisible( topFragment.hasProblem());
        }
    };

    /**
     * GONE, rather than INVISIBLE, frees the indicator's space when there is no problem.
     */
    private void setIndicatorVisible( boolean problem)
    {
        if( problem)
            topIndicator.setVisibility( View.VISIBLE);
        else
            topIndicator.setVisibility( View.GONE);
    }

    @Override
    public void onMessage( Message msg)
    {
        // Each code acts only when arg1 is 222; any other arg1, and any other code, is ignored.
        switch( msg.what)
        {
            case 2010:
                if( msg.arg1 == 222)
                    getDaysBackForSleepLogCoaching();
                break;

            case 2036:
                if( msg.arg1 == 222)
                {
                    new RecordingHeartbeatTask( getHostActivity()).prepare().execute();
                    // This needs stopTask to have been set in onClick's auto-pending branch before
                    // the message arrives.
                    openSummary( stopTask.getRecording(), recordingStartMillis);
                }
                break;

            case 2042:
                if( msg.arg1 == 222)
                    showDashboard();
                break;
        }
    }

    @Override
    public void onTopBarAction( FragmentTop.TopEvent state)
    {
    }

    /**
     * Handles the two actions registered in onResume. It receives them only while the screen is
     * resumed, because onPause unregisters it.
     */
    private class RecordingReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent)
        {
            if( intent.getAction().equals( SoundService.GET_INFO_ACTION))
            {
                intent.getIntExtra( "SoundType", 0);
            }
            else if( intent.getAction().equals( RecordingControlWorker.appAlarmStart))
            {
                // An alarm start opens LockedAlarmActivity and pops this screen, as onResume does
                // for an alarm already firing or snoozing.
                Intent alarmIntent = new Intent( RecordingInProgress.this.getHostActivity(), LockedAlarmActivity.class);
                alarmIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                RecordingInProgress.this.startActivity( alarmIntent);
                RecordingInProgress.this.popScreen();
            }
        }
    }
}
