/*
 * Holds build metadata and the app's package, version name and version code, which init fills in,
 * and formats them as a version string for the server and as a multi-line report.
 */
package com.telnonex.applications.serenity;

public class Version {

    public static final String BUILD_TIME = "Fri May 14 16:59:20 2021";
    public static final String REVISION = "5dc3ddcc82";
    /**
     * Follows AppConfig.DEBUG, so it is fixed when the class is compiled.
     */
    public static final String BUILD_TYPE = AppConfig.DEBUG ? "DEBUG" : "RELEASE";
    private static String appPackage = "";
    private static String versionName = "";
    private static String versionCode = "";
    private static boolean initialized = false;

    public static String getVersionForServer() {
        // Appends "D" in debug builds. Before init runs it gives an empty string in release
        // builds.
        return versionName + (AppConfig.DEBUG ? "D" : "");
    }

    public static String fullString() {
        // Writes one tab-separated label/value pair per line, each line ending in a newline.
        // Fields not yet set by init print empty.
        return "Manifest project:\t" + appPackage
                + "\n" + "Version name:\t" + versionName
                + "\n" + "Version code:\t" + versionCode
                + "\n" + "SVN Revision:\t" + REVISION
                + "\n" + "Build time:\t" + BUILD_TIME
                + "\n" + "Build type:\t" + BUILD_TYPE + "\n";
    }

    public static String getVersionString() {
        return versionName;
    }

    public static void init(String pkg, String vname, String vcode) {
        if (!initialized) {
            versionCode = vcode;
            versionName = vname;
            appPackage = pkg;
        }
    }
}
