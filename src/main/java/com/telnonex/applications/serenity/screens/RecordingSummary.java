/*
 * Shows the debrief for a finished recording as a paged questionnaire, submits it, and then hands
 * off to the dashboard. onCreateView reads the recording window and flags from the arguments.
 * onResume then takes the first outcome that applies: open the dashboard, open the survey topics
 * screen, or show a debrief. A debrief comes from the static cache, from preferences, or from a
 * DeviceStatusTask whose reply arrives in onMessage, and showDebrief builds the pager adapter from
 * it. Saving submits through the adapter and ends in openDashboard, which, outside debug mode,
 * also records the night's date and queues a sleep download.
 */
package com.telnonex.applications.serenity.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.telnonex.actrack.Debrief;
import com.telnonex.actrack.QIconCache;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.DebriefPagerAdapter;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.tasks.DeviceStatusTask;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.widget.PageIndicatorView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

public class RecordingSummary extends ScreenFragment implements FragmentMessageHandler.MessageListener {

	/**
	 * Icon cache that sets each loaded drawable straight onto its ImageView; it is handed to every
	 * pager adapter and emptied in onDestroyView.
	 */
	private final QIconCache<ImageView> imageLoader = new QIconCache<ImageView>() {
		@Override
		protected void onIconLoaded(ImageView imageView, Drawable icon) {
			imageView.setImageDrawable(icon);
		}
	};

	/**
	 * Static, so a debrief outlives this fragment instance; onResume reuses it unless the survey
	 * changed, and a save made with a network clears it so the next visit reloads.
	 */
	private static Debrief currentDebrief;
	private ViewPager2 pager;
	private View prevArrow;
	private View nextArrow;
	private DebriefPagerAdapter pageAdapter;
	/**
	 * Stays 0 when no id argument is passed; showDebrief applies only positive ids.
	 */
	private long recordingId;
	/**
	 * Window bounds in epoch milliseconds; showDebrief divides them by 1000 before handing them to
	 * the debrief.
	 */
	private long startTime;
	private long endTime;
	private long deviceId;
	private boolean debugMode;
	private boolean manualRecording;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initScreen();
		final View view = inflateScreen(inflater, container, AppResources.Layouts.recording_summary);
		view.findViewById(AppResources.Ids.btn_save).setOnClickListener(this);
		prevArrow = view.findViewById(AppResources.Ids.prev_arrow);
		prevArrow.setOnClickListener(this);
		view.findViewById(AppResources.Ids.btn_survey).setOnClickListener(this);
		nextArrow = view.findViewById(AppResources.Ids.next_arrow);
		nextArrow.setOnClickListener(this);

		Bundle args = getArguments();
		// Defaults are the start time from preferences and the current time as the end; each
		// argument below overrides its field only when its key is present, and absent keys leave
		// ids at 0 and flags false.
		startTime = AppPrefs.getRecordingStartMs();
		endTime = System.currentTimeMillis();
		if (args != null) {
			if (args.containsKey("RECORDING_START")) {
				startTime = args.getLong("RECORDING_START");
			}
			if (args.containsKey("RECORDING_END")) {
				endTime = args.getLong("RECORDING_END");
			}
			if (args.containsKey("RECORDING_ID")) {
				recordingId = args.getLong("RECORDING_ID");
			}
			if (args.containsKey("RECORDING_DEBUG")) {
				debugMode = args.getBoolean("RECORDING_DEBUG");
			}
			if (args.containsKey("DEVICE_ID")) {
				deviceId = args.getLong("DEVICE_ID");
			}
			if (args.containsKey("MANUAL_RECORDING")) {
				manualRecording = args.getBoolean("MANUAL_RECORDING");
			}
		}

