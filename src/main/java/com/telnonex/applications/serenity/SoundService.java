/*
 * Plays a looping sound as an Android service that fades in on start and fades out on stop.
 * onStartCommand turns each play or stop intent into a FadeInTask or StopTask and passes it to
 * setCurrentTask. Only one task runs at a time: a new request cancels the running one and waits in
 * pendingTasks until onTaskFinished starts it. Fades drive MediaPlayer volume from a
 * ValueAnimator, and a second player chained with setNextMediaPlayer keeps the loop going without
 * a gap. Player and task state is guarded by the static lock, and an alarm sends a stop request
 * after the requested seconds.
 */
package com.telnonex.applications.serenity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.telnonex.support.AppContext;
import com.telnonex.support.Logger;

import java.util.ArrayList;
import java.util.List;

public class SoundService extends Service implements OnCompletionListener,
		OnPreparedListener {

	public static final String PLAY_ACTION = AppContext.getPackageName()
			+ ".Play_Sound";
	public static final String STOP_ACTION = AppContext.getPackageName()
			+ ".Stop_Sound";

	public static final String MUTE_ACTION = AppContext.getPackageName()
			+ ".Mute_Sound";
	public static final String UNMUTE_ACTION = AppContext.getPackageName()
			+ ".UnMute_Sound";
	public static final String GET_INFO_ACTION = AppContext.getPackageName()
			+ ".Get_Sound_Info";

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
	 * is not running.
	 */
	private static SoundService instance = null;

	private static Logger log = Logger.forClass(SoundService.class);

	/* Lock object to keep track of all tasks that modify playback */

	private static final Object lock = new Object();

	/**
	 * The audible player; replaced by nextPlayer each time a loop pass completes.
	 */
	private MediaPlayer player = null;
	private MediaPlayer nextPlayer = null;
	/**
	 * True from before prepareAsync until the prepared callback starts playback, so isPlaying
	 * reports a loading sound as playing and releasePlayers does not call stop on a player that
	 * never started.
	 */
	private boolean preparing = false;

	/**
	 * Applied to nextPlayer when it takes over in onCompletion; nothing here changes it, so later
	 * loop passes play at 1.0.
	 */
	private float baseVolume = 1.0f;
	private int playCount = 0;
	private Uri soundUri = null;

	private int soundType = 0;
	/**
	 * Holds Integer.MIN_VALUE until the first play request stores its stream type.
	 */
	private int streamType = Integer.MIN_VALUE;

	/**
	 * Volatile because the prepared callback writes it and StopTask reads it: 0 while a fade-in
	 * runs, 1 once the fade-in has finished.
	 */
	private volatile float duckVolume = 1.0f;

	private FadeTask currentTask = null;
	/**
	 * Holds at most one task, because setCurrentTask clears the list before adding to it.
	 */
	private List<FadeTask> pendingTasks = new ArrayList<SoundService.FadeTask>();

	/**
	 * Tells onTaskFinished what ended; only START keeps the service alive when nothing is waiting.
	 */
	private enum TaskAction {
		CANCELED, START, STOP;
	};

	/*
	 * This abstract class handles the animator and fade up/down functionality
	 * for all async actions on the interface.
	 */

	private abstract class FadeTask implements AnimatorListener,
			AnimatorUpdateListener {

		TaskAction action;
		abstract void run();

		/**
		 * Set by cancelTask and checked at animation start, on each frame and when the player is
		 * prepared, so a cancelled task ends at the next of those points rather than at once.
		 */
		boolean cancelled = false;
		ValueAnimator animator = null;

		/**
		 * Clamps a negative start to 0 and returns null without animating from 100 or above, so no
		 * end callback fires in that case.
		 */
		protected ValueAnimator animateUp(long msec, int startVolume) {

			if (startVolume < 0) {
				startVolume = 0;
			} else if (startVolume >= 100) {
				return null;
			}
			return animateVolume(msec, startVolume, 100);
		}

		/**
		 * Mirror of animateUp: clamps above 100 down to 100 and returns null without animating
		 * from 0 or below.
		 */
		protected ValueAnimator animateDown(long msec, int startVolume) {

			if (startVolume > 100) {
				startVolume = 100;
			} else if (startVolume <= 0) {
				return null;
			}
			return animateVolume(msec, startVolume, 0);
		}

		/**
		 * Volume runs as a percent from 0 to 100, and the task listens to its own animator, so
		 * frames reach onAnimationUpdate and end or cancel reaches finishTask.
		 */
		protected ValueAnimator animateVolume(long msec, int startVolume,
				int endVolume) {

			ValueAnimator animator = ValueAnimator.ofInt(startVolume,
					endVolume);
			animator.setDuration(msec);
			animator.addUpdateListener(this);
			animator.addListener(this);

			animator.start();
			return animator;
		}

		/* Called when the animation ends or when it is cancelled */

		private void finishTask() {

			// Listeners are removed first so that ending or cancelling this animator cannot
			// re-enter finishTask.
			if (animator != null) {
				animator.removeAllUpdateListeners();
				animator.removeAllListeners();
				animator = null;
			}
			
			// After a completed fade-in, volume is pinned to exactly 1.0 and duckVolume becomes 1,
			// so a later stop fades for its full length; after a fade-out both players are
			// released.
			switch (action) {
			case START:
				if (player != null) {
					duckVolume = 1.0f;
					player.setVolume(duckVolume, duckVolume);
				}
				break;
			case STOP:
				releasePlayers();
				break;
			case CANCELED:
				break;
			}

			//
			// Restore notification
			//
			
			SleepRecordingNotification.buildNotification(getApplicationContext());
			// Hands control to the queue, which may run the waiting task or stop the service.
			onTaskFinished(action);
		}

		/* During animation, set player volume to the curve value */

		private void applyAnimatedVolume(ValueAnimator animator) {

			synchronized (lock) {

				if (animator.isRunning()) {
					if (animator.getAnimatedValue() instanceof Integer) {

						// The task ends itself when its player is gone or it was cancelled. For a
						// fade-in, the stop alarm is also removed. Listeners are removed before
						// cancel() so onAnimationCancel does not finish the task a second time.
						if (player == null || cancelled) {

							if (action == TaskAction.START) {
								cancelScheduledStop();
							}

							animator.removeAllListeners();
							animator.removeAllUpdateListeners();
							onTaskFinished(action);
							animator.cancel();
							return;
						}

						float vol;
						int percent = (Integer) animator.getAnimatedValue();
						if (percent == 100) {
							vol = 1.0f;
						} else {
							// Percent p maps to 1 - ln(100 - p) / ln(100): p = 0 gives 0, p = 50
							// gives about 0.15, p = 90 gives 0.5 and p = 99 gives 1.0. p = 100 is
							// handled separately because ln(0) is negative infinity.
							vol = 1.0f - (float) Math.log(100 - percent)
									/ (float) Math.log(100);
						}

						player.setVolume(vol, vol);
					}
				}
			}
		}

		/* Animation handlers */

		@Override
		public void onAnimationUpdate(ValueAnimator animator) {

			applyAnimatedVolume(animator);
		}

		@Override
		public void onAnimationStart(Animator animation) {

			// The same early exit as in applyAnimatedVolume, checked before the first frame; only
			// the general listeners are removed here.
			if (player == null || cancelled) {

				if (action == TaskAction.START) {
					cancelScheduledStop();
				}

				animation.removeAllListeners();
				onTaskFinished(action);
				animation.cancel();
				return;
			}

			if (animation instanceof ValueAnimator) {
				applyAnimatedVolume((ValueAnimator) animation);
			}
		}

		@Override
		public void onAnimationEnd(Animator animation) {

			// Both a normal end and a cancel finish the task, so an interrupted fade still
			// advances the queue unless its listeners were removed first.
			finishTask();
		}

		@Override
		public void onAnimationCancel(Animator animation) {

			finishTask();
		}

		/* Animation unused callbacks */

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		/**
		 * Only raises the flag; the fade notices it on its next frame or callback.
		 */
		private void cancelTask() {
			cancelled = true;
		}
	}

	/*
	 * START ACTION
	 * -------------------------------------------------------------
	 * 
	 * Sound Start Task class.
	 */

	private class FadeInTask extends FadeTask {

		private Uri uri;
		private int streamType;
		private int soundType;
		/**
		 * 0 cancels the request, a positive value schedules a stop alarm, and a negative value
		 * plays with no scheduled stop.
		 */
		private int seconds;
		/**
		 * Fade-in length in milliseconds.
		 */
		private int fadeDuration;

		public FadeInTask(Uri uri, int streamType, int soundType, int seconds,
				int fadeDuration) {
			super();

			this.uri = uri;
			this.streamType = streamType;
			this.soundType = soundType;
			this.seconds = seconds;
			this.fadeDuration = fadeDuration;
			this.action = TaskAction.START;
		}

		@Override
		void run() {

			// Reads the service field soundUri, which onStartCommand sets before building this
			// task. CANCELED lets onTaskFinished stop the service when nothing else is waiting.
			if (soundUri == null || seconds == 0) {
				onTaskFinished(TaskAction.CANCELED);
				return;
			}

			// A sound that is still playing is dropped without a fade before the new one starts.
			if (isPlaying()) {
				releasePlayers();
			}

			// Stored on the service so that prepareNextPlayer and broadcastStatus use this
			// request's values.
			setSoundType(soundType);
			setStreamType(streamType);

			/*
			 * Create MediaPlayer and prepare it since it may not load until
			 * calling prepareAsync()
			 */

			try {
				player = new MediaPlayer();
				
				player.setOnErrorListener(new OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
							new StringBuilder("What (")
								.append(what)
								.append(")");
						}

						Log.e("SoundService", "Media error " + what + ", extra " + extra);
						// Stops any running fade without callbacks and drops both players. The
						// queue is ended only if this task is still current or no task is, so an
						// error from an older player does not finish a newer task. Returning true
						// marks the error as handled.
						synchronized (lock) {
							if (animator != null) {
								animator.removeAllListeners();
								animator.removeAllUpdateListeners();
								animator.cancel();
								animator = null;
							}
							releasePlayers();
							if (currentTask == null || currentTask == FadeInTask.this) {
								onTaskFinished(TaskAction.CANCELED);
							}
						}
						return true;
					}
				});
				
				// A partial wake lock keeps the CPU running while the sound plays.
				player.setWakeMode(SoundService.this,
						PowerManager.PARTIAL_WAKE_LOCK);
				
				AudioAttributes attr = new AudioAttributes.Builder()
						.setLegacyStreamType(streamType)
						.build();

				player.setAudioAttributes(attr);

				preparing = true;
				player.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {

						// A cancel can only come from setCurrentTask, which queued the
						// replacement, so reporting START here lets onTaskFinished run that
						// waiting task.
						if (cancelled) {
							onTaskFinished(TaskAction.START);
							return;
						}
						
						// Playback starts silent and then fades from percent 0 up to full over
						// fadeDuration.
						duckVolume = 0.0f;
						player.setVolume(duckVolume, duckVolume);
						player.start();

						preparing = false;
						animator = animateUp(fadeDuration, 0);
					}
				});

				player.setDataSource(SoundService.this, uri);
				// prepareAsync returns at once; the prepared listener above runs later.
				player.prepareAsync();

			} catch (Exception e) {
				// Any setup failure ends the task as CANCELED, which stops the service if no other
				// request waits.
				e.printStackTrace();
				onTaskFinished(TaskAction.CANCELED);
				return;
			}

			preparing = true;
			// The second looping copy is built while the first is still loading; this relies on
			// player being set just above.
			prepareNextPlayer();
			// Because preparing is true, the broadcast already reports the sound as playing.
			broadcastStatus();

			if (this.seconds > 0) {
				scheduleStop(this.seconds);
			}
		}
	}

	/*
	 * Fades the current sound out and then stops playback.
	 */

	private class StopTask extends FadeTask {

		/**
		 * Fade-out length in milliseconds, scaled by the current volume in run.
		 */
		long remainingMs = 0;

		public StopTask(long msec) {
			super();
			remainingMs = msec;
			action = TaskAction.STOP;
		}

		@Override
		void run() {
			
			synchronized(lock) {

				// The scale follows duckVolume: 1000 × 1.0 keeps the full second, while 1000 × 0.0
				// during a fade-in gives 0, so the player is released at once instead of fading.
				remainingMs *= duckVolume; 
				if (remainingMs > 0 && player != null) {
					animator = animateDown(remainingMs, 100);
					
				} else {
					// With nothing to fade, the stop completes at once, and the service stops
					// itself if nothing waits.
					releasePlayers();
					onTaskFinished(TaskAction.STOP);
					
				}
			}
		}
	}

	/*
	 * Keep track of the current task and push additional tasks to the "pending"
	 * list
	 */

	private void setCurrentTask(FadeTask task) {

		// The latest request wins and any earlier waiting request is dropped. An idle service runs
		// the task now on the caller's thread; otherwise the running task is cancelled and the new
		// one waits for onTaskFinished.
		synchronized (lock) {

			pendingTasks.clear();
			
			if (currentTask == null) {
				currentTask = task;
				task.run();
			} else {
				currentTask.cancelTask();
				pendingTasks.add(task);
			}
		}
	}

	/**
	 * Returns the oldest waiting task, or null when there is none.
	 */
	private FadeTask pollNextTask() {

		synchronized (lock) {

			if (pendingTasks.isEmpty()) {
				return null;
			}

			return pendingTasks.remove(0);
		}
	}

	/*
	 * All FadingTasks must call this just before they finish. The argument
	 * indicates the task that just finished or was canceled.
	 */

	public void onTaskFinished(TaskAction action) {

		synchronized (lock) {

			// Cleared before deciding, so a task started from here can become the current one.
			currentTask = null;

			if (pendingTasks.isEmpty()) {

				/* Here if no pending task exists. */

				switch (action) {
				// After a fade-in the service stays up for the sound. STOP and CANCELED leave
				// nothing playing, so foreground tracking is dropped and the service stops itself.
				case START:
					break;
				default:
					ForegroundServiceManager.getInstance().detachService(this);
					stopSelf();
					break;
				}

			} else {

				/* Here if a pending task needs to be started. */

				currentTask = pollNextTask();
				if (currentTask != null) {
					currentTask.run();
				}
			}
		}
	}

	/*
	 * LIFECYCLE METHODS
	 * --------------------------------------------------------------
	 */

	@Override
	public void onCreate() {

		super.onCreate();

		instance = this;
	}

	@Override
	public void onDestroy() {

		if (SleepzApplication.getServerConfig() == null) {
			ConfigManager.loadConfig(getApplicationContext());
		}

		// Releases both players and cancels the stop alarm before foreground tracking is removed.
		releasePlayers();
		ForegroundServiceManager.getInstance().removeService(this, false);
		SleepRecordingNotification.buildNotification(getApplicationContext());

		instance = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Intents with no action, including the null intent of a sticky restart, are ignored and
		// the service stays sticky.
		if (intent == null || intent.getAction() == null
				|| intent.getAction().isEmpty()) {
			return START_STICKY;
		}

		boolean isForeground = intent.getBooleanExtra(
				"com.telnonex.applications.serenity.FORCE_FOREGROUND_SERVICE",
				false);
		ForegroundServiceManager serviceManager = ForegroundServiceManager
				.getInstance();

		//
		// Track this service, if necessary
		//
		
		if (isForeground || intent.getBooleanExtra("IsForeground", false)) {

			Notification notification = SleepRecordingNotification
					.buildNotification(this);

			// With no notification, no action is handled; under the force flag the service is
			// attached and at once detached.
			if (notification == null) {
				if (isForeground) {
					serviceManager.attachService(this, intent);
					serviceManager.detachService(this);
				}
				return START_STICKY;
			}

			serviceManager.startTracking(
					this,
					intent,
					notification,
					11211812);

		} else {
			
			//
			// Detach as necessary
			//
			
			serviceManager.removeService(this, false);
		}

		//
		// Actions
		//

		if (intent.getAction().equals(PLAY_ACTION)) {

			// Stored on the service before the task is built, because FadeInTask.run checks this
			// field.
			soundUri = (Uri) intent.getParcelableExtra("SoundURI");

			// Defaults: 5 seconds, alarm stream, sound type 1 and a 2000 ms fade.
			int seconds = intent.getIntExtra("SecondsToPlay", 5);
			int streamType = intent.getIntExtra("StreamType",
					AudioManager.STREAM_ALARM);
			int soundType = intent.getIntExtra("SoundType", 1);
			int fadeDuration = intent.getIntExtra("FadeDuration", 2000);

			setCurrentTask(new FadeInTask(soundUri, streamType, soundType,
					seconds, fadeDuration));

		} else if (intent.getAction().equals(STOP_ACTION)) {
			// A one-second fade-out, shortened by StopTask according to the current volume.
			setCurrentTask(new StopTask(1000));
		}

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	/*
	 * Callback events for the media player that players are prepared or that
	 * looping playout has completed.
	 */

	@Override
	public void onCompletion(MediaPlayer mp) {

		// The chained next player has already started via setNextMediaPlayer. It is promoted, the
		// finished player is released, and a fresh copy is chained so the loop continues.
		synchronized (lock) {

			nextPlayer.setVolume(baseVolume, baseVolume);
			mp.release();
			player = nextPlayer;
			prepareNextPlayer();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		mp.start();
		preparing = false;
	}

	/*
	 * Create the player that follows the current one so the sound loops
	 * without a gap.
	 */

	private void prepareNextPlayer() {

		synchronized (lock) {

			AudioAttributes attr = new AudioAttributes.Builder()
					.setLegacyStreamType(streamType)
					.build();
			// The new copy uses the same sound and attributes and shares the current player's
			// audio session.
			nextPlayer = MediaPlayer.create(this, soundUri, null, attr,
					player.getAudioSessionId());
			if (nextPlayer == null) {
				// If create fails, nothing is chained and no completion listener is set, so
				// playback stops after the current pass.
				return;
			}
			nextPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
			player.setNextMediaPlayer(nextPlayer);
			player.setOnCompletionListener(this);
		}
	}

	/*
	 * Release, stop and nullify the players and notify the controling
	 * activities.
	 */

	private void releasePlayers() {

		synchronized (lock) {

			if (player != null) {
				// A player that is still preparing is released without being stopped.
				if (player.isPlaying() && !preparing) {
					player.stop();
				}
				player.release();
				player = null;
			}

			if (nextPlayer != null) {
				if (nextPlayer.isPlaying()) {
					nextPlayer.stop();
				}
				nextPlayer.release();
				nextPlayer = null;
			}

			// Also removes any stop alarm and broadcasts the new state.
			cancelScheduledStop();
			broadcastStatus();
		}
	}

	/*
	 * Accessors that retrieve the type of sound and run-state of the Sound
	 * Service.
	 */

	public boolean isPlaying() {
		synchronized (lock) {

			// Counts a player that is still loading as playing.
			return (player != null && (preparing || player.isPlaying()));
		}
	}

	public boolean isPlayingOfType() {

		// Type 2 is the value that playPreview sends.
		return (isPlaying() && soundType == 2);
	}

	/**
	 * Broadcasts GET_INFO_ACTION with SoundStatus and SoundType for listeners.
	 */
	private void broadcastStatus() {

		boolean status = isPlaying();
		Intent intent = new Intent(GET_INFO_ACTION);
		Bundle b = new Bundle();
		b.putBoolean("SoundStatus", status);
		b.putInt("SoundType", soundType);

		intent.putExtras(b);
		sendBroadcast(intent);
	}

	private void scheduleStop(int seconds) {

		Context ctx = SleepzApplication.getInstance().getApplicationContext();
		// The product is taken in long, so a large seconds value cannot overflow int.
		long when = System.currentTimeMillis() + seconds * 1000L;

		int flags = PendingIntent.FLAG_IMMUTABLE;
		Intent intent = new Intent(STOP_ACTION, null, ctx, SoundWorker.class);
		// The same request code and intent as in cancelScheduledStop, so that cancel matches this
		// alarm and a new schedule replaces the earlier one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,
				191621144, intent, flags);

		AlarmManager alarmMgr = (AlarmManager) ctx
				.getSystemService(ALARM_SERVICE);

		// RTC_WAKEUP fires even while the device sleeps.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
	}

	private void cancelScheduledStop() {

		Context ctx = SleepzApplication.getInstance().getApplicationContext();

		int flags = PendingIntent.FLAG_IMMUTABLE;
		Intent intent = new Intent(STOP_ACTION, null, ctx, SoundWorker.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,
				191621144, intent, flags);

		AlarmManager alarmMgr = (AlarmManager) ctx
				.getSystemService(ALARM_SERVICE);
		// Builds a PendingIntent equal to the one in scheduleStop, so this call removes that
		// alarm.
		alarmMgr.cancel(pendingIntent);
	}

	/*
	 * Manage playback and application status.
	 */

	private void setSoundType(int type) {

		this.soundType = type;
	}

	public static SoundService getInstance() {

		return instance;
	}

	private void setStreamType(int streamType) {

		this.streamType = streamType;
	}

	/*
	 * Static convenience methods that handle sound related actions.
	 */

	public static void playSound(Context context, Uri uri, int options) {
			
		// options becomes SecondsToPlay; sound type 3 on the music stream.
		SoundWorker.enqueuePlayback(SoundService.PLAY_ACTION, uri.toString(), 
				3, 
				AudioManager.STREAM_MUSIC, 
				options);
	}
	
	public static void playPreview(Context context, Uri uri, int options){

		// Sound type 2 on the music stream; isPlayingOfType checks for this type.
		SoundWorker.enqueuePlayback(SoundService.PLAY_ACTION, uri.toString(), 
				2, 
				AudioManager.STREAM_MUSIC, 
				options);
	}

	public static void stopSound(Context context) {

		SoundWorker.enqueueAction(SoundService.STOP_ACTION);
	}

	public static void playAlarm(Context context, Uri alarmUri, int options) {

		// Sound type 1 on the alarm stream; options becomes SecondsToPlay.
		SoundWorker.enqueuePlayback(SoundService.PLAY_ACTION, alarmUri.toString(), 
				1, 
				AudioManager.STREAM_ALARM, 
				options);
	}

	public static void playSoundForSeconds(Context context, Uri uri,
			int seconds, int fadeDuration) {

		// The only helper that sends a fade duration; the others leave the service default of 2000
		// ms.
		SoundWorker.enqueueFadePlayback(SoundService.PLAY_ACTION, uri.toString(), 
				1, 
				AudioManager.STREAM_ALARM, 
				seconds,
				fadeDuration);
	}
}
