/*
 * Lets the user stop the current recording at a chosen end time, then passes that time to the
 * tasks that stop or sync the recording. onCreateView fixes the allowed range: it starts at the
 * recording start plus the minimum sleep duration and ends at the start plus the maximum, or now
 * if that is earlier. onTimeChanged keeps picks inside this range. The stop button turns the
 * chosen hour and minute into epoch seconds, then either runs TimedTask for a matching SLEEPZ or
 * TMONITOR station or goes straight to StopRecordingTask. onMessage continues the chain: 2006
 * leads to the stop task, 2036 finishes or offers a retry through RecordingSyncTask, and 2042
 * leaves for the dashboard.
 */
package com.telnonex.applications.serenity.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.RecordingManager;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.tasks.StopRecordingTask;
import com.telnonex.applications.serenity.tasks.RecordingSyncTask;
import com.telnonex.applications.serenity.tasks.TimedTask;
import com.telnonex.smartbed.flan.dao.CurrentRecording;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.TimeTextFormatter;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class RecordingStop extends ScreenFragment implements TimePicker.OnTimeChangedListener, FragmentMessageHandler.MessageListener
{
    /**
     * Defaults to the moment the fragment is created, in epoch seconds; the stop button overwrites
     * it, and navigateHome skips the date bookkeeping only when it is 0.
     */
    private long endEpoch = System.currentTimeMillis() / 1000;
    private LocalTime startTime;
    private LocalTime endTime;
    /**
     * Earliest allowed stop: the recording start plus the minimum sleep duration, with its seconds
     * cleared.
     */
    private ZonedDateTime startDateTime;
    /**
     * Latest allowed stop: the start plus the maximum duration, or now if the maximum has not been
     * reached yet.
     */
    private ZonedDateTime endDateTime;
    private CurrentRecording recording = null;
    private TextView dateLabel;
    private TextView timeLabel;
    private TextView statusLabel;
    /**
     * The chosen stop time starts at the latest allowed stop and changes only through accepted
     * picker moves.
     */
    private int hour;
    private int minute;
    /**
     * Kept from onResume so finishManualRecording can set the "user finished recording" flag in
     * the same bundle.
     */
    private Bundle arguments;
    /**
     * Set only on the station flush path; the 2006 reply reads its session id.
     */
    private TimedTask stationTask;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        initScreen();

        View rootView = inflateScreen(inflater, container, Layouts.recordingStop);
        
        dateLabel = (TextView) rootView.findViewById(Ids.stopDate);
        timeLabel = (TextView) rootView.findViewById(Ids.stopTime);

        rootView.findViewById(Ids.stopButton).setOnClickListener(this);
        rootView.findViewById(Ids.cancelButton).setOnClickListener(this);
        rootView.findViewById(Ids.changeTimeButton).setOnClickListener(this);

        statusLabel = (TextView) rootView.findViewById(Ids.stopStatus);

        recording = RecordingManager.getCurrentRecording();

        // With no current recording, a sleep download is queued and a dialog that cannot be
        // cancelled sends the user to Dashboard; the time fields stay unset in this case.
        if (recording == null)
        {
            String title = getString(Strings.noRecordingTitle);
            String message = getString(Strings.noRecordingMessage);
            String ok = getString(Strings.dialogOk);
            ServerSync.enqueueDownloadSleep(true);
            createDialogBuilder()
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    pushScreenStacked(new Dashboard());
                }
            }).show();
        }
        else
        {
            Instant instant = Instant.ofEpochSecond(recording.getStartSecs());
            ZonedDateTime zdt = ZonedDateTime.ofInstant(instant, ZoneId.systemDefault());
            // Example: a start at 23:10:45 with a 30-minute minimum gives 23:40:45, and the next
            // line clears the seconds to 23:40:00, so comparisons with picked times, which have no
            // seconds, line up on the minute.
            startDateTime = zdt.plusMinutes(ConfigManager.getMinSleepDurationMinutes());
            startDateTime = startDateTime.minusSeconds(startDateTime.getSecond());
            startTime = startDateTime.toLocalTime();
            // Example: a 23:10 start with a 720-minute maximum is capped at 11:10 the next day;
            // checked at 07:05 the cap is still in the future, so the end becomes 07:05, otherwise
            // the cap stays and the status reports that the maximum was reached.
            endDateTime = ZonedDateTime.ofInstant(instant, ZoneId.systemDefault()).plusMinutes(ConfigManager.getMaxSleepDurationMinutes());
            if (endDateTime.toLocalDateTime().isAfter(LocalDateTime.now()))
            {
                endDateTime = ZonedDateTime.now();
            }
            else
            {
                statusLabel.setText(Strings.maxRecordingReached);
            }
            endTime = endDateTime.toLocalTime();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(getString(Strings.stopDatePattern));
            TimeTextFormatter.setScaledText(dateLabel, endDateTime.toLocalDate().format(formatter), false);
            // The initial choice is the latest allowed stop, so pressing stop without changing the
            // time ends at now or at the cap.
            hour = endTime.getHour();
            minute = endTime.getMinute();
            updateTimeLabel(hour, minute);
        }
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        arguments = getArguments();
        if (arguments != null)
        {
            // Clears a flag left from an earlier finish, so it is set again only when
            // finishManualRecording runs.
            arguments.remove("user finished recording");
        }

        updateStatusView(0);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == Ids.stopButton)
		{
			// The chosen hour and minute are placed on the start's date, and a time earlier than
			// the start moves to the next day; for example, a 23:10 start with 07:05 chosen gives
			// 07:05 one day later.
			ZonedDateTime zoned = ZonedDateTime.ofInstant(Instant.ofEpochSecond(recording.getStartSecs()), ZoneId.systemDefault());
			ZonedDateTime zoned2;
			zoned2 = zoned.withHour(hour).withMinute(minute);
			if (zoned2.toLocalDateTime().isBefore(zoned.toLocalDateTime()))
			{
				zoned2 = zoned2.plusDays(1);
			}

			// Local wall-clock seconds, then shifted to UTC by the current zone offset
			endEpoch = zoned2.getLong(ChronoField.EPOCH_DAY) * 86400;
			// The seconds of zoned2 are not added, so the end always falls on a whole minute.
			endEpoch += zoned2.getHour() * 3600;
			endEpoch += zoned2.getMinute() * 60;

			// The offset is the default zone's offset at the present moment, in seconds; at UTC+2
			// it is 7200, so a local 07:05 becomes 05:05 UTC.
			int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
			endEpoch = endEpoch - offset;

			Station current = getStation();
			// Without a selected station, device id 0 is passed to the stop task.
			long deviceId = (current != null ? current.getDeviceId() : 0L);

			// A flush through TimedTask is tried only for SLEEPZ or TMONITOR stations when the
			// config enables it, and only if requireStation(false) returns the same device; every
			// other case stops the recording directly.
			if (current != null && (current.getType() == Station.StationType.SLEEPZ || current.getType() == Station.StationType.TMONITOR) && ConfigManager.isSendFlushToSleepZ())
			{
				Station station = requireStation(false);
				if (station != null && station.getDeviceId() == deviceId)
				{
					stationTask = new TimedTask(this, station, endEpoch, getMessageHandler());
					stationTask.execute();
				}
				else
				{
					saveRecording(endEpoch, deviceId, recording.getSleepRecordingId());
				}
			}
			else
			{
				saveRecording(endEpoch, deviceId, recording.getSleepRecordingId());
			}

			// The stop analytics are sent as soon as either task has been started, before any
			// reply arrives.
			HashMap<String, String> data = new HashMap<String, String>();
			data.put(getString(Strings.analyticsKeyScreen), getString(Strings.analyticsValueStop));
			data.put(getString(Strings.analyticsKeyAction), getString(Strings.analyticsValueStop));
			Analytics.trackActivityWithData(getString(Strings.analyticsEventRecording), data);
		}
		else if (id == Ids.cancelButton)
		{
			HashMap<String, String> data = new HashMap<String, String>();
			data.put(getString(Strings.analyticsKeyScreen), getString(Strings.analyticsValueStop));
			data.put(getString(Strings.analyticsKeyAction), getString(Strings.analyticsValueCancel));
			Analytics.trackActivityWithData(getString(Strings.analyticsEventRecording), data);
			// Cancelling records analytics and returns to RecordingInProgress without stopping the
			// recording.
			replaceScreen(new RecordingInProgress());

		}
        else if (id == Ids.changeTimeButton)
        {
            // Each move of the picker goes through onTimeChanged, which stores accepted values in
            // hour and minute at once, so they persist even if the dialog is closed without Set.
            final TimePicker picker = new TimePicker(getHostActivity());
            picker.setOnTimeChangedListener(this);
            picker.setHour(hour);
            picker.setMinute(minute);
            picker.setIs24HourView(is24HourFormat());

            createDialogBuilder().setTitle(Strings.stopTimeTitle)
                .setView(picker)
                .setPositiveButton(Strings.dialogSet, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Set copies the picker's values, which onTimeChanged has already kept inside
                    // the allowed range.
                    hour = picker.getHour();
                    minute = picker.getMinute();
                    updateTimeLabel(hour, minute);
                }
            }).show();
        }
        // Every click, including stop and cancel, is also passed on to ScreenFragment.
        super.onClick(view);
    }
    
	private void finishManualRecording()
	{
		// Marks recording as off before leaving; leaveToDashboard sets it on instead.
		RecordingManager.setRecordingState(false);
		Bundle data = new Bundle();
		// Start and end are passed in milliseconds, converted from the epoch seconds used
		// elsewhere in this class.
		data.putLong("RECORDING_START", recording.getStartSecs() * 1000L);
		data.putLong("RECORDING_END", endEpoch * 1000);
		data.putLong("RECORDING_ID", recording.getSleepRecordingId());
		data.putLong("DEVICE_ID", getStation() != null ? getStation().getDeviceId() : 0L);
		data.putBoolean("MANUAL_RECORDING", true);

		if (arguments != null)
		{
			arguments.putBoolean("user finished recording", true);
		}

		// The summary screen is shown only when either skip flag is set; otherwise navigateHome
		// chooses a dashboard.
		if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME)
		{
			replaceScreenWithArgs(new RecordingSummary(), data);
		}
		else
		{
			navigateHome();
		}
	}

	private void navigateHome()
	{
		// The debug branch always goes to Dashboard and skips the date bookkeeping and the
		// download below.
		if (AppConfig.DEBUG)
		{
			Bundle extras = new Bundle();
			extras.putBoolean("FirstTime", false);
			replaceScreenWithArgs(new Dashboard(), extras);

		}
		else
		{
			 if (! SleepzApplication.hasRecordedData())
			 	replaceScreen(new FakeDashNoData());
			 else
			 {
				Bundle extras = new Bundle();
				extras.putBoolean("FirstTime", false);
				replaceScreenWithArgs(new Dashboard(), extras);

			 }

			// endEpoch is in UTC seconds, so endEpoch / 86400 is its UTC day, which is stored as
			// yyyyMMdd.
			if (endEpoch != 0)
			{
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
				AppPrefs.addCookingDate(LocalDate.ofEpochDay(endEpoch / 86400).format(formatter));
			}

			ServerSync.enqueueDownloadSleep(true);
        }
   	}

    /**
     * A pick is accepted only if, placed on or after the earliest stop, it is before the end; otherwise the
     * picker snaps back. The listener is detached while resetting, so setHour and setMinute do not
     * re-enter here.
     */
    @Override
    public void onTimeChanged(TimePicker picker, int hourOfDay, int minute)
    {
        picker.setOnTimeChangedListener(null);
        // Example: the earliest stop is 23:40 and the end is 07:05 the next day. A pick of 06:00
        // moves to the next day and is accepted; 08:00 also moves to the next day but is not
        // before 07:05, so the old value returns; 23:50 stays on the first day and is accepted.
        LocalDateTime newDate1 = startDateTime.toLocalDateTime();
        LocalDateTime newDate2 = newDate1.withHour(hourOfDay).withMinute(minute);
        if (newDate2.toLocalTime().isBefore(newDate1.toLocalTime()))
        {
            newDate2 = newDate2.plusDays(1);
        }
        newDate1 = endDateTime.toLocalDateTime();
        // The test is strict, so a pick equal to the end itself is rejected.
        if (newDate2.isBefore(newDate1))
        {
            this.hour = hourOfDay;
            this.minute = minute;
        }
        picker.setHour(this.hour);
        picker.setMinute(this.minute);
        // The label is redrawn even when the pick is rejected, and then shows the value that was
        // kept.
        updateTimeLabel(this.hour, this.minute);
        picker.setOnTimeChangedListener(this);
    
        // The date label shows the next day when the chosen stop time precedes the earliest stop time.
        ZonedDateTime zoned2 = startDateTime.withHour(this.hour).withMinute(this.minute);
        if (zoned2.toLocalDateTime().isBefore(startDateTime.toLocalDateTime()))
        {
            zoned2 = zoned2.plusDays(1);
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(getString(Strings.stopDatePattern));
        dateLabel.setText(zoned2.toLocalDate().format(formatter));
    }

    private void updateTimeLabel(int hourOfDay, int minute)
    {
        // Only the hour and minute matter; the Calendar holds today's date only so that
        // getTimeFormat can format them.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        String time = getTimeFormat().format(calendar.getTime());
        TimeTextFormatter.setScaledText(timeLabel, time, false);
    }

    private void saveRecording(long endTime, long deviceId, long sleepRecordingID)
    {
        // prepare() runs before execute(), and the task is given this screen's message handler.
        StopRecordingTask task = new StopRecordingTask(this, endTime, deviceId, sleepRecordingID, getMessageHandler()).prepare();
        task.execute();
	}

    private void syncRecording(CurrentRecording recording)
    {
        long deviceId = getStation() != null ? getStation().getDeviceId() : 0L;
        // Used as the retry from the stop failure dialog; it sends the whole current recording
        // with the selected station's device id, or 0 if no station is selected.
        RecordingSyncTask task = new RecordingSyncTask(this, recording, deviceId, getMessageHandler());
        task.execute();
    }

	private void leaveToDashboard(ActivityBase host)
	{
		// Unlike finishManualRecording, this path sets the recording state on.
		RecordingManager.setRecordingState(true);
		ScreenFragment screen;
		if (! SleepzApplication.hasRecordedData())
			screen = new FakeDashNoData();
		else
			screen = new Dashboard();

		Bundle extras = new Bundle();
		extras.putBoolean("FirstTime", false);

		replaceScreenWithArgs(screen, extras);
	}
    
	@Override
	public int getContainerId()
	{
		return Ids.navRecording;
    }

    @Override
    public void onMessage(Message msg)
    {
        // Codes are acted on only when arg1 is 222, but for 2006: a bed that could not be flushed
        // still has its recording stopped. For 2036, arg1 111 instead shows an error dialog whose
        // action runs syncRecording.
        switch (msg.what)
        {
            case 2006:
                // stationTask was set by the stop button's flush path, and getStation() is
                // dereferenced here, so a station must still be selected.
                saveRecording(stationTask.getSessionId(), getStation().getDeviceId(), recording.getSleepRecordingId());
                break;
            case 2036:
                if (msg.arg1 == 222)
                {
                    // A sleep download is queued before the summary or home screen is chosen.
                    ServerSync.enqueueDownloadSleep(true);
                    finishManualRecording();
                }
                else if (msg.arg1 == 111)
                {
                    String message = getString(Strings.stopFailedMessage);
					getHostActivity().createAlertBuilder()
						.setTitle(Strings.errorTitle)
						.setMessage(message)
						.setNegativeButton(Strings.dialogCancel, null)
						.setPositiveButton(Strings.stopFailedAction, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								syncRecording(recording);
							}
						})
						.show();
                }
                break;
            case 2042:
                if (msg.arg1 == 222)
                {
                    // Only arg1 222 leaves the screen; other values do nothing.
                    leaveToDashboard(getHostActivity());
                }
                break;
        }
    }
}
