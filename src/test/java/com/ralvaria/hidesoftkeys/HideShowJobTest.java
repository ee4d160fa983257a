/*
 * Creates a visible MainActivity on a reset fake rooted device, clicks the action-bar buttons and
 * checks the effects: stored preferences, the root command, the qemu.hw.mainkeys property, the
 * NavBarService start and the policy_control global setting. Preferences are polled through
 * TestDevice.waitFor with stored rather than read once.
 */
package com.ralvaria.hidesoftkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ralvaria.hidesoftkeys.trigger.NavBarService;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the action-bar buttons none / nav / full hide and show the navigation bar through root. */
@RunWith(RobolectricTestRunner.class)
public class HideShowJobTest {

    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.setprop("qemu.hw.mainkeys", "0");
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        TestDevice.rootAndSetup(activity);
    }

    private void click(int id) {
        // the buttons are the action view of the action bar's menu item
        activity.getWindow().getDecorView().findViewById(id).performClick();
    }

    /**
     * The default !value makes a missing key never match, so only a stored value passes.
     */
    private boolean stored(final String key, final boolean value) throws Exception {
        return TestDevice.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.getBoolean(key, !value) == value;
            }
        });
    }

    @Test
    public void navHidesAndNoneShowsTheBar() throws Exception {
        click(R.id.menu_im_nav);
        assertTrue(stored("hideSoftKeys", true));
        assertTrue(stored("soft_keys_hidden", true));
        assertTrue(TestDevice.remoteReceived("fds 0 -1 -1"));
        // The property is expected to go from "0" to "1" on hide and back to "0" on none.
        assertEquals("1", TestDevice.getprop("qemu.hw.mainkeys"));
        assertTrue(TestDevice.serviceStarted(activity.getApplication(), NavBarService.class));

        click(R.id.menu_im_none);
        assertTrue(stored("hideSoftKeys", false));
        assertTrue(stored("soft_keys_hidden", false));
        assertEquals("0", TestDevice.getprop("qemu.hw.mainkeys"));
    }

    @Test
    public void fullAlsoHidesTheStatusBar() throws Exception {
        click(R.id.menu_im_full);
        assertTrue(stored("hideStatusBar", true));
        // Full mode is expected to write immersive.full=* into the policy_control global setting.
        assertEquals("immersive.full=*", Settings.Global.getString(activity.getContentResolver(), "policy_control"));
    }
}
