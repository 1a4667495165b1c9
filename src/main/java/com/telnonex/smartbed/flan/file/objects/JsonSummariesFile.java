/*
 * Summaries file holding caller-supplied JSON text; dbName is passed on as the user key.
 */
package com.telnonex.smartbed.flan.file.objects;

import com.telnonex.smartbed.flan.file.data.SummariesPeriod;

public class JsonSummariesFile extends SummariesFile
{
	public JsonSummariesFile(String dbName, String fileName, SummariesPeriod period, String json)
	{
		super(dbName, fileName, period);
		setJsonString(json);
	}
}
