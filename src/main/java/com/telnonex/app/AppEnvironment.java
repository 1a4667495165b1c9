package com.telnonex.app;

import android.content.Context;

import com.telnonex.applications.serenity.ConfigManager;

/**
 * Names the server environment this build talks to (PROD, STAGE, DEV, DEV_PRIME), as chosen by
 * ConfigManager from the package name.
 */
public final class AppEnvironment {

    private AppEnvironment() {
    }

    public static String from(Context context) {
        return ConfigManager.getEnvironment().name();
    }
}
