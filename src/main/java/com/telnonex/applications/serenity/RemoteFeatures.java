package com.telnonex.applications.serenity;

/**
 * Whether the analysis screen offers the actions that go through the account's e-mail report
 * (wake-up and send report). The same builds offer the e-mail report in the settings.
 */
public final class RemoteFeatures {

    public static boolean isEnabled() {
        return AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME;
    }
}
