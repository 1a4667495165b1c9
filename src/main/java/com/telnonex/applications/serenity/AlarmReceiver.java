/*
 * Forwards each alarm broadcast's action to RecordingControlWorker, skipping intents whose action
 * string is empty.
 */
package com.telnonex.applications.serenity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if (intent.getAction().isEmpty()) return;
        RecordingControlWorker.enqueueRecordingAction(intent.getAction());
    }
}
