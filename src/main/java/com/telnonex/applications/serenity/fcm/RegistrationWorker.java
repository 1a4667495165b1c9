/*
 * Registers the current messaging token with the cloud backend through WorkManager. register and
 * registerCurrentToken both enqueue a one-time request carrying the token. doWork uploads it under
 * a process-wide lock and asks for a retry when the upload throws. A token matching the stored one
 * is skipped, and a token is stored only after a successful session upload in idle mode.
 */
package com.telnonex.applications.serenity.fcm;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.tasks.MessageTask;
import com.telnonex.support.Logger;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

public class RegistrationWorker extends Worker
{
	private static final Logger LOG = Logger.forClass(RegistrationWorker.class);
	
	public RegistrationWorker(Context context, WorkerParameters workerParams)
	{
		super(context, workerParams);
	}
	
	
	public static void register(String token)
	{
		enqueueRegistration(token);
	}
	
	
	@Override
	public ListenableWorker.Result doWork()
	{
		String token = null;
		// String literals are interned, so every doWork run locks the same object and uploads run
		// one at a time in the process.
		synchronized("RegIntentService") {
			try {
				Data inputData = getInputData();
				if (inputData == null) {
					// Missing input ends the work; an exception asks WorkManager to retry.
					return ListenableWorker.Result.failure();
				}
				
				token = inputData.getString(DATA_KEY_TOKEN);
				
				uploadToken(token);
				
			} catch (Exception ex) {
				return ListenableWorker.Result.retry();
			}
		}
		return ListenableWorker.Result.success();
	}
	
	public static void registerCurrentToken()
	{
		try {
			// Token retrieval is asynchronous and only success is handled. Exceptions thrown while
			// starting the request are swallowed.
			FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener() {
				@Override
				public void onSuccess(Object o) {
					handleToken((String) o);
				}
				public void handleToken(String s) {
					if (AppConfig.SKIP_ACTIVATION && (ConfigManager.getEnvironment() == ConfigManager.Environment2.DEV || ConfigManager.getEnvironment() == ConfigManager.Environment2.DEV_PRIME)) {
						return;
					}
					enqueueRegistration(s);
				}
			});
		} catch (Exception ex) {
			
		}
	}
	
	
	private static final String DATA_KEY_TOKEN = "FCM_TOKEN";
	/**
	 * Each call enqueues an independent request, so duplicates can run. uploadToken returns early
	 * once a token is stored.
	 */
	private static void enqueueRegistration(String token) {
		Data.Builder builder = new Data.Builder();
		builder.putString(DATA_KEY_TOKEN, token);
		
		WorkRequest registrationRequest = new OneTimeWorkRequest.Builder(RegistrationWorker.class)
				.setInputData(builder.build())
				.build();
		
		WorkManager.getInstance(SleepzApplication.getInstance())
				.enqueue(registrationRequest);
	}
	
	private void uploadToken(String token) {
		final String dud = null;

		/* Check if already know about this token */
		if (token != null && token.equals(AppPrefs.getMessagingToken())) {
			return;
		}

		/* Upload token to server */
		try {
			CloudApiClient cloud = SleepzApplication.getCloudClient(getApplicationContext());
			cloud.setPushToken(token);
			// Outside idle mode nothing is uploaded or stored, yet doWork still reports success.
			// The token is tried again only on the next registration.
			if (ModeFlags.isIdle()) {
				if (cloud.uploadSession(new ActrackClientBase.Device[] {MessageTask.getCurrentDevice()}, null, false, false, null, Version.getVersionForServer()).isSuccess()) {
					AppPrefs.setMessagingToken(token);
				}
			}
		} catch (Exception ex) {
			// Wrapping the failure makes doWork catch it and return retry.
			throw new RuntimeException(ex);
		}
	}

}
