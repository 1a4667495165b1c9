/*
 * Runs the activity's fetchTermsStatus on the background path and answers 200 once it returns;
 * nothing is passed to storeResult.
 */
package com.telnonex.applications.serenity.tasks;

import android.os.Handler;

import com.telnonex.applications.serenity.screens.ScreenFragment;

public class RefreshTask extends MessageTask {

    public RefreshTask(ScreenFragment screen, Handler msgHandler) {
        super(screen, msgHandler);
    }

    @Override
    protected Object doWork(String...unused) {
        getActivity ().fetchTermsStatus ();
        return 200;
    }
    
    @Override
    protected int getMessageType() {
        return 2015;
    }
}
