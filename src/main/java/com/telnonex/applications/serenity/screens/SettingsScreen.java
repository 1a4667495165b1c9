/*
 * Builds the settings menu from a list of int rows chosen by sign-in state, device presence,
 * premium status and config flags, then shows it through a ChoiceAdapter. buildItems fills the
 * rows and sets signedIn and hasDevice. onCreateView splits the rows into parallel lists of string
 * ids, style attributes and subtitles, and later reads those two flags to decide whether the
 * footer is shown. A tap maps the list position back to the row's string id, and onItemSelected
 * uses that id to open a screen, fire an intent or start a task. The styled attributes obtained in
 * onCreateView are held until onDestroyView recycles them.
 */
package com.telnonex.applications.serenity.screens;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources.Attributes2;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.ChoiceAdapter;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.RecordingManager;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.screens.debug.Debug;
import com.telnonex.applications.serenity.tasks.StationStatusTask;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Coaching;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.smartbed.flan.dao.Station.StationType;
import com.telnonex.support.JsonDict;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the list of Settings options.
 */
public class SettingsScreen extends ScreenFragment implements AdapterView.OnItemClickListener {
	/**
	 * Null until onCreateView runs; onItemClick returns early while it is null.
	 */
	private ChoiceAdapter adapter;
	private ListView listView;
	/**
	 * Owned by this fragment from onCreateView until onDestroyView recycles it and sets it back to
	 * null.
	 */
	private TypedArray styleAttributes = null;
	/**
	 * Passed to ChoiceAdapter unchanged; subclasses can set it before onCreateView.
	 */
	protected boolean showArrows = false;
	
	/**
	 * Set by buildItems and read again in onCreateView, so its value holds only after buildItems
	 * has run.
	 */
	private boolean signedIn;
	/**
	 * True when there is a current station or the database holds at least one station of any type.
	 */
	private boolean hasDevice;
	
	/**
	 * Each row is {string id, style attribute} with an optional third subtitle string id, and the
	 * string id is also the key onItemSelected matches on. {-1, -1} rows are separators, and a
	 * {-2, -1} row always comes last. The order of the rows is the order of the list positions.
	 */
	protected void buildItems(List<int[]> items) {

		// False only when a recording is pending and ModeFlags reports ready. For example,
		// pending=true and ready=false still gives true.
		signedIn = !RecordingManager.checkPending() || !ModeFlags.isReady();
		Station s = getStation();
		// The database is queried only when there is no current station.
		hasDevice = s != null ? true : FSPDatabase.getInstance().getAllStations().size() != 0;
		
		if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME) {
			items.add(new int[] {Strings.settings_premium_email_report, Attributes2.icon_premium_email_report});
		}
		
		if (SleepzApplication.isPremium() && AppConfig.SKIP_ACTIVATION) {
			items.add(new int[] {Strings.settings_sleep_summary, Attributes2.icon_sleep_summary});
		}
				
