/*
 * Static helpers that turn stored values into display text and read device state for screens.
 * Height and weight are shown in metric or imperial units according to AppPrefs, using the two
 * conversion methods at the end of the class and string resources fetched through
 * SleepzApplication. Time helpers build formats from the device's 12/24-hour setting and default
 * locale, and getShortTimeFormat passes the result of uses24HourClock into getBestDateFormat.
 * Other helpers compare dotted version strings, queue hide operations for pane fragments in a
 * caller's transaction, build resource URIs and measure usable screen size according to API level.
 */
package com.telnonex.applications.serenity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telnonex.support.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {
    private static Logger log = Logger.forClass(AppUtils.class);

    /**
     * Treats timeSeconds as an offset from midnight. The value is widened to milliseconds with
     * 1000L so large inputs do not overflow int, and the formatter is pinned to GMT so no local
     * zone shift is added. For example, 27000 becomes 7:30 and is shown in the device's 12- or
     * 24-hour style.
     */
    public static String formatTime(int timeSeconds, ActivityBase activityBase) {
        Date time = new Date(timeSeconds * 1000L);
        DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(activityBase);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(time);
    }

    public static String formatHeight(double heightMeters) {
        if (AppPrefs.isMetricHeight()) {
            // Metric truncates to whole centimetres, so 1.759 m shows as 175.
            int cm = (int) (heightMeters * 100);
            return SleepzApplication.getInstance().getString(AppResources.Strings.heightCentimetersFormat, cm);
        }
        else {
            // Imperial rounds to the nearest inch before splitting into feet and inches: 1.75 m is
            // about 68.90 in, adding .5 and truncating gives 69, which is 5 ft 9 in.
            int heightInches = (int) (metersToInches(heightMeters) + .5);
            int feet = heightInches / 12;
            int inches = heightInches % 12;
            return SleepzApplication.getInstance().getString(AppResources.Strings.heightFeetInchesFormat, feet, inches);
        }
    }

    /**
     * Math.round returns the nearest int of value times ten, so 2.46 becomes 24.6, then 25, then
     * 2.5.
     */
    public static float roundToTenth(float value) {
        return Math.round(value * 10) / 10f;
    }

    /**
     * The weight reaches the format resource as a double, so any rounding of the shown number
     * comes from that resource's pattern; for imperial units the value is converted to pounds
     * first.
     */
    public static String formatWeight(double weightKG) {
        if (AppPrefs.isMetricWeight()) {
            return SleepzApplication.getInstance().getString(AppResources.Strings.weightKilogramsFormat, weightKG);
        }
        else {
            double weightLb = kilogramsToPounds(weightKG);
            return SleepzApplication.getInstance().getString(AppResources.Strings.weightPoundsFormat, weightLb);
        }
    }

    /**
     * Returns a SimpleDateFormat built from the best localized pattern for the given skeleton
     * in the default locale.
     */
    public static SimpleDateFormat getBestDateFormat(String skeleton) {
        // The skeleton names only the wanted fields, such as Hm, and the platform returns a
        // pattern with the locale's field order and separators; the SimpleDateFormat built from it
        // also uses the default locale.
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(),skeleton);
        return new SimpleDateFormat(pattern);
    }

    /*
     * Russian is always treated as using a 24 hour clock.
     */
    public static boolean uses24HourClock(Context context) {
        // The device 24-hour setting alone is enough here; the language check only adds cases
        // where that setting is off.
        return android.text.format.DateFormat.is24HourFormat(context)
                    || Locale.getDefault().getLanguage().equals("ru");
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both give false rather than an
        // exception.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * atTime is epoch milliseconds; the result is the default zone's offset from UTC in
     * milliseconds at that instant, including daylight saving, so two dates can give different
     * values in the same zone.
     */
    public static int getTimeZoneOffset(long atTime) {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getOffset(atTime);
    }

    /**
     * Lengths must match here, so comparing 1.2 with 1.2.0 throws AssertionError.
     */
    public static int compareVersions(String version1, String version2) {
        return compareVersions(version1, version2, false);
    }

    // Compares dot-separated numeric version strings part by part.
    public static int compareVersions(String version1, String version2, boolean allowLengthMismatch) {
        // split takes a regex, so the dot is escaped; each part must parse as an int after
        // trimming or NumberFormatException is thrown.
        String[] part1 = version1.split("\\.");
        String[] part2 = version2.split("\\.");

        // Without allowLengthMismatch, different part counts are rejected before any part is
        // parsed.
        if ((part1.length != part2.length) && !allowLengthMismatch) {
            throw new AssertionError();
        }

        int compareLength = Math.min(part1.length, part2.length);
        for (int i = 0; i < compareLength; i++) {
            int value1 = Integer.parseInt(part1[i].trim());
            int value2 = Integer.parseInt(part2[i].trim());
            if (value1 != value2) {
                // Only the sign of the result matters. Parts are compared as numbers, not text:
                // 1.10 against 1.9 compares 10 with 9 and returns 1.
                return value1 - value2;
            }
        }

        // When all shared parts are equal, the version with more parts counts as larger: 1.2.0
        // against 1.2 returns 1.
        return part1.length - part2.length;
    }

    /**
     * Only adds hide operations to the caller's transaction; nothing is removed and the caller
     * must commit. Inserting into the main pane hides the detail and overlay panes. Inserting into
     * the single pane also hides the side and main panes. Any other id changes nothing.
     */
    public static void removeFragments(FragmentManager fragmentManager, FragmentTransaction transaction, int currentlyInsertedId) {
        if (currentlyInsertedId == AppResources.Ids.singlePaneContainer || currentlyInsertedId == AppResources.Ids.mainPaneContainer) {
            Fragment existing = fragmentManager.findFragmentById(AppResources.Ids.detailPaneContainer);
            if (existing != null) {
                transaction.hide(existing);
            }

            existing = fragmentManager.findFragmentById(AppResources.Ids.overlayPaneContainer);
            if (existing != null) {
                transaction.hide(existing);
            }
        }

        if (currentlyInsertedId == AppResources.Ids.singlePaneContainer) {
            Fragment existing = fragmentManager.findFragmentById(AppResources.Ids.sidePaneContainer);
            if (existing != null) {
                transaction.hide(existing);
            }

            existing = fragmentManager.findFragmentById(AppResources.Ids.mainPaneContainer);
            if (existing != null) {
                transaction.hide(existing);
            }
        }
    }

    public static Uri getResourceUri(String name) {
        // Blank names yield null; otherwise the name is appended unchanged after the
        // android.resource prefix for this package.
        if (CommonUtils.isBlank(name)) {
            return null;
        }
        Context context = SleepzApplication.getInstance();
        String filePrefix = "android.resource://" + context.getPackageName() + "/";
        Uri result = Uri.parse(filePrefix + name);

        return result;
    }

    /**
     * Get short time format taking into consideration 12/24 hr clock and language region as well
     */
    public static SimpleDateFormat getShortTimeFormat(Context context) {
        // Skeleton Hm asks for 24-hour hours and minutes, and hma asks for 12-hour hours, minutes
        // and an AM/PM marker; the locale then decides order and punctuation.
        String dateTimePattern = AppUtils.uses24HourClock(context) ? "Hm" : "hma";
        SimpleDateFormat shortTimeFormat = AppUtils.getBestDateFormat(dateTimePattern);
        return shortTimeFormat;
    }

    /**
     * Get width of device screen minus system UI (e.g. nav bar, etc)
     */
    public static float getScreenWidth(Activity activity) {
        // On API 30 and later outside multi-window mode, the result is the physical display width
        // minus the left and right system-bar and display-cutout insets. Insets are read ignoring
        // visibility, so hidden bars are still subtracted: a 2400 px display with a 132 px right
        // navigation bar and an 80 px left cutout gives 2188.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // In multi-window mode, the app window's own frame is used, because the full display
            // width would exceed the space the app has.
            if (activity.isInMultiWindowMode()){
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                return rect.width();
            }
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getDisplay().getRealMetrics(metrics);
            float width1 = metrics.widthPixels;
            WindowMetrics metrics1 = activity.getWindowManager().getCurrentWindowMetrics();
            WindowInsets windowInsets = metrics1.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            float insetLeftRight = (insets.left + insets.right);
            insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout());
            float insetCutoutOut = insets.left + insets.right;
            float windowWidthWithoutByInsets = width1 - insetLeftRight - insetCutoutOut;
            return windowWidthWithoutByInsets;
        }
        // Before API 30, the window's visible display frame supplies the width, leaving out areas
        // covered by system windows.
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.width();
    }

    /**
     * Get height of device screen minus system UI (e.g. nav bar, etc)
     */
    public static float getScreenHeight(Activity activity) {
        // Follows the same steps as getScreenWidth on the vertical axis: real height minus top and
        // bottom system-bar and cutout insets on API 30 and later, or the visible frame height in
        // multi-window mode or on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (activity.isInMultiWindowMode()){
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                return rect.height();
            }
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getDisplay().getRealMetrics(metrics);
            float height1 = metrics.heightPixels;
            WindowMetrics metrics1 = activity.getWindowManager().getCurrentWindowMetrics();
            WindowInsets windowInsets = metrics1.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            float insetTopBottom = insets.top + insets.bottom;
            insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout());
            float insetCutoutOut = insets.top + insets.bottom;
            float windowHeightWithoutByInsets = height1 - insetTopBottom - insetCutoutOut;
            return windowHeightWithoutByInsets;
        }
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    /**
     * 2.20462262 pounds per kilogram, so 70 kg gives about 154.32 lb.
     */
    public static double kilogramsToPounds(double kg) {
        return kg * 2.20462262;
    }

    /**
     * 39.3700787 inches per metre; formatHeight rounds the result to whole inches.
     */
    public static double metersToInches(double meters) {
        return meters * 39.3700787;
    }

}
