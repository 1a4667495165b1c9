/*
 * Edits one alarm on a single screen. onCreateView finds and wires the controls, then loadAlarm
 * takes the alarm from the "alarm" argument, from the stored user's first alarm, or builds a
 * default one, and getSetupStatusTimeoutSeconds copies the alarm's fields into the controls. While
 * the screen is shown, the listener callbacks change the shared alarm field directly and most of
 * them call getSetupStatusTimeoutSeconds again to refresh the display. onPause reads the day
 * buttons, mode switches and sound picker back into the alarm and saves it to the user account,
 * and onStop then passes it to AlarmScheduleTask. alarmSeconds keeps the chosen window length
 * while the repeat switch is off, so it can be restored later.
 */
package com.telnonex.applications.serenity.screens;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.ArrayIds;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.PluralResources;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.AppResources.Styles;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.SoundPicker;
import com.telnonex.applications.serenity.SoundService;
import com.telnonex.applications.serenity.SoundWorker;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.MediaQueryTask;
import com.telnonex.applications.serenity.tasks.AlarmScheduleTask;
import com.telnonex.permission.AppPermission;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Alarm;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.smartbed.flan.dao.User;
import com.telnonex.support.TimeTextFormatter;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for all of its controls and tells them apart by view id. Day buttons are
 * the exception: onCheckedChanged finds them by their Integer tag.
 */
public class SmartCycleAlarm extends ScreenFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NumberPicker.OnValueChangeListener, ActivityBase.KeyListener
{
	/**
	 * Stays false unless the station reports an adjustable-base value. It decides which mode
	 * switch is checked by default, and whether checking cycleSwitch opens the hardware dialog or
	 * switches the mode.
	 */
	private boolean stationDefault;
	
	private TextView titleText;
	private TextView minutesText;
	private TextView detailText;
	private TextView timeText;
	private TextView daysText;
	private Switch enabledSwitch;
	private Switch repeatSwitch;
	private Button soundButton;
	private View timeRow;
	private View durationRow;
	private View repeatRow;
	private View expandRow;
	private View extraPanel;
	private Switch cycleSwitch;
	private Switch manualSwitch;
	private TextView snoozeText;
	private SeekBar volumeBar = null;
	private AudioManager audioManager = null;
	private ToggleButton soundToggle;
	private SoundPicker soundPicker;
	private TextView soundNameText;
	private ViewGroup dayContainer;

	private Alarm alarm;
	/**
	 * Window length in seconds, kept separate from alarm.getWindowSecs(). The alarm's own window
	 * is set to 0 whenever repeatSwitch is off, and this value is what comes back when repeat is
	 * turned on again.
	 */
	private int alarmSeconds;
	private View rootView;
	private ScrollView scrollView;
	/**
	 * While true, checking enabledSwitch opens the enable dialog. While false, the next check only
	 * sets it back to true, so one enable goes through without the dialog.
	 */
	private boolean suppressDialog;
	private SoundToggleReceiver soundReceiver = new SoundToggleReceiver();

	/**
	 * Filled in layout order in onCreateView, so button i stands for bit i of the alarm's days
	 * mask. The day container must hold no more than seven CompoundButton children.
	 */
	private final CompoundButton[] dayButtons = new CompoundButton[7];
	/**
	 * Filled in onPause and merged into analyticsParams by fillAnalyticsParams.
	 */
	private HashMap<String, String> pendingExtras = new HashMap<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflateScreen(inflater, container, Layouts.n);

		timeRow = rootView.findViewById(Ids.bU);
		timeRow.setOnClickListener(this);
		durationRow = rootView.findViewById(Ids.bY);
		durationRow.setOnClickListener(this);
		repeatRow = rootView.findViewById(Ids.bW);
		repeatRow.setOnClickListener(this);

		titleText = (TextView)rootView.findViewById(Ids.o);
		minutesText = (TextView)rootView.findViewById(Ids.nI);
		detailText = (TextView)rootView.findViewById(Ids.nH);
		timeText = (TextView)rootView.findViewById(Ids.s);
		daysText = (TextView)rootView.findViewById(Ids.dK);
		soundNameText = (TextView)rootView.findViewById(Ids.nG);

		expandRow = rootView.findViewById(Ids.qM);
		expandRow.setOnClickListener(this);

		soundPicker = (SoundPicker)rootView.findViewById(Ids.l);
		soundPicker.setOnValueChangedListener(this);
		extraPanel = rootView.findViewById(Ids.ig);

		rootView.findViewById(Ids.k).setOnClickListener(this);

