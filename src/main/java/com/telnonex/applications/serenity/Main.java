/*
 * Hosts the app's main screen: a top bar, a bottom bar and a content screen, each a fragment. On
 * creation it either sends the user back to SplashActivity or builds the fragment set, opening a
 * locked alarm, a recording in progress or a dashboard as the content. onStart starts the sync
 * tasks, and their results come back through callbackHandler into onMessage. onResume registers
 * the broadcast receiver and the server trigger listener, and onPause removes them. onPostResume
 * then deals with screen refreshes, deep links and update prompts. Broadcast alerts and
 * notification launch intents both go through AlertReceiver, which shows dialogs that share
 * recordingPromptDialog.
 */
package com.telnonex.applications.serenity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.health.connect.client.HealthConnectClient;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.connectedapps.HealthConnectKt;
import com.telnonex.applications.serenity.connectedapps.HealthConnectSync;
import com.telnonex.applications.serenity.tasks.AlarmRingtoneTask;
import com.telnonex.applications.serenity.tasks.BedtimeRoutineTask;
import com.telnonex.applications.serenity.tasks.StationRegisterTask;
import com.telnonex.applications.serenity.tasks.StationSyncTask;
import com.telnonex.applications.serenity.tasks.UserOptInsTask;
import com.telnonex.applications.serenity.fcm.MyFirebaseMessagingService;
import com.telnonex.applications.serenity.screens.ConnectToHealthConnect;
import com.telnonex.applications.serenity.screens.Dashboard;
import com.telnonex.applications.serenity.screens.FakeDashNoData;
import com.telnonex.applications.serenity.screens.FragmentBottom;
import com.telnonex.applications.serenity.screens.FragmentTop;
import com.telnonex.applications.serenity.screens.NoBedsPrompt;
import com.telnonex.applications.serenity.screens.RecordingInProgress;
import com.telnonex.applications.serenity.screens.RecordingStartManual;
import com.telnonex.applications.serenity.screens.RecordingSummary;
import com.telnonex.applications.serenity.screens.ScreenFlowManager;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.screens.intro_screens.RoutineGoalSetup;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Alarm;
import com.telnonex.smartbed.flan.dao.CurrentRecording;
import com.telnonex.smartbed.flan.dao.SleepRecording;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.AppContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Gets server triggers through onTrigger only between onResume and onPause, because the listener
 * is added and removed there. Gets background task results through onMessage from callbackHandler.
 */
public class Main extends ActivityBase implements ServerSync.TriggerListener, FragmentMessageHandler.MessageListener 
{
	/**
	 * dispatchTouchEvent calls this on a finger-down that lands outside both overlays set in
	 * setOutsideTouchTargets, and only while both overlays are visible.
	 */
	public interface OutsideTouchListener
	{
		void onTouchOutside(View primary, View secondary, MotionEvent event);
	}

	/**
	 * Static, so isMainResumed can read it without an instance. It is set true late in onResume,
	 * after the receivers and listener are registered, and false in onPause.
	 */
	private static boolean resumed;
	/**
	 * Static, so it outlives recreate(). Only the sleep-window branch of onPostResume clears it,
	 * so that branch and the restricted-mode notice can run on each resume until then.
	 */
	private static boolean firstResume = true;
	/**
	 * Counts the 15 second retries of showSleepAnalysisPrompt. It is capped at 20 retries, so 20 ×
	 * 15 s gives about five minutes, and it is reset to 0 when the dialog is finally shown. Being
	 * static, all instances share it.
	 */
	private static int alertRetries;

	/**
	 * onActivityResult compares the result's request code with this to pick out the in-app update
	 * flow.
	 */
	private static int updateRequestCode = 6125; //request code for the in-app update flow

	/**
	 * Set in onCreate, in onFragmentAttached or in replaceBottomFragment, whenever a bar fragment
	 * is created or adopted after restore. The hide and show helpers also check isAdded before
	 * using it.
	 */
	private FragmentTop topFragment;
	private FragmentBottom bottomFragment;

	/**
	 * Only set between onResume and onPause, on the looper that was current in onResume. The
	 * cooking checks, the sleep-analysis retries and StationRegisterTask post through it, so
	 * onPause clearing it drops their pending callbacks.
	 */
	private Handler handler;
	/**
	 * Shared by the recording prompt and the sleep-analysis prompt. While it is not null, each
	 * call rewrites its title, message and buttons. Every button and the cancel listener null it,
	 * so the next call builds a fresh dialog.
	 */
	private AlertDialog recordingPromptDialog;
	/**
	 * Created in onCreate before dispatchAlertIntent needs it, registered for four actions in
	 * onResume and unregistered in onPause.
	 */
	private BroadcastReceiver alertReceiver;

	/**
	 * Set when the theme must be reapplied. onStart then skips the initial sync once and clears
	 * the flag.
	 */
	private boolean setupPending = false;

	/**
	 * Read from the intent and then removed from its extras, so each token or deeplink is acted on
	 * once. The token is used in onResume and the deeplink in onPostResume.
	 */
	private String pendingInviteToken;
	private String pendingDeeplink;

	/**
	 * Worked out in onResume from the time since the app was last active, read by onPostResume,
	 * then reset to false.
	 */
	private boolean refreshDue;
	/**
	 * Set in onCreate when ModeFlags does not allow full use. onPostResume shows the
	 * restricted-mode notice once on a first resume.
	 */
	private boolean updatePromptPending;
	/**
	 * Once true, later update checks in this instance do not start a second update flow.
	 */
	private boolean updateStarted;
	/**
	 * Both are kept so onDestroy and a declined update result can unregister the install listener.
	 */
	private AppUpdateManager updateManager;
	private InstallStateUpdatedListener updateListener;
	/**
	 * A snapshot of the station taken before the initial sync. onMessage compares it with the
	 * station after the sync to decide whether the screen needs refreshing.
	 */
	private Station station;

	/**
	 * Set together by setOutsideTouchTargets. All three must be non-null for outside-touch
	 * detection to run.
	 */
	private View primaryOverlay;
	private View secondaryOverlay;
	private OutsideTouchListener outsideTouchListener;

	public List<Object> items = new ArrayList<>();

	private final int promptDelay;

	public Main()
	{
		promptDelay = 2000;
	}

