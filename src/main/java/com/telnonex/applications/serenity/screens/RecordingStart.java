/*
 * Shows the alarm that will go with a sleep recording and starts the recording. Subclasses inflate
 * their layout into rootView and then call onCreateView here, which wires the clicks and looks up
 * the alarm rows. onResume takes the alarm from the arguments bundle, or from
 * isSendFlushToSleepZ() when the bundle has none, and stores it back there so later resumes and
 * SmartCycleAlarm see it. Toggling the switch marks the alarm changed, and onStop saves new or
 * changed alarms unless onExpired has requested a recording. onExpired runs AlarmSyncTask, and
 * onMessage, on code 2034 with arg1 222, starts the recording through RecordingManager and moves
 * to RecordingInProgress.
 */
package com.telnonex.applications.serenity.screens;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.AppResources.Styles;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.RecordingManager;
import com.telnonex.applications.serenity.chart.TimeUtil;
import com.telnonex.applications.serenity.tasks.AlarmRingtoneTask;
import com.telnonex.applications.serenity.tasks.AlarmSyncTask;
import com.telnonex.applications.serenity.tasks.AlarmScheduleTask;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Alarm;
import com.telnonex.support.TimeTextFormatter;

public class RecordingStart extends ScreenFragment implements CompoundButton.OnCheckedChangeListener, FragmentMessageHandler.MessageListener
{
    /**
     * The subclass inflates and assigns this before it calls onCreateView here; this class only
     * looks views up in it.
     */
    protected View rootView;
    /**
     * Shared with subclasses and also kept in the arguments bundle under "alarm", so the next
     * onResume reuses it instead of fetching it again.
     */
    protected Alarm alarm;
    private CompoundButton alarmSwitch;
    private TextView dateView;
    private TextView durationView;
    private TextView startTimeView;
    /**
     * Set only by the switch; together with a null id it decides whether onStop saves the alarm.
     */
    private boolean alarmChanged;
    /**
     * Set by onExpired so that onStop leaves the alarm alone once a recording has been requested.
     */
    private boolean recordingStarted;
    /**
     * Kept because the 2034 reply reads the user id from it.
     */
    private AlarmSyncTask startTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // rootView must already be set, since every lookup below dereferences it.
        initScreen();

        rootView.findViewById(Ids.alarmSettings).setOnClickListener(this);
        rootView.findViewById(Ids.alarmEdit).setOnClickListener(this); // the way to set up a first alarm
        rootView.findViewById(R.id.cy).setOnClickListener(this); // start: ScreenFragment.onClick -> onExpired
        // The feature button only responds when ModeFlags.isAllowed(); the same check gates alarm
        // scheduling in onStop.
        if (ModeFlags.isAllowed())
        {
            rootView.findViewById(Ids.featureButton).setOnClickListener(this);
        }
        // findViewById returns null when the subclass layout has no such view, which is why every
        // use of dateView is guarded.
        dateView = (TextView) rootView.findViewById(Ids.alarmRepeatDays);
        startTimeView = (TextView) rootView.findViewById(Ids.alarmTime);
        durationView = (TextView) rootView.findViewById(Ids.alarmWindow);
        alarmSwitch = (CompoundButton) rootView.findViewById(Ids.alarmSwitch);

        return rootView;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onResume()
    {
        super.onResume();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle.
        if (getArguments().containsKey("alarm"))
        {
            alarm = getArguments().getParcelable("alarm");
        }
        else
        {
            alarm = isSendFlushToSleepZ();
            AlarmRingtoneTask alarmSoundTask = new AlarmRingtoneTask(this, getMessageHandler());
            alarmSoundTask.execute();
            // Storing the alarm back means later resumes take the first branch and do not start
            // the ringtone task again.
            getArguments().putParcelable("alarm", alarm);
        }
        refreshViews();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Persist the alarm unless a recording was started; new or edited alarms only
        if (!recordingStarted && (alarm.getId() == null || alarmChanged))
        {
            // A null id marks an alarm that has not been saved yet, so a fresh alarm is saved even
            // if the switch was never touched.
            FSPDatabase.getInstance().getUserAccount().saveAlarm(alarm);
            if (ModeFlags.isAllowed())
            {
                AlarmScheduleTask scheduleTask = new AlarmScheduleTask(this).prepare();
                scheduleTask.execute();
            }
        }        
    }