		pager = (ViewPager2) view.findViewById(AppResources.Ids.debrief_pager);
		pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				if (pageAdapter == null) {
					return;
				}
				// The last page hides both arrows; any earlier page shows them again and drops the
				// soft keyboard.
				if (position == pageAdapter.getItemCount() - 1) {
					prevArrow.setVisibility(View.GONE);
					nextArrow.setVisibility(View.GONE);
				} else if (position < pageAdapter.getItemCount() - 1) {
					prevArrow.setVisibility(View.VISIBLE);
					nextArrow.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					//hide the keyboard on every page before the last one
					imm.hideSoftInputFromWindow(nextArrow.getWindowToken(), 0);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}
		});
		return view;
	}

	private void showDebrief(final Debrief debrief, int mode) {
		View view = getView();
		// Resetting the flag lets onResume reuse this debrief until something sets the flag again.
		AppPrefs.setSurveyChanged(false);
		PageIndicatorView indicator = (PageIndicatorView) view.findViewById(AppResources.Ids.page_indicator);
		// Times are passed as whole seconds, and integer division drops the remainder, e.g. 90,500
		// ms becomes 90.
		debrief.setSleepRecordingTimes(startTime / 1000, endTime / 1000);
		if (recordingId > 0) {
			debrief.setSleepRecordingId(recordingId);
		}
		// Each call replaces any earlier adapter with a new one built from the pager and
		// indicator, then moves it to the page given by mode, which is 0 from every caller here.
		pageAdapter = new DebriefPagerAdapter(debrief, indicator, pager, imageLoader) {
		};
		pageAdapter.setCurrentPage(mode, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		imageLoader.clearCache();
	}

	@Override
	public void onResume() {
		super.onResume();

		updateStatusView(AppResources.Strings.recording_summary_title);
		getHostActivity().findViewById(AppResources.Ids.top_bar_extra).setVisibility(View.GONE);

		// If the first sleep record since endTime already has debrief responses, the dashboard is
		// opened and nothing else is shown.
		Date sleepEndDate = new Date(endTime);
		List<SleepData> sleepDataSince = FSPDatabase.getInstance().getSleepDataSince(sleepEndDate);
		if (sleepDataSince.size() > 0) {
			SleepData lastSleep = sleepDataSince.get(0);
			List<?> l = lastSleep.getDebriefResponses();
			if (l.size() > 0) {
				openDashboard();
				return;
			}
		}

		// Shown at most once per survey version, and only once the account has at least the
		// configured number of sleep records, e.g. a threshold of 3 waits for the third record;
		// the version is marked before the topics screen opens.
		if (ConfigManager.getSurveyVersion() > AppPrefs.getLastSurveyVersion()) {
			FSPDatabase db = FSPDatabase.getInstance();
			int n = db.getUserAccount().getSleepData().size();
			if (n >= ConfigManager.getSurveyShowAfterNSleeps()) {
				AppPrefs.markSurveyVersion();
				openScreen(new PlzUpdateTopics());
				return;
			}
		}

		// A cached debrief is shown as is; otherwise preferences or the device task supply one,
		// and the flag is cleared here too because loadDebrief may not reach showDebrief right
		// away.
		if (currentDebrief != null && !AppPrefs.isSurveyChanged()) {
			showDebrief(currentDebrief, 0);
		} else {
			loadDebrief();
			AppPrefs.setSurveyChanged(false);
		}
	}

	private void loadDebrief() {
		// The debrief is cached from preferences; when none is stored, a DeviceStatusTask fetches
		// one and its reply comes back through onMessage.
		currentDebrief = AppPrefs.getLatestDebrief();
		if (currentDebrief != null) {
			showDebrief(currentDebrief, 0);
		} else {
			DeviceStatusTask task = new DeviceStatusTask(this, recordingId, getMessageHandler());
			task.execute();
		}
	}

	@Override
	public boolean isSupported() {
		// Returns true only on the first page; on any later page it steps back one page with
		// animation and returns false.
		int index = pager.getCurrentItem();
		if (index == 0) {
			return true;
		} else {
			pager.setCurrentItem(index - 1, true);
			return false;
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == AppResources.Ids.btn_save) {
			if (NetworkMonitor.getInstance().isConnected()) {
				// Clearing the cache makes the next visit load a fresh debrief rather than the one
				// just submitted.
				currentDebrief = null;
				// If submitDebrief succeeds, the saving state is shown and the dashboard opens
				// after a delay; if it fails, or there is no adapter yet, the dashboard opens at
				// once.
				if (pageAdapter != null && pageAdapter.submitDebrief(deviceId, false, manualRecording)) {
					showSavingState();
				} else {
					openDashboard();
				}
			} else {
				AlertDialog.Builder builder = getHostActivity().createAlertBuilder();
				builder.setMessage(getString(AppResources.Strings.no_connection_message));
				builder.setPositiveButton(getString(AppResources.Strings.retry), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry clicks save again, so the connectivity check and the submit both
						// run anew.
						Button b = (Button) getView().findViewById(AppResources.Ids.btn_save);
						b.performClick();
					}
				});
				builder.setNegativeButton(getString(AppResources.Strings.cancel), null);
				final AlertDialog dialog = builder.create();
				dialog.show();
			}
		} else if (id == AppResources.Ids.prev_arrow) {
			pager.setCurrentItem(pager.getCurrentItem() - 1, true);
		} else if (id == AppResources.Ids.next_arrow) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, true);
		} else if (id == AppResources.Ids.btn_survey) {
			openScreen(new SurveyScreen());
		}
	}

	private void showSavingState() {
		View view = getView();
		view.findViewById(AppResources.Ids.saving_layout).setVisibility(View.VISIBLE);
		view.findViewById(AppResources.Ids.debrief_buttons).setVisibility(View.GONE);
		// Disabling save and hiding the arrows keeps the user from resubmitting or paging during
		// the 2000 ms before the dashboard opens.
		view.findViewById(AppResources.Ids.btn_save).setEnabled(false);
		prevArrow.setVisibility(View.GONE);
		nextArrow.setVisibility(View.GONE);

		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				openDashboard();
			}
		}, 2000);
	}

	public void openDashboard() {
		// Debug mode always opens the dashboard and returns early, so no date is recorded and no
		// download is queued.
		if (debugMode) {
			Bundle args = new Bundle();
			args.putBoolean("FirstTime", false);
			replaceScreenWithArgs(new Dashboard(), args);
			return;
		}
		if (!SleepzApplication.hasRecordedData()) {
			replaceScreen(new FakeDashNoData());
		} else {
			Bundle args = new Bundle();
			args.putBoolean("FirstTime", false);
			replaceScreenWithArgs(new Dashboard(), args);
		}
		// Milliseconds become an epoch day by integer division and are formatted as yyyyMMdd; e.g.
		// 86,400,000 ms is day 1, giving 19700102.
		if (endTime != 0) {
			final DateTimeFormatter yyyyMMdd = DateTimeFormatter.ofPattern("yyyyMMdd");
			AppPrefs.addCookingDate(LocalDate.ofEpochDay(endTime / 86400/1000).format(yyyyMMdd));
		}
		ServerSync.enqueueDownloadSleep(true);
	}

	@Override
	public int getContainerId() {
		return AppResources.Ids.nav_summary;
	}

	@Override
	public void onMessage(Message msg) {
		// Only the device-status reply with these codes is handled; the debrief is stored in
		// preferences first and the cached copy is read back from there.
		if (msg.what == 2002 && msg.arg1 == 222) {
			AppPrefs.setLatestDebrief((Debrief) msg.obj);
			currentDebrief = AppPrefs.getLatestDebrief();
			showDebrief(currentDebrief, 0);
			if (AppConfig.DEBUG) {
				Toast.makeText(getHostActivity(), "DEBUG:Icons version: " + AppPrefs.getIconsVersion(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected int getMarketplacePdfViewerUrl() {
		return 0;
	}
}
