package com.ralvaria.hidesoftkeys.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralvaria.hidesoftkeys.TestDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The root shells and the helper pipe: commands not waited for, and a line read from the helper's pipe. */
@RunWith(RobolectricTestRunner.class)
public class ProcessUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void commandsNotWaitedForRunOnceInTheirOwnShell() throws Exception {
        TestDevice.reset();
        File out = new File(TestDevice.dir(), "runs");
        out.delete();
        ProcessUtil.execAsSystemApp(app, false, "echo systemApp >> " + out);
        ProcessUtil.execAsInit(app, false, "echo init >> " + out);
        // a joined command in each shell ends after the ones sent before it
        ProcessUtil.execAsSystemApp(app, true, "true");
        ProcessUtil.execAsInit(app, true, "true");
        // the two shells are separate processes: their lines may come in either order
        String[] lines = TestDevice.read("runs").split("\n");
        Arrays.sort(lines);
        assertEquals("[init, systemApp]", Arrays.toString(lines));
    }

    @Test
    public void aShortLineIsReadFromThePipeAtOnce() throws Exception {
        File fifo = new File(app.getFilesDir(), "test.pipe");
        new ProcessBuilder("mkfifo", fifo.getAbsolutePath()).start().waitFor();
        PipeDescriptor pipe = new PipeDescriptor(app, "test.pipe");
        pipe.getPipeStream().write("Ready\n".getBytes("ASCII"));
        final BufferedReader reader = new BufferedReader(new InputStreamReader(pipe.getInputStream(), "ASCII"));
        final String[] line = new String[1];
        Thread read = new Thread() {
            public void run() {
                try {
                    line[0] = reader.readLine();
                } catch (Exception e) {
                    line[0] = e.toString();
                }
            }
        };
        read.setDaemon(true);
        read.start();
        read.join(5000);
        assertEquals("Ready", line[0]);
    }
}
