package com.telnonex.support;

/**
 * A queue(FIFO) utility backed by a circular buffer that supports any object type.
 * This implementation is not synchronized.
 */
public class CircularQueue {

    private final boolean throwWhenFull;

    private Object [] buffer;

    private int tail;
    private int head;

    /**
     * Constructs a new queue using the given size.  The <code>throwWhenFull</code> parameter
     * indicates the insert behavior if the queue is full at time of enqueue.  If
     * <code>throwWhenFull</code> is true, then an IllegalStateException will be thrown
     * in <code>enqueue</code>.  If false, then the buffer grows.
     *
     * @param throwWhenFull     indicates how a full queue at enqueue time should be handled
     * @param queueSize         the initial size of how many elements the queue can hold
     * @throws IllegalArgumentException when an invalid queue size is supplied
     */
    public CircularQueue(boolean throwWhenFull, int queueSize) {
        if (queueSize < 1) {
            throw new IllegalArgumentException("Queue size must be positive");
        }

        this.throwWhenFull = throwWhenFull;
        this.buffer = new Object[queueSize];
        // Head and tail at -1 mean empty; hasElements checks only head.
        this.tail = -1;
        this.head = -1;
    }

    public void enqueue(Object o) {

        // the queue is full when the next slot is the head
        int nextIndex = nextIndex(this.tail);
        // Full when the slot after tail is head, so a queue of size n holds n items.
        if (nextIndex == this.head) {

            if (this.throwWhenFull) {
                throw new IllegalStateException("Queue is full");
            } else {
                grow();
                // grow leaves tail on the last old item, so the next index is the first free slot.
                tail = nextIndex(tail);
            }
        } else {
            tail = nextIndex;
        }

        this.buffer[this.tail] = o;

        // if the head was marked at -1, then now set to tail
        if (this.head == -1) {
            this.head = this.tail;
        }
    }

    private void grow() {
        Object [] temp = this.buffer;
        int len = temp.length;

        // we must rebuild the buffer with a new length of 1.5*len
        int newLen = (len << 1) - (len >> 1);
        Object [] newBuffer = new Object[newLen];

        // Unrolls from head so the items are contiguous from index 0.
        int toHead = len - this.head;
        System.arraycopy(this.buffer, this.head, newBuffer, 0, toHead);
        System.arraycopy(this.buffer, 0, newBuffer, toHead, this.head);

        this.head = 0;
        this.tail = len-1;
        this.buffer = newBuffer;
    }

    private int nextIndex(int index) {
        index++;
        if (index == this.buffer.length) {
            index = 0;
        }

        return index;
    }

    public Object dequeue() {
        Object next = null;

        // check the queue size to make sure there's something there
        if (hasElements()) {
            next = this.buffer[this.head];

            // if the index is at the head
            if (this.head == this.tail) {
                // Removing the last element resets both indices to -1.
                this.tail = this.head = -1;
            } else {
                this.head = nextIndex(this.head);
            }
        }
        return next;
    }

    /**
     * dst must hold every element. For example, with length 8, head 6 and tail 1, count is 8 - 6 +
     * 1 + 1 = 4.
     */
    public int drainTo(Object [] dst) {
        int len = this.buffer.length;
        int count = 0;

        if (this.head >= 0 && this.tail >= 0) {
            // when the head is in front of the tail(D.....T)
            if (this.head <= this.tail) {
                count = this.tail - this.head + 1;
                System.arraycopy(this.buffer, this.head, dst, 0, count);
                this.tail = this.head = -1;
            } else {                                                    // when the tail is in front of the head(T...D)
                count = len - this.head + this.tail + 1;
                int toTail = len - this.head;

                System.arraycopy(this.buffer, this.head, dst, 0, toTail);
                System.arraycopy(this.buffer, 0, dst, toTail, this.tail + 1);
                this.tail = this.head = -1;
            }
        }
        return count;
    }

    public void clear() {
        for (int i = this.buffer.length - 1; i >= 0; --i) {
            buffer[i] = null;
        }
        // After clear the queue is empty and can be used again.
        this.tail = this.head = -1;
    }

    public boolean hasElements() {
        return this.head != -1;
    }
}
