/*
 * Same helper wiring as FPActivity, for FragmentActivity subclasses. attachHelper creates or drops
 * a private DebugCapture, and the state, restore and key callbacks are passed to it only while it
 * exists. Each attach call resets the extra-file list to the two databases plus active.log.
 */
package com.telnonex.app;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

public abstract class FPFragmentActivity extends FragmentActivity
{
    @SuppressWarnings("FieldCanBeLocal")
    private final String tag = "FPLogger:FPFragmentActivity";

    /**
     * Private here, so subclasses reach it only through attachHelper.
     */
    private com.telnonex.app.DebugCapture helper = null;

    private String storageKeyA;
    private String storageKeyB;
    private String[] databasePaths;
    /**
     * Per instance, unlike FPActivity, so each activity computes the path once for itself.
     */
    private String activeLogPath=null;

    /**
     * Order matters: the helper gets the old databasePaths, then setPaths overwrites them. Passing
     * false clears the helper but still rebuilds the paths.
     */
    protected void attachHelper(boolean yes)
    {
        if (yes)
        {
            if (helper == null)
            {
                helper = com.telnonex.app.DebugCapture.create(this);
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

    /**
     * The list is kept even when no helper is attached, so a later attach passes it on.
     */
    protected void setPaths(String[] paths)
    {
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
        // The helper reference is released after the superclass teardown.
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
        // Returns true without the default handling only when the helper consumed the key.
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
                // An empty string marks the path as resolved when there is no files directory.
                activeLogPath = "";
            }
        }
    }
}