		// Smart Home
		if (signedIn && hasDevice) {
			// Needs all three conditions: signed in, has a device, and one of the two config
			// flags.
			if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME)
				items.add(new int[] {Strings.settings_smart_home, Attributes2.icon_smart_home});
		}
		
		// separator
		items.add(new int[] { -1, -1 });

		
		// Snore relief
		if (ConfigManager.isSnoreReliefOptIn() && ConfigManager.isSupportsAdjustableBase())
			items.add(new int[] {Strings.snore_relief, Attributes2.icon_snore_relief});
		
		
		if (signedIn)
			items.add(new int[] {Strings.settings_notifications, Attributes2.icon_notifications});
				
		// Station / SleepZ based
		if (hasDevice) {
			// Companion needs sign-in, but white noise is listed for any device.
			if (signedIn)
				items.add(new int[] {Strings.settings_companion, Attributes2.icon_companion});
			items.add(new int[] {Strings.settings_white_noise, Attributes2.icon_white_noise});
			// separator
			items.add(new int[] { -1, -1 });
			
			// Record Sleep and AutoSleep need the current station. Update Sleep Data and the
			// recordings list need only some stored station.
			if (signedIn) {
				// Record Sleep
				if (s != null)
					items.add(new int[] {Strings.settings_record_sleep, Attributes2.icon_record_sleep});

				// AutoSleep
				if (s != null && ConfigManager.isSleepZAutoSleepEnabled())
					items.add(new int[] {Strings.settings_auto_sleep, Attributes2.icon_auto_sleep});
				
				// Update Sleep Data
				items.add(new int[] {Strings.settings_update_sleep_data, Attributes2.icon_update_sleep_data});

				// Sleep Recording List
				if (SleepzApplication.isPremium())
					items.add(new int[] {Strings.settings_sleep_recordings, Attributes2.icon_sleep_recordings});

				// separator
				items.add(new int[] { -1, -1 });
			}
		} else {
			// separator
			items.add(new int[] { -1, -1 });
		}
		
		// Profile and Help are listed in every state.
		items.add(new int[] {Strings.settings_profile, Attributes2.icon_profile});
		
		if (signedIn) {
			items.add(new int[] {Strings.settings_notification_settings, Attributes2.icon_notification_settings});
		}
		
		items.add(new int[] {Strings.settings_help,	Attributes2.icon_help});
		
		if (signedIn) {
			// separator if relevant
			items.add(new int[] { -1, -1 });
		}
		
		if (signedIn) {
			if (s != null) {
				items.add(new int[] {Strings.settings_my_smart_bed, Attributes2.icon_my_smart_bed});
			}
			

			// Reprovision
			items.add(new int[] {Strings.settings_reprovision, Attributes2.icon_reprovision});
			
			// A station has a single type, so at most one Replace Bed row is added. A TMONITOR
			// needs SKIP_ACTIVATION and a SLEEPZ needs SKIP_WELCOME.
			if (s != null) {
				// Replace Bed
				if (AppConfig.SKIP_ACTIVATION && s.getType() == StationType.TMONITOR)
					items.add(new int[] {Strings.settings_replace_bed, Attributes2.icon_replace_bed});
				
				if (AppConfig.SKIP_WELCOME && s.getType() == StationType.SLEEPZ)
					items.add(new int[] {Strings.settings_replace_bed, Attributes2.icon_replace_bed});
			}

		}
		if (AppConfig.DEBUG) {
			items.add(new int[] { -1, -1 });
			// A zero style attribute gives this row no icon attribute.
			items.add(new int[] {Strings.settings_debug, 0});
		}
		items.add(new int[] { -2, -1 });
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateScreen(inflater, container, Layouts.settings_screen);
		listView = (ListView)view.findViewById(Ids.settings_list);
		boolean hasIcons = false;
		// Filled fresh on each view creation, so the menu reflects the state at that moment.
		List<int[]> itemlist = new ArrayList<int[]>();
		buildItems(itemlist);

		ArrayList<Integer> items = new ArrayList<Integer>();
		ArrayList<String> subStr = new ArrayList<String>();
		// attrs[i] lines up with row i, so the styled array returned below has the same order as
		// items.
		int[] attrs = new int[itemlist.size()];
		for (int i = 0; i < itemlist.size(); i++) {
			items.add(itemlist.get(i)[0]);
			attrs[i] = itemlist.get(i)[1];
			// Rows without a third entry get an empty subtitle. Any row with one switches to the
			// subtitle constructor, and no row built by buildItems here has a third entry.
			if (itemlist.get(i).length<3) {
				subStr.add("");
			} else {
				subStr.add(getResources().getString(itemlist.get(i)[2]));
				hasIcons = true;
			}
		}

		styleAttributes = getHostActivity().obtainStyledAttributes(attrs);
		if (hasIcons) {
			adapter = new ChoiceAdapter(getHostActivity(), items, styleAttributes, subStr, showArrows);
		} else {
			adapter = new ChoiceAdapter(getHostActivity(), items, styleAttributes, showArrows);
			
		}			
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	
		// The bed-options footer needs both a signed-in state and a device, like the Smart Home
		// row.
		if (!signedIn || !hasDevice)
			view.findViewById(Ids.bed_options_footer).setVisibility(View.GONE);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The null check keeps a second onDestroyView from recycling the same array twice.
		if (styleAttributes != null) {
			styleAttributes.recycle();
			styleAttributes = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		// The screen is locked to portrait on every resume, before the optional-items hook runs.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		refreshOptionalItems();
	}
	
	/**
	 * Handle a selected item from the ChoiceAdapter list.
	 * 
	 * @param key
	 */
	protected void onItemSelected(int key) {
		// Keys are resource ids, so the checks are a chain of ifs rather than a switch. Record
		// Sleep is refused with a toast while a recording is pending.
		if (key == Strings.settings_record_sleep) { //Record Sleep
			if (RecordingManager.checkPending()) {
				Toast.makeText(getHostActivity(), Strings.recording_in_progress, Toast.LENGTH_SHORT).show();
			} else {
				openScreen(getHostActivity().createRecordingScreen());
			}
		}  else if (key == Strings.settings_companion) {
			openCompanion();
		} else if (key == Strings.settings_sleep_summary) { //'Sleep Summary' item
			//Show the newest coaching session in the sleep summary.
			List<Coaching> coaching = FSPDatabase.getInstance().getLatestCoaching(null);
			// Falls back to 0 when there is no coaching or the list is empty, and otherwise uses
			// the first entry's summary id.
			long latestSessionId = coaching != null && coaching.size() > 0 ? coaching.get(0).getSleepSummaryId() : 0;

			Bundle args = new Bundle();
			args.putLong("show_summary", latestSessionId);
			args.putInt("show_section", 6);
			openScreenWithArgs(new SleepAnalysis(), args);
		} else if (key == Strings.settings_auto_sleep) { //'Auto Sleep' item
			openScreen(new AutoSleep());
		} else if (key == Strings.settings_notification_settings) {
			openScreen(new NotificationsSettings());
		} else if (key == Strings.settings_my_smart_bed) { //'My Smart Bed' item
			if (RecordingManager.checkPending()) {
				Toast.makeText(getContext(), Strings.unavailable_while_recording, Toast.LENGTH_SHORT).show();
			} else {
				Bundle args = new Bundle();
				// This item is only offered when a current station exists, so getStation()
				// is non-null when it is listed.
				args.putLong("stationId", getStation().getDeviceId());
				openScreenWithArgs(new MySmartBed(), args);
			}
		} else if (key == Strings.settings_reprovision) { //Reprovision
			// Returns without any message when ModeFlags disallows it; the pending-recording check
			// comes only after that.
			if (!ModeFlags.isAllowed()) return;
			if (RecordingManager.checkPending()) {
				Toast.makeText(getContext(), Strings.unavailable_while_recording, Toast.LENGTH_SHORT).show();
			}  else {
				openScreen(new SettingsReprovision());
			}
		} else if (key == Strings.settings_profile) {
			openScreen(new ProfileOptions());
		} else if (key == Strings.settings_help) {
			openScreen(new Help());
		} else if (key == Strings.settings_about) { //'About' item
			openScreen(new About());
		} else if (key == Strings.settings_debug) { //Debugging menu.
			if (AppConfig.DEBUG) openScreen(new Debug());
		} else if (key == Strings.settings_white_noise) { //White noise generator.
			openScreen(new WhiteNoise());
		} else if (key == Strings.settings_premium_email_report) {
			openScreen(new PremiumEmailReport());
		} else if (key == Strings.settings_survey) { //Survey.
			openScreen(new SurveyScreen());
		} else if (key == Strings.settings_update_sleep_data) { //Update Sleep Data screen.
			Bundle args = new Bundle();
			// The edit screen is opened at the current time.
			args.putLong("dameMS", System.currentTimeMillis());
			openScreenWithArgs(new EditSleep(), args);
		} else if (key == Strings.settings_sleep_recordings) { //Sleep Recording List.
			openScreen(new SleepRecordingList());
		} else if (key == Strings.settings_smart_home) { //'Smart Home' item
			openScreen(new SmartHomeMenu());
		} else if (key == Strings.settings_notifications) {
			openNotifications();
		} else if (key == Strings.snore_relief) { //Snore relief
			openSnoreRelief();
		} else if (key == Strings.settings_replace_bed) { //'Replace Bed' item
			replaceBed();
		} else {
			// Unknown item selected!
			if (key != 0) {
				if (AppConfig.DEBUG) Toast.makeText(getHostActivity(), "DEBUG: Not Implemented", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	// =================================== OnItemClickListener Interface ===================
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards clicks that arrive before onCreateView has created the adapter.
		if (adapter == null) return;
		Integer key = adapter.getItem(position);
		if (key != null) {
			onItemSelected(key);
		}
	}
	
	@Override
	protected int getInitialIndex() {
		return -111;
	}
	
	/** The system's notification settings for this app. */
	private void openNotifications() {
		// Opens the system notification settings page for this app's package.
		Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, getHostActivity().getPackageName());
		startActivity(intent);
	}

	/** The companion app's store page, the same page the Wi-Fi setup offers for other products. */
	private void openCompanion() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market: scheme hands the link to the installed app store.
		intent.setData(Uri.parse("market://details?id=com.example.sleepcompanion"));
		startActivity(intent);
	}

	/** Starts the wizard's replace-bed flow for the current station with the station's reprovision token, flagged as a replacement like Troubleshooting's. */
	private void replaceBed() {
		// The task reports back through a Handler wrapping this listener, and only a message with
		// what 2012 and arg1 222 starts the wizard. getStation() is read again when that message
		// arrives.
		new StationStatusTask(this, getStation(), new Handler(new FragmentMessageHandler(this, new FragmentMessageHandler.MessageListener() {
			@Override
			public void onMessage(Message msg) {
				if (msg.what == 2012 && msg.arg1 == 222) {
					Bundle args = new Bundle();
					args.putParcelable("sleepZCreate", (JsonDict) msg.obj);
					args.putBoolean("sleepZReplacementBed", true);
					ThemedWizardActivity.startWithMode(getHostActivity(), WizardScreen.REPLACE_BED_DISCLAIMER, getStation(), IntroScreenFlow.FlowMode.REPLACE_BED, args);
				}
			}
		}))).execute();
	}

	/**
	 * An empty hook here, called at the end of every onResume; subclasses override it.
	 */
	protected void refreshOptionalItems() {
	}
}