	/**
	 * The theme flag and the mode flag are read before applyTheme, and applyTheme runs before
	 * super.onCreate and setContentView. If startup is not done or the account is not normal, the
	 * activity finishes and opens SplashActivity, returning before any layout or fragment work.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (AppPrefs.isThemeNeedsUpdate())
			setupPending = true;

		if (!ModeFlags.isAllowed())
			updatePromptPending = true;

		AppPrefs.applyTheme(this);

		super.onCreate(savedInstanceState);

		final boolean initialized = SleepzApplication.getInstance().isStartupDone();
		if (!initialized)
		{
			finish();
			startActivity(new Intent(this, SplashActivity.class));
			finish();
			return;
		}
		if (!AppPrefs.isAccountNormal())
		{
			finish();
			startActivity(new Intent(this, SplashActivity.class));
			finish();
			return;
		}
		
		setContentView(AppResources.Layouts.activity_main);

		FragmentManager fragmentManager = getSupportFragmentManager();

		// An empty back stack is treated as a fresh start. Otherwise the FragmentManager has
		// restored fragments, and the else branch reconnects the bar fields to them.
		if (fragmentManager.getBackStackEntryCount() == 0)
		{
			// fresh start: add the top and bottom bar fragments.
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (topFragment == null)
				transaction.replace(AppResources.Ids.top_container, topFragment = new FragmentTop());
			if (bottomFragment == null)
				transaction.replace(AppResources.Ids.bottom_container, bottomFragment = new FragmentBottom());

			// wakeup?
			if (RecordingManager.checkPending() && ModeFlags.isReady())
			{
				// go immediately to recording-in-progress screen.
				CurrentRecording rec = RecordingManager.getCurrentRecording();
				// For a firing or snoozing alarm, control passes to LockedAlarmActivity with
				// CLEAR_TOP and this activity finishes. The transaction begun above is never
				// committed, so none of its replaces apply.
				switch (rec.getAlarmState())
				{
					case FIRING: 
					case SNOOZING:
						Intent intent = new Intent(this, LockedAlarmActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						return ;

					default:
					{
						// Any other alarm state opens the in-progress screen, passing on the
						// launch extras.
						Fragment frag = new RecordingInProgress();
						frag.setArguments(getIntent().getExtras());
						transaction.replace(AppResources.Ids.content_container, frag);	
						break;
					}
				}
			}
			else // normal start path: go to dashboard screen.
			{
				Fragment frag;
				// With no recorded data the content is the FakeDashNoData placeholder, otherwise
				// Dashboard. Both get the launch extras.
				if (!SleepzApplication.hasRecordedData())
					frag = new FakeDashNoData();
				else
					frag = new Dashboard();

				frag.setArguments(getIntent().getExtras());
				transaction.replace(AppResources.Ids.content_container, frag);
			}

			// One commit adds the top bar, the bottom bar and the content screen together.
			transaction.commit();
		}
		else
		{
			// If a FragmentTop was restored and a field already holds one, a fresh FragmentTop
			// replaces it; otherwise the restored fragment is adopted. executePendingTransactions
			// attaches the top bar at once. The bottom-bar branch below does not do this.
			Fragment frag = fragmentManager.findFragmentById(AppResources.Ids.top_container);
			if (frag != null && frag instanceof FragmentTop)
			{
				if (topFragment != null)
				{
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.replace(AppResources.Ids.top_container, topFragment = new FragmentTop());
					transaction.commit();
					fragmentManager.executePendingTransactions();
				}
				else
					topFragment = (FragmentTop)frag;
			}

			frag = fragmentManager.findFragmentById(AppResources.Ids.bottom_container);
			if (frag != null && frag instanceof FragmentBottom)
			{
				if (bottomFragment != null)
				{
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.replace(AppResources.Ids.bottom_container, bottomFragment = new FragmentBottom());
					transaction.commit();
				}
				else
					bottomFragment = (FragmentBottom)frag;
			}
		}

		// Runs the analytics status report in the background each time onCreate gets past the
		// guards.
		new StatusReportTask().execute();

		alertReceiver = new AlertReceiver();
		// Must come after alertReceiver is created, because dispatchAlertIntent calls its
		// onReceive directly for notification launch intents.
		dispatchAlertIntent(getIntent());

		// The notification prompt and the Health Connect prompt are alternatives here. With the
		// coach reminder opted in, notifications off and the nag still on, the notification prompt
		// shows after 2000 ms; in every other case the Health Connect path is tried.
		if(AppPrefs.isOptinCoachReminder() && !openNotificationSettingsCheck())
		{
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run()
				{
					showNotificationPrompt(true);
				}
			}, 2000);
		}
		else
		{
			openNotificationSettings();
		}
	}

	// True when notifications are on or the user chose "don't ask" on the prompt.
	private boolean openNotificationSettingsCheck()
	{
		return areNotificationsEnabled() || !AppPrefs.isNotificationNag();
	}

	/**
	 * Offers the Health Connect dialog only when its nag is on, no dialog is showing, no recording
	 * is pending, the mode allows it and needsInstallPrompt reports true. The choice made in the
	 * dialog decides later calls: "never" clears the nag so these checks return early, "later"
	 * leaves everything as it is, and "connect" opens ConnectToHealthConnect from the current
	 * screen.
	 */
	public void openNotificationSettings(){

		if(!AppPrefs.isHealthConnectNag() || isDialogShowing() || RecordingManager.checkPending() || !ModeFlags.isAllowed() || !HealthConnectSync.needsInstallPrompt(AppContext.getContext()))
			return;

		new Thread(() ->
		{
			Runnable prompt = () -> {
				createAlertBuilder()
						.setTitle(AppResources.Strings.health_connect_prompt_title)
						.setMessage(AppResources.Strings.health_connect_prompt_message)
						.setPositiveButton(AppResources.Strings.health_connect_prompt_connect, (dialog, which) -> getCurrentFragment().openScreen(new ConnectToHealthConnect()))
						.setNegativeButton(AppResources.Strings.health_connect_prompt_later, null)
						.setNeutralButton(AppResources.Strings.health_connect_prompt_never, (dialog, which) -> AppPrefs.clearHealthConnectNag())
						.show();
			};

			// The dialog is only built when HealthConnectKt runs the prompt Runnable, which is
			// handed a 2000 ms value. This call is made from a new background thread, not the UI
			// thread.
			HealthConnectKt.showHealthConnectPopup2(getApplicationContext(), prompt, 2000L);

		}).start();
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
	    super.onWindowFocusChanged(hasFocus);
	    // Passing 0 resets the system UI visibility flags each time focus changes, so flags set
	    // elsewhere do not last past a focus change.
	    getWindow().getDecorView().setSystemUiVisibility(0);
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Replaces the stored intent, so getIntent in onResume and onPostResume sees the new
		// extras.
		setIntent(intent);

		// Shortcut path. The content is switched to a dashboard unless the in-progress screen is
		// showing or a recording is pending. The early return skips reading the invite, the
		// deeplink and alerts. The OPEN_START_RECORDING extra stays on the intent so onPostResume
		// can consume it.
		if (intent.getBooleanExtra("OPEN_START_RECORDING", false))
		{
			// from shortcut. need to carefully manage the current fragment transition.
			FragmentManager fragmentManager = getSupportFragmentManager();
			
		    Fragment frag = fragmentManager.findFragmentById(AppResources.Ids.content_container);
		    if (frag != null && !(frag instanceof RecordingInProgress) && !RecordingManager.checkPending())
		    {
		    	FragmentTransaction transaction = fragmentManager.beginTransaction();
				if (!SleepzApplication.hasRecordedData())
					frag = new FakeDashNoData();
				else
					frag = new Dashboard();


				frag.setArguments(intent.getExtras());
				transaction.replace(AppResources.Ids.content_container, frag);
				transaction.commit();		    	
		    }
			return;
		}

		// For any other intent, the invite and deeplink are stored for the resume steps, and
		// notification deeplink alerts go straight to AlertReceiver.
		readInviteToken(intent);
		readDeeplink(intent);
		dispatchAlertIntent(intent);
	}

