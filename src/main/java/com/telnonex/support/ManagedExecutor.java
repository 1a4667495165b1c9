package com.telnonex.support;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A light-weight execution service for managing and monitoring tasks submitted to a given
 * backing service.  Each task is submitted via <code>submit</code> and the resulting future
 * is enqueued to a separate thread that will block on the task until it is complete and then
 * inspect any failure.
 *
 * Failed tasks will not block other submitted tasks.  As such, successfully submitted
 * tasks to the underlying service will continue to execute until this service is shutdown
 * or individual tasks complete.
 */
public class ManagedExecutor {

    private static final Logger logger = Logger.forClassWithTag(ManagedExecutor.class, "FullpowerExecutor");
    /**
     * Sentinel compared by identity. It is enqueued only after the backing executor stops
     * accepting work, so every future queued before it is still inspected before the worker halts.
     */
    private static final Object SHUTDOWN_MARKER = new Object();

    /** Orders task enqueueing against the shutdown marker. */
    private final Object submitLock = new Object();

    /** The backing executor service that is actually running the tasks. */
    private final ExecutorService executor;

    /** Our internal queue and executor for processing monitoring events. */
    private final QueueWorker queue;

    /**
     * For a set of runnables submitted in order lastFuture should be the last,
     * or currently running future.
     */
    private Future lastFuture;

    /**
     * Set to cancel the set of futures submitted when the stop method is called.
     */
    private boolean cancelPending;

    /**
     * Creates a new execution service backed by the given underlying executor service.
     */
    public ManagedExecutor(ExecutorService executor) {
        this.executor = executor;

        // processBatch blocks on each queued future in turn. A long task only delays the
        // inspection of later futures, not their execution on the backing service.
        this.queue = new QueueWorker(false, 100, null) {

            @Override
            protected void processBatch(Object data, int count) {
                // the shutdown marker stops the monitoring worker
                if (data == SHUTDOWN_MARKER) {
                    // Return right after halting so the marker is never cast to Future.
                    halt();
                    return;
                }

                // otherwise carry on
                final Future f = (Future) data;

                // Recorded before blocking so that stop() can cancel the future this worker is
                // currently waiting on.
                setLastFuture(f);

                try {

                    // if we're stopping cancel everything
                    if (cancelPending) {
                        // cancel(false) does not interrupt a task that has already started; such a
                        // task runs to completion.
                        f.cancel(false);
                    } else {
                        // have the consumer thread spin on the head of the pending tasks
                        f.get();
                    }
                }
                catch (InterruptedException e) {
                    // the future's task will have had the interrupt set, so we shouldn't need
                    // to propagate here
                }
                catch (ExecutionException e) {
                    // we're interested in the cause, not the exception
                    Throwable cause = e.getCause();
                    // An ExecutionException without a cause falls back to itself, so shouldReport
                    // never receives null from here.
                    cause = null != cause ? cause : e;

                    // TODO: some how log this exception if appropriate
                    if (shouldReport(cause)) {
                    }
                }
                catch (CancellationException e) {
                    // nothing really to see here, it was deliberately cancelled
                }
                catch (Exception e) {
                    // we're interested in the cause, not the exception
                    Throwable cause = e.getCause();
                    // Same fallback as above for any other failure raised while waiting.
                    cause = null != cause ? cause : e;

                    // TODO: some how log this exception if appropriate
                    if (shouldReport(cause)) {
                    }
                }
            }
        };
    }

    /**
     * Submits the given task for execution.
     *
     * @param runner    the Runnable to execute
     * @return a Future representing pending completion of the task, or null if the backing executor service is already
     * shutting down.
     */
    public Future submit(Runnable runner) {
        Future future = null;
        synchronized (submitLock) {
            try {
                // After shutdown the backing service rejects tasks; the caller then gets null and
                // nothing is monitored.
                future = this.executor.submit(runner);
            } catch (RejectedExecutionException ree) {
                // do nothing and return null silently.
            }

            if (null != future) {
                queue.enqueue(future);
            }
        }
        return future;
    }

