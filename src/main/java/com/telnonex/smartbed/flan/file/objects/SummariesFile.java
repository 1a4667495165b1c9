/*
 * Summaries file stored under a per-period folder in a user's db directory. getObject and
 * getObjectLazy route to readSummaries and readSummariesLazy, which each build the path, read the
 * file from disk on every call and parse it with jsoniter, either binding a full Summaries or
 * wrapping the parsed Any in SummariesLazy. Both return null when the file is missing, empty or
 * fails to parse.
 */
package com.telnonex.smartbed.flan.file.objects;

import com.jsoniter.any.Any;
import com.jsoniter.spi.JsonException;
import com.jsoniter.JsonIterator;
import com.telnonex.smartbed.flan.file.data.Summaries;
import com.telnonex.smartbed.flan.file.data.SummariesLazy;
import com.telnonex.smartbed.flan.file.data.SummariesPeriod;
import com.telnonex.smartbed.flan.file.storage.FileStorage;
import com.telnonex.smartbed.flan.file.storage.SummariesDirectory;
import com.telnonex.support.Logger;

public class SummariesFile extends ObjectFileBase {

    private static final Logger LOG = Logger.forClass(SummariesFile.class);
    private final String label;
    private final SummariesPeriod period;


    @Override
    public Object getObject() {
        return readSummaries();
    }

    @Override
    public Object getObjectLazy() {
        return readSummariesLazy();
    }

    public SummariesFile(String userKey, String fileName, SummariesPeriod period) {
        super(userKey, fileName);
        this.label = "[SummariesFile]";
        this.period = period;
    }

    @Override
    public String getFilePathFromUserDirectory() {
        // Picks the folder for the period, e.g. DAY gives sleepSummaries/day/.
        return SummariesDirectory.getDirectoryFor(period);
    }

    public Summaries readSummaries() {
        String path = FileStorage.getPath(getUserKey(), getFileNameWithPathFromUserDirectory());
        String json = readFile(path);
        if (json == null || json.isEmpty())
            return null;

        Summaries summaries = null;
        try {
            // A JsonException leaves summaries null, so callers see the same result as for a
            // missing file.
            summaries = JsonIterator.deserialize(json, Summaries.class);
        } catch (JsonException e) {
            // Ignore
        }
        return summaries;
    }

    public SummariesLazy readSummariesLazy() {
        String path = FileStorage.getPath(getUserKey(), getFileNameWithPathFromUserDirectory());
        String json = readFile(path);
        if (json == null || json.isEmpty())
            return null;

        Any summaries = null;
        try {
            summaries = JsonIterator.deserialize(json);
        } catch (JsonException e) {
            // Ignore
        }
        // Covers the parse failure case, since SummariesLazy needs a node to read userSleepMetrics
        // from.
        if (summaries == null)
            return null;
        return new SummariesLazy(summaries);
    }

}