	@Override
	public void onResume() 
	{
		super.onResume();

		ScreenFlowManager.reset();
			
		runStartupChecks(false);
		// With no activation namespace the user is sent to setup, and this returns before the
		// receivers are registered. The catch in onPause then absorbs the unregister call.
		if (!AppConfig.SKIP_ACTIVATION && !AppConfig.SKIP_WELCOME &&
			AppPrefs.isAccountNormal() &&
			AppPrefs.getActivationNamespace().isEmpty()
		)
		{
			// no activation namespace yet: send the user to setup.
			startSleepzTask();
			return;
		}

		// register alert receivers.
		if (Build.VERSION.SDK_INT < 33) {
			// Below API 33, receivers are registered without an export flag. From API 33,
			// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it. One
			// receiver instance serves all four actions.
			registerReceiver(alertReceiver, new IntentFilter(BedtimeReminderManager.bedtimeAction));
			registerReceiver(alertReceiver, new IntentFilter(MyFirebaseMessagingService.NEW_COACHING_ACTION));
			registerReceiver(alertReceiver, new IntentFilter(MyFirebaseMessagingService.NOTIFICATION_TEST_ACTION));
			registerReceiver(alertReceiver, new IntentFilter(MyFirebaseMessagingService.DEEPLINK_ACTION));
		} else {
			registerReceiver(alertReceiver, new IntentFilter(BedtimeReminderManager.bedtimeAction), RECEIVER_NOT_EXPORTED);
			registerReceiver(alertReceiver, new IntentFilter(MyFirebaseMessagingService.NEW_COACHING_ACTION), RECEIVER_NOT_EXPORTED);
			registerReceiver(alertReceiver, new IntentFilter(MyFirebaseMessagingService.NOTIFICATION_TEST_ACTION), RECEIVER_NOT_EXPORTED);
			registerReceiver(alertReceiver, new IntentFilter(MyFirebaseMessagingService.DEEPLINK_ACTION), RECEIVER_NOT_EXPORTED);
		}

		// A pending theme change recreates the activity here. onPostResume checks the same flag
		// and returns, and this instance's onPause unregisters the receivers already added.
		if (AppPrefs.isThemeNeedsUpdate())
		{
			recreate();
			return;
		}

		checkPlayServices();
		// Must be created before checkCookingRecording below, which posts through it.
		handler = new Handler(Looper.myLooper());

		ServerSync.addTriggerListener(this);
		resumed = true;

		// The invite is taken from the launch intent unless onNewIntent already supplied one. A
		// token opens the redeem-invite wizard, and the field is cleared either way so the wizard
		// opens only once.
		if (pendingInviteToken == null)
			readInviteToken(getIntent());

		if (pendingInviteToken != null)
		{
			Bundle args = new Bundle();
			args.putCharSequence("inviteToken", pendingInviteToken);	
			ThemedWizardActivity.startWithArgs(this, WizardScreen.REDEEM_INVITE, args);
		}
		pendingInviteToken = null;

		checkCookingRecording();
		saveLocaleAndZone();

		// For example, last active 600000 ms ago with a 300000 ms timeout gives true, so
		// onPostResume refreshes the current screen.
		refreshDue = (System.currentTimeMillis() - SleepzApplication.getLastActiveTime()) > ConfigManager.getForceDashboardTimeoutMillis();

		if (!AppConfig.SKIP_ACTIVATION)
		{
		}
	}

	/**
	 * Compares the current locale and time zone with the saved values, ignoring case, and uploads
	 * the user only when one differs, then saves both. It runs from onResume and runInitialSync,
	 * so the second call in a start sees the new values and does not upload again.
	 */
	private void saveLocaleAndZone()
	{
		String locale = getResources().getConfiguration().locale.toString();
		String zone = TimeZone.getDefault().getID();
		if (!AppPrefs.getSavedLocale().equalsIgnoreCase(locale) || !AppPrefs.getSavedTimezone().equalsIgnoreCase(zone))
			ServerSync.saveUserRemote();
		AppPrefs.setSavedLocale(locale);
		AppPrefs.setSavedTimezone(zone);
	}

	@Override
	protected void onPostResume() 
	{
		super.onPostResume();
		// onResume recreates the activity for a new theme and returns; the new one does the rest
		if (AppPrefs.isThemeNeedsUpdate())
			return;

		// Read and removed in one step, so a shortcut launch suppresses the refresh only on this
		// resume.
		boolean startRecording = getIntent().getBooleanExtra("OPEN_START_RECORDING", false);
		getIntent().removeExtra("OPEN_START_RECORDING");

		// Refreshes after long inactivity or when ThemedWizardActivity reports a launch. The
		// launch flag is cleared so it triggers only one refresh.
		if (!startRecording && (refreshDue || ThemedWizardActivity.launching))
		{
			ThemedWizardActivity.launching = false;
			refreshCurrentFragment();
		}

		// A pending recording always brings the in-progress screen to the front unless it is
		// already showing.
		if (RecordingManager.checkPending() && !(getCurrentFragment() instanceof RecordingInProgress) && ModeFlags.isReady())
			getCurrentFragment().pushScreenStacked(new RecordingInProgress());

		if (firstResume && updatePromptPending)
		{
			showUpdateNotice();
			updatePromptPending = false;
		}

		// On a first resume inside the sleep window, with autosleep off and a station present, the
		// recording screen is pushed and firstResume is cleared. This branch therefore runs at
		// most once per process.
		if (firstResume && CommonUtils.isInSleepWindow() && !AppPrefs.isOptinAutosleepEnabled() && getStation(false) != null) 
		{
			// in the sleep window. show what we'd show at bedtime.
			getCurrentFragment().pushScreenStacked(createRecordingScreen());
			firstResume = false;
		}

		if (pendingDeeplink == null)
			readDeeplink(getIntent());

		if (pendingDeeplink != null)
		{
			handleDeepLink(pendingDeeplink);
			pendingDeeplink = null;
		}
		
		refreshDue = false;

		Intent intent = getIntent();
		// When setup finished without a birthday, the extra is removed and the profile wizard
		// opens. The update check is skipped on that resume.
		boolean setupBirthday = intent.getBooleanExtra("the user got through setting up without setting a birthday", false);
		if (setupBirthday)
		{
			intent.removeExtra("the user got through setting up without setting a birthday");
			Bundle args = new Bundle();
			args.putBoolean("the user got through setting up without setting a birthday", true);	
			ThemedWizardActivity.startWithArgs(this, WizardScreen.PROFILE_SETUP, args);
		}
		else	
		{
			checkAppUpdate();
		}
	}

