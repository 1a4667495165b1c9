/*
 * Drives an adjustable bed base from on-screen buttons and sends each command as a FetchStation
 * task. Head and foot buttons send a start command as soon as they are pressed and again every
 * 1500 ms while held, then send the matching stop on release. Preset buttons act as clicks on a
 * short press, and on non-legacy stations they open a confirm dialog after a 3000 ms hold; the
 * remaining buttons send on click. The touched view's tag becomes currentCommand, which the
 * delayed runnables read when they fire. Status replies that reach onMessage set the massage-level
 * toggles.
 */
package com.telnonex.applications.serenity.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.telnonex.actrack.CloudApiClient.ControlCommand;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.tasks.FetchStation;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Sensor;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;

import java.util.List;

/**
 * Bed remote screen. Each control view carries its ControlCommand as its tag, and controls are
 * wired only when the station reports an adjustable base.
 */
public class RemoteControl extends ScreenFragment implements View.OnClickListener, View.OnTouchListener, FragmentMessageHandler.MessageListener, FragmentTop.TopListener {

	/**
	 * Assigned only in the adjustable-base branch, which is also the branch that wires every
	 * control whose handlers vibrate.
	 */
	private Vibrator mVibrator;
	private ToggleButton levelOneToggle;
	private ToggleButton levelTwoToggle;
	private ToggleButton levelThreeToggle;
	/**
	 * Command of the last touched or clicked view; the repeat and long-press runnables read it
	 * when they fire, not when they were posted.
	 */
	private ControlCommand currentCommand;
	/**
	 * Set true only by the click path that asks for a reply; start and stop sends reset it to
	 * false before passing it on.
	 */
	private boolean commandPending;
	private boolean legacyStation;
	/**
	 * Bed side for this user, used to pick a snapshot when a status reply carries two.
	 */
	private Sensor.SensorLocation sensorSide;
	private long touchStartTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initScreen();
		final View view = inflateScreen(inflater, container, AppResources.Layouts.remote_control);

