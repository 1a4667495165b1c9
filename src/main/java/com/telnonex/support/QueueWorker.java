/*
 * Runs a consumer thread over a CircularQueue. Producers call enqueue, run takes items under the
 * queue's monitor and calls processBatch outside it, and halt ends the loop. The thread is started
 * at the end of the constructor, before any subclass constructor body runs, so processBatch can be
 * called before a subclass has finished initializing. A SignalMarker lets a producer learn that
 * everything queued before it has been handed to processBatch.
 */
package com.telnonex.support;

/**
 * Thread that executes arbitrary work. Without a batch array each queued element is passed to processBatch()
 * on its own; with one, the queue is drained into the array and passed in batches.
 */
public abstract class QueueWorker
    extends Thread 
{

    /**
     * Never stored in the queue; enqueue treats it only as a wake-up.
     */
    private static final Object SENTINEL = new Object();
    private final CircularQueue queue;
    private boolean stopRequested;
    private boolean paused;
    private final Object[] batch;
    /**
     * Bounds the wait in run. 0 means waiting until notified, since Object.wait(0) has no timeout,
     * and the constructor clamps negative values to 0.
     */
    private final int timeoutMs;

    public QueueWorker(boolean noCalcWhenFull, int q_length, Object[] batch) {
        this(noCalcWhenFull, q_length, batch, 0);
    }

    public QueueWorker(boolean noCalcWhenFull, int q_length, Object[] batch, int maxTimeToSpendWaiting) {

        queue = new CircularQueue(noCalcWhenFull, q_length);
        this.batch = batch;
        this.timeoutMs = maxTimeToSpendWaiting < 0 ? 0 : maxTimeToSpendWaiting;
        start();
    }

    public final void enqueue (Object object) {

        synchronized (queue) {
            // After halt, new items are dropped.
            if (stopRequested) {
                return;
            }
            if (object != SENTINEL) {

                queue.enqueue(object);
            }

            if (paused) {
                return;
            }

            // With a timeout set, ordinary items do not wake the worker; it picks them up when its
            // wait ends, so items queued during one wait are drained together. A SignalMarker or a
            // zero timeout wakes it at once.
            if (object == SENTINEL || object instanceof SignalMarker || timeoutMs == 0) { // does not need to wait for timeout
                queue.notify();
            }
        }
    }

    /**
     * Items still queued are not processed: run exits after its current pass and clears the queue,
     * and later enqueue calls are dropped.
     */
    public final void halt() {

        synchronized (queue) {
            stopRequested = true;
            queue.notify();
        }
    }

    @Override
    public final void run() {

        // keeps the last dequeued element when nothing new arrives
        Object element = null;
        while (!stopRequested) {

            int drainedItems = 0;
            synchronized (queue) {
                // If the queue is still empty after the wait, because of a timeout or halt,
                // drainedItems stays 0 and nothing is processed.
                if (!queue.hasElements()) {
                    try {
                        queue.wait(timeoutMs);
                    } catch (InterruptedException e) {
                    }
                }

                if (queue.hasElements()) {

                    if (batch != null) {
                        drainedItems = queue.drainTo(batch);
                        element = batch;
                    } else {
                        element = queue.dequeue();
                        drainedItems = 1;
                    }
                }
            }

            // Hands over the items before each SignalMarker, then signals the marker and shifts
            // the rest to the front. With [a, b, M, c] drained, processBatch(batch, 2) gets a and
            // b and M is signalled. c then moves to index 0, the scan restarts at 0, and
            // processBatch(batch, 1) gets c. A marker in slot 0 leads to a processBatch call with
            // length 0.
            if (batch != null) { // drain
                for (int i = 0; i < drainedItems; i++) {
                    if (batch[i] instanceof SignalMarker) {
                        processBatch(element, i);
                        ((SignalMarker) batch[i]).signal();
                        i+=1;
                        drainedItems -= i;
                        if (drainedItems > 0)
                            System.arraycopy(batch, i, batch, 0, drainedItems);
                        i = -1;
                    }
                }
                if (drainedItems > 0) processBatch(element, drainedItems);
            } else if (drainedItems > 0) { // single events
                // In single mode, a marker is signalled without calling processBatch.
                if (element instanceof SignalMarker) {
                    ((SignalMarker) element).signal();
                } else {
                    processBatch(element, 1);
                }
            }

        }

        queue.clear();
    }

    protected abstract void processBatch(Object element, int length);

    /**
     * Queued marker that is signalled once the worker reaches it.
     */
    public class SignalMarker {
        private boolean signaled;

        /**
         * Sets the flag under the marker's own monitor, and notifyAll wakes any thread waiting on
         * this marker.
         */
        private synchronized void signal() {
            signaled = true;
            notifyAll();
        }
    }

}
