/*
 * Base for server-call tasks that report to an optional Handler. Success, error, result and
 * cancellation each build a Message whose what is getMessageType and whose arg1 is 222, 111, 555
 * or 444 respectively. Its obj is the stored result, and arg2 is extraArg when one was given.
 * dispatchMessage runs the handler on the calling thread instead of posting it. The base error
 * dialog is shown only when the task is not silent. Static helpers match server device records
 * against this install's unique id.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.Version;
import com.telnonex.app.InstallIdStore;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.support.Logger;

public abstract class MessageTask extends ErrorDialogTask<String>
{
    private Handler handler;
    /**
     * -1 means unset, so a real extraArg of -1 can't be sent and arg2 then stays at Message's
     * default of 0.
     */
    private int extraArg = -1;

    protected Logger log = Logger.forClass(getClass());

    public MessageTask(ActivityBase activity)
    {
        super(activity);
    }

    public MessageTask(ActivityBase activity, Handler handler)
    {
        super(activity);
        this.handler = handler;
    }

    public MessageTask(ActivityBase activity, Handler handler, int extraArg)
    {
        super(activity);
        this.handler = handler;
        this.extraArg = extraArg;
    }

    public MessageTask(ScreenFragment screen)
    {
        super(screen);
    }

    public MessageTask(ScreenFragment screen, Handler handler)
    {
        super(screen);
        this.handler = handler;
    }

    public MessageTask(ScreenFragment screen, Handler handler, int extraArg)
    {
        super(screen);
        this.handler = handler;
        this.extraArg = extraArg;
    }


    public MessageTask(ScreenFragment screen, SetupScreen setupScreen)
    {
        super(screen, setupScreen);
    }

    public MessageTask(ScreenFragment screen, SetupScreen setupScreen, Handler handler)
    {
        super(screen, setupScreen);
        this.handler = handler;
    }

    abstract protected int getMessageType();

    @Override protected String getErrorTitle()
    {
        return activity.getString(AppResources.Strings.errorTitle);
    }

    @Override public void onSuccess()
    {
        if (handler != null)
        {
            Message message = new Message();
            message.what = getMessageType();
            message.arg1 = 222;
            // obj is the stored result from storeResult, not the onResult argument; if nothing was
            // stored it is ProgressTask's initial Exception.
            message.obj = getResult();
            if (extraArg != -1) message.arg2 = extraArg;
            handler.dispatchMessage(message);
        }
    }

    @Override protected void showError(String title, int statusCode, String description)
    {
        if (handler != null)
        {
            Message message = new Message();
            message.what = getMessageType();
            // The handler is told about the error even when the task is silent; silence only
            // suppresses the dialog below.
            message.arg1 = 111;
            message.obj = getResult();
            if (extraArg != -1) message.arg2 = extraArg;
            handler.dispatchMessage(message);
        }

        if(!isSilent())
            super.showError(title, statusCode, description);
    }

    @Override protected void onResult(Object result)
    {
        if (handler != null)
        {
            Message message = new Message();
            message.what = getMessageType();
            message.arg1 = 555;
            message.obj = getResult();
            if (extraArg != -1) message.arg2 = extraArg;
            handler.dispatchMessage(message);
        }
        // The handler runs first, then the base onResult.
        super.onResult(result);
    }

    @Override protected void onTaskCancelled()
    {
        if (handler != null)
        {
            Message message = new Message();
            message.what = getMessageType();
            message.arg1 = 444;
            message.obj = getResult();
            if (extraArg != -1) message.arg2 = extraArg;
            handler.dispatchMessage(message);
        }
        super.onTaskCancelled();
    }

    public static void saveDeviceIds(ActrackClientBase.Device[] devices)
    {
        for (ActrackClientBase.Device device : devices)
        {
            // Devices with a null serial are skipped. If several match, each match overwrites the
            // saved id, so the last one wins.
            if
            (
                device.serialNumber != null &&
                device.serialNumber.equals(InstallIdStore.getUniqueId(SleepzApplication.getInstance().getApplicationContext()))
            )
            {
                AppPrefs.setMyDeviceId(device.deviceId);
            }
        }
    }

    public static ActrackClientBase.Device getCurrentDevice()
    {
        // Describes this install to the server by manufacturer, model, install unique id and
        // server version string.
        return new ActrackClientBase.Device
        (
            Build.MANUFACTURER,
            Build.MODEL,
            InstallIdStore.getUniqueId(SleepzApplication.getInstance().getApplicationContext()),
            Version.getVersionForServer()
        );
    }
}