		// Without a station, only minimal help is shown and no control is wired.
		Station station = getStation();
		if (station != null) {

			Boolean adjustableBase = station.getIsAdjustableBase();
			int foundationSize = station.getFoundationSize();
			// A foundation size of 5, 6 or 7 marks the station as legacy. Legacy stations get no
			// long-press preset, and releasing a preset button acts as a plain click.
			if (foundationSize == 5 || foundationSize == 6 || foundationSize == 7) {
				legacyStation = true;
			}

			// A null adjustable-base value counts as none, so the footer is set up instead of the
			// controls.
			if (adjustableBase != null && adjustableBase) {
				View v = view.findViewById(AppResources.Ids.remote_head_up);
				v.setTag(ControlCommand.HEAD_UP_INCREMENT);
				v.setClickable(true);
				v.setOnTouchListener(this);

				v = view.findViewById(AppResources.Ids.remote_head_down);
				v.setTag(ControlCommand.HEAD_DOWN_INCREMENT);
				v.setClickable(true);
				v.setOnTouchListener(this);

				v = view.findViewById(AppResources.Ids.remote_foot_up);
				v.setTag(ControlCommand.FOOT_UP_INCREMENT);
				v.setClickable(true);
				v.setOnTouchListener(this);

				v = view.findViewById(AppResources.Ids.remote_foot_down);
				v.setTag(ControlCommand.FOOT_DOWN_INCREMENT);
				v.setClickable(true);
				v.setOnTouchListener(this);

				v = view.findViewById(AppResources.Ids.remote_massage_head);
				v.setTag(ControlCommand.MASSAGE_HEAD);
				v.setClickable(true);
				v.setOnClickListener(this);

				v = view.findViewById(AppResources.Ids.remote_massage_foot);
				v.setTag(ControlCommand.MASSAGE_FOOT);
				v.setClickable(true);
				v.setOnClickListener(this);


				v = view.findViewById(AppResources.Ids.remote_flat);
				v.setTag(ControlCommand.FLAT);
				v.setClickable(true);
				v.setOnClickListener(this);

				v = view.findViewById(AppResources.Ids.remote_zero_g);
				v.setTag(ControlCommand.ZERO_G);
				v.setClickable(true);
				v.setOnTouchListener(this);
				v.setOnClickListener(this);

				v = view.findViewById(AppResources.Ids.remote_favorite);
				v.setTag(ControlCommand.USER_FAVORITE);
				v.setClickable(true);
				v.setLongClickable(true);
				v.setOnTouchListener(this);
				v.setOnClickListener(this);

				v = view.findViewById(AppResources.Ids.remote_tv);
				v.setTag(ControlCommand.TV_POSITION);
				v.setClickable(true);
				v.setOnTouchListener(this);
				v.setOnClickListener(this);

				v = view.findViewById(AppResources.Ids.remote_anti_snore);
				v.setTag(ControlCommand.ANTI_SNORE);
				v.setClickable(true);
				v.setOnTouchListener(this);
				v.setOnClickListener(this);

				v = view.findViewById(AppResources.Ids.remote_safety_lights);
				v.setTag(ControlCommand.TOGGLE_SAFETY_LIGHTS);
				v.setClickable(true);
				v.setOnClickListener(this);

				v = view.findViewById(AppResources.Ids.remote_massage_pattern);
				v.setTag(ControlCommand.MASSAGE_PATTERN_STEP);
				v.setClickable(true);
				v.setOnClickListener(this);

				levelOneToggle = (ToggleButton) view.findViewById(AppResources.Ids.massage_level_one);
				levelTwoToggle = (ToggleButton) view.findViewById(AppResources.Ids.massage_level_two);
				levelThreeToggle = (ToggleButton) view.findViewById(AppResources.Ids.massage_level_three);
				mVibrator = (Vibrator) getHostActivity().getSystemService(Context.VIBRATOR_SERVICE);
				// The station is read again from the database by device id to get its bed position
				// and sensor list.
				Station st = FSPDatabase.getInstance().getStationByStationId(station.getDeviceId());
				sensorSide = Sensor.SensorLocation.fromIndex(st.getBedPosition());
				// When the bed position gives no side, or gives OTHER, the first sensor with a
				// positive user id supplies the side; if no sensor has one, the value stays as it
				// was.
				if (sensorSide==null || sensorSide==Sensor.SensorLocation.OTHER) {
					//look for a user
					for(Sensor sensor: st.getSensorList()) {
						if (sensor.getUserId() > 0) {
							sensorSide = sensor.getPositionEnum();
							break;
						}
					}
				}

				// The debug snore buttons appear in debug builds or in the stage environment.
				if (AppConfig.DEBUG || ConfigManager.getEnvironment() == ConfigManager.Environment2.STAGE) {
					view.findViewById(AppResources.Ids.debug_snore_panel).setVisibility(View.VISIBLE);
					v = view.findViewById(AppResources.Ids.debug_snore_one);
					v.setTag(ControlCommand.DEBUG_SNORE_1);
					v.setClickable(true);
					v.setOnClickListener(this);

					v = view.findViewById(AppResources.Ids.debug_snore_two);
					v.setTag(ControlCommand.DEBUG_SNORE_2);
					v.setClickable(true);
					v.setOnClickListener(this);
				}
			} else {
				setupHelpLinks(view);
			}
		} else {
			showMinimalHelp(view);
		}

