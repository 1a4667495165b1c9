/*
 * Clears out old database directories in the app's private files area. Each existing entry whose
 * name contains "db_" is emptied of its children, while the entry itself stays.
 */
package com.telnonex.smartbed.flan.file.maintenance;

import com.telnonex.smartbed.flan.file.storage.FileStorage;
import com.telnonex.support.AppContext;

import java.io.File;

public class DatabaseCleaner {

    private static DatabaseCleaner instance;

    private DatabaseCleaner() {}

    public static DatabaseCleaner getInstance() {
        if (instance == null)
            instance = new DatabaseCleaner();

        return instance;
    }

    public void deleteOldDatabases() {
        for (String fileOrDirectory : AppContext.getContext().fileList()) {
            // This is a substring test, so names such as "db_x" and "old_db_x" both match.
            if (fileOrDirectory.contains("db_")) {
                File dbDirectory = new File(FileStorage.resolveFilesPath(fileOrDirectory));
                if (dbDirectory.exists()) {
                    clearDirectory(dbDirectory);
                }
            }
        }
    }

    private void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, so a plain file
        // named like a database is skipped.
        if (files == null) {
            return;
        }

        for (File file : files) {
            FileStorage.deletePath(file.getAbsolutePath());
        }
    }

}
