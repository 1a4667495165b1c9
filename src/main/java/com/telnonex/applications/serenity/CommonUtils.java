/*
 * Static helpers shared across the app: duration and date text, zip archives and file copying,
 * string and array utilities, sound and asset lookups, and weekday bitmasks for alarms. Several
 * helpers build on each other: formatDuration and formatMinutes split values with splitSeconds,
 * unzip and copyFile move bytes through copy, isSameDay calls daysBetween, and hasKnownPrefix uses
 * isBlank and stripQuotes. Weekday masks put Sunday at bit 0 and Monday to Saturday at bits 1 to
 * 6; dayOfWeekBit and isAlarmActiveToday map days this way, and getRepeatDaysText reads bit i as
 * entry i of a names array. Resource lookups go through the SleepzApplication instance.
 */
package com.telnonex.applications.serenity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.core.content.FileProvider;

import com.telnonex.smartbed.flan.dao.Alarm;
import com.telnonex.support.AppContext;
import com.telnonex.support.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class CommonUtils {
    private static Logger log = Logger.forClass(CommonUtils.class);

    /**
     * Truncates to whole seconds and fills array with seconds, minutes and hours at indices 0, 1
     * and 2, so array needs at least three slots. For 3725.9 the whole value is 3725, giving 62
     * total minutes and 1 hour; removing full units leaves 5 seconds and 2 minutes, so array
     * becomes [5, 2, 1].
     */
    public static void splitSeconds(double secondsD, int[] array) {
        long seconds = (long) secondsD;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        array[0] = (int) (seconds - 60 * minutes);
        minutes -= 60 * hours;
        array[1] = (int) minutes;
        array[2] = (int) hours;
    }

    public static String formatDuration(double secondsD) {
        int[] array = new int[3];
        splitSeconds(secondsD, array);

        // Durations of ten hours or more are capped at a fixed label rather than widening the hour
        // field.
        if (array[2] >= 10) {
            return "10:00:00+";
        }
        else if (array[2] > 0) {
            return format2("%d:%02d:%02d", array[2], array[1], array[0]);
        }
        else {
            return format2("%d:%02d", array[1], array[0]);
        }
    }

    public static String formatMinutes(int minutes) {
        int[] array = new int[3];
        // Reuses splitSeconds by scaling minutes to seconds, then prints hours and minutes, so 125
        // becomes 2:05.
        splitSeconds(minutes * 60, array);
        return format2("%d:%02d", array[2], array[1]);
    }

    public static String formatDate(double secondsD) {
        // The cast binds to secondsD before the multiplication, so fractions of a second are
        // dropped; the short date style follows the default locale and time zone.
        long millis = (long) secondsD * 1000;
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        return dateFormat.format(new java.util.Date(millis));
    }

    public static String formatClockTime(double secondsD) {
        // Uses the same truncation as formatDate, formatted with the default locale's short time
        // style.
        long millis = (long) secondsD * 1000;
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        return dateFormat.format(new java.util.Date(millis));
    }

    /**
     * Formatting failures, such as an argument of the wrong type, are printed and replaced by a
     * fixed marker string, so the caller still gets text.
     */
    public static String format2(String pattern, Object... parameters) {
        try {
            return String.format(pattern, parameters);
        }
        catch(Exception exception) {
            exception.printStackTrace();
            return "*** Formatting error ***";
        }
    }

    /**
     * Compares through doubleValue, so mixed Number subclasses work, and returns one of the passed
     * objects as is. The minimum is checked first, so if minimum exceeds maximum, a value below
     * minimum still returns minimum.
     */
    public static <T extends Number> T clamp(T value, T minimum, T maximum) {
        if (value.doubleValue() < minimum.doubleValue()) {
            return minimum;
        }
        else if (value.doubleValue() > maximum.doubleValue()) {
            return maximum;
        }
        else {
            return value;
        }
    }

    /**
     * Each file becomes a top-level entry named only by its file name, so folder paths are
     * dropped, and two files with the same name make putNextEntry throw a ZipException for the
     * duplicate entry.
     */
    public static void zipFiles(File zipName, File... files) throws IOException {

        // Allocate a stream to write the zip file.
        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipName));
        try {
            byte[] readBuffer = new byte[1024];
            for (File file : files) {

                String name = file.getName();

                // Create an entry for the file.

                zipOut.putNextEntry(new ZipEntry(name));
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    int bytesIn;

                    while ((bytesIn = inputStream.read(readBuffer)) != -1) {
                        zipOut.write(readBuffer, 0, bytesIn);
                    }

                    zipOut.flush();
                }
                finally {
                    // The input is closed even if a write fails, before the outer finally closes
                    // the zip.
                    inputStream.close();
                }
                // Complete the entry.

                zipOut.closeEntry();

            }
            zipOut.flush();
        }
        finally {
            zipOut.close();
        }
    }

    /**
     * Directory entries become folders, and file entries are streamed through copy into files
     * resolved under destDirectory, in archive order.
     */
    public static void unzip(File zipFile, File destDirectory) throws IOException {
        InputStream inputStream = new FileInputStream(zipFile);
        try {
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry entry;
            try {
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        File newDir = new File(destDirectory, entry.getName());

                        // An existing directory is accepted; a new one that mkdirs cannot create
                        // is reported as an IOException.
                        if (!newDir.isDirectory() && !newDir.mkdirs()) {
                            throw new IOException("Failed to create direcory: " + newDir);
                        }
                    }
                    else {
                        File targetFile = new File(destDirectory, entry.getName());

                        // The canonical path resolves dot-dot segments and links, so an entry such
                        // as ../x that lands outside destDirectory is rejected with
                        // SecurityException before any file is opened. The appended separator
                        // keeps a sibling folder that merely shares the name prefix from passing.
                        String canonicalPath = targetFile.getCanonicalPath();
                        if (!canonicalPath.startsWith(destDirectory.getCanonicalPath() + File.separator)) {
                            throw new SecurityException(
                                    "Improper directory name tries to escape the zip: " + destDirectory);
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                        try {
                            // copy leaves the zip stream open, so later entries can still be read
                            // after this file is closed.
                            copy(zipInputStream, fileOutputStream);
                        }
                        finally {
                            fileOutputStream.close();
                        }
                    }
                    zipInputStream.closeEntry();
                }
                zipInputStream.close();
            }
            catch(IOException exception) {
                // Read errors are passed on to the caller; entries extracted so far are kept.
                throw exception;
            }
        }
        finally {
            inputStream.close();
        }
    }

    /**
     * Entry names start with the source folder's own name, so a folder logs holding a.txt yields
     * entries logs/ and logs/a.txt. Closing the zip stream also closes the streams it wraps.
     */
    public static void zipDirectory(File srcFolder, File destZipFile) throws IOException {
        FileOutputStream fileWriter = null;
        BufferedOutputStream bufferedOutputStream = null;
        ZipOutputStream zip = null;

        try {
            fileWriter = new FileOutputStream(destZipFile);
            bufferedOutputStream = new BufferedOutputStream(fileWriter);
            zip = new ZipOutputStream(bufferedOutputStream);

            addToZip(srcFolder, srcFolder.getName(), zip);
        }
        finally {
            if (zip != null) {
                zip.close();
            }
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
            if (fileWriter != null) {
                fileWriter.close();
            }
        }
    }

    private static void addToZip(File srcFile, String path, ZipOutputStream zip) throws IOException {

        // Hidden files and hidden folders, with everything inside them, are left out.
        if(srcFile.isHidden()) {
            return;
        }

        if(srcFile.isDirectory()) {
            // A trailing slash marks the entry as a directory in the archive and separates it from
            // child names.
            if (!path.endsWith("/")) {
                path += "/";
            }

            // Directory should be an entry in the Zip archive
            ZipEntry zipEntry = new ZipEntry(path);
            zip.putNextEntry(zipEntry);
            zip.closeEntry();

            File[] files = srcFile.listFiles();
            // listFiles returns null when the folder cannot be read, and that case is treated like
            // an empty folder.
            if (files != null && files.length > 0) {
                for(File childFile : files) {
                    addToZip(childFile, path + childFile.getName(), zip);
                }
            }
        }
        else {
            FileInputStream fis = null;
            BufferedInputStream bufferedInputStream = null;

            try {
                fis = new FileInputStream(srcFile);
                bufferedInputStream = new BufferedInputStream(fis);
                // The entry is added only after the file opens, so an unreadable file throws
                // without leaving an empty entry.
                ZipEntry zipEntry = new ZipEntry(path);
                zip.putNextEntry(zipEntry);

                byte[] buffer = new byte[1024];
                int count;
                while((count = bufferedInputStream.read(buffer)) >= 0) {
                    zip.write(buffer, 0, count);
                }

                zip.closeEntry();
            }
            finally {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if(fis != null) {
                    fis.close();
                }
            }
        }
    }

    /**
     * Streams the whole file through an MD5 digest and returns it as lowercase hexadecimal.
     */
    public static String md5(File file) throws IOException, NoSuchAlgorithmException {
        InputStream fileInputStream = new FileInputStream(file);

        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");

            byte[] buf = new byte[4096];
            int bytesRead;
            try {
                while ((bytesRead = fileInputStream.read(buf)) >= 0) {
                    md5Digest.update(buf, 0, bytesRead);
                }
            }
            finally {
                fileInputStream.close();
            }
            byte[] resultByteArray = md5Digest.digest();
            // Signum 1 keeps the number positive, so a digest whose high bit is set prints no
            // minus sign. BigInteger drops leading zeros, so a digest whose first byte is 0x0f
            // prints only 31 digits before the padding below.
            BigInteger bigInt = new BigInteger(1, resultByteArray);

            String resultString = bigInt.toString(16);

            // Left-pad to 32 hex digits.
            while (resultString.length() < 32) {
                resultString = "0" + resultString;
            }

            return resultString;
        }
        finally {
            fileInputStream.close();
        }
    }

    /**
     * Compares calendar dates in the default zone, so 00:10 and 23:50 on the same day match, while
     * 23:50 and 00:10 the next morning do not.
     */
    public static boolean isSameDay(java.util.Date date1, java.util.Date date2) {
        return daysBetween(date1, date2) == 0;
    }

    public static int daysBetween(java.util.Date date1, java.util.Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar1.setTime(date1);
        calendar2.setTime(date2);

        // The result is the absolute gap in calendar days in the default zone, so day 60 and
        // day 69 of one year give 9.
        long epochDay1 = LocalDate.of(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH) + 1,
                calendar1.get(Calendar.DAY_OF_MONTH)).toEpochDay();
        long epochDay2 = LocalDate.of(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH) + 1,
                calendar2.get(Calendar.DAY_OF_MONTH)).toEpochDay();
        return (int) Math.abs(epochDay1 - epochDay2);
    }

    /**
     * monthIndex is zero-based as in Calendar, so 0 is January; time fields are left as they were.
     */
    public static void setDate(Calendar calendar, int year, int monthIndex, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthIndex);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    /**
     * Milliseconds are reset to zero, so times built this way compare equal down to the second.
     */
    public static void setTime(Calendar calendar, int hourOfDay, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Copies until end of stream in 8 KiB chunks and returns the number of bytes; neither stream
     * is closed, which is left to the caller.
     */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;

        while ((n = input.read(buffer)) >= 0) {
            total += n;
            output.write(buffer, 0, n);
        }

        return total;
    }

    /**
     * Any failure, whether opening either file or copying, is rethrown as one IOException that
     * names source and destination and keeps the original as its cause.
     */
    public static void copyFile(File src, File dest) throws IOException {
        try {
            FileInputStream in = new FileInputStream(src);

            // If the supplied destination is a directory, put the file into it.
            if (dest.isDirectory()) {
                dest = new File(dest, src.getName());
            }

            FileOutputStream out;
            try {
                out = new FileOutputStream(dest);
            }
            catch(IOException openError) {
                // The input is closed here because the finally block of the copy below is not
                // reached yet.
                in.close();
                throw openError;
            }
            try {
                copy(in, out);
            }
            finally {
                in.close();
                out.flush();
                out.close();
            }
        }
        catch(Exception eX) {
            throw new IOException("Error copying file " + src + " -> " + dest, eX);
        }
    }

    /**
     * Opens a chooser for an ACTION_SEND intent with a single recipient. When outputFile is given,
     * its content URI comes from FileProvider under getFileProviderAuthority, so the file must lie
     * in a path that provider exposes; the read grant lets the chosen app open it.
     */
    public static void sendEmail(Context context, File outputFile, String whoTo, String subject, String body) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{whoTo});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        if (outputFile != null) {
            Uri uri = FileProvider.getUriForFile(context, getFileProviderAuthority(), outputFile);
            emailIntent.setData(uri);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        // setFlags replaces any flags already set on the intent.
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }

    /**
     * Takes ownership of inputStream: it is closed in every case, even when the target file cannot
     * be opened.
     */
    public static void saveStream(InputStream inputStream, File targetFile) throws IOException {

        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(targetFile);
        }
        catch(IOException openError) {
            inputStream.close();
            throw openError;
        }
        int bytesRead;
        byte[] readBuffer = new byte[1024];
        try {
            while ((bytesRead = inputStream.read(readBuffer)) >= 0) {
                fileOutputStream.write(readBuffer, 0, bytesRead);
            }
        }
        finally {
            inputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        }
    }

    public static String getFileProviderAuthority() {
        // FileProvider resolves files through this authority, so it must match the provider
        // declared for the app's package.
        return AppContext.getPackageName() + ".file_provider";
    }

    /**
     * Null gives false, and surrounding whitespace is trimmed first. The address must match
     * Android's EMAIL_ADDRESS pattern; if any step throws, a looser check accepts text with an @
     * after the first character and no spaces.
     */
    public static boolean isValidEmail(String rawAddress) {
        if (rawAddress == null) return false;
        String emailAddress = rawAddress.trim();

        try {
            if (Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {

                // Reject addresses whose local part ends with a dot.
                final char dot = '.';
                final char atSign = '@';
                int atSignIndex = emailAddress.indexOf(atSign);

                final boolean isDoublePeriod = emailAddress.charAt(atSignIndex - 1) == dot;
                if (!isDoublePeriod) return true;
            }

            return false;
        }
        catch (Exception exception) {
            final char testChar = '@';
            final char spaceChar = ' ';
            boolean result = false;
            int lastChar = emailAddress.length();
            if (lastChar > 0) {
                int beforeCharIndex = emailAddress.indexOf(testChar);
                if (    (beforeCharIndex >= 1)
                        && (emailAddress.indexOf(spaceChar) < 0)   ) {
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * Turns one value into display text for the mapToStrings helpers.
     */
    public static interface Stringifier<T> {
        String asString(T value);
    }

    @SafeVarargs
    public static <T> String[] toStringArray(T... arr) {
        // Each element's toString is used, so a null element throws NullPointerException.
        String[] result = new String[arr.length];
        for (int i = 0; i < arr.length; i++) {
            result[i] = arr[i].toString();
        }
        return result;
    }

    @SafeVarargs
    public static <T> String[] mapToStrings(Stringifier<T> stringifier, T... arr) {
        String[] result = new String[arr.length];
        for (int i = 0; i < arr.length; i++) {
            result[i] = stringifier.asString(arr[i]);
        }
        return result;
    }

    /**
     * Results follow the collection's iteration order.
     */
    public static <T> String[] mapToStrings(Stringifier<T> stringifier, Collection<T> arr) {
        String[] result = new String[arr.size()];
        int index = 0;
        for (T t : arr) {
            result[index++] = stringifier.asString(t);
        }
        return result;
    }

    public static boolean isInSleepWindow() {
        // Checks whether the time two hours from now lies between the routine's
        // start (index 0) and end (index 1), both in minutes of the day.
        final  int[] routineTimes = AppPrefs.getRoutineTimes();
        final Calendar calendar = Calendar.getInstance();
        final int hoursBuffer = 2;
        calendar.add(Calendar.HOUR_OF_DAY, hoursBuffer);
        final int nowMinutes = (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE);
        // Adding two hours may cross midnight, but only hour and minute are read. Example: a
        // routine from 22:00 to 06:00 is 1320 and 360; at 23:30 the shifted time is 01:30, or 90,
        // which is below 360, so the wrapped branch returns true. Equal start and end fall into
        // the same-day branch, which then always returns false.
        final boolean isNowAfterBedTime = nowMinutes >= routineTimes[0];
        final boolean isNowBeforeWakeUpTime = nowMinutes < routineTimes[1];
        final boolean isUserAsleepSyncing;
        if (routineTimes[1] < routineTimes[0]) {
            // Window wraps past midnight, e.g. 22:00 to 06:00
            isUserAsleepSyncing = isNowAfterBedTime || isNowBeforeWakeUpTime;
        } else {
            // Window lies within one day, e.g. 06:00 to 22:00
            isUserAsleepSyncing = isNowAfterBedTime && isNowBeforeWakeUpTime;
        }
        return isUserAsleepSyncing;
    }

    /**
     * Removes one matching pair of double or single quotes that wraps the whole string, so a
     * quoted MyNet becomes MyNet. Mismatched or missing quotes leave the input unchanged, and null
     * stays null.
     */
    public static String stripQuotes(String input) {
        String result;
        if (input == null) {
            result = null;
        }
        else {
            result = input;
            if (result != null) {
                if (    result.startsWith("\"")
                        && result.endsWith("\"")   ) {
                    result = result.substring(1, result.length() - 1);
                }
                else if (    result.startsWith("'")
                        && result.endsWith("'")   ) {
                    result = result.substring(1, result.length() - 1);
                }
            }
        }
        return result;
    }

    /**
     * trim strips spaces and control characters up to U+0020, so whitespace-only input counts as
     * blank.
     */
    public static boolean isBlank(String input) {
        if (input == null) {
            return true;
        }
        if (input.trim().length() == 0) {
            return true;
        }
        return false;
    }

    public static <T> boolean isEmptyArray(T input[]) {
        if (input == null) {
            return true;
        }
        if (input.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * Blank input never matches. Quotes are stripped before each configured prefix is tested, and
     * the first prefix the value starts with returns true.
     */
    public static boolean hasKnownPrefix(String ssid) {
        if (isBlank(ssid)) {
            return false;
        }
        ssid = stripQuotes(ssid);
        for (String prefix : ConfigManager.getDeviceSsidPrefixes()) {
            if (ssid.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each value is trimmed, empty results are skipped, and the separator goes only between kept
     * values: " a ", "" and "b" joined with a comma give a,b.
     */
    public static String join(Collection<String> originalValues, String separator) {
        String result = "";
        for (String value : originalValues) {
            String str = value.trim();
            if (str.isEmpty()) continue;
            if (result.length() > 0) {
                result += separator;
            }
            result += str;
        }
        return result;
    }

    /**
     * Matches the separator as literal text, not as a regex. Empty pieces before or between
     * separators are kept, but an empty piece after the last separator is not: a,,b, split on a
     * comma gives a, an empty string and b.
     */
    public static List<String> splitOn(String input, String separator) {
        List<String> result = new ArrayList<>();
        int pos = input.indexOf(separator);
        while (pos >= 0) {
            String left = input.substring(0, pos);
            result.add(left);
            String right = input.substring(pos + separator.length());
            input = right;
            pos = input.indexOf(separator);
        }
        if (input.length() > 0) {
            result.add(input);
        }
        return result;
    }

    /**
     * Maps a saved sound name to its localized name, falling back to the default label
     * when no match is found.
     */
    public static String toLocalizedName(String mSelectedSound) {
        if (mSelectedSound == null || mSelectedSound.isEmpty()) {
            return getDefaultLabel();
        }

        Context context = SleepzApplication.getInstance();

        // Entry i of the localized list is taken as the display name for entry i of the default
        // list, so the two resource arrays must be parallel; user music names are appended to
        // both, so they map to themselves.
        List<String> localizedNames = new ArrayList<>(
                Arrays.asList(context.getResources().getStringArray(AppResources.ArrayIds.localizedSoundNames)));
        localizedNames.addAll(AppPrefs.getMyMusicWhiteNoiseNames());

        List<String> defaultNames = new ArrayList<>(
                Arrays.asList(context.getResources().getStringArray(AppResources.ArrayIds.defaultSoundNames)));
        defaultNames.addAll(AppPrefs.getMyMusicWhiteNoiseNames());

        // The first exact, case-sensitive match wins.
        for (int i=0; i<defaultNames.size(); i++) {
            if (mSelectedSound.equals(defaultNames.get(i))) {
                return localizedNames.get(i);
            }
        }

        // Could not find a matching sound
        return getDefaultLabel();
    }

    public static String getDefaultSoundName () {
        Context context = SleepzApplication.getInstance();
        String[] arrayOfStrings = context.getResources().getStringArray(AppResources.ArrayIds.alarmSoundNames);
        // Each default accessor returns element 0 of its resource array.
        return arrayOfStrings[0];
    }

    public static String getDefaultSoundTitle() {
        Context context = SleepzApplication.getInstance();
        String[] arrayOfStrings = context.getResources().getStringArray(AppResources.ArrayIds.alarmSoundTitles);
        return arrayOfStrings[0];
    }

    public static Uri getDefaultSoundUri() {
        Context context = SleepzApplication.getInstance();
        String[] arrayOfStrings = context.getResources().getStringArray(AppResources.ArrayIds.alarmSoundResources);
        // The first resource name goes through AppUtils.getResourceUri, which returns null for a
        // blank name.
        return AppUtils.getResourceUri(arrayOfStrings[0]);
    }

    public static String getDefaultLabel() {
        Context context = SleepzApplication.getInstance();
        String[] arrayOfStrings = context.getResources().getStringArray(AppResources.ArrayIds.localizedSoundNames);
        return arrayOfStrings[0];
    }

    /**
     * Sets every descendant but not viewGroup itself, walking nested groups depth first.
     */
    public static void setEnabledRecursive(boolean enabled, ViewGroup viewGroup) {
        for (int ii = 0; ii < viewGroup.getChildCount(); ii++) {
            View child = viewGroup.getChildAt(ii);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setEnabledRecursive(enabled, (ViewGroup) child);
            }
        }
    }

    /**
     * Returns the full asset path (appropriate for use in a WebView, for example) of an asset,
     * taken from the localized asset folder if it contains the asset, otherwise from the
     * default asset folder.
     */
    public static String getLocalizedAssetPath(Context context, String assetFileName) {
        String resourcePath = context.getResources().getString(AppResources.Strings.localizedAssetFolder);
        try {
            // A listing failure and a missing file both reach the catch, which switches to the
            // default folder; the default folder is not checked for the file.
            String[] list = context.getAssets().list(resourcePath);
            List<String> strings = Arrays.asList(list);
            if (!strings.contains(assetFileName)) {
                throw new Exception("Localized version of '" + assetFileName + "' is missing. Using default folder location");
            }

        }
        catch(Exception e) {
            resourcePath = context.getResources().getString(AppResources.Strings.defaultAssetFolder);
        }
        return "file:///android_asset/" + resourcePath + "/" + assetFileName;
    }

    /**
     * Returns midnight UTC of the last Sunday before the first day of the month that contains
     * the date {@code weeksAgo} days before today.
     */
    public static Date getWeekStartDate(int weeksAgo){
        LocalDate nowDate = LocalDate.now();
        nowDate = nowDate.minusDays(weeksAgo);
        nowDate = nowDate.withDayOfMonth(1); // 1st of the month
        nowDate = nowDate.minusWeeks(1);      // one week back
        // LocalDate.now uses the default zone. If the month begins on a Wednesday, going back one
        // week gives the previous Wednesday, and ISO day 7 moves forward to that week's Sunday,
        // three days before the 1st; a month that starts on Sunday yields the Sunday seven days
        // earlier.
        nowDate = nowDate.with(ChronoField.DAY_OF_WEEK, DayOfWeek.SUNDAY.getValue()); // - to a Sunday
        ZonedDateTime zonedDateTime = nowDate.atStartOfDay(ZoneOffset.UTC); // in UTC time (e.g. midnight)
        long dateLong = zonedDateTime.getLong(ChronoField.EPOCH_DAY);  // days since the epoch
        // Epoch days times 86400000 milliseconds give midnight UTC of that date, whatever the
        // device zone.
        return new Date(dateLong * (86400 * 1000));
    }

    /**
     * Returns midnight UTC of the first day of the month that contains the date
     * {@code monthsAgo} days before today.
     */
    public static Date getMonthStartDate(int monthsAgo) {
        LocalDate nowDate = LocalDate.now();
        nowDate = nowDate.minusDays(monthsAgo);
        nowDate = nowDate.withDayOfMonth(1); // 1st of the month
        ZonedDateTime zonedDateTime = nowDate.atStartOfDay(ZoneOffset.UTC);
        long dateLong = zonedDateTime.getLong(ChronoField.EPOCH_DAY);  // days since the epoch
        // Uses the same epoch-day conversion as getWeekStartDate, so the result is midnight UTC.
        return new Date(dateLong * (86400 * 1000));
    }

    public static int dayOfWeekBit(int iDayOfWeek) {
        // ISO numbering runs from Monday 1 to Sunday 7; Sunday moves to bit 0, so Wednesday gives
        // 1 << 3, or 8, and Sunday gives 1.
        int j = (iDayOfWeek == DayOfWeek.SUNDAY.getValue()) ? 0 : iDayOfWeek;
        return 1 << j;
    }

    public static boolean isAlarmActiveToday(Alarm alarm) {
        if (!alarm.isEnabled()) {
            return false;
        }
        ZonedDateTime toMoment = ZonedDateTime.now(); // now
        int nowSecondOfDay = toMoment.get(ChronoField.SECOND_OF_DAY);
        // An alarm time earlier than now has already passed, so tomorrow's weekday is checked
        // instead: an alarm at 25200 seconds, or 07:00, checked at 08:00 uses the next day. Equal
        // seconds stay on today.
        if (alarm.getTimeSinceMidnightSecs() < nowSecondOfDay) {
            toMoment = toMoment.plusDays(1);  // move to tomorrow
        }

        int dayOfWeek = toMoment.getDayOfWeek().getValue();
        // Uses the same Sunday-to-zero mapping as dayOfWeekBit, so the index matches the mask
        // layout.
        dayOfWeek = dayOfWeek == DayOfWeek.SUNDAY.getValue() ? 0 : dayOfWeek;
        final boolean isActiveUsingDayOfWeek = alarm.isDaysMaskBitSet(dayOfWeek);
        return isActiveUsingDayOfWeek;
    }

    public static String getRepeatDaysText(Context context, int iDaysOfWeek, boolean bAlarm) {
        StringBuilder textBuilder = new StringBuilder();

        // All seven low bits set means every day, and an alarm with no days set is also shown as
        // every day.
        if ((iDaysOfWeek&0x7f) == 0x7f || (bAlarm && iDaysOfWeek == 0))   // every day set, or no day set for an alarm
        {
            textBuilder.append(" ");
            textBuilder.append(context.getString(AppResources.Strings.everyDay));
            return textBuilder.toString();
        }
        String strings[] = context.getResources().getStringArray(AppResources.ArrayIds.weekdayNames);
        // Bit i selects entry i of the weekdayNames array, and each name is preceded by a space,
        // so non-empty text starts with a space.
        for (int iDay=0; iDay<7; iDay++) {
            if ((iDaysOfWeek&(1<<iDay)) != 0) {
                textBuilder.append(" ");
                textBuilder.append(strings[iDay]);
            }
        }
        return textBuilder.toString();
    }


    /**
     * Converts epoch seconds to a LocalDate in the system default time zone.
     */
    public static LocalDate toLocalDate2(long epochSeconds) {
        ZoneId zoneId = ZoneId.systemDefault();
        final Instant instant = Instant.ofEpochSecond(epochSeconds);
        final ZonedDateTime zonedDateTime = instant.atZone(zoneId);
        final LocalDate localDate = zonedDateTime.toLocalDate();
        return localDate;
    }

    /**
     * Applies one text appearance to the first group of radio buttons and another to the second group.
     */
    public static void styleRadioButtons(RadioButton[] fromButtons, RadioButton[] toButtons) {

        // Styles are applied in place, with the same text appearance for every button in each
        // group.
        for (RadioButton button : fromButtons) {
            button.setTextAppearance(AppResources.Styles.radioButtonTextPrimary);
        }
        for (RadioButton button : toButtons) {
            button.setTextAppearance(AppResources.Styles.radioButtonTextSecondary);
        }

    }

}
