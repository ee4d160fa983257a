/*
 * Runs LaunchExecutor.execute on ACTION items against the TestDevice rooted device and compares
 * the commands the root helper logged. Before each test, setUp resets and roots the device.
 * recent_tasks is then filled with lines of the form "id:id:intent URI", and the action runs.
 * commands() keeps only what was sent after the recent-task request, so the expected strings list
 * exactly the task commands.
 */
package com.ralvaria.hidesoftkeys.launchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.hidesoftkeys.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LaunchExecutor's task actions on the root helper's recent tasks, and its empty and bad items. */
@RunWith(RobolectricTestRunner.class)
public class LaunchExecutorTest {

    /**
     * An intent URI with the MAIN action and the HOME category, used as the task that both actions
     * pass over.
     */
    private static final String HOME = "intent:#Intent;action=android.intent.action.MAIN;"
            + "category=android.intent.category.HOME;component=com.launcher/.Home;end";

    /**
     * Robolectric's application context is shared by setUp, run and the package-name lookups
     * below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.rootAndSetup(context);
    }

    /**
     * Builds one recent-task line; for example task("11:11", "com.other") gives
     * "11:11:intent:#Intent;component=com.other/.Main;end\n".
     */
    private static String task(String ids, String pkg) {
        return ids + ":intent:#Intent;component=" + pkg + "/.Main;end\n";
    }

    /**
     * Wraps the action in an ACTION-type Launch and executes it for "button1", as a button press
     * would.
     */
    private void run(ActionEnum action) {
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(action);
        LaunchExecutor.execute(context, "button1", launch);
    }

    /**
     * Cuts the log at the first "getrecenttasks" and drops that whole line, leaving only the
     * commands sent after the task list was asked for.
     */
    private String commands() throws Exception {
        String log = TestDevice.read("remote.log");
        return log.substring(log.indexOf("getrecenttasks")).replaceFirst("[^\n]*\n", "");
    }

    @Test
    public void closeAllRemovesTheRecentTasksButHome() throws Exception {
        TestDevice.write("recent_tasks", task("11:11", "com.other") + task("0:12", context.getPackageName())
                + "13:13:" + HOME + "\n" + task("0:0", "com.third") + task("14:0", "com.fourth"));
        run(ActionEnum.CLOSE_ALL);
        // The last expected command is awaited first, so the log is complete when commands() reads
        // it.
        assertTrue(TestDevice.remoteReceived("removetask 14 0"));
        // own tasks are removed with 1; a task with neither id is skipped
        assertEquals("removetask 11 0\nremovetask 12 1\nremovetask 14 0\n", commands());
    }

    @Test
    public void previousAppMovesTheNextRunningTaskFirst() throws Exception {
        TestDevice.write("recent_tasks", task("21:21", "com.current") + "22:22:" + HOME + "\n"
                + task("0:23", "com.stopped") + task("24:24", "com.previous") + task("25:25", "com.older"));
        run(ActionEnum.PREVIOUS_APP);
        // Tasks 21 (first line) and 22 (home) are passed over, as is 23, whose first id is 0. So
        // 24 is the one moved, and 25 is left alone.
        assertTrue(TestDevice.remoteReceived("movetask 24"));
        assertEquals("movetask 24\n", commands());
    }

    @Test
    public void emptyAndUnknownItemsSendNothing() throws Exception {
        LaunchExecutor.execute(context, "button1", null);
        Launch bad = new Launch(LaunchTypeEnum.ACTION);
        bad.fromURI("{\"type\":\"ACTION\",\"data\":\"NO_SUCH_ACTION\"}");
        LaunchExecutor.execute(context, "button1", bad); // logged, not thrown
        run(ActionEnum.BACK);
        assertTrue(TestDevice.remoteReceived("keycode 4"));
        // The log ends with ping then keycode 4 (Android's KEYCODE_BACK), which shows the null and
        // unknown items added no command between them.
        assertTrue(TestDevice.read("remote.log").endsWith("ping\nkeycode 4\n"));
    }
}