	/**
	 * The debug toast goes through runOnUiThread, so it reaches the UI thread whichever thread
	 * delivers the trigger.
	 */
	@Override
	public void onTrigger(ServerSync.TriggerType trigger, String... ids) 
	{
		switch (trigger)
		{
			case NEW_COACHING:
			case NEW_SLEEP:
			case FIRST_SLEEP:
				ServerSync.enqueueDownloadSleep(true);
				break;
				
			// A sensor status change registers the station again, passing the resume-time handler.
			case SENSOR_STATUS_CHANGED:
			{
				// sensor status changed: register the station again.
				new StationRegisterTask(this, getStation(false), handler).prepare().execute();
				break;
			}
			// Tag 1234 sets this sync's result apart from the initial sync's tag 2345 in
			// onMessage. The processor cases then fall through, so debug builds also toast them.
			case PROCESSOR_STATE_CHANGED:
			case PROCESSOR_READY:
			{
				// 1234 tags the result handled in onMessage
				new StationSyncTask(this, callbackHandler, 1234).prepare().execute();
			}
			// falls through to the debug toast
			default:
				if (AppConfig.DEBUG)
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() 
						{
							Toast.makeText(Main.this, "DEBUG: " + trigger, Toast.LENGTH_LONG).show();
						}}
					);
				}
				break;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The initial sync runs unless a theme reapply is pending. BedManager is then bound to the
		// current station, and with no stations at all, and the prompt not suppressed, the no-beds
		// prompt is tried.
		Station station = getStation(false);

		// initial sync, skipped once when the theme is being reapplied.
		if (!setupPending)
		{
			Intent intent = getIntent();
			runInitialSync(intent.getBooleanExtra("the user got through setting up without setting a birthday", false));
		}
		setupPending = false;

		BedManager.bind(station);
		if (FSPDatabase.getInstance().getUserAccount().getStations().isEmpty() && !SleepzApplication.isBedPromptSuppressed())
			promptNoBeds();
	}
	/**
	 * Sets the updating-devices flag. onMessage clears it when the tagged sync reports success
	 * (222) or failure (111). The station snapshot is taken before the sync starts so the two can
	 * be compared. BedtimeRoutineTask is skipped when setup ended without a birthday.
	 */
	private void runInitialSync(boolean wizard)
	{
		AppPrefs.setUpdatingDevices(true);

		station = getStation(false); // remembered to detect a station change after the sync.
		// 2345 tags the result handled in onMessage
		new StationSyncTask(this, callbackHandler, 2345).prepare().execute();

		ServerSync.enqueueDownloadSleep(false);
		new UserOptInsTask(this).prepare().execute();
		saveLocaleAndZone();
		ServerSync.requestDebriefDownload();
		new AlarmRingtoneTask(this).prepare().execute(); 

		if (!wizard)
			new BedtimeRoutineTask(this, callbackHandler).prepare().execute();
	}

	private void promptNoBeds()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
	    Fragment frag = fragmentManager.findFragmentById(AppResources.Ids.content_container);
	    // The prompt is pushed only when the content is a ScreenFragment that is currently
	    // resumed. In every other case nothing happens.
	    if (frag == null || !(frag instanceof ScreenFragment))
	    	return; // don't interrupt the wizard
	    
	    if (frag.isResumed())
	    {
	    	((ScreenFragment)frag).pushScreenStacked(new NoBedsPrompt());
	    }
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

		// The trigger listener is removed first. The handler's pending cooking checks and prompt
		// retries are then dropped under the instance lock, and the field is nulled.
		ServerSync.removeTriggerListener(this);
		synchronized (this)
		{
			if (handler != null)
			{
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		}

		// The catch covers resumes that returned before registering, such as the activation
		// redirect.
		try
		{
			unregisterReceiver(alertReceiver);
		}
		catch (IllegalArgumentException e)
		{
			// receiver was not registered.
		}

		resumed = false;
		if (!AppConfig.SKIP_ACTIVATION)
		{
		}
	}

	/**
	 * Set false once onDestroy starts. The bar hide, show and replace helpers then return early.
	 */
	private boolean active = true;
	@Override
    public void onDestroy() 
	{
		active = false;
		// Unregisters the install listener kept by checkAppUpdate, so the update manager no longer
		// calls back into this destroyed activity.
		if (updateListener != null)
			updateManager.unregisterListener(updateListener);
        super.onDestroy();
        
        BedManager.release();
    }

	@Override
	public void onBackPressed() 
	{
		ScreenFragment screen = getCurrentFragment();
		// A current screen whose isSupported returns false swallows the back press.
		if (screen != null && !screen.isSupported())
			return;
		super.onBackPressed();
	}

	/**
	 * A non-cancelable dialog for a downloaded update. Restart calls completeUpdate on the
	 * manager; Later only dismisses, and the update stays downloaded for a later check.
	 */
	private void showUpdatePrompt(final AppUpdateManager appUpdateManager)
	{
		AlertDialog.Builder builder = createAlertBuilder();
		builder.setTitle(getString(AppResources.Strings.app_update_restart));
		builder.setMessage(getString(AppResources.Strings.app_update_ready_message));
		builder.setPositiveButton(getString(AppResources.Strings.app_update_restart), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				appUpdateManager.completeUpdate();
				dialog.dismiss();
			}});
		builder.setNegativeButton(getString(AppResources.Strings.app_update_later), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * The listener waits for the downloaded status, unregisters itself and shows the restart
	 * prompt. The info task starts a flexible update flow once per instance. If the update is
	 * already downloaded, it shows the prompt directly. Failures are ignored.
	 */
	private void checkAppUpdate()
	{
		final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

		// Create a listener to track request state updates.
		InstallStateUpdatedListener listener = new InstallStateUpdatedListener() 
		{
		    @Override
		    public void onStateUpdate(InstallState state) 
		    {
				if (state.installStatus() == 11) // downloaded
				{
					appUpdateManager.unregisterListener(this);
					showUpdatePrompt(appUpdateManager);
				}	
		    }
		};
		
		Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
		
		// Checks that the platform will allow the specified type of update.
		appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener() {
			@Override
			public void onSuccess(Object obj) 
			{
				onUpdateInfo((AppUpdateInfo)obj);
			}
			
			public void onUpdateInfo(AppUpdateInfo appUpdateInfo) 
			{
				// 2: update available, 0: flexible update
				if (appUpdateInfo.updateAvailability() == 2
				 && appUpdateInfo.isUpdateTypeAllowed(0))
				{
					// Request the update.
					if (!updateStarted)
					{
						try 
						{
							updateManager = appUpdateManager;
							updateListener = listener;
							appUpdateManager.registerListener(listener);
							appUpdateManager.startUpdateFlowForResult(appUpdateInfo, Main.this, AppUpdateOptions.defaultOptions(0), updateRequestCode);
						} 
						catch (IntentSender.SendIntentException e) 
						{
						}
					}
					// Set even when starting the flow threw, so later resumes of this instance do
					// not retry.
					updateStarted = true;
				}
				else if (appUpdateInfo.installStatus() == 11) // downloaded
					showUpdatePrompt(appUpdateManager);	
			}});

		appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {}});
	}

	/**
	 * Requests review info. On success it launches the review flow from the current screen's host
	 * activity and ignores the completion. On failure it reads the ReviewException error code but
	 * takes no action.
	 */
	public void requestReview()
	{
		final ReviewManager manager = ReviewManagerFactory.create(getApplicationContext());
		Task<ReviewInfo> request = manager.requestReviewFlow();

		request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(Task<ReviewInfo> task) 
			{
				// We can get the ReviewInfo object
				if (task.isSuccessful()) 
				{
					ReviewInfo reviewInfo = task.getResult();
					manager.launchReviewFlow(getCurrentFragment().getHostActivity(), reviewInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) 
						{
						}});
				} 
				else 
				{
					// There was some problem, continue regardless of the result.
					Exception e = task.getException();
					if (e instanceof ReviewException)
					{
						ReviewException reviewException = (ReviewException)e;
						if (reviewException == null)
							return;
						reviewException.getErrorCode();
					}
				}
			}});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only update-flow results are handled here; every other request goes to super. A result
		// other than OK unregisters the install listener, so no restart prompt follows.
		if (requestCode != updateRequestCode) 
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		else if (resultCode != RESULT_OK && updateListener != null)
		{
			updateManager.unregisterListener(updateListener);
			updateListener = null;
		}
	}
	
	private void checkPlayServices() 
	{
		// When Play services are unavailable but the error is user-recoverable, the platform error
		// dialog is shown with request code 9000. Either way the method returns.
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		if (errorCode != ConnectionResult.SUCCESS) 
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) 
			{
				GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000).show();
			} 
			return;
		}
		
		if (AppConfig.SKIP_ACTIVATION && ConfigManager.getEnvironment() != ConfigManager.Environment2.DEV && ConfigManager.getEnvironment() != ConfigManager.Environment2.DEV_PRIME)
		{
		}
	}

	/**
	 * The restricted-mode notice. Its OK button adds nothing beyond dismissing.
	 */
	private void showUpdateNotice()
	{
		createAlertBuilder()
		.setMessage(AppResources.Strings.restricted_mode_notice)
		.setCancelable(true)
		.setNegativeButton(AppResources.Strings.button_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		})
		.show();
	}

	// Recording alert/dialog (also fcm push) on current screen
	public void showRecordingPrompt(String text)
	{
		// No prompt while a recording is pending, while the content is not a ScreenFragment, or on
		// the manual start screen itself. The Start button opens RecordingStartManual from the
		// fragment captured at call time.
		if (RecordingManager.checkPending())
			return;

		FragmentManager fragmentManager = getSupportFragmentManager();
	    final Fragment frag = fragmentManager.findFragmentById(AppResources.Ids.content_container);
	    if (frag == null || !(frag instanceof ScreenFragment)) 
	    	return;	// don't interrupt the wizard
	    
	    if (frag instanceof RecordingStartManual)
	    	return;
		// A prompt that arrives while the dialog is open rewrites it instead of stacking a second
		// dialog.
		if (recordingPromptDialog == null)
			recordingPromptDialog = createAlertBuilder().setCancelable(true).setOnCancelListener(d -> recordingPromptDialog = null).create();
		recordingPromptDialog.setTitle(getString(AppResources.Strings.recording_prompt_title));
		recordingPromptDialog.setMessage(text);
		recordingPromptDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(AppResources.Strings.button_dismiss), new DialogInterface.OnClickListener() 
		{
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	recordingPromptDialog = null;
	        }
	    });
	    recordingPromptDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(AppResources.Strings.recording_prompt_start), new DialogInterface.OnClickListener() 
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int whith) 
	        {
	        	recordingPromptDialog = null;
	        	((ScreenFragment)frag).openScreen(new RecordingStartManual());
	        }
	    });
		recordingPromptDialog.show();
	}
	
	// Sleep analysis available alert/dialog (also fcm push) on current screen
	public void showSleepAnalysisPrompt(final String text)
	{
		if (RecordingManager.checkPending())
			return;
		
		// An empty message is ignored, so an alert without a message extra shows nothing.
		if (text == null || text.isEmpty())
			return;
		
		FragmentManager fragmentManager = getSupportFragmentManager();
	    final Fragment frag = fragmentManager.findFragmentById(AppResources.Ids.content_container);
	    // With no content or the recording summary on screen, this retries every 15 s up to 20
	    // times and then gives up until the counter resets.
	    if (frag == null || frag instanceof RecordingSummary)
	    {
	    	if (alertRetries < 20)
	    	{
	    		handler.postDelayed(new Runnable()
        		{
        			@Override
        			public void run()
        			{
        				showSleepAnalysisPrompt(text);
        			}
	    		}, 15000);
	    		++alertRetries;
	    	}
	    	return;
	    }
	    
	    alertRetries = 0;
		if (recordingPromptDialog == null)
			recordingPromptDialog = createAlertBuilder().setCancelable(true).setOnCancelListener(d -> recordingPromptDialog = null).create();
		recordingPromptDialog.setTitle("");
		recordingPromptDialog.setMessage(text);
		recordingPromptDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(AppResources.Strings.button_dismiss), new DialogInterface.OnClickListener() 
		{
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	recordingPromptDialog = null;
	        }
	    });
	    recordingPromptDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(AppResources.Strings.sleep_analysis_prompt_view), new DialogInterface.OnClickListener() 
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	recordingPromptDialog = null;
	        	// View opens the analysis screen unless the captured fragment already is one.
	        	if (frag instanceof SleepAnalysis)
	        		return;
	        	((ScreenFragment)frag).openScreen(new SleepAnalysis());
	        }
	    });
		recordingPromptDialog.show();
	}

	// Process alert/dialog(also fcm push) on current screen
	public void showNotice(String text)
    {
		FragmentManager fragmentManager = getSupportFragmentManager();
	    final Fragment frag = fragmentManager.findFragmentById(AppResources.Ids.content_container);
	    // Unlike the other prompts, this one does not check for a pending recording. It uses its
	    // own dialog and does not touch recordingPromptDialog.
	    if (frag == null || !(frag instanceof ScreenFragment)) 
	    	return;	// don't interrupt the wizard
	    
	    if (frag instanceof RecordingStartManual)
	    	return;
	    
	    createAlertBuilder()
		.setMessage(text)
		.setCancelable(true)
		.setNegativeButton(AppResources.Strings.button_dismiss, new DialogInterface.OnClickListener() 
		{
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        }
	    })
	    .show();
    }

	/**
	 * Ignored while a recording is pending or when the text is empty. After 1000 ms it shows only
	 * if content exists and no dialog is showing. OK passes the deeplink to handleDeepLink, and
	 * only FCM alerts get a Dismiss button.
	 */
	public void showDeferredAlert(final String text, final String deeplink, final boolean isFCM)
	{
		if (RecordingManager.checkPending())
			return;

		if (text == null || text.isEmpty())
			return;

		new Handler(Looper.myLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				FragmentManager fragmentManager = getSupportFragmentManager();
				final Fragment frag = fragmentManager.findFragmentById(AppResources.Ids.content_container);
				if (frag == null || isDialogShowing())
					return;

				AlertDialog.Builder b = createAlertBuilder()
						.setMessage(text)
						.setPositiveButton(AppResources.Strings.button_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								handleDeepLink(deeplink);
							}
						});

				if(isFCM)
				{
					b.setCancelable(true);
					b.setNegativeButton(AppResources.Strings.button_dismiss, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
				}

				b.show();
			}
		}, 1000);
	}

	private void readInviteToken(Intent intent)
	{
		// Removing the extra means a later read of the same intent returns null, so the wizard is
		// not started twice.
		pendingInviteToken = intent.getStringExtra("inviteToken");
		intent.removeExtra("inviteToken");
	}

	private void  readDeeplink(Intent intent)
	{
		// As with the invite token, the extra is removed so onPostResume handles the deeplink
		// once.
		pendingDeeplink = intent.getStringExtra("deeplink");
		intent.removeExtra("deeplink");
	}

	/**
	 * Launch intents do not arrive as broadcasts, so a notification deeplink intent is passed to
	 * the receiver directly. Only that action, carrying a deeplink extra, qualifies. The receiver
	 * removes the extra, so dispatching the same intent again stops at the hasExtra check.
	 */
	private void dispatchAlertIntent(Intent intent)
	{
		if (intent == null)
			return;
		String action = intent.getAction();
		if (!MyFirebaseMessagingService.NOTIFICATION_DEEPLINK_ACTION.equals(action))
			return;
		if (!intent.hasExtra("ALERT_DEEPLINK_EXTRA"))
			return;
		if (alertReceiver != null)
			alertReceiver.onReceive(this, intent);
	}

	/**
	 * Polls while the latest recording has status "Cooking". Before its deadline, each poll
	 * enqueues a sleep download and checks again after the configured frequency. For example,
	 * start 1000 s and elapsed 600 s give a deadline of 1,600,000 ms. Past the deadline the local
	 * recording is deleted, which ends the polling. Pending polls are also dropped in onPause.
	 */
	private void checkCookingRecording()
	{
		// find the most recent recording. if any is Cooking status, try to request a download.
		FSPDatabase db = FSPDatabase.getInstance();	
		SleepRecording rec = db.getLatestRecording();
		if (rec == null || !rec.getStatus().equals("Cooking"))
			return;

		// cooking for less than x seconds.
		if (System.currentTimeMillis() < (ConfigManager.getCheckCookedSleepElapsedSeconds() + rec.getStartSecs()) * 1000L)
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run() 
				{
					ServerSync.enqueueDownloadSleep(true);
					checkCookingRecording();
				}
			}, ConfigManager.getCheckCookedSleepFrequencySeconds() * 1000L);
		}
		else
		{
			// bail. this prevents further cooking checks.
			db.deleteSleepRecording(rec);
		}
	}

	public FragmentBottom getBottomFragment()
	{
		return bottomFragment;
	}

	public FragmentTop getTopFragment()
	{
		return topFragment;
	}
	
	/**
	 * Static, so it reflects whichever instance was resumed most recently.
	 */
	public static boolean isMainResumed()
	{
		return resumed;
	}

	/**
	 * This method is typically called when the screen changes.
	 */
	@Override
	public void onFragmentAttached(ScreenFragment frag)
	{
		if (frag == null)
			return;
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager == null)
			return;

		// A missing top bar is created and committed synchronously, so setPickerVisible can be
		// called on it on the next line. The picker is shown exactly when the screen can handle
		// back.
		if (topFragment == null)
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(AppResources.Ids.top_container, topFragment = new FragmentTop());
			transaction.commit();
			fragmentManager.executePendingTransactions();
		}

		topFragment.setPickerVisible(frag.canHandleBack());

		// The bottom bar is committed without executing, so it attaches later.
		if (bottomFragment == null)
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(AppResources.Ids.bottom_container, bottomFragment = new FragmentBottom());
			transaction.commit();	
		}

		// A screen whose root view tag is "nohairline", ignoring case, hides the top banner; any
		// other screen shows it. Nothing changes while the screen has no view yet.
		if (frag.getView() != null)
		{
			Object tag = frag.getView().getTag();
			if (tag != null && tag instanceof String && ((String)tag).equalsIgnoreCase("nohairline"))
				topFragment.setBannerVisible(false);
			else
				topFragment.setBannerVisible(true);
		}
	}

	public void hideTopFragment()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Returns early once destroyed. A commit after the state is saved throws
		// IllegalStateException, which is swallowed, so the hide is dropped. The commit runs even
		// when nothing was added.
		if (fragmentManager == null || !active)
			return;
		try
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if(transaction != null && topFragment != null && topFragment.isAdded())
				transaction.hide(topFragment);
			transaction.commit();
		}
		catch (IllegalStateException e) 
		{
			// ignore.
		}
	}

	public void showTopFragment()
	{
		// Same guards as hideTopFragment, but it shows the bar.
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager == null || !active)
			return;
		try
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if(transaction != null && topFragment != null && topFragment.isAdded())
				transaction.show(topFragment);
			transaction.commit();
		}
		catch (IllegalStateException e)
		{
			// ignore.
		}
	}

	public void hideBottomFragment()
	{
		// Same guards as hideTopFragment, applied to the bottom bar.
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager == null || !active)
			return;
		try
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if(transaction != null && bottomFragment != null && bottomFragment.isAdded())
				transaction.hide(bottomFragment);
			transaction.commit();
		}
		catch (IllegalStateException e)
		{
			// ignore.
		}
	}

	public void replaceBottomFragment()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager == null || !active)
			return;
		try
		{
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Runs only when the current bottom bar is added. commitNow attaches the new bar
			// synchronously, so selectMenuItem acts on a live fragment.
			if(transaction != null && bottomFragment != null && bottomFragment.isAdded())
			{
				bottomFragment = new FragmentBottom();
				transaction.replace(AppResources.Ids.bottom_container, bottomFragment).commitNow();
				bottomFragment.selectMenuItem(AppResources.Ids.nav_default);
			}
		}
		catch (IllegalStateException e)
		{
			// ignore.
		}
	}

	/**
	 * Passing a null listener or null overlays turns outside-touch detection off.
	 */
	public void setOutsideTouchTargets(View primary, View secondary, OutsideTouchListener listener)
	{
		primaryOverlay = primary;
		secondaryOverlay = secondary;
		outsideTouchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Acts only on finger-down with both overlays visible. A touch inside either overlay's
		// visible rectangle does not count as outside.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& outsideTouchListener != null
				&& primaryOverlay != null
				&& primaryOverlay.getVisibility() == View.VISIBLE
				&& secondaryOverlay != null
				&& secondaryOverlay.getVisibility() == View.VISIBLE)
		{
			Rect primaryRect = new Rect();
			Rect secondaryRect = new Rect();
			primaryOverlay.getGlobalVisibleRect(primaryRect);
			secondaryOverlay.getGlobalVisibleRect(secondaryRect);

			if (!primaryRect.contains((int) event.getX(), (int) event.getY()) &&
					!secondaryRect.contains((int) event.getX(), (int) event.getY()))
			{
				outsideTouchListener.onTouchOutside(primaryOverlay, secondaryOverlay, event);
			}
		}

		// The event is always passed on, so the outside-touch listener never consumes it.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Receives task results through FragmentMessageHandler.
	 */
	private Handler callbackHandler = new Handler(new FragmentMessageHandler(this));


	@Override
	public void onMessage(Message rsp)
	{
		// arg1: 222 success, 111 failure
		switch (rsp.what)
		{
			// On success, BedManager is refreshed.
			case 2014:
			{
				if (rsp.arg1 == 222)
					BedManager.refresh(true);
				break;	
			}
			
			// Acts only on success. A null result pushes routine goal setup, unless there is no
			// content, the in-progress screen is showing, or a recording is pending. A non-null
			// result clears the migrate-routine preference.
			case 2013:
			{
				if (rsp.arg1 != 222)
					return;

				if (rsp.obj == null)
				{
					FragmentManager fragmentManager = getSupportFragmentManager();
					Fragment frag = fragmentManager.findFragmentById(AppResources.Ids.content_container);
					if (frag == null || frag instanceof RecordingInProgress || RecordingManager.checkPending())
						return; // don't interrupt the wizard
					((ScreenFragment)frag).pushScreenStacked(new RoutineGoalSetup());
				}
				else
				{
					AppPrefs.clearMigrateRoutine();
				}
				break;	
			}
			case 2003:
			{
				// arg2: tag of the StationSyncTask request
				if (rsp.arg2 == 1234)
				{
					// A trigger-driven sync (tag 1234) tells the current screen its stations
					// synced, on the UI thread, and only on success.
					if (rsp.arg1 == 222)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								ScreenFragment frag = getCurrentFragment();
								if (frag != null)
									frag.onStationsSynced();
							}
						});
					}
					return;
				}

				if (rsp.arg2 == 2345)
				{
					if (rsp.arg1 == 222)
					{
						// The refresh below runs when exactly one of the before and after stations
						// is null, or when their ids differ. For example, null before and a
						// station after refreshes, while null both times does not.
						Station after = getStation(false);

						// A SLEEPZ or TMONITOR station with more than one sensor and a blank name
						// goes into the missing-name recovery wizard. It starts at the Wi-Fi
						// milestone when Wi-Fi setup is enabled, otherwise at the update check.
						if (after != null && (after.getType() == Station.StationType.SLEEPZ || after.getType() == Station.StationType.TMONITOR)
							&& after.getSensorList().size() > 1 && CommonUtils.isBlank(after.getName()))
						{
							Bundle args = new Bundle();
							args.putParcelable("station", after);
							args.putString("mode", IntroScreenFlow.FlowMode.RECOVER_MISSING_BEDNAME.name());

							if (ConfigManager.isWifiSetupEnabled())
							{
								ThemedWizardActivity.startWithArgs(this, WizardScreen.MILESTONE_3_WIFI, args);
							}
							else
							{
								ThemedWizardActivity.startWithArgs(this, WizardScreen.CHECK_FOR_UPDATE, args);
							}
						}
						else
						{
							// station changed during the sync: refresh the screen.
							if ((station != null || after != null) && (station == null || after == null || !java.util.Objects.equals(station.getStationId(), after.getStationId())))
								refreshCurrentFragment();

							BedManager.bind(after);
						}
						// Clears the flag set in runInitialSync. A failed sync (111) clears it
						// too, but skips the rest.
						AppPrefs.setUpdatingDevices(false);
						onFragmentDetached();
					}
					else if (rsp.arg1 == 111)
					{
						AppPrefs.setUpdatingDevices(false);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Maps each alert action to a prompt. When the message extra is missing the text is empty, so
	 * the sleep-analysis and deferred-alert paths show nothing.
	 */
	private class AlertReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			if (action.equals(BedtimeReminderManager.bedtimeAction))
			{
				String alertMessage = "";
				if (intent.hasExtra("ALERT_MESSAGE_EXTRA"))
					alertMessage = intent.getStringExtra("ALERT_MESSAGE_EXTRA");
				
				showRecordingPrompt(alertMessage);
			}
			else if (action.equals(MyFirebaseMessagingService.NEW_COACHING_ACTION))
			{
				String alertMessage = "";
				if (intent.hasExtra("ALERT_MESSAGE_EXTRA"))
					alertMessage = intent.getStringExtra("ALERT_MESSAGE_EXTRA");
				
				showSleepAnalysisPrompt(alertMessage);
			}
			else if (action.equals(MyFirebaseMessagingService.NOTIFICATION_TEST_ACTION))
			{
				String alertMessage = "";
				if (intent.hasExtra("ALERT_MESSAGE_EXTRA"))
					alertMessage = intent.getStringExtra("ALERT_MESSAGE_EXTRA");
				
				showNotice(alertMessage);
			}
			else if (action.equals(MyFirebaseMessagingService.DEEPLINK_ACTION) || action.equals(MyFirebaseMessagingService.NOTIFICATION_DEEPLINK_ACTION))
			{
				String alertMessage = "";
				if (intent.hasExtra("ALERT_MESSAGE_EXTRA"))
					alertMessage = intent.getStringExtra("ALERT_MESSAGE_EXTRA");

				// Removing the deeplink extra stops a repeat dispatch of the same intent. isFCM is
				// true only for DEEPLINK_ACTION broadcasts, not for notification launch intents.
				String deeplink = intent.getStringExtra("ALERT_DEEPLINK_EXTRA");
				intent.removeExtra("ALERT_DEEPLINK_EXTRA");

				showDeferredAlert(alertMessage, deeplink, MyFirebaseMessagingService.DEEPLINK_ACTION.equals(intent.getAction()));
			}
		}
	}
	
	/**
	 * Builds a map of status values in the background, sends it as the status report event and
	 * clears it. It then asks Health Connect for granted permissions and sends a second event from
	 * the callback. Any exception is logged, and the remaining steps are skipped.
	 */
	private class StatusReportTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Reused by PermissionsGrantedCounterCheck. Because the map is cleared after the first
		 * send, the second event carries only the permission entry.
		 */
		HashMap<String, String> analyticsreport = new HashMap<String, String>();

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				List<Station> stations = FSPDatabase.getInstance().getAllStations();
				
				//alarm
				List<Alarm> alarms;
				// Only the first alarm is reported. With no alarms nothing is added, and an
				// IndexOutOfBoundsException records unknown for both keys.
				try
				{
					alarms = FSPDatabase.getInstance().getUserAccount().getAlarms();
					if (alarms != null && alarms.size() > 0)
					{
						Alarm alarm = alarms.get(0);
						if (alarm.isEnabled())
							analyticsreport.put(getString(AppResources.Strings.analytics_alarm_enabled), getString(AppResources.Strings.analytics_on));			
						else
							analyticsreport.put(getString(AppResources.Strings.analytics_alarm_enabled), getString(AppResources.Strings.analytics_off));			
						analyticsreport.put(getString(AppResources.Strings.analytics_alarm_sound), alarm.getSound());
						
					}
				}
				catch (IndexOutOfBoundsException e)
				{
					e.printStackTrace();
					analyticsreport.put(getString(AppResources.Strings.analytics_alarm_enabled), getString(AppResources.Strings.analytics_unknown));
					analyticsreport.put(getString(AppResources.Strings.analytics_alarm_sound), getString(AppResources.Strings.analytics_unknown));
				}
				 
				//station details
				try
				{
					// With no station, getStation returns null. The NullPointerException that
					// follows is caught, and all four keys become unknown.
					analyticsreport.put(getString(AppResources.Strings.analytics_station_hardware_type), Integer.toString(getStation(false).getTypeCode()));	
					analyticsreport.put(getString(AppResources.Strings.analytics_station_hardware_revision), getStation(false).getHardwareVersion());
					analyticsreport.put(getString(AppResources.Strings.analytics_station_firmware_version), getStation(false).getFirmwareVersion());	
					analyticsreport.put(getString(AppResources.Strings.analytics_station_serial_number), getStation(false).getBarcode());
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
					analyticsreport.put(getString(AppResources.Strings.analytics_station_hardware_type), getString(AppResources.Strings.analytics_unknown));	
					analyticsreport.put(getString(AppResources.Strings.analytics_station_hardware_revision), getString(AppResources.Strings.analytics_unknown));
					analyticsreport.put(getString(AppResources.Strings.analytics_station_firmware_version), getString(AppResources.Strings.analytics_unknown));	
					analyticsreport.put(getString(AppResources.Strings.analytics_station_serial_number), getString(AppResources.Strings.analytics_unknown));
				}
				 
				//tells if notifications are enabled
				if (nm.areNotificationsEnabled())
					analyticsreport.put(getString(AppResources.Strings.analytics_notifications_enabled), getString(AppResources.Strings.analytics_on));			
				else
					analyticsreport.put(getString(AppResources.Strings.analytics_notifications_enabled), getString(AppResources.Strings.analytics_off));
				
				//Get number of devices
				analyticsreport.put(getString(AppResources.Strings.analytics_device_count), Integer.toString(stations.size()));

				if (AppPrefs.isOptinAutosleepEnabled())
					analyticsreport.put(getString(AppResources.Strings.analytics_autosleep_enabled), getString(AppResources.Strings.analytics_on));
				else
					analyticsreport.put(getString(AppResources.Strings.analytics_autosleep_enabled), getString(AppResources.Strings.analytics_off));

				long lastDay = AppPrefs.getLastDayStartTime();
				
				// A value of -1 means the period was never marked. A day is 86,400,000 ms, and
				// each mark starts a new window.
				if (lastDay == -1 || System.currentTimeMillis() - lastDay > (1000 * 60 * 60 * 24))
				{
					AppPrefs.markDayStarted();
					analyticsreport.put(getString(AppResources.Strings.analytics_daily_active), getString(AppResources.Strings.analytics_yes));
				}

				long lastWeek = AppPrefs.getLastWeekStartTime();
				// A week is 604,800,000 ms, which still fits in an int.
				if (lastWeek == -1 || System.currentTimeMillis() - lastWeek > (1000 * 60 * 60 * 24 * 7))
				{
					AppPrefs.markWeekStarted();
					analyticsreport.put(getString(AppResources.Strings.analytics_weekly_active), getString(AppResources.Strings.analytics_yes));
				}

				long lastMonth = AppPrefs.getLastMonthStartTime();
				// The 28-day window is 2,419,200,000 ms, which exceeds Integer.MAX_VALUE
				// (2,147,483,647). The 1000L makes the product a long.
				if (lastMonth == -1 || System.currentTimeMillis() - lastMonth > (1000L * 60 * 60 * 24 * 28))
				{
					AppPrefs.markMonthStarted();
					analyticsreport.put(getString(AppResources.Strings.analytics_monthly_active), getString(AppResources.Strings.analytics_yes));
				}

				Analytics.sendInBatches(getString(AppResources.Strings.analytics_status_report_event), analyticsreport);
				analyticsreport.clear();


				// Do we have permission to read health connect?
				Context appContext = getApplicationContext();
				if (HealthConnectSync.isHealthConnectReady(appContext)) {
					// getGrantedPermissions is a Kotlin suspend function called from Java, so the
					// set arrives through the Continuation's resumeWith.
					HealthConnectClient.getOrCreate(appContext)
							.getPermissionController()
							.getGrantedPermissions(new PermissionsGrantedCounterCheck());

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}	
			return null;
		}
		
		// receives the granted Health Connect permissions
		private class PermissionsGrantedCounterCheck implements Continuation<Set<String>>
		{
			@Override
			public void resumeWith(Object o) {
				// A successful result arrives as the Set itself; anything else, including a
				// failure, is ignored. The answer is yes only when every required permission is
				// granted.
				if (o instanceof Set) {
					Set<String> ok = (Set<String>) o;
					String status = ok.containsAll(HealthConnectSync.requiredPermissions) ? getString(AppResources.Strings.analytics_yes) : getString(AppResources.Strings.analytics_no);
					analyticsreport.put(getString(AppResources.Strings.analytics_health_connect_permissions), status);
					Analytics.sendInBatches(getString(AppResources.Strings.analytics_health_connect_event), analyticsreport);
				}
			}

			/**
			 * An empty context, so no dispatcher or job is attached to the call.
			 */
			@Override
			public CoroutineContext getContext() {
				return EmptyCoroutineContext.INSTANCE;
			}
		}
	}
}
