/*
 * Compile-time switches and server constants that other classes read, such as the build type label
 * in Version and the wizard's choice of first screen.
 */
package com.telnonex.applications.serenity;

public class AppConfig {

    public static final boolean DEBUG = false;
    public static final boolean SKIP_ACTIVATION = true;
    public static final boolean SKIP_WELCOME = false;

    public static final String SERVER_HOST = "app-service.example";
    public static final String DEEPLINK_PATH = "/static/app/deeplinks/tsi1";
}
