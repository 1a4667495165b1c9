/*
 * Maps each app feature to the runtime permissions it needs on the running Android version and
 * checks whether they are granted. It also builds an Intent that opens the system settings page
 * where the user can change them. Each constant holds an array from PermissionGroups and a
 * settings action, which defaults to the app details page.
 */
package com.telnonex.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.telnonex.support.AppContext;

/**
 * This class serves as a convenient enum to manage permissions for this app.
 */
public enum AppPermission {
    BLUETOOTH(PermissionGroups.BLUETOOTH_GROUP),
    CAMERA(PermissionGroups.CAMERA_GROUP),
    LOCATION_COARSE(PermissionGroups.COARSE_LOCATION_GROUP),
    LOCATION_FINE(PermissionGroups.LOCATION_GROUP),
    NOTIFICATIONS(PermissionGroups.NOTIFICATION_GROUP, "android.settings.APP_NOTIFICATION_SETTINGS"),
    READ_AUDIO_MEDIA(PermissionGroups.AUDIO_GROUP),
    WIFI(PermissionGroups.WIFI_GROUP),
    WRITE_STORAGE(PermissionGroups.WRITE_STORAGE_GROUP);

    private final String[] permissions;
    private final String settingsAction;

    /**
     * All permissions must be granted; an empty array, as NOTIFICATIONS has below SDK 33, counts
     * as granted.
     */
    public boolean isGranted() {
        boolean allGranted = true;

        for (String permission : getPermissions()) {
            allGranted =
                allGranted
                    && (AppContext.getContext().checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED);
        }

        return allGranted;
    }

    public boolean isDenied() {
        return !isGranted();
    }

    /**
     * Only denied permissions are asked about, and every one of them must want a rationale; when
     * none are denied, the result is true.
     */
    public boolean shouldShowRationale(Activity activity) {
        boolean shouldShow = true;

        for (String permission : getPermissions()) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                shouldShow =
                    shouldShow && activity.shouldShowRequestPermissionRationale(permission);
            }
        }

        return shouldShow;
    }

    public Intent createSettingsIntent() {
        final Intent intent = new Intent(settingsAction);

        // The notification settings page receives the package as an extra, while the other pages
        // receive it as a "package:" URI.
        if (settingsAction == Settings.ACTION_APP_NOTIFICATION_SETTINGS) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, AppContext.getPackageName());
        } else {
            intent.setData(Uri.fromParts("package", AppContext.getPackageName(), null));
        }

        return intent;
    }

    AppPermission(String[] permissions) {
        this(permissions, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    AppPermission(String[] permissions, String settingsAction) {
        this.permissions = permissions;
        this.settingsAction = settingsAction;
    }

    public String[] getPermissions() {
        return permissions;
    }

}