    /**
     * Schedules the given task for execution.  If the backing executor service is a ScheduledThreadPoolExecutor, the
     * task will be scheduled for delayed execution.
     *
     * @param runner    the Runnable to execute
     * @param delay     the time from now to delay execution
     * @param unit      the time unit of the delay parameter
     * @return a Future representing pending completion of the task, or null if the backing executor service is already
     * shutting down.
     */
    public Future schedule(Runnable runner, int delay, TimeUnit unit) {
        Future future = null;
        synchronized (submitLock) {
            try {
                // Only a ScheduledThreadPoolExecutor honours the delay. Any other backing service runs
                // the task as soon as it can and ignores delay and unit.
                if (executor instanceof ScheduledThreadPoolExecutor) {
                    future = ((ScheduledThreadPoolExecutor)executor).schedule(runner, delay, unit);
                }
                else {
                    future = this.executor.submit(runner);
                }
            } catch (RejectedExecutionException ree) {
                // do nothing and return null silently.
            }

            if (null != future) {
                queue.enqueue(future);
            }
        }
        return future;
    }

    /**
     * Starts a thread that shuts down the backing service, prevents any more tasks from being submitted
     * and stops the monitoring queue.
     */
    public void shutdown() {
        // Runs on its own thread so the caller is not blocked for up to two 20 second waits.
        Thread killThread = new Thread() {
            public void run() {
                synchronized (submitLock) {
                    executor.shutdown();

                    // now enqueue and sentinel marker
                    queue.enqueue(SHUTDOWN_MARKER);
                }

                // Wait up to 20 seconds for an orderly finish, then interrupt running tasks with
                // shutdownNow and wait up to 20 more, about 40 seconds at most.
                try {
                    if (!executor.awaitTermination(20, TimeUnit.SECONDS)) {
                        System.err.println("Executor did not terminate from shutdown");
                        if (executor != null) {
                            executor.shutdownNow();
                        }

                        if (!executor.awaitTermination(20, TimeUnit.SECONDS)) {
                            System.err.println("Executor did not terminate from shutdownNow");
                        }
                    }
                } catch (InterruptedException ie) {
                    // If this thread is interrupted while waiting, it escalates straight to
                    // shutdownNow.
                    if (executor != null) {
                        executor.shutdownNow();
                    }
                }
            }
        };

        // start killing everything
        killThread.start();
    }

    /**
     * Forcibly stops the queue consumer thread, cancels all tasks in the queue, and then
     * shuts down.  <b>Note:</b> There is no guarantee that all tasks will stop.  Some tasks
     * <b>may</b> in fact continue to run even after this call returns.  Use caution when blocking
     * the caller thread waiting for all tasks to complete.
     */
    public void stop() {
        // flatten the new window of tasks to be dumped
        cancelPending = true;

        // tell the running thread to stop
        cancelLastFuture();

        // call the steady state shutdown routine
        shutdown();
    }

    /**
     * A null throwable counts as reportable. Class names are matched by substring, method names
     * exactly.
     */
    private boolean shouldReport(Throwable t) {
        // a failure whose stack is exactly ExecutorLoggingService.process called from
        // ConsumerThread.run is not reported
        boolean report = true;
        if (t != null) {
            StackTraceElement[] ste = t.getStackTrace();
            if (ste.length == 2) {
                if (ste[0].getClassName().contains("ExecutorLoggingService") &&
                    ste[0].getMethodName().equals("process") &&
                    ste[1].getClassName().contains("ConsumerThread") &&
                    ste[1].getMethodName().equals("run")) {

                    report = false;
                }
            }
        }

        return report;
    }

    /**
     * Sets the currently running future.
     *
     * @param future the future to wait on
     */
    private synchronized void setLastFuture(Future future) {
        // Synchronized with cancelLastFuture so the worker and a stop() caller see the same field.
        this.lastFuture = future;
    }

    /**
     * Cancel the last future if not done.
     */
    private synchronized void cancelLastFuture() {
        // Only an unfinished future is cancelled and cleared; a done or cancelled one stays
        // recorded.
        if (null != this.lastFuture && !this.lastFuture.isCancelled() && !this.lastFuture.isDone()) {
            this.lastFuture.cancel(false);
            this.lastFuture = null;
        }
    }
}
