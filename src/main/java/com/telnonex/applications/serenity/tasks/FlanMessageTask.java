/*
 * Adapts a station task to report its outcome as an Android Message on an optional completion
 * handler. On success the message carries arg1 222 and the result. On error it carries 111, or 333
 * when silent, and the normal error display is shown only when the task is not silent. Subclasses
 * choose the message what through getMessageWhat.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;
import android.os.Message;

import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.Logger;

public abstract class FlanMessageTask extends FlanTask<String> {

    /**
     * Stays null for the constructors without a handler, so no message is sent.
     */
    private Handler handler;
    /**
     * arg2 is filled only when this differs from -1.
     */
    private int extra = -1;
    private Logger log = Logger.forClass(getClass());

    public FlanMessageTask(ScreenFragment screenFragment, Station station) {
        super(screenFragment, station);
    }

    public FlanMessageTask(ScreenFragment screenFragment, Station station, Handler completionHandler) {
        super(screenFragment, station);
        this.handler = completionHandler;
    }

    public FlanMessageTask(ScreenFragment screenFragment, Station station, SetupScreen screen) {
        super(screenFragment, station, screen);
    }

    @Override
    protected void onSuccess() {
        if (handler != null) {
            Message msg = new Message();
            msg.what = getMessageWhat();
            msg.arg1 = 222;
            msg.obj = getResult();
            if (extra != -1) msg.arg2 = extra;
            // dispatchMessage handles the message immediately on the current thread instead of
            // queueing it.
            handler.dispatchMessage(msg);
        }
    }
    
    
    @Override
    protected void showError(Exception ex) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = getMessageWhat();
            msg.arg1 = 111;
            msg.obj = getResult();
            // Silent mode overrides the 111 error code with 333.
            if (isSilent()) msg.arg1 = 333;
            if (extra != -1) msg.arg2 = extra;
            handler.dispatchMessage(msg);
        }
        
        if (!isSilent()) {
            super.showError(ex);
        }
    }

    /**
     * The default of -1 applies unless a subclass overrides it.
     */
    protected int getMessageWhat() {
        return -1;
    }
}
