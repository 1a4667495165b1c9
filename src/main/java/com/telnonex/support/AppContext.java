/*
 * Keeps one process-wide Android Context, set through setContext, and serves the files and cache
 * directories, assets, package name, locale and color resolution from it. Most accessors use the
 * stored context directly, so setContext must run before them; only getPackageName copes with an
 * unset context, returning an empty string. watchDirectory and stopWatching pair up around a
 * FileObserver that the caller holds as a plain Object.
 */
package com.telnonex.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.FileObserver;
import android.util.TypedValue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Access the android application context.
 */
public class AppContext {

  /**
   * Called once for each MODIFY event that watchDirectory sees, each time on a freshly started
   * thread, so calls can overlap and never run on the observer's thread.
   */
  public static interface Listener {
    public void onChange();
  }

  /**
   * Null until setContext runs; getFilesDir, getCacheDir, openAsset and getLocale throw
   * NullPointerException before then.
   */
  private static Context appContext = null;

  public static File getFilesDir() {
    return appContext.getFilesDir();
  }

  public static File getCacheDir() {
    return appContext.getCacheDir();
  }

  public static InputStream openAsset(String filename) throws IOException {
    return appContext.getAssets().open(filename);
  }

  public static String getPackageName() {
    return appContext != null ? appContext.getPackageName() : "";
  }

  public static Object watchDirectory(String filename, final Listener listener) {
    // Fires only on MODIFY. The caller keeps the returned object and passes it to stopWatching to
    // end watching.
    FileObserver fileObserver = new FileObserver(filename, FileObserver.MODIFY) {
      @Override
      public void onEvent(int event, String path) {
        // The event code and path are ignored; every event starts its own thread.
        new Thread() {
          public void run() {
            listener.onChange();
          }
        }.start();
      }
    };
    fileObserver.startWatching();
    return fileObserver;
  }


  public static void stopWatching(Object object) {
    // Accepts only an object returned by watchDirectory; anything else throws ClassCastException.
    FileObserver fileObserver = (FileObserver) object;
    fileObserver.stopWatching();
  }

  public static Locale getLocale() {
    return appContext.getResources().getConfiguration().locale;
  }

  public static Locale getLocaleOrUs(boolean _24HourArrowsFlag) {
    if (_24HourArrowsFlag)
      return appContext.getResources().getConfiguration().locale;
    return Locale.US;
  }

  /**
   * colorIds names an array resource; -1 or any exception gives the single-entry array {BLACK}.
   */
  public static int[] resolveColors(int colorIds, Context context) {
    int[] colors = new int[]{Color.BLACK};

    try {
      if (colorIds != -1) {
        TypedArray colorTypes = context.getResources().obtainTypedArray(colorIds);
        int[] resolvedColors = new int[colorTypes.length()];
        for (int i = 0; i < resolvedColors.length; i++) {
          // A theme attribute entry is resolved against the context's theme; any other entry is
          // read as a color, falling back to TRANSPARENT.
          if (colorTypes.peekValue(i).type == TypedValue.TYPE_ATTRIBUTE) {
            TypedValue resolvedColor = new TypedValue();
            context.getTheme().resolveAttribute(colorTypes.peekValue(i).data, resolvedColor, true);
            resolvedColors[i] = resolvedColor.data;
          } else {
            resolvedColors[i] = colorTypes.getColor(i, Color.TRANSPARENT);
          }
        }
        colorTypes.recycle();
        // The result is replaced only after the whole loop succeeds, so a failure part way still
        // returns black.
        colors = resolvedColors;
      }
    } catch (Exception e) {
    }

    return colors;
  }


  public static Context getContext() {
    return appContext;
  }

  public static void setContext(Context c) {
    appContext = c;
  }

}