    /**
     * When it is the first alarm, a placeholder replaces the details. Otherwise the rows are
     * filled in, and a disabled alarm dims them to the getDisabledAlpha alpha.
     */
    protected void refreshViews()
    {
        // While the first-alarm flag is set, the details, settings button and window row are
        // hidden and the no-alarm message is shown instead.
        if(AppPrefs.isFirstAlarm())
        {
            rootView.findViewById(Ids.alarmDetails).setVisibility(View.GONE);
            rootView.findViewById(Ids.noAlarmMessage).setVisibility(View.VISIBLE);            
            rootView.findViewById(Ids.alarmSettings).setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
        }
        else
        {
            // The time is formatted from seconds since midnight; for example, 25200 seconds is
            // 7:00, shown in the host's time format.
            TimeTextFormatter.setScaledText(startTimeView, AppUtils.formatTime(alarm.getTimeSinceMidnightSecs(), getHostActivity()), false);
            if (dateView != null)
            {
                dateView.setText(CommonUtils.getRepeatDaysText(getHostActivity(), alarm.getDaysMask(), true));
            }
            // INVISIBLE rather than GONE keeps the row's space when the alarm has no wake window
            // (a window of 0 seconds).
            durationView.setVisibility(alarm.getWindowSecs() > 0 ? View.VISIBLE : View.INVISIBLE);
            durationView.setText(getFormattedString(Strings.alarmWindowFormat, alarm.getTimeSinceMidnightSecs(), alarm.getWindowSecs()));
            if (alarm.isEnabled())
            {
                startTimeView.setAlpha(1.0f);
                if (dateView != null)
                {
                    dateView.setAlpha(1.0f);
                }
                durationView.setAlpha(1.0f);
            }
            else
            {
                float low = getDisabledAlpha();
                startTimeView.setAlpha(low);
                if (dateView != null)
                {
                    dateView.setAlpha(low);
                }
                durationView.setAlpha(low);
            }

            // The listener is removed while the switch is synced so setChecked does not call
            // onCheckedChanged, which would set alarmChanged and call refreshViews again.
            alarmSwitch.setOnCheckedChangeListener(null);
            alarmSwitch.setChecked(alarm.isEnabled());
            alarmSwitch.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onClick(View view)
    {
        // In the shown code, only the auto-sleep subclass registers the info button; the popup
        // closes through its close button or by being cancelled.
        if (view.getId() == Ids.infoButton)
        {
            View popupView = View.inflate(getHostActivity(), Layouts.infoPopup, null);
			final TextView text = (TextView) popupView.findViewById(Ids.popupText);
			text.setText(Strings.autoSleepInfo);                    
            final Dialog dialog = getHostActivity().createAlertBuilder(Styles.popupDialog)
                .setCancelable(true)
                .setView(popupView)
                .show();

            popupView.findViewById(Ids.popupClose).setOnClickListener(new View.OnClickListener()
            {
				public void onClick(View v)
				{
					dialog.dismiss();
				}
            });
        }
        else if (view.getId() == Ids.alarmSettings || view.getId() == Ids.alarmEdit)
        {
            // The arguments bundle, which holds the alarm under "alarm", is handed to the editor.
            openScreenWithArgs(new SmartCycleAlarm(), getArguments());
        }
        else
        {
            // Any other registered view, including the feature button, is handled by
            // ScreenFragment.
            super.onClick(view);
        }
    }
    @Override
    protected void onExpired()
    {
        // Set first, so that onStop, once this screen stops, does not save the alarm.
        recordingStarted = true;
        long currentTime = System.currentTimeMillis() / 1000;
        startTask = new AlarmSyncTask(this, getStation(), currentTime, alarm, getMessageHandler());
        startTask.execute();
    }

    @Override
    protected int getInitialIndex()
    {
        return Strings.recordingStartTitle;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Marks the alarm changed, so onStop saves it even though it already has an id.
        alarm.setEnabled(isChecked);
        alarmChanged = true;
        if (isChecked)
        {
            startTimeView.setAlpha(1.0f);
            if (dateView != null)
            {
                dateView.setAlpha(1.0f);
            }
            durationView.setAlpha(1.0f);
        }
        else
        {
            float low = getDisabledAlpha();
            startTimeView.setAlpha(low);
            if (dateView != null)
            {
                dateView.setAlpha(low);
            }
            durationView.setAlpha(low);
        }
        // refreshViews redraws the rows and re-attaches this listener after it sets the switch
        // without firing it.
        refreshViews();
    }

    @Override
    protected boolean hasSidebar()
    {
        return true;
    }

    @Override
    public void onMessage(Message msg)
    {
        switch (msg.what)
        {
            case 2010:
                // Other arg1 values are ignored; on 222 the alarm is fetched again, stored in the
                // arguments and redrawn.
                if (msg.arg1 == 222)
                {
                    alarm = isSendFlushToSleepZ();
                    getArguments().putParcelable("alarm", alarm);
                    refreshViews();
                }
                break;
            case 2034:
                if (msg.arg1 == 222)
                {
                    ActrackClientBase.Result result = (ActrackClientBase.Result) msg.obj;
                    // When the alarm applies today, TimeUtil turns its seconds since midnight into
                    // epoch time and the recording starts with that alarm; otherwise the recording
                    // starts without one.
                    if (CommonUtils.isAlarmActiveToday(alarm))
                    {
                        long alarmStartTime = TimeUtil.toEpochTime(alarm.getTimeSinceMidnightSecs());
                        // startTask is dereferenced here, so this reply must come after onExpired.
                        RecordingManager.startRecordingWithAlarm(startTask.getUserId(), alarmStartTime, result.sleepRecordingId);
                    }
                    else
                    {
                        RecordingManager.startRecording(startTask.getUserId(), result.sleepRecordingId);
                    }
                    replaceScreen(new RecordingInProgress());
                    goBack();
                }
                break;
        }
    }
}
