/*
 * Keeps decoded icon bitmaps in memory, keyed by file name, and loads missing ones from the icons
 * directory on a background pool. loadIcon answers from the map when it can; otherwise an
 * AsyncTask picks the on-disk copy whose size suffix is nearest the requested width, decodes it,
 * stores it under that chosen name and hands a drawable to the subclass. The fast path looks up
 * the requested name, while the background path stores under the chosen sized name. The map is
 * shared by the caller and worker threads and is only touched under the instance lock. resizeIcons
 * makes the sized copies that findClosestIcon chooses from, and clearCache recycles and drops
 * every cached bitmap.
 */
package com.telnonex.actrack;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.system.Os;

import com.telnonex.crypto.FileNames;
import com.telnonex.support.AppContext;
import com.telnonex.support.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * T is whatever the subclass needs to receive the icon; it is passed through unchanged to
 * onIconLoaded.
 */
public abstract class QIconCache<T>
{
    // ------------------------------------------------------------------------
    // Instance variables
    // ------------------------------------------------------------------------
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    private static final Logger log = Logger.forClass(QIconCache.class);
    /**
     * Holds the originals plus their generated sized copies, which are named with a ".WxH." part.
     */
    public static final File iconDir = new File(AppContext.getCacheDir(), "qicons");
    /**
     * Matches a size part with one to four digits per side, e.g. ".96x48." inside
     * "logo.96x48.png".
     */
    private static final Pattern sizeSuffixPattern = Pattern.compile("\\.[0-9]{1,4}x[0-9]{1,4}\\.");

    // ------------------------------------------------------------------------
    // Protected methods
    // ------------------------------------------------------------------------

    protected abstract void onIconLoaded(T target, Drawable icon);

    // Picks the sized copy whose width is closest to the requested one; falls back to the given name.
    private String findClosestIcon(String filename, int width, int height)
    {
        // A candidate belongs to this icon when the text before its first dot equals this base
        // name.
        String baseName = FileNames.stripExtension(filename);
        // listFiles gives null when the directory does not exist, and then the requested name is
        // returned unchanged.
        File[] files = iconDir.listFiles();
        String foundFilename = filename;
        if (files != null)
        {
            // Holds the smallest width difference seen so far; the strict comparison below keeps
            // the first file in listing order on ties. Height is not used.
            int closestWidth = Integer.MAX_VALUE;
            for (File f : files)
            {
                int dotIdx = f.getName().indexOf('.');

                // Names with no dot, or starting with a dot, are skipped.
                if (dotIdx <= 0 || !f.getName().substring(0, dotIdx).equals(baseName))
                    continue;

                Matcher sizeMatcher = sizeSuffixPattern.matcher(f.getName());
                if (sizeMatcher.find())
                {
                    String sizeString = sizeMatcher.group();
                    // Worked example: the group ".96x48." gives substring(1, 3) = "96"; a
                    // requested width of 80 gives a difference of 16, which beats a 128-wide copy
                    // (difference 48).
                    int cWidth = Integer.parseInt(sizeString.substring(1, sizeString.indexOf('x')));
                    int widthDiff = Math.abs(cWidth - width);
                    if (widthDiff < closestWidth)
                    {
                        foundFilename = f.getName();
                        closestWidth = widthDiff;
                    }
                }
            }
        }
        // Only sized copies can win, so when none exist this is the name the caller passed in.
        return foundFilename;
    }


