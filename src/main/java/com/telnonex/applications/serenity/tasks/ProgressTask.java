package com.telnonex.applications.serenity.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.support.Logger;

/****
 * Base class for tasks which show a progress dialog while their work runs on a worker thread.
 *
 * Sub-classes must override:
 *  {@link  #doWork(Object[])} should return an Object value and do the work of the task.
 * Sub-classes may override:
 *  {@link  #onResult(Object)} is called when the task is done, after the progress dialog is dismissed.
 *
 * @param <Param> The parameters to provide for this task
 */
public abstract class ProgressTask<Param> extends AsyncTask<Param, Integer, Object> implements DialogInterface.OnCancelListener
{
    protected final ActivityBase activity;
    private ProgressDialog progressDialog;

    private boolean silent;
    private boolean dialogSuppressed = false;

    /**
     * Until storeResult is called, getResult returns this Exception instance rather than null.
     */
    private Object result = new Exception();

    private Thread worker = null;

    private Logger log = Logger.forClass(getClass());

    /**
     * The task itself is the monitor. The worker's notify, onCancelled's notify and the wait in
     * doInBackground all use it.
     */
    private final Object lock = this;

    private boolean inBackground = false;

    private String progressMessage = null;

    private int retryCount = 0;

    public ProgressTask(ActivityBase activity)
    {
        this.activity = activity;
    }

    public ProgressTask(ScreenFragment screen)
    {
        this.activity = (ActivityBase) screen.getActivity();
    }

    @Override protected void onProgressUpdate(Integer... progress)
    {
        dispatchProgress(progress);
    }

