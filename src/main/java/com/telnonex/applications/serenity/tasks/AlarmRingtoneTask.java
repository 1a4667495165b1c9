/*
 * Fetches the alarm schedule from the server, then sets the stored alarm sound from the first
 * local alarm's sound name. A built-in sound of the same name is preferred, then a media track
 * with exactly that title, then the first built-in sound. With no alarms it sets the first-alarm
 * flag and clears the stored sound.
 */
package com.telnonex.applications.serenity.tasks;

import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Alarm;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLException;

public class AlarmRingtoneTask extends MessageTask
{
  public AlarmRingtoneTask(ScreenFragment screenFragment, Handler handler)
  {
    super(screenFragment, handler);
  }

  public AlarmRingtoneTask(ActivityBase activityBase)
  {
    super(activityBase);
  }

  @Override
  protected Object doWork(String... params) throws EOFException, UnsupportedEncodingException,
    MalformedURLException,
    SocketException, SocketTimeoutException,
    UnknownHostException, SSLException
  {
    // The schedule request runs before the local alarms are read; if it throws one of the declared
    // exceptions, applyAlarmRingtone is never reached and the stored sound is left as it was.
    getServerClient().getAlarmSchedule(Version.getVersionForServer());

    applyAlarmRingtone();

    return 200;
  }

  private void applyAlarmRingtone()
  {
    List<Alarm> alarm = FSPDatabase.getInstance().getUserAccount().getAlarms();
    if(alarm.size() > 0) {
      String ringtone = alarm.get(0).getSound();

      Resources resources = SleepzApplication.getInstance().getResources();
      // The two arrays are parallel: the name at index i pairs with the resource at index i, so
      // they must keep the same length and order.
      String[] sounds = resources.getStringArray(AppResources.ArrayIds.alarmSoundNames);
      String[] soundIds = resources.getStringArray(AppResources.ArrayIds.alarmSoundResources);
      for(int i = 0; i < sounds.length; i++) {
        String soundName = sounds[i];
        if(soundName.equals(ringtone)) {
          String soundId = soundIds[i];
          Uri uri = AppUtils.getResourceUri(soundId);
          AppPrefs.setAlarmSound(uri, soundName);
          return;
        }
      }

      // If we reach this point, then we haven't found a matching built-in ringtone. Look for a matching media track next.
      try (Cursor cursor = MediaQueryTask.queryTracks(null, ringtone)) {
        // try-with-resources closes the cursor on every path, including the early returns; a null
        // cursor or an empty one goes straight to the default sound.
        if (cursor != null && cursor.moveToFirst()) {
          while (!cursor.isAfterLast()) {

            if (MediaQueryTask.getTitle(cursor).equals(ringtone)) {
              AppPrefs.setAlarmSound(MediaQueryTask.getFileUri(cursor), MediaQueryTask.getTitle(cursor));
              return;
            }
            cursor.moveToNext();
          }
        }

        // If we reach this point, then no matching ringtone was found. We apply the first default ringtone instead.
        applyRingtone(soundIds, sounds);
        return;
      } catch(Exception e) {
        // Any failure in the media lookup or in applyRingtone is printed, then control falls
        // through to clear the stored sound below.
        e.printStackTrace();
      }
    } else { // No alarm is configured.
      AppPrefs.setFirstAlarm(true);
    }
    AppPrefs.setAlarmSound((Uri) null, null); // Clear the alarm sound.
  }

  /**
   * Both arrays must be non-empty; index 0 is the fallback sound.
   */
  private void applyRingtone(String[] resIds, String[] names)
  {
    AppPrefs.setAlarmSound(AppUtils.getResourceUri(resIds[0]), names[0]);
  }

  @Override
  protected int getMessageType()
  {
    return 2010;
  }
}
