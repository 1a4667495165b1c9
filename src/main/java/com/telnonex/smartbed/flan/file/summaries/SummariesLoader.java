/*
 * Loads summaries files for a user and period from storage: it lists the period folder's file
 * names in descending string order, reads and binds each file, and returns the list, its first
 * element, or a single file by name. The deprecated methods instead delegate to the FSPDatabase
 * singleton's event queries.
 */
package com.telnonex.smartbed.flan.file.summaries;

import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.BedMotionEvents;
import com.telnonex.smartbed.flan.dao.SleepEvents;
import com.telnonex.smartbed.flan.dao.SnoreReliefEvents;
import com.telnonex.smartbed.flan.file.data.Summaries;
import com.telnonex.smartbed.flan.file.data.SummariesPeriod;
import com.telnonex.smartbed.flan.file.objects.LoadedSummariesFile;
import com.telnonex.smartbed.flan.file.storage.FileStorage;
import com.telnonex.smartbed.flan.file.storage.SummariesDirectory;

import java.util.ArrayList;
import java.util.List;

public class SummariesLoader
{
	/**
	 * The first element comes from the highest-sorting file name.
	 */
	public static Summaries loadLatest(String dbName, SummariesPeriod period)
	{
		List<Summaries> summaries = loadAll(dbName, period);
		if (summaries == null || summaries.isEmpty())
			return null;
		return summaries.get(0);
	}

	public static List<Summaries> loadAll(String dbName, SummariesPeriod period)
	{
		return loadAllSorted(dbName, true, period);
	}

	private static List<Summaries> loadAllSorted(String dbName, boolean descending, SummariesPeriod period)
	{
		// A missing or empty folder gives null, not an empty list.
		ArrayList<String> fileNames = FileStorage.listFileNames(dbName, SummariesDirectory.getDirectoryFor(period), descending);
		if (fileNames == null || fileNames.isEmpty())
			return null;
		ArrayList<Summaries> summariesList = new ArrayList<>();
		for (String fileName : fileNames) {
			// A file that is missing, empty or fails to parse adds a null entry, so the list size
			// matches the file count.
			Summaries summaries = new LoadedSummariesFile(dbName, fileName, period).readSummaries();
			summariesList.add(summaries);
		}
		return summariesList;
	}

	public static Summaries loadByName(String dbName, String filename, SummariesPeriod period)
	{
		// Null or empty names return null before any file is opened.
		if (filename == null || filename.isEmpty())
			return null;
		return createFile(dbName, filename, period).readSummaries();
	}

	private static LoadedSummariesFile createFile(String dbName, String filename, SummariesPeriod period)
	{
		if (filename == null || filename.isEmpty())
			return null;
		return new LoadedSummariesFile(dbName, filename, period);
	}

	@Deprecated()
	public static List<SleepEvents> getSleepEvents(long sleepSpan)
	{
		return FSPDatabase.getInstance().getSleepEvents(sleepSpan);
	}

	@Deprecated()
	public static List<BedMotionEvents> getBedMotionEvents(long sleepSpan)
	{
		return FSPDatabase.getInstance().getBedMotionEvents(sleepSpan);
	}

	@Deprecated()
	public static List<SnoreReliefEvents> getSnoreReliefEvents(long sleepSpan)
	{
		return FSPDatabase.getInstance().getSnoreReliefEvents(sleepSpan);
	}
}
