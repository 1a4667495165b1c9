/*
 * Runs a device firmware update as a background task and blocks the worker thread until the update
 * ends. doWork shows initial progress and starts the update on the connected station with this
 * object as the listener. It then waits on this object's monitor until finished is set. A
 * completion, error or cancellation callback sets finished and notifies, and a recorded error is
 * rethrown from doWork. Progress callbacks are scaled to thousands of bytes before publishing.
 */
package com.telnonex.applications.serenity.tasks;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.FLANManager.CancelListener;
import com.telnonex.smartbed.flan.FLANManager.FirmwareType;
import com.telnonex.smartbed.flan.FLANManager.FirmwareUpdateListener;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.Logger;

import lombok.SneakyThrows;

public abstract class FirmwareUpdateTask extends FlanTask<String> implements FirmwareUpdateListener {

    private Logger log = Logger.forClass(getClass());

    private final FirmwareType firmwareType;
    /**
     * Set only by onUpdateError and read after the wait ends.
     */
    private Exception updateError = null;
    /**
     * Stays null until startFirmwareUpdate returns, so an earlier cancel only wakes the waiter.
     */
    private CancelListener cancelListener;
    /**
     * Guarded by this object's monitor. It is never reset, so each instance waits only once.
     */
    private boolean finished = false;

    public FirmwareUpdateTask(ScreenFragment screenFragment, Station station, FirmwareType type) {
        super(screenFragment, station);
        this.firmwareType = type;
    }

    @Override
    protected String getErrorTitle() {
        // Debug builds name the firmware type; other builds use the generic firmware name.
        return getActivity().getString(Strings.firmware_update_error_title,
                AppConfig.DEBUG ? firmwareType : getActivity().getString(Strings.firmware_default_name));
    }

    /**
     * Needs at least two arguments, because strings[0] and strings[1] are passed to
     * startFirmwareUpdate.
     */
    @Override
    @SneakyThrows
    protected Object doWork(String... strings) {
        // Step 0. Initialize progress display
        setProgressMessage(getActivity().getString(Strings.firmware_update_progress,
                AppConfig.DEBUG ? "(DBG:" + firmwareType + ")" : ""), 0,0);

        // Step 1. Schedule the firmware update
        cancelListener = connect().
                startFirmwareUpdate(firmwareType, strings[0], strings[1], this);

        // Step 2. Wait for completion
        synchronized(this) {
            // The loop handles callbacks that fired before the wait and any spurious wakeups.
            while (!finished) {
                wait();
            }
        }
        // Only onUpdateError supplies an exception, so completion and cancellation both return
        // null.
        if (updateError != null) {
            throw updateError;
        }
        return null;
    }

    @Override
    public final void onProgress(long totalBytes, long bytesDone) {
        // For example, 2,500,000 total and 1,234,567 done publish 1234 of 2500.
        publishProgress((int)(bytesDone / 1000), (int)(totalBytes / 1000));
    }

    @Override
    public final void onUpdateComplete(int errorCode, String errorMessage) {
        synchronized(this) {
            finished = true;
            notify();
        }
    }

    @Override
    protected final void onTaskCancelled() {
        // Stops the device-side update if it has started, then releases the blocked doWork.
        if (cancelListener != null) {
            cancelListener.cancel();
        }
        synchronized(this) {
            finished = true;
            notify();
        }
    }

    @Override
    public final void onUpdateError(Exception e) {
        updateError = e;
        synchronized(this) {
            finished = true;
            notify();
        }
    }

}
