package com.telnonex.permission;

import android.Manifest;
import android.os.Build;

/**
 * Ensure that the correct app permissions are requested by Android Version.
 */
class PermissionGroups {

    /**
     * Permissions necessary for the app to interact with Bluetooth.
     * Above SDK 30: BLUETOOTH_CONNECT and BLUETOOTH_SCAN, otherwise ACCESS_FINE_LOCATION.
     */
    static final String[] BLUETOOTH_GROUP =
        Build.VERSION.SDK_INT > Build.VERSION_CODES.R
            ? new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Permissions necessary for the app to use the Camera.
     */
    static final String[] CAMERA_GROUP = { Manifest.permission.CAMERA };

    /**
     * Permissions necessary for the app to access the coarse location.
     */
    static final String[] COARSE_LOCATION_GROUP =
        { Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Permissions necessary for the app to access the fine location.
     * Above SDK 30: ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION, otherwise ACCESS_FINE_LOCATION only.
     */
    static final String[] LOCATION_GROUP =
        Build.VERSION.SDK_INT > Build.VERSION_CODES.R
            ? new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            }
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Permissions necessary for the app to play audio.
     * From SDK 33: READ_MEDIA_AUDIO, otherwise READ_EXTERNAL_STORAGE.
     */
    static final String[] AUDIO_GROUP =
        Build.VERSION.SDK_INT >= 33
            ? new String[]{Manifest.permission.READ_MEDIA_AUDIO }
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Permissions necessary for the app to post Notifications.
     * From SDK 33: POST_NOTIFICATIONS, otherwise none (notifications need no runtime permission).
     */
    static final String[] NOTIFICATION_GROUP =
        Build.VERSION.SDK_INT >= 33
            ? new String[]{Manifest.permission.POST_NOTIFICATIONS}
            : new String[]{};

    /**
     * Permissions necessary for the app to access the WiFi.
     * From SDK 33: NEARBY_WIFI_DEVICES, otherwise ACCESS_FINE_LOCATION.
     */
    static final String[] WIFI_GROUP =
        Build.VERSION.SDK_INT >= 33
            ? new String[]{Manifest.permission.NEARBY_WIFI_DEVICES}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Permissions necessary for the app to write to external storage.
     */
    static final String[] WRITE_STORAGE_GROUP = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
}
