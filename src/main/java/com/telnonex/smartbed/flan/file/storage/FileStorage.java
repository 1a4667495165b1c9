/*
 * Resolves and manages per-user JSON files under the app's internal files directory, in a
 * db_<userKey> folder. getPath builds every location from the Android Context that AppContext
 * supplies, writeFile creates missing parent folders before writing, and the list, delete and has
 * helpers work on the directory a given relative name resolves to.
 */
package com.telnonex.smartbed.flan.file.storage;

import android.content.Context;

import com.telnonex.support.AppContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class FileStorage
{
    public static boolean exists2(String userKey, String jsonFileName)
    {
        File file = getFile(userKey, jsonFileName);
        return file.exists();
    }

    public static File getFile(String userKey, String jsonFileName)
    {
        File file = new File(getPath(userKey, jsonFileName));
        return file;
    }

    public static String getPath(String userKey, String jsonFileName)
    {
        // Key u1 and name sleepSummaries/day/a.json give
        // <filesDir>/db_u1/sleepSummaries/day/a.json.
        return getDbDirectory(userKey) + File.separator + jsonFileName;
    }

    public static String getDbDirectory(String userKey)
    {
        return resolveFilesPath("db_" + userKey);
    }

    public static String resolveFilesPath(String filesName)
    {
        // Needs AppContext to hold a Context before any path is built.
        Context context = AppContext.getContext();
        String filesDirPath = context.getFilesDir().getAbsolutePath();
        return filesDirPath + File.separator + filesName;
    }

    public static boolean writeFile(String userKey, String jsonFileName, String json)
    {
        // A null or empty name or text returns false without touching disk.
        if (jsonFileName == null || jsonFileName.isEmpty() || json == null || json.isEmpty())
            return false;

        try {
            // Create folders as needed
            StringBuilder dirSb = new StringBuilder();
            // An empty name yields the db directory plus a trailing separator, the base for the
            // loop.
            String dbPath = getPath(userKey, "");
            dirSb.append(dbPath);
            // Walks each path component; for sleepSummaries/day/a.json it checks
            // db_u1/sleepSummaries, then .../day, then .../a.json, making any missing parent
            // directory.
            String[] split = jsonFileName.split(File.separator);
            for (String s : split) {
                if (s.isEmpty())
                    continue;
                dirSb.append(s);

                File file = new File(dirSb.toString());
                if (!file.exists()) {
                    File directory = file.getParentFile();
                    if (directory == null)
                        return false;
                    if (!directory.exists() && !directory.mkdirs())
                        return false;
                }

                dirSb.append(File.separator);
            }

            // Write
            File file = getFile(userKey, jsonFileName);
            // FileWriter replaces any existing content; try-with-resources closes it even if the
            // write fails.
            try (FileWriter fw = new FileWriter(file)) {
                fw.write(json);
            }

        } catch (IOException ex) {
            // Any IOException from writing reports false.
            return false;
        }
        return true;
    }

    public static void deleteFile(String userKey, String jsonFileName)
    {
        String path = getPath(userKey, jsonFileName);
        deletePath(path);
    }

    public static void deletePath(String path)
    {
        File file = new File(path);
        if (!file.exists())
            return;

        // File.delete removes files and only empty directories.
        file.delete();
    }

    public static File[] listFiles2(String userKey, String jsonFileName)
    {
        File file = new File(getPath(userKey, jsonFileName));
        // listFiles returns null when the path is not a directory or cannot be read.
        return file.listFiles();
    }

    public static File[] listDbFiles(String userKey)
    {
        File file = new File(getDbDirectory(userKey));
        return file.listFiles();
    }

    public static ArrayList<String> listFileNames(String userKey, String jsonFileName, boolean descending)
    {
        File[] files = listFiles2(userKey, jsonFileName);
        if (files == null)
            return null;
        ArrayList<String> fileNameList = new ArrayList<>(files.length);
        for (File file : files) {
            String name = file.getName();
            if (name.isEmpty())
                continue;
            fileNameList.add(name);
        }

        // Names sort by plain string order, so digits compare character by character: 10 sorts
        // before 9.
        if (descending)
            fileNameList.sort(Collections.<String>reverseOrder());
        else
            Collections.sort(fileNameList);

        return fileNameList;
    }

    public static void deleteFilesContaining(String userKey, String jsonFileName)
    {
        File[] files = listFiles2(userKey, jsonFileName);
        if (files == null)
            return;

        for (File file : files) {
            String path = file.getAbsolutePath();
            // Matches on the full absolute path, not only the file name.
            if (path.contains(jsonFileName)) {
                deletePath(path);
            }
        }
    }

    public static boolean hasFiles(String userKey, String jsonFileName)
    {
        File[] files = listFiles2(userKey, jsonFileName);
        // True only for an existing directory with at least one entry.
        return (files != null && files.length >= 1);
    }
}
