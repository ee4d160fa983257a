/*
 * Starts MainActivity with no root setup done and hideSoftKeys already stored true, then follows
 * the start. It checks that NavBarService and NotificationService are started, that su is found,
 * and that the soft-keys warning is shown and answered. It also checks the installed asset files,
 * the ping to the root helper and that the stored hidden bar is hidden again. Root check and setup
 * run on worker threads, so the test polls with TestDevice.waitFor instead of asserting at once.
 */
package com.ralvaria.hidesoftkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.ralvaria.hidesoftkeys.notification.NotificationService;
import com.ralvaria.hidesoftkeys.trigger.NavBarService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: MainActivity finds root through su, warns once about soft keys, sets up and re-applies a hidden bar. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /** The shown dialog holding the soft-keys warning's checkbox (the progress dialogs come and go around it). */
    private static Dialog warning() {
        // The shown-dialogs list keeps dialogs after they close, hence the isShowing check
        // alongside the checkbox test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.checkBox1) != null) {
                return d;
            }
        }
        // Null while the warning is not up, which the waitFor below polls for.
        return null;
    }

    @Test
    public void startFindsRootWarnsAndSetsUp() throws Exception {
        TestDevice.reset();
        TestDevice.setprop("qemu.hw.mainkeys", "0");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so MainActivity reads the stored hidden bar as it starts.
        prefs.edit().putBoolean("hideSoftKeys", true).commit(); // a bar hidden before: the start re-applies it

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        List<String> started = new ArrayList<String>();
        Intent intent;
        // Drains every recorded service start and keeps only class names, so the check does not
        // depend on start order.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(NavBarService.class.getName()));
        assertTrue(started.contains(NotificationService.class.getName()));

        // the soft-keys warning appears once root is found; its ticked checkbox stores softKeysWarning=false
        assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return warning() != null;
            }
        }));
        // The warning comes only after root is found, so su availability is settled by now.
        assertTrue(RootAvailableTask.isSuAvailable());
        Dialog warning = warning();
        ((CheckBox) warning.findViewById(R.id.checkBox1)).setChecked(true);
        ((AlertDialog) warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted to the main looper, which stores softKeysWarning.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("softKeysWarning", true));

        // setup installs the assets with their .md5 and pings the root helper
        assertTrue(TestDevice.remoteReceived("ping"));
        File files = activity.getFilesDir();
        // Each installed file must exist and be non-empty; a missing file has length 0 and fails
        // with its name.
        for (String name : new String[] { "busybox", "busybox.md5", activity.getPackageName() + ".jar", "RemoteContext.jar.md5" }) {
            assertTrue(name, new File(files, name).length() > 0);
        }
        // The installed busybox.md5 must match the copy in the project's stubs/assets byte for
        // byte.
        assertEquals(new String(java.nio.file.Files.readAllBytes(new File("stubs/assets/busybox.md5").toPath())),
                new String(java.nio.file.Files.readAllBytes(new File(files, "busybox.md5").toPath())));

        // then the stored hidden bar is hidden again
        assertTrue(TestDevice.remoteReceived("fds 0 -1 -1"));
        // The property change and the soft_keys_hidden flag arrive later from the worker, so each
        // is polled separately.
        assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "1".equals(TestDevice.getprop("qemu.hw.mainkeys"));
            }
        }));
        assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.getBoolean("soft_keys_hidden", false);
            }
        }));
    }
}
