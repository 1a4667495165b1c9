/*
 * Queries the device's external audio store for tracks on a background thread and hands the
 * resulting Cursor to the subclass's onQueryResult on the main thread. The cursor is also kept in
 * a field so closeCursor can release it later. Static helpers build the query and read title,
 * artist, duration and file path from the current row.
 */
package com.telnonex.applications.serenity.tasks;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Audio.Media;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.SleepzApplication;

import java.io.File;

/**
 * A task setup to query for media files. The cursor it returns can be closed
 * with {@link #closeCursor()}.
 */
public abstract class MediaQueryTask extends AsyncTask<String, Void, Object> {

    private final ActivityBase activity;

    @Override
    protected Object doInBackground(String... args) {
        return queryInBackground(args);
    }

    public MediaQueryTask(ActivityBase activity) {
        this.activity = activity;
    }

    /**
     * args[0] becomes the sort order and args[1] the search text when queryTracks is called, and
     * missing arguments become null. Any exception is returned as the result instead of being
     * thrown.
     */
    protected Object queryInBackground(String...args) {
        try {
        	String match;
        	String pattern;
        	
        	if (args.length > 0)
        		match = args[0];
        	else
        		match = null;
        	if (args.length > 1)
        		pattern = args[1];
        	else
        		pattern = null;
        	
        	return cursor = MediaQueryTask.queryTracks(match, pattern);
        } catch (Exception ex) {
            return ex;
        }
    }

    /**
     * Set only by queryInBackground and stays null if the query threw, in which case closeCursor
     * does nothing.
     */
    private Cursor cursor = null;
    
    /**
     * Only a Cursor result reaches onQueryResult; a returned exception or a null from the resolver
     * goes no further.
     */
    @Override
    final protected void onPostExecute(Object result) {
        if (result instanceof Cursor) {
            onQueryResult ((Cursor)result);
        }
    }

    abstract protected void onQueryResult(Cursor result);

    public void closeCursor() {
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }
    
    /**
     * A non-blank match such as "rain" becomes "%rain%" and is bound to both LIKE placeholders, so
     * a track matches on either title or artist. A blank match keeps only the duration>500 filter.
     */
    public static Cursor queryTracks(String sortColumn, String match) {
    	String selection;
    	String[] selectionArgs;
    	
        if (!CommonUtils.isBlank(match)) {
            match = "%"+match+"%";
            selection = "duration>500 AND (title LIKE ? OR artist LIKE ?)";
            selectionArgs = CommonUtils.toStringArray(match, match);            
        } else {
        	selection = "duration>500";
            selectionArgs = null;
        }
        
        return MediaQueryTask.query2(selection, selectionArgs, sortColumn);
    }

    public static Cursor query2(String selection, String[] selectionArgs, String sortOrder) {
        return SleepzApplication.getInstance().getContentResolver().query(
                        Media.EXTERNAL_CONTENT_URI,
                        new String[]{Media._ID, Media.ALBUM, Media.TITLE, Media.ARTIST,
                                     Media.DURATION, Media.DATA},
                        selection,
                        selectionArgs,
                        sortOrder);
    }
    
    public static String getTitle (Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Media.TITLE));
    }

    public static String getArtist (Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Media.ARTIST));
    }

    public static int getDuration (Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Media.DURATION));
    }

    public static Uri getFileUri (Cursor cursor) {
        String path = getFilePath (cursor);
        return Uri.fromFile(new File(path));
    }

    public static String getFilePath (Cursor cursor) {
        // Unlike the other getters, which read the index getColumnIndex returns (-1 when the
        // column is missing), a missing DATA column throws IllegalArgumentException here.
        return cursor.getString (cursor.getColumnIndexOrThrow (Media.DATA));
    }
}
