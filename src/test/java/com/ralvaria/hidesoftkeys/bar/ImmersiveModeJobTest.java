package com.ralvaria.hidesoftkeys.bar;

import static com.ralvaria.hidesoftkeys.bar.BarTestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.TestDevice;
import com.ralvaria.hidesoftkeys.immersive.ImmersiveModeService;
import com.ralvaria.hidesoftkeys.trigger.NavBarService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Job 16: in an immersive navigation mode the quick bar service runs ImmersiveModeService. */
@RunWith(RobolectricTestRunner.class)
public class ImmersiveModeJobTest {

    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    private final Application app = RuntimeEnvironment.getApplication();

    private void mode(String mode) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("navigation_mode", mode).commit();
    }

    /** Starts the service, returns its overlay window. */
    private View overlay(ServiceController<ImmersiveModeService> service) {
        int before = windows(app).size();
        service.create().startCommand(0, 1);
        assertEquals(before + 1, windows(app).size());
        return windows(app).get(before);
    }

    @Test
    public void navBarServiceRunsImmersiveModeWhichForwardsKeys() throws Exception {
        TestDevice.reset();
        mode("IMMERSIVE_FULL");
        TestDevice.rootAndSetup(app);
        ServiceController<NavBarService> navBar = Robolectric.buildService(NavBarService.class).create();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ImmersiveModeService.class.getName(), started.getComponent().getClassName());

        ServiceController<ImmersiveModeService> service = Robolectric.buildService(ImmersiveModeService.class, started);
        View overlay = overlay(service);
        int flags = overlay.getSystemUiVisibility();
        assertEquals(IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN, flags & (IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN));
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(TestDevice.remoteReceived("keycode 4"));

        navBar.destroy();
        assertEquals(ImmersiveModeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(windows(app).contains(overlay));
    }

    @Test
    public void onlyTheImmersiveModesUseIt() throws Exception {
        assertFalse(VersionUtil.useImmersiveMode(app));
        mode("QUICK_BAR");
        assertFalse(VersionUtil.useImmersiveMode(app));
        mode("IMMERSIVE");
        assertTrue(VersionUtil.useImmersiveMode(app));
        // without FULL the status bar stays
        ServiceController<ImmersiveModeService> service = Robolectric.buildService(ImmersiveModeService.class);
        int flags = overlay(service).getSystemUiVisibility();
        assertEquals(IMMERSIVE, flags & (IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN));
        // started again while running: still one overlay
        int count = windows(app).size();
        service.startCommand(0, 2);
        assertEquals(count, windows(app).size());
    }
}
