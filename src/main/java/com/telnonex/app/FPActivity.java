/*
 * Base activity that can attach a DebugCapture helper and forwards state saving, restoring and key
 * presses to it while it is attached. attachHelper builds or drops the helper, and then always
 * resets the extra-file list to the two database files plus the active log.
 */
package com.telnonex.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

public abstract class FPActivity extends Activity
{
    private final String tag = "FPLogger:FPActivity";

    /**
     * Stays null until attachHelper(true); every forwarding method checks for null first.
     */
    public DebugCapture helper = null;

    private String storageKeyA;
    private String storageKeyB;
    private String[] databasePaths;

    /**
     * Static, so it is computed once per process and shared by every instance.
     */
    private static String activeLogPath = null;

    /**
     * The helper first gets the previous path list, and setPaths then replaces it with the fresh
     * one. With false the helper is dropped, but the paths are still recomputed.
     */
    protected void attachHelper(boolean yes)
    {
        if (yes)
        {
            if (helper == null)
            {
                helper = DebugCapture.create(this);
            }
            helper.setVersionInfo(storageKeyA);
            helper.setFileName(storageKeyB);
            helper.setExtraFiles(databasePaths);
        }
        else
        {
            helper = null;
        }

        initActiveLogPath();
        setPaths(new String[]{getDatabasePath("ActivityStorageDB").getPath(),
                              getDatabasePath("ActiveBandDB").getPath(),
                              activeLogPath});
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setPaths(String[] paths)
    {
        // The list is stored even with no helper, so a helper attached later receives it.
        if (helper != null)
        {
            helper.setExtraFiles(paths);
        }
        databasePaths = paths;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Runs after the superclass teardown and releases the helper reference.
        attachHelper(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (helper != null)
        {
            helper.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (helper != null)
        {
            helper.restoreState(savedInstanceState);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The helper takes the key when handleVolumeKey returns true; otherwise normal key
        // handling runs.
        if (helper == null || !helper.handleVolumeKey(keyCode, event))
        {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void initActiveLogPath() {
        if (activeLogPath == null) {

            Context context = getApplicationContext();
            if (context != null && context.getFilesDir() != null) {
                activeLogPath = context.getFilesDir().getAbsolutePath() + "/active.log";
            } else {
                // An empty string is stored when there is no files directory, so the check is not
                // repeated.
                activeLogPath = "";
            }
        }
    }
}
