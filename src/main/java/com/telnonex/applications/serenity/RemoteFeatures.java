package com.telnonex.applications.serenity;

/**
 * Whether the sleep card's remote actions (re-analysing a night on the server, sending its
 * report) are offered. They follow the config's recording-refresh switch.
 */
public final class RemoteFeatures {

    private RemoteFeatures() {
    }

    public static boolean isEnabled() {
        return ConfigManager.isRecordingRefreshEnabled();
    }
}
