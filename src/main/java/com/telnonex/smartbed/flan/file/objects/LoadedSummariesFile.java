/*
 * Summaries file that reads its JSON text from disk when constructed.
 */
package com.telnonex.smartbed.flan.file.objects;

import com.telnonex.smartbed.flan.file.data.SummariesPeriod;
import com.telnonex.smartbed.flan.file.storage.FileStorage;

public class LoadedSummariesFile extends SummariesFile
{
	public LoadedSummariesFile(String dbName, String filename, SummariesPeriod period)
	{
		super(dbName, filename, period);
		// The path joins the user db directory, the period folder and the name; a missing file
		// leaves the text null.
		String path = FileStorage.getPath(getUserKey(), getFileNameWithPathFromUserDirectory());
		setJsonString(readFile(path));
	}
}
