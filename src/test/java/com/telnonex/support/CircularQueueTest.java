package com.telnonex.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircularQueueTest {
    @Test
    public void keepsFifoOrderAcrossWrapAndGrowth() {
        CircularQueue queue = new CircularQueue(false, 3);
        queue.enqueue(1);
        queue.enqueue(2);
        assertEquals(1, queue.dequeue());
        queue.enqueue(3);
        queue.enqueue(4);
        queue.enqueue(5); // full after wrapping: grows
        Object[] out = new Object[4];
        assertEquals(4, queue.drainTo(out));
        assertArrayEquals(new Object[] {2, 3, 4, 5}, out);
        assertFalse(queue.hasElements());
    }

    @Test(expected = IllegalStateException.class)
    public void refusesWhenFullAndAskedToThrow() {
        CircularQueue queue = new CircularQueue(true, 2);
        queue.enqueue(1);
        queue.enqueue(2);
        queue.enqueue(3);
    }
}
