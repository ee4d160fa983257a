package com.ralvaria.hidesoftkeys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvaria.hidesoftkeys.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NavBarUtils.hideNavigationBar leaves the device alone when it can't hide the bar or the bar is already so. */
@RunWith(RobolectricTestRunner.class)
public class NavBarUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** What the root helper got since the last call, once it has handled everything sent before. */
    private String helperLog() throws Exception {
        RootAppUtil.getRootContext(context).runCommand("ping");
        assertTrue(TestDevice.remoteReceived("ping"));
        String log = TestDevice.read("remote.log");
        TestDevice.write("remote.log", "");
        return log;
    }

    @Test
    public void nothingIsSentWhenUnsupportedOrAlreadyInThatState() throws Exception {
        TestDevice.reset();
        TestDevice.rootAndSetup(context);
        helperLog();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // no qemu.hw.mainkeys and no navigation bar: unsupported, the device is left as it is
        assertTrue(NavBarUtils.hideNavigationBar(context, true, false, true));
        assertEquals("", TestDevice.getprop("qemu.hw.mainkeys"));
        assertFalse(prefs.contains("soft_keys_hidden"));
        assertEquals("ping\n", helperLog());

        // supported, but the bar is already stored hidden: nothing is sent and hideSoftKeys is not stored
        TestDevice.setprop("qemu.hw.mainkeys", "0");
        prefs.edit().putBoolean("soft_keys_hidden", true).putBoolean("hideSoftKeys", false).commit();
        assertFalse(NavBarUtils.hideNavigationBar(context, true, false, true));
        assertEquals("0", TestDevice.getprop("qemu.hw.mainkeys"));
        assertFalse(prefs.getBoolean("hideSoftKeys", true));
        assertEquals("ping\n", helperLog());
    }
}
