/*
 * Keeps per-user summary files on disk, handing all disk work to FileStorage. Each SummariesFile
 * supplies the user key, a path relative to that user's directory, and its JSON text. A save
 * removes the file at that path before writing the new content, and the bulk calls apply the
 * single-file steps in list order. The isSummaryFile check and deleteSummaries cover only the day,
 * week and month summary directories.
 */
package com.telnonex.smartbed.flan.file.maintenance;

import com.telnonex.smartbed.flan.file.data.SummariesPeriod;
import com.telnonex.smartbed.flan.file.objects.SummariesFile;
import com.telnonex.smartbed.flan.file.storage.FileStorage;
import com.telnonex.smartbed.flan.file.storage.SummariesDirectory;

import java.util.List;

public class SummaryFileManager {

    private static SummaryFileManager instance;

    private SummaryFileManager() {}

    public static SummaryFileManager getInstance() {
        if (instance == null)
            instance = new SummaryFileManager();

        return instance;
    }

    /**
     * A path counts as a summary file when FileStorage.hasFiles reports it for the day, week or
     * month directory; || stops at the first true result.
     */
    public boolean isSummaryFile(String filePath) {
        return isDaySummaryFile(filePath) || isWeekSummaryFile(filePath) || isMonthSummaryFile(filePath);
    }

    public boolean isDaySummaryFile(String filePath) {
        return FileStorage.hasFiles(filePath, SummariesDirectory.getDirectoryFor(SummariesPeriod.DAY));
    }

    public boolean isWeekSummaryFile(String filePath) {
        return FileStorage.hasFiles(filePath, SummariesDirectory.getDirectoryFor(SummariesPeriod.WEEK));
    }

    public boolean isMonthSummaryFile(String filePath) {
        return FileStorage.hasFiles(filePath, SummariesDirectory.getDirectoryFor(SummariesPeriod.MONTH));
    }

    public void deleteFile(SummariesFile summariesFile) {
        FileStorage.deleteFile(summariesFile.getUserKey(), summariesFile.getFileNameWithPathFromUserDirectory());
    }

    /**
     * An empty list does nothing, and a null list throws NullPointerException from the for-each
     * loop.
     */
    public void deleteFiles(List<SummariesFile> summariesFiles) {
        for (SummariesFile summariesFile : summariesFiles)
            deleteFile(summariesFile);
    }

    /**
     * The existing file at the same user key and path is removed first, and then the JSON text is
     * written there.
     */
    public void saveFile(SummariesFile summariesFile) {
        deleteFile(summariesFile);
        FileStorage.writeFile(
                summariesFile.getUserKey(),
                summariesFile.getFileNameWithPathFromUserDirectory(),
                summariesFile.getJsonString());
    }

    public void saveFiles(List<SummariesFile> summariesFiles) {
        for (SummariesFile summariesFile : summariesFiles)
            saveFile(summariesFile);
    }

    /**
     * Runs the same user-key removal in the day, week and month directories in turn.
     */
    public void deleteSummaries(String userKey) {
        FileStorage.deleteFilesContaining(userKey, SummariesDirectory.getDirectoryFor(SummariesPeriod.DAY));
        FileStorage.deleteFilesContaining(userKey, SummariesDirectory.getDirectoryFor(SummariesPeriod.WEEK));
        FileStorage.deleteFilesContaining(userKey, SummariesDirectory.getDirectoryFor(SummariesPeriod.MONTH));
    }

}
