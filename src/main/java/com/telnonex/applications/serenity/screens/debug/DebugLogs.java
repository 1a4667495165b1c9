/*
 * Debug menu screen with one item for the log file; choosing it calls showClearLogsDialog, and any
 * other choice goes to SettingsScreen. The static clearLog removes sleepz.log from the app's
 * internal files directory, reloads the logger settings from sleepz.properties on external storage
 * and reports the outcome with a toast.
 */
package com.telnonex.applications.serenity.screens.debug;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.SettingsScreen;
import com.telnonex.support.AppContext;
import com.telnonex.support.Logger;

import java.io.File;
import java.util.List;

public class DebugLogs extends SettingsScreen
{
    @Override
    protected void buildItems(List<int[]> items)
    {
        items.add(new int[] { AppResources.Strings.logsItem, 0 });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        showArrows = true;
        View vw = super.onCreateView(inflater, container, savedInstanceState);
        vw.findViewById(AppResources.Ids.debugHeader).setVisibility(View.VISIBLE);
        return vw;
    }

    @Override
    public void onItemSelected(int index)
    {
        if (index == AppResources.Strings.logsItem)
        {
            showClearLogsDialog();
        }
        else
        {
            super.onItemSelected(index);
        }
    }

    // Deletes the log file and restarts logging from the properties file
    public static void clearLog()
    {
        Context context = AppContext.getContext();
        File f = new File(context.getFilesDir(), "sleepz.log");
        // When no log file exists the method does nothing and shows no toast.
        if (f.exists())
        {
            if (f.delete())
            {
                // The logger config is reloaded only after a successful delete, so logging starts
                // again from the properties file; if the delete fails, the old file and settings
                // stay as they were.
                File mainDir = Environment.getExternalStorageDirectory();
                Logger.loadConfigFile(new File(mainDir, "sleepz.properties"));
                Logger.printRaw("sleepz.log");
                Toast.makeText(context, context.getString(AppResources.Strings.logFileDeleted), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(context, context.getString(AppResources.Strings.logFileDeleteFailed), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
