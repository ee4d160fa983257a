package com.ralvaria.hidesoftkeys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shell: the stdout lines of joined commands, the end of commands by its marker, and null once the shell died. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void joinReturnsTheOutputOfTheCommandsOnceTheyEnded() throws Exception {
        Shell shell = new Shell("su");
        try {
            assertEquals(Arrays.asList("one", "two"), shell.execAndJoin(null, "echo one", "echo two"));
            // the end is the end of the commands, not a pause in the output
            assertEquals(Arrays.asList("late"), shell.execAndJoin(null, "sleep 0.3; echo late"));
            // output without a newline comes before the end marker on its line
            assertEquals(Arrays.asList("tail"), shell.execAndJoin(null, "printf tail"));
            // no output, and stderr is not output
            assertEquals(Collections.emptyList(), shell.execAndJoin(null, "echo err >&2"));

            // recording keeps the lines of commands that are not joined; stopping with join waits for
            // them and drops the lines not taken
            shell.startOutputRecording();
            shell.exec(null, "echo rec", "echo untaken");
            assertEquals("rec", shell.getOutputLine(5000));
            shell.stopOutputRecording(true);
            assertNull(shell.getOutputLine(100));
            assertEquals(Arrays.asList("next"), shell.execAndJoin(null, "echo next"));
        } finally {
            shell.destroy(null);
        }
    }

    @Test
    public void joinGivesNullWhenTheShellDied() throws Exception {
        Shell shell = new Shell("su");
        assertNull(shell.execAndJoin(null, "exit"));
        assertNull(shell.execAndJoin(null, "echo again"));

        Shell destroyed = new Shell("su");
        destroyed.destroy(null);
        assertNull(destroyed.execAndJoin(null, "echo gone"));
    }
}
