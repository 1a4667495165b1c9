/*
 * Runs the startup screen as a state machine over SplashState: onResume starts service
 * initialisation on a worker thread, or signs in, and after a two-second minimum delay
 * updateRunnable either opens the next screen or, when initial data is needed, starts a server
 * sync. The sync listener, the timeout runnable and the retry button move the shared state field
 * between downloading, enough-downloaded, finished and error states. updateViews maps each state
 * onto the status text, progress bar and retry button. Sign-in and station sync results arrive in
 * onMessage, which ends by scheduling the minimum-delay finish.
 */
package com.telnonex.applications.serenity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnonex.applications.serenity.tasks.SignInTask;
import com.telnonex.applications.serenity.tasks.StationSyncTask;
import com.telnonex.wifi.WifiConnector;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;

import java.io.File;
import java.io.IOException;

public class SplashActivity extends ActivityBase implements View.OnClickListener, FragmentMessageHandler.MessageListener {

	private TextView statusText;
	private ProgressBar progressBar;
	private Button actionButton;
	/**
	 * Cleared in onPause so updateRunnable makes no transitions while the screen is hidden.
	 */
	private boolean resumed;
	private boolean minDelayElapsed;
	/**
	 * Set when the login wait ran out before enough pages arrived; a later page load then finishes
	 * the screen at once.
	 */
	private boolean maxWaitElapsed;
	/**
	 * True only when the network is connected and there is no session; it decides between signing
	 * in and waiting, and whether a stalled start shows the network error.
	 */
	private boolean autoLogin;
	private long resumeTimeMillis; // system time when resumed

