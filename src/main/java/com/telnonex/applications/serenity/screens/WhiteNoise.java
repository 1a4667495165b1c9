/*
 * Settings screen for white noise: choosing the sound, a duration type and timer, whether it plays
 * during recording, a play and preview toggle, and the media volume. Each change is written to
 * AppPrefs as it happens, and applyArguments loads the screen from the arguments and AppPrefs when
 * the view is created. onResume counts music tracks, registers a receiver for SoundService status,
 * routes the volume keys to the media stream and syncs the volume bar. onPause undoes these steps
 * and records the current settings in eventParams, which fillAnalyticsParams adds to
 * analyticsParams. Playback goes through SoundService.playPreview and SoundService.stopSound.
 */
package com.telnonex.applications.serenity.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.SoundPicker;
import com.telnonex.applications.serenity.SoundService;
import com.telnonex.applications.serenity.tasks.MediaQueryTask;
import com.telnonex.applications.serenity.widgets.ThemedNumberPicker;
import com.telnonex.permission.AppPermission;
import com.telnonex.support.AppContext;

import java.util.HashMap;

public class WhiteNoise extends ScreenFragment implements View.OnClickListener,
	CompoundButton.OnCheckedChangeListener,  NumberPicker.OnValueChangeListener, ActivityBase.KeyListener {

	private View soundPanel, timerPanel, batteryWarning;
	private SeekBar volumeSeekBar;
	private ThemedNumberPicker hourPicker, minutePicker, levelPicker;
	private TextView soundNameText, levelText, timerText, statusText;
	private SoundPicker soundPicker;
	private ToggleButton playToggle;
	private Switch enabledSwitch;
	private View optionsContainer;
	private ImageView soundArrow, pickerArrow;
	private AudioManager audioManager = null;

	/**
	 * Filled on every pause and merged into analyticsParams in fillAnalyticsParams. It is never
	 * cleared, so keys from an earlier pause stay until overwritten.
	 */
	private HashMap <String, String> eventParams = new HashMap <>();
	/**
	 * Keeps the play toggle in step with SoundService broadcasts while the screen is resumed.
	 */
	private SoundStatusReceiver soundReceiver = new SoundStatusReceiver();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflateScreen(inflater, container, AppResources.Layouts.white_noise);

		v.findViewById(AppResources.Ids.sound_row).setOnClickListener(this);
		v.findViewById(AppResources.Ids.duration_type_row).setOnClickListener(this);
		enabledSwitch = (Switch)v.findViewById(AppResources.Ids.play_in_recording_switch);
		enabledSwitch.setOnCheckedChangeListener(this);
		optionsContainer = v.findViewById(AppResources.Ids.options_container);
		soundNameText = (TextView)v.findViewById(AppResources.Ids.sound_name_text);
		levelText = (TextView)v.findViewById(AppResources.Ids.duration_type_text);
		timerText = (TextView)v.findViewById(AppResources.Ids.duration_text);
		timerText.setOnClickListener(this);
		statusText = (TextView)v.findViewById(AppResources.Ids.play_label);
		soundPanel = v.findViewById(AppResources.Ids.sound_panel);
		soundPicker = (SoundPicker)v.findViewById(AppResources.Ids.sound_picker);
		soundPicker.setAlarmType(SoundPicker.SoundType.WHITE_NOISE);
		soundPicker.setOnValueChangedListener(this);
		levelPicker = (ThemedNumberPicker)v.findViewById(AppResources.Ids.duration_type_picker);
		levelPicker.setOnValueChangedListener(this);
		// Duration type values run from 0 to 3. The formatter shows the array entry at that index,
		// so the array needs at least four entries.
		levelPicker.setMaxValue(3);
		levelPicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return getResources().getStringArray(AppResources.ArrayIds.white_noise_duration_types)[value];
			}
		});
		hourPicker = (ThemedNumberPicker)v.findViewById(AppResources.Ids.hour_picker);
		hourPicker.setOnValueChangedListener(this);
		hourPicker.setMaxValue(23);
		minutePicker = (ThemedNumberPicker)v.findViewById(AppResources.Ids.minute_picker);
		minutePicker.setOnValueChangedListener(this);
		minutePicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// The minute picker counts in quarter hours, so value 2 is shown as "30".
				return "" + (value * 15);
			}
		});
		minutePicker.setMaxValue(3);
		timerPanel = v.findViewById(AppResources.Ids.duration_panel);
		volumeSeekBar = (SeekBar)v.findViewById(AppResources.Ids.volume_seek_bar);
		playToggle = (ToggleButton)v.findViewById(AppResources.Ids.play_toggle);
		playToggle.setOnCheckedChangeListener(this);
		// audioManager must be set before the next call, which reads it to set up the volume bar.
		audioManager = (AudioManager)getHostActivity().getSystemService(Context.AUDIO_SERVICE);
		getDaysBackForSleepLogCoaching();
		soundArrow = (ImageView) v.findViewById(AppResources.Ids.sound_arrow);
		pickerArrow = (ImageView) v.findViewById(AppResources.Ids.duration_arrow);
		batteryWarning = v.findViewById(AppResources.Ids.battery_warning);
		// Runs last because it uses the pickers, texts, toggle, switch and container looked up
		// above.
		applyArguments(getArguments());

		return v;
	}

	/**
	 * Shows the battery warning unless the system exempts this package from battery optimizations.
	 */
	private void getSetupStatusTimeoutSeconds() {
		PowerManager pm = (PowerManager)getHostActivity().getSystemService(Context.POWER_SERVICE);
		boolean ignoring = pm.isIgnoringBatteryOptimizations(AppContext.getPackageName());
		batteryWarning.setVisibility(ignoring ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();

		final Button button = (Button) getView().findViewById(AppResources.Ids.my_music_button);
		// Before Android 13, if the read-audio permission is denied, the button is hidden and the
		// rest of this block is skipped. In that case no receiver or key listener is registered,
		// and the volume stream is left unchanged.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) && AppPermission.READ_AUDIO_MEDIA.isDenied()) {
			button.setVisibility(View.GONE);
		} else {
			button.setOnClickListener(this);
			// Counts tracks in the background on the thread pool. The label is updated only if the
			// screen is still resumed, but the cursor is closed either way.
			new MediaQueryTask(getHostActivity()) {
				@Override
				public void onQueryResult(Cursor cursor) {
					if (isResumed()) {
						button.setText(getResources().getQuantityString(AppResources.PluralResources.music_track_count,
								cursor.getCount(), cursor.getCount()));
					}
					closeCursor();
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// The three-argument form exists from Android 13. RECEIVER_NOT_EXPORTED keeps
			// broadcasts from other apps from reaching this receiver.
			IntentFilter intentFilter = new IntentFilter(SoundService.GET_INFO_ACTION);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				getHostActivity().registerReceiver(soundReceiver, intentFilter);
			} else {
				getHostActivity().registerReceiver(soundReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			}
			// While this screen is shown, the hardware volume keys adjust media volume. onPause
			// restores the default stream.
			getHostActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			getHostActivity().addKeyListener(this);
			// Re-reads the volume, which may have changed while the screen was paused.
			volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		// The battery warning is checked again on every resume, whether or not the permission
		// branch ran.
		getSetupStatusTimeoutSeconds();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The receiver may not be registered, because onResume skips registration when permission
		// is denied. Unregistering a receiver that was never registered throws, so that case is
		// caught and ignored.
		try {
			getHostActivity().unregisterReceiver(soundReceiver);
		} catch (Exception e) {
			// Not registered
		}
		getHostActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		getHostActivity().removeKeyListener(this);
		// A sound taken from the user's own music is recorded under a separate key from a built-in
		// sound.
		if (AppPrefs.getMyMusicWhiteNoiseNames().contains(AppPrefs.getWhiteNoiseName())) {
			eventParams.put(getString(AppResources.Strings.param_my_music_sound), AppPrefs.getWhiteNoiseName());
		} else {
			eventParams.put(getString(AppResources.Strings.param_sound), AppPrefs.getWhiteNoiseName());
		}
		int inRecordingState = AppResources.Strings.value_off;
		if (AppPrefs.isWhiteNoisePlayInRecording()) {
			inRecordingState = AppResources.Strings.value_on;
		}
		eventParams.put(getString(AppResources.Strings.param_play_in_recording), getString(inRecordingState));
		// Type 0 records off, 1 records fixed plus its duration in seconds, 2 records after-asleep
		// plus its duration, and 3 records continuous. Any other value adds no duration entry.
		switch (AppPrefs.getWhiteNoiseDurationType()) {
			case 0:
				eventParams.put(getString(AppResources.Strings.param_duration_type), getString(AppResources.Strings.value_duration_off));
				break;
			case 1:
				eventParams.put(getString(AppResources.Strings.param_duration_type), getString(AppResources.Strings.value_duration_fixed));
				eventParams.put(getString(AppResources.Strings.param_fixed_duration),
						Integer.toString(AppPrefs.getWhiteNoiseFixedDuration()));
				break;
			case 2:
				eventParams.put(getString(AppResources.Strings.param_duration_type), getString(AppResources.Strings.value_duration_after_asleep));
				eventParams.put(getString(AppResources.Strings.param_after_asleep_duration),
						Integer.toString(AppPrefs.getWhiteNoiseAfterAsleepDuration()));
				break;
			case 3:
				eventParams.put(getString(AppResources.Strings.param_duration_type), getString(AppResources.Strings.value_duration_continuous));
				break;
		}
		// A flag value of 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the back stack entry
		// named WHITE_NOISE is popped along with every entry above it.
		getFragmentManager().popBackStack("WHITE_NOISE", 1);
	}

	private void applyArguments(Bundle args) {
		// A SOUND_NAME argument takes precedence. With no arguments, or no such key, the stored
		// white noise name is used.
		String soundName = (args != null) ?
				args.getString("SOUND_NAME", AppPrefs.getWhiteNoiseName()) : AppPrefs.getWhiteNoiseName();
		soundPicker.setValueByServerName(soundName);
		soundNameText.setText(soundPicker.getDisplayName());
		// The sound shown is the one kept, as a pick in onValueChange is.
		AppPrefs.setWhiteNoise(soundPicker.getResource(), soundPicker.getServerName());
		// Dims the toggle and its label if the chosen sound has no playable resource.
		isSnoreReliefOptIn();
		// setLevel writes the type back to AppPrefs and shows or hides the timer text.
		setLevel(AppPrefs.getWhiteNoiseDurationType());
		// Called again because setLevel fills the duration pickers only for types 1 and 2. This
		// call fills them for every type, with zero for types 0 and 3.
		getRemoteInfoIconUrl();
		hourPicker.setWrapSelectorWheel(false);
		minutePicker.setWrapSelectorWheel(false);
		// The listener is detached while the toggle is set, so showing the service's state does
		// not start or stop playback through onCheckedChanged.
		playToggle.setOnCheckedChangeListener(null);
		if(SoundService.getInstance() != null) {
			playToggle.setChecked(SoundService.getInstance().isPlayingOfType());
		} else {
			playToggle.setChecked(false);
		}
		playToggle.setOnCheckedChangeListener(this);
		enabledSwitch.setChecked(AppPrefs.isWhiteNoisePlayInRecording());
		// The options are enabled only while play-in-recording is on.
		CommonUtils.setEnabledRecursive(AppPrefs.isWhiteNoisePlayInRecording(), (ViewGroup) optionsContainer);
	}

	/**
	 * Sets the volume bar's range to 0 through the media stream's maximum and starts it at the
	 * current volume. Any progress change is written back to the stream with flag 1,
	 * AudioManager.FLAG_SHOW_UI, including changes made by setProgress.
	 */
	private void getDaysBackForSleepLogCoaching() {
		try {
			volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

			volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromUser) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 1);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getInitialIndex() {
		// Returns the screen name string resource.
		return AppResources.Strings.white_noise_screen_name;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The sound row, duration type row and timer text work like an accordion: opening one
		// panel closes the others. The duration type row and the timer text share pickerArrow.
		if (id == AppResources.Ids.sound_row) {
			if (soundPanel.getVisibility() == View.GONE) {
				soundPanel.setVisibility(View.VISIBLE);
				soundArrow.animate().rotation(90F).start();
				levelPicker.setVisibility(View.GONE);
				timerPanel.setVisibility(View.GONE);
				pickerArrow.animate().rotation(0F).start();
			} else {
				soundPanel.setVisibility(View.GONE);
				soundArrow.animate().rotation(0F).start();
			}
		} else if (id == AppResources.Ids.duration_type_row) {
			if (levelPicker.getVisibility() == View.GONE) {
				levelPicker.setVisibility(View.VISIBLE);
				pickerArrow.animate().rotation(90F).start();
				timerPanel.setVisibility(View.GONE);
				soundPanel.setVisibility(View.GONE);
				soundArrow.animate().rotation(0F).start();
			} else {
				levelPicker.setVisibility(View.GONE);
				pickerArrow.animate().rotation(0F).start();
			}
		} else if (id == AppResources.Ids.duration_text) {
			if (timerPanel.getVisibility() == View.GONE) {
				timerPanel.setVisibility(View.VISIBLE);
				pickerArrow.animate().rotation(90F).start();
				levelPicker.setVisibility(View.GONE);
				soundPanel.setVisibility(View.GONE);
				soundArrow.animate().rotation(0F).start();
			} else {
				timerPanel.setVisibility(View.GONE);
				pickerArrow.animate().rotation(0F).start();
			}
		} else if (id == AppResources.Ids.my_music_button) {
			// If the check fails, nothing opens here. onPermissionsGranted opens the same list.
			if (checkAudioPermission()) {
				openSongList(SoundPicker.SoundType.WHITE_NOISE);
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		AudioManager audio = (AudioManager)getHostActivity().getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		switch(keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (volume < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
					audio.setStreamVolume(AudioManager.STREAM_MUSIC, ++volume, AudioManager.FLAG_SHOW_UI);
					volumeSeekBar.setProgress(volume);
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (volume > 0) {
					audio.setStreamVolume(AudioManager.STREAM_MUSIC, --volume, AudioManager.FLAG_SHOW_UI);
					volumeSeekBar.setProgress(volume);
				}
				return true;
			default:
				return false;
		}
	}

	private class SoundStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only SoundType 2 updates the toggle, and a missing SoundStatus counts as stopped.
			// The listener is detached so this update does not start or stop playback.
			if (intent.getAction().equals(SoundService.GET_INFO_ACTION)) {
				int type = intent.getIntExtra("SoundType", 0);
				if (type == 2) {
					playToggle.setOnCheckedChangeListener(null);
					playToggle.setChecked(intent.getBooleanExtra("SoundStatus", false));
					playToggle.setOnCheckedChangeListener(WhiteNoise.this);
				}
			}
		}
	}

	/**
	 * Dims the toggle and its label to half opacity when the chosen sound has no resource, and
	 * shows them at full opacity otherwise.
	 */
	private void isSnoreReliefOptIn() {
		float a = (soundPicker.getResource() == null) ? .5f : 1.0f;
		playToggle.setAlpha(a);
		statusText.setAlpha(a);
	}

	@Override
	public void onValueChange (NumberPicker picker, int oldVal, int newVal){
		int id = picker.getId();
		if (id == AppResources.Ids.sound_picker) {
			isSnoreReliefOptIn();
			soundNameText.setText(soundPicker.getDisplayName());
			AppPrefs.setWhiteNoise(soundPicker.getResource(), soundPicker.getServerName());
			// While something is playing, picking a sound with a resource restarts the preview
			// with it. Picking one without a resource flips the toggle, and onCheckedChanged then
			// either stops playback or turns the toggle back off.
			if ((SoundService.getInstance() != null) && SoundService.getInstance().isPlaying()) {
				if (soundPicker.getResource() != null) {
					SoundService.playPreview(getHostActivity(), soundPicker.getResource(), -1);
				} else {
					playToggle.setChecked(!playToggle.isChecked());
				}
			}
		} else if (id == AppResources.Ids.duration_type_picker) {
			// setLevel has already saved newVal, so the next line stores the same value again.
			setLevel(newVal);
			AppPrefs.setWhiteNoiseDurationType(levelPicker.getValue());
		} else if (id == AppResources.Ids.hour_picker) {
			getSnoreBedControlLearnMoreUrl();
		} else if (id == AppResources.Ids.minute_picker) {
			getSnoreBedControlLearnMoreUrl();
		}
	}

	@Override
	public void onPermissionsGranted() {
		openSongList(SoundPicker.SoundType.WHITE_NOISE);
	}

	/**
	 * newVal must be between 0 and 3, since it indexes the types array. Types 1 and 2 show the
	 * timer text and load their stored duration into the pickers, while types 0 and 3 hide it.
	 */
	private void setLevel(int newVal) {
		AppPrefs.setWhiteNoiseDurationType(newVal);
		timerPanel.setVisibility(View.GONE);
		String[] levels = getResources().getStringArray(AppResources.ArrayIds.white_noise_duration_types);
		levelText.setText(levels[newVal]);
		levelPicker.setValue(newVal);
		switch (newVal) {
			case 0:
				timerText.setVisibility(View.GONE);
				break;
			case 1:
				getRemoteInfoIconUrl();
				timerText.setVisibility(View.VISIBLE);
				break;
			case 2:
				getRemoteInfoIconUrl();
				timerText.setVisibility(View.VISIBLE);
				break;
			case 3:
				timerText.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Converts the pickers to seconds. For example, hour 1 with minute value 2 gives 30 minutes,
	 * so 3600 + 1800 = 5400. The result is saved only for type 1 or 2.
	 */
	private void getSnoreBedControlLearnMoreUrl() {
		int hourSelected = hourPicker.getValue();
		int minSelected = minutePicker.getValue()*15;
		timerText.setText(getString(AppResources.Strings.duration_hours_minutes, hourSelected, minSelected));
		int totalSecondsSelected = (hourSelected *  60 * 60) + (minSelected * 60);
		if(levelPicker.getValue() == 1) {
			AppPrefs.setWhiteNoiseFixedDuration(totalSecondsSelected);
		} else if(levelPicker.getValue() == 2) {
			AppPrefs.setWhiteNoiseAfterAsleepDuration(totalSecondsSelected);
		}
	}

	/**
	 * Turns the stored seconds back into picker values. For example, 5400 gives 1 hour and 90 - 60
	 * = 30 minutes, so minute value 2. For 5000 the text shows 1 hour 23 minutes, but the minute
	 * picker snaps down to 15. Types 0 and 3 show zero.
	 */
	private void getRemoteInfoIconUrl() {
		int selectedDuration;
		if(AppPrefs.getWhiteNoiseDurationType() == 1) {
			selectedDuration = AppPrefs.getWhiteNoiseFixedDuration();
		} else if(AppPrefs.getWhiteNoiseDurationType() == 2) {
			selectedDuration = AppPrefs.getWhiteNoiseAfterAsleepDuration();
		} else {
			selectedDuration = 0;
		}
		int minSelected = (selectedDuration / 60) - ((selectedDuration / 3600) * 60);
		minutePicker.setValue(minSelected / 15);
		hourPicker.setValue((selectedDuration / 3600));
		timerText.setText(getString(AppResources.Strings.duration_hours_minutes, (selectedDuration / 3600), minSelected));
	}

	@Override
	public void onCheckedChanged(CompoundButton checkButtonView, boolean b) {
		// Turning the toggle on while no resource is chosen quietly sets it back off without
		// starting any sound.
		if (checkButtonView.getId() == AppResources.Ids.play_toggle) {
			if(b) {
				if(soundPicker.getResource() == null) {
					playToggle.setOnCheckedChangeListener(null);
					playToggle.setChecked(false);
					playToggle.setOnCheckedChangeListener(this);
					return;
				}
				SoundService.playPreview(getHostActivity(), soundPicker.getResource(), -1);
			} else
				SoundService.stopSound(getHostActivity());
		} else if (checkButtonView.getId() == AppResources.Ids.play_in_recording_switch) {
			CommonUtils.setEnabledRecursive(b, (ViewGroup) optionsContainer);
			AppPrefs.setWhiteNoisePlayInRecording(b);
			// Turning play-in-recording off also closes the timer panel and the duration type
			// picker.
			if(!b){
				timerPanel.setVisibility(View.GONE);
				levelPicker.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void fillAnalyticsParams() {
			super.fillAnalyticsParams();
			analyticsParams.putAll(eventParams);
	}
}
