/*
 * Handles incoming push messages and token refreshes for the app. A message's text payload is
 * parsed as a JSON object, or, when there is none, as the text form of the data map. Each
 * top-level section goes to its own handler, which may request server sync, start recording
 * actions, send acknowledgements or show an alert. The handlers share three per-message fields
 * that are reset before parsing and read afterwards. Because a "ping" reason switches off sync
 * only from the point it is read, the order of keys in the payload changes which requests are
 * made.
 */
package com.telnonex.applications.serenity.fcm;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telnonex.applications.serenity.BedtimeReminderManager;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.RecordingControlWorker;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.WizardActivity;
import com.telnonex.applications.serenity.SleepRecordingNotification;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.RecordingManager;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ForegroundServiceManager;
import com.telnonex.support.Logger;
import com.telnonex.support.AppContext;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{	
	private Logger log = Logger.forClass(getClass());
					
	/**
	 * Each action string is the package name with a suffix appended directly, with no separator.
	 * showAlert broadcasts these only to this package while Main is resumed.
	 */
	public static final String DEEPLINK_ACTION			= AppContext.getPackageName() + "DEEPLINK";
	public static final String NOTIFICATION_DEEPLINK_ACTION = AppContext.getPackageName() + "NOTIFICATION_DEEPLINK";
	public static final String BEDTIME_REMINDER_ACTION = BedtimeReminderManager.bedtimeAction; // the action the reminder receiver and Main listen for
	public static final String NEW_COACHING_ACTION		= AppContext.getPackageName() + "NEW_COACHING_WITH_TEXT";
	public static final String NOTIFICATION_TEST_ACTION = AppContext.getPackageName() + "NOTIFICATION_TEST";
	
	/**
	 * These fields outlive a single call on the service instance, so onMessageReceived resets them
	 * for each message. A "ping" reason clears serverSyncEnabled, so handlers that run after it in
	 * the same message skip their server requests.
	 */
	private boolean serverSyncEnabled;
	/**
	 * Set when an alarm or data section carries exactly TRIGGER_ALARM. After parsing it decides,
	 * together with ackToken, whether the recording notification gets a pending message.
	 */
	private boolean alarmTriggered;
	private String ackToken;
	
	
	@Override
	public void onMessageReceived(RemoteMessage msg)
	{
		SleepzApplication.getInstance().waitForStartup();

		StringBuilder sb = new StringBuilder();
		String data = msg.getData().get("message");
		String[] cuttingEdge = msg.getData().toString().split(",");

		/* No message payload - rebuild a JSON object from the data map entries */
		if (data == null || data.isEmpty()) {
			// All pieces are joined again with commas; the map text already carries the enclosing
			// braces.
			for (int i=0; i<cuttingEdge.length; i++) {
				sb.append(cuttingEdge[i]);
				if (i != cuttingEdge.length-1) {
					sb.append(",");
				}
			}
			// The joined text is the map's own text form, such as {reason=x, b=2}. It starts with
			// '{', so it goes to the JSON branch below.
			data = sb.toString();
		}

		serverSyncEnabled = true;
		
		alarmTriggered = false;
		ackToken = null;
		
		// Text that does not start with '{' is shown as a plain alert with no reason, which
		// showAlert maps to the bedtime reminder action.
		if (data != null && data.length() != 0 && data.charAt(0) != '{') {
			showAlert(data, null, null, 0);
		} else {
			JsonReader rdr = new JsonReader(new StringReader(data));
			// Lenient mode lets the map text form parse, with unquoted strings and '=' between
			// names and values.
			rdr.setLenient(true);
			try {
				rdr.beginObject();
				while (rdr.hasNext()) {
					String name = rdr.nextName();
					if ("aps".equals(name)) {
						handleAps(rdr);
					} else if ("alarm".equals(name)) {
						handleAlarm(rdr);
					} else if ("newdata".equals(name)) {
						handleData(rdr);
						// This check runs after handleData, so a "ping" reason inside newdata
						// suppresses the download.
						if (serverSyncEnabled) {
							ServerSync.enqueueDownloadSleep(true, getApplicationContext() == null ? this : getApplicationContext());
						}
					} else if ("event".equals(name)) {
						handleData(rdr);	
					} else if ("ack".equals(name)) {
						handleAck(rdr);
				
					} else {
						rdr.skipValue();
					}
				}
				rdr.endObject();
			} catch (Exception ex) {
				/* Problem digesting JSON */
			}
		}
		 
		// This runs after all keys are read, so "alarm" and "ack" may appear in either order. The
		// token is stored only when both arrived in this message.
		if (alarmTriggered) {
			if (ackToken != null) {
				SleepRecordingNotification.setPendingMessage(ackToken);
			}
		}
	}

    @Override
	public void onNewToken(String s)
	{
		// In the listed development environments with activation skipped, refreshed tokens are not
		// registered at all.
		if (AppConfig.SKIP_ACTIVATION && (ConfigManager.getEnvironment() == ConfigManager.Environment2.DEV || ConfigManager.getEnvironment() == ConfigManager.Environment2.DEV_PRIME)) {
			return;
		}
		RegistrationWorker.register(s);
	}
	
    
    /**
     * Reads the "aps" object. The trigger notify for a reason is requested right after that
     * reason's ping check, so a "ping" reason suppresses its own notify. The content-available
     * download waits until the whole object is read, so a ping anywhere in "aps" suppresses it.
     */
    private void handleAps(JsonReader rdr) throws IOException {
    	Context ctx = getApplicationContext() == null ? this : getApplicationContext();
    	int contentAvailable = 0;
    	String alertMsg=null, reason=null, deeplink=null;
    	int badgeClear = 0, badgeCount = 0;
    	
    	rdr.beginObject();
    	while (rdr.hasNext()) {
    		String name = rdr.nextName();
    		if ("content-available".equals(name)) {
    			contentAvailable = rdr.nextInt();
    		} else if ("alert".equals(name)) {
    			alertMsg = rdr.nextString();
    		} else if ("reason".equals(name)) {
    			reason = rdr.nextString();
    			handlePingReason(reason);
    			try {
	    			if (serverSyncEnabled) {
	    				ServerSync.requestTriggerNotify(reason,ctx);
	    			}
    			} catch (NullPointerException ex) {
    			}
    		} else if ("deeplink".equals(name)) {
    			deeplink = rdr.nextString();
    			// For example, "screen=home" becomes "home". A bare "screen=" has length 7 and is
    			// kept unchanged.
    			if (deeplink != null && deeplink.startsWith("screen=") && deeplink.length() > 7) {
    				deeplink = deeplink.substring(7);
    			}
    		} else if ("badge".equals(name)) {
    			badgeCount = rdr.nextInt();
    			// A badge of 0 sets the clear flag. After any alert is shown, that cancels the
    			// badged notification id 21475.
    			badgeClear = badgeCount == 0 ? 1 : 0;
    		} else {
    			rdr.skipValue();
    		}
    	}
    	rdr.endObject();
    	
    	if (contentAvailable > 0) {
    		if (serverSyncEnabled) {
    			ServerSync.enqueueDownloadSleep(true, ctx);
    		}
    	}
    	
    	if (alertMsg != null) {
			showAlert(alertMsg, reason, deeplink, badgeCount);
    	}
    	
    	if (badgeClear != 0) {
    		cancelNotification();
    	}
    }

	/**
	 * Removes the notification that showNotification posts under id 21475 when the badge count is
	 * nonzero.
	 */
	private void cancelNotification()
	{
		NotificationManagerCompat mgr = NotificationManagerCompat.from(this);
		mgr.cancel(21475);
	}
    
    
    /**
     * Reads the "alarm" object. providerId is consumed whether it is a string or null, so the
     * reader stays in step.
     */
    private void handleAlarm(JsonReader rdr) throws IOException {
    	String reason=null;
    	long timestamp = 0;
    	
    	rdr.beginObject();
    	while (rdr.hasNext()) {
    		String name = rdr.nextName();
    		if ("providerId".equals(name)) {
    			if (rdr.peek() != JsonToken.NULL) {
    				rdr.nextString();
    			} else {
    				rdr.nextNull();
    			}
    		} else if ("reason".equals(name)) {
    			reason = rdr.nextString();
    			if ("TRIGGER_ALARM".equals(reason)) {
    				this.alarmTriggered = true;
    			}
    			handlePingReason(reason);
    		} else if ("timestampGmtMs".equals(name)) {
    			timestamp = rdr.nextLong();
    		} else {
    			rdr.skipValue();
    		}
    	}
    	rdr.endObject();
    	
    	HashMap<String,String>props=new HashMap<String,String>();
    	props.put("Alarm Reason", reason);
    	props.put("Alarm Timestamp", Long.toString(timestamp));
		  	
    	if (reason != null) {
    		// The recording action needs only a reason containing TRIGGER_ALARM. alarmTriggered is
    		// set above only on an exact match.
    		if (reason.contains("TRIGGER_ALARM")) {
    			RecordingControlWorker.enqueueRecordingAction(RecordingControlWorker.alarmPushNotification);
    		}
    	}
    }
    
    
    /**
     * Called by handleData while that data object is still open. It consumes that object's
     * remaining pairs and leaves endObject to the caller. The reminder values are read and
     * dropped, and the reminder itself is then requested from the server.
     */
    private void handleReminder(JsonReader rdr) throws IOException {
    	while (rdr.hasNext()) {
    		String name = rdr.nextName();
    		if ("reminder".equals(name)) {
    			rdr.beginObject();
    			while (rdr.hasNext()) {
    				String r_name = rdr.nextName();
    				if ("enabled".equals(r_name)) {
    					rdr.nextBoolean();
    				} else if ("minPastMidnight".equals(r_name)) {
    					rdr.nextInt();
    				} else if ("daymask".equals(r_name)) {
    					rdr.nextInt();
    				} else {
    					rdr.skipValue();
    				}
    			}
    			rdr.endObject();
    		} else {
    			rdr.skipValue();
    		}
    	}
    	ServerSync.requestBedtimeReminderUpdate();
    }
        
    /**
     * Reads a "newdata" or "event" object. Each reason is acted on as soon as it is read, before
     * later fields.
     */
    private void handleData(JsonReader rdr) throws IOException {
    	String reason = null;
    	
    	rdr.beginObject();
    	while (rdr.hasNext()) {
    		String name = rdr.nextName();
    		if ("providerId".equals(name)) {
    			if (rdr.peek() != JsonToken.NULL) {
    				rdr.nextString();
    			} else {
    				rdr.nextNull();
    			}
    		} else if ("reason".equals(name)) {
    			reason = rdr.nextString();
    			
    			if ("TRIGGER_ALARM".equals(reason)) {
    				this.alarmTriggered = true;
    			}
    			
    			if ("WIFI_STATUS".equals(reason)) {
    				ServerSync.requestSleeptrackerUpdate();
    			}
    			
    			if ("GDPR_CONSENT_REVOKED".equals(reason) || "CONSENT_REVOKED".equals(reason)) {
    				BedtimeReminderManager.cancelAlarm(SleepzApplication.getInstance());
    			}

    			// handleReminder reads every field still left in this object, including any that
    			// follow. Ping handling and the trigger notify are then skipped for this reason.
    			if ("BEDTIME_REMINDER_UPDATED".equals(reason)) {
    				handleReminder(rdr);
    				rdr.endObject();
    				return;
    			}
    			
    			handlePingReason(reason);
    			
    			try {
    				if (serverSyncEnabled) {
    					ServerSync.requestTriggerNotify(reason);
    				}
        		} catch (NullPointerException ex) {
        		}
    			
    			
			} else if ("timestampGmtMs".equals(name)) {
				rdr.nextLong();
			} else {
				rdr.skipValue();
			}
    	
    	}
    	rdr.endObject();
    }

    private void handleAck(JsonReader rdr) throws IOException {
    	rdr.beginObject();
    	while (rdr.hasNext()) {
    		String name = rdr.nextName();
    		if ("ackToken".equals(name)) {
    			ackToken = rdr.nextString();
    			ServerSync.requestTriggerAck(ackToken);
    		} else {
    			rdr.skipValue();
    		}
    	}
    	rdr.endObject();
    }

    private void handlePingReason(String reason) {
    	// The comparison ignores case, so "PING" also disables sync.
    	if ("ping".equalsIgnoreCase(reason)) {
    		serverSyncEnabled = false;
    	}
    }
    
    /**
     * Picks a broadcast action from the reason and deeplink. A missing reason defaults to
     * BEDTIME_REMINDER, so reason null with deeplink "home" gives DEEPLINK_ACTION. With reason
     * NEW_COACHING_WITH_TEXT, a deeplink is ignored and the coaching action is used.
     */
    private void showAlert(String alret, String reason, String deeplink, int badgeCount) {
		if (reason == null || reason.length() == 0) {
			reason = "BEDTIME_REMINDER";
		}
		
		String intent = null;
    	boolean importantNotification = false;
    
    	if (deeplink != null && deeplink.length()!=0 && !reason.equals("NEW_COACHING_WITH_TEXT")) {
    		intent = MyFirebaseMessagingService.DEEPLINK_ACTION;
    	} else {
    		switch (reason) {
	    		case "BEDTIME_REMINDER":
	    			intent = MyFirebaseMessagingService.BEDTIME_REMINDER_ACTION;
	    			break;
	    		case "NOTIFICATION_TEST":
	    			intent = MyFirebaseMessagingService.NOTIFICATION_TEST_ACTION;
	    			importantNotification = true;
	    			break;
	    		case "NEW_COACHING_WITH_TEXT":
	    			intent = MyFirebaseMessagingService.NEW_COACHING_ACTION;
	    			break;
	    		default:
		    		// Unknown reasons without a deeplink leave intent null, and the alert is
		    		// dropped below.
		    		intent = null;
    		}
		}
    	
    	if (alret == null || alret.length() == 0 || intent == null) {
    		return;
    	}
    	
    	// While Main is resumed the alert goes to in-app receivers as a broadcast. Otherwise it
    	// may become a system notification.
    	boolean notificationBar = !Main.isMainResumed();
    	
    	if (notificationBar) {
    		boolean isWizard = WizardActivity.getInstance() != null;
    		boolean wizardOnTop = false;
    		
    		if (isWizard && WizardActivity.getInstance().isTopLevelWizard()) {
    			wizardOnTop = true;
    		}
    		
			// showNotification is false only for a non-test alert while a recording is pending.
			// With no wizard it posts only when true; with a wizard it posts only when the wizard
			// is top level, pending or not.
			boolean showNotification = !importantNotification && RecordingManager.checkPending() ? false : true;
    		if ((isWizard == false && showNotification == true) || wizardOnTop) {
    			showNotification(alret, deeplink, badgeCount);
    		}
    	} else {
	    	Intent i = new Intent(intent);
	    	i.putExtra("ALERT_MESSAGE_EXTRA", alret);
	    	if (intent.equals(MyFirebaseMessagingService.DEEPLINK_ACTION)) {
        		i.putExtra("ALERT_DEEPLINK_EXTRA", deeplink);
        	}
	    	i.setPackage(AppContext.getPackageName()); // Make the broadcast private
	    	sendBroadcast(i);
    	}
    }
    
    /**
     * Builds the alert notification. Tapping it opens Main with the message, and with a deeplink
     * when one was given.
     */
    private void showNotification(String alret, String deeplink, int badgeCount) {
		TypedArray typed = obtainStyledAttributes(new int[]{ AppResources.Attributes2.notificationLargeIcon, AppResources.Attributes2.notificationSmallIcon});
		// Theme attributes pick the icons, falling back to the bundled drawables when the theme
		// does not define them.
		int largeIconRes = typed.getResourceId(0, AppResources.DrawableRes.notification_large_icon);
		int smallIconRes = typed.getResourceId(1, AppResources.DrawableRes.notification_small_icon);
		typed.recycle();
    	Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), largeIconRes);
    	
    	Intent intent = new Intent(this, Main.class);
    	intent.putExtra("ALERT_MESSAGE_EXTRA", alret);
    	if (deeplink != null) {
    		intent.putExtra("ALERT_DEEPLINK_EXTRA", deeplink);
    		intent.setAction(NOTIFICATION_DEEPLINK_ACTION);
    	}
    	
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per action. Each new
    	// alert therefore replaces the extras seen by older notifications of the same kind.
    	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    	RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    	boolean important = badgeCount != 0;
    	NotificationChannel channel = ForegroundServiceManager.getInstance().getChannel(true);
    	channel.setShowBadge(true);
    	
		// A badged alert always uses id 21475 and is not auto-cancelled; only a later push with
		// badge 0 removes it. Other alerts share id 11251820, each replacing the last.
		int id = important ? 21475 : 11251820;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel.getId())
	                .setContentTitle((CharSequence)getString(AppResources.Strings.notification_title))
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(smallIconRes)
                    .setVisibility(1)
                    .setShowWhen(false)
                    .setContentIntent(pendingIntent)
                    .setContentText(alret)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(alret))
					.setAutoCancel(!important);

		// The badge number is attached only when neither activation nor welcome is skipped.
		if (!AppConfig.SKIP_ACTIVATION && !AppConfig.SKIP_WELCOME && important) {
			builder.setNumber(badgeCount);
		}

    	NotificationManagerCompat mgr = NotificationManagerCompat.from(this);
    	mgr.notify(id, builder.build());
	}


}
