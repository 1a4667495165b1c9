package com.telnonex.applications.serenity.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for background tasks that need to query flan.
 *
 * Keeps the flan manager created by the task and shuts it down when the task
 * is cancelled.
 *
 * Also provides an error dialog for when a failure occurs.
 *
 * @param <Params> type of the task parameters
 */
public abstract class FlanTask<Params> extends ProgressTask<Params> {

    /**
     * May be null; createManager then falls back to the default address.
     */
    private final Station station;
    /**
     * Stays null until connect() runs, so cancellation before connecting has nothing to shut down.
     * Holds only the most recent manager.
     */
    private FLANManager flanManager;
    private Logger logger;
    protected SetupScreen messageFormatter;

    /**
     * contructor for flan task with regular message formatter
     *
     * @param screen Fragment from which to paint dialogs
     * @param station can be null. If null the default ip address will be used.
     */
    public FlanTask(ScreenFragment screen, Station station) {
        super(screen);
        this.logger = Logger.forClass(getClass());
        this.flanManager = null;
        this.station = station;
    }

    /**
     * contructor for flan task with custom message formatter
     *
     * @param screen Fragment from which to paint dialogs
     * @param station can be null. If null the default ip address will be used.
     * @param messageFormatter custom message formatter
     */
    public FlanTask(ScreenFragment screen, Station station, SetupScreen messageFormatter) {
        super(screen);
        this.logger = Logger.forClass(getClass());
        this.flanManager = null;
        this.station = station;
        this.messageFormatter = messageFormatter;
    }


    /**
     * Loads the flan certificate from the assets
     *
     * @return byte array with certificate
     */
    public static byte[] loadCertificate (Context context) throws IOException {
        InputStream crt = context.getAssets().open ("flan.crt");
        try {
            byte[] cert = new byte[crt.available ()];
            crt.read (cert);
            return cert;
        } finally {
            crt.close ();
        }
    }

    /**
     * Creates a flan manager that uses the flan certificate.
     *
     * @param context Context to peform the operation
     * @param station used to obtain connection parameters, can be null.
     * @return the flan manager
     */
    public static FLANManager createManager (Context context, Station station) throws Exception {
        // The certificate is read before the address is checked, so a missing asset fails with
        // IOException even when the station has no address.
        byte[] certificate = loadCertificate (context);

        String ip = null;
        // A null station uses the default address. A station whose host is null fails. A station
        // with a host but a null IP also fails.
        if (station == null || station.getHost () == null) {
            if (station != null) {
                throw new Exception (context.getString (AppResources.Strings.stationAddressMissing));
            }
            ip = ConfigManager.getProcessorDefaultAddress(); // the default IP address
        } else {
            ip = station.getIp ();
            if (ip == null) {
                throw new Exception (context.getString (AppResources.Strings.stationAddressMissing));
            }
        }
        return new FLANManager (ip, certificate);
    }

    /**
     * Calls {@link #createManager(Context, Station)} and keeps the manager
     * so it can be shut down when the task is cancelled.
     *
     * @return newly created flan manager
     */
    protected final FLANManager connect () throws Exception {
        // Replaces any earlier manager, so only the latest one is shut down on cancel.
        return flanManager = createManager (activity, station);
    }

    @Override
    protected void onTaskCancelled () {
        // Shutdown errors are printed and swallowed so cancellation always finishes.
        try {
            if (flanManager != null) {
                flanManager.shutdown ();
            }
        } catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    @Override
    protected void onResult(Object result) {
        // An Exception result goes to showError and is never stored. Any other result, including
        // null, is stored before onSuccess runs.
        if ((result != null) && (result instanceof Exception)) {
            showError ((Exception) result);
        } else {
            storeResult (result);
            onSuccess ();
        }
    }

    /**
     * Called when the task completes without an exception.
     */
    protected abstract void onSuccess ();

    /**
     * Show error using post task result
     *
     * @param ex the error returned by the task
     */
    protected void showError (Exception ex) {
        AlertDialog.Builder builder = activity.createAlertBuilder ();
        builder.setTitle (AppResources.Strings.errorTitle);
        // Debug builds show the raw exception message and release builds show generic text. The
        // formatter, when set, wraps either one.
        if (AppConfig.DEBUG) {
        	if (messageFormatter != null) {
        		builder.setMessage (messageFormatter.formatMessage (ex.getMessage ()));
        	} else {
        		builder.setMessage (ex.getMessage ());
        	}
        } else {
        	if (messageFormatter != null) {
        		builder.setMessage (messageFormatter.formatMessage (activity.getString (AppResources.Strings.genericErrorMessage)));
        	} else {
        		builder.setMessage (AppResources.Strings.genericErrorMessage);
        	}
        }
        DialogInterface.OnClickListener positiveListener = getPositiveListener ();
        // The positive button is added only when a subclass supplies a listener. The negative
        // button is always added, with a null listener unless overridden.
        if (positiveListener != null) {
            builder.setPositiveButton (AppResources.Strings.positiveButton, positiveListener);
        }
        builder.setNegativeButton (AppResources.Strings.negativeButton, getNegativeListener ());
        builder.show ();
    }

    public static FLANManager.FSPInformation getInformation (FLANManager fm, Station station) throws IOException {
        return fm.getInformation ();
    }

    public final Station getStation () {
        return station;
    }

    protected DialogInterface.OnClickListener getPositiveListener () {
        return null;
    }

    protected DialogInterface.OnClickListener getNegativeListener () {
        return null;
    }
}