		soundToggle = (ToggleButton)rootView.findViewById(Ids.ot);
		soundToggle.setOnCheckedChangeListener(this);
		// The bar's range is the alarm stream's own step range, so a progress value is a stream
		// volume level and can be passed to setStreamVolume unchanged.
		audioManager =(AudioManager)getHostActivity().getSystemService(Context.AUDIO_SERVICE);
		volumeBar = (SeekBar)rootView.findViewById(Ids.lj);
		volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
		volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));

		setupVolumeBar();
		
		enabledSwitch = (Switch)rootView.findViewById(Ids.my);
		enabledSwitch.setOnCheckedChangeListener(this);
		repeatSwitch = (Switch)rootView.findViewById(Ids.mD);
		repeatSwitch.setOnCheckedChangeListener(this);
		snoozeText = (TextView)rootView.findViewById(Ids.nT);

		soundButton = (Button)rootView.findViewById(Ids.aR);

		// The READ_AUDIO_MEDIA check applies only below API 33. On newer versions the sound button
		// always stays visible.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			if (AppPermission.READ_AUDIO_MEDIA.isDenied()) {
				soundButton.setVisibility(View.GONE);
			}
		}

		dayContainer = (ViewGroup)rootView.findViewById(Ids.j);
		// index counts only CompoundButton children, so other views in the container are skipped.
		// For example, with children [label, button, button], the first button gets tag 0 and the
		// second gets tag 1.
		int index = 0;
		for (int i = 0; i < dayContainer.getChildCount(); ++i)
		{
			View view;

			view = dayContainer.getChildAt(i);
			if ( view instanceof CompoundButton )
			{
				view.setTag(index);
				dayButtons[index] = (CompoundButton)view;
				dayButtons[index].setOnCheckedChangeListener(this);
				++index;
			}
		}

		if (!AppPrefs.isOptinAutosleepEnabled()) {
			rootView.findViewById(Ids.ic).setVisibility(View.GONE);
			rootView.findViewById(Ids.jt).setVisibility(View.VISIBLE);
		}

		// stationDefault must be known before loadAlarm runs, because a new alarm takes its mode
		// switches from it.
		Station station = getStation();
		if (station!= null && station.getIsAdjustableBase() != null) {
			stationDefault = station.getIsAdjustableBase();
		}
		cycleSwitch = (Switch) rootView.findViewById(Ids.qG);
		manualSwitch = (Switch) rootView.findViewById(Ids.lZ);
		cycleSwitch.setOnCheckedChangeListener(this);
		manualSwitch.setOnCheckedChangeListener(this);

		scrollView = (ScrollView) rootView.findViewById(Ids.le);

		// loadAlarm runs next and sets both mode switches again from the alarm's flags, so these
		// settings can be replaced.
		if (AppConfig.SKIP_WELCOME) {
			rootView.findViewById(Ids.q).setVisibility(View.GONE);
			rootView.findViewById(Ids.r).setVisibility(View.GONE);
			rootView.findViewById(Ids.lZ).setVisibility(View.GONE);
			rootView.findViewById(Ids.ma).setVisibility(View.GONE);
			rootView.findViewById(Ids.k).setVisibility(View.GONE);

			manualSwitch.setChecked(true);
			cycleSwitch.setChecked(false);
		}

		// Must come last, because loadAlarm and the refresh it triggers use every view field set
		// above.
		loadAlarm(getArguments());

		return rootView;
	}

	/**
	 * Refreshes every control from the alarm and from AppPrefs without writing to storage. It is
	 * called after loading and after each dialog edit.
	 */
	private void getSetupStatusTimeoutSeconds()
	{
		boolean repeat;
		int dayIndex;
		
		TimeTextFormatter.setScaledText(titleText, AppUtils.formatTime(alarm.getTimeSinceMidnightSecs(), getHostActivity()), false);
		
		// The repeat window counts as on exactly when the stored window is greater than zero.
		repeat = alarm.getWindowSecs() > 0;
		// The order matters here. suppressDialog is still false when enabledSwitch changes on the
		// first load, so the listener only sets the flag to true and no enable dialog opens.
		// Setting the flag to true afterwards re-arms the dialog for later user toggles.
		enabledSwitch.setChecked(alarm.isEnabled());
		setControlsEnabled(alarm.isEnabled());
		
		suppressDialog = true;
		repeatSwitch.setChecked(repeat);

		setDurationViewsEnabled(alarm.isEnabled() && repeat);
		// With repeat off, the alarm's window is 0, so the length shown comes from the preference
		// that onPause writes when it clears the window.
		if (repeat) {
			alarmSeconds = alarm.getWindowSecs();
		}else{
			alarmSeconds = AppPrefs.getAlarmOldWindow();
		}
		// A negative value is wrapped by one day of minutes. For example, -30 becomes 1410.
		int minutes = alarmSeconds / 60;
		if (minutes < 0) {
			minutes += 60 * 24;
		}

		minutesText.setText(this.getString(Strings.kU, minutes));
		timeText.setText(formatTimeRange(Strings.nc, alarm.getTimeSinceMidnightSecs(), alarmSeconds));
		
		if (SoundService.getInstance() != null && SoundService.getInstance().isPlaying()) {
			soundToggle.setChecked(SoundService.getInstance() != null && SoundService.getInstance().isPlaying());
		} else {
			soundToggle.setChecked(false);
		}
		
		// An empty sound is replaced before the picker lookup, so setValueByServerName always gets
		// a name.
		if (alarm.getSound() == null || alarm.getSound().isEmpty()) {
			alarm.setSound(CommonUtils.getDefaultSoundName());
		}
		
		soundPicker.setValueByServerName(alarm.getSound());
		soundNameText.setText(soundPicker.getDisplayName());
		// Snooze is shown in whole minutes with the remainder dropped. For example, 570 seconds
		// shows as 9.
		snoozeText.setText("" + (AppPrefs.getAlarmSnoozeTimeInSec()) / 60);

		// Bit i of the mask checks button i. For example, a mask of 5 (binary 101) checks buttons
		// 0 and 2 and unchecks the rest.
		for (dayIndex = 0; dayIndex < dayButtons.length; ++dayIndex)
		{
			if ( (alarm.getDaysMask() & (1 << dayIndex)) != 0 )
				dayButtons[dayIndex].setChecked(true);
			else
				dayButtons[dayIndex].setChecked(false);
		}
		daysText.setText(getString(Strings.qf, CommonUtils.getRepeatDaysText(getHostActivity(), alarm.getDaysMask(), true)));
	}
	
	
	//Removes the input filters from the sound picker's text field
	private void clearSoundPickerInputFilters() {
		// Reads NumberPicker's private "mInputText" field by reflection. If the field is not
		// there, only a stack trace is printed and the filters stay as they were.
		try {
			Field f = NumberPicker.class.getDeclaredField("mInputText");
			f.setAccessible(true);
			EditText inputText = (EditText)f.get(soundPicker);
			inputText.setFilters(new InputFilter[0]);        
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs only on API 31 and later. When the app cannot schedule exact alarms, the alarm is
	 * enabled and manualSwitch is checked, it opens a non-cancelable dialog whose positive button
	 * opens the system exact-alarm settings for this package.
	 */
	private void checkExactAlarmPermission(){
		AlarmManager am = (AlarmManager) getHostActivity().getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (!am.canScheduleExactAlarms() && alarm.isEnabled()) {
				if (manualSwitch.isChecked()) {
					createDialogBuilder().setTitle(Strings.oY)
							.setMessage(Strings.oX)
							.setPositiveButton(Strings.ht, new
									DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
												Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
												intent.putExtra("android.provider.extra.APP_PACKAGE", getHostActivity().getPackageName());
												startActivity(intent);
										}
									})
							.setNegativeButton(Strings.hq, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							})
							.setCancelable(false)
							.show();
				}
			}
		}
	}
			
	
	/**
	 * Picks the alarm source in this order: the "alarm" parcelable argument, then the stored
	 * user's first alarm, then a new default alarm. In each case it also sets both mode switches.
	 */
	private void loadAlarm(Bundle args)
	{
		Alarm al;
		User user;
		
		// The fragment must have arguments, because getArguments() is dereferenced without a null
		// check.
		if (getArguments().containsKey("alarm")) {
			al = (Alarm)getArguments().getParcelable("alarm");
			alarm = al;
			cycleSwitch.setChecked(al.isAlarmBedVibrationEnabledFlag());
			manualSwitch.setChecked(alarm.isAlarmPhoneAudioEnabledFlag());
			
		} else {
			user = FSPDatabase.getInstance().getUserAccount();
			List<Alarm> alarms = user.getAlarms(); 
			// No stored alarm means this is the first one. The first-alarm preference is set, and
			// the mode switches follow stationDefault, so exactly one of them is checked.
			if (alarms == null || alarms.isEmpty()) {

				AppPrefs.setFirstAlarm(true);
				cycleSwitch.setChecked(stationDefault);
				manualSwitch.setChecked(!stationDefault);
				alarm  = buildDefaultAlarm(user);
				
				// The float cast keeps this from becoming integer division. For example, level 3
				// of 7 gives about 0.43, and a muted stream (0) becomes 0.5.
				float volume = (float)audioManager.getStreamVolume(AudioManager.STREAM_ALARM)/audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
				if (volume == 0) {
					volume = 0.5f;
				}
				alarm.setVolume(volume);
				if (!AppPrefs.getAlarmSoundDisplayName().isEmpty()) {
					alarm.setSound(AppPrefs.getAlarmSoundDisplayName());
				}else {
					alarm.setSound(CommonUtils.getDefaultSoundTitle());
				}
			} else {
				AppPrefs.setFirstAlarm(false);
				// Only the first stored alarm is edited. Others in the list are left alone.
				al = alarms.get(0);
				alarm = al;
				// The window is capped at 90 minutes. For example, 6000 seconds is stored back as
				// 5400.
				if (alarm.getWindowSecs() > 90 * 60) {
					alarm.setWindowSecs(90 * 60);
				}
				cycleSwitch.setChecked(alarm.isAlarmBedVibrationEnabledFlag());
				manualSwitch.setChecked(alarm.isAlarmPhoneAudioEnabledFlag());
			} 
		}

		// A non-empty SOUND_NAME argument replaces the sound whichever of the three sources
		// supplied the alarm.
		if (args != null && args.containsKey("SOUND_NAME")) {
			String soundName = args.getString("SOUND_NAME", "");

			if (!soundName.isEmpty()) {
				alarm.setSound(soundName);
			}
		}
		// The window may be 0 here. getSetupStatusTimeoutSeconds then replaces alarmSeconds with
		// the stored old window.
		alarmSeconds = alarm.getWindowSecs();
		getSetupStatusTimeoutSeconds();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Receives sound status broadcasts for soundToggle. On API 33 and later the receiver is
		// registered as not exported, so other apps cannot deliver to it.
		IntentFilter filter = new IntentFilter(SoundService.GET_INFO_ACTION);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				getHostActivity().registerReceiver(soundReceiver, filter);
			} else {
				getHostActivity().registerReceiver(soundReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			}


		// Stops any sound still playing when the screen becomes active.
		SoundWorker.enqueueAction(SoundService.STOP_ACTION);

		clearSoundPickerInputFilters();
		getHostActivity().addKeyListener(this);
		// Sends hardware volume keys to the alarm stream. The bar is re-synced because the level
		// may have changed while the screen was away.
		getHostActivity().setVolumeControlStream(AudioManager.STREAM_ALARM);
		AudioManager audio = (AudioManager) getHostActivity().getSystemService(Context.AUDIO_SERVICE);
		volumeBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_ALARM));

		soundButton.setOnClickListener(this);
		// Counts media on a pool thread and labels soundButton with a plural of the count. The
		// label is skipped if the fragment is no longer resumed when the result arrives, and the
		// cursor is closed either way.
		new MediaQueryTask(getHostActivity()) {
			@Override
			public void onQueryResult(Cursor data) {
				if (isResumed()) {
					soundButton.setText( getResources().getQuantityString(PluralResources.c, data.getCount(), data.getCount()));
				}
				closeCursor();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Checking on every resume means that coming back from the settings screen without
		// granting the permission shows the dialog again.
		checkExactAlarmPermission();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		try {
			getHostActivity().unregisterReceiver(soundReceiver);
		}catch (Exception e){

		}
		// Copies the UI state back into the alarm: the picker's server name, a days mask rebuilt
		// from the buttons, and both mode flags.
		if( alarm != null )
		{
			int dayIndex;
			int daysMask;
			
			alarm.setSound(soundPicker.getServerName());
			
			// Each checked button i adds bit i. For example, buttons 0, 1 and 6 checked give 1 + 2
			// + 64 = 67.
			daysMask = 0;
			for (dayIndex = 0; dayIndex < dayButtons.length; ++dayIndex)
			{
				if( dayButtons[dayIndex].isChecked() )
					daysMask |= (1 << dayIndex);
			}
			alarm.setDaysMask( daysMask );
			alarm.setAlarmPhoneAudioEnabledFlag(manualSwitch.isChecked());
			alarm.setAlarmBedVibrationEnabledFlag(cycleSwitch.isChecked());
		}

		getFragmentManager().popBackStack("SMART_CYCLE_ALARM", 1);

		if (SoundService.getInstance() == null || !SoundService.getInstance().isPlayingOfType()) {
			SoundWorker.enqueueAction(SoundService.STOP_ACTION);
		}
		getHostActivity().removeKeyListener(this);
		getHostActivity().setVolumeControlStream( Integer.MIN_VALUE );

		// resolveSoundName reduces any sound outside the built-in list to one fallback string
		// before it is stored for analytics.
		String soundName = resolveSoundName(alarm.getSound());
		// These values are collected here and added to the analytics parameters in
		// fillAnalyticsParams.
		String soundKey = getString(Strings.ai);
		pendingExtras.put(soundKey, soundName);
		// Snooze is reported in whole minutes, as text.
		pendingExtras.put(getString(Strings.aj), Integer.toString(AppPrefs.getAlarmSnoozeTimeInSec()/60));
		
		if (!repeatSwitch.isChecked()) {
			//If the window is off, keep the chosen window in the preferences and save the alarm without one
			AppPrefs.setAlarmOldWindow(alarmSeconds);
			alarm.setWindowSecs(0);
		}
		// Saved on every pause, after the window has been cleared, so an alarm with repeat off is
		// stored with a window of 0.
		FSPDatabase.getInstance().getUserAccount().saveAlarm(alarm);
	}

	/**
	 * Mirrors playback status broadcasts onto soundToggle. The listener is detached around
	 * setChecked so that onCheckedChanged does not start or stop the sound again in reply to a
	 * status report.
	 */
	private class SoundToggleReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(SoundService.GET_INFO_ACTION)){
				int soundType = intent.getIntExtra("SoundType", 0);
				if (soundType == 1) {
					soundToggle.setOnCheckedChangeListener(null);
					soundToggle.setChecked(intent.getBooleanExtra("SoundStatus", false));
					soundToggle.setOnCheckedChangeListener(SmartCycleAlarm.this);
				}
			}
		}
	}

	/**
	 * Runs after onPause has saved the alarm. It hands the alarm to AlarmScheduleTask unless there
	 * is no alarm or ModeFlags does not allow it.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if( alarm == null )
			return;

		if (!ModeFlags.isAllowed()) {
			return;
		}

		new AlarmScheduleTask(this).prepare().execute();
	}
	
	@Override
	public void onClick(View v)
	{
		if ( v.getId() == Ids.bU )
		{
			final TimePicker picker;
			int minutes;
			int hours;
			
			picker = new TimePicker(getHostActivity());
			// Splits seconds since midnight into hours and minutes. For example, 27000 seconds is
			// 450 minutes, which gives 7 hours and 30 minutes.
			minutes = alarm.getTimeSinceMidnightSecs() / 60;
			hours = minutes / 60;
			picker.setHour( hours );
			picker.setMinute( minutes - (hours * 60) );
			
			picker.setIs24HourView( is24HourFormat() );
			createDialogBuilder().setTitle(Strings.Q)
				.setView(picker)
				.setNegativeButton(Strings.hp, null)
				.setPositiveButton(Strings.hr, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
                        // Converts back to seconds with no seconds part. For example, 7:45 is 465
                        // minutes, which is 27900 seconds.
                        int minutes = picker.getHour() * 60 + picker.getMinute();
						alarm.setTimeSinceMidnightSecs( minutes * 60 );
						getSetupStatusTimeoutSeconds();
					}
				})
				.show();
		}
		else if ( v.getId() == Ids.bY )
		{
			// With repeat off the stored window is 0, so the picker starts from alarmSeconds
			// instead.
			int val = alarm.getWindowSecs() / 60;
			if (val <= 0) {
				val = alarmSeconds / 60;
			}

			// Maps minutes to a 10-minute step index. For example, 30 minutes gives index 2. 25
			// minutes also gives index 2, so confirming stores 30 minutes.
			final NumberPicker picker = buildPickerFromResource(ArrayIds.A, (val - 1) / 10);
			createDialogBuilder().setTitle(Strings.R)
					.setView(picker)
					.setNegativeButton(Strings.hp, null)
					.setPositiveButton(Strings.hr, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							//Each picker step is 10 minutes, starting at 10 minutes
							int windowSecs = (1 + picker.getValue()) * 10 * 60;
							// Because the window is now above zero, the refresh that follows shows
							// repeatSwitch as checked.
							alarm.setWindowSecs(windowSecs);
							alarmSeconds = windowSecs;
							getSetupStatusTimeoutSeconds();
						}
					})
					.show();
		}
		else if ( v.getId() == Ids.bW )
		{
			int currentSeconds = AppPrefs.getAlarmSnoozeTimeInSec();
			int currentMins = currentSeconds / 60;

			// A snooze of zero or less starts the picker at 9 minutes. The list of choices depends
			// on AppConfig.DEBUG.
			if (currentMins <= 0) {
				currentMins = 9;
			}
			int resId = AppConfig.DEBUG ? ArrayIds.I : ArrayIds.H;
			final int[] durations =  getResources().getIntArray( resId);

			final NumberPicker picker = buildPickerFromValues(durations, currentMins, new NumberPicker.Formatter() {
				@Override
				public String format(int value) {
					return getResources().getQuantityString(PluralResources.a, value, value);
				}
			} );
			createDialogBuilder().setTitle(Strings.P)
					.setView(picker)
					.setNegativeButton(Strings.hp, null)
					.setPositiveButton(Strings.hr, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The picker value is used as an index into durations, and the chosen
							// minutes are stored as seconds. For example, an entry of 10 is saved
							// as 600.
							if (picker.getValue() >= 0 && picker.getValue() < durations.length)
							{
								AppPrefs.setAlarmSnoozeTimeInSec(durations[picker.getValue()] * 60);
								getSetupStatusTimeoutSeconds();
							}
						}
					})
					.show();
		}
		else if ( v.getId() == Ids.qM )
		{
			if( extraPanel.getVisibility() == View.VISIBLE  )
				extraPanel.setVisibility( View.GONE );
			else
				extraPanel.setVisibility( View.VISIBLE );
		}
		else if ( v.getId() == Ids.aR )
		{
			// onPermissionsGranted opens the same alarm song list.
			if (checkAudioPermission()) {
				openSongList(SoundPicker.SoundType.ALARM);
			}
		}
		else if (v.getId() == Ids.k) {
			String url = getAssetUrl("LearnAboutAlarms.html");

			openScreenWithStrings(new Webview(), new String[]{url});
			// Clearing the flag lets the next enable of the alarm go through without the enable
			// dialog.
			suppressDialog = false;
		}
	}

	/**
	 * Opens a non-cancelable dialog right after enabledSwitch has been checked. Confirm keeps the
	 * alarm enabled. Decline unchecks the switch, and onCheckedChanged then disables the controls.
	 * The third button opens the alarm help page.
	 */
	private void showEnableAlarmDialog() {

		AlertDialog.Builder builder;
		builder = getHostActivity().createAlertBuilder(Styles.g);
		builder.setCancelable(false);
		builder.setView(Layouts.m);
		final Dialog d = builder.show();

		d.findViewById(Ids.fu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!enabledSwitch.isChecked()) {
					enabledSwitch.setChecked(true);
					setControlsEnabled(true);
				}
				d.dismiss();
			}
		});

		d.findViewById(Ids.fj).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				enabledSwitch.setChecked(false);
				d.dismiss();
			}
		});

		d.findViewById(Ids.k).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				d.dismiss();
				String manualUrl = getAssetUrl("LearnAboutAlarms.html");

				openScreenWithStrings(new Webview(), new String[]{manualUrl});
			}
		});

	}

	/**
	 * Opens when cycleSwitch is checked while stationDefault is false. The wizard button is hidden
	 * unless the station is missing or is of type TMONITOR, and it opens the wizard in
	 * HARDWARE_CHECK mode.
	 */
	private void showHardwareCheckDialog() {
		final AlertDialog.Builder builder;
		builder = getHostActivity().createAlertBuilder(Styles.g);
		builder.setCancelable(false);
		builder.setView(Layouts.bs);
		final Dialog d = builder.show();
		Station station = getStation();
		if (station!= null && station.getType() != Station.StationType.TMONITOR) {
			d.findViewById(Ids.ec).setVisibility(View.GONE);
		}

		d.findViewById(Ids.ec).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ThemedWizardActivity.startWithStation(getHostActivity(), WizardScreen.FROM_MENU_SUMMARY,
						getStation(), IntroScreenFlow.FlowMode.HARDWARE_CHECK);
				d.dismiss();
			}
		});

		d.findViewById(Ids.fj).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				d.dismiss();
			}
		});
		d.findViewById(Ids.b).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Bundle b = new Bundle();
				b.putInt("titleresource", Strings.dc);
				b.putStringArray("strings", new String[]{ConfigManager.getSerialLearnMoreUrl()});
				openScreenWithArgs(new Webview(), b);

				d.dismiss();
				suppressDialog = false;
			}
		});
	}

	@Override
	public void onPermissionsGranted() {
		openSongList(SoundPicker.SoundType.ALARM);
	}


	/**
	 * Writes the enabled state into the alarm as well as the views, and stops any preview when
	 * disabling. Disabled views are dimmed to getDisabledAlpha().
	 */
	private void setControlsEnabled(boolean enabled)
	{
		alarm.setEnabled( enabled );
		if (!enabled) {
			SoundService.stopSound(getHostActivity());
		}
		repeatSwitch.setEnabled(enabled);
		repeatRow.setEnabled(enabled);
		timeRow.setEnabled(enabled);
		soundToggle.setEnabled(enabled);
		volumeBar.setEnabled(enabled);
		soundPicker.setEnabled(enabled);
		soundButton.setEnabled(enabled);
		expandRow.setEnabled(enabled);
		titleText.setEnabled(enabled);
		rootView.findViewById(Ids.mz).setEnabled(enabled);
		cycleSwitch.setEnabled(enabled);
		manualSwitch.setEnabled(enabled);
		snoozeText.setEnabled(enabled);

		// If both mode switches end up unchecked, they are restored from stationDefault so that
		// one mode stays selected.
		if (!cycleSwitch.isChecked() && !manualSwitch.isChecked()) {
			cycleSwitch.setChecked(stationDefault);
			manualSwitch.setChecked(!stationDefault);
		}

		for (int i = 0, count = dayContainer.getChildCount(); i < count; i++) {
			dayContainer.getChildAt(i).setEnabled(enabled);
		}

		if (enabled) {
			repeatSwitch.setAlpha(1.0f);
			cycleSwitch.setAlpha(1.0f);
			manualSwitch.setAlpha(1.0f);
			repeatRow.setAlpha(1.0f);
			timeRow.setAlpha(1.0f);
			soundToggle.setAlpha(1.0f);
			volumeBar.setAlpha(1.0f);
			soundPicker.setAlpha(1.0f);
			soundButton.setAlpha(1.0f);
			expandRow.setAlpha(1.0f);
			titleText.setAlpha(1.0f);
			snoozeText.setAlpha(1.0f);
			rootView.findViewById(Ids.od).setAlpha(1.0f);
			rootView.findViewById(Ids.nU).setAlpha(1.0f);
			rootView.findViewById(Ids.hD).setAlpha(1.0f);
			rootView.findViewById(Ids.hE).setAlpha(1.0f);
			rootView.findViewById(Ids.j).setAlpha(1.0f);
			rootView.findViewById(Ids.ic).setAlpha(1.0f);
			rootView.findViewById(Ids.gf).setAlpha(1.0f);
			rootView.findViewById(Ids.gh).setAlpha(1.0f);
			rootView.findViewById(Ids.gi).setAlpha(1.0f);
			rootView.findViewById(Ids.p).setAlpha(1.0f);
			rootView.findViewById(Ids.gj).setAlpha(1.0f);
			rootView.findViewById(Ids.gk).setAlpha(1.0f);
			rootView.findViewById(Ids.iV).setAlpha(1.0f);
			rootView.findViewById(Ids.qH).setAlpha(1.0f);
			rootView.findViewById(Ids.nZ).setAlpha(1.0f);
			rootView.findViewById(Ids.q).setAlpha(1.0f);

		} else {
			float alpha = getDisabledAlpha();
			repeatSwitch.setAlpha(alpha);
			repeatRow.setAlpha(alpha);
			timeRow.setAlpha(alpha);
			soundToggle.setAlpha(alpha);
			volumeBar.setAlpha(alpha);
			soundPicker.setAlpha(alpha);
			soundButton.setAlpha(alpha);
			expandRow.setAlpha(alpha);
			titleText.setAlpha(alpha);
			snoozeText.setAlpha(alpha);
			rootView.findViewById(Ids.od).setAlpha(alpha);
			rootView.findViewById(Ids.nU).setAlpha(alpha);
			rootView.findViewById(Ids.hD).setAlpha(alpha);
			rootView.findViewById(Ids.hE).setAlpha(alpha);
			rootView.findViewById(Ids.j).setAlpha(alpha);
			rootView.findViewById(Ids.ic).setAlpha(alpha);
			rootView.findViewById(Ids.gf).setAlpha(alpha);
			rootView.findViewById(Ids.gh).setAlpha(alpha);
			rootView.findViewById(Ids.gi).setAlpha(alpha);
			rootView.findViewById(Ids.p).setAlpha(alpha);
			rootView.findViewById(Ids.gj).setAlpha(alpha);
			rootView.findViewById(Ids.gk).setAlpha(alpha);
			rootView.findViewById(Ids.iV).setAlpha(alpha);
			rootView.findViewById(Ids.qH).setAlpha(alpha);
			rootView.findViewById(Ids.nZ).setAlpha(alpha);
			rootView.findViewById(Ids.q).setAlpha(alpha);
		}

		// Duration views are usable only when the alarm is enabled and repeat is on.
		setDurationViewsEnabled(enabled && repeatSwitch.isChecked());
	}
	
	private void setDurationViewsEnabled(boolean enabled)
	{
		durationRow.setEnabled(enabled);
		minutesText.setEnabled(enabled);
		detailText.setEnabled(enabled);
		
		if (enabled) {
			rootView.findViewById(Ids.s).setEnabled(true);
			durationRow.setAlpha(1.0f);
			minutesText.setAlpha(1.0f);
			detailText.setAlpha(1.0f);
			timeText.setAlpha(1.0f);
			rootView.findViewById(Ids.nS).setAlpha(1.0f);
		} else {
			float alpha = getDisabledAlpha();
			durationRow.setAlpha(alpha);
			minutesText.setAlpha(alpha);
			detailText.setAlpha(alpha);
			timeText.setAlpha(alpha);
			rootView.findViewById(Ids.nS).setAlpha(alpha);
		}
	}

	/**
	 * Hides the repeat row and the views that go with it. Cycle mode calls this with false and
	 * manual mode with true.
	 */
	private void setRepeatVisible(boolean visible){
		if (visible) {
			repeatRow.setVisibility(View.VISIBLE);
			rootView.findViewById(Ids.nU).setVisibility(View.VISIBLE);

			rootView.findViewById(Ids.gk).setVisibility(View.VISIBLE);
		} else {
			repeatRow.setVisibility(View.GONE);
			rootView.findViewById(Ids.nU).setVisibility(View.GONE);
			rootView.findViewById(Ids.gk).setVisibility(View.GONE);
		}
	}

	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		if ( button.getId() == Ids.my )
		{
			// Enabling with an empty mask checks all seven buttons. Each check passes through the
			// day branch below, so the mask becomes 127.
			if (isChecked && alarm.getDaysMask() == 0) {
				for (CompoundButton b : dayButtons) {
					b.setChecked(true);
				}
			}
			if (AppConfig.SKIP_WELCOME ) {
				suppressDialog = false;
			}

			// Shows the dialog only when the flag is set. Otherwise the flag is re-armed for the
			// next check.
			if (isChecked && suppressDialog) {
				showEnableAlarmDialog();
			} else {
				suppressDialog = true;
			}

			setControlsEnabled(isChecked);

			if (isChecked) {
				checkExactAlarmPermission();
			}
		}
		else if ( button.getId() == Ids.ot )
		{
			// The toggle previews the picker's current sound or stops it.
			if (isChecked) {
				SoundService.playAlarm(getHostActivity(), soundPicker.getResource(), 15);
			} else {
				SoundService.stopSound(getHostActivity());
			}
		}
		else if ( button.getId() == Ids.mD )
		{
			setDurationViewsEnabled(isChecked && enabledSwitch.isChecked());
			// Turning repeat off stores a window of 0. Turning it on restores alarmSeconds.
			alarm.setWindowSecs( isChecked ? alarmSeconds : 0 );

		}
		else if ( button.getId() == Ids.qG )
		{
			// Without stationDefault, checking cycle mode only opens the hardware dialog, and the
			// switch is unchecked again at once. With stationDefault, the two modes exclude each
			// other.
			if (!this.stationDefault) {
				if (isChecked) {
					showHardwareCheckDialog();
					cycleSwitch.setChecked(false);
				}
			} else {
				if (isChecked) {
					manualSwitch.setChecked(false);
					extraPanel.setVisibility( View.GONE);
					setRepeatVisible(false);

				} else {
					manualSwitch.setChecked(true);
					setRepeatVisible(true);
				}
			}
		} else if ( button.getId() == Ids.lZ )
		{
			// The two mode switches set each other. setChecked notifies only on an actual change,
			// so the chain of calls stops. Unchecking manual mode without stationDefault disables
			// the whole alarm and scrolls back to the top.
			if (isChecked) {
				cycleSwitch.setChecked(false);
				setRepeatVisible(true);
				checkExactAlarmPermission();
			} else {
					if (stationDefault) {
						cycleSwitch.setChecked(true);
						setRepeatVisible(false);
					} else {
						enabledSwitch.setChecked(false);
						scrollView.scrollTo(0,0);
					}
				//Hide the sound selection panel
				extraPanel.setVisibility(View.GONE);
			}
		}
		else if (button.getTag() != null && button.getTag() instanceof Integer) {
			int day = (Integer)button.getTag();
			alarm.setDaysMaskBit(day, isChecked);
			if (alarm.getDaysMask() == 0) {
				enabledSwitch.setChecked(false);
			}
		}
		// The days summary is refreshed after every checked change, whichever control caused it.
		if (alarm != null) {

			daysText.setText(getString(Strings.qf, CommonUtils.getRepeatDaysText(getHostActivity(), alarm.getDaysMask(), true)));

		}
	}
	@Override
	public void onValueChange(NumberPicker picker, int oldValue, int newValue)
	{
		// Updates the label, stores the picker's server name, and restarts the preview with the
		// new sound if something is already playing.
		if( picker.getId() == Ids.l )
		{
			String soundText;
			soundText = getString(Strings.qe, soundPicker.getDisplayName());
			soundNameText.setText(soundText);
			soundText = soundPicker.getServerName();
			alarm.setSound(soundText);
			if (SoundService.getInstance() != null && SoundService.getInstance().isPlaying()) {
				SoundService.playAlarm(getHostActivity(), soundPicker.getResource(), 15);
			}
		}
	}


	/**
	 * Volume keys step the alarm stream by one, within 0 and the maximum, and move the bar to
	 * match. Both keys are consumed even at a limit. All other keys return false so they are
	 * handled elsewhere.
	 */
	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		AudioManager am = (AudioManager) getHostActivity().getSystemService(Context.AUDIO_SERVICE);
		int stream = AudioManager.STREAM_ALARM;
		int flags = AudioManager.FLAG_SHOW_UI;
		int curVol = am.getStreamVolume(stream);
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (curVol < am.getStreamMaxVolume(stream)) {
					am.setStreamVolume(stream, curVol + 1, flags);
					volumeBar.setProgress(curVol + 1);
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				if (curVol > 0) {
					am.setStreamVolume(stream, curVol - 1, flags);
					volumeBar.setProgress(curVol - 1);
				}
				return true;
			}
			default:
				break;
		}
		return false;
	}

	@Override
	protected int getInitialIndex() {
		return Strings.nd;
	}
	
	/**
	 * Every progress change, whether from the user or from code such as onKey and onResume, is
	 * written to the alarm stream with the system volume UI shown.
	 */
	private void setupVolumeBar(){
		try {
			volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
			volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
			volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {			
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, AudioManager.FLAG_SHOW_UI);
				}
			}); 
		} catch (Exception e) {  
			e.printStackTrace();  
		} 
	}

	/**
	 * Returns the name unchanged when it is in the built-in sound list. Any other name, null
	 * included, becomes the fallback string.
	 */
	private String resolveSoundName(String name) {

		final String[] names = getResources().getStringArray(ArrayIds.x);
		for (String n: names) {
			if (n.equals(name)) {
				return name;
			}
		}
		return getString(Strings.bt);
	}

	@Override
	protected boolean isDrawSunrise() {
		return true;
	}

	/**
	 * Adds the values collected in the last onPause. Before the first pause the map is empty and
	 * nothing is added.
	 */
	@Override
	protected void fillAnalyticsParams(){
		super.fillAnalyticsParams();
		//Add the collected alarm settings
		analyticsParams.putAll(pendingExtras);
	}
	 
}