    /**
     * On a hit the callback runs right away on the calling thread, still holding the lock; on a
     * miss the lock is held only while the task is started.
     */
    public synchronized final void loadIcon(final String filename, final int width, final int height, final T target)
    {
        final Bitmap bitmap = bitmaps.get(filename);
        if (bitmap != null)
        {
            Resources res = AppContext.getContext().getResources();
            onIconLoaded(target, new BitmapDrawable(res, bitmap));
            return;
        }

        try
        {
            new AsyncTask<Void, Void, Bitmap>()
            {
                @Override
                protected Bitmap doInBackground(Void... params)
                {
                    return loadBitmap(params);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap)
                {
                    onBitmapLoaded(bitmap);
                }

                protected Bitmap loadBitmap(Void... assetPath)
                {
                    // The directory scan runs on the worker thread, outside the lock.
                    String foundFilename = findClosestIcon(filename, width, height);
                    Bitmap cachedBitmap;
                    // Another task may already have decoded the same chosen file, so the map is
                    // checked again before decoding.
                    synchronized (QIconCache.this)
                    {
                        cachedBitmap = bitmaps.get(foundFilename);
                    }
                    if (cachedBitmap != null)
                    {
                        return cachedBitmap;
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    File f = new File(iconDir, foundFilename);
                    // The file is decoded at full size; decodeFile returns null for a missing or
                    // undecodable file, in which case nothing is cached and no callback is made.
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

                    if (bitmap != null)
                    {
                        // Two tasks racing on one name may both decode it, and then the later put
                        // replaces the earlier bitmap.
                        synchronized (QIconCache.this)
                        {
                            bitmaps.put(foundFilename, bitmap);
                        }
                    }
                    return bitmap;
                }

                protected void onBitmapLoaded(Bitmap bitmap)
                {
                    // clearCache may recycle the bitmap between decoding and this main-thread
                    // delivery, so recycled bitmaps are not handed out.
                    if (bitmap != null && !bitmap.isRecycled())
                    {
                        Resources res = AppContext.getContext().getResources();
                        onIconLoaded(target, new BitmapDrawable(res, bitmap));
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (IllegalStateException e)
        {
            // has already been executed
        }
        catch (RejectedExecutionException e)
        {
            // pool is full
        }
    }

    /**
     * Drawables already delivered share these bitmaps, so they refer to recycled bitmaps once this
     * has run.
     */
    public synchronized final void clearCache()
    {
        for (Map.Entry<String,Bitmap> entry : bitmaps.entrySet())
        {
            entry.getValue().recycle();
        }
        try
        {
            bitmaps.clear();
        }
        catch (Exception e)
        {
        }
    }

    // ------------------------------------------------------------------------
    // Static utilities
    // ------------------------------------------------------------------------
    public static void resizeIcons(boolean rebuild)
    {
        // log is one static object, so this serializes resize runs across all threads and
        // instances.
        synchronized (log)
        {
            File[] files = iconDir.listFiles();
            // Before the first icon download the directory does not exist: nothing to resize.
            if (files == null)
            {
                return;
            }
            // The array still lists the deleted copies, but the loop below skips them by their
            // size part.
            if (rebuild)
            {
                // remove previously generated sized copies
                for (File f : files)
                {
                    if (sizeSuffixPattern.matcher(f.getName()).find())
                    {
                        f.delete();
                    }
                }
            }

            SystemClock.uptimeMillis();
            try
            {
                for (File f : files)
                {
                    long length = f.length();

                    // name is already formatted, don't attept to split it up
                    if (sizeSuffixPattern.matcher(f.getName()).find())
                    continue;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    int scale = 1;
                    boolean fail = false;
                    // Tries sample sizes 1, 2, 4 and 8, so an original yields up to four copies. A
                    // 200x120 image at scale 2 decodes to 100x60 and gets "100x60" in its name.
                    while (scale <= 8 && !fail)
                    {
                        options.inSampleSize = scale;
                        Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                        // A file that cannot be decoded stops at the first scale.
                        if (bitmap == null)
                        {
                            fail = true;
                            continue;
                        }

                        // outWidth and outHeight give the decoded size after sampling, not the
                        // original size.
                        String sizeString = options.outWidth + "x" + options.outHeight;
                        try
                        {
                            String extension = FileNames.fileExtension(f.getName());
                            File tempFile = new File(iconDir, FileNames.stripExtension(f.getName()) + '.' + sizeString + extension);
                            // A copy that already exists, or a write failure, ends the scaling of
                            // this file.
                            if (!tempFile.exists())
                            {
                                if (scale == 1)
                                {
                                    // Scale 1 is the original size, so a symlink stands in for a
                                    // second full copy.
                                    Os.symlink(f.getAbsolutePath(), tempFile.getAbsolutePath());
                                }
                                else
                                {
                                    OutputStream out = null;
                                    try
                                    {
                                        out = new BufferedOutputStream(new FileOutputStream(tempFile));
                                        // PNG is lossless, so the quality argument has no effect.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                        out.flush();
                                        length = tempFile.length();
                                    }
                                    catch (Exception e)
                                    {
                                        fail = true;
                                    }
                                    finally
                                    {
                                        try
                                        {
                                            if (out != null)
                                            {
                                                out.close();
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // a sized copy already exists, stop scaling this file
                                fail = true;
                            }
                        }
                        finally
                        {
                            // Each decoded bitmap is freed on every pass, whichever branch ran.
                            bitmap.recycle();
                        }
                        scale *= 2;
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception here ends the run for all remaining files.
                e.printStackTrace();
            }
            finally
            {
                System.gc();
                SystemClock.uptimeMillis();
            }
        }
    }

}
