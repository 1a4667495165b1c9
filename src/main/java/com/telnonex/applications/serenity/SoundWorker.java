/*
 * Runs queued sound requests in the background through WorkManager and turns each into an intent
 * for SoundService. The static enqueue methods pack an action and playback values into work Data.
 * They enqueue one-time expedited work, which runs as ordinary work once the expedited quota is
 * used up. doWork later reads the Data back, checks the required keys and starts the service with
 * matching extras.
 */
package com.telnonex.applications.serenity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telnonex.support.Logger;

public class SoundWorker extends Worker {

	private Logger log = Logger.forClass(this.getClass());
	
	public SoundWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@NonNull
	@Override
	public Result doWork() {
		
		// Work with no input data fails.
		Data data = getInputData();
		
		if (data == null) {
			return Result.failure();
		}
		
 		String action = data.getString("soundAction");
 		
 		if (action == null) {
 			return Result.failure();
 		}

 		Context ctx = SleepzApplication.getInstance();
 		
 		Intent intent;
 		
 		if (SoundService.PLAY_ACTION.equals(action)) {
 		
 			intent = new Intent(SoundService.PLAY_ACTION, null, ctx, SoundService.class);
 			
 			if (data.getString("SoundURI") != null) {
 				intent.putExtra("SoundURI", Uri.parse(data.getString("SoundURI")));
 			} else {
 				return Result.failure();
 			}
 			
 			// -5 is a sentinel default: a missing key fails the work, and so does a stored value
 			// equal to -5.
 			if (data.getInt("SoundType", -5) != -5) {
 				intent.putExtra("SoundType", data.getInt("SoundType", 0));
 			} else {
 				return Result.failure();
 			}
 			
 			if (data.getInt("StreamType", -5) != -5) {
 				intent.putExtra("StreamType", data.getInt("StreamType", AudioManager.STREAM_ALARM));
 			} else {
 				return Result.failure();
 			}
 			
 			if (data.getInt("SecondsToPlay", -5) != -5) {
 				int seconds = data.getInt("SecondsToPlay", -1);
 				// A negative value, such as -1, becomes 900 seconds (15 minutes); 0 passes through
 				// and makes the service cancel the play.
 				if (seconds < 0) {
 					seconds = 60 * 15;
 				}
 				intent.putExtra("SecondsToPlay", seconds);
 			} else {
 				return Result.failure();
 			}
 			
 			// Optional; without it the service's 2000 ms default applies.
 			if (data.getInt("FadeDuration", -5) != -5) {
 				intent.putExtra("FadeDuration", data.getInt("FadeDuration", -1));
 			}
 			
 			ForegroundServiceManager.startServiceSafely(intent);
 		
 		} else if (SoundService.STOP_ACTION.equals(action)) {
 			
 			intent = new Intent(SoundService.STOP_ACTION, null, ctx, SoundService.class);
 			ForegroundServiceManager.startServiceSafely(intent);
 			
 		} else if (SoundService.MUTE_ACTION.equals(action)) {
 			
 			// Mute and unmute requests are accepted but not acted on.
 		
 		} else if (SoundService.UNMUTE_ACTION.equals(action)) {
 		}
 		// Success is returned for every action, including unknown ones; failure comes only from
 		// missing or sentinel data.
 		return Result.success();
	}

	@NonNull
	@Override
	public ForegroundInfo getForegroundInfo() {
		// Before API 31, WorkManager may run expedited work as a foreground service, which needs
		// this notification; from 31 on the base implementation is used.
		if (Build.VERSION.SDK_INT < 31)
			return new ForegroundInfo(
				191521144,
				ForegroundServiceManager
					.getInstance()
					.createNotification());
		
		return super.getForegroundInfo();
	}

	/**
	 * Sends only the action, as stopSound does; doWork reads no other key for a stop.
	 */
	public static void enqueueAction(String action) {

		Data.Builder dataBuilder = new Data.Builder();
		dataBuilder.putString("soundAction", action);

		OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(SoundWorker.class)
				.setInputData(dataBuilder.build());

		OneTimeWorkRequest.Builder w = requestBuilder
			.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);

		WorkRequest r = w.build();

		WorkManager
			.getInstance(SleepzApplication.getInstance())
			.enqueue(r);
	}
	
	/**
	 * seconds goes in as SecondsToPlay, and no FadeDuration is set.
	 */
	public static void enqueuePlayback(String action, String uri, int soundType, int streamType, int seconds) {

		Data.Builder dataBuilder = new Data.Builder();
		dataBuilder.putString("soundAction", action);
		dataBuilder.putString("SoundURI", uri);
		dataBuilder.putInt("SoundType", soundType);
		dataBuilder.putInt("StreamType", streamType);
		dataBuilder.putInt("SecondsToPlay", seconds);

		OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(SoundWorker.class)
				.setInputData(dataBuilder.build());

		OneTimeWorkRequest.Builder w = requestBuilder
			.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);

		WorkRequest r = w.build();

		WorkManager.getInstance(SleepzApplication.getInstance()).enqueue(r);
	}


	/**
	 * The same as enqueuePlayback, plus FadeDuration in milliseconds.
	 */
	public static void enqueueFadePlayback(String action, String uri, int soundType, int streamType,
											int seconds, int fadeDuration ) {

		Data.Builder dataBuilder = new Data.Builder();
		dataBuilder.putString("soundAction", action);
		dataBuilder.putString("SoundURI", uri);
		dataBuilder.putInt("SoundType", soundType);
		dataBuilder.putInt("StreamType", streamType);
		dataBuilder.putInt("SecondsToPlay", seconds);
		dataBuilder.putInt("FadeDuration", fadeDuration);

		OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(SoundWorker.class)
				.setInputData(dataBuilder.build());

		OneTimeWorkRequest.Builder w = requestBuilder
			.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);

		WorkRequest r = w.build();

		WorkManager.getInstance(SleepzApplication.getInstance()).enqueue(r);
	}
}
