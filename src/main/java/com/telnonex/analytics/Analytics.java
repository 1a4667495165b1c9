/*
 * Keeps process-wide analytics settings in static fields: an enabled flag and one user key/value
 * pair. Screen and activity names get "scr." or "act." prefixes and go to trackEvent, while
 * trackActivityWithData goes through sendInBatches, which splits a data map into numbered events.
 * Several tracking and setup methods have empty bodies, so calls to them have no effect here.
 * roundedElapsed formats an elapsed time in 30-second steps.
 */
package com.telnonex.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Analytics {

    private static boolean enabled=false;
    private static String userKey;
    private static String userValue;

    public static void init(Context applicationContext, final String userName, final String version, final int appIcon, final Gender gender, final String fullName) {
    }

    public static void setUserDetails(final Gender gender, final int length) {
    }

    /**
     * While userValue is non-null, this pair is added to every batch built by sendInBatches.
     */
    public static void setUser(final String key, final String value) {
        userKey = key;
        userValue = value;
    }

    public enum Gender {MALE, FEMALE, UNKNOWN};


    public static void setEnabled(boolean enabled) {
        Analytics.enabled = enabled;
    }

    public static void trackScreen(final String screen) {
        trackEvent("scr."+screen);
    }

    public static void trackEvent(final String event) {
    }

    public static void trackEventWithData(final String event, final Map<String, String> map) {
    }

    public static void trackPage(final String title) {
    }

    public static void logEvent(final String event) {

    }

    public static void trackActivity(String name) {
        trackEvent("act."+name);
    }

    public static void trackActivityWithData(String name, Map<String,String> map) {
        sendInBatches( "act."+name, map);
    }


    /**
     * Changes the caller's map: entries are removed as they are copied into batches, and the user
     * entry is added to the last batch, so the map must allow removal and insertion. Does nothing
     * while disabled.
     */
    public static void sendInBatches(final String event, final Map<String, String> map) {
        if (!enabled) return;

        // each batch holds at most ten entries, one of them the user entry when set
        final int max = userValue!=null ? 9:10;

        int left = map.size();
        ArrayList<Map<String,String>> list = new ArrayList<>();
        // Example with a user value and 20 entries: max is 9, so two batches of 9 entries plus the
        // user entry leave 2, which form a third batch; an empty map yields no events.
        while (left > max) {
            Map<String,String> nextMap = new HashMap<>(20);
            if (userValue!=null) nextMap.put(userKey,userValue);
            Iterator<String> iterator = map.keySet().iterator();

            int count = 0;
            while (iterator.hasNext() && count<max) {
                final String next = iterator.next();
                nextMap.put(next,map.get(next));
                iterator.remove();
                count++;
            }
            list.add(nextMap);
            left = map.size();

        }

        if (left>0) {
            if (userValue!=null) map.put(userKey, userValue);
            list.add(map);
        }


        final int size = list.size();
        for (int i=0; i<size; i++) {
            // The first batch keeps the plain event name and later batches get -2, -3 and so on,
            // for example act.x, act.x-2, act.x-3.
            String cat = i==0 ? event :  event +"-"+Integer.toString(i+1);
            trackEventWithData(cat,list.get(i));
        }

    }

    /**
     * Counts whole 30-second blocks since startTime, adds one, and gives the result in seconds: 1
     * ms gives 30, 29999 ms gives 30, and 30000 ms gives 60. Zero or negative elapsed time gives
     * "0".
     */
    public static String roundedElapsed(long startTime) {
        long elapsed = System.currentTimeMillis()-startTime;
        if (elapsed>0) {
            elapsed = ((int)((elapsed+30000)/30000))*30;
        } else {
            elapsed=0;
        }
        return Integer.toString((int)elapsed);
    }

}
