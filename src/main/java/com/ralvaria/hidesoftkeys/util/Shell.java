package com.ralvaria.hidesoftkeys.util;

import android.content.Context;

import com.ralvaria.slf.SLF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One long-lived shell process (for example "su") fed through its stdin. A reader thread takes
 * every stdout line: it goes to the running execAndJoin, else to the recording queue while
 * recording is on, else it is dropped. stderr is drained on its own thread and only logged.
 * execAndJoin knows its commands have finished when the end marker it echoes after them comes
 * back on stdout.
 */
public class Shell {

    private static final String MARKER_PREFIX = "__ahsk_shell_end_";
    private static final AtomicLong markerCounter = new AtomicLong();

    private final Process process;
    private final OutputStream stdin;
    private final Object lock = new Object();
    private final Object joinLock = new Object();
    private final LinkedBlockingQueue<String> outputLines = new LinkedBlockingQueue<String>();

    // guarded by lock
    private boolean alive = true;
    private String pendingMarker;
    private boolean markerSeen;
    private List<String> joinLines;

    private volatile boolean recording = false;
    private RandomAccessFile dataOutput;

    public Shell(String cmd) throws IOException {
        SLF.v("Shell start: " + cmd);
        process = Runtime.getRuntime().exec(cmd);
        stdin = process.getOutputStream();

        Thread stdoutReader = new Thread(new Runnable() {
            @Override
            public void run() {
                readStdout(process.getInputStream());
            }
        }, "Shell-stdout");
        stdoutReader.setDaemon(true);
        stdoutReader.start();

        Thread stderrReader = new Thread(new Runnable() {
            @Override
            public void run() {
                drainStderr(process.getErrorStream());
            }
        }, "Shell-stderr");
        stderrReader.setDaemon(true);
        stderrReader.start();
    }

    private void readStdout(InputStream in) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                onLine(line);
            }
        } catch (IOException e) {
            SLF.v("Shell stdout closed: " + e.getMessage());
        } finally {
            synchronized (lock) {
                alive = false;
                lock.notifyAll();
            }
        }
    }

    private void drainStderr(InputStream err) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(err, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                SLF.v("Shell stderr: " + line);
            }
        } catch (IOException e) {
            // process ended
        }
    }

    private void onLine(String line) {
        synchronized (lock) {
            int pos = line.indexOf(MARKER_PREFIX);
            if (pos >= 0) {
                // Output without a trailing newline ends up in front of the marker.
                if (pos > 0) {
                    deliver(line.substring(0, pos));
                }
                if (pendingMarker != null && line.substring(pos).startsWith(pendingMarker)) {
                    markerSeen = true;
                    lock.notifyAll();
                }
                // a stale marker of an abandoned join is dropped
                return;
            }
            deliver(line);
        }
    }

    private void deliver(String line) {
        if (joinLines != null) {
            joinLines.add(line);
        } else if (recording) {
            outputLines.offer(line);
        } else {
            SLF.v("Shell: " + line);
        }
    }

    private void write(String... cmds) throws IOException {
        synchronized (stdin) {
            for (String cmd : cmds) {
                stdin.write((cmd + "\n").getBytes("UTF-8"));
            }
            stdin.flush();
        }
    }

    /**
     * Writes each command, ending in a newline, to the shell's stdin and returns at once.
     */
    public void exec(Context context, String... cmds) throws IOException {
        write(cmds);
    }

    /**
     * Runs the commands and returns the stdout lines they printed once they have finished, or
     * null when the shell has died (or dies before they finish).
     */
    public List<String> execAndJoin(Context context, String... cmds) {
        synchronized (joinLock) {
            List<String> lines = new ArrayList<String>();
            if (!join(lines, cmds)) {
                return null;
            }
            return lines;
        }
    }

    /**
     * Writes the commands followed by an echoed end marker and waits for the marker. Lines
     * printed meanwhile go to lines, or follow the recording rules when lines is null.
     */
    private boolean join(List<String> lines, String... cmds) {
        String marker = MARKER_PREFIX + markerCounter.incrementAndGet() + "__";
        synchronized (lock) {
            if (!alive) {
                return false;
            }
            pendingMarker = marker;
            markerSeen = false;
            joinLines = lines;
        }
        try {
            String[] all = new String[cmds.length + 1];
            System.arraycopy(cmds, 0, all, 0, cmds.length);
            all[cmds.length] = "echo " + marker;
            write(all);
            synchronized (lock) {
                while (!markerSeen && alive) {
                    lock.wait();
                }
                return markerSeen;
            }
        } catch (IOException e) {
            SLF.v("Shell write failed: " + e.getMessage());
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } finally {
            synchronized (lock) {
                pendingMarker = null;
                joinLines = null;
            }
        }
    }

    /**
     * From now on, stdout lines are kept for getOutputLine.
     */
    public void startOutputRecording() {
        outputLines.clear();
        recording = true;
    }

    /**
     * The next recorded stdout line, or null when none came within timeoutMs.
     */
    public String getOutputLine(long timeoutMs) {
        try {
            return outputLines.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Ends recording and drops the lines not taken. With join set, it first waits until the shell
     * has finished the commands sent so far.
     */
    public void stopOutputRecording(boolean join) {
        if (join) {
            synchronized (joinLock) {
                join(null);
            }
        }
        recording = false;
        outputLines.clear();
    }

    /**
     * Keeps the root helper's pipe, closed by destroy.
     */
    public void setDataOutput(RandomAccessFile dataOutput) {
        this.dataOutput = dataOutput;
    }

    /**
     * Closes the helper's pipe, then ends the shell.
     */
    public void destroy(Context context) {
        if (dataOutput != null) {
            try {
                dataOutput.close();
            } catch (IOException e) {
                SLF.e("Shell.destroy", e);
            }
            dataOutput = null;
        }
        try {
            write("exit");
        } catch (IOException e) {
            // already gone
        }
        try {
            stdin.close();
        } catch (IOException e) {
            // already gone
        }
        process.destroy();
        recording = false;
        outputLines.clear();
    }
}