	private Handler uiHandler;
	/**
	 * Advances the state once the minimum delay has passed, initialisation is done and the screen
	 * is resumed; several callbacks post it, so each step must be safe to repeat.
	 */
	private Runnable updateRunnable = new Runnable() {

		@Override
		public void run() {
			if (minDelayElapsed && state != SplashState.NOTINITTED && resumed) {
				if (!SleepzApplication.needsInitialDownload()) {
					state = SplashState.FINISHED;
				} else {
					// Only INITTED starts the download, so repeated posts while DOWNLOADING
					// neither enqueue another sync nor restart the countdown.
					if (state == SplashState.INITTED) {
						// transition to download state
						state = SplashState.DOWNLOADING;
						progressBar.setIndeterminate(false);
						progressBar.setProgress(0);
						ServerSync.addListener(syncListener);
						ServerSync.enqueueDownloadSleep(true);
						if (progressCountdown != null)
							progressCountdown.cancel();
						progressCountdown = new ProgressCountdown();
						progressCountdown.start();
						// The timeout has the same length as the countdown, so the bar fills as
						// the wait expires.
						uiHandler.postDelayed(timeoutRunnable, ConfigManager.getLoginMaxWaitSeconds() * 1000);
					}
				}
				// FINISHED is reached either just above or through a listener or the timeout
				// setting it before posting this runnable.
				if (state == SplashState.FINISHED) {
					// tell the application
					SleepzApplication.markInitialDownloadDone();
					// release sync handler
					ServerSync.removeListener(syncListener);
					AppPrefs.setStartupCompleted();
					SleepzApplication.openAppropriateScreen(SplashActivity.this);
				}
			} else {
				// Without auto login, an early post while initial data is still missing switches
				// to NO_NETWORK; only INITTED starts a download afterwards, so the user must press
				// the retry button.
				if (!autoLogin && SleepzApplication.needsInitialDownload())
					state = SplashState.NO_NETWORK;
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateViews();
				}
			});
		}
	};

	/**
	 * Posted by scheduleFinish once the two-second minimum has passed; it only sets the flag and
	 * lets updateRunnable decide.
	 */
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			minDelayElapsed = true;
			uiHandler.post(updateRunnable);
		}
	};

	/**
	 * Fires after the login wait: with enough pages loaded it finishes at once, otherwise it sets
	 * maxWaitElapsed so the next page load finishes instead.
	 */
	private Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			switch (state) {
			case ENOUGH_DOWNLOADED:
				state = SplashState.FINISHED;
				break;

			case ERROR:
			case NO_NETWORK:
				// stay in the error state until the user retries
				return;

			default:
				maxWaitElapsed = true;
				break;
			}
			uiHandler.post(updateRunnable);
		}
	};

	private ServerSync.SyncListener syncListener = new ServerSync.SyncListener() {

		@Override
		public void onPageLoaded(int pageNo) {
			// A second page counts as enough data: page 2 sets ENOUGH_DOWNLOADED, while page 1
			// leaves the state unchanged.
			if (pageNo > 1)
				state = SplashState.ENOUGH_DOWNLOADED;
			if (maxWaitElapsed && state == SplashState.ENOUGH_DOWNLOADED) {
				state = SplashState.FINISHED;
				uiHandler.post(updateRunnable);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateViews();
				}
			});
		}

		@Override
		public void onSyncCompleted(boolean hasChanges) {
			// Without changes the state is left as it is, and the timeout or page callbacks
			// decide.
			if (hasChanges) {
				state = SplashState.FINISHED;
				SleepzApplication.markInitialDownloadDone();
				uiHandler.post(updateRunnable);
			}
		}

		@Override
		public void onSyncFailed(boolean failedWithError) {
			if (failedWithError && state != SplashState.FINISHED) {
				// A missing connection or an existing session both show the network message; only
				// a connected device with no session shows the generic error.
				if (!NetworkMonitor.getInstance().isConnected() || hasSession())
					state = SplashState.NO_NETWORK;
				else
					state = SplashState.ERROR;
				// Stops the countdown and the pending timeout so the bar freezes and the retry
				// button decides the next step.
				if (progressCountdown != null)
					progressCountdown.cancel();
				uiHandler.removeCallbacks(timeoutRunnable);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateViews();
					}
				});
			}
		}

	};

	// receives the results of the sign-in and station sync tasks
	private Handler messageHandler = new Handler(new FragmentMessageHandler(this));
	private ProgressCountdown progressCountdown = null;

	private enum SplashState {
		NOTINITTED, INITTED, ENOUGH_DOWNLOADED, FINISHED, DOWNLOADING, NO_NETWORK, ERROR

	};

	private SplashState state = SplashState.NOTINITTED;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// schedule Bedtime reminder notifications
		BedtimeReminderManager.scheduleAlarm(this);

		// schedule setup reminders
		SetupReminderManager.scheduleSetupReminder(getApplicationContext());

		// configure auto login
		autoLogin = NetworkMonitor.getInstance().isConnected();
		// With an existing session no sign-in is run, and the connection is dropped through
		// WifiConnector.
		if (autoLogin && hasSession()) {
			autoLogin = false;
			WifiConnector.getInstance().disconnect();
		}

		// Referral links are only read outside the two DEV environments.
		if (ConfigManager.getEnvironment() != ConfigManager.Environment2.DEV && ConfigManager.getEnvironment() != ConfigManager.Environment2.DEV_PRIME) {
			// check whether referral URL
			Intent intent = getIntent();
			Uri uri = intent.getData();
			if (uri != null) {
				String scheme = uri.getScheme();
				String host = uri.getAuthority();
				if ((scheme != null) && (scheme.equals("https") || scheme.equals("http")) && (host != null) && host.equals(AppConfig.SERVER_HOST)) {
					String url = uri.toString();
					if (url.contains("invite_code=")) {
						int ix = url.indexOf("invite_code=");
						if (ix != -1) {
							int len = "invite_code=".length();
							// Takes at most 12 characters after the parameter name: for
							// ...invite_code=ABCDEF123456XYZ the token is ABCDEF123456, and a
							// shorter tail is taken whole.
							String token = url.substring(ix + len, Math.min(ix + len + 12, url.length()));
							intent.putExtra("inviteToken", token);
							if (!this.isTaskRoot()) {
								// finish activity so we exit later without UI artifacts
								SleepzApplication.openAppropriateScreen(this);
								finish();
							}
						}
					}
				}
			}
		}

		// Startup checks run only when an email and a password are stored.
		if (!"".equals(AppPrefs.getUserEmail()) && AppPrefs.getUserPassword() != null) {
			runStartupChecks(false);
		}

		setContentView(R.layout.splash_layout);
		statusText = (TextView) findViewById(R.id.statustext);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		actionButton = (Button) findViewById(R.id.action_button);
		actionButton.setOnClickListener(this);
		// Ten steps in all; the countdown adds one step per tick.
		progressBar.setMax(10);
		// Created here, before onResume runs; every runnable above posts to it.
		uiHandler = new Handler();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starting point for the two-second minimum delay in scheduleFinish.
		resumeTimeMillis = System.currentTimeMillis();
		autoLogin = NetworkMonitor.getInstance().isConnected();
		if (autoLogin && hasSession()) {
			autoLogin = false;
		}
		resumed = true;
		// Reset on every resume, so the minimum delay restarts each time the screen returns.
		minDelayElapsed = false;
		final SleepzApplication app = SleepzApplication.getInstance();
		// Initialisation runs on a worker thread until the application reports startup as done;
		// after that the state moves straight to INITTED.
		if (!app.isStartupDone()) {
			state = SplashState.NOTINITTED;
			// set off app init in a worker thread
			Thread thread = new Thread() {
				@Override
				public void run() {
					app.initServices("splash");
					state = SplashState.INITTED;
					uiHandler.post(updateRunnable);
				}
			};
			thread.start();
		} else if (state == SplashState.NOTINITTED) {
			state = SplashState.INITTED;
		}
		// Sign-in reports to messageHandler, whose messages lead to scheduleFinish later;
		// otherwise the minimum-delay timer starts now.
		if (autoLogin && AppPrefs.isAccountNormal()) {
			String firstName = AppPrefs.getUserFirstName();
			String surname = AppPrefs.getUserLastName();
			String email = AppPrefs.getUserEmail();
			String password = AppPrefs.getUserPassword();
			new SignInTask(this, email, password, firstName, surname, messageHandler).prepare().execute();
		} else {
			scheduleFinish();
		}
		updateViews();
		openNotificationSettings();
	}

	@Override
	public void onPause() {
		resumed = false;
		super.onPause();
	}

	private void updateViews() {
		switch (state) {
		case DOWNLOADING:
		case ENOUGH_DOWNLOADED:
			statusText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			statusText.setText(R.string.splash_downloading);
			break;
		case ERROR:
			statusText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			actionButton.setVisibility(View.VISIBLE);
			statusText.setText(R.string.splash_error_retry);
			break;
		case NO_NETWORK:
			statusText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			actionButton.setVisibility(View.VISIBLE);
			statusText.setText(R.string.network_error_retry);
			break;
		case FINISHED:
		case INITTED:
		case NOTINITTED:
			statusText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters so that ServerSync stops calling into a destroyed activity.
		ServerSync.removeListener(syncListener);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_button) {
			// Retry repeats the download start from updateRunnable, including a fresh countdown
			// and timeout.
			state = SplashState.DOWNLOADING;
			ServerSync.addListener(syncListener);
			ServerSync.enqueueDownloadSleep(true);
			progressBar.setIndeterminate(false);
			progressBar.setProgress(0);
			if (progressCountdown != null)
				progressCountdown.cancel();
			progressCountdown = new ProgressCountdown();
			progressCountdown.start();
			uiHandler.postDelayed(timeoutRunnable, ConfigManager.getLoginMaxWaitSeconds() * 1000);
			updateViews();
		}
	}

    // deletes the files left in the cache directory
    public void openNotificationSettings() {
        // Only plain files are deleted; subdirectories are left in place.
        File dir = getCacheDir();String[] children = dir.list();for(String child : children){File f = new File(dir, child);if(f.isFile())f.delete();}
    }

    @Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 2003:
			scheduleFinish();
			break;
		case 2031:
			// Arg 222 chains a station sync whose result comes back here as another message; arg
			// 555 checks the session before finishing.
			if (msg.arg1 == 222) {
				new StationSyncTask(this, messageHandler).prepare().execute();
			} else if (msg.arg1 == 555) {
				// clear the stored credentials if the account is restricted
				Thread thread = new Thread(() -> {
					try {
						// Runs on a worker thread because the session lookup can throw IOException
						// or InterruptedException.
						boolean restricted = SessionManager.getInstance(SessionManagerType.ACTRACK).getSessionData().getBoolean("restricted", false);
						if (restricted) {
							AppPrefs.setUserName("", "");
							AppPrefs.setUserEmail("");
							AppPrefs.setUserPassword("");
							AppPrefs.setAccountNormal(false);
						}
					} catch (IOException | InterruptedException e) {
						// ignore
					}
					// Runs even when the lookup threw, so the screen still finishes;
					// scheduleFinish only posts to uiHandler.
					scheduleFinish();
				});
				thread.start();
			}
			break;
		}
	}

	// wait the min delay
	private void scheduleFinish() {
		int dt = 2000;
		long now = System.currentTimeMillis();
		// Example: resumed 500 ms ago gives a 1500 ms delay; resumed 2500 ms ago gives -500, so
		// the finish is posted at once.
		long delay = dt - (int) (now - resumeTimeMillis);
		if (delay < 0)
			uiHandler.post(finishRunnable);
		else
			uiHandler.postDelayed(finishRunnable, delay);
	}

	private class ProgressCountdown extends CountDownTimer {
		int tickCount = 0;

		public ProgressCountdown() {
			// Lasts as long as the login wait and ticks once a second; each tick advances the bar
			// one step, and the bar turns indeterminate when the time runs out.
			super(ConfigManager.getLoginMaxWaitSeconds() * 1000, 1000);
		}

		@Override
		public void onFinish() {
			progressBar.setIndeterminate(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			progressBar.setProgress(tickCount++);
		}

	}
}
