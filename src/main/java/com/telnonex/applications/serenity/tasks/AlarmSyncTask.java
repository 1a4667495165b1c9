/*
 * Saves an alarm locally, asks the server to resync its alarm schedule, then sends the cloud
 * service one of two messages. If an alarm should fire, it sends the next alarm moment with its
 * wake window. Otherwise it sends only the timezone offset for the station's device. doWork runs
 * the steps in a fixed order: the local save, the schedule trigger, a cancellation check, and
 * finally one cloud call whose Result is stored and returned. Both cloud calls build a fresh
 * client and send the default zone's current UTC offset in seconds.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.actrack.ActrackClientBase.Result;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Alarm;
import com.telnonex.smartbed.flan.dao.Station;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.TimeZone;

import javax.net.ssl.SSLException;

public class AlarmSyncTask extends MessageTask {

    private final long userId;
    private final Alarm alarm;
    private final ScreenFragment screen;
    /**
     * Device whose id every cloud call here uses; the station doWork reads from the screen goes
     * only to shouldSendAlarm.
     */
    private final Station station;

    public AlarmSyncTask(ScreenFragment screenFragment, Station station, long userId, Alarm alarm, Handler messageHandler) {
        super(screenFragment, messageHandler);
        this.userId = userId;
        this.alarm = alarm;
        this.screen = screenFragment;
        this.station = station;
    }

    @Override
    protected String getErrorTitle() {
        return activity.getString(R.string.alarm_update_error_title);
    }

    @Override
    protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {

        // Saving first keeps the local alarm even if the network steps below fail or the task is
        // cancelled.
        FSPDatabase.getInstance().getUserAccount().saveAlarm(alarm);

        // Any exception from the schedule trigger is caught and ignored, so the cloud alarm
        // message below is still attempted.
        try {
            //Trigger alarm sync
            getServerClient().setAlarmSchedule(Version.getVersionForServer());
        } catch (Exception e) {

        }

        // A cancelled task stops after the local save and the schedule trigger, before any alarm
        // message, and returns null.
        if (isCancelled()) {
            return null;
        }

        Station station = screen.requireStation(false);
        Result result;
        // Work out which message to send.
        if (shouldSendAlarm(alarm, station)) {
            // Builds today's alarm moment in the default zone as midnight plus the alarm's seconds
            // since midnight, so 25200 gives 07:00. If that moment has already passed, tomorrow's
            // is used.
            ZonedDateTime now = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS).plusSeconds(alarm.getTimeSinceMidnightSecs());
            if (now.isBefore(ZonedDateTime.now())) {
                now = now.plusDays(1L);
            }

            ZonedDateTime utc = now.truncatedTo(ChronoUnit.SECONDS).withZoneSameInstant(ZoneOffset.UTC);
            long epoch = utc.getLong(ChronoField.EPOCH_DAY);
            long sec = utc.get(ChronoField.SECOND_OF_DAY);
            // Whole seconds since the Unix epoch in UTC are epoch day times 86400 plus second of
            // day; day 19000 at 07:00 UTC gives 19000*86400+25200 = 1641625200.
            long alarmTimeSecs = epoch * 86400 + sec;
            result = sendAlarmTimeRange(userId, alarmTimeSecs, alarm.getWindowSecs(), this.station.getDeviceId());
        } else {
            // With no alarm to send, only the user, the offset and the device are sent.
            result = sendAlarmTime(userId, this.station.getDeviceId());
        }

        storeResult(result);
        result.isSuccess();
        return result;
    }

    /**
     * Sends the specified alarm time to the cloud service.
     *
     * @param userId     user to send to.
     * @return user sync status.
     */
    private Result sendAlarmTime(long userId, long stationId) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // Offset of the default zone from UTC at this moment, including any daylight saving shift,
        // in seconds; UTC+02:00 gives 7200000 ms / 1000 = 7200.
        int dstSecs = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        CloudApiClient client = SleepzApplication.createCloudClient(activity);

        return client.setAlarmTime(userId, dstSecs, stationId);
    }

    /**
     * Sends the alarm time range to the cloud service.
     *
     * @return user sync status.
     */
    private Result sendAlarmTimeRange(long userId, long requestedAlarm, long timeWindowSecs, long stationId) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
        // Same offset calculation as sendAlarmTime, sent along with the alarm time and its window.
        int dstSecs = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        CloudApiClient client = SleepzApplication.createCloudClient(activity);
        return client.setAlarmTimeRange(userId, dstSecs, requestedAlarm, timeWindowSecs, stationId);
    }

    /**
     * With the auto-sleep opt-in off, the alarm's enabled flag decides; with it on,
     * CommonUtils.isAlarmActiveToday decides.
     */
    private boolean shouldSendAlarm(Alarm alarm, Station station) {
        if (!AppPrefs.isOptinAutosleepEnabled()) {
            return alarm.isEnabled();
        }

        return CommonUtils.isAlarmActiveToday(alarm);
    }

    @Override
    protected int getMessageType() {
        return 2034;
    }

    public long getUserId() {
        return userId;
    }
}