		if (getHostActivity() instanceof Main) {
			((Main) getHostActivity()).getTopFragment().setBannerVisible(true);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getHostActivity() instanceof Main) {
			FragmentTop topFragment = ((Main) getHostActivity()).getTopFragment();
			// The listener and help icon are added here and removed in onPause, so the top bar
			// reports to this screen only while it is resumed.
			topFragment.addListener(this);
			topFragment.setHelpVisible(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getHostActivity() instanceof Main) {
			FragmentTop topFragment = ((Main) getHostActivity()).getTopFragment();
			topFragment.removeListener(this);
			topFragment.setHelpVisible(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A held button or a pending long press gets no release once the view is gone.
		mHandler.removeCallbacks(repeatUpdater);
		mHandler.removeCallbacks(longPressAction);
	}

	/**
	 * Checks exactly the toggle for the level, e.g. 2 checks only the second; 0 or any value
	 * outside 1 to 3 clears all three.
	 */
	private void setLevelToggles(int level) {

		switch (level) {

			case 1:
				levelOneToggle.setChecked(true);
				levelTwoToggle.setChecked(false);
				levelThreeToggle.setChecked(false);
				break;

			case 2:
				levelOneToggle.setChecked(false);
				levelTwoToggle.setChecked(true);
				levelThreeToggle.setChecked(false);
				break;

			case 3:
				levelOneToggle.setChecked(false);
				levelTwoToggle.setChecked(false);
				levelThreeToggle.setChecked(true);
				break;

			default:
				//level 0 or any other value
				levelOneToggle.setChecked(false);
				levelTwoToggle.setChecked(false);
				levelThreeToggle.setChecked(false);
				break;
		}
	}

	/**
	 * Handler bound to the looper of the thread that constructs the fragment; both runnables are
	 * posted to it, so removeCallbacks can cancel them.
	 */
	private Handler mHandler = new Handler();
	private int repeatInterval = 1500; //have the repeat time in millisec variable
	private int longPressInterval =3000;


	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Untagged views skip this block and return false, which leaves normal touch handling in
		// place.
		if (v.getTag() != null) {

			currentCommand = (ControlCommand) v.getTag();
			switch (currentCommand) {

				case HEAD_UP_INCREMENT:
				case HEAD_DOWN_INCREMENT:
				case FOOT_UP_INCREMENT:
				case FOOT_DOWN_INCREMENT:

					v.performClick();
					int action = event.getAction();
					switch (action) {
						case MotionEvent.ACTION_DOWN:
							// Posting starts the repeat at once, so the first start command goes
							// out on the next loop pass and then every repeatInterval.
							getSetupStatusTimeoutSeconds();
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							// Release or cancel removes the repeat first and then sends the stop
							// for that axis, so the runnable posts no further start after the
							// stop.
							mHandler.removeCallbacks(repeatUpdater);
							sendStopCommand(currentCommand);
							break;
						default:
							break;
					}


					break;
				case ZERO_G:
				case USER_FAVORITE:
				case TV_POSITION:
				case ANTI_SNORE:
					int action1 = event.getAction();
					switch (action1) {
						case MotionEvent.ACTION_DOWN:
							// The press time is kept so a short press can be told from a hold on
							// release; only non-legacy stations schedule the hold action.
							touchStartTime = System.currentTimeMillis();
							if (!legacyStation) {
								mHandler.postDelayed(longPressAction, longPressInterval);
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							mHandler.removeCallbacks(longPressAction);
							break;
						// Returning true consumes the release, so the framework adds no click of
						// its own and a short press is clicked by hand. Example: a release 1200 ms
						// after the touch is under 3000, so the pending hold is cancelled and a
						// click is sent; after 3500 ms the hold has already run and nothing more
						// happens.
						case MotionEvent.ACTION_UP:
							if (legacyStation) {
								onClick(v);
							} else  {
								long endTouchTime = System.currentTimeMillis();
								if (endTouchTime < touchStartTime + longPressInterval) {
									mHandler.removeCallbacks(longPressAction);
									/* a short press is handled as a click */
									v.performClick();
								}
							}
							return true;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
		return false;
	}

	Runnable longPressAction = new Runnable() {
		@Override
		public void run() {
			// Vibrates for 500 ms and waits 500 ms; the preset dialog then opens only with a
			// network, and without one the no-connection dialog appears.
			mVibrator.vibrate(500);
			SystemClock.sleep(500);
			if (NetworkMonitor.getInstance().isConnected()) {
				showPresetDialog(currentCommand);
			} else {
				createDialogBuilder()
						.setTitle(AppResources.Strings.no_connection_title)
						.setMessage(AppResources.Strings.remote_no_connection_message)
						.setNegativeButton(AppResources.Strings.dismiss, null)
						.show();
			}
		}
	};

	Runnable repeatUpdater = new Runnable() {
		@Override
		public void run() {
			// The runnable re-posts itself until ACTION_UP or onDestroyView removes it.
			sendStartCommand(currentCommand);
			mHandler.postDelayed(repeatUpdater, repeatInterval);
		}
	};

	/**
	 * This only posts the repeat runnable, which runs on the handler's next pass.
	 */
	public void getSetupStatusTimeoutSeconds() {
		mHandler.post(repeatUpdater);
	}

	/**
	 * Only the four head and foot commands produce a task. The switch reads currentCommand, which
	 * equals command when the repeat runnable is the caller; offline, the no-connection dialog is
	 * shown instead.
	 */
	private void sendStartCommand(ControlCommand command) {
		mVibrator.vibrate(5L);
		commandPending = false;
		if (NetworkMonitor.getInstance().isConnected()) {
			if (!ModeFlags.isAllowed()) {
				return;
			}
			switch (currentCommand) {
				case HEAD_UP_INCREMENT:
				case HEAD_DOWN_INCREMENT:
				case FOOT_UP_INCREMENT:
				case FOOT_DOWN_INCREMENT:
					FetchStation task = new FetchStation(this, command, 0, commandPending);
					task.execute();
					break;
				default:
					break;
			}
		} else {
			createDialogBuilder()
					.setTitle(AppResources.Strings.no_connection_title)
					.setMessage(AppResources.Strings.remote_no_connection_message)
					.setNegativeButton(AppResources.Strings.dismiss, null)
					.show();
		}
	}

	private void sendStopCommand(ControlCommand command) {
		mVibrator.vibrate(5L);
		commandPending = false;
		if (NetworkMonitor.getInstance().isConnected()) {
			if (!ModeFlags.isAllowed()) {
				return;
			}
			// Up and down on the same axis share one stop: head presses send HEAD_STOP and foot
			// presses send FOOT_STOP.
			switch (command) {
				case HEAD_UP_INCREMENT:
				case HEAD_DOWN_INCREMENT:
					FetchStation task = new FetchStation(this, ControlCommand.HEAD_STOP, 0, commandPending);
					task.execute();
					break;
				case FOOT_UP_INCREMENT:
				case FOOT_DOWN_INCREMENT:
					FetchStation task2 = new FetchStation(this, ControlCommand.FOOT_STOP, 0, commandPending);
					task2.execute();
					break;
				default:
					break;
			}
		} else {
			createDialogBuilder()
					.setTitle(AppResources.Strings.no_connection_title)
					.setMessage(AppResources.Strings.remote_no_connection_message)
					.setNegativeButton(AppResources.Strings.dismiss, null)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Tagged views are remote controls, and untagged ones go to the base class; ModeFlags can
		// block any command after its tag is read.
		if (v.getTag() != null) {
			mVibrator.vibrate(5L);
			if (NetworkMonitor.getInstance().isConnected()) {
				currentCommand = (ControlCommand) v.getTag();
				if (!ModeFlags.isAllowed()) {
					return;
				}
				// dispatch on the command's ordinal
				switch (currentCommand.ordinal()) {
					// The eight ordinals listed first send nothing from a click. The next three
					// send with a 1 argument and the message handler and mark commandPending, so
					// their reply reaches onMessage. Any other command sends with 0 and no
					// handler.
					case 12:
					case 14:
					case 17:
					case 19:
					case 11:
					case 13:
					case 16:
					case 18:
						break;
					case 38:
					case 33:
					case 34:
						commandPending = true;
						FetchStation task2 = new FetchStation(this, currentCommand, 1, commandPending, getMessageHandler());
						task2.execute();
						break;
					default:
						FetchStation task = new FetchStation(this, currentCommand, 0, commandPending);
						task.execute();
						break;
				}
			} else {
				createDialogBuilder()
						.setTitle(AppResources.Strings.no_connection_title)
						.setMessage(AppResources.Strings.remote_no_connection_message)
						.setNegativeButton(AppResources.Strings.dismiss, null)
						.show();
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Takes the massage level from body.snapshots. One snapshot gives its massagePattern; two give
	 * the one whose side equals sensorSide's ordinal. Any other count, a missing key or an
	 * unmatched side leaves 0, which clears every toggle. Example: snapshots side 0 with pattern 1
	 * and side 1 with pattern 3, with sensorSide ordinal 1, give 3 and check the third toggle.
	 */
	private void applyStatusFromJson(JsonDict response) {
		String text = response.toUnlimitedString();
		int massage = 0;

		int expectedSize = 0;
		do {
			expectedSize += 1024;
		} while (expectedSize <= text.length());

		if (response.containsKey("body")) {
			JsonDict body = response.getDict("body");
			if (body.containsKey("snapshots")) {
				List<JsonDict> snapshots = body.getDictList("snapshots");
				if (snapshots.size()==1) {
					JsonDict dict = snapshots.get(0);
					if (dict.containsKey("massagePattern")) {
						massage = dict.getInt("massagePattern", 0);
					}
				} else if (snapshots.size()==2) {
					for (JsonDict dict : snapshots) {
						int side = dict.getInt("side", -1);
						if (sensorSide !=null && side == sensorSide.ordinal() && dict.containsKey("massagePattern")) {
							massage = dict.getInt("massagePattern", 0);
						}
					}

				}
			}
		}
		setLevelToggles(massage);
	}

	@Override
	public int getContainerId() {
		return FragmentBottom.getRemoteItemId();
	}


	private void showPresetDialog(final ControlCommand command) {

		final AlertDialog.Builder builder = getHostActivity().createAlertBuilder(AppResources.Styles.dialog_theme);
		builder.setCancelable(true);
		builder.setView(AppResources.Layouts.preset_dialog);
		// The buttons are looked up on the dialog returned by show, once its layout is in place;
		// confirm sends the preset, and both buttons dismiss the dialog.
		final Dialog dialog = builder.show();

		View confirmButton = dialog.findViewById(AppResources.Ids.preset_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPresetCommand(command);
				dialog.dismiss();
			}
		});
		dialog.findViewById(AppResources.Ids.preset_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	@Override
	protected int getInitialIndex() {
		return -111;
	}

	/**
	 * Maps the four preset buttons to numeric preset codes; any other command keeps 0.
	 * Connectivity is checked before the dialog opens, not here.
	 */
	public void sendPresetCommand(ControlCommand command) {
		int mpCmd = 0;

		switch (command) {
			case ANTI_SNORE:
				mpCmd = 302;
				break;
			case TV_POSITION:
				mpCmd = 300;
				break;
			case ZERO_G:
				mpCmd = 303;
				break;
			case USER_FAVORITE:
				mpCmd = 304;
				break;
			default:
				break;
		}
		if (!ModeFlags.isAllowed()) {
			return;
		}
		FetchStation task = new FetchStation(this, mpCmd, 0, false);
		task.execute();

	}

	@Override
	public void onTopBarAction(FragmentTop.TopEvent action) {
	}

	@Override
	protected int getMarketplacePdfViewerUrl() {
		return 1;
	}

	@Override
	protected boolean hasSidebar() {
		return false;
	}

	@Override
	public void getEmailReportUrl() {

	}

	@Override
	public void onMessage(Message msg) {
		// Only status replies with these codes and a JsonDict payload reach applyStatusFromJson;
		// all other messages are ignored.
		if (msg.what == 2024 && (msg.arg1 == 222 || msg.arg1 == 555)) {
			Object obj = msg.obj;
			if (obj instanceof JsonDict) {
				applyStatusFromJson((JsonDict) msg.obj);
			}
		}
	}
}
