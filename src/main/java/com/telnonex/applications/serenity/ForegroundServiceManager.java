/*
 * Keeps tracked services in step with whether any of the app's activities is started. While one
 * is, the services run normally; once none is, or the screen turns off, each is promoted to a
 * foreground service with a shared ongoing notification. Services join through startTracking or
 * attachService and leave through removeService or detachService, which also pair acquire and
 * release on one partial wake lock. Activity start and stop callbacks drive updateActivityCount,
 * which calls enterForeground or enterBackground on each transition. Those methods also register
 * or unregister the screen-off/locale receiver and send session analytics. Notification channels
 * are created lazily and dropped after a locale change so they are rebuilt.
 */
package com.telnonex.applications.serenity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.work.WorkManager;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.tasks.AnalyticsUpload;
import com.telnonex.support.AppContext;
import com.telnonex.support.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

// Singleton that tracks running services and keeps them in the foreground
// while no activity of the app is started.
public class ForegroundServiceManager implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private static ForegroundServiceManager instance;

    private final Logger log = Logger.forClass(getClass());

    /**
     * Created on the first startTracking call and shared by all services. Wake locks count
     * references by default, so each acquire needs a matching release in removeService.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * The same id is used for every service, so all promoted services share one notification slot.
     */
    private int notificationId = -1091568946;

    private NotificationChannel noisyChannel = null;
    private NotificationChannel quietChannel = null;

    private NotificationManager notificationManager;

    private final Context appContext = SleepzApplication.getInstance();

    private long sessionStart;

    /**
     * Registered only between enterForeground and enterBackground. Screen-off promotes the
     * services. A locale change clears both cached channels, so the next createChannels registers
     * them again with localized names.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    setInForeground(true);
                    break;
                case Intent.ACTION_LOCALE_CHANGED:
                    // if the locale changes, need to re-do the channels so the names are correctly localized
                    synchronized (ForegroundServiceManager.this) {
                        noisyChannel = null;
                        quietChannel = null;
                    }
                    break;
            }
        }
    };

    /**
     * Guarded by its own monitor. Readers copy the set under that lock and iterate the copy, so
     * startForeground runs without holding the lock.
     */
    private final HashSet<Service> foregroundServices = new HashSet<>();

    public static ForegroundServiceManager getInstance() {
        if (instance == null) {
            instance = new ForegroundServiceManager();
        }
        return instance;
    }

    private ForegroundServiceManager() {
        notificationManager = (NotificationManager) SleepzApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void attachService(Service service, Intent intent) {
        startTracking(service, intent, null, notificationId);
    }

    public void startTracking(Service service, Intent intent, Notification notification, int id) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ServiceForegroundTracker");
        }
        // Acquired on every call, even for a service that is already tracked; each removeService
        // releases one hold.
        wakeLock.acquire();

        // Set by startServiceSafely when it fell back to startForegroundService. That call obliges
        // the service to call startForeground promptly, so such a service is promoted even while
        // the keyguard is up.
        boolean forceForeground = false;
        if (intent != null) {
            forceForeground = intent.getBooleanExtra("com.telnonex.applications.serenity.FORCE_FOREGROUND_SERVICE", false);
        }

        synchronized (foregroundServices) {
            foregroundServices.add(service);
        }

        // While locked and not forced, the service stays unpromoted here until enterBackground or
        // the screen-off receiver promotes it.
        if (forceForeground || isUnlocked()) {
            if (notification == null) {
                notification = buildNotification(getChannel(false));
            }
            if (service instanceof SoundService) {
                // the sound service runs as a media playback foreground service
                service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                service.startForeground(id, notification);
            }
        }
    }

    public void detachService(Service service) {
        removeService(service, true);
    }

    public void removeService(Service service, boolean removeNotification) {
        synchronized (foregroundServices) {
            foregroundServices.remove(service);
        }
        service.stopForeground(removeNotification);

        // Releasing an unheld reference-counted wake lock throws, hence the isHeld check.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Runs when the last activity stops, or on screen-off with a null activity. It assumes
     * enterForeground registered the receiver, since unregistering one that isn't registered
     * throws IllegalArgumentException.
     */
    private synchronized void enterBackground(Activity activity) {
        SleepzApplication.getInstance().unregisterReceiver(screenReceiver);

        sendSessionEvent(activity);

        List<Service> services;
        synchronized (foregroundServices) {
            services = new ArrayList<>(foregroundServices);
        }

        for (Service service : services) {
            if (service instanceof SoundService) {
                // the sound service runs as a media playback foreground service
                service.startForeground(notificationId, buildNotification(getChannel(false)), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                service.startForeground(notificationId, buildNotification(getChannel(false)));
            }
        }
    }

    /**
     * Reverses enterBackground: it listens for screen-off and locale changes, starts a new
     * analytics session and demotes every tracked service, removing its notification.
     */
    private synchronized void enterForeground(Activity activity) {
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // add a reciever to let us know when the locale changes (so we can regenerate the channels if so)
        screenFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            SleepzApplication.getInstance().registerReceiver(screenReceiver, screenFilter);
        } else {
            SleepzApplication.getInstance().registerReceiver(screenReceiver, screenFilter, Context.RECEIVER_EXPORTED);
        }

        sendForegroundEvent(activity);

        List<Service> services;
        synchronized (foregroundServices) {
            services = new ArrayList<>(foregroundServices);
        }

        for (Service service : services) {
            service.stopForeground(true);
        }
    }

    public Notification createNotification() {
        return buildNotification(getChannel(false));
    }

    /**
     * The stop action cancels the WorkManager work whose id is this uuid, the running work's own id.
     */
    public Notification buildActionNotification(String title, UUID uuid) {
        WorkManager workManager = WorkManager.getInstance(appContext);
        PendingIntent pendingIntent = workManager.createCancelPendingIntent(uuid);
        Notification.Builder builder = newNotificationBuilder(getChannel(false), title);
        builder.setOngoing(true);
        builder.addAction(android.R.drawable.ic_delete, appContext.getString(R.string.notification_action_stop), pendingIntent);
        return finishNotification(builder);
    }


    private Notification buildNotification(final NotificationChannel channel) {
        return finishNotification(newNotificationBuilder(channel, appContext.getText(R.string.notification_text)));
    }

    private Notification finishNotification(Notification.Builder builder) {
        // Makes sure the channel the builder refers to by id is registered before the notification
        // is built.
        createChannels();
        Intent notificationIntent = new Intent(SleepzApplication.getInstance(), Main.class);
        // Every notification opens Main when tapped. Request code 0 and an identical intent mean
        // all of them share one PendingIntent, and from API 31 a mutability flag such as
        // FLAG_IMMUTABLE is required.
        PendingIntent intent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(intent);
        return builder.build();
    }

    private Notification.Builder newNotificationBuilder(NotificationChannel channel, CharSequence text) {
        // The builder uses only the channel's id. Sound and vibration are cleared on the cached
        // channel object itself.
        channel.setVibrationPattern(null);
        channel.setSound(null, null);
        Notification.Builder builder = new Notification.Builder(appContext, channel.getId())
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(appContext.getString(R.string.notification_title))
                .setContentText(text);
        return builder;
    }

    private synchronized void createChannels() {
        if (noisyChannel == null) {
            // Each channel is registered only while its field is null. Registering an id that
            // already exists updates its name and description, which is how a locale change
            // relocalizes the channels.
            noisyChannel = new NotificationChannel("Slleptracker Noisy Channel", SleepzApplication.getInstance().getResources().getString(R.string.noisy_channel_name), NotificationManager.IMPORTANCE_HIGH);
            // set the description
            noisyChannel.setDescription(SleepzApplication.getInstance().getResources().getString(R.string.channel_description));
            // lights and vibrations to highlight the channel
            noisyChannel.enableLights(true);
            noisyChannel.setLightColor(Color.RED);
            noisyChannel.enableVibration(true);
            noisyChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500});
            notificationManager.createNotificationChannel(noisyChannel);
        }
        if (quietChannel == null) {
            quietChannel = new NotificationChannel("Sleeptracker Channel", SleepzApplication.getInstance().getResources().getString(R.string.quiet_channel_name), NotificationManager.IMPORTANCE_LOW);
            // set the description
            quietChannel.setDescription(SleepzApplication.getInstance().getResources().getString(R.string.channel_description));
            notificationManager.createNotificationChannel(quietChannel);
        }
    }

    public NotificationChannel getChannel(boolean makeNoise) {
        createChannels();
        // Every notification built in this class asks for the quiet channel.
        return makeNoise ? noisyChannel : quietChannel;
    }

    public void deleteChannels() {
        // These ids must match the literals in createChannels. Clearing the fields makes the next
        // getChannel register the channels again.
        notificationManager.deleteNotificationChannel("Slleptracker Noisy Channel");
        notificationManager.deleteNotificationChannel("Sleeptracker Channel");
        quietChannel = null;
        noisyChannel = null;
    }

    private int activityCount = 0;

    private void updateActivityCount(int delta, Activity activity) {
        activityCount += delta; // balance can be negative; clamp it at zero
        if (activityCount < 0) {
            activityCount = 0;
        }
        // Example: the count is 0 and inForeground is true. An activity starts, the count becomes
        // 1, enterForeground runs and inForeground turns false. A second start (count 2) does
        // nothing. Stops bring the count back to 0, enterBackground runs and inForeground is true
        // again.
        if (activityCount > 0 && inForeground) {
            enterForeground(activity);
        } else if (activityCount == 0 && !inForeground) {
            enterBackground(activity);
        }
        inForeground = activityCount == 0;
    }

    /**
     * True while the tracked services are meant to be in the foreground, that is, while no
     * activity is started.
     */
    private boolean inForeground = true;

    /**
     * Acts only on a real change. On screen-off (true) with an activity started, it promotes the
     * services and sets the flag, so the activity's later stop finds nothing left to do.
     */
    private void setInForeground(boolean foreground) {
        boolean wasForeground = inForeground;
        inForeground = foreground;
        if (!wasForeground && foreground) {
            enterBackground(null);
        } else if (wasForeground && !foreground) {
            enterForeground(null);
        }
    }

    public boolean isUnlocked() {
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        boolean inBackground = (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        KeyguardManager myKM = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
        // The result depends only on the keyguard: true when it is not restricting input.
        boolean unlocked = !myKM.inKeyguardRestrictedInputMode();
        return unlocked;
    }

    // calls startService(), but starts a foreground service instead if that throws.
    public static void startServiceSafely(Intent intent) {
        try {
            SleepzApplication.getInstance().startService(intent);
        } catch (IllegalStateException e) {
            // The flag makes startTracking promote the service even while locked, as
            // startForegroundService requires.
            intent.putExtra("com.telnonex.applications.serenity.FORCE_FOREGROUND_SERVICE", true);
            SleepzApplication.getInstance().startForegroundService(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        updateActivityCount(1, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        updateActivityCount(-1, activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void sendForegroundEvent(Activity activity) {
        // Marks the start of the session that sendSessionEvent later measures. The upload is sent
        // only when the caller is an ActivityBase, so the null-activity path sends nothing.
        sessionStart = System.currentTimeMillis();
        SleepzApplication.setSessionStartMs(sessionStart);
        if (activity != null && activity instanceof ActivityBase) {
            AnalyticsUpload task = new AnalyticsUpload((ActivityBase) activity);
            task.setDeploymentInfo(activity.getString(R.string.analytics_version_key),
                    Version.getVersionForServer());
            task.addEvent("foreground");
            task.prepare().execute();
        }
    }

    private void sendSessionEvent(Activity activity) {
        // Falls back to the application context when activity is null, as on the screen-off path.
        ContextWrapper context = activity;
        if (activity == null) {
            context = SleepzApplication.getInstance();
        }
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put(context.getString(R.string.analytics_session_length_key),
                Analytics.roundedElapsed(sessionStart));
        Analytics.sendInBatches(context.getString(R.string.analytics_session_event), eventData);
    }

}
