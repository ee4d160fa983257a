/*
 * Tests TimerThread, a Thread that runs its Runnable once after the delay each time startTimer
 * arms it. The Runnable records each firing time in milliseconds in a blocking queue, so tests can
 * wait with poll and check the gaps. tearDown stops the timer after every test so no thread
 * outlives it.
 */
package com.ralvaria.hidesoftkeys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** TimerThread: one run per arming, none after cancel or stop, reset restarts the full delay. */
public class TimerThreadTest {

    private final LinkedBlockingQueue<Long> fired = new LinkedBlockingQueue<Long>();
    /**
     * A 200 ms delay, and the Runnable only timestamps each run.
     */
    private final TimerThread timer = new TimerThread(200, new Runnable() {
        public void run() {
            fired.add(now());
        }
    });

    /**
     * nanoTime is monotonic, so gaps between these millisecond values are not skewed by clock
     * changes.
     */
    private static long now() {
        return System.nanoTime() / 1000000L;
    }

    @After
    public void tearDown() {
        timer.stopTimer();
    }

    @Test
    public void firesOnceAfterTheDelayAndAgainWhenRearmed() throws Exception {
        long start = now();
        timer.startTimer(); // armed before the thread starts
        timer.start();
        Long at = fired.poll(5, TimeUnit.SECONDS);
        assertTrue(at - start >= 200);
        // A further 400 ms, two delays long, with no second entry shows that one arming runs once.
        Thread.sleep(400);
        assertTrue("fires only once", fired.isEmpty());

        // The new delay applies to the next arming on the same thread.
        timer.setDelay(50);
        timer.startTimer();
        assertTrue(fired.poll(5, TimeUnit.SECONDS) != null);
    }

    @Test
    public void resetRestartsTheDelay() throws Exception {
        timer.start();
        timer.startTimer();
        Thread.sleep(120);
        long reset = now();
        // Traced: armed at about 0 ms and reset at about 120 ms, the run must come at least 200 ms
        // after the reset. That is about 320 ms or later, not 200.
        timer.resetTimer();
        Long at = fired.poll(5, TimeUnit.SECONDS);
        assertTrue(at - reset >= 200);
    }

    @Test
    public void cancelDisarmsAndStopEnds() throws Exception {
        timer.start();
        timer.startTimer();
        // Cancelled straight away, so the 400 ms wait below must see no run.
        timer.cancelTimer();
        Thread.sleep(400);
        assertTrue(fired.isEmpty());

        timer.startTimer(); // the thread still waits for the next start
        assertTrue(fired.poll(5, TimeUnit.SECONDS) != null);

        timer.startTimer();
        // Stopped while armed: the thread must end within the join and the pending run must not
        // happen.
        timer.stopTimer();
        timer.join(5000);
        assertEquals(Thread.State.TERMINATED, timer.getState());
        assertTrue(fired.isEmpty());
    }
}
