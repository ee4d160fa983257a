package com.ralvaria.gc.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager.RecentTaskInfo;
import android.app.Application;

import com.ralvaria.hidesoftkeys.TestDevice;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recent list read from the root helper: parsing, skipped lines, home filter, limit and order. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationCycleManagerTest {

    private static String tasks(List<RecentTaskInfo> list) {
        String s = "";
        for (RecentTaskInfo t : list) {
            s += t.id + "/" + t.persistentId + "/" + t.baseIntent.getComponent().getPackageName() + " ";
        }
        return s.trim();
    }

    @Test
    public void recentListIsParsedFilteredAndLimitedInOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.reset();
        TestDevice.write("recent_tasks",
                "1:11:#Intent;action=android.intent.action.MAIN;category=android.intent.category.HOME;component=com.home/.Home;end\n"
                + "2:12:#Intent;component=com.a/.A;end\n"
                + "not a task\n"
                + "-1:13:#Intent;component=com.b/.B;S.url=http://b:8080/x;end\n"
                + "4:14:#Intent;component=com.c/.C;end\n");
        TestDevice.rootAndSetup(app);

        // asks for five more than wanted, drops the home task and the bad line, keeps the helper's order
        List<RecentTaskInfo> list = ApplicationCycleManager.getRecentList(app, false, 2);
        assertTrue(TestDevice.remoteReceived("getrecenttasks 7 2 0"));
        assertEquals("2/12/com.a -1/13/com.b", tasks(list));
        assertEquals("http://b:8080/x", list.get(1).baseIntent.getStringExtra("url"));

        assertEquals("1/11/com.home 2/12/com.a -1/13/com.b 4/14/com.c",
                tasks(ApplicationCycleManager.getRecentList(app, true, 10)));

        // right after altTab, an enforced step goes back from the first app to the last, without home
        assertEquals("com.a", ApplicationCycleManager.altTab(app, false).baseIntent.getComponent().getPackageName());
        assertEquals("com.c", ApplicationCycleManager.nextApp(app, true).baseIntent.getComponent().getPackageName());
    }
}
