/*
 * Refreshes the device media store for audio on external storage. It walks the storage tree and
 * broadcasts a scan request for each file that passes the filter, then deletes media-store track
 * rows whose files are gone. Last, it asks a MediaScannerConnection to scan the storage root and
 * waits for the callback. The worker thread and the scanner callback share scanCompleted under the
 * scanner's monitor. Progress runs on a five-step bar, reaching steps 1, 2, 4 and 5, with
 * indeterminate messages shown between them.
 */
package com.telnonex.applications.serenity.tasks;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.support.Logger;

import java.io.File;
import java.io.FilenameFilter;

public class MediaScanTask extends ProgressTask<Void> implements MediaScannerConnection.MediaScannerConnectionClient, FilenameFilter
{
    private MediaScannerConnection scanner;
    private boolean scanCompleted = false;
    private int foundCount = 0;

    private Logger log = Logger.forClass(getClass());

    public MediaScanTask(ScreenFragment screen)
    {
        super(screen);
    }

    @Override protected int getDialogTitleId()
    {
        return AppResources.Styles.mediaScanDialog;
    }

    @Override protected Object doWork(Void[] params) throws InterruptedException
    {
        SystemClock.uptimeMillis();
        setProgressMessage("Searching SD Card",5,1);
        // The walk is recursive, so its depth follows the directory tree; a null root is ignored.
        scanPath(Environment.getExternalStorageDirectory());
        reportProgress(5,2);
        Context context = getActivity();
        // try-with-resources closes the cursor even if a delete throws.
        try (Cursor csr = MediaQueryTask.queryTracks(null,null))
        {
            int count = csr.getCount();

            setProgressMessage("Media DB has "+count+" Records",0,0);

            // On an empty cursor isAfterLast is already true, so the loop never runs and "Deleted
            // 0 records" is shown.
            csr.moveToFirst();
            int deleteCount = 0;

            while(!csr.isAfterLast())
            {
                String filePath = MediaQueryTask.getFilePath(csr);
                File file = new File(filePath);
                if(!file.exists())
                {
                    deleteCount++;
                    setProgressMessage("Deleted "+deleteCount+" records",0,0);
                    // The delete matches on the DATA path rather than the row id, so every row
                    // with that same path is removed in one call.
                    context.getContentResolver().delete
                    (
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Audio.Media.DATA + "=?",
                        new String[] { filePath }
                    );
                }
                csr.moveToNext();
            }
            setProgressMessage("Deleted "+deleteCount+" records",0,0);
        }

        // connect is asynchronous; the scan starts in onMediaScannerConnected and finishes in
        // onScanCompleted on this same object.
        scanner = new MediaScannerConnection(context,this);

        scanner.connect();
        try
        {
            synchronized (scanner)
            {
                // Waits at most 60 s. A completion that arrives before this wait begins is recorded,
                // and the wait is then skipped.
                if (!scanCompleted) scanner.wait(60000);
            }
            // Step 4 is reported whether the scan completed or the 60 s wait timed out.
            reportProgress(5,4);
            SystemClock.uptimeMillis();
            synchronized (this)
            {
                // this is also ProgressTask's lock, so the notify in onCancelled can end this 2 s
                // pause early.
                wait(2000);
            }
            reportProgress(5,5);
        }
        finally
        {
            // Disconnect also runs when a wait throws InterruptedException, which happens when
            // cancelling interrupts the worker.
            scanner.disconnect();
        }

        return null;
    }

    /**
     * Nothing is done with the null result beyond the dialog dismissal done by ProgressTask.
     */
    @Override protected void onResult(Object result)
    {
    }

    @Override public void onMediaScannerConnected()
    {
        // The whole storage root is passed as one path with an audio MIME type.
        scanner.scanFile(Environment.getExternalStorageDirectory().getPath(),"audio/*");
    }

    @Override public void onScanCompleted(String path, Uri uri)
    {
        setProgressMessage("Scan Completed",0,0);
        synchronized (scanner)
        {
            // The flag is set under the same monitor that doWork waits on, so a completion that
            // comes before the wait is not lost.
            scanCompleted = true;
            scanner.notify();
        }
    }

    /**
     * Example: "Song.MP3" has ix 4 and lowercases to ".mp3", so it is accepted. ".nomedia" has ix
     * 0 and is rejected. "Music" has no dot and is accepted, which is how dot-free directories get
     * recursed into.
     */
    @Override public boolean accept(File folder, String filename)
    {
        if (filename == null) return false;

        int ix = filename.lastIndexOf('.');

        if (ix < 0) return true; // No extension

        if (ix == 0) return false; // Hidden file

        String extension = filename.substring(ix).toLowerCase();

        // No listed extension is longer than 8 characters (".iklax" is 6), so longer ones are
        // rejected before the switch.
        if (extension.length() > 8) return false;

        switch (extension)
        {
            case ".flac":
            case ".ogg":
            case ".mp3":
            case ".wav":
            case ".raw":
            case ".aiff":
            case ".m4a":
            case ".amr":
            case ".awb":
            case ".dct":
            case ".ra":
            case ".wma":
            case ".ivs":
            case ".msv":
            case ".dvf":
            case ".m4p":
            case ".3gp":
            case ".m4b":
            case ".aax":
            case ".iklax":
            case ".au":
            case ".dss":
            case ".act":
            case ".aa":
            case ".aac":
            case ".gsm":
            case ".vox":
            case ".opus":
            case ".ape":
            case ".mpc":
            case ".mmf":
            case ".wv":
            case ".tta":
            case ".sln":
            case ".webm":
            case ".8svx":
                return true;
            default:
                return false;
        }
    }

    private void scanPath(File file)
    {
        if (file == null) return;

        if (file.isDirectory())
        {
            File[] children = file.listFiles(this);
            // listFiles returns null when a directory can't be listed; null and empty results are
            // both skipped.
            if (children != null && children.length > 0)
            {
                // The count includes accepted subdirectories, not just files.
                foundCount += children.length;
                setProgressMessage("Found "+foundCount+" Files",0,0);
                for (File f : children)
                {
                    scanPath(f);
                }
            }
        }
        else if (file.isFile() && file.canRead())
        {
            String filePath = file.getPath();
            // Each readable file gets its own scan-file broadcast.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(filePath)));
            getActivity().sendBroadcast(intent);
        }
    }
}
