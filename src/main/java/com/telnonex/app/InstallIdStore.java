/*
 * Gives each install a random UUID, created on first use, saved in private shared preferences, and
 * kept in a static field for later calls.
 */
package com.telnonex.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstallIdStore
{
    private static String uniqueId;

    /**
     * Synchronized so that concurrent first calls cannot create two different ids.
     */
    public static synchronized String getUniqueId(Context context)
    {
        if (uniqueId == null)
        {
            final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID,
                    Context.MODE_PRIVATE);
            uniqueId = sharedPrefs.getString(PREF_UNIQUE_ID, null);

            if (uniqueId == null)
            {
                uniqueId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueId);
                // commit writes synchronously, so the id is saved before it is returned.
                editor.commit();
            }
        }
        return uniqueId;
    }
}
