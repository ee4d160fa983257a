package com.ralvaria.hidesoftkeys.util;

import com.ralvaria.slf.SLF;

/**
 * A thread holding one countdown. startTimer() arms it; when the delay runs out the Runnable runs
 * once (on this thread) and the countdown is disarmed until it is started or reset again.
 * stopTimer() ends the thread.
 */
public class TimerThread extends Thread {

    private long delay;
    private final Runnable runnable;

    private boolean armed;
    private boolean running = true;
    private long deadline;

    public TimerThread(long delayMs, Runnable runnable) {
        super("TimerThread");
        this.delay = delayMs;
        this.runnable = runnable;
        setDaemon(true);
    }

    /**
     * Arms the countdown with the current delay. It may be called before start().
     */
    public synchronized void startTimer() {
        armed = true;
        deadline = now() + delay;
        notifyAll();
    }

    /**
     * Restarts the countdown from the full delay.
     */
    public synchronized void resetTimer() {
        startTimer();
    }

    /**
     * Used from the next start or reset on.
     */
    public synchronized void setDelay(long delayMs) {
        this.delay = delayMs;
    }

    /**
     * Disarms the countdown; the thread keeps waiting for the next start.
     */
    public synchronized void cancelTimer() {
        armed = false;
        notifyAll();
    }

    /**
     * Ends the thread. The Runnable does not run any more.
     */
    public synchronized void stopTimer() {
        running = false;
        armed = false;
        notifyAll();
    }

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                try {
                    while (running) {
                        if (!armed) {
                            wait();
                            continue;
                        }
                        long remaining = deadline - now();
                        if (remaining <= 0) {
                            break;
                        }
                        wait(remaining);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                if (!running) {
                    return;
                }
                armed = false;
            }
            // Runs outside the lock, so cancel and stop never wait for it.
            try {
                runnable.run();
            } catch (Exception e) {
                SLF.e("TimerThread", e);
            }
        }
    }

    private static long now() {
        return System.nanoTime() / 1000000L;
    }
}
