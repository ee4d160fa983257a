/*
 * Runs ShortcutActivity once for each action it handles and checks the effect. CREATE_SHORTCUT
 * shows a list and returns a launcher shortcut for the TOGGLE action. On a rooted, set-up device,
 * TOGGLE, SHOW and HIDE change the mainkeys property and the hideSoftKeys preference.
 * SHOW_QUICK_BAR starts NavBarService with the SHOW_BAR extra, and HIDE_QUICK_BAR closes the bar
 * that service opened. run builds a fresh activity for each action and carries it through setup.
 */
package com.ralvaria.hidesoftkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvaria.hidesoftkeys.trigger.NavBarService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: the launcher shortcuts' actions of ShortcutActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private Activity run(String action) {
        Intent intent = new Intent(app, ShortcutActivity.class).setAction(action);
        // setup runs create, start and resume, so the action has been handled by the time run
        // returns.
        return Robolectric.buildActivity(ShortcutActivity.class, intent).setup().get();
    }

    @Test
    public void createShortcutReturnsTheToggleShortcut() {
        Activity activity = run(Intent.ACTION_CREATE_SHORTCUT);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The first row of the list is the toggle shortcut, named by shortcut_toggle_soft_keys.
        assertEquals(app.getString(R.string.shortcut_toggle_soft_keys), picker.getListView().getAdapter().getItem(0).toString());
        shadowOf(picker).clickOnItem(0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The shortcut a launcher would pin is nested in the result under EXTRA_SHORTCUT_INTENT,
        // and it reopens ShortcutActivity with the TOGGLE action.
        Intent shortcut = shadowOf(activity).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.ralvaria.hidesoftkeys.TOGGLE", shortcut.getAction());
        assertEquals(ShortcutActivity.class.getName(), shortcut.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hideShowAndToggleChangeTheBar() throws Exception {
        TestDevice.setprop("qemu.hw.mainkeys", "0");
        TestDevice.rootAndSetup(app);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // TOGGLE reads hideSoftKeys to choose a direction. Traced here: shown goes to hidden, SHOW
        // forces shown, HIDE forces hidden, and TOGGLE then returns to shown; mainkeys "1" pairs
        // with hidden every time.
        run("com.ralvaria.hidesoftkeys.TOGGLE"); // stored shown: toggles to hidden
        assertEquals("1", TestDevice.getprop("qemu.hw.mainkeys"));
        assertTrue(prefs.getBoolean("hideSoftKeys", false));
        assertTrue(TestDevice.remoteReceived("fds 0 -1 -1"));

        run("com.ralvaria.hidesoftkeys.SHOW");
        assertEquals("0", TestDevice.getprop("qemu.hw.mainkeys"));
        assertFalse(prefs.getBoolean("hideSoftKeys", true));

        run("com.ralvaria.hidesoftkeys.HIDE");
        assertEquals("1", TestDevice.getprop("qemu.hw.mainkeys"));
        assertTrue(prefs.getBoolean("hideSoftKeys", false));

        run("com.ralvaria.hidesoftkeys.TOGGLE"); // stored hidden: toggles to shown
        assertEquals("0", TestDevice.getprop("qemu.hw.mainkeys"));
        assertFalse(prefs.getBoolean("hideSoftKeys", true));
        // No shortcutInProgress key is left once the runs are done.
        assertFalse(prefs.contains("shortcutInProgress"));
    }

    @Test
    public void showAndHideQuickBar() {
        run("com.ralvaria.hidesoftkeys.SHOW_QUICK_BAR");
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NavBarService.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("SHOW_BAR", false));

        // the service opens the bar as asked; the HIDE_QUICK_BAR shortcut closes it again (unpaid)
        Robolectric.buildService(NavBarService.class, intent).create().startCommand(0, 1);
        assertTrue(NavBarService.getTrigger().getBar().isVisible());
        run("com.ralvaria.hidesoftkeys.HIDE_QUICK_BAR");
        assertFalse(NavBarService.getTrigger().getBar().isVisible());
    }
}