    /**
     * Runs doWork on a separate thread and blocks until it finishes, so that onCancelled can
     * interrupt the worker and notify the lock to release this wait. An exception from doWork
     * becomes the result instead of propagating. The loop runs 1 + retryCount times, and only the
     * last pass's output is returned.
     */
    @Override @SafeVarargs protected final Object doInBackground(Param... params)
    {
        final Object[] results = new Object[1];
        final boolean[] finished = new boolean[1];
        do
        {
            finished[0] = false;
            worker = new Thread()
            {
                @Override public void run()
                {
                    Object output;
                    try
                    {
                        output = doWork(params);
                    }
                    catch (Exception e)
                    {
                        output = e;
                        e.printStackTrace();
                    }
                    // The output is stored before the notify, so the waiting thread reads it after
                    // waking.
                    results[0] = output;
                    synchronized(ProgressTask.this.lock)
                    {
                        finished[0] = true;
                        ProgressTask.this.lock.notify();
                    }
                }
            };
            worker.start();
            try
            {
                synchronized (lock)
                {
                    // Woken by the worker finishing or by onCancelled. After a cancel, results[0]
                    // stays null unless the worker has already finished. A worker that finished
                    // before this wait began has already sent its notify, so there is no wait.
                    if (!finished[0])
                        lock.wait();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        } while (retryCount-- > 0);
        return results[0];
    }

    @Override final protected void onPreExecute()
    {
        // The dialog is skipped when suppressed or when the activity is finishing, but
        // onTaskStarted runs either way.
        if (!dialogSuppressed && !activity.isFinishing())
        {
            progressDialog = activity.createProgressDialog(getDialogTitleId());
            // A touch outside never cancels. Back cancels only when isCancelable() is true, and
            // that reaches onCancel, which calls cancel(true).
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.setCancelable(isCancelable());
            //noinspection deprecation
            progressDialog.show();
        }
        onTaskStarted();
    }

    /**
     * Override this to return the resource to use for the progress dialog
     * @return the resource id passed when the progress dialog is created
     */
    protected int getDialogTitleId()
    {
        return AppResources.Styles.defaultDialog;
    }

    /**
     * Called when the progress dialog is cancelled; cancels this task.
     * @param dialog    The dialog that was cancelled
     */
    @Override public final void onCancel(DialogInterface dialog)
    {
        cancel(true);
    }

    @Override final protected void onPostExecute(Object output)
    {
        ProgressDialog pd = progressDialog;
        if (pd != null)
        {
            try
            {
                // If dismiss throws, onResult is skipped for this task.
                pd.dismiss();
            }
            catch(Exception ignore)
            {
                return;
            }
        }

        // Only an IllegalStateException from onResult is caught. Any other exception propagates.
        try
        {
            onResult(output);
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Final so that subclasses react through onTaskCancelled. AsyncTask's default forwards this
     * call to onCancelled().
     */
    @Override final protected void onCancelled(Object results)
    {
        super.onCancelled(results);
    }

    /**
     * Runs instead of onPostExecute once the task is cancelled. If dismiss throws, the worker is
     * not interrupted, but the lock is still notified so doInBackground can return.
     */
    @Override final protected void onCancelled()
    {
        try
        {
            if (progressDialog != null) progressDialog.dismiss();
            if (worker != null)
            {
                worker.interrupt();
            }
        }
        catch (Exception ignore)
        {
        }

        synchronized(lock)
        {
            lock.notify();
        }

        onTaskCancelled();
    }

    /**
     * The work performed in the background by this task.
     * @param params    An array of parameter objects supplied to this task when it is started.
     * @return          An object which will be returned as the result of this task.  This object will be
     *                  supplied to the {@link #onResult(Object)} method.
     * @throws Exception    Thrown if something bad happens in doing the background work.
     */
    protected abstract Object doWork(Param... params)
            throws Exception;

    /**
     * Provides a hook for sub-classes to run when the task is started, before the background work begins.
     */
    protected void onTaskStarted()
    {
    }

    /**
     * Provides a hook for sub-classes to perform the necessary operations based on the work performed by this
     * class.
     * @param result    The object returned by the background work
     */
    protected void onResult(Object result)
    {
    }

    /**
     * Provides a hook for sub-classes to perform their necessary cancelled operations when
     * this task has been cancelled.
     */
    protected void onTaskCancelled()
    {
    }

    /**
     * Return the result object stored by this task, of the type provided.
     * @param <T>   The type of the result you are interested in.  If the stored object is not of the type
     *              specified by this parameter, a class cast exception will occur.
     * @return      The stored result object.
     */
    @SuppressWarnings("unchecked") public final <T> T getResult()
    {
        // The cast is unchecked. A wrong T shows up as a ClassCastException where the caller uses
        // the value.
        return (T)result;
    }

    protected final void storeResult(Object result)
    {
        this.result = result;
    }

    protected final ActivityBase getActivity()
    {
        return activity;
    }

    /**
     * If you want to show an error to the user, override this method
     * @return  A title for the error
     */
    protected String getErrorTitle()
    {
        return null;
    }

    /** Set the state of this task to not show the progress dialog which is normally displayed
     * while the task is running.
     *
     * @return  This task
     */
    public final ProgressTask<Param> suppressDialog()
    {
        dialogSuppressed = true;
        return this;
    }

    /** Set the state of this task to not call showError to report errors, but
     * to silently drop it.  This will do for error responses where you'll handle the error via
     * the Handler, but don't want the standard error dialog to appear.  Without this set, if you
     * supply a Handler to the constructor and the task fails, you may get both your Handler invoked
     * AND an error dialog displayed.
     *
     * @return  This task, so that multiple calls can be chained together
     */
    public final ProgressTask<Param> makeSilent()
    {
        silent = true;
        return this;
    }

    /** Return the state of the silent flag for this task.  If true, then errors are not shown
     * in the standard error dialog.
     *
     * @return  true if errors are dropped silently, false otherwise.
     */
    public final boolean isSilent()
    {
        return silent;
    }

    /**
     * Return the state of the dialogSuppressed flag for this task.  If false, then a progress dialog
     * will be displayed to the user.  If true, then the dialog is not displayed.
     *
     * @return  true if the progress dialog is not to be displayed, false otherwise
     */
    public final boolean isDialogSuppressed()
    {
        return dialogSuppressed;
    }

    /**
     * Returns this task, typed as the caller needs it, so that execute can follow.
     *
     * @return  This task
     */
    @SuppressWarnings("unchecked") public final <T extends ProgressTask<Param>> T prepare()
    {
        return (T)this;
    }

    /**
     * Sets the inBackground flag of this task to true.
     *
     * @return  This task, so multiple calls can be chained together.
     */
    public final ProgressTask<Param> runInBackground()
    {
        inBackground = true;
        return this;
    }

    /**
     * Returns the state of the inBackground flag.
     *
     * @return  true if this task has been marked to run in the background, false otherwise.
     */
    public boolean isInBackground()
    {
        return inBackground;
    }

    /**
     * The text is shown on the next progress update on the UI thread and applied once.
     */
    protected final void setProgressMessage(String text, int max, int progress)
    {
        progressMessage = text;
        publishProgress(max, progress);
    }

    protected final void reportProgress(int max, int progress)
    {
        publishProgress(max, progress);
    }

    protected boolean isCancelable()
    {
        return true;
    }

    protected final void dispatchProgress(Integer... params)
    {
        // Expects exactly the pair (max, progress) from publishProgress. Fewer values throw.
        updateDialog(progressMessage, params[0], params[1]);
    }

    protected void updateDialog(String message, int max, int progress)
    {
        ProgressDialog pd = progressDialog;
        if (pd != null)
        {
            // max <= 0 switches to an indeterminate bar and ignores progress. For example, (5, 2)
            // shows 2 of 5, while (0, 0) spins.
            if (max > 0)
            {
                pd.setIndeterminate(false);
                pd.setMax(max);
                pd.setProgress(progress);
            }
            else
            {
                pd.setIndeterminate(true);
            }
            // The field is cleared after use, so a message is applied only once.
            if (progressMessage != null)
            {
                pd.setMessage(progressMessage);
                progressMessage = null;
            }
        }
    }
}
