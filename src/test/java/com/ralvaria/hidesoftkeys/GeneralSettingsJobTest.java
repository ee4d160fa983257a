/*
 * Opens the general settings screen through TSettings on a reset fake device whose
 * qemu.hw.mainkeys is "0", then clicks preferences by key. The first test checks stored values, a
 * summary, the notification icon and the shortcut broadcasts, in the order sent; the second checks
 * whether hiding starts NavBarService before and after TSettings.buyPro. tearDown calls
 * TSettingsBilling.ownNothing after each test.
 */
package com.ralvaria.hidesoftkeys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvaria.hidesoftkeys.iap.util.TSettingsBilling;
import com.ralvaria.hidesoftkeys.notification.NotificationService;
import com.ralvaria.hidesoftkeys.trigger.NavBarService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: the general settings screen. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsJobTest {

    private MainActivity activity;
    private SettingsFragment screen;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.setprop("qemu.hw.mainkeys", "0");
        activity = TSettings.open(SettingsFragment.class);
        screen = TSettings.fragment(activity, SettingsFragment.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void tearDown() {
        TSettingsBilling.ownNothing();
    }

    private void chooseNavigationMode(int index) {
        TSettings.click(screen, "navigation_mode");
        // The item index picks the mode: index 2 is expected to store IMMERSIVE, index 1 NONE.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        TSettings.idle();
    }

    @Test
    public void entriesAreStoredAndActed() {
        chooseNavigationMode(2);
        assertEquals("IMMERSIVE", prefs.getString("navigation_mode", null));
        assertEquals("Immersive mode", screen.findPreference("navigation_mode").getSummary());
        // A single click is expected to turn attempt_hide_soft_keys off and spoofSoftKeysDetection
        // on, so they start true and false.
        TSettings.click(screen, "attempt_hide_soft_keys");
        assertFalse(prefs.getBoolean("attempt_hide_soft_keys", true));
        TSettings.click(screen, "spoofSoftKeysDetection");
        assertTrue(prefs.getBoolean("spoofSoftKeysDetection", false));

        // NotificationService is created first; after the toggle, notification 1 is expected to
        // use the transparent launcher icon.
        Robolectric.buildService(NotificationService.class).create();
        TSettings.click(screen, "softKeysNotificationInvisible");
        assertTrue(prefs.getBoolean("softKeysNotificationInvisible", false));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(R.drawable.ic_launcher_trans, shadowOf(nm).getNotification(1).getSmallIcon().getResId());

        // Each key gives its expected action, for example show_quick_bar gives
        // com.ralvaria.hidesoftkeys.SHOW_QUICK_BAR; clicks and broadcasts are compared in order.
        List<String> actions = new ArrayList<String>();
        for (String key : new String[] { "hide", "show", "toggle", "show_quick_bar", "hide_quick_bar" }) {
            TSettings.click(screen, "shortcut_" + key);
            actions.add("com.ralvaria.hidesoftkeys." + key.toUpperCase());
        }
        List<String> sent = new ArrayList<String>();
        for (Intent install : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            // Every broadcast sent during the test must be an INSTALL_SHORTCUT, so any other
            // broadcast fails the test.
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
            sent.add(((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getAction());
        }
        assertEquals(actions, sent);
    }

    /**
     * The first serviceStarted result is ignored; only the check after the click is returned.
     */
    private boolean hideStartsQuickBar(boolean hide) throws Exception {
        TestDevice.serviceStarted(activity.getApplication(), NavBarService.class);
        activity.getWindow().getDecorView().findViewById(hide ? R.id.menu_im_nav : R.id.menu_im_none).performClick();
        // The default !hide makes a missing key count as not yet stored.
        assertTrue(TestDevice.waitFor(() -> prefs.getBoolean("soft_keys_hidden", !hide) == hide));
        return TestDevice.serviceStarted(activity.getApplication(), NavBarService.class);
    }

    @Test
    public void navigationNoneKeepsTheQuickBarOffOnlyWithPro() throws Exception {
        chooseNavigationMode(1);
        assertEquals("NONE", prefs.getString("navigation_mode", null));
        assertTrue(hideStartsQuickBar(true));
        // Shows the bar again, result unused, so the next hide starts from a shown bar.
        hideStartsQuickBar(false);
        TSettings.buyPro(activity.getApplication());
        assertFalse(hideStartsQuickBar(true));
    }
}
